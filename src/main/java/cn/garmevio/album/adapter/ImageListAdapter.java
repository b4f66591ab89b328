/*
 * Shows local images as thumbnail cells and handles taps in one of two modes: single mode forwards
 * the tapped position, and multiple mode toggles a selection capped by
 * SystemPhotoFrame.sInstance.maxUploadCount. The selection is held in matching lists of ids and
 * image paths, plus the overlap views and a running count, all cleared together by resetData.
 * getView redraws each cell's selected state from the path list, so a recycled cell follows its
 * data rather than the image it showed before.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.PhotoPicker.ImageStore;
import cn.garmevio.album.SystemPhotoFrame;
import cn.garmevio.album.ThumbPhotoFrame;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.cell.ThumbItemCell;
import cn.garmevio.cloudAlbum1.ToastUtils;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ImageStore.ImageInfo> mList; // 设置列表
	private onImageListItemClickListener mListener;
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MUTIPLE = 1;
	private int Mode = MODE_SINGLE;
	private ArrayList<Integer> selectedItemList = new ArrayList<Integer>();
	private ArrayList<String> selectedUrlList = new ArrayList<String>();
	private int currentSelectedCount;
	private ArrayList<View> selectOverlapView = new ArrayList<View>();

	public ImageListAdapter(Context context, ArrayList<ImageStore.ImageInfo> data) {
		super();
		this.mContext = context;
		this.mList = data;

		// 初始化列表 保存为 大图地址的列表
		for (ImageStore.ImageInfo item : mList) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setBigUrl(item.image);
			ThumbPhotoFrame.photoLayoutInstance.sPhotoInfos.add(photoInfo);
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageStore.ImageInfo currentThumbInfo = mList.get(position);
		String imageUrl = currentThumbInfo.image;
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = new ThumbItemCell(mContext);
			viewHolder = new ViewHolder();
			viewHolder.container = (ThumbItemCell) convertView;
			viewHolder.cover = ((ThumbItemCell) convertView).mImage;
			viewHolder.overlapView = ((ThumbItemCell) convertView).mIvSelected;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// image is a filesystem path, so the file scheme is prepended for the loader.
		ImageLoaderUtils.displayImage("file://" + imageUrl, viewHolder.cover);
		final ViewHolder holder = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int result = -1;
				if (Mode == MODE_SINGLE) {
					if(mListener != null) {
						mListener.onItemClick(position);						
					}
				} else if (Mode == MODE_MUTIPLE) {
					// Membership is checked by id here while getView checks by path, so both lists
					// are updated together on every toggle.
					result = selectedItemList.indexOf(currentThumbInfo.id);
					// Below the limit a tap toggles; at or above it only deselecting works, other
					// taps show the limit toast, and that branch makes no listener call.
					if (currentSelectedCount < SystemPhotoFrame.sInstance.maxUploadCount) {
						if (result == -1) {
							holder.container.showSelectedView();
							selectOverlapView.add(holder.overlapView);	
							currentSelectedCount++;
							selectedItemList.add(currentThumbInfo.id);
							selectedUrlList.add(currentThumbInfo.image);
						} else {
							holder.container.hideSelectedView();
							selectOverlapView.remove(holder.overlapView);
							// Integer.valueOf makes this call remove(Object), so the id is removed
							// by value instead of being used as an index.
							selectedItemList.remove(Integer.valueOf(currentThumbInfo.id));
							selectedUrlList.remove(currentThumbInfo.image);
							currentSelectedCount--;
						}
						// For example, if maxUploadCount were 20, the twentieth selection raises
						// the count from 19 to 20 and still notifies since 20 is below 21, and
						// after that the count stays at most 20.
						if (mListener != null && currentSelectedCount < 21) {
							mListener.onSelectCount(currentSelectedCount,selectedUrlList);
						}
					} else {
						if (result != -1) {
							holder.container.hideSelectedView();
							selectOverlapView.remove(holder.overlapView);
							selectedItemList.remove(Integer.valueOf(currentThumbInfo.id));
							selectedUrlList.remove(currentThumbInfo.image);
							currentSelectedCount--;
						}else {
							ToastUtils.showToast(mContext,"最多选择20张照片");
						}
					}

				}
			}
		});

		if (selectedUrlList.indexOf(imageUrl) != -1) {
			viewHolder.container.showSelectedView();
		}else {
			viewHolder.container.hideSelectedView();
		}

		return convertView;
	}

	public static class ViewHolder {
		ThumbItemCell container;
		ThumbItemCell.ThumbImageView cover;
		ThumbItemCell.SelectOverlapView overlapView;

	}

	public interface onImageListItemClickListener {
		public void onSelectCount(int count,ArrayList<String> urlList);
		public void onItemClick(int position);

	}

	public void setOnImageListItemClickListener(onImageListItemClickListener mListener) {
		this.mListener = mListener;
	}

	public int getMode() {
		return Mode;
	}

	public void setMode(int mode) {
		Mode = mode;
	}

	public ArrayList<View> getSelectOverlapView() {
		return selectOverlapView;
	}

	public void resetData() {
		selectedItemList.clear();
		currentSelectedCount = 0;
		selectOverlapView.clear();
		selectedUrlList.clear();
	}

}
