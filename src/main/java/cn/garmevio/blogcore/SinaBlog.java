/*
 * Connects the app to Sina Weibo in two ways: direct HTTP calls to the Weibo REST API through the
 * inherited m_net client, and share or sign-in requests handed to the installed Weibo client
 * through the Weibo SDK. Sign-in runs through an SDK SSO flow, an SDK mobile-code flow, or a web
 * flow whose result arrives in onActivityResult. Each ends by fetching the uid and profile on a
 * worker thread and reporting the account values to the BindSinaCallback on the Handler's thread.
 * Token, expiry, uid and names live in fields shared by all these methods, so the user and send
 * calls read whatever a prior bind or setter left there. Failures are reported by setting the
 * inherited LAST_ERROR, which showErrorMessageToast can turn into a message.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SinaBlog extends BaseBlog
{
	/**
	 * Keys and callback URL come from BlogConfig. A null or empty CONSUMER_KEY makes both SDK
	 * sign-in flows fail at once with BLOG_INFO_OTHER_ERROR, before any SDK object is built.
	 */
	protected static final String CONSUMER_KEY = BlogConfig.SINA_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.SINA_CONSUMER_SECRET;
	protected static final String CALLBACK_URL = BlogConfig.SINA_CALLBACK_URL;
	/**
	 * Package name used both to read the installed client's versionCode and to get its launch
	 * Intent.
	 */
	public static final String SINA_PACKAGE_NAME = "com.sina.weibo";
	/**
	 * onActivityResult routes results carrying this request code to the SendSinaResponse listener
	 * instead of the sign-in handling.
	 */
	public static final int SINA_REQUEST_CODE = 2016;

	/* 新浪微博发送消息类型 */
	public static final int SEND_TYPE_TEXT = 0x00;
	public static final int SEND_TYPE_PIC = 0x01;
	public static final int SEND_TYPE_TEXT_AND_PIC = 0x02;
	/**
	 * Response code reported to SendSinaResponse when a share result Intent has no "response"
	 * extra.
	 */
	public static final int NO_RESPONSE = -10086;

	/**
	 * makeSendPhotoData keeps shrinking the bitmap until its JPEG byte length is strictly below
	 * this value.
	 */
	private static final int SEND_PHOTO_LIMIT = 501760;// 图片编码后的大小上限
	/**
	 * Thumbnails for web-page and video shares must encode to fewer bytes than this, or the share
	 * is refused with BLOG_INFO_THUMB_ERROR.
	 */
	private static final int SEND_THUMB_LIMIT = 32768;// 32K

	/**
	 * Authorization code from a web callback. When non-empty, onActivityResult exchanges it for a
	 * token through getSinaAccessByCode.
	 */
	protected String m_code;

	/**
	 * The m_blogType set here is copied into every UserInfo that GetUserInfo and GetIdolList
	 * build.
	 */
	public SinaBlog(Context context)
	{
		super(context);
		m_blogType = WeiboInfo.BLOG_SINA;
	}

	/**
	 * Account state filled by the bind flows and read back by the API calls. For a bind to report
	 * success, these fields and m_accessToken must all be non-empty.
	 */
	protected String m_uid;
	protected String m_userName;//用户的微博名，对应json.name
	protected String m_nickName;//对应json.screen_name
	protected String m_expiresIn;

	public void SetUID(String uid)
	{
		this.m_uid = uid;
	}

	public String GetUID()
	{
		return m_uid;
	}

	public void SetCode(String code)
	{
		m_code = code;
	}

	/**
	 * Each bind call replaces this listener, and the SDK callbacks read the field when they fire,
	 * so a later bind redirects results of an earlier one still running.
	 */
	private BindSinaCallback m_callback;
	private SendSinaResponse m_sendResponse;
	/**
	 * Kept so that onActivityResult can pass results it does not handle itself to the SDK's
	 * authorizeCallBack.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Created by the first share call and reused by later ones; clear() drops it.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private String m_SendErrorInfo;// 发送内容失败时返回响应的错误内容
	/**
	 * One dialog shared by all flows; each flow dismisses any earlier one before showing its own.
	 */
	private ProgressDialog m_progressDialog;
	public boolean showDialog = true;// 是否显示数据交换过程中的ProgressDialog

	public void setBindSinaCallback(BindSinaCallback bindCallback)
	{
		m_callback = null;
		m_callback = bindCallback;
	}

	/* 发送微博回调接口 */
	public interface SendSinaResponse
	{
		/**
		 * 响应方法
		 * 
		 * @param send_success
		 *            是否请求成功
		 * @param response
		 *            响应码
		 */
		public void response(boolean send_success, int response);
	}

	public void setSendSinaResponse(SendSinaResponse response)
	{
		m_sendResponse = null;
		m_sendResponse = response;
	}

	/**
	 * 检查本机是否安装新浪微博客户端
	 * 
	 * @return
	 */
	public boolean checkSinaClientInstall()
	{
		// Returns true only if the client package is installed with versionCode of at least 498. A
		// missing package is caught and yields false, as does a null context.
		if(m_context != null)
		{
			PackageManager manager = m_context.getPackageManager();
			try
			{
				PackageInfo packageInfo = manager.getPackageInfo(SINA_PACKAGE_NAME, 0);
				if(packageInfo.versionCode >= 498) return true;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 打开新浪微博
	 */
	public void openSina()
	{
		// m_context must be non-null here. getLaunchIntentForPackage returns null when the package
		// has no launch entry, and the null check then skips starting it.
		PackageManager pm = m_context.getPackageManager();
		Intent intent = new Intent();
		try
		{
			intent = pm.getLaunchIntentForPackage(SINA_PACKAGE_NAME);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(intent != null) m_context.startActivity(intent);
	}
	
	/**
	 * 通过SSO的方式去绑定用户
	 * 
	 * @param bindCallback
	 */
	public void bindSinaWithSSO(BindSinaCallback bindCallback)
	{
		// The listener is stored first so that every early failure below reaches it through
		// fail(). m_context must be an Activity, as the cast that builds SsoHandler requires.
		m_callback = bindCallback;
		if(!NetState.IsConnectNet(m_context) || CONSUMER_KEY == null || CONSUMER_KEY.length()<=0)
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			if(m_callback != null) m_callback.fail();
		}
		else
		{
			// Client SSO runs through the installed client, so a missing or too-old client fails
			// here before any SDK object is made.
			if(!checkSinaClientInstall())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
				if(m_callback != null) m_callback.fail();
			}
			else
			{
				final AuthInfo mWeibo = new AuthInfo(m_context, CONSUMER_KEY, CALLBACK_URL, null);
				mSsoHandler = new SsoHandler((Activity) m_context, mWeibo);
				// The SDK completes this call only after onActivityResult passes the result on to
				// mSsoHandler in its last branch.
				mSsoHandler.authorizeClientSso(new WeiboAuthListener()
				{
					@Override
					public void onWeiboException(WeiboException e)
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
						if(m_callback != null) m_callback.fail();
					}

					@Override
					public void onComplete(Bundle values)
					{
						// A null bundle or a null m_callback ends the flow silently: no dialog, no
						// thread and no callback.
						if(values != null)
						{
							if(m_callback != null)
							{
								if(showDialog)
								{
									if(m_progressDialog != null)
									{
										m_progressDialog.dismiss();
										m_progressDialog = null;
									}
									m_progressDialog = new ProgressDialog(m_context);
									m_progressDialog.setCancelable(false);
									m_progressDialog.setMessage("绑定中...");
									m_progressDialog.show();
								}
								// Token and expiry go straight into the shared fields, and the
								// worker thread reads them back from there.
								m_accessToken = values.getString("access_token");
								m_expiresIn = values.getString("expires_in");
								// The Handler binds to the thread running onComplete. The dialog
								// and the callback therefore run there, while the HTTP calls stay
								// on the worker.
								final Handler handler = new Handler();
								Thread thread = new Thread()
								{
									@Override
									public void run()
									{
										//获取uid和用户微博名
										bindSinaBySSO(m_accessToken, m_expiresIn);
										// Runs after bindSinaBySSO has set m_uid and the names, or
										// has left them unchanged because a request failed.
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												if(showDialog)
												{
													if(m_progressDialog != null)
													{
														m_progressDialog.dismiss();
														m_progressDialog = null;
													}
												}
												// Success needs every value non-empty. For example,
												// if get_uid.json returns an error body on a fresh
												// instance, m_uid stays null, so LAST_ERROR becomes
												// BLOG_INFO_OTHER_ERROR and fail() is called.
												if(m_accessToken == null || m_accessToken.length() <= 0 || m_expiresIn == null || m_expiresIn.length() <= 0 || m_uid == null || m_uid.length() <= 0 || m_userName == null || m_userName.length() <= 0 || m_nickName == null || m_nickName.length() <= 0 || m_callback == null)
												{
													LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
													if(m_callback != null) m_callback.fail();
												}
												else
												{
													m_callback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
												}
											}
										});
									}
								};
								thread.start();
							}
						}
					}

					@Override
					public void onCancel()
					{
						// A cancel is given BLOG_INFO_USER_CANCEL, so callers can tell it apart
						// from other failures through LAST_ERROR.
						LAST_ERROR = WeiboInfo.BLOG_INFO_USER_CANCEL;
						if(m_callback != null) m_callback.fail();
					}
				});
			}
		}
	}

	/**
	 * 通过SSO方式绑定用户
	 * 
	 * @param accessToken
	 * @param expiresIn
	 */
	public void bindSinaBySSO(String accessToken, String expiresIn)
	{
		// Does nothing when either argument is null. JSON errors are only logged, so callers judge
		// the outcome from the fields afterwards. The method makes blocking HTTP calls, and the
		// flows here run it on a worker thread.
		if(accessToken != null && expiresIn != null)
		{
			try
			{
				getSinaAuthorizeCode(accessToken, expiresIn);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据access_token获取uid和用户名
	 * 
	 * @param access_token
	 * @param expires_in
	 * @throws JSONException
	 */
	public void getSinaAuthorizeCode(String access_token, String expires_in) throws JSONException
	{
		// Makes two requests in sequence: get_uid.json supplies m_uid, and GetUserInfo then uses
		// that uid through GetUID() to fetch the names.
		String resInfo = getSinaUid(access_token);
		if(resInfo != null && !TextUtils.isEmpty(resInfo))
		{
			try
			{
				JSONObject mJson = new JSONObject(resInfo);
				// A missing or null "uid" key leaves m_uid unchanged rather than clearing it.
				if(!mJson.isNull("uid"))
				{
					m_uid = mJson.getString("uid");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// The profile request runs only with a non-blank uid.
		if(m_uid != null && m_uid.trim().length() > 0)
		{
			UserInfo info = GetUserInfo();
			if(info != null)
			{
				// UserInfo.m_nickname holds the "name" field and m_name holds "screen_name" (see
				// GetUserInfo), so each of these fields receives the value its declaration
				// describes.
				m_userName = info.m_nickname;
				m_nickName = info.m_name;
			}
		}
	}

	/**
	 * 新浪微博根据返回的access_token返回当前用户的uid
	 * 
	 * @return
	 */
	public String getSinaUid(String token)
	{
		// The token is URL-encoded into the query. The raw response text is returned, and
		// getSinaAuthorizeCode checks it for null and empty.
		String url = "https://api.weibo.com/2/account/get_uid.json" + "?access_token=" + Encode(token);
		NetCore2.NetMsg netMsg = m_net.HttpGet(url);

		return Tools.networkResponseToString(netMsg);
	}

	/**
	 * 关注指定的新浪微博用户
	 * 
	 * @param uid
	 *            (将要关注用户ID)
	 * @return 返回所关注用户信息
	 */
	public String flowerCameraSinaWeibo(String uid, String token)
	{
		// Returns null without making a request when uid or token is empty. Otherwise it returns
		// the raw response text, error bodies included, and never touches LAST_ERROR.
		String result = null;

		if(uid != null && uid.length() > 0 && token != null && token.length() > 0)
		{
			String url = "https://api.weibo.com/2/friendships/create.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", Encode(token));
			params.put("uid", uid);

			NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
			result = Tools.networkResponseToString(netMsg);
		}
		return result;
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// Implicit-grant URL: with response_type=token, the token comes back in the callback URL,
		// which DecodeUrl reads from the part after '#'.
		return "https://api.weibo.com/oauth2/authorize?client_id=" + Encode(CONSUMER_KEY) + "&redirect_uri=" + CALLBACK_URL + "&response_type=token&display=mobile&forcelogin=true";
	}

	public String GetAuthorizeUrl2()
	{
		// Same URL with response_type=code. The callback then carries a code, which
		// SetCallbackParams stores and onActivityResult exchanges through getSinaAccessByCode.
		return "https://api.weibo.com/oauth2/authorize?client_id=" + Encode(CONSUMER_KEY) + "&redirect_uri=" + CALLBACK_URL + "&response_type=code&display=mobile&forcelogin=true";
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		// A non-empty code takes precedence: it is stored and true is returned without reading the
		// token keys. Without a code, true requires a non-empty token after SetAccessToken. For
		// example, a bundle holding only "uid" sets m_accessToken to null and returns false; a
		// null bundle also gives false.
		if(params != null)
		{
			SetCode(params.getString("code"));
			if(m_code == null || m_code.length() <= 0)
			{
				SetAccessToken(params.getString("access_token"));
				SetExpiresIn(params.getString("expires_in"));
				SetUID(params.getString("uid"));
				if(m_accessToken == null || m_accessToken.equals(""))
				{
					m_accessToken = null;
					return false;
				}
				else
				{
					m_expiresIn = params.getString("expires_in");
				}
			}
			return true;
		}

		return false;
	}

	public static Bundle DecodeUrl(String url)
	{
		// Only URLs starting with CALLBACK_URL are parsed. The part after the first '#' is tried
		// first, then the part after the first '?'. For CALLBACK_URL + "#access_token=a&uid=1",
		// DecodeParams gets "access_token=a&uid=1"; any other URL gives null.
		if(url != null && url.startsWith(CALLBACK_URL))
		{
			String[] strs = url.split("#");
			if(strs.length >= 2)
			{
				return DecodeParams(strs[1]);
			}
			else
			{
				// '?' is a regex metacharacter, so split needs the escaped pattern.
				strs = url.split("\\?");
				if(strs.length >= 2)
				{
					return DecodeParams(strs[1]);
				}
			}
		}

		return null;
	}

	/**
	 * Reads the token and uid through GetAccessToken() and GetUID(), so a bind or SetUID must come
	 * first. If the body carries error_code, it returns null with LAST_ERROR mapped by
	 * GetBlogState. An empty body, a reply that is not a JSON object, or a missing field gives
	 * null with BLOG_INFO_OTHER_ERROR, since the cast and getString failures are caught as
	 * Throwable.
	 */
	@Override
	public UserInfo GetUserInfo()
	{
		/* uid和用户名都要 */
		String url = "https://api.weibo.com/2/users/show.json" + "?source=" + Encode(CONSUMER_KEY) + "&access_token=" + Encode(GetAccessToken()) + "&uid=" + Encode(GetUID());

		NetCore2.NetMsg netMsg = m_net.HttpGet(url);
		String data = Tools.networkResponseToString(netMsg);

		if(data != null && !data.equals(""))
		{
			try
			{
				JSONTokener tokener = new JSONTokener(data);
				JSONObject obj = (JSONObject) tokener.nextValue();
				if(obj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(obj.getInt("error_code"));
					return null;
				}
				else
				{
					UserInfo info = new UserInfo();
					info.m_id = obj.getString("id");
					info.m_name = obj.getString("screen_name");
					info.m_nickname = obj.getString("name");
					info.m_headUrl = obj.getString("profile_image_url");
					info.m_blogType = m_blogType;
					return info;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * Chooses the endpoint by file: an existing file goes to upload.json as a multipart "pic"
	 * part; otherwise the post goes to update.json as text only. Returns the raw response on
	 * success and null on failure, and sets LAST_ERROR whenever a reply is parsed.
	 */
	@Override
	public String SendMsg(String content, String fileName, Float longitude, Float latitude)
	{
		// A null status is replaced by empty text before sending.
		if(content == null)
		{
			content = "";
		}

		String url = "https://upload.api.weibo.com/2/statuses/upload.json";
		// A path that does not exist is not an error; the file is dropped and the status is sent
		// alone.
		if(fileName == null || !new File(fileName).exists())
		{
			url = "https://api.weibo.com/2/statuses/update.json";
			fileName = null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", Encode(CONSUMER_KEY));
		params.put("access_token", Encode(GetAccessToken()));
		params.put("status", Encode(content));
		// Coordinates are sent only as a pair; if either one is null, both are left out.
		if(longitude != null && latitude != null)
		{
			params.put("long", longitude.toString());
			params.put("lat", latitude.toString());
		}

		ArrayList<NetCore2.FormData> datas = null;
		if(fileName != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData tempData = new NetCore2.FormData();
			tempData.m_name = "pic";
			tempData.m_filename = NetCore2.GetSubFileName(fileName);
			tempData.m_data = fileName;
			datas.add(tempData);
		}

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, datas);
		String data = Tools.networkResponseToString(netMsg);

		if(data != null && !data.equals(""))
		{
			try
			{
				JSONTokener tokener = new JSONTokener(data);
				JSONObject obj = (JSONObject) tokener.nextValue();
				if(obj.has("error_code"))
				{
					// For example, error_code 20032 maps to BLOG_INFO_SUCCESS in GetBlogState, so
					// such a reply returns data just like a reply without an error.
					int error_code = GetBlogState(obj.getInt("error_code"));
					LAST_ERROR = error_code;
					// An error code that maps to BLOG_INFO_SUCCESS is treated like success and returns the raw
					// response. Other errors keep the response's "error" text for
					// getSendErrorMessage().
					if(error_code == WeiboInfo.BLOG_INFO_SUCCESS)
					{
						return data;
					}
					else
					{
						m_SendErrorInfo = getSendErrorMessage(data);
						return null;
					}
				}
				else
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_SUCCESS;
					return data;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		// Reached for an empty response and for any parse failure, including a JSON array reply,
		// which fails the JSONObject cast.
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * 获取新浪微博返回json中的错误信息
	 * 
	 * @param json
	 * @return
	 */
	public String getSendErrorMessage(String json)
	{
		// Returns the "error" string. If the text is not a JSON object or lacks that key, it
		// returns null and only logs the failure.
		String error = null;
		try
		{
			JSONObject mJson = new JSONObject(json);
			error = mJson.getString("error");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * 获取发送内容失败时，返回的响应信息
	 * 
	 * @return
	 */
	public String getSendErrorMessage()
	{
		// Holds the text from the last SendMsg whose error_code mapped to a failure. Later
		// successful sends do not clear it.
		return m_SendErrorInfo;
	}

	/**
	 * Maps Weibo API error codes to WeiboInfo states, with several codes sharing one state: 21314
	 * through 21317 and 21332 all give BLOG_INFO_TOKEN_INVALIDATE. Any code not listed gives
	 * BLOG_INFO_OTHER_ERROR. 20032 gives BLOG_INFO_SUCCESS, which SendMsg treats as a success.
	 */
	protected int GetBlogState(int blog_code)
	{
		int state;
		switch(blog_code)
		{
			case 20005:
				state = WeiboInfo.BLOG_INFO_UNSUPPORTED_IMAGE_TYPE;
				break;
			case 20006:
				state = WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
				break;
			case 20008:
				state = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
				break;
			case 20012:
			case 20013:
				state = WeiboInfo.BLOG_INFO_TEXT_TOO_LONG;
				break;
			case 20015:
			case 20021:
				state = WeiboInfo.BLOG_INFO_CONTENT_ILLEGAL;
				break;
			case 20016:
				state = WeiboInfo.BLOG_INFO_OUT_OF_LIMIT;
				break;
			case 20019:
				state = WeiboInfo.BLOG_INFO_REPEAR_CONTENT;
				break;
			case 20020:
				state = WeiboInfo.BLOG_INFO_CONTAIN_AD;
				break;
			case 20032:
				state = WeiboInfo.BLOG_INFO_SUCCESS;
				break;
			case 21314:
			case 21315:
			case 21316:
			case 21317:
			case 21332:
				state = WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
				break;
			default:
				state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				break;
		}
		return state;
	}

	/**
	 * start_index is sent as the API cursor and copied into m_currentIndex, and count sets the
	 * page size. Each entry in "users" becomes a UserInfo with the same field mapping as
	 * GetUserInfo. A missing field in any single entry turns the whole page into null with
	 * BLOG_INFO_OTHER_ERROR.
	 */
	@Override
	public IdolInfos GetIdolList(int start_index, int count)
	{
		String url = "https://api.weibo.com/2/friendships/friends.json" + "?source=" + Encode(CONSUMER_KEY) + "&access_token=" + Encode(GetAccessToken()) + "&uid=" + Encode(GetUID()) + "&count=" + count + "&cursor=" + start_index;

		NetCore2.NetMsg nm = m_net.HttpGet(url);
		String ret = Tools.networkResponseToString(nm);

		if(ret != null && !ret.equals(""))
		{
			try
			{
				JSONTokener tokener = new JSONTokener(ret);
				JSONObject obj = (JSONObject) tokener.nextValue();
				if(obj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(obj.getInt("error_code"));
					return null;
				}
				else
				{
					IdolInfos ii = new IdolInfos();
					ii.m_currentIndex = start_index;
					// total_number is the server's overall total, not the size of this page.
					ii.m_total = obj.getInt("total_number");
					ii.m_infos = new ArrayList<UserInfo>();

					JSONArray arr = obj.getJSONArray("users");
					int len = arr.length();
					for(int i = 0; i < len; i++)
					{
						obj = arr.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.m_blogType = m_blogType;
						info.m_headUrl = obj.getString("profile_image_url");
						info.m_id = obj.getString("id");
						info.m_name = obj.getString("screen_name");
						info.m_nickname = obj.getString("name");
						ii.m_infos.add(info);
					}
					return ii;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	public String AddIdol(String uid, String idol_name)
	{
		// At least one of uid or screen_name is needed. If both are given, both are sent. If both
		// are null, no request is made and LAST_ERROR becomes BLOG_INFO_OTHER_ERROR.
		if(uid != null || idol_name != null)
		{
			String url = "https://api.weibo.com/2/friendships/create.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("source", Encode(CONSUMER_KEY));
			params.put("access_token", Encode(GetAccessToken()));
			if(uid != null)
			{
				params.put("uid", Encode(uid));
			}
			if(idol_name != null)
			{
				params.put("screen_name", Encode(idol_name));
			}

			NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
			String data = Tools.networkResponseToString(netMsg);

			if(data != null && !data.equals(""))
			{
				try
				{
					JSONTokener tokener = new JSONTokener(data);
					JSONObject obj = (JSONObject) tokener.nextValue();
					// On an error reply, data is set to null so the shared return yields null. A
					// reply without error_code is returned as-is, and LAST_ERROR is left
					// unchanged.
					if(obj.has("error_code"))
					{
						LAST_ERROR = GetBlogState(obj.getInt("error_code"));
						data = null;
					}
					return data;
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}

		// Also reached when the body is empty or is not a JSON object.
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * code获取授权access_token
	 * 
	 * @param code
	 * @return
	 */
	public boolean getSinaAccessByCode(String code)
	{
		// Exchanges an authorization code at the OAuth2 access_token endpoint, sending the app
		// secret and the same redirect URI as the authorize URL. This is a blocking network call,
		// so onActivityResult runs it on its worker thread.
		if(code == null || code.length() <= 0) return false;
		String url = "https://api.weibo.com/oauth2/access_token";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", Encode(CONSUMER_KEY));
		params.put("client_secret", Encode(CONSUMER_SECRET));
		params.put("grant_type", Encode("authorization_code"));
		params.put("code", Encode(code));
		params.put("redirect_uri", Encode(CALLBACK_URL));

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String data = Tools.networkResponseToString(netMsg);

		if(data != null && data.length() > 0)
		{
			try
			{
				JSONTokener tokener = new JSONTokener(data);
				JSONObject obj = (JSONObject) tokener.nextValue();
				if(obj.has("error_code"))
				{
					int error_code = GetBlogState(obj.getInt("error_code"));
					LAST_ERROR = error_code;
					return false;
				}
				else
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_SUCCESS;
					// On success the token, expiry and uid are all replaced from the response. A
					// missing key throws inside the try, which falls through to false and BLOG_INFO_OTHER_ERROR.
					SetAccessToken(obj.getString("access_token"));
					SetExpiresIn(obj.getString("expires_in"));
					SetUID(obj.getString("uid"));
					if(m_accessToken != null && !m_accessToken.equals(""))
					{
						m_expiresIn = obj.getString("expires_in");
					}
				}
				return true;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return false;
	}

	/**
	 * The host Activity must call this from its own onActivityResult. There are three branches,
	 * checked in order: the web sign-in result, a share result carrying SINA_REQUEST_CODE, and
	 * everything else, which goes to the SDK's SSO handler. That last branch is how
	 * bindSinaWithSSO and registerOrLoginByMobile get their results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, int webRequestCode)
	{
		// Web authorisation results are accepted only with resultCode RESULT_SIGNED_IN and a "_BLOG_TYPE_"
		// extra of BLOG_SINA, the value this class sets in m_blogType. Results for other blog types fall
		// through to the other branches.
		if(requestCode == webRequestCode && resultCode == WeiboWebActivity.RESULT_SIGNED_IN && data.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_SINA)
		{
			// SetCallbackParams accepts either a code or a token bundle. When it returns false,
			// the flow fails at once without starting a thread.
			if(SetCallbackParams(data.getExtras()))
			{
				if(showDialog)
				{
					if(m_progressDialog != null)
					{
						m_progressDialog.dismiss();
						m_progressDialog = null;
					}
					m_progressDialog = new ProgressDialog(m_context);
					m_progressDialog.setCancelable(false);
					m_progressDialog.setMessage("绑定中...");
					m_progressDialog.show();
				}
				final Handler handler = new Handler();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// In the code flow, the code is exchanged here for token, expiry and uid.
						// In the token flow, those values already came from the bundle.
						if(m_code != null && m_code.length() > 0)
						{
							getSinaAccessByCode(m_code);
						}

						// Runs even if the exchange failed; the final check decides the outcome
						// from whatever the fields then hold.
						UserInfo info = GetUserInfo();
						if(info != null)
						{
							m_userName = info.m_nickname;
							m_nickName = info.m_name;
						}
						// Posted back to the thread that created the Handler, which is the thread
						// onActivityResult ran on.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(showDialog)
								{
									if(m_progressDialog != null)
									{
										m_progressDialog.dismiss();
										m_progressDialog = null;
									}
								}
								// Same rule as the SDK flows: every value must be non-empty. A
								// missing listener also counts as failure, and then no callback is
								// made.
								if(m_accessToken == null || m_accessToken.length() <= 0 || m_expiresIn == null || m_expiresIn.length() <= 0 || m_uid == null || m_uid.length() <= 0 || m_userName == null || m_userName.length() <= 0 || m_nickName == null || m_nickName.length() <= 0 || m_callback == null)
								{
									LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
									if(m_callback != null) m_callback.fail();
								}
								else
								{
									m_callback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
								}
							}
						});

					}
				}).start();
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				if(m_callback != null) m_callback.fail();
			}
		}
		else if(requestCode == SINA_REQUEST_CODE)
		{
			if(m_sendResponse != null)
			{
				// A missing "send_success" extra counts as true, and a missing "response" extra as
				// NO_RESPONSE. A null Intent is reported as (true, 1).
				if(data != null)
				{
					boolean send_success = data.getBooleanExtra("send_success", true);
					int response_code = data.getIntExtra("response", NO_RESPONSE);
					m_sendResponse.response(send_success, response_code);
				}
				else
				{
					m_sendResponse.response(true, 1);
				}
			}
		}
		else
		{
			if(mSsoHandler != null)
			{
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 新浪分享到新浪微博 (发送图片)
	 * 
	 * @param pic
	 *            (图片路径)
	 */
	public boolean sendBitmapToWeibo(String pic)
	{
		// The checks run in order: client installed, then an existing file, then a usable JPEG.
		// Returning true means only that the request was passed to sendRequest.
		boolean isSend = false;

		if(!checkSinaClientInstall())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		else if(pic != null && pic.length() > 0 && new File(pic).exists())
		{
			WeiboMessage weiboMessage = new WeiboMessage();
			ImageObject imageObject = new ImageObject();
			byte[] data = makeSendPhotoData(pic);
			if(data == null)
			{
				// makeSendPhotoData has already set LAST_ERROR for this case.
				return false;
			}
			imageObject.imageData = data;
			weiboMessage.mediaObject = imageObject;

			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// The current time in milliseconds serves as each request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;

			// registerApp is called before every send, even when the API object is reused.
			if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_context, CONSUMER_KEY);
			mWeiboShareAPI.registerApp();
			// m_context must be an Activity for this cast.
			mWeiboShareAPI.sendRequest((Activity) m_context, request);
			isSend = true;
		}
		else
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
		}
		return isSend;
	}

	/**
	 * 新浪分享网页到微博
	 */
	public boolean sendUrlToWeibo(String title, String description, Bitmap thumb, String url)
	{
		// Needs the client, a non-empty URL and a non-recycled thumbnail whose quality-90 JPEG
		// stays under SEND_THUMB_LIMIT. Each failure sets its own LAST_ERROR and returns false
		// without sending.
		boolean isSend = false;

		if(!checkSinaClientInstall())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		else if(url != null && url.length() > 0)
		{
			if(thumb == null || thumb.isRecycled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
			}
			else
			{
				// Thumbnails in another config are copied to ARGB_8888 before encoding, so the
				// caller's bitmap is not converted in place.
				if(thumb.getConfig() != Bitmap.Config.ARGB_8888) thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
				byte[] thumb_byte = ImageUtils.JpgEncode(thumb, 90);

				// For example, an encoding of exactly 32768 bytes is refused, because the
				// comparison is >=.
				if(thumb_byte.length >= SEND_THUMB_LIMIT)
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
				}
				else
				{
					WeiboMessage weiboMessage = new WeiboMessage();
					WebpageObject mediaObject = new WebpageObject();

					mediaObject.identify = Utility.generateGUID();
					if(title != null && title.length() > 0)
					{
						mediaObject.title = title;
					}
					else
					{
						mediaObject.title = "网页分享"; // 名字必填
					}
					if(description != null && description.length() > 0)
					{
						mediaObject.description = description;// 描述
					}
					else
					{
						mediaObject.description = "网页内容";// 描述必填
					}
					mediaObject.thumbData = thumb_byte;
					mediaObject.actionUrl = url;// 链接地址

					weiboMessage.mediaObject = mediaObject;

					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = weiboMessage;

					if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_context, CONSUMER_KEY);
					mWeiboShareAPI.registerApp();
					mWeiboShareAPI.sendRequest((Activity) m_context, request);
					isSend = true;
				}
			}
		}
		else
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_URL_IS_NULL;
		}
		return isSend;
	}

	/**
	 * 发送文字/图片/网页
	 * 
	 * @param msgText
	 * @param pic
	 * @param title
	 * @param description
	 * @param thumb
	 * @param url
	 * @return
	 */
	public boolean sendMultiMessage(String msgText, String pic, String title, String description, Bitmap thumb, String url)
	{
		// The text is always sent, with fixed default text replacing an empty msgText. The image
		// and the web page are each optional, added only when pic names an existing file or url is
		// non-empty. A failure in either one aborts the whole send with false; with neither
		// present, a text-only message goes out.
		boolean isSend = false;
		if(!checkSinaClientInstall())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		else
		{
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			TextObject textObject = new TextObject();
			if(msgText != null && msgText.length() > 0)
			{
				textObject.text = msgText;
			}
			else
			{
				textObject.text = "文字内容";
			}
			weiboMessage.textObject = textObject;

			// 图片
			if(pic != null && pic.length() > 0 && new File(pic).exists())
			{
				ImageObject imageObject = new ImageObject();
				byte[] data = makeSendPhotoData(pic);
				if(data == null)
				{
					return false;
				}
				imageObject.imageData = data;
				weiboMessage.imageObject = imageObject;
			}

			// 网页分享
			if(url != null && url.length() > 0)
			{
				if(thumb == null || thumb.isRecycled())
				{
					// Here a missing thumbnail reports BLOG_INFO_IMAGE_IS_NULL, while
					// sendUrlToWeibo reports BLOG_INFO_THUMB_ERROR for the same case.
					LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
					return false;
				}
				else
				{
					if(thumb.getConfig() != Bitmap.Config.ARGB_8888) thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
					byte[] thumb_byte = ImageUtils.JpgEncode(thumb, 90);
					if(thumb_byte.length >= SEND_THUMB_LIMIT)// 缩略图大小
					{
						LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
						return false;
					}
					else
					{
						WebpageObject mediaObject = new WebpageObject();
						mediaObject.identify = Utility.generateGUID();
						if(title != null && title.length() > 0)
						{
							mediaObject.title = title;
						}
						else
						{
							mediaObject.title = "网页分享";
						}
						if(description != null && description.length() > 0)
						{
							mediaObject.description = description;// 描述
						}
						else
						{
							mediaObject.description = "网页内容";// 描述必填
						}
						mediaObject.thumbData = thumb_byte;
						mediaObject.actionUrl = url;// 链接地址
						weiboMessage.mediaObject = mediaObject;
					}
				}
			}

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_context, CONSUMER_KEY);
			mWeiboShareAPI.registerApp();
			mWeiboShareAPI.sendRequest((Activity) m_context, request);
			isSend = true;
		}
		return isSend;
	}

	/**
	 * 新浪微博 : 只能分享一张图片（文字+图片）
	 * 
	 * @param title
	 * @param content
	 * @param pic
	 * @return
	 */
	public boolean sendSinglePicMessage(String title, String content, String pic)
	{
		// Title and content are joined with no separator, so "Hi" and "there" give "Hithere". A
		// missing or undecodable picture makes the method return false with nothing sent.
		boolean isSend = false;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

		String shareTxt = "";
		if(title != null && title.length() > 0)
		{
			shareTxt += title;
		}
		if(content != null && content.length() > 0)
		{
			shareTxt += content;
		}

		TextObject textObject = new TextObject();
		textObject.text = shareTxt;
		weiboMessage.textObject = textObject;

		// 图片
		if(pic != null && pic.length() > 0 && new File(pic).exists())
		{
			ImageObject imageObject = new ImageObject();
			byte[] data = makeSendPhotoData(pic);
			if(data == null)
			{
				return false;
			}
			imageObject.imageData = data;
			weiboMessage.mediaObject = imageObject;
		}
		else
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			return false;
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_context, CONSUMER_KEY);
		mWeiboShareAPI.registerApp();
		mWeiboShareAPI.sendRequest((Activity) m_context, request);
		isSend = true;
		return isSend;
	}

	/**
	 * 新浪微博 ： 发送视频地址
	 * 
	 * @param title
	 * @param description
	 * @param thumb
	 * @param video_url
	 * @return
	 */
	public boolean sendVideoUrl(String title, String description, Bitmap thumb, String video_url)
	{
		// Same checks as sendUrlToWeibo, except that a missing thumbnail reports
		// BLOG_INFO_IMAGE_IS_NULL. Title and description are passed through without defaults, so
		// they may be null.
		boolean isSend = false;
		if(!checkSinaClientInstall())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		else if(video_url != null && video_url.length() > 0)
		{
			if(thumb == null || thumb.isRecycled())
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			}
			else
			{
				if(thumb.getConfig() != Bitmap.Config.ARGB_8888) thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
				byte[] thumb_byte = ImageUtils.JpgEncode(thumb, 90);

				if(thumb_byte.length >= SEND_THUMB_LIMIT)// 缩略图大小
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_THUMB_ERROR;
				}
				else
				{
					VideoObject videoObject = new VideoObject();
					videoObject.identify = Utility.generateGUID();
					videoObject.title = title;
					videoObject.description = description;
					videoObject.thumbData = thumb_byte;
					videoObject.actionUrl = video_url;

					WeiboMessage weiboMessage = new WeiboMessage();
					weiboMessage.mediaObject = videoObject;

					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = weiboMessage;

					if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_context, CONSUMER_KEY);
					mWeiboShareAPI.registerApp();
					mWeiboShareAPI.sendRequest((Activity) m_context, request);
					isSend = true;
				}
			}
		}
		else
		{
			// An empty video URL reports BLOG_INFO_CONTEXT_IS_NULL, which showErrorMessageToast shows as empty
			// content.
			LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
		}

		return isSend;
	}

	/**
	 * 通过手机号验证码注册或登录
	 */
	public void registerOrLoginByMobile(BindSinaCallback bindCallback)
	{
		// Same flow as bindSinaWithSSO, but it starts the SDK's mobile verification-code login and
		// has no client install check. The worker thread, dialog handling and final checks are the
		// same.
		m_callback = bindCallback;
		if(!NetState.IsConnectNet(m_context) || CONSUMER_KEY == null || CONSUMER_KEY.length() <= 0)
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			if(m_callback != null) m_callback.fail();
		}
		else
		{
			final AuthInfo mWeibo = new AuthInfo(m_context, CONSUMER_KEY, CALLBACK_URL, null);
			mSsoHandler = new SsoHandler((Activity) m_context, mWeibo);
			mSsoHandler.registerOrLoginByMobile("验证码登录", new WeiboAuthListener()
			{
				@Override
				public void onWeiboException(WeiboException e)
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
					if(m_callback != null) m_callback.fail();
				}

				@Override
				public void onComplete(Bundle values)
				{
					if(values != null)
					{
						if(m_callback != null)
						{
							if(showDialog)
							{
								if(m_progressDialog != null)
								{
									m_progressDialog.dismiss();
									m_progressDialog = null;
								}
								m_progressDialog = new ProgressDialog(m_context);
								m_progressDialog.setCancelable(false);
								m_progressDialog.setMessage("绑定中...");
								m_progressDialog.show();
							}
							m_accessToken = values.getString("access_token");
							m_expiresIn = values.getString("expires_in");
							final Handler handler = new Handler();
							Thread thread = new Thread()
							{
								@Override
								public void run()
								{
									//获取uid和用户微博名
									bindSinaBySSO(m_accessToken, m_expiresIn);
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											if(showDialog)
											{
												if(m_progressDialog != null)
												{
													m_progressDialog.dismiss();
													m_progressDialog = null;
												}
											}
											// Same success rule as bindSinaWithSSO: all values and
											// the listener must be present.
											if(m_accessToken == null || m_accessToken.length() <= 0 || m_expiresIn == null || m_expiresIn.length() <= 0 || m_uid == null || m_uid.length() <= 0 || m_userName == null || m_userName.length() <= 0 || m_nickName == null || m_nickName.length() <= 0 || m_callback == null)
											{
												LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
												if(m_callback != null) m_callback.fail();
											}
											else
											{
												m_callback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
											}
										}
									});
								}
							};
							thread.start();
						}
					}
				}

				@Override
				public void onCancel()
				{
					LAST_ERROR = WeiboInfo.BLOG_INFO_USER_CANCEL;
					if(m_callback != null) m_callback.fail();
				}
			});
		}
	}

	/**
	 * 创建发送给新浪微博的图片
	 */
	private byte[] makeSendPhotoData(String pic)
	{
		// Decodes the file to ARGB_8888 and JPEG-encodes it at quality 90. If the result reaches
		// SEND_PHOTO_LIMIT, each side is scaled by 0.8 and the bitmap re-encoded until the size
		// falls below the limit. Each round cuts the pixel count to 64%; for example, 4000x3000
		// becomes 3200x2400, then 2560x1920. A decode or encode failure returns null with
		// LAST_ERROR set.
		byte[] data = null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(pic, opt);
		if(bmp == null || bmp.isRecycled())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			return null;
		}

		// inPreferredConfig is only a preference, so the decoded bitmap may arrive in another
		// config and is then copied.
		if(bmp.getConfig() != Bitmap.Config.ARGB_8888) bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		if(bmp == null || bmp.isRecycled())
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			return null;
		}

		data = ImageUtils.JpgEncode(bmp, 90);
		if(data != null && data.length >= SEND_PHOTO_LIMIT)
		{
			// 逐次缩小到0.8倍，直到编码后的大小符合要求
			float scale = 0.8f;
			boolean isFinish = false;// 是否符合大小
			while(!isFinish)
			{
				// The int casts truncate. Each pass scales the previous result rather than the
				// original, so the reductions compound.
				bmp = MakeBmp.CreateBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), -1, 0, Bitmap.Config.ARGB_8888);
				data = ImageUtils.JpgEncode(bmp, 90);

				if(data == null)
				{
					break;
				}
				if(data.length < SEND_PHOTO_LIMIT)
				{
					isFinish = true;
				}
			}

			// A null encode inside the loop leaves isFinish false. The caller then gets null and
			// LAST_ERROR BLOG_INFO_IMAGE_SIZE_TOO_LARGE, the same result as a failed first encode.
			if(!isFinish)
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
				data = null;
			}
		}
		else if(data == null)
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
			data = null;
		}

		return data;
	}

	/**
	 * 发送新浪微博操作失败弹出提示框
	 * 
	 * @param context
	 * @param error_code
	 */
	public void showErrorMessageToast(Context context, int error_code)
	{
		// Shows a long toast only for the six codes listed. Any other state, such as
		// BLOG_INFO_TOKEN_INVALIDATE or BLOG_INFO_OTHER_ERROR, shows nothing, as does a null
		// context.
		if(context != null)
		{
			switch(error_code)
			{
				case WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL:
					Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
					break;
				case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:
					Toast.makeText(context, "还没有安装新浪微博客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
					break;
				case WeiboInfo.BLOG_INFO_URL_IS_NULL:
					Toast.makeText(context, "URL地址出现问题。", Toast.LENGTH_LONG).show();
					break;
				case WeiboInfo.BLOG_INFO_THUMB_ERROR:
					Toast.makeText(context, "缩略图出现问题。", Toast.LENGTH_LONG).show();
					break;
				case WeiboInfo.BLOG_INFO_IMAGE_IS_NULL:
					Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
					break;
				case WeiboInfo.BLOG_INFO_VIDEO_IS_NULL:
					Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	public void clear()
	{
		// Drops the listeners, the SDK handler and the share API, and dismisses any dialog. After
		// this, onActivityResult no longer forwards SSO results, and the next share creates a new
		// API object. The token and account fields are kept.
		mSsoHandler = null;
		if(m_progressDialog != null)
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		m_callback = null;
		m_sendResponse = null;
		mWeiboShareAPI = null;
		System.gc();
	}

	/**
	 * success receives the five values only when all are non-empty. fail() leaves the reason in
	 * LAST_ERROR. Both run on the Handler thread of the flow that called them, or directly on the
	 * calling thread for early failures.
	 */
	public interface BindSinaCallback
	{
		public void success(String accessToken, String expiresIn, String uid, String userName, String nickName);

		public void fail();
	}
}
