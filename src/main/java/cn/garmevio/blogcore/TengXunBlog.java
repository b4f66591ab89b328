/*
 * Connects the shared blog base class to a microblog service's OAuth2 API. It builds the
 * authorization URL and parses the token fragment from the callback redirect, then uses the stored
 * token and openid for user-info, follow-list and post requests. Each request goes through m_net
 * and turns the JSON reply into result objects; on failure it records a code in LAST_ERROR via
 * GetBlogState. onActivityResult ties these together for binding: it stores the callback
 * parameters, fetches the user's names on a worker thread and reports through BindQQCallback.
 * SetCallbackParams must succeed before the API methods have a token and openid to send.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TengXunBlog extends BaseBlog
{
	protected static final String CONSUMER_KEY = BlogConfig.TENGXUN_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.TENGXUN_CONSUMER_SECRET;
	protected static final String CALLBACK_URL = BlogConfig.TENGXUN_CALLBACK_URL;



	/**
	 * uid
	 * 
	 */
	protected String m_uid;

	/**
	 * 用户账号
	 * 
	 */
	protected String m_userName;


	/**
	 * 用户账号昵称
	 * 
	 */
	protected String m_userNickName;

	/**
	 * ukey
	 * 
	 */
	protected String m_ukey;

	/**
	 * Token lifetime string from the callback. SetCallbackParams sets it only when a token is
	 * present, and binding needs it to be non-empty to succeed.
	 */
	protected String m_expiresIn;

	/**
	 * 回调类
	 */
	public interface BindQQCallback
	{
		/**
		 * Called only when token, expiry, uid, user name and nickname are all non-empty after
		 * binding; otherwise fail() is called.
		 */
		public void success(String token,String expiresIn,String uid,String userName,String userNickName);
		public void fail();
	}

	/**
	 * Cleared by clear(); while it is null, binding results are dropped without notice.
	 */
	private BindQQCallback m_callback;


	public TengXunBlog(Context context)
	{
		super(context);

		// Also copied into every UserInfo this class builds.
		m_blogType = WeiboInfo.BLOG_TENGXUN;

	}



	public void setBindQQCallback(BindQQCallback callback)
	{
		m_callback = null;
		m_callback = callback;
	}


	public void SetUID(String uid)
	{
		m_uid = uid;
	}

	public String GetUID()
	{
		return m_uid;
	}

	public void SetUKey(String ukey)
	{
		m_ukey = ukey;
	}

	public String GetUKey()
	{
		return m_ukey;
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// Asks for the implicit grant (response_type=token), so the token comes back in the
		// redirect URL's fragment, which is why DecodeUrl splits on '#'.
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + CONSUMER_KEY + "&redirect_uri=" + CALLBACK_URL + "&response_type=token";
	}

	@Override
	public boolean SetCallbackParams(Bundle b)
	{
		// All four setters run before the token check, so uid and ukey keep the callback's values
		// even when the method returns false.
		if(b != null)
		{
			SetAccessToken(b.getString("access_token"));
			SetExpiresIn(b.getString("expires_in"));
			SetUID(b.getString("openid"));
			SetUKey(b.getString("openkey"));

			if(m_accessToken != null && !m_accessToken.equals(""))
			{
				m_expiresIn = b.getString("expires_in");
				return true;
			}
			else
			{
				// An empty token is normalized to null, so later checks see no token.
				m_accessToken = null;
			}
		}
		return false;
	}

	public static Bundle DecodeUrl(String url)
	{
		// Example: CALLBACK_URL + "#access_token=x&expires_in=60" yields a Bundle built from
		// "access_token=x&expires_in=60". A URL with no fragment, or one not starting with the
		// callback URL, gives null. Only the text between the first and second '#' is decoded.
		if(url != null && url.startsWith(CALLBACK_URL))
		{
			String[] strs = url.split("#");
			if(strs.length >= 2)
			{
				return BaseBlog.DecodeParams(strs[1]);
			}
		}
		return null;
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// clientip is fixed to loopback here, while SendMsg sends GetMyIP().
		String url = "https://open.t.qq.com/api/user/info?format=json&oauth_consumer_key=" + CONSUMER_KEY + "&access_token=" + GetAccessToken() + "&openid=" + GetUID() + "&clientip=127.0.0.1&oauth_version=2.a&scope=all";
		NetCore2.NetMsg msg = m_net.HttpGet(url);
		String str = Tools.networkResponseToString(msg);
		if(str != null && !str.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(str).nextValue();
				// A reply without data is treated as an error reply that must carry ret and
				// errcode; if either is missing, getInt throws and the catch leads to the generic
				// error below.
				if(json.has("data"))
				{
					json = json.getJSONObject("data");
					UserInfo info = new UserInfo();
					info.m_id = json.getString("openid");
					info.m_name = json.getString("name");
					info.m_nickname = json.getString("nick");
					info.m_headUrl = json.getString("head");
					if(info.m_headUrl != null && !info.m_headUrl.equals("")) //头像地址加上后缀
					{
						// For example, head "h" becomes "h/100"; an empty head stays empty.
						info.m_headUrl += "/100";
					}

					info.m_blogType = m_blogType;

					return info;
				}
				else
				{
					int ret = json.getInt("ret");
					int errCode = json.getInt("errcode");
					LAST_ERROR = GetBlogState(ret,errCode);
					return null;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		// Reached on an empty body or on any exception while parsing.
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}


	/**
	 * 
	 * 	发送一条微博。

		请求参数说明：
		access_token	授权时向用户获取的凭证。
		clientip	用户IP。
		oauth_consumer_key	应用的appkey。
		oauth_version	为2.a，使用2.0鉴权协议。
		openid	微博用户的OpenID。
		scope	标示AppKey拥有权限的字段。
		content	微博内容。
		format	返回数据的格式。
		longitude	经度。
		latitude	纬度。
		返回参数说明：
		ret	返回码，0 表示成功，非0表示失败。
		msg	对ret的解释或说明。
		errcode	具体错误码。
	 */
	@Override
	public String SendMsg(String msg,String imgFileName,Float longitude,Float dimension)
	{
		// A null message is replaced by empty text rather than rejected.
		if(msg == null) msg = "";

		String url = null;
		// A path that doesn't exist on disk is dropped, so the post falls back to text-only
		// without reporting it.
		if(imgFileName != null && new File(imgFileName).exists())
		{
			url = "https://open.t.qq.com/api/t/add_pic";
		}
		else
		{
			imgFileName = null;
			url = "https://open.t.qq.com/api/t/add";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", CONSUMER_KEY);
		params.put("access_token", GetAccessToken());
		params.put("openid", GetUID());
		params.put("clientip", GetMyIP());
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
		params.put("format", "json");
		if(imgFileName != null)
		{
			msg = msg.replace("\r", "");
			msg = msg.replace("\n", ""); //图文发布时去掉内容里的回车符
			params.put("content", msg);
		}
		else
		{
			params.put("content", msg);
		}
		// Coordinates are sent only when both are given, and dimension is sent as latitude.
		if(longitude != null && dimension != null)
		{
			params.put("longitude", longitude.toString());
			params.put("latitude", dimension.toString());
		}

		//pic：可选的图片文件
		ArrayList<NetCore2.FormData> datas = null;
		if(imgFileName != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "pic";
			data.m_filename = NetCore2.GetSubFileName(imgFileName);
			// m_data is set to the path string; NetCore2 gets the path, not file contents read
			// here.
			data.m_data = imgFileName;
			datas.add(data);
		}
		NetCore2.NetMsg resMsg = m_net.HttpPost(url,params,datas);
		String res = Tools.networkResponseToString(resMsg);
		if(res != null && !res.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(res).nextValue();
				// A body without a "msg" key falls through to the generic BLOG_INFO_OTHER_ERROR error.
				if(json.has("msg"))
				{
					String check = json.getString("msg");
					// A msg of "ok" returns the raw JSON body without looking at ret or errcode.
					if(check.equals("ok")) return res;

					int state = GetBlogState(json.getInt("ret"),json.getInt("errcode"));
					LAST_ERROR = state;
					// A state of BLOG_INFO_SUCCESS comes back for ret 0/errcode 0 and also for ret 4/errcode
					// 12, so both return the raw body as a success.
					if(state == WeiboInfo.BLOG_INFO_SUCCESS)
					{
						return res;
					}
					else
					{
						return null;
					}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	/**
	 * Maps a reply's ret/errcode pair onto WeiboInfo codes. The pairs are tested in order, and any
	 * unlisted pair, such as ret 1 with errcode 3, gives BLOG_INFO_OTHER_ERROR. Example: ret 4
	 * with errcode 67 gives BLOG_INFO_REPEAR_CONTENT, and ret 3 with errcode 36 gives
	 * BLOG_INFO_TOKEN_INVALIDATE.
	 */
	protected int GetBlogState(int ret,int errCode)
	{
		if(ret == 1 && errCode == 2)
		{
			return WeiboInfo.BLOG_INFO_TEXT_TOO_LONG;
		}
		else if(ret == 1 && errCode == 9)
		{
			return WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
		}
		else if(ret == 1 && errCode == 10)
		{
			return WeiboInfo.BLOG_INFO_UNSUPPORTED_IMAGE_TYPE;
		}
		else if(ret == 4 && errCode == 4)
		{
			return WeiboInfo.BLOG_INFO_CONTENT_ILLEGAL;
		}
		else if(ret == 4 && errCode == 9)
		{
			return WeiboInfo.BLOG_INFO_CONTAIN_AD;
		}
		else if(ret == 4 && errCode == 10)
		{
			return WeiboInfo.BLOG_INFO_OUT_OF_LIMIT;
		}
		else if(ret == 4 && (errCode == 13 || errCode == 67))
		{
			return WeiboInfo.BLOG_INFO_REPEAR_CONTENT;
		}
		else if(ret == 4 && errCode == 12)
		{
			return WeiboInfo.BLOG_INFO_SUCCESS;
		}
		else if(ret == 3 && (errCode == 34 || errCode == 36 || errCode == 37 || errCode == 38 || errCode == 40))
		{
			return WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
		}
		else if(ret == 0 && errCode == 0)
		{
			return WeiboInfo.BLOG_INFO_SUCCESS;
		}

		return WeiboInfo.BLOG_INFO_OTHER_ERROR;
	}

	/**
	 * 获取用户的ip地址
	 */
	protected String GetMyIP()
	{
		// A null or empty result, or any address whose text starts with 127, 192 or 255, is
		// replaced by a fixed fallback address.
		String myIP = GetLocalIpAddress();
		if(myIP == null || myIP.equals("") ||
			myIP.startsWith("127") ||
			myIP.startsWith("192") ||
			myIP.startsWith("255"))
		{
			myIP = "8.8.8.8";
		}
		return myIP;
	}

	public static String GetLocalIpAddress()
	{
		try
		{
			// Returns the first non-loopback address of the first interface that has one, IPv4 or
			// IPv6 alike, in enumeration order. It returns null when none is found or the
			// enumeration throws.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch(Throwable lException)
		{
			lException.printStackTrace();
		}
		return null;
	}


	@Override
	public IdolInfos GetIdolList(int startIndex,int count)
	{
		// reqnum and startindex page the list; count is passed through unchecked.
		String url = "https://open.t.qq.com/api/friends/idollist?format=json&oauth_consumer_key=" + CONSUMER_KEY + "&access_token=" + GetAccessToken() + "&openid=" + GetUID() + "&clientip=127.0.0.1&oauth_version=2.a&scope=all&reqnum=" + count + "&startindex=" + startIndex;
		NetCore2.NetMsg msg = m_net.HttpGet(url);
		String str = Tools.networkResponseToString(msg);
		if(str != null && !str.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(str).nextValue();
				if(json.has("data"))
				{
					json = json.getJSONObject("data");
					IdolInfos baseInfo = new IdolInfos();

					// m_total starts relative to startIndex and is then increased by the number of
					// entries read. Example: startIndex 20 with 5 entries gives 25 when hasnext is
					// nonzero and 26 when hasnext is 0.
					int hasnext = json.getInt("hasnext");
					if(hasnext == 0)
					{
						baseInfo.m_total = startIndex + 1;
					}
					else
					{
						baseInfo.m_total = startIndex;
					}

					baseInfo.m_currentIndex = startIndex;
					baseInfo.m_infos = new ArrayList<UserInfo>();
					JSONArray jsonArray = json.getJSONArray("info");
					int size = jsonArray.length();
					for(int i = 0;i < size;i++)
					{
						// json is reused for each entry, because the outer data object is not
						// needed once the array has been taken.
						json = jsonArray.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.m_blogType = m_blogType;
						info.m_headUrl = json.getString("head");
						if(info.m_headUrl != null && !info.m_headUrl.equals("")) //头像地址加上后缀
						{
							info.m_headUrl += "/100";
						}
						info.m_id = json.getString("openid");
						info.m_name = json.getString("name");
						info.m_nickname = json.getString("nick");

						baseInfo.m_infos.add(info);
					}
					baseInfo.m_total += baseInfo.m_infos.size();

					return baseInfo;
				}
				else
				{
					int ret = json.getInt("ret");
					int errCode = json.getInt("errcode");
					LAST_ERROR = GetBlogState(ret,errCode);
					return null;
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}


	/**
	 * The binding dialog, shared by onActivityResult, the posted result runnable and clear().
	 */
	private ProgressDialog m_progressDialog;

	//activity回复响应

	/**
	* @param requestCode 请求码
	* @param resultCode 响应码
	* @param data 跳转回来时携带的参数
	* @param webRequstCode 网页登录时的请求码
	* 
	*/
	public void onActivityResult(int requestCode,int resultCode,Intent data,int webRequstCode)
	{
		if(requestCode == webRequstCode && resultCode == WeiboWebActivity.RESULT_SIGNED_IN)
		{
			// Only results carrying blog type BLOG_TENGXUN are handled, the same value the constructor sets;
			// the caller must pass a non-null data Intent whenever the request code matches.
			if(data.getIntExtra("_BLOG_TYPE_", 0) != WeiboInfo.BLOG_TENGXUN) return;

			if(SetCallbackParams(data.getExtras()))
			{
				if(m_progressDialog != null)
				{
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}

				// Any dialog left from an earlier binding is dismissed first, so this field tracks
				// at most one.
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setCancelable(false);
				m_progressDialog.setMessage("绑定中...");
				m_progressDialog.show();

				// The no-argument Handler binds to the calling thread's Looper, so
				// onActivityResult must run on a thread that has one. The result runnable, the
				// dialog dismissal and the callbacks all run there.
				final Handler handler = new Handler();

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The network call runs off the calling thread. The names it yields are
						// written to fields that the posted runnable then reads.
						UserInfo info = GetUserInfo();
						if(info != null)
						{
							m_userName = info.m_name;
							m_userNickName = info.m_nickname;
						}
						else
						{
							m_userName = null;
							m_userNickName = null;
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

								// Success needs every stored value to be non-empty and a callback
								// to be set. A failed user-info lookup leaves the names null, so
								// it ends in fail().
								if(m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null  && m_expiresIn.length() >0 && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && m_userNickName != null && m_userNickName.length() >0 && m_callback != null)
								{
									m_callback.success(m_accessToken,m_expiresIn,m_uid,m_userName,m_userNickName);
								}
								else
								{
									LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
									if(m_callback != null)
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
				// No usable token came back in the Intent's extras.
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				if(m_callback != null)
				{
					m_callback.fail();
				}
			}
		}
	}

	/**
	 * Dismisses any binding dialog and drops the callback, so a binding that finishes on its
	 * worker thread afterwards calls neither success nor fail.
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
