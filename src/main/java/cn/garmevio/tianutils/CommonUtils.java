package cn.garmevio.tianutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils
{
	/**
	 * Puts every string entry of the SharedPreferences file spName into out.
	 */
	public static void SP_ReadSP(Context context, String spName, HashMap<String, String> out)
	{
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		for(Map.Entry<String, ?> entry : sp.getAll().entrySet())
		{
			if(entry.getValue() instanceof String)
			{
				out.put(entry.getKey(), (String)entry.getValue());
			}
		}
	}

	/**
	 * Replaces the content of the SharedPreferences file spName with map.
	 */
	public static void SP_SaveMap(Context context, String spName, HashMap<String, String> map)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		editor.clear();
		for(Map.Entry<String, String> entry : map.entrySet())
		{
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void SP_AddKeyValue(Context context, String spName, String key, String value)
	{
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String SP_ReadValue(Context context, String spName, String key)
	{
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void SP_RemoveKey(Context context, String spName, String key)
	{
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * Creates the folder and its parents. Returns whether the folder exists afterwards.
	 */
	public static boolean MakeFolder(String path)
	{
		if(path == null)
		{
			return false;
		}
		File file = new File(path);
		return file.isDirectory() || file.mkdirs();
	}
}
