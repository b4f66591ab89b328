/*
 * Decodes the server's JSON reply envelope into a status code and message, which the other
 * response types in this package extend. The outer "code" picks the shape: 200 reads code and msg
 * from data.status, 205 reads the top-level code and "message", and any other value yields null.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import org.json.JSONObject;

public class FCBaseRespInfo {

    /**
     * Stays -1 until a decoder fills it; a 205 reply sets it to 205, and a 200 reply sets it to
     * the inner status code.
     */
    public int mCode = -1;
    public String mMsg;
    public String videoChooseAction;

    @Override
    public String toString() {
        return "FCBaseRespInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg +
                '}';
    }

    public static FCBaseRespInfo decodeBaseResponseInfo(String result) {
        FCBaseRespInfo rspInfo = null;
        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.getInt(FCBaseRespInfoEntry.CODE) == 200) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    rspInfo = new FCBaseRespInfo();
                    rspInfo.mCode = statusObj.getInt(FCBaseRespInfoEntry.CODE);
                    rspInfo.mMsg = statusObj.getString(FCBaseRespInfoEntry.MSG);
                } else if (jsonObj.getInt(FCBaseRespInfoEntry.CODE) == 205) {
                    rspInfo = new FCBaseRespInfo();
                    rspInfo.mCode = jsonObj.getInt(FCBaseRespInfoEntry.CODE);
                    rspInfo.mMsg = jsonObj.getString("message");
                }
            } catch (Throwable e) {
                // Because Throwable is caught, any failure, including a missing key, returns null
                // rather than throwing.
                rspInfo = null;
                e.printStackTrace();
            }
        }
        return rspInfo;
    }


    public static final class FCBaseRespInfoEntry {
        public static final String CODE = "code";
        public static final String MSG = "msg";
    }
}
