/*
 * Route names for sending and checking SMS verification codes, posted to by VerifyCodeReq through
 * ApiReq.post.
 */
package cn.garmevio.api.req.msgverify;

/**
 * 短信验证Uri
 */
public interface VerifyCodeUri {

    String MSG_VERIFY_GET_VERIFY_CODE = "MessageVerify/SendSmsVerifyCode";

    String MSG_VERIFY_CHECK_VERIFY_CODE = "MessageVerify/CheckSmsVerifyCode";

}
