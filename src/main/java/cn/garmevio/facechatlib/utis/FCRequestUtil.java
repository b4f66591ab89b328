/*
 * Wraps server calls with one automatic token refresh: post and get forward to ServerJsonUtil, and
 * when the reply's code field equals LOG_EXPIRE_CODE they read the stored user id and refresh
 * token through FCTagMgr, call refreshToken and repeat the request once. refreshToken builds a
 * signed body with jointParams, sends it through FCNetCore.HttpPost and, on success, stores the
 * new info through FCLoginBiz. When the refresh fails, callers get a synthetic JSON reply with the
 * expiry code and message in place of the server reply.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCRefreshTokenInfo;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FCRequestUtil
{
    /**
     * Compared with the integer code field of a server reply to trigger a refresh, and put into
     * the synthetic failure reply.
     */
    public static final int LOG_EXPIRE_CODE = 205; // 登录过期
    public static final String LOG_EXPIRE_MSG = "the refresh_token is invalid";
    /**
     * 回调
     */
    public interface OnRequestCallBack
    {
        void onRequestFail();
        void onRequestSuccess(String result);
        void onRequestStart();
        void onRequestProgress();
    }

    public static String refreshToken(Context ctx, String user_id, String refresh_token) {
        // Returns null with no network call when the context is null or either the id or the token
        // is empty.
        if (!StringUtils.isEmpty(user_id) && !StringUtils.isEmpty(refresh_token) && ctx != null){
            FCBizConfig bizConfig = FCBizConfig.getInstance();

            JSONObject paramJson = new JSONObject();
            try
            {
                paramJson.put("user_id", user_id);
                paramJson.put("refresh_token", refresh_token);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            FCNetCore handler = new FCNetCore();
            HashMap<String, String> headerParam = new HashMap<>();
            // For POST, jointParams returns the signed JSON envelope itself rather than a URL.
            String url = jointParams(ServerJsonUtil.HttpMethod.POST, bizConfig.getRefreshTokenUri(), bizConfig.getApiVer(), bizConfig.getAppName(), paramJson);
            headerParam.put("req", URLEncoder.encode(url));

            // This three-argument overload takes the map as bodyParam with no form data, so the
            // body is the urlencoded pair req=<encoded JSON> and no extra headers are sent.
            FCNetCore.NetMsg msg = handler.HttpPost(bizConfig.getRefreshTokenUri(), headerParam, null);
            if (msg != null && msg.m_data != null){
                String result = new String(msg.m_data);
                FCRefreshTokenInfo fcRefreshTokenInfo = FCRefreshTokenInfo.decodeRefreshToken(result);
                // Only code 0 with a non-empty access token counts as success; any other reply, or
                // a null NetMsg or body, falls through to null.
                if (fcRefreshTokenInfo != null && fcRefreshTokenInfo.code == 0 && !StringUtils.isEmpty(fcRefreshTokenInfo.access_token)) {
                    FCLoginBiz.refreshUsrInfo(ctx, fcRefreshTokenInfo);
                    return fcRefreshTokenInfo.access_token;
                }
            }
        }

        return null;
    }

    /**
     * Wraps paramJson, or an empty object when it is null, in an envelope with version, os_type,
     * ctime, app_name, is_enc 0, sign_code and the param object.
     */
    public static String jointParams(ServerJsonUtil.HttpMethod method, String uri, String version, String appName, JSONObject paramJson)
    {
        String params = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            if (paramJson == null){
                paramJson = new JSONObject();
            }
            // The sign code is an MD5 digest of the param JSON text with fixed text added on each
            // side.
            String temp = "poco_" + paramJson.toString() + "_app";
            String signCode1 = CommonUtils.Encrypt("MD5", temp);
            // Drops the first 5 and last 8 characters of the digest string; a 32-character digest
            // leaves 19.
            String signCode = signCode1.substring(5, signCode1.length() - 8);

            jsonObj.put("version", version);
            jsonObj.put("os_type", "android");
            jsonObj.put("ctime", System.currentTimeMillis());
            jsonObj.put("app_name", appName);
            jsonObj.put("is_enc", 0);
            jsonObj.put("sign_code", signCode);
            jsonObj.put("param", paramJson);

            // Any failure above leaves params null.
            params = jsonObj.toString();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        // For any method other than POST, the envelope is turned into the req query parameter on
        // uri.
        if (method != ServerJsonUtil.HttpMethod.POST){
            ArrayList<Pair<String, String>> paras = new ArrayList<>();
            Pair<String, String> pair = new Pair<>("req", params);
            paras.add(pair);
            params = makeGetUrlWithBase64(uri, paras, true);
        }

        return params;
    }

    private static String makeGetUrlWithBase64(String url, ArrayList<Pair<String, String>> params, boolean afterBaseEnc)
    {
        if(params != null)
        {
            if(!url.contains("?"))
            {
                url += "?";
            }
            else if(!"&".equals(url.substring(url.length() - 1)))
            {
                url += "&";
            }

            try
            {
                for(int i = 0; i < params.size(); i++)
                {
                    Pair<String, String> p = params.get(i);
                    if(i != 0)
                    {
                        url += "&";
                    }
                    if(afterBaseEnc)
                    {
                        // Each value is Base64-encoded without line breaks and then URL-encoded,
                        // since Base64 output can contain '+', '/' and '='.
                        url += p.first + "=" + URLEncoder.encode(new String(Base64.encode(p.second.getBytes(), Base64.NO_WRAP)));
                    }
                    else
                    {
                        url += p.first + "=" + p.second;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String post(Context ctx, String uri, String version, String appName, JSONObject paramJson){
        String data = ServerJsonUtil.post(uri, version, appName, paramJson);
        if (data != null){
            try
            {
                JSONObject respObj = new JSONObject(data);

                // A reply with no code field counts as 0 and is returned unchanged.
                int respCode = 0;
                if (respObj.has("code")){
                    respCode = respObj.getInt("code");
                }

                if (respCode == LOG_EXPIRE_CODE){ // 需要重新登录, 刷新token
                    // User id and refresh token are read from the values FCTagMgr keeps for this
                    // context.
                    String user_id = FCTagMgr.GetTagValue(ctx, FCTags.USER_ID);
                    String fresh_token = FCTagMgr.GetTagValue(ctx, FCTags.REFRESH_TOKEN);
                    String new_access_token = refreshToken(ctx, user_id, fresh_token);

                    // A failed refresh replaces the reply with a JSON object of LOG_EXPIRE_CODE
                    // and LOG_EXPIRE_MSG, so callers read the expiry the same way as a server
                    // reply.
                    if (new_access_token == null){
                        JSONObject errorJsonObj = new JSONObject();
                        errorJsonObj.put("code", LOG_EXPIRE_CODE);
                        errorJsonObj.put("message", LOG_EXPIRE_MSG);
                        data = errorJsonObj.toString();
                    } else {
                        // 刷新token成功之后, 需要重新post请求数据
                        if (paramJson.has(FCTags.ACCESS_TOKEN)){
                            // The new token overwrites the one in paramJson, the caller's own
                            // object, before the single retry; the retry's reply is returned as
                            // is, even if it again carries 205.
                            paramJson.put(FCTags.ACCESS_TOKEN, new_access_token);
                            data = ServerJsonUtil.post(uri, version, appName, paramJson);

                        } else if (!paramJson.has(FCTags.ACCESS_TOKEN)){
                            // Without an access token entry the same params are sent again
                            // unchanged.
                            data = ServerJsonUtil.post(uri, version, appName, paramJson);
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                // A reply that isn't a JSON object, or a code that can't be read as an integer,
                // lands here and the original reply text is returned.
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Same refresh-and-retry flow as post, with both the request and the retry going through
     * ServerJsonUtil.get.
     */
    public static String get(Context ctx, String uri, String version, String appName, JSONObject paramJson){
        String data = ServerJsonUtil.get(uri, version, appName, paramJson);
        if (data != null){
            try
            {
                JSONObject respObj = new JSONObject(data);

                int respCode = 0;
                if (respObj.has("code")){
                    respCode = respObj.getInt("code");
                }

                if (respCode == LOG_EXPIRE_CODE){ // 需要重新登录, 刷新token
                    String user_id = FCTagMgr.GetTagValue(ctx, FCTags.USER_ID);
                    String fresh_token = FCTagMgr.GetTagValue(ctx, FCTags.REFRESH_TOKEN);
                    String new_access_token = refreshToken(ctx, user_id, fresh_token);

                    if (new_access_token == null){
                        JSONObject errorJsonObj = new JSONObject();
                        errorJsonObj.put("code", LOG_EXPIRE_CODE);
                        errorJsonObj.put("message", LOG_EXPIRE_MSG);
                        data = errorJsonObj.toString();
                    } else {
                        // 刷新token成功之后, 需要重新请求数据
                        if (paramJson.has(FCTags.ACCESS_TOKEN)){
                            paramJson.put(FCTags.ACCESS_TOKEN, new_access_token);
                            data = ServerJsonUtil.get(uri, version, appName, paramJson);

                        } else if (!paramJson.has(FCTags.ACCESS_TOKEN)){
                            data = ServerJsonUtil.get(uri, version, appName, paramJson);
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        return data;
    }
}
