package cn.garmevio.tianutils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller LoopViewPager puts into its ViewPager: every page turn takes SCROLL_DURATION ms,
 * slower than the ViewPager's own, so automatic turning is smooth.
 */
public class ViewPagerScroller extends Scroller
{
	protected static final int SCROLL_DURATION = 600;
	protected static final Interpolator INTERPOLATOR = new Interpolator()
	{
		@Override
		public float getInterpolation(float t)
		{
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public ViewPagerScroller(Context context)
	{
		super(context, INTERPOLATOR);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
