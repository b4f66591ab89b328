/*
 * Builds the pages of the album's photo pager from the frame's photo list, one ViewPagerCell per
 * position: a zoomable picture, or a video view that is filled only once its download state is
 * FINISH. The address each page loads depends on where the pager was entered from. Every page's
 * load result writes the frame's canSendToOthers flag, so the page that finished or failed most
 * recently decides it. Ready video views stay in videoViewList until their page is destroyed or
 * removed, and since getItemPosition always answers POSITION_NONE, each notifyDataSetChanged
 * rebuilds all pages.
 */
package cn.garmevio.album.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.album.PhotoPagerFrame;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.album.view.VideoPlayView;
import cn.garmevio.album.view.ZoomImageView;
import cn.garmevio.album.view.cell.ViewPagerCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the album's photo pager (PhotoPagerFrame): a zoomable picture or a video per page. The
 * list is the frame's own, so a photo the frame removes is gone here too; removePage then drops
 * what the adapter kept of that page and every page is made again.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private List<PhotoInfo> photoInfoList;
    private Context mContext;
    private PhotoPagerFrame mDelegate;

    /**
     * 该ViewPager来自于哪里。
     */
    private PhotoPagerFrame.EnterFrom enterFrom;

    /**
     * ZoomImageView 图片点击监听接口
     */
    private ZoomImageView.OnZoomViewClickEvent mListener;

    /**
     * VideoPlayView 点击视频预览图片时的点击监听的接口
     */
    private VideoPlayView.onVideoViewClickListener mVideoModeListener;

    /**
     * Only ready video views are added, in instantiateItem; destroyItem, removePage and release
     * take them out.
     */
    private List<VideoPlayView> videoViewList = new ArrayList<VideoPlayView>();

    public interface AlbumPhotoPagerAdapterDelegate {
        ZoomImageView.OnZoomViewClickEvent getImageClickInterface();
        VideoPlayView.onVideoViewClickListener getVideoPlayViewInterface();
        PhotoPagerFrame.EnterFrom enterFrom();
    }

    public PhotoPagerAdapter(Context context, List<PhotoInfo> photoInfoList,
                             AlbumPhotoPagerAdapterDelegate delegate){
        this.mContext = context;
        this.photoInfoList = photoInfoList;
        // The delegate must be a PhotoPagerFrame, or this cast throws ClassCastException; the
        // adapter later writes that frame's canSendToOthers field.
        this.mDelegate = (PhotoPagerFrame) delegate;
        init();
    }

    private void init(){
        // Read once here, so later changes on the frame's side do not reach this adapter.
        enterFrom = mDelegate.enterFrom();
        mListener = mDelegate.getImageClickInterface();
        mVideoModeListener = mDelegate.getVideoPlayViewInterface();
    }

    public List<VideoPlayView> getVideoViewList(){
        return videoViewList;
    }

    @Override
    public int getCount() {
        return photoInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoInfo currentPhotoInfo = photoInfoList.get(position);
        final int downloadedState = currentPhotoInfo.getDownload();
        final boolean isImage = !currentPhotoInfo.isVideo();
        // 1：视频已下载完成
        boolean unableToShowVideoNow = currentPhotoInfo.isVideo() && downloadedState != PhotoInfo.FINISH;

        // The cell holds a ZoomImageView for a picture and a VideoPlayView for a video;
        // mCurrentActiveView below is whichever of the two it made.
        ViewPagerCell mCell = new ViewPagerCell(mContext,isImage);
        final ViewPagerCell displayView = mCell;

        if(isImage || unableToShowVideoNow) {
            //设置监听
            if (isImage)
                mCell.mImageView.setZoomViewOnClickListener(mListener);
            else if(unableToShowVideoNow){
                mCell.mVideoPlayView.setOnVideoViewClickListener(mVideoModeListener);
                // An unfinished video gets the click listener but its player is hidden, and the
                // VideoPlayView branch below skips it, so no path is set on it.
                mCell.mVideoPlayView.setVideoViewVisibility(View.GONE);
            }
        }
        //通过setTag将position保存，方便后期获取View
        displayView.setTag("myView" + position);
        String loadPath = null;
        if(enterFrom == PhotoPagerFrame.EnterFrom.FROM_CLOUD_ALBUM_NORMAL
                || enterFrom == PhotoPagerFrame.EnterFrom.FROM_CLOUD_ALBUM_HOMESCREEN){
            loadPath = currentPhotoInfo.getBigUrl();
        } else if(enterFrom == PhotoPagerFrame.EnterFrom.FROM_LOCAL_ALBUM_NORMAL
                || enterFrom == PhotoPagerFrame.EnterFrom.FROM_LOCAL_ALBUM_HOMESCREEN) {
            loadPath = "file://" + currentPhotoInfo.getBigUrl();
        }
        View childView = displayView.mCurrentActiveView;
        if(childView instanceof ImageView) {
            //直接换新加载
            ImageView view = (ImageView) childView;
            // Success and failure both hide the progress circle; success lets the frame send the
            // photo on, and failure forbids it.
            ImageLoaderUtils.displayImage(loadPath, view, ImageView.ScaleType.FIT_CENTER, new ImageLoaderUtils.LoadImageCallback() {
                @Override
                public void imageLoadedSuccesfully() {
                    displayView.mProgressBar.setVisibility(View.GONE);
                    if(mDelegate!=null) mDelegate.canSendToOthers = true;
                }

                @Override
                public void failToLoad() {
                    displayView.mProgressBar.setVisibility(View.GONE);
                    if(mDelegate!=null) mDelegate.canSendToOthers = false;
                }
            });
        }else if(childView instanceof VideoPlayView){
            // The progress circle of a video cell is already hidden by ViewPagerCell, so nothing
            // here needs to hide it.
            boolean isReadyNow = !unableToShowVideoNow;
            VideoPlayView videoView = (VideoPlayView) childView;
            if(isReadyNow){
                videoView.setVideoPreviewImage(loadPath);
                videoView.setVideoPath(currentPhotoInfo.getUrl());
                videoView.setOnVideoViewClickListener(mVideoModeListener);
                videoView.setVideoViewVisibility(View.VISIBLE);
                mDelegate.canSendToOthers = true;
                videoViewList.add(videoView);
            }
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(displayView,params);

        return displayView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        container.clearDisappearingChildren();
        if(object instanceof ViewPagerCell){
            ViewPagerCell vpc = (ViewPagerCell) object;
            // For a picture page mVideoPlayView is null, and removing null changes nothing since
            // only ready video views are in the list.
            videoViewList.remove(vpc.mVideoPlayView);
        }
    }

    /**
     * The photo at this position has left the list: forget its video view. The caller then
     * calls notifyDataSetChanged, and every page is made again.
     */
    public void removePage(int position){
        // Walks backward so that removing index i does not shift the entries still to be checked.
        // A video view's parent is its ViewPagerCell, whose tag "myView" plus the position was set
        // in instantiateItem.
        for(int i = videoViewList.size() - 1; i >= 0; i--){
            View cell = (View) videoViewList.get(i).getParent();
            if(cell != null && ("myView" + position).equals(cell.getTag())){
                videoViewList.remove(i);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone, so after notifyDataSetChanged each one is destroyed and made
        // again with its new position and tag.
        return POSITION_NONE;
    }

    /**
     * Drops the listeners, the frame and the kept video views so the adapter no longer holds any
     * of them.
     */
    public void release(){
        mListener = null;
        mVideoModeListener = null;
        mDelegate = null;
        videoViewList.clear();
    }
}
