/*
 * A BaseMsg subclass whose public fields are read and set directly and carry a user's profile.
 */
package cn.garmevio.login;

public class UserInfo extends BaseMsg
{
	public String m_id;

	public String m_nickName;
	public String m_zoneNum; //国家代码
	public String m_mobile;
	public String m_sex;
	public String m_thumbUrl;
	public long m_locationId; //定位id
	public String m_intro; //签名
	public int m_birthdayYear;
	public int m_birthdayMonth;
	public int m_birthdayDay;
	public int m_points;
}
