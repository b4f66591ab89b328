/*
 * Holds a decoded server response that carries a list of thanks entries, and turns its JSON text
 * into this object tree. decodeThanksListInfo is the only code here that fills the tree. It reads
 * the root code, builds a DataBean with a StatusBean and, when the status code is 0, a list of
 * ResultBean entries, then copies the root fields. A root code of 205 instead sends a logout
 * broadcast through MsgUtils, and every failure path returns null, so callers must null-check.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level envelope. code, message, client_code and ver are copied as-is from the JSON root, and
 * data is null when the root has no "data" key.
 */
public class ThanksListInfo {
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
     * Returns a populated instance only for root code 200. Null or empty input, any other code,
     * and any JSONException (malformed text or a missing required key) all yield null. The context
     * is used only for the 205 logout broadcast.
     */
    public static ThanksListInfo decodeThanksListInfo(Context context, String info) {
        ThanksListInfo thanksListInfo = null;
        try {
            if (info != null && info.length() > 0) {
                JSONObject jsonObject = new JSONObject(info);
                // getInt throws when "code" is absent, which lands in the catch and returns null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        thanksListInfo = new ThanksListInfo();
                        DataBean dataInfo = null;
                        // The data block is optional; without it the response still decodes but
                        // getData() returns null. When it is present, its "status" object is
                        // required.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataInfo = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            List<DataBean.ResultBean> resultBean = null;
                            // Entries are read only when the nested status code is 0; for any
                            // other status the result list stays null, not empty.
                            if (jsonStatus.getInt("code") == 0) {
                                resultBean = new ArrayList<>();
                                JSONArray resultArray = data.getJSONArray("result");
                                if (resultArray.length() > 0) {
                                    // An empty array leaves an empty, non-null list. Each element
                                    // needs all five keys, so one missing key aborts the whole
                                    // decode: two entries where the second lacks "nikename" give
                                    // null, not a one-item list.
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject listBeanObject = resultArray.getJSONObject(i);
                                        DataBean.ResultBean listBean = new DataBean.ResultBean();
                                        listBean.setUser_id(listBeanObject.getString("user_id"));
                                        listBean.setThanks_content(listBeanObject.getString("thanks_content"));
                                        listBean.setAdd_time(listBeanObject.getString("add_time"));
                                        listBean.setVersion(listBeanObject.getString("version"));
                                        listBean.setNikename(listBeanObject.getString("nikename"));
                                        resultBean.add(listBean);
                                    }
                                }
                            }
                            dataInfo.setStatus(statusBean);
                            dataInfo.setResult(resultBean);
                        }
                        // These root keys are read after data, so a missing "message",
                        // "client_code" or "ver" discards the data already built and returns null
                        // via the catch.
                        thanksListInfo.setCode(jsonObject.getInt("code"));
                        thanksListInfo.setMessage(jsonObject.getString("message"));
                        thanksListInfo.setData(dataInfo);
                        thanksListInfo.setClient_code(jsonObject.getInt("client_code"));
                        thanksListInfo.setVer(jsonObject.getString("ver"));
                        return thanksListInfo;
                    case 205:
                        // After the broadcast, control falls through to return null, so a 205
                        // response yields no object.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the status and, for status code 0 only, the list of entries in JSON array order.
     */
    public static class DataBean {
        private StatusBean status;
        private List<ResultBean> result;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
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

        /**
         * One array element; every field is a string read with getString.
         */
        public static class ResultBean {
            private String user_id;
            private String thanks_content;
            private String add_time;
            private String version;
            private String nikename;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getThanks_content() {
                return thanks_content;
            }

            public void setThanks_content(String thanks_content) {
                this.thanks_content = thanks_content;
            }

            public String getAdd_time() {
                return add_time;
            }

            public void setAdd_time(String add_time) {
                this.add_time = add_time;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getNikename() {
                return nikename;
            }

            public void setNikename(String nikename) {
                this.nikename = nikename;
            }
        }
    }
}
