package cn.garmevio.camera;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.util.Util;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.sticker.FaceAction;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.utils.MyPrgBarCountDownTimer;
import cn.garmevio.voice.RecordVoiceUtils;
import cn.garmevio.widget.WarnDialog;

import com.baidu.mobstat.StatService;

/**
 * Camera page that switches between three chat modes (0 text, 1 image, 2 video). Each to*Mode
 * method does nothing for the mode change if that mode is already current, and while inRoom is set
 * it only shows the exit dialog.
 */
public class CameraPage extends IPage implements CameraAllCallback, 
         View.OnClickListener,
         TipDialogFragment.TipCheckListener,
        CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {


    private int mCurrentChatMode = 1;//0是文字聊天 ，1是图片聊天，2是视频聊天
    public CameraGLSurfaceView mCameraGLSurfaceView;
    public CameraWrapper mCameraWrapper;//摄像头接口对象
    private ImageView mBtnChangeflash;
    /**
     * Static, so the chosen flash mode outlives this page instance and is shared by every
     * CameraPage.
     */
    private static String currentFlashMode = "off";
    private ImageView mBtnToContacts;
    private BadgeView mNoticeBadgeView,mBadgeView;//消息badge
    private ImageView mBtnToMsgList;
    private AutoCoverFlow mAutoCoverFlow;
    private TextView tv_frame_rate;
    private DecorateEditext mEtInput;
    private ImageView mIvAlbum;
    private RelativeLayout textChatLayout, rl_Camera, rl_btn_texture, rl_circle_rate, rl_frame_rate_select, rl_has_not_face;
    private ImageView takePictureBtn;
    private RelativeLayout bottom_rl;
    private ImageView sendText;
    private ProgressBar horizontalProgressBar_right;
    private ProgressBar horizontalProgressBar_left;
    private long time;
    private MyPrgBarCountDownTimer myPrgBarCountDownTimer;
    public WarnDialog warnDialog;
    private int[] mUnReadMsgCount;//未读消息条数和申请的数量
    private Context mContext;
    private LinearLayout ll_camerapage_changeCamerId, ll_camerapage_toQRcode, ll_camerapage_changeflash,ll_camerapage_tietu;
    private ImageView iv_materialID_select_close;
    private long videoRecoderTime;//记录视频开始录制的时间
    private View mRl_action_view;
    private Handler mCameraPageHandler;//发送与摄像头操作的handler
    /**
     * Static, so the image-mode camera survives page recreation. Flash controls are shown only
     * while this is 0.
     */
    private static int mCurrentIMGCameraId = 0;//静态变量用来记载图片聊天摄像头位置
    private String mNickName = "";//聊天界面输入框显示联系人昵称

    /**
     * Unread messages (index 0) take precedence over requests (index 1); requests only get a small
     * dot with no number. For example, 150 shows "99+", 12 shows "12" on the shape background, and
     * 5 shows "5" on the round background. When both are zero the badge is left as it was.
     */
    public void showMsgBadgeTip(){
        mUnReadMsgCount = MsgRecordUtil.getMsgCont();
        if (mUnReadMsgCount[0]>0) {
            if (mUnReadMsgCount[0]>99) {
                mBadgeView.setBackground(getResources().getDrawable(R.drawable.bg_badge_view_shape));
                mBadgeView.setText("99+");
            } else if (mUnReadMsgCount[0]>=10){
                mBadgeView.setBackground(getResources().getDrawable(R.drawable.bg_badge_view_shape));
                mBadgeView.setText(""+mUnReadMsgCount[0]);
            } else {
                mBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_view_bg));
                mBadgeView.setText(""+mUnReadMsgCount[0]);
            }
            mBadgeView.show();
        } else if (mUnReadMsgCount[1]>0) {
            mBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_small));
            mBadgeView.show();
        }
    }

    /**
     * 模式转换
     */
    //转换到文字聊天模式
    private void toTextMode(){
        if(inRoom){
            showExitingDialog();
        }else{
            if(mCurrentChatMode != 0){
                if(showYaoyiyao){
                    mStickersAdapter2.unregisterSensorManagerAndListener();
                }
                closeYaoYiYao();
                // The badge visibility is saved in Util before hiding, so toImgMode can show the
                // badges again later.
                Util.isShow = mBadgeView.isShown();
                if(Util.isShow){
                    mBadgeView.hide();
                }
                Util.isShow2 = mNoticeBadgeView.isShown();
                if(Util.isShow2){
                    mNoticeBadgeView.hide();
                }
                // The GL surface is paused while the camera is hidden. Only leaving mode 0 through
                // toImgMode or toVedioMode calls onResume again.
                mCameraGLSurfaceView.onPause();
                sendText.setVisibility(View.INVISIBLE);
                takePictureBtn.setVisibility(INVISIBLE);
                mEtInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtInput, InputMethodManager.SHOW_IMPLICIT);
                mBtnToContacts.setVisibility(VISIBLE);
                replyText();

                textChatLayout.clearAnimation();
                textChatLayout.setVisibility(VISIBLE);
                AnimationUtils.scaleANIM(textChatLayout, 0.4f, 1.0f, 150, false, null);
                rl_Camera.setVisibility(GONE);
                mIvAlbum.setVisibility(INVISIBLE);
                rl_btn_texture.setVisibility(GONE);
                bottom_rl.setVisibility(INVISIBLE);
                rl_has_not_face.setVisibility(GONE);
                mCurrentChatMode = 0;
                // The hint is updated only when a nickname is set; otherwise the previous hint
                // stays.
                if(mEtInput != null && !StrUtils.isEmpty(mNickName)){
                    if(mEtInput.getVisibility()!=View.VISIBLE){
                        mEtInput.setVisibility(View.VISIBLE);
                    }
                    if(mIsReplyFromMsgList){
                        mEtInput.setHint("回复" + mNickName);
                    }else{
                        mEtInput.setHint("与" + mNickName + "聊天");
                    }
                }
            }
            // This runs even when text mode is already current.
            ll_camerapage_changeflash.setVisibility(View.GONE);
        }
    }

    //转换到图片聊天模式
    private void toImgMode(){
        if(inRoom){
            showExitingDialog();
        }else{
            // The saved badges are restored on every image-mode request outside a room, even if
            // image mode is already current.
            if(Util.isShow2){
                mNoticeBadgeView.show();
            }
            if(Util.isShow){
                mBadgeView.show();
            }
            if(mCurrentChatMode != 1){
                if(mCurrentChatMode==0){
                    if(showYaoyiyao){//选择过表情时重新注册传感器监听
                        mStickersAdapter2.setregisterSensorManagerAndListener();
                    }
                    if(mCurrentIMGCameraId == 0){
                        ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                    }
                    sendText.setVisibility(View.VISIBLE);
                    takePictureBtn.setVisibility(VISIBLE);
                    mCameraGLSurfaceView.onResume();
                    // The camera switch and filter restore run 500 ms after onResume, so they act
                    // on the resumed surface. Renderer calls go through queueEvent so they run on
                    // the GL thread.
                    mCameraPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCameraId(mCurrentIMGCameraId);
                            mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                                    mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                                    // The mask is applied only when both a shape and a mosaic are
                                    // selected.
                                    if(shapeId != 0&&mosaicId!=0){
                                        mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                                    }
                                }
                            });

                        }
                    },500);
                    // The text layout is set to GONE only at the end of the animation, so the
                    // shrink stays visible.
                    AnimationUtils.scaleANIM(textChatLayout, 1.0f, 0.4f, 150, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textChatLayout.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mRl_action_view.setVisibility(GONE);
                    rl_Camera.setVisibility(VISIBLE);
                    mBtnToContacts.setVisibility(VISIBLE);
                    ll_camerapage_changeCamerId.setVisibility(View.VISIBLE);
                    ll_camerapage_toQRcode.setVisibility(View.VISIBLE);
                    mBtnToMsgList.setVisibility(View.VISIBLE);
                    if(mIsReply){
                        replyImg();
                    }else{
                        mBtnToContacts.setImageResource(R.mipmap.ic_contacts);
                        ll_camerapage_changeCamerId.setVisibility(View.VISIBLE);
                    }
                    ll_camerapage_tietu.setVisibility(View.GONE);
                }
                if(mCurrentChatMode == 2){
                    ll_camerapage_tietu.setVisibility(View.GONE);
                    if (mIsReply) {
                        mBtnToContacts.setVisibility(VISIBLE);
                        ll_camerapage_toQRcode.setVisibility(View.VISIBLE);
                        mBtnToMsgList.setVisibility(View.VISIBLE);
                        replyImg();
                    }else{
                        mBtnToContacts.setVisibility(VISIBLE);
                        ll_camerapage_toQRcode.setVisibility(View.VISIBLE);
                        mBtnToMsgList.setVisibility(View.VISIBLE);
                        mBtnToContacts.setImageResource(R.mipmap.ic_contacts);
                        ll_camerapage_changeCamerId.setVisibility(View.VISIBLE);
                    }
                    tv_frame_rate.setVisibility(View.GONE);
                    rl_frame_rate_select.setVisibility(INVISIBLE);
                    rl_circle_rate.setVisibility(View.VISIBLE);
                    if(mCurrentIMGCameraId == 1){
                        ll_camerapage_changeflash.setVisibility(View.GONE);
                    } else{
                        ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                    }
                    // If video mode used the same camera, no switch happens. The saved flash mode
                    // is reapplied instead, because entering video mode forces flash off.
                    if(mCurrentIMGCameraId != mCurrentVIDEOCameraId){
                        changeCameraId(mCurrentIMGCameraId);
                    }else {
                        mCameraWrapper.setFlashMode(currentFlashMode);
                    }
                    changeFlashIcon();
                    bottom_rl.setVisibility(INVISIBLE);
                    tv_frame_rate.setVisibility(View.GONE);
                    rl_frame_rate_select.setVisibility(INVISIBLE);
                    rl_circle_rate.setVisibility(View.VISIBLE);
                }
                mIvAlbum.setVisibility(VISIBLE);
                rl_btn_texture.setVisibility(VISIBLE);
                mCurrentChatMode = 1;
            }
        }
    }

    //点击拍照按钮时调用
    private void toClickTakePicABtn() {
        // Taps are ignored while isReturnAllEven is set. The statistics event is sent only when a
        // picture is actually taken.
        if(!isReturnAllEven){
            takePic();
            StatService.onEvent(mContext, "" + getResources().getInteger(R.integer.拍摄_拍照),
                    "" + getResources().getString(R.string.拍摄_拍照));
            TongJi2.AddCountByRes(mContext, R.integer.拍摄_拍照);
        }
    }

    //开始录制
    private void toLongClickTakePicABtn() {
        // Recording is refused while isOkAPI is false.
        if(!isOkAPI){
            ToastUtils.showToast(mContext,"抱歉，暂不支持安卓4.3以下的系统");
        }else{
            onLongClicktakePictureBtn = true;
            // The value from getSDFreeMemory, after integer division by 1024, must be at least 30.
            // For example, 30720 passes and 30719 fails.
            if (FileUtil.getSDFreeMemory() / 1024L >= 30L) {//开始编码之前获取内存
                if(isCanTakePicEnable) {//开启图像处理拍摄录像
                    checkRecordVoiceEnable(2);
                    if(showYaoyiyao){
                        mStickersAdapter2.unregisterSensorManagerAndListener();
                    }
                    AnimationUtils.scaleANIM(takePictureBtn, 1.0f, 1.2f, 150, true, null);
                    mAutoCoverFlow.clearAnimation();
                    mAutoCoverFlow.setVisibility(GONE);
                    iv_materialID_select_close.clearAnimation();
                    iv_materialID_select_close.setVisibility(GONE);
                    startVideoRecord();
                    /**开启编码时间*/
                    videoRecoderTime = System.currentTimeMillis();
                    mBtnToContacts.setVisibility(View.INVISIBLE);
                    ll_camerapage_changeflash.setVisibility(GONE);
                    ll_camerapage_toQRcode.setVisibility(GONE);
                    mBtnToMsgList.setVisibility(View.INVISIBLE);
                    rl_circle_rate.setVisibility(View.INVISIBLE);
                    mIvAlbum.setVisibility(View.INVISIBLE);
                    rl_btn_texture.setVisibility(GONE);
                    sendText.setVisibility(View.GONE);
                    //隐藏小红点
                    Util.isShow = mBadgeView.isShown();
                    if(Util.isShow){
                        mBadgeView.hide();
                    }
                    Util.isShow2 = mNoticeBadgeView.isShown();
                    if(Util.isShow2){
                        mNoticeBadgeView.hide();
                    }
                    horizontalProgressBar_left.setVisibility(VISIBLE);
                    // The left bar is rotated 180 degrees so it fills toward the opposite side
                    // from the right bar.
                    horizontalProgressBar_left.setRotation(180);
                    horizontalProgressBar_right.setVisibility(VISIBLE);
                    //开始长按拍摄录像，最长6秒
                    long time = 6000L;
                    // The countdown runs for 6000 + 500 = 6500 ms with a 10 ms tick and drives
                    // both progress bars.
                    myPrgBarCountDownTimer = new MyPrgBarCountDownTimer(mContext, time + 500, 10, 500, horizontalProgressBar_left, horizontalProgressBar_right);
                    myPrgBarCountDownTimer.start();
                } else{
                    ToastUtils.showToast(mContext, "获取摄像头数据失败！");//获取不了数据
                }
            }
            else{
                Toast.makeText(getContext(), "存储空间不足，请及时清理", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //录制结束
    private void toLongClickTakePicABtnUP(){
        // This counts as a recording that did not reach the limit every time it is called, before
        // the recording is stopped.
        StatService.onEvent(mContext, ""+getResources().getInteger(R.integer.拍摄_录像_未达6秒上限),
                ""+getResources().getString(R.string.拍摄_录像_未达6秒上限));
        TongJi2.AddCountByRes(mContext,R.integer.拍摄_录像_未达6秒上限);
            stopVideoRecord();
    }

    //转换到视频聊天模式
    private void toVedioMode() {
        if(!isOkAPI){
            ToastUtils.showToast(mContext,"抱歉，暂不支持安卓4.3以下的系统");
        } else{
            if(mCurrentChatMode!=2){
                // An empty tag means video mode has never been entered. The tip is shown once, and
                // the tag is then set to "1". Any previous dialog is dismissed first so only one
                // is open.
                String videoFlag = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTOVIDEO);
                if(TextUtils.isEmpty(videoFlag)){
                    if(warnDialog != null){
                        warnDialog.dismiss();
                        warnDialog = null;
                    }
                    warnDialog = new WarnDialog(mContext,"单人或多人视频通话",R.drawable.ic_warn_3,0,-1,0, ShareData.PxToDpi_xhdpi(188),1,0);
                    warnDialog.show();
                    FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOVIDEO,"1");
                }
                if(mIsReply){
                    replyVideo();
                }else{
                    mBtnToContacts.setVisibility(View.INVISIBLE);
                }
                if(mCurrentChatMode==0){
                    if(showYaoyiyao){//选择过表情时重新注册传感器监听
                        mStickersAdapter2.setregisterSensorManagerAndListener();
                    }
                    mCameraGLSurfaceView.onResume();
                    mCameraPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCameraId(mCurrentVIDEOCameraId);
                            mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                                    mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                                    if(shapeId != 0&&mosaicId!=0){
                                        mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                                    }
                                }
                            });

                        }
                    },500);
                    textChatLayout.setVisibility(GONE);
                    mRl_action_view.setVisibility(GONE);
                    rl_Camera.setVisibility(VISIBLE);
                    ll_camerapage_changeCamerId.setVisibility(VISIBLE);
                    ll_camerapage_tietu.setVisibility(View.GONE);
                }
                if(mCurrentChatMode==1){
                    // Coming from image mode, video always uses camera 1. The switch happens only
                    // when image mode was on a different camera.
                    mCurrentVIDEOCameraId = 1;
                    ll_camerapage_changeflash.setVisibility(View.GONE);
                    if (mCurrentIMGCameraId != 1) {
                        changeCameraId(mCurrentVIDEOCameraId);
                    }
                }
                if (mCurrentVIDEOCameraId == 0) {
                    ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                }
                // Flash is always turned off on entering video mode, but currentFlashMode is not
                // changed, so image mode can restore it.
                mBtnChangeflash.setBackgroundResource(R.mipmap.ic_flash_close);
                mCameraWrapper.setFlashMode("off");
                ll_camerapage_toQRcode.setVisibility(GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                tv_frame_rate.setVisibility(View.GONE);
                rl_frame_rate_select.setVisibility(INVISIBLE);
                rl_circle_rate.setVisibility(View.GONE);
                mIvAlbum.setVisibility(View.GONE);
                rl_btn_texture.setVisibility(VISIBLE);
                mCurrentChatMode = 2;
                if(mIsReply){
                }
                //隐藏小红点
                Util.isShow = mBadgeView.isShown();
                if(Util.isShow){
                    mBadgeView.hide();
                }
                Util.isShow2 = mNoticeBadgeView.isShown();
                if(Util.isShow2){
                    mNoticeBadgeView.hide();
                }
            }
        }
    }

    //视频聊天模式时检测录音访问权限
    private void checkRecordVoiceEnable(int flg) {
        // Any running muxer is stopped before the microphone check. Without permission, recording
        // still goes ahead, with a toast warning that the video will have no sound.
        stopMediaMuxerWrapper();
        isRecordVoiceEnable = RecordVoiceUtils.isRecordVoiceEnable(); //检测是否打开麦克风权限
        if (!isRecordVoiceEnable) {
            ToastUtils.showToast(mContext," 未打开麦克风权限，视频无声音哦 ");
        }
    }

    //更换拍摄的人脸动作后显示对应动作的文字提示
    private  String faceTip;
    private int isShowActionTip = 0;
    /**
     * An unrecognised action gives an empty tip, but isShowActionTip is still set to 1.
     */
    private void showFaceTip(String action) {
        if(FaceAction.OpenMouth.typeName.equals(action)){
            faceTip = "张嘴试试";
        }else if(FaceAction.Blink.typeName.equals(action)){
            faceTip = "眨眼试试";
        }else if(FaceAction.EyeBrow.typeName.equals(action)){
            faceTip = "挑眉试试";
        }else{
            faceTip = "";
        }
        isShowActionTip = 1;
        Log.i("bbb","' isShowActionTip == "+ isShowActionTip);
    }

    /**
     * Starts at 1, unlike the image-mode camera, which starts at 0.
     */
    private int mCurrentVIDEOCameraId = 1;//用来记载视频聊天摄像头位置
    private boolean mIsReplyFromMsgList = false;
    private boolean mIsReply = false;
    private int shapeId = 0;
    private int mosaicId = 0;
    private int mCurrentColorFilterId = 0;
    private boolean inRoom = false;
    private boolean isRecordVoiceEnable = true;//记录视频聊天是否打开录音权限
    private boolean isCanTakePicEnable = false;
    private boolean onLongClicktakePictureBtn = false;
    private boolean showYaoyiyao = false;
    private boolean isReturnAllEven = false;
    private StickersAdapter2 mStickersAdapter2;

    private boolean isOkAPI;

}
