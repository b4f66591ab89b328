/*
 * Parses the JSON reply that lists a user's medals into a GetUserMedalListInfor object.
 * decodeGetUserMedalListInfor logs the raw text, then branches on the top-level code. For 200 it
 * builds the object and, when "data" is present, a DataBean with a StatusBean and, only for status
 * code 0, a list of ResultBean items in array order. For 205 it sends a logout broadcast and
 * yields null. Unlike the single-medal parser, any other code also yields null, because the object
 * is only created inside the 200 branch.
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

/**
 *
 * 获取用户勋章列表数据解析类
 */

public class GetUserMedalListInfor {
    /**
     * Log tag for the raw reply that is logged at the start of decoding.
     */
    private static final String TAG = "GetUserMedalListInfor";

    private int code;
    private String message;
    /**
     * Null when the reply had no "data" key.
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

    public static class DataBean {
        private StatusBean status;
        /**
         * Null when the status code is not 0. An empty list when the status is 0 and the "result"
         * array is empty.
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

        /**
         * Same shape as the single-medal status. It has no toString of its own.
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
        }

        /**
         * One medal in the list, with the same string fields as the single-medal result plus
         * lighten. All fields are read with getString, so a JSON number arrives as its text.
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
            /**
             * Read from "lighten" as a string. The decoder requires this key on every item.
             */
            private String lighten;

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

            public String getLighten() {
                return lighten;
            }

            public void setLighten(String lighten) {
                this.lighten = lighten;
            }

        }
    }
    /**
     * Returns the parsed object, or null in these cases: a null or empty string, a 205 reply, any
     * code other than 200, or any JSON failure. context is used only for the logout broadcast.
     * Example: data {"status":{"code":0,"msg":""},"result":[{...},{...}]} yields a list of two
     * ResultBean objects in array order. If the second item lacks "lighten", getString throws and
     * the whole call returns null, not a one-item list.
     */
    public static GetUserMedalListInfor decodeGetUserMedalListInfor(Context context,String string)
    {
        GetUserMedalListInfor out = null;
        // The raw reply is written to the info log before any check, so a null string logs as
        // "stringnull".
        Log.i(TAG,"string"+string);
        // Null is checked before length, so a null string never reaches length(); an empty string
        // skips parsing and returns null.
        if(string != null && string.length() > 0)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(string);
                int codeFlag = jsonObject.getInt("code");
                switch (codeFlag)
                {
                    case 200:
                        out = new GetUserMedalListInfor();
                        DataBean dataBean = null;
                        if(jsonObject.has("data"))
                        {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            // The status code is kept in a local to drive the switch; the
                            // StatusBean gets the same value.
                            int code_data = jsonStatus.getInt("code");
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            List<DataBean.ResultBean> resultBean = null;
                            switch (code_data)
                            {
                                case 0:
                                    // The list is created before the array is read, so a status 0
                                    // reply with an empty array gives an empty list rather than
                                    // null.
                                    resultBean = new ArrayList<DataBean.ResultBean>();
                                    // getJSONArray throws when "result" is missing or not an
                                    // array, which makes the call return null.
                                    JSONArray resultArray = data.getJSONArray("result");
                                    // The length check only skips the loop; an empty array leaves
                                    // the list empty.
                                    if(resultArray.length() > 0)
                                    {
                                        for(int j = 0; j < resultArray.length(); j++)
                                        {
                                            JSONObject listBeanObject = resultArray.getJSONObject(j);
                                            DataBean.ResultBean listBean = new DataBean.ResultBean();
                                            listBean.setMedal_id(listBeanObject.getString("medal_id"));
                                            listBean.setMedal_icon(listBeanObject.getString("medal_icon"));
                                            listBean.setMedal_big_icon(listBeanObject.getString("medal_big_icon"));
                                            listBean.setMedal_small_icon(listBeanObject.getString("medal_small_icon"));
                                            listBean.setMedal_gray_icon(listBeanObject.getString("medal_gray_icon"));
                                            listBean.setMedal_bg_color(listBeanObject.getString("medal_bg_color"));
                                            listBean.setMedal_desc(listBeanObject.getString("medal_desc"));
                                            listBean.setOrder_index(listBeanObject.getString("order_index"));
                                            listBean.setLighten(listBeanObject.getString("lighten"));
                                            // Items are appended in array order, so the list keeps
                                            // the server's order. order_index is stored but not
                                            // used for sorting here.
                                            resultBean.add(listBean);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Status and result are attached after the switch, so a non-zero
                            // status leaves the list null while status is still set.
                            dataBean.setStatus(statusBean);
                            dataBean.setResult(resultBean);
                        }
                        // A missing "message", "client_code" or "ver" throws here, after data was
                        // parsed, and the call returns null.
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
                // A JSON failure anywhere discards out, so callers never see a partly filled
                // object.
                out = null;
            }
        }
        return out;
    }
}
