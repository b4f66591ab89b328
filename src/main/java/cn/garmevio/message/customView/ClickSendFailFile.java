package cn.garmevio.message.customView;

/**
 * A failed file message the user tapped to resend: to whom, and which file.
 */
public class ClickSendFailFile
{
	private String peer;
	private String filePath;

	public String getPeer()
	{
		return peer;
	}

	public void setPeer(String peer)
	{
		this.peer = peer;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
}
