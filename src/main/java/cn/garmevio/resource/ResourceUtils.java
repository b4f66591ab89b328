/*
 * Passes the highest-id lookup on to VideoFaceResMgr for any BaseRes list.
 */
package cn.garmevio.resource;

import java.util.ArrayList;

public class ResourceUtils
{
	public static int GetMaxID(ArrayList<? extends BaseRes> arr)
	{
		return VideoFaceResMgr.GetMaxID(arr);
	}
}
