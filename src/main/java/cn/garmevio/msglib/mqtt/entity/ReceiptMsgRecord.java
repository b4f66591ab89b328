package cn.garmevio.msglib.mqtt.entity;

/**
 * A received message already taken in, so a second delivery of it is dropped.
 */
public class ReceiptMsgRecord
{
	public String msg_id;
	public String msg_from_who_str;
	/** seconds */
	public long msg_receipt_time_add;
}
