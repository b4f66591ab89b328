/*
 * Shows folders as cells with a cover image, a photo count and a folder name, sizing every cell
 * from the screen width. setData must come before the first getView, because it supplies the list,
 * the display options and the width that inflation builds into each new cell. getView hides the
 * count, its shadow and the name when they are empty. It then turns the cover path into an
 * http(s), assets or drawable URI, or null, and hands it to the image loader.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAwareX;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumMainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FolderInfo> mFolderInfoList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Zero until setData runs.
     */
    private int mItemWidth;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    private Map<String, Integer> mMainPageIdMap;

    public CloudAlbumMainAdapter(final Map<String, Integer> MainPageIdMap, LayoutInflater mInflater, ImageLoader mImageLoader, CloudAlbumConfig1 cloudAlbumConfig1) {
        this.mMainPageIdMap = MainPageIdMap;
        this.mInflater = mInflater;
        this.mImageLoader = mImageLoader;
        this.mCloudAlbumConfig1 = cloudAlbumConfig1;
    }

    public void setData(List<FolderInfo> folderInfoList, DisplayImageOptions options, int WidthOffet) {
        this.mFolderInfoList = folderInfoList;
        this.mOptions = options;
        // Integer arithmetic runs left to right, so the offset is scaled and truncated. Offset 30
        // gives 30*4=120, then 120/100=1, then 1*4=4, and on a 1080-pixel screen the width is
        // (1080-4)/3 = 358.
        mItemWidth = (ShareData.m_screenWidth - WidthOffet * 4 / 100 * 4) / 3;
    }

    @Override
    public int getCount() {
        return mFolderInfoList == null ? 0 : mFolderInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list makes getItem return the Integer 0.
        return mFolderInfoList == null ? 0 : mFolderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Sizes are set only when a cell is first inflated; recycled cells keep the width from
            // when they were created, even after setData changes it.
            convertView = mInflater.inflate(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_item_layout), null);
            viewHolder.albumImage = (ImageViewX) convertView.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.album_image));
            viewHolder.imageShadow = (ImageView) convertView.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.cloudalbum_shadow));
            viewHolder.albumPicsNum = (TextView) convertView.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.album_pics_num));
            viewHolder.albumName = (TextView) convertView.findViewById(mMainPageIdMap.get(mCloudAlbumConfig1.album_foldername));
            // One params object is shared by the cover and the shadow, so both are the same
            // square.
            FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(mItemWidth, mItemWidth);
            viewHolder.albumImage.setLayoutParams(LP);
            viewHolder.imageShadow.setLayoutParams(LP);
            // The cell is one and a half widths tall: a width of 358 gives 358 + 179 = 537.
            int height = mItemWidth + mItemWidth * 1 / 2;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mItemWidth, height);
            convertView.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FolderInfo folderInfo = mFolderInfoList.get(position);
        if (folderInfo != null) {
            // The count arrives as a string; null or "0" hides both the count text and the shadow
            // image.
            if (folderInfo.mPhotoCount != null && !folderInfo.mPhotoCount.equals("0")) {
                viewHolder.albumPicsNum.setText(folderInfo.mPhotoCount);
                viewHolder.albumPicsNum.setVisibility(View.VISIBLE);
                viewHolder.imageShadow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.albumPicsNum.setText("");
                viewHolder.albumPicsNum.setVisibility(View.GONE);
                viewHolder.imageShadow.setVisibility(View.GONE);
            }
            // A null or empty name hides the name view; the text is cleared as well, so a recycled
            // cell shows nothing from its earlier folder.
            if (folderInfo.mFolderName != null && !folderInfo.mFolderName.equals("")) {
                viewHolder.albumName.setText(folderInfo.mFolderName);
                viewHolder.albumName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.albumName.setText("");
                viewHolder.albumName.setVisibility(View.GONE);
            }
        }
        // A null entry skips the text updates and passes a null URL to the loader.
        String imgUrl = folderInfo == null ? null : folderInfo.mCoverImgUrl;
        // Non-http paths are loaded from assets, plain numbers as drawable resources
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("")) {
            // "a/b.jpg" becomes an assets URI, "7" becomes a drawable URI and "cover" fails
            // parsing and becomes null, while http and https URLs pass through unchanged.
            if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")) {
                if (imgUrl.contains("/")) {
                    imgUrl = ImageDownloader.Scheme.ASSETS.wrap(imgUrl);
                } else {
                    try {
                        Integer.parseInt(imgUrl);
                        imgUrl = ImageDownloader.Scheme.DRAWABLE.wrap(imgUrl);
                    } catch (Exception e) {
                        imgUrl = null;
                    }
                }
            }
        } else {
            imgUrl = null;
        }
        // The target size is read from the cover's layout params, which are the mItemWidth square
        // set at inflation.
        mImageLoader.displayImage(imgUrl, new ImageViewAwareX(viewHolder.albumImage), mOptions, new ImageSize(viewHolder.albumImage.getLayoutParams().width, viewHolder.albumImage.getLayoutParams().height), null, null);
        final String Imageurl = imgUrl;
        final ViewHolder holder = viewHolder;
        // On bitmap recycle the cover is reloaded with the URL and size resolved for this bind.
        viewHolder.albumImage.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                mImageLoader.displayImage(Imageurl, new ImageViewAwareX(holder.albumImage), mOptions, new ImageSize(holder.albumImage.getLayoutParams().width, holder.albumImage.getLayoutParams().height), null, null);
            }
        });
        return convertView;
    }

    /**
     * Cached child views of one folder cell, stored in the cell's tag.
     */
    class ViewHolder {
        public ImageViewX albumImage;
        public ImageView imageShadow;
        public TextView albumName;
        public TextView albumPicsNum;
    }
}
