package com.tencent.av.opengl.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Stand-in for the Tencent AV SDK's GL view (its GL drawing is not rebuilt): a rectangle of the
 * root view that is shown or not, draws itself on a canvas and hears touches inside it.
 */
public class GLView
{
	public interface OnTouchListener
	{
		boolean onTouch(GLView view, MotionEvent event);
	}

	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 1;

	protected final Rect mBounds = new Rect();
	private int mVisibility = VISIBLE;
	private OnTouchListener mOnTouchListener;
	GLRootView mRoot;

	public void layout(int left, int top, int right, int bottom)
	{
		mBounds.set(left, top, right, bottom);
		invalidate();
	}

	public Rect bounds()
	{
		return mBounds;
	}

	public int getVisibility()
	{
		return mVisibility;
	}

	public void setVisibility(int visibility)
	{
		mVisibility = visibility;
		invalidate();
	}

	public void setOnTouchListener(OnTouchListener listener)
	{
		mOnTouchListener = listener;
	}

	public void invalidate()
	{
		if(mRoot != null) mRoot.postInvalidate();
	}

	/** A touch inside the view goes to its listener; true when taken. */
	protected boolean dispatchTouchEvent(MotionEvent event, GLView target)
	{
		return mOnTouchListener != null && mOnTouchListener.onTouch(target, event);
	}

	protected GLView findTarget(float x, float y)
	{
		return mVisibility == VISIBLE && mBounds.contains((int)x, (int)y) ? this : null;
	}

	protected void render(Canvas canvas)
	{
	}

	void attach(GLRootView root)
	{
		mRoot = root;
	}
}
