/*
 * Reports whether the device has a connection and, if so, whether it is Wi-Fi or another kind.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection.
 */
public class NetState
{
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	/**
	 * NET_WIFI (1) on Wi-Fi, NET_MOBILE (2) on any other connection, NET_NONE (0) without one.
	 */
	public static int GetConnectNet(Context context)
	{
		int out = NET_NONE;
		// Any exception, such as the service being unavailable, leaves the result at NET_NONE.
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null && info.isConnected())
			{
				// Every connected type other than Wi-Fi, ethernet included, counts as NET_MOBILE.
				out = info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}

	public static boolean IsConnectNet(Context context)
	{
		return GetConnectNet(context) != NET_NONE;
	}
}
