/*
 * Lists photo folders as rows, each with up to three stacked preview thumbnails, the folder name
 * and its image count. Rows are FolderItemCell views with a ripple background, reused through the
 * holder kept in their tag.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.album.FolderFrame;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.cell.FolderItemCell;
import cn.garmevio.message.utils.ComUtil;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

	private List<FolderFrame.ListItemInfo> infoList = new ArrayList<FolderFrame.ListItemInfo>();
	private Context mContext;

	public FolderListAdapter(Context mContext, List<FolderFrame.ListItemInfo> infoList) {
		super();
		this.mContext = mContext;
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView index it directly.
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderFrame.ListItemInfo currentListItemInfo = infoList.get(position);
		FolderViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = new FolderItemCell(mContext);
			ComUtil.setRippleBackground(convertView.getContext(), convertView);

			viewHolder = new FolderViewHolder();
			viewHolder.overlapLayout = ((FolderItemCell) convertView).imageOverlapLayout;
			viewHolder.folderName = ((FolderItemCell) convertView).folderName;
			viewHolder.folderCount = ((FolderItemCell) convertView).folderCount;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		List<ImageView> overlapLayoutImageList = viewHolder.overlapLayout.getChildViewList();
		int size = 3;
		// Previews are capped at three: a folder of 5 images fills three thumbnail views and shows
		// a count of 5, one of 2 fills two, and the overlap layout must offer at least that many
		// child views.
		size = currentListItemInfo.folderInfo.imgs.size() > 3 ? 3 : currentListItemInfo.folderInfo.imgs.size();
		for (int i = 0; i < size; i++) {
			ImageView currentView = overlapLayoutImageList.get(i);
			String currentItemUrl = currentListItemInfo.folderInfo.imgs.get(i).image;
			ImageLoaderUtils.displayImage(currentItemUrl, currentView);
		}
		// Clears leftover children so a recycled row drops the previous folder's pictures; e.g.
		// after a 3-image folder, a 1-image folder blanks children 1 and 2.
		for (int i = size; i < overlapLayoutImageList.size(); i++) {
			overlapLayoutImageList.get(i).setImageDrawable(null);
		}

		viewHolder.folderName.setText(currentListItemInfo.folderInfo.folder);
		viewHolder.folderCount.setText(String.valueOf(currentListItemInfo.folderInfo.imgs.size()));

		return convertView;
	}

	public static class FolderViewHolder {
		FolderItemCell.ImageOverlapLayout overlapLayout;
		TextView folderName;
		TextView folderCount;

	}

}
