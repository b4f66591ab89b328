/*
 * Signs in to Renren and calls its REST API for the current user, the friend list, photo uploads
 * and shares. GetAuthorizeUrl starts an implicit-grant login. DecodeUrl reads the token from the
 * redirect fragment, and onActivityResult passes it to SetCallbackParams, then fetches the profile
 * on a worker thread and reports to BindRenRenCallback on the handler thread. Every REST call
 * signs its parameters with getSignature and posts them to restserver.do, and an error_code reply
 * is mapped to LAST_ERROR by GetBlogState. The token, expiry, uid and user name are instance state
 * shared by all calls, and the calls need a token stored first.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RenrenBlog extends BaseBlog
{

	/**
	 * The consumer key goes into the authorize URL, the secret is appended to every signature
	 * string, and the callback URL is the prefix that DecodeUrl uses to recognise the login
	 * redirect.
	 */
	protected static final String CONSUMER_KEY = BlogConfig.RENREN_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.RENREN_CONSUMER_SECRET;
	protected static final String CALLBACK_URL = BlogConfig.RENREN_CALLBACK_URL;
	
	/**
	 * Cached by GetUID so later calls skip the network, and also filled from the profile after
	 * binding.
	 */
	protected String m_uid;
	protected String m_expiresIn;
	protected String m_userName;
	
	public RenrenBlog(Context context)
	{
		super(context);
		m_blogType = WeiboInfo.BLOG_RENREN;
	}
	
	/**
	 * Shown, not cancelable, while the profile is fetched during binding; onActivityResult and
	 * clear both dismiss it and set it to null.
	 */
	private ProgressDialog m_progressDialog;
	private BindRenRenCallback m_callback;
	public interface BindRenRenCallback
	{
		public void success(String accessToken, String expiresIn, String uid, String userName);
		public void fail();
	}
	public void setBindRenRenCallback(BindRenRenCallback callback)
	{
		m_callback = null;
		m_callback = callback;
	}
	
	public void SetUID(String id)
	{
		m_uid = id;
	}
	
	/**
	 * Returns the cached uid when it is non-empty. Otherwise it needs a stored access token and
	 * asks users.getLoggedInUser, caching the answer through SetUID. Every null return sets
	 * LAST_ERROR first.
	 */
	public String GetUID()
	{
		if(m_uid != null && m_uid.equals("") == false)return m_uid;
		
		String token = GetAccessToken();
		if(token == null || token.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		String url = "https://api.renren.com/restserver.do";
		
        // The signature covers exactly the pairs in this map, using raw values; the posted map
        // below repeats the same pairs with Encode applied and adds sig.
        Map<String,String> paramsMap = new HashMap<String,String>(); 
		paramsMap.put("access_token", token);
		paramsMap.put("format", "JSON");
		paramsMap.put("method", "users.getLoggedInUser");
        paramsMap.put("v", "1.0");
        String sig = getSignature(paramsMap, CONSUMER_SECRET);
        if(sig == null || sig.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "users.getLoggedInUser");
        params.put("v", "1.0");
        params.put("access_token", Encode(token));
        params.put("format", "JSON");
        params.put("sig", Encode(sig));
		
		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String json = Tools.networkResponseToString(netMsg);
		if(json != null && json.equals("") == false)
		{
			try
			{
				JSONObject jobj = (JSONObject)new JSONTokener(json).nextValue();
				// A reply with neither "uid" nor "error_code" falls through to the generic BLOG_INFO_OTHER_ERROR
				// error.
				if(jobj.has("uid"))
				{
					SetUID(Decode(jobj.getString("uid")));
					return m_uid;
				}
				else if(jobj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(jobj.getInt("error_code"));
					return null;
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
	
	@Override
	public String GetAuthorizeUrl()
	{
		// response_type=token makes the server return the token in the redirect URL's fragment,
		// which DecodeUrl splits off. The scope asks for sharing and photo upload, matching
		// SendShare and SendMsg.
		return "https://graph.renren.com/oauth/authorize?client_id=" + Encode(CONSUMER_KEY) + "&redirect_uri=" + CALLBACK_URL + "&response_type=token&display=touch&scope=publish_share,photo_upload";
	}

	@Override
	public boolean SetCallbackParams(Bundle bundle)
	{
		if(bundle != null)
		{
			SetAccessToken(bundle.getString("access_token"));
			SetExpiresIn(bundle.getString("expires_in"));
			
			if(m_accessToken != null && m_accessToken.equals("") == false)
			{
				m_expiresIn = bundle.getString("expires_in");
				return true;
			}
			else
			{
				m_accessToken = null;
			}
		}
		
		return false;
	}
	
	/**
	 * Only URLs starting with CALLBACK_URL are read, and only the text between the first and
	 * second '#' goes to DecodeParams; for "CALLBACK_URL#access_token=a&expires_in=b" that is
	 * "access_token=a&expires_in=b". Any other URL, or one with no fragment, gives null.
	 */
	public static Bundle DecodeUrl(String url)
	{
		if(url != null && url.startsWith(CALLBACK_URL))
		{
			String[] datas = url.split("#");
			if(datas.length >= 2)
			{
				return DecodeParams(datas[1]);
			}
		}
		
		return null;
	}
	
	/**
	 * Builds one "key=value" string per entry, sorts these whole strings, joins them with no
	 * separator, appends the secret and returns the MD5 of the result as lowercase hex. For
	 * {v=1.0, format=JSON} the input is "format=JSON" + "v=1.0" + secret. A null value is turned
	 * into the text "null". The result is null if MD5 is unavailable.
	 */
	public String getSignature(Map<String, String> paramMap, String secret) {
        String result = null;
        List<String> paramList = new ArrayList<String>(paramMap.size());
        Set<Entry<String, String>> paramSet = paramMap.entrySet();
        for (Entry<String, String> param : paramSet) {
            paramList.add(param.getKey() + "=" + param.getValue());
        }
        Collections.sort(paramList);
        StringBuffer paramString = new StringBuffer();
        for (String param : paramList) {
            paramString.append(param);
        }
        paramString.append(secret);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer buf = new StringBuffer();
            try {
                byte[] b = md.digest(paramString.toString().getBytes("UTF-8"));

                // Each signed byte is turned unsigned and padded to two digits: -1 becomes 255 and
                // gives "ff", 10 gives "0a". The digest is 16 bytes, so the result is 32
                // characters.
                for (int offset = 0, bufLen = b.length; offset < bufLen; offset++) {
                    int i = b[offset];
                    if (i < 0) {
                        i += 256;
                    }
                    if (i < 16) {
                        buf.append("0");
                    }
                    buf.append(Integer.toHexString(i));
                }
            } catch (Throwable e) {
                // Used only when UTF-8 encoding throws; the same digest is then taken over the
                // platform default charset's bytes.
                byte[] b = md.digest(paramString.toString().getBytes());

                for (int offset = 0, bufLen = b.length; offset < bufLen; offset++) {
                    int i = b[offset];
                    if (i < 0) {
                        i += 256;
                    }
                    if (i < 16) {
                        buf.append("0");
                    }
                    buf.append(Integer.toHexString(i));
                }
            }
            result = buf.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        return result;
	}
	
	@Override
	public UserInfo GetUserInfo()
	{
		// GetUID may make its own request first when no uid is cached; later calls return the
		// cached value.
		String url = "https://api.renren.com/restserver.do";
		
        Map<String,String> paramsMap = new HashMap<String,String>(); 
		paramsMap.put("access_token", GetAccessToken());
		paramsMap.put("format", "JSON");
		paramsMap.put("method", "users.getProfileInfo");
		paramsMap.put("uid", GetUID());
        paramsMap.put("v", "1.0");
        String sig = getSignature(paramsMap, CONSUMER_SECRET);
        if(sig == null || sig.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "users.getProfileInfo");
        params.put("v", "1.0");
        params.put("access_token", Encode(GetAccessToken()));
        params.put("format", "JSON");
        params.put("uid", Encode(GetUID()));
        params.put("sig", Encode(sig));
		
		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String json = Tools.networkResponseToString(netMsg);
		if(json != null && json.equals("") == false)
		{
			try
			{
				System.out.println(json);
				JSONObject jobj = (JSONObject)new JSONTokener(json).nextValue();
				if(jobj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(jobj.getInt("error_code"));
					return null;
				}
				
				// A reply that lacks any of these four keys throws, is caught, and ends in
				// BLOG_INFO_OTHER_ERROR.
				UserInfo info = new UserInfo();
				info.m_id = jobj.getString("uid");
				info.m_name = jobj.getString("name");
				info.m_nickname = jobj.getString("network_name");
				info.m_headUrl = jobj.getString("headurl");
				
				info.m_blogType = m_blogType;
				return info;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	@Override
	public String SendMsg(String text, String photo, Float lat, Float lon)
	{		
		// A photo is required. A null caption becomes empty text, and line breaks are removed before
		// signing so the signed caption matches the one sent.
		if(photo == null || photo.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		if(text == null)text = "";
		text = text.replace("\r", "").replace("\n", "");
		String url = "https://api.renren.com/restserver.do";
		
        Map<String,String> paramsMap = new HashMap<String,String>(); 
		paramsMap.put("method", "photos.upload");
        paramsMap.put("v", "1.0");
        paramsMap.put("access_token", GetAccessToken());
        paramsMap.put("format", "JSON");
        paramsMap.put("caption", text);
        String sig = getSignature(paramsMap, CONSUMER_SECRET);
        if(sig == null || sig.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "photos.upload");
        params.put("v", "1.0");
        // The token and caption are placed here without Encode, unlike in the other calls. The
        // picture goes as a FormData entry named "upload" holding the photo string, with a file
        // name taken from it by NetCore2.GetSubFileName.
        params.put("access_token", GetAccessToken());
        params.put("format", "JSON");
        params.put("caption", text);
        params.put("sig", Encode(sig));
        
		ArrayList<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
		NetCore2.FormData tempData = new NetCore2.FormData();
		tempData.m_name = "upload";
		tempData.m_filename = NetCore2.GetSubFileName(photo);
		tempData.m_data = photo;
		datas.add(tempData);

		
		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, datas);
		String s = Tools.networkResponseToString(netMsg);
		if(s != null && s.equals("") == false)
		{
			try
			{
				JSONObject jobj = (JSONObject)new JSONTokener(s).nextValue();
				if(jobj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(jobj.getInt("error_code"));
					s = null;
				}
				
				// On success the raw reply text is returned unparsed; an error_code reply returns
				// null with LAST_ERROR set.
				return s;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	public String SendShare(String text, int type, String ugcid)
	{
		// A ugcid is required. A null comment becomes empty text.
		if(ugcid == null || ugcid.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
		if(text == null)text = "";
		String url = "https://api.renren.com/restserver.do";
		
        Map<String,String> paramsMap = new HashMap<String,String>(); 
		paramsMap.put("method", "share.share");
        paramsMap.put("v", "1.0");
        // The int type is sent and signed as its decimal text.
        paramsMap.put("type", type+"");
        paramsMap.put("access_token", GetAccessToken());
        paramsMap.put("format", "JSON");
        paramsMap.put("ugc_id", ugcid);
        paramsMap.put("user_id", GetUID());
        paramsMap.put("comment", text);
        String sig = getSignature(paramsMap, CONSUMER_SECRET);
        if(sig == null || sig.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "share.share");
        params.put("v", "1.0");
        params.put("type", type+"");
        params.put("access_token", Encode(GetAccessToken()));
        params.put("format", "JSON");
        params.put("ugc_id", ugcid);
        params.put("user_id", GetUID());
        params.put("comment", Encode(text));
        params.put("sig", Encode(sig));
        
		
		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String s = Tools.networkResponseToString(netMsg);
		if(s != null && s.equals("") == false)
		{
			try
			{
				JSONObject jobj = (JSONObject)new JSONTokener(s).nextValue();
				if(jobj.has("error_code"))
				{
					LAST_ERROR = GetBlogState(jobj.getInt("error_code"));
					s = null;
				}
				
				return s;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int startIndex, int count)
	{
		// Turns the caller's index and count into the API's 1-based page and page size. count must
		// be nonzero: the modulus below throws ArithmeticException outside the try, before any
		// request.
		int startPage;
		int pageSize;
		
		String url = "https://api.renren.com/restserver.do";
		
		if(startIndex % count == 0)
		{
			// Aligned start: startIndex 40 with count 20 gives page 3 of 20, the items from index
			// 40 to 59.
			startPage = (startIndex / count) + 1;
			pageSize = count;
		}
		else if(startIndex <= 500)
		{
			// Unaligned start up to 500: a page size equal to startIndex makes page 2 begin
			// exactly at startIndex. For startIndex 30 and count 20 it asks for 30 items from
			// index 30, so the result can hold more than count.
			startPage = 2;
			pageSize = startIndex;
		}
		else
		{
			// Beyond 500 the page size is pinned at the API's 500 limit, so the start is rounded
			// down to a multiple of 500. For 750 this gives page 2 and a start of 500, which
			// m_currentIndex then reports.
			startPage = (startIndex / 500) + 1;
			startIndex = (startPage - 1) * 500;
			pageSize = 500;
		}
		
        Map<String,String> paramsMap = new HashMap<String,String>(); 
		paramsMap.put("method", "friends.getFriends");
        paramsMap.put("v", "1.0");
        paramsMap.put("access_token", GetAccessToken());
        paramsMap.put("format", "JSON");
        paramsMap.put("page", (startPage)+"");//请求第n页，从第1页开始
        paramsMap.put("count", (pageSize)+"");//请求每页多少条，只能在1到500之间
        String sig = getSignature(paramsMap, CONSUMER_SECRET);
        if(sig == null || sig.equals(""))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}
		
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "friends.getFriends");
        params.put("v", "1.0");
        params.put("access_token", Encode(GetAccessToken()));
        params.put("format", "JSON");
        params.put("page", (startPage)+"");//请求第n页，从第1页开始
        params.put("count", (pageSize)+"");//请求每页多少条，只能在1到500之间
        params.put("sig", Encode(sig));
		
		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String json = Tools.networkResponseToString(netMsg);
		if(json != null && json.equals("") == false)
		{
			try
			{
				System.out.println(json);
				// The reply is either an object carrying error_code or an array of friends. Any
				// other shape ends in BLOG_INFO_OTHER_ERROR.
				Object jobj =  new JSONTokener(json).nextValue();
				if(jobj instanceof JSONObject && ((JSONObject) jobj).has("error_code"))
				{
					LAST_ERROR = GetBlogState(((JSONObject) jobj).getInt("error_code"));
					return null;
				}
				
				if(jobj instanceof JSONArray)
				{
					IdolInfos infos = new IdolInfos();
					
					infos.m_currentIndex = startIndex;
					// The friends array carries no total, so -1 marks the total as unknown.
					infos.m_total = -1;
					{
						infos.m_infos = new ArrayList<UserInfo>();
						
						JSONArray jarr = (JSONArray)jobj;
						int len = jarr.length();
						for(int i = 0; i < len; i++)
						{
							JSONObject jo = jarr.getJSONObject(i);
							UserInfo user = new UserInfo();
							user.m_blogType = m_blogType;
							user.m_headUrl = jo.getString("headurl");
							user.m_id = jo.getString("id");
							user.m_name = jo.getString("name");
							// Friends have no separate nickname in this reply, so the name is
							// copied.
							user.m_nickname = user.m_name;
							
							infos.m_infos.add(user);
						}
					}
					
					return infos;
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

	// Maps a Renren API error code to a blog error state
	protected int GetBlogState(int renrenState)
	{
		int state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		
		switch(renrenState)
		{
			case 107:
				state = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
				break;
				
			case 2000:
			case 2001:
			case 2002:
				state = WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
				break;
				
			case 10401:
			case 10602:
			case 10607:
				state = WeiboInfo.BLOG_INFO_TEXT_TOO_LONG;
				break;
				
			case 10402:
			case 10510:
			case 20000:
				state = WeiboInfo.BLOG_INFO_CONTENT_ILLEGAL;
				break;
				
			case 4:
			case 10400:
			case 10702:
			case 10901:
			case 20308:
				state = WeiboInfo.BLOG_INFO_OUT_OF_LIMIT;
				break;
				
			default:
				state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				break;
		}
		
		return state;
	}
	
	/**
	 * Completes binding after the login web activity. GetUserInfo does blocking HTTP, so it runs
	 * on a new thread, and the outcome is posted back through a Handler created on the calling
	 * thread, which must have a Looper. The dialog and callback are therefore touched only on that
	 * thread.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent, int requestWebCode)
	{
		// Only handles a result code of RESULT_SIGNED_IN for the given web request code, and only for blog
		// type BLOG_RENREN, the value set in the constructor.
		if(requestCode != requestWebCode || resultCode != WeiboWebActivity.RESULT_SIGNED_IN)return;
		if(intent.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_RENREN)
		{
			if(SetCallbackParams(intent.getExtras()))
			{
				// Dismisses any dialog left from an earlier bind so that only one is shown.
				if(m_progressDialog !=  null)
				{
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setCancelable(false);
				m_progressDialog.setMessage("绑定中...");
				m_progressDialog.show();
				
				final Handler handler = new Handler();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						UserInfo userInfo = GetUserInfo();
						if(userInfo != null)
						{
							m_uid = userInfo.m_id;
							m_userName = userInfo.m_name;
						}
						
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(m_progressDialog != null)
								{
									m_progressDialog.dismiss();
									m_progressDialog = null;
								}

								// Success needs all four of token, expiry, uid and user name to be
								// non-empty. A failed profile fetch leaves m_userName empty on a
								// first bind and so reports fail(). With no callback set, even a
								// full set of values records BLOG_INFO_OTHER_ERROR.
								if(m_accessToken == null || m_accessToken.length() <= 0 || 
										m_expiresIn == null || m_expiresIn.length() <= 0 ||
										m_uid == null || m_uid.length() <= 0 ||
										m_userName == null || m_userName.length() <= 0)
								{
									LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
									if(m_callback != null)m_callback.fail();
								}
								else
								{
									if(m_callback != null)m_callback.success(m_accessToken, m_expiresIn, m_uid, m_userName);
									else LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
								}
							}
						});
					}
				}).start();
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				if(m_callback != null)m_callback.fail();
			}
		}
	}
	
	/**
	 * Calling this while a bind is in flight is tolerated: the posted runnable sees a null dialog
	 * and a null callback, so it only records LAST_ERROR when binding fails.
	 */
	public void clear()
	{
		if(m_progressDialog != null)
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		
		m_callback = null;
		System.gc();
	}
	
}
