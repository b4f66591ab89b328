/*
 * Shows a bitmap fitted inside a fixed frame and lets a finger paint into that bitmap itself by
 * stamping mask bitmaps along the stroke. SetImg must be called first: until then touches are
 * ignored. Each touch point is mapped back from view to bitmap coordinates by inverting the draw
 * transform. The mapped point is passed to PointCollect, and a mask is stamped at every point it
 * returns. Each stamp uses a randomly picked mask, scale and rotation, blended with SCREEN. The
 * callback brackets each stroke, and ClearAll ends the session.
 */
package cn.garmevio.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

import java.util.ArrayList;

public class GraffitiViewV2 extends View
{
	/**
	 * DrawStart runs on ACTION_DOWN before the first stamp and DrawFinish on ACTION_UP; both
	 * receive the bitmap the stamps are drawn into.
	 */
	public interface Callback
	{
		public void DrawStart(Bitmap bmp);
		public void DrawFinish(Bitmap bmp);
	}
	public ShapeEx m_img;

	protected Canvas m_bmpCanvas;
	/**
	 * One entry is picked at random for every stamp; ClearAll recycles all of them.
	 */
	protected Bitmap[] m_masks;
	protected float m_resScale;
	/**
	 * Inclusive lower and exclusive upper bounds in degrees for each stamp's random rotation; m_sa
	 * and m_sb bound the random scale the same way.
	 */
	protected int m_ra;
	protected int m_rb;
	protected float m_sa;
	protected float m_sb;
	protected boolean m_uiEnabled;
	protected boolean m_isTouch = false;

	protected int m_frW;
	protected int m_frH;

	protected PointCollect m_pc;

	protected Callback m_cb;



	public GraffitiViewV2(Context context, int fr_w, int fr_h, Callback cb)
	{
		super(context);

		m_frW = fr_w;
		m_frH = fr_h;
		m_cb = cb;

		m_pc = new PointCollect();
		SetDensity(10f);
		SetScale(1f, 1f);
		SetRotation(0, 0);
		SetUIEnabled(true);
	}

	/**
	 * Fits the whole bitmap inside the frame, keeping its aspect. For a 1080x1920 frame and a
	 * 2000x1000 bitmap, the scales are 0.54 and 1.92 and the smaller, 0.54, wins. x = -460, and
	 * scaling about the centre (1000, 500) puts the image at 0..1080 across. The bitmap must be
	 * mutable because a Canvas is built on it.
	 */
	public void SetImg(Bitmap bmp)
	{
		m_img = new ShapeEx();
		m_img.m_bmp = bmp;
		m_img.m_w = m_img.m_bmp.getWidth();
		m_img.m_h = m_img.m_bmp.getHeight();
		m_img.m_centerX = m_img.m_w / 2f;
		m_img.m_centerY = m_img.m_h / 2f;
		m_img.m_x = (m_frW - m_img.m_w) / 2f;
		m_img.m_y = (m_frH - m_img.m_h) / 2f;
		float scaleX = m_frW / (float)m_img.m_w;
		float scaleY = m_frH / (float)m_img.m_h;
		m_img.m_scaleX = m_img.m_scaleY = (scaleX > scaleY)? scaleY : scaleX;
		UpdateImg(m_img.m_bmp);
	}

	/**
	 * Swaps the bitmap but keeps position and scale, and rebuilds the canvas so later stamps land
	 * in the new bitmap; does nothing before SetImg.
	 */
	public void UpdateImg(Bitmap bmp)
	{
		if(m_img != null)
		{
			m_img.m_bmp = bmp;
			m_bmpCanvas = new Canvas(m_img.m_bmp);
		}
	}

	public void SetDensity(float density)
	{
		m_pc.SetDensity(density);
	}

	public void SetRotation(int a, int b)
	{
		m_ra = a;
		m_rb = b;
	}

	public void SetScale(float a, float b)
	{
		m_sa = a;
		m_sb = b;
	}

	public void SetMasks(Bitmap[] masks, float scale)
	{
		m_masks = masks;
		m_resScale = scale;
	}

	/**
	 * x and y are bitmap coordinates. The mask is scaled and rotated about its own centre, then
	 * moved so that centre sits at (x, y).
	 */
	protected void DrawMaks(float x, float y)
	{
		Bitmap bmp = GetMask();
		if(bmp != null && !bmp.isRecycled())
		{
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			float cx = w / 2f;
			float cy = h / 2f;

			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			temp_paint.setXfermode(temp_mode);

			temp_matrix.reset();
			// m_resScale multiplies the random scale. A 100x100 mask at 0.5 covers 50x50 pixels
			// around (x, y).
			float scale = GetScale() * m_resScale;
			temp_matrix.postScale(scale, scale, cx, cy);
			temp_matrix.postRotate(GetRotation(), cx, cy);
			temp_matrix.postTranslate(x - cx, y - cy);

			m_bmpCanvas.drawBitmap(bmp, temp_matrix, temp_paint);
		}
	}

