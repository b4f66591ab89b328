/*
 * Keeps a process-wide map of named string tags, loaded lazily through CommonUtils.SP_ReadSP from
 * the store named by Init and written back through CommonUtils.SP_SaveMap. Init must run before
 * any getter or setter for loading to happen. Every getter and setter calls Read first. Save
 * writes only after a successful load and at least one change.
 */
package cn.garmevio.system;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

public class TagMgr
{
	protected static final HashMap<String, String> s_data = new HashMap<String, String>();
	protected static String s_spName;
	/**
	 * Set once the first load succeeds, so later Read calls skip loading and s_data is filled at
	 * most once.
	 */
	protected static boolean s_init = false;
	/**
	 * Set by SetTagValue and ResetTag; Save checks it and leaves it set.
	 */
	protected static boolean s_change = false;

	public static void Init(String spName)
	{
		s_spName = spName;
	}

	protected static void Read(Context context)
	{
		if(!s_init)
		{
			// Without a store name nothing is loaded and s_init stays false, so the next call
			// tries again and Save writes nothing.
			if(s_spName != null)
			{
				CommonUtils.SP_ReadSP(context, s_spName, s_data);
				s_init = true;
			}
		}
	}

	/*
		写入本地
	 */

	public static void Save(Context context)
	{
		if(s_init && s_change)
		{
			CommonUtils.SP_SaveMap(context, s_spName, s_data);
		}
	}

	public static String GetTagValue(Context context, String name)
	{
		Read(context);
		return s_data.get(name);
	}

	public static String GetTagValue(Context context, String name, String defValue)
	{
		String temp = GetTagValue(context, name);
		if(temp == null) temp = defValue;
		return temp;
	}

	public static int GetTagIntValue(Context context, String name, int defValue)
	{
		int out = defValue;

		String temp = GetTagValue(context, name);
		// Blank or missing values keep defValue; a value such as "12a" fails parsing, the
		// exception is printed, and defValue is returned.
		if(temp != null && temp.trim().length() > 0)
		{
			try
			{out = Integer.parseInt(temp);}
			catch(Exception e){e.printStackTrace();}
		}

		return out;
	}

	public static int GetTagIntValue(Context context, String name)
	{
		return GetTagIntValue(context, name, 0);
	}

	public static void SetTagValue(Context context, String name, String value)
	{
		// Null names or values are ignored, so a tag can be removed only through ResetTag.
		if(name != null && value != null)
		{
			Read(context);
			s_data.put(name, value);
			s_change = true;
		}
	}

	public static boolean CheckTag(Context context, String name)
	{
		boolean out = false;
		// Returns true when the tag has no value, e.g. before SetTag has stored "1" for it.
		if(GetTagValue(context, name) == null) out = true;
		return out;
	}

	public static void ResetTag(Context context, String name)
	{
		Read(context);
		s_data.remove(name);
		s_change = true;
	}

	public static void SetTag(Context context, String name)
	{
		SetTagValue(context, name, "1");
	}
}
