/*
 * Abstract full-screen pager that shows photos one at a time from a day-grouped map, with back,
 * delete, move and download controls whose actions subclasses supply through abstract hooks.
 * setPageData stores the background, map and clicked photo, then calls setAnim and initUI. initUI
 * inflates the views by ids looked up in the page-id map, flattens the map's lists in key order
 * into mPhotoInfoList, and calls getData, which builds the adapter and jumps to the clicked photo.
 * The field index tracks the visible page and is the photo that delete, move and download act on.
 * After a server delete, showNextImg drops the photo locally and rebuilds the pager at the same
 * slot; once the list is empty the page closes through onBackPressed.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumPagerAdapter;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//展示大图页面
public abstract class CloudAlbumPagerLayout extends CloudAlbumBaseLayout {

    // 界面UI
    protected RelativeLayout mViewpager_body;
    protected RelativeLayout mViewpager_title;
    protected PressedButton mBackBtn;//标题栏左按钮(返回按钮)
    protected TextView mTitleText;//标题栏中间文本
    protected PressedButton mSettingBtn;//标题栏右按钮（设置按钮）
    protected ViewPager mViewPager;
    protected RelativeLayout mViewpager_bottom;
    protected PressedButton mPager_delete_btn;
    protected TextView mMoveText;
    protected PressedButton mPager_move_btn;
    protected PressedButton mPager_download_btn;

    /**
     * Maps config names such as cloudalbum_pager_layout to resource ids; every inflate and
     * findViewById in initUI reads through it, so a missing entry unboxes null and throws.
     */
    protected Map<String, Integer> mPagerPageIdMap;//内部界面各控件的ID
    /**
     * Current page, written only by onPageScrolled; delete, move and download all act on the photo
     * at this position.
     */
    protected int index;

    protected RelativeLayout mBigPhotoPage;//大图页面根布局
    protected CloudAlbumPagerAdapter mCloudAlbumPagerAdapter;//大图页适配器
    protected String mFolderId;//文件夹ID
    protected int mPhotoPosition;//被点击图片的下标
    /**
     * Pager contents: initUI appends each day's list in dateKey order, and showNextImg removes the
     * deleted photo.
     */
    protected List<PhotoInfo> mPhotoInfoList = new ArrayList<>();
    protected PhotoInfo mPhotoInfo;
    protected Map<String, List<PhotoInfo>> dateMap;
    /**
     * A copy of the map's key set, so the pages follow the map's own iteration order.
     */
    protected List<String> dateKey = new ArrayList<>();

    //UI点击事件
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackBtn) {
                onBackPressed();
            } else if (v == mPager_delete_btn) {
                // The body stays hidden until deletePhoto's success callback or noDataComeBack
                // makes it visible again.
                mViewpager_body.setVisibility(View.GONE);
                onDeleteClick();
            } else if (v == mPager_move_btn) {//移动到文件夹
                String photoIds = mPhotoInfoList.get(index).mPhotoId;
                onMoveClick(photoIds);
            } else if (v == mPager_download_btn) {
                // The single photo is wrapped in a new list because downLoadClick takes a list.
                if (mPhotoInfoList != null && index < mPhotoInfoList.size()) {
                    List<PhotoInfo> photoInfos = new ArrayList<>();
                    photoInfos.add(mPhotoInfoList.get(index));
                    downLoadClick(photoInfos);
                }
            }
        }
    };

    public CloudAlbumPagerLayout(Context context) {
        super(context);
    }

    /**
     * Expects a non-null map and a page-id map that holds every layout key; setAnim runs before
     * initUI builds the views.
     */
    public void setPageData(Drawable bg, String folderId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> map, Map<String, Integer> pageId) {
        mMainBg = bg;
        if (mMainBg != null) {
            this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(mMainBg);
        } else {
            // A fixed opaque ARGB color is used when no background drawable is given.
            this.setBackgroundColor(0xfff7afb2);
        }
        mFolderId = folderId;

        dateMap = map;

        dateKey.clear();

        dateKey.addAll(dateMap.keySet());

        mPhotoInfo = photoInfo;
        mPagerPageIdMap = pageId;
        setAnim();
        initUI();
    }

    //初始化界面
    @Override
    protected void initUI() {
        mBigPhotoPage = (RelativeLayout) infalter.inflate(mPagerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_pager_layout), null);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(mBigPhotoPage, rParams);
        mViewpager_body = (RelativeLayout) mBigPhotoPage.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.viewpager_body));
        // 标题栏
        mViewpager_title = (RelativeLayout) mBigPhotoPage.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.viewpager_title));
        mViewpager_title.setVisibility(View.VISIBLE);
        mBackBtn = (PressedButton) mViewpager_title.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.left_btn));
        mBackBtn.setOnClickListener(mOnClickListener);

        mSettingBtn = (PressedButton) mViewpager_title.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.right_btn));
        mSettingBtn.setVisibility(View.GONE);

        mTitleText = (TextView) mViewpager_title.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.center_tiltle_txt));

        //大图片list
        mViewPager = (ViewPager) mBigPhotoPage.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.viewpager));
        // 底部控制栏
        mViewpager_bottom = (RelativeLayout) mBigPhotoPage.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.viewpager_bottom));
        mViewpager_bottom.setVisibility(View.VISIBLE);
        mPager_delete_btn = (PressedButton) mViewpager_bottom.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.pager_delete_btn));
        mPager_delete_btn.setOnClickListener(mOnClickListener);
        mMoveText = (TextView) mViewpager_bottom.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.pager_move_text));
        mPager_move_btn = (PressedButton) mViewpager_bottom.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.pager_move_btn));
        mPager_move_btn.setOnClickListener(mOnClickListener);
        mPager_download_btn = (PressedButton) mViewpager_bottom.findViewById(mPagerPageIdMap.get(mCloudAlbumConfig1.pager_download_btn));
        mPager_download_btn.setOnClickListener(mOnClickListener);

        //设置屏蔽事件
        mPager_move_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing one bottom button disables the other until release, so move and delete
                // cannot both fire from one multi-touch; returning false still lets the normal
                // click run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPager_delete_btn.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPager_delete_btn.setEnabled(true);
                }
                return false;
            }
        });
        mPager_delete_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPager_move_btn.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPager_move_btn.setEnabled(true);
                }
                return false;
            }
        });

        //添加监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The title is one-based: position 2 of 10 photos shows "3/10".
                mTitleText.setText((position + 1) + "/" + mPhotoInfoList.size());
                index = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 按日期顺序汇总图片
        if (mPhotoInfoList != null) {
            for (int i = 0; i < dateKey.size(); i++) {
                // Flattens the map: days in key order, and each day's photos in their list order.
                mPhotoInfoList.addAll(dateMap.get(dateKey.get(i)));
            }
        }

        getData(true);
    }

    //获取数据
    @Override
    protected void getData(boolean showProgDialog) {

        if (mPhotoInfoList.size() > 0) {
            for (int i = 0; i < mPhotoInfoList.size(); i++) {
                // Finds the clicked photo by equals; if none matches, mPhotoPosition keeps its
                // earlier value, which is 0 at first or the slot set by showNextImg.
                if (mPhotoInfo != null && mPhotoInfo.equals(mPhotoInfoList.get(i))) {
                    mPhotoPosition = i;
                    break;
                }
            }
            // A new adapter is built on every call, so after a delete the pager is rebuilt from
            // the updated list.
            mCloudAlbumPagerAdapter = new CloudAlbumPagerAdapter(mPagerPageIdMap, infalter, mImageLoader, mCloudAlbumConfig1);
            mCloudAlbumPagerAdapter.setData(mPhotoInfoList, getOptions(Bitmap.Config.ARGB_8888, mPagerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_big_empty)), mWidth);
            mCloudAlbumPagerAdapter.setCallBack(new CloudAlbumPagerAdapter.PagerAdpterCallback() {
                @Override
                public void isClick(boolean isShow) {
                    showHideModel(isShow);
                }
            });
            mViewPager.setAdapter(mCloudAlbumPagerAdapter);
            // Deleting the last page leaves the old position one past the end: with 5 photos and
            // index 4, the list shrinks to 4 and the position drops to 3, showing "4/4".
            if (mPhotoPosition >= mPhotoInfoList.size()) {
                mPhotoPosition--;
            }
            mViewPager.setCurrentItem(mPhotoPosition);
            mTitleText.setText((mPhotoPosition + 1) + "/" + mPhotoInfoList.size());

            decoData();
        } else {
            // An empty list, for example after deleting the only photo, closes the page.
            onBackPressed();
        }
    }

    @Override
    protected void decoData() {
        setBottemBtnColor();
    }

    //删除图片
    protected void deletePhoto() {
        // Deletes the current photo on the server; on success it notifies the subclass, drops the
        // photo locally, rebuilds the pager, and shows the body that the delete click hid.
        AlbumDataDealt.deletePhotosData(mContext, mUserId, mAccessToken, mFolderId, mPhotoInfoList.get(index).mPhotoId, mHandler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo response) {
                ToastUtils.showToast(mContext, "删除成功");
                onDeleteSuccess();
                showNextImg();
                mViewpager_body.setVisibility(View.VISIBLE);
            }

            @Override
            public void comeBackMain() {
                // Hands control to the subclass to return to the main page.
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
                mViewpager_body.setVisibility(View.VISIBLE);
            }
        });
    }

    //删除图片后显示下一张
    protected void showNextImg() {
        // Removes by object using equals, so the first equal entry in the list is the one removed.
        mPhotoInfoList.remove(mPhotoInfoList.get(index));
        mPhotoInfo = null;//不再按点进来的图片定位
        // Reusing the index makes the following photo take the deleted one's slot; getData clamps
        // the index if the deleted photo was the last.
        mPhotoPosition = index;
        getData(true);
    }

    /**
     * This hook runs from decoData after each adapter rebuild.
     */
    protected abstract void setBottemBtnColor();

    /**
     * Receives the id of the photo on the current page.
     */
    protected abstract void onMoveClick(String photoIds);

    protected abstract void onBackPressed();

    protected abstract void onDeleteClick();

    protected abstract void comeBackMainPage();

    protected abstract void onDeleteSuccess();

    protected abstract void setAnim();

    protected abstract void downLoadClick(List<PhotoInfo> photoInfos);

    protected abstract void showHideModel(boolean isShow);

}
