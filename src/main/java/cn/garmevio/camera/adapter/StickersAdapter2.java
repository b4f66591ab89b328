/*
 * Drives a horizontal picker of video face effect types: each cell is one type, and position 0 is
 * a "none" entry that setData inserts into both the caller's type list and the resource list.
 * setData must run first; it builds a flat item list and records which resources still need
 * downloading. Selecting a type through setSelectedVideoFaceTyps picks an already available
 * resource, restored from the static FCTags history or chosen at random, reports it to the
 * registered listener and stores it back into that history. Downloads run per type through
 * MainActivity.s_downloader: download state per resource id lives in downloadStateInfos, and
 * progress per type position lives in downLoadRess, which getView turns into badges and a spinner.
 * While a type offers two or more usable resources, an accelerometer listener detects shakes and
 * posts a message that switches to another random resource on mHandler.
 */
package cn.garmevio.camera.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.camera.customview.CustomProgressCircleView;
import cn.garmevio.camera.widget.RoundedImageView;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;
import cn.garmevio.resource.LockRes;
import cn.garmevio.resource.LockResMgr;
import cn.garmevio.resource.ResourceMgr;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VidoFaceResType;
import cn.garmevio.sticker.MyDownloadStateInfo;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tsv.FastDynamicListV2;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.utils.NetWorkUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.Set;

/**
 * Works on two parallel lists that share one index: entry i of mVideoFaceResTypes is a type and
 * entry i of mVideoFaceRess holds that type's resources. After setData, index 0 of both lists is
 * null and stands for "no effect".
 */
public class StickersAdapter2 extends BaseAdapter{

    /**
     * Indexed by type position, like mVideoFaceResTypes. After setData the list at index 0 is
     * null, and code that reads it checks for null first.
     */
    public ArrayList<ArrayList<VideoFaceRes>> mVideoFaceRess;
    private Context mContext;
    private ArrayList<VidoFaceResType> mVideoFaceResTypes;
    /**
     * One entry per non-null resource across all types, found by resource id through
     * getItemInfoById. Adds and lookups lock on the list itself.
     */
    private ArrayList<MyItemInfo> mDatas;
    /**
     * Starts at 0, the "none" entry, until a type is selected.
     */
    private int currentTypePosition;
    /**
     * Index into mCurrentChoiceRess of the resource last picked for the current type. It is -1
     * after the "none" type is chosen.
     */
    private int currentVideoFaceResPosition;
    private String[] currentTypeResIds;
    /**
     * Number of comma-separated ids in the selected type's content string, or -1 for the "none"
     * type. Shake detection is registered only when it is greater than 1.
     */
    private int typeResIdSize;
    /**
     * Keyed by resource id. A key is present only for resources that needed a download, added by
     * setDownloadId. A null value is replaced lazily with a fresh MyDownloadStateInfo. Going by
     * the callbacks below, state 0 means not yet downloaded, 1 means completed and 2 means failed.
     * Removing a key makes the resource count as available.
     */
    private HashMap<Integer, MyDownloadStateInfo> downloadStateInfos;
    private BaseDialog mDownDialog;
    /**
     * Present for a type position only while that type's group download is running. getView shows
     * the spinner state 3 for such positions, and DOWN_RES_TYPE will not start a second download
     * for them.
     */
    private HashMap<Integer, Integer> downLoadRess;
    /**
     * Progress seen in the previous group-progress callback for each type position, written in
     * OnGroupProgress.
     */
    private HashMap<Integer, Integer> historyLoadProgress;
    /**
     * Resources of the current type that can be used without downloading, as returned by
     * notNeedDownloadRess. Random and history picks index into this list.
     */
    private ArrayList<VideoFaceRes> mCurrentChoiceRess;
    private OnSelectedVideoFaceTypsAndResLisenner mOnSelectedVideoFaceTypsAndResLisenner;

    /**
     * Message codes handled by mHandler: IS_YAOYIYAO is posted by the shake detector, and
     * DOWN_RES_TYPE carries a type position to download.
     */
    public static final int IS_YAOYIYAO = 111;
    public static final int DOWN_RES_TYPE = 222;

    /**
     * Icon sizes, converted through ShareData when the adapter is constructed. A selected cell
     * grows the icon from 108 to 128 on the xhdpi scale.
     */
    private int mNormalItemWidth = ShareData.PxToDpi_xhdpi(108);
    private int mNormalItemHeight = ShareData.PxToDpi_xhdpi(108);
    private int mSelectItemWidth = ShareData.PxToDpi_xhdpi(128);
    private int mSelectItemHeight = ShareData.PxToDpi_xhdpi(128);

    /**
     * Badge sizes. The wider "New" widths (54 normal, 64 selected) are used only while a cell is
     * in state 4.
     */
    private int mNormalStateViewWidth = ShareData.PxToDpi_xhdpi(32);
    private int mNormalStateNewViewWidth = ShareData.PxToDpi_xhdpi(54);
    private int mNormalStateViewHeight = ShareData.PxToDpi_xhdpi(32);
    private int mSelectStateViewWidth = ShareData.PxToDpi_xhdpi(38);
    private int mSelectStateViewHeight = ShareData.PxToDpi_xhdpi(38);
    private int mSelectStateNewViewWidth = ShareData.PxToDpi_xhdpi(64);

    private SensorManager sensorManager;
    private Vibrator vibrator;

    /**
     * Appended with a lock entry's id to build the tag name that TagMgr.CheckTag tests before an
     * item is marked as locked.
     */
    private String flag_prefix = "videoface_unlock_id_";

    /**
     * Static, so it is shared by every adapter instance. It is identity-based, so each LockRes
     * object is URL-decoded at most once even if another object compares equal to it. Decoding a
     * second time would reinterpret any percent signs that the first decode produced.
     */
    private static final Set<LockRes> sDecodedLockRes = Collections.newSetFromMap(new IdentityHashMap<LockRes, Boolean>());

    private static Sensor mSensor;
    /**
     * Static shake-detector state, shared by every listener of this class. It holds the sum of the
     * truncated per-axis changes within the current window.
     */
    private static int mTotalShake = 0;
    /**
     * Start time of the current window in milliseconds. 0 means no window is open, and the next
     * event opens one.
     */
    private static long mLastTime = 0;
    /**
     * Window length in milliseconds: 100 normally, and raised to 600 right after a shake fires so
     * that the next window works as a cooldown.
     */
    private static long mInterval = 100;
    /**
     * Set when a shake fires. The next window that elapses then only clears it and restores the
     * 100 ms interval, without testing the total.
     */
    private static boolean mTimerFlag = false;
    /**
     * Last accelerometer reading for each axis. Each event subtracts it to get the change since
     * the previous event.
     */
    private static float mPreSensorX = 0;
    private static float mPreSensorY = 0;
    private static float mPreSensorZ = 0;

