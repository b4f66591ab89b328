/*
 * Fills a grid with square thumbnails for a list of photos and, while a global multi-select flag
 * is on, lets taps toggle a photo's selection. The owner supplies the list and display options
 * through setDate and may register a callback. getView inflates cells using layout and view ids
 * looked up in the supplied id map by config keys. Selection lives both in each PhotoInfo's
 * mIsSelect flag and in the static id collection on CloudAlbumOperationCallback, and the tap
 * handler keeps the two in step.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.storage2.entity.PhotoInfo;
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

public class CloudAlbumInnerGridAdapter extends BaseAdapter {
    private ImageLoader mImageLoader;
    private List<PhotoInfo> mPhotoinfolist;
    private LayoutInflater mInflater;
    private DisplayImageOptions displayImageOptions = null;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    private int width = ShareData.getRealPixel_720P(236);
    private GridAdpterCallback mCallback;
    private Map<String, Integer> mInnerPageIdMap;

    public CloudAlbumInnerGridAdapter(ImageLoader imageLoader, final Map<String, Integer> InnerPageIdMap, LayoutInflater inflater, CloudAlbumConfig1 cloudAlbumConfig1) {
        this.mInnerPageIdMap = InnerPageIdMap;
        this.mImageLoader = imageLoader;
        this.mInflater = inflater;
        this.mCloudAlbumConfig1 = cloudAlbumConfig1;
        // The cell side is a third of the screen width less a small gap converted by PxToDpi_hdpi.
        // On a 1080-pixel-wide screen that is 360 minus the converted gap, in integer pixels, and
        // it replaces the field's starting value.
        width = ShareData.m_screenWidth / 3 - ShareData.PxToDpi_hdpi(3);
    }

    /**
     * The list itself is stored, not a copy, so flags flipped by the tap handler land on the
     * caller's PhotoInfo objects; the list adapter follows this call with notifyDataSetChanged.
     */
    public void setDate(List<PhotoInfo> photoinfolist, DisplayImageOptions displayImageOptions) {
        this.mPhotoinfolist = photoinfolist;
        this.displayImageOptions = displayImageOptions;
    }

    public void setCallBack(GridAdpterCallback callBack) {
        this.mCallback = callBack;
    }

    /**
     * Only the callback is cleared; the photo list and options stay in place.
     */
    public void removeCallBackAndData() {
        if (mCallback != null) {
            mCallback = null;
        }
    }

    @Override
    public int getCount() {
        // A null list reads as an empty grid; getItem returns the Integer 0 in the same case.
        return mPhotoinfolist == null ? 0 : mPhotoinfolist.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoinfolist == null ? 0 : mPhotoinfolist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder;

        if (convertView == null) {
            holder = new ViewHolder2();
            // Views are inflated and sized once per cell; recycled cells reuse the holder kept in
            // the tag.
            convertView = mInflater.inflate(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_innner_layout_item_griditem), null);
            holder.image_icon = (ImageViewX) convertView.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.item_gridImage));
            holder.image_select = (ImageView) convertView.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.select_image));
            AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(lparams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Reset first because a recycled cell may still show the previous photo's check mark.
        holder.image_select.setVisibility(View.GONE);

        // The suffix is added before the scheme checks: an http(s) URL keeps it, "a/b.jpg" becomes
        // an assets URI of "a/b.jpg_s260", "42" has no slash so the raw "42" without suffix is
        // parsed and wrapped as a drawable URI, and "abc" fails parsing and loads null.
        String imgUrl = mPhotoinfolist.get(position).mPhotoUrl + "_s260";

        // Non-http paths are loaded from assets, plain numbers as drawable resources
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("")) {
            if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")) {
                if (imgUrl.contains("/")) {
                    imgUrl = ImageDownloader.Scheme.ASSETS.wrap(imgUrl);
                } else {
                    try {
                        Integer.parseInt(mPhotoinfolist.get(position).mPhotoUrl);
                        imgUrl = ImageDownloader.Scheme.DRAWABLE.wrap(mPhotoinfolist.get(position).mPhotoUrl);
                    } catch (Exception e) {
                        imgUrl = null;
                    }
                }
            }
        } else {
            imgUrl = null;
        }
        final String finalUrl = imgUrl;
        mImageLoader.displayImage(imgUrl, new ImageViewAwareX(holder.image_icon), displayImageOptions, new ImageSize(width, width), null, null);

        final ViewHolder2 holder2 = holder;
        // When the custom image view reports that its bitmap was recycled, this bind's URL is
        // loaded into it again at the same target size.
        holder.image_icon.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                mImageLoader.displayImage(finalUrl, new ImageViewAwareX(holder2.image_icon), displayImageOptions, new ImageSize(width, width), null, null);
            }
        });
        // The flag is static, so every adapter instance switches mode together.
        if (CloudAlbumOperationCallback.isOnMoreSelect) {

            if (mPhotoinfolist.get(position).mIsSelect) {
                holder.image_select.setVisibility(View.VISIBLE);
            } else {
                holder.image_select.setVisibility(View.GONE);
            }
            // Each tap flips the photo's mIsSelect and adds or removes its mPhotoId in the shared
            // id collection, then updates the check mark directly without a redraw; position is
            // the one captured for this bind.
            holder.image_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mPhotoinfolist.get(position).mIsSelect) {
                        CloudAlbumOperationCallback.mIsSelectInfoIds.add(mPhotoinfolist.get(position).mPhotoId);
                        holder2.image_select.setVisibility(View.VISIBLE);
                        mPhotoinfolist.get(position).mIsSelect = true;
                    } else {
                        CloudAlbumOperationCallback.mIsSelectInfoIds.remove(mPhotoinfolist.get(position).mPhotoId);
                        holder2.image_select.setVisibility(View.GONE);
                        mPhotoinfolist.get(position).mIsSelect = false;
                    }
                }
            });
            // Fired on every bind while multi-select is on, not from the tap itself; the list
            // adapter relays it as isChangeOk.
            if (mCallback != null) {
                mCallback.isSelectOk();
            }
        } else {
            holder.image_select.setVisibility(View.GONE);
            // Android marks a view clickable even when it is given a null listener, so clickable
            // is cleared afterwards to let taps reach the grid's item click listener.
            holder.image_icon.setOnClickListener(null);
            holder.image_icon.setClickable(false);
        }

        return convertView;

    }

    /**
     * Cached child views of one cell, stored in the cell view's tag.
     */
    public static class ViewHolder2 {
        public ImageViewX image_icon;
        public ImageView image_select;
    }

    public interface GridAdpterCallback {
        void isSelectOk();
    }
}
