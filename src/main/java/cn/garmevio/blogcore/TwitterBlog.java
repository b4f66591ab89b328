/*
 * Connects the app to Twitter using three-legged OAuth 1.0a, then calls REST endpoints to read the
 * user, list followed accounts, post a status and follow an account. GetAuthorizeUrl(Handler)
 * fetches a request token on a worker thread and posts the authorize URL. The web sign-in result
 * reaches onActivityResult, which stores the verifier through SetCallbackParams.
 * InitAccessTokenAndAccessSecret then trades the request token and verifier for the access token,
 * secret, uid and screen name, and BindTwitterCallback reports the outcome on the caller's thread.
 * The API calls sign requests with GetOauthParams and record failures in LAST_ERROR; sendToTwitter
 * skips the API and passes the content to the installed Twitter app.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TwitterBlog extends BaseBlog {
	/**
	 * DecodeUrl also uses CALLBACK_URL as the prefix that marks a redirect as a sign-in callback.
	 */
	protected static final String CONSUMER_KEY = BlogConfig.TWITTER_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.TWITTER_CONSUMER_SECRET;
	protected static final String CALLBACK_URL = BlogConfig.TWITTER_CALLBACK_URL;
	
	private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
	private static final String TWITTER_ACTIVITY_NAME = "com.twitter.android.composer.ComposerActivity";
	
	/**
	 * Stays null until InitRequestToken gets both token and secret. InitRequestToken asks the
	 * server only while this is null, so a token that has been set is reused rather than fetched
	 * again.
	 */
	protected OAuthToken m_request_token = null;
	protected String m_uid;
	protected String m_screen_name;
	protected String m_accessTokenSecret = null;
	protected String m_oauth_verifier;
	/**
	 * -1 asks for the first page of friends. GetIdolList overwrites it with next_cursor, so each
	 * call moves forward one page.
	 */
	protected int m_cursor = -1;
	private ProgressDialog m_progressDialog;
	
	// 内部用Handler消息ID
	public static final int MSG_CALLBACK = 1;
	
	public TwitterBlog(Context context)
	{
		super(context);
		
		m_blogType = WeiboInfo.BLOG_TWITTER;
	}
	
	public void setM_screen_name(String m_screen_name) {
		this.m_screen_name = m_screen_name;
	}

	public void setM_oauth_verifier(String m_oauth_verifier) {
		this.m_oauth_verifier = m_oauth_verifier;
	}

	public void setM_uid(String m_uid) {
		this.m_uid = m_uid;
	}

	// 接收绑定结果的回调接口
	public interface BindTwitterCallback {
		public void success(String accessToken, String accessTokenSecret, String uid, String screen_name);
		public void fail();
	}
	private BindTwitterCallback m_callback;
	
	/**
	 * Only one listener is kept; a new one replaces the previous one.
	 */
	public void setBindTwitterCallback(BindTwitterCallback callback)
	{
		if(m_callback != null)
		{
			m_callback = null;
		}
		m_callback = callback;
	}
	
	/**
	 * Parses the query text after the first '?' with DecodeParams. The URL must start with
	 * CALLBACK_URL, otherwise it returns null, and it also returns null when there is no '?'. For
	 * example, CALLBACK_URL + "?oauth_token=a&oauth_verifier=b" gives array[1] =
	 * "oauth_token=a&oauth_verifier=b". Text after a second '?' is dropped.
	 */
	public static Bundle DecodeUrl(String url) {
		if (url != null && url.startsWith(CALLBACK_URL)) {
			String[] array = url.split("[?]");
			if (array.length >= 2) {
				return DecodeParams(array[1]);
			}
		}
		return null;
	}

	/**
	 * Always returns null, because the authorize URL needs a request token fetched over the
	 * network. The Handler overload does that away from the calling thread.
	 */
	@Override
	public String GetAuthorizeUrl() {
		return null;
	}
	
	/**
	 * The Handler decides which thread receives the result. A failed token request still posts
	 * MSG_CALLBACK, with a null obj.
	 */
	public void GetAuthorizeUrl(final Handler handler){
		new Thread(new Runnable(){
			@Override
			public void run() {
				TwitterBlog.this.InitRequestToken();

				String url = null;
				if(TwitterBlog.this.m_request_token != null){
					url = "https://api.twitter.com/oauth/authorize?oauth_token=" + TwitterBlog.this.m_request_token.m_token;
				}

				Message msg = handler.obtainMessage();
				msg.obj = url;
				msg.what = TwitterBlog.MSG_CALLBACK;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Signs a POST with the consumer key and secret, adds oauth_callback and no token, and sends
	 * the signed OAuth pairs as form fields with values passed through Encode2. The reply is
	 * form-encoded. A failed or incomplete reply leaves m_request_token null without reporting an
	 * error.
	 */
	public void InitRequestToken() {
		if(m_request_token == null){
			String url = "https://api.twitter.com/oauth/request_token";
			ArrayList<BlogNameValuePair> extra_params = new ArrayList<BlogNameValuePair>();
			extra_params.add(new BlogNameValuePair("oauth_callback", CALLBACK_URL));
			ArrayList<BlogNameValuePair> params = GetOauthParams("POST", url, CONSUMER_KEY, CONSUMER_SECRET, null, extra_params);

			HashMap<String, String> param = new HashMap<String, String>();
			for(int i=0; i<params.size(); i++){
				param.put(params.get(i).getName(), Encode2(params.get(i).getValue()));
			}
			NetCore2.NetMsg netmsg = m_net.HttpPost(url, param, null);
			String html = Tools.networkResponseToString(netmsg);
			if(html != null && !html.equals("")){
				Bundle info = DecodeParams(html);
				if(info.getString("oauth_token") != null && info.getString("oauth_token_secret") != null){
					m_request_token = new OAuthToken();
					m_request_token.m_token = info.getString("oauth_token");
					m_request_token.m_tokenSecret = info.getString("oauth_token_secret");
				}
			}
		}
	}
	
	public void SetAccessTokenSecret(String accessTokenSecret) {
		this.m_accessTokenSecret = accessTokenSecret;
	}
	
	/**
	 * Runs the exchange only when the access token or secret is missing. After those are set, for
	 * example restored through SetAccessToken and SetAccessTokenSecret, this does nothing and uid
	 * and screen name are not refreshed. It needs m_request_token and m_oauth_verifier from the
	 * callback step. Any non-null reply overwrites all four fields, including with null for keys
	 * the reply lacks.
	 */
	public void InitAccessTokenAndAccessSecret() {
		if(m_accessToken == null || m_accessToken.equals("") || m_accessTokenSecret == null || m_accessTokenSecret.equals("")){
			String url = "https://api.twitter.com/oauth/access_token";
			ArrayList<BlogNameValuePair> extra_params1 = new ArrayList<BlogNameValuePair>();
			extra_params1.add(new BlogNameValuePair("oauth_verifier", m_oauth_verifier));
			ArrayList<BlogNameValuePair> params = GetOauthParams("POST", url, CONSUMER_KEY, CONSUMER_SECRET, m_request_token, extra_params1);

			HashMap<String, String> param = new HashMap<String, String>();
			for(int i=0; i<params.size(); i++){
				param.put(params.get(i).m_name, Encode2(params.get(i).m_value));
			}
			NetCore2.NetMsg netmsg = m_net.HttpPost(url, param, null);
			String html = Tools.networkResponseToString(netmsg);
			if(html != null){
				Bundle info = DecodeParams(html);
				setM_uid(info.getString("user_id"));
				setM_screen_name(info.getString("screen_name"));
				SetAccessToken(info.getString("oauth_token"));
				SetAccessTokenSecret(info.getString("oauth_token_secret"));
				// The access token gets no expiry, so the deadline is set to the largest long
				// value.
				SetDeadline(Long.MAX_VALUE);
			}
		}
	}
	
	/**
	 * Null params return false. Otherwise the verifier is stored first, and the result is true
	 * only when a request token is already held. The access-token exchange needs both.
	 */
	@Override
	public boolean SetCallbackParams(Bundle callbackParams)
	{
		if(callbackParams != null){
			setM_oauth_verifier(callbackParams.getString("oauth_verifier"));
			if(m_request_token == null || m_request_token.equals("")){
				m_request_token = null;
			}else{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs the token exchange first when the uid is not yet known. The call below needs it in the
	 * URL.
	 */
	@Override
	public UserInfo GetUserInfo() {
		if(m_uid == null || m_uid.equals("")){
			InitAccessTokenAndAccessSecret();
		}

		String url = "https://api.twitter.com/1.1/users/show.json?user_id=" + m_uid;
		ArrayList<BlogNameValuePair> params = GetOauthParams("GET", url, CONSUMER_KEY, CONSUMER_SECRET, new OAuthToken(m_accessToken, m_accessTokenSecret), null);
		int size = params.size();
		HashMap<String, String> header = new HashMap<String, String>();
		String value = "";
		// Builds the OAuth header value as name="value" pairs joined by commas; the substring then
		// drops the final comma. For example, pairs a=1 and b=2 give a="1",b="2", and that becomes
		// a="1",b="2".
		for(int i=0; i<size; i++){
			value += params.get(i).m_name+"=\""+Encode2(params.get(i).m_value)+"\",";
		}
		value = value.substring(0, value.length() -1 );
		header.put("Authorization", "OAuth "+value);
		NetCore2.NetMsg netmsg = m_net.HttpGet(url, header);
		String html = Tools.networkResponseToString(netmsg);
		if(html != null){
			try{
				JSONObject json = (JSONObject) new JSONTokener(html).nextValue(); 
				// An error reply sets BLOG_INFO_OTHER_ERROR without looking at its code, and the
				// method falls through to return null.
				if(json.has("errors")){
					JSONArray errors = json.getJSONArray("errors");
					json = errors.getJSONObject(0);
					LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				}else{
					UserInfo info = new UserInfo();
					info.m_id = json.getString("id");
					info.m_name = json.getString("name");
					info.m_nickname = json.getString("screen_name");
					info.m_headUrl = json.getString("profile_image_url");
					info.m_blogType = m_blogType;
					return info;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String SendMsg(String msg, String path, Float lat, Float lon) {
		if(msg == null){
			msg = "";
		}

		InitAccessTokenAndAccessSecret();
		
		String url;
		// The media endpoint is used only when path names an existing file. Otherwise path is
		// cleared, so no multipart part is added below.
		if(path != null && (new File(path)).exists()){
			// 直接上传图片，https.
			url = "https://api.twitter.com/1.1/statuses/update_with_media.json";
		}else{
			// 发送纯文本 https
			url = "https://api.twitter.com/1.1/statuses/update.json";
			path = null;
		}
		// No extra parameters go into the signature here. The status travels only in the form
		// body.
		ArrayList<BlogNameValuePair> params = GetOauthParams("POST", url, CONSUMER_KEY, CONSUMER_SECRET, new OAuthToken(m_accessToken, m_accessTokenSecret), null);
		int size = params.size();
		HashMap<String, String> header = new HashMap<String, String>();
		String value = "";
		for(int i=0; i<size; i++){
			value += params.get(i).m_name+"=\""+Encode2(params.get(i).m_value)+"\",";
		}
		value = value.substring(0, value.length() -1 );
		header.put("Authorization", "OAuth "+value);
		
		ArrayList<NetCore2.FormData> datas = null;
		// The single multipart part is named media and always labelled image/jpeg. Its data is the
		// file path and its filename comes from that path.
		if(path != null){
			//发送图片
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData data = new NetCore2.FormData();
			data.m_name = "media";
			data.m_filename = NetCore2.GetSubFileName(path);
			data.m_mimeType = "image/jpeg";
			data.m_data = path;
			datas.add(data);
		}
		
		// 发送文字
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("status", msg);
		NetCore2.NetMsg netmsg = m_net.HttpPost(url, header, param, datas);
		String htmlData = Tools.networkResponseToString(netmsg);
		if(htmlData != null && !htmlData.equals("")){
			try {
				JSONObject json = (JSONObject) new JSONTokener(htmlData).nextValue();
				// Only the first error is read. Its code goes through GetBlogState, and only a
				// result of BLOG_INFO_SUCCESS (code 200) keeps the response body as the return value. Any
				// other code returns null, as do parse failures.
				if(json.has("errors")){
					JSONArray errors = json.getJSONArray("errors");
					json = errors.getJSONObject(0);
					int code = json.getInt("code");
					int temp = this.GetBlogState(code);
					LAST_ERROR = temp;
					if(temp == WeiboInfo.BLOG_INFO_SUCCESS)
					{
						htmlData = htmlData;
					}
					else
					{
						htmlData = null;
					}
				}
				return htmlData;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// A null or empty reply returns null without changing LAST_ERROR.
			return null;
		}

		return null;
	}
	
	@Override
	public IdolInfos GetIdolList(int startIndex, int count) {
		if(m_uid == null){
			InitAccessTokenAndAccessSecret();
		}

		String url = "https://api.twitter.com/1.1/friends/list.json?cursor="+m_cursor+"&user_id="+m_uid;
		ArrayList<BlogNameValuePair> params = GetOauthParams("GET", url, CONSUMER_KEY, CONSUMER_SECRET, new OAuthToken(m_accessToken, m_accessTokenSecret), null);
		int size = params.size();
		HashMap<String, String> header = new HashMap<String, String>();
		String value = "";
		for(int i=0; i<size; i++){
			value += params.get(i).m_name+"=\""+Encode2(params.get(i).m_value)+"\",";
		}
		value = value.substring(0, value.length() -1 );
		header.put("Authorization", "OAuth "+value);
		NetCore2.NetMsg netmsg = m_net.HttpGet(url, header);
		String html = Tools.networkResponseToString(netmsg);
		if(html != null){
			try{
				JSONObject json = (JSONObject) new JSONTokener(html).nextValue();
				if(json.has("errors")){
					JSONArray errors = json.getJSONArray("errors");
					json = errors.getJSONObject(0);
					LAST_ERROR = this.GetBlogState(json.getInt("code"));
					return null;
				}else{
					IdolInfos infos = new IdolInfos();
					infos.m_currentIndex = startIndex;
					infos.m_infos = new ArrayList<BaseBlog.UserInfo>();
					// The cursor advances before the users are parsed, so a parse failure after
					// this line still skips the page on the next call.
					m_cursor = json.getInt("next_cursor");
					JSONArray users = json.getJSONArray("users");
					int length = users.length();
					for(int i=0; i<length; i++){
						JSONObject user = users.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.m_blogType = m_blogType;
						info.m_headUrl = user.getString("profile_image_url");
						info.m_id = user.getString("id");
						info.m_name = user.getString("name");
						info.m_nickname = user.getString("screen_name");
						
						infos.m_infos.add(info);
					}
					return infos;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		// Reached when the reply is null or cannot be parsed.
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}
	
	/**
	 * Needs a uid, a screen name or both; when both are given, both are sent. A missing access
	 * token after the exchange also fails early with BLOG_INFO_OTHER_ERROR.
	 */
	public String AddIdol(String uid, String screen_name) {
		InitAccessTokenAndAccessSecret();
		if (uid == null && screen_name == null || m_accessToken == null) {
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
			return null;
		}

		String url = "https://api.twitter.com/1.1/friendships/create.json";
		// The same pairs go into the form body (param) and the signed OAuth list (extra_params). A
		// parameter added to one list should be added to the other.
		ArrayList<BlogNameValuePair> extra_params = new ArrayList<BlogNameValuePair>();
		HashMap<String, String> param = new HashMap<String, String>();
		if (uid != null) {
			param.put("user_id", uid);
			extra_params.add(new BlogNameValuePair("user_id", uid));
		}
		if (screen_name != null) {
			extra_params.add(new BlogNameValuePair("screen_name",
					screen_name));
			param.put("screen_name", screen_name);
		}
		ArrayList<BlogNameValuePair> params = GetOauthParams("POST", url,
				CONSUMER_KEY, CONSUMER_SECRET, new OAuthToken(m_accessToken,
						m_accessTokenSecret), extra_params);
		int size = params.size();
		HashMap<String, String> header = new HashMap<String, String>();
		String value = "";
		for (int i = 0; i < size; i++) {
			value += params.get(i).m_name + "=\""
					+ Encode2(params.get(i).m_value) + "\",";
		}
		value = value.substring(0, value.length() - 1);
		header.put("Authorization", "OAuth " + value);

		NetCore2.NetMsg netmsg = m_net.HttpPost(url, header, param, null);
		String htmlData = Tools.networkResponseToString(netmsg);
		if(htmlData != null && !htmlData.equals("")){
			try {
				JSONObject json = (JSONObject) new JSONTokener(htmlData)
						.nextValue();
				if (json.has("errors")) {
					JSONArray errors = json.getJSONArray("errors");
					json = errors.getJSONObject(0);
					LAST_ERROR = this.GetBlogState(json.getInt("code"));
					htmlData = null;
				}
				// On success the raw JSON reply is returned. An error entry's code is mapped
				// through GetBlogState and the method returns null.
				return htmlData;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}
	
	/**
	 * Maps the code of the first Twitter error entry to a WeiboInfo state. For example, 187 gives
	 * BLOG_INFO_REPEAR_CONTENT and 89 gives BLOG_INFO_TOKEN_INVALIDATE, while 500 falls to the
	 * default.
	 */
	public int GetBlogState(int errorCode){
		// Any code not listed maps to BLOG_INFO_OTHER_ERROR.
		int state = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		switch(errorCode){
		case 34:
		case 64:
		case 68:
		case 131:
		case 135:
			state = WeiboInfo.BLOG_INFO_SSL_ERROR;
			break;
		case 187:
			state = WeiboInfo.BLOG_INFO_REPEAR_CONTENT;
			break;
		case 200:
			state = WeiboInfo.BLOG_INFO_SUCCESS;
			break;
		case 130:
			state = WeiboInfo.BLOG_INFO_IMAGE_SIZE_TOO_LARGE;
			break;
		case 89:
			state = WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
			break;
		}
		return state;
	}
	
	// 用Intent发送图片到Twitter
	public boolean sendToTwitter(String filepath, String text)
	{
		// Returns true only when the composer activity was started. A missing client sets
		// BLOG_INFO_CLIENT_NO_INSTALL. Having neither an existing file nor non-empty text sets
		// BLOG_INFO_CONTEXT_IS_NULL.
		boolean ret = false;
		// 先检测是否安装客户端，没有安装则返回，不提示用户。
		if(!Tools.checkApkExist(m_context, TWITTER_PACKAGE_NAME))
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
		}
		else
		{
			// 检测图片文件是否存在
			boolean hasPic = false;
			if(filepath != null && filepath.length() > 0)
			{
				File file = new File(filepath);
				if(file.exists())
				{
					hasPic = true;
				}
			}
			
			// 检测文字内容
			boolean hasText = false;
			if(text != null && text.length() > 0)
			{
				hasText = true;
			}
			
			if(hasPic || hasText)
			{
				Intent intent = new Intent();
				ComponentName comp=new ComponentName(TWITTER_PACKAGE_NAME, TWITTER_ACTIVITY_NAME);
				intent.setComponent(comp);
				intent.setAction("android.intent.action.SEND");
				intent.setType("image/*");
				
				if(hasText)
				{
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}
					
				if(hasPic)
				{
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
				}
				
				// From Android 7 a file:// URI handed to another app throws unless the VM policy
				// allows it, so it is allowed for this one start only.
				StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
				m_context.startActivity(intent);
				StrictMode.setVmPolicy(policy);
				ret = true;
			}
			else
			{
				LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
			}
		}
		return ret;
	}
	
	/**
	 * Acts only when the request code matches, the result is RESULT_SIGNED_IN and the blog type
	 * extra is Twitter; data must then be non-null. When the verifier is accepted, a modal dialog
	 * is shown while the exchange runs on a worker thread. The outcome is then posted back to the
	 * calling thread.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data, int webRequestCode)
	{
		// 授权处理结果, 执行回调
		if(requestCode == webRequestCode 
				&& resultCode == WeiboWebActivity.RESULT_SIGNED_IN 
				&& data.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_TWITTER)
		{
			// 绑定
			if(SetCallbackParams(data.getExtras()))
			{
				// An earlier dialog is dismissed first so that only one stays on screen.
				if(m_progressDialog != null)
				{
					m_progressDialog.dismiss();
					m_progressDialog = null;
				}
				
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setCancelable(false);
				m_progressDialog.setMessage("绑定中...");
				m_progressDialog.show();
				
				// 取access_token;
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						InitAccessTokenAndAccessSecret();
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(m_progressDialog != null)
								{
									m_progressDialog.dismiss();
									m_progressDialog = null;
								}
								
								// Success needs all four values non-empty and a callback set. With
								// no callback, even a good exchange ends in the else branch and
								// only sets BLOG_INFO_OTHER_ERROR.
								if(m_accessToken != null && m_accessToken.length() > 0 
										&& m_accessTokenSecret != null && m_accessTokenSecret.length() > 0
										&& m_uid != null && m_uid.length() > 0
										&& m_screen_name != null && m_screen_name.length() > 0
										&& m_callback != null)
								{
									m_callback.success(m_accessToken, m_accessTokenSecret, m_uid, m_screen_name);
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
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				
				if(m_callback != null)
				{
					m_callback.fail();
				}
			}
		}
	}
	
	/**
	 * Shows a toast only for the two codes produced by sendToTwitter; any other code shows
	 * nothing.
	 */
	public void showErrorMessageToast(Context context, int errorCode)
	{
		if(context != null)
		{
			switch(errorCode)
			{
			case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:
				Toast.makeText(context, "还没有安装Twitter客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;
			case WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL:
				Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	/**
	 * Dismisses the dialog and drops the callback. A worker thread that finishes afterwards then
	 * only sets LAST_ERROR and reports to no one.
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
