/*
 * Parses a server reply to a custom-status request into a SetUserStatusInfo, using the envelope,
 * DataBean and StatusBean types inherited from DeleteFriendInfo. encodeSetUserStatusInfo reads the
 * top-level code. For 200 it fills the object, with an integer result taken only when the inner
 * status code is 0. For 205 it sends a logout broadcast and returns null, and any other code gives
 * null as well.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.contacts.entity.DeleteFriendInfo;
import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 设置自定义状态
 */
public class SetUserStatusInfo  extends DeleteFriendInfo {
    private static final String TAG = "SetUserStatusInfo";


    /**
     * Returns null for a null or empty strJson, for a 205 reply, or for any code other than 200,
     * where infor is never created. Example: data {"status":{"code":0,"msg":"ok"},"result":5}
     * stores 5 as the result. A non-zero status code skips reading "result" but still stores the
     * status.
     */
    public static SetUserStatusInfo encodeSetUserStatusInfo(Context context, String strJson){
        SetUserStatusInfo infor = null;
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                int codeFlag = jsonObject.getInt("code");

                switch (codeFlag){
                    case 200:
                        infor = new SetUserStatusInfo();
                        DataBean dataBean = null;

                        // With no "data" key, data stays null but the envelope is still read.
                        if (jsonObject.has("data")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            int code_data = jsonStatus.getInt("code");
                            switch (code_data){
                                // getInt throws when "result" is absent or not numeric; the catch
                                // below handles it.
                                case 0:dataBean.setResult(data.getInt("result"));
                                    break;
                            }
                            dataBean.setStatus(statusBean);
                        }
                        // The envelope keys "message", "client_code" and "ver" must all be
                        // present, or getString and getInt throw.
                        infor.setCode(jsonObject.getInt("code"));
                        infor.setMessage(jsonObject.getString("message"));
                        infor.setData(dataBean);
                        infor.setClient_code(jsonObject.getInt("client_code"));
                        infor.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        // Code 205 sends the logout broadcast; infor is then cleared so the caller
                        // receives null.
                        MsgUtils.sendLogOutBroadCast(context);
                        infor = null;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return infor;
    }

}
