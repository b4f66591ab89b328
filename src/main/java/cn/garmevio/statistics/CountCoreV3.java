package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own usage counter: keeps, on the device, how often each event id happened and when
 * it last did, and when the app was last alive.
 */
public class CountCoreV3
{
	protected static final String SP_NAME = "CountCoreV3";
	protected static final String KEY_LIVE = "live";
	protected SharedPreferences m_sp;

	public CountCoreV3(Activity activity)
	{
		m_sp = activity.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Notes that the app is running now (epoch seconds).
	 */
	public synchronized void IAmLive()
	{
		m_sp.edit().putLong(KEY_LIVE, System.currentTimeMillis() / 1000).apply();
	}

	/**
	 * Counts one more event id at time (epoch seconds as text).
	 */
	public synchronized void AddCount(String id, String time)
	{
		m_sp.edit().putInt("count_" + id, m_sp.getInt("count_" + id, 0) + 1).putString("time_" + id, time).apply();
	}
}
