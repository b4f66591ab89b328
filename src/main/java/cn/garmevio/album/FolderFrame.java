/*
 * Vertical white panel holding one ListView of image folders with side margins. loadFolders shows
 * a spinner, reads folders from ImageStore on a new thread, then on the main looper replaces the
 * adapter's list and refreshes it. A click unwraps the row's FolderInfo for the caller's listener,
 * and onClose tears the list down.
 */
package cn.garmevio.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garmevio.PhotoPicker.ImageStore;
import cn.garmevio.album.adapter.FolderListAdapter;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.List;

public class FolderFrame extends LinearLayout
{
	private FolderListAdapter mAdapter;
	protected ListView folderList;
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<ListItemInfo> infoList = new ArrayList<ListItemInfo>();
	private ProgressDialog mProgressDialog;
	private Context mContext;

	public FolderFrame(Context context) {
		super(context);
		mContext = context;
		this.setOrientation(VERTICAL);
		initView();
	}

	private void initView() {
		setBackgroundColor(Color.WHITE);
		folderList = new ListView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.leftMargin = ShareData.PxToDpi_xhdpi(10);
		lp.rightMargin = ShareData.PxToDpi_xhdpi(10);
		addView(folderList, lp);
		mAdapter = new FolderListAdapter(getContext(), infoList);
		folderList.setAdapter(mAdapter);
	}

	public void loadFolders() {
		// Dismissing an earlier dialog first keeps repeated calls from stacking spinners.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(getContext(), "", "正在加载图片列表...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread, keeping the folder query off the UI thread.
				final ArrayList<ListItemInfo> items = loadFolderListProc();

				final Handler handle = new Handler(Looper.getMainLooper());
				handle.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}

						// A null result keeps the current rows; an empty list clears them.
						if (items != null) {
							infoList.clear();
							infoList.addAll(items);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Wraps each FolderInfo in a ListItemInfo in the same order; returns null when ImageStore
	 * returns null.
	 */
	private ArrayList<ListItemInfo> loadFolderListProc() {
		ArrayList<ImageStore.FolderInfo> folders = ImageStore.getFolders(getContext());
		if (folders != null) {
			ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
			ListItemInfo info = null;
			ImageStore.FolderInfo folderInfo = null;

			for (int i = 0, size = folders.size(); i < size; i++) {
				folderInfo = folders.get(i);
				info = new ListItemInfo();
				info.folderInfo = folderInfo;
				items.add(info);
			}
			return items;
		}
		return null;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				FolderListAdapter adapter = (FolderListAdapter) adapterView.getAdapter();
				// The row is read back from the adapter at the clicked position, so it matches
				// what is displayed.
				ListItemInfo listItemInfo = (ListItemInfo) adapter.getItem(i);
				listener.onItemClick(listItemInfo.folderInfo);
			}
		});
	}

	/**
	 * Detaches the list and its listener; the list must be built again before the frame can be
	 * used.
	 */
	public void onClose() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		infoList.clear();
		mAdapter.notifyDataSetChanged();
		folderList.setOnItemClickListener(null);
		removeView(folderList);
	}

	public static class ListItemInfo {
		public ImageStore.FolderInfo folderInfo;
	}

	public interface OnItemClickListener {
		public void onItemClick(ImageStore.FolderInfo folderInfo);
	}
}
