/*
 * Integer constants shared by the share classes: bit-flag ids for blog services, and result codes
 * that senders store in LAST_ERROR and showErrorMessageToast turns into messages.
 */
package cn.garmevio.blogcore;

public class WeiboInfo
{
	/**
	 * Service ids are distinct powers of two, so several combine in one int with | and are tested
	 * with &; for example 0x01 | 0x04 gives 0x05.
	 */
	public final static int BLOG_SINA = 0x01;
	public final static int BLOG_TENGXUN = 0x02;
	public final static int BLOG_POCO = 0x04;
	public final static int BLOG_RENREN = 0x08;
	public final static int BLOG_QZONE = 0x10;
	public final static int BLOG_FACEBOOK = 0x20;
	public final static int BLOG_TWITTER = 0x40;
	public final static int BLOG_TUMBLR = 0x80;
	public final static int BLOG_DOUBAN = 0x100;
	
//	=========================== 分享错误信息  开始 ===========================
	public final static int BLOG_INFO_SUCCESS = 0x3001;					//分享成功
	
	//公共错误
	public final static int BLOG_INFO_URL_IS_NULL = 0x5015;				//URL地址问题
	/**
	 * These codes are switch case labels in WeiXinBlog, so they must stay compile-time constants
	 * with distinct values; they are not declared in numeric order.
	 */
	public final static int BLOG_INFO_THUMB_ERROR = 0x5013;				//缩略图问题
	public final static int BLOG_INFO_IMAGE_IS_NULL = 0x5014;			//sdcard上图片不存在  
	public final static int BLOG_INFO_UNSUPPORTED_IMAGE_TYPE = 0x5001;	//不支持该图片格式(可能是emoji表情)
	public final static int BLOG_INFO_IMAGE_SIZE_TOO_LARGE = 0x5002;	//图片大小过大
	public final static int BLOG_INFO_CONTEXT_IS_NULL = 0x5003;			//文本内容出现问题
	public final static int BLOG_INFO_TEXT_TOO_LONG = 0x5004;			//文本过长
	public final static int BLOG_INFO_CONTENT_ILLEGAL = 0x5005;			//内容包含非法字符
	public final static int BLOG_INFO_CONTAIN_AD = 0x5006;				//包含重复上传等广告嫌疑
	public final static int BLOG_INFO_OUT_OF_LIMIT = 0x5007;			//操作请求太频繁
	public final static int BLOG_INFO_TOKEN_INVALIDATE = 0x5008;		//授权已过期
	public final static int BLOG_INFO_REPEAR_CONTENT = 0x5009;			//重复发送同一条微博
	public final static int BLOG_INFO_VIDEO_IS_NULL = 0x5016;			//video错误
	
	public final static int BLOG_INFO_SSL_ERROR = 0x4001;				//微博没有认证，或者认证失败
	public final static int BLOG_INFO_OTHER_ERROR = 0x4002;				//其他错误
	
	public final static int BLOG_INFO_CLIENT_NO_INSTALL = 0x5010;		//微博客户端没有安装
	public final static int BLOG_INFO_CLIENT_VERSION_LOW = 0x5012;		//微博客户端版本太低
	public final static int BLOG_INFO_USER_CANCEL = 0x5011;				//用户取消分享
	
//	=========================== 分享错误信息  结束 ===========================
}
