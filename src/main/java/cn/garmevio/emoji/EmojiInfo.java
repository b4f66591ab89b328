package cn.garmevio.emoji;

/**
 * emoji资源数据结构类<br/>
 */
public class EmojiInfo {
	/** 图片资源名称 */
	public String resName;
	/** 图片资源id */
	public int resId;
}
