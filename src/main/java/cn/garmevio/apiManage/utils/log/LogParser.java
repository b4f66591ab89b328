package cn.garmevio.apiManage.utils.log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON text or an object into indented text for the log.
 */
public class LogParser
{
	public static String parseJson(String json)
	{
		if(json == null)
		{
			return "null";
		}
		try
		{
			String t = json.trim();
			if(t.startsWith("{"))
			{
				return new JSONObject(t).toString(2);
			}
			if(t.startsWith("["))
			{
				return new JSONArray(t).toString(2);
			}
		}
		catch(Exception e)
		{
		}
		return json;
	}

	public static String parseObj(Object obj)
	{
		return obj == null ? "null" : obj.getClass().getSimpleName() + " " + obj;
	}
}
