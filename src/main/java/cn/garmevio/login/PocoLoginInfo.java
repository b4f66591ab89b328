/*
 * Plain holder of the POCO account id, password, tokens, expiry time and first-login flag.
 */
package cn.garmevio.login;

public class PocoLoginInfo extends LoginInfo2
{
	public String m_pocoId;
	public String m_pocoPw;
	public String m_pocoAccessToken;
	public String m_pocoEefreshToken;
	public long m_pocoExpireTime;
	public boolean m_pocoIsFirst;
}
