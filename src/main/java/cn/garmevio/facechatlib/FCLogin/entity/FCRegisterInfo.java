/*
 * Holds the account data returned by register or login and decodes it from the JSON reply. The
 * decoder first checks the outer code, then copies data.status into mCode and mMsg, and reads
 * data.result only when that inner code is 0. Inside result, the sub.user_info object supplies the
 * profile fields when it is present. FCRegisterInfoEntry names every key the decoder reads, and
 * FCUserInfo inherits these fields and fills them along the same path.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import cn.garmevio.facechatlib.utis.FCTags;

import org.json.JSONException;
import org.json.JSONObject;

public class FCRegisterInfo extends FCBaseRespInfo {


    /**
     * Key names for the reply: CODE and MSG are read from data.status, the user info keys from
     * data.result, and the sub info keys from data.result.sub.user_info.
     */
    public static class FCRegisterInfoEntry{

        public static String CODE = "code";
        public static String MSG = "msg";

        /****   user info *****/
        public static String USER_ID = "user_id";
        public static String ACCESS_TOKERN = "access_token";
        public static String EXPIRE_TIME  = "expire_time";
        public static String REFRESH_TOKEN = "refresh_token";
        public static String APP_ID = "app_id";
        public static String ADD_TIMER = "add_time";
        public static String UPDATE_TIME = "update_time";

        /****sub info*******/
        public static String AVATAR = "avatar";
        public static String NICK_NAME = "nickname";
        public static String MEDAL = "medal";
        public static String FACE_ACCOUNT = "face_account";
        public static String ALBUM_CODE = "album_code";
        public static String ALBUM_CODE_TIME = "album_code_time";
        public static String ALBUM_LOCK = "album_lock";
        public static String SEX = "sex";
        public static String IS_FIRTH_LOGIN = "is_first_login";
    }

    /*****
     * user infos
     *******/
    public String user_id;
    /**
     * Every field stays null unless the inner status code is 0 and data has a result. The
     * result-level fields are then all set, while the profile fields also need sub.user_info.
     */
    public String access_token;
    public String expire_time;
    public String refresh_token;
    public String app_id;
    public String add_time;
    public String update_time;
    public String avatar;
    public String nickname;
    public String medal;
    public String album_code;
    public String album_code_time;
    public String album_lock;
    /**
     * Filled from the is_first_login key, which is read under FCRegisterInfoEntry.IS_FIRTH_LOGIN.
     */
    public String is_first_longin;
    public String face_account;
    public String sex;



    /**
     * Returns null for null input, a parse error, or an outer code other than
     * 200 or 205. On 205, mCode is 205 and mMsg is the top-level "message".
     */
    public static FCRegisterInfo decodeFCLoginInfo(String result){
        FCRegisterInfo loginInfo = null;
        if(result != null){
            try{
                JSONObject jsonObj = new JSONObject(result);
                // Worked case: {"code":200,"data":{"status":{"code":0,"msg":"ok"},"result":{...}}}
                // yields mCode 0 and mMsg "ok", with the result fields read.
                if(jsonObj.getInt("code") == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    loginInfo  = new FCRegisterInfo();
                    // Status keys are read through FCRegisterInfoEntry, which holds the same
                    // "code" and "msg" strings as the base entry.
                    loginInfo.mCode = statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE);
                    loginInfo.mMsg = statusObj.getString(FCRegisterInfo.FCRegisterInfoEntry.MSG);

                    // A nonzero inner code returns the object with only mCode and mMsg set, so
                    // callers must check mCode before using user_id or the tokens.
                    if(statusObj.getInt(FCRegisterInfo.FCRegisterInfoEntry.CODE) == 0){
                        if(dataObj.has("result")){
                            JSONObject resultObj = dataObj.getJSONObject("result");
                            // These seven keys are required, because getString throws when one is
                            // absent. The catch then returns null, so mCode 0 means user_id and
                            // the tokens are set.
                            loginInfo.user_id = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.USER_ID);
                            loginInfo.access_token = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.ACCESS_TOKERN);
                            loginInfo.expire_time = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.EXPIRE_TIME);
                            loginInfo.refresh_token = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.REFRESH_TOKEN);
                            loginInfo.app_id = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.APP_ID);
                            loginInfo.add_time = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.ADD_TIMER);
                            loginInfo.update_time = resultObj.getString(FCRegisterInfo.FCRegisterInfoEntry.UPDATE_TIME);
                            // sub and user_info are optional as a whole. Once user_info is
                            // present, its keys other than album_code_time are required, and a
                            // missing one turns the whole decode into null.
                            if(resultObj.has("sub")){
                                JSONObject sub = resultObj.getJSONObject("sub");
                                if(sub.has("user_info")){
                                    JSONObject userInfo = sub.getJSONObject("user_info");
                                    loginInfo.avatar = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.AVATAR);
                                    loginInfo.nickname = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.NICK_NAME);
                                    loginInfo.medal = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.MEDAL);
                                    loginInfo.album_code = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.ALBUM_CODE);
                                    // album_code_time is the only optional profile field; it is
                                    // read only when userInfo has the key named by
                                    // FCTags.ALBUM_CODE_TIME.
                                    if(userInfo.has(FCTags.ALBUM_CODE_TIME)){
                                        loginInfo.album_code_time = userInfo.getString(FCUserInfo.FCUserInfoEntry.ALBUM_CODE_TIME);
                                    }
                                    loginInfo.album_lock = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.ALBUM_LOCK);
                                    loginInfo.face_account = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.FACE_ACCOUNT);
                                    loginInfo.sex = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.SEX);
                                    loginInfo.is_first_longin = userInfo.getString(FCRegisterInfo.FCRegisterInfoEntry.IS_FIRTH_LOGIN);
                                }
                            }
                        }
                    }
                }else if(jsonObj.getInt("code") == 205){
                    loginInfo = new FCRegisterInfo();
                    loginInfo.mCode = jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    loginInfo.mMsg = jsonObj.getString("message");
                }
            }catch(JSONException e){
                // loginInfo is dropped here, as decodeFCUserInfo returns null on the same error.
                loginInfo = null;
                e.printStackTrace();
            }
        }
        return loginInfo;
    }

}
