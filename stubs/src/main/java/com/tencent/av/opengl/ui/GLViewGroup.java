package com.tencent.av.opengl.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent AV SDK's GL view group: its children, drawn in order; a touch goes to
 * the topmost child under it and then to the group's own listener.
 */
public class GLViewGroup extends GLView
{
	private final List<GLView> mChildren = new ArrayList<GLView>();

	public void addView(GLView child)
	{
		mChildren.add(child);
		child.attach(mRoot);
		invalidate();
	}

	public void removeView(GLView child)
	{
		mChildren.remove(child);
		invalidate();
	}

	@Override
	void attach(GLRootView root)
	{
		super.attach(root);
		for(GLView child : mChildren) child.attach(root);
	}

	@Override
	protected GLView findTarget(float x, float y)
	{
		for(int i = mChildren.size() - 1; i >= 0; i--)
		{
			GLView t = mChildren.get(i).findTarget(x, y);
			if(t != null) return t;
		}
		return super.findTarget(x, y);
	}

	boolean dispatch(MotionEvent event)
	{
		GLView target = findTarget(event.getX(), event.getY());
		return target != null && dispatchTouchEvent(event, target);
	}

	@Override
	protected void render(Canvas canvas)
	{
		for(GLView child : mChildren)
		{
			if(child.getVisibility() == VISIBLE) child.render(canvas);
		}
	}
}
