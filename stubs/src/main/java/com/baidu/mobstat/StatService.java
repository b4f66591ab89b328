package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu statistics SDK (an outside analytics service): records nothing remotely,
 * only logs the calls the app makes.
 */
public class StatService
{
	protected static final String TAG = "StatService";

	public static void setAppChannel(Context context, String channel, boolean withChannel)
	{
		Log.d(TAG, "channel " + (withChannel ? channel : "(none)"));
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onPageStart(Context context, String page)
	{
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(Context context, String page)
	{
		Log.d(TAG, "page end " + page);
	}

	public static void onEvent(Context context, String eventId, String label)
	{
		Log.d(TAG, "event " + eventId + " " + label);
	}
}
