/*
 * Lays out a list of days (MyAlbumItem) as list rows: row 0 of a day shows its date, and each
 * following row shows up to three of its photos. locate turns a list position into the day, the
 * row within it and the index of the row's first photo counted over all days; getItemViewType and
 * getView are built on it. The choice lives in each PhotoInfo's select flag and is drawn only in
 * SELECT mode. A tap and setAll (behind selectAll and cancelSelectAll) report the new count to the
 * SelectListener. In NORMAL mode a tap opens FaceChatAlbumPage's photo pager at the photo's
 * overall index.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.album.FaceChatAlbumPage;
import cn.garmevio.album.model.MyAlbumItem;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.ImageLayout;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * The my-album list: for each day a row with its date, then its photos three to a row. In the
 * normal mode a tap opens the photo in the pager and a long press asks for the select mode; in
 * the select mode a tap chooses or unchooses the photo.
 */
public class MyAlbumAdapter extends BaseAdapter
{
	public static final int NORMAL = 0;
	public static final int SELECT = 1;

	public interface SelectListener
	{
		void onChange(int selectCount);
	}

	public interface LongClickListener
	{
		void onLongClick();
	}

	private final Context mContext;
	private List<MyAlbumItem> mItems;
	/**
	 * NORMAL or SELECT; it decides what a tap does and whether choice marks show.
	 */
	private int mMode = NORMAL;
	private SelectListener mSelectListener;
	private LongClickListener mLongClickListener;

	public MyAlbumAdapter(Context context, List<MyAlbumItem> items)
	{
		mContext = context;
		mItems = items;
	}

	/**
	 * Replaces the day list itself, then redraws.
	 */
	public void notifyDataSetChanged(List<MyAlbumItem> items)
	{
		mItems = items;
		notifyDataSetChanged();
	}

	public void setMode(int mode)
	{
		mMode = mode;
		notifyDataSetChanged();
	}

	public void setSelectListener(SelectListener listener)
	{
		mSelectListener = listener;
	}

	public void setLongClickListener(LongClickListener listener)
	{
		mLongClickListener = listener;
	}

	/**
	 * Walks every day and every photo on each call, in day order and then photo order, so
	 * getSelectCount also walks the whole album.
	 */
	public List<PhotoInfo> getSelectImages()
	{
		List<PhotoInfo> out = new ArrayList<PhotoInfo>();
		for(MyAlbumItem item : mItems)
		{
			for(PhotoInfo info : item.getImages())
			{
				if(info.isSelect())
				{
					out.add(info);
				}
			}
		}
		return out;
	}

	public int getSelectCount()
	{
		return getSelectImages().size();
	}

	/** The database ids of the chosen photos. */
	public int[] getSelectIdArray()
	{
		List<PhotoInfo> chosen = getSelectImages();
		int[] ids = new int[chosen.size()];
		for(int i = 0; i < ids.length; i++)
		{
			// Each id string has to be a number; parseInt throws NumberFormatException otherwise.
			ids[i] = Integer.parseInt(chosen.get(i).getId());
		}
		return ids;
	}

	public void selectAll()
	{
		setAll(true);
	}

	public void cancelSelectAll()
	{
		setAll(false);
	}

	/** Leaves the choice: no photo stays chosen. */
	public void cancelSelect()
	{
		// Unlike setAll, this does not call the SelectListener.
		for(MyAlbumItem item : mItems)
		{
			for(PhotoInfo info : item.getImages())
			{
				info.setSelect(false);
			}
		}
		notifyDataSetChanged();
	}

	private void setAll(boolean select)
	{
		for(MyAlbumItem item : mItems)
		{
			for(PhotoInfo info : item.getImages())
			{
				info.setSelect(select);
			}
		}
		notifyDataSetChanged();
		if(mSelectListener != null)
		{
			mSelectListener.onChange(getSelectCount());
		}
	}

