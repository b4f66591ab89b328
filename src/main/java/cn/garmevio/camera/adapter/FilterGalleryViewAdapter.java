/*
 * Gives an android.widget.Gallery one centred TextView per ImgStatusBean, showing its name. The
 * list is held by reference, so changes to it show after notifyDataSetChanged. getView styles each
 * item by comparing its position with the index that setmSelect records.
 */
package cn.garmevio.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import cn.garmevio.Bean.ImgStatusBean;

import java.util.List;

/**
 * The colour filters' names in the filter strip; the selected one is white and larger, the others
 * grey.
 */
public class FilterGalleryViewAdapter extends BaseAdapter
{
	private final Context mContext;
	private final List<ImgStatusBean> mList;
	/**
	 * Index of the highlighted item; it starts at 0, and a value outside the list highlights none.
	 */
	private int mSelect = 0;

	public FilterGalleryViewAdapter(Context context, List<ImgStatusBean> list)
	{
		mContext = context;
		mList = list;
	}

	public void setmSelect(int select)
	{
		mSelect = select;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled view only when it is a TextView; every property is reset below, so
		// no styling carries over between positions.
		TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(mContext);
		// 80 dp in pixels for this screen, for example 160 px at density 2.0; every item gets this
		// fixed width.
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, mContext.getResources().getDisplayMetrics());
		tv.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		tv.setText(mList.get(position).getmName());
		boolean selected = position == mSelect;
		tv.setTextColor(selected ? Color.WHITE : Color.LTGRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 14);
		return tv;
	}
}
