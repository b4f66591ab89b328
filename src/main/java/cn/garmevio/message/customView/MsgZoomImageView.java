package cn.garmevio.message.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of an image message, fitted to the screen.
 */
public class MsgZoomImageView extends ImageView
{
	public MsgZoomImageView(Context context)
	{
		super(context);
	}

	public MsgZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
