/*
 * Parses the server reply for a phone-contacts lookup into a GetContactsInfo envelope. Its
 * DataBean holds a StatusBean and a ResultBean with two lists: registered friends as FriendsBean,
 * a BaseUserInfo subclass, and plain phone entries as MobilesBean. decodeGetContactsInfo builds
 * the tree from a JSON string in one pass; the rest are accessors and toString. A top-level code
 * of 200 yields an object, and code 205 sends a logout broadcast via the given Context. Code 205,
 * any other code, null or empty input and any JSONException all yield null.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机联系人列表
 */

public class GetContactsInfo {


    private static final String TAG = "GetContactsInfo";
    /**
     * code : 200
     * message : ok
     * data : {"status":{"code":0,"msg":""},"result":{"friends":[...],"mobiles":[...]}}
     * client_code : 0
     * ver : 1.0.0
     */

    private int code;
    private String message;
    /**
     * Null when the reply has no data key.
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

    @Override
    public String toString() {
        // Nested beans print through their own toString, so this dumps both lists in full.
        return "GetContactsInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * Mirrors data: status is attached whenever data exists, result only when the status code is
     * 0.
     */
    public static class DataBean {
        /**
         * status : {"code":0,"msg":""}
         * result : {"friends":[...],"mobiles":[...]}
         */

        private StatusBean status;
        /**
         * Null when the status code is not 0.
         */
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

            @Override
            public String toString() {
                return "StatusBean{" +
                        "code=" + code +
                        ", msg='" + msg + '\'' +
                        '}';
            }
        }

        /**
         * friends and mobiles are filled independently from two arrays; an empty array leaves its
         * list null while the other may still hold entries.
         */
        public static class ResultBean {
            /**
             * friends : [...]
             * mobiles : [...]
             */

            private List<BaseUserInfo> friends;
            /**
             * Set by the decoder on every status-0 reply, to null when the mobiles array is empty.
             */
            private List<MobilesBean> mobiles;

            public List<BaseUserInfo> getFriends() {
                return friends;
            }

            public void setFriends(List<BaseUserInfo> friends) {
                this.friends = friends;
            }

            public List<MobilesBean> getMobiles() {
                return mobiles;
            }

            public void setMobiles(List<MobilesBean> mobiles) {
                this.mobiles = mobiles;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "friends=" + friends +
                        ", mobiles=" + mobiles +
                        '}';
            }


            /**
             * Adds no members; decoded friends are created as this type and stored in the
             * List<BaseUserInfo> field, so an instanceof check can tell them from plain
             * BaseUserInfo objects.
             */
            public static class FriendsBean extends BaseUserInfo{

            }

            /**
             * One phone entry from the reply's mobiles array, kept as text.
             */
            public static class MobilesBean {
                /**
                 * remark
                 * mobile
                 * is_blocked
                 */

                private String remark;
                private String mobile;
                /**
                 * decodeGetContactsInfo reads only mobile and remark, so is_blocked stays null on
                 * decoded entries.
                 */
                private String is_blocked;

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public String getMobile() {
                    return mobile;
                }

                public void setMobile(String mobile) {
                    this.mobile = mobile;
                }

                public String getIs_blocked() {
                    return is_blocked;
                }

                public void setIs_blocked(String is_blocked) {
                    this.is_blocked = is_blocked;
                }

