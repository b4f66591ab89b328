/*
 * Connects the app to Facebook in two ways. A browser OAuth flow returns the access token in the
 * redirect fragment, and raw Graph API calls over NetCore2 then fetch the profile and friend list
 * and upload photos. The Facebook SDK share dialog is used for photos and links. Binding runs
 * through onActivityResult: the callback bundle sets the token, a worker thread fetches the
 * profile, and a main-thread handler reports to the BindFacebookCallback. Any other activity
 * result goes to the SDK CallbackManager, which delivers share outcomes to the FacebookCallback
 * registered by the two send methods. Failures are reported by setting LAST_ERROR, which
 * showErrorMessageToast can turn into a toast.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one account's token, user id and name, the tags waiting for the next post and the last
 * send error text; m_context, m_net, m_accessToken and LAST_ERROR are not declared here and come
 * from BaseBlog.
 */
public class FacebookBlog extends BaseBlog
{
    private static final String	TAG						= "FacebookBlog";

    /**
     * Result codes passed to FaceBookSendCompleteCallback.sendComplete by the share dialog
     * callbacks.
     */
    public static final int	RESULT_SUCCESS			= 0;
    public static final int	RESULT_CANCEL			= 1;
    public static final int	RESULT_FAIL				= 2;

    /**
     * Package name checked with Tools.checkApkExist before either SDK share dialog is shown.
     */
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public final static String CONSUMER_KEY = BlogConfig.FACEBOOK_CONSUMER_KEY;
    public final static String CONSUMER_SECRECT = BlogConfig.FACEBOOK_CONSUMER_SECRET;

    /**
     * Redirect URI placed in the authorize URL; DecodeUrl only accepts URLs that start with it.
     */
    public static final String CONSUMER_CALLBACK = BlogConfig.FACEBOOK_CALLBACK_URL;

    protected String			m_userName;
    /**
     * Tags value used by the next SendMsg only; SendMsg clears it once added.
     */
    private String				m_facebookAtPeople;
    /**
     * Message text of the last Graph error seen by SendMsg; it is not cleared on success, so read
     * it only after a failed send.
     */
    private String				m_errorMessage;
    /**
     * Binding progress dialog; it is dismissed before a new one is shown, when the bind worker
     * reports back, and in clear().
     */
    private ProgressDialog		m_progressDialog;
    
    
    private BindFacebookCallback m_callback;
    
    /**
     * Forwards non-bind activity results to the SDK so the share callbacks fire; clear() sets it
     * to null, after which nothing is forwarded.
     */
    private CallbackManager m_callbackManager;
    private ShareDialog m_shareDialog;
    /**
     * The share callback most recently built; each send call replaces it.
     */
    private FacebookCallback<Sharer.Result> m_shareCallback;
    
    public void setUserId(String userId) {
        this.userId = userId;
        
    }
    /**
     * Set from the profile id by GetUserInfo and again by the bind worker.
     */
    private String userId;
    
    public String getUserId() {
       return this.userId;
    }
    
    /**
     * Initialises the SDK with the application context before creating the CallbackManager that
     * the share methods register against.
     */
    public FacebookBlog(Context context)
    {
        super(context);
        m_blogType = WeiboInfo.BLOG_FACEBOOK;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        m_callbackManager = CallbackManager.Factory.create();
    }
    
    public  void setBindFacebookCallback(BindFacebookCallback callback){
        m_callback = null;
        m_callback = callback;    
    }
    
    public void setAtPeople(String atPeople)
	{
		m_facebookAtPeople = atPeople;
	}

    @Override
    public String GetAuthorizeUrl()
    {
        // Builds an implicit-grant authorize URL: response_type=token makes the token come back in
        // the redirect URL fragment, which DecodeUrl parses. The consumer key is URL-decoded
        // first, while the callback URL is inserted as is.
        String url = "https://www.facebook.com/dialog/oauth?" + "client_id=" + URLDecoder.decode(CONSUMER_KEY)
                + "&redirect_uri=" + CONSUMER_CALLBACK + "&response_type=token&scope=publish_actions";
        
        Log.i(TAG, "authorize:" + url);
        return url;
    }

