package cn.garmevio.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The strip of colour filters of the camera page: scrolls sideways, the centred entry is the one
 * selected.
 */
public class FilterGalleryView extends Gallery
{
	public FilterGalleryView(Context context)
	{
		super(context);
	}

	public FilterGalleryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
