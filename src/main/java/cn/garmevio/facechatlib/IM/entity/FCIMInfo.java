/*
 * Turns a server reply into an FCIMInfo that carries the IM access token, key, expiry, token
 * string and identify value. An outer code of 200 copies data.status code and msg into the
 * inherited mCode and mMsg and, only when that status code is 0, reads the optional result keys;
 * an outer 205 copies the code and the top-level message. Null input, any other outer code, or
 * malformed JSON gives null.
 */
package cn.garmevio.facechatlib.IM.entity;

import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FCIMInfo extends FCBaseRespInfo
{
    public String mAccess_token;
    public String mAccess_key;
    public long mExpire_in;
    public String mToken_str;
    public String mIdentify;

    public static FCIMInfo decodeFCIMInfo(String result) {
        FCIMInfo info = null;
        if(result != null) {
            try {
                JSONObject object = new JSONObject(result) ;
                // A missing outer code throws here, so the catch returns null.
                if(object.getInt("code") == 200) {
                    object = object.getJSONObject("data");
                    JSONObject statusObj = object.getJSONObject("status");
                    // The object exists before code and msg are read, so a status without msg
                    // returns an info with mCode set and mMsg null.
                    info = new FCIMInfo();
                    info.mCode = statusObj.getInt("code");
                    info.mMsg = statusObj.getString("msg");
                    if(statusObj.getInt("code") == 0) {
                        // Each result key is optional; an absent one leaves its field null, or 0
                        // for mExpire_in.
                        if(object.has("result")){
                            JSONObject resultObj = object.getJSONObject("result");
                            if (resultObj.has(FCIMInfoEntry.ACCESS_KEY)) {
                                info.mAccess_key = resultObj.getString(FCIMInfoEntry.ACCESS_KEY);
                            }
                            if (resultObj.has(FCIMInfoEntry.ACCESS_TOKEN)) {
                                info.mAccess_token = resultObj.getString(FCIMInfoEntry.ACCESS_TOKEN);
                            }
                            if (resultObj.has(FCIMInfoEntry.EXPIRE_IN)) {
                                info.mExpire_in = resultObj.getLong(FCIMInfoEntry.EXPIRE_IN);
                            }
                            if (resultObj.has(FCIMInfoEntry.IDENTITY)) {
                                info.mIdentify = resultObj.getString(FCIMInfoEntry.IDENTITY);
                            }
                            if (resultObj.has(FCIMInfoEntry.TOKEN_STR)) {
                                info.mToken_str = resultObj.getString(FCIMInfoEntry.TOKEN_STR);
                            }
                        }
                    }
                }
                else if (object.getInt("code") == 205){
                    info = new FCIMInfo();
                    info.mCode = object.getInt("code");
                    info.mMsg = object.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * JSON key names read from data.result.
     */
    public static class FCIMInfoEntry
    {
        public static String ACCESS_TOKEN = "access_token";
        public static String ACCESS_KEY = "access_key";
        public static String TOKEN_STR = "token_str";
        public static String EXPIRE_IN = "expire_in";
        public static String IDENTITY = "identify";
    }

}
