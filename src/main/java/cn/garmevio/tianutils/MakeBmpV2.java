package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Decoding of pictures to a size, and fitting of frames to a size after turning and flipping.
 */
public class MakeBmpV2
{
	/**
	 * A w x h copy of src turned by rotation degrees and flipped (1 left-right, 2 upside down),
	 * then placed as MakeBmp.CreateFixBitmap places it by the low digits of posType
	 * (posType % 16).
	 */
	public static Bitmap CreateFixBitmapV2(Bitmap src, int rotation, int flip, int posType, int w, int h, Bitmap.Config config)
	{
		if(src == null || w <= 0 || h <= 0)
		{
			return null;
		}
		Bitmap turned = MakeBmp.Turn(src, rotation, flip);
		Bitmap out = Bitmap.createBitmap(w, h, config);
		new Canvas(out).drawBitmap(turned, MakeBmp.PlaceMatrix(turned.getWidth(), turned.getHeight(), w, h, posType % 16), new Paint(Paint.FILTER_BITMAP_FLAG));
		if(turned != src)
		{
			turned.recycle();
		}
		return out;
	}

	/**
	 * Decodes res (a file path or a drawable resource id) in config, turned by rotation degrees,
	 * made scale times its size when scale &gt; 0, and made smaller (keeping its aspect) to fit
	 * maxW x maxH when those are &gt; 0. Null when it can't be decoded.
	 */
	public static Bitmap DecodeImage(Context context, Object res, int rotation, float scale, int maxW, int maxH, Bitmap.Config config)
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
			if(opts.outWidth <= 0 || opts.outHeight <= 0)
			{
				return null;
			}
			int w = rotation % 180 != 0 ? opts.outHeight : opts.outWidth;
			int h = rotation % 180 != 0 ? opts.outWidth : opts.outHeight;
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = config;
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
			float outW = rotation % 180 != 0 ? bmp.getHeight() : bmp.getWidth();
			float outH = rotation % 180 != 0 ? bmp.getWidth() : bmp.getHeight();
			float s = scale > 0 ? scale : 1f;
			if(maxW > 0 && maxH > 0)
			{
				s = Math.min(s, Math.min(maxW / outW, maxH / outH));
			}
			if(rotation % 360 != 0 || s != 1f)
			{
				Bitmap temp = MakeBmp.CreateBitmap(bmp, Math.max(1, Math.round(outW * s)), Math.max(1, Math.round(outH * s)), -1, rotation, config);
				bmp.recycle();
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
}
