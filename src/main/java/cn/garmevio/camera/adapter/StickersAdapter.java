/*
 * Backs a horizontal sticker picker: it turns a list of VideoFaceRes entries into MyItemInfo rows,
 * with a null "no sticker" row kept at index 0, and draws each row as a GalleryItem with a round
 * thumbnail and a small state badge. setDatas rebuilds the list and, for type 4 entries, fetches
 * thumbnails in the background, removing or refreshing rows through the caller's Handler. Full
 * downloads are tracked by row position in downloadStateInfos. setDownloadId marks a position, the
 * next getView of that row starts the download in checkNeedDownload, and the download callbacks
 * move the row from downloading to new, or back to downloaded on failure. mDatas is locked around
 * adds, removals and id lookups because the download callbacks and posted runnables reach it
 * outside getView.
 */
package cn.garmevio.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.camera.widget.RoundedImageView;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;
import cn.garmevio.resource.LockRes;
import cn.garmevio.resource.LockResMgr;
import cn.garmevio.resource.ResourceMgr;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.sticker.MyDownloadStateInfo;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tsv.FastDynamicListV2;
import cn.garmevio.utils.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

public class StickersAdapter extends BaseAdapter {

    private static final String TAG = StickersAdapter.class.getName();
    /**
     * Joined with a lock entry's id to form the tag key passed to TagMgr.CheckTag, which decides
     * whether a downloadable sticker is drawn as locked.
     */
    private String flag_prefix = "videoface_unlock_id_";
    /**
     * Static and identity-based, so each LockRes object has its text URL-decoded only once across
     * all adapters and all setDatas calls, even if the same objects are seen again or LockRes
     * defines equals.
     */
    private static final Set<LockRes> sDecodedLockRes = Collections.newSetFromMap(new IdentityHashMap<LockRes, Boolean>());
    private Context mContext;

    //保存正在下载的位置
    private HashMap<Integer, MyDownloadStateInfo> downloadStateInfos;

    /**
     * Index 0 holds null for the "no sticker" row, so the first real item sits at position 1 and
     * every lookup here skips null entries.
     */
    private ArrayList<MyItemInfo> mDatas;

    /**
     * Compared with each bound position in getView to choose the selected size, and checked by the
     * download completion callback to re-send the selection.
     */
    private int mCurrentSelectedPos;

    /**
     * In the code shown it is called only from the download completion callback, with a null
     * parent view.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener;

    /**
     * All four sizes start equal, so selection changes no size until setItemSize sets them apart;
     * GalleryItem reads these fields each time a row is built or bound.
     */
    private int mNormalItemWidth = ShareData.PxToDpi_xhdpi(100);
    private int mNormalItemHeight = ShareData.PxToDpi_xhdpi(100);
    private int mSelectItemWidth = ShareData.PxToDpi_xhdpi(100);
    private int mSelectItemHeight = ShareData.PxToDpi_xhdpi(100);

    public StickersAdapter(Context context) {
        this.mContext = context;
        mDatas = new ArrayList<MyItemInfo>();
        // Seeds the placeholder so position 0 is valid before any data arrives.
        mDatas.add(0, null);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        this.mItemSelectedListener = l;
    }

