package cn.garmevio.msglib.mqtt.entity;

/**
 * What MQTTChat.setBaseInfo tells the IM server about this client.
 */
public class BaseInfo
{
	public String user_id;
	public String app_type;
	public String device_type;
	public String environment_nick_name;
	public String user_settings_white_list;
}
