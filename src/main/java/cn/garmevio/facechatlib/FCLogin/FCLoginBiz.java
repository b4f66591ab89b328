/*
 * Wraps the account HTTP endpoints (verification codes, registration, login, password change and
 * reset, feedback, profile completion and start-up statistics) and stores the session and settings
 * they produce on the device. Most requests come in three layers. A blocking method builds a JSON
 * body, posts it through ServerJsonUtil or FCRequestUtil and decodes the reply. A shorter overload
 * fills URL, API version and app name from the FCBizConfig singleton. An async overload runs the
 * blocking call on a new Thread or the ThreadPoolUtil pool and hands the result to a
 * RequestCallback. Session values go through FCTagMgr SetTagValue calls closed by Save, while
 * flags, the address and the sync set live in the private SharedPreferences file named UserInfo.
 */
package cn.garmevio.facechatlib.FCLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCRefreshTokenInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCUserInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every field and method is static, so callers use it as
 * FCLoginBiz.method() and all callers share the two map buffers and USER_INFO.
 */
public class FCLoginBiz {
    private static final String TAG = "FCLoginBiz";
    /**
     * Buffer returned by getUsrTokenId. It is created on the first call and then cleared and
     * refilled on each later call, so every caller receives the same map instance, and a map
     * obtained earlier changes when the method runs again.
     */
    private static Map<String, String> mUsrTokenId;
    /**
     * Buffer returned by getLiveInfo, reused the same way as mUsrTokenId: one instance, cleared
     * and refilled on each call.
     */
    private static Map<String, String> mLiveInfo;

    /*RequestCode*/

    public static
    @Nullable
    FCVerifyRespInfo getRegisterVeriCode(String phone, String invite_code) {
        // Reads the registration-code endpoint, API version and app name from the FCBizConfig
        // singleton and delegates to the five-argument overload, so this call blocks the current
        // thread on the network.
        FCBizConfig config = FCBizConfig.getInstance();
        return getRegisterVeriCode(config.getRegisterVCodeApi(), config.getApiVer(), config.getAppName(), phone, invite_code);
    }

