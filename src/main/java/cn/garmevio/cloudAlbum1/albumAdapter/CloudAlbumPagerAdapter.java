/*
 * Supplies a ViewPager with one page per photo: each page is inflated fresh, loads the photo's big
 * URL at the pager width, and is removed again when the pager drops it. The page view itself is
 * the key object, so isViewFromObject is an identity check. A tap on any page reports a shared
 * static flag to the callback and then flips it. setData must run before paging.
 * removeCallBackAndData empties the id map and the list, so no page may be created afterwards.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.PhotoView;
import cn.garmevio.storage2.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAwareX;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.List;
import java.util.Map;

public class CloudAlbumPagerAdapter extends PagerAdapter {
    private PagerAdpterCallback mCallback;
    private DisplayImageOptions mOptions;
    private List<PhotoInfo> mPhotoInfoList;
    /**
     * Comes from setData and is the target width for every page's load; the height comes from each
     * photo view's layout params.
     */
    private int pagerWidth;

    private Map<String, Integer> mPagerPageIdMap;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    private CloudAlbumConfig1 mCloudAlbumConfig1;
    public CloudAlbumPagerAdapter(Map<String, Integer> pagerPageIdMap, LayoutInflater inflater, ImageLoader imageLoader, CloudAlbumConfig1 cloudAlbumConfig) {
        mPagerPageIdMap = pagerPageIdMap;
        this.inflater = inflater;
        mImageLoader = imageLoader;
        mCloudAlbumConfig1 = cloudAlbumConfig;
    }

    public void setData(List<PhotoInfo> PhotoInfoList, DisplayImageOptions options, int width) {
        this.mPhotoInfoList = PhotoInfoList;
        this.mOptions = options;
        pagerWidth = width;
    }

    public void setCallBack(PagerAdpterCallback callBack) {
        mCallback = callBack;
    }

    public void removeCallBackAndData() {
        if (mCallback != null) {
            mCallback = null;
        }
        if(mPagerPageIdMap != null){
            mPagerPageIdMap.clear();
        }

        if(mPhotoInfoList != null){
            mPhotoInfoList.clear();
        }
    }

    @Override
    public int getCount() {
        return mPhotoInfoList == null ? 0 : mPhotoInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Pages are not recycled: every instantiateItem inflates a new view, and destroyItem only
        // detaches it from the pager.
        View view = inflater.inflate(mPagerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_pager_item), null);
        final PhotoView mPhoto = (PhotoView) view.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.photo));

        mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int mPosition = position;
        mImageLoader.displayImage(mPhotoInfoList.get(mPosition).mBigPhotoUrl, new ImageViewAwareX(mPhoto), mOptions, new ImageSize(pagerWidth, mPhoto.getLayoutParams().height), null, null);


        mPhoto.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                // The reload looks up the list by position when it fires, so it loads whatever
                // photo sits at that index at that moment.
                mImageLoader.displayImage(mPhotoInfoList.get(mPosition).mBigPhotoUrl, new ImageViewAwareX(mPhoto), mOptions,
                        new ImageSize(pagerWidth, mPhoto.getLayoutParams().height), null, null);
            }
        });

        ((ViewPager) container).addView(view, 0);
        mPhoto.enable();

        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches pass the current flag and then invert it. If the flag starts true,
                // the first tap reports true and sets it to false, and the next tap reports false
                // and sets it to true. The flag is static, so every page and any other code that
                // uses it share one state.
                if (CloudAlbumOperationCallback.mIsClick) {
                    mCallback.isClick(CloudAlbumOperationCallback.mIsClick);
                    CloudAlbumOperationCallback.mIsClick = false;
                } else {
                    mCallback.isClick(CloudAlbumOperationCallback.mIsClick);
                    CloudAlbumOperationCallback.mIsClick = true;
                }
            }
        });
        return view;
    }

    public interface PagerAdpterCallback {
        void isClick(boolean isClick);
    }
}
