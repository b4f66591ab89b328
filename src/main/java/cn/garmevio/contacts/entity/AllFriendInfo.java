/*
 * Parses the server reply that lists the user's friends into an AllFriendInfo envelope. Its
 * DataBean holds a StatusBean and a ResultBean with a count and a list of BaseUserInfo.
 * decodeAllFriendInfo does all parsing in one pass from a JSON string; the rest is getters,
 * setters and toString. A top-level code of 200 produces an object, and code 205 sends a logout
 * broadcast through the given Context. Code 205, any other code, null or empty input, and
 * malformed or incomplete JSON all give null.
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
 * our friend list
 */

public class AllFriendInfo {
    private static final String TAG = "AllFriendInfo";
    /**
     * code : 200
     * message : ok
     * data : {"status":{"code":0,"msg":""},"result":{"list":[...],"sum":2}}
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

    /**
     * Unlike in AddFriendsRequestInfo, the decoder attaches status whenever data exists, and
     * result only when the status code is 0.
     */
    public static class DataBean {
        /**
         * status : {"code":0,"msg":""}
         * result : {"list":[...],"sum":2}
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

        public static class ResultBean {
            /**
             * list : [...]
             * sum : 2
             */

            private int sum;
            /**
             * Null, with sum left at 0, when the reply's list array is empty, since the decoder
             * reads sum only after at least one friend was parsed.
             */
            private List<BaseUserInfo> list;


            public int getSum() {
                return sum;
            }

            public void setSum(int sum) {
                this.sum = sum;
            }

            public List<BaseUserInfo> getList() {
                return list;
            }

            public void setList(List<BaseUserInfo> list) {
                this.list = list;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "sum=" + sum +
                        ", list=" + list +
                        '}';
            }

        }
    }

    /**
     * Builds an AllFriendInfo from a raw reply string. Every read uses the throwing get* methods
     * inside one try, so a single missing or mistyped key anywhere yields null instead of a
     * partial result.
     */
    public static AllFriendInfo decodeAllFriendInfo(Context context, String strJson) {
        AllFriendInfo allFriendInfo = null;
        if (strJson != null && strJson.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                switch (jsonObject.getInt("code")) {
                    case 200:
                        allFriendInfo = new AllFriendInfo();
                        DataBean dataBean = null;
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();

                            // status is required inside data; without it the method returns null.
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            DataBean.ResultBean resultBean = null;
                            // result is fetched before the status check, so the key must exist
                            // even when the status code is nonzero and the parsed result is then
                            // dropped.
                            JSONObject resultJson = data.getJSONObject("result");
                            if (jsonStatus.getInt("code") == 0) {
                                resultBean = new DataBean.ResultBean();
                                JSONArray frindsJsonArray = resultJson.getJSONArray("list");
                                // An empty array leaves resultBean with a null list and sum 0,
                                // because sum is read only inside this branch.
                                if (frindsJsonArray != null && frindsJsonArray.length() > 0) {
                                    List<BaseUserInfo> friendList = new ArrayList<>();
                                    for (int i = 0; i < frindsJsonArray.length(); i++) {
                                        // Each friend must carry every key read below,
                                        // contact_time, medal and showName included; one missing
                                        // key aborts the whole decode to null.
                                        BaseUserInfo listBean = new BaseUserInfo();
                                        JSONObject jsonListBean = frindsJsonArray.getJSONObject(i);
                                        listBean.setUser_id(jsonListBean.getString("user_id"));
                                        listBean.setNickname(jsonListBean.getString("nickname"));
                                        listBean.setSex(jsonListBean.getString("sex"));
                                        listBean.setUser_icon(jsonListBean.getString("user_icon"));
                                        listBean.setFace_account(jsonListBean.getString("face_account"));

                                        listBean.setBirthday(jsonListBean.getString("birthday"));
                                        listBean.setIs_birthday(jsonListBean.getString("is_birthday"));
                                        listBean.setRemark(jsonListBean.getString("remark"));

                                        listBean.setContact_time(jsonListBean.getString("contact_time"));
                                        listBean.setStatus(jsonListBean.getString("status"));
                                        listBean.setIs_blocked(jsonListBean.getString("is_blocked"));

                                        listBean.setMedal(jsonListBean.getString("medal"));
                                        listBean.setShowName(jsonListBean.getString("showName"));

                                        friendList.add(listBean);
                                    }
                                    // Read only after at least one friend was parsed, so a reply
                                    // with an empty list needs no sum key.
                                    int sum = resultJson.getInt("sum");
                                    resultBean.setSum(sum);
                                    resultBean.setList(friendList);
                                }

                            }
                            // status is attached whatever its code; result is null for any code
                            // other than 0.
                            dataBean.setStatus(statusBean);
                            dataBean.setResult(resultBean);
                        }
                        // Envelope fields are read last and all of them are required.
                        allFriendInfo.setCode(jsonObject.getInt("code"));
                        allFriendInfo.setMessage(jsonObject.getString("message"));
                        allFriendInfo.setData(dataBean);
                        allFriendInfo.setClient_code(jsonObject.getInt("client_code"));
                        allFriendInfo.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        //账号过期，需要被踢下线
                        MsgUtils.sendLogOutBroadCast(context);
                        // allFriendInfo is still null here, so the caller gets null after the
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
        return allFriendInfo;
    }
}
