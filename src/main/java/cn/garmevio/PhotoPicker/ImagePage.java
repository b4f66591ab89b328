/*
 * Shows the pictures of one folder, or all pictures, in a three-column grid with a mark on each
 * chosen one. loadFiles reads ImageStore on a new thread and posts the list to the main thread,
 * where it replaces mImages unless onClose has run. The chosen state lives in each ImageInfo's
 * selected flag, and ImageStore keeps the same object across reads, so choices survive a reload. A
 * tap goes first to the OnPreChooseImageListener; only if that returns false is the picture
 * toggled and passed to the OnImageSelectListener. A long press hands the whole list and the
 * position to onScaleBtnSelected.
 */
package cn.garmevio.PhotoPicker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cn.garmevio.PhotoPicker.ImageStore.ImageInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The picker's grid of the pictures of one folder (or all of them). A tap asks the
 * OnPreChooseImageListener first (true: it handled or refused the tap); otherwise the picture is
 * chosen or unchosen and handed to the OnImageSelectListener. A long press opens the pictures in
 * the viewer (onScaleBtnSelected).
 */
public class ImagePage extends IPage
{
	public interface OnImageSelectListener
	{
		void onSelected(ImageInfo[] imgs);

		void onScaleBtnSelected(ImageInfo[] imgs, int index);
	}

	public interface OnPreChooseImageListener
	{
		boolean onPreChoose(ImageInfo[] imgs);
	}

	private final GridView mGrid;
	private final ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
	private final ImageAdapter mAdapter = new ImageAdapter();
	private OnImageSelectListener mSelectListener;
	private OnPreChooseImageListener mPreChooseListener;
	/**
	 * Set by onClose so that a load finishing later leaves the grid alone.
	 */
	private boolean mClosed;

	public ImagePage(Context context, BaseSite site)
	{
		super(context, site);
		mGrid = new GridView(context);
		mGrid.setNumColumns(3);
		int gap = ShareData.PxToDpi_xhdpi(6);
		mGrid.setHorizontalSpacing(gap);
		mGrid.setVerticalSpacing(gap);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImageInfo img = mImages.get(position);
				// Both listeners get the tapped picture as a one-element array.
				ImageInfo[] imgs = new ImageInfo[]{img};
				// A true result stops the tap here: the picture keeps its state and onSelected is
				// not called.
				if(mPreChooseListener != null && mPreChooseListener.onPreChoose(imgs))
				{
					return;
				}
				// Toggled before onSelected runs, so the listener already sees the new selected
				// flag.
				setSelected(img, !img.selected);
				if(mSelectListener != null)
				{
					mSelectListener.onSelected(imgs);
				}
			}
		});
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(mSelectListener != null)
				{
					// The listener gets every picture of this grid as a new array, plus the
					// pressed position, so the viewer can start at that picture.
					mSelectListener.onScaleBtnSelected(mImages.toArray(new ImageInfo[mImages.size()]), position);
				}
				// True consumes the press, so no tap follows it.
				return true;
			}
		});
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnImageSelectListener(OnImageSelectListener listener)
	{
		mSelectListener = listener;
	}

	public void setOnPreChooseImageListener(OnPreChooseImageListener listener)
	{
		mPreChooseListener = listener;
	}

	/** Reads the pictures of the folder (null: all pictures) in the background and shows them. */
	public void loadFiles(final String folder)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread; a null folder means all pictures. A null result (the
				// MediaStore unreadable and nothing read before) leaves the grid as it was.
				final ArrayList<ImageInfo> imgs = folder == null ? ImageStore.getImages(getContext()) : ImageStore.getImages(getContext(), folder);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!mClosed && imgs != null)
						{
							mImages.clear();
							mImages.addAll(imgs);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Changes the shared ImageInfo flag and redraws the visible cells; a null picture is ignored.
	 */
	public void setSelected(ImageInfo img, boolean selected)
	{
		if(img != null)
		{
			img.selected = selected;
			mAdapter.notifyDataSetChanged();
		}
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

	private class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FrameLayout cell = (FrameLayout)convertView;
			if(cell == null)
			{
				Context ctx = parent.getContext();
				cell = new FrameLayout(ctx);
				ImageView thumb = new ImageView(ctx);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setBackgroundColor(0xffdddddd);
				// The cell height is a third of the screen width, so cells come out about square.
				// When that width is not known (zero or less), the height from PxToDpi_xhdpi(240)
				// is used.
				int size = ShareData.m_screenWidth / 3;
				cell.addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, size > 0 ? size : ShareData.PxToDpi_xhdpi(240)));
				ImageView mark = new ImageView(ctx);
				mark.setImageResource(R.drawable.photopicker_choose_over);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				cell.addView(mark, params);
			}
			// A recycled cell keeps the thumbnail as child 0 and the choice mark as child 1. The
			// mark is GONE unless the picture is chosen.
			ImageInfo img = mImages.get(position);
			((ImageView)cell.getChildAt(0)).setImageBitmap(ImageStore.getThumbnail(getContext(), img));
			cell.getChildAt(1).setVisibility(img.selected ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
