/*
 * Lets an ImageView clip its drawing to the oval inscribed in its bounds, and setOval switches
 * this on or off and redraws.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show its picture cut to an oval (setOval).
 */
public class RoundedImageView extends ImageView
{
	private boolean mOval = false;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOval(boolean oval)
	{
		mOval = oval;
		invalidate();
	}

	public boolean isOval()
	{
		return mOval;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The path is rebuilt on each draw so it follows size changes, and save and restore keep
		// the clip off anything drawn later.
		if(mOval)
		{
			mRect.set(0, 0, getWidth(), getHeight());
			mClip.reset();
			mClip.addOval(mRect, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(mClip);
			super.onDraw(canvas);
			canvas.restore();
		}
		else
		{
			super.onDraw(canvas);
		}
	}
}