    /**
     * Returns the fragment parameters of a redirect URL as a Bundle. It returns null when the URL
     * is null, does not start with CONSUMER_CALLBACK or has no '#'. For example, CONSUMER_CALLBACK
     * + "#a=1&b=2" splits into two parts, and "a=1&b=2" is passed to BaseBlog.DecodeParams.
     */
    public static Bundle DecodeUrl(String url)
    {
        Log.i(TAG, "decode url");
        Bundle bundle = null;
        if (url != null && url.startsWith(CONSUMER_CALLBACK))
        {
            // Only the text between the first and second '#' is used; anything after a further '#'
            // is dropped.
            String[] documentParts = url.split("#");
            if (documentParts.length >= 2)
            {
                bundle = BaseBlog.DecodeParams(documentParts[1]);
            }
        }
        return bundle;
    }

    @Override
    public boolean SetCallbackParams(Bundle bundle)
    {
        if (bundle != null)
        {
            SetAccessToken(bundle.getString("access_token"));
            SetExpiresIn(bundle.getString("expires_in"));
        }
        boolean result = false;
        if (m_accessToken != null && !m_accessToken.equals(""))
        {
            result = true;
        }
        else
        {
            // An empty token is reset to null so later checks see no token at all.
            m_accessToken = null;
        }
        return result;
    }

    /**
     * Performs a blocking HTTP GET of /me with the current token, so onActivityResult calls it off
     * the main thread. On success it records the id through setUserId and returns the id, name and
     * link. A Graph error maps its code through GetBlogState into LAST_ERROR. An empty body or any
     * parse failure, including a missing field, ends with BLOG_INFO_OTHER_ERROR.
     */
    @Override
    public UserInfo GetUserInfo()
    {
        String url = "https://graph.facebook.com/me?access_token=" + GetAccessToken();
        NetCore2.NetMsg msg = m_net.HttpGet(url);
        String info = Tools.networkResponseToString(msg);
        if(info != null && !info.equals(""))
        {
            try
            {
                Object json = new JSONTokener(info).nextValue();
                // A top-level JSON array or string fails this cast and lands in the catch block.
                JSONObject jsonObject = (JSONObject)json;
                if (jsonObject.has("error"))
                {
                    int errorNum = jsonObject.getJSONObject("error").getInt("code");
                    LAST_ERROR = GetBlogState(errorNum);
                    return null;
                } else
                {
                    UserInfo userInfo = new UserInfo();
                    userInfo.m_blogType = m_blogType;
                    userInfo.m_id = jsonObject.getString("id");
                    setUserId(jsonObject.getString("id"));
                    userInfo.m_name = jsonObject.getString("name");
                    
                    // The profile link, not a picture URL, is stored as the head URL.
                    userInfo.m_headUrl = jsonObject.getString("link");
                    return userInfo;
                }
            }
            catch(Throwable e)
            {
                Log.e(TAG, "JsonException", e);
            }
        }
        LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
        return null;
    }
    

