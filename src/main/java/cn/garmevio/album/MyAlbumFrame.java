/*
 * Shows the user's locally stored album in a list grouped by calendar day, with paging,
 * multi-select, delete and export, a passcode gate, and upload and sync with a server. The
 * constructor inflates the views and then either shows the passcode pad or calls openAlbumView.
 * Each load or refresh runs GetPhotoTask, which slices the database photo list on a worker thread;
 * parseImageData then groups the rows into MyAlbumItem days for MyAlbumAdapter and rebuilds
 * FaceChatAlbumPage.sPhotoInfos. Uploads from the system picker are copied, inserted and, on
 * Wi-Fi, pushed by SynchronyTask and TransportImgs under the static isSynchrony flag, which
 * startSynchrony takes and synchronyCompleted clears. clearFrame has to run before the frame is
 * dropped, because it cancels the tasks and unregisters the listeners that the constructor
 * registered.
 */
package cn.garmevio.album;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.album.adapter.MyAlbumAdapter;
import cn.garmevio.album.model.MyAlbumItem;
import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.service.DownloadVideoService;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.album.utils.FileUtils;
import cn.garmevio.album.utils.GestureListener;
import cn.garmevio.album.view.AlbumCodeView;
import cn.garmevio.album.view.AlbumConfirmPWFrame;
import cn.garmevio.album.view.MyAlbumEmptyLayout;
import cn.garmevio.album.view.TransportCircle;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.SettingInfoMgr;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.NetworkMonitor;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialogV1;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poco.photedatabaselib2016.info.Action;
import poco.photedatabaselib2016.info.Photo;

public class MyAlbumFrame extends FrameLayout implements FaceChatAlbumPage.FrameCallBack, AlbumCodeView.OnAlbumCodeInputFinish{

    /**
     * Mode value used while the system photo picker tab is shown; changeTab sets it when leaving
     * tab 0.
     */
    private static final int ALBUMS = 3;

    private static final int SELECT = 1; // 选取图片

    private static final int NORMAL = 0;

    private static final int PASSWORD = 2; // 设置/输入密码

    /**
     * Page size sent to the photo list API. SynchronyTask also compares the returned array length
     * with it to decide whether a local row missing from the server list may be deleted.
     */
    private static final int PAGE_COUNT = 1000; // 单页图片数量

    /**
     * Rows read from the database per load-more step; also the smallest mCurrentCount a refresh
     * uses, and the count below which scroll paging never starts.
     */
    private static final int LOCAL_PAGE_COUNT = 20; // 本地图片读取数量

    private SwipeRefreshLayout mRefreshLayout; // 底层刷新控件

    private SwipeRefreshLayout mEmptyLayout; // 当列表为空时显示

    private ListView mListView;

    private TextView mTitleText; // 标题

    private View mAppBar;

    private View mBottomBar; // 底部按钮

    /**
     * Picker view that is shown in place of the list while the system tab is active.
     */
    private SystemPhotoFrame mPhotoPicker; // 系统相册

    private ImageView mAlbumImage;

    private ImageView mSystemImage;

    private TextView mAlbumText;

    private TextView mSystemText;

    /**
     * Day groups shown by the adapter. mDateList stays parallel to it: mDateList.get(i) is the
     * yyyyMMdd key of mItems.get(i), and parseImageData adds and removes both together.
     */
    private List<MyAlbumItem> mItems = new ArrayList<>();

    private List<String> mDateList = new ArrayList<>();

    // 相册列表适配器
    private MyAlbumAdapter mAlbumAdapter;

    // 当前模式 NORMAL-普通模式 SELECT-选择模式 PASSWORD-密码界面 ALBUMS-系统相册
    private int mMode = NORMAL;

    /**
     * 0 while the album tab is active, 1 while the system picker tab is active; changeTab acts
     * only when this value changes.
     */
    private int mCurrentTab = 0;

    /**
     * Notified by changeTab with the new tab index; emptied by clearFrame.
     */
    private List<OnTabClickListener> mOnTabClickListeners = new ArrayList<>();

    private ViewStub mViewStub;

    private View mAlbumTipLayout;

    /**
     * True only after hasSelectImg(true); the import button ignores clicks while it is false.
     */
    private boolean mImportSelect = false;

    private View mImportBar;

    private View mImportButton;

    private TextView mImportText;

    private ImageView mImportImage;

    private OnImportListener mOnImportListener;

    private MyAlbumEmptyLayout mEmptyView;

    /**
     * Number of database rows currently loaded. GetPhotoTask receives it as a row count on a
     * refresh and as the start offset on a load-more, and its onPostExecute sets it again from the
     * rows it returned.
     */
    private int mCurrentCount = 0;

    /**
     * isLoading and isRefreshing keep a load-more and a refresh from running at once, since both
     * rebuild mItems from a GetPhotoTask.
     */
    private boolean isLoading = false; // 加载更多中

    /**
     * Set once a page comes back short; it blocks scrollListViewEnd until UploadTask resets it
     * after new photos are inserted.
     */
    private boolean isLoadingFinished = false; // 加载更多完成标识

    private boolean isRefreshing = false;

    private View mFooterView;

    /**
     * Non-selectable footer with the loading indicator, made visible when a load-more starts.
     */
    private View mLoadView;

    private FrameLayout mContainer;

    /**
     * Frame animation taken from mDownloadAnim, shown while a sync is in progress.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * Written on every onScroll and read when the scroll state changes, so paging starts only
     * after the user scrolls near the end.
     */
    private boolean mEndVisible = false; // 是否滑到底部

