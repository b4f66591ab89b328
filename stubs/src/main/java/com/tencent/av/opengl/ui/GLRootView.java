package com.tencent.av.opengl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Tencent AV SDK's GL root view (a GL surface in the SDK): an Android view that
 * draws its content pane of GL views on its canvas and passes touches to it.
 */
public class GLRootView extends View
{
	private GLView mContentPane;

	public GLRootView(Context context)
	{
		super(context);
	}

	public GLRootView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setContentPane(GLView pane)
	{
		mContentPane = pane;
		if(pane != null) pane.attach(this);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mContentPane instanceof GLViewGroup && ((GLViewGroup)mContentPane).dispatch(event))
		{
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mContentPane != null) mContentPane.render(canvas);
	}
}
