/*
 * Drives an abstract screen that lists the photos of one cloud-album folder. setPageData stores
 * the backgrounds, folder, name list and resource-id map, then builds the views: initUI inflates
 * the layout, wires the title, tab, bar and edit buttons to one shared click listener and, when
 * both user id and token are set, requests page 1. getData fetches a page for the current folder,
 * page number and grouping model, and decoData groups the result by shot or upload time into the
 * list adapter or shows the blank view instead. Selection lives in static fields of
 * CloudAlbumOperationCallback that the adapter callbacks also read. Subclasses supply the actions
 * and get the selected photos or the comma-joined photoIds string that moveFolder and deletePhotos
 * send.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumInnerListAdapter;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.PullToRefreshLayout;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses implement the abstract hooks; setPageData must run before the view is used, because
 * initUI reads mInnerPageIdMap and getData reads mFolderInfo, and both are assigned there.
 */
public abstract class CloudAlbumInnerLayout extends CloudAlbumBaseLayout {
    
    /**
     * One-based page number sent with each request; refresh, tab switches and the reload after a
     * delete reset it to 1, load-more increments it, and an empty later page decrements it again.
     */
    protected int page = 1;
    protected RelativeLayout mContainer;
    protected RelativeLayout mInnerTitle;
    protected TextView mCenterTitle;
    protected ImageView mDeleteBtn;
    protected ImageView mMoveBtn;
    protected TextView mMoveText;
    protected PressedButton mBackBtn;
    protected PressedButton mSetBtn;
    protected PressedButton mMoreBtn;
    protected Button mCancelbtn;
    protected RelativeLayout mCommitBtn;
    protected CloudAlbumPopUpWindow mCloudAlbumPopUpWindow;
    protected ImageView mDownloadBtn;
    protected LinearLayout mInnerLayoutBlankLayout;
    protected RelativeLayout mInnerLayout;
    protected RelativeLayout mInnerBar;
    protected TextView mTransportsStateBarText;
    protected PressedButton mCancelBarBtn;

    /**
     * Folder names given by the caller; getFolderInfos appends every fetched name to it without
     * clearing, creating the list first if it is null.
     */
    protected List<String> mFolderNameList;
    protected RelativeLayout mInnerButtomEdit, mInnerButtomLoad;
    /**
     * Declared height of the edit bar, read before the bar is hidden; multi-select uses it as the
     * bottom margin of the refresh layout, and cancelling sets that margin back to 0.
     */
    protected int mInnerButtomEditHeight;

    protected PullToRefreshLayout mPullToRefreshLayout;

    protected ListView mPhotoListView;
    protected CloudAlbumInnerListAdapter mCloudAlbumInnerListAdapter;

    /**
     * Photos grouped by a date key, rebuilt by decoData from mPhotoInfoList for the current model
     * and handed to the adapter.
     */
    protected Map<String, List<PhotoInfo>> dateMap;

    public FolderInfo mFolderInfo;
    /**
     * All photos loaded so far; page 1 replaces it, later pages merge into it, and cancelling
     * multi-select clears each entry's mIsSelect flag.
     */
    public List<PhotoInfo> mPhotoInfoList;

    // bottomBar
    protected RelativeLayout mShotTimeBtn;
    protected ImageView mShotTimeIcon;
    protected TextView mShotTx;
    protected View mShotLine;

    protected RelativeLayout mUploadTimeBtn;
    protected ImageView mUploadTimeIcon;
    protected TextView mUploadTx;
    protected View mUploadLine;

    protected Drawable mScreenDrawable;

    /**
     * Selected ids joined with a comma after each one, for example ids x and y give "x,y,"; the
     * move and delete handlers rebuild it on every press.
     */
    protected String photoIds = "";

    protected int index = 0;

    /**
     * Cleared when multi-select starts or an item is long-clicked, and set again when multi-select
     * is cancelled.
     */
    protected boolean canRefresh = true;

