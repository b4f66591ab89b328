/*
 * Holds a list of strings and a selected index. onMeasure sizes the view to five rows, each twice
 * the selected text size. onDraw draws the items within two rows of the selection around the
 * vertical middle. Touch maps the drag distance from the finger-down point to an index change,
 * clamps it, redraws, and reports the selection when the finger lifts or the gesture is cancelled.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of texts: the selected one in the middle (larger), its neighbours above and below.
 * Dragging moves the selection one row per row height; lifting the finger tells the listener.
 */
public class TimePickerView extends View
{
	public interface OnSelectListener
	{
		void onSelected(int position, String text);
	}

	/**
	 * VISIBLE_ROWS / 2 = 2 rows are drawn on each side of the selection.
	 */
	private static final int VISIBLE_ROWS = 5;

	private ArrayList<String> mItems = new ArrayList<String>();
	private int mSelected;
	private int mGravity = Gravity.CENTER;
	private float mTextSize;
	private float mNoSelectedTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener mListener;
	private float mDownY;
	/**
	 * The selection at finger-down. Moves are computed from the total drag against it, not step by
	 * step.
	 */
	private int mDownSelected;

	public TimePickerView(Context context)
	{
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTextSize = sp(20);
		mNoSelectedTextSize = sp(16);
	}

	private float sp(int size)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
	}

	public void setItems(ArrayList<String> items, int selected)
	{
		mItems = items == null ? new ArrayList<String>() : items;
		// The index is clamped to the list: 10 items with selected 15 gives 9. An empty list gives
		// min(15, -1) = -1, then max(0, -1) = 0.
		mSelected = Math.max(0, Math.min(selected, mItems.size() - 1));
		invalidate();
	}

	/**
	 * Only the horizontal bits are read in onDraw.
	 */
	public void setGrivity(int gravity)
	{
		mGravity = gravity;
		invalidate();
	}

	public void setTextSize(int sp)
	{
		// Row height, and so the measured height, depends on the selected size, so this needs a
		// new layout. The unselected size only needs a redraw.
		mTextSize = sp(sp);
		requestLayout();
	}

	public void setNoSelectedTextSize(int sp)
	{
		mNoSelectedTextSize = sp(sp);
		invalidate();
	}

	public void setTextColor(int color)
	{
		mPaint.setColor(color);
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		mListener = listener;
	}

	private int rowHeight()
	{
		// At 20sp on a density-3 screen, the text is 60px, a row is 120px and the wanted height is
		// 600px.
		return (int)(mTextSize * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// resolveSize keeps the five-row height unless the parent gives an exact or smaller
		// at-most limit.
		int height = resolveSize(rowHeight() * VISIBLE_ROWS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int row = rowHeight();
		int centerY = getHeight() / 2;
		for(int i = 0; i < mItems.size(); i++)
		{
			int offset = i - mSelected;
			if(Math.abs(offset) > VISIBLE_ROWS / 2)
			{
				continue;
			}
			mPaint.setTextSize(offset == 0 ? mTextSize : mNoSelectedTextSize);
			mPaint.setAlpha(offset == 0 ? 255 : 120);
			float x;
			int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			if(horizontal == Gravity.LEFT)
			{
				mPaint.setTextAlign(Paint.Align.LEFT);
				x = getPaddingLeft();
			}
			else if(horizontal == Gravity.RIGHT)
			{
				mPaint.setTextAlign(Paint.Align.RIGHT);
				x = getWidth() - getPaddingRight();
			}
			else
			{
				mPaint.setTextAlign(Paint.Align.CENTER);
				x = getWidth() / 2f;
			}
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// ascent is negative, so subtracting half of ascent+descent centres the glyphs on the
			// row's middle.
			float baseline = centerY + offset * row - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mItems.get(i), x, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownSelected = mSelected;
				return true;
			case MotionEvent.ACTION_MOVE:
			{
				// Dragging up increases the index. With 120px rows, a finger moving from 500 to
				// 260 gives round(240/120) = 2; a 170px drag gives round(1.42) = 1.
				int moved = Math.round((mDownY - event.getY()) / rowHeight());
				int sel = Math.max(0, Math.min(mDownSelected + moved, mItems.size() - 1));
				if(sel != mSelected)
				{
					mSelected = sel;
					invalidate();
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture also reports the selection it reached. The size check keeps
				// an empty list, whose selection is 0, from being reported.
				if(mListener != null && mSelected < mItems.size())
				{
					mListener.onSelected(mSelected, mItems.get(mSelected));
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
