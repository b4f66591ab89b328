/*
 * Parses the JSON reply for a single user medal into a GetUserMedalInfo object.
 * decodeGetUserMedalInfo first reads the top-level code. For 200 it fills the envelope fields and,
 * when a "data" object is present, a DataBean holding a StatusBean and, only for status code 0, a
 * ResultBean. For 205 it sends a logout broadcast through MsgUtils and yields null. The nested
 * bean classes only hold the parsed values behind getters and setters, and their toString methods
 * print them for logging.
 */
package cn.garmevio.setting.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*获取用户勋章接口数据处理类
 */
public class GetUserMedalInfo {
    /**
     * Top-level reply code copied from the JSON. When the decoder sets it, it is 200, because that
     * is the only branch that calls setCode.
     */
    private int code;
    private String message;
    /**
     * Null when the reply had no "data" key, or when the top-level code was neither 200 nor 205.
     */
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
     * Payload of the reply. It keeps the inner status apart from the top-level code, so a 200
     * reply can still carry a non-zero status.code; in that case result stays null.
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
        @Override
        public String toString() {
            return "DataBean{" +
                    "status=" + status +
                    ", result=" + result +
                    '}';
        }
        /**
         * Inner status of the reply. The decoder fills it whenever "data" is present, whatever its
         * code.
         */
        public static class StatusBean {
            /**
             * code : 0
             * msg :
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
            @Override
            public String toString() {
                return "StatusBean{" +
                        "code=" + code +
                        ", msg='" + msg + '\'' +
                        '}';
            }
        }

        /**
         * Medal fields, all held as strings as read with getString, including order_index, so
         * callers needing a number must parse it. The decoder fills every field or none, because a
         * missing key throws and aborts the whole decode.
         */
        public static class ResultBean {
            private String medal_id;
            private String medal_icon;
            private String medal_big_icon;
            private String medal_small_icon;
            private String medal_gray_icon;
            private String medal_bg_color;
            private String medal_desc;
            private String order_index;

            public String getMedal_id() {
                return medal_id;
            }

            public void setMedal_id(String medal_id) {
                this.medal_id = medal_id;
            }

            public String getMedal_icon() {
                return medal_icon;
            }

            public void setMedal_icon(String medal_icon) {
                this.medal_icon = medal_icon;
            }

            public String getMedal_big_icon() {
                return medal_big_icon;
            }

            public void setMedal_big_icon(String medal_big_icon) {
                this.medal_big_icon = medal_big_icon;
            }

            public String getMedal_small_icon() {
                return medal_small_icon;
            }

            public void setMedal_small_icon(String medal_small_icon) {
                this.medal_small_icon = medal_small_icon;
            }

            public String getMedal_gray_icon() {
                return medal_gray_icon;
            }

            public void setMedal_gray_icon(String medal_gray_icon) {
                this.medal_gray_icon = medal_gray_icon;
            }

            public String getMedal_bg_color() {
                return medal_bg_color;
            }

            public void setMedal_bg_color(String medal_bg_color) {
                this.medal_bg_color = medal_bg_color;
            }

            public String getMedal_desc() {
                return medal_desc;
            }

            public void setMedal_desc(String medal_desc) {
                this.medal_desc = medal_desc;
            }

            public String getOrder_index() {
                return order_index;
            }

            public void setOrder_index(String order_index) {
                this.order_index = order_index;
            }
            @Override
            public String toString() {
                return "ResultBean{" +
                        "medal_id='" + medal_id + '\'' +
                        ", medal_icon='" + medal_icon + '\'' +
                        ", medal_big_icon='" + medal_big_icon + '\'' +
                        ", medal_small_icon='" + medal_small_icon + '\'' +
                        ", medal_gray_icon='" + medal_gray_icon + '\'' +
                        ", medal_bg_color='" + medal_bg_color + '\'' +
                        ", medal_desc='" + medal_desc + '\'' +
                        ", order_index='" + order_index + '\'' +
                        '}';
            }
        }
    }
    /**
     * Turns the raw reply text into a GetUserMedalInfo. It returns null when info is empty, when
     * the code is 205, or when any JSON step fails; context is used only for the logout broadcast.
     * For any other code the result is a fresh object with default fields (code 0, nulls).
     * Example:
     * {"code":200,"message":"ok","client_code":1,"ver":"1","data":{"status":{"code":2,"msg":"x"}}}
     * gives code 200, a status with code 2 and msg x, and a null result, since "result" is only
     * read for status 0.
     */
    public static GetUserMedalInfo decodeGetUserMedalInfo(Context context,String info)
    {
        GetUserMedalInfo out = null;
        // TextUtils.isEmpty covers both null and "", so neither reaches the JSONObject
        // constructor.
        if(!TextUtils.isEmpty(info))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(info);
                // Created before the code is checked, so codes other than 200 and 205 return this
                // empty instance rather than null.
                out = new GetUserMedalInfo();
                DataBean dataBean = null;
                // getInt throws JSONException when "code" is missing or cannot be read as an int;
                // the catch then turns the call into null.
                int codeFlag = jsonObject.getInt("code");
                switch(codeFlag)
                {
                    case 200:
                        // Without "data" the envelope is still filled and data stays null.
                        if(jsonObject.has("data"))
                        {
                            dataBean = new DataBean();
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getJSONObject throws when "status" is missing, so a "data" object
                            // without "status" fails the whole decode.
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            dataBean.setStatus(statusBean);
                            // Only status 0 leads to reading "result"; any other value leaves
                            // result null while status keeps that code.
                            switch (jsonStatus.getInt("code"))
                            {
                                case 0:
                                    DataBean.ResultBean resultBean = null;
                                    // getJSONObject throws when "result" is absent or not an
                                    // object, so a status 0 reply without a result object makes
                                    // the call return null.
                                    JSONObject result = data.getJSONObject("result");
                                    if(result != null)
                                    {
                                        resultBean = new DataBean.ResultBean();
                                        resultBean.setMedal_id(result.getString("medal_id"));
                                        resultBean.setMedal_icon(result.getString("medal_icon"));
                                        resultBean.setMedal_big_icon(result.getString("medal_big_icon"));
                                        resultBean.setMedal_small_icon(result.getString("medal_small_icon"));
                                        resultBean.setMedal_gray_icon(result.getString("medal_gray_icon"));
                                        resultBean.setMedal_bg_color(result.getString("medal_bg_color"));
                                        resultBean.setMedal_desc(result.getString("medal_desc"));
                                        resultBean.setOrder_index(result.getString("order_index"));
                                    }
                                    dataBean.setResult(resultBean);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // These are read after data. A missing "message", "client_code" or "ver"
                        // still throws here, and the call returns null, dropping the data parsed
                        // above.
                        out.setCode(jsonObject.getInt("code"));
                        out.setMessage(jsonObject.getString("message"));
                        out.setData(dataBean);
                        out.setClient_code(jsonObject.getInt("client_code"));
                        out.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        // Code 205 sends the logout broadcast and returns at once, skipping the
                        // envelope fields.
                        MsgUtils.sendLogOutBroadCast(context);
                        return null;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure yields null, even after out was partly filled, so callers never
                // receive a half-built object.
                out = null;
            }
        }
        return out;
    }
}