                @Override
                public String toString() {
                    return "MobilesBean{" +
                            "remark='" + remark + '\'' +
                            ", mobile='" + mobile + '\'' +
                            ", is_blocked='" + is_blocked + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * Builds a GetContactsInfo from a raw reply string. One try wraps every throwing get* read, so
     * any missing or mistyped key yields null instead of a partly filled tree.
     */
    public static GetContactsInfo decodeGetContactsInfo(Context context, String strJson) {
        GetContactsInfo contactsInfo = null;
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                switch (jsonObject.getInt("code")) {
                    case 200:
                        contactsInfo = new GetContactsInfo();
                        DataBean dataBean = null;
                        if(jsonObject.has("data")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();

                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            DataBean.ResultBean resultBean = null;
                            // result is fetched before the status check, so the key must exist
                            // even when a nonzero status code makes the decoder ignore it.
                            JSONObject resultJson = data.getJSONObject("result");

                            if (jsonStatus.getInt("code") == 0) {
                                resultBean = new DataBean.ResultBean();
                                // With status 0 both friends and mobiles are required keys; an
                                // empty array is accepted, but a missing one aborts the decode.
                                JSONArray frindsJsonArray = resultJson.getJSONArray("friends");
                                if (frindsJsonArray != null && frindsJsonArray.length() > 0) {
                                    List<BaseUserInfo> friendList = new ArrayList<>();
                                    for (int i = 0; i < frindsJsonArray.length(); i++) {
                                        // Each entry must hold every key read below or the whole
                                        // decode returns null; contact_time is not among them.
                                        DataBean.ResultBean.FriendsBean listBean = new DataBean.ResultBean.FriendsBean();
                                        JSONObject jsonListBean = frindsJsonArray.getJSONObject(i);
                                        listBean.setUser_id(jsonListBean.getString("user_id"));
                                        listBean.setNickname(jsonListBean.getString("nickname"));
                                        listBean.setSex(jsonListBean.getString("sex"));
                                        listBean.setUser_icon(jsonListBean.getString("user_icon"));
                                        listBean.setFace_account(jsonListBean.getString("face_account"));

                                        listBean.setBirthday(jsonListBean.getString("birthday"));
                                        listBean.setIs_birthday(jsonListBean.getString("is_birthday"));
                                        listBean.setRemark(jsonListBean.getString("remark"));

                                        listBean.setStatus(jsonListBean.getString("status"));
                                        listBean.setIs_blocked(jsonListBean.getString("is_blocked"));
                                        listBean.setMedal(jsonListBean.getString("medal"));

                                        listBean.setShowName(jsonListBean.getString("showName"));

                                        friendList.add(listBean);
                                    }
                                    // Left null on resultBean when the friends array is empty.
                                    resultBean.setFriends(friendList);
                                }

                                // Read even when friends was empty, so a reply with friends but no
                                // mobiles key still fails.
                                JSONArray mobilesJsonArray = resultJson.getJSONArray("mobiles");
                                List<DataBean.ResultBean.MobilesBean> mobilesBeanList = null;
                                // For an empty array the list stays null rather than becoming an
                                // empty list, matching how friends is handled.
                                if (mobilesJsonArray.length() > 0) {
                                    mobilesBeanList = new ArrayList<>();
                                    for (int i = 0; i < mobilesJsonArray.length(); i++) {
                                        DataBean.ResultBean.MobilesBean mobilesBean = new DataBean.ResultBean.MobilesBean();
                                        JSONObject mobileJson = mobilesJsonArray.getJSONObject(i);
                                        mobilesBean.setMobile(mobileJson.getString("mobile"));
                                        mobilesBean.setRemark(mobileJson.getString("remark"));
                                        mobilesBeanList.add(mobilesBean);
                                    }
                                }
                                resultBean.setMobiles(mobilesBeanList);
                            }
                            // Status goes onto dataBean whatever its code; resultBean is null here
                            // unless the code was 0.
                            dataBean.setStatus(statusBean);
                            dataBean.setResult(resultBean);
                        }

                        // Envelope fields are read last and are all required, so data can parse
                        // and the method still return null.
                        contactsInfo.setCode(jsonObject.getInt("code"));
                        contactsInfo.setMessage(jsonObject.getString("message"));
                        contactsInfo.setData(dataBean);
                        contactsInfo.setClient_code(jsonObject.getInt("client_code"));
                        contactsInfo.setVer(jsonObject.getString("ver"));

                        break;
                    case 205:
                        //账号过期，需要被踢下线
                        MsgUtils.sendLogOutBroadCast(context);
                        // contactsInfo is still null here, so the caller gets null after the
                        // logout broadcast.
                        break;

                }
            } catch (JSONException e) {
                // The trace is printed and the caller gets the same null as for empty input or an
                // unhandled code.
                e.printStackTrace();
                return null;
            }

        }
        // Non-null only when the 200 branch ran to its break.
        return contactsInfo;
    }
}
