/*
 * Builds and sends the account requests: phone registration, profile registration, login, password
 * reset and change, phone binding and token refresh. It also does a direct avatar file upload.
 * Each request method fills a string map with form field names and passes it to ApiReq.post, along
 * with a path from OauthUri, the caller's listener and OauthInfo as the response class. It returns
 * the resulting Call. The avatar upload instead signs a JSON payload with the current time and
 * posts it as multipart form data through NetCore2 to an upload URL built from the AvatarTokenInfo
 * fields. It reports the outcome as a boolean.
 */
package cn.garmevio.api.req.oauth;

import android.content.Context;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.req.common.AvatarTokenInfo;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OauthReq {

    public static Call<String> register(String zoneNum, String phone, String vcode, ReqListener<OauthInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("verify_code", vcode);

        return ApiReq.post(OauthUri.OAUTH_REGISTER, param, reqListener, OauthInfo.class);
    }


    /**
     * 头像上传
     *
     * @param context
     * @param avatarTokenInfo
     * @param avatarFilePath
     */
    public static boolean uploadAvatar(Context context, AvatarTokenInfo avatarTokenInfo, String avatarFilePath) {
        // Stays false unless the response passes every check below; any JSONException also leaves
        // it false.
        boolean isC = false;

        // Extension taken from the local file path, reused for the random upload file name.
        String suff = NetCore2.GetFileSuffix(avatarFilePath, false);

        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();
        try {
            // The inner params object holds only the target file name from the token info, and its
            // JSON text is part of the signed input.
            json1.put("key", avatarTokenInfo.getFileName());

            // Epoch seconds, sent as the time field and also mixed into the signature, so both
            // carry the same value.
            long time = System.currentTimeMillis() / 1000;
            // Signature input is the fixed prefix, the params JSON, the time and a fixed suffix,
            // joined in that order. Every backslash is removed before hashing with
            // CommonUtils.Encrypt and "SHA-1", so escape characters in the JSON text are not part
            // of the signed string.
            String sign = CommonUtils.Encrypt("SHA-1", ("object_store/poco/upload" +
                    json1.toString() + time + "bodyauth").replace("\\", ""));

            // Outer payload of time, sign and the params object, sent as the single "data" form
            // field.
            json2.put("time", time);
            json2.put("sign", sign);
            json2.put("params", json1);

            StringBuffer url = new StringBuffer(256);
            //wifi
            if (1 == NetState.GetConnectNet(context)) {
                url.append("http://os-upload-wifi.example/store/upload");
            } else {
                url.append("http://os-upload.example/store/upload");
            }
            // Token fields are appended as raw query values, in the order identify, expire,
            // access_key, access_token.
            url.append("?identify=");
            url.append(avatarTokenInfo.getIdentify());
            url.append("&expire=");
            url.append(avatarTokenInfo.getExpireIn());
            url.append("&access_key=");
            url.append(avatarTokenInfo.getAccessKey());
            url.append("&access_token=");
            url.append(avatarTokenInfo.getAccessToken());

            NetCore2 net = new NetCore2();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("data", json2.toString());

            ArrayList<NetCore2.FormData> datas = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData data = new NetCore2.FormData();
            data.m_name = "upFile";
            // Server-side name is a random UUID plus the original extension, e.g. a .jpg path
            // uploads as <uuid>.jpg. m_data is given the local path rather than the file contents.
            data.m_filename = UUID.randomUUID() + "." + suff;
            data.m_data = avatarFilePath;
            datas.add(data);

            // HttpPost hands back its response as the return value, so this method waits for it
            // before deciding the result.
            NetCore2.NetMsg msg = net.HttpPost(url.toString(), params, datas, true);
            if (msg != null && msg.m_stateCode == 200)//成功了
            {
                // The body must be JSON with an integer "code", and only 0 counts as success. A
                // missing or non-integer code throws JSONException and yields false.
                json1 = new JSONObject(new String(msg.m_data));
                int code = json1.getInt("code");
                if (code == 0) {
                    isC = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isC;
    }


    /**
     * Sends the profile fields for a new account together with its access token. The password goes
     * in field "pwd" here, unlike "password" in login.
     */
    public static Call<String> registerUserInfo(String userId, String accessToken, String avatarUrl,
                                                String nickname, String pwd, ReqListener<OauthInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("user_icon", avatarUrl);
        param.put("nickname", nickname);
        param.put("pwd", pwd);
        return ApiReq.post(OauthUri.OAUTH_REGISTER_USER_INFO, param, reqListener, OauthInfo.class);
    }


    public static Call<String> login(String zoneNum, String phone, String pwd, ReqListener<OauthInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("password", pwd);

        return ApiReq.post(OauthUri.OAUTH_LOGIN, param, reqListener, OauthInfo.class);
    }

    /**
     * 忘记密码
     *
     * @param zoneNum     区号
     * @param phone       电话
     * @param vcode       验证码
     * @param pwd         密码
     * @param reqListener
     * @return
     */
    public static Call<String> forgetPwd(String zoneNum, String phone, String vcode, String pwd, ReqListener<OauthInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("verify_code", vcode);
        param.put("password", pwd);

        return ApiReq.post(OauthUri.OAUTH_FORGET_PWD, param, reqListener, OauthInfo.class);
    }

    /**
     * 更改密码
     *
     * @param zoneNum    区号
     * @param phone      电话
     * @param newPwd     新密码
     * @param oldPwd     旧密码
     * @param listener
     * @return
     */
    public static Call<String> updatePwd(String zoneNum, String phone, String newPwd, String oldPwd,
                                         ReqListener<OauthInfo> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("new_pwd", newPwd);
        param.put("old_pwd", oldPwd);
        // Identifies the account by zone code and phone rather than user id or token, and sends
        // both passwords as new_pwd and old_pwd.
        return ApiReq.post(OauthUri.OAUTH_CHANGE_PWD, param, listener, OauthInfo.class);
    }

    /**
     * 绑定手机号
     *
     * @param zoneNum
     * @param phone
     * @param vcode
     * @param listener
     * @return
     */
    public static Call<String> bingPhone(String userId, String zoneNum, String phone, String vcode,
                                         String pwd, ReqListener<OauthInfo> listener) {
        // Unlike the other phone-based requests, this one also carries user_id alongside the
        // verification code and password.
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("verify_code", vcode);
        param.put("password", pwd);
        return ApiReq.post(OauthUri.OAUTH_BING_PHONE, param, listener, OauthInfo.class);
    }

    /**
     * 刷新 token
     *
     * @param userId
     * @param refreshToke
     * @param listener
     * @return
     */
    public static Call<String> refreshToken(String userId, String refreshToke, ReqListener<OauthInfo> listener) {
        // Only the user id and refresh token are sent; the reply is parsed as OauthInfo like every
        // other request in this class.
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("refresh_token", refreshToke);
        return ApiReq.post(OauthUri.OAUTH_REFRESH_TOKEN, param, listener, OauthInfo.class);
    }
}