    public static
    @Nullable
    FCVerifyRespInfo getRegisterVeriCode(String apiUrl, String apiVer, String appName,
                                         String phone, String invite_code) {
        // The body is phone plus a code key that is added only when invite_code is non-empty, so
        // null and an empty invite code both send no code field.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("phone", phone);
            if (!StringUtils.isEmpty(invite_code)) {
                postJson.put("code", invite_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks until ServerJsonUtil returns. The raw reply is logged at warn level and then
        // decoded; the return is marked Nullable, so callers check it before use.
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        Log.w(TAG, "getRegisterVeriCode: the result json -> " + result);
        return FCVerifyRespInfo.deCodeVerifyRespInfo(result);
    }

    /**
     * Does nothing unless callback is non-null. The request runs on the shared ThreadPoolUtil
     * pool. With a handler the result is posted to that handler's thread. Without one the callback
     * runs directly on the pool thread, so any UI work in the callback needs a handler bound to
     * the main looper.
     */
    public static void getRegisterVeriCode(final String phone, final String invite_code, final Handler handler,
                                           final RequestCallback<FCVerifyRespInfo> callback) {
        if (callback != null) {
            // Config is read once on the caller's thread, and the runnable uses this captured
            // instance when it later runs on the pool.
            final FCBizConfig mConfig = FCBizConfig.getInstance();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final FCVerifyRespInfo info = FCLoginBiz.getRegisterVeriCode(mConfig.getRegisterVCodeApi(),
                            mConfig.getApiVer(), mConfig.getAppName(), phone, invite_code);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    } else {
                        callback.callback(info);
                    }
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
        }
    }

    public static
    @Nullable
    FCVerifyRespInfo checkVerifyCode(String apiUrl, String apiVer, String appName,
                                     String type, String phoneNum, String checkCode) {
        // type, mobile and verify_code are put unconditionally. Android's JSONObject.put removes a
        // key when its value is null, so a null argument is simply absent from the body.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("type", type);
            postJson.put("mobile", phoneNum);
            postJson.put("verify_code", checkCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        Log.w(TAG, "checkVerifyCode: the result json -> " + result);
        return FCVerifyRespInfo.deCodeVerifyRespInfo(result);
    }

    public static
    @Nullable
    FCVerifyRespInfo checkVerifyCode(String phoneNum, String checkCode, String type) {
        FCBizConfig config = FCBizConfig.getInstance();
        // The public argument order (phoneNum, checkCode, type) is rearranged here into the
        // blocking overload's order (type, phoneNum, checkCode). Keep the two in step when adding
        // parameters.
        return checkVerifyCode(config.getCheckCodeApi(), config.getApiVer(),
                config.getAppName(), type, phoneNum, checkCode);
    }

    /**
     * Starts a fresh Thread per call rather than using the pool. The callback is reached only
     * through handler.post, so with a null handler the request is still sent but no result is
     * delivered to anyone.
     */
    public static void checkVerifyCode(final String phoneNum, final String checkCode, final String type,
                                       final Handler handler, final RequestCallback<FCVerifyRespInfo> callback) {
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FCVerifyRespInfo info = FCLoginBiz.checkVerifyCode(config.getCheckCodeApi(),
                            config.getApiVer(), config.getAppName(), type, phoneNum, checkCode);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public static
    @Nullable
    FCRegisterInfo register(String apiUrl, String apiVer, String appName,
                            String phoneNum, String pwd, String nickname, String sex, String code) {

        JSONObject postJson = new JSONObject();
        Log.w(TAG, "phoneNum is: " + phoneNum);
        Log.w(TAG, "nickname is: " + nickname);
        try {
            postJson.put("mobile", phoneNum);
            postJson.put("pwd", pwd);
            postJson.put("nickname", nickname);
            postJson.put("sex", sex);
            // The code field is optional and sent only when non-empty. mobile, pwd, nickname and
            // sex are always put, with the same null-removes-key rule as the other bodies.
            if (!StringUtils.isEmpty(code)) {
                postJson.put("code", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is decoded into FCRegisterInfo, whose fields saveUsrInfoAfterRegister can
        // later copy into FCTagMgr.
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        return FCRegisterInfo.decodeFCLoginInfo(result);
    }

    public static
    @Nullable
    FCRegisterInfo register(String phoneNum, String pwd, String nickname, String sex, String code) {

        FCBizConfig config = FCBizConfig.getInstance();
        // Uses the register endpoint from FCBizConfig. The call blocks, so it belongs off the main
        // thread.
        return register(config.getRegisterApi(), config.getApiVer(), config.getAppName(),
                phoneNum, pwd, nickname, sex, code);
    }

    /**
     * Requires both callback and handler. If either is null no thread is started and no request is
     * sent. Otherwise the blocking register runs on a new Thread and its result is posted to the
     * handler.
     */
    public static void register(final String phoneNum, final String pwd, final String nickname, final String sex,
                                final String code, final Handler handler, final RequestCallback<FCRegisterInfo> callback) {
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            if (handler != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final FCRegisterInfo info = FCLoginBiz.register(config.getRegisterApi(),
                                config.getApiVer(), config.getAppName(), phoneNum, pwd, nickname, sex, code);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Holds the raw JSON text of the most recent login reply. The blocking login sets it before
     * decoding, so it is replaced even when decoding returns null, and it stays null until the
     * first login completes.
     */
    public static String USER_INFO = null;
    public static
    @Nullable
    FCUserInfo login(String apiUrl, String apiVer, String appName,
                     String phoneNum, String pwd) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("mobile", phoneNum);
            // The login body names the password key password, while register and changeUsrPwd send
            // theirs under pwd.
            postJson.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        USER_INFO = result;
        return FCUserInfo.decodeFCUserInfo(result);

    }

    public static
    @Nullable
    FCUserInfo login(String phoneNum, String pwd) {
        FCBizConfig config = FCBizConfig.getInstance();
        // Fills the login endpoint, API version and app name from FCBizConfig and delegates. Like
        // the full overload, it also overwrites USER_INFO.
        return login(config.getLoginApi(), config.getApiVer(), config.getAppName(),
                phoneNum, pwd);
    }

    /**
     * Same rule as the async register: both callback and handler must be non-null for anything to
     * happen, and the work runs on a new Thread.
     */
    public static void login(final String phoneNum, final String pwd, final Handler handler,
                             final RequestCallback<FCUserInfo> callback) {
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            if (handler != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final FCUserInfo info = FCLoginBiz.login(config.getLoginApi(), config.getApiVer(),
                                config.getAppName(), phoneNum, pwd);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    public static
    @Nullable
    FCVerifyRespInfo getFindPWDVCode(String apiUrl, String apiVer, String appName, String phoneNum) {
        JSONObject postJson = new JSONObject();
        try {
            // The password-recovery code request carries only the phone number, and its reply uses
            // the same FCVerifyRespInfo decoder as the registration code.
            postJson.put("phone", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        Log.w(TAG, "getFindPWDVCode: the result json -> " + result);
        return FCVerifyRespInfo.deCodeVerifyRespInfo(result);
    }

    public static
    @Nullable
    FCVerifyRespInfo getFindPWDVCode(String phoneNum) {
        FCBizConfig config = FCBizConfig.getInstance();
        return getFindPWDVCode(config.getFindPWDCodeApi(), config.getApiVer(), config.getAppName(), phoneNum);
    }

    /**
     * Queued on the pool. handler is dereferenced on the pool thread without a check, so a
     * non-null handler is required whenever callback is non-null.
     */
    public static void getFindPWDVCode(final String phoneNum, final Handler handler,
                                       final RequestCallback<FCVerifyRespInfo> callback) {
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final FCVerifyRespInfo info = FCLoginBiz.getFindPWDVCode(config.getFindPWDCodeApi(),
                            config.getApiVer(), config.getAppName(), phoneNum);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
        }
    }

    public static
    @Nullable
    FCUserInfo changeUsrPwd(String apiUrl, String apiVer, String appName,
                            String mobile, String pwd, String repeat_pwd) {
        // Both pwd and repeat_pwd are sent as given. Nothing here compares them, so any match
        // check rests with the caller or the server, and the reply is decoded as FCUserInfo.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("mobile", mobile);
            postJson.put("pwd", pwd);
            postJson.put("repeat_pwd", repeat_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        return FCUserInfo.decodeFCUserInfo(result);
    }

    public static
    @Nullable
    FCUserInfo changeUsrPwd(String mobile, String pwd, String repeat_pwd) {
        FCBizConfig config = FCBizConfig.getInstance();
        // Takes its endpoint from getGETPwdApi in FCBizConfig.
        return changeUsrPwd(config.getGETPwdApi(), config.getApiVer(), config.getAppName(), mobile, pwd, repeat_pwd);
    }

    /**
     * Follows the checkVerifyCode pattern: a new Thread per call, and the result is delivered only
     * when a handler is supplied.
     */
    public static void changeUsrPwd(final String mobile, final String pwd, final String repeat_pwd,
                                    final Handler handler, final RequestCallback<FCUserInfo> callback) {
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FCUserInfo info = FCLoginBiz.changeUsrPwd(config.getGETPwdApi(), config.getApiVer(),
                            config.getAppName(), mobile, pwd, repeat_pwd);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 重置密码
     */
    public static
    @Nullable
    FCBaseRespInfo resetUsrPWD(Context context, String apiUrl, String apiVer, String appName,
                               String user_id, String accessToken, String currentPwd, String newPwd) {
        // Unlike the requests above, this body carries user_id and access_token, and it goes
        // through FCRequestUtil.post, which also takes the Context. The current password is sent
        // as c_pwd and the new one as n_pwd.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", user_id);
            postJson.put("access_token", accessToken);
            postJson.put("c_pwd", currentPwd);
            postJson.put("n_pwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = FCRequestUtil.post(context, apiUrl, apiVer, appName, postJson);
        Log.w(TAG, "resetUsrPWD: the result json -> " + result);
        // The reply is decoded into the generic FCBaseRespInfo rather than a user object.
        return FCBaseRespInfo.decodeBaseResponseInfo(result);
    }

    /**
     * 重置密码
     */
    public static
    @Nullable
    FCBaseRespInfo resetUsrPWD(Context context, String user_id, String accessToken, String currentPwd, String newPwd) {
        FCBizConfig config = FCBizConfig.getInstance();
        return resetUsrPWD(context, config.getResetPwdApi(), config.getApiVer(),
                config.getAppName(), user_id, accessToken, currentPwd, newPwd);
    }

    /**
     * 重置密码
     */
    public static void resetUsrPWD(final Context context, final String user_id, final String accessToken, final String currentPwd,
                                   final String newPwd, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        // Starts a new Thread when callback is non-null. handler is then used on that thread
        // without a null check, so it must be supplied.
        if (callback != null) {
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FCBaseRespInfo info = FCLoginBiz.resetUsrPWD(context, config.getResetPwdApi(), config.getApiVer(),
                            config.getAppName(), user_id, accessToken, currentPwd, newPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Expects a reply shaped as data.result, with session fields directly in result and profile
     * fields in result.sub.user_info, which must also contain a mute object. Null or empty input
     * is ignored.
     */
    public static void saveUsrInfo(Context context, String usrInfo) {
        if (!TextUtils.isEmpty(usrInfo)) {
            try {
                // All three objects are resolved before anything is written, so a missing data,
                // result, sub, user_info or mute section throws before FCTagMgr is touched.
                JSONObject resultObj = new JSONObject(usrInfo).getJSONObject("data").getJSONObject("result");
                JSONObject user_Info_Obj = resultObj.getJSONObject("sub").getJSONObject("user_info");
                JSONObject user_mute_Obj = user_Info_Obj.getJSONObject("mute");
                // Every getString here is mandatory. A missing key throws a JSONException, which
                // is caught and printed, and the remaining keys in this method are skipped.
                FCTagMgr.SetTagValue(context, FCTags.USER_ID, resultObj.getString(FCTags.USER_ID));
                FCTagMgr.SetTagValue(context, FCTags.ACCESS_TOKEN, resultObj.getString(FCTags.ACCESS_TOKEN));
                FCTagMgr.SetTagValue(context, FCTags.EXPIRE_TIME, resultObj.getString(FCTags.EXPIRE_TIME));
                FCTagMgr.SetTagValue(context, FCTags.REFRESH_TOKEN, resultObj.getString(FCTags.REFRESH_TOKEN));
                FCTagMgr.SetTagValue(context, FCTags.APP_ID, resultObj.getString(FCTags.APP_ID));
                FCTagMgr.SetTagValue(context, FCTags.ADD_TIME, resultObj.getString(FCTags.ADD_TIME));
                FCTagMgr.SetTagValue(context, FCTags.UPDATE_TIME, resultObj.getString(FCTags.UPDATE_TIME));
                // This first Save runs before any profile field is read, so a missing profile or
                // mute field still leaves the user id, tokens and expiry saved.
                FCTagMgr.Save(context);

                FCTagMgr.SetTagValue(context, FCTags.AVATAT, user_Info_Obj.getString(FCTags.AVATAT));
                FCTagMgr.SetTagValue(context, FCTags.NICKNAME, user_Info_Obj.getString(FCTags.NICKNAME));
                FCTagMgr.SetTagValue(context, FCTags.SEX, user_Info_Obj.getString(FCTags.SEX));
                FCTagMgr.SetTagValue(context, FCTags.IS_FIRST_LOGIN, user_Info_Obj.getString(FCTags.IS_FIRST_LOGIN));
                FCTagMgr.SetTagValue(context, FCTags.ALBUM_CODE, user_Info_Obj.getString(FCTags.ALBUM_CODE));
                // The album code time is the only optional profile field; it is written only when
                // the reply contains it.
                if (user_Info_Obj.has(FCTags.ALBUM_CODE_TIME)) {
                    FCTagMgr.SetTagValue(context, FCTags.ALBUM_CODE_TIME, user_Info_Obj.getString(FCTags.ALBUM_CODE_TIME));
                }
                FCTagMgr.SetTagValue(context, FCTags.ALBUM_LOCK, user_Info_Obj.getString(FCTags.ALBUM_LOCK));
                FCTagMgr.SetTagValue(context, FCTags.FACE_ACCOUNT, user_Info_Obj.getString(FCTags.FACE_ACCOUNT));
                FCTagMgr.SetTagValue(context, FCTags.MEDAL, user_Info_Obj.getString(FCTags.MEDAL));
                FCTagMgr.SetTagValue(context, FCTags.WHITE_LIST, user_Info_Obj.getString(FCTags.WHITE_LIST));
                FCTagMgr.SetTagValue(context, FCTags.BIRTH_BLESS, user_Info_Obj.getString(FCTags.BIRTH_BLESS));

                //禁言信息
                FCTagMgr.SetTagValue(context, FCTags.MUTE_STATUS, user_mute_Obj.getString("status"));
                // The mute values come from the literal keys status and end_time inside the mute
                // object, and both are required.
                FCTagMgr.SetTagValue(context, FCTags.MUTE_END_TIME, user_mute_Obj.getString("end_time"));
                // The second Save persists the profile and mute values.
                FCTagMgr.Save(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only non-empty fields replace stored values, so a partial token-refresh reply keeps the
     * earlier ones. For example, a non-empty access_token with an empty refresh_token updates
     * ACCESS_TOKEN only, plus EXPIRE_TIME if it is set. A null context or data does nothing, not
     * even Save.
     */
    public static void refreshUsrInfo(Context context, FCRefreshTokenInfo data) {
        if (context != null && data != null) {
            if (!StringUtils.isEmpty(data.access_token)) {
                FCTagMgr.SetTagValue(context, FCTags.ACCESS_TOKEN, data.access_token);
            }
            if (!StringUtils.isEmpty(data.refresh_token)) {
                FCTagMgr.SetTagValue(context, FCTags.REFRESH_TOKEN, data.refresh_token);
            }

            if (!StringUtils.isEmpty(data.expire_time)) {
                FCTagMgr.SetTagValue(context, FCTags.EXPIRE_TIME, data.expire_time);
            }

            FCTagMgr.Save(context);
        }
    }

    public static
    @Nullable
    SharedPreferences getSharePreferences(Context context) {

        // Opens the private file named UserInfo, the same file the flag, address and sync-set
        // methods below open by name. context must be non-null.
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static
    @Nullable
    SharedPreferences getSharePreferences(Context context, String fileName) {
        // Same as the one-argument form but with a caller-chosen file name. Values written here
        // are not visible to the UserInfo readers.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Writes only String, Long, Integer and Boolean values into UserInfo. Any other type, or null,
     * applies an edit with no change, and an empty or null key is ignored. apply() updates memory
     * at once and writes to disk in the background, so an immediate read already sees the value.
     */
    public static void saveProperty(Context context, String property, Object prop) {
        if (!StringUtils.isEmpty(property)) {
            SharedPreferences mPrefences = FCLoginBiz.getSharePreferences(context);
            SharedPreferences.Editor editor = mPrefences.edit();
            if (prop instanceof String) {
                editor.putString(property, (String) prop);
            }
            if (prop instanceof Long) {
                editor.putLong(property, (Long) prop);
            }
            if (prop instanceof Integer) {
                editor.putInt(property, (Integer) prop);
            }
            if (prop instanceof Boolean) {
                editor.putBoolean(property, (Boolean) prop);
            }
            editor.apply();
        }
    }

    public static String getStrProperty(Context context, String property, String expectedProp) {
        SharedPreferences mPrefences = FCLoginBiz.getSharePreferences(context);
        // Returns expectedProp when the key is absent. Reading a key stored under another type
        // throws ClassCastException from SharedPreferences.
        String value = mPrefences.getString(property, expectedProp);
        return value;
    }

    public static Long getLngProperty(Context context, String property, Long expectedProp) {
        SharedPreferences mPrefences = FCLoginBiz.getSharePreferences(context);
        // expectedProp is unboxed for getLong, so it must be non-null. The primitive result is
        // then boxed back into a Long.
        Long value = mPrefences.getLong(property, expectedProp);
        return value;
    }

    public static boolean getBooleanProperty(Context context, String property, boolean expectedProp) {
        SharedPreferences mPrefences = FCLoginBiz.getSharePreferences(context);
        // Same lookup in the UserInfo file for boolean values, returning expectedProp when the key
        // is absent.
        boolean value = mPrefences.getBoolean(property, expectedProp);
        return value;
    }

    public static void saveAccount(Context context, String account) {
        // The account is kept in FCTagMgr, not in SharedPreferences, and getUsrAccount reads it
        // back from there.
        FCTagMgr.SetTagValue(context, FCTags.ACCOUNT, account);
        FCTagMgr.Save(context);
    }

    /**
     * 获取用户基本信息
     */
    @Deprecated
    public static
    @Nullable
    String getUsrInfo(Context context) {
        // Returns null for a null context or when the usrInfo key is absent from the UserInfo
        // file.
        String usrInfo = null;
        if (context != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            usrInfo = mSharedPreferences.getString("usrInfo", null);

        }
        return usrInfo;
    }

    /**
     * 保存是否传的全局SharedPreferences
     */
    public static void saveIsSyncContacts(Context context, String user_id) {
        // Adds user_id to the string set stored under SyncContactsSet. Adding an id that is
        // already present leaves the set unchanged, and a null context does nothing.
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            Set<String> syncUsersSet = mPrefences.getStringSet("SyncContactsSet", null);
            SharedPreferences.Editor editor = mPrefences.edit();
            if (syncUsersSet != null) {
                // 不能直接修改getStringSet返回的集合，否则可能不会被保存
                syncUsersSet = new HashSet<String>(syncUsersSet);
                syncUsersSet.add(user_id);
            } else {
                // There is no stored set yet, so a new one-element set is written.
                syncUsersSet = new HashSet<String>();
                syncUsersSet.add(user_id);
            }
            editor.putStringSet("SyncContactsSet", syncUsersSet);
            editor.apply();
        }
    }

    /**
     * 获取是否传的全局SharedPreferences
     */
    public static boolean getIsSyncContacts(Context context) {
        // True only when the stored set contains the id FCTagMgr currently holds under USER_ID. A
        // null context, a missing set or a missing current id all give false, since equals(null)
        // is false.
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            Set<String> syncUsersSet = mPrefences.getStringSet("SyncContactsSet", null);
            if (syncUsersSet != null) {
                Iterator<String> iterator = syncUsersSet.iterator();
                while (iterator.hasNext()) {
                    String userID = iterator.next();
                    String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
                    if (userID.equals(user_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存是否弹出“满意不”PoP的全局SharedPreferences
     */
    public static void saveIsShowSatisfiedPoP(Context context, boolean isShow) {
        // Stores the IsShowSatisfiedPoP flag in UserInfo; a null context does nothing.
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefences.edit();
            editor.putBoolean("IsShowSatisfiedPoP", isShow);
            editor.apply();
        }
    }

    /**
     * 获取是否弹出“满意不”PoP的全局SharedPreferences
     */
    public static boolean getIsShowSatisfiedPoP(Context context) {
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            // Defaults to false when the flag was never saved, and false is also returned for a
            // null context.
            return mPrefences.getBoolean("IsShowSatisfiedPoP", false);
        }
        return false;
    }

    /**
     * 保存是否绝对再也不弹出“满意不”PoP的全局SharedPreferences
     */
    public static void saveIsNeverShowSatisfiedPoP(Context context, boolean isNeverShow) {
        // Stores IsNeverShowSatisfiedPoP separately from IsShowSatisfiedPoP, so the two flags are
        // read and written independently.
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefences.edit();
            editor.putBoolean("IsNeverShowSatisfiedPoP", isNeverShow);
            editor.apply();
        }
    }

    /**
     * 获取是否绝对再也不弹出“满意不”PoP的全局SharedPreferences
     */
    public static boolean getIsNeverShowSatisfiedPoP(Context context) {
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            // Defaults to false when the flag was never saved or the context is null.
            return mPrefences.getBoolean("IsNeverShowSatisfiedPoP", false);
        }
        return false;
    }

    /**
     * 存储地址信息
     */
    public static void saveUserAddress(Context context, String address) {
        // Writes the address and sets isOpenLbs true in the same edit, so getIsOpenLbs tracks
        // whether an address is stored. context is not checked and must be non-null.
        SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefences.edit();
        editor.putString("address", address);
        editor.putBoolean("isOpenLbs", true);
        editor.apply();
    }

    /**
     * 删除地址信息
     */
    public static void removeUserAddress(Context context) {
        // Removes the address and sets isOpenLbs false in one edit, mirroring saveUserAddress.
        SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefences.edit();
        editor.remove("address");
        editor.putBoolean("isOpenLbs", false);
        editor.apply();
    }

    /**
     * 获取地址信息
     */
    public static String getUserAddress(Context context) {
        // Returns null for a null context or when no address was saved.
        String address = null;
        if (context != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            address = mSharedPreferences.getString("address", null);

        }
        return address;
    }

    /**
     * 获取lbs状态
     */
    public static Boolean getIsOpenLbs(Context context) {
        // Starts at false, which is returned unchanged for a null context. Otherwise the stored
        // value is returned, also defaulting to false.
        Boolean IsOpenLbs = false;
        if (context != null) {
            SharedPreferences mPrefences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            IsOpenLbs = mPrefences.getBoolean("isOpenLbs", false);
            return IsOpenLbs;
        }
        return IsOpenLbs;
    }


    /**
     * Builds a two-entry map with the literal keys user_id and access_token, read from FCTagMgr.
     * Because the static map is reused, the same object is returned every time and is cleared by
     * the next call, so callers that keep it across calls should copy it.
     */
    public static Map<String, String> getUsrTokenId(Context context) {
        if (mUsrTokenId != null) {
            mUsrTokenId.clear();
        } else {
            mUsrTokenId = new HashMap<>();
        }
        String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
        String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
        mUsrTokenId.put("user_id", user_id);
        mUsrTokenId.put("access_token", access_token);
        return mUsrTokenId;
    }

    /**
     * Fills the shared mLiveInfo map with access token, nickname and user id, keyed by the FCTags
     * constants rather than literal strings. The map is reused the same way as in getUsrTokenId.
     */
    public static Map<String, String> getLiveInfo(Context context) {
        if (mLiveInfo != null) {
            mLiveInfo.clear();
        } else {
            mLiveInfo = new HashMap<>();
        }
        String str = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
        mLiveInfo.put(FCTags.ACCESS_TOKEN, str);
        str = FCTagMgr.GetTagValue(context, FCTags.NICKNAME);
        mLiveInfo.put(FCTags.NICKNAME, str);
        str = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
        mLiveInfo.put(FCTags.USER_ID, str);
        return mLiveInfo;
    }

    /**
     * Times are compared in whole seconds since the epoch, as the current millisecond clock is
     * divided by 1000.
     */
    public static boolean isUsrInfoExpire(Context context) {
        long currentTime;
        long expire_time;
        if (FCTagMgr.CheckTag(context, FCTags.EXPIRE_TIME)) {
            // When CheckTag reports true for EXPIRE_TIME, the stored value is never parsed and the
            // method returns true.
            currentTime = System.currentTimeMillis() / 1000;
        } else {
            // Long.parseLong throws NumberFormatException on a null or non-numeric stored value,
            // and nothing here catches it.
            expire_time = Long.parseLong(FCTagMgr.GetTagValue(context, FCTags.EXPIRE_TIME));
            // The current time is shifted one day ahead (60*60*24 = 86,400 s), so an expiry less
            // than a day away already counts. With expire_time 1,000,000 and now 913,700: 913,700
            // + 86,400 = 1,000,100 ≥ 1,000,000, so the method returns true.
            currentTime = System.currentTimeMillis() / 1000 + 60 * 60 * 24;
            return currentTime >= expire_time;
        }
        return true;
    }

    /**
     * 获取用户的账号信息
     */
    public static String getUsrAccount(Context context) {
        return FCTagMgr.GetTagValue(context, FCTags.ACCOUNT);
    }

    /**
     * Copies each non-null field of the register reply into FCTagMgr. Null fields are skipped but
     * empty strings are stored, unlike refreshUsrInfo, which skips empty ones. A null reply does
     * nothing.
     */
    public static void saveUsrInfoAfterRegister(Context context, FCRegisterInfo mRegisterInfo) {
        if (mRegisterInfo != null) {
            if (mRegisterInfo.user_id != null) {
                FCTagMgr.SetTagValue(context, FCTags.USER_ID, mRegisterInfo.user_id);
            }
            if (mRegisterInfo.access_token != null) {
                FCTagMgr.SetTagValue(context, FCTags.ACCESS_TOKEN, mRegisterInfo.access_token);
            }
            if (mRegisterInfo.expire_time != null) {
                FCTagMgr.SetTagValue(context, FCTags.EXPIRE_TIME, mRegisterInfo.expire_time);
            }
            if (mRegisterInfo.refresh_token != null) {
                FCTagMgr.SetTagValue(context, FCTags.REFRESH_TOKEN, mRegisterInfo.refresh_token);
            }
            if (mRegisterInfo.app_id != null) {
                FCTagMgr.SetTagValue(context, FCTags.APP_ID, mRegisterInfo.app_id);
            }
            if (mRegisterInfo.add_time != null) {
                FCTagMgr.SetTagValue(context, FCTags.ADD_TIME, mRegisterInfo.add_time);
            }
            if (mRegisterInfo.update_time != null) {
                FCTagMgr.SetTagValue(context, FCTags.UPDATE_TIME, mRegisterInfo.update_time);
            }
            // Saves the session fields before the profile fields are set, the same two-step order
            // used by saveUsrInfo.
            FCTagMgr.Save(context);

            if (mRegisterInfo.avatar != null) {
                FCTagMgr.SetTagValue(context, FCTags.AVATAT, mRegisterInfo.avatar);
            }
            if (mRegisterInfo.nickname != null) {
                FCTagMgr.SetTagValue(context, FCTags.NICKNAME, mRegisterInfo.nickname);
            }
            if (mRegisterInfo.medal != null) {
                FCTagMgr.SetTagValue(context, FCTags.MEDAL, mRegisterInfo.medal);
            }
            if (mRegisterInfo.album_code != null) {
                FCTagMgr.SetTagValue(context, FCTags.ALBUM_CODE, mRegisterInfo.album_code);
            }
            if (mRegisterInfo.album_lock != null) {
                FCTagMgr.SetTagValue(context, FCTags.ALBUM_LOCK, mRegisterInfo.album_lock);
            }
            if (mRegisterInfo.face_account != null) {
                FCTagMgr.SetTagValue(context, FCTags.FACE_ACCOUNT, mRegisterInfo.face_account);
            }
            if (mRegisterInfo.sex != null) {
                FCTagMgr.SetTagValue(context, FCTags.SEX, mRegisterInfo.sex);
            }
            // The reply field is_first_longin is stored under IS_FIRST_LOGIN.
            if (mRegisterInfo.is_first_longin != null) {
                FCTagMgr.SetTagValue(context, FCTags.IS_FIRST_LOGIN, mRegisterInfo.is_first_longin);
            }
            FCTagMgr.Save(context);
        }
    }

    /**
     * The task is queued on the pool even when handler or callback is null. The null check runs on
     * the pool thread, and the request is sent only when both are present.
     */
    public static void sendSuggest(final String mobile, final String content,
                                   final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null && callback != null) {
                    final FCBaseRespInfo info = FCLoginBiz.sendSuggest(mobile, content);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    public static
    @Nullable
    FCBaseRespInfo sendSuggest(String mobile, String content) {
        FCBizConfig config = FCBizConfig.getInstance();
        // Uses the getNoLogSuggestApi endpoint from FCBizConfig, and the body carries no user id
        // or token.
        return sendSuggest(config.getNoLogSuggestApi(), config.getApiVer(),
                config.getAppName(), mobile, content);
    }

    /**
     * appVer is passed to ServerJsonUtil in the API-version position. The body holds mobile and
     * content only.
     */
    @Nullable
    public static FCBaseRespInfo sendSuggest(String apiUrl, String appVer, String appName,
                                             String mobile, String content) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("mobile", mobile);
            postObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ServerJsonUtil.post(apiUrl, appVer, appName, postObj);
        FCBaseRespInfo info = FCBaseRespInfo.decodeBaseResponseInfo(result);
        return info;
    }

    /**
     * 补充用户个人信息
     */
    public static void suppleUserInfo(final Context context, final String user_id, final String access_token
            , final String nickname, final String sex, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        // Nothing is queued unless both handler and callback are non-null. Config is read on the
        // pool thread when the task runs, not on the caller's thread.
        if (handler != null && callback != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FCBizConfig config = FCBizConfig.getInstance();
                    final FCBaseRespInfo info = suppleUserInfo(context, config.getSuppleUserInfoApi(), config.getApiVer(),
                            config.getAppName(), user_id, access_token, nickname, sex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
        }
    }

    /**
     * 补充用户个人信息
     *
     * @param context     上下文
     * @param apiUrl      请求接口
     * @param apiVer      API版本
     * @param apiName     API名称
     * @param user_id     用户id
     * @param access_token access_token
     * @param nickname    用户昵称
     * @param sex         用户性别
     */
    @Nullable
    private static FCBaseRespInfo suppleUserInfo(final Context context, final String apiUrl, final String apiVer,
                                                 final String apiName, final String user_id, final String access_token
            , final String nickname, final String sex) {
        // info stays null unless both the post and the decode run. The request is inside the try,
        // so an exception while building the body skips the request entirely.
        FCBaseRespInfo info = null;
        JSONObject postObj = new JSONObject();
        try {
            postObj.put(FCTags.USER_ID, user_id);
            postObj.put(FCTags.ACCESS_TOKEN, access_token);
            postObj.put("nickname", nickname);
            postObj.put("sex", sex);
            // Goes through FCRequestUtil with the Context, like the other token-carrying requests.
            String result = FCRequestUtil.post(context, apiUrl, apiVer, apiName, postObj);
            info = FCBaseRespInfo.decodeBaseResponseInfo(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 上报初始化统计
     */
    public static void initStatistics(final Context context) {
        // Fire-and-forget: the reply of the statistics post is discarded and there is no callback.
        // User id and token are read from FCTagMgr when the task runs on the pool, not at call
        // time, so a login saved in between is picked up.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject postObj = new JSONObject();
                String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
                String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
                try {
                    postObj.put(FCTags.USER_ID, user_id);
                    postObj.put(FCTags.ACCESS_TOKEN, access_token);
                    FCBizConfig config = FCBizConfig.getInstance();
                    FCRequestUtil.post(context, config.getInitStatisticApi(), config.getApiVer(), config.getAppName(), postObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }
}
