package cn.garmevio.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils
{
	/**
	 * True when path names an existing file (not a folder).
	 */
	public static boolean isOnlyFileExists(String path)
	{
		return path != null && new File(path).isFile();
	}

	/**
	 * The text (UTF-8) of an asset, or null when it can't be read.
	 */
	public static String assets2String(Context context, String assetPath)
	{
		InputStream in = null;
		try
		{
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) > -1)
			{
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable e)
				{
				}
			}
		}
		return null;
	}

	/**
	 * Creates an empty file and its folders. Returns the file, or null when it can't be made.
	 */
	public static File createSDFile(String path)
	{
		try
		{
			File file = new File(path);
			if(file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			return file;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes a file, or a folder with its content. Returns whether it is gone.
	 */
	public static boolean deleteFile(File file)
	{
		if(file == null || !file.exists())
		{
			return true;
		}
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
