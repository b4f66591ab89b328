/*
 * Parses a status-list reply into GetStatusListInfo: an envelope (code, message, client_code, ver)
 * around a DataBean holding a StatusBean and a list of ResultBean rows. decodeNearUserInfo is the
 * builder. It logs the raw input and returns an object only for reply code 200. For code 205 it
 * sends the logout broadcast, and it returns null for other codes, empty input or any JSON error.
 * Rows keep the order of the reply's array.
 */
package cn.garmevio.setting.entity;

import android.content.Context;
import android.util.Log;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusListInfo {
    private static final String TAG = "GetStatusListInfo";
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

    public static class DataBean {
        private StatusBean status;
        /**
         * Null when the inner status code is not 0, or when the reply had no "data". When the
         * status is 0 and the array is empty, this is an empty list rather than null.
         */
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

        @Override
        public String toString() {
            return "DataBean{" +
                    "status=" + status +
                    ", result=" + result +
                    '}';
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

            @Override
            public String toString() {
                return "StatusBean{" +
                        "code=" + code +
                        ", msg='" + msg + '\'' +
                        '}';
            }
        }

        /**
         * One row of the list. All seven fields are stored as strings, and the parser requires all
         * seven keys in every row.
         */
        public static class ResultBean {
            private String sta_id;
            private String user_id;
            private String status;
            private String order;
            private String add_time;
            private String modifiable;
            private String is_def;

            public String getSta_id() {
                return sta_id;
            }

            public void setSta_id(String sta_id) {
                this.sta_id = sta_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getOrder() {
                return order;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public String getAdd_time() {
                return add_time;
            }

            public void setAdd_time(String add_time) {
                this.add_time = add_time;
            }

            public String getModifiable() {
                return modifiable;
            }

            public void setModifiable(String modifiable) {
                this.modifiable = modifiable;
            }

            public String getIs_def() {
                return is_def;
            }

            public void setIs_def(String is_def) {
                this.is_def = is_def;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "sta_id='" + sta_id + '\'' +
                        ", user_id='" + user_id + '\'' +
                        ", status='" + status + '\'' +
                        ", order='" + order + '\'' +
                        ", add_time='" + add_time + '\'' +
                        ", modifiable='" + modifiable + '\'' +
                        ", is_def='" + is_def + '\'' +
                        '}';
            }
        }
    }

    @Override
    public String toString() {
        // Prints the envelope and nests DataBean.toString, which in turn prints the list through
        // each row's toString.
        return "GetStatusListInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
    }


    /**
     * Parses top-down (data, status, rows, then the envelope), so any missing required key throws
     * and the catch returns null. Context is used only for the logout broadcast on code 205.
     */
    public static GetStatusListInfo decodeNearUserInfo(Context context, String info) {
        GetStatusListInfo getStatusListInfo = null;
        // The raw payload is logged before the null check. A null info therefore logs as
        // "stringnull" by string concatenation.
        Log.i(TAG, "string" + info);
        // A null or empty info returns null without parsing.
        if (info != null && info.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 200:
                        getStatusListInfo = new GetStatusListInfo();
                        DataBean data_data = null;
                        // "data" is optional. Without it the returned object has null data but
                        // still carries the envelope fields.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            data_data = new DataBean();
                            // Once data exists, its "status" object is required, and a missing one
                            // makes the method return null.
                            JSONObject status = data.getJSONObject("status");
                            DataBean.StatusBean status_data = new DataBean.StatusBean();
                            status_data.setCode(status.getInt("code"));
                            status_data.setMsg(status.getString("msg"));
                            List<DataBean.ResultBean> resultBean = null;
                            // Only inner status code 0 reads rows. "result" must then be a JSON
                            // array, or getJSONArray throws and the whole parse returns null.
                            if (status.getInt("code") == 0) {
                                // The list is created before the array is checked. Example:
                                // "result":[] skips the loop and yields an empty list, not null.
                                resultBean = new ArrayList<>();
                                JSONArray result = data.getJSONArray("result");

                                if (result != null && result.length() > 0) {
                                    // Rows are appended in array order. A two-element array gives
                                    // list entries 0 and 1 matching w.
                                    for (int w = 0; w < result.length(); w++) {
                                        JSONObject JsonArray = result.getJSONObject(w);
                                        DataBean.ResultBean iterateItem = new DataBean.ResultBean();
                                        // A missing key in any row throws and drops the entire
                                        // reply to null, not just that row.
                                        iterateItem.setSta_id(JsonArray.getString("sta_id"));
                                        iterateItem.setUser_id(JsonArray.getString("user_id"));
                                        iterateItem.setStatus(JsonArray.getString("status"));
                                        iterateItem.setOrder(JsonArray.getString("order"));
                                        iterateItem.setAdd_time(JsonArray.getString("add_time"));
                                        iterateItem.setModifiable(JsonArray.getString("modifiable"));
                                        iterateItem.setIs_def(JsonArray.getString("is_def"));
                                        resultBean.add(iterateItem);
                                    }
                                }
                            }
                            // Status and the row list are attached together at the end of the data
                            // branch.
                            data_data.setStatus(status_data);
                            data_data.setResult(resultBean);
                        }
                        // Envelope keys are required even on a 200 reply. The re-read code is 200
                        // on this path.
                        getStatusListInfo.setCode(jsonObject.getInt("code"));
                        getStatusListInfo.setMessage(jsonObject.getString("message"));
                        getStatusListInfo.setData(data_data);
                        getStatusListInfo.setClient_code(jsonObject.getInt("client_code"));
                        getStatusListInfo.setVer(jsonObject.getString("ver"));

                        break;
                    case 205:             // token失效
                        // On code 205 the caller's context is passed to MsgUtils for the logout
                        // broadcast, and the method returns null.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                    // Any other reply code returns null without side effects.
                    default:
                        break;
                }

            } catch (JSONException e) {
                // Any JSONException discards the partly built object and returns null.
                e.printStackTrace();
                return null;
            }
        }
        // This is non-null only when the 200 branch finished without an exception.
        return getStatusListInfo;
    }
}
