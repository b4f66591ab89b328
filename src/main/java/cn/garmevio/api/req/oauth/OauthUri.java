/*
 * Relative endpoint paths for the account requests, one constant each: register, profile
 * registration, login, password reset, password change, phone binding and token refresh.
 */
package cn.garmevio.api.req.oauth;

public interface OauthUri {
    /**
     * 注册
     */
    String OAUTH_REGISTER = "OAuth/Register";

    /**
     * 注册用户信息
     */
    String OAUTH_REGISTER_USER_INFO = "OAuth/RegisterUserInfo";

    /**
     * 登录接口
     */
    String OAUTH_LOGIN = "OAuth/Login";

    /**
     * 忘记密码
     */
    String OAUTH_FORGET_PWD = "OAuth/Forget";

    /**
     * 更改密码
     */
    String OAUTH_CHANGE_PWD = "OAuth/ChangePassword";

    /**
     * 绑定手机号
     */
    String OAUTH_BING_PHONE = "OAuth/BindMobile";

    /**
     * refresh token
     */
    String OAUTH_REFRESH_TOKEN = "OAuth/RefreshToken";
}