    /**
     * Maps the config's resource names to Android resource ids; every layout, view, animation and
     * drawable lookup here goes through it, and a missing key returns null, which throws when it
     * is unboxed to int.
     */
    protected Map<String, Integer> mInnerPageIdMap;

    /**
     * 设置一些基本信息
     * @param mainBg 背景图片
     * @param mFolderInfo 文件夹实体
     * @param mFolderNameList 文件夹名字的集合
     * @param mInnerPageIdMap pageID的集合
     */
    public void setPageData(Drawable mainBg, FolderInfo mFolderInfo, List<String> mFolderNameList, Map<String, Integer> mInnerPageIdMap, Drawable mScreenDrawable) {
        this.mMainBg = mainBg;
        this.mInnerPageIdMap = mInnerPageIdMap;
        this.mFolderNameList = mFolderNameList;
        this.mScreenDrawable = mScreenDrawable;
        // The screen drawable takes priority over mainBg when both are given; mainBg is used only
        // when the screen drawable is null.
        setBackgroundDrawable(null);
        if (mScreenDrawable != null) {
            setBackgroundDrawable(mScreenDrawable);
        } else {
            setBackgroundDrawable(mainBg);
        }
        // The folder must be set before initUI, because the first request and the title both read
        // it.
        this.mFolderInfo = mFolderInfo;
        initUI();
        // setAnim runs after initUI, when every view field has been assigned.
        setAnim();
    }

    protected abstract void setAnim();

    /**
     * Grouping and sort model sent with each page request; it starts as upload time and only
     * setShotTimeModel and setUploadTimeModel change it.
     */
    protected int model = CloudAlbumOperationCallback.UPLOAD_TIME_MODEL;

    public CloudAlbumInnerLayout(Context context) {
        super(context);
    }