    /**
     * Bundle key that carries the type position inside a DOWN_RES_TYPE message.
     */
    private static final String DOWN_TYPE_POSITION = "down_type_position";

    /**
     * ImageLoaderUtils is initialised here so that getView can call displayImage later. The sensor
     * manager is null-checked wherever it is used.
     */
    public StickersAdapter2(Context context) {
		mContext = context;
        ImageLoaderUtils.init(mContext);
        sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Stores the caller's lists, not copies, and inserts null at index 0 of both. Calling it again
	 * with the same list objects therefore inserts a second placeholder. Nothing is inserted or
	 * built when the type list is null or empty, and getCount then reports 0 or the raw size.
	 * mVideoFaceRess must be non-null and as long as the type list.
	 */
	public void setData(ArrayList<VidoFaceResType> videoFaceResTypes, ArrayList<ArrayList<VideoFaceRes>> videoFaceRess, final Handler handler){
		mVideoFaceResTypes = videoFaceResTypes;
        mVideoFaceRess = videoFaceRess;
        if (mVideoFaceResTypes!= null && !mVideoFaceResTypes.isEmpty()) {
            // mDatas is rebuilt on each call, but downloadStateInfos is kept, so download states
            // recorded for an id carry over across calls.
            if (mDatas == null) {
                mDatas = new ArrayList<MyItemInfo>();
            } else {
                mDatas.clear();
            }
            // Shifts every real type up by one position, so list index and adapter position match.
            // getView draws position 0 as the ic_no_img cell.
            mVideoFaceResTypes.add(0, null);
            mVideoFaceRess.add(0, null);
            for (int i = 0; i< mVideoFaceRess.size(); i++) {
                ArrayList<VideoFaceRes> videoFaceRess1 = mVideoFaceRess.get(i);
                if (videoFaceRess1 != null) {
                    for (int j = 0; j < videoFaceRess1.size(); j++) {
                        VideoFaceRes videoFaceRes = videoFaceRess1.get(j);
                        if (videoFaceRes != null) {
                            MyItemInfo itemInfo = getItemInfo(videoFaceRes);
                            // A resource that needs downloading gets its id registered in
                            // downloadStateInfos. A NEW resource has its persisted new flag
                            // cleared and is shown as NORMAL, so the NEW mark is used up by this
                            // load.
                            if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD) {
                                setDownloadId(itemInfo.m_uri);
                            } else if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEW) {
                                ResourceMgr.DeleteVideoFaceNewFlag(mContext, itemInfo.m_uri);
                                itemInfo.m_style = FastDynamicListV2.ItemInfo.Style.NORMAL;
                            }
                            synchronized (mDatas) {
                                mDatas.add(itemInfo);
                            }
                            // Resources of type 4 also have their thumbnails fetched. When a fetch
                            // completes, the item's m_ex is replaced with the returned object, and
                            // the refresh is posted to the given handler so that it runs on that
                            // handler's thread. No refresh happens if the handler is null.
                            if (videoFaceRes.m_type == 4) {
                                MainActivity.s_downloader.DownloadResThumb(videoFaceRes, new AbsDownloadMgr.Callback() {

                                    @Override
                                    public void OnProgress(int downloadId, IDownload res, int progress) {
                                    }

                                    @Override
                                    public void OnComplete(int downloadId, IDownload res) {
                                        MyItemInfo info = getItemInfoById(((VideoFaceRes)res).m_id);
                                        if (info != null) {
                                            info.m_ex = res;
                                        }
                                        if(handler != null){
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void OnFail(int downloadId, IDownload res) {
                                        // Drops the item for a resource whose thumbnail failed. If
                                        // the id is not found, remove(null) leaves the list
                                        // unchanged.
                                        mDatas.remove(getItemInfoById(((VideoFaceRes)res).m_id));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
	}

	@Override
	public int getCount() {
		// The count includes the "none" entry at position 0.
		return mVideoFaceResTypes == null ? 0 : mVideoFaceResTypes.size();
	}

	@Override
	public VidoFaceResType getItem(int position) {
		// Returns null for position 0 once setData has inserted the placeholder.
		return mVideoFaceResTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled cells are fetched back through their tag, and every visual property is reset before
	 * the type's badge is worked out. For example, a type with three resources of which two still
	 * need downloading gets state 4. A type with one undownloaded resource gets state 2. A type
	 * with three available resources gets state 5. A running group download then overrides any of
	 * these with state 3.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryItem itemView;
		if (convertView == null) {
			itemView = new GalleryItem(mContext);
			itemView.setTag(itemView);
		} else {
			itemView = (GalleryItem)convertView.getTag();
		}
		// setState returns early when the state does not change, so every cell is first brought
		// back to 0. This clears the badges and hides the progress circle left over from whatever
		// position the recycled view showed before.
		itemView.setState(0);
		// setItemSelected runs after the reset to 0, so it sizes the badge for a plain state. State 4
		// sizes its own badge in setState.
		itemView.setItemSelected(position, position == currentTypePosition);
		itemView.setPosition(position);
		// Clears the bitmap the recycled view was showing before, so an old icon does not stay
		// visible while the new one loads.
		itemView.setThumb(null);
		if(position == 0) {
            itemView.setThumb(R.drawable.ic_no_img);
        }else {
            VidoFaceResType videoFaceResType = mVideoFaceResTypes.get(position);
            if(videoFaceResType != null){
                String iconPath =  videoFaceResType.getIcon();
                String name = "__vif__" + iconPath;
                // Drops the last four characters, for example a ".png" extension: icon "abc.png"
                // gives "__vif__abc". getIdentifier returns 0 when no such bundled drawable
                // exists, and the icon is then loaded through ImageLoaderUtils with a default
                // image. The seven-character prefix keeps the substring end from going negative.
                int resId = mContext.getResources().getIdentifier(name.substring(0,name.length() - 4), "drawable",mContext.getPackageName());
                if(resId != 0) {
                    itemView.mIvIcon.setImageResource(resId);
                } else {
                    ImageLoaderUtils.displayImage(iconPath,itemView.mIvIcon,R.drawable.ic_res_defualt);
                }
            }
            ArrayList<VideoFaceRes> videoFaceRess = mVideoFaceRess.get(position);
            // NeedDownloadRess also resets failed entries (state 2) to state 0 as a side effect. A
            // failed resource therefore shows as needing a download from the next time this check
            // runs.
            if (NeedDownloadRess(videoFaceRess) != null && NeedDownloadRess(videoFaceRess).length > 0) {
                if (videoFaceRess.size() == 1) {
                    itemView.setState(2);
                } else {
                    itemView.setState(4);
                }
            } else if (videoFaceRess != null && videoFaceRess.size() > 1) {
                itemView.setState(5);
            }
            // State 3 shows the rotating loader and the progress circle, replacing the badge
            // chosen above.
            if (downLoadRess != null && downLoadRess.containsKey(position)) {
                Integer progress = 0;
                if (historyLoadProgress != null && historyLoadProgress.containsKey(position)) {
                    progress = historyLoadProgress.get(position);
                }
                progress = downLoadRess.get(position);
                itemView.setState(3);
            }
		}
        return itemView;
	}

    /**
     * NEED_DOWNLOAD comes only from m_type 4, and a persisted new flag overrides it with NEW. The
     * lock test requires NEED_DOWNLOAD, so an item marked NEW is never locked. An item is locked
     * when a lock entry with the same id has a non-zero share type and its tag check passes.
     */
    private MyItemInfo getItemInfo(VideoFaceRes videoFaceRes){
        MyItemInfo info = new MyItemInfo();
        info.m_uri = videoFaceRes.m_id;
        info.m_logo = videoFaceRes.m_thumb;
        info.m_name = videoFaceRes.m_name;
        info.m_ex = videoFaceRes;
        if(videoFaceRes.m_type == 4){
            info.m_style = FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD;
        }else{
            info.m_style = FastDynamicListV2.ItemInfo.Style.NORMAL;
        }
        if(ResourceMgr.IsNewVideoFace(info.m_uri)){
            info.m_style = FastDynamicListV2.ItemInfo.Style.NEW;
        }
        if(LockResMgr.m_videoFaceLockArr != null && LockResMgr.m_videoFaceLockArr.size() > 0){
            for(LockRes lockRes : LockResMgr.m_videoFaceLockArr){
                if(lockRes.m_id == info.m_uri && info.m_style == FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD
                        && lockRes.m_shareType != 0 && TagMgr.CheckTag(mContext, flag_prefix + lockRes.m_id)){
                    info.m_isLock = true;
                }
                // Every lock entry is decoded in place once, not only the matching one.
                try{
                    // 分享文案可能是URL编码过的
                    if(!TextUtils.isEmpty(lockRes.m_showContent) && lockRes.m_showContent.contains("%")
                            && !sDecodedLockRes.contains(lockRes)){
                        // URLDecoder throws IllegalArgumentException for malformed escapes such as
                        // a trailing "%". The entry is then left unchanged and not recorded in the
                        // set, so the decode is tried again on later calls.
                        lockRes.m_showContent = URLDecoder.decode(lockRes.m_showContent, "UTF-8");
                        sDecodedLockRes.add(lockRes);
                    }
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

	/**
	 * Item info used by this adapter. mPosition defaults to -1.
	 */
	public static class MyItemInfo extends FastDynamicListV2.ItemInfo{
		public int mPosition = -1;
	}

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * adapter, so that thread must have one. Shake and download requests are handled there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Recomputes the usable resources of the current type on each shake and selects
                // one of them at random, with requestPreview set to true. This is the only path in
                // this adapter that passes true.
                case IS_YAOYIYAO:
                    ArrayList<VideoFaceRes> videoFaceResesNotDown = mVideoFaceRess.get(currentTypePosition);
                    if(videoFaceResesNotDown!= null){
                        mCurrentChoiceRess = notNeedDownloadRess(videoFaceResesNotDown);
                    }
                    if (mCurrentChoiceRess != null && mCurrentChoiceRess.size() > 0 && currentVideoFaceResPosition < mCurrentChoiceRess.size()){
                        currentVideoFaceResPosition = getResByRandom(mCurrentChoiceRess);
                        if (currentVideoFaceResPosition != -1 && currentVideoFaceResPosition < mCurrentChoiceRess.size()) {
                            setSelectedVideoFaceTypsAndRes(mVideoFaceResTypes.get(currentTypePosition) , mCurrentChoiceRess.get(currentVideoFaceResPosition), true);
                        }
                    }
                    break;
                // Position 0 is ignored. A download starts only when the type has non-empty
                // content, has at least one resource still needing download, and the device has a
                // network connection.
                case DOWN_RES_TYPE:
                    int downTypePosition = msg.getData().getInt(DOWN_TYPE_POSITION,0);
                    if(downTypePosition != 0){
                        VidoFaceResType videoFaceResType = mVideoFaceResTypes.get(downTypePosition);
                        String content = videoFaceResType.getContent();
                        if(!TextUtils.isEmpty(content)){
                            ArrayList<VideoFaceRes> resArrayList = mVideoFaceRess.get(downTypePosition);
                            if (resArrayList != null) {
                                VideoFaceRes[] ress = NeedDownloadRess(resArrayList);
                                if (ress != null && ress.length > 0 && NetWorkUtils.isNetworkConnected(mContext)) {
                                    // On NETWORK_WIFI the download starts directly. Any other
                                    // type first shows a dialog with the download size.
                                    if (NetWorkUtils.getNetWorkType(mContext) == NetWorkUtils.NETWORK_WIFI) {
                                        // A type already present in downLoadRess already has a
                                        // group download running, so nothing is started a second
                                        // time.
                                        if (downLoadRess != null){
                                            if (downLoadRess.containsKey(downTypePosition)){
                                                Integer integer = downLoadRess.get(downTypePosition);
                                            } else {
                                                downVideoFaceRess(downTypePosition, ress);
                                            }
                                        } else {
                                            downVideoFaceRess(downTypePosition, ress);
                                        }
                                    } else {
                                        if (downLoadRess != null) {
                                            if (downLoadRess.containsKey(downTypePosition)) {
                                                Integer integer = downLoadRess.get(downTypePosition);
                                            }else {
                                                showDownDialog(downTypePosition, ress);
                                            }
                                        }else {
                                            showDownDialog(downTypePosition, ress);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing when the tapped type is already current and its group download is running.
     * Tapping the current type again with isDown only queues a download request. Otherwise the
     * type becomes current, a resource is chosen and reported, and shake detection is turned on or
     * off.
     */
    public void setSelectedVideoFaceTyps(int position, boolean isDown){
        if (!(currentTypePosition == position && downLoadRess != null && downLoadRess.containsKey(position))){
            if (currentTypePosition == position && isDown){
                // Removing pending messages first means that quick repeated taps leave at most one
                // queued download request.
                mHandler.removeMessages(DOWN_RES_TYPE);
                Message msg = new Message();
                msg.what = DOWN_RES_TYPE;
                Bundle bundle = new Bundle();
                bundle.putInt(DOWN_TYPE_POSITION,position);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }else {
                currentTypePosition = position;
                if(currentTypePosition != 0){
                    VidoFaceResType videoFaceResType = mVideoFaceResTypes.get(position);
                    if(videoFaceResType != null){
                        String content = videoFaceResType.getContent();
                        if(!TextUtils.isEmpty(content)){
                            // For example, content "12,15,20" gives three ids and typeResIdSize 3.
                            currentTypeResIds = content.split(",");
                            typeResIdSize = currentTypeResIds.length;
                            currentVideoFaceResPosition = 0;
                            ArrayList<VideoFaceRes> resArrayList = mVideoFaceRess.get(currentTypePosition);
                            int resPosition = -1;
                            if (resArrayList != null){
                                mCurrentChoiceRess = notNeedDownloadRess(resArrayList);
                                if (mCurrentChoiceRess != null && mCurrentChoiceRess.size() > 0 && currentVideoFaceResPosition < mCurrentChoiceRess.size()){
                                    // FCTags.historyFaceVideoRes is static and maps a type
                                    // position to the id last chosen there, with -1 for none. It
                                    // lets a type reopen on its previous resource when that
                                    // resource is still available.
                                    if (FCTags.historyFaceVideoRes != null && FCTags.historyFaceVideoRes.containsKey(position)){
                                        int faceVedioResID = FCTags.historyFaceVideoRes.get(position) ;
                                        if (faceVedioResID != -1){
                                            for (VideoFaceRes res : mCurrentChoiceRess){
                                                if (res.m_id == faceVedioResID){
                                                    resPosition = mCurrentChoiceRess.indexOf(res);
                                                }
                                            }
                                        }
                                    }
                                    if (resPosition != -1){
                                        currentVideoFaceResPosition = resPosition;
                                    }else {
                                        // When no remembered resource is usable, a random usable
                                        // one is picked instead.
                                        currentVideoFaceResPosition = getResByRandom(mCurrentChoiceRess);
                                    }
                                    if (currentVideoFaceResPosition != -1 && currentVideoFaceResPosition < mCurrentChoiceRess.size()) {
                                        setSelectedVideoFaceTypsAndRes(mVideoFaceResTypes.get(currentTypePosition) , mCurrentChoiceRess.get(currentVideoFaceResPosition), false);
                                    }
                                }
                            }
                            // When every resource of the type still needs downloading, the
                            // listener receives a null type and a null resource.
                            if(mCurrentChoiceRess == null || mCurrentChoiceRess.size() <= 0){
                                // 全部没有下载
                                setSelectedVideoFaceTypsAndRes(null, null, false);
                            }
                            VideoFaceRes[] ress;
                            // position equals currentTypePosition at this point. The download
                            // request is posted only when isDown is set, so a plain selection
                            // never starts a download.
                            if((ress = NeedDownloadRess(mVideoFaceRess.get(position))) != null && ress.length > 0){
                                if (isDown){
                                    mHandler.removeMessages(DOWN_RES_TYPE);
                                    Message msg = new Message();
                                    msg.what = DOWN_RES_TYPE;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(DOWN_TYPE_POSITION,position);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            }
                            // Shaking only makes sense when there are at least two choices.
                            // setregisterSensorManagerAndListener also requires more than one id
                            // in the content string.
                            if(mCurrentChoiceRess != null && mCurrentChoiceRess.size() > 1){
                                setregisterSensorManagerAndListener();
                            } else {
                                unregisterSensorManagerAndListener();
                            }
                        }
                    }
                } else {
                    // The "none" entry: selection state is cleared, shake detection is stopped,
                    // and the listener is told that nothing is selected.
                    currentTypeResIds = null;
                    typeResIdSize = -1;
                    currentVideoFaceResPosition = -1;
                    unregisterSensorManagerAndListener();
                    setSelectedVideoFaceTypsAndRes(null, null, false);
                }

            }
        }
    }
    /**
     * Registers the accelerometer at UI rate, only when the current type lists more than one id.
     */
    public void setregisterSensorManagerAndListener(){
        if(typeResIdSize > 1 && sensorManager!= null){
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorManagerAndListener(){
        if(sensorManager != null){
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Returns a uniform index, for example 0 to 2 for three entries. It returns -1 only when the
     * list is null or empty, and callers check for -1.
     */
    private int getResByRandom(ArrayList<VideoFaceRes> mCurrentChoiceRess){
        int position = -1;
        if(mCurrentChoiceRess != null && mCurrentChoiceRess.size() > 0){
            Random r = new Random();
            position = r.nextInt(mCurrentChoiceRess.size());
        }
        return position;
    }

    // 摇一摇：累计一段时间内的加速度变化，超过阈值则随机切换素材
    SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Casting to int truncates each change, so a change of less than 1 on an axis adds
                // nothing. On the very first event the stored previous values are 0, so the whole
                // reading is added.
                int px = (int) Math.abs(x - mPreSensorX);
                int py = (int) Math.abs(y - mPreSensorY);
                int pz = (int) Math.abs(z - mPreSensorZ);
                long currTime = System.currentTimeMillis();
                if (mLastTime == 0) {
                    mLastTime = currTime;
                }
                mTotalShake += px;
                mTotalShake += py;
                mTotalShake += pz;
                // For example, if events within one window add 15, 12 and 16, the total of 43 is
                // above 40 once the window has passed 100 ms. The shake then fires: a 200 ms
                // vibration, one IS_YAOYIYAO message, and a 600 ms window that follows as a
                // cooldown.
                if (currTime - mLastTime > mInterval) {
                    if (!mTimerFlag) {
                        if (mTotalShake > 40) {
                            mTimerFlag = true;
                            mInterval = 600;
                            vibrator.vibrate(200);
                            mHandler.removeMessages(IS_YAOYIYAO);
                            Message msg = new Message();
                            msg.what = IS_YAOYIYAO;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        mTimerFlag = false;
                        mInterval = 100;
                    }
                    // Resetting mLastTime to 0 makes the next event open a new window with a zero
                    // total.
                    mLastTime = 0;
                    mTotalShake = 0;
                }
                // These fields are static, so another instance's listener would read and overwrite
                // the same previous values.
                mPreSensorX = x;
                mPreSensorY = y;
                mPreSensorZ = z;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };


    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void setSelectedVideoFaceTypsAndResLisenner(OnSelectedVideoFaceTypsAndResLisenner onSelectedVideoFaceTypsAndResLisenner){
        mOnSelectedVideoFaceTypsAndResLisenner = onSelectedVideoFaceTypsAndResLisenner;
    }

    public static interface OnSelectedVideoFaceTypsAndResLisenner{
        /**
         * Receives the type (null for "none"), the full resource list of the current type, the
         * chosen resource or null, and whether a preview was requested.
         */
        public void selectefVideoFaceTypsAndRes(VidoFaceResType videoFaceResType,ArrayList<VideoFaceRes> videoFaceRes,VideoFaceRes videoFaceRes1, boolean requestPreview);
    }


    /**
     * Registers an id with a null state only the first time. An existing state object is kept.
     */
    public void setDownloadId(int downloadId){
        if(downloadStateInfos == null) {
            downloadStateInfos = new HashMap<Integer,MyDownloadStateInfo>();
        }
        if(!downloadStateInfos.containsKey(downloadId)){
            downloadStateInfos.put(downloadId, null);
        }

    }

    /**
     * The listener is called with a resource only when checkNeedDownload reports it as usable, but
     * the id is written to the history either way. The entry for position 1 is removed whenever
     * another type is current, so that entry survives only while type 1 is selected. The final
     * notifyDataSetChanged redraws the cells.
     */
    public void setSelectedVideoFaceTypsAndRes(VidoFaceResType videoFaceResType,VideoFaceRes videoFaceRes, boolean requestPreview){

        if(FCTags.historyFaceVideoRes == null){
            FCTags.historyFaceVideoRes = new HashMap<>();
        }
        if(videoFaceRes != null){
            int m_id = videoFaceRes.m_id;
            MyItemInfo itemInfo =getItemInfoById(m_id);
            // checkNeedDownload takes the resource id in its first parameter, despite that
            // parameter's name.
            if(!checkNeedDownload(m_id,videoFaceRes)) {//已经下载
                if (itemInfo != null) {
                    if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEED_DOWNLOAD) {
                        if(itemInfo.m_isLock){
                        }
                    } else if (itemInfo.m_style == FastDynamicListV2.ItemInfo.Style.NEW) {
                    }
                }
                if(mOnSelectedVideoFaceTypsAndResLisenner!= null)
                {
                    mOnSelectedVideoFaceTypsAndResLisenner.selectefVideoFaceTypsAndRes(videoFaceResType, mVideoFaceRess.get(currentTypePosition), videoFaceRes, requestPreview);
                }
            }
            FCTags.historyFaceVideoRes.put(currentTypePosition, m_id) ;
            if (currentTypePosition != 1){
                FCTags.historyFaceVideoRes.remove(1);
            }
            FCTags.historyFaceVideType = currentTypePosition;
        } else {
            if(mOnSelectedVideoFaceTypsAndResLisenner!= null)
            {
                mOnSelectedVideoFaceTypsAndResLisenner.selectefVideoFaceTypsAndRes(videoFaceResType, mVideoFaceRess.get(currentTypePosition), null, requestPreview);
            }
            FCTags.historyFaceVideoRes.put(currentTypePosition, -1);

            if (currentTypePosition != 1){
                FCTags.historyFaceVideoRes.remove(1);
            }

            FCTags.historyFaceVideType = currentTypePosition;
        }
        notifyDataSetChanged();

    }
    /**
     * Linear scan under the list lock. It returns the first item with that id, or null when there
     * is no list or no match.
     */
    private MyItemInfo getItemInfoById(int id){
        if(mDatas != null) {
            synchronized (mDatas) {
                for (int i = 0; i < mDatas.size(); i++) {
                    MyItemInfo info = mDatas.get(i);
                    if (info != null && info.m_uri == id) {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    /**
     * An id that is not tracked counts as usable and gives false. State 0 gives true. State 1
     * gives false, and the entry is dropped once progress is 100 and its flag is set. State 2 is
     * reset to 0 and gives false.
     */
    private boolean checkNeedDownload(int position,VideoFaceRes videoFaceRes){
        if(downloadStateInfos != null && downloadStateInfos.containsKey(position)){
            MyDownloadStateInfo downloadInfo = downloadStateInfos.get(position);
            if(downloadInfo == null){
                downloadInfo = new MyDownloadStateInfo();
                downloadStateInfos.put(position, downloadInfo);
            }
            if(downloadInfo.getState() == 0){
                downloadInfo.getDownloadCallback();
                return true;
            }else if(downloadInfo.getState() == 1){
                downloadInfo.setDownloadCallback(null);
                if (downloadInfo != null && downloadInfo.getProgress() == 100 && downloadInfo.isFlag()){
                    downloadStateInfos.remove(position);
                }

                return false;
            }else if(downloadInfo.getState() == 2){
                // 下载失败后恢复为可再次下载的状态
                downloadInfo.setState(0);
                downloadInfo.setDownloadCallback(null);
                return false;
            }
        }

        return false;
    }


    //防止重复下载，返回需要下载的素材
    public VideoFaceRes[] NeedDownloadRess(ArrayList<VideoFaceRes> videoFaceRes){
        ArrayList<VideoFaceRes> out = null;
        VideoFaceRes[] ress ;
        if(videoFaceRes != null){
            out = new ArrayList<>();
            for (int i = 0; i< videoFaceRes.size(); i++){
                VideoFaceRes videoFaceRes1 = videoFaceRes.get(i);
                int m_id = videoFaceRes1.m_id;
                if(downloadStateInfos!= null && downloadStateInfos.containsKey(m_id)){
                    MyDownloadStateInfo downloadInfo = downloadStateInfos.get(m_id);
                    if(downloadInfo == null){
                        downloadInfo = new MyDownloadStateInfo();
                        downloadStateInfos.put(m_id, downloadInfo);
                    }
                    if(downloadInfo.getState() == 0){
                        out.add(videoFaceRes1);
                    }else if(downloadInfo.getState() == 1){

                    }else if(downloadInfo.getState() == 2){
                        downloadInfo.setState(0);
                        downloadInfo.setDownloadCallback(null);
                    }
                }
            }
        }

        if(out != null && out.size() > 0) {
            ress = out.toArray(new VideoFaceRes[out.size()]);
            if(ress == null || ress.length <= 0){
                ress = null;
            }
        } else {
            ress = null;
        }

        return ress;
    }

    /**
     * The opposite filter: ids that are untracked or in state 1 are kept, state 0 is left out, and
     * state 2 is left out but reset to 0. For example, id 5 untracked, id 6 in state 0 and id 7 in
     * state 1 give [5, 7]. The argument must be non-null.
     */
    private ArrayList<VideoFaceRes> notNeedDownloadRess(ArrayList<VideoFaceRes> videoFaceRes){
        ArrayList<VideoFaceRes> out = new ArrayList<>();
        for (int i = 0; i < videoFaceRes.size(); i++){
            VideoFaceRes videoFaceRes1 = videoFaceRes.get(i);
            int m_id = videoFaceRes1.m_id;
            if(downloadStateInfos != null){
                if (downloadStateInfos.containsKey(m_id)){
                    MyDownloadStateInfo downloadInfo = downloadStateInfos.get(m_id);
                    if(downloadInfo == null){
                        downloadInfo = new MyDownloadStateInfo();
                        downloadStateInfos.put(m_id, downloadInfo);
                    }
                    if (downloadInfo.getState() != 0){
                        if(downloadInfo.getState() == 1) {
                            out.add(videoFaceRes1);
                        }else if(downloadInfo.getState() == 2){
                            downloadInfo.setState(0);
                            downloadInfo.setDownloadCallback(null);
                        }else {
                            out.add(videoFaceRes1);
                        }
                    }
                }else {
                    out.add(videoFaceRes1);
                }
            }else {
                out.add(videoFaceRes1);
            }
        }

        return out;
    }

    //只下载一个
    private void downVideoFaceRes(final VideoFaceRes videoFaceRes){
        int m_id = videoFaceRes.m_id;
        // Acts only on tracked ids. A state-0 entry that already has a callback is treated as
        // downloading, so a repeated call does not start a second download.
        if(downloadStateInfos != null && downloadStateInfos.containsKey(m_id)){
            MyDownloadStateInfo downloadInfo = downloadStateInfos.get(m_id);
            if(downloadInfo == null){
                downloadInfo = new MyDownloadStateInfo();
                downloadStateInfos.put(m_id, downloadInfo);
            }
            if(downloadInfo.getState() == 0){

                AbsDownloadMgr.Callback2 callback = downloadInfo.getDownloadCallback();
                if(callback == null){
                    final MyDownloadStateInfo tempDownloadInfo = downloadInfo;
                    callback = new AbsDownloadMgr.Callback2() {

                        @Override
                        public void OnGroupProgress(int downloadId,IDownload[] resArr, int progress){

                        }
                        @Override
                        public void OnProgress(int downloadId,IDownload res, int progress){
                            tempDownloadInfo.setProgress(progress);
                        }

                        // Marks the resource as downloaded and persists a new flag so that its
                        // item shows as NEW. It then removes the state entry keyed by
                        // getPosition() and reports the resource to the listener under the current
                        // type.
                        @Override
                        public void OnComplete(int downloadId,IDownload res) {
                            tempDownloadInfo.setProgress(100);
                            tempDownloadInfo.setState(1);
                            MyItemInfo itemInfo = getItemInfoById(((VideoFaceRes)res).m_id);
                            if(itemInfo != null){
                                itemInfo.m_style = FastDynamicListV2.ItemInfo.Style.NEW;
                                ResourceMgr.AddVideoFaceNewFlag(mContext,itemInfo.m_uri);
                            }
                            if(downloadStateInfos.containsKey(tempDownloadInfo.getPosition())){
                                downloadStateInfos.remove(tempDownloadInfo.getPosition());
                            }

                            if(mOnSelectedVideoFaceTypsAndResLisenner!= null)
                            {mOnSelectedVideoFaceTypsAndResLisenner.selectefVideoFaceTypsAndRes(
                                        mVideoFaceResTypes.get(currentTypePosition), mVideoFaceRess.get(currentTypePosition),
                                        videoFaceRes, false);
                            }
                        }

                        @Override
                        public void OnFail(int downloadId,IDownload res) {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                            tempDownloadInfo.setProgress(0);
                            tempDownloadInfo.setState(2);
                            tempDownloadInfo.setDownloadCallback(null);
                            downloadStateInfos.remove(tempDownloadInfo.getPosition());
                        }

                        @Override
                        public void OnGroupComplete(int downloadId,IDownload[] resArr){

                        }

                        @Override
                        public void OnGroupFail(int downloadId,IDownload[] resArr){

                        }

                        private void updataState(int state,int progress){
                            GalleryItem view = (GalleryItem) tempDownloadInfo.getItemView();
                            if(view != null && view.getPosition()==tempDownloadInfo.getPosition()){
                                view.setState(state);
                            }
                        }
                    };
					// The callback is stored before the download starts, and the download is
					// started only when no callback existed.
					downloadInfo.setDownloadCallback(callback);
                    downloadStateInfos.put(m_id, downloadInfo);
					MainActivity.s_downloader.DownloadRes(videoFaceRes,callback);
                }
            } else if (downloadInfo.getState() == 1){
                downloadInfo.setDownloadCallback(null);
                if (downloadInfo != null && downloadInfo.getProgress() == 100 && downloadInfo.isFlag()){
                    downloadStateInfos.remove(m_id);
                }
            } else if (downloadInfo.getState() == 2){
                // 下载失败后恢复为可再次下载的状态
                downloadInfo.setState(0);
                downloadInfo.setDownloadCallback(null);
            }
        }
    }
    //下载列表下载
    private void downVideoFaceRess(final int type,final VideoFaceRes[] redArray){
        if (downLoadRess == null){
            downLoadRess = new HashMap<>(); //key-> type ,value ,progress
        }
        downLoadRess.put(type,0);
        notifyDataSetChanged();
        AbsDownloadMgr.Callback2 callback2;
        if (redArray != null && redArray.length > 0) {
            callback2 = new AbsDownloadMgr.Callback2() {
                @Override
                public void OnGroupComplete(int downloadId, IDownload[] resArr) {
                    ArrayList<VideoFaceRes> resArrayList = new ArrayList<VideoFaceRes>();
                    for (int i = 0; i < redArray.length; i++) {
                        VideoFaceRes videoFaceRes = redArray[i];
                        int m_id = videoFaceRes.m_id;
                        if (downloadStateInfos.containsKey(m_id)) {
                            downloadStateInfos.remove(m_id);
                        }
                        resArrayList.add(redArray[i]);
                    }
                    final ArrayList<VideoFaceRes> finalResArrayList = resArrayList;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the user switched to another type during the delay, nothing is
                            // selected, but the type's progress entry is still removed.
                            if (type == currentTypePosition && finalResArrayList != null && finalResArrayList.size() > 0) {
                                int resByRandom = getResByRandom(finalResArrayList);
                                if (resByRandom != -1)
                                    setSelectedVideoFaceTypsAndRes(mVideoFaceResTypes.get(currentTypePosition), finalResArrayList.get(resByRandom), false);
                            }
                            downLoadRess.remove(type);
                            notifyDataSetChanged();
                        }
                    }, 1000);
                    // This runs before the delayed task, so the cell keeps showing state 3 at 100
                    // for about a second.
                    downLoadRess.put(type,100);
                    notifyDataSetChanged();
                }

                @Override
                public void OnGroupFail(int downloadId, IDownload[] resArr) {
                    // A failed group leaves the per-resource states alone and only removes the
                    // spinner for the type.
                    downLoadRess.remove(type);
                    notifyDataSetChanged();
                }

                @Override
                public void OnProgress(int downloadId, IDownload res, int progress) {

                }

                @Override
                public void OnComplete(int downloadId, IDownload res) {
                    int m_id = ((VideoFaceRes) res).m_id;
                    if (downloadStateInfos.containsKey(m_id)){
                        downloadStateInfos.remove(m_id);
                    }
                }

                @Override
                public void OnFail(int downloadId, IDownload res) {
                    // One failed resource cancels the whole group download with this id.
                    MainActivity.s_downloader.CancelDownload(downloadId);
                }

                @Override
                public void OnGroupProgress(int downloadId, IDownload[] resArr, int progress) {
                    if (historyLoadProgress == null){
                        historyLoadProgress = new HashMap<>();
                    }
                    // The first callback for a type records 0. Later callbacks record the value
                    // currently in downLoadRess before it is overwritten. For example, progress 30
                    // and then 55 records 0 and then 30.
                    if (historyLoadProgress.containsKey(type)){
                        historyLoadProgress.put(type,downLoadRess.get(type));
                    }else {
                        historyLoadProgress.put(type,0);
                    }
                    downLoadRess.put(type,progress);
                    notifyDataSetChanged();
                }
            };
            MainActivity.s_downloader.DownloadRes(redArray, false, callback2);
        }
    }

    /**
     * The dialog is created once and reused, and its click listeners are attached again on each
     * call so that they capture the current position and resources. Touching outside does not
     * close it, but it stays cancelable.
     */
    private void showDownDialog(int position, final VideoFaceRes[] videoFaceRes){
        if(mDownDialog == null){
            mDownDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.choose_decorate_down_load_dialog);
        }
        mDownDialog.setCanceledOnTouchOutside(false);
        mDownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        mDownDialog.show();
        mDownDialog.setCancelable(true);

        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.choose_decorate_download_btn:
                        downVideoFaceRess(position,videoFaceRes);

                        mDownDialog.dismiss();
                        mDownDialog.cancel();
                        break;
                    case R.id.choose_decorate_cancel_tv:
                        mDownDialog.dismiss();
                        mDownDialog.cancel();
                        break;
                }
            }
        };
        mDownDialog.findViewById(R.id.rl_down).setVisibility(View.VISIBLE);
        mDownDialog.findViewById(R.id.choose_decorate_download_btn).setOnClickListener(dialogOnClickListener);
        mDownDialog.findViewById(R.id.choose_decorate_cancel_tv).setOnClickListener(dialogOnClickListener);

        TextView remindText = (TextView) mDownDialog.findViewById(R.id.choose_decorate_download_tip_tv_1);
        Float countSize = 0f;
        // Sizes are summed as floats. Blank sizes are skipped, and any size that fails to parse is
        // ignored.
        for(int i = 0; i < videoFaceRes.length; i++){
            String m_size = videoFaceRes[i].m_size;
            if(!TextUtils.isEmpty(m_size)) {
                try {
                    countSize += Float.parseFloat(m_size.trim());
                } catch (Exception e) {
                }
            }
        }
        BigDecimal bigDecimal = new BigDecimal(countSize);
        // Rounds half up to two decimals. For example, sizes "1.234" and "2" sum to about 3.234,
        // which is shown as 3.23.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        //下载此素材会消耗23M流量，
        remindText.setText("下载此素材会消耗" + bigDecimal + "M流量，");
    }

    /**
     * An inner class, so it reads the adapter's size fields and context. It stacks a circular
     * icon, a badge aligned to the icon's bottom-right corner, a centered loader image and a text
     * view inside one container. A progress circle is added only when state 3 is first entered.
     */
    public class GalleryItem extends RelativeLayout{

        private int mPosition;
        private RoundedImageView mIvIcon;
        private TextView mTvText;
        private CustomProgressCircleView mProgressView;
        private int mState;
        private boolean isSelected;
        private RelativeLayout mContainer;
        private ImageView stateView;//状态标签 是否下载 是否随机
        private ImageView mLoadView;//下载中的旋转图标

        public GalleryItem(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context){
            mContainer = new RelativeLayout(context);
            LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mContainer, rParams);

            mIvIcon = new RoundedImageView(context);
            mIvIcon.setId(R.id.sticker_item_thumb);
            mIvIcon.setOval(true);
            mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            rParams = new LayoutParams(mNormalItemWidth, mNormalItemHeight);
            mContainer.addView(mIvIcon, rParams);

            // Starting badge size on the 720P scale. setItemSelected replaces it with the
            // state-dependent sizes.
            rParams = new LayoutParams(ShareData.getRealPixel_720P(34),ShareData.getRealPixel_720P(34));
            rParams.addRule(ALIGN_RIGHT,R.id.sticker_item_thumb);
            rParams.addRule(ALIGN_BOTTOM,R.id.sticker_item_thumb);
            stateView = new ImageView(getContext());
            mContainer.addView(stateView,rParams);

            rParams = new LayoutParams(ShareData.getRealPixel_720P(38),ShareData.getRealPixel_720P(38));
            rParams.addRule(CENTER_IN_PARENT);
            mLoadView = new ImageView(getContext());
            mContainer.addView(mLoadView,rParams);
            mTvText = new TextView(context);
            mTvText.setTextSize(17);
            mTvText.setTextColor(Color.RED);
            rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mContainer.addView(mTvText, rParams);
        }
        /**
         * null clears the image. Other values are resolved by getThumb, and an unsupported type
         * also results in a cleared image.
         */
        public void setThumb(Object res) {
			if(res == null){
				mIvIcon.setImageBitmap(null);
			}else{
                Bitmap bitmap = getThumb(res);
				if(bitmap != null && bitmap.isRecycled()){
				}
				mIvIcon.setImageBitmap(bitmap);
			}
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * The icon is 108 normally and 128 when selected. The badge and loader are 32 by 32
         * normally and 38 by 38 when selected, but the width becomes 54 or 64 while the cell is in
         * state 4. The loader view gets the same size as the badge.
         */
        public void setItemSelected(int position, boolean selected) {
            int w = mNormalItemWidth;
            int h = mNormalItemHeight;
            int stateW = mNormalStateViewWidth;
            int stateH = mNormalStateViewHeight;
            if(mState != 4){
                stateW = mNormalStateViewWidth;
                stateH = mNormalStateViewHeight;
            }else{
                stateW = mNormalStateNewViewWidth;
                stateH = mNormalStateViewHeight;
            }
            if(selected) {
                w = mSelectItemWidth;
                h = mSelectItemHeight;
                if(mState != 4) {
                    stateW = mSelectStateViewWidth;
                    stateH = mSelectStateViewHeight;
                } else {
                    stateW = mSelectStateNewViewWidth;
                    stateH = mSelectStateViewHeight;
                }

            }
            LayoutParams lParams = (LayoutParams) mIvIcon.getLayoutParams();
            if(lParams == null){
                lParams = new LayoutParams(w, h);
            }else{
                lParams.width = w;
                lParams.height = h;
            }
            mIvIcon.setLayoutParams(lParams);
            lParams = (LayoutParams) stateView.getLayoutParams();
            if(lParams == null){
                lParams = new LayoutParams(stateW, stateH);
            }else{
                lParams.width = stateW;
                lParams.height = stateH;
            }
            stateView.setLayoutParams(lParams);

            lParams = (LayoutParams)mLoadView.getLayoutParams();
            if(lParams == null){
                lParams = new LayoutParams(stateW, stateH);
            }else{
                lParams.width = stateW;
                lParams.height = stateH;
            }
            mLoadView.setLayoutParams(lParams);
            isSelected = selected;
        }

        public boolean isItemSelected()
        {
            return isSelected;
        }

        // 0 无状态，2 需下载，3 下载中，4 随机且需下载，5 随机
        public void setState(int state) {
            // This early return is why getView resets every cell to state 0 before setting its
            // real state. Only state 0 clears the loader image and hides the progress circle.
            if(state == mState){
                return;
            }
            mState = state;
            // Stops any running spinner on every state change. State 3 then starts it again.
            setLoadingAnim(false);
            switch (mState) {
                case 0:
                    stateView.setImageDrawable(null);
                    mLoadView.setImageDrawable(null);
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    stateView.setImageDrawable(null);
                    mLoadView.setImageResource(R.drawable.sticker_loading);
                    int w = mNormalItemWidth;
                    int h = mNormalItemHeight;
                    if (isSelected){
                        w = mSelectItemWidth;
                        h = mSelectItemHeight;
                    }
                    if(mProgressView == null) {
                        mProgressView = new CustomProgressCircleView(mContext);
                        LayoutParams rParams = new LayoutParams(w, h);
                        // Inserted just below the last child, the text view, so the text is drawn
                        // on top. Its size is fixed from the selection state at the time it is
                        // created.
                        mContainer.addView(mProgressView, mContainer.getChildCount() - 1, rParams);
                    }
                    mProgressView.setVisibility(View.VISIBLE);
                    setLoadingAnim(true);
                    break;
                case 2:
                    stateView.setImageResource(R.drawable.sticker_download);
                    break;
                case 4:
                    // Badge sizing for state 4 is done here, because setItemSelected may have
                    // sized the badge while the cell was in another state.
                    int stateW3 = mNormalStateNewViewWidth;
                    int stateH3 = mNormalStateViewHeight;
                    if (isSelected){
                        stateW3 = mSelectStateNewViewWidth;
                        stateH3 = mSelectStateViewHeight;
                    }
                    LayoutParams layoutParams = (LayoutParams)stateView.getLayoutParams();
                    if(layoutParams == null){
                        layoutParams = new LayoutParams(stateW3, stateH3);
                    }else{
                        layoutParams.width = stateW3;
                        layoutParams.height = stateH3;
                    }
                    stateView.setLayoutParams(layoutParams);
                    stateView.setImageResource(R.drawable.sticker_new);
                    break;
                case 5:
                    stateView.setImageResource(R.drawable.sticker_many);
                    break;
                default:
                    break;
            }
        }

        /**
         * Rotates the loader image around its center once every 800 ms, repeating without end.
         * Clearing the view's animation stops it.
         */
        private void setLoadingAnim(boolean start){
            if(start){
                Animation anim = new RotateAnimation(0, 359, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
                anim.setDuration(800);
                anim.setFillAfter(true);
                anim.setRepeatCount(Animation.INFINITE);
                mLoadView.startAnimation(anim);
            }else {
                mLoadView.setAnimation(null);
            }
        }
    }

    /**
     * An Integer is decoded as a drawable resource id. A String starting with "/" is decoded as a
     * file path, and any other non-blank String is loaded from assets. Blank strings and other
     * types give null.
     */
    private Bitmap getThumb(Object res){
        Bitmap out = null;
        if(res instanceof Integer){
            out = BitmapFactory.decodeResource(mContext.getResources(), (Integer)res);
        }else if(res instanceof String){
			if(res != null && !res.toString().trim().equals("")){
				String path = res.toString();
				if(path.startsWith("/")){
					out = BitmapFactory.decodeFile(path);
				}else{
					out = FileUtil.getAssetsBitmap(mContext, path);
				}
			}
        }
        return out;
    }

}
