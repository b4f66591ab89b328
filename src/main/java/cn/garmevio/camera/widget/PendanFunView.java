/*
 * Keeps sticker shapes in frame coordinates (m_frW × m_frH) and draws them scaled to the view,
 * either from the m_viewBuffer bitmap or directly. Touches are turned back into frame units. A
 * down picks the topmost shape under the finger, one finger then moves it, two fingers scale and
 * turn it, and an up with no movement reports a tap. makeText renders text stickers at MIN_SIZE
 * and sizes them by their scale, with bgMode choosing their box. InitData sets the callback, and
 * CreateViewBuffer makes UpdateUI redraw into the buffer before invalidating.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

import java.util.ArrayList;

/**
 * The stickers and text laid over the picture on the edit page: each (m_pendantArr, drawn in
 * order) can be moved with one finger and scaled and turned with two; a tap on one tells the
 * ControlCallback (OnClick with its picture, or null for the text, whose background then changes).
 */
public class PendanFunView extends View
{
	/**
	 * Of these methods, this view itself calls MakeShowPendant, TouchImage, SelectPendant, OnClick
	 * and onChange.
	 */
	public interface ControlCallback
	{
		Bitmap MakeShowImg(Object info, int frW, int frH);

		Bitmap MakeOutputImg(Object info, int outW, int outH);

		Bitmap MakeShowPendant(Object info, int frW, int frH);

		Bitmap MakeOutputPendant(Object info, int outW, int outH);

		Bitmap MakeShowFrame(Object info, int frW, int frH);

		Bitmap MakeOutputFrame(Object info, int outW, int outH);

		Bitmap MakeShowBK(Object info, int frW, int frH);

		Bitmap MakeOutputBK(Object info, int outW, int outH);

		void OnClick(Bitmap spImg);

		void DeletePendant(ShapeEx pendantEx);

		void TouchImage(boolean isPendant);

		void SelectPendant(int index);

		void onChange();
	}

	/** A text sticker: its text, size (px) and colour, drawn into m_bmp. */
	public static class TextShape extends ShapeEx
	{
		public String m_text;
		public int m_size;
		public int m_color;
	}

	/**
	 * These are 20 dp and 60 dp in pixels, so at density 3 they are 60 and 180.
	 */
	public final int MIN_SIZE;
	public final int MAX_SIZE;
	public final int DEFAULT_TEXTCOLOR = Color.WHITE;
	/** The text's background: bgMode % 3 is 0 none (own size and colour), 1 dark box, 2 light box. */
	public int bgMode = 0;
	/** The text sticker's index in m_pendantArr, or -1. */
	public int mTextIndex = -1;
	/**
	 * This is the pointer count of the latest touch event, reset to 0 on up and on cancel.
	 */
	public int fingerNumber = 0;
	/**
	 * AddPendant clamps a new sticker's scale to this range, and a pinch keeps the scaled width
	 * between these shares of m_frW.
	 */
	public float def_pendant_max_scale = 1.0f;
	public float def_pendant_min_scale = 0.1f;
	public ArrayList<ShapeEx> m_pendantArr = new ArrayList<ShapeEx>();

	protected final int m_frW, m_frH;
	protected ControlCallback m_cb;
	protected int m_operateMode;
	protected Bitmap m_viewBuffer;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Index in m_pendantArr of the shape grabbed by the current gesture, or -1 when none is
	 * grabbed.
	 */
	private int m_touched = -1;
	private float m_downX, m_downY, m_lastX, m_lastY;
	private float m_lastDist, m_lastAngle;
	/**
	 * Set once the finger leaves a 10-unit box around the down point, or once two fingers act; on
	 * up it decides between onChange and OnClick.
	 */
	private boolean m_moved;

	public PendanFunView(Context context, int frW, int frH)
	{
		super(context);
		m_frW = frW;
		m_frH = frH;
		float density = context.getResources().getDisplayMetrics().density;
		MIN_SIZE = (int)(20 * density);
		MAX_SIZE = (int)(60 * density);
	}

