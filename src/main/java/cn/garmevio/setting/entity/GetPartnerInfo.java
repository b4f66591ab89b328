/*
 * Parses the partner-list JSON reply into a GetPartnerInfo holding the reply code, the message and
 * a DataBean of status plus partner rows. The top-level fields have only getters and are filled
 * only by decodeGetPartnerInfo. The nested beans are plain holders with setters.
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
 * Reply of the partner-list request: the strangers offered as chat partners. selected is the
 * send page's own pick state.
 */
public class GetPartnerInfo {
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
    public static GetPartnerInfo decodeGetPartnerInfo(Context context, String info) {
        try {
            // A null or empty reply gives null without parsing.
            if (info != null && info.length() > 0) {
                JSONObject jsonObject = new JSONObject(info);
                // getInt throws when code is missing or not numeric, which ends in null. Codes
                // other than 200 and 205 also end in null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        GetPartnerInfo out = new GetPartnerInfo();
                        // A missing data or status object throws, so the whole decode returns
                        // null.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject jsonStatus = data.getJSONObject("status");
                        DataBean dataInfo = new DataBean();
                        DataBean.StatusBean statusBean = new DataBean.StatusBean();
                        statusBean.setCode(jsonStatus.getInt("code"));
                        statusBean.setMsg(jsonStatus.optString("msg"));
                        dataInfo.setStatus(statusBean);
                        // Only status code 0 builds the list. Any other status leaves result null,
                        // so getResult needs a null check.
                        if (statusBean.getCode() == 0) {
                            List<DataBean.ResultBean> resultBeans = new ArrayList<>();
                            // An absent or non-array result leaves the list empty.
                            JSONArray resultArray = data.optJSONArray("result");
                            if (resultArray != null) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // A row that is not an object throws and fails the whole
                                    // decode.
                                    JSONObject listBeanObject = resultArray.getJSONObject(i);
                                    DataBean.ResultBean listBean = new DataBean.ResultBean();
                                        listBean.setUser_id(listBeanObject.optString("user_id"));
                                        listBean.setNickname(listBeanObject.optString("nickname"));
                                        listBean.setSex(listBeanObject.optString("sex"));
                                        // Missing fields become empty strings, not null.
                                        listBean.setAvata(listBeanObject.optString("avata"));
                                    resultBeans.add(listBean);
                                }
                            }
                            dataInfo.setResult(resultBeans);
                        }
                        // Always 200 here, since only that branch returns an object.
                        out.code = 200;
                        out.message = jsonObject.optString("message");
                        out.data = dataInfo;
                        return out;
                    case 205:
                        // Broadcasts log-out, then falls through to return null.
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught; it is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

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

        public static class ResultBean {
            private String user_id;
            private String nickname;
            private String sex;
            private String avata;
            /**
             * Not read from the JSON. Every decoded row starts false, and only setSelected changes
             * it.
             */
            private boolean selected;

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

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getAvata() {
                return avata;
            }

            public void setAvata(String avata) {
                this.avata = avata;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
