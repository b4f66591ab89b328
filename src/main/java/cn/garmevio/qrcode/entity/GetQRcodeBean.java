/*
 * Turns the server's JSON reply for the QR code settings into a GetQRcodeBean with nested status
 * and result beans. decodeGetQRcodeBean picks a path by the top-level "code". For 200 and 10003 it
 * fills every field. For 205 it sends a log-out broadcast and returns null. Any other code gives
 * an empty bean. Null or empty input, or any JSONException from a missing or mistyped key, also
 * yields null, so callers cannot tell a parse failure from a logged-out user.
 */
package cn.garmevio.qrcode.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQRcodeBean {

    private int code;
    private String message;
    private DataBean data;
    private int client_code;
    private String ver;

    /**
     * For example, {"code":500} returns a bean whose fields are all defaults (code 0, message
     * null, data null), while {"code":200} without "message" throws inside the switch and returns
     * null.
     */
    public static GetQRcodeBean decodeGetQRcodeBean(Context context, final String info) {
        GetQRcodeBean getQRcodeBean = null;
        DataBean dataBean;
        try {
            if (info != null && info.length() > 0) {
                JSONObject jsonObject = new JSONObject(info);
                // Codes 200 and 10003 fall through to the same block, so both produce a fully
                // filled bean and differ only in the code value stored on it.
                switch (jsonObject.getInt("code")) {
                    case 200://获取成功
                    case 10003:
                    {
                        getQRcodeBean = new GetQRcodeBean();
                        dataBean = null;
                        // "data" is optional. Without it getData() stays null, but "message",
                        // "client_code" and "ver" are still required below.
                        if (jsonObject.has("data")) {
                            dataBean = new DataBean();
                            JSONObject jsonData = jsonObject.getJSONObject("data");

                            // Once "data" is present, "status" with both "code" and "msg" is
                            // required; a missing key throws and the whole decode returns null.
                            JSONObject jsonStatus = jsonData.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            dataBean.setStatus(statusBean);

                            DataBean.ResultBean resultBean = null;
                            // Only status code 0 builds a ResultBean. Any other status leaves
                            // result null while status is still set, so callers should check
                            // getStatus().getCode() before reading the result.
                            switch (jsonStatus.getInt("code")) {
                                case 0://获取成功
                                    JSONObject jsonResult = jsonData.getJSONObject("result");
                                    if (jsonResult != null) {
                                        resultBean = new DataBean.ResultBean();
                                        int qrcodeStyle = jsonResult.getInt("qr_code_style");
                                        String qrcodePic = jsonResult.getString("qr_code_picture");
                                        resultBean.setQr_code_style(qrcodeStyle);
                                        resultBean.setQr_code_picture(qrcodePic);
                                    }
                                    break;
                            }
                            dataBean.setResult(resultBean);
                        }

                        // The top-level fields are read after "data" is parsed, so a missing
                        // "client_code" or "ver" throws here and discards the already parsed data,
                        // giving null.
                        getQRcodeBean.setCode(jsonObject.getInt("code"));
                        getQRcodeBean.setMessage(jsonObject.getString("message"));
                        getQRcodeBean.setData(dataBean);
                        getQRcodeBean.setClient_code(jsonObject.getInt("client_code"));
                        getQRcodeBean.setVer(jsonObject.getString("ver"));
                    }
                    break;
                    case 205://用户未登录
                        // The broadcast is sent on whatever thread called decode; the caller gets
                        // null, the same as for malformed JSON.
                        MsgUtils.sendLogOutBroadCast(context);
                        return null;
                    default:
                        // Unknown codes are not recorded. The returned bean keeps code 0 and a
                        // null message, so the server's real code is lost.
                        getQRcodeBean = new GetQRcodeBean();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return getQRcodeBean;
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
     * Holds the inner status and the optional result. After a successful decode status is always
     * set whenever data exists, while result is non-null only when the status code was 0.
     */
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

            private int qr_code_style;
            private String qr_code_picture;

            public int getQr_code_style() {
                return qr_code_style;
            }

            public void setQr_code_style(int qr_code_style) {
                this.qr_code_style = qr_code_style;
            }

            public String getQr_code_picture() {
                return qr_code_picture;
            }

            public void setQr_code_picture(String qr_code_picture) {
                this.qr_code_picture = qr_code_picture;
            }
        }
    }
}