    /**
     * Each network change calls update(), which starts a sync only when Wi-Fi is connected.
     */
    private NetworkMonitor.NetworkListener mNetworkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(int networkType) {
            update();
        }
    };

    /**
     * Callbacks from TransportImgs. The completion callbacks clear the sync flag only once every
     * upload, download and video queue is empty, and each single download triggers refresh() so
     * the new file appears in the list.
     */
    private TransportImgs.ISynchrony mSynchrony = new TransportImgs.ISynchrony() {
        @Override
        public void onUploadCompleted() {
            if(isSynchronyCompleted()){
                synchronyCompleted();
            }
        }

        @Override
        public void onDownload(String fileName, String url) {
            refresh();
        }

        @Override
        public void onDownloadCompleted() {
            if(isSynchronyCompleted()){
                synchronyCompleted();
            }
        }
    };

    private ImageView mDeleteImage;
    private ImageView mDownloadImage;

    private LocalBroadcastManager mBroadcastManager;
    private DownloadVideoReceiver mReceiver;

    /**
     * Shared TransportImgs instance that holds the upload and download queues checked by
     * isSynchronyCompleted.
     */
    private TransportImgs mTransportImgs;

    private ProgressDialog mProgressDialog;

    /**
     * Upload progress dialog; it is replaced on each upload, and its circle is nulled when the
     * dialog closes so late progress updates skip it.
     */
    private AlertDialogV1 mTransportDialog;

    private TransportCircle mTransportCircle;

    /**
     * Reused by both dialogs for their content size.
     */
    private LinearLayout.LayoutParams mParams;

    private String mSavePhotoPath; // 保存相册图片的文件夹

    private String mSaveVideoThumbPath; // 本地视频封面保存文件夹

    /**
     * Set by the private constructor and cleared by clearFrame.
     */
    public static MyAlbumFrame sInstance;

    /**
     * 相册同步状态标识，同步进行中时不再重复触发同步
     */
    public static volatile boolean isSynchrony = false;

    private View mSelectTopBar;

    private View mSelectBottomBar;

    private TextView mSelectTitle;

    private TextView mSelectAllText;

    /**
     * Only route to the private constructor that inflates and wires the frame.
     */
    public static MyAlbumFrame newInstance(Context context){
        return new MyAlbumFrame(context);
    }

    private Context mContext;

    private  AlbumConfirmPWFrame mConfirmPWFrame;

    private GestureListener gestureListener;

    private View mHeaderView;

    private View mChoiceView;

    /**
     * Inflates nothing and leaves mContext and every view field unset; only the private
     * constructor wires the frame.
     */
    public MyAlbumFrame(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private MyAlbumFrame(Context context){
        super(context);
        // mContext has to be set before initViews, which inflates the layout and builds dialogs
        // with it.
        mContext = context;
        // callback is a field initializer, so it is already assigned when the constructor body
        // runs.
        gestureListener = new GestureListener(getContext(), callback);
        initViews();
        sInstance = this;
        mSavePhotoPath = DatabaseUtils.PHOTO_DIR;
        mSaveVideoThumbPath = DatabaseUtils.VIDEO_THUMB;
        // Runs after initViews has fetched mTransportImgs. If transfers from an earlier session
        // are still queued, the flag starts true, so startSynchrony refuses a second sync until
        // they finish.
        isSynchrony = !isSynchronyCompleted();
        NetworkMonitor.getInstance().addNetworkListener(mNetworkListener);
        mBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mReceiver = new DownloadVideoReceiver();
        // Receives the status broadcasts sent for downloaded videos; clearFrame unregisters this
        // receiver.
        IntentFilter intentFilter = new IntentFilter("cn.garmevio.album.service.callback");
        mBroadcastManager.registerReceiver(mReceiver , intentFilter);
    }

    private void initViews(){
        LayoutInflater.from(mContext).inflate(R.layout.facechat_album_my_album_frame, this, true);
        // 相册列表刷新
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off until cancelSelect enables it; select disables it again.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ffd600"));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // 空相册刷新
        mEmptyLayout = (SwipeRefreshLayout)findViewById(R.id.empty_layout);
        mEmptyLayout.setEnabled(false);
        mEmptyLayout.setColorSchemeColors(Color.parseColor("#ffd600"));
        mEmptyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mListView = (ListView)findViewById(R.id.listView);
        // 设置滑动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the end was in view and at least one full local
                // page is already shown, so a list shorter than 20 rows never pages.
                if(mEndVisible && mCurrentCount >= LOCAL_PAGE_COUNT){
                    scrollListViewEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts header and footers in the total. With firstVisibleItem 10,
                // visibleItemCount 8 and totalItemCount 20, 18 >= 18 marks the end as visible.
                mEndVisible = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 2);
            }
        });

        mAppBar = findViewById(R.id.app_bar);
        mBottomBar = findViewById(R.id.bottom_bar);

        mImportBar = findViewById(R.id.bottom_import_bar);

        mImportButton = findViewById(R.id.fl_import);
        mImportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnImportListener != null && mImportSelect){
                    mOnImportListener.onImportClick();
                }
            }
        });

        mImportText = (TextView)findViewById(R.id.tv_import1);

        mImportImage = (ImageView)findViewById(R.id.iv_import1);
        // 相册列表返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a new passcode is being set (type 0) the back arrow only closes the pad;
                // in any other state it tears the frame down and returns through the page's site.
                if(mMode == PASSWORD && mAlbumCodeType == 0){
                    mMode = NORMAL;
                    closeAlbumCodeView();
                    showTip();
                }else{
                    clearFrame();
                    FaceChatAlbumPage.sInstance.mSite.onReturn(null);
                }
            }
        });

        // 底部栏选择按钮
        mChoiceView = findViewById(R.id.tv_choice);
        mChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        // 在空相册时隐藏
        mChoiceView.setVisibility(View.GONE);

        // 底部栏相册标签
        findViewById(R.id.tab_album).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the picker to the album; the tip is shown again only in NORMAL
                // mode.
                closePhotoPicker();
                showAppBar();
                if(mMode == NORMAL){
                    showTip();
                }
            }
        });

        findViewById(R.id.tab_system).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgs();
            }
        });

        mPhotoPicker = (SystemPhotoFrame)findViewById(R.id.photo_picker);
        HashMap<String, Object> params = new HashMap<>();
        params.put("max", 20);
        mPhotoPicker.setParams(params);

        mTitleText = (TextView)findViewById(R.id.tv_title);

        mAlbumImage = (ImageView)findViewById(R.id.iv_album);

        mAlbumText = (TextView)findViewById(R.id.tv_album);

        mSystemImage = (ImageView)findViewById(R.id.iv_system);

        mSystemText = (TextView)findViewById(R.id.tv_system);

        mSelectTopBar = findViewById(R.id.select_top_bar);

        mSelectBottomBar = findViewById(R.id.select_bottom_bar);

        mSelectAllText = (TextView)findViewById(R.id.tv_select_all);
        mSelectAllText.setVisibility(GONE);
        mSelectAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

        findViewById(R.id.tv_select_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelect();
            }
        });

        mSelectTitle = (TextView)findViewById(R.id.tv_select_title);

        mDeleteImage = (ImageView)findViewById(R.id.iv_delete);
        mDeleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete and save both do nothing while the selection is empty.
                if(mAlbumAdapter.getSelectCount() != 0){
                    delete();
                }
            }
        });

        mDownloadImage = (ImageView)findViewById(R.id.iv_download);
        mDownloadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAlbumAdapter.getSelectCount() != 0){
                    // export reads the selection from the adapter before cancelSelect clears it,
                    // so this order has to stay.
                    export();
                    cancelSelect();
                }
            }
        });

        // The frame receives entered codes through onCodeFinish.
        mAlbumCodeView = (AlbumCodeView)findViewById(R.id.album_code_view);
        mAlbumCodeView.setOnAlbumCodeInputListener(this);

        // The header is added here, before parseImageData first sets the adapter; a tap on it
        // opens the picker like the system tab.
        mHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.facechat_album_layout_header, mListView, false);
        mHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgs();
            }
        });
        mListView.addHeaderView(mHeaderView);

        mEmptyView = (MyAlbumEmptyLayout)findViewById(R.id.empty_view);
        // 去添加图片
        mEmptyView.importPhotosToServer(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgs();
            }
        });
        // 去拍照
        mEmptyView.takePhotos(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the take-photo tap through both statistics services before closing the
                // story page.
                TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_我的相册);
                StatService.onEvent(mContext, String.valueOf(getResources()
                        .getInteger(R.integer.拍摄_图片消息_返回镜头页_我的相册)),
                        getResources()
                                .getString(R.string.拍摄_图片消息_返回镜头页_我的相册));

                FaceChatAlbumPage.sInstance.mSite.closeStory();
            }
        });
        // 第一次进入相册设置密码
        mEmptyView.setAlbumPasswordForPrimacy(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 means a new passcode is being set; onCodeFinish then opens the confirm
                // frame instead of checking the stored code.
                mAlbumCodeType = 0;
                openAlbumCodeView();
                mTitleText.setText("设置故事密码");
            }
        });

        mViewStub = (ViewStub)findViewById(R.id.album_tip);

        // Used only by ExportTask; it cannot be cancelled, so it stays up until the export
        // finishes.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);

        mTransportImgs = TransportImgs.getInstance(mContext);
        // Routes TransportImgs callbacks to this frame until clearFrame passes null.
        mTransportImgs.setSynchrony(mSynchrony);

        mContainer = (FrameLayout)findViewById(R.id.container);

        mDownloadAnim = (ImageView)findViewById(R.id.iv_download_anim);
        // The layout's image has to hold an AnimationDrawable, otherwise this cast fails.
        mAnimationDrawable = (AnimationDrawable) mDownloadAnim.getDrawable();

        // Has to run first, because it sets mShouldShowAlbumCode and isSecretAlbumOn, which the
        // next check and onCodeFinish read.
        validateShowAlbumCodeOrNot();

        // The pad opens in verify mode (type 1) only when a passcode is stored, the lock tag is
        // on, and the time rule asks for it; otherwise the album loads at once.
        if (validateIsSettingCode() && mShouldShowAlbumCode) {
            //如果已经设置了密码，则默认显示相册的密码界面
            mAlbumCodeType = 1;
            openAlbumCodeView();
        }else {
            //没有设置或者密码尚在有效期内，则默认打开相册主界面
            openAlbumView();

        }

    }

    /**
     * back() consults this listener once and then drops it.
     */
    public void setOnBackListener(OnBackListener onBackListener){
        mOnBackListener = onBackListener;
    }

    /**
     * Without an active passcode, adds the set-passcode footer once and keeps it. With an active
     * passcode, an existing footer is removed, the pad switches to verify mode and the empty-view
     * hint is hidden. The loading footer is added once, not selectable, and starts hidden.
     */
    private void addFooterView(){
        boolean isSettingCode = validateIsSettingCode();
        if (!isSettingCode) {
            if(mFooterView == null){
                mFooterView = LayoutInflater.from(mContext).inflate(
                        R.layout.facechat_album_layout_footer, mListView, false);
                mFooterView.findViewById(R.id.album_code).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mMode != SELECT){
                            mAlbumCodeType = 0;
                            openAlbumCodeView();
                            mTitleText.setText("设置故事密码");
                        }
                    }
                });

                mListView.addFooterView(mFooterView);
            }
        }else if (mFooterView != null) {
            mAlbumCodeType = 1;
            mListView.removeFooterView(mFooterView);
            mEmptyView.setSecretAlbumIndicationVisibility(View.GONE);
        }

        if(mLoadView == null){
            mLoadView = LayoutInflater.from(mContext).inflate(R.layout.facechat_cloud_layout_footer, mListView, false);
            mListView.addFooterView(mLoadView, null, false);
            mLoadView.setVisibility(GONE);
        }
    }

    /**
     * A load-more is refused once the list is complete or while another GetPhotoTask is running.
     */
    private void scrollListViewEnd(){
        // 当前列表已显示所有图片并不再有新的图片需要加载
        if(isLoadingFinished || isLoading || isRefreshing){
            return;
        }
        // Set before execute because GetPhotoTask reads isLoading in doInBackground to pick the
        // paging branch; mCurrentCount is passed as the offset.
        isLoading = true;
        mLoadView.setVisibility(VISIBLE);
        mGetPhotoTask = new GetPhotoTask();
        mGetPhotoTask.execute(mCurrentCount);
    }

    /**
     * Caches the stored code in mLocalAlbumCode for onCodeFinish. Returns true only when that code
     * is non-empty and not "0" and the lock tag equals "1"; a missing lock tag counts as off.
     */
    private boolean validateIsSettingCode() {
        mLocalAlbumCode = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_CODE);
        String albumLockStatus = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_LOCK);
        mIsAlbumLockOn = albumLockStatus != null && albumLockStatus.equals("1");
        if (!TextUtils.isEmpty(mLocalAlbumCode) && !mLocalAlbumCode.equals("0") && mIsAlbumLockOn) {
            return true;
        } else {
            return false;
        }
    }

    private boolean mIsAlbumLockOn;
    private boolean mShouldShowAlbumCode;
    private String mLocalAlbumCode;
    /**
     * Last code entered on the pad.
     */
    private String mAlbumCode;

    /**
     * With the lock on, the time rule decides whether the pad is shown; with it off, the pad is
     * skipped. isSecretAlbumOn mirrors the lock tag in both cases.
     */
    private void validateShowAlbumCodeOrNot() {
        boolean isAlbumLock = "1".equals(FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_LOCK));
        if (isAlbumLock) {
            boolean showPassWordOrNot = showPasscodeViewAccordingToPreference();
            mShouldShowAlbumCode = (showPassWordOrNot) ? true : false;
            isSecretAlbumOn=true;
        } else {
            mShouldShowAlbumCode = false ;
            isSecretAlbumOn=false;
        }
    }

    /**
     * Controls whether a successful verification records the start of the next time window.
     */
    private boolean isSecretAlbumOn;

    /**
     * 展示相册密码设置tip
     */
    private void showTip(){
        if(mAlbumTipLayout != null && mAlbumTipLayout.getVisibility() != VISIBLE){
            mAlbumTipLayout.setVisibility(View.VISIBLE);
            return;
        }
        String isFirstTip = null ;
        isFirstTip = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_TIP);

        if(isFirstTip == null){
            FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_TIP, "true");
            mAlbumTipLayout = mViewStub.inflate();
            mAlbumTipLayout.setClickable(true);
            mAlbumTipLayout.findViewById(R.id.iv_album_tip_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlbumTipLayout.setVisibility(View.GONE);
                    // Nulled so later showTip calls cannot show it again; the stored tag then
                    // keeps it from being inflated again.
                    mAlbumTipLayout = null;
                }
            });
        }
    }

    private void closeTip(){
        if(mAlbumTipLayout != null){
            if(mAlbumTipLayout.getVisibility() == VISIBLE){
                mAlbumTipLayout.setVisibility(View.GONE);
            }
        }
    }

    private AlbumCodeView mAlbumCodeView;

    /**
     * Switches to PASSWORD mode and clears earlier input; the choice button stays hidden while the
     * pad is up.
     */
    public void openAlbumCodeView() {
        closeTip();
        mMode = PASSWORD;
        mAlbumCodeView.clearPasswordSelectState();
        mChoiceView.setVisibility(GONE);
        mAlbumCodeView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the title and shows the choice button only when there are items. In verify mode
     * (type 1) the pad stays visible, so callers set type 0 first when they want it gone.
     */
    private void closeAlbumCodeView() {

        mTitleText.setText("故事");
        if (!mItems.isEmpty()) {
            mChoiceView.setVisibility(View.VISIBLE);
        }

        // 仅设置密码时可以关闭键盘
        if (mAlbumCodeType == 0) {
            mAlbumCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the groups and reloads. mCurrentCount starts at 0, so the first call reads 20 rows; a
     * second call after a passcode check would read 40, because the count is added rather than
     * reset.
     */
    private void openAlbumView(){
        mMode = NORMAL;
        mDateList.clear();
        mItems.clear();
        closeAlbumCodeView();
        addFooterView();
        showTip();
        // Shows the transfer animation if a sync was already running when the album opened.
        if(isSynchrony){
            if(mDownloadAnim.getVisibility() != VISIBLE){
                mDownloadAnim.setVisibility(VISIBLE);
            }

            if(!mAnimationDrawable.isRunning()){
                mAnimationDrawable.start();
            }
        }
        mCurrentCount += LOCAL_PAGE_COUNT;
        mGetPhotoTask = new GetPhotoTask();
        mGetPhotoTask.execute(mCurrentCount);
    }


    /**
     * 0 while a new passcode is set, 1 while the stored passcode is verified; addFooterView and
     * onCodeFinish switch it.
     */
    private int mAlbumCodeType;

    public void setmAlbumCodeType(int type) {
        mAlbumCodeType = type;
    }

    /**
     * In verify mode a wrong code clears the pad with a vibration and a toast. A right code opens
     * the album and stores the verification time and the enter flag. In set mode the code is
     * handed to a confirm frame shown on top of the pad.
     */
    @Override
    public void onCodeFinish(String code) {
        mAlbumCode = code;
        //处理本地密码验证
        if (mAlbumCodeType == 1) {
            //输入为空，不处理
            if((StrUtils.isEmpty(mAlbumCode)) || (StrUtils.isEmpty(mLocalAlbumCode))){
                return;
            }

            if(!(code.equals(mLocalAlbumCode))){
                mAlbumCodeView.clearPasswordAndVibrate();
                ToastUtils.showToast(mContext,"密码错误");
            }else{
                // Type is set to 0 before openAlbumView so that closeAlbumCodeView hides the pad.
                mAlbumCodeType = 0;
                openAlbumView();
                if(isSecretAlbumOn) {
                    // Stores the start of the window that showPasscodeViewAccordingToPreference
                    // compares with; this happens only while the lock is on.
                    FCTagMgr.SetTagValue(mContext, FCTags.Album_PW_LIMIT_BEGIN, String.valueOf(System.currentTimeMillis()));
                    FCTagMgr.Save(mContext);
                }
                // Writing "false" means the next entry does not force the pad under the "every"
                // and timed rules.
                FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_VERIFY_TYPE_WHEN_ENTER_APP, "false");
                FCTagMgr.Save(mContext);
                }
        }
        //否则需要跳转到确定密码界面
        else if (mAlbumCodeType == 0) {

            // The confirm frame removes itself in onBack. On success, closeAlbumCodeView runs
            // while the type is still 0, so the pad hides before addFooterView re-reads the tags
            // and may switch the type to 1.
            mConfirmPWFrame = new AlbumConfirmPWFrame(mContext, mAlbumCode, new AlbumConfirmPWFrame.IBackListener() {
                @Override
                public void onBack(boolean result) {
                    mConfirmPWFrame = null;
                    mContainer.removeAllViews();

                    mContainer.setVisibility(GONE);

                    if(result){
                        // 设置密码
                        closeAlbumCodeView();
                        addFooterView();
                        showTip();
                    }else{
                        // On a failed or cancelled confirmation the pad is cleared for a new first
                        // entry.
                        mAlbumCodeView.clearPasswordSelectState();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mContainer.addView(mConfirmPWFrame, params);
            mContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds the task so clearFrame can cancel it.
     */
    private void onUpload(String[] imgs){
        mUploadTask = new UploadTask(imgs);
        mUploadTask.execute();
    }

    public interface OnImportListener{
        void onImportClick();
    }

    private void uploadImgs(){
        closeTip();
        openPhotoPicker();
    }

    /**
     * Expects the picked paths as a String[] under "imgs"; null or empty params and an empty array
     * only close the picker.
     */
    public void onUploadBack(HashMap<String, Object> params){
        closePhotoPicker();
        showTip();
        if(params != null && params.size() > 0){
            String[] imgs = (String[])params.get("imgs");
            if(imgs.length == 0){
                return;
            }
            onUpload(imgs);
        }
    }

    /**
     * Single-file variant that wraps the path in a one-element array.
     */
    public void onUploadImage(String imgPath){
        closePhotoPicker();
        showAppBar();
        showTip();
        String[] array = new String[1];
        array[0] = imgPath;
        onUpload(array);
    }

    /**
     * Leaving tab 0 sets ALBUMS mode whatever mode was active, including PASSWORD; returning to
     * tab 0 sets NORMAL. On return with the pad visible, the title follows the pad type and any
     * type other than 1 becomes 0. Listeners get the new tab before mCurrentTab changes.
     */
    private void changeTab(int tab){
        if(mCurrentTab != tab){
            if(mCurrentTab == 0){
                mMode = ALBUMS;
                mAlbumImage.setImageResource(R.drawable.facechat_album_album_default);
                mAlbumText.setTextColor(Color.parseColor("#bababa"));
                mSystemImage.setImageResource(R.drawable.facechat_album_system_hover);
                mSystemText.setTextColor(Color.parseColor("#ffd600"));
            }else if(mCurrentTab == 1){
                mMode = NORMAL;

                mSystemImage.setImageResource(R.drawable.facechat_album_system_default);
                mSystemText.setTextColor(Color.parseColor("#bababa"));
                mAlbumImage.setImageResource(R.drawable.facechat_album_album_hover);
                mAlbumText.setTextColor(Color.parseColor("#ffd600"));
                if(mAlbumCodeView.getVisibility() == VISIBLE){
                    mAlbumCodeView.clearPasswordSelectState();
                    if(mAlbumCodeType == 1){
                        mTitleText.setText("故事");
                    }else{
                        mTitleText.setText("设置故事密码");
                        mAlbumCodeType = 0;
                    }
                }
            }

            for (OnTabClickListener onTabClickListener : mOnTabClickListeners) {
                onTabClickListener.onTabClick(tab);
            }
            mCurrentTab = tab;
        }
    }

    public interface OnTabClickListener{
        void onTabClick(int position);
    }

    /**
     * Each time it appears, the import button starts in its unselected state.
     */
    public void showImportBar(){
        if(mImportBar.getVisibility() != VISIBLE){
            mImportBar.setVisibility(VISIBLE);
            hasSelectImg(false);
        }
    }

    public void hideImportBar(){
        if(mImportBar.getVisibility() != INVISIBLE){
            mImportBar.setVisibility(INVISIBLE);
            mBottomBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Swaps the button's drawables and text color and gates the import click through
     * mImportSelect.
     */
    public void hasSelectImg(boolean has){
        mImportSelect = has;
        if(has){
            mImportImage.setImageResource(R.drawable.facechat_album_import_arrow2);
            mImportText.setTextColor(Color.WHITE);
            mImportButton.setBackgroundResource(R.drawable.facechat_album_import_hover);
        }else{
            mImportImage.setImageResource(R.drawable.facechat_album_import_arrow);
            mImportText.setTextColor(Color.parseColor("#cecece"));
            mImportButton.setBackgroundResource(R.drawable.facechat_album_import_default);
        }
    }

    public void setOnImportListener(OnImportListener onImportListener){
        mOnImportListener = onImportListener;
    }

    public void addOnTabClickListener(OnTabClickListener onTabClickListener){
        mOnTabClickListeners.add(onTabClickListener);
    }

    public void removeOnTabClickListener(OnTabClickListener onTabClickListener){
        mOnTabClickListeners.remove(onTabClickListener);
    }

    public void hideAppBar(){
        if(mAppBar.getVisibility() != GONE){
            mAppBar.setVisibility(GONE);
        }
    }

    public void showAppBar(){
        if(mAppBar.getVisibility() != VISIBLE){
            mAppBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides both list layouts and the transfer animation, leaves select mode first so the adapter
     * is back in NORMAL, then switches to tab 1.
     */
    private void openPhotoPicker(){
        mTitleText.setText("系统相册");
        mChoiceView.setVisibility(GONE);
        mDownloadAnim.setVisibility(GONE);
        mPhotoPicker.setVisibility(VISIBLE);
        mRefreshLayout.setVisibility(GONE);
        mEmptyLayout.setVisibility(GONE);
        if(mMode == SELECT){
            cancelSelect();
        }
        changeTab(1);
    }

    /**
     * The transfer animation is shown again only while transfers are pending, and the empty layout
     * only when there are no items.
     */
    private void closePhotoPicker(){
        closeAlbumCodeView();
        mPhotoPicker.setVisibility(GONE);
        if(!isSynchronyCompleted()){
            mDownloadAnim.setVisibility(VISIBLE);
        }
        mRefreshLayout.setVisibility(VISIBLE);
        if(mItems.isEmpty()){
            mEmptyLayout.setVisibility(VISIBLE);
        }
        changeTab(0);
    }

    private UploadTask mUploadTask;

    private ImageView mDownloadAnim;

    /**
     * Copies the picked files into the album folder, inserts them as database rows and, on Wi-Fi,
     * starts an upload sync; it then refreshes the list. Each path in the array is replaced by the
     * path of its copy.
     */
    private class UploadTask extends AsyncTask<Void, Integer, Void>{

        private String[] paths;

        private UploadTask(String[] paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's circle is sized to the number of files.
            showTransportDialog(paths.length);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mTransportCircle != null) {
                mTransportCircle.addProgress(100);
                mTransportCircle.setCompleteCount(values[0]);
            }
            if(values[0] == paths.length){
                mTransportDialog.dismiss();
                mTransportCircle = null;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Walks from the last path to the first. publishProgress(length - i) gives 1, 2, 3 for
            // three paths (i = 2, 1, 0), so the last update equals paths.length.
            for (int i = paths.length - 1; i >= 0;i--) {
                File img = new File(paths[i]);
                paths[i] = FileUtils.copyFile(mSavePhotoPath, img, img.getName(),
                        "jpg", true);
                publishProgress(paths.length-i);
            }

            List<Photo> photos = new ArrayList<>();
            for (String path : paths) {
                Photo photo = new Photo();
                photo.setResUri(path);
                // Every row gets the current time, so a batch lands in today's group whatever the
                // files' own dates are.
                photo.setCreateDate(System.currentTimeMillis());
                photos.add(photo);
            }
            int[] ids = DatabaseUtils.insertPhotos(mContext, photos);

            boolean isWifiContected = NetWorkUtils.isWifiContected(mContext);

            // 添加成功时尝试同步到服务器
            if(ids != null && isWifiContected && startSynchrony()){

                synchronyUploadPhoto();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If a sync is running, the transfer animation is shown and started.
            if(isSynchrony && mDownloadAnim != null && mAnimationDrawable != null && !mAnimationDrawable.isRunning()){
                mDownloadAnim.setVisibility(VISIBLE);
                mAnimationDrawable.start();
            }
            // New rows may lie beyond the last page, so paging is allowed again before the
            // refresh.
            isLoadingFinished = false;
            refresh();
        }
    }

    /**
     * Builds a non-cancelable dialog whose cancel button only dismisses it; the upload task is not
     * stopped by it.
     */
    private void showTransportDialog(int count) {
        mTransportDialog = new AlertDialogV1(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.facechat_album_dialog_transport, null);
        View cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTransportDialog.dismiss();
                mTransportCircle = null;
            }
        });
        mTransportCircle = (TransportCircle)view.findViewById(R.id.transport_circle);
        mTransportCircle.setTotalCount(count);
        // Sizes are given in xhdpi pixels and converted by ShareData for the current screen.
        mParams = new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(520), ShareData.PxToDpi_xhdpi(380));
        mTransportDialog.addContentView(view, mParams);
        mTransportDialog.setCancelable(false);
        mTransportDialog.setRadius(ShareData.PxToDpi_xhdpi(32));
        mTransportDialog.show();

    }

    /**
     * Enters SELECT mode, disables pull-to-refresh, slides the bars in and switches the adapter.
     * Each selection change updates the icons and title, and the all/none label compares the count
     * with sPhotoInfos, which parseImageUrl keeps as the flat list of all shown items.
     */
    private void select(){
        mMode = SELECT;
        mRefreshLayout.setEnabled(false);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
        mSelectTopBar.setVisibility(View.VISIBLE);
        mSelectTopBar.startAnimation(animation);

        showBottomBar();

        mAlbumAdapter.setMode(SELECT);

        mAlbumAdapter.setSelectListener(new MyAlbumAdapter.SelectListener() {
            @Override
            public void onChange(int selectCount) {
                haveSelected(selectCount != 0);
                String title = "已选择" + selectCount + "张图片";
                mSelectTitle.setText(title);
                if(selectCount == FaceChatAlbumPage.sPhotoInfos.size()){
                    mSelectAllText.setText("取消全选");
                }else{
                    mSelectAllText.setText("全选");
                }
            }
        });

        mSelectTitle.setText("已选择0张");
        mSelectAllText.setText("全选");
    }

    private void showBottomBar(){
        if(mSelectBottomBar.getVisibility() != VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
            mSelectBottomBar.setVisibility(VISIBLE);
            mSelectBottomBar.startAnimation(animation);
        }
    }

    private void hideBottomBar(){
        if(mSelectBottomBar.getVisibility() == View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSelectBottomBar.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSelectBottomBar.startAnimation(animation);
        }
    }

    private GetPhotoTask mGetPhotoTask;

    /**
     * Runs only in NORMAL mode with no load in flight, so a refresh during select, password or
     * picker mode is dropped. It reloads at least 20 rows and keeps a larger count, so after
     * paging to 60 rows it reloads 60; isLoading stays false, so GetPhotoTask reads from row 0.
     */
    public void refresh(){
        if(!isRefreshing && mMode == NORMAL && !isLoading){
            isRefreshing = true;
            mItems.clear();
            mDateList.clear();
            if(mCurrentCount < LOCAL_PAGE_COUNT){
                mCurrentCount = LOCAL_PAGE_COUNT;
            }
            mGetPhotoTask = new GetPhotoTask();
            mGetPhotoTask.execute(mCurrentCount);
        }
    }

    private void selectAll(){
        String title;
        // Chooses the action by the label text, so the labels set elsewhere have to stay exactly
        // these strings.
        if(mSelectAllText.getText().equals("全选")){
            mAlbumAdapter.selectAll();
            mSelectAllText.setText("取消全选");
            title = "已选择" + FaceChatAlbumPage.sPhotoInfos.size() + "张";
        }else{
            mAlbumAdapter.cancelSelectAll();
            mSelectAllText.setText("全选");
            title = "已选择0张";
        }
        mSelectTitle.setText(title);
    }

    /**
     * Returns to NORMAL mode, enables pull-to-refresh, slides both bars out and clears the
     * adapter's selection.
     */
    private void cancelSelect(){
        mMode = NORMAL;

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectTopBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSelectTopBar.startAnimation(animation);

        mRefreshLayout.setEnabled(true);
        hideBottomBar();
        mAlbumAdapter.cancelSelect();
        mAlbumAdapter.setMode(NORMAL);
    }

    private void haveSelected(boolean selected){
        if(selected){
            mDeleteImage.setImageResource(R.drawable.facechat_album_delete_default);
            mDownloadImage.setImageResource(R.drawable.facechat_album_save_default);
        }else{
            mDeleteImage.setImageResource(R.drawable.facechat_album_delete_disabled);
            mDownloadImage.setImageResource(R.drawable.facechat_album_save_disabled);
        }
    }

    private DeletePhotoTask mDeletePhotoTask;

    /**
     * Shows the selection count in a dimmed confirm dialog; only the delete button calls
     * deleteLocal.
     */
    private void delete(){
        int selectCount = mAlbumAdapter.getSelectCount();
        String message = "确定要从“故事”删除这" + selectCount + "项吗？";
        final AlertDialogV1 dialog = new AlertDialogV1(mContext);

        Window window = dialog.getWindow();
        if(window != null){
            window.setDimAmount(0.3f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.facechat_album_dialog_delete_photo, null);

        TextView messageView = (TextView)view.findViewById(R.id.tv_message);
        View cancelView = view.findViewById(R.id.tv_cancel);
        View deleteView = view.findViewById(R.id.tv_delete);

        messageView.setText(message);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteLocal();
            }
        });
        mParams = new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(540), ShareData.PxToDpi_xhdpi(350));
        dialog.setRadius(ShareData.PxToDpi_xhdpi(32));
        dialog.addContentView(view, mParams);
        dialog.show();
    }

    /**
     * Removes the selected rows by id. cancelSelect has to run before refresh, because refresh
     * does nothing outside NORMAL mode; update then tries a sync when on Wi-Fi.
     */
    private void deleteLocal(){
        DatabaseUtils.deleteLocalPhoto(mContext, mAlbumAdapter.getSelectIdArray());

        cancelSelect();
        refresh();
        update();
    }

    /**
     * Single-row delete; the list reloads only if the frame is in NORMAL mode at that moment.
     */
    public void deleteInBig(int id){
        DatabaseUtils.deleteLocalPhoto(mContext, new int[]{id});

        refresh();
        update();
    }

    public interface OnBackListener{
        boolean onBack();
    }

    private OnBackListener mOnBackListener;

    private ExportTask mExportTask;

    /**
     * Files whose url ends in "mp4" are handed to FileUtils.fileScanVideo on this thread; the
     * other files go to ExportTask. If no image is left, only the folder toast is shown.
     */
    private void export(){
        List<PhotoInfo> photoInfos = mAlbumAdapter.getSelectImages();
        boolean isAllVideo = true;
        List<PhotoInfo> results = new ArrayList<>();
        String saveDir = SettingInfoMgr.GetSettingInfo(mContext).GetPhotoSavePath();
        for (PhotoInfo info : photoInfos) {
            // 视频导出
            if(info.getUrl().endsWith("mp4")){
                FileUtils.fileScanVideo(mContext, saveDir, info.getUrl());
            }else{
                isAllVideo = false;
                results.add(info);
            }
        }

        if(isAllVideo){
            ToastUtils.showToast(mContext, "视频导出在" + saveDir + "/文件夹下");
        }else{
            mExportTask = new ExportTask();
            mExportTask.execute(results.toArray(new PhotoInfo[0]));
        }
    }

    @Override
    public boolean onBackCall() {
        // Returns true when the frame consumed the back press.
        return back();
    }

    private String passwordLimitType;

    /**
     * Handled in order: an open confirm frame is closed; then passcode setting is left; then the
     * one-shot back listener is asked; then select mode is left. If none applies, the frame is
     * torn down and false tells the caller to leave.
     */
    private boolean back(){
        boolean result = true;

        if(mContainer.getVisibility() == VISIBLE){
            mContainer.removeAllViews();
            mContainer.setVisibility(GONE);
            mAlbumCodeView.clearPasswordSelectState();
            result = true;
        }else{
            if(mMode == PASSWORD && mAlbumCodeType == 0){
                mMode = NORMAL;
                closeAlbumCodeView();
                result = true;
            }else{
                result = false;
            if(mOnBackListener != null){
                result = mOnBackListener.onBack();
                mOnBackListener = null;
            }
                if(!result){
                    if(mMode == SELECT){
                        cancelSelect();
                        result = true;
                    }else{
                      clearFrame();
                        result = false;
                    }
                }
            }
        }

        return result;

    }

    /**
     * Stops every running task with interruption, drops listeners and callbacks, unregisters the
     * network listener and the broadcast receiver, clears sInstance and detaches the list from the
     * refresh layout. The frame is not meant to be shown again afterwards.
     */
    private void clearFrame(){
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.clearAnimation();

        if(mGetPhotoTask != null && !mGetPhotoTask.isCancelled()){
            mGetPhotoTask.cancel(true);
        }

        if(mDeletePhotoTask != null && !mDeletePhotoTask.isCancelled()){
            mDeletePhotoTask.cancel(true);
        }

        if(mExportTask != null && !mExportTask.isCancelled()){
            mExportTask.cancel(true);
        }

        if(mUploadTask != null && !mUploadTask.isCancelled()){
            mUploadTask.cancel(true);
        }

        if(mSynchronyTask != null && !mSynchronyTask.isCancelled()){
            mSynchronyTask.cancel(true);
        }

        mGetPhotoTask = null;
        mDeletePhotoTask = null;
        mExportTask = null;
        mUploadTask = null;
        mSynchronyTask = null;

        mOnTabClickListeners.clear();

        mOnImportListener = null;

        if(mPhotoPicker != null){
            mPhotoPicker.onClose();
        }

        // TransportImgs is shared, so its callbacks would otherwise keep calling into this frame.
        mTransportImgs.setSynchrony(null);

        NetworkMonitor.getInstance().removeNetworkListener(mNetworkListener);

        sInstance = null;

        mBroadcastManager.unregisterReceiver(mReceiver);

        mListView.removeHeaderView(mHeaderView);
        if(mFooterView != null){
            mListView.removeFooterView(mFooterView);
        }
        mListView.setAdapter(null);
        mListView.setOnScrollListener(null);
        mRefreshLayout.removeView(mListView);

        // The animation is stopped and released only when it is running.
        if(mAnimationDrawable != null){
            if(mAnimationDrawable.isRunning()){
                mAnimationDrawable.stop();
                mAnimationDrawable = null;
            }
        }

        mDownloadAnim.setVisibility(GONE);
        mDownloadAnim.clearAnimation();

    }

    /**
     * Rebuilds the shared flat photo list from the day groups in display order. A change in size
     * resets the select-all label so it does not keep saying all are selected.
     */
    private void parseImageUrl(){
        int size = FaceChatAlbumPage.sPhotoInfos.size();

        FaceChatAlbumPage.sPhotoInfos.clear();
        for (MyAlbumItem item : mItems) {
            for(int i = 0; i < item.getImages().size(); i++){
                FaceChatAlbumPage.sPhotoInfos.add(item.getImages().get(i));
            }
        }

        if(size != FaceChatAlbumPage.sPhotoInfos.size()){
            mSelectAllText.setText("全选");
        }
    }

    /**
     * Reads every photo row on each run and returns a slice: for a load-more, the rows [count,
     * count + 20); for a refresh, the first min(count, size) rows.
     */
    private class GetPhotoTask extends AsyncTask<Integer, Void, List<Photo>>{

        @Override
        protected List<Photo> doInBackground(Integer... params) {
            List<Photo> out = new ArrayList<>();
            int count = params[0];
            List<Photo> photos = DatabaseUtils.getAllPhotos(mContext);
            if(photos != null){
                if(isLoading){

                    // With 45 rows, offset 20 returns rows 20 to 39, and offset 40 returns rows 40
                    // to 44.
                    if((count + LOCAL_PAGE_COUNT) <= photos.size()){
                        out.addAll(photos.subList(count, count + LOCAL_PAGE_COUNT));
                    }else{
                        out.addAll(photos.subList(count, photos.size()));
                    }
                }else{
                    out.addAll(photos.subList(0, photos.size() > count ? count : photos.size()));
                }
            }
            return out;
        }

        @Override
        protected void onPostExecute(List<Photo> photos) {
            // A short page ends paging. A load-more that returns 5 rows sets the flag, and so does
            // a refresh that returns 15 rows while 20 were asked for.
            if(isLoading && photos.size() < LOCAL_PAGE_COUNT){
                isLoadingFinished = true;
            }else if(!isLoading && photos.size() < mCurrentCount){
                isLoadingFinished = true;
            }

            if(isLoading){
                // A load-more adds the page to the count; a refresh sets the count to the rows
                // returned, so after a refresh of 20 that returns 15 the count is 15.
                mCurrentCount = mCurrentCount + photos.size();
            }else{
                mCurrentCount = photos.size();
            }

            parseImageData(photos);
        }
    }

    /**
     * Adds each row to the group for its local creation day, making a new group for a new day key.
     * Videos keep a place only if getVideoInfo validates them. Afterwards the adapter is created
     * once or notified, the shared list is rebuilt, the refresh spinners stop, and the empty
     * layout or the choice button is shown.
     */
    private void parseImageData(List<Photo> photos){
        if(photos != null && !photos.isEmpty()){
            for (Photo photo : photos) {
                int id = photo.getId();
                String url = photo.getResUri();
                String date = getAddDate(photo.getCreateDate());
                MyAlbumItem item;
                int index;
                if((index = mDateList.indexOf(date)) == -1){
                    item = new MyAlbumItem();
                    mDateList.add(date);
                    mItems.add(item);
                }else{
                    item = mItems.get(index);
                }

                item.setDate(formatDate(date));

                if(item.getImages() == null){
                    item.setImages(new ArrayList<PhotoInfo>());
                }

                PhotoInfo info = new PhotoInfo();
                info.setId(String.valueOf(id));
                info.setCoverUrl(url);
                // Size of the file in bytes, or 0 when it is missing.
                long volume = getPhotoVolume(url);
                info.setVolume(String.valueOf(volume));
                info.setBigUrl(url);
                info.setUrl(url);
                // Only urls ending in ".mp4" are treated as video; all others are added as images
                // without a check.
                if(url.endsWith(".mp4")){
                    info.setVideo(true);
                    //获取视频帧解析视频长度
                    try {
                        if(getVideoInfo(info)) {
                            item.getImages().add(info);
                        }else{
                            // A failed video removes its group only if the group is still empty,
                            // so earlier items of that day stay. remove(date) drops the same index
                            // as the group, which keeps the two lists aligned.
                            if(item.getImages().isEmpty()){
                                mItems.remove(item);
                                mDateList.remove(date);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if(item.getImages().isEmpty()){
                            mItems.remove(item);
                            mDateList.remove(date);
                        }
                    }
                }else{
                    item.getImages().add(info);
                }
            }

            // The adapter is built on the first non-empty batch and shares mItems, so later
            // changes reach it through notifyDataSetChanged.
            if(mAlbumAdapter == null){
                mAlbumAdapter = new MyAlbumAdapter(mContext, mItems);
                mListView.setAdapter(mAlbumAdapter);
                mAlbumAdapter.setLongClickListener(new MyAlbumAdapter.LongClickListener() {
                    @Override
                    public void onLongClick() {
                        select();
                    }
                });
            }
        }

        if(mAlbumAdapter != null){
            mAlbumAdapter.notifyDataSetChanged(mItems);
        }

        parseImageUrl();

        mRefreshLayout.setRefreshing(false);
        isRefreshing = false;
        mEmptyLayout.setRefreshing(false);
        // The empty layout is also shown while the passcode pad is not GONE. The hint about the
        // secret album appears only when no passcode is in effect.
        if(mItems.isEmpty() || mAlbumCodeView.getVisibility() != GONE){
            mChoiceView.setVisibility(GONE);
            mEmptyLayout.setVisibility(VISIBLE);
            if (!validateIsSettingCode()) {
                mEmptyView.setSecretAlbumIndicationVisibility(View.VISIBLE);
            }
        }else{
            mChoiceView.setVisibility(VISIBLE);
            mEmptyLayout.setVisibility(GONE);
        }

        // The loading footer is hidden only once no more pages remain.
        if(isLoadingFinished && mLoadView != null){
            mLoadView.setVisibility(GONE);
        }

        // Cleared last, so a scroll during parsing cannot start another page.
        isLoading = false;
    }

    @NonNull
    private String formatDate(String s) {
        // Expects the eight-character key from getAddDate and turns yyyyMMdd into yyyy年MM月dd日; a
        // shorter string would throw here.
        return s.substring(0, 4) + "年" + s.substring(4, 6) + "月" +  s.substring(6) + "日";
    }

    private String getAddDate(long time){
        // Uses the default locale and time zone, so rows are grouped by local calendar day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(new Date(time));
    }

    private long getPhotoVolume(String path) {
        long volume = 0L;
        File file = new File(path);
        if(file.exists() && file.isFile()){
            volume = file.length();
        }
        return volume;
    }

    /**
     * Sends a delete request for the given server photos whose file names appear in the local
     * delete records. The ids are joined by commas, and the records are cleared only on a 200
     * reply.
     */
    private class DeletePhotoTask extends AsyncTask<PhotoInfo, Void, String>{

        @Override
        protected String doInBackground(PhotoInfo... params) {
            List<String> serverNames = DatabaseUtils.getLocalDeletePhotoName(mContext);
            if(serverNames != null && !serverNames.isEmpty()){
                StringBuilder builder = new StringBuilder();
                for (PhotoInfo param : params) {
                    if(serverNames.contains(FileUtils.getNameFromUrl(param.getUrl()))){
                        builder.append(param.getId());
                        builder.append(",");
                    }
                }

                if(!builder.toString().isEmpty()){
                    // Drops the trailing comma, so ids 12 and 15 become "12,15".
                    builder.deleteCharAt(builder.length() - 1);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", FaceChatAlbumPage.mUserId);
                        jsonObject.put("access_token", FaceChatAlbumPage.mAccessToken);
                        jsonObject.put("photo_ids", builder.toString());
                        jsonObject.put("act_user_id", FaceChatAlbumPage.mUserId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    FCBizConfig config = FCBizConfig.getInstance();
                    return ServerJsonUtil.post(config.getDeletePhotoApi(), config.getApiVer(), config.getAppName(), jsonObject);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null result, returned when nothing matched, throws inside the try and is only
                // logged, so the records stay.
                JSONObject jsonObject = new JSONObject(s);
                if(jsonObject.getInt("code") == 200){
                    DatabaseUtils.clearAllDeleteAction(mContext);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for a null or empty list.
     */
    private void synchronyDeletePhoto(List<PhotoInfo> photoInfos){
        if(photoInfos != null && !photoInfos.isEmpty()){
            mDeletePhotoTask = new DeletePhotoTask();
            mDeletePhotoTask.execute(photoInfos.toArray(new PhotoInfo[0]));
        }
    }

    /**
     * Decodes each image, adds a watermark, saves it and scans it into the media store, then shows
     * a toast by failure count.
     */
    private class ExportTask extends AsyncTask<PhotoInfo, Void, Void>{

        private int mTotalCount;

        private int mFailCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(PhotoInfo... params) {
            List<String> paths = new ArrayList<>();
            // 图片导出
            for (PhotoInfo info : params) {
                paths.add(info.getUrl());
            }

            mTotalCount = paths.size();
            mFailCount = 0;

            for (String path : paths) {
                File file = new File(path);
                // The count goes up before each try and down only after a successful save. With 3
                // files and one missing, mFailCount ends at 1 and the toast reports one failure.
                mFailCount++; // 设置失败数量
                if(file.exists()){
                    Bitmap bitmap = Utils.DecodeImage(mContext, file.getAbsolutePath(), 0,
                            -1.0f, -1, -1);
                    if(bitmap != null){

                        Bitmap bitmap1 = FileUtils.addWatermark(mContext,bitmap);
                        // addWatermark may return the same bitmap; the original is recycled only
                        // when a new one came back, so the same bitmap is not recycled twice.
                        if(bitmap1 != bitmap){
                            bitmap.recycle();
                        }

                        String savePath = FileUtils.saveBitmap(mContext, bitmap1);
                        if(!TextUtils.isEmpty(savePath)){
                            Utils.FileScan(mContext, savePath);
                            mFailCount--;
                        }

                        if(bitmap1 != null){
                            bitmap1.recycle();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();

            if(mFailCount == 0){
                ToastUtils.showToast(mContext, "全部导出成功");
            }else if(mFailCount == mTotalCount){
                ToastUtils.showToast(mContext, "全部导出失败");
            }else{
                ToastUtils.showToast(mContext, mFailCount + "张图片导出失败");
            }
        }
    }

    private SynchronyTask mSynchronyTask;

    /**
     * Returns true whenever either stored tag is missing. Under "every" the pad is shown only when
     * the enter flag is "true". The timed rules also show it after the window: for "10min", an
     * entry 12 minutes ago gives 720000 > 600000, so the pad appears. "default" always shows it,
     * and an unknown value keeps true.
     */
    private boolean showPasscodeViewAccordingToPreference() {
        boolean showPasscode = true;
        // Also kept in passwordLimitType.
        passwordLimitType = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_CODE_TIME);
        String lastEnterTime = FCTagMgr.GetTagValue(mContext, FCTags.Album_PW_LIMIT_BEGIN);
        String verifyPWWhenEnterApp = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_VERIFY_TYPE_WHEN_ENTER_APP);
        if (passwordLimitType != null && lastEnterTime != null ) {
            long currentTime = System.currentTimeMillis();
            long timeGap = currentTime - Long.parseLong(lastEnterTime);
            switch (passwordLimitType) {
                case "every":
                    if(verifyPWWhenEnterApp != null && verifyPWWhenEnterApp.equals("true")){
                        showPasscode = true;
                    }else{
                        showPasscode = false;
                    }
                    break;
                case "10min":
                    if((verifyPWWhenEnterApp != null && verifyPWWhenEnterApp.equals("true")) || (timeGap > 1000 * 60 * 10)) {
                        showPasscode = true;
                    }else{
                        showPasscode = false;
                    }
                    break;
                case "30min":
                    if((verifyPWWhenEnterApp != null && verifyPWWhenEnterApp.equals("true")) || (timeGap > 1000 * 60 * 30))
                    {
                        showPasscode = true;
                    }
                    else {
                        showPasscode = false;
                    }
                    break;
                case "60min":
                    if((verifyPWWhenEnterApp != null && verifyPWWhenEnterApp.equals("true")) || (timeGap > 1000 * 60 * 60))
                    {
                        showPasscode = true;
                    }
                    else {
                        showPasscode = false;
                    }
                    break;
                case "default":
                    showPasscode = true;
                    break;
            }
        }
        return showPasscode;
    }

    /**
     * A missing file deletes its database row and yields false. Otherwise the duration is read and
     * a thumbnail JPEG named after the video is made in the thumbnail folder when it is absent or
     * empty; cover and big urls then point to it. Exceptions reach parseImageData, which drops the
     * item.
     */
    private boolean getVideoInfo(PhotoInfo info) throws Throwable{
        boolean result = false;

        String url = info.getUrl();
        File videoFile = new File(url);
        if(!videoFile.exists()){
            List<Integer> ids = new ArrayList<>();
            ids.add(Integer.valueOf(info.getId()));
            DatabaseUtils.deletePhotos(mContext, ids);
        }else{
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            String duration;
            File saveFile;
            try {
                mRetriever.setDataSource(url);
                duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String saveName = FileUtils.getNameNoSuffix(url);
                CommonUtils.MakeFolder(mSaveVideoThumbPath);
                saveFile = new File(mSaveVideoThumbPath, saveName + ".jpg");
                // An existing non-empty thumbnail is reused, so a frame is decoded only once per
                // video.
                if(!saveFile.exists() || saveFile.length() <= 0){
                    Bitmap bitmap = FileUtils.getFrame(mContext, mRetriever);
                    if(bitmap == null){
                        // Returning here still runs the finally block, so the retriever is
                        // released when no frame could be read.
                        return result;
                    }
                    Utils.SaveImg(mContext, bitmap, saveFile.getAbsolutePath(), 100, false);
                    bitmap.recycle();
                }
            } finally {
                mRetriever.release();
            }
            info.setDownload(PhotoInfo.FINISH); // 设置为已下载
            info.setUrl(url);
            info.setDuration(Integer.valueOf(duration));
            info.setBigUrl(saveFile.getAbsolutePath());
            info.setCoverUrl(saveFile.getAbsolutePath());

            result = true;
        }
        return result;
    }

    @Override
    public void onClose() {
        // Called by the page when it closes this frame.
        clearFrame();
    }

    /**
     * Syncs only on Wi-Fi; on other networks the change is ignored.
     */
    private void update() {
        boolean isWifiConnected = NetWorkUtils.isWifiContected(mContext);
        if(isWifiConnected){
            synchrony();
        }
    }

    /**
     * 开始同步相册
     */
    private void synchrony(){
        // The sync starts only if this call took the shared flag; otherwise a running sync covers
        // it.
        if(startSynchrony()){
            if(mDownloadAnim != null && mAnimationDrawable != null && !mAnimationDrawable.isRunning()){
                mDownloadAnim.setVisibility(VISIBLE);
                mAnimationDrawable.start();
            }

            mSynchronyTask = new SynchronyTask();
            mSynchronyTask.execute();
        }
    }

   /**
    * Fetches page 1 of the server list. It downloads server items with no local copy (videos
    * through DownloadVideoService, images in one batch), re-queues or deletes local rows the
    * server no longer lists, and queues every never-uploaded row. It then asks the server to
    * delete items recorded as deleted locally.
    */
   public class SynchronyTask extends AsyncTask<Void, Void, Void>{

        private List<PhotoInfo> mPhotoInfoList;

       private boolean mDeleted = false;

       @Override
       protected Void doInBackground(Void... params) {
           JSONObject jsonObject = new JSONObject();
           try {
               jsonObject.put("user_id", FaceChatAlbumPage.mUserId);
               jsonObject.put("access_token", FaceChatAlbumPage.mAccessToken);
               // Only page 1 is requested, with up to 1000 items.
               jsonObject.put("page", "1");
               jsonObject.put("page_count", PAGE_COUNT);
           } catch (JSONException e) {
               e.printStackTrace();
           }

           FCBizConfig config = FCBizConfig.getInstance();
           String s = ServerJsonUtil.get(config.getPhotoListAPi(), config.getApiVer(), config.getAppName(), jsonObject);
           if(!TextUtils.isEmpty(s)){

               try {
                   JSONObject object = new JSONObject(s);
                   int code = object.getInt("code");

                   if(code == 200){
                       JSONObject dataObject = object.getJSONObject("data");
                       JSONArray array = dataObject.getJSONArray("result");

                       List<PhotoInfo> photoInfos = new ArrayList<>();
                       mPhotoInfoList = new ArrayList<>();
                       // File names of photos deleted locally but not yet deleted on the server.
                       List<String> serverNames = DatabaseUtils.getLocalDeletePhotoName(mContext);

                       boolean hasDelete =  false;

                       if(serverNames != null && !serverNames.isEmpty()){
                           hasDelete = true;
                       }

                       for(int i = 0; i < array.length(); i++){
                           JSONObject object1 = array.getJSONObject(i);

                           String photoId = object1.getString("photo_id");
                           String coverUrl = object1.getString("cover_img_url");
                           String serverUrl = object1.getString("photo_url");

                           String volume = object1.getString("photo_volume");
                           String bigUrl = object1.getString("big_photo_url");
                           String addTime = object1.getString("add_time");

                           PhotoInfo info = new PhotoInfo();
                           info.setId(photoId);
                           info.setCoverUrl(coverUrl);
                           info.setVolume(volume);
                           info.setBigUrl(bigUrl);
                           info.setUrl(serverUrl);
                           info.setVideo(false);
                           if(serverUrl.endsWith(".mp4")){
                               info.setVideo(true);
                           }
                           // add_time is in seconds and is stored in milliseconds, so 5 becomes
                           // 5000.
                           info.setAddTime(Long.valueOf(addTime) * 1000L);
                           photoInfos.add(info);

                           // 添加删除情况
                           if(hasDelete){
                               for (String serverName : serverNames) {
                                   if(serverName.equals(FileUtils.getNameFromUrl(serverUrl))){
                                       // Removes the item just added, so a photo deleted locally
                                       // is not downloaded again. It still goes into
                                       // mPhotoInfoList, which DeletePhotoTask filters against the
                                       // delete records.
                                       photoInfos.remove(info);
                                   }
                               }
                           }
                           mPhotoInfoList.add(info);
                       }

                       // File names of every local row that already has a server copy; items not
                       // in it are downloaded.
                       List<String> serviceNameList = DatabaseUtils.getAllLocalPhotoServerName(mContext);
                       List<PhotoInfo> downloadList = new ArrayList<>();
                       List<String> serverNameList = new ArrayList<>();

                       // 获取此用户还未下载的图片资源
                       for (PhotoInfo item : photoInfos) {
                           String serverName = FileUtils.getNameFromUrl(item.getUrl());
                           serverNameList.add(serverName);
                           if(!serviceNameList.contains(serverName)){
                               if(item.isVideo()){
                                   DownloadVideoService.downloadVideo(mContext, item.getUrl(), item.getAddTime());
                               }else{
                                   downloadList.add(item);
                               }
                           }
                       }

                       // 批量下载
                       if(!downloadList.isEmpty()){
                           mTransportImgs.download(downloadList);
                       }

                       // 获取上传任务列表
                       List<Action> actions = DatabaseUtils.getAllUploadAction(mContext);

                       // 清除列表
                       DatabaseUtils.deleteAllUploadAction(mContext);

                       List<Photo> photos = DatabaseUtils.getAllPhotoHasServerName(mContext);
                       List<Integer> ids = new ArrayList<>();
                       if(photos != null &&!photos.isEmpty()){
                           for (Photo photo : photos) {
                               // A local row that has a server name the server no longer lists is
                               // re-uploaded if a pending upload action matches it by file name.
                               // Otherwise it is collected for local deletion, unless the page was
                               // full, as the server may then list it on a later page.
                               if(!serverNameList.contains(photo.getServerName())){
                                   Action uploadAction = null;
                                   for (Action action : actions) {
                                       if(photo.getServerName().equals(FileUtils.getNameFromUrl(action.getPhotoUris()))){
                                           uploadAction = action;
                                           break;
                                       }
                                   }
                                   if(uploadAction != null){
                                       mTransportImgs.upload(FaceChatAlbumPage.mUserId, FaceChatAlbumPage.mAccessToken, uploadAction);
                                   }else if(array.length() < PAGE_COUNT){
                                       ids.add(photo.getId());
                                   }
                               }
                           }
                       }

                       if(!ids.isEmpty()){
                           // Makes onPostExecute refresh the list, since rows were removed.
                           mDeleted =  true;
                           DatabaseUtils.deletePhotos(mContext, ids);
                       }
                   }

               } catch (Throwable throwable) {
                   throwable.printStackTrace();
               }

               // Runs for any non-empty response, even when the code is not 200 or parsing failed.
               synchronyUploadPhoto();
           }
           return null;
       }

       @Override
       protected void onPostExecute(Void aVoid) {
           super.onPostExecute(aVoid);

           boolean isWifiConnected = NetWorkUtils.isWifiContected(mContext);

           // Sends delete requests only on Wi-Fi and only when the server list was parsed and
           // non-empty.
           if(mPhotoInfoList != null && !mPhotoInfoList.isEmpty() && isWifiConnected){
               synchronyDeletePhoto(mPhotoInfoList);
           }

           if(mDeleted){
               refresh();
           }

           // Releases the flag if the downloads and uploads this task queued are already done;
           // otherwise the transfer callbacks release it.
           if(isSynchronyCompleted()){
               synchronyCompleted();
           }
       }
   }

   /**
    * Clears the shared flag; the animation is hidden and stopped only while it is running.
    */
   private void synchronyCompleted(){
       isSynchrony = false;
       if(mDownloadAnim != null && mAnimationDrawable != null && mAnimationDrawable.isRunning()){
           mDownloadAnim.setVisibility(GONE);
           mAnimationDrawable.stop();
       }
   }

    /**
     * 将所有未上传图片上传到服务器
     */
    @MainThread
    @WorkerThread
    private void synchronyUploadPhoto(){
            List<Photo> uploadList = new ArrayList<>();
            List<Photo> photos = DatabaseUtils.getAllPhotos(mContext);
            if(photos != null && !photos.isEmpty()){
                for (Photo photo : photos) {
                    if(TextUtils.isEmpty(photo.getServerName())){
                        uploadList.add(photo);
                    }
                }
            }
        if(!uploadList.isEmpty()){
            mTransportImgs.upload(FaceChatAlbumPage.mUserId, FaceChatAlbumPage.mAccessToken, uploadList);
        }
    }

    /**
     * For callers without a frame: it takes the shared flag itself and reads the user id and token
     * from the stored tags. If either is empty, nothing is queued.
     */
    public static void synchronyUploadPhoto(Context context) {
        if (startSynchrony()) {
            List<Photo> uploadList = new ArrayList<>();
            List<Photo> photos = DatabaseUtils.getAllPhotos(context);
            if (photos != null && !photos.isEmpty()) {
                for (Photo photo : photos) {
                    if (TextUtils.isEmpty(photo.getServerName())) {
                        uploadList.add(photo);
                    }
                }
            }
            if (!uploadList.isEmpty()) {
                String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
                String access_token = FCTagMgr.GetTagValue(context, FCTags.ACCESS_TOKEN);
                if(!StrUtils.isEmpty(user_id) && !StrUtils.isEmpty(access_token)) {
                    TransportImgs.getInstance(context).upload(user_id, access_token, uploadList);
                }
            }
        }
    }

    /**
     * Sets the shared flag; false when a synchrony already holds it.
     */
    private static synchronized boolean startSynchrony(){
        // Being synchronized on the class makes the check and the set one step, so two threads
        // cannot both get true.
        if(isSynchrony){
            return false;
        }
        isSynchrony = true;
        return true;
    }

    private boolean isSynchronyCompleted(){
        // True only when TransportImgs has no upload or download left and the video download
        // service reports empty.
        return mTransportImgs.mUploadingList.isEmpty() && mTransportImgs.mDownloadingList.isEmpty() && DownloadVideoService.isEmpty();
    }

    /**
     * 文件下载结束广播接收者
     */
    private class DownloadVideoReceiver extends BroadcastReceiver{
        /**
         * A video status of FINISH refreshes the list. Every broadcast also re-checks whether sync has
         * finished.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0.
            int status = intent.getIntExtra("video_status", 0);
            if(status == DownloadVideoService.FINISH){
                refresh();
            }

            if(isSynchronyCompleted()){
                synchronyCompleted();
            }
        }
    }

    // 用于拦截滑动手势
    private GestureListener.Callback callback = new GestureListener.Callback() {
        @Override
        public boolean CanControl() {
            boolean flag = true;

            if(mMode == NORMAL || mMode == SELECT){
                if(mListView.canScrollVertically(-1)){
                    flag = false;
                }
            }else if(mMode == ALBUMS){
                if(!mPhotoPicker.isInTopPosition()){
                    flag = false;
                }
            }
            return flag;
        }

        @Override
        public void OnPullDown() {
            clearFrame();
            MyFramework.SITE_ClosePopup(mContext, null, Framework.ANIM_TRANSLATION_TOP);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the gesture listener first, and normal dispatch still follows, so
        // children keep receiving their events.
        gestureListener.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
