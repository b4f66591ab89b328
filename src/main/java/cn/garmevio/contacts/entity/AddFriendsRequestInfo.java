/*
 * Parses a server reply listing add-friend applications into a tree of plain holders: the
 * top-level envelope, a DataBean with a StatusBean and a ResultBean, and a ResultBean with a count
 * and a list of ListBean records. decodeFriendsRequestInfo builds the whole tree from a JSON
 * string in one pass; the getters and setters are the only other way in or out. A reply with
 * top-level code 200 yields an object. Code 205 sends a logout broadcast through the given Context
 * and yields null. Any other code, a null or empty string, or malformed or incomplete JSON also
 * yields null.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;
import android.util.Log;

import cn.garmevio.facechatlib.utis.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友后的添加请求
 */

public class AddFriendsRequestInfo {

    /**
     * Log tag; decodeFriendsRequestInfo logs every raw input string under it, before any check on
     * that input.
     */
    public static final String TAG = "AddFriendsRequestInfo";

    /**
     * code : 200
     * message : ok
     * data : {"status":{"code":0,"msg":""},"result":{"list":[...],"sum":11}}
     * client_code : 0
     * ver : 1.0.0
     */

    private int code;
    private String message;
    /**
     * Null when the reply has no data key, so callers must check getData() before walking into
     * status or result.
     */
    private DataBean data;
    /**
     * Read with getInt like code, so a missing or non-numeric client_code makes the whole decode
     * return null.
     */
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
        // Nested beans print through their own toString, so logging one object dumps the full tree
        // down to every ListBean.
        return "AddFriendsRequestInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * Mirrors the reply's data object: a status block that decides whether the result block is
     * read at all.
     */
    public static class DataBean {
        /**
         * status : {"code":0,"msg":""}
         * result : {"list":[...],"sum":11}
         */

        private StatusBean status;
        /**
         * The decoder assigns status and result together, and only when the status code is 0; for
         * any other code both stay null on an otherwise empty DataBean.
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

        /**
         * Server-side status nested inside data; 0 is the only code for which
         * decodeFriendsRequestInfo goes on to parse the result.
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

        public static class ResultBean {
            /**
             * list : [...]
             * sum : 11
             */

            private int sum;
            /**
             * The decoder fills this and sum only when the JSON array has at least one entry; for
             * an empty array both keep their defaults, null and 0, even if the reply carries a
             * nonzero sum.
             */
            private List<ListBean> list;

            public int getSum() {
                return sum;
            }

            public void setSum(int sum) {
                this.sum = sum;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "sum=" + sum +
                        ", list=" + list +
                        '}';
            }

            /**
             * One add-friend application; all nine fields are kept as text read with
             * JSONObject.getString, which coerces numbers to strings, so a numeric auth_status of
             * 1 arrives as "1".
             */
            public static class ListBean {
                /**
                 * apply_id
                 * user_id
                 * friend_id
                 * auth_status
                 * unpass_reason
                 * project_name
                 * project_group
                 * add_time
                 * update_time
                 */

                private String apply_id;
                private String user_id;
                private String friend_id;
                private String auth_status;
                private String unpass_reason;
                private String project_name;
                private String project_group;
                private String add_time;
                private String update_time;

                public String getApply_id() {
                    return apply_id;
                }

                public void setApply_id(String apply_id) {
                    this.apply_id = apply_id;
                }

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getFriend_id() {
                    return friend_id;
                }

                public void setFriend_id(String friend_id) {
                    this.friend_id = friend_id;
                }

                public String getAuth_status() {
                    return auth_status;
                }

                public void setAuth_status(String auth_status) {
                    this.auth_status = auth_status;
                }

                public String getUnpass_reason() {
                    return unpass_reason;
                }

                public void setUnpass_reason(String unpass_reason) {
                    this.unpass_reason = unpass_reason;
                }

                public String getProject_name() {
                    return project_name;
                }

                public void setProject_name(String project_name) {
                    this.project_name = project_name;
                }

                public String getProject_group() {
                    return project_group;
                }

