/*
 * An ImageView that also carries the EmojiInfo set by callers, so a shown emoji and its data stay
 * together.
 */
package cn.garmevio.emoji.chooseEmoji;

import android.content.Context;
import android.widget.ImageView;

import cn.garmevio.emoji.EmojiInfo;

public class EmojiView extends ImageView {
	private EmojiInfo mEmojiInfo;
	
	public EmojiView(Context context) {
		super(context);
	}
	
	public EmojiInfo getEmojiInfo() {
		return mEmojiInfo;
	}
	
	public void setEmojiInfo(EmojiInfo emojiInfo) {
		mEmojiInfo = emojiInfo;
	}
}
