package cn.garmevio.api;

import com.google.gson.annotations.SerializedName;

/**
 * The status every api answer carries in its data object: ret_code (0 is success), ret_msg and
 * ret_notice. The answer classes extend it with their own fields.
 */
public class BaseRespInfo
{
	@SerializedName("ret_code")
	private int retCode;
	@SerializedName("ret_msg")
	private String retMsg;
	@SerializedName("ret_notice")
	private String retNotice;

	public int getRetCode()
	{
		return retCode;
	}

	public void setRetCode(int retCode)
	{
		this.retCode = retCode;
	}

	public String getRetMsg()
	{
		return retMsg;
	}

	public void setRetMsg(String retMsg)
	{
		this.retMsg = retMsg;
	}

	public String getRetNotice()
	{
		return retNotice;
	}

	public void setRetNotice(String retNotice)
	{
		this.retNotice = retNotice;
	}
}
