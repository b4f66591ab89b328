/*
 * Parses the JSON reply that carries a user's full settings into a tree of plain holder objects.
 * GetAllSettingInfo holds the envelope (code, message, client_code, ver), DataBean holds a status
 * plus a ResultBean, and ResultBean holds one bean per settings section. The static
 * encodeGetAllSettingInfo is the builder shown here: it creates the beans, fills them through
 * their setters, and returns the root only when the reply code is 200. Code 205 triggers the
 * logout broadcast, while other codes and any JSON error give null. No state is shared between
 * calls.
 */
package cn.garmevio.setting.entity;

import android.content.Context;

import cn.garmevio.facechatlib.utis.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of the settings reply. The parser below sets all five fields on a code-200 reply, and
 * an instance made with the no-arg constructor starts with zeros and nulls.
 */
public class GetAllSettingInfo {
    private static final String TAG = "GetAllSettingInfo";
    /**
     * Top-level reply code, read from "code". The parser returns an instance only on the 200 path,
     * so a parsed instance holds 200 here.
     */
    private int code;
    private String message;
    /**
     * The parser's 200 path always creates a DataBean, so a parsed instance never has null data.
     */
    private DataBean data;
    private int client_code;

    @Override
    public String toString() {
        // Prints all five envelope fields, delegating to DataBean.toString for the nested part.
        return "GetAllSettingInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", client_code=" + client_code +
                ", ver='" + ver + '\'' +
                '}';
    }

    /**
     * The reply's "ver" string. It is declared after toString but belongs to the envelope like the
     * other four fields.
     */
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
     * Holder for the reply's "data" object. The parser always sets status, and sets result to a
     * ResultBean only when the inner status code is 0 (otherwise null).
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

        /**
         * Inner status of the reply, separate from the top-level code. A code of 0 is the only
         * value for which the parser goes on to read the settings result.
         */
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
         * One field per settings section. Once the reply has a result object, every section key is
         * required, so after a successful parse either all six sections are set or, when result
         * was absent, none is.
         */
        public static class ResultBean {
            private ServiceSetBean service_set;
            private AlbumSetBean album_set;
            private DataSetBean data_set;
            private AccountSetBean account_set;
            private PrivacySetBean privacy_set;
            private BirthdaySetBean birthday_set;

            public ServiceSetBean getService_set() {
                return service_set;
            }

            public void setService_set(ServiceSetBean service_set) {
                this.service_set = service_set;
            }

            public AlbumSetBean getAlbum_set() {
                return album_set;
            }

            public void setAlbum_set(AlbumSetBean album_set) {
                this.album_set = album_set;
            }

            public DataSetBean getData_set() {
                return data_set;
            }

            public void setData_set(DataSetBean data_set) {
                this.data_set = data_set;
            }

            public AccountSetBean getAccount_set() {
                return account_set;
            }

            public void setAccount_set(AccountSetBean account_set) {
                this.account_set = account_set;
            }

            public PrivacySetBean getPrivacy_set() {
                return privacy_set;
            }

            public void setPrivacy_set(PrivacySetBean privacy_set) {
                this.privacy_set = privacy_set;
            }

            public BirthdaySetBean getBirthday_set() {
                return birthday_set;
            }

            public void setBirthday_set(BirthdaySetBean birthday_set) {
                this.birthday_set = birthday_set;
            }

            @Override
            public String toString() {
                return "ResultBean{" +
                        "service_set=" + service_set +
                        ", album_set=" + album_set +
                        ", data_set=" + data_set +
                        ", account_set=" + account_set +
                        '}';
            }

            /**
             * Profile fields of the account section, all kept as strings from getString, including
             * flag-like values such as face_editable, birth_editable and is_birthday. The parser
             * requires all twelve keys.
             */
            public static class AccountSetBean {
                private String user_id;
                private String mobile;
                private String nickname;
                private String sex;
                private String user_icon;
                private String face_account;
                private String face_editable;
                private String birthday;
                private String birth_editable;
                private String is_birthday;
                private String status;
                private String medal;

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getMobile() {
                    return mobile;
                }

