/*
 * Checks with Robolectric that a LoopViewPager given three pages, moved one page on and then
 * measured and laid out at 320 by 480, still has three adapter items and stands on position 1 once
 * looping is switched off.
 */
package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * LoopViewPager laid out with its pages, leaving loop mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest
{
	/** A page of LoopViewPager: a plain view, its position kept in the view's id. */
	static class Page implements LoopViewPager.ItemCreator
	{
		@Override
		public View CreateView(Context context, View convertView, int position)
		{
			View out = convertView != null ? convertView : new View(context);
			// The id keeps the position plus one, and GetViewPosition subtracts it again, so
			// position 0 gives id 1 and back 0.
			out.setId(position + 1);
			return out;
		}

		@Override
		public void DestroyView(View item, int position)
		{
		}

		@Override
		public int GetViewPosition(View viewItem)
		{
			return viewItem.getId() - 1;
		}
	}

	@Test
	public void aLaidOutLoopViewPagerStopsLoopingOnItsPage() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoopViewPager<Page> pager = new LoopViewPager<>(activity);
		activity.setContentView(pager);
		ArrayList<Page> pages = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			pages.add(new Page());
		}
		pager.SetPageData(pages);
		// Moves one page on from wherever the pager starts, without animation, which is why page 1
		// is expected after leaving loop mode.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		int exactly = View.MeasureSpec.EXACTLY;
		// Measuring and laying out first gives the pager a size before SetCanLoop(false), the
		// laid-out case this test is named for.
		pager.measure(View.MeasureSpec.makeMeasureSpec(320, exactly), View.MeasureSpec.makeMeasureSpec(480, exactly));
		pager.layout(0, 0, 320, 480);

		pager.SetCanLoop(false);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
