/*
 * Keeps one string map of tags for the whole process, loaded on first access and written back only
 * when Save is called after a change. Init must run first so s_spName is set. Every accessor then
 * calls Read, which passes s_spName and s_data to CommonUtils.SP_ReadSP only once. Setters just
 * mark s_change, so edits stay in memory until Save.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

public class FCSystemMgr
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

	/**
	 * Returns true when the tag has no value, and false once any value is stored under it.
	 */
	public static boolean CheckTag(Context context, String tagName)
	{
		boolean out = false;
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

	/**
	 * Does not call Read, so before the first load it reports 0.
	 */
	public static int getTagSize() {
		return s_data.size();
	}

	public static void clearAllUsrInfo(Context context)
	{
		Read(context);
		s_data.clear();
		s_change = true;
		Save(context);
	}

}
