/*
 * Holds the server's reply to the invitation request as nested beans: the top-level code, message,
 * client code and version, and a DataBean carrying a StatusBean (code, msg) and a ResultBean (five
 * strings). decodeInvitationDetailInfo builds it from the raw JSON, filling the beans bottom-up
 * and handing back an object only on full success. ShareBiz.getInvitationDetail runs it on a
 * worker thread and posts the result to its callback, so the decoder must not touch the UI.
 */
package cn.garmevio.share.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the invitation request: the user's invitation code, the text and the address of the
 * app's download, the page of the invitation, and until when the invitation holds.
 */
public class InvitationDetailInfo {

    /**
     * Any object the decoder returns holds 200 here, because every other top-level code leaves the
     * result null.
     */
    private int code;
    private String message;
    private DataBean data;
    /**
     * Filled with optInt and optString, so a reply without client_code or ver still decodes,
     * giving 0 and an empty string.
     */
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

    public static class DataBean {

        private StatusBean status;
        private ResultBean result;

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

        public static class StatusBean {

            /**
             * Any decoded object carries 0 here, because a non-zero status breaks out before any
             * bean is made.
             */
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

        public static class ResultBean {

            /**
             * Read with getString, so a numeric value in the JSON comes back as its text, e.g.
             * 12345 becomes "12345".
             */
            private String code;
            private String content;
            private String download_url;
            private String wap_url;
            /**
             * Kept as the server's text; no parsing or time-zone handling is done here.
             */
            private String time;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getDownload_url() {
                return download_url;
            }

            public void setDownload_url(String download_url) {
                this.download_url = download_url;
            }

            public String getWap_url() {
                return wap_url;
            }

            public void setWap_url(String wap_url) {
                this.wap_url = wap_url;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }

    /**
     * Returns an object only when the top-level code is 200 and the status code is 0, with its
     * invitation; null for null or empty input, malformed JSON or a missing key, a refusal, and any
     * other code (205 sends the logout broadcast first).
     */
    public static InvitationDetailInfo decodeInvitationDetailInfo(Context context, String strJson) {
        InvitationDetailInfo info = null;
        // Null or empty input skips parsing entirely and returns null without logging.
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                // Throws JSONException when "code" is missing or not a number, which ends in null;
                // codes other than 200 and 205 fall through with info still null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject jsonStatus = data.getJSONObject("status");
                        // A refusal looks the same to the caller as a network or parse failure:
                        // both give null.
                        if (jsonStatus.getInt("code") != 0) {
                            break;
                        }
                        DataBean dataBean = new DataBean();
                        DataBean.StatusBean statusBean = new DataBean.StatusBean();
                        statusBean.setCode(jsonStatus.getInt("code"));
                        statusBean.setMsg(jsonStatus.getString("msg"));
                        // getJSONObject and getString throw on a missing key, so losing any one of
                        // the five result fields discards the whole reply; e.g. a result without
                        // "wap_url" makes the method return null.
                        JSONObject jsonResult = data.getJSONObject("result");
                        DataBean.ResultBean result = new DataBean.ResultBean();
                        result.setCode(jsonResult.getString("code"));
                        result.setContent(jsonResult.getString("content"));
                        result.setDownload_url(jsonResult.getString("download_url"));
                        result.setWap_url(jsonResult.getString("wap_url"));
                        result.setTime(jsonResult.getString("time"));
                        dataBean.setStatus(statusBean);
                        dataBean.setResult(result);
                        // info is assigned only after all status and result fields have been read.
                        info = new InvitationDetailInfo();
                        info.setCode(jsonObject.getInt("code"));
                        info.setMessage(jsonObject.getString("message"));
                        info.setData(dataBean);
                        info.setClient_code(jsonObject.optInt("client_code"));
                        info.setVer(jsonObject.optString("ver"));
                        break;
                    // Sends the logout broadcast and still returns null; it runs on the calling
                    // thread, which in ShareBiz is the worker thread.
                    case 205:
                        //登录异常，需要重新登录
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Needed because getString("message") can throw after info has already been
                // created; without this reset a half-filled object would be returned.
                info = null;
            }
        }
        return info;
    }
}
