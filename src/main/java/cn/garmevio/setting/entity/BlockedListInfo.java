/*
 * Parses the blocked-list JSON reply into a BlockedListInfo holding the reply code, the message
 * and a DataBean of status plus user rows. code, message and data have only getters, so only
 * decodeSearchFreind fills them. The nested DataBean, StatusBean and ResultBean are plain holders
 * with getters and setters.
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
 * Reply of the blocked-list request: the users this user has blocked.
 */
public class BlockedListInfo {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Null for empty input, a top-level code other than 200 or a reply without data.status; code
     * 205 also sends the log-out broadcast. The result list is read only for status code 0.
     */
    public static BlockedListInfo decodeSearchFreind(Context context, String info) {
        try {
            // A null or empty reply skips parsing and ends in null.
            if (info != null && info.length() > 0) {
                JSONObject jsonObject = new JSONObject(info);
                // getInt throws JSONException when code is missing or not numeric, and that ends
                // in null. Codes other than 200 and 205 fall out of the switch to null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        BlockedListInfo out = new BlockedListInfo();
                        // A missing data or status object throws here, so the whole reply gives
                        // null rather than a partial object.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject jsonStatus = data.getJSONObject("status");
                        DataBean dataInfo = new DataBean();
                        DataBean.StatusBean statusBean = new DataBean.StatusBean();
                        statusBean.setCode(jsonStatus.getInt("code"));
                        // optString gives an empty string when msg is absent.
                        statusBean.setMsg(jsonStatus.optString("msg"));
                        dataInfo.setStatus(statusBean);
                        // Any non-zero status leaves result null. Callers must therefore
                        // null-check getResult, while status 0 always gives a list, possibly
                        // empty.
                        if (statusBean.getCode() == 0) {
                            List<DataBean.ResultBean> resultBeans = new ArrayList<>();
                            // A missing or non-array result gives null here and leaves the list
                            // empty.
                            JSONArray resultArray = data.optJSONArray("result");
                            if (resultArray != null) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // A row that is not an object throws, and the decode as a
                                    // whole returns null.
                                    JSONObject listBeanObject = resultArray.getJSONObject(i);
                                    DataBean.ResultBean listBean = new DataBean.ResultBean();
                                        // Each optString gives an empty string for a missing field
                                        // and turns numbers into their text.
                                        listBean.setUser_id(listBeanObject.optString("user_id"));
                                        listBean.setNickname(listBeanObject.optString("nickname"));
                                        listBean.setFace_account(listBeanObject.optString("face_account"));
                                        listBean.setSex(listBeanObject.optString("sex"));
                                        listBean.setStatus(listBeanObject.optString("status"));
                                        listBean.setUser_icon(listBeanObject.optString("user_icon"));
                                        listBean.setMobile(listBeanObject.optString("mobile"));
                                    resultBeans.add(listBean);
                                }
                            }
                            dataInfo.setResult(resultBeans);
                        }
                        // Set to 200 because only the 200 branch reaches this line.
                        out.code = 200;
                        out.message = jsonObject.optString("message");
                        out.data = dataInfo;
                        return out;
                    case 205:
                        // The log-out broadcast is sent and null is still returned.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. The error is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public static class DataBean {
        /**
         * Set on every successful decode.
         */
        private StatusBean status;
        /**
         * Null unless the status code was 0.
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
            /**
             * Each user field keeps the reply's text as it came, or an empty string when absent.
             */
            private String user_id;
            private String nickname;
            private String face_account;
            private String sex;
            private String status;
            private String user_icon;
            private String mobile;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getFace_account() {
                return face_account;
            }

            public void setFace_account(String face_account) {
                this.face_account = face_account;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getUser_icon() {
                return user_icon;
            }

            public void setUser_icon(String user_icon) {
                this.user_icon = user_icon;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }
    }
}
