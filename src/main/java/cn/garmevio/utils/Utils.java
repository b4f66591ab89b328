package cn.garmevio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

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
	 * Decodes res (a file path or a drawable resource id), turned by rotation degrees, made scale
	 * times its size when scale &gt; 0, and made smaller (keeping its aspect) to fit maxW x maxH when
	 * those are &gt; 0. Null when it can't be decoded.
	 */
	public static Bitmap DecodeImage(Context context, Object res, int rotation, float scale, int maxW, int maxH)
	{
		if(res == null)
		{
			return null;
		}
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Decode(context, res, opts);
			int w = opts.outWidth;
			int h = opts.outHeight;
			if(rotation % 180 != 0)
			{
				w = opts.outHeight;
				h = opts.outWidth;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			while(maxW > 0 && maxH > 0 && w / (opts.inSampleSize * 2) >= maxW && h / (opts.inSampleSize * 2) >= maxH)
			{
				opts.inSampleSize *= 2;
			}
			Bitmap bmp = Decode(context, res, opts);
			if(bmp == null)
			{
				return null;
			}
			Matrix m = new Matrix();
			if(rotation % 360 != 0)
			{
				m.postRotate(rotation);
			}
			float outW = rotation % 180 != 0 ? bmp.getHeight() : bmp.getWidth();
			float outH = rotation % 180 != 0 ? bmp.getWidth() : bmp.getHeight();
			float s = scale > 0 ? scale : 1f;
			if(maxW > 0 && maxH > 0)
			{
				s = Math.min(s, Math.min(maxW / outW, maxH / outH));
			}
			if(s != 1f)
			{
				m.postScale(s, s);
			}
			if(!m.isIdentity())
			{
				Bitmap temp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				if(temp != bmp)
				{
					bmp.recycle();
				}
				bmp = temp;
			}
			return bmp;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	protected static Bitmap Decode(Context context, Object res, BitmapFactory.Options opts)
	{
		if(res instanceof Integer)
		{
			return BitmapFactory.decodeResource(context.getResources(), (Integer)res, opts);
		}
		return BitmapFactory.decodeFile(res.toString(), opts);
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
