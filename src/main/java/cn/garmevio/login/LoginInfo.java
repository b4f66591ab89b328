/*
 * Plain holder of login id, password, tokens and token expiry time.
 */
package cn.garmevio.login;

/**
 * 登陆需要的 tokenId
 */
public class LoginInfo extends BaseMsg {
    public String m_id;
    public String m_pw;
    public String m_refreshToken;
    public String m_accessToken;
    public long m_expireTime;//过期时间
}
