package cn.garmevio.api.req.tpoauth;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class TPOauthReq {
    public static void oauth(String openId, String accessToken, String refreshToken, String expireIn, String partner
            , String unionId, String signedRequest, ReqListener<TPOauthInfo> reqListener) {
        Map<String, String> param = new HashMap<>();
        if (unionId != null) param.put("union_id", unionId);
        if (signedRequest != null) param.put("signed_request", signedRequest);
        param.put("open_id", openId);
        param.put("access_token", accessToken);
        param.put("refresh_token", refreshToken);
        param.put("expires_in", expireIn);
        param.put("partner", partner);
        ApiReq.post(TPOauthUri.TP_OAUTH_AUTH, param, reqListener, TPOauthInfo.class);
    }

    /**
     * 三方授权
     *
     * @param openId       微信openId或微博openId
     * @param accessToken  三方accessToken
     * @param refreshToken 三方refreshToken
     * @param expireIn     token过期时间
     * @param partner      三方标签
     * @param reqListener  回调
     */
    public static void oauth(String openId, String accessToken, String refreshToken, String expireIn, String partner
            , ReqListener<TPOauthInfo> reqListener) {
        oauth(openId, accessToken, refreshToken, expireIn, partner, null, null, reqListener);
    }

    /**
     * 微信专用
     *
     * @param openId
     * @param accessToken
     * @param refreshToken
     * @param expireIn
     * @param partner
     * @param unionId
     * @param reqListener
     */
    public static void oauthWeChat(String openId, String accessToken, String refreshToken, String expireIn
            , String partner, String unionId, ReqListener<TPOauthInfo> reqListener) {
        oauth(openId, accessToken, refreshToken, expireIn, partner, unionId, null, reqListener);
    }

    /**
     * Facebook专用
     *
     * @param openId
     * @param accessToken
     * @param refreshToken
     * @param expireIn
     * @param partner
     * @param signedRequest
     * @param reqListener
     */
    public static void oathFacebook(String openId, String accessToken, String refreshToken, String expireIn
            , String partner, String signedRequest, ReqListener<TPOauthInfo> reqListener) {
        oauth(openId, accessToken, refreshToken, expireIn, partner, null, signedRequest, reqListener);
    }
}
