/*
 * Parses the JSON reply carrying partner settings into a PartnerSettingInfo object.
 * decodePartnerSettingInfo follows the same steps as the single-medal parser. For top-level code
 * 200 it fills the envelope and, when "data" exists, a DataBean with a StatusBean and, for status
 * code 0 only, a ResultBean with three setting strings. For 205 it sends a logout broadcast and
 * yields null. The toString methods print the parsed tree for logging.
 */
package cn.garmevio.setting.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSettingInfo {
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
     * Nests DataBean.toString, which nests ResultBean.toString. StatusBean has no toString, so
     * status prints in Object's default class-and-hash form.
     */
    @Override
    public String toString() {
        return "PartnerSettingInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * Payload of the reply. status is set whenever "data" exists; result is set only when the
     * status code is 0 and is otherwise null.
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
        }

        /**
         * Partner settings held as strings read with getString. partner_switch, take_offline and
         * avata must all be present, or the decode fails and returns null.
         */
        public static class ResultBean {
            private String partner_switch;
            private String take_offline;
            private String avata;

            public String getPartner_switch() {
                return partner_switch;
            }

            public void setPartner_switch(String partner_switch) {
                this.partner_switch = partner_switch;
            }

            public String getTake_offline() {
                return take_offline;
            }

            public void setTake_offline(String take_offline) {
                this.take_offline = take_offline;
            }

            public String getAvata() {
                return avata;
            }

            public void setAvata(String avata) {
                this.avata = avata;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "partner_switch='" + partner_switch + '\'' +
                        ", take_offline='" + take_offline + '\'' +
                        ", avata='" + avata + '\'' +
                        '}';
            }
        }
    }
    /**
     * Returns the parsed object, or null when string is empty, when the code is 205, or when a
     * JSON step fails; context serves only the logout broadcast. Example: status
     * {"code":0,"msg":""} with result {"partner_switch":"1","take_offline":"0","avata":"a"} fills
     * all three fields. Status code 1 keeps the status and leaves result null.
     */
    public static PartnerSettingInfo decodePartnerSettingInfo(Context context,String string)
    {
        PartnerSettingInfo out = null;
        if(!TextUtils.isEmpty(string))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(string);
                // Created before the code is known, so codes other than 200 and 205 return this
                // instance with default fields (code 0, nulls).
                out = new PartnerSettingInfo();
                DataBean dataBean = null;
                int codeFlag = jsonObject.getInt("code");
                switch(codeFlag)
                {
                    case 200:
                        if(jsonObject.has("data"))
                        {
                            dataBean = new DataBean();
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing "status" throws, and the call returns null.
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            dataBean.setStatus(statusBean);
                            switch (jsonStatus.getInt("code"))
                            {
                                case 0:
                                    DataBean.ResultBean resultBean = null;
                                    // getJSONObject throws when "result" is absent or not an
                                    // object, so status 0 without a result object makes the call
                                    // return null.
                                    JSONObject result = data.getJSONObject("result");
                                    if(result != null)
                                    {
                                        resultBean = new DataBean.ResultBean();
                                        resultBean.setPartner_switch(result.getString("partner_switch"));
                                        resultBean.setTake_offline(result.getString("take_offline"));
                                        resultBean.setAvata(result.getString("avata"));
                                    }
                                    dataBean.setResult(resultBean);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Envelope fields are read after data; any missing one throws and discards
                        // the parsed data.
                        out.setCode(jsonObject.getInt("code"));
                        out.setMessage(jsonObject.getString("message"));
                        out.setData(dataBean);
                        out.setClient_code(jsonObject.getInt("client_code"));
                        out.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        MsgUtils.sendLogOutBroadCast(context);
                        return null;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure returns null.
                out = null;
            }
        }
        return out;
    }
}
