package cn.garmevio.login.customView;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Boot guide pages shrink and fade a little as they slide away from the middle.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer
{
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position)
	{
		if(position < -1 || position > 1)
		{
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float gap = page.getWidth() * (1 - scale) / 2;
		page.setTranslationX(position < 0 ? gap : -gap);
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
