/*
 * Browses local photos, starting on a folder list and, when a folder is tapped, laying that
 * folder's thumbnail frame over it in the same container. mActiveFrame records which child is in
 * front, so refresh and top-of-list checks go to it, and removeImageListLayout returns to the
 * folders. The static sInstance points at the most recently built frame, and
 * MyAlbumFrame.sInstance is used to hide or show the app bar around folder browsing. onClose
 * cancels pending posts, closes each child and clears every reference.
 */
package cn.garmevio.album;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.garmevio.PhotoPicker.ImageStore;
import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import java.util.HashMap;

public class SystemPhotoFrame extends FrameLayout {

	private ThumbPhotoFrame thumbListLayout;
	private FolderFrame folderLayout;
	private RelativeLayout mContainer;
	public int maxUploadCount;
	public static SystemPhotoFrame sInstance;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set on the first accepted folder tap and cleared inside the delayed runnable, so further
	 * taps within the 400 ms window are dropped. For example, two taps 100 ms apart open one
	 * thumbnail frame.
	 */
	private boolean mNotCanRun = false;
	/**
	 * Either folderLayout or thumbListLayout; refreshSystemFrame and isInTopPosition act on
	 * whichever is in front.
	 */
	private View mActiveFrame;

	public SystemPhotoFrame(Context context) {
		this(context, null);
	}

	public SystemPhotoFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Always points at the newest instance until onClose clears it.
		sInstance = this;
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {

		setBackgroundColor(0xFFEDEDE9);
		RelativeLayout fr = new RelativeLayout(getContext());
		LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		fl.gravity = Gravity.TOP | Gravity.LEFT;
		addView(fr, fl);

		mContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.BELOW, R.id.topActionbar);
		// A negative top margin pulls the container slightly up over the view it is placed below.
		containerParams.topMargin = ShareData.PxToDpi_hdpi(-4);

		fr.addView(mContainer, containerParams);

		openFolderLayout(context);
	}

	public void openFolderLayout(Context context) {
		// Clearing first drops any thumbnail frame as well, so the folder list becomes the only
		// child.
		mContainer.removeAllViews();
		folderLayout = new FolderFrame(context);
		folderLayout.loadFolders();
		folderLayout.setOnItemClickListener(mFolderItemClickListener);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mContainer.addView(folderLayout, params);
		mActiveFrame = folderLayout;
	}

	public void refreshSystemFrame() {
		if (mActiveFrame instanceof FolderFrame) {
			final FolderFrame currentFrame = (FolderFrame) mActiveFrame;
			currentFrame.loadFolders();
		} else if (mActiveFrame instanceof ThumbPhotoFrame) {
			final ThumbPhotoFrame currentFrame = (ThumbPhotoFrame) mActiveFrame;
			currentFrame.refreshThumbFrame();
		}
	}

	/**
	 * MyAlbumFrame.sInstance must be non-null here, because the app bar is shown again
	 * unconditionally.
	 */
	public void removeImageListLayout(Context context) {
		mContainer.removeView(thumbListLayout);
		thumbListLayout = null;
		MyAlbumFrame.sInstance.showAppBar();
		mActiveFrame = folderLayout;
	}

	public void setParams(HashMap<String, Object> params) {
		// The map must hold an Integer under "max"; a missing entry throws when unboxed.
		maxUploadCount = (Integer) params.get("max");
	}

	private void listImages(String folder) {
		openThumbListLayout(mContext, folder);
	}

	private FolderFrame.OnItemClickListener mFolderItemClickListener = new FolderFrame.OnItemClickListener() {

		@Override
		public void onItemClick(final ImageStore.FolderInfo info) {
			if (info != null && info.folder != null) {
				// ignore clicks while a folder is being opened
				if (mNotCanRun) {
					return;
				}
				mNotCanRun = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listImages(info.folder);
						// hide the app bar while showing the folder's photos
						MyAlbumFrame.sInstance.hideAppBar();
						mNotCanRun = false;
					}
				}, 400);
			}
		}
	};

	/**
	 * Added above the folder list without removing it, so removeImageListLayout can uncover the
	 * folders again.
	 */
	public void openThumbListLayout(Context context, String folder) {
		thumbListLayout = new ThumbPhotoFrame(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mContainer.addView(thumbListLayout, params);
		thumbListLayout.loadFiles(folder);
		mActiveFrame = thumbListLayout;
	}

	/**
	 * True only when the folder list is in front and cannot scroll further up; with thumbnails in
	 * front it is always false.
	 */
	public boolean isInTopPosition() {
		if (mActiveFrame == folderLayout) {
			return !folderLayout.folderList.canScrollVertically(-1);
		}
		return false;
	}

	public void onClose() {
		// Dropping pending posts keeps a queued folder-open runnable from running after teardown.
		mHandler.removeCallbacksAndMessages(null);
		for (int i = 0; i < mContainer.getChildCount(); ++i) {
			final View v = mContainer.getChildAt(i);
			if (v != null) {
				if (v instanceof ThumbPhotoFrame) {
					((ThumbPhotoFrame) v).onClose();
				} else if (v instanceof FolderFrame) {
					((FolderFrame) v).onClose();
				}
			}
		}
		mFolderItemClickListener = null;
		mContainer.removeAllViews();
		folderLayout = null;
		thumbListLayout = null;
		sInstance = null;
	}
}
