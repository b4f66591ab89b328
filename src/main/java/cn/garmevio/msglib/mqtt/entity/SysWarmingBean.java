package cn.garmevio.msglib.mqtt.entity;

import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;

/**
 * The newest unread system warning of one type: until end_time (seconds, "0" = no end).
 */
public class SysWarmingBean extends FCBaseRespInfo
{
	public String type;
	public String end_time;
	public String cmp_type_text;
}
