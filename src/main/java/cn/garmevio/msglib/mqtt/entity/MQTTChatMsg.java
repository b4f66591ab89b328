/*
 * Holds a message as a mutable record read and written through its public fields, with no logic of
 * its own; being Serializable it can be written out whole with Java serialization, and
 * MsgCacheEntity extends it with the same fields.
 */
package cn.garmevio.msglib.mqtt.entity;

import java.io.Serializable;

/**
 * One chat message: the fields the server's JSON carries (MQTTNetworkUtils) and the columns of
 * msgs.db (MQTTChatMsgDb). owntype 1 = sent by me, 2 = received.
 */
public class MQTTChatMsg implements Serializable
{
	public long id;
	public String msg_id;
	public String from;
	public String peer;
	public long peer_seq;
	public String sender;
	public String to;
	public String type;
	public long time;
	public long expire_at;
	public String extra;
	public long readTime;
	public long overdue_at;
	public String sender_type;
	public String reply_official_msg_type;
	public String receipt_type;
	public String UUID;
	public String sign;

	public String txt_content;
	public String img_url;
	public String img_thumb;
	public String img_path;
	public String img_thumb_path;
	public String sound_url;
	public String sound_path;
	/**
	 * An int, so 0 when a message carries no sound.
	 */
	public int soundLength;
	public String video_url;
	public String video_path;
	public long rec_msg_id;
	public String sys_content;
	public String andr_content;
	public String andr_addon;
	public String andr_type;

	/**
	 * As an int this is 0 until set, which is neither of the two documented values.
	 */
	public int owntype;
	public String userId;
	public int msgStatus;
	public int readStatus;
	public int soundStatus;
}