	public void InitData(ControlCallback cb)
	{
		m_cb = cb;
	}

	public void SetOperateMode(int mode)
	{
		m_operateMode = mode;
	}

	/** The picture the stickers are drawn into. */
	public void CreateViewBuffer()
	{
		// The buffer is made only once, and only for a positive frame size.
		if(m_viewBuffer == null && m_frW > 0 && m_frH > 0)
		{
			m_viewBuffer = Bitmap.createBitmap(m_frW, m_frH, Bitmap.Config.ARGB_8888);
		}
	}

	public void ReleaseMem()
	{
		// Recycles every sticker bitmap and the buffer, then empties the list so that draw never
		// reaches a recycled bitmap.
		for(ShapeEx shape : m_pendantArr)
		{
			if(shape.m_bmp != null) shape.m_bmp.recycle();
		}
		m_pendantArr.clear();
		mTextIndex = -1;
		if(m_viewBuffer != null)
		{
			m_viewBuffer.recycle();
			m_viewBuffer = null;
		}
	}

	public int getTextIndex()
	{
		return mTextIndex;
	}

	/** Where a point of the stickers' frame shows in this view. */
	public void getShowPos(float[] dst, float[] src)
	{
		// With a 1000-wide frame shown in a 500 px view, a frame x of 400 shows at x 200.
		dst[0] = src[0] * getScaleFromFrame(true);
		dst[1] = src[1] * getScaleFromFrame(false);
	}

	private float getScaleFromFrame(boolean x)
	{
		int size = x ? getWidth() : getHeight();
		int fr = x ? m_frW : m_frH;
		// Before layout the size is 0, so the factor falls back to 1.
		return size > 0 && fr > 0 ? (float)size / fr : 1f;
	}

	public void UpdateUI()
	{
		if(m_viewBuffer != null)
		{
			// The buffer is cleared first, because moved stickers would otherwise leave their old
			// pixels behind.
			m_viewBuffer.eraseColor(Color.TRANSPARENT);
			draw(new Canvas(m_viewBuffer), m_pendantArr);
		}
		invalidate();
	}

	/** Adds a sticker at the middle, its picture bmp or the callback's for info. */
	public void AddPendant(Object info, Bitmap bmp)
	{
		if(bmp == null && m_cb != null) bmp = m_cb.MakeShowPendant(info, m_frW, m_frH);
		if(bmp == null) return;
		ShapeEx shape = new ShapeEx();
		shape.m_info = info;
		setBitmap(shape, bmp);
		// In a 1000-wide frame, an 800 px picture gets 400/800 = 0.5, while a 200 px picture would
		// get 2 and is clamped to 1.
		float scale = Math.min(def_pendant_max_scale, Math.max(def_pendant_min_scale, m_frW * 0.4f / shape.m_w));
		shape.m_scaleX = shape.m_scaleY = scale;
		shape.m_x = (m_frW - shape.m_w) / 2f;
		shape.m_y = (m_frH - shape.m_h) / 2f;
		m_pendantArr.add(shape);
		UpdateUI();
		if(m_cb != null) m_cb.onChange();
	}

	/** Adds the text sticker at the middle (size -1 for MIN_SIZE). */
	public void AddPendantText(String text, int size, int color)
	{
		TextShape shape = new TextShape();
		makeText(shape, text, size, color);
		shape.m_x = (m_frW - shape.m_w) / 2f;
		shape.m_y = (m_frH - shape.m_h) / 2f;
		m_pendantArr.add(shape);
		// The new text sticker was just appended, so its index is the last one.
		mTextIndex = m_pendantArr.size() - 1;
		UpdateUI();
	}

