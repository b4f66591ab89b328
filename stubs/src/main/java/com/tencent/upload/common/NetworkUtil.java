package com.tencent.upload.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Tencent upload SDK's network helper: checks and remembers whether a network is
 * connected.
 */
public class NetworkUtil
{
	private static boolean available;

	public static boolean checkNetwork(Context context)
	{
		NetworkInfo info = null;
		if(context != null)
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm != null ? cm.getActiveNetworkInfo() : null;
		}
		available = info != null && info.isConnected();
		return available;
	}
}