                public void setMobile(String mobile) {
                    this.mobile = mobile;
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

                public String getUser_icon() {
                    return user_icon;
                }

                public void setUser_icon(String user_icon) {
                    this.user_icon = user_icon;
                }

                public String getFace_account() {
                    return face_account;
                }

                public void setFace_account(String face_account) {
                    this.face_account = face_account;
                }

                public String getFace_editable() {
                    return face_editable;
                }

                public void setFace_editable(String face_editable) {
                    this.face_editable = face_editable;
                }

                public String getBirthday() {
                    return birthday;
                }

                public void setBirthday(String birthday) {
                    this.birthday = birthday;
                }

                public String getBirth_editable() {
                    return birth_editable;
                }

                public void setBirth_editable(String birth_editable) {
                    this.birth_editable = birth_editable;
                }

                public String getIs_birthday() {
                    return is_birthday;
                }

                public void setIs_birthday(String is_birthday) {
                    this.is_birthday = is_birthday;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public String getMedal() {
                    return medal;
                }

                public void setMedal(String medal) {
                    this.medal = medal;
                }

                @Override
                public String toString() {
                    return "AccountSetBean{" +
                            "user_id='" + user_id + '\'' +
                            ", mobile='" + mobile + '\'' +
                            ", nickname='" + nickname + '\'' +
                            ", sex='" + sex + '\'' +
                            ", user_icon='" + user_icon + '\'' +
                            ", face_account='" + face_account + '\'' +
                            ", face_editable='" + face_editable + '\'' +
                            ", birthday='" + birthday + '\'' +
                            ", birth_editable='" + birth_editable + '\'' +
                            ", is_birthday='" + is_birthday + '\'' +
                            ", status='" + status + '\'' +
                            ", medal='" + medal + '\'' +
                            '}';
                }
            }

            /**
             * Filled from the result key "birthday", not "birthday_set".
             */
            public static class BirthdaySetBean {
                private String birth_bless;

                public String getBirth_bless() {
                    return birth_bless;
                }

                public void setBirth_bless(String birth_bless) {
                    this.birth_bless = birth_bless;
                }

                @Override
                public String toString() {
                    return "BirthdaySetBean{" +
                            "birth_bless='" + birth_bless + '\'' +
                            '}';
                }
            }

            public static class PrivacySetBean {
                private String msg_allow;

                public String getMsg_allow() {
                    return msg_allow;
                }

                public void setMsg_allow(String msg_allow) {
                    this.msg_allow = msg_allow;
                }

                @Override
                public String toString() {
                    return "PrivacySetBean{" +
                            "msg_allow='" + msg_allow + '\'' +
                            '}';
                }
            }

            /**
             * Has no toString override, so printing this section shows Object's default
             * class-and-hash form.
             */
            public static class DataSetBean {
                private String close_auto_download;

                public String getClose_auto_download() {
                    return close_auto_download;
                }

                public void setClose_auto_download(String close_auto_download) {
                    this.close_auto_download = close_auto_download;
                }
            }

            /**
             * album_code and album_lock are required in the reply. album_code_time is optional and
             * stays null when its key is absent.
             */
            public static class AlbumSetBean {
                private String album_code;
                private String album_lock;
                private String album_code_time;

                public String getAlbum_code() {
                    return album_code;
                }

                public void setAlbum_code(String album_code) {
                    this.album_code = album_code;
                }

                public String getAlbum_lock() {
                    return album_lock;
                }

                public void setAlbum_lock(String album_lock) {
                    this.album_lock = album_lock;
                }

                public String getAlbum_code_time() {
                    return album_code_time;
                }

                public void setAlbum_code_time(String album_code_time) {
                    this.album_code_time = album_code_time;
                }

                @Override
                public String toString() {
                    return "AlbumSetBean{" +
                            "album_code='" + album_code + '\'' +
                            ", album_lock='" + album_lock + '\'' +
                            ", album_code_time='" + album_code_time + '\'' +
                            '}';
                }
            }

            /**
             * Holds the single "beautify" string from the service_set section.
             */
            public static class ServiceSetBean {
                private String beautify;

                public String getBeautify() {
                    return beautify;
                }

                public void setBeautify(String beautify) {
                    this.beautify = beautify;
                }

                @Override
                public String toString() {
                    return "ServiceSetBean{" +
                            "beautify='" + beautify + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * Builds the tree top-down: data, then status, then the result sections, then the envelope
     * fields, so a missing required key anywhere aborts into the null-returning catch. Context is
     * used only to send the logout broadcast on code 205.
     */
    public static GetAllSettingInfo encodeGetAllSettingInfo(Context context, String strJson) {
        GetAllSettingInfo getAllSettingInfo = null;
        // A null or empty strJson returns null without parsing.
        if (strJson != null && strJson.length() > 0) {
            try {
                // Malformed JSON throws here and the catch returns null.
                JSONObject jsonObject = new JSONObject(strJson);
                // The switch is driven by this top-level code. A reply without "code" fails here
                // and returns null.
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 200:
                        getAllSettingInfo = new GetAllSettingInfo();
                        DataBean data_data = null;
                        // Unlike the status-list and delete parsers, "data" and its "status" are
                        // required here. A 200 reply without them throws, and the method returns
                        // null.
                        JSONObject data = jsonObject.getJSONObject("data");
                        data_data = new DataBean();
                        DataBean.StatusBean status_data = null;
                        status_data = new DataBean.StatusBean();
                        JSONObject statu = data.getJSONObject("status");
                        status_data.setCode(statu.getInt("code"));
                        status_data.setMsg(statu.getString("msg"));
                        DataBean.ResultBean resultBean = null;
                        // Status is attached before the result branch, so data.status is set
                        // whether or not settings are read.
                        data_data.setStatus(status_data);
                        // Example: a status of {"code":1,"msg":"..."} skips this block, resultBean
                        // stays null, and the caller gets data.status holding 1 and the message
                        // with data.result null.
                        if (statu.getInt("code") == 0) {
                            resultBean = new DataBean.ResultBean();
                            JSONObject result = null;
                            // This inner try makes a missing "result" object non-fatal. The result
                            // becomes null and resultBean stays an empty ResultBean with every
                            // section null, instead of the whole parse failing.
                            try {
                                result = data.getJSONObject("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = null;
                            }
                            if (result != null) {
                                // Every section below is required once result exists.
                                // getJSONObject throws on a missing key, and the outer catch then
                                // returns null for the whole reply.
                                JSONObject service_set = result.getJSONObject("service_set");
                                if (service_set != null) {
                                    resultBean.setService_set(new DataBean.ResultBean.ServiceSetBean());
                                    resultBean.getService_set().setBeautify(service_set.getString("beautify"));
                                }
                                JSONObject album_set = result.getJSONObject("album_set");
                                if (album_set != null) {
                                    resultBean.setAlbum_set(new DataBean.ResultBean.AlbumSetBean());
                                    resultBean.getAlbum_set().setAlbum_code(album_set.getString("album_code"));
                                    resultBean.getAlbum_set().setAlbum_lock(album_set.getString("album_lock"));
                                    // The has() check makes album_code_time the one optional key
                                    // in album_set. The other keys use getString, which throws
                                    // when absent.
                                    if(album_set.has("album_code_time")){
                                        resultBean.getAlbum_set().setAlbum_code_time(album_set.getString("album_code_time"));
                                    }
                                }
                                JSONObject data_set = result.getJSONObject("data_set");
                                if (data_set != null) {
                                    resultBean.setData_set(new DataBean.ResultBean.DataSetBean());
                                    resultBean.getData_set().setClose_auto_download(data_set.getString("close_auto_download"));
                                }
                                JSONObject privacy_set = result.getJSONObject("privacy_set");
                                if (privacy_set != null) {
                                    resultBean.setPrivacy_set(new DataBean.ResultBean.PrivacySetBean());
                                    resultBean.getPrivacy_set().setMsg_allow(privacy_set.getString("msg_allow"));
                                }
                                // The birthday section is read from the key "birthday" and stored
                                // in birthday_set.
                                JSONObject birthday_set = result.getJSONObject("birthday");
                                if (birthday_set != null) {
                                    resultBean.setBirthday_set(new DataBean.ResultBean.BirthdaySetBean());
                                    resultBean.getBirthday_set().setBirth_bless(birthday_set.getString("birth_bless"));
                                }
                                JSONObject account_set = result.getJSONObject("account_set");
                                if (account_set != null) {
                                    resultBean.setAccount_set(new DataBean.ResultBean.AccountSetBean());
                                    // All twelve account keys are required. A single missing key
                                    // discards the whole reply through the outer catch.
                                    resultBean.getAccount_set().setUser_id(account_set.getString("user_id"));
                                    resultBean.getAccount_set().setMobile(account_set.getString("mobile"));
                                    resultBean.getAccount_set().setNickname(account_set.getString("nickname"));
                                    resultBean.getAccount_set().setSex(account_set.getString("sex"));
                                    resultBean.getAccount_set().setUser_icon(account_set.getString("user_icon"));
                                    resultBean.getAccount_set().setFace_account(account_set.getString("face_account"));
                                    resultBean.getAccount_set().setFace_editable(account_set.getString("face_editable"));
                                    resultBean.getAccount_set().setBirthday(account_set.getString("birthday"));
                                    resultBean.getAccount_set().setBirth_editable(account_set.getString("birth_editable"));
                                    resultBean.getAccount_set().setIs_birthday(account_set.getString("is_birthday"));
                                    resultBean.getAccount_set().setStatus(account_set.getString("status"));
                                    resultBean.getAccount_set().setMedal(account_set.getString("medal"));
                                }
                            }
                        }
                        // resultBean is null here when the inner status code was not 0, and a
                        // (possibly empty) ResultBean otherwise.
                        data_data.setResult(resultBean);
                        // Envelope fields are read last, so a missing "message", "client_code" or
                        // "ver" still throws after all nested parsing and the method returns null.
                        // The re-read code is 200 on this path.
                        getAllSettingInfo.setCode(jsonObject.getInt("code"));
                        getAllSettingInfo.setMessage(jsonObject.getString("message"));
                        getAllSettingInfo.setData(data_data);
                        getAllSettingInfo.setClient_code(jsonObject.getInt("client_code"));
                        getAllSettingInfo.setVer(jsonObject.getString("ver"));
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
                // Any JSONException, from the outer parse or a required key, discards the partly
                // built object.
                e.printStackTrace();
                return null;
            }
        }
        // This is non-null only when the 200 branch completed without an exception.
        return getAllSettingInfo;
    }
}
