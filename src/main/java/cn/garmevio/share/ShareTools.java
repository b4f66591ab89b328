package cn.garmevio.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;

/**
 * Shares a picture or a link to WeChat (chat or Moments), Sina Weibo, QQ and Qzone through the
 * blogs of blogcore. Each send reports once to its listener: SUCCESS (0), CANCEL (1), FAIL (2)
 * when the platform answered a failure, or NOT_SENT (3) when nothing could be handed to it (no
 * client, no picture...); the blog then shows why. WeChat and Weibo hand their answer to an
 * activity of their own, so a share they took is reported done at once. The page that shares
 * passes each activity result to onActivityResult.
 */
public class ShareTools
{
	public static final int SUCCESS = 0;
	public static final int CANCEL = 1;
	public static final int FAIL = 2;
	public static final int NOT_SENT = 3;

	public interface SendCompletedListener
	{
		void getResult(int result);
	}

	protected Context mContext;
	protected WeiXinBlog mWeiXin;
	protected SinaBlog mSina;
	protected QzoneBlog2 mQzone;

	public ShareTools(Context context)
	{
		mContext = context;
		initBlogConfig();
	}

	/**
	 * This app's identity at each blog.
	 */
	public static void initBlogConfig()
	{
		BlogConfig.SINA_CONSUMER_KEY = "facechat-sina";
		BlogConfig.SINA_CONSUMER_SECRET = "facechat-sina-secret";
		BlogConfig.SINA_CALLBACK_URL = "http://fc.example/callback/sina";
		BlogConfig.QZONE_CONSUMER_KEY = "facechat-qzone";
		BlogConfig.QZONE_CONSUMER_SECRET = "facechat-qzone-secret";
		BlogConfig.QZONE_CALLBACK_URL = "http://fc.example/callback/qzone";
		BlogConfig.WEIXIN_CONSUMER_KEY = "facechat-weixin";
		BlogConfig.WEIXIN_CONSUMER_SECRET = "facechat-weixin-secret";
		BlogConfig.TENGXUN_CONSUMER_KEY = "facechat-tengxun";
		BlogConfig.TENGXUN_CONSUMER_SECRET = "facechat-tengxun-secret";
		BlogConfig.TENGXUN_CALLBACK_URL = "http://fc.example/callback/tengxun";
		BlogConfig.RENREN_CONSUMER_KEY = "facechat-renren";
		BlogConfig.RENREN_CONSUMER_SECRET = "facechat-renren-secret";
		BlogConfig.RENREN_CALLBACK_URL = "http://fc.example/callback/renren";
		BlogConfig.DOUBAN_CONSUMER_KEY = "facechat-douban";
		BlogConfig.DOUBAN_CONSUMER_SECRET = "facechat-douban-secret";
		BlogConfig.DOUBAN_CALLBACK_URL = "http://fc.example/callback/douban";
		BlogConfig.FACEBOOK_CONSUMER_KEY = "facechat-facebook";
		BlogConfig.FACEBOOK_CONSUMER_SECRET = "facechat-facebook-secret";
		BlogConfig.FACEBOOK_CALLBACK_URL = "http://fc.example/callback/facebook";
		BlogConfig.TWITTER_CONSUMER_KEY = "facechat-twitter";
		BlogConfig.TWITTER_CONSUMER_SECRET = "facechat-twitter-secret";
		BlogConfig.TWITTER_CALLBACK_URL = "http://fc.example/callback/twitter";
		BlogConfig.TUMBLR_CONSUMER_KEY = "facechat-tumblr";
		BlogConfig.TUMBLR_CONSUMER_SECRET = "facechat-tumblr-secret";
		BlogConfig.TUMBLR_CALLBACK_URL = "http://fc.example/callback/tumblr";
	}

	protected WeiXinBlog weiXin()
	{
		if(mWeiXin == null)
		{
			mWeiXin = new WeiXinBlog(mContext);
		}
		return mWeiXin;
	}

	protected SinaBlog sina()
	{
		if(mSina == null)
		{
			mSina = new SinaBlog(mContext);
		}
		return mSina;
	}

