/*
 * Binds one day's photos into grid cells, each showing the photo's cover, a tick when the photo is
 * in the checked list, and a scale button. Cover strings are first turned into URIs the image
 * loader can read, then displayed at a fixed square target size. A scale button press does not
 * call back directly: it posts a message with the position and this grid's photo list to the
 * ScaleClickHandler passed in by FCPhotoListAdapter, which forwards it to that adapter's listener.
 * The constructor initialises the global ImageLoader before any cell is shown.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.album.FCImageLoaderConfig;
import cn.garmevio.facechatlib.album.entity.FCPhotoInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAwareX;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;

/**
 * 相片网格显示
 * 
 */
public class FCPhotoGridAdapter extends BaseAdapter{
	
	private static final String TAG = FCPhotoGridAdapter.class.getSimpleName();
	
	public static final int EXTRA_SCALE_BTN_CLICK = 0x01;
	
	/**
	 * Bundle keys written by the scale button click below and read back in
	 * FCPhotoListAdapter.ScaleClickHandler, so both sides must keep using these constants.
	 */
	public static final String EXTRA_SCALE_BTN_CLICK_PHOTO_LIST = "scale_btn_click_photo_list";
	public static final String EXTRA_SCALE_BTN_CLICK_POSITION = "scale_btn_click_position";
	
	private FCPhotoListAdapter.ScaleClickHandler mScaleHandler;
	/**
	 * The same list object FCPhotoListAdapter toggles on grid taps, so a tick set in any day's
	 * grid appears on this grid's next bind.
	 */
	private ArrayList<FCPhotoInfo> mCheckedPhotos;
	private Context mContext;
	private ArrayList<FCPhotoInfo> mPhotoList;
	/**
	 * Overwritten on every initView call and only meaningful during that call.
	 */
	private FCPhotoInfo mPhotoInfo;
	private DisplayImageOptions displayImageOptions = null;
	/**
	 * Side length used for both dimensions of the target size handed to the image loader.
	 */
	private int width = ShareData.getRealPixel_720P(236);
	
	private OnScaleClickListener mScaleBtnListener;
	
	/**
	 * 设置item的缩放按钮监听器
	 * @param listener
	 */
	public void setOnScalBtnClickListener(OnScaleClickListener listener) {
		mScaleBtnListener = listener;
	}
	
	/**
	 * Direct callback route, reached only through OnScaleItemClickListener; the cells built in
	 * initView use the handler message route instead.
	 */
	public interface OnScaleClickListener {
		public void onScaleBtnClick(ArrayList<FCPhotoInfo> mPhotoList, int position);
	};
	
	/*
	 * grid缩放按钮点击事件处理
	 */
	public class OnScaleItemClickListener implements View.OnClickListener {

		private int index;
		
		public OnScaleItemClickListener(int clickIndex) {
			index = clickIndex;
		}
		
		@Override
		public void onClick(View v) {
			if(mScaleBtnListener != null ) {
				mScaleBtnListener.onScaleBtnClick(mPhotoList, index);
			}
		}
		
	}
	
	public FCPhotoGridAdapter(Context context, ArrayList<FCPhotoInfo> photoInfos,FCPhotoListAdapter.ScaleClickHandler handler,ArrayList<FCPhotoInfo> checkedPhotos) {
		mContext = context;
		mCheckedPhotos = checkedPhotos;
		mPhotoList = photoInfos;
		mScaleHandler = handler;
		// Runs on every construction, and FCPhotoListAdapter builds one adapter per row bind, so
		// the loader is set up before this grid displays anything.
		ImageLoader.getInstance().init(FCImageLoaderConfig.getConfig(mContext));
	}

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder gridViewHolder;
		// The holder lives in the cell's tag, so the three view lookups happen once per inflated
		// cell while initView rebinds everything on each call.
		if(convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_album_grid_item, parent, false);
			gridViewHolder.mImageIcon = (ImageViewX) convertView.findViewById(R.id.grid_item_pic);
			gridViewHolder.mImageHook = (ImageView) convertView.findViewById(R.id.grid_item_hook);
			gridViewHolder.mImageScale = (ImageView) convertView.findViewById(R.id.grid_item_scale);
			convertView.setTag(gridViewHolder);
		}else {
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}
		initView(position, gridViewHolder);
		
		return convertView;
	}

	/**
	 * 初始化属性
	 * @param position
	 * @param holder
	 */
	private void initView(final int position, GridViewHolder holder) {
		String albumImage;

		mPhotoInfo = mPhotoList.get(position);
		albumImage = mPhotoInfo.mCover_img_url;
		// A cover value other than one starting with "http:" or "https:" is mapped like this: with a slash it
		// is wrapped as an assets path; without one it must parse as an integer, e.g. "12345", and
		// is wrapped as a drawable id; otherwise it becomes null.
		if(TextUtils.isEmpty(albumImage) || albumImage.equals("")) {
			albumImage = null;
		}else{
			if(!albumImage.startsWith("http:") && !albumImage.startsWith("https:")){
				if(albumImage.contains("/")){
					albumImage = ImageDownloader.Scheme.ASSETS.wrap(albumImage);
				}else{
					try{
						Integer.parseInt(albumImage);
						albumImage = ImageDownloader.Scheme.DRAWABLE.wrap(albumImage);
					}catch(Exception e){
						albumImage = null;
					}
				}
			}
		}
		Log.w(TAG, "albumImage is:"+albumImage);
		// An empty cover, or one that fails the mapping above, reaches the loader as null, and the
		// target size is width by width.
		ImageLoader.getInstance().displayImage(albumImage, new ImageViewAwareX(holder.mImageIcon), FCImageLoaderConfig.getOptions(), new ImageSize(width, width), null, null);
		
		//打钩图标
		holder.mImageHook.setImageResource(R.mipmap.hook);
		// Every bind shows the tick of this cell's photo only, so a recycled cell never keeps another
		// photo's tick; toggling happens in FCPhotoListAdapter.OnGridItemClickListener.
		holder.mImageHook.setVisibility(mCheckedPhotos.contains(mPhotoInfo) ? View.VISIBLE : View.GONE);
		
		//缩放按钮
		holder.mImageScale.setImageResource(R.drawable.ezshare_scale);
		// A new listener is set on each bind and captures this bind's position, so a recycled cell
		// never reports the position it showed before.
		holder.mImageScale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A message obtained from mScaleHandler already targets it, so sendToTarget queues
				// it on that handler's thread; e.g. tapping the scale button of the third cell
				// sends position 2 with this whole day's list.
				Message msg = mScaleHandler.obtainMessage();
				msg.what = EXTRA_SCALE_BTN_CLICK;
				Bundle bundle = new Bundle();
				bundle.putInt(EXTRA_SCALE_BTN_CLICK_POSITION, position);
				// Putting the list in the bundle needs FCPhotoInfo to be Parcelable, and it lets
				// the handler pass the right day's photos without knowing which grid sent them.
				bundle.putParcelableArrayList(EXTRA_SCALE_BTN_CLICK_PHOTO_LIST, mPhotoList);
				msg.setData(bundle);
				Log.w("scale", "scale is clicked");
				Log.w("scale", "position is: "+position);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * 相册照片显示容器内部类
	 * 
	 */
	public static class GridViewHolder {
		/*相片图标*/
		public ImageViewX mImageIcon;
		/*打钩图标*/
		public ImageView mImageHook;
		/*缩放图标*/
		public ImageView mImageScale;
	}

}
