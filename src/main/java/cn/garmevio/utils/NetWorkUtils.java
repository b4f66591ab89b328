/*
 * Reads the device's active network from ConnectivityManager and sorts it into one of the int
 * codes below. GetActive turns any failure into null, so each public check reports "no connection"
 * rather than throwing. isWifiContected is getNetWorkType compared with NETWORK_WIFI.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's connection: whether there is one, whether it is Wi-Fi, and its type.
 */
public class NetWorkUtils
{
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_MOBILE = 5;
	public static final int NETWORK_WIFI = 6;

	/**
	 * Any Throwable from the service lookup or the query is caught and logged, and null is
	 * returned in its place.
	 */
	protected static NetworkInfo GetActive(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNetworkConnected(Context context)
	{
		// A null context skips the lookup and counts as not connected.
		NetworkInfo info = context == null ? null : GetActive(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiContected(Context context)
	{
		return getNetWorkType(context) == NETWORK_WIFI;
	}

	/**
	 * NETWORK_WIFI (6), NETWORK_2G/3G/4G (2, 3, 4), NETWORK_MOBILE (5, another mobile type) or
	 * NETWORK_NONE (0).
	 */
	public static int getNetWorkType(Context context)
	{
		NetworkInfo info = context == null ? null : GetActive(context);
		// A network that exists but is not connected counts as none, so this returns 0.
		if(info == null || !info.isConnected())
		{
			return NETWORK_NONE;
		}
		// Wi-Fi is tested first, because the subtypes below only sort mobile networks.
		if(info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return NETWORK_WIFI;
		}
		// Example: HSPAP gives NETWORK_3G (3). Any subtype not listed, including the subtype of a
		// connected non-Wi-Fi network that is not mobile, falls through to NETWORK_MOBILE (5).
		switch(info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORK_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NETWORK_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NETWORK_4G;
			default:
				return NETWORK_MOBILE;
		}
	}
}