    /**
     * Rebuilds the rows from tempData; the handler is used only to run list removals and refreshes
     * posted from the thumbnail callbacks, and with a null handler those callbacks change nothing
     * visible.
     */
    public void setDatas(final ArrayList<VideoFaceRes> tempData,
                         final Handler handler) {
        // Null or empty input returns at once and keeps the current rows, so this method cannot be
        // used to empty the list.
        if (tempData == null || tempData.isEmpty()) {
            return;
        }

        if (mDatas == null) {
            mDatas = new ArrayList<MyItemInfo>();
        } else {
            mDatas.clear();
        }

        // The placeholder is put back first, and the download map is cleared because its keys are
        // positions that no longer match the rebuilt list.
        mDatas.add(0, null);
        if (downloadStateInfos != null) {
            downloadStateInfos.clear();
        }

        for (int i = 0; i < tempData.size(); i++) {
            final VideoFaceRes videoFaceRes = tempData.get(i);
            if (videoFaceRes == null) {
                continue;
            }

            // Null entries in tempData are skipped, so each later item moves up one position in
            // the adapter.
            MyItemInfo itemInfo = getItemInfo(videoFaceRes);

            // Locked so this add does not interleave with the id lookups and removals done from
            // the thumbnail and download callbacks.
            synchronized (mDatas) {
                mDatas.add(itemInfo);
            }

            //站位贴纸
            if (videoFaceRes.m_type == 4) {
                // 异步下载贴纸缩略图
                MainActivity.s_downloader.DownloadResThumb(videoFaceRes,
                        new AbsDownloadMgr.Callback() {

                            @Override
                            public void OnProgress(int downloadId, IDownload res, int progress) {
                            }

                            @Override
                            public void OnFail(int id, IDownload res) {
                                Log.i(TAG, "download thumb fail " + ((VideoFaceRes) res).m_id);
                                // Looked up by resource id instead of position because the list
                                // may have been rebuilt or shifted by the time the callback runs;
                                // only the first row with that id is found.
                                final MyItemInfo failedInfo = getItemInfoById(((VideoFaceRes) res).m_id);
                                if (failedInfo != null && handler != null) {
                                    // Both the removal and the refresh are posted to the handler,
                                    // so the row disappears and the view is told about it in one
                                    // step on the handler's thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (mDatas) {
                                                mDatas.remove(failedInfo);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void OnComplete(int id, final IDownload res) {

                                // Replacing m_ex with the downloaded resource lets getView read
                                // the fetched thumbnail path from it. The refresh is posted even
                                // when no row with that id remains.
                                MyItemInfo info = getItemInfoById(((VideoFaceRes) res).m_id);

                                if (info != null) {
                                    info.m_ex = res;
                                }

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }

                            }
                        });

            }
        }
    }

    /**
     * Builds one row from a resource. Example: type 4, not new, a lock entry with the same id,
     * m_shareType 1 and the tag set gives NEED_DOWNLOAD with m_isLock true, which getView shows as
     * STATE_LOCK; the same item marked new gets style NEW and skips the lock test.
     */
    private MyItemInfo getItemInfo(VideoFaceRes videoFaceRes) {
        MyItemInfo info = new MyItemInfo();
        info.m_uri = videoFaceRes.m_id;
        info.m_logo = videoFaceRes.m_thumb;
        info.m_name = videoFaceRes.m_name;
        info.m_ex = videoFaceRes;

        switch (videoFaceRes.m_type) {
            case 4:
                info.m_style = FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD;
                break;
            default:
                info.m_style = FastDynamicListV2.ItemInfo.Style.NORMAL;
                break;
        }

        // NEW overrides NEED_DOWNLOAD, and the lock test below only runs for rows still
        // NEED_DOWNLOAD, so a row marked new is never locked here.
        if (ResourceMgr.IsNewVideoFace(info.m_uri)) {
            info.m_style = FastDynamicListV2.ItemInfo.Style.NEW;
        }

        //解析后台传输过来的数据，设置是否需要显示锁状态
        if (LockResMgr.m_videoFaceLockArr != null && LockResMgr.m_videoFaceLockArr.size() > 0) {
            for (LockRes lockRes : LockResMgr.m_videoFaceLockArr) {

                // m_uri holds the resource id copied above, so this matches a lock entry to this
                // sticker.
                if (lockRes.m_id == info.m_uri) {

                    //	如果当前贴纸是锁状态
                    if (info.m_style == FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD) {//判断是否下好了
                        if (lockRes.m_shareType != 0 && TagMgr.CheckTag(mContext, flag_prefix + lockRes.m_id)) {//判断是否已经分享过
                            info.m_isLock = true;
                        }
                    }
                }

                // Runs for every lock entry, not only the matching one. It rewrites the shared
                // LockRes in place, once, and text without "%" is left as it is.
                try {//解析后台传递过来做的错处理，把转换过的字符还原回来
                    if (!TextUtils.isEmpty(lockRes.m_showContent) && lockRes.m_showContent.contains("%")
                            && !sDecodedLockRes.contains(lockRes)) {
                        lockRes.m_showContent = URLDecoder.decode(lockRes.m_showContent, "UTF-8");
                        sDecodedLockRes.add(lockRes);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.i(TAG, "URLDecoder fail");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.i(TAG, "URLDecoder fail");
                }
            }
        }

        return info;
    }

    /**
     * Linear search under the list lock that returns the first non-null row whose m_uri equals id,
     * or null when none matches or the list is absent.
     */
    private MyItemInfo getItemInfoById(int id) {
        if (mDatas == null) {
            return null;
        }

        synchronized (mDatas) {
            for (int i = 0; i < mDatas.size(); i++) {
                MyItemInfo myItemInfo = mDatas.get(i);
                if (myItemInfo != null && myItemInfo.m_uri == id) {
                    return myItemInfo;
                }
            }
            return null;
        }

    }

    public void setSelectedPos(int mCurrentSelectedPos) {
        this.mCurrentSelectedPos = mCurrentSelectedPos;
    }

    /**
     * True only while the position has an entry in the download map, which OnFail and OnComplete
     * remove again.
     */
    public boolean isInDownloadList(int position) {
        if (downloadStateInfos != null) {
            if (downloadStateInfos.containsKey(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The argument is used as a position key, the same key getView and checkNeedDownload look up.
     * An existing entry is left alone, so calling this again during a download does not reset its
     * state.
     */
    public void setDownloadId(int id) {
        if (downloadStateInfos == null) {
            downloadStateInfos = new HashMap<Integer, MyDownloadStateInfo>();
        }
        if (!downloadStateInfos.containsKey(id)) {
            downloadStateInfos.put(id, null);
        }
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public MyItemInfo getItem(int position) {
        // ArrayList.get throws for a position outside the list, so callers must stay within
        // getCount.
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a failed thumbnail row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The GalleryItem is its own tag, so a recycled view is recovered without a separate
        // holder.
        GalleryItem itemView = null;
        if (convertView == null) {
            itemView = new GalleryItem(mContext);
            convertView = itemView;
            convertView.setTag(itemView);
        } else {
            itemView = (GalleryItem) convertView.getTag();
        }
        // Size and position are set before the state, because updataState in a running download
        // compares this position with the download's position.
        itemView.setItemSelected(position, position == mCurrentSelectedPos);
        itemView.setPosition(position);

        // A recycled view still shows the badge and thumbnail of the row it last showed, so both
        // are reset before this row is drawn.
        itemView.setState(GalleryItem.STATE_NORMAL);
        itemView.setThumb(null);

        if (position == 0) {
            // Position 0 is the placeholder row and always shows the built-in "no image" icon.
            itemView.setThumb(R.mipmap.ic_no_img);
        } else {
            MyItemInfo itemInfo = getItem(position);
            if (itemInfo == null) {
                return convertView;
            }

            VideoFaceRes videoFaceRes = (VideoFaceRes) itemInfo.m_ex;

            if (videoFaceRes == null) {
                Log.i(TAG, "videoFaceRes is null:" + position);
                return convertView;
            }

            // Uses the thumbnail from m_ex, which the thumbnail callback may have replaced with
            // the downloaded resource.
            itemView.setThumb(videoFaceRes.m_thumb);
            // 下载状态监听
            if (checkNeedDownload(position, itemView, videoFaceRes)) {
                return convertView;
            }

            // Reached only when no download is running for this position, so the badge comes from
            // the style and lock flag set in getItemInfo or by OnComplete.
            if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD) {//判断是否下载了但是还未使用
                if (itemInfo.m_isLock) {
                    itemView.setState(GalleryItem.STATE_LOCK);//显示锁状态
                } else {//显示已经下载未使用状态
                    itemView.setState(GalleryItem.STATE_DOWNLOADED);
                }
            } else if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEW) {
                itemView.setState(GalleryItem.STATE_NEW);
            }
        }

        return convertView;
    }

    /**
     * Drives the download of one row from its entry in downloadStateInfos. State 0 means
     * downloading, 1 finished and 2 failed. The method returns true only while state is 0, telling
     * getView to stop there; positions without an entry return false.
     */
    private boolean checkNeedDownload(final int position, final GalleryItem itemView, final VideoFaceRes videoFaceRes) {
        //如果下载列表中包含该id，证明是触发的下载的视图
        if (downloadStateInfos != null && downloadStateInfos.containsKey(position)) {
            MyDownloadStateInfo downloadInfo = downloadStateInfos.get(position);
            // A null value is the mark left by setDownloadId; the state object is created on the
            // first bind after it.
            if (downloadInfo == null) {
                downloadInfo = new MyDownloadStateInfo();
                downloadStateInfos.put(position, downloadInfo);
            }
            // Each bind points the state at the view now showing this position, so progress
            // updates reach the current row and not a recycled one.
            downloadInfo.setItem(position, itemView);
            if (downloadInfo.getState() == 0) {
                AbsDownloadMgr.Callback2 downloadCallback = downloadInfo.getDownloadCallback();
                itemView.setState(GalleryItem.STATE_DOWNLOADING_NORMAL);
                // The callback is set only on the first bind in state 0, so repeated getView calls
                // during a download start it just once.
                if (downloadCallback == null) {
                    //定义临时值用于内部类使用
                    final MyDownloadStateInfo tempDownloadInfo = downloadInfo;
                    //下载回调
                    AbsDownloadMgr.Callback2 tempDownloadCallback = new AbsDownloadMgr.Callback2() {
                        @Override
                        public void OnProgress(int id, IDownload res, int progress) {
                            tempDownloadInfo.setProgress(progress);
                            updataState(GalleryItem.STATE_DOWNLOADING_NORMAL, progress);
                        }

                        @Override
                        public void OnFail(int id, IDownload res) {
                            // On failure the row's entry is removed from the map, so later binds
                            // fall back to the style badge and the user can start the download
                            // again.
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                            tempDownloadInfo.setProgress(0);
                            tempDownloadInfo.setState(2);
                            tempDownloadInfo.setDownloadCallback(null);
                            downloadStateInfos.remove(tempDownloadInfo.getPosition());
                            updataState(GalleryItem.STATE_DOWNLOADED, 0);
                        }

                        @Override
                        public void OnComplete(int id, IDownload res) {
                            tempDownloadInfo.setProgress(100);
                            // Progress is set to 100 and state to 1 before the entry is removed
                            // below.
                            tempDownloadInfo.setState(1);
                            updataState(GalleryItem.STATE_NEW, 100);

                            MyItemInfo itemInfo = getItemInfoById(((VideoFaceRes) res).m_id);
                            if (itemInfo != null) {
                                // The row becomes NEW in memory and a new flag is recorded through
                                // ResourceMgr, so the next bind shows it as newly available
                                // instead of needing download.
                                itemInfo.m_style = FastDynamicListV2.ItemInfo.Style.NEW;
                                ResourceMgr.AddVideoFaceNewFlag(mContext, itemInfo.m_uri);
                            }

                            if (downloadStateInfos.containsKey(tempDownloadInfo.getPosition())) {
                                downloadStateInfos.remove(tempDownloadInfo.getPosition());
                            }
                            // If the user selected this row while it was downloading, the
                            // selection is sent again so the listener receives the item now that
                            // it is on disk.
                            if (mCurrentSelectedPos == tempDownloadInfo.getPosition()) {
                                if (mItemSelectedListener != null) {
                                    mItemSelectedListener.onItemSelected(null, tempDownloadInfo.getItemView(),
                                            tempDownloadInfo.getPosition(), tempDownloadInfo.getPosition());
                                }
                            }
                        }

                        @Override
                        public void OnGroupProgress(int id, IDownload[] res, int progress) {

                        }

                        @Override
                        public void OnGroupFail(int id, IDownload[] res) {

                        }

                        @Override
                        public void OnGroupComplete(int id, IDownload[] res) {

                        }

                        // Changes the badge only if the view still shows the download's position.
                        // Example: a download starts at position 5, the user scrolls and the view
                        // is rebound to position 12; 12 is not 5, so progress leaves that view
                        // unchanged.
                        private void updataState(int state, int progress) {
                            GalleryItem item = (GalleryItem) tempDownloadInfo.getItemView();
                            if (item != null && item.getPosition() == tempDownloadInfo.getPosition()) {
                                item.setState(state);
                            }
                        }

                    };
                    downloadInfo.setDownloadCallback(tempDownloadCallback);
                    downloadStateInfos.put(position, downloadInfo);

                    MainActivity.s_downloader.DownloadRes(videoFaceRes,
                            tempDownloadCallback);
                }

                return true;
            } else if (downloadInfo.getState() == 1) {

                // Finished download: the callback is dropped, and at 100 percent a selected row
                // whose info isFlag clears its badge and entry. Otherwise it shows NEW, and
                // getView then applies the style badge since false is returned.
                downloadInfo.setDownloadCallback(null);
                if (downloadInfo != null && downloadInfo.getProgress() == 100) {
                    if (itemView.isItemSelected() && downloadInfo.isFlag()) {
                        itemView.setState(GalleryItem.STATE_NORMAL);
                        downloadStateInfos.remove(position);
                    } else {
                        itemView.setState(GalleryItem.STATE_NEW);
                    }
                }

                return false;
            } else if (downloadInfo.getState() == 2) {

                // A failed entry goes back to state 0 with no callback, so the next bind of this
                // position starts a new download; this bind returns false and shows the style
                // badge.
                downloadInfo.setState(0);
                downloadInfo.setDownloadCallback(null);
                return false;
            }
        }

        return false;
    }

    /**
     * An Integer is decoded as a drawable resource id. A String starting with "/" is read as a
     * file path, and any other non-blank String as an asset name. Blank strings and other types
     * give null.
     */
    private Bitmap getThumb(Object res) {
        Bitmap bmp = null;
        if (res instanceof Integer) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), (Integer) res);
        } else if (res instanceof String) {
            if (res != null && !res.toString().trim().equals("")) {
                String str = res.toString();
                if (str.startsWith("/")) {
                    bmp = BitmapFactory.decodeFile(str);
                } else {
                    bmp = FileUtil.getAssetsBitmap(mContext, str);
                }
            }
        }
        return bmp;
    }

    /**
     * New sizes affect rows only when they are next built or bound, since GalleryItem reads these
     * fields in initView and setItemSelected.
     */
    public void setItemSize(int normalWidth, int normalHeight, int selectWidth, int selectHeight) {
        mNormalItemWidth = normalWidth;
        mNormalItemHeight = normalHeight;
        mSelectItemWidth = selectWidth;
        mSelectItemHeight = selectHeight;
    }

    /**
     * One sticker cell: a round icon with a small state badge over its lower-right corner and a
     * text view, laid out in a wrap-content container. It uses the adapter's size fields and
     * getThumb, so it can only be built inside an adapter instance.
     */
    public class GalleryItem extends RelativeLayout {
        private RoundedImageView mIvIcon;
        private TextView mTvText;

        private int mPosition;
        private boolean isSelected;

        private RelativeLayout mContainer;

        // 状态
        public static final int STATE_NORMAL = 0;
        //已经下载，未使用
        public static final int STATE_DOWNLOADED = 2;
        //默认状态下的下载
        public static final int STATE_DOWNLOADING_NORMAL = 3;
        //显示new的小浪花
        public static final int STATE_NEW = 4;
        // 解锁
        public static final int STATE_LOCK = 1;

        // 当前状态
        private int mState;

        /**
         * Views are built here, and the state starts at STATE_NORMAL because mState defaults to 0.
         */
        public GalleryItem(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {

            mContainer = new RelativeLayout(context);
            LayoutParams rParams = null;
            rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mContainer, rParams);

            mIvIcon = new RoundedImageView(context);
            // The icon needs this id before the badge is added, because the badge's alignment
            // rules refer to it.
            mIvIcon.setId(R.id.sticker_item_thumb);
            mIvIcon.setOval(true);
            mIvIcon.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            rParams = new LayoutParams(mNormalItemWidth, mNormalItemHeight);
            mContainer.addView(mIvIcon, rParams);

            // The badge is 34 px on the 720p scale and is pinned to the icon's right and bottom
            // edges.
            rParams = new LayoutParams(ShareData.getRealPixel_720P(34), ShareData.getRealPixel_720P(34));
            rParams.addRule(ALIGN_RIGHT, R.id.sticker_item_thumb);
            rParams.addRule(ALIGN_BOTTOM, R.id.sticker_item_thumb);
            stateView = new ImageView(getContext());
            mContainer.addView(stateView, rParams);

            mTvText = new TextView(context);
            mTvText.setTextSize(17);
            mTvText.setTextColor(0xffff0000);

            rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mContainer.addView(mTvText, rParams);

        }

        /**
         * A null argument clears the icon. Otherwise the decoded bitmap is set even when decoding
         * failed, which clears the icon and logs the position.
         */
        public void setThumb(Object res) {
            if (res == null) {
                mIvIcon.setImageBitmap(null);
            } else {
                Bitmap res2 = getThumb(res);

                if (res2 == null || res2.isRecycled()) {
                    Log.i(TAG, mPosition + " thumb is null");
                }

                mIvIcon.setImageBitmap(res2);
            }
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * Swaps the icon between the normal and selected sizes held by the adapter; pos is not
         * used.
         */
        public void setItemSelected(int pos, boolean selected) {
            int w = mNormalItemWidth;
            int h = mNormalItemHeight;
            if (selected) {
                w = mSelectItemWidth;
                h = mSelectItemHeight;
            }

            // The icon already has params from initView, so normally only width and height change
            // and the alignment stays as it was.
            LayoutParams lParams = (LayoutParams) mIvIcon.getLayoutParams();
            if (lParams == null) {
                lParams = new LayoutParams(w, h);
            } else {
                lParams.width = w;
                lParams.height = h;
            }

            mIvIcon.setLayoutParams(lParams);

            this.isSelected = selected;
        }

        public boolean isItemSelected() {
            return isSelected;
        }

        /**
         * 设置状态
         */
        public void setState(int st) {
            // Setting the same state again returns early, so rebinding a downloading row does not
            // restart the spinner.
            if (st != mState) {
                this.mState = st;

                //关闭菊花
                setLoadingAnim(false);

                switch (mState) {
                    case STATE_NORMAL:
                        stateView.setImageDrawable(null);
                        break;
                    // STATE_LOCK and STATE_NEW set no badge drawable in this switch; for them only
                    // the spinner is stopped.
                    case STATE_LOCK:
                        break;
                    case STATE_DOWNLOADED:
                        stateView.setImageResource(R.drawable.sticker_download);
                        break;
                    case STATE_DOWNLOADING_NORMAL:
                        stateView.setImageResource(R.drawable.sticker_loading);
                        setLoadingAnim(true);
                        break;
                    case STATE_NEW:
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Badge image over the icon, created in initView and changed only through setState and
         * setLoadingAnim.
         */
        private ImageView stateView;

        private void setLoadingAnim(boolean isLoading) {
            if (isLoading) {
                // Turns from 0 to 359 degrees around the icon centre, so the first and last frames
                // do not repeat. Each turn takes 800 ms, and Animation.INFINITE loops until the
                // state changes.
                Animation anim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(800);
                anim.setFillAfter(true);
                anim.setRepeatCount(Animation.INFINITE);
                stateView.startAnimation(anim);
            } else {
                // Clearing the animation stops the infinite rotation started above.
                stateView.setAnimation(null);
            }
        }

    }

    /**
     * The row type stored in mDatas; it adds an mPosition field that starts at -1.
     */
    public static class MyItemInfo extends FastDynamicListV2.ItemInfo {
        public int mPosition = -1;
    }
}
