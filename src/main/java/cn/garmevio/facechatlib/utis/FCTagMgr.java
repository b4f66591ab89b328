/*
 * Holds a lazily loaded string map of tags in static fields, shared by all callers. Init names the
 * store, and Read fills the map through CommonUtils once per process. Setters change only memory
 * and mark s_change. Save writes the map back only when it was both loaded and changed.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

public class FCTagMgr
{
	protected static String s_spName;
	protected static HashMap<String, String> s_data = new HashMap<String, String>();
	protected static boolean s_init = false;
	protected static boolean s_change = false;

	public static void Init(String spName)
	{
		s_spName = spName;
	}

	protected static void Read(Context context)
	{
		if(!s_init)
		{
			CommonUtils.SP_ReadSP(context, s_spName, s_data);
			s_init = true;
		}
	}

	public static void Save(Context context)
	{
		if(s_init && s_change)
		{
			CommonUtils.SP_SaveMap(context, s_spName, s_data);
		}
	}

	public static String GetTagValue(Context context, String tagName)
	{
		Read(context);
		return s_data.get(tagName);
	}

	public static void SetTagValue(Context context, String tagName, String tagValue)
	{
		if(tagName != null && tagValue != null)
		{
			Read(context);
			s_data.put(tagName, tagValue);
			s_change = true;
		}
	}

	public static boolean CheckTag(Context context, String tagName)
	{
		boolean out = false;
		// True means absent: a tag counts as unset until any value is stored for it.
		if(GetTagValue(context, tagName) == null)
		{
			out = true;
		}
		return out;
	}

	public static void ResetTag(Context context, String tagName)
	{
		Read(context);
		s_data.remove(tagName);
		s_change = true;
	}

	public static void SetTag(Context context, String tagName)
	{
		SetTagValue(context, tagName, "1");
	}

	public static int getTagSize() {
		return s_data.size();
	}

	public static void clearAllUsrInfo(Context context)
	{
		// Read runs before clear so that s_init is set. Otherwise a later access would load the
		// stored entries back over the emptied map. Save then writes the empty map at once.
		Read(context);
		s_data.clear();
		s_change = true;
		Save(context);
	}

}
