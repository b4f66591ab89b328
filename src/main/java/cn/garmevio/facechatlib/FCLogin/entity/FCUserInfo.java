/*
 * Decodes a user info reply into the FCRegisterInfo fields it inherits, following the same path as
 * the login decoder: an outer code of 200 leads to data.status, an inner code of 0 to data.result,
 * and a present sub.user_info to the profile fields. An outer 205 keeps the top-level code and
 * "message", while other outer codes and any JSONException give null. Result and profile keys come
 * from FCUserInfoEntry, whose strings match those in FCRegisterInfoEntry, and status keys come
 * from FCBaseRespInfoEntry.
 */
package cn.garmevio.facechatlib.FCLogin.entity;

import cn.garmevio.facechatlib.utis.FCTags;

import org.json.JSONException;
import org.json.JSONObject;

public class FCUserInfo extends FCRegisterInfo{



    /**
     * Holds the same key strings as FCRegisterInfoEntry, but as a separate set used by this
     * decoder; changing one set does not change the other.
     */
    public static class FCUserInfoEntry{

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
        public static String ALBUM_CODE = "album_code";
        public static String ALBUM_CODE_TIME = "album_code_time";
        public static String ALBUM_LOCK = "album_lock";
        public static String FACE_ACCOUNT = "face_account";
        public static String SEX = "sex";
        public static String IS_FIRTH_LOGIN = "is_first_login";
    }

    private class FCRefreshokenInfo{
        public int CODE;
        public String MSG;
        public String USER_ID;
        public String ACCESS_TOKERN;
        public String EXPIRE_TIME;
        public String REFRESH_TOKEN;
    }

    /**
     * Returns an FCUserInfo so callers get the subclass type, though every field it fills is
     * declared in FCRegisterInfo or FCBaseRespInfo.
     */
    public static FCUserInfo decodeFCUserInfo(String result){
        FCUserInfo loginInfo = null;
        if(result != null){
            try{
                JSONObject jsonObj = new JSONObject(result);
                if(jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE) == 200){
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    JSONObject statusObj = dataObj.getJSONObject("status");
                    loginInfo  = new FCUserInfo();
                    loginInfo.mCode = statusObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    loginInfo.mMsg = statusObj.getString(FCBaseRespInfo.FCBaseRespInfoEntry.MSG);

                    // With a nonzero inner status such as {"code":5,"msg":"m"}, the object comes
                    // back with mCode 5, mMsg "m" and every user field null.
                    if(statusObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE) == 0){
                        if(dataObj.has("result")){
                            JSONObject resultObj = dataObj.getJSONObject("result");
                            // getString throws on a missing key, so all seven result keys are
                            // required, and an absent one makes the method return null rather than
                            // a partial user.
                            loginInfo.user_id = resultObj.getString(FCUserInfo.FCUserInfoEntry.USER_ID);
                            loginInfo.access_token = resultObj.getString(FCUserInfo.FCUserInfoEntry.ACCESS_TOKERN);
                            loginInfo.expire_time = resultObj.getString(FCUserInfo.FCUserInfoEntry.EXPIRE_TIME);
                            loginInfo.refresh_token = resultObj.getString(FCUserInfo.FCUserInfoEntry.REFRESH_TOKEN);
                            loginInfo.app_id = resultObj.getString(FCUserInfo.FCUserInfoEntry.APP_ID);
                            loginInfo.add_time = resultObj.getString(FCUserInfo.FCUserInfoEntry.ADD_TIMER);
                            loginInfo.update_time = resultObj.getString(FCUserInfo.FCUserInfoEntry.UPDATE_TIME);
                            if(resultObj.has("sub")){
                                JSONObject sub = resultObj.getJSONObject("sub");
                                if(sub.has("user_info")){
                                    JSONObject userInfo = sub.getJSONObject("user_info");
                                    // Once user_info exists, its profile keys are required in the
                                    // same way; only album_code_time may be missing.
                                    loginInfo.avatar = userInfo.getString(FCUserInfo.FCUserInfoEntry.AVATAR);
                                    loginInfo.nickname = userInfo.getString(FCUserInfo.FCUserInfoEntry.NICK_NAME);
                                    loginInfo.medal = userInfo.getString(FCUserInfo.FCUserInfoEntry.MEDAL);
                                    loginInfo.album_code = userInfo.getString(FCUserInfo.FCUserInfoEntry.ALBUM_CODE);

                                    // Checked against the key held in FCTags.ALBUM_CODE_TIME; when
                                    // that key is absent, album_code_time stays null.
                                    if(userInfo.has(FCTags.ALBUM_CODE_TIME)){
                                        loginInfo.album_code_time = userInfo.getString(FCUserInfo.FCUserInfoEntry.ALBUM_CODE_TIME);
                                    }
                                    loginInfo.album_lock = userInfo.getString(FCUserInfo.FCUserInfoEntry.ALBUM_LOCK);
                                    loginInfo.face_account = userInfo.getString(FCUserInfo.FCUserInfoEntry.FACE_ACCOUNT);
                                    loginInfo.sex = userInfo.getString(FCUserInfo.FCUserInfoEntry.SEX);
                                    loginInfo.is_first_longin = userInfo.getString(FCUserInfo.FCUserInfoEntry.IS_FIRTH_LOGIN);
                                }

                            }
                        }
                    }
                }else if(jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE) == 205){
                    // For input {"code":205,"message":"x"}, this yields mCode 205 and mMsg "x",
                    // with all user fields null.
                    loginInfo = new FCUserInfo();
                    loginInfo.mCode = jsonObj.getInt(FCBaseRespInfo.FCBaseRespInfoEntry.CODE);
                    loginInfo.mMsg = jsonObj.getString("message");
                }
            }catch(JSONException e){
                // Dropping the object means that a non-null result with inner code 0 and a result
                // object has every required key parsed.
                loginInfo =  null;
                e.printStackTrace();
            }
        }
        return loginInfo;
    }
}
