package cn.garmevio.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State shared by the video chat: the user and token of the current session, whether the page is
 * in a room and who is on the big view, and the badge flags of the camera page.
 */
public class Util
{
	public static String user_id;
	public static String access_token;
	public static boolean inRoom = false;
	public static String big_User_Id;
	public static boolean isShow = false;
	public static boolean isShow2 = false;

	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_MOBILE = 2;

	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * NET_TYPE_WIFI, NET_TYPE_MOBILE or NET_TYPE_NONE when there is no connected network.
	 */
	public static int getNetWorkType(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		if(info == null || !info.isConnected())
		{
			return NET_TYPE_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE_WIFI : NET_TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
