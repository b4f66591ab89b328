package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's location client (a location service and device, can't be had here). The
 * position comes from a setting: the system property "amap.location" = "latitude,longitude"
 * (default 22.5431,114.0579). A value that can't be read answers a failed fix (error code 12).
 * Each startLocation answers one fix on the main thread, until stopLocation.
 */
public class AMapLocationClient
{
	public static final String SETTING = "amap.location";
	public static final String DEFAULT_POSITION = "22.5431,114.0579";

	protected final Handler m_handler = new Handler(Looper.getMainLooper());
	protected AMapLocationClientOption m_option;
	protected AMapLocationListener m_listener;
	protected boolean m_started;

	public AMapLocationClient(Context context)
	{
	}

	public void setLocationOption(AMapLocationClientOption option)
	{
		m_option = option;
	}

	public void setLocationListener(AMapLocationListener listener)
	{
		m_listener = listener;
	}

	public void startLocation()
	{
		m_started = true;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_started && m_listener != null)
				{
					m_listener.onLocationChanged(fix());
				}
			}
		});
	}

	protected static AMapLocation fix()
	{
		AMapLocation location = new AMapLocation("lbs");
		try
		{
			String[] parts = System.getProperty(SETTING, DEFAULT_POSITION).split(",");
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
		}
		catch(RuntimeException e)
		{
			location.setErrorCode(12);
			location.setErrorInfo("no position set");
		}
		return location;
	}

	public void stopLocation()
	{
		m_started = false;
	}

	public void onDestroy()
	{
		m_started = false;
		m_listener = null;
	}
}
