/*
 * Decodes the unread-notice answer into nested beans: the envelope, then a DataBean with a status
 * and a list of ResultBean notices, each holding a UserInfoBean for its sender.
 * decoderUnreadNoticeInfor is the only method here that fills them. It walks the JSON array in
 * order, so the list keeps the server's order. markNotice_ids is never read from the JSON, so it
 * stays null until setMarkNotice_ids is called.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the unread-notice request: the notices of the asked types (friend requests, accepted
 * requests...), each with the user it came from. markNotice_ids is kept locally: the ids of every
 * notice of one user and type, joined by commas.
 */
public class UnreadNoticeInfor {

    /**
     * The decoder builds an object only for code 200 and stores the code it read. A decoded
     * instance therefore always holds 200.
     */
    private int code;
    private String message;
    /**
     * Null when the answer had no "data" key.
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
         * Stays null when the status code is non-zero. On status 0 it is a list, which is empty if
         * the server sent an empty array.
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
             * Every notice field is kept as a string, times and the is_read flag included; the
             * decoder does no conversion.
             */
            private String notice_id;
            private String title;
            private String add_time;
            private String update_time;
            private String is_read;
            private String type;
            private String msg;
            private String markNotice_ids;

            public String getNotice_id() {
                return notice_id;
            }

            public void setNotice_id(String notice_id) {
                this.notice_id = notice_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public void setAdd_time(String add_time) {
                this.add_time = add_time;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public String getIs_read() {
                return is_read;
            }

            public void setIs_read(String is_read) {
                this.is_read = is_read;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getMarkNotice_ids() {
                return markNotice_ids;
            }

            public void setMarkNotice_ids(String markNotice_ids) {
                this.markNotice_ids = markNotice_ids;
            }

            /**
             * On a decoded notice this is never null, because a missing user_info object makes the
             * whole decode fail.
             */
            private UserInfoBean user_info;

            public UserInfoBean getUser_info() {
                return user_info;
            }

            public void setUser_info(UserInfoBean user_info) {
                this.user_info = user_info;
            }

            /**
             * Holds the sender's four fields as strings. All four are required keys in the JSON.
             */
            public static class UserInfoBean {

                private String user_id;
                private String face_account;
                private String nickname;
                private String medal;

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getFace_account() {
                    return face_account;
                }

                public void setFace_account(String face_account) {
                    this.face_account = face_account;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getMedal() {
                    return medal;
                }

                public void setMedal(String medal) {
                    this.medal = medal;
                }

            }
        }
    }

    /**
     * Returns an object only when the top-level code is 200; null for null or empty input, for
     * malformed JSON or a missing key, and for any other code (205 sends the logout broadcast
     * first). The notices are read only when the status code is 0.
     */
    public static UnreadNoticeInfor decoderUnreadNoticeInfor(Context context, String strJson) {
        // Stays null unless the top-level code is 200.
        UnreadNoticeInfor noticeInfor = null;
        // Null or empty text skips parsing, so the method returns null without any broadcast.
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                // getInt throws when "code" is missing or not a number. The catch then turns the
                // answer into null.
                switch (jsonObject.getInt("code")) {
                    case 200:
                        noticeInfor = new UnreadNoticeInfor();
                        // Left null when "data" is absent, while the envelope is still filled and
                        // returned.
                        DataBean dataBean = null;
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));
                            // Notices are read only for status 0. Any other status leaves result
                            // null, but the status itself is still set.
                            if (jsonStatus.getInt("code") == 0) {
                                List<DataBean.ResultBean> result = new ArrayList<>();
                                // With status 0, "result" must be an array, or the JSONException
                                // voids the whole answer.
                                JSONArray array = data.getJSONArray("result");
                                // One bad notice throws and drops the whole answer, not just that
                                // entry. For example, three notices where the second lacks "medal"
                                // give null, not two notices.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    DataBean.ResultBean bean = new DataBean.ResultBean();
                                    bean.setNotice_id(item.getString("notice_id"));
                                    bean.setTitle(item.getString("title"));
                                    bean.setAdd_time(item.getString("add_time"));
                                    bean.setUpdate_time(item.getString("update_time"));
                                    bean.setIs_read(item.getString("is_read"));
                                    bean.setType(item.getString("type"));
                                    bean.setMsg(item.getString("msg"));
                                    JSONObject user = item.getJSONObject("user_info");
                                    DataBean.ResultBean.UserInfoBean userInfo = new DataBean.ResultBean.UserInfoBean();
                                    userInfo.setUser_id(user.getString("user_id"));
                                    userInfo.setFace_account(user.getString("face_account"));
                                    userInfo.setNickname(user.getString("nickname"));
                                    userInfo.setMedal(user.getString("medal"));
                                    bean.setUser_info(userInfo);
                                    result.add(bean);
                                }
                                dataBean.setResult(result);
                            }
                            dataBean.setStatus(statusBean);
                        }
                        // The code is read again here, so it is always 200.
                        noticeInfor.setCode(jsonObject.getInt("code"));
                        noticeInfor.setMessage(jsonObject.getString("message"));
                        noticeInfor.setData(dataBean);
                        noticeInfor.setClient_code(jsonObject.getInt("client_code"));
                        noticeInfor.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        //登录异常，需要重新登录
                        MsgUtils.sendLogOutBroadCast(context);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing the variable discards an object that was only half filled when the
                // exception hit.
                noticeInfor = null;
            }
        }
        return noticeInfor;
    }
}
