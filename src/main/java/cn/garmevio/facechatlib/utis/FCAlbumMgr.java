/*
 * Keeps a string map in memory that is backed by a named SharedPreferences file and is loaded on
 * first use. Init must set the file name before any read. The map is loaded once and then edited
 * in memory, and Save writes it back only after a change. The entry count is used as the number of
 * failed pictures, and the class can also start an upload service.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

//上传相册管理
public class FCAlbumMgr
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
	 * Loads only once, so calling Init again after the first read does not reload from the new
	 * file.
	 */
	static protected void Read(Context con)
	{
		if(!s_init)
		{
			CommonUtils.SP_ReadSP(con, s_spName, s_data);
			s_init = true;
		}
	}

	/**
	 * Writes nothing if the map was never loaded or never changed.
	 */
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
	 * Returns true when the tag is absent, so an unset tag reads as needing work.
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

	/**
	 * Marks a tag with the value "1". Null tags are ignored.
	 */
	public static void SetTag(Context con, String tag)
	{
		SetTagValue(con, tag, "1");
	}

	/**
	 * Loads first, then counts every stored entry as one failed picture.
	 */
	public static int getFailPicCount(Context context) {
        Read(context);
        return s_data.size();
    }

    public static void startServiceForUpload(Context context,Class<?> clz) {

		Intent service = new Intent(context, clz);
        context.startService(service);
    }

	/**
	 * Returns the live shared map without loading it, so it is empty until something has called
	 * Read.
	 */
	public static HashMap<String, String> getAllData() {
		return s_data;
	}

	public static String getSP_name() {
		return s_spName;
	}
}
