/*
 * Wraps the WeChat open SDK for two jobs: sharing text, local images, web links and files into a
 * chat or the timeline, and the OAuth exchange of a login code for tokens. The four send methods
 * check their inputs and the installed client in turn, store the first failure in LAST_ERROR and
 * return false, or else build a media message, register the app key again and hand the request to
 * the SDK. A caller can pass LAST_ERROR to showErrorMessageToast. Login runs getCode, then setCode
 * with the returned code, then getAccessTokenAndOpenid, then getUserUnionid, because each step
 * reads fields the step before filled.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXinBlog
{
	/**
	 * Package name used both to probe whether the client is installed and to fetch its launch
	 * intent.
	 */
	public final static String WX_PACKAGE_NAME = "com.tencent.mm";
	
	/**
	 * The app id registers this app with the SDK, and together with the secret it goes into the
	 * token request.
	 */
	protected final static String CONSUMER_KEY = BlogConfig.WEIXIN_CONSUMER_KEY;
	protected final static String CONSUMER_SECRET = BlogConfig.WEIXIN_CONSUMER_SECRET;
	/**
	 * Sent as the state value of the auth request built in getCode; it is public and not final, so
	 * it can be changed before that call.
	 */
	public static String WX_LOGIN = "pcamera";
	
	
	private Context m_context;
	private IWXAPI api;
	/**
	 * OAuth results: code comes from setCode, the token, openid, refresh token and expiry from
	 * getAccessTokenAndOpenid, and unionid from getUserUnionid; each stays null until its step
	 * succeeds.
	 */
	private String code, accessToken, openid, refreshToken, unionid, expires_in;
	
	
	
	/**
	 * Holds a WeiboInfo.BLOG_INFO_* code for the latest failure; it is only written on failure and
	 * never cleared, so read it right after a false return.
	 */
	public int LAST_ERROR;
	
	
	/**
	 * Creates the SDK handle but does not register the app; registerWeiXin or any send method does
	 * that.
	 */
	public WeiXinBlog(Context context)
	{
		m_context = context;
		api = WXAPIFactory.createWXAPI(m_context, CONSUMER_KEY);
	}
	
	
	/**
	 * Replaces the SDK handle with a fresh one and registers it at once, without the install
	 * checks that registerWeiXin runs.
	 */
	public void backToSendStatus()
	{
		api = WXAPIFactory.createWXAPI(m_context, CONSUMER_KEY);
		api.registerApp(CONSUMER_KEY);
	}
	
	/**
	 * Registers only when three checks pass in order: Tools.checkApkExist finds the package, the
	 * SDK also sees the client, and the client supports the API. Either install check failing sets
	 * CLIENT_NO_INSTALL; the last one sets CLIENT_VERSION_LOW.
	 */
	public boolean registerWeiXin()
	{
		boolean flag = false;
		
		if(Tools.checkApkExist(m_context, WX_PACKAGE_NAME))
		{
			if(api.isWXAppInstalled())
			{
				if(api.isWXAppSupportAPI())
				{
					api.registerApp(CONSUMER_KEY);
					flag = true;
				}
				else
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
				}
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			}
		}
		else
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		
		return flag;
	}
	
	public void unregisterWeiXin()
	{
		api.unregisterApp();
	}
	
	public boolean isWXAppInstalled()
	{
		return api.isWXAppInstalled();
	}
	
	
	public boolean sendTextToWeiXin(String text_content, boolean WXSceneSession)
	{
		boolean flag = false;
		
		// The do/while(false) block lets each failed check break out to the single return with
		// flag still false.
		do
		{
			if(text_content == null || text_content.length() <= 0)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
				break;
			}
			
			if(!api.isWXAppInstalled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
				break;
			}
			
			if(!api.isWXAppSupportAPI())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
				break;
			}
			else
			{
				// Timeline posts (WXSceneSession false) need a higher supported API level than
				// chats; below 0x21020001 they fail with CLIENT_VERSION_LOW.
				if(!WXSceneSession)
				{
					if(api.getWXAppSupportAPI() < 0x21020001)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
						break;
					}
				}
			}
			
			WXTextObject textObj = new WXTextObject();
	        textObj.text = text_content;
	        
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = textObj;
	        msg.description = text_content;
	        
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.scene = WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	        req.transaction = Tools.buildTransaction("text");
	        req.message = msg;
	        // Registration is repeated right before the request, so a send does not depend on an
	        // earlier registerWeiXin call.
	        api.registerApp(CONSUMER_KEY);
	        api.sendReq(req);
	        
	        System.gc();
	        
	        // flag becomes true whatever sendReq returns, so true means the request was handed on,
	        // not that sharing finished.
	        flag = true;
		}while(false);
		
		return flag;
	}
	
	/**
	 * The thumb argument must be a live bitmap, but it is only checked and never sent; the
	 * thumbnail is rebuilt at 250x250 from the file at img_path and JPEG-encoded at quality 90.
	 */
	public boolean sendToWeiXin(String img_path, Bitmap thumb, boolean WXSceneSession)
	{
		boolean flag = false;
		
		do
		{
			if(img_path == null || img_path.length() <= 0)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
				break;
			}
			
			File file = new File(img_path);
			
			if(!file.exists())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
				break;
			}
			
			if(thumb == null || thumb.isRecycled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
				break;
			}
			
			if(!api.isWXAppInstalled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
				break;
			}
			
			if(!api.isWXAppSupportAPI())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
				break;
			}
			else
			{
				if(!WXSceneSession)
				{
					if(api.getWXAppSupportAPI() < 0x21020001)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
						break;
					}
				}
			}
			//缩略图 250x250
			byte[] thumb_bmp = ImageUtils.JpgEncode(MakeBmp.CreateBitmap(
					MakeBmpV2.DecodeImage(m_context, img_path, 0, -1, 250,
							250, Bitmap.Config.ARGB_8888), 250, 250, -1, 0,
					Bitmap.Config.ARGB_8888), 90);
		
	        // The image goes by file path rather than pixel data; only the thumbnail travels as
	        // bytes.
	        WXImageObject imgObj = new WXImageObject();
	        imgObj.setImagePath(img_path);

	        WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
	        msg.thumbData = thumb_bmp;
	        
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.scene = WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	        req.transaction = Tools.buildTransaction("img");
	        req.message = msg;
	        api.registerApp(CONSUMER_KEY);
	        api.sendReq(req);
	        
	        System.gc();
	        
	        flag = true;
		}while(false);
		
		return flag;
	}
	
	/**
	 * Unlike text and image sends, the thumb here must be at most 150 pixels on each side, and
	 * this is checked before the client or the URL.
	 */
	public boolean sendUrlToWeiXin(String urlPath, String title, String description, Bitmap thumb, boolean WXSceneSession)
	{
		boolean flag = false;
		
		do
		{
			if(thumb == null || thumb.isRecycled() || thumb.getWidth() > 150 || thumb.getHeight() > 150)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
				break;
			}
			
			if(!api.isWXAppInstalled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
				break;
			}
			
			if(urlPath == null || urlPath.length() <= 0)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_URL_IS_NULL;
				break;
			}
			
			// The API-support check comes after URL validation, so an empty URL is reported before
			// an old client.
			if(api.isWXAppSupportAPI())
			{
				if(!WXSceneSession)
				{
					if(api.getWXAppSupportAPI() < 0x21020001)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
						break;
					}
				}
				
				WXWebpageObject imgObj = new WXWebpageObject();
				imgObj.webpageUrl = urlPath;
				WXMediaMessage msg = new WXMediaMessage(imgObj);
				msg.mediaObject = imgObj;
						
				if(title == null)
				{
					msg.title = "";
				}
				else
				{
					msg.title = title;
				}
						
				if(description == null)
				{
					msg.description = "";
				}
				else
				{
					msg.description = description;
				}
						
				byte[] thumb_byte;
				// First encode is at quality 100. Only if that exceeds 32768 bytes does the loop
				// re-encode, starting at 90 and stepping down by 5. For example, a thumb of 40000
				// bytes at 100 and 30000 at 85 tries 90, then 85, and keeps the 85 result. A first
				// result of exactly 32768 is kept, but inside the loop the size must drop strictly
				// below 32768.
				thumb_byte = ImageUtils.JpgEncode(thumb, 100);
				if(thumb_byte == null)
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
					break;
				}
				//缩略图不能超过32K，逐步降低质量重新压缩
				if(thumb_byte.length > 32768)
				{
					boolean b = false;
					int _quality = 90;
					while( true )
					{
						thumb_byte = ImageUtils.JpgEncode(thumb, _quality);
						// A null encode ends the loop with b still false, which is reported as
						// THUMB_ERROR.
						if(thumb_byte == null)
						{
							break;
						}
						if(thumb_byte.length < 32768)
						{
							b = true;
							break;
						}
						_quality -= 5;
					}
					
					if(!b)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
						break;
					}
				}

				msg.thumbData = thumb_byte;
						
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = Tools.buildTransaction("webpage");
				req.message = msg;
				req.scene = WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				api.registerApp(CONSUMER_KEY);
				api.sendReq(req);
						
				flag = true;
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
			}
			
		}while(false);
		
		return flag;
	}
	
	/**
	 * Files can only go to a chat: the scene is fixed to WXSceneSession, so no timeline version
	 * check is made.
	 */
	public boolean sendFileToWeiXin(String file_path, String title, Bitmap thumb)
	{
		boolean flag = false;
		
		do
		{
			if(thumb == null || thumb.isRecycled() || thumb.getWidth() > 150 || thumb.getHeight() > 150)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
				break;
			}
			
			if(!api.isWXAppInstalled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
				break;
			}
			
			if(file_path == null || file_path.length() <= 0)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
				break;
			}
			
			// As with URLs, the thumb, client install and path checks run before the API-support
			// check.
			if(api.isWXAppSupportAPI())
			{
				WXFileObject fileObject = new WXFileObject();
				fileObject.setFilePath(file_path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = fileObject;
				msg.title = title;
						
				byte[] thumb_byte;
				thumb_byte = ImageUtils.JpgEncode(thumb, 100);
				if(thumb_byte == null)
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
					break;
				}
				//缩略图不能超过32K，逐步降低质量重新压缩
				if(thumb_byte.length > 32768)
				{
					boolean b = false;
					int _quality = 90;
					while( true )
					{
						thumb_byte = ImageUtils.JpgEncode(thumb, _quality);
						if(thumb_byte == null)
						{
							break;
						}
						if(thumb_byte.length < 32768)
						{
							b = true;
							break;
						}
						_quality -= 5;
					}
					
					if(!b)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
						break;
					}
				}

				msg.thumbData = thumb_byte;
						
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = Tools.buildTransaction("file");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.registerApp(CONSUMER_KEY);
				api.sendReq(req);
						
				flag = true;
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW;
			}
			
		}while(false);
		
		return flag;
	}
	
	/**
	 * Answers a content request that came from the client instead of starting a send; the bundle
	 * carries that request's transaction id, which getTransaction copies into the response.
	 */
	public boolean requestToWeiXin(Bitmap bmp, Bundle bundle)
	{
		// Starts true, so only the null or recycled check can make this method return false.
		boolean flag = true;
		
		do
		{
			if(bmp == null || bmp.isRecycled() || bundle == null)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
				flag = false;
				break;
			}
			
			// The full bitmap goes as image data, and the thumbnail is a scaled copy made by
			// makeWeiXinSendThumb.
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			//缩略图的大小不能超过32K
			Bitmap sendThumb = makeWeiXinSendThumb(bmp);
			
			msg.thumbData = Tools.bmpToByteArray(sendThumb, true);
			
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			
			resp.transaction = getTransaction(bundle);
			resp.message = msg;
			api.sendResp(resp);
			
			System.gc();
		}while(false);
		
		return flag;
	}

	
	/**
	 * Rebuilds the SDK request from the bundle only to read its transaction id.
	 */
	private String getTransaction(Bundle bundle)
	{
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		
		return req.transaction;
	}
	
	
	/**
	 * Launches the client through the package manager without the SDK; when no launch intent comes
	 * back, for example because the package is absent, nothing starts.
	 */
	public void openWeiXinWithIntent()
	{
		PackageManager packageManager = m_context.getPackageManager();
		
		Intent intent = new Intent();
		
		try
		{
			intent = packageManager.getLaunchIntentForPackage(WX_PACKAGE_NAME);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if(intent != null)
		{
			m_context.startActivity(intent);
		}
	}
	
	public void openWeiXinWithSDK()
	{
		if(api != null)
		{
			api.openWXApp();
		}
	}
	
	/**
	 * Returns a new bitmap whose longer side is at most 150, and null for null or recycled input.
	 */
	public Bitmap makeWeiXinSendThumb(Bitmap bmp)
	{
		Bitmap bitmap;
		
		do
		{
			if(bmp == null || bmp.isRecycled())
			{
				bitmap = null;
				break;
			}
			
			int res_width = bmp.getWidth();
			int res_height = bmp.getHeight();
			
			int max_wh = res_width >= res_height ? res_width : res_height;
			
			if(max_wh > 150)
			{
				// Scales by 150 over the longer side and keeps the aspect ratio, for example
				// 600x300 gets scale 0.25 and becomes 150x75; smaller images are copied unscaled
				// as ARGB_8888.
				float scale_f = 150f / max_wh;
				Matrix matrix = new Matrix();
				matrix.setScale(scale_f, scale_f);
				
				bitmap = Bitmap.createBitmap(bmp, 0,0, res_width, res_height, matrix, true);
			}
			else
			{
				bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			
		}while(false);
		
		return bitmap;
	}
	
	
	/**
	 * Maps a LAST_ERROR code to a long toast; a null context or a code without a case shows
	 * nothing. For CLIENT_VERSION_LOW the text depends on chat or timeline, so pass the same
	 * WXSceneSession flag as the failed send.
	 */
	public static void showErrorMessageToast(Context context, int error_code, boolean WXSceneSession)
	{
		do
		{
			if(context == null)
			{
				break;
			}
			
			switch(error_code)
			{
				case WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL:	{
					Toast.makeText(context, "文本出现问题。", Toast.LENGTH_LONG).show();
				}break;
				
				case WeiboInfo.BLOG_INFO_IMAGE_IS_NULL:	{
					Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				}break;
				
				case WeiboInfo.BLOG_INFO_URL_IS_NULL:	{
					Toast.makeText(context, "URL地址出现问题。", Toast.LENGTH_LONG).show();
				}break;
				
				case WeiboInfo.BLOG_INFO_THUMB_ERROR:	{
					Toast.makeText(context, "缩略图出现问题。", Toast.LENGTH_LONG).show();
				}break;
				
				case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:	{
					Toast.makeText(context, "还没有安装微信，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				}break;
				
				case WeiboInfo.BLOG_INFO_CLIENT_VERSION_LOW:	{
					if(WXSceneSession)
					{
						Toast.makeText(context, "该功能在微信4.0以上版本才能使用，请升级你的微信版本。", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(context, "朋友圈功能在微信4.2以上版本才能使用，请升级你的微信版本。", Toast.LENGTH_LONG).show();
					}
				}break;
			}
			
		}while(false);
	}
	
	
	
	
	/**
	 * Starts login by asking the client for an authorization code with the snsapi_userinfo scope;
	 * nothing here receives that code, so it must be handed to setCode.
	 */
	public void getCode()
	{
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WX_LOGIN;
		api.sendReq(req);
	}
	
	public void setCode(String code)
	{
		this.code = code;
		
	}
	/**
	 * Exchanges the stored code for the token fields with an HTTP GET to the OAuth endpoint,
	 * blocking the calling thread. It returns false on a null or empty body, on a reply containing
	 * errcode, or on any parse error caught as Throwable.
	 */
	public boolean getAccessTokenAndOpenid()
	{
		boolean ret = false;
		
		NetCore2 m_net = new NetCore2();
		
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
				"appid="+BaseBlog.Encode(CONSUMER_KEY)+"&" +
						"secret="+BaseBlog.Encode(CONSUMER_SECRET)+"&" +
								"code="+BaseBlog.Encode(code)+"&" +
										"grant_type=authorization_code";
		NetCore2.NetMsg response = m_net.HttpGet(url);
		String ans = Tools.networkResponseToString(response);
		
		
		if(ans != null && !ans.equals(""))
		{
			try
			{
				// The cast assumes the body is a JSON object; anything else throws and is caught
				// below, as is a missing key in getString.
				JSONObject obj = (JSONObject) (new JSONTokener(ans).nextValue());
				if(obj != null){
					if(!obj.has("errcode"))
					{
						accessToken = obj.getString("access_token");
						openid = obj.getString("openid");
						refreshToken = obj.getString("refresh_token");
						expires_in = obj.getString("expires_in");
						ret = true;
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Needs getAccessTokenAndOpenid to have succeeded, because it sends accessToken and openid.
	 * Only unionid is kept from the user info reply, and a reply without that key throws into the
	 * catch and returns false.
	 */
	public boolean getUserUnionid()
	{
		boolean ret = false;
		
		NetCore2 m_net = new NetCore2();
		String url = "https://api.weixin.qq.com/sns/userinfo?" +
				"access_token="+BaseBlog.Encode(accessToken)+"&" +
						"openid="+BaseBlog.Encode(openid);
		NetCore2.NetMsg response = m_net.HttpGet(url);
		String ans = Tools.networkResponseToString(response);
	
		if(ans != null && !ans.equals(""))
		{
			try
			{
				JSONObject obj = (JSONObject) (new JSONTokener(ans).nextValue());
				if(obj != null){
					if(!obj.has("errcode"))
					{
						unionid = obj.getString("unionid");
						ret = true;
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * These getters return null until the matching request step succeeds.
	 */
	public String getAccessToken()
	{
		return accessToken;
	}
	
	public String getOpenid()
	{
		return openid;
	}
	
	public String getRefreshToken()
	{
		return refreshToken;
	}
	
	public String getUnionid()
	{
		return unionid;
	}
	
	public String getExpiresin()
	{
		return expires_in;
	}
	
}
