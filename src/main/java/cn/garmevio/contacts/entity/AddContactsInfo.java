/*
 * Models and decodes the server reply to an add-contact request. decodeAddContactsInfo parses the
 * JSON text and fills the top-level code, message, client_code and ver. It nests a DataBean
 * holding a status and, when the status code is 0, a BaseUserInfo. It returns an object only when
 * the top-level code is 200. A 205 sends the logout broadcast through MsgUtils, and every other
 * outcome, including null or empty input and any JSON error, yields null.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactsInfo {


    /**
     * Fields: code, message, data (status, result), client_code, ver
     */

    private int code;
    private String message;
    private DataBean data;
    private int client_code;
    private String ver;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getClient_code() {
        return client_code;
    }

    public void setClient_code(int client_code) {
        this.client_code = client_code;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * status is present whenever data exists; result stays null unless the status code is 0.
     */
    public static class DataBean {

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public BaseUserInfo getResult() {
            return result;
        }

        public void setResult(BaseUserInfo result) {
            this.result = result;
        }

        private StatusBean status;
        private BaseUserInfo result;

        public static class StatusBean {

            private int code;
            private String msg;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }


    }


    /**
     * context is used only for the logout broadcast on code 205.
     */
    public static AddContactsInfo decodeAddContactsInfo(Context context, String strJson) {
        AddContactsInfo allFriendInfo = null;
        // Null or empty text returns null without parsing.
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                // A missing or non-integer code throws JSONException, which the catch turns into
                // null. Codes other than 200 and 205 fall through and also return null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        allFriendInfo = new AddContactsInfo();
                        DataBean dataBean = null;
                        JSONObject data;
                        JSONObject jsonStatus;
                        // Without a data key the reply is still accepted with data left null:
                        // {"code":200,"message":"ok","client_code":1,"ver":"v"} decodes with
                        // getData() returning null.
                        if (jsonObject.has("data")) {
                            data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            BaseUserInfo result = null;
                            // A non-zero status code keeps its code and msg in statusBean, but
                            // result stays null.
                            if (jsonStatus.getInt("code") == 0) {
                                JSONObject resultjson = data.getJSONObject("result");
                                result = new BaseUserInfo();
                                // Every one of these twelve keys is required; one missing key
                                // aborts the whole decode.
                                result.setUser_id(resultjson.getString("user_id"));
                                result.setNickname(resultjson.getString("nickname"));
                                result.setSex(resultjson.getString("sex"));
                                result.setUser_icon(resultjson.getString("user_icon"));
                                result.setFace_account(resultjson.getString("face_account"));
                                result.setBirthday(resultjson.getString("birthday"));
                                result.setIs_birthday(resultjson.getString("is_birthday"));
                                result.setRemark(resultjson.getString("remark"));
                                result.setStatus(resultjson.getString("status"));
                                result.setIs_blocked(resultjson.getString("is_blocked"));
                                result.setMedal(resultjson.getString("medal"));
                                result.setShowName(resultjson.getString("showName"));
                            }
                            dataBean.setStatus(statusBean);
                            dataBean.setResult(result);
                        }

                        // The top-level fields are read after data, so a missing message,
                        // client_code or ver still discards everything parsed above.
                        allFriendInfo.setCode(jsonObject.getInt("code"));
                        allFriendInfo.setMessage(jsonObject.getString("message"));
                        allFriendInfo.setData(dataBean);
                        allFriendInfo.setClient_code(jsonObject.getInt("client_code"));
                        allFriendInfo.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        //登录异常，需要重新登录
                        MsgUtils.sendLogOutBroadCast(context);
                        allFriendInfo = null;
                        break;
                }
            } catch (JSONException e) {
                // A partially filled object is discarded; the caller only sees null.
                e.printStackTrace();
                allFriendInfo = null;
            }
        }

        return allFriendInfo;
    }
}
