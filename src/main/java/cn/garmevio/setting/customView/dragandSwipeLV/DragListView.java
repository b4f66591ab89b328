package cn.garmevio.setting.customView.dragandSwipeLV;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place; the listener hears where a drag starts, moves
 * and is dropped.
 */
public class DragListView extends ListView
{
	public interface OnDragListener
	{
		void onDragViewStart(int position);

		void onDragViewMoving(int position);

		void onDragViewDown(int position);
	}

	protected int m_dragPosition = INVALID_POSITION;

	public DragListView(Context context)
	{
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Marks the row at position as the one being dragged.
	 */
	public void startDrag(int position)
	{
		m_dragPosition = position;
	}
}
