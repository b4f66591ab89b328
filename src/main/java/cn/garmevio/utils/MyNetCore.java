package cn.garmevio.utils;

import android.content.Context;

import cn.garmevio.tianutils.NetCore2;

/**
 * The app's HTTP client made for a context (the resource managers' downloads).
 */
public class MyNetCore extends NetCore2
{
	protected Context m_context;

	public MyNetCore(Context context)
	{
		m_context = context;
	}
}
