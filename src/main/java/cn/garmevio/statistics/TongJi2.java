/*
 * Static entry point that keeps one shared CountCoreV3 and passes liveness pings and count events
 * to it. InitTongJi must run first, because every other call does nothing while the shared
 * instance is null.
 */
package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;

public class TongJi2
{
	protected TongJi2()
	{

	}
	//////////////////////////////////////////////////////
	protected static CountCoreV3 s_count = null;

	public static void InitTongJi(Context context)
	{
		if(s_count == null && context != null)
		{
			// The context is cast to Activity, so it must be an Activity.
			s_count = new CountCoreV3((Activity)context);
		}
	}

	public static void IAmLive()
	{
		if(s_count != null)
		{
			s_count.IAmLive();
		}
	}

	public static void AddCountByRes(Context context, int res_id)
	{
		if(s_count != null && context != null)
		{
			String id = context.getString(res_id);
			if(id != null && id.length() > 0)
			{
				// The time is sent as decimal text of whole seconds, so 1234567 ms becomes "1234".
				s_count.AddCount(id, "" + System.currentTimeMillis() / 1000);
			}
		}
	}

	public static void AddCountById(String id)
	{
		if(s_count != null && id != null && id.length() > 0)
		{
			s_count.AddCount(id, "" + System.currentTimeMillis() / 1000);
		}
	}
}
