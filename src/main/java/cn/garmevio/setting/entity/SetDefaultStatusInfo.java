/*
 * Parses a server reply whose data result is an integer into a SetDefaultStatusInfo. The envelope
 * fields, DataBean and StatusBean are inherited from DeleteFriendInfo. encodeSetDefaultStatusInfo
 * fills them for top-level code 200. For 205 it sends a logout broadcast and returns null, and it
 * also returns null for any other code.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.contacts.entity.DeleteFriendInfo;
import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设置默认状态
 */
public class SetDefaultStatusInfo extends DeleteFriendInfo{
    private static final String TAG = "SetDefaultStatusInfo";

    /**
     * Returns null for a null or empty strJson, for a 205 code, or for any code other than 200,
     * since out is only created in the 200 branch. Example: data
     * {"status":{"code":0,"msg":""},"result":1} stores result 1, while status code 3 skips reading
     * "result".
     */
    public static SetDefaultStatusInfo encodeSetDefaultStatusInfo(Context context, String strJson){
        SetDefaultStatusInfo out = null;
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                int codeFlag = jsonObject.getInt("code");

                switch (codeFlag){
                    case 200:
                        out = new SetDefaultStatusInfo();
                        DataBean dataBean = null;

                        // Without "data" the envelope is filled and data stays null.
                        if (jsonObject.has("data")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            int code_data = jsonStatus.getInt("code");
                            switch (code_data){
                                // getInt throws when "result" is missing or not numeric; the
                                // exception is caught below.
                                case 0:dataBean.setResult(data.getInt("result"));
                                    break;
                            }
                            dataBean.setStatus(statusBean);
                        }
                        // A missing "message", "client_code" or "ver" throws here, after data was
                        // parsed.
                        out.setCode(jsonObject.getInt("code"));
                        out.setMessage(jsonObject.getString("message"));
                        out.setData(dataBean);
                        out.setClient_code(jsonObject.getInt("client_code"));
                        out.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        // The broadcast is sent before out is set to null, so the caller sees only
                        // null for this code.
                        MsgUtils.sendLogOutBroadCast(context);
                        out = null;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }



}
