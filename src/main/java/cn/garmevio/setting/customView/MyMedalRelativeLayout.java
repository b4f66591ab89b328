package cn.garmevio.setting.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The panel of the medal page that holds the worn medal and its buttons.
 */
public class MyMedalRelativeLayout extends RelativeLayout
{
	public MyMedalRelativeLayout(Context context)
	{
		super(context);
	}

	public MyMedalRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
