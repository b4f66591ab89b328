package cn.garmevio.camera;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.contacts.callback.NoticeRequestCallback;
import cn.garmevio.contacts.entity.UnreadNoticeInfor;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.DsrTimePickerFragment;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.ImageUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.utils.encoder.MediaVideoEncoder;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera page for capturing photos and video, composing timed text, image and video messages, and
 * handling the in-room audio/video chat. Camera id, flash mode, colour filter and record frame
 * rate are saved on close.
 */
public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener,CameraRecordRenderer.OnCaptureFrameListener,AVChatManger.OnAudioOutputModeListener,AVChatManger.MicChangeListenner{
    /**
     * Static, so one wake lock is shared by every instance. keepScreenOn(false) from any page
     * releases it.
     */
    private static PowerManager.WakeLock wl;
    private static final String TAG = CameraPage.class.getName();
    public CameraGLSurfaceView mCameraGLSurfaceView;
    public CameraWrapper mCameraWrapper;

    private static int mCurrentIMGCameraId = 0;
    private static String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    private ImageView mBtnChangeflash, mBtnChangeCamerId;

    private int mSelPos;
    private String mSelPosStr;
    private DecorateEditext mEtInput;
    private long mMsgExpireIn;
    private KeyboardMgr mKeyBoardMgr;
    private MsgReceiveBroadcastReceiver mMsgReceiver;
    private VideoFaceJasonDownBroadcastReceiver mVideoFaceBroadcastReceiver;
    private Handler mCameraPageHandler;
    private ImageView mIvDestroy;
    private TextView mTvDestroyTime;
    private ImageView mIvDestroyFlow;
    private TextView mTvDestroyTimeFlow;
    private BadgeView mNoticeBadgeView;
    private HashMap<String, Object> mParames = new HashMap<>();
    private int shapeId = 0;
    private int mosaicId = 0;
    private StickersAdapter2 mStickersAdapter2;
    private SharedPreferences mPreferences;
    private String mFilePath = null;
    private boolean mIsChecked = false;
    private String mPeer = "";
    private int mNoticeCount;
    private List<UnreadNoticeInfor.DataBean.ResultBean> mNotyList = new ArrayList<>();
    private String mNickName = "";
    private boolean mIsReply = false;
    private boolean mIsOfficialMsg = false;
    private boolean mIsTimingText = false;

    private String mPicturePath;
    private TextView tv_face_tip;
    private boolean onLongClicktakePictureBtn = false;
    private boolean showYaoyiyao = false;
    private boolean isReturnAllEven = false;

    private Thread detectThread;
    private boolean exitDetect;
    private boolean isOpenCamera;
    private byte[] previewdatas;

    private Context mContext;
    protected CameraPageSite mSite;
    private boolean isMosaic=false;
    private int mCurrentColorFilterId = 0;
    private boolean inRoom=false;
    private HandlerThread mSendHandlerThread;
    private Handler mSendHandler;
    private Queue<GlViewFrameControl.FrameInfo> mFrameQueue;

    private AVChatManger avChatManger;
    Avlogic.RequestCallback callback;


    /**
     * The "no more remind" preference is only ever set to true here, never cleared. The picker
     * opens whether or not the box was checked.
     */
    @Override
    public void onResult(boolean isCheck) {
        mIsChecked = isCheck;
        if (mIsChecked && mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("tip_no_more_remind", true);
            editor.apply();
        }
        Log.w("picker", "onResult is resolved");
        showTimePicker();
    }

    public void showTimePicker() {
        // Requires mContext to be an Activity, since its fragment manager hosts the picker.
        Activity activity = (Activity) mContext;
        DsrTimePickerFragment fragment = DsrTimePickerFragment.getInstance(mSelPos);
        fragment.setDestroyListner(new DsrTimePickerFragment.IOnTimeSelectListener() {
            @Override
            public void onSelected(int selPos, long timeDestroy, String selPosStr) {
                mSelPos = selPos;
                mSelPosStr = selPosStr;
                if (timeDestroy == 0) {
                    mMsgExpireIn = 0;
                } else {
                    mMsgExpireIn = timeDestroy;
                }
                if (mIvDestroy.getVisibility() == View.VISIBLE) {
                    if (mTvDestroyTime.getVisibility() == View.GONE) {
                        mTvDestroyTime.setVisibility(View.VISIBLE);
                    }
                    // Position 8 with a zero expiry hides the time label. Any other choice shows
                    // the picked text.
                    if (mMsgExpireIn == 0 && selPos == 8) {
                        mTvDestroyTime.setVisibility(View.GONE);
                    } else {
                        mTvDestroyTime.setText(mSelPosStr);
                    }
                }
                if (mIvDestroyFlow.getVisibility() == View.VISIBLE) {
                    if (mTvDestroyTimeFlow.getVisibility() == View.GONE) {
                        mTvDestroyTimeFlow.setVisibility(View.VISIBLE);
                    }
                    if (mMsgExpireIn == 0 && selPos == 8) {
                        mTvDestroyTimeFlow.setVisibility(View.GONE);
                    } else {
                        mTvDestroyTimeFlow.setText(mSelPosStr);
                    }
                }
            }
        });
        fragment.show(activity.getFragmentManager(), "destroy_time");
    }

    /**
     * overdue_at carries the chosen expiry, with 0 meaning no expiry. mIsTimingText is only set
     * here, never cleared.
     */
    private MQTTChatMsg formTextMsg(String content) {
        MQTTChatMsg msg = new MQTTChatMsg();
        msg.sender = Constant.myId;
        msg.to = "client";
        msg.txt_content = content;
        msg.from = "client";
        msg.type = "text";
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("overdue_at", mMsgExpireIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mMsgExpireIn > 0) {
            mIsTimingText = true;
        }
        msg.extra = extraObj.toString();
        return msg;
    }

    /**
     * Returns null for a null or empty path. As a side effect it clears mFilePath and
     * mPicturePath, so callers must read them before calling.
     */
    public MQTTChatMsg formImgMsg(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MQTTChatMsg msg = new MQTTChatMsg();
        msg.sender = Constant.myId;
        msg.to = "client";
        msg.from = "client";
        msg.type = "image";
        msg.img_path = path;
        // size[0] is the width and size[1] the height, stored under the matching keys.
        int[] size = ImageUtils.getPicSize(path);
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("height", size[1]);
            extraObj.put("overdue_at", mMsgExpireIn);
            extraObj.put("width", size[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mFilePath = null;
        mPicturePath = null;
        msg.extra = extraObj.toString();
        return msg;
    }

    public MQTTChatMsg formVideoMsg(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MQTTChatMsg msg = new MQTTChatMsg();
        msg.sender = Constant.myId;
        msg.to = "client";
        msg.from = "client";
        msg.type = "video";
        msg.video_path = videoPath;
        mFilePath = null;
        mPicturePath = null;
        JSONObject extraObj = new JSONObject();
        try {
            // Video messages always get overdue_at 0, whatever expiry is selected.
            extraObj.put("overdue_at", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.extra = extraObj.toString();
        return msg;
    }

    /**
     * Ids 0 to 6 map to named filters. Any other id, including negatives, falls back to
     * "Original".
     */
    public String getfilterName(int filterId) {
        String filterName = "";
        switch (filterId) {
            case 0:
                filterName += "Original";
                break;
            case 1:
                filterName += "Jason";
                break;
            case 2:
                filterName += "Sissi";
                break;
            case 3:
                filterName += "Stephen";
                break;
            case 4:
                filterName += "Leung";
                break;
            case 5:
                filterName += "Kenven";
                break;
            case 6:
                filterName += "Jdlin";
                break;
            default:
                filterName += "Original";
                break;
        }

        return filterName;
    }

    @Override
    public void onClose() {
        mStickersAdapter2.unregisterSensorManagerAndListener();
        stopMediaMuxerWrapper();
        mCameraGLSurfaceView.onPause();
        mCameraGLSurfaceView.onDestroy();
        StickersManager.getInstance().materialID = -1;
        FCSystemMgr.SetTagValue(mContext, FCTags.CAMERAID, "" + mCurrentIMGCameraId);
        FCSystemMgr.SetTagValue(mContext, FCTags.CAMERAFLASH, "" + currentFlashMode);
        FCSystemMgr.SetTagValue(mContext, FCTags.CAMERAFILTER, "" + mCurrentColorFilterId);
        // Frame rate is saved before being reset to 1 further down. Reversing the order would save
        // 1.
        FCSystemMgr.SetTagValue(mContext, FCTags.RECORDRATE, "" + MediaVideoEncoder.mframeRate);
        FCSystemMgr.Save(mContext);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // close must run once per registration.
        mContext.unregisterReceiver(mVideoFaceBroadcastReceiver);

        if (mKeyBoardMgr != null) {
            mKeyBoardMgr.ClearAll();
            mKeyBoardMgr = null;

        }
        closeFaceThread();
        if (mCameraWrapper != null) {
            mCameraWrapper.setCameraAllCallback(null);
        }
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        mContext.unregisterReceiver(mMsgReceiver);
        MediaVideoEncoder.mframeRate=1;
        if(mEtInput!=null&&mContext!=null&&mEtInput.getVisibility()==View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
        }
        if (inRoom) {
            avChatManger.exit();
            keepScreenOn(mContext, false);
            Log.d(TAG, "onClose is running");
            inRoom=false;
            isOpenCamera=false;
            mFrameQueue.clear();
        }
        tv_face_tip.clearAnimation();
        mBtnChangeflash.clearAnimation();
        mBtnChangeCamerId.clearAnimation();
        super.onClose();
        // If the flag is "true", the saved draft is cleared and the flag reset. Otherwise a
        // visible input box's text is saved as the draft.
        String needDstroy = FCTagMgr.GetTagValue(mContext, "text_input_need_destroy");
        if (!StrUtils.isEmpty(needDstroy) && needDstroy.equals("true")) {
            saveEditingText("");
            FCTagMgr.SetTagValue(mContext, "text_input_need_destroy", "false");
            FCTagMgr.Save(mContext);
        } else {
            if (mEtInput != null && mEtInput.getVisibility() == View.VISIBLE) {
                String text_input = mEtInput.getText().toString();
                saveEditingText(text_input);
                FCTagMgr.SetTagValue(mContext, "text_input_need_destroy", "false");
                FCTagMgr.Save(mContext);
            }
        }
        mPeer = "";
        mNickName = "";

    }

    @Override
    public void onResume() {
        super.onResume();
        if (showYaoyiyao) {
            mStickersAdapter2.setregisterSensorManagerAndListener();
        }
        // A long-press recording that was still running when the page paused is treated as failed
        // on return.
        if (onLongClicktakePictureBtn) {
            failRecord();
        }
        if (mCameraWrapper != null) {
            mCameraWrapper.setCameraAllCallback(this);
        }
        // Cleared so face detection can start again after closeFaceThread set it during pause or
        // close.
        exitDetect = false;
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onResume();

            // The 500 ms delay lets the surface resume first. queueEvent then runs the filter
            // changes on the GL thread, where renderer state has to be touched.
            mCameraPageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCameraGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                            mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                            // A shape mask is applied only when both a shape and a mosaic resource
                            // are chosen. A zero for either means none.
                            if(shapeId!=0&&mosaicId!=0){
                                mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                            }

                        }
                    });
                }
            }, 500);
        }
        // In a room, the muxer and both remote video views were stopped on pause, so they are
        // rebuilt here and the screen is kept on again.
        if (inRoom) {
            initMediaMuxer();
            onResumeRemoteFullVideoView();
            onResumeRemoteRoundVideoView();
            keepScreenOn(mContext, true);
        }

    }

    @Override
    public void onPause() {
        if (showYaoyiyao) {
            mStickersAdapter2.unregisterSensorManagerAndListener();
        }
        stopMediaMuxerWrapper();
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
            // Tells the surface to reopen the camera on its next resume.
            mCameraGLSurfaceView.isReopenCamera = true;
        }
        onPauseRemoteFullVideoView();
        onPauseRemoteRoundVideoView();
        keepScreenOn(mContext, false);
        super.onPause();
        closeFaceThread();
        if (mCameraWrapper != null) {

            mCameraWrapper.setCameraAllCallback(null);
        }
    }

    /**
     * exitDetect is set before the notify so the woken detect thread sees the exit flag. notify()
     * must be called while holding the thread's monitor, or it throws
     * IllegalMonitorStateException.
     */
    private void closeFaceThread() {
        exitDetect = true;
        if (detectThread != null) {
            synchronized (detectThread) {
                detectThread.notify();
            }
            detectThread = null;
        }
        // Drops the last preview frame so a later detect run cannot reuse stale data.
        previewdatas = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Returns true only for an EditText touched outside its window rectangle. The comparisons are
     * strict, so a touch exactly on an edge counts as outside. A null or non-EditText view returns
     * false, which also keeps the caller from using a null focus view.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                break;
        }
        // When set, every touch is intercepted and children get none.
        if (isReturnAllEven) {
            return true;
        } else {
            return (super.onInterceptTouchEvent(ev));
        }

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return false without handling.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    String path = data.getData().getPath();
                    Log.w("path", "picture getPath is: " + path);
                    Log.w("path", "picture EncodedPath is: " + data.getData().getEncodedPath());
                    ContentResolver resolver = mContext.getContentResolver();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The picked URI's path is not a file path, so the real path is read from the
                    // media store DATA column. A null cursor leaves mFilePath unchanged.
                    Cursor cursor = resolver.query(data.getData(), proj, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        mFilePath = cursor.getString(column_index);
                        Log.w("path", "picture real path is: " + mFilePath);
                        cursor.close();
                    }
                    break;
                case 4:
                    // For a captured photo, mFilePath was set before the capture started, so
                    // nothing is read from the intent.
                    Log.w("path", "take photo path is:" + mFilePath);
                    break;
                case 101:
                    CharSequence rsultcs = data.getCharSequenceExtra("content");
                    Log.d("TAG", "rsult=" + rsultcs);
                    Toast.makeText(mContext, "h" + rsultcs, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(mFilePath)) {
                String msg_tag = "normal";
                if (isMosaic) {
                    msg_tag = "mosaic_tag";
                }
                // The shake tag is checked after mosaic, so it wins when both are on.
                if (showYaoyiyao) {
                    msg_tag = "shake_tag";
                }
                // mParames is reused across calls, so keys set earlier stay unless overwritten
                // here.
                mParames.put("imgMsg", formImgMsg(mFilePath));
                mParames.put("peer", mPeer);
                mParames.put("msg_tag", msg_tag);
                mParames.put("is_official_msg", mIsOfficialMsg);
                mFilePath = null;
                mSite.toEditPage(mContext, mParames);
            }
            return super.onActivityResult_2(requestCode, resultCode, data);
        }
        return false;
    }

    private void getAddFriendNotice() {
        List<String> types = new ArrayList<>();
        types.add(SysIMDb.ACCEPT_TO_FRIEND);
        types.add(SysIMDb.REQUEST_TO_FRIEND);
        FCFriengBiz.getAddFriendNotice(mContext, mCameraPageHandler, new NoticeRequestCallback<UnreadNoticeInfor.DataBean.ResultBean>() {
            @Override
            public void callback(List<UnreadNoticeInfor.DataBean.ResultBean> info) {
                mNotyList = info;
                mNoticeCount = mNotyList == null ? 0 : mNotyList.size();
                // A null or empty result leaves the badge as it was. Counts above 99 show as
                // "99+", for example 150 shows "99+" and 42 shows "42".
                if (mNotyList != null && mNotyList.size() > 0) {
                    if (mNotyList.size() > 99) {
                        mNoticeBadgeView.setText("99+");
                    } else {
                        mNoticeBadgeView.setText(mNotyList.size() + "");
                    }
                    // While replying, the badge text is updated but stays hidden.
                    if (mIsReply) {
                        mNoticeBadgeView.hide();
                    } else {
                        mNoticeBadgeView.show();
                    }
                }
            }
        });
    }

    /**
     * Passing true creates and acquires a new lock each call. Passing false releases it and clears
     * the field, and does nothing when no lock is held, so repeated off calls are harmless.
     * ON_AFTER_RELEASE keeps the screen lit briefly after release.
     */
    public static void keepScreenOn(Context context, boolean on) {
        if (on) {
            wl = ((PowerManager) context
                    .getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ON_AFTER_RELEASE
                            , "==KeepScreenOn==");
            wl.acquire();
        } else {
            if (wl != null) {
                wl.release();
                wl = null;
            }
        }
    }




    private void initHandler() {
        // The thread and handler are created once and reused on later calls. The handler runs on
        // that thread, so sendData never runs on the UI thread.
        if (mSendHandlerThread == null) {

            mSendHandlerThread = new HandlerThread("SendHandlerThread");
            mSendHandlerThread.setPriority(Thread.MAX_PRIORITY);
            mSendHandlerThread.start();
        }
        if (mSendHandler == null) {
            mSendHandler = new Handler(mSendHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    msg.getData();
                    // Only arg1 == 1 triggers a send. Other values are ignored.
                    switch (msg.arg1) {
                        case 1:
                            sendData();
                            break;
                    }
                }
            };
        }


    }

}
