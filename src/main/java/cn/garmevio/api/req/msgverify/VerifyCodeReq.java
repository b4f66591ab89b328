/*
 * Sends and checks SMS verification codes. Each method puts the zone, the phone and the purpose's
 * string into a form map, posts it to a route from VerifyCodeUri, and has the reply parsed into
 * VerifyCodeInfo.
 */
package cn.garmevio.api.req.msgverify;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VerifyCodeReq {

    /**
     * 获取短信验证码
     */
    public static Call<String> getVerifyCode(String zoneNum, String phone, VCodeType vcodeType, ReqListener<VerifyCodeInfo> reqListener) {

        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        // vcodeType.type is read directly, so a null vcodeType throws NullPointerException before
        // any request is made.
        param.put("type", vcodeType.type);

        return ApiReq.post(VerifyCodeUri.MSG_VERIFY_GET_VERIFY_CODE, param, reqListener, VerifyCodeInfo.class);
    }

    /**
     * 检验验证码是否有效
     */
    public static Call<String> checkVerifyCode(String zoneNum, String phone, String verifyCode, VCodeType vcodeType, ReqListener<VerifyCodeInfo> reqListener) {

        Map<String, String> param = new HashMap<>();
        param.put("zone_num", zoneNum);
        param.put("phone", phone);
        param.put("verify_code", verifyCode);
        param.put("type", vcodeType.type);

        return ApiReq.post(VerifyCodeUri.MSG_VERIFY_CHECK_VERIFY_CODE, param, reqListener, VerifyCodeInfo.class);
    }

    /**
     * Each constant carries the text sent as the type parameter; the request methods read that
     * package-private field, not the constant's name().
     */
    public enum VCodeType {

        REGISTER("register"),//注册
        BIND_MOBILE("bind_mobile"),//绑定手机
        FIND("find"); //找回密码

        String type;

        VCodeType(String type) {
            this.type = type;
        }
    }
}
