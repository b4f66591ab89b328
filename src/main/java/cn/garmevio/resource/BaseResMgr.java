package cn.garmevio.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Lookups shared by the resource managers: items by id, ids in "new" flag lists, and whether a
 * resource (a drawable id, an assets path or a file) is there to use.
 */
public class BaseResMgr
{
	public static <T extends BaseRes> T GetItem(ArrayList<T> arr, int id)
	{
		int pos = HasItem(arr, id);
		return pos >= 0 ? arr.get(pos) : null;
	}

	public static int HasItem(ArrayList<? extends BaseRes> arr, int id)
	{
		if(arr != null)
		{
			int len = arr.size();
			for(int i = 0; i < len; i++)
			{
				BaseRes temp = arr.get(i);
				if(temp != null && temp.m_id == id)
				{
					return i;
				}
			}
		}
		return -1;
	}

	public static boolean DeleteItem(ArrayList<? extends BaseRes> arr, int id)
	{
		int pos = HasItem(arr, id);
		if(pos >= 0)
		{
			arr.remove(pos);
			return true;
		}
		return false;
	}

	public static int HasId(ArrayList<Integer> arr, int id)
	{
		return arr != null ? arr.indexOf(Integer.valueOf(id)) : -1;
	}

	public static boolean DeleteId(ArrayList<Integer> arr, int id)
	{
		return arr != null && arr.remove(Integer.valueOf(id));
	}

	/** Writes the bytes to the file at path (a list answer kept for the next start). */
	public static void WriteSDCardRes(String path, byte[] data)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(path);
			fos.write(data);
			fos.flush();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean HasIntact(Object res)
	{
		if(res instanceof Integer)
		{
			return true;
		}
		if(res instanceof String)
		{
			String path = (String)res;
			return path.startsWith("assets://") || new File(path).isFile();
		}
		return false;
	}
}
