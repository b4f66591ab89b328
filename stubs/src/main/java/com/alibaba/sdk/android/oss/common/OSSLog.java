package com.alibaba.sdk.android.oss.common;

/**
 * Stand-in for the Aliyun OSS SDK's log switch: when on, the stand-in client prints each request.
 */
public class OSSLog
{
	static volatile boolean s_enabled;

	public static void enableLog()
	{
		s_enabled = true;
	}

	public static void logDebug(String msg)
	{
		if(s_enabled)
		{
			System.out.println("[OSS] " + msg);
		}
	}
}
