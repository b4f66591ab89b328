package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the credit income request: the user's total and, in detail, one object per action id.
 */
public class CreditInfoWrapper extends BaseRespInfo
{
	@SerializedName("total")
	private int total;
	@SerializedName("detail")
	private Object detail;

	public int getTotal()
	{
		return total;
	}

	public Object getDetail()
	{
		return detail;
	}
}
