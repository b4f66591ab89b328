package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * New bitmaps made from a bitmap: resized, turned, and fitted to a size. The source is left as
 * it is.
 */
public class MakeBmp
{
	/** CreateFixBitmap: scale to cover the whole size, cutting off what sticks out, centred. */
	public static final int POS_CENTER_CROP = 1;
	/** CreateFixBitmap: stretch to exactly the size. */
	public static final int POS_FILL = 2;

	/**
	 * A copy of src turned by rotation degrees, then scaled (keeping its aspect) to fit within
	 * w x h. When ratio &gt; 0, it is first cut, centred, to width/height = ratio.
	 */
	public static Bitmap CreateBitmap(Bitmap src, int w, int h, float ratio, int rotation, Bitmap.Config config)
	{
		if(src == null || w <= 0 || h <= 0)
		{
			return null;
		}
		Bitmap turned = Turn(src, rotation, 0);
		int sw = turned.getWidth();
		int sh = turned.getHeight();
		int cx = 0;
		int cy = 0;
		if(ratio > 0)
		{
			if(sw > sh * ratio)
			{
				cx = (int)((sw - sh * ratio) / 2);
				sw = (int)(sh * ratio);
			}
			else
			{
				cy = (int)((sh - sw / ratio) / 2);
				sh = (int)(sw / ratio);
			}
		}
		float s = Math.min((float)w / sw, (float)h / sh);
		int outW = Math.max(1, Math.round(sw * s));
		int outH = Math.max(1, Math.round(sh * s));
		Bitmap out = Bitmap.createBitmap(outW, outH, config);
		Canvas canvas = new Canvas(out);
		Matrix m = new Matrix();
		m.postTranslate(-cx, -cy);
		m.postScale(s, s);
		canvas.drawBitmap(turned, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		if(turned != src)
		{
			turned.recycle();
		}
		return out;
	}

	/**
	 * A w x h copy of src turned by rotation degrees, then placed by posType (POS_CENTER_CROP,
	 * POS_FILL; any other: scaled to fit inside, centred).
	 */
	public static Bitmap CreateFixBitmap(Bitmap src, int w, int h, int posType, int rotation, Bitmap.Config config)
	{
		if(src == null || w <= 0 || h <= 0)
		{
			return null;
		}
		Bitmap turned = Turn(src, rotation, 0);
		Bitmap out = Bitmap.createBitmap(w, h, config);
		new Canvas(out).drawBitmap(turned, PlaceMatrix(turned.getWidth(), turned.getHeight(), w, h, posType), new Paint(Paint.FILTER_BITMAP_FLAG));
		if(turned != src)
		{
			turned.recycle();
		}
		return out;
	}

	protected static Matrix PlaceMatrix(int sw, int sh, int w, int h, int posType)
	{
		Matrix m = new Matrix();
		float sx = (float)w / sw;
		float sy = (float)h / sh;
		if(posType == POS_FILL)
		{
			m.postScale(sx, sy);
			return m;
		}
		float s = posType == POS_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
		m.postScale(s, s);
		m.postTranslate((w - sw * s) / 2f, (h - sh * s) / 2f);
		return m;
	}

	/**
	 * src turned by rotation degrees and flipped (1 left-right, 2 upside down), or src itself when
	 * nothing changes.
	 */
	protected static Bitmap Turn(Bitmap src, int rotation, int flip)
	{
		if(rotation % 360 == 0 && flip == 0)
		{
			return src;
		}
		Matrix m = new Matrix();
		if(flip == 1)
		{
			m.postScale(-1, 1);
		}
		else if(flip == 2)
		{
			m.postScale(1, -1);
		}
		m.postRotate(rotation);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}
}
