/*
 * Turns a server JSON answer into a plain object. The static decoder checks the top-level code,
 * fills the nested DataBean and StatusBean through their setters, and returns the filled envelope.
 * The fields mirror the JSON keys; the other members are getters and setters without checks.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's plain answer envelope: code/message/data/client_code/ver, where data holds the
 * status (code, msg) and an int result.
 */
public class BaseEntityInfo {
    private int code;
    private String message;
    private DataBean data;
    private int client_code;
    private String ver;

    /**
     * Parses an answer (the same shape SetFreindRemarkInfo reads). Null or empty input, any code
     * other than 200, and bad JSON or a missing field give null; 205
     * (the login has expired) sends the logout broadcast first. "result" is read only when the
     * status code is 0.
     */
    public static BaseEntityInfo decodeBaseEntityInfo(Context context, String strJson) {
        // Stays null on every path except code 200, so a 205 or any unlisted code returns null to
        // the caller.
        BaseEntityInfo info = null;
        try {
            if (strJson != null && strJson.length() > 0) {
                JSONObject jsonObject = new JSONObject(strJson);
                switch (jsonObject.getInt("code")) {
                    case 200:
                        info = new BaseEntityInfo();
                        // Left null when the answer has no "data" key. The envelope is still
                        // returned, so callers must check getData() before reading the status.
                        DataBean dataBean = null;
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            JSONObject status = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(status.getInt("code"));
                            statusBean.setMsg(status.getString("msg"));
                            // When the status code is non-zero, result keeps the int default 0. So
                            // a result of 0 alone does not tell a success from a failure.
                            if (status.getInt("code") == 0) {
                                dataBean.setResult(data.getInt("result"));
                            }
                            dataBean.setStatus(statusBean);
                        }
                        // These four keys are required. A missing one throws JSONException, and
                        // the catch drops the half-filled object by returning null.
                        info.setCode(jsonObject.getInt("code"));
                        info.setMessage(jsonObject.getString("message"));
                        info.setData(dataBean);
                        info.setClient_code(jsonObject.getInt("client_code"));
                        info.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        // The broadcast goes out and the method then returns null; no object is
                        // built for this code.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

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
     * Holds the data part. The status tells how the request went, and result carries its int
     * answer, which is set only when the status code is 0.
     */
    public static class DataBean {
        private StatusBean status;
        private int result;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        /**
         * The decoder copies code and msg as they come. A code of 0 is the only case in which it
         * reads result.
         */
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
}
