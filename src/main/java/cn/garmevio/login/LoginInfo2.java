package cn.garmevio.login;

/**
 * 用户信息类  校验是否为第一次登陆
 */
public class LoginInfo2 extends LoginInfo{
    /**
     * Adds the first-login flag and the phone details checked then.
     */
    public boolean m_isFirst;//用户第一次登陆
    public String m_checkMobile;//第一次登陆时 判断手机号
    public String m_checkZoneNum;//第一次登陆时 判断区号


}
