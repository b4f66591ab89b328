package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes shared by all pages, read once by InitData, and the conversions of design sizes
 * (hdpi, xhdpi, 720 px wide) to pixels of this screen.
 */
public class ShareData
{
	/** Screen width in pixels (portrait). */
	public static int m_screenWidth;
	/** Height of the usable screen in pixels, without the navigation bar. */
	public static int m_screenHeight;
	/** Full height of the screen in pixels, navigation bar included. */
	public static int m_screenRealHeight;
	protected static float m_density;

	public static void InitData(Context context)
	{
		if(context == null)
		{
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		DisplayMetrics real = new DisplayMetrics();
		WindowManager wm;
		if(context instanceof Activity)
		{
			wm = ((Activity)context).getWindowManager();
		}
		else
		{
			wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}
		if(wm != null)
		{
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			display.getRealMetrics(real);
		}
		else
		{
			dm = context.getResources().getDisplayMetrics();
			real = dm;
		}
		m_density = dm.density;
		// Pages are portrait: the shorter side is the width.
		m_screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		m_screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		m_screenRealHeight = Math.max(real.widthPixels, real.heightPixels);
	}

	public static int getScreenW()
	{
		return m_screenWidth;
	}

	public static int getScreenH()
	{
		return m_screenHeight;
	}

	protected static float GetDensity()
	{
		if(m_density <= 0)
		{
			m_density = Resources.getSystem().getDisplayMetrics().density;
		}
		return m_density;
	}

	/**
	 * A size in pixels of an hdpi (1.5x) design, in pixels of this screen.
	 */
	public static int PxToDpi_hdpi(int size)
	{
		return (int)(size / 1.5f * GetDensity() + 0.5f);
	}

	/**
	 * A size in pixels of an xhdpi (2x) design, in pixels of this screen.
	 */
	public static int PxToDpi_xhdpi(int size)
	{
		return (int)(size / 2f * GetDensity() + 0.5f);
	}

	/**
	 * A size in pixels of a 720 px wide design, in pixels of this screen's width.
	 */
	public static int getRealPixel_720P(int size)
	{
		int w = m_screenWidth > 0 ? m_screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
		return (int)(size * w / 720f + 0.5f);
	}

	public static boolean checkDeviceHasNavigationBar(Context context)
	{
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}
}