	protected QzoneBlog2 qzone(final SendCompletedListener listener)
	{
		if(mQzone == null)
		{
			mQzone = new QzoneBlog2(mContext);
		}
		mQzone.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
		{
			@Override
			public void sendComplete(int errCode)
			{
				if(listener != null)
				{
					listener.getResult(errCode == QzoneBlog2.SEND_SUCCESS ? SUCCESS : errCode == QzoneBlog2.SEND_CANCEL ? CANCEL : FAIL);
				}
			}
		});
		return mQzone;
	}

	protected static void report(SendCompletedListener listener, int result)
	{
		if(listener != null)
		{
			listener.getResult(result);
		}
	}

	/**
	 * WeChat's thumbnail (at most 150 pixels a side) of the picture at path, or null.
	 */
	protected static Bitmap thumb(WeiXinBlog blog, String path)
	{
		return path == null ? null : blog.makeWeiXinSendThumb(BitmapFactory.decodeFile(path));
	}

	/**
	 * A picture to a WeChat chat (session true) or to Moments.
	 */
	public void sendPhotoToWeiXin(String path, boolean session, SendCompletedListener listener)
	{
		WeiXinBlog blog = weiXin();
		if(blog.sendToWeiXin(path, thumb(blog, path), session))
		{
			report(listener, SUCCESS);
		}
		else
		{
			WeiXinBlog.showErrorMessageToast(mContext, blog.LAST_ERROR, session);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A link (url) with its title and text to a WeChat chat or to Moments; the picture at
	 * thumbPath is its thumbnail.
	 */
	public void sendUrlToWeiXin(String thumbPath, String url, String title, String content, boolean session, SendCompletedListener listener)
	{
		WeiXinBlog blog = weiXin();
		if(blog.sendUrlToWeiXin(url, title, content, thumb(blog, thumbPath), session))
		{
			report(listener, SUCCESS);
		}
		else
		{
			WeiXinBlog.showErrorMessageToast(mContext, blog.LAST_ERROR, session);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A text with the picture at path to Sina Weibo.
	 */
	public void sendToSina(String content, String path, SendCompletedListener listener)
	{
		SinaBlog blog = sina();
		if(blog.sendMultiMessage(content, path, null, null, null, null))
		{
			report(listener, SUCCESS);
		}
		else
		{
			blog.showErrorMessageToast(mContext, blog.LAST_ERROR);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A picture to a QQ friend.
	 */
	public void sendToQQ(String path, SendCompletedListener listener)
	{
		QzoneBlog2 blog = qzone(listener);
		if(!blog.sendToQQ(path))
		{
			blog.showErrorMessageToast(mContext, blog.LAST_ERROR);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A link with its title, text and the picture at path to a QQ friend.
	 */
	public void sendUrlToQQ(String title, String content, String path, String url, SendCompletedListener listener)
	{
		QzoneBlog2 blog = qzone(listener);
		if(!blog.sendUrlToQQ(path, title, content, url))
		{
			blog.showErrorMessageToast(mContext, blog.LAST_ERROR);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A picture published to Qzone.
	 */
	public void sendToQzone(String path, SendCompletedListener listener)
	{
		QzoneBlog2 blog = qzone(listener);
		if(!blog.sendToPublicQzone(1, path))
		{
			blog.showErrorMessageToast(mContext, blog.LAST_ERROR);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * A link with its title, text and the picture at path to Qzone.
	 */
	public void sendUrlToQzone(String path, String title, String content, String url, SendCompletedListener listener)
	{
		QzoneBlog2 blog = qzone(listener);
		if(!blog.sendToQzone2(content, path, title, url))
		{
			blog.showErrorMessageToast(mContext, blog.LAST_ERROR);
			report(listener, NOT_SENT);
		}
	}

	/**
	 * The QQ and Weibo answers come back as activity results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mQzone != null)
		{
			mQzone.onActivityResult(requestCode, resultCode, data);
		}
		if(mSina != null)
		{
			mSina.onActivityResult(requestCode, resultCode, data, -1);
		}
	}
}
