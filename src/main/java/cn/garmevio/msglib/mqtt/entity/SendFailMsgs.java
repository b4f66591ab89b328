package cn.garmevio.msglib.mqtt.entity;

import java.util.ArrayList;

/**
 * Failed messages resent together: they share one file (filePath), sent once.
 */
public class SendFailMsgs
{
	public ArrayList<MQTTChatMsg> msgList = new ArrayList<MQTTChatMsg>();
	public String filePath;
	public boolean isNeedSendFile;
}
