package com.amap.api.location;

/** Stand-in for AMap's location options (kept; the stand-in client always answers one fix). */
public class AMapLocationClientOption
{
	public enum AMapLocationMode
	{
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	protected AMapLocationMode m_mode = AMapLocationMode.Hight_Accuracy;
	protected boolean m_onceLocation;
	protected boolean m_needAddress;
	protected boolean m_mockEnable;

	/**
	 * Settings are stored only; AMap's own class also has getters for them.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode)
	{
		m_mode = mode;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once)
	{
		m_onceLocation = once;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need)
	{
		m_needAddress = need;
		return this;
	}

	public void setMockEnable(boolean enable)
	{
		m_mockEnable = enable;
	}
}
