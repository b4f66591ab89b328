package cn.garmevio.blogcore;

/**
 * The app's identity at each blog (key, secret and sign-in return address), set by the app that
 * uses the blogs (ShareTools.initBlogConfig) before a blog is made.
 */
public class BlogConfig
{
	public static String SINA_CONSUMER_KEY;
	public static String SINA_CONSUMER_SECRET;
	public static String SINA_CALLBACK_URL;

	public static String QZONE_CONSUMER_KEY;
	public static String QZONE_CONSUMER_SECRET;
	public static String QZONE_CALLBACK_URL;

	public static String WEIXIN_CONSUMER_KEY;
	public static String WEIXIN_CONSUMER_SECRET;

	public static String TENGXUN_CONSUMER_KEY;
	public static String TENGXUN_CONSUMER_SECRET;
	public static String TENGXUN_CALLBACK_URL;

	public static String RENREN_CONSUMER_KEY;
	public static String RENREN_CONSUMER_SECRET;
	public static String RENREN_CALLBACK_URL;

	public static String DOUBAN_CONSUMER_KEY;
	public static String DOUBAN_CONSUMER_SECRET;
	public static String DOUBAN_CALLBACK_URL;

	public static String FACEBOOK_CONSUMER_KEY;
	public static String FACEBOOK_CONSUMER_SECRET;
	public static String FACEBOOK_CALLBACK_URL;

	public static String TWITTER_CONSUMER_KEY;
	public static String TWITTER_CONSUMER_SECRET;
	public static String TWITTER_CALLBACK_URL;

	public static String TUMBLR_CONSUMER_KEY;
	public static String TUMBLR_CONSUMER_SECRET;
	public static String TUMBLR_CALLBACK_URL;
}