	/** Puts the edited text sticker (taken out while edited) back with its new text. */
	public void changePendantText(TextShape shape, String text, int size, int color)
	{
		if(shape == null)
		{
			AddPendantText(text, size, color);
			return;
		}
		// The centre is taken before the bitmap is rebuilt, since the new text changes its size;
		// the shape is then placed back around the same centre.
		float cx = shape.m_x + shape.m_centerX;
		float cy = shape.m_y + shape.m_centerY;
		makeText(shape, text, size, color);
		shape.m_x = cx - shape.m_centerX;
		shape.m_y = cy - shape.m_centerY;
		// Removing and adding again puts the shape at the end, on top of the draw order; a shape
		// that was not in the list is just added.
		m_pendantArr.remove(shape);
		m_pendantArr.add(shape);
		mTextIndex = m_pendantArr.size() - 1;
	}

	/** The next background for the text sticker. */
	public void changeTextbg(TextShape shape, String text, int size, int color)
	{
		if(shape == null) return;
		// bgMode only grows, so bgMode % 3 cycles none, dark, light.
		bgMode++;
		float cx = shape.m_x + shape.m_centerX;
		float cy = shape.m_y + shape.m_centerY;
		makeText(shape, text, size, color);
		shape.m_x = cx - shape.m_centerX;
		shape.m_y = cy - shape.m_centerY;
		if(m_cb != null) m_cb.onChange();
	}

