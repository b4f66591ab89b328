package cn.garmevio.album.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture of the photo pager that fits the view and can be zoomed (pinch, or a double tap in and
 * out again, 1x to 4x) and moved while zoomed. A single tap goes to the OnZoomViewClickEvent.
 */
public class ZoomImageView extends ImageView
{
	public interface OnZoomViewClickEvent
	{
		void onViewClick();
	}

	private static final float MAX_SCALE = 4f;

	private OnZoomViewClickEvent mListener;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if(mListener != null)
				{
					mListener.onViewClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				if(mScale > 1f)
				{
					mMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return mScale > 1f;
			}
		});
	}

	public void setZoomViewOnClickListener(OnZoomViewClickEvent listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed in, the pager must not take the moves away.
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		return true;
	}

	private void zoom(float factor, float x, float y)
	{
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if(getScaleType() != ScaleType.MATRIX)
		{
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		if(mScale == 1f)
		{
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		applyMatrix();
	}

	/** Keeps the zoomed picture over the whole view: no empty edge where the picture is larger. */
	private void applyMatrix()
	{
		Drawable d = getDrawable();
		if(d != null)
		{
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(r);
			float dx = 0, dy = 0;
			if(r.width() <= getWidth())
			{
				dx = (getWidth() - r.width()) / 2 - r.left;
			}
			else if(r.left > 0)
			{
				dx = -r.left;
			}
			else if(r.right < getWidth())
			{
				dx = getWidth() - r.right;
			}
			if(r.height() <= getHeight())
			{
				dy = (getHeight() - r.height()) / 2 - r.top;
			}
			else if(r.top > 0)
			{
				dy = -r.top;
			}
			else if(r.bottom < getHeight())
			{
				dy = getHeight() - r.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}
}
