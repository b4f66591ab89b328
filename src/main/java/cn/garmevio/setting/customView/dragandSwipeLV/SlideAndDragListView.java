package cn.garmevio.setting.customView.dragandSwipeLV;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * A drag list whose rows also slide open to show menu buttons; its listeners hear clicks, slides,
 * menu button clicks, row deletes and scrolling.
 */
public class SlideAndDragListView extends DragListView
{
	public interface OnListItemLongClickListener
	{
		void onListItemLongClick(View view, int position);
	}

	public interface OnListItemClickListener
	{
		void onListItemClick(View v, int position);
	}

	public interface OnSlideListener
	{
		void onSlideOpen(View view, View parentView, int position, int direction);

		void onSlideClose(View view, View parentView, int position, int direction);
	}

	public interface OnMenuItemClickListener
	{
		/**
		 * @return 0 keeps the row open, 1 closes it, 2 deletes it
		 */
		int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
	}

	public interface OnItemDeleteListener
	{
		void onItemDelete(View view, int position);
	}

	public interface OnListScrollListener
	{
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public SlideAndDragListView(Context context)
	{
		super(context);
	}

	public SlideAndDragListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