	/**
	 * Shared by onDraw and DrawMaks, both called on the UI thread, and reset before each use, so
	 * no state carries between calls.
	 */
	protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected PorterDuffXfermode temp_mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
	protected Matrix temp_matrix = new Matrix();
	protected Paint temp_paint = new Paint();
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_img != null && m_img.m_bmp != null && !m_img.m_bmp.isRecycled())
		{
			canvas.save();
			canvas.setDrawFilter(temp_filter);

			temp_matrix.reset();
			temp_matrix.postScale(m_img.m_scaleX, m_img.m_scaleY, m_img.m_centerX, m_img.m_centerY);
			temp_matrix.postTranslate(m_img.m_x, m_img.m_y);

			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			canvas.drawBitmap(m_img.m_bmp, temp_matrix, temp_paint);

			canvas.restore();
		}
	}

	/**
	 * Always returns true, so the view receives the whole gesture even when drawing is disabled.
	 * Only the first pointer draws. If that pointer lifts while another stays, the stroke restarts
	 * at the pointer at index 1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(m_uiEnabled && m_img != null)
		{
			int actionCode = ev.getAction() & MotionEvent.ACTION_MASK;
			switch(actionCode)
			{
				case MotionEvent.ACTION_DOWN:
				{
					if(m_cb != null && m_img != null)
					{
						m_cb.DrawStart(m_img.m_bmp);
					}
					OnDown(ev.getX(0), ev.getY(0));
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					OnMove(ev.getX(0), ev.getY(0));
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					OnUp(ev.getX(0), ev.getY(0));
					if(m_cb != null && m_img != null)
					{
						m_cb.DrawFinish(m_img.m_bmp);
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					int index = ev.getActionIndex();
					if(index == 0)
					{
						OnUp(ev.getX(index), ev.getY(index));
						OnDown(ev.getX(1), ev.getY(1));
					}
					break;
				}
			}
		}
		return true;
	}

	public void SetUIEnabled(boolean enabled)
	{
		m_uiEnabled = enabled;
	}

	/**
	 * Resetting the collector keeps a new stroke from being joined to the end of the last one.
	 */
	protected void OnDown(float x, float y)
	{
		m_isTouch = true;

		float rX = GetX(x);
		float rY = GetY(y);

		m_pc.Reset();
		m_pc.AddPoint(rX, rY);

		DrawMaks(rX, rY);

		invalidate();
	}

	protected void OnMove(float x, float y)
	{
		if(m_isTouch)
		{
			float rX = GetX(x);
			float rY = GetY(y);

			ArrayList<PointF> pos = m_pc.AddPoint(rX, rY);
			int len = pos.size();
			for(int i = 0; i < len; i++)
			{
				PointF temp = pos.get(i);
				DrawMaks(temp.x, temp.y);
			}

			invalidate();
		}
	}

	protected void OnUp(float x, float y)
	{
		m_isTouch = false;
	}

	/**
	 * Inverse of the onDraw transform. With the SetImg example, view x 0 gives (0 + 460 - 1000) /
	 * 0.54 + 1000 = 0.
	 */
	protected float GetX(float x)
	{
		return ((x - m_img.m_x) - m_img.m_centerX) / m_img.m_scaleX + m_img.m_centerX;
	}

	protected float GetY(float y)
	{
		return ((y - m_img.m_y) - m_img.m_centerY) / m_img.m_scaleY + m_img.m_centerY;
	}

	protected Bitmap GetMask()
	{
		Bitmap out = null;

		if(m_masks != null && m_masks.length > 0)
		{
			out = m_masks[(int)(Math.random() * m_masks.length)];
		}

		return out;
	}

	protected int GetRotation()
	{
		// Truncated toward zero; equal bounds, as after construction with 0 and 0, always give
		// that angle.
		return (int)(Math.random() * (m_rb - m_ra) + m_ra);
	}

	protected float GetScale()
	{
		return (float)(Math.random() * (m_sb - m_sa) + m_sa);
	}

	/**
	 * The image bitmap is not recycled, only dropped, so touches are ignored until SetImg runs
	 * again.
	 */
	public void ClearAll()
	{
		if(m_masks != null)
		{
			for(int i = 0; i < m_masks.length; i++)
			{
				Bitmap temp = m_masks[i];
				if(temp != null)
				{
					temp.recycle();
				}
			}
			m_masks = null;
		}
		m_img = null;
	}
}
