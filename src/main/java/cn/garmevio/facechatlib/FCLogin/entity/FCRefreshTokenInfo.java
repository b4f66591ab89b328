/*
 * Decodes a token refresh reply into its own code, message and token fields. It does not extend
 * FCBaseRespInfo, so the status lands in code and msg rather than in mCode and mMsg. Only an outer
 * code of 200 produces an object, and its token fields are read from the data.result object when
 * the inner code is 0.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to refresh token
 */
public class FCRefreshTokenInfo{

    /**
     * Inner status code from data.status; 0 means the token fields below were read if a result was
     * present.
     */
    public int code;
    public String msg;
    public String user_id;
    public String access_token;
    public String expire_time;
    public String refresh_token;

    public static FCRefreshTokenInfo decodeRefreshToken(String result){

        FCRefreshTokenInfo tokenInfo = null;
        if(result != null){
            try{
                JSONObject jsonObj = new JSONObject(result);
                // There is no 205 branch, so a 205 reply returns null, like any outer code other
                // than 200.
                if(jsonObj.getInt("code") == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    tokenInfo  = new FCRefreshTokenInfo();
                    tokenInfo.code = statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE);
                    tokenInfo.msg = statusObj.getString(FCRegisterInfo.FCRegisterInfoEntry.MSG);

                    if(statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE) == 0){
                        if(dataObj.has("result")){
                            JSONObject resultObj = dataObj.getJSONObject("result");
                            // Each token key is optional here, unlike in the login decoders, so a
                            // missing one leaves its field null.
                            if(resultObj.has(FCRegisterInfo.FCRegisterInfoEntry.USER_ID)){
                                tokenInfo.user_id = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.USER_ID);
                            }
                            if(resultObj.has(FCRegisterInfo.FCRegisterInfoEntry.ACCESS_TOKERN)){
                                tokenInfo.access_token = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.ACCESS_TOKERN);
                            }
                            if(resultObj.has(FCRegisterInfo.FCRegisterInfoEntry.EXPIRE_TIME)){
                                tokenInfo.expire_time = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.EXPIRE_TIME);
                            }
                            if(resultObj.has(FCRegisterInfo.FCRegisterInfoEntry.REFRESH_TOKEN)){
                                tokenInfo.refresh_token = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.REFRESH_TOKEN);
                            }

                        }
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        return tokenInfo;
    }
}
