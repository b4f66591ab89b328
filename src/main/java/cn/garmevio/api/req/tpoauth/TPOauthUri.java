/*
 * Endpoint path used by every third-party sign-in request.
 */
package cn.garmevio.api.req.tpoauth;

public interface TPOauthUri {
    String TP_OAUTH_AUTH = "TPOAuth/Auth";
}
