/*
 * Turns the cloud list's JSON array into LockRes entries, one for each element that holds a lock
 * object. GetVideoFaceLockArr keeps no state of its own and does not touch m_videoFaceLockArr.
 */
package cn.garmevio.resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The video faces of the cloud list that carry a "lock" object ({"share_type", "content"}).
 */
public class LockResMgr
{
	public static ArrayList<LockRes> m_videoFaceLockArr = null;

	public static ArrayList<LockRes> GetVideoFaceLockArr(String json)
	{
		ArrayList<LockRes> out = new ArrayList<LockRes>();
		try
		{
			JSONArray arr = new JSONArray(json);
			for(int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = arr.optJSONObject(i);
				// Elements that are not JSON objects come back as null from optJSONObject and are
				// skipped.
				JSONObject lock = obj != null ? obj.optJSONObject("lock") : null;
				if(lock != null)
				{
					LockRes res = new LockRes();
					res.m_id = obj.optInt("id");
					res.m_shareType = lock.optInt("share_type");
					res.m_showContent = lock.optString("content");
					out.add(res);
				}
			}
		}
		catch(Throwable e)
		{
			// Any failure is printed, and the entries collected before it are still returned.
			// Input that cannot be parsed gives an empty list.
			e.printStackTrace();
		}
		return out;
	}
}
