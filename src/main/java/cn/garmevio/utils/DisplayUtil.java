package cn.garmevio.utils;

import android.content.Context;

public class DisplayUtil
{
	/**
	 * Pixels to density-independent pixels of this screen.
	 */
	public static int px2dip(Context context, float px)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int)(px / density + 0.5f);
	}
}
