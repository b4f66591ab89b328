/*
 * Connects the app to QQ and Qzone in two ways: through the Tencent SDK, which hands control to
 * the installed QQ client and reports back through IUiListener callbacks, and through direct HTTP
 * calls to the graph.qq.com open API made with the inherited m_net client. Binding starts with
 * bindQzoneWithSDK. It reads the login result on a worker thread, stores the token, expiry and
 * openid, fetches the nickname through GetUserInfo, and posts the outcome back to the calling
 * thread. Login and every share call store their listener in the one m_responsesListener field,
 * and results reach it when the hosting Activity forwards them through onActivityResult. Failures
 * are recorded in LAST_ERROR, which showErrorMessageToast can turn into a message for the user.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QzoneBlog2 extends BaseBlog
{
	/**
	 * Package name used both to detect whether the QQ client is installed and to ask the package
	 * manager for its launch intent.
	 */
	public static final String QQ_PACKAGE_NAME="com.tencent.mobileqq";
	
	protected static final String CONSUMER_KEY = BlogConfig.QZONE_CONSUMER_KEY;
	protected static final String CONSUMER_SECRET = BlogConfig.QZONE_CONSUMER_SECRET;
	protected static final String CALLBACK_URL = BlogConfig.QZONE_CALLBACK_URL;
	/**
	 * Created once in the constructor from the consumer key and shared by login and all share and
	 * publish calls; clear() sets it to null.
	 */
	private Tencent mTencent;
	/**
	 * 应用需要获得哪些API的权限，由“，”分隔。
	 */
    public static final String	PERMISS_SCOPE = "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic";
	/**
	 * Spinner shown only while a bind is running. Any earlier one is closed before a new one
	 * opens, and it is dismissed on cancel, on error, or when the worker thread finishes.
	 */
	private ProgressDialog mProgressDialog;
	private BindQzoneCallback m_callback;
	/**
	 * A single slot for the active SDK listener. Each bind or share call overwrites it, so
	 * onActivityResult delivers results only to the most recently started operation.
	 */
	private IUiListener m_responsesListener;
	/**
	 * Receives SEND_SUCCESS, SEND_CANCEL or SEND_FAIL from every share and publish listener; when
	 * it is null, results are dropped.
	 */
	private SendQQorQzoneCompletelistener m_sendListener;
	/**
	 * When false, binding neither creates nor dismisses a ProgressDialog.
	 */
	public boolean showDialog = true;
	/**
	 * Result codes handed to SendQQorQzoneCompletelistener.sendComplete by the share and publish
	 * listeners.
	 */
	public static final int SEND_SUCCESS=1001;
	public static final int SEND_CANCEL=1002;
	public static final int SEND_FAIL=1003;
 	/**
 	 * Marks the blog type as Qzone and creates the SDK instance. Login and sharing later cast
 	 * m_context to Activity, so the context passed here must be an Activity for those calls.
 	 */
 	public QzoneBlog2(Context context)
	{
		super(context);
		m_blogType = WeiboInfo.BLOG_QZONE;
		mTencent=Tencent.createInstance(CONSUMER_KEY, m_context);
	}
	public void setSendQQorQzoneCompletelistener(SendQQorQzoneCompletelistener listener){
		m_sendListener = listener;
	}
	
	/**
	 * Null until set by setOpenId, a successful bind or getOpenid. While it is non-null, getOpenid
	 * returns it without a network request.
	 */
	protected String m_openId = null;
	protected String m_nickName;
	protected String m_expiresIn;
	/**
	 * Profile fetched during the last bind; null if that fetch failed.
	 */
	protected UserInfo userInfo;
	
	public void setOpenId(String openId)
	{
	    m_openId = openId;
	}
	
	/**
	 * 调用SDK提供的方法绑定QQ空间
	 */
	public void bindQzoneWithSDK(BindQzoneCallback callback)
	{
		bindQzoneWithSDK("绑定QQ空间中...", callback);
	}
	/**
	 * 检测是否安装了QQ客户端
	 * @return
	 */
	public boolean checkQQClientInstall()
	{
		// With no context, the answer is false and no package check is made.
		if(m_context != null)
			return Tools.checkApkExist(m_context, QQ_PACKAGE_NAME);
		else 
			return false;
	}
	
	/**
	 * 启动QQ客户端
	 */
	public void openQQ()
	{
		// QQ is started only when the package manager returns a launch intent. If QQ is absent the
		// intent is null and nothing happens; a lookup exception is printed and likewise ends with
		// no launch.
		PackageManager packageManager = m_context.getPackageManager();
		Intent it = new Intent();
		try 
		{
			it = packageManager.getLaunchIntentForPackage(QQ_PACKAGE_NAME);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	    if (it != null)
	    {
	        m_context.startActivity(it);
	    }
	}
	/**
	 * 调用SDK提供的方法绑定QQ空间
	 */
	public void bindQzoneWithSDK(final String tip, BindQzoneCallback callback)
	{
		// Stored in a field so the anonymous listener and postBindFail report to the callback from
		// the latest bind call.
		m_callback = callback;
		// When QQ is missing, LAST_ERROR is BLOG_INFO_CLIENT_NO_INSTALL, which showErrorMessageToast shows as QQ not
		// installed. No dialog is opened.
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			if (m_callback != null)
			{
			m_callback.fail();
			}
		}
		else 
		{
		    // A null SDK instance, for example after clear(), skips login and reports failure at
		    // once.
		    if(mTencent!=null)
		    {
	            if (showDialog)
	            {
	                if(mProgressDialog!=null)
	                {
	                    mProgressDialog.dismiss();
	                    mProgressDialog = null;
	                }
	                mProgressDialog = ProgressDialog.show(m_context, "", tip);
	                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            }
	            // A new listener per bind, so each login result runs against the current field
	            // values.
	            m_responsesListener = null;
	            m_responsesListener = new IUiListener () {

                    @Override
                    public void onCancel()
                    {
                        if(showDialog&&mProgressDialog!=null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        LAST_ERROR = WeiboInfo.BLOG_INFO_USER_CANCEL;
                        if (m_callback != null)
                        {
                        m_callback.fail();
                        }
                    }

                    @Override
                    public void onComplete(final Object result)
                    {
                        // The Handler is bound to the thread running onComplete, so the posted
                        // outcome runs there rather than on the worker thread; creating it needs a
                        // Looper on that thread.
                        final Handler handler = new Handler();
                        // The work moves to a separate thread because GetUserInfo performs
                        // blocking HTTP requests.
                        Thread thread = new Thread() {
                            public void run() {
                                try
                                {

                                    // Values the SDK already holds are preferred. Only when one is
                                    // missing, or the expiry is not positive, are all three read
                                    // from the login result JSON; a missing key there throws
                                    // JSONException and the bind fails.
                                    if (mTencent.getAccessToken()!= null && mTencent.getAccessToken().length() > 0 
                                        && mTencent.getOpenId()!= null && mTencent.getOpenId().length() > 0
                                        && mTencent.getExpiresIn()  > 0)
                                    {
                                        m_accessToken = mTencent.getAccessToken();
                        				m_expiresIn = mTencent.getExpiresIn() + "";
                        				m_openId = mTencent.getOpenId();
                                    }else{
                                    	JSONObject response=(JSONObject)result;
                                    	m_accessToken = response.getString("access_token");
                        				m_expiresIn = response.getString("expires_in");
                        				m_openId = response.getString("openid");
                                    }
                                    // Because m_openId was just set, the getOpenid call inside
                                    // GetUserInfo returns it without a second request.
                                    userInfo = GetUserInfo();
                                    if (userInfo != null)
                                    {
                                        m_nickName = userInfo.m_nickname;
                                    } 
                                    else
                                    {
                                        // A fallback nickname means a failed profile request alone
                                        // does not fail the bind.
                                        m_nickName = "qzone";
                                    }
                                
                					// 回到主线程回调绑定结果
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                    					// Success needs all four values non-empty and a callback
                    					// present. If any one is missing, fail is reported with
                    					// BLOG_INFO_OTHER_ERROR.
                    					if(m_accessToken != null && m_accessToken.length() > 0 &&
                    							m_expiresIn != null && m_expiresIn.length() > 0 &&
                    							m_openId != null && m_openId.length()>0 && 
                    							m_nickName != null && m_nickName.length()>0 && m_callback != null)
                    					{
                    						// The token and openid are pushed back into the SDK so
                    						// later share and publish calls use this session.
                    						mTencent.setOpenId(m_openId);
                    						mTencent.setAccessToken(m_accessToken, m_expiresIn+"");
                    						m_callback.success(m_accessToken, m_expiresIn, m_openId, m_nickName);
                    					}
                                        else
                                        {
                                            LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
                                            if (m_callback != null)
                                            {
                                                m_callback.fail();
                                            }
                                    	}
                                    	}});
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    // A failed cast of the result or a missing JSON key ends here;
                                    // the failure is posted to the calling thread just like the
                                    // success path.
                                    postBindFail(handler);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    postBindFail(handler);
                                }
                                finally
                                {
                                    // Placed in finally so the spinner closes whether reading the
                                    // result succeeded or threw.
                                    if(showDialog&&mProgressDialog!=null)
                                    {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                }
                            }
                        };
                        thread.start();
                        
                    }

                    @Override
                    public void onError(UiError error)
                    {
                        if(showDialog&&mProgressDialog!=null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
                        if (m_callback != null)
                        {
                        m_callback.fail();
                        }
                    }
                };
	            // Opens QQ for authorization; the answer comes back through onActivityResult,
	            // which forwards it to m_responsesListener.
	            mTencent.login((Activity)m_context, PERMISS_SCOPE, m_responsesListener);
		    }else{
	            LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
                if (m_callback != null)
                {
                m_callback.fail();
                }
            }
		}
	}

	/**
	 * Reports a bind failure on the Handler's thread with BLOG_INFO_OTHER_ERROR, matching the
	 * error path inside the posted success check.
	 */
	private void postBindFail(Handler handler)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
				if (m_callback != null)
				{
					m_callback.fail();
				}
			}});
	}

	/**
	 * The response is cut to the text between its first '(' and last ')' and parsed as JSON. For a
	 * body such as callback( {"openid":"ABC"} ); the openid ABC is cached and returned. Bodies of
	 * 13 characters or fewer, or bodies without parentheses, are rejected.
	 */
	protected String getOpenid(String access_token)
	{
		String responseParams = null;
		if(m_openId == null)
		{
		    String url_for_openid = "https://graph.qq.com/oauth2.0/me?access_token=";
		    url_for_openid += (Encode(access_token));
	        NetCore2.NetMsg responseMsg = m_net.HttpGet(url_for_openid); 
		    String response = Tools.networkResponseToString(responseMsg);
		    if(response != null && response.length()>0)
		    {
		    	int leftPoi = response.indexOf('(');
		    	int rightPoi = response.lastIndexOf(')');
		    	if(response.length() > 13 && leftPoi>=0 && rightPoi > 0)
		    	{
		    		response = response.substring(leftPoi+1, rightPoi);
		    		try {
		    			JSONTokener jsonParser = new JSONTokener(response);
		    		    JSONObject json = (JSONObject)jsonParser.nextValue();  
		    		    
		    		    if(json.has("ret"))
		    			{
		    				// Any "ret" key in the reply is treated as an error: it is mapped
		    				// through GetBlogState and null is returned.
		    				LAST_ERROR = GetBlogState(json.getInt("ret"));
		    				return responseParams;
		    			}
		    		    
		    		    m_openId = json.getString("openid");
		    		    return m_openId;
		    		} catch (Throwable e) {
		    		    e.printStackTrace();
		    		}
		    	}
		    }
			// Reached on an empty response, a missing parenthesis or a parse failure.
			LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		}
		else
		{
		    responseParams = m_openId;
		}
		
		return responseParams;
	}

