/*
 * Keeps one child per adapter position, all attached at once: onLayout fetches each view from the
 * adapter, passing the child at the same index for reuse, places them left to right shifted by
 * mOffset and stores the total width in mContentWidth. Drags move mOffset through scrollBy, which
 * clamps it against that width and asks for a new layout. Adapter changes reach the view through
 * mObserver, registered in setAdapter.
 */
package cn.garmevio.emoji.chooseEmoji;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolled sideways by dragging; a tap on one is an
 * item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	private int mOffset;
	/**
	 * Total width of the children at the last layout; 0 before the first, so drags do nothing
	 * until then.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	public HorizontalListView(Context context)
	{
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event is what lets the detector report the scroll and tap that
				// follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the content left.
				scrollBy((int)distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				for(int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					if(e.getX() >= child.getLeft() && e.getX() < child.getRight())
					{
						// Children sit in position order, so index i is the adapter position.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void scrollBy(int dx)
	{
		// E.g. content 900 px in a 400 px view: max is 500, so 480 + 50 gives 500 and 480 - 600
		// gives 0.
		int max = Math.max(0, mContentWidth - getWidth());
		mOffset = Math.max(0, Math.min(mOffset + dx, max));
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if(mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if(mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		requestLayout();
	}

	@Override
	public int getCount()
	{
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int count = getCount();
		int height = bottom - top;
		for(int i = 0; i < count; i++)
		{
			View old = i < getChildCount() ? getChildAt(i) : null;
			// A view other than the old child replaces it at the same index.
			View child = mAdapter.getView(i, old, this);
			if(child != old)
			{
				if(old != null)
				{
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if(lp == null)
				{
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Drops children left over when the adapter shrank.
		while(getChildCount() > count)
		{
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		int x = 0;
		for(int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centred vertically: a height of 100 and a 60 px child give top 20.
			int childTop = (height - h) / 2;
			child.layout(x - mOffset, childTop, x - mOffset + w, childTop + h);
			x += w;
		}
		mContentWidth = x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
