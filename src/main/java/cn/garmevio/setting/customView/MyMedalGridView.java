package cn.garmevio.setting.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid of medals that takes the height of all its rows, so the page around it scrolls instead.
 */
public class MyMedalGridView extends GridView
{
	public MyMedalGridView(Context context)
	{
		super(context);
	}

	public MyMedalGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