///////////////////////////////////////////////////////////////////////////////
//  取得微博错误码，并自己设定对应的错误码
///////////////////////////////////////////////////////////////////////////////
	protected int GetBlogState(int errCode)
	{
		// Example: ret 100014 maps to BLOG_INFO_TOKEN_INVALIDATE, while 0 or any code not listed
		// maps to BLOG_INFO_OTHER_ERROR; only these two results are produced.
		switch(errCode)
		{
		case -23:
		case 100007:
		case 100013:
		case 100014:
		case 100015:
		case 100016:
			return WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
		default:
			return WeiboInfo.BLOG_INFO_OTHER_ERROR;
		}
	}
	
//////////////////////////////////////////////////////////////////////////////
//  功能：重载父类方法
//////////////////////////////////////////////////////////////////////////////
	@Override
	public String GetAuthorizeUrl()
	{
		// Builds the browser authorize URL for the token response type with only the upload_pic
		// scope. The client id goes through Encode; the redirect URI is appended as is.
		String url = "https://openmobile.qq.com/oauth2.0/m_authorize?";
		url += "response_type=token";
		url += "&display=mobile";
		url += "&scope=upload_pic";
		url += "&client_id=" + Encode(CONSUMER_KEY);
		url += "&redirect_uri=" + CALLBACK_URL;
		return url;
	}

	public static Bundle DecodeUrl(String url)
	{
		//access_token=xxxxxxxxxxxxxxxxxxxxxxxxxxxxx&expires_in=7776000&openid=xxxxxxxxxxxxxxxxxxxxx
		//err:access_denied
		if(url!=null && url.startsWith(CALLBACK_URL))
		{
			// Only URLs starting with CALLBACK_URL are read. The text between the first and second
			// '#' goes to BaseBlog.DecodeParams; a URL with no '#' gives null.
			String[] parts = url.split("#");
			if(parts.length >= 2)
			{
				return BaseBlog.DecodeParams(parts[1]);
			}
		}
		return null;
	}

	/**
	 * 绑定的时候，取最新的userinfo
	 */
	public UserInfo getUserInfoInBlog()
	{
	    // Returns the profile cached by the last bind and makes no request.
	    return userInfo;
	}
	@Override
	public UserInfo GetUserInfo()
	{
		String url_for_userinfo = "https://graph.qq.com/user/get_user_info?";
		url_for_userinfo += "access_token=";
		// The token comes from GetAccessToken; the openid comes from getOpenid, which may make its
		// own request first and gives null if that fails.
		url_for_userinfo += Encode(GetAccessToken());
		url_for_userinfo += "&oauth_consumer_key=";
		url_for_userinfo += Encode(CONSUMER_KEY);
		url_for_userinfo += "&openid=";
		url_for_userinfo += Encode(getOpenid(GetAccessToken()));
        NetCore2.NetMsg responseMsg = m_net.HttpGet(url_for_userinfo); 
        String response = Tools.networkResponseToString(responseMsg);
		if(response != null && !response.equals(""))
		{
		    try {
		        JSONTokener jsonParser = new JSONTokener(response);
		        JSONObject json = (JSONObject)jsonParser.nextValue();  
		        // A missing "ret" throws, is caught below, and ends with BLOG_INFO_OTHER_ERROR and null.
		        if(json.getInt("ret") != 0)
		        {
		            LAST_ERROR = GetBlogState(json.getInt("ret"));
		            return null;
		        }
		        // m_id is left empty. A missing nickname, figureurl_2 or figureurl_qq_2 throws,
		        // which ends in null with BLOG_INFO_OTHER_ERROR.
		        UserInfo info = new UserInfo();
		        info.m_id = "";
		        info.m_nickname = json.getString("nickname");
		        info.m_headUrl = json.getString("figureurl_2");
		        info.m_headUrl2 = json.getString("figureurl_qq_2");
		        info.m_blogType = m_blogType;
		        return info;
		    } catch (Throwable e) {
		        e.printStackTrace();
		    }
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}

	@Override
	/** 回参：返回结果一般包含的信息为：
	 * {}
	  	{	"ret": 0, 		//返回码 
		  	"msg": "mesage"   //如果失败，返回错误消息。 
		 }
	 */
	public String SendMsg(String msg, String pic, Float x, Float y)
	{
		// A null message is sent as empty text, so photodesc is always sent.
		if(msg == null) msg = "";

		String url = "https://graph.qq.com/photo/upload_pic";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Encode(CONSUMER_KEY));
		params.put("access_token", Encode(GetAccessToken()));
		params.put("openid", Encode(getOpenid(GetAccessToken())));
		// photodesc is passed as given, while the other values go through Encode.
		params.put("photodesc", msg);
		// Coordinates are added only when both are present.
		if(x!=null && y!=null)
		{
			params.put("x", x.toString());
			params.put("y", y.toString());
		}

		ArrayList<NetCore2.FormData> datas = null;
		// Without a picture path the post carries no form parts.
		if(pic != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData tempData = new NetCore2.FormData();
			tempData.m_name = "picture";
			tempData.m_filename = NetCore2.GetSubFileName(pic);
			tempData.m_data = pic;
			datas.add(tempData);
		}
		NetCore2.NetMsg responseMsg = m_net.HttpPost(url, params, datas);
		String response = Tools.networkResponseToString(responseMsg);
		if(response != null && !response.equals(""))
		{
		    try {
		        JSONTokener jsonParser = new JSONTokener(response);
		        JSONObject json = (JSONObject)jsonParser.nextValue();  
		        // A non-zero ret is mapped through GetBlogState and gives null. A zero ret returns
		        // the raw response text.
		        if(json.getInt("ret") != 0)
		        {
		            LAST_ERROR = GetBlogState(json.getInt("ret"));	
		            if(LAST_ERROR == WeiboInfo.BLOG_INFO_SUCCESS)
		            {
		                return response;
		            }
		            else
		            {
		                response = null;
		            }
		        }
		        
		        return response;
		    } catch (Throwable e) {
		        e.printStackTrace();
		    }
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}
	
	@Override
	public IdolInfos GetIdolList(int startIndex, int count)
	{
		// Always returns null for this blog type.
		return null;
	}

	@Override
	public boolean SetCallbackParams(Bundle params)
	{
		// Only the token and expiry are taken from the bundle, not the openid. With null params,
		// the result depends on the token already held.
		if (params != null)
		{
			SetAccessToken(params.getString("access_token"));
			SetExpiresIn(params.getString("expires_in"));
		}
		boolean isSuccess = true;
		// An empty token is reset to null so later checks see it as unbound. For example,
		// access_token "" leaves m_accessToken null and returns false.
		if (m_accessToken == null || m_accessToken.equals(""))
		{
			m_accessToken = null;
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 上传图片到公共空间
	 * @param content
	 * @param pic
	 * @param albumName
	 * @param appName
	 * @param listener
	 */
	public void SendMsgWithSDK(String content, String pic, String albumName, String appName, SendQzoneListener listener) {
		// Publishes pic as an image through sendToPublicQzone with type 1; the outcome arrives
		// through m_sendListener.
		sendToPublicQzone(1,pic);
	}

	public void SendMsgWithSDK(String msg, String pic, String albumName, String appName,String url, final SendQzoneListener listener) {
		// Shares through sendToQzone with appName as the title; the outcome arrives through
		// m_sendListener.
		sendToQzone(msg, pic, appName, url);
	}

	public void SendMsgWithSDK2(String msg, String pic, String albumName, String title,String url, final SendQzoneListener listener) {
		// Same share as the overload above, with title in place of the app name.
		sendToQzone(msg, pic, title, url);
	}

	/**
	 * Same multipart upload as SendMsg, with the fixed description "upload" and an album id added
	 * only when one is given. Returns the response on ret 0 and null otherwise.
	 */
	public String uploadBitmap(String pic,String albumId) {
		String url = "https://graph.qq.com/photo/upload_pic";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Encode(CONSUMER_KEY));
		params.put("access_token", Encode(GetAccessToken()));
		params.put("openid", Encode(getOpenid(GetAccessToken())));
		params.put("photodesc", "upload");
		if(albumId != null && albumId.length() > 0)
		params.put("albumid", albumId);
		
		ArrayList<NetCore2.FormData> datas = null;
		if(pic != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData tempData = new NetCore2.FormData();
			tempData.m_name = "picture";
			tempData.m_filename = NetCore2.GetSubFileName(pic);
			tempData.m_data = pic;
			datas.add(tempData);
		}
		NetCore2.NetMsg responseMsg = m_net.HttpPost(url, params, datas);
		String response = Tools.networkResponseToString(responseMsg);
		if(response != null && !response.equals(""))
		{
			System.out.println(response);
		    try {
		        JSONTokener jsonParser = new JSONTokener(response);
		        JSONObject json = (JSONObject)jsonParser.nextValue();  
		        if(json.getInt("ret") != 0)
		        {
		            LAST_ERROR = GetBlogState(json.getInt("ret"));	
		            if(LAST_ERROR == WeiboInfo.BLOG_INFO_SUCCESS)
		            {
		                return response;
		            }
		            else
		            {
		                response = null;
		            }
		        }
		        
		        return response;
		    } catch (Throwable e) {
		        e.printStackTrace();
		    }
		}
		LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
		return null;
	}
	/**
	 * Holds one entry from list_album as strings; type holds the "priv" value.
	 */
	public class Album{
		public String albumid;
		public String name;
		public String picnum;
		public String type;
	}
	/**
	 * 创建相册,成功返回相册id,失败null.
	 * @param name
	 * @return
	 * @throws JSONException 
	 */
	public String creatQzoneAlbum(String name,String accessToken,String oauth_consumer_key,String openId) throws JSONException
	{
		// Looks for an album with the same name, ignoring case, and creates one only when none
		// matches, so repeat calls with one name reuse one album. A null list response returns
		// null without creating anything.
		String album_id = null;
		String resListAlbum = getQzoneAlbumList(accessToken,oauth_consumer_key,openId);
		if(resListAlbum != null){
			// Throws JSONException when the reply has no "album" array.
			ArrayList<Album> albumArray = parseAlbumList(resListAlbum);
			for(int i=0;i<albumArray.size();i++){
				Album curItem = albumArray.get(i);
				if(curItem.name.equalsIgnoreCase(name)){
					album_id = curItem.albumid;
					break;
				}
			}
			if(album_id == null){
				String resCreateAlbum = creatAlbum(name,accessToken,oauth_consumer_key,openId);
				JSONObject jo = new JSONObject(resCreateAlbum);
				try {
					album_id = jo.getString("albumid");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return album_id;
	}
	
	public String getQzoneAlbumList(String accessToken,String oauth_consumer_key,String openId){
		
		// The credentials come from the parameters, not from this object's token or openid, and
		// the reply is requested as JSON.
		String url_for_userinfo = "https://graph.qq.com/photo/list_album?";
		url_for_userinfo += "access_token=";
		url_for_userinfo += Encode(accessToken);
		url_for_userinfo += "&oauth_consumer_key=";
		url_for_userinfo += Encode(oauth_consumer_key);
		url_for_userinfo += "&openid=";
		url_for_userinfo += Encode(openId);
		url_for_userinfo += "&format=json";
        NetCore2.NetMsg responseMsg = m_net.HttpGet(url_for_userinfo); 
        String response = Tools.networkResponseToString(responseMsg);
		return response;
	}
	
	/**
	 * Every album entry must have albumid, name, picnum and priv, or a JSONException aborts the
	 * whole parse.
	 */
	public ArrayList<Album> parseAlbumList(String response) throws JSONException{
		JSONObject jo = new JSONObject(response);
		JSONArray aArray = jo.getJSONArray("album");
		ArrayList<Album> albumArray = new ArrayList<Album>();
		for (int i=0 ;i<aArray.length();i++){
			JSONObject curItem = aArray.getJSONObject(i);
			Album curAlbum = new Album();
			curAlbum.albumid = curItem.getString("albumid");
			curAlbum.name = curItem.getString("name");
			curAlbum.picnum = curItem.getString("picnum");
			curAlbum.type = curItem.getString("priv");
			albumArray.add(curAlbum);
		}
		return albumArray;		
	}
	/**
	 * Creates an album with priv "1" and the description "来自" followed by the name, and returns
	 * the raw response text.
	 */
	public String creatAlbum(String albumName,String accessToken,String oauth_consumer_key,String openId){
		String url = "https://graph.qq.com/photo/add_album";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Encode(oauth_consumer_key));
		params.put("access_token", Encode(accessToken));
		params.put("openid", Encode(openId));
		params.put("format", "json");
		params.put("albumname", albumName);
		params.put("albumdesc", "来自"+albumName);
		params.put("priv", "1");
		
		NetCore2.NetMsg responseMsg = m_net.HttpPost(url, params, null);
		String response = Tools.networkResponseToString(responseMsg);
		return response;
	}
	/**
	 * 发送到qq空间(分享，首页图片不能存在)
	 * @param content(话题)
	 * @param imageUrl(图片路径)
	 * @param title(应用名称)
	 * @param tagerUrl(url)
	 * @return
	 */
	public boolean sendToQzone(String content, String imageUrl,String title ,String tagerUrl) {
		// Returns true as soon as the share screen is requested; the real outcome arrives later
		// through m_sendListener. Returns false only when QQ is not installed.
		boolean result = false;
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			return result;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);//必传
		// The title is a single space when none is given; otherwise the app name is wrapped as
		// "来自<title>的分享".
		String api_title = " ";
		if(title!=null&&title.length()>0){
			api_title = "来自"+title+"的分享";
		}
		params.putString("title",api_title);//必填
		params.putString("summary", content);//选填
		// Without a link, the image address is used as the target URL.
		if(tagerUrl!=null&&tagerUrl.length()>0){
			params.putString("targetUrl", tagerUrl);//必填
		}else{
			params.putString("targetUrl", imageUrl);
		}
		
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The image list always has exactly one entry, even when imageUrl is null.
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		
		m_responsesListener = null;
        m_responsesListener = new IUiListener () {

            @Override
            public void onCancel()
            {
                if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_CANCEL);
                }
            }

            @Override
            public void onComplete(Object result)
            {
                // A missing "ret" leaves rCode at -1 and reports SEND_FAIL. SEND_SUCCESS also
                // requires a non-null context.
                final JSONObject response=(JSONObject)result;
                int rCode = -1;
				try {
					rCode = response.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(rCode == 0 && m_context != null)
				{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_SUCCESS);
	                }
				}else{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_FAIL);
	                }
				}
            }

            @Override
            public void onError(UiError error)
            {
            	// The SDK's error message and detail are shown in a long toast before the failure
            	// is reported.
            	if(m_context != null)
				{
					String errMsg = "errorMsg:" + error.errorMessage
							+ "errorDetail:" + error.errorDetail;
					Toast.makeText(m_context, errMsg, Toast.LENGTH_LONG).show();
				}
            	if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_FAIL);
                }
            }
        };
		
		// m_context is cast to Activity here, so the share throws for any other kind of context.
		mTencent.shareToQzone((Activity) m_context, params, m_responsesListener);
		result = true;
		return result;
	}
	/**
	 * 发送到qq空间(分享，首页图片可以存在)。
	 * @param content(描述)
	 * @param imagePath(图片路径)
	 * @param title(标题)
	 * @param tagerUrl（分享的url）
	 * @return
	 */
	public boolean sendToQzone2(String content, String imagePath,String title ,String tagerUrl) {
		// Differs from sendToQzone in two ways: the title is used as given, and a target URL is
		// required.
		boolean result = false;
		
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			return result;
		}
		// Unlike sendToQzone, a link is required here. Without one, LAST_ERROR is BLOG_INFO_URL_IS_NULL and
		// nothing is sent.
		if(tagerUrl==null||tagerUrl.length()<=0){
			LAST_ERROR = WeiboInfo.BLOG_INFO_URL_IS_NULL;
			return result;
		}
		//api的title要么有字符，要么空格
		String api_title = " ";
		if(title!=null&&title.length()>0){
			api_title = title;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);//必传
		params.putString("title",api_title);//必填
		params.putString("summary", content);//选填
		params.putString("targetUrl", tagerUrl);//必填
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imagePath);
		params.putStringArrayList("imageUrl", imageUrls);
		
		m_responsesListener = null;
        m_responsesListener = new IUiListener () {

            @Override
            public void onCancel()
            {
                if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_CANCEL);
                }
            }

            @Override
            public void onComplete(Object result)
            {
                // Same result handling as sendToQzone: a missing "ret" counts as -1, and only 0
                // with a context present is success.
                final JSONObject response=(JSONObject)result;
                int rCode = -1;
				try {
					rCode = response.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(rCode == 0 && m_context != null)
				{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_SUCCESS);
	                }
				}else{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_FAIL);
	                }
				}
            }

            @Override
            public void onError(UiError error)
            {
				if(m_context != null)
				{
					String errMsg = "errorMsg:" + error.errorMessage
							+ "errorDetail:" + error.errorDetail;
					Toast.makeText(m_context, errMsg, Toast.LENGTH_LONG).show();
				}
            	if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_FAIL);
                }
            }
        };
		
		mTencent.shareToQzone((Activity) m_context, params, m_responsesListener);
		result = true;
		return result;
	}
	/**
	 * 发布到qq空间(type有0，1，2分别表示说说，图片，视频)
	 * @param type
	 * @param object String
	 * @return
	 */
	public boolean sendToPublicQzone(int type,String object) {
		// type 0 sends object as text, 1 as an image path and 2 as a video path. For example, type
		// 1 with an existing /sdcard/a.jpg sends req_type 3 with imageUrl ["/sdcard/a.jpg"]. Any
		// other type sends a bundle with no req_type.
		boolean result = false;
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			return result;
		}
		// An empty object is rejected before the type is examined.
		if(object == null || object.length() <= 0){
			LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
			return result;
		}
		Bundle params = new Bundle();
		switch (type) {
			case 0:
				params.putInt("req_type", 3);
				params.putString("summary", object);
				break;
			case 1:
				File file = new File(object);
				// For images and videos the file must exist on disk, or LAST_ERROR is BLOG_INFO_IMAGE_IS_NULL or
				// BLOG_INFO_VIDEO_IS_NULL.
				if(!file.exists()) {
					LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
					return result;
				}
				params.putInt("req_type", 3);
				ArrayList<String> imagePath = new ArrayList<String>();
				imagePath.add(object);
				params.putStringArrayList("imageUrl", imagePath);
				break;
			case 2:
				File videoFile = new File(object);
				if(!videoFile.exists()) {
					LAST_ERROR = WeiboInfo.BLOG_INFO_VIDEO_IS_NULL;
					return result;
				}
				params.putInt("req_type", 4);
				params.putString("videoPath", object);
				break;
			default:
				break;
		}
		m_responsesListener = null;
        m_responsesListener = new IUiListener () {

            @Override
            public void onCancel()
            {
                if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_CANCEL);
                }
            }

            @Override
            public void onComplete(Object result)
            {
                // Same result handling as the share methods: a missing "ret" counts as -1, and
                // only 0 with a context present is success.
                final JSONObject response=(JSONObject)result;
                int rCode = -1;
				try {
					rCode = response.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(rCode == 0 && m_context != null)
				{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_SUCCESS);
	                }
				}else{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_FAIL);
	                }
				}
            }

            @Override
            public void onError(UiError error)
            {
            	if(m_context != null)
				{
					String errMsg = "errorMsg:" + error.errorMessage
							+ "errorDetail:" + error.errorDetail;
					Toast.makeText(m_context, errMsg, Toast.LENGTH_LONG).show();
				}
            	if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_FAIL);
                }
            }
        };
		
		// The request goes to publishToQzone, not shareToQzone; results return through
		// onActivityResult.
		mTencent.publishToQzone((Activity) m_context, params, m_responsesListener);
		result = true;
		return result;
	}
	
	/**
	 * 分享图片到qq好友
	 * 
	 * @param imagePath
	 *            String
	 * @return boolean
	 */
	public boolean sendToQQ(String imagePath) {
		// Shares one local image to a QQ chat with req_type 5. Returns true once the share is
		// requested and false on any check failure.
		boolean result = false;
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) {
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			return result;
		}
		// A null path stops here; an empty path passes this check and is then rejected by the file
		// existence check below.
		if (imagePath == null || imagePath.length() < 0) {
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			return result;
		}
		File file = new File(imagePath);
		// The image must be a local file that exists. Otherwise LAST_ERROR is BLOG_INFO_IMAGE_IS_NULL and nothing is
		// sent.
		if (!file.exists()) {
			LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
			return result;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 5);//分享类型
		params.putString("imageLocalUrl", imagePath);//分享的图片路径
		m_responsesListener = null;
        m_responsesListener = new IUiListener () {

            @Override
            public void onCancel()
            {
                if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_CANCEL);
                }
            }

            @Override
            public void onComplete(Object result)
            {
                // Same result handling as the other share methods: a missing "ret" counts as -1
                // and reports SEND_FAIL.
                final JSONObject response=(JSONObject)result;
                int rCode = -1;
				try {
					rCode = response.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(rCode == 0 && m_context != null)
				{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_SUCCESS);
	                }
				}else{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_FAIL);
	                }
				}
            }

            @Override
            public void onError(UiError error)
            {
            	if(m_context != null)
				{
					String errMsg = "errorMsg:" + error.errorMessage
							+ "errorDetail:" + error.errorDetail;
					Toast.makeText(m_context, errMsg, Toast.LENGTH_LONG).show();
				}
            	if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_FAIL);
                }
            }
        };
		
		mTencent.shareToQQ((Activity) m_context, params, m_responsesListener);
		result = true;
		return result;
	}
	
	/**
	 * 分享url到qq好友(包含首页图片可以为空,pic是本地地址)
	 * @param pic
	 * @param title
	 * @param content
	 * @param url
	 * @return
	 */
	public boolean sendUrlToQQ(String pic, String title, String content,
			String url) {
		// Only QQ's presence is checked; title, content and url are passed unchecked.
		boolean result = false;
		
		if(!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME)) 
		{
			LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
			return result;
		}
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1);//分享的图文类型
		params.putString("title", title);// 标题
		params.putString("summary", content);//摘要
		params.putString("targetUrl", url);//内容地址
		// Unlike the Qzone shares, the image goes in as a single string, and only when it is
		// non-empty.
		if (pic != null && pic.length() > 0){
			params.putString("imageUrl", pic);
		}
		m_responsesListener = null;
        m_responsesListener = new IUiListener () {

            @Override
            public void onCancel()
            {
                if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_CANCEL);
                }
            }

            @Override
            public void onComplete(Object result)
            {
                // Same result handling as the other share methods: a missing "ret" counts as -1
                // and reports SEND_FAIL.
                final JSONObject response=(JSONObject)result;
                int rCode = -1;
				try {
					rCode = response.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(rCode == 0 && m_context != null)
				{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_SUCCESS);
	                }
				}else{
					if(m_sendListener != null)
	                {
	                	m_sendListener.sendComplete(SEND_FAIL);
	                }
				}
            }

            @Override
            public void onError(UiError error)
            {
            	if(m_context != null)
				{
					String errMsg = "errorMsg:" + error.errorMessage
							+ "errorDetail:" + error.errorDetail;
					Toast.makeText(m_context, errMsg, Toast.LENGTH_LONG).show();
				}
            	if(m_sendListener != null)
                {
                	m_sendListener.sendComplete(SEND_FAIL);
                }
            }
        };
		
		mTencent.shareToQQ((Activity) m_context, params, m_responsesListener);
		result = true;
		return result;
	}
	/**
	 * The hosting Activity must call this from its own onActivityResult. Only these three request
	 * codes are forwarded, to the latest listener; any other code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode)
		{
			case 10103:
			case 10104:
			case 11101:
				Tencent.onActivityResultData(requestCode, resultCode, data, m_responsesListener);
				break;
				
		}
	}
	/**
	 * 显示相应错误信息
	 */
	public void showErrorMessageToast(Context context,int errorCode)
	{
	    // Codes without a case, such as BLOG_INFO_OTHER_ERROR or BLOG_INFO_TOKEN_INVALIDATE, show nothing.
	    if(context != null)
	    {
	        // Each listed code shows a fixed long toast naming the problem.
	        switch(errorCode)
	        {
	        case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:
	            Toast.makeText(context, "还没有安装手机QQ，需要安装后才能分享。", Toast.LENGTH_LONG).show();
	            break;
	        case WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL:
	        	Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
	        	break;
	        case WeiboInfo.BLOG_INFO_IMAGE_IS_NULL:
	        	Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
	        	break;
	        case WeiboInfo.BLOG_INFO_URL_IS_NULL:
	        	Toast.makeText(context, "URL地址出现问题。", Toast.LENGTH_LONG).show();
	        	break;
	        case WeiboInfo.BLOG_INFO_VIDEO_IS_NULL:
	        	Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
	        	break;
	        case WeiboInfo.BLOG_INFO_THUMB_ERROR:
	        	Toast.makeText(context, "缩略图出现问题。", Toast.LENGTH_LONG).show();
	        	break;
	        default:
	            break;
	        }
	    }
	}
	
	
	/**
     * 绑定QQ空间的回调
     */
    public interface BindQzoneCallback
    {
        /**
         * success gets the token, the expiry as text, the openid and the nickname; it is called on
         * the thread that handled the login result.
         */
        public void success(String token, String expires, String weiboId, String nickName);
        public void fail();
    }
    /**
     * qq空间分享或发布回调
     *
     */
    public interface SendQzoneListener
    {
        abstract public void uploadSuccess();
        abstract public void uploadFail();
    }
    /**
     * qq的分享和qq空间的分享和发布回调
     *
     */
    public interface SendQQorQzoneCompletelistener
    {
        /**
         * errCode is one of SEND_SUCCESS, SEND_CANCEL or SEND_FAIL.
         */
        abstract public void sendComplete(int errCode);
    }
    /**
     * 清除所有数据
     */
    public void clear()
    {
        // Closes any open spinner so it does not outlive this object.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // After this, bindQzoneWithSDK takes its null-SDK branch and reports fail with BLOG_INFO_OTHER_ERROR.
        mTencent = null;
        m_callback = null;
        m_sendListener = null;
        // Only a request for collection; the call returns without waiting for one.
        System.gc();
    }
    
    
}
