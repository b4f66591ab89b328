package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's location fix: a position with AMap's error code (0 = a good fix). */
public class AMapLocation extends Location
{
	protected int m_errorCode;
	protected String m_errorInfo = "success";

	public AMapLocation(String provider)
	{
		super(provider);
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}

	public void setErrorCode(int code)
	{
		m_errorCode = code;
	}

	public String getErrorInfo()
	{
		return m_errorInfo;
	}

	public void setErrorInfo(String info)
	{
		m_errorInfo = info;
	}
}
