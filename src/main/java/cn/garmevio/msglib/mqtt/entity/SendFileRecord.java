/*
 * A plain bean: each private field has a getter and setter that only read or write it, with no
 * checks or conversions.
 */
package cn.garmevio.msglib.mqtt.entity;

/**
 * One upload of a message's file (SendMsgRecordDb): mard_id is the message UUID, send_to the
 * receivers and romote_file_url where the file landed once is_send_success is "1".
 */
public class SendFileRecord
{
	/**
	 * 0 until setId is called.
	 */
	private int id;
	private String mard_id;
	private String send_to;
	/**
	 * Kept apart from send_to; nothing here keeps the count and the receivers in step.
	 */
	private int send_peer_nums;
	/**
	 * A text flag, not a boolean: it stays null until set, so success is tested by comparing with
	 * "1".
	 */
	private String is_send_success;
	private String local_file_path;
	private String romote_file_url;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getMard_id()
	{
		return mard_id;
	}

	public void setMard_id(String mard_id)
	{
		this.mard_id = mard_id;
	}

	public String getSend_to()
	{
		return send_to;
	}

	public void setSend_to(String send_to)
	{
		this.send_to = send_to;
	}

	public int getSend_peer_nums()
	{
		return send_peer_nums;
	}

	public void setSend_peer_nums(int send_peer_nums)
	{
		this.send_peer_nums = send_peer_nums;
	}

	public String getIs_send_success()
	{
		return is_send_success;
	}

	public void setIs_send_success(String is_send_success)
	{
		this.is_send_success = is_send_success;
	}

	public String getLocal_file_path()
	{
		return local_file_path;
	}

	public void setLocal_file_path(String local_file_path)
	{
		this.local_file_path = local_file_path;
	}

	public String getRomote_file_url()
	{
		return romote_file_url;
	}

	public void setRomote_file_url(String romote_file_url)
	{
		this.romote_file_url = romote_file_url;
	}
}