    @Override
    protected void initUI() {
        // The layout is inflated without a parent and then added to fill this view; the cast
        // requires its root to be a RelativeLayout.
        mContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_inner_layout), null);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mContainer, rParams);
        // The container also gets mainBg, even when the outer view shows the screen drawable.
        if (mMainBg != null) {
            mContainer.setBackgroundDrawable(null);
            mContainer.setBackgroundDrawable(mMainBg);
        }
        mInnerLayout = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.inner_centerlayout));
        mInnerLayout.setVisibility(View.VISIBLE);
        mInnerTitle = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.innner_top_title));
        mInnerTitle.setVisibility(View.VISIBLE);
        mBackBtn = (PressedButton) mInnerTitle.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.left_btn));
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(mOnClickListener);
        mSetBtn = (PressedButton) mInnerTitle.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.right_btn));
        mSetBtn.setVisibility(View.GONE);
        mCenterTitle = (TextView) mInnerTitle.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.center_tiltle_txt));
        // Uses a fixed default title when there is no folder or the folder has no name.
        mCenterTitle.setText(mFolderInfo != null && mFolderInfo.mFolderName != null ? mFolderInfo.mFolderName : "云相册");
        mCancelbtn = (Button) mInnerTitle.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.right_cancelbtn));
        mCancelbtn.setOnClickListener(mOnClickListener);
        mCancelbtn.setVisibility(View.GONE);
        mMoreBtn = (PressedButton) mInnerTitle.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.right_more_btn));
        mMoreBtn.setOnClickListener(mOnClickListener);
        mMoreBtn.setVisibility(View.VISIBLE);
        // bottomBar
        mShotTimeBtn = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_shot_time_btn));
        mShotTimeBtn.setOnClickListener(mOnClickListener);
        mShotTimeIcon = (ImageView) mShotTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_shot_time_icon));
        mShotTx = (TextView) mShotTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_shot_time_tx));
        mShotLine = mShotTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_shot_time_line));

        mUploadTimeBtn = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_upload_time_btn));
        mUploadTimeBtn.setOnClickListener(mOnClickListener);
        mUploadTimeIcon = (ImageView) mUploadTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_upload_time_icon));
        mUploadTx = (TextView) mUploadTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_upload_time_tx));
        mUploadLine = mUploadTimeBtn.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.view_upload_time_line));

        mPullToRefreshLayout = (PullToRefreshLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.refresh_layout));
        // The refresh layout gets the id map and config before its listener is set, and it stays
        // hidden until decoData has photos to show.
        mPullToRefreshLayout.initDate(mInnerPageIdMap, mCloudAlbumConfig1);
        mPullToRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mPullToRefreshLayout.setVisibility(View.GONE);
        mPhotoListView = (ListView) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.photolist));

        mInnerBar = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.inner_bar));
        mInnerBar.setOnClickListener(mOnClickListener);
        mInnerBar.setVisibility(View.GONE);
        mTransportsStateBarText = (TextView) mInnerBar.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.transports_state_bar_text));
        mCancelBarBtn = (PressedButton) mInnerBar.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.cancel_bar_btn));
        mCancelBarBtn.setOnClickListener(mOnClickListener);

        mInnerButtomEdit = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.inner_bottom_edit));
        // The value is whatever the layout declares for the bar's height, in pixels when that is a
        // fixed size.
        mInnerButtomEditHeight = mInnerButtomEdit.getLayoutParams().height;
        mInnerButtomEdit.setVisibility(View.GONE);
        mDownloadBtn = (PressedButton) mInnerButtomEdit.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.pager_download_btn));
        mDownloadBtn.setOnClickListener(mOnClickListener);
        mMoveBtn = (PressedButton) mInnerButtomEdit.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.pager_move_btn));
        mMoveBtn.setOnClickListener(mOnClickListener);
        mMoveText = (TextView) mInnerButtomEdit.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.pager_move_text));
        mDeleteBtn = (PressedButton) mInnerButtomEdit.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.pager_delete_btn));
        mDeleteBtn.setOnClickListener(mOnClickListener);

        mInnerButtomLoad = (RelativeLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.inner_bottom_upload));
        mCommitBtn = (RelativeLayout) mInnerButtomLoad.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.upload_commit_btn));
        mCommitBtn.setOnClickListener(mOnClickListener);

        mInnerLayoutBlankLayout = (LinearLayout) mContainer.findViewById(mInnerPageIdMap.get(mCloudAlbumConfig1.inner_layout_blank));
        // The blank view shows until data arrives; decoData then swaps it for the list when any
        // photos exist.
        mInnerLayoutBlankLayout.setVisibility(View.VISIBLE);
        // 请求文件夹下的图片列表
        if (mUserId != null & mAccessToken != null) {
            getData(new CloudAlbumRefreshInterface() {

                @Override
                public void isRefresh() {
                }

                @Override
                public void isLoad() {
                }

                @Override
                public void IsLoadOver() {
                }
            }, true);
        }
        // 按下一个底部按钮时禁用其他按钮，抬起时恢复
        mMoveBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDeleteBtn.setEnabled(false);
                    mDownloadBtn.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDeleteBtn.setEnabled(true);
                    mDownloadBtn.setEnabled(true);
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still runs on release.
                return false;
            }
        });
        mDeleteBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMoveBtn.setEnabled(false);
                    mDownloadBtn.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mMoveBtn.setEnabled(true);
                    mDownloadBtn.setEnabled(true);
                }
                return false;
            }
        });
        mDownloadBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMoveBtn.setEnabled(false);
                    mDeleteBtn.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mMoveBtn.setEnabled(true);
                    mDeleteBtn.setEnabled(true);
                }
                return false;
            }
        });
        // getPageData runs last, after the first request has been issued and every listener is
        // attached.
        getPageData();
    }

    /*
     * 由子类初始化页面数据
     */
    protected abstract void getPageData();

    /**
     * Pull-down reloads page 1 and ends the refresh indicator with code 0 once the data is
     * applied; pull-up requests the next page and ends loading with code 0 when items were added
     * or code 2 when none were.
     */
    protected PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            page = 1;
            getData(new CloudAlbumRefreshInterface() {

                @Override
                public void isRefresh() {
                    mPullToRefreshLayout.refreshFinish(0);
                }

                @Override
                public void isLoad() {
                }

                @Override
                public void IsLoadOver() {
                }
            }, true);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // The page is incremented before the request; if that page comes back empty, getData's
            // noDataComeBack steps it back, so the next pull asks for the same number again.
            page++;
            getData(new CloudAlbumRefreshInterface() {

                @Override
                public void isRefresh() {
                }

                @Override
                public void isLoad() {
                    mPullToRefreshLayout.loadmoreFinish(0);
                }

                @Override
                public void IsLoadOver() {
                    mPullToRefreshLayout.loadmoreFinish(2);
                }
            }, true);
        }
    };

    /**
     * One listener serves every wired button; it compares the clicked view with the fields in
     * turn, and a view that matches none of them does nothing.
     */
    protected OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 返回按钮
            if (v == mBackBtn) {
                onBackPressed();
            }
            // 拍摄时间
            else if (v == mShotTimeBtn) {
                // During multi-select, switching tabs is refused with a toast and nothing reloads.
                if (!CloudAlbumOperationCallback.isOnMoreSelect) {
                    // Clicking the tab that is already active does nothing; otherwise the model
                    // changes before getData runs, so the request carries the new model.
                    if (model != CloudAlbumOperationCallback.SHOT_TIME_MODEL) {
                        // 更换模式
                        setShotTimeModel();
                        page = 1;
                        // 重新刷新数据
                        getData(new CloudAlbumRefreshInterface() {

                            @Override
                            public void isRefresh() {
                            }

                            @Override
                            public void isLoad() {
                            }

                            @Override
                            public void IsLoadOver() {
                            }
                        }, true);
                    }

                } else {
                    ToastUtils.showToast(mContext, "多选模式下不可点击切换");
                }
            }
            // 上传时间
            else if (v == mUploadTimeBtn) {
                if (!CloudAlbumOperationCallback.isOnMoreSelect) {
                    if (model != CloudAlbumOperationCallback.UPLOAD_TIME_MODEL) {
                        // The page is reset before the request so the new grouping starts from the
                        // first page.
                        page = 1;
                        // 更换模式
                        setUploadTimeModel();
                        // 重新刷新数据
                        getData(new CloudAlbumRefreshInterface() {

                            @Override
                            public void isRefresh() {
                            }

                            @Override
                            public void isLoad() {
                            }

                            @Override
                            public void IsLoadOver() {
                            }
                        }, true);
                    }
                } else {
                    ToastUtils.showToast(mContext, "多选模式下不可点击切换");
                }
            } else if (v == mCancelbtn) {

                // 取消多选
                if (mCenterTitle.getText().toString().contains("已选择")) {
                    canRefresh = true;
                    CloudAlbumOperationCallback.isOnMoreSelect = false;
                    if (CloudAlbumOperationCallback.mIsSelectInfoIds != null && CloudAlbumOperationCallback.mIsSelectInfoIds.size() > 0) {
                        // removeAll with the list as its own argument empties the shared static
                        // selection list in place.
                        CloudAlbumOperationCallback.mIsSelectInfoIds.removeAll(CloudAlbumOperationCallback.mIsSelectInfoIds);
                    }

                    // Every loaded photo's flag is reset so the adapter draws none as selected
                    // after notifyDataSetChanged.
                    for (int i = 0; i < mPhotoInfoList.size(); i++) {
                        mPhotoInfoList.get(i).mIsSelect = false;
                    }

                    // Removes the bottom margin added in setMoreSelectModel and turns pull-down
                    // back on through PullToRefreshLayout's static setting.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    mPullToRefreshLayout.setLayoutParams(params);
                    PullToRefreshLayout.setCanPullDown(true);
                    mCloudAlbumInnerListAdapter.notifyDataSetChanged();
                    mCancelbtn.setVisibility(View.GONE);
                    // The edit bar and title animate out together; after 200 ms the title returns
                    // with the folder name, the back and more buttons and the commit button, the
                    // reverse of setMoreSelectModel.
                    mInnerButtomEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_bottom_dowm)));
                    mInnerButtomEdit.setVisibility(View.GONE);
                    mInnerTitle.setVisibility(View.GONE);
                    mInnerTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_top_up)));
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mCenterTitle.setText(mFolderInfo != null && mFolderInfo.mFolderName != null ? mFolderInfo.mFolderName : "云相册");
                            mInnerTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_top_dowm)));
                            mInnerTitle.setVisibility(View.VISIBLE);
                            mBackBtn.setVisibility(View.VISIBLE);
                            mMoreBtn.setVisibility(View.VISIBLE);
                            mCommitBtn.setVisibility(View.VISIBLE);
                            mCommitBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_in_rightleft)));
                        }
                    }, 200);
                }
            }
            // more弹窗
            else if (v == mMoreBtn) {
                OpenPopUpWindow();
            }
            // 传输状态栏
            else if (v == mInnerBar) {
                onTransportsBar();
            }
            // 传输状态栏关闭按钮
            else if (v == mCancelBarBtn) {
                cancelBarBtn();
            } else if (v == mDownloadBtn) {
                // Selected ids are matched against loaded photos in selection order, each taking
                // the first photo with that id, and unmatched ids are skipped; selecting ids b
                // then a gives [photo b, photo a].
                if (CloudAlbumOperationCallback.mIsSelectInfoIds != null && CloudAlbumOperationCallback.mIsSelectInfoIds.size() > 0) {
                    List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
                    for (int j = 0; j < CloudAlbumOperationCallback.mIsSelectInfoIds.size(); j++) {
                        for (int i = 0; i < mPhotoInfoList.size(); i++) {
                            if (CloudAlbumOperationCallback.mIsSelectInfoIds.get(j).equals(mPhotoInfoList.get(i).mPhotoId)) {
                                photoInfos.add(mPhotoInfoList.get(i));
                                break;
                            }
                        }
                    }
                    if (photoInfos != null && photoInfos.size() > 0) {
                        // The subclass is called only when at least one selected id matched a
                        // loaded photo.
                        onDownLoadClick(photoInfos);
                    }
                } else {
                    ToastUtils.showToast(mContext, "您还未选中图片");
                }
            } else if (v == mMoveBtn) {
                // Cleared first so ids from an earlier press are not sent again; each id is
                // followed by a comma.
                photoIds = "";
                if (CloudAlbumOperationCallback.mIsSelectInfoIds != null && CloudAlbumOperationCallback.mIsSelectInfoIds.size() > 0) {
                    for (int i = 0; i < CloudAlbumOperationCallback.mIsSelectInfoIds.size(); i++) {
                        photoIds += CloudAlbumOperationCallback.mIsSelectInfoIds.get(i) + ",";
                    }
                    onMoveClick();
                } else {
                    ToastUtils.showToast(mContext, "您还未选中图片");
                }

            } else if (v == mDeleteBtn) {
                // Built the same way as for move; deletePhotos sends this string.
                photoIds = "";
                if (CloudAlbumOperationCallback.mIsSelectInfoIds != null && CloudAlbumOperationCallback.mIsSelectInfoIds.size() > 0) {
                    for (int i = 0; i < CloudAlbumOperationCallback.mIsSelectInfoIds.size(); i++) {
                        photoIds += CloudAlbumOperationCallback.mIsSelectInfoIds.get(i) + ",";
                    }
                    onDeleteClick();
                } else {
                    ToastUtils.showToast(mContext, "您还未选中图片");
                }
            }
            // 右侧确认按钮
            else if (v == mCommitBtn) {
                onCommitClick();
            }
        }
    };

    protected abstract void onCommitClick();

    protected abstract void OpenPopUpWindow();

    protected abstract void onMoveClick();

    protected abstract void onDeleteClick();

    protected abstract void onDownLoadClick(List<PhotoInfo> photoInfos);

    protected abstract void cancelBarBtn();

    protected abstract void onTransportsBar();

    protected abstract void onBackPressed();

    // 分页获取文件夹下的图片列表，用于加载和刷新
    @Override
    protected void getData(final CloudAlbumRefreshInterface refreshCallback, boolean useProgress) {

        // The request sends the folder id, current page and model; mFolderInfo must be non-null
        // here, and useProgress is passed through to the data layer.
        AlbumDataDealt.getPhotoListData(mContext, mUserId, mAccessToken, mFolderInfo.mFolderId, page, model, mHandler, useProgress, new AlbumDataCallBack<PhotoInfos>() {
            public void callback(PhotoInfos data) {
                // Page 1 replaces the list outright; a null list is turned into an empty one by
                // decoData, which then shows the blank view.
                if (page == 1) {
                    mPhotoInfoList = data.mPhotoInfos;
                    decoData();
                    refreshCallback.isRefresh();
                } else {
                    // Later pages merge only when photos are already held: the new page's items
                    // come first, followed by the existing ones. When no photos are held, nothing
                    // is merged and no callback runs.
                    if (mPhotoInfoList != null && mPhotoInfoList.size() > 0) {
                        List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
                        if (data.mPhotoInfos != null) {
                            photoInfos.addAll(data.mPhotoInfos);
                        }
                        photoInfos.addAll(mPhotoInfoList);
                        // Equal sizes mean the page added nothing, so the list is kept and loading
                        // is reported as over; for example 20 held plus 0 new is 20. More items,
                        // for example 20 plus 10 giving 30, replace the list and report a normal
                        // load.
                        if (page > 1 && photoInfos.size() == mPhotoInfoList.size()) {
                            decoData();
                            refreshCallback.IsLoadOver();
                        } else if (page > 1 && photoInfos.size() > mPhotoInfoList.size()) {
                            mPhotoInfoList = photoInfos;
                            decoData();
                            refreshCallback.isLoad();
                        }
                    }

                }
            };

            @Override
            public void comeBackMain() {
                // Hands control to the subclass whenever the data layer calls comeBackMain.
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
                // An empty later page rolls the page number back and reports loading as over; an
                // empty page 1 changes nothing here.
                if (page > 1) {
                    page--;
                    refreshCallback.IsLoadOver();
                }
            };

        });
    }

    protected abstract void comeBackMainPage();

    @Override
    protected void decoData() {
        // A null list becomes an empty one, so the size checks and loops that follow always have a
        // list to work on.
        if (mPhotoInfoList == null) {
            mPhotoInfoList = new ArrayList<PhotoInfo>();
        }
        // With no photos, the blank view shows and the list hides; the adapter and dateMap keep
        // their old contents.
        if (mPhotoInfoList.size() == 0) {
            mInnerLayoutBlankLayout.setVisibility(View.VISIBLE);
            mPullToRefreshLayout.setVisibility(View.GONE);
        } else {
            // SHOT_TIME_MODEL groups photos by shot time and UPLOAD_TIME_MODEL by upload time; the
            // matching tab is highlighted again so the bar always reflects the grouping shown.
            if (model == CloudAlbumOperationCallback.SHOT_TIME_MODEL) {
                dateMap = CloudAlbumOperationCallback.screenShotPhotoList(mPhotoInfoList);
                setShotTimeModel();
            } else {
                dateMap = CloudAlbumOperationCallback.screenUploadPhotoList(mPhotoInfoList);
                setUploadTimeModel();
            }

            mInnerLayoutBlankLayout.setVisibility(View.GONE);
            mPullToRefreshLayout.setVisibility(View.VISIBLE);
            // The adapter is created once, with the folder id of the first non-empty load, and
            // reused; later calls only replace its callback and data.
            if (mCloudAlbumInnerListAdapter == null) {
                mCloudAlbumInnerListAdapter = new CloudAlbumInnerListAdapter(mFolderInfo.mFolderId, mImageLoader, mInnerPageIdMap, infalter, mCloudAlbumConfig1);
                mPhotoListView.setAdapter(mCloudAlbumInnerListAdapter);
            }
            // The callback is replaced on every call; it shows the selected count from the shared
            // id list and forwards item taps, long clicks and opening of the pager to the
            // subclass.
            mCloudAlbumInnerListAdapter.setCallback(new CloudAlbumInnerListAdapter.ListAdapterCallback() {

                @Override
                public void isChangeOk() {
                    mCenterTitle.setText("已选择" + CloudAlbumOperationCallback.mIsSelectInfoIds.size() + "张");
                    onItemClick(CloudAlbumOperationCallback.mIsSelectInfoIds.size());
                }

                @Override
                public void openCloudAlbumPagerPage(String folderId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> photoList) {
                    openCloudAlbumPager(folderId, photoInfo, photoList);
                }

                public void isLongClick() {
                    mCenterTitle.setText("已选择" + CloudAlbumOperationCallback.mIsSelectInfoIds.size() + "张");
                    // A long click also clears canRefresh before the subclass handles it.
                    canRefresh = false;
                    onLongClick();
                };
            });
            // The grouped data goes to the adapter together with RGB_565 decode options and the
            // empty-image placeholder; notifyDataSetChanged then redraws the list.
            mCloudAlbumInnerListAdapter.setDateMap(dateMap, getOptions(Bitmap.Config.RGB_565, mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_emptyimg)));
            mCloudAlbumInnerListAdapter.notifyDataSetChanged();
        }
    }

    protected abstract void openCloudAlbumPager(String folderId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> photoList);

    protected abstract void onLongClick();

    protected abstract void onItemClick(int selectedCount);

    /**
     * Loads the folder list with progress shown, appends each folder's name to mFolderNameList and
     * passes the first folder in the response to getFolderSuccess.
     */
    protected void getFolderInfos() {
        AlbumDataDealt.getFolderListData(mContext, mUserId, mAccessToken, mHandler, true, new AlbumDataCallBack<FolderInfos>() {
            public void callback(FolderInfos data) {
                if (mFolderNameList == null) {
                    mFolderNameList = new ArrayList<String>();
                }
                for (int i = 0; i < data.mFolderInfos.size(); i++) {
                    mFolderNameList.add(data.mFolderInfos.get(i).mFolderName);
                }
                getFolderSuccess(data.mFolderInfos.get(0));
            };

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
            };
        });
    }

    protected abstract void getFolderSuccess(FolderInfo mFolderInfo);

    protected abstract void innerMoveSuccess();

    /**
     * Moves the photos in photoIds from the current folder to folder idTo; only a successful
     * response calls innerMoveSuccess, and a no-data response does nothing.
     */
    protected void moveFolder(String idTo) {
        AlbumDataDealt.movePhotoData(mContext, mUserId, mAccessToken, mFolderInfo.mFolderId, idTo, photoIds, mHandler, new AlbumDataCallBack<BaseResponseInfo>() {
            public void callback(BaseResponseInfo data) {
                innerMoveSuccess();
            };

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
            };
        });
    }

    /**
     * On success, sets the volume-changed flag, shows a toast, calls onBackPressed and reloads
     * page 1 after 300 ms; on a no-data response, the inner layout and edit bar are made visible
     * again.
     */
    protected void deletePhotos() {
        AlbumDataDealt.deletePhotosData(mContext, mUserId, mAccessToken, mFolderInfo.mFolderId, photoIds, mHandler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void callback(BaseResponseInfo data) {
                CloudAlbumOperationCallback.volumeIsChange = true;
                ToastUtils.showToast(mContext, "删除成功!");
                onBackPressed();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        page = 1;
                        getData(new CloudAlbumRefreshInterface() {

                            @Override
                            public void isRefresh() {
                                mPullToRefreshLayout.refreshFinish(0);
                            }

                            @Override
                            public void isLoad() {
                            }

                            @Override
                            public void IsLoadOver() {
                            }
                        }, true);
                    }
                }, 300);
            };

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
                mInnerLayout.setVisibility(View.VISIBLE);
                mInnerButtomEdit.setVisibility(View.VISIBLE);
            };
        });
    }

    /**
     * Only response code 0 counts as success, setting the volume flag and going back; other codes
     * do nothing, and a no-data response makes the inner layout and commit button visible again.
     */
    protected void deleteFolder() {
        AlbumDataDealt.deleteFolderData(mContext, mUserId, mAccessToken, mFolderInfo.mFolderId, mHandler, new AlbumDataCallBack<BaseResponseInfo>() {
            public void callback(BaseResponseInfo data) {
                if (data.mCode == 0) {
                    CloudAlbumOperationCallback.volumeIsChange = true;
                    onBackPressed();
                }
            };

            @Override
            public void comeBackMain() {
                comeBackMainPage();
            }

            @Override
            public void noDataComeBack() {
                mInnerLayout.setVisibility(View.VISIBLE);
                mCommitBtn.setVisibility(View.VISIBLE);
            };

        });
    }

    // 设置ShotTime显示模式
    protected void setShotTimeModel() {
        // Highlights the shot tab with opaque white text and its underline, dims the upload tab to
        // white at alpha 0x33, and records the model, so calling it again with the same model
        // changes nothing.
        mShotTimeIcon.setImageResource(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_shot_time_ic_pressed));
        mShotTx.setTextColor(0xffffffff);
        mShotLine.setVisibility(View.VISIBLE);
        mUploadTimeIcon.setImageResource(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_upload_time_normal));
        mUploadTx.setTextColor(0x33ffffff);
        mUploadLine.setVisibility(View.GONE);
        model = CloudAlbumOperationCallback.SHOT_TIME_MODEL;
    }

    // 设置UploadTime显示模式
    protected void setUploadTimeModel() {
        // The exact mirror of setShotTimeModel, with the upload tab highlighted and the shot tab
        // dimmed.
        mUploadTimeIcon.setImageResource(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_upload_time_pressed));
        mUploadTx.setTextColor(0xffffffff);
        mUploadLine.setVisibility(View.VISIBLE);
        mShotTimeIcon.setImageResource(mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_shot_time_ic_normal));
        mShotTx.setTextColor(0x33ffffff);
        mShotLine.setVisibility(View.GONE);
        model = CloudAlbumOperationCallback.UPLOAD_TIME_MODEL;
    }

    // 多选模式
    protected void setMoreSelectModel() {

        // Multi-select starts only when photos are loaded; it sets the shared isOnMoreSelect flag
        // and empties any earlier selection.
        if (mPhotoInfoList != null && mPhotoInfoList.size() != 0 && mPhotoInfoList.size() > 0) {
            canRefresh = false;
            CloudAlbumOperationCallback.isOnMoreSelect = true;
            if (CloudAlbumOperationCallback.mIsSelectInfoIds != null && CloudAlbumOperationCallback.mIsSelectInfoIds.size() > 0) {
                CloudAlbumOperationCallback.mIsSelectInfoIds.removeAll(CloudAlbumOperationCallback.mIsSelectInfoIds);
            }

            // The back, more and commit buttons hide while the title slides up and the edit bar
            // slides in from the bottom.
            mBackBtn.setVisibility(View.GONE);
            mMoreBtn.setVisibility(View.GONE);
            mCommitBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_out_leftright)));
            mCommitBtn.setVisibility(View.GONE);
            mInnerTitle.setVisibility(View.GONE);
            mInnerTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_top_up)));
            mInnerButtomEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_bottom_up)));
            mInnerButtomEdit.setVisibility(View.VISIBLE);
            // After 200 ms, the same delay the cancel path uses, the list gets a bottom margin
            // equal to the edit bar's height, pull-down is disabled, and the title returns with
            // the cancel button and a count of zero.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, mInnerButtomEditHeight);
                    mPullToRefreshLayout.setLayoutParams(params);
                    PullToRefreshLayout.setCanPullDown(false);
                    mInnerTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), mInnerPageIdMap.get(mCloudAlbumConfig1.cloudalbum_top_dowm)));
                    mInnerTitle.setVisibility(View.VISIBLE);
                    mCancelbtn.setVisibility(View.VISIBLE);
                    mCenterTitle.setText("已选择0张");
                }
            }, 200);
        }
    }

}
