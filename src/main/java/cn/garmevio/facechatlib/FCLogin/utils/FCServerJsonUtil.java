/*
 * Builds a signed JSON envelope, sends it through NetCore2, and returns the response body as a
 * String, or null when no body comes back. All three public methods sign param_info the same way:
 * an MD5 of "poco_" + its JSON text + "_app", cut by substring(5, length - 8). get and the first
 * post also fill version, os_type, ctime, app_name and is_enc=0, while the second post adds only
 * sign_code and param to an envelope the caller built. get sends the envelope as one
 * Base64-then-URL-encoded "req" query parameter; both post methods send it URL-encoded as the
 * "req" form field.
 */
package cn.garmevio.facechatlib.FCLogin.utils;

import android.support.v4.util.Pair;
import android.util.Base64;
import android.util.Log;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FCServerJsonUtil
{

	private static final String TAG = "ServerJsonUtil";

    public static String get(String apiUrl,String apiVer,String appName,JSONObject param_info)
    {
        String json_result = null;
        JSONObject postParams = new JSONObject();
        try {

            // A null param_info is replaced by an empty object, so it is signed as "poco_{}_app"
            // and sent as "param":{}.
            if(param_info == null) param_info = new JSONObject();
            String param = "poco_" + param_info.toString() + "_app";
            String sign_code = CommonUtils.Encrypt("MD5", param);
            // Keeps the characters from index 5 up to length - 8, so a 32-character digest becomes
            // its 19 characters at indexes 5 to 23; a digest shorter than 13 characters throws
            // here and lands in the catch below.
            sign_code = sign_code.substring(5,sign_code.length() - 8);
            Log.d(TAG, "post: signCode = " + sign_code);
            postParams.put("version",apiVer);
            postParams.put("os_type","android");
            postParams.put("ctime",System.currentTimeMillis());
            Log.d(TAG, "get: ctime = " + System.currentTimeMillis());
            postParams.put("app_name",appName);
            postParams.put("is_enc",0);
            postParams.put("sign_code",sign_code);

            postParams.put("param",param_info);
            Log.d(TAG, "get: the get param = " + postParams.toString());
        } catch(Throwable e) {
            e.printStackTrace();
        }
        // Failures in the block above are only printed, and the envelope is still sent with
        // whatever fields were put before the failure.
        String postData = postParams.toString();
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        Pair<String, String> temp = new Pair<String, String>("req" , postData);
        pairs.add(temp);
        String url = makeGetUrlWithBase64(apiUrl, pairs, true);
		Log.d(TAG, "get: url -> " + url);
        NetCore2 nc = new NetCore2();
        NetCore2.NetMsg msg = nc.HttpGet(url);
        // The body is decoded with the platform default charset; with no message or no data the
        // method returns null, and a bare status code is only logged.
        if(msg != null && msg.m_data != null) {
            json_result = new String(msg.m_data);
            Log.d(TAG, "get: the result json -> " + json_result);
        }else if (msg != null) {
			Log.d(TAG, "get: the result json -> " + msg.m_stateCode);
		}
        return json_result;
    }

	private static String makeGetUrlWithBase64(String url, ArrayList<Pair<String, String>> infos, boolean get2String) {
		if(infos != null) {
			// A url that already holds "?" gets "&" only if it does not already end with one, so
			// "h?a=1" becomes "h?a=1&req=...".
			if(!url.contains("?")) {
				url += "?";
			}else {
				if(!url.endsWith("&")) {
					url += "&";
				}
			}
			try {
				for(int i = 0; i < infos.size(); i++) {
					Pair<String, String> pair = infos.get(i);
					if(i != 0) {
						url += "&";
					}
					if(get2String) {
						url += pair.first + "=" + URLEncoder.encode(Base64.encodeToString(pair.second.getBytes(), Base64.NO_WRAP));
					}else {
						url += pair.first + "=" + pair.second;
					}
				}
			} catch (Exception e) {
			}
		}

		return url;
	}

    public static String post(String apiUrl,String apiVer,String appName,JSONObject param_info)
    {
        String json_result = null;
        JSONObject postParams = new JSONObject();
        try {

            if(param_info == null) param_info = new JSONObject();
            String param = "poco_" + param_info.toString() + "_app";
            String sign_code = CommonUtils.Encrypt("MD5", param);
            sign_code = sign_code.substring(5,sign_code.length() - 8);
            Log.w(TAG, "post: signCode = " + sign_code);
            postParams.put("version",apiVer);
            postParams.put("os_type","android");
            postParams.put("ctime",System.currentTimeMillis());
            Log.w(TAG, "post: ctime = " + System.currentTimeMillis());
            postParams.put("app_name",appName);
            postParams.put("is_enc",0);
            postParams.put("sign_code",sign_code);

            postParams.put("param",param_info);
			Log.w(TAG, "post: url " + apiUrl);
			Log.w(TAG, "post: the post param = " + postParams.toString());
        } catch(Throwable e) {
            e.printStackTrace();
        }
        String postData = postParams.toString();
        NetCore2 nc = new NetCore2();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("req",URLEncoder.encode(postData));
        NetCore2.NetMsg msg = nc.HttpPost(apiUrl, param, null);
        if(msg != null && msg.m_data != null) {
            json_result = new String(msg.m_data);
			Log.w(TAG, "post: the result json -> " + json_result);
        }
		else if (msg != null) {
			Log.w(TAG, "post: the result json -> " + msg.m_stateCode);
		}
        return json_result;
    }


    /**
     * Adds sign_code and param to the caller's own postParams object. postParams must be non-null:
     * a null makes the puts fail inside the catch, but the toString below then throws outside it.
     */
    public static String post(String apiUrl, JSONObject postParams,JSONObject param_info)
    {
        String json_result = null;

        try {
            if(param_info == null) param_info = new JSONObject();
            String param = "poco_" + param_info.toString() + "_app";
            String sign_code = CommonUtils.Encrypt("MD5", param);
            sign_code = sign_code.substring(5,sign_code.length() - 8);
            postParams.put("sign_code",sign_code);
            postParams.put("param",param_info);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        String postData = postParams.toString();
        NetCore2 nc = new NetCore2();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("req",URLEncoder.encode(postData));
        NetCore2.NetMsg msg = nc.HttpPost(apiUrl, param, null);
        if(msg != null && msg.m_data != null) {
            json_result = new String(msg.m_data);
        }
        return json_result;
    }



}
