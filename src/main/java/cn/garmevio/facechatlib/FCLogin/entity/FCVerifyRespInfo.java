/*
 * Decodes a verification reply into the shared code and message plus a result string. An outer
 * code of 200 reads data.status and also requires a data.result string, 205 keeps the top-level
 * code and "message", and any other code gives null.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCVerifyRespInfo extends FCBaseRespInfo {

    public static class VerifyRespInfoEntry{
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String RESULT = "result";
    }

    /**
     * Taken from data.result rather than from inside status, and stays null on a 205 reply.
     */
    public String mResult;

    @Override
    public String toString() {
        return "FCVerifyRespInfo{"+"msg+"+mMsg+", code=" + mCode +", result+" + mResult+"}";
    }

    public static FCVerifyRespInfo deCodeVerifyRespInfo(String result){
        FCVerifyRespInfo rspInfo = null;
        if(result != null){
            try{
                JSONObject jsonObj = new JSONObject(result);
                if(jsonObj.getInt("code") == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    rspInfo = new FCVerifyRespInfo();
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    rspInfo.mCode = statusObj.getInt(VerifyRespInfoEntry.CODE);
                    rspInfo.mMsg = statusObj.getString(VerifyRespInfoEntry.MSG);
                    // Read even when the inner status code is nonzero; getString throws if data
                    // has no result key.
                    rspInfo.mResult = dataObj.getString(VerifyRespInfoEntry.RESULT);
                }else if(jsonObj.getInt("code") == 205){
                    rspInfo = new FCVerifyRespInfo();
                    rspInfo.mCode = jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    rspInfo.mMsg = jsonObj.getString("message");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return rspInfo;
    }
}
