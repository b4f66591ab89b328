/*
 * Implements Tumblr sign-in and API calls with three-legged OAuth signing, on top of the shared
 * BaseBlog helpers. GetAuthorizeUrl(Handler) fetches a request token on a worker thread and posts
 * the authorize URL to the handler. After the web activity returns, onActivityResult stores the
 * verifier through SetCallbackParams, then calls GetUserInfo on a worker thread. That call trades
 * the request token and verifier for an access token and fills in m_base_hostname. The bind
 * callback then fires on the handler's thread. SendMsg and GetIdolList reuse the stored access
 * token and host name, and record failing meta.status codes in LAST_ERROR.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

//tumblr
public class TumblrBlog extends BaseBlog
{
	/**
	 * Receives the bind outcome from onActivityResult on the thread that created its Handler;
	 * success gets all four values non-empty.
	 */
	public static interface BindTumblrCallback
	{
		void success(String accessToken, String accessTokenSecret, String base_hostname, String userName);

		void fail();
	}

	protected static final String CONSUMER_KEY = BlogConfig.TUMBLR_CONSUMER_KEY;//oauth_consumer_key
	protected static final String CONSUMER_SECRET = BlogConfig.TUMBLR_CONSUMER_SECRET;//oauth_consumer_secret
	protected static final String CALLBACK_URL = BlogConfig.TUMBLR_CALLBACK_URL;//oauth_callback

	/**
	 * Filled by InitRequestToken; SetCallbackParams and the access-token exchange both read it, so
	 * a request token must have been fetched before the web callback arrives.
	 */
	protected OAuthToken m_request_token = null; //http://www.tumblr.com/oauth/request_token 请求token
	protected String m_accessTokenSecret = null;
	/**
	 * Copied from the web callback extras and sent as oauth_verifier in the access-token exchange.
	 */
	protected String m_oauth_verifier = null;

	protected String m_userName; // 昵称
	/**
	 * Set by GetUserInfo as "<name>.tumblr.com"; SendMsg builds its post URL from it.
	 */
	protected String m_base_hostname;

	private ProgressDialog m_progressDialog;

	public TumblrBlog(Context context)
	{
		super(context);
		m_blogType = WeiboInfo.BLOG_TUMBLR;
	}


	public String getBase_hostname()
	{
		return m_base_hostname;
	}

	public void setBase_hostname(String base_hostname)
	{
		this.m_base_hostname = base_hostname;
	}

	private BindTumblrCallback m_callback;

	public void setBindTumblrCallback(BindTumblrCallback callback)
	{
		m_callback = null;
		m_callback = callback;
	}


	/**
	 * The message's obj is the authorize URL, or null when no request token could be obtained.
	 */
	public static final int MSG_CALLBACK = 1;

	//获取授权地址
	public void GetAuthorizeUrl(final Handler handler)
	{
		// The network request runs off the caller's thread; the handler carries the result back.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				InitRequestToken();
				Message msg = null;

				String authrizeUrl = null;
				if(m_request_token != null)
				{
					authrizeUrl = "https://www.tumblr.com/oauth/authorize?oauth_token=" + m_request_token.m_token+"&relogin=true";
				}

				// The message is sent even on failure, so the receiver must handle a null obj.
				msg = new Message();
				msg.what = MSG_CALLBACK;
				msg.obj = authrizeUrl;
				handler.sendMessage(msg);
			}
		});
		t.start();

	}

	//向tumblr 请求 token
	public void InitRequestToken()
	{
		//http://www.tumblr.com/oauth/request_token

		String url = "https://www.tumblr.com/oauth/request_token";

		// oauth_callback is passed as an extra so it is signed along with the other OAuth
		// parameters.
		ArrayList<BlogNameValuePair > extraParams = new ArrayList<BlogNameValuePair >();

		extraParams.add(new BlogNameValuePair("oauth_callback", CALLBACK_URL));

		// No token is passed yet, because the request token is what this call obtains.
		ArrayList<BlogNameValuePair> blogParams = GetOauthParams("POST", url
				, CONSUMER_KEY, CONSUMER_SECRET, null, extraParams);

		HashMap<String, String> params = new HashMap<String, String>();
		for(int i=0; i<blogParams.size(); i++)
		{
			// Every signed value is run through Encode2 before it is posted as a form field.
			params.put(blogParams.get(i).getName(), Encode2(blogParams.get(i).getValue()));
		}

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
		String resonses = Tools.networkResponseToString(netMsg);
		// On a null or empty response m_request_token keeps whatever value it had before.
		if(resonses != null && !resonses.equals(""))
		{
			Bundle reParams = DecodeParams(resonses);

			m_request_token = new OAuthToken();
			m_request_token.m_token = reParams.getString("oauth_token");
			m_request_token.m_tokenSecret = reParams.getString("oauth_token_secret");

		}
	}

	public void SetAccessTokenSecret(String accessTokenSecret)
	{
		m_accessTokenSecret = accessTokenSecret;
	}

	public void InitAccessTokenAndAccessSecret()
	{
		// The exchange runs only while the access token or its secret is missing, so after binding
		// the GetUserInfo, SendMsg and GetIdolList calls skip this network step.
		if(     m_accessToken == null
				|| m_accessToken.equals("")
				|| m_accessTokenSecret == null
				|| m_accessTokenSecret.equals(""))
		{
			String url = "https://www.tumblr.com/oauth/access_token";

			ArrayList<BlogNameValuePair> extraParams = new ArrayList<BlogNameValuePair>();
			extraParams.add(new BlogNameValuePair("oauth_verifier", m_oauth_verifier));

			// Signed with the request token, with the verifier as an extra parameter, as the
			// access-token step requires.
			ArrayList<BlogNameValuePair> blogParams = GetOauthParams("POST",
					url, CONSUMER_KEY, CONSUMER_SECRET, m_request_token, extraParams);

			HashMap<String, String> params = new HashMap<String, String>();
			for(int i=0; i<blogParams.size(); i++)
			{
				params.put(blogParams.get(i).getName(), Encode2(blogParams.get(i).getValue()));
			}

			NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, null);
			String resonses = Tools.networkResponseToString(netMsg);
			if(resonses != null && !resonses.equals(""))
			{
				Bundle reParams = DecodeParams(resonses);
				SetAccessToken(reParams.getString("oauth_token"));
				SetAccessTokenSecret(reParams.getString("oauth_token_secret"));
				// Long.MAX_VALUE is stored so these tokens are treated as never expiring.
				SetDeadline(Long.MAX_VALUE);
			}
		}
	}

	/**
	 * Returns null unless the URL starts with CALLBACK_URL and has a query; for CALLBACK_URL +
	 * "?oauth_token=a&oauth_verifier=b" the bundle holds oauth_token=a and oauth_verifier=b.
	 */
	public static Bundle DecodeUrl(String url)
	{
		Bundle bundle = null;

		if(url != null && url.startsWith(CALLBACK_URL))
		{
			String[] strs = url.split("\\?");
			if(strs.length >= 2)
			{
				bundle = DecodeParams(strs[1]);
			}
		}

		return bundle;
	}


	@Override
	public boolean SetCallbackParams(Bundle bulder)
	{
		boolean isSuccess = false;

		// Success depends only on the stored request token being non-empty; a missing verifier
		// still returns true.
		m_oauth_verifier = bulder.getString("oauth_verifier");
		if(m_request_token.m_token != null && ! m_request_token.m_token.equals(""))
			isSuccess = true;
		else
		{
			m_request_token.m_token = null;
		}

		return isSuccess;
	}

	//获取用户信息
	@Override
	public UserInfo GetUserInfo()
	{
		InitAccessTokenAndAccessSecret();

		UserInfo userInfo = null;

		String info_url = "https://api.tumblr.com/v2/user/info";

		// With no extras, the signed list holds only OAuth fields, which for this GET go into the
		// query string.
		ArrayList<BlogNameValuePair> blogParams = GetOauthParams("GET", info_url
				, CONSUMER_KEY, CONSUMER_SECRET
				, new OAuthToken(m_accessToken, m_accessTokenSecret), null);

		// Builds "info_url?n1=v1&n2=v2…", putting '&' before every pair except the first.
		String getUrl = info_url+"?";
		for(int i=0; i<blogParams.size(); i++)
		{
			if(i>0)
			{
				getUrl += "&";
			}

			getUrl += blogParams.get(i).getName() +"="+ Encode2(blogParams.get(i).getValue());
		}


		NetCore2.NetMsg netMsg = m_net.HttpGet(getUrl);
		String json = Tools.networkResponseToString(netMsg);

		if(json != null && ! json.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) new JSONTokener(json).nextValue();

				// Anything but 200 stores the status in LAST_ERROR; a missing meta block gives 0.
				if(getStatus(object) != 200)
				{
					LAST_ERROR = getStatus(object);
					return null;
				}

				JSONObject response = object.getJSONObject("response");
				JSONObject user = response.getJSONObject("user");

				userInfo = new UserInfo();
				userInfo.m_nickname = user.getString("name");
				// Side effect that SendMsg depends on: the host name is derived from the user
				// name.
				setBase_hostname(user.getString("name") + ".tumblr.com");
				// Costs one more network request per call.
				userInfo.m_headUrl = getAvatar(user.getString("name") + ".tumblr.com");
				userInfo.m_blogType = m_blogType;
			}
			catch(Throwable e)
			{
				// Any parse or missing-field error ends as a null result.
				e.printStackTrace();
				userInfo = null;
			}

		}

		return userInfo;


	}

	//获取用户头像；
	public String getAvatar (String base_hostname)
	{
		String getAvatar_url = "";
		String head_url = null;
		if (base_hostname != null && ! base_hostname.equals(""))
		{
			// callback=avatar_url makes the reply a JSONP call named avatar_url, which the check
			// below relies on.
			getAvatar_url = "https://api.tumblr.com/v2/blog/" + base_hostname + "/avatar" + "?callback=avatar_url";

			NetCore2.NetMsg netMsg = m_net.HttpGet(getAvatar_url);

			String resonses = Tools.networkResponseToString(netMsg);

			if(resonses != null && resonses.startsWith("avatar_url")){

				// strip the JSONP wrapper "avatar_url(...)"
				String json = resonses.split("\\(")[1].split("\\)")[0];

				try
				{
					JSONObject object = (JSONObject) new JSONTokener(json).nextValue();


					// This endpoint reports success as 301, unlike the 200 and 201 of the other
					// calls.
					if(getStatus(object) != 301)
					{
						LAST_ERROR = getStatus(object);
						return null;
					}

					JSONObject response = object.getJSONObject("response");
					 head_url = response.getString("avatar_url");



				}
				catch(Throwable e)
				{
					// Errors are swallowed and null is returned.
					e.printStackTrace();
				}

			}
		}
		return head_url;
	}


	//发送信息
	@Override
	public String SendMsg(String message, String imgPath, Float longitude, Float latitude)
	{

		// Makes sure the access token exists, then fetches the host name if GetUserInfo has not
		// yet run.
		InitAccessTokenAndAccessSecret();

		if (m_base_hostname == null)
		{
			GetUserInfo();
		}

		// A null message is posted as empty text.
		if (message==null){

			message = "";
		}

		String url = "https://api.tumblr.com/v2/blog/" + m_base_hostname + "/post";
		ArrayList<BlogNameValuePair> extraParams;

		// With an existing file the post is a photo and the text goes in caption; otherwise it is
		// a text post with the text as body.
		if(imgPath!=null && new File(imgPath).exists()) {

			extraParams = new ArrayList<BlogNameValuePair >();
			extraParams.add(new BlogNameValuePair("type", "photo"));
			extraParams.add(new BlogNameValuePair("caption", message));
		}
		else {

			extraParams = new ArrayList<BlogNameValuePair >();
			extraParams.add(new BlogNameValuePair("type", "text"));
			extraParams.add(new BlogNameValuePair("body",message));
		}

		// type and caption/body are signed; the image is not, as it goes only as a multipart part.
		ArrayList<BlogNameValuePair> blogParams = GetOauthParams("POST", url
				, CONSUMER_KEY, CONSUMER_SECRET
				, new OAuthToken(m_accessToken, m_accessTokenSecret), extraParams);

		HashMap<String, String> params = new HashMap<String, String>();
		for(int i=0; i<blogParams.size(); i++)
		{
			params.put(blogParams.get(i).m_name, Encode2(blogParams.get(i).m_value));
		}

		ArrayList<NetCore2.FormData> datas = null;

		// The file is attached under the form field "data"; m_data holds its path, not its bytes.
		if(imgPath != null && new File(imgPath).exists())
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData tempData = new NetCore2.FormData();
			tempData.m_name = "data";
			tempData.m_filename = NetCore2.GetSubFileName(imgPath);
			tempData.m_data = imgPath;
			datas.add(tempData);
		}

		NetCore2.NetMsg netMsg = m_net.HttpPost(url, params, datas);

		String resonses = Tools.networkResponseToString(netMsg);

		if(resonses != null && ! resonses.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) new JSONTokener(resonses).nextValue();

				int code = getStatus(object);

				// Success is 201 (created), and then the raw JSON reply is returned; any other
				// code sets LAST_ERROR and returns null.
				if(code != 201)
				{
					LAST_ERROR = code;

						resonses = null;
				}
				return resonses;
			}
			catch(Throwable e)
			{
				// A reply that is not JSON falls through to the null return below.
				e.printStackTrace();
			}
		}
		return null;

	}


	//获取关注列表
	@Override
	public IdolInfos GetIdolList(int startIndex, int count)
	{
		InitAccessTokenAndAccessSecret();

		IdolInfos infos = null;

		String getUrl;

		String url = "https://api.tumblr.com/v2/user/following";

		ArrayList<BlogNameValuePair> extraParams = new ArrayList<BlogNameValuePair>();
		// count maps to limit and startIndex to offset, e.g. (40, 20) asks for 20 blogs after the
		// first 40.
		extraParams.add(new BlogNameValuePair("limit", String.valueOf(count)));
		extraParams.add(new BlogNameValuePair("offset", String.valueOf(startIndex)));

		ArrayList<BlogNameValuePair> blogParams = GetOauthParams("GET", url,
				CONSUMER_KEY, CONSUMER_SECRET, new OAuthToken(m_accessToken, m_accessTokenSecret), extraParams);

		 getUrl = url + "?";

		for (int i = 0; i < blogParams.size(); i++)
		{
			if (i > 0)
				getUrl += "&";

			getUrl += blogParams.get(i).getName() + "=" + Encode2(blogParams.get(i).getValue());
		}

		NetCore2.NetMsg netMsg = m_net.HttpGet(getUrl);

		String json = Tools.networkResponseToString(netMsg);

		if (json != null && !json.equals(""))
		{
			try
			{
				JSONObject object = (JSONObject) new JSONTokener(json).nextValue();

				if (getStatus(object) != 200)
				{
					LAST_ERROR = getStatus(object);
					return null;
				}
				infos = new IdolInfos();
				// m_total is the requested count, not a total reported by the server.
				infos.m_total = count;
				infos.m_currentIndex = startIndex;
				infos.m_infos = new ArrayList<UserInfo>();
				UserInfo userInfo;


				JSONObject response = object.getJSONObject("response");
				
				JSONArray arrBlogs = response.getJSONArray("blogs");
				// Each followed blog costs one extra avatar request, so a page of 20 makes 20 more
				// GETs.
				for (int i = 0; i < arrBlogs.length(); i++)
				{
					JSONObject user = arrBlogs.getJSONObject(i);
					userInfo = new UserInfo();
					userInfo.m_nickname = arrBlogs.getJSONObject(i).getString("name");
					userInfo.m_blogType = m_blogType;
					userInfo.m_headUrl = getAvatar(arrBlogs.getJSONObject(i).getString("name") + ".tumblr.com");
					infos.m_infos.add(userInfo);
				}

			}
			catch (Throwable e)
			{
				e.printStackTrace();
				infos = null;
			}
		}

		return infos;
	}


	/**
	 * Maps a meta.status code to a WeiboInfo state: 200, 201 and 301 count as success, 400 and 401
	 * as an invalid token, 429 as over the limit, and anything else (404, or 0 from getStatus) as
	 * other error.
	 */
	public int GetBlogState(int core)
	{
		int state = 0x0;

		switch(core)
		{
			case 200:              //成功返回数据
			case 201:              //创建一篇文章
			case 301:
				state = WeiboInfo.BLOG_INFO_SUCCESS;
				break;
			case 400:
			case 401:
				state = WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;                       // 没有权限
				break;
			case 429:
				state = WeiboInfo.BLOG_INFO_OUT_OF_LIMIT;                      //share次数超限
				break;
			case 500:
			default:
				state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				break;
		}

		return state;
	}

	/**
	 * Returns 0 when meta or its numeric status is missing, so callers see a failure code.
	 */
	public int getStatus(JSONObject responses)
	{
		int code = 0;
		try
		{
			JSONObject meta = responses.getJSONObject("meta");
			code = meta.getInt("status");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return code;

	}

	/**
	 * Always returns null; the authorize URL comes only through GetAuthorizeUrl(Handler).
	 */
	@Override
	public String GetAuthorizeUrl()
	{
		return null;
	}



	/**
	 * Acts only on a signed-in result for this request code whose extras mark it as a Tumblr
	 * result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, int webRequestCode)
	{

		// The result code RESULT_SIGNED_IN and blog type BLOG_TUMBLR must match what the web activity sends back; BLOG_TUMBLR
		// is this class's m_blogType.
		if(requestCode == webRequestCode && resultCode == WeiboWebActivity.RESULT_SIGNED_IN && data.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_TUMBLR)
		{
			// Any dialog left from an earlier attempt is dismissed before a new one is shown.
			if(SetCallbackParams(data.getExtras()))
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

				// The Handler binds to the calling thread's Looper, so this must run on a Looper
				// thread such as the UI thread.
				final Handler handler = new Handler();

				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Also performs the access-token exchange and sets m_base_hostname.
						UserInfo userInfo = GetUserInfo();

						if(userInfo != null)
						{
							m_userName = userInfo.m_nickname;
						}

						// The dialog and callback are touched only on the handler's thread, not
						// the worker thread.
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
								// success fires only when the token, secret, host name and user
								// name are all non-empty. Otherwise LAST_ERROR becomes BLOG_INFO_OTHER_ERROR and
								// fail is called.
								if(m_accessToken != null && m_accessToken.length() > 0
										&& m_accessTokenSecret != null && m_accessTokenSecret.length() > 0
										&& m_base_hostname != null && m_base_hostname.length() > 0
										&& m_userName != null && m_userName.length() > 0
										&& m_callback != null)
								{
									m_callback.success(m_accessToken, m_accessTokenSecret, m_base_hostname, m_userName);
								}
								else
								{
									LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
									if(m_callback != null)
										m_callback.fail();
								}
							}
						});
					}
				});

				t.start();
			}
			else
			{
				// The callback reported that no request token is stored, so binding fails at once.
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				if(m_callback != null)
					m_callback.fail();
			}
		}
	}

	/**
	 * After this, bind results that arrive later are no longer reported, because the callback is
	 * gone.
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
