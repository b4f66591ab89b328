package cn.garmevio.resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Ids of the video faces of the cloud list marked "limit": "1" (offered for a limited time).
 */
public class LimitResMgr
{
	public static ArrayList<Integer> m_videoFaceLimitArr = null;

	public static ArrayList<Integer> GetVideoFaceLimitArr(String json)
	{
		ArrayList<Integer> out = new ArrayList<Integer>();
		try
		{
			JSONArray arr = new JSONArray(json);
			for(int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = arr.optJSONObject(i);
				if(obj != null && "1".equals(obj.optString("limit")))
				{
					out.add(obj.optInt("id"));
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}
}
