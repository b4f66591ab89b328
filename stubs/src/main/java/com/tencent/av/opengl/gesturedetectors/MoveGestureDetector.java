package com.tencent.av.opengl.gesturedetectors;

import android.view.MotionEvent;

/**
 * Stand-in for the Tencent AV SDK's move gesture detector: it follows the distance a finger moved
 * since it went down.
 */
public class MoveGestureDetector
{
	private float mDownX, mDownY, mDeltaX, mDeltaY;

	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownX = event.getX();
			mDownY = event.getY();
		}
		mDeltaX = event.getX() - mDownX;
		mDeltaY = event.getY() - mDownY;
		return true;
	}
}
