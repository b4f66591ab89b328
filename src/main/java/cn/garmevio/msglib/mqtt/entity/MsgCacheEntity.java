package cn.garmevio.msglib.mqtt.entity;

/**
 * A message waiting in msgs_cache.db to be sent; peer_msg_id is the id of its row in msgs.db.
 */
public class MsgCacheEntity extends MQTTChatMsg
{
	public String peer_msg_id;

	/** One receiver and its kind ("friend", "partner" or "official"). */
	public static class PeerPair
	{
		private String peer_id;
		private String peer_type;

		public String getPeer_id()
		{
			return peer_id;
		}

		public void setPeer_id(String peer_id)
		{
			this.peer_id = peer_id;
		}

		public String getPeer_type()
		{
			return peer_type;
		}

		public void setPeer_type(String peer_type)
		{
			this.peer_type = peer_type;
		}
	}
}
