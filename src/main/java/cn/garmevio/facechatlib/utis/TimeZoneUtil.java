package cn.garmevio.facechatlib.utis;

import java.util.Date;
import java.util.TimeZone;

/**
 * The server's times are in GMT+8; these move them into another zone.
 */
public class TimeZoneUtil
{
	/**
	 * True when this device's zone is now 8 hours ahead of GMT.
	 */
	public static boolean isInEasternEightZones()
	{
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) == TimeZone.getTimeZone("GMT+08").getRawOffset();
	}

	/**
	 * For a time written in oldZone but read as if in newZone: the real moment, whose wall-clock
	 * time in oldZone is date's wall-clock time in newZone (null stays null).
	 */
	public static Date transformTime(Date date, TimeZone oldZone, TimeZone newZone)
	{
		if(date == null)
		{
			return null;
		}
		long t = date.getTime();
		return new Date(t - oldZone.getOffset(t) + newZone.getOffset(t));
	}
}
