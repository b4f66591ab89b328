package cn.garmevio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import cn.garmevio.tianutils.MakeBmpV2;

/**
 * Decoding, saving and media scanning of pictures.
 */
public class Utils
{
	/**
	 * Saves bmp to path (the folder is made), as PNG when png is true, else as JPEG of the quality
	 * (0-100). Returns path, or null when nothing was saved.
	 */
	public static String SaveImg(Context context, Bitmap bmp, String path, int quality, boolean png)
	{
		if(bmp == null || path == null)
		{
			return null;
		}
		FileOutputStream out = null;
		try
		{
			File file = new File(path);
			if(file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			if(!bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out))
			{
				return null;
			}
			out.flush();
			return path;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Throwable e)
				{
				}
			}
		}
		return null;
	}

	/**
	 * Decodes res (a file path or a drawable resource id) as MakeBmpV2.DecodeImage does, in
	 * ARGB_8888.
	 */
	public static Bitmap DecodeImage(Context context, Object res, int rotation, float scale, int maxW, int maxH)
	{
		return MakeBmpV2.DecodeImage(context, res, rotation, scale, maxW, maxH, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Tells the media scanner about a new file, so the gallery shows it.
	 */
	public static void FileScan(Context context, String path)
	{
		if(context != null && path != null)
		{
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		}
	}
}
