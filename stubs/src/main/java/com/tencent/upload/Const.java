package com.tencent.upload;

/**
 * Stand-in for the Tencent upload SDK's constants: the return codes its network detection reports.
 */
public class Const
{
	public enum RetCode
	{
		SUCCEED(0, "succeed"),
		NETWORK_NOT_AVAILABLE(-20001, "network not available");

		private final int code;
		private final String desc;

		RetCode(int code, String desc)
		{
			this.code = code;
			this.desc = desc;
		}

		public int getCode()
		{
			return code;
		}

		public String getDesc()
		{
			return desc;
		}
	}
}
