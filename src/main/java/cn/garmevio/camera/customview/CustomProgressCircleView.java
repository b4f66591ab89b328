/*
 * Draws a dimmed square with a white quarter arc that moves 12 degrees on each frame, and it
 * redraws itself every 40 ms while the view is visible.
 */
package cn.garmevio.camera.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The turning ring shown over a sticker while it downloads.
 */
public class CustomProgressCircleView extends View
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mStartAngle = 0;

	public CustomProgressCircleView(Context context)
	{
		this(context, null);
	}

	public CustomProgressCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The stroke is a sixteenth of the shorter side, but at least 2 px, so a 64 px view gets a
		// 4 px stroke.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 16f);
		mPaint.setStrokeWidth(stroke);
		mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawColor(0x66000000);
		canvas.drawArc(mRect, mStartAngle, 90, false, mPaint);
		// It takes 30 frames to make a full turn, which is about 1.2 s at one frame per 40 ms.
		mStartAngle = (mStartAngle + 12) % 360;
		if(getVisibility() == VISIBLE)
		{
			postInvalidateDelayed(40);
		}
	}
}
