/*
 * Draws a vertical wheel of strings and turns touches into a new selected index. m_select is the
 * index drawn at the centre, and m_offset is the live drag distance in pixels; onDraw places every
 * item from these two values. On release, onTouchEvent rounds the offset to whole rows, clamps the
 * result into the list and calls the listener only when the index changed. setItems and the
 * setters never call the listener.
 */
package cn.garmevio.setting.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of text items: the selected one is drawn in the middle, two more above and below.
 * Dragging turns the wheel; on release it stops on the nearest item and reports it.
 */
public class PickerCtrlView extends View
{
	protected static final int SHOW_COUNT = 5;

	protected ArrayList<String> m_items = new ArrayList<String>();
	protected int m_select;
	protected int m_gravity = Gravity.CENTER;
	protected float m_offset;
	protected float m_downY;
	protected final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected OnSelectListener m_listener;

	public interface OnSelectListener
	{
		void onSelected(int select, String text);
	}

	public PickerCtrlView(Context context)
	{
		this(context, null);
	}

	public PickerCtrlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
	}

	public void setGrivity(int gravity)
	{
		m_gravity = gravity;
		invalidate();
	}

	public void setTextSize(int unit, float size)
	{
		m_paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Shows these items with item select in the middle (kept inside the list); reports nothing.
	 */
	public void setItems(ArrayList<String> items, int select)
	{
		m_items = items != null ? items : new ArrayList<String>();
		// With an empty list, size - 1 is -1, so min gives -1 and max raises it to 0.
		m_select = Math.max(0, Math.min(select, m_items.size() - 1));
		m_offset = 0;
		invalidate();
	}

	protected float itemHeight()
	{
		// A row is twice the text size, so 20px text gives 40px rows.
		return m_paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Asks for five rows, for example 5 × 40px = 200px, and lets the parent's spec limit that.
		int height = resolveSize((int)(itemHeight() * SHOW_COUNT), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		for(int i = 0; i < m_items.size(); i++)
		{
			// With centreY 100, h 40 and m_select 3, item 1 with no drag sits at 100 + (1 - 3) ×
			// 40 = 20.
			float y = centerY + (i - m_select) * h + m_offset;
			// Items more than one row outside the view are not drawn.
			if(y < -h || y > getHeight() + h)
			{
				continue;
			}
			String text = m_items.get(i);
			// The centre item stays black only while the drag is under half a row.
			boolean selected = i == m_select && Math.abs(m_offset) < h / 2;
			m_paint.setColor(selected ? Color.BLACK : Color.GRAY);
			float x;
			if((m_gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
			{
				x = getPaddingLeft();
			}
			else
			{
				x = (getWidth() - m_paint.measureText(text)) / 2f;
			}
			// Shifts the baseline by half of ascent plus descent, so the glyphs are centred on y
			// rather than sitting on it.
			canvas.drawText(text, x, y - (m_paint.ascent() + m_paint.descent()) / 2f, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_downY = event.getY();
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				m_offset = event.getY() - m_downY;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Dragging down gives a positive offset and moves to earlier items. An offset of
				// 90 with 40px rows rounds 2.25 to 2, so select becomes m_select - 2.
				int select = m_select - Math.round(m_offset / itemHeight());
				if(event.getAction() == MotionEvent.ACTION_UP && Math.abs(m_offset) < itemHeight() / 2)
				{
					// a tap above or below the middle turns the wheel by the rows between
					select = m_select + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
				}
				// Keeps the index inside the list, and at 0 when the list is empty.
				select = Math.max(0, Math.min(select, m_items.size() - 1));
				m_offset = 0;
				boolean changed = select != m_select;
				m_select = select;
				invalidate();
				if(changed && m_listener != null)
				{
					m_listener.onSelected(m_select, m_items.get(m_select));
				}
				break;
		}
		return true;
	}
}
