/*
 * Stores string tags for edited fields in a static map mirrored in a SharedPreferences file. Init
 * sets the file name, and the first accessor loads it once. Setters and removals mark the map
 * changed, and Save writes it only then. clearAllUsrInfo empties the map and saves at once.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.util.Log;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;
import java.util.Set;

public class FCEditTextMgr
{
	static protected String s_spName;
	static protected HashMap<String, String> s_data = new HashMap<String, String>();
	static protected boolean s_init = false;
	static protected boolean s_change = false;

	public static void Init(String spName)
	{
		s_spName = spName;
	}

	/**
	 * Lazy one-time load. Later reads use only the in-memory copy.
	 */
	static protected void Read(Context con)
	{
		if(!s_init) {
			CommonUtils.SP_ReadSP(con, s_spName, s_data);
			s_init = true;
		}
	}

	public static void Save(Context con)
	{
		if(s_init)
		{
			if(s_change)
				CommonUtils.SP_SaveMap(con, s_spName, s_data);
		}
	}

	public static String GetTagValue(Context con, String tag)
	{
		Read(con);
		return s_data.get(tag);
	}

	/**
	 * Null tags or values are dropped without any change.
	 */
	public static void SetTagValue(Context con, String tag, String value)
	{
		if(tag != null && value != null)
		{
			Read(con);
			s_data.put(tag, value);
			s_change = true;
		}
	}

	/**
	 * True means the tag has no stored value.
	 */
	public static boolean CheckTag(Context con, String tag)
	{
		boolean out = false;

		if(GetTagValue(con, tag) == null)
			out = true;

		return out;
	}

	public static void ResetTag(Context con, String tag)
	{
		Read(con);
		s_data.remove(tag);
		s_change = true;
	}

	public static void SetTag(Context con, String tag)
	{
		SetTagValue(con, tag, "1");
	}

	/**
	 * Does not call Read, so it reports 0 if nothing has loaded the map yet.
	 */
	public static int getTagSize(){
		return s_data.size();
	}


	/**
	 * 清空所有个人资料并保存
	 * */
	public static void clearAllUsrInfo(Context con) {
		Read(con);
		s_data.clear();
		s_change = true;
		Save(con);
	}


	/**
	 * Returns the map's key set view. It reflects later changes and is empty before the first
	 * load.
	 */
	public static Set<String> getAllKey() {
		Log.d("7777777777777777777777" , s_data.keySet().toString());
		return s_data.keySet();
	}
}
