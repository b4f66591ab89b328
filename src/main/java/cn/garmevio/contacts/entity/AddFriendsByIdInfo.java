/*
 * Models and decodes the server reply to a request that adds a friend by id. decodeAddFriendInfo
 * reads the top-level code, message, client_code and ver. It also builds a DataBean with a status
 * and, when the status code is 0, a ResultBean of three integers: notice_id, msg_id and time. An
 * object comes back only for top-level code 200. Code 205 sends the logout broadcast and returns
 * null, as do null or empty input, any other code and any JSON error.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsByIdInfo {

    private static final String TAG = "AddFriendsByIdInfo";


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
     * status is set whenever data exists; result is null unless the status code is 0.
     */
    public static class DataBean {

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        private StatusBean status;
        private ResultBean result;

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

        /**
         * Filled with getInt, so each of the three keys must be present in the result object.
         */
        public static class ResultBean {

            private int notice_id;
            private int msg_id;
            private int time;

            public int getNotice_id() {
                return notice_id;
            }

            public void setNotice_id(int notice_id) {
                this.notice_id = notice_id;
            }

            public int getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(int msg_id) {
                this.msg_id = msg_id;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }
        }
    }

    /**
     * context is used only to send the logout broadcast when the code is 205.
     */
    public static AddFriendsByIdInfo decodeAddFriendInfo(Context context, String strJson) {
        AddFriendsByIdInfo addFriendsByIdInfo = null;
        // Null or empty text skips parsing and returns null.
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                // A missing code throws and ends in the catch; codes besides 200 and 205 match no
                // case and return null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        addFriendsByIdInfo = new AddFriendsByIdInfo();
                        JSONObject jsonStatus;
                        DataBean dataBean = null;
                        JSONObject data;
                        // A reply without data is accepted, leaving getData() null while the
                        // top-level fields are still filled.
                        if (jsonObject.has("data")) {
                            data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            DataBean.ResultBean resultBean = null;
                            // Status code 0 is the only case that reads result. For example,
                            // status code 1 with msg failed yields a DataBean whose status holds 1
                            // and failed and whose result is null.
                            if (jsonStatus.getInt("code") == 0) {
                                JSONObject result = data.getJSONObject("result");
                                resultBean = new DataBean.ResultBean();

                                if (result != null) {
                                    // notice_id, msg_id and time are all required; a missing one
                                    // throws and the whole decode returns null.
                                    resultBean.setNotice_id(result.getInt("notice_id"));
                                    resultBean.setMsg_id(result.getInt("msg_id"));
                                    resultBean.setTime(result.getInt("time"));
                                }

                            }
                            dataBean.setStatus(statusBean);
                            dataBean.setResult(resultBean);
                        }

                        // These are read after data, so a missing message, client_code or ver
                        // still discards the parsed data.
                        addFriendsByIdInfo.setCode(jsonObject.getInt("code"));
                        addFriendsByIdInfo.setMessage(jsonObject.getString("message"));
                        addFriendsByIdInfo.setData(dataBean);
                        addFriendsByIdInfo.setClient_code(jsonObject.getInt("client_code"));
                        addFriendsByIdInfo.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        MsgUtils.sendLogOutBroadCast(context);
                        addFriendsByIdInfo = null;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any partial result is dropped; callers can only tell failure by null.
                addFriendsByIdInfo = null;
            }
        }
        return addFriendsByIdInfo;
    }
}
