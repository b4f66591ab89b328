/*
 * Turns a JSON reply into a DeleteUserStatus, or into null when the reply is empty, malformed or
 * not a success. Only reply code 200 builds an object, filling it through setters this class
 * inherits from DeleteFriendInfo. Code 205 sends the logout broadcast through MsgUtils and returns
 * null, and any other code also returns null.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.contacts.entity.DeleteFriendInfo;
import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserStatus extends DeleteFriendInfo {
    private static final String TAG = "DeleteUserStatus";
    public static DeleteUserStatus encodeDeleteUserStatus(Context context , String strJson ){
        DeleteUserStatus deleteUserStatus = null;
        // A null or empty strJson skips all parsing and the method returns null.
        if(strJson != null && strJson.length() > 0){
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                int code = jsonObject.getInt("code");
                switch (code){
                    case 200:
                        deleteUserStatus = new DeleteUserStatus();
                        DataBean data_data = null;
                        // "data" is optional here. Without it the returned object has null data
                        // but still gets the four top-level fields below.
                        if(jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            data_data = new DataBean();
                            JSONObject status = data.getJSONObject("status");
                            DataBean.StatusBean status_data = new DataBean.StatusBean();
                            status_data.setCode(status.getInt("code"));
                            status_data.setMsg(status.getString("msg"));
                            // "result" is read only when the inner status code is 0, so any other
                            // status leaves result unset.
                            if (status.getInt("code") == 0) {
                                data_data.setResult(data.getInt("result"));
                            }
                            data_data.setStatus(status_data);
                        }

                        // These top-level keys are required. If one is missing, getInt or
                        // getString throws and the catch returns null even for a 200 reply.
                        deleteUserStatus.setCode(jsonObject.getInt("code"));
                        deleteUserStatus.setMessage(jsonObject.getString("message"));
                        deleteUserStatus.setData(data_data);
                        deleteUserStatus.setClient_code(jsonObject.getInt("client_code"));
                        deleteUserStatus.setVer(jsonObject.getString("ver"));

                        break;
                    case 205:             // token失效
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                // Any JSONException throws away the partly built object.
                e.printStackTrace();
                return null;
            }
        }
        return deleteUserStatus;
    }


}
