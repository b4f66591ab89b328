/*
 * Parses a JSON response string into a CreditInfo with a credit value and an optional message and
 * detail, and renders it for logging. decodeCreditInfo returns null on any parse failure. When the
 * outer code is not 200, it returns an object with only mCode set. The payload fields are filled
 * only when ret_code is 0.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class CreditInfo extends BaseResponseInfo
{
	public String mValue;
	public String mMessage;
	public String mDetail;

	public static final class CreditEntry
	{
		public final static String CODE = "ret_code";
		public final static String MSG = "ret_msg";
		public final static String NOTICE = "ret_notice";
		public final static String VALUE = "credit_value";
		public final static String MESSAGE = "credit_message";
		public final static String DETAIL = "credit_datail";
	}

	public static CreditInfo decodeCreditInfo(String str)
	{
		CreditInfo out = null;

		try
		{
			JSONObject json = new JSONObject(str);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				out = new CreditInfo();
				int code = json.getInt(CreditEntry.CODE);
				out.mCode = code;
				out.mMsg = json.getString(CreditEntry.MSG);
				out.mNotice = json.getString(CreditEntry.NOTICE);
				if(code == 0 && json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");

					// credit_value is required once ret_data is present; the message and detail
					// keys are optional and leave their fields null when absent.
					out.mValue = json.getString(CreditEntry.VALUE);
					if(json.has(CreditEntry.MESSAGE))
					{
						out.mMessage = json.getString(CreditEntry.MESSAGE);
					}
					if(json.has(CreditEntry.DETAIL))
					{
						out.mDetail = json.getString(CreditEntry.DETAIL);
					}
				}
			}
			else
			{
				out = new CreditInfo();
				out.mCode = json.getInt("code");
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Prints every field, with null ones shown as the word null.
	 */
	@Override
	public String toString()
	{
		return "CreditInfo{"
			+ "mCode=" + mCode
			+ ", mMsg='" + mMsg + '\''
			+ ", mNotice='" + mNotice + '\''
			+ ", mValue='" + mValue + '\''
			+ ", mMessage='" + mMessage + '\''
			+ ", mDetail='" + mDetail + '\''
			+ '}';
	}
}
