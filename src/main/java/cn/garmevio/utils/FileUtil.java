package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the SD card and in the assets.
 */
public class FileUtil
{
	/**
	 * The SD card's root, ending in '/'.
	 */
	public static String getSDPath()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Free room on the SD card, in KB.
	 */
	public static long getSDFreeMemory()
	{
		try
		{
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			return fs.getAvailableBytes() / 1024;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isFileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes the content of a folder, and the file or folder itself when deleteSelf is true.
	 */
	public static void deleteFile(File file, boolean deleteSelf)
	{
		if(file == null || !file.exists())
		{
			return;
		}
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				deleteFile(child, true);
			}
		}
		if(deleteSelf)
		{
			file.delete();
		}
	}

	/**
	 * Copies a file (the target's folder is made). Returns whether the copy is complete.
	 */
	public static boolean copySDFile(String srcPath, String dstPath)
	{
		if(srcPath == null || dstPath == null || !new File(srcPath).isFile())
		{
			return false;
		}
		try
		{
			return Copy(new FileInputStream(srcPath), dstPath);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies an asset to dstPath; an existing file stays unless overwrite is true.
	 */
	public static boolean assets2SD(Context context, String assetPath, String dstPath, boolean overwrite)
	{
		if(!overwrite && new File(dstPath).exists())
		{
			return true;
		}
		try
		{
			return Copy(context.getAssets().open(assetPath), dstPath);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static Bitmap getAssetsBitmap(Context context, String assetPath)
	{
		InputStream in = null;
		try
		{
			in = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in);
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

	protected static boolean Copy(InputStream in, String dstPath)
	{
		OutputStream out = null;
		try
		{
			File dst = new File(dstPath);
			if(dst.getParentFile() != null)
			{
				dst.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) > -1)
			{
				out.write(buf, 0, len);
			}
			return true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
				if(out != null)
				{
					out.close();
				}
			}
			catch(Throwable e)
			{
			}
		}
		return false;
	}
}