    /**
     * Uploads to /me/photos by multipart POST. The title becomes the message, or "facebook" when
     * null. Content is sent as the data of the "source" form part, with a file name from
     * NetCore2.GetSubFileName, and any pending tags are added once. Returns the raw response text,
     * or null when the response holds a Graph error, whose message and mapped code are recorded.
     */
    @Override
    public String SendMsg(String title, String content, Float latitude, Float longitude)
    {
        String msgUrl = "https://graph.facebook.com/me/photos";
        String msg = title;
        if (msg == null)
        {
            msg = "facebook";
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", URLDecoder.decode(GetAccessToken()));
        paramsMap.put("message", msg);
        if(m_facebookAtPeople != null && m_facebookAtPeople.length() >0){
            paramsMap.put("tags", m_facebookAtPeople);
            // Cleared after use so the tags apply to a single post.
            m_facebookAtPeople = null;
        }
        List<NetCore2.FormData> files = new ArrayList<NetCore2.FormData>();
        if(content != null){
            NetCore2.FormData temp = new NetCore2.FormData();
            temp.m_data = content;
            temp.m_name = "source";
            temp.m_filename = NetCore2.GetSubFileName(content);
            files.add(temp);
        }
        // A fresh NetCore2 is used here rather than the inherited m_net.
        NetCore2 netCore = new NetCore2();
        NetCore2.NetMsg netMsg = netCore.HttpPost(msgUrl, paramsMap, files);
        String info = null;
        if(netMsg != null){
            info = Tools.networkResponseToString(netMsg);
            if(info != null && !info.equals(""))
            {
                try
                {
                    Object json = new JSONTokener(info).nextValue();
                    JSONObject jsonObject = (JSONObject)json;
                    if (jsonObject.has("error"))
                    {
                        int errorNum = jsonObject.getJSONObject("error").getInt("code");
                        m_errorMessage = jsonObject.getJSONObject("error").getString("message");
                        LAST_ERROR = GetBlogState(errorNum);
                        // Clearing info makes an error response return null, which is the failure
                        // signal to callers.
                        info = null;
                    }
                }
                catch(Throwable e)
                {
                    // A body that is not a JSON object ends here and is still returned as the
                    // success text.
                    System.out.println("Exception : "+e.getMessage());
                }

            }
        }
        else
        {
            // Only a null NetMsg sets LAST_ERROR; an empty body is returned without setting it.
            LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
        }
        return info;
    }

    public String getSendErrorMessage(){
        return m_errorMessage;
    }
    
    /**
     * Requests one page of friends with limit=listCount and offset=offset; offset 20 with
     * listCount 10 asks for entries 20 to 29. Each entry's id, name, username and nested
     * picture.data.url go into a UserInfo. Returns null on an empty body, a Graph error or any
     * parse failure, but only the Graph error sets LAST_ERROR. A missing field in one entry
     * discards the whole page.
     */
    @Override
    public IdolInfos GetIdolList(int offset, int listCount)
    {
        String url = "https://graph.facebook.com/me/friends?" + "fields=id,first_name,name,username,picture" + "&limit="
                + listCount + "&offset=" + offset + "&access_token=" + GetAccessToken();
        NetCore2.NetMsg msg = new NetCore2().HttpGet(url);
        String friendsInfo = Tools.networkResponseToString(msg);
        Log.i(TAG, "friednsInfo:" + friendsInfo);
        if(friendsInfo == null || friendsInfo.equals("") )
            return null;
        try
        {
            Object json = new JSONTokener(friendsInfo).nextValue();
            JSONObject jsonObject = (JSONObject)json;
            if (jsonObject.has("error"))
            {
                int errorNum = jsonObject.getJSONObject("error").getInt("code");
                LAST_ERROR = GetBlogState(errorNum);
                return null;
            }
            IdolInfos infos = new IdolInfos();
            infos.m_infos = new ArrayList<UserInfo>();

            JSONArray friendsList = jsonObject.getJSONArray("data");
            
            for (int i = 0; i < friendsList.length(); i++)
            {
                UserInfo userInfo = new UserInfo();
                JSONObject jObject = (JSONObject)friendsList.get(i);
                userInfo.m_id = jObject.getString("id");
                userInfo.m_name = jObject.getString("name");
                userInfo.m_nickname = jObject.getString("username");
                // The picture URL sits two objects deep, under picture then data.
                userInfo.m_headUrl = jObject.getJSONObject("picture").getJSONObject("data").getString("url");
                userInfo.m_blogType = m_blogType;
                infos.m_infos.add(userInfo);

                Log.i(TAG, "id:" + userInfo.m_id + "name:" + userInfo.m_name + "nickName:" + userInfo.m_nickname
                        + "headUrl" + userInfo.m_headUrl);
            }
            
            return infos;
        }
        catch(Throwable e)
        {
            Log.e(TAG, "JsonObject", e);
        }
        return null;
    }
    
    

    /**
     * Maps a Graph error code to a WeiboInfo state. 190, 21314, 21315, 21317 and 21332 give
     * BLOG_INFO_TOKEN_INVALIDATE, 506 gives BLOG_INFO_REPEAR_CONTENT and 2500 gives
     * BLOG_INFO_SSL_ERROR. Every other code, including 0, gives BLOG_INFO_OTHER_ERROR. For
     * example, an error object with code 21332 sets LAST_ERROR to BLOG_INFO_TOKEN_INVALIDATE.
     */
    public int GetBlogState(int errorNum)
    {
        int result = 0;
        switch (errorNum)
        {
        case 190:
        case 21314:
        case 21315:
        case 21317:
        case 21332:
            result = WeiboInfo.BLOG_INFO_TOKEN_INVALIDATE;
            break;
            
        case 506:
        	result = WeiboInfo.BLOG_INFO_REPEAR_CONTENT;
            break;

        case 2500:
            result = WeiboInfo.BLOG_INFO_SSL_ERROR;
            break;
            
        default:
            result = WeiboInfo.BLOG_INFO_OTHER_ERROR;
            break;
        }
        return result;
    }
    
    
    // 绑定Facebook回调
    public interface BindFacebookCallback {

        /**
         * Called on the handler's thread with the token, id and name, only when all three are
         * non-empty.
         */
        public void success(String accessToken, String userId, String userName);
        /**
         * Called when the bundle yields no token, or when the profile fetch leaves the id or name
         * empty.
         */
        public void fail();

    }
    
    /**
     * Handles a bind result only when the request code equals bindRequestCode, the result is
     * RESULT_SIGNED_IN and the _BLOG_TYPE_ extra is BLOG_FACEBOOK. Every other result goes to the
     * CallbackManager so share dialogs can report back. The owning Activity must forward its
     * onActivityResult here for either path to work.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, int bindRequestCode)
    {
        if (requestCode == bindRequestCode && resultCode == WeiboWebActivity.RESULT_SIGNED_IN && data.getIntExtra("_BLOG_TYPE_", 0) == WeiboInfo.BLOG_FACEBOOK)
        {
            if (SetCallbackParams(data.getExtras()))
            {
                
                
                // A dialog left over from an earlier bind is dismissed so only one is shown.
                if(m_progressDialog != null) {
                    m_progressDialog.dismiss();
                    m_progressDialog = null;
                }
                
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setCancelable(false);
                m_progressDialog.setMessage("绑定中...");
                m_progressDialog.show();
                
                // Bound to the thread calling onActivityResult, normally the main thread; the
                // posted runnable runs there, where the dialog and callback work is done.
                final Handler handler = new Handler();
                
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        
                        UserInfo userInfo = GetUserInfo();
                        
                        if (userInfo != null){
                        
                            // These fields are only overwritten when the fetch succeeds.
                            userId = userInfo.m_id;
                            m_userName = userInfo.m_name;
                        } 
                        
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                

                                if(m_progressDialog != null) {
                                    m_progressDialog.dismiss();
                                    m_progressDialog = null;
                                }
                                
                                // Success needs a token, id, name and a registered callback.
                                // Without a callback, LAST_ERROR is set and nothing is reported.
                                if (m_accessToken != null && m_accessToken.length() > 0 &&
                                        userId !=null && userId.length() > 0 &&
                                        m_userName != null && m_userName.length() > 0 && m_callback != null) 
                                {
                                    m_callback.success(m_accessToken, userId, m_userName);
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
                // The bundle gave no usable token, so binding fails at once, with no dialog and no
                // thread.
                LAST_ERROR = WeiboInfo.BLOG_INFO_OTHER_ERROR;
                if(m_callback != null) {
                    m_callback.fail();
                }
            }
        } else {
            if(m_callbackManager != null) {
                m_callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    
    /**
     * Receives RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL; the second argument is the exception
     * text for RESULT_FAIL and null otherwise.
     */
    public interface FaceBookSendCompleteCallback 
    {
        public void sendComplete(int result, String errCode);
    }
    /**
     * 使用sdk分享图片到facebook
     * 
     * @param bmp 要分享的图片
     * @param callback 分享的结果消息
     * @returns 是否已弹出分享对话框
     */
    @SuppressWarnings("deprecation")
    public boolean sendPhotoToFacebookBySDK(Bitmap bmp, final FaceBookSendCompleteCallback callback) 
    {
        boolean flag = false;
        if (bmp != null && !bmp.isRecycled()) 
        {
            m_shareCallback = null;
            m_shareCallback = new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onCancel() {
                    if(callback != null) {
                        callback.sendComplete(RESULT_CANCEL, null);
                    }
                }
        
                @Override
                public void onError(FacebookException error) {
                    if(callback != null) {
                        callback.sendComplete(RESULT_FAIL, error.toString());
                    }
                }
        
                @Override
                public void onSuccess(Sharer.Result result) {
                    if(callback != null) {
                        callback.sendComplete(RESULT_SUCCESS, null);
                    }
                }
            };
            
            // The dialog needs an Activity; any other Context type throws ClassCastException on
            // this cast.
            m_shareDialog = new ShareDialog((Activity)m_context);
            // Registering with m_callbackManager is what lets onActivityResult route the dialog's
            // result to m_shareCallback.
            m_shareDialog.registerCallback(m_callbackManager, m_shareCallback);
            
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
            List<SharePhoto> photoList = new ArrayList<SharePhoto>();
            photoList.add(photo);
            SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photoList).build();

            // Sharing requires both the Facebook app to be installed and the SDK to accept the
            // content type. Either failing gives BLOG_INFO_CLIENT_NO_INSTALL.
            if(Tools.checkApkExist(m_context,FACEBOOK_PACKAGE_NAME) && ShareDialog.canShow(SharePhotoContent.class)) {
                m_shareDialog.show(content);
                // Only the dialog has been shown at this point; the share outcome arrives later
                // through callback.
                flag = true;
            } else {
                // No dialog is shown, so callback is never invoked; the caller reads LAST_ERROR
                // instead.
                m_shareCallback = null;
                LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
            }
            
            
        }
        else
        {
            // A null or recycled bitmap gives BLOG_INFO_IMAGE_IS_NULL, and no dialog is built.
            LAST_ERROR = WeiboInfo.BLOG_INFO_IMAGE_IS_NULL;
        }
        return flag;
    }
    
    
    /*
     * 使用sdk分享链接消息到facebook
     */
    @SuppressWarnings("deprecation")
    public boolean sendUrlToFacebookBySDK(String title, String description, String url, final FaceBookSendCompleteCallback callback) 
    {
        
        
        // Needs a non-empty url and title, while description may be null. If either is missing,
        // LAST_ERROR becomes BLOG_INFO_CONTEXT_IS_NULL, which the toast shows as empty content.
        boolean flag = false;
        if(url != null && url.length() >0 && title != null && title.length() >0) 
        {
            m_shareCallback = null;
            m_shareCallback = new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onCancel() {
                    if(callback != null) {
                        callback.sendComplete(RESULT_CANCEL, null);
                    }
                }
        
                @Override
                public void onError(FacebookException error) {
                    if(callback != null) {
                        callback.sendComplete(RESULT_FAIL, error.toString());
                    }
                }
        
                @Override
                public void onSuccess(Sharer.Result result) {
                    if(callback != null) {
                        callback.sendComplete(RESULT_SUCCESS, null);
                    }
                }
            };
            
            m_shareDialog = new ShareDialog((Activity)m_context);
            m_shareDialog.registerCallback(m_callbackManager, m_shareCallback);
            
            ShareLinkContent content= new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(url))
                    .build();
            
            // The same install and canShow check as the photo path, here for link content.
            if(Tools.checkApkExist(m_context,FACEBOOK_PACKAGE_NAME) && ShareDialog.canShow(ShareLinkContent.class)) {
                m_shareDialog.show(content);
                flag = true;
            } else {
                m_shareCallback = null;
                LAST_ERROR = WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL;
            }
        }
        else
        {
            LAST_ERROR = WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL;
        }
        return flag;
    }
    
    /**
     * Shows a long toast for six share states; any other code, or a null context, shows nothing.
     * Pass LAST_ERROR after a send method returns false to show its reason.
     */
    public void showErrorMessageToast(Context context, int error_code){
        
        if(context != null) {
            String errorCode="";
            switch (error_code) {    
            	
                case WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL:
                    errorCode = "还没有安装Facebook客户端，需要安装后才能分享。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                    
                case WeiboInfo.BLOG_INFO_IMAGE_IS_NULL:
                    errorCode = "图片不存在，请检查图片路径。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                    
                case WeiboInfo.BLOG_INFO_CONTEXT_IS_NULL:
                    errorCode = "内容不能为空。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                
                case WeiboInfo.BLOG_INFO_THUMB_ERROR:
                	errorCode = "缩略图出现问题。";
                	Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                	break;
                	
                case WeiboInfo.BLOG_INFO_VIDEO_IS_NULL:
                	errorCode = "视频不存在，请检查视频路径。";
                	Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                	break;
                	
                case WeiboInfo.BLOG_INFO_URL_IS_NULL:
                    errorCode = "URL地址出现问题。";
                    Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show();
                    break;
                    
    	    	default:
    	    		break;
	    	}
        }
    }
    
    
    /**
     * Releases the dialog and callbacks. m_callbackManager is not recreated, so afterwards
     * onActivityResult no longer forwards non-bind results, and bind results find no callback.
     */
    public void clear() {
        
        if(m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
        m_callback = null;
        m_callbackManager = null;
        m_shareCallback = null;
        // Only a hint to the VM to collect garbage.
        System.gc();
    }
    
}
