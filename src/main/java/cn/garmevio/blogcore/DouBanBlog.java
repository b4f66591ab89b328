/*
 * Connects the shared blog layer to Douban through an OAuth2 authorization-code flow.
 * GetAuthorizeUrl builds the sign-in address, and SetCallbackParams stores the returned "code".
 * The first API call then runs InitToken, which trades that code for an access token, user id and
 * expiry. GetUserInfo, SendMsg, GetIdolList and AddIdol call the Douban API through the inherited
 * m_net client. When a JSON reply carries a "code" key, GetBlogState turns it into LAST_ERROR and
 * the method returns null. onActivityResult drives binding: it fetches the token and nickname on a
 * worker thread, then reports to a BindDoubanCallback on the calling thread.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DouBanBlog extends BaseBlog
{
	protected static final String CONSUMER_KEY =	BlogConfig.DOUBAN_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.DOUBAN_CONSUMER_SECRET;
	protected static final String CALLBACK_URL =	BlogConfig.DOUBAN_CALLBACK_URL;
	
	/**
	 * Filled from douban_user_id by InitToken or set through SetUID; GetUserInfo and GetIdolList
	 * put it into the request path.
	 */
	protected String m_uid;
	/**
	 * One-time authorization code; InitToken sends it only while m_accessToken is still empty.
	 */
	protected String m_code;
	
	private BindDoubanCallback m_callback;
	/**
	 * At most one dialog is kept: onActivityResult dismisses any old one before showing a new one,
	 * and clear() dismisses it too.
	 */
	private ProgressDialog m_progressDialog;
	
	/**
	 * Set only from the nickname GetUserInfo returns during binding, and it must be non-empty for
	 * the bind to succeed.
	 */
	protected String m_userName;

	/**
	 * Holds the expires_in text as received, so the bind callback can pass it on.
	 */
	protected String m_expiresIn;
	
	public DouBanBlog(Context context)
	{
		super(context);
		// BLOG_DOUBAN tags every UserInfo this class builds, and onActivityResult accepts only results
		// whose "_BLOG_TYPE_" extra equals it.
		m_blogType = WeiboInfo.BLOG_DOUBAN;
	}
	
	public void setBindDoubanCallback(BindDoubanCallback callback)
	{
		m_callback = null;
		m_callback = callback;
	}
	
	public void SetUID(String id) {
		m_uid = id;
	}

	public String GetUID() {
		return m_uid;
	}
	
	public String GetMCode(){
		return m_code;
	}
	
	public void SetMCode(String code){
		m_code = code;
	}

	@Override
	public String GetAuthorizeUrl() 
	{
		// client_id is URL-encoded but redirect_uri is appended as it is; response_type=code asks
		// Douban to send an authorization code back to CALLBACK_URL.
		return "https://www.douban.com/service/auth2/auth?client_id="+URLEncoder.encode(CONSUMER_KEY)+"&redirect_uri="+CALLBACK_URL+"&response_type=code";
	}

	/**
	 * Returns the query parameters only when the address begins with CALLBACK_URL and contains a
	 * '?'; null or any other address gives null. With "CALLBACK_URL?code=abc" the split yields two
	 * parts and "code=abc" is parsed; with a second '?' only the text between the first and second
	 * is parsed.
	 */
	public static Bundle DecodeUrl(String url) 
	{
		if (url != null && url.startsWith(CALLBACK_URL))
		{
			String[] str = url.split("[?]");
			if (str.length >= 2)
			{
				return DecodeParams(str[1]);
			}
		}
		return null;
	}

	@Override
	public UserInfo GetUserInfo() 
	{
		try 
		{
			// Runs first so m_uid is filled from the token reply when it was not set before.
			InitToken();
			
			// With no uid no request is made, and the method falls through to
			// BLOG_INFO_OTHER_ERROR.
			if (m_uid != null && !m_uid.equals(""))
			{
				String user_url = "https://api.douban.com/v2/user/"+m_uid;
				
				NetCore2.NetMsg netMsg = m_net.HttpGet(user_url);
				String json = Tools.networkResponseToString(netMsg);
				
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject json_obj = (JSONObject) jsonParser.nextValue();
				if (!json_obj.has("code"))
				{
					UserInfo temp = new UserInfo();
					
					temp.m_id = json_obj.getString("uid");
					temp.m_nickname = json_obj.getString("name");
					temp.m_headUrl = json_obj.getString("avatar");
					temp.m_blogType = m_blogType;
					return temp;
				}
				else
				{
					LAST_ERROR = GetBlogState(json_obj.getInt("code"));
					return null;
				}
			}
		} 
		catch (Throwable e) 
		{
			// A reply that is not an object, or one missing "uid", "name" or "avatar", ends here
			// and then as BLOG_INFO_OTHER_ERROR.
			e.printStackTrace();
		}
		
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * Does nothing once a token is set, so calling it before every request costs a network round
	 * only the first time.
	 */
	protected void InitToken()
	{
		if (m_accessToken == null || m_accessToken.equals(""))
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("client_id", URLEncoder.encode(CONSUMER_KEY));
			params.put("client_secret", URLEncoder.encode(CONSUMER_SECRET));
			params.put("redirect_uri", CALLBACK_URL);
			params.put("grant_type", "authorization_code");
			params.put("code", m_code);
			
			String url = "https://www.douban.com/service/auth2/token";
			NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
			String json = Tools.networkResponseToString(netMsg);
			
			// An empty reply leaves the token unset and LAST_ERROR unchanged.
			if (json == null || json.equals("")) return;
			
			try 
			{
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject json_obj = (JSONObject) jsonParser.nextValue();
				if (json_obj.has("code"))
					LAST_ERROR = GetBlogState(json_obj.getInt("code"));
				else
				{
					SetUID(json_obj.getString("douban_user_id"));
					SetAccessToken(json_obj.getString("access_token"));
					SetDeadline(json_obj.getString("expires_in"));

					m_expiresIn = json_obj.getString("expires_in");
				}
			}
			catch (Throwable e) 
			{
				// Fields set before a failure stay set; for example, the uid stays when
				// access_token is missing.
				e.printStackTrace();
			}	
		}
	}
	
	@Override
	public String SendMsg(String msg, String pic, Float x, Float y) {
		
		InitToken();
		
		if (msg == null) msg = "";
		
		String url = null;
		// Both branches pick the same address. The only effect is that a path that is null or
		// names no existing file is dropped, so no image part is sent.
		if (pic == null || !(new File(pic)).exists())
		{
			url = "https://api.douban.com/shuo/v2/statuses/";
			pic = null;
		}
		else
			url = "https://api.douban.com/shuo/v2/statuses/";
			
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", URLEncoder.encode(CONSUMER_KEY));
		params.put("text", msg);
		ArrayList<NetCore2.FormData> paths = null;
		if (pic != null)
		{
			// The image is sent as the single multipart field "image", labelled image/jpeg
			// whatever the file holds; m_data carries the file path.
			paths = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "image";
			data.m_filename = NetCore2.GetSubFileName(pic);
			data.m_mimeType = "image/jpeg";
			data.m_data = pic;
			paths.add(data);
		}
		
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", "Bearer "+ m_accessToken);

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, header, params, paths);
		String json = Tools.networkResponseToString(netMsg);
		// Success returns the raw JSON body; an empty reply returns null without touching
		// LAST_ERROR.
		if (json == null || json.equals("")) return null;
		
		try 
		{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject json_obj = (JSONObject) jsonParser.nextValue();
			if (json_obj.has("code"))
			{
				int code = GetBlogState(json_obj.getInt("code"));
				LAST_ERROR = code;
				
				// An error code that maps to BLOG_INFO_SUCCESS still counts as sent and returns the raw body.
				if (code == WeiboInfo.BLOG_INFO_SUCCESS)
				{
					return json;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return json;
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int startIndex, int count) 
	{
		// The token exchange runs only when the uid is unknown, and this GET carries no
		// Authorization header.
		if (m_uid == null)
			InitToken();
		
		// For example, startIndex 20 and count 10 give "...following?start=20&count=10".
		String url = "https://api.douban.com/shuo/v2/users/"+m_uid+"/following?start="+startIndex+"&count="+count;
		
		NetCore2.NetMsg netMsg = m_net.HttpGet(url);
		String json = Tools.networkResponseToString(netMsg);
		
		if (json == null || json.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		try 
		{
			JSONTokener jsonParser = new JSONTokener(json);
			Object json_obj = jsonParser.nextValue();
			// The reply is either an error object or an array of users; anything else falls
			// through to BLOG_INFO_OTHER_ERROR.
			if (json_obj instanceof JSONObject)
			{
				if (((JSONObject) json_obj).has("code"))
				{
					LAST_ERROR = GetBlogState(((JSONObject) json_obj).getInt("code"));
					return null;
				}
			}

			if (json_obj instanceof JSONArray)
			{
				IdolInfos temp = new IdolInfos();
				
				temp.m_currentIndex = startIndex;
				// Counts only the users in this page: a reply of 10 users gives m_total 10, with
				// m_currentIndex equal to startIndex.
				temp.m_total = ((JSONArray) json_obj).length();
				temp.m_infos = new ArrayList<UserInfo>();
				
				int len = ((JSONArray) json_obj).length();
				for (int i = 0; i < len; i++)
				{
					JSONObject obj = ((JSONArray) json_obj).getJSONObject(i);
					UserInfo info = new UserInfo();
					info.m_blogType = m_blogType;
					info.m_headUrl = obj.getString("small_avatar");
					info.m_id = obj.getString("id");
					info.m_name = obj.getString("screen_name");
					// screen_name fills both the name and the nickname.
					info.m_nickname = obj.getString("screen_name");
					temp.m_infos.add(info);
				}
				
				return temp;
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * Follows the user with the given id and returns the raw JSON reply on success; otherwise it
	 * returns null with LAST_ERROR set.
	 */
	public String AddIdol(String id, String name) 
	{
		InitToken();
		
		// The request is refused when id is null; id is what gets sent.
		if (id == null) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		String url = "https://api.douban.com/shuo/v2/friendships/create";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", URLEncoder.encode(CONSUMER_KEY));
		params.put("user_id", URLEncoder.encode(id));

		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Authorization", "Bearer "+ m_accessToken);

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, header, params, null);
		String json = Tools.networkResponseToString(netMsg);
		
		if (json == null || json.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		try 
		{
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject json_obj = (JSONObject) jsonParser.nextValue();
			if (json_obj.has("code"))
			{
				
				LAST_ERROR = GetBlogState(json_obj.getInt("code"));
				
				return null;
			}
			else
			{
				return json;
			}
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}
	
	// Maps a Douban error code to a blog state code
	protected int GetBlogState(int st)
	{
		int state;
		switch(st)
		{
		case 1003:
			state = WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
			break;
		case 1004:
			state = WeiboInfo.BLOG_INFO_CONTENT_ILLEGAL;
			break;
		case 1005:
		case 1012:
		case 1013:
			state = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
			break;
		case 1008:
		case 1009:
		case 1010:
		case 1011:
			state = WeiboInfo.BLOG_INFO_UNSUPPORTED_IMAGE_TYPE;
			break;
		// Any code not listed above, such as 1000, becomes BLOG_INFO_OTHER_ERROR.
		default:
			state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			break;
		}
		
		return state;
	}
	


	/**
	 * Reads the "code" entry of the redirect parameters and returns true only when it is
	 * non-empty. An empty code is reset to null, so an empty string never reaches InitToken.
	 */
	@Override
	public boolean SetCallbackParams(Bundle bundle) 
	{
		if (bundle != null)
		{
			SetMCode(bundle.getString("code"));
			if (m_code != null && !m_code.equals(""))
			{
				return true;
			}
			else
			{
				m_code = null;
			}
		}
		return false;
	}

	/**
	 * Acts only when requestCode matches webRequestCode, the result is RESULT_SIGNED_IN and the
	 * "_BLOG_TYPE_" extra names Douban; any other result is ignored without a callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, int webRequestCode)
	{
		if (requestCode == webRequestCode)
		{
			if (resultCode == WeiboWebActivity.RESULT_SIGNED_IN && data.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_DOUBAN)
			{
				if (SetCallbackParams(data.getExtras()))
				{
					if( m_progressDialog != null ){
						m_progressDialog.dismiss();
						m_progressDialog = null;
					}
					m_progressDialog = new ProgressDialog(m_context);
					m_progressDialog.setCancelable(false);
					m_progressDialog.setMessage("绑定中...");
					m_progressDialog.show();
					
					// Created on the calling thread, so the result runnable runs back there;
					// Android's Handler() needs that thread to have a Looper.
					final Handler handler = new Handler();
					new Thread( new Runnable(){
						public void run() {
							// Network work stays off the calling thread; GetUserInfo calls
							// InitToken again, but that call does nothing once the token is set.
							InitToken();
							
							UserInfo temp = GetUserInfo();
							if (temp != null)
							{
								m_userName = temp.m_nickname;
							}
							// 初始化豆瓣用户信息
							
							handler.post( new Runnable(){
								public void run() {
									if( m_progressDialog != null ){
										m_progressDialog.dismiss();
										m_progressDialog = null;
									}
										
									// Success needs token, expiry, uid, user name and a callback
									// all present; otherwise the bind fails with BLOG_INFO_OTHER_ERROR.
									if (m_accessToken != null && m_accessToken.length() > 0 &&
											m_expiresIn != null && m_expiresIn.length() > 0   &&
											m_uid != null && m_uid.length() > 0 &&
											m_userName != null && m_userName.length() > 0 && 
											m_callback != null)
									{
										m_callback.success(m_accessToken, m_expiresIn, m_uid, m_userName);
									}
									else
									{
										LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
										if (m_callback != null)
										{
											m_callback.fail();
										}
									}
								}
							});
						}
					}).start();
				}
				else
				{
					// A sign-in result without a usable code fails at once, with no network
					// request.
					LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
					if (m_callback != null)
					{
						m_callback.fail();
					}
				}
			}
		}
	}
	
	/**
	 * Dismisses any dialog and drops the callback, so a bind still running reports nothing and
	 * only sets LAST_ERROR; then asks the VM to collect garbage.
	 */
	public void clear()
	{
		if( m_progressDialog != null ){
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		m_callback = null;
		System.gc();
	}
	
	/**
	 * Receives the bind outcome on the thread that called onActivityResult. success gets the
	 * token, the expires_in text as deadline, the uid as openId, and the nickname.
	 */
	public static  interface BindDoubanCallback
	{
		
		public abstract void success(String token, String deadline, String openId, String userName);
		
		public abstract void fail();
	}
}
