package cn.garmevio.msglib.mqtt.entity;

/**
 * A chat peer's name and icon as kept in UserInfoDb.
 */
public class MQTTChatUser
{
	public String userId;
	public String nickname;
	public String icon;
}
