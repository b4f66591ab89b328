/*
 * Provides a ViewPager that shows a list of ItemCreator items endlessly by reporting many times
 * their count and mapping each pager position back to a real index with a modulo. SetPageData
 * creates the LoopPagerAdapter on first use; the adapter builds pages through each item's
 * CreateView, recycles destroyed views, and jumps back from either end of the range in
 * finishUpdate. A proxy listener turns pager positions into real indices before forwarding them.
 * Touch handling reports taps as page clicks, and TurningTask advances one page after each delay
 * while touches pause and resume it.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LoopViewPager<DATA_TYPE extends LoopViewPager.ItemCreator> extends ViewPager
{
	/**
	 * Horizontal distance in pixels within which a single-finger press still counts as a tap.
	 */
	protected static final int CLICK_SENS = 5;
	/**
	 * When false, touches are neither intercepted nor handled and StartTurning does not start the
	 * task; ClearAll sets it false.
	 */
	protected boolean m_uiEnabled;
	protected boolean m_click;
	protected float m_oldX;
	/**
	 * Read by the adapter to choose between the multiplied count and the real count.
	 */
	protected boolean m_canLoop;
	protected TurningTask m_turningTask;
	/**
	 * Whether auto-turning is wanted; touch events pause and resume the task only while it is
	 * true.
	 */
	protected boolean m_canTurn;
	/**
	 * Delay in milliseconds between automatic page turns, read by TurningTask each time it posts
	 * itself.
	 */
	protected int m_autoTurningTime;
	/**
	 * Registered with the pager once in Init; the caller's listener is reached only through this
	 * proxy.
	 */
	protected ViewPager.OnPageChangeListener m_proxyPageChangeListener = new OnPageChangeListener(){
		@Override
		public void onPageScrolled(int i, float v, int i1)
		{
			if(m_pageChangeListener != null)
			{
				int position = i;
				if(m_adapter != null) position = m_adapter.toRealPosition(i);
				m_pageChangeListener.onPageScrolled(position, v, i1);
			}
		}

		@Override
		public void onPageSelected(int i)
		{
			int position = i;
			if(m_adapter != null) position = m_adapter.toRealPosition(i);
			// Forwards only a change of real index. Starting from -1 makes the first selection
			// always reach the listener, and a finishUpdate jump to a page with the same real
			// index is not reported again.
			if(m_previousPosition != position)
			{
				m_previousPosition = position;
				if(m_pageChangeListener != null) m_pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int i)
		{
			if(m_pageChangeListener != null) m_pageChangeListener.onPageScrollStateChanged(i);
		}

		private int m_previousPosition = -1;
	};
	protected ViewPager.OnPageChangeListener m_pageChangeListener;
	protected LoopPagerAdapter<DATA_TYPE> m_adapter;
	protected OnPageClickListener m_pageClickListener;

	public LoopViewPager(Context context)
	{
		super(context);
		Init();
	}

	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	protected void Init()
	{
		m_uiEnabled = true;
		m_canLoop = true;
		InitViewPagerScroll(this);
		super.addOnPageChangeListener(m_proxyPageChangeListener);
		m_turningTask = new TurningTask(this);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		m_pageChangeListener = listener;
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener)
	{
		// Only one listener is kept: adding replaces the previous one, and removing clears it
		// whatever listener is passed.
		m_pageChangeListener = listener;
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener)
	{
		m_pageChangeListener = null;
	}

	public void setOnPageClickListener(OnPageClickListener listener)
	{
		m_pageClickListener = listener;
	}

	public interface OnPageClickListener
	{
		void onPageClick(int position);
	}

	// Replaces the ViewPager's private scroller through reflection
	protected void InitViewPagerScroll(ViewPager viewPager)
	{
		try
		{
			// Any failure, e.g. the field being absent, is printed and the pager keeps its own
			// scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean out = false;
		if(m_uiEnabled)
		{
			// Tap detection runs only with a click listener and an adapter; the event still goes
			// to the pager afterwards so swiping works.
			if(m_pageClickListener != null && m_adapter != null)
			{
				switch (ev.getPointerCount())
				{
					case 1:
					{
						switch (ev.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								m_click = true;
								m_oldX = ev.getX();
								break;
							}
							case MotionEvent.ACTION_MOVE:
							{
								if(m_click)
								{
									// Moving more than CLICK_SENS pixels from the press point
									// cancels the tap for the rest of this gesture.
									if(Math.abs(m_oldX - ev.getX()) > CLICK_SENS) m_click = false;
								}
								break;
							}
							case MotionEvent.ACTION_UP:
							{
								if(m_click)
								{
									if(Math.abs(m_oldX - ev.getX()) < CLICK_SENS)
									{
										// Reports the real index, e.g. pager page 9 with 4 items
										// gives 1.
										m_pageClickListener.onPageClick(m_adapter.getCurrentItemRealIndex());
									}
								}
								break;
							}
						}
						break;
					}
					default:
					{
						// A second finger cancels the tap.
						m_click = false;
						break;
					}
				}
			}

			out = super.onTouchEvent(ev);
		}
		return out;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return m_uiEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public void SetPageData(ArrayList<DATA_TYPE> data)
	{
		// The adapter is created once and reused; later calls only replace its data.
		if(m_adapter == null)
		{
			m_adapter = new LoopPagerAdapter<>();
			setAdapter(m_adapter);
		}
		m_adapter.SetData(data);
	}

	public boolean IsCanLoop()
	{
		return m_canLoop;
	}

	public void SetCanLoop(boolean canLoop)
	{
		m_canLoop = canLoop;
		// Leaving loop mode shrinks the count to the real count, so the pager is told of the new
		// count first, and the current page then moves to its real index.
		if(!m_canLoop)
		{
			int index = 0;
			if(m_adapter != null)
			{
				index = m_adapter.getCurrentItemRealIndex();
				m_adapter.notifyDataSetChanged();
			}
			setCurrentItem(index, false);
		}
		else if(m_adapter != null) m_adapter.notifyDataSetChanged();
	}

	public View GetPrimaryView()
	{
		View out = null;
		int selIndex = 0;
		if(m_adapter != null)
		{
			selIndex = m_adapter.getCurrentItemRealIndex();
		}
		// Children are matched through the item stored as their tag in instantiateItem; null is
		// returned when no child's GetViewPosition equals the current real index.
		int len = getChildCount();
		for(int i = 0; i < len; i++)
		{
			View temp = getChildAt(i);
			Object holder = temp.getTag();
			if(holder instanceof ItemCreator)
			{
				if(((ItemCreator)holder).GetViewPosition(temp) == selIndex)
				{
					out = temp;
					break;
				}
			}
		}
		return out;
	}

	public void StartTurning(int time)
	{
		m_canTurn = true;
		m_autoTurningTime = time;
		if(m_turningTask != null && m_uiEnabled)
		{
			// Stopping first removes any pending run, so only one delayed turn stays queued.
			m_turningTask.StopTurning();
			m_turningTask.StartTurning();
		}
	}

	public void StopTurning()
	{
		m_canTurn = false;
		if(m_turningTask != null) m_turningTask.StopTurning();
	}

	public void ClearRunnable()
	{
		if(m_turningTask != null)
		{
			// Without a task, touches and StartTurning no longer drive turning until InitRunnable
			// creates a new one.
			m_turningTask.ClearAll();
			m_turningTask = null;
		}
	}

	public void InitRunnable()
	{
		m_turningTask = new TurningTask(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(m_uiEnabled)
		{
			// A press pauses auto-turning and the end of the gesture resumes it, so a page does
			// not turn during a drag.
			switch(ev.getAction())
			{
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
				{
					if (m_canTurn && m_turningTask != null) m_turningTask.StartTurning();
					break;
				}
				case MotionEvent.ACTION_DOWN:
				{
					if (m_canTurn && m_turningTask != null) m_turningTask.StopTurning();
					break;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void ClearAll()
	{
		m_uiEnabled = false;
		m_canTurn = false;
		if(m_turningTask != null)
		{
			m_turningTask.ClearAll();
			m_turningTask = null;
		}
		// Passing null empties the adapter's data, creating the adapter first if none exists.
		SetPageData(null);
	}

	protected static class TurningTask implements Runnable
	{
		protected boolean m_turning;
		public LoopViewPager m_viewpager;

		public TurningTask(LoopViewPager viewPager)
		{
			m_viewpager = viewPager;
		}

		@Override
		public void run()
		{
			if(m_viewpager != null)
			{
				// Moves one page to the right, then reposts itself with the current delay while
				// still turning.
				m_viewpager.arrowScroll(View.FOCUS_RIGHT);
				if(m_turning) Turning();
			}
		}

		public void StartTurning()
		{
			m_turning = true;
			Turning();
		}

		protected void Turning()
		{
			if(m_viewpager != null) m_viewpager.postDelayed(this, m_viewpager.m_autoTurningTime);
		}

		public void StopTurning()
		{
			m_turning = false;
			// Removes any pending run so no further turn happens.
			if(m_viewpager != null) m_viewpager.removeCallbacks(this);
		}

		public void ClearAll()
		{
			StopTurning();
			m_viewpager = null;
		}
	}

	public interface ItemCreator
	{
		View CreateView(Context context, View convertView, int position);
		void DestroyView(View item, int position);

		int GetViewPosition(View viewItem);
	}

	public class LoopPagerAdapter<DATA_TYPE2 extends ItemCreator> extends PagerAdapter
	{
		/**
		 * In loop mode the adapter reports real count × 300 pages, e.g. 4 items give 1200 pages.
		 */
		protected static final int MULTIPLE_COUNT = 300;

		protected ArrayList<DATA_TYPE2> m_data = new ArrayList<DATA_TYPE2>();
		protected ArrayList<View> m_caches = new ArrayList<View>();

		public void SetData(ArrayList<DATA_TYPE2> data)
		{
			if(data != null && data.size() > 0)
			{
				m_data.clear();
				m_data.addAll(data);
			}
			else
			{
				m_data.clear();
			}
			notifyDataSetChanged();
			// Starts at page realCount in loop mode, e.g. page 4 for 4 items, which shows item 0
			// and leaves room to swipe left; with no data or no looping it starts at 0.
			LoopViewPager.this.setCurrentItem(getFirstItemIndex(), false);
		}

		@Override
		public int getCount()
		{
			return LoopViewPager.this.m_canLoop ? getRealCount() * MULTIPLE_COUNT : getRealCount();
		}

		public int getRealCount()
		{
			return m_data == null ? 0 : m_data.size();
		}

		public int getFirstItemIndex()
		{
			return LoopViewPager.this.m_canLoop ? getRealCount() : 0;
		}

		public int getLastItemIndex()
		{
			return getRealCount() - 1;
		}

		public int toRealPosition(int position)
		{
			int out = 0;
			int count = getRealCount();
			// Returns 0 with no data; otherwise, e.g., page 1199 with 4 items maps to 3.
			if (count > 0) out = position % count;
			return out;
		}

		public int getCurrentItemRealIndex()
		{
			return toRealPosition(LoopViewPager.this.getCurrentItem());
		}

		@Override
		public boolean isViewFromObject(View view, Object o)
		{
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View convertView = null;
			// Reuses a view left by destroyItem, if any, as CreateView's convertView.
			if (m_caches.size() > 0)
			{
				convertView = m_caches.remove(0);
			}
			int realPosition = toRealPosition(position);
			DATA_TYPE2 data = m_data.get(realPosition);
			View out = data.CreateView(container.getContext(), convertView, realPosition);
			// The item is stored as the view's tag so destroyItem and GetPrimaryView can find it.
			out.setTag(data);
			container.addView(out);
			return out;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if (object instanceof View)
			{
				container.removeView((View) object);
				// DestroyView gets the pager position, not the real index; the view then goes to
				// the cache without its tag.
				Object holder = ((View) object).getTag();
				if (holder instanceof ItemCreator)
				{
					((ItemCreator) holder).DestroyView((View) object, position);
				}
				((View) object).setTag(null);
				m_caches.add((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so new data and count changes show at once.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			int position = LoopViewPager.this.getCurrentItem();

			// Reaching page 0 jumps without animation to getFirstItemIndex, e.g. page 4 for 4
			// items, which shows the same item 0.
			if (position == 0) //已经调到第一项了
			{
				position = getFirstItemIndex();
				if (position < 0) position = 0;
				try
				{
					LoopViewPager.this.setCurrentItem(position, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			else if (position == getCount() - 1) //已经调到最后一项了
			{
				// Reaching the last page jumps to getLastItemIndex, e.g. from page 1199 with 4
				// items to page 3, the same item 3; without looping both targets equal the current
				// page.
				position = getLastItemIndex();
				if (position < 0) position = 0;
				try
				{
					LoopViewPager.this.setCurrentItem(position, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
