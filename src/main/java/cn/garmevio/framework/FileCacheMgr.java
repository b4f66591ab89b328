package cn.garmevio.framework;

import java.io.File;

/**
 * Temporary files under one root folder. A page's files live in a folder of their own and are
 * deleted when the page closes (ClearPageCache); the line's files live until a new link starts
 * (ClearLineCache).
 */
public class FileCacheMgr
{
	protected static String s_root;
	protected static long s_count = 0;

	public static void Init(String root)
	{
		s_root = root;
	}

	protected static String GetFolder(String name)
	{
		File folder = new File(s_root, name);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	protected static synchronized String NewName()
	{
		s_count++;
		return System.currentTimeMillis() + "_" + s_count + ".img";
	}

	/**
	 * A new file path in the folder of page.
	 */
	public static String GetPagePath(Object page)
	{
		return GetFolder("page_" + System.identityHashCode(page)) + File.separator + NewName();
	}

	public static String GetLinePath()
	{
		return GetFolder("line") + File.separator + NewName();
	}

	public static void ClearPageCache(Object page)
	{
		if(s_root != null)
		{
			Delete(new File(s_root, "page_" + System.identityHashCode(page)));
		}
	}

	public static void ClearLineCache()
	{
		if(s_root != null)
		{
			Delete(new File(s_root, "line"));
		}
	}

	protected static void Delete(File file)
	{
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				Delete(child);
			}
		}
		file.delete();
	}
}