	@Override
	public int getCount()
	{
		int count = 0;
		if(mItems != null)
		{
			for(MyAlbumItem item : mItems)
			{
				// Each day adds its getRow(), which counts its date row together with its photo
				// rows, because locate reads row 0 of a day as the date.
				count += item.getRow();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Only the position itself; getView builds rows from mItems.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two kinds, so the list recycles a date TextView only into date rows and a photo
		// LinearLayout only into photo rows; the casts in getView depend on this.
		return 2;
	}

	/** 0: the date row of a day, 1: a row of photos. */
	@Override
	public int getItemViewType(int position)
	{
		return locate(position)[1] == 0 ? 0 : 1;
	}

	/** {the day, its row (0 the date), the index in the whole list of the row's first photo} */
	private int[] locate(int position)
	{
		int first = 0;
		for(int i = 0; i < mItems.size(); i++)
		{
			MyAlbumItem item = mItems.get(i);
			if(position < item.getRow())
			{
				// Photo row r of a day starts at photo (r − 1) × 3 of that day. Example: if the
				// first day has 3 rows and 5 photos, position 4 skips that day (position becomes
				// 1, first 5) and gives {1, 1, 5}; position 2 gives {0, 2, 3}.
				return new int[]{i, position, first + Math.max(0, position - 1) * 3};
			}
			position -= item.getRow();
			first += item.getImages().size();
		}
		// Reached only for a position past the last day.
		return new int[]{-1, 0, 0};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] at = locate(position);
		MyAlbumItem item = mItems.get(at[0]);
		if(at[1] == 0)
		{
			TextView date = (TextView)convertView;
			if(date == null)
			{
				date = new TextView(mContext);
				date.setTextColor(Color.BLACK);
				date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				int pad = ShareData.PxToDpi_xhdpi(20);
				date.setPadding(pad, pad, pad, pad / 2);
			}
			date.setText(item.getDate());
			return date;
		}
		LinearLayout row = (LinearLayout)convertView;
		if(row == null)
		{
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			int gap = ShareData.PxToDpi_xhdpi(4);
			for(int i = 0; i < 3; i++)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(gap, gap, gap, gap);
				row.addView(new ImageLayout(mContext), params);
			}
		}
		// Up to three photos; the last row of a day may hold fewer.
		List<PhotoInfo> photos = item.getRow(at[1]);
		for(int i = 0; i < 3; i++)
		{
			ImageLayout cell = (ImageLayout)row.getChildAt(i);
			if(i >= photos.size())
			{
				// INVISIBLE rather than GONE, so the filled cells keep their third of the width;
				// the listeners are removed so that a recycled empty cell does nothing.
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				cell.setOnLongClickListener(null);
				continue;
			}
			final PhotoInfo info = photos.get(i);
			// The photo's index over all days, passed to openMyPhotoPager.
			final int index = at[2] + i;
			cell.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage("file://" + info.getCoverUrl(), cell.getImageView());
			if(info.isVideo())
			{
				// The duration is in milliseconds; 75000 becomes "01:15".
				int s = info.getDuration() / 1000;
				cell.showsVideo(String.format("%02d:%02d", s / 60, s % 60));
			}
			else
			{
				cell.hideVideo();
			}
			// Outside SELECT mode no mark shows, even for photos whose flag is still set.
			cell.setSelect(mMode == SELECT && info.isSelect());
			cell.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The mode is read at tap time, not when the row was built.
					if(mMode == SELECT)
					{
						info.setSelect(!info.isSelect());
						((ImageLayout)v).setSelect(info.isSelect());
						if(mSelectListener != null)
						{
							mSelectListener.onChange(getSelectCount());
						}
					}
					else if(FaceChatAlbumPage.sInstance != null)
					{
						FaceChatAlbumPage.sInstance.openMyPhotoPager(index);
					}
				}
			});
			cell.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if(mMode == NORMAL && mLongClickListener != null)
					{
						mLongClickListener.onLongClick();
						// Runs the click with the mode as it is after the listener returns: if the
						// listener switched to SELECT, the pressed photo becomes chosen; otherwise
						// it opens in the pager.
						v.performClick();
						return true;
					}
					// In SELECT mode the long press is not consumed.
					return false;
				}
			});
		}
		return row;
	}
}
