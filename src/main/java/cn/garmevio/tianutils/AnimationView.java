/*
 * Shows one frame at a time from the list that SetData_xhdpi stores. Start runs NextFrame, and
 * each NextFrame posts the next step after the current frame's time. onDraw draws the frame at
 * m_index, which GetFrame decodes and keeps cached. m_index and m_running are the state that these
 * steps share.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

/**
 * Plays a frame animation: each frame (an image made for an xhdpi screen) is shown for its time,
 * placed in the view by the gravity (FILL stretches it over the view; FILL_HORIZONTAL scales it to
 * the view's width). At the end the callback's OnAnimationEnd runs, or, when repeating, it starts
 * over.
 */
public class AnimationView extends View
{
	public static class AnimFrameData extends AnimationDialog.AnimFrameData
	{
		public AnimFrameData(int res, long time, boolean hold)
		{
			super(res, time, hold);
		}
	}

	public interface Callback extends AnimationDialog.Callback
	{
	}

	protected ArrayList<AnimationDialog.AnimFrameData> m_datas = new ArrayList<AnimationDialog.AnimFrameData>();
	protected AnimationDialog.Callback m_cb;
	protected int m_gravity = Gravity.CENTER;
	protected boolean m_repeat;
	protected boolean m_running;
	/**
	 * -1 means no frame is shown yet, and GetFrame returns null for it.
	 */
	protected int m_index = -1;
	protected Bitmap m_bmp;
	protected int m_bmpRes;
	protected final Rect m_rect = new Rect();
	/**
	 * Frames posted through this handler step on the main looper, where invalidate is allowed.
	 */
	protected final Handler m_handler = new Handler(Looper.getMainLooper());
	protected final Runnable m_next = new Runnable()
	{
		@Override
		public void run()
		{
			NextFrame();
		}
	};

	public AnimationView(Context context)
	{
		super(context);
	}

	public AnimationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void SetData_xhdpi(ArrayList<? extends AnimationDialog.AnimFrameData> datas, AnimationDialog.Callback cb)
	{
		// Stopping first keeps a step still pending for the old list from running against the new
		// list.
		Stop();
		m_datas.clear();
		if(datas != null)
		{
			m_datas.addAll(datas);
		}
		m_cb = cb;
		m_index = -1;
	}

	public void SetGravity(int gravity)
	{
		m_gravity = gravity;
		invalidate();
	}

	public void SetRepeat(boolean repeat)
	{
		m_repeat = repeat;
	}

	/**
	 * Plays from the first frame.
	 */
	public void Start()
	{
		m_handler.removeCallbacks(m_next);
		// With an empty list nothing plays, and OnAnimationEnd is never called.
		m_running = m_datas.size() > 0;
		m_index = -1;
		if(m_running)
		{
			NextFrame();
		}
	}

	public void Stop()
	{
		m_running = false;
		m_handler.removeCallbacks(m_next);
	}

	protected void NextFrame()
	{
		if(!m_running)
		{
			return;
		}
		// The animation ends after the last frame or after a frame marked m_hold. For example,
		// with 3 frames and a hold on index 1, frames 0 and 1 are shown, then it ends and frame 2
		// never appears. With repeat on, it goes back to index 0.
		boolean end = m_index >= 0 && (m_index + 1 >= m_datas.size() || m_datas.get(m_index).m_hold);
		if(end)
		{
			if(m_repeat)
			{
				m_index = -1;
			}
			else
			{
				m_running = false;
				if(m_cb != null)
				{
					m_cb.OnAnimationEnd();
				}
				return;
			}
		}
		m_index++;
		invalidate();
		// Math.max(1, ...) keeps a zero or negative time from posting the next step with no delay.
		m_handler.postDelayed(m_next, Math.max(1, m_datas.get(m_index).m_time));
	}

	protected Bitmap GetFrame()
	{
		if(m_index < 0 || m_index >= m_datas.size())
		{
			return null;
		}
		int res = m_datas.get(m_index).m_res;
		// Only one bitmap is kept. A new one is decoded only when the frame's resource changes,
		// and the old one is recycled first. A resource of 0 leaves nothing to draw.
		if(res != m_bmpRes || m_bmp == null)
		{
			if(m_bmp != null)
			{
				m_bmp.recycle();
				m_bmp = null;
			}
			m_bmpRes = res;
			if(res != 0)
			{
				m_bmp = BitmapFactory.decodeResource(getResources(), res);
			}
		}
		return m_bmp;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Bitmap bmp = GetFrame();
		if(bmp == null || bmp.isRecycled())
		{
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		int w = ShareData.PxToDpi_xhdpi(bmp.getWidth());
		int h = ShareData.PxToDpi_xhdpi(bmp.getHeight());
		// Gravity.FILL contains both the horizontal and the vertical fill bits, so it has to be
		// tested before them.
		if((m_gravity & Gravity.FILL) == Gravity.FILL)
		{
			w = vw;
			h = vh;
		}
		else if((m_gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL)
		{
			// The height follows the view's width and keeps the aspect: a 200x100 bitmap in a
			// 720-wide view gives h = 100*720/200 = 360. The long keeps the product from
			// overflowing, and max(1) avoids dividing by zero.
			h = (int)((long)bmp.getHeight() * vw / Math.max(1, bmp.getWidth()));
			w = vw;
		}
		else if((m_gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL)
		{
			w = (int)((long)bmp.getWidth() * vh / Math.max(1, bmp.getHeight()));
			h = vh;
		}
		// Gravity.apply places the w x h box inside the view's bounds, for example centred.
		Gravity.apply(m_gravity, w, h, new Rect(0, 0, vw, vh), m_rect);
		canvas.drawBitmap(bmp, null, m_rect, null);
	}

	/**
	 * Stops and frees the frames.
	 */
	public void ClearAll()
	{
		Stop();
		m_cb = null;
		m_datas.clear();
		m_index = -1;
		if(m_bmp != null)
		{
			m_bmp.recycle();
			m_bmp = null;
		}
		m_bmpRes = 0;
	}
}
