/*
 * Shows photos grouped by date: each list row is one map key, shown as a date text above a nested
 * grid backed by a fresh FCPhotoGridAdapter over that key's photos. Tapping a grid item flips its
 * tick, toggles the photo in mCheckedPhotos, which every grid adapter shares, then calls the
 * listener's onItemClick. Scale button presses arrive as messages at ScaleClickHandler and go to
 * onScaleClick. setOnListItemClickListener wires both routes to one listener, so it should be
 * called before users interact.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.MyGridView;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.album.entity.FCPhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FCPhotoListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Listener set on this instance; it is also handed to this instance's ScaleClickHandler.
	 */
	private OnListItemClickListener mOnListItemClickListener;
	/**
	 * Date key to that day's photos, and rows follow the map's iteration order.
	 */
	private LinkedHashMap<String, ArrayList<FCPhotoInfo>> mDateMap;
	/**
	 * Position-indexed copy of the keys, filled once in the constructor; getCount reads the map
	 * size instead, so the two must stay in step.
	 */
	private List<String> mDateKey = new ArrayList<String>();
	/**
	 * These two hold only the most recently bound row's adapter and list, and each bind overwrites
	 * them.
	 */
	private FCPhotoGridAdapter mGridAdapter;
	private ArrayList<FCPhotoInfo> mPhotoList;
	private ScaleClickHandler mScaleHandler = new ScaleClickHandler();
	/* 打钩的照片，重绑时据此显示钩 */
	private ArrayList<FCPhotoInfo> mCheckedPhotos = new ArrayList<FCPhotoInfo>();

	/**
	 * 相册显示经由LinkedHashMap传入进行显示
	 * 
	 * @param context
	 *            view层
	 * @param dateMap
	 *            数据源
	 */
	public FCPhotoListAdapter(Context context,LinkedHashMap<String, ArrayList<FCPhotoInfo>> dateMap) {
		this.mContext = context;
		mDateMap = dateMap;
		if (mDateMap != null) {
			mDateKey.addAll(mDateMap.keySet());
		}
	}

	/**
	 * The map must be non-null once the list asks for its count, since the constructor's null
	 * check only guards filling mDateKey.
	 */
	@Override
	public int getCount() {
		// 由于以日期分类,所以以天数作为自适应数量
		return mDateMap.size();
	}

	@Override
	public Object getItem(int position) {
		return mDateMap.get(mDateKey.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ListViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_album_list_item, parent, false);
			viewHolder.mGroupDate = (TextView) convertView.findViewById(R.id.group_date);
			viewHolder.mGridView = (MyGridView) convertView.findViewById(R.id.group_gridView);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListViewHolder) convertView.getTag();
		}

		initView(position, viewHolder);

		return convertView;
	}

	/**
	 * 初始化 item所需要加载的资源
	 * 
	 * @param list_position
	 *            item listview的位置索引
	 * @param viewHolder
	 *            item对应的缓存
	 */
	public void initView(final int list_position, final ListViewHolder viewHolder) {
		viewHolder.mGroupDate.setText(mDateKey.get(list_position));
		if (viewHolder.mGridView != null) {
			mPhotoList = mDateMap.get(mDateKey.get(list_position));
			// A fresh grid adapter is built on every bind, all sharing mScaleHandler and
			// mCheckedPhotos, so ticks and scale presses work across days.
			mGridAdapter = new FCPhotoGridAdapter(mContext, mPhotoList,mScaleHandler,mCheckedPhotos);
			viewHolder.mGridView.setAdapter(mGridAdapter);
			// The listener keeps this row's own list, so a grid position maps into the right day
			// even after mPhotoList has moved to another row.
			viewHolder.mGridView.setOnItemClickListener(new OnGridItemClickListener(mPhotoList));
		}
	}

	/**
	 * 相册照片显示容器内部类
	 * 
	 */
	public static class ListViewHolder {
		/* 标识image的日期 */
		public TextView mGroupDate;
		/* 显示该日期条目的网格 */
		public MyGridView mGridView;
	}

	/**
	 * 设置监听处理
	 * 
	 * @param listener
	 */
	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.mOnListItemClickListener = listener;
		// Both the tap route and the handler's scale route report to this one listener.
		mScaleHandler.mListener = listener;
	}

	/**
	 * Grid 项点击事件处理
	 * 
	 */
	public class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		private ArrayList<FCPhotoInfo> mPhotoList;

		public OnGridItemClickListener(ArrayList<FCPhotoInfo> photoList) {
			this.mPhotoList = photoList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/* 图片相应的打钩图标设置 */
			View ivView = view.findViewById(R.id.grid_item_hook);
			// Without a hook view in the cell, a tap neither changes the selection nor reaches the
			// listener.
			if (ivView != null) {
				int isVisible = ivView.getVisibility();
				ivView.setVisibility(isVisible == View.VISIBLE ? View.GONE : View.VISIBLE);
				// remove returns false when the photo wasn't checked, so one call toggles
				// membership by FCPhotoInfo equality: a first tap adds it and a second removes it,
				// matching the flipped visibility.
				if (!mCheckedPhotos.remove(mPhotoList.get(position))) {
					mCheckedPhotos.add(mPhotoList.get(position));
				}
				if (mOnListItemClickListener != null) {
					mOnListItemClickListener.onItemClick(mPhotoList, position);
				}
			}
		}

	}
	
	/**
	 * 网格项点击及缩放按钮点击的回调
	 */
	public interface OnListItemClickListener {
		public void onScaleClick(ArrayList<FCPhotoInfo> mPhotoList,int position);
		public void onItemClick(ArrayList<FCPhotoInfo> mPhotoList, int position);
	};
	
	
	/**
	 * Static, so it holds no reference to the adapter and reaches the listener through its own
	 * field. Handler() binds to the creating thread's Looper, so the adapter must be constructed
	 * on a thread that has one.
	 */
	public static class ScaleClickHandler extends Handler {
		private OnListItemClickListener mListener;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FCPhotoGridAdapter.EXTRA_SCALE_BTN_CLICK:
				// Keys match those the grid adapter wrote, so position and list come back as sent.
				int position = msg.getData().getInt(FCPhotoGridAdapter.EXTRA_SCALE_BTN_CLICK_POSITION);
				ArrayList<FCPhotoInfo> mList = msg.getData().getParcelableArrayList(FCPhotoGridAdapter.EXTRA_SCALE_BTN_CLICK_PHOTO_LIST);
				if(mListener != null) {
					//回调开启图片缩放功能
					mListener.onScaleClick(mList, position);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
