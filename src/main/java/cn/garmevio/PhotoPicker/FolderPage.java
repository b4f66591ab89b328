/*
 * Shows the picture folders as a list, each row with the thumbnail of its first picture, its name
 * and its picture count in brackets. loadFolders reads ImageStore.getFolders on a new thread and
 * posts the result to the main thread, where it replaces mFolders and refreshes FolderAdapter;
 * results that arrive after onClose are dropped. A tap stores the list's first visible row in the
 * static s_firstVisible, which every FolderPage shares. setRestore scrolls back to that row, so a
 * later page opens where the last one was left until clearGlobalCache resets it to the top.
 */
package cn.garmevio.PhotoPicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.PhotoPicker.ImageStore.FolderInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The picker's list of picture folders (read in the background from ImageStore), each with its
 * newest picture, name and count. A tap hands the folder to the OnItemClickListener; the list
 * position is kept across pages until clearGlobalCache.
 */
public class FolderPage extends IPage
{
	public interface OnItemClickListener
	{
		void onItemClick(FolderInfo info);
	}

	/**
	 * First visible row at the last tap. It is static so it outlives the page, and it is zero
	 * after clearGlobalCache.
	 */
	private static int s_firstVisible;

	private final ListView mList;
	private final ArrayList<FolderInfo> mFolders = new ArrayList<FolderInfo>();
	private final FolderAdapter mAdapter = new FolderAdapter();
	private OnItemClickListener mListener;
	/**
	 * Set by onClose; the load callback checks it so that the list of a closed page is never
	 * touched.
	 */
	private boolean mClosed;
	/**
	 * Asks the next finished load to scroll to s_firstVisible once; it is reset right after use.
	 */
	private boolean mRestore;

	public FolderPage(Context context, BaseSite site)
	{
		super(context, site);
		mList = new ListView(context);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Saved on each tap, before the folder is handed on, so that setRestore on a later
				// page can come back to this row.
				s_firstVisible = mList.getFirstVisiblePosition();
				if(mListener != null)
				{
					mListener.onItemClick(mFolders.get(position));
				}
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mListener = listener;
	}

	/** Reads the folders in the background and shows them. */
	public void loadFolders()
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread. The result is null when the MediaStore can't be read
				// and nothing was read before; the list is then left as it is.
				final ArrayList<FolderInfo> folders = ImageStore.getFolders(getContext());
				// The list and the adapter are changed only on the main thread, through this
				// handler.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!mClosed && folders != null)
						{
							mFolders.clear();
							mFolders.addAll(folders);
							mAdapter.notifyDataSetChanged();
							if(mRestore)
							{
								mRestore = false;
								// Done after notifyDataSetChanged, because the saved row has to
								// exist in the new data before the list can scroll to it.
								mList.setSelection(s_firstVisible);
							}
						}
					}
				});
			}
		}).start();
	}

	/** Shows the folders again, at the place the list was left. */
	public void setRestore()
	{
		mRestore = true;
		loadFolders();
		// Scrolls the rows already shown after the next layout pass; the load callback scrolls
		// again once the fresh folders are in.
		mList.post(new Runnable()
		{
			@Override
			public void run()
			{
				mList.setSelection(s_firstVisible);
			}
		});
	}

	public static void clearGlobalCache()
	{
		s_firstVisible = 0;
	}

	@Override
	public void SetData(HashMap<String, Object> params)
	{
	}

	@Override
	public void onBack()
	{
	}

	@Override
	public void onClose()
	{
		mClosed = true;
	}

	private class FolderAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mFolders.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row keeps its children in a fixed order (thumbnail 0, name 1, count 2),
			// and the lines below rely on that order.
			LinearLayout row = (LinearLayout)convertView;
			if(row == null)
			{
				Context ctx = parent.getContext();
				row = new LinearLayout(ctx);
				row.setGravity(Gravity.CENTER_VERTICAL);
				int pad = ShareData.PxToDpi_xhdpi(16);
				row.setPadding(pad, pad, pad, pad);
				ImageView thumb = new ImageView(ctx);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setBackgroundColor(0xffdddddd);
				int size = ShareData.PxToDpi_xhdpi(120);
				row.addView(thumb, new LinearLayout.LayoutParams(size, size));
				TextView name = new TextView(ctx);
				name.setTextColor(Color.BLACK);
				name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = pad;
				row.addView(name, params);
				TextView count = new TextView(ctx);
				count.setTextColor(Color.GRAY);
				count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = pad / 2;
				row.addView(count, params);
			}
			// The first picture of a folder is its newest, since ImageStore lists newest first; an
			// empty folder gets no bitmap and shows the grey background. A folder of 12 pictures
			// shows "(12)".
			FolderInfo info = mFolders.get(position);
			((ImageView)row.getChildAt(0)).setImageBitmap(info.imgs.isEmpty() ? null : ImageStore.getThumbnail(getContext(), info.imgs.get(0)));
			((TextView)row.getChildAt(1)).setText(info.folder);
			((TextView)row.getChildAt(2)).setText("(" + info.imgs.size() + ")");
			return row;
		}
	}
}
