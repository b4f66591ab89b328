/*
 * Shows the home page's pages in a ViewPager. Each page view is its own key object, and the pages
 * are added to and removed from the container as the pager asks.
 */
package cn.garmevio.home.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.framework.IPage;

import java.util.List;

/**
 * Shows the home page's pages (views) in its ViewPager, one page per position.
 */
public class FragAdapter extends PagerAdapter
{
	private List<IPage> mPages;

	public FragAdapter(Context context, List<IPage> pages)
	{
		mPages = pages;
	}

	@Override
	public int getCount()
	{
		return mPages == null ? 0 : mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The key returned by instantiateItem is the page view itself, so this identity test is
		// all that is needed.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		IPage page = mPages.get(position);
		// A page that still has a parent is not added again, because addView throws on a view that
		// already has a parent.
		if(page.getParent() == null)
		{
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}
}