                public void setProject_group(String project_group) {
                    this.project_group = project_group;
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

                @Override
                public String toString() {
                    return "ListBean{" +
                            "apply_id='" + apply_id + '\'' +
                            ", user_id='" + user_id + '\'' +
                            ", friend_id='" + friend_id + '\'' +
                            ", auth_status='" + auth_status + '\'' +
                            ", unpass_reason='" + unpass_reason + '\'' +
                            ", project_name='" + project_name + '\'' +
                            ", project_group='" + project_group + '\'' +
                            ", add_time='" + add_time + '\'' +
                            ", update_time='" + update_time + '\'' +
                            '}';
                }
            }
        }
    }


    /**
     * Turns a raw reply string into an AddFriendsRequestInfo. Every read uses the throwing get*
     * methods and a single catch covers the whole parse, so any required key that is missing or of
     * the wrong type turns the result into null rather than a partly filled object.
     */
    public static AddFriendsRequestInfo decodeFriendsRequestInfo(Context context, String string) {
        AddFriendsRequestInfo requestInfo = null;
        Log.i(TAG, "string" + string);
        if (string != null && string.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // The top-level code picks the branch; a missing or non-numeric code throws at
                // once and ends in null.
                switch (jsonObject.getInt("code")) {
                    case 200:

                        // Created before data is parsed, but reaches the caller only if every
                        // later read succeeds, because any JSONException returns null.
                        requestInfo = new AddFriendsRequestInfo();
                        // Stays null when the reply has no data key, which leaves getData() null
                        // on the returned object.
                        DataBean dataBean = null;
                        //解析出data数据
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            dataBean = new DataBean();

                            // Once data is present, status is required; its code gates everything
                            // read from result.
                            JSONObject jsonStatus = data.getJSONObject("status");
                            DataBean.StatusBean statusBean = new DataBean.StatusBean();
                            statusBean.setCode(jsonStatus.getInt("code"));
                            statusBean.setMsg(jsonStatus.getString("msg"));

                            if (jsonStatus.getInt("code") == 0) {
                                DataBean.ResultBean resultBean = new DataBean.ResultBean();
                                JSONObject result = data.getJSONObject("result");
                                JSONArray list = result.getJSONArray("list");
                                // sum is read before the list length is checked, so the key must
                                // exist even when list is empty, although it is stored only for a
                                // non-empty list.
                                int sum = result.getInt("sum");
                                if (list.length() > 0) {
                                    List<DataBean.ResultBean.ListBean> beenlist = new ArrayList<>();
                                    // Entries keep the order of the JSON array; each must carry
                                    // all nine keys, or the whole decode returns null.
                                    for (int i = 0; i < list.length(); i++) {
                                        DataBean.ResultBean.ListBean listBean = new DataBean.ResultBean.ListBean();
                                        JSONObject jsonListBean = list.getJSONObject(i);
                                        listBean.setApply_id(jsonListBean.getString("apply_id"));
                                        listBean.setUser_id(jsonListBean.getString("user_id"));
                                        listBean.setFriend_id(jsonListBean.getString("friend_id"));
                                        listBean.setAuth_status(jsonListBean.getString("auth_status"));
                                        listBean.setUnpass_reason(jsonListBean.getString("unpass_reason"));
                                        listBean.setProject_name(jsonListBean.getString("project_name"));
                                        listBean.setProject_group(jsonListBean.getString("project_group"));
                                        listBean.setAdd_time(jsonListBean.getString("add_time"));
                                        listBean.setUpdate_time(jsonListBean.getString("update_time"));

                                        beenlist.add(listBean);
                                    }
                                    resultBean.setList(beenlist);
                                    resultBean.setSum(sum);
                                }
                                dataBean.setStatus(statusBean);
                                dataBean.setResult(resultBean);
                            }
                        }
                        //解析出最外层的数据
                        requestInfo.setCode(jsonObject.getInt("code"));
                        requestInfo.setMessage(jsonObject.getString("message"));
                        requestInfo.setData(dataBean);
                        requestInfo.setClient_code(jsonObject.getInt("client_code"));
                        requestInfo.setVer(jsonObject.getString("ver"));
                        break;
                    case 205:
                        //账号过期，需要被踢下线
                        MsgUtils.sendLogOutBroadCast(context);
                        // requestInfo is still null here, so after the logout broadcast the caller
                        // gets null.
                        break;

                }
            } catch (JSONException e) {
                // The stack trace is printed and nothing else is recorded, so the caller gets the
                // same null as for empty input or an unhandled code.
                e.printStackTrace();
                return null;
            }

        }
        // Non-null only when the 200 branch ran to its break.
        return requestInfo;
    }
}
