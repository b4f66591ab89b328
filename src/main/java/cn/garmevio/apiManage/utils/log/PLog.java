package cn.garmevio.apiManage.utils.log;

import android.util.Log;

/**
 * Log of the account API layer (tag "PLog"); init turns it on.
 */
public class PLog
{
	private static final String TAG = "PLog";
	private static boolean sOn = false;

	public static void init()
	{
		sOn = true;
	}

	public static void d(String msg)
	{
		if(sOn)
		{
			Log.d(TAG, msg);
		}
	}

	public static void json(String json)
	{
		if(sOn)
		{
			Log.d(TAG, LogParser.parseJson(json));
		}
	}
}
