package cn.garmevio.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The recorded video played on the edit page; it fills the space given to it, whatever the
 * video's own shape.
 */
public class MyVideoView extends VideoView
{
	public MyVideoView(Context context)
	{
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
