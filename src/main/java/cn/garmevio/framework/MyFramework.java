package cn.garmevio.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.garmevio.bootimg.site.BootImgPageSite;

import java.util.HashMap;

/**
 * The app's entry to Framework: page moves by site class, the activity events, and the first page.
 */
public class MyFramework extends Framework
{
	/**
	 * True until MainActivity's first onCreate in this process has run its one-time setup.
	 */
	public static boolean s_firstOnCreate = true;

	/**
	 * Rebuilds the page on top of the kept history; with no history the app starts at the boot
	 * image page.
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState)
	{
		Framework.onCreate(activity, savedInstanceState);
		if(GetTopPage() == null)
		{
			SITE_Open(activity, true, BootImgPageSite.class, null, ANIM_NONE);
		}
	}

	public static void SITE_Open(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		SITE_Open(context, false, siteId, params, anim);
	}

	public static void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		Framework.SITE_Open(context, newLink, siteId, params, anim);
	}

	public static void SITE_Popup(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		Framework.SITE_Popup(context, siteId, params, anim);
	}

	public static void SITE_ClosePopup(Context context, HashMap<String, Object> params, int anim)
	{
		Framework.SITE_ClosePopup(context, params, anim);
	}

	public static void SITE_BackTo(Context context, Class<? extends BaseSite> siteId, HashMap<String, Object> params, int anim)
	{
		Framework.SITE_BackTo(context, siteId, params, anim);
	}

	/**
	 * Goes back one step: to the previous site of the top layer, else it closes the popup layer.
	 * With no step left, nothing happens.
	 */
	public static void SITE_Back(Context context, HashMap<String, Object> params, int anim)
	{
		int[] pos = GetBackSitePos(null);
		if(pos != null)
		{
			if(pos[0] == s_currentIndex)
			{
				Framework.SITE_BackTo(context, s_siteList[pos[0]].get(pos[1]).getClass(), params, anim);
			}
			else
			{
				Framework.SITE_ClosePopup(context, params, anim);
			}
		}
	}
}