	private void makeText(TextShape shape, String text, int size, int color)
	{
		int mode = bgMode % 3;
		// Only mode 0 honours a positive size; a box mode and a size of -1 both use MIN_SIZE.
		int textSize = mode == 0 && size > 0 ? size : MIN_SIZE;
		int textColor = mode == 0 ? color : mode == 1 ? Color.WHITE : Color.BLACK;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The bitmap is always drawn at MIN_SIZE, and the wanted size comes from the scale set at
		// the end: a size of 2 × MIN_SIZE gives a scale of 2.
		paint.setTextSize(MIN_SIZE);
		paint.setColor(textColor);
		// "a\nb" gives two lines, and null gives one empty line. The width starts at 1, so the
		// bitmap is never zero wide.
		String[] lines = (text == null ? "" : text).split("\n");
		float width = 1;
		for(String line : lines) width = Math.max(width, paint.measureText(line));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;
		int pad = MIN_SIZE / 3;
		// With a widest line of 100, lineH 30, two lines and pad 20, the bitmap is 140 × 100.
		Bitmap bmp = Bitmap.createBitmap((int)width + pad * 2, (int)(lineH * lines.length) + pad * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		if(mode != 0)
		{
			Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
			bg.setColor(mode == 1 ? 0xCC000000 : 0xE6FFFFFF);
			canvas.drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), pad, pad, bg);
		}
		for(int i = 0; i < lines.length; i++)
		{
			// Each baseline is the line's top plus the ascent's depth, so glyphs start right at
			// the padding.
			canvas.drawText(lines[i], pad, pad + i * lineH - fm.ascent, paint);
		}
		// The old bitmap is recycled only after the new one exists and only when it differs from
		// it.
		if(shape.m_bmp != null && shape.m_bmp != bmp) shape.m_bmp.recycle();
		setBitmap(shape, bmp);
		shape.m_text = text;
		shape.m_size = textSize;
		// The caller's colour is stored even when a box mode draws in white or black, so cycling
		// back to mode 0 brings it back.
		shape.m_color = color;
		shape.m_scaleX = shape.m_scaleY = (float)textSize / MIN_SIZE;
	}

	private static void setBitmap(ShapeEx shape, Bitmap bmp)
	{
		shape.m_bmp = bmp;
		shape.m_w = bmp.getWidth();
		shape.m_h = bmp.getHeight();
		shape.m_centerX = shape.m_w / 2f;
		shape.m_centerY = shape.m_h / 2f;
	}

	private void draw(Canvas canvas, ArrayList<ShapeEx> shapes)
	{
		for(ShapeEx shape : shapes)
		{
			if(shape.m_bmp != null && !shape.m_bmp.isRecycled())
			{
				canvas.drawBitmap(shape.m_bmp, shape.GetMatrix(), m_paint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		// The canvas is scaled so that frame coordinates land on view pixels.
		canvas.scale(getScaleFromFrame(true), getScaleFromFrame(false));
		if(m_viewBuffer != null)
		{
			// The buffer already holds every sticker at frame size.
			canvas.drawBitmap(m_viewBuffer, 0, 0, m_paint);
		}
		else
		{
			draw(canvas, m_pendantArr);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		fingerNumber = event.getPointerCount();
		// Only the first pointer's position is used, divided into frame units.
		float x = event.getX(0) / getScaleFromFrame(true);
		float y = event.getY(0) / getScaleFromFrame(false);
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_touched = -1;
				// The search runs from the end, so the topmost sticker (drawn last) wins where
				// stickers overlap.
				for(int i = m_pendantArr.size() - 1; i >= 0; i--)
				{
					if(m_pendantArr.get(i).Contains(x, y))
					{
						m_touched = i;
						break;
					}
				}
				if(m_cb != null)
				{
					m_cb.TouchImage(m_touched >= 0);
					if(m_touched >= 0) m_cb.SelectPendant(m_touched);
				}
				if(m_touched >= 0 && m_pendantArr.get(m_touched) instanceof TextShape)
				{
					mTextIndex = m_touched;
				}
				m_downX = m_lastX = x;
				m_downY = m_lastY = y;
				m_moved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if(event.getPointerCount() >= 2)
				{
					m_lastDist = distance(event);
					m_lastAngle = angle(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Tracking goes on from the finger that stays, so the sticker does not jump.
				// m_lastDist = 0 makes the next two-finger move set a new base instead of scaling.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				m_lastX = event.getX(keep) / getScaleFromFrame(true);
				m_lastY = event.getY(keep) / getScaleFromFrame(false);
				m_lastDist = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if(m_touched < 0) break;
				ShapeEx shape = m_pendantArr.get(m_touched);
				if(event.getPointerCount() >= 2)
				{
					float dist = distance(event);
					float angle = angle(event);
					if(m_lastDist > 0)
					{
						// With a scale of 1 and fingers going from 200 to 300 apart, the new scale
						// is 1.5. It is kept only if the width stays within the limits; the turn
						// applies either way.
						float scale = shape.m_scaleX * dist / m_lastDist;
						float width = shape.m_w * scale;
						if(width <= m_frW * def_pendant_max_scale && width >= m_frW * def_pendant_min_scale)
						{
							shape.m_scaleX = shape.m_scaleY = scale;
						}
						// The angle between the fingers is in degrees, and the sticker turns by
						// its change since the last move.
						shape.m_degree += angle - m_lastAngle;
					}
					m_lastDist = dist;
					m_lastAngle = angle;
					m_moved = true;
				}
				else
				{
					if(Math.abs(x - m_downX) > 10 || Math.abs(y - m_downY) > 10) m_moved = true;
					shape.m_x += x - m_lastX;
					shape.m_y += y - m_lastY;
				}
				m_lastX = x;
				m_lastY = y;
				UpdateUI();
				break;
			case MotionEvent.ACTION_UP:
				fingerNumber = 0;
				// The index is checked against the list size again, since the list may have
				// changed during the gesture.
				if(m_touched >= 0 && m_touched < m_pendantArr.size())
				{
					if(m_moved)
					{
						if(m_cb != null) m_cb.onChange();
					}
					else if(m_cb != null)
					{
						ShapeEx touched = m_pendantArr.get(m_touched);
						// A text sticker reports null instead of its bitmap.
						m_cb.OnClick(touched instanceof TextShape ? null : touched.m_bmp);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				fingerNumber = 0;
				break;
		}
		// Every event is consumed, so the view keeps getting the whole gesture even when no
		// sticker was hit.
		return true;
	}

	private static float distance(MotionEvent e)
	{
		float dx = e.getX(1) - e.getX(0);
		float dy = e.getY(1) - e.getY(0);
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(MotionEvent e)
	{
		return (float)Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}
}
