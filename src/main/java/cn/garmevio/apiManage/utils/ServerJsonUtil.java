/*
 * Wraps request parameters in a signed JSON envelope, sends it over HTTP with NetCore2, and
 * returns the response body as text or null. jointParams builds the envelope from the version, OS
 * type, current time in milliseconds, app name, an is_enc flag of 0, a signature and the
 * parameters. For GET it turns the envelope into a URL whose req query value is the Base64 of the
 * envelope. The POST forms URL-encode the envelope text into a single req form field. The second
 * post overload signs into an envelope supplied by the caller.
 */
package cn.garmevio.apiManage.utils;

import android.util.Base64;
import android.util.Pair;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ServerJsonUtil {
    private static final String TAG = "ServerJson";

    /**
     * 网络请求get
     */
    public static String get(String api, String apiVer, String app_name, JSONObject paramJson){
        String result = null;

        NetCore2 netCore = new NetCore2();
        String params = jointParams(HttpMethod.GET, api, apiVer, app_name, paramJson);
        NetCore2.NetMsg msg = netCore.HttpGet(params);
        if (msg != null && msg.m_data != null){
            result = new String(msg.m_data);
        }

        return result;
    }

    /**
     * 网络请求 post
     */
    public static String post(String api, String apiVer, String app_name, JSONObject paramJson){
        String result = null;
        String params = jointParams(HttpMethod.POST, api, apiVer, app_name, paramJson);
        HashMap<String, String> param = new HashMap<>();
        // The one-argument URLEncoder.encode uses the platform default encoding.
        param.put("req", URLEncoder.encode(params));

        NetCore2 net = new NetCore2();
        // Posts to the bare api address. The signed envelope travels only in the req field.
        NetCore2.NetMsg msg = net.HttpPost(api, param, null);
        if (msg != null && msg.m_data != null){
            result = new String(msg.m_data);
        }
        return result;
    }

    public enum HttpMethod{
        GET, POST
    }

    public static String jointParams(HttpMethod httpMethod, String api, String apiVer, String app_name, JSONObject paramJson){
        String result = null;

        JSONObject jsonObject = new JSONObject();
        try {
            if (paramJson == null){
                paramJson = new JSONObject();
            }
            // The signature is the MD5 of the parameter JSON text wrapped in "poco_" and "_app",
            // with the first 5 and last 8 characters dropped. For a 32-character hex digest this
            // keeps the 19 characters at indices 5 to 23.
            String sign = "poco_" + paramJson.toString() + "_app";
            String sign_before = CommonUtils.Encrypt("MD5", sign);
            String sign_after = sign_before.substring(5, sign_before.length() - 8);

            jsonObject.put("version", apiVer);
            jsonObject.put("os_type", "android");
            jsonObject.put("ctime", System.currentTimeMillis());
            jsonObject.put("app_name", app_name);
            jsonObject.put("is_enc", 0);
            jsonObject.put("sign_code", sign_after);
                jsonObject.put("param", paramJson);

            result = jsonObject.toString();
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Only GET turns the envelope into a URL. POST returns the JSON text, which post then
        // URL-encodes itself.
        if (HttpMethod.POST != httpMethod){
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            Pair<String, String> reqPair = new Pair<>("req", result);
            paramsList.add(reqPair);

            result = makeGetUrlWithBase64(api, paramsList, true);
        }
        return result;
    }

    private static String makeGetUrlWithBase64(String url, ArrayList<Pair<String, String>> list, boolean need_base64) {
        if (list != null) {
            // 拼接url
            if (!url.contains("?")) {
                url = url + "?";
            } else {
                if (!url.endsWith("&")) {
                    url = url + "&";
                }
            }
            try {
                for (int i = 0; i < list.size(); i++) {
                    Pair p = list.get(i);
                    if (i != 0) url = url + "&";
                    if (need_base64) url = url + p.first + "=" + URLEncoder.encode(new String(Base64.encode(((String) p.second).getBytes(), Base64.NO_WRAP)));
                    else url = url + p.first + "=" + p.second;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 网络请求post方法
     */
    public static String post(String post, JSONObject postJson, JSONObject paramJson){
        String result = null;

        try {

            if (paramJson == null){
                paramJson = new JSONObject();
            }
            // Uses the same signature rule as jointParams, computed over the parameter JSON text.
            String sign = "poco_" + paramJson.toString() + "_app";
            String sign_before = CommonUtils.Encrypt("MD5", sign);
            String sign_after = sign_before.substring(5, sign_before.length() - 8);
            postJson.put("sign_code", sign_after);
            postJson.put("param", paramJson);
        }catch (Throwable e){
            e.printStackTrace();
        }

        String temp = postJson.toString();

        final NetCore2 netCore2 = new NetCore2();
        HashMap<String, String> map = new HashMap<>();
        map.put("req", URLEncoder.encode(temp));
        NetCore2.NetMsg msg = netCore2.HttpPost(post, map, null);
        if (msg != null && msg.m_data != null){
            result = new String(msg.m_data);
        }

        return result;
    }

}
