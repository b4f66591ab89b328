package cn.garmevio.camera;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.camera.widget.CircleRateView;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.utis.FCEditTextMgr;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.BeepAndVibratesUtils;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.widget.WarnDialog;

import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import poco.photedatabaselib2016.PhotoDatabaseHelper;

/** 自定义Camera功能页面
 * 1.添加拍照,录制功能,添加美颜,贴图功能到Camera中
 */
public class CameraPage extends IPage implements CameraAllCallback,View.OnClickListener,TipDialogFragment.TipCheckListener,
        CameraRecordRenderer.OnCaptureFrameListener,AVChatManger.OnAudioOutputModeListener,
        AVChatManger.MicChangeListenner{

    private Context mContext;
    public CameraGLSurfaceView mCameraGLSurfaceView;
    private ImageView takePictureBtn;
    private LinearLayout ll_camerapage_tietu;
    private RelativeLayout rl_bottom_view;
    private RelativeLayout rl_materialID_select;
    private ImageView iv_materialID_select_close;
    private DecorateEditext mEtInput;
    private SharedPreferences mPreferences;
    private String mTextContent;
    private TipDialogFragment mDialogTip;
    private StickersAdapter2 mStickersAdapter2;
    private AutoCoverFlow mAutoCoverFlow;
    private CheckBox click_more;
    private CheckBox mCameraBtn;
    private CheckBox mMicBtn;
    private int mCurrentChatMode = 1;
    private ToastView toastView;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private RelativeLayout rl_has_not_face;
    protected CameraPageSite mSite;
    private Handler mCameraPageHandler;
    public WarnDialog warnDialog;
    private HashMap<String, Object> mParames = new HashMap<>();
    private int shapeId = 0;
    private int mosaicId = 0;
    private boolean mIsTipNoMoreRemind = false;
    private String mPeer = "";
    private boolean mIsReply = false;
    private boolean mIsOfficialMsg = false;
    private boolean mIsTimingText = false;
    private LinearLayout mRemotefullScreenLL;
    private String animatUser = "none";
    private RelativeLayout rl_frame_rate_select; // 速率滑块控件
    private RelativeLayout rl_circle_rate; // 速率圆环控件
    private CircleRateView circleRateView;// 速率圆环
    private TextView tv_frame_rate; // 速率值
    private int leftMargin;
    private int topMargin;
    private RelativeLayout rl_show_yaoyiyao;
    private RelativeLayout rl_btn_texture;
    private ImageView iv_show_yaoyiyao;
    private  int repeatCount;
    private boolean showYaoyiyao = false;
    private boolean isSelectFrameRate = false;
    private int mCurrentColorFilterId = 0;
    private RelativeLayout rl_select_filter;
    private int loadingCount;
    private boolean inRoom = false;/*标识是否进入房间或在房间中*/
    private boolean isOpenCamera;
    private ImageView icon_camera;
    private ImageView micStatus;
    private ImageView icon_mic;
    private boolean isMic = false;
    private int roomNum;
    private AVChatManger avChatManger;
    private final Avlogic avlogic;
    ConnectingCallBack mConnectingCallBack;

    private void toQRcode() {
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.二维码_二维码扫描数据_打开次数_首页打开)), getResources().getString(cn.garmevio.facechat.R.string.二维码_二维码扫描数据_打开次数_首页打开));
        TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.二维码_二维码扫描数据_打开次数_首页打开);
        // A room number other than -1 while not yet in the room means joining is still under way,
        // so leaving is refused with a toast. Inside a room the exit dialog is shown instead. The
        // page is left only when roomNum is -1 and inRoom is false.
        if ((roomNum!= -1 &&!inRoom)){
            Toast.makeText(mContext, "正在初始化视频聊天数据，请稍等~ ", Toast.LENGTH_SHORT).show();
        }else if (inRoom){
         showExitingDialog();
        }else{
            // Recording, the rate picker, the circle and the shake hint are all reset before
            // leaving, so the page comes back in its default state.
            stopMediaMuxerWrapper();
            closeChange_frame_rate();
            removeCircleView();
            closeYaoYiYao();
            takePictureBtn.setVisibility(View.GONE);
            // The sensor listener is registered only while the shake hint is active (see
            // onPageResult), so it is unregistered under the same flag.
            if(showYaoyiyao)
            {
                mStickersAdapter2.unregisterSensorManagerAndListener();
            }
            rl_bottom_view.setVisibility(View.VISIBLE);
            rl_materialID_select.setVisibility(View.INVISIBLE);
            // The GL view is paused here; onPageResult resumes it and reapplies the filters when
            // the page comes back.
            mCameraGLSurfaceView.onPause();
            mSite.toCapturePage(mContext);
        }
    }

    /**
     * 跳转到云相册
     */
    private void toAlbum() {
        if ((roomNum!= -1 &&!inRoom)){
            Toast.makeText(mContext, "正在初始化视频聊天数据，请稍等~ ", Toast.LENGTH_SHORT).show();
        }else if (inRoom){
            showExitingDialog();
        }else{
            // Navigation is blocked only when the photo database file does not exist yet and free
            // space divided by 1024 is at most 100. For example, 102400 gives 100 and is refused,
            // while 103424 gives 101 and is allowed.
            if (!FileUtil.isFileExists(PhotoDatabaseHelper.DB_PATH) && FileUtil.getSDFreeMemory() / 1024 <= 100) {
                Toast.makeText(getContext(), "存储空间不足，请及时清理", Toast.LENGTH_SHORT).show();
            } else {
                stopMediaMuxerWrapper();
                closeChange_frame_rate();
                removeCircleView();
                closeYaoYiYao();
                if(showYaoyiyao)
                {
                    mStickersAdapter2.unregisterSensorManagerAndListener();
                }
                rl_bottom_view.setVisibility(View.VISIBLE);
                rl_materialID_select.setVisibility(View.INVISIBLE);
                mCameraGLSurfaceView.onPause();
                // The album page receives the stored token and user id together with the current
                // peer and the official flag.
                String accessToken = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
                String userId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", userId);
                params.put("token", accessToken);
                params.put("peer", mPeer);
                params.put("is_official_msg", mIsOfficialMsg);
                mSite.toCloundAlbum(mContext, params);
            }
        }
    }

    /**
     * 显示贴图，滤镜等选择界面
     *
     * @param needANM 是否需要动画
     */
    private void toTextureSelect(boolean needANM) {
        // This acts only when the panel is hidden, so repeated calls do not restart the animation.
        if (rl_materialID_select.getVisibility() != View.VISIBLE) {
            rl_select_filter.setVisibility(View.GONE);
            rl_materialID_select.setVisibility(View.VISIBLE);

            if(needANM)
            {
                // This records which transition is running. Only the bottom bar animation reports
                // to mAnimationListener.
                animatUser = "toTextureSelect";
                // The offset is the close button height divided by the bottom bar height, for
                // example 60 px / 300 px = 0.2. Both views must already be laid out for these
                // heights to be meaningful.
                AnimationUtils.translateANIM(rl_bottom_view,300, 0f,  0f,0, iv_materialID_select_close.getHeight()*1.0f/rl_bottom_view.getHeight(), false, mAnimationListener);
                AnimationUtils.translateANIM(iv_materialID_select_close,300, 0f,  0f,1, 0, false,null);
                AnimationUtils.translateANIM(mAutoCoverFlow,300, 1f,  0f, 0,0, false, null);
            }

        }
    }

    /** 调节视频速率，首次进入时弹出提示*/
    private void toChange_frame_rate() {
        rl_circle_rate.setVisibility(View.GONE);
        rl_frame_rate_select.setVisibility(View.VISIBLE);
        tv_frame_rate.setVisibility(View.VISIBLE);

        // An empty tag means the rate hint was never shown. The tag is set to "1" and saved, so
        // the dialog appears only on first use.
        String rateFlag = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTORECORDRATE);
        if(TextUtils.isEmpty(rateFlag)){
            // Any earlier dialog is dismissed first, so only one warnDialog is ever held.
            if (warnDialog != null) {
                warnDialog.dismiss();
                warnDialog = null;
            }
            warnDialog = new WarnDialog(mContext, "调节视频速率", cn.garmevio.facechat.R.drawable.ic_warn_10, -1,ShareData.PxToDpi_xhdpi( 602), ShareData.PxToDpi_xhdpi( 94), 0, 0,1);
            warnDialog.show();
            FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTORECORDRATE, "1");
            FCSystemMgr.Save(mContext);
        }
    }

    /** 关闭速率调节，速率圆环回到原位*/
    private void closeChange_frame_rate() {
        rl_frame_rate_select.clearAnimation();
        // The circle returns to its stored margins, with the top offset by the big circle's Y
        // position.
        moveViewWithFinger(rl_circle_rate, leftMargin, topMargin + circleRateView.getmBigCircleY());
        tv_frame_rate.setVisibility(View.GONE);
        rl_frame_rate_select.setVisibility(View.INVISIBLE);
        rl_circle_rate.setVisibility(View.VISIBLE);
        // The drag listener is attached again so the circle can open the rate picker again.
        circleRateView.setOnTouchListener(mSelectFrameRateOnTouchListener);
        isSelectFrameRate = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cn.garmevio.facechat.R.id.click_bottom_camera:
                // isOpenCamera is not changed here; the button only asks the chat manager to start
                // or stop video.
                if (!isOpenCamera){
                    avChatManger.startVideo();
                }else{
                   avChatManger.stopVideo();
                }
                break;
            case cn.garmevio.facechat.R.id.click_bottom_mic:

                // isMic is updated through micChange, not by this click.
                if (!isMic){
                    avChatManger.setMic(true);
                }else{
                   avChatManger.stopMic(false);
                }

                break;
            case cn.garmevio.facechat.R.id.invateBtn:
                onPause();
                HashMap<String, Object> params = new HashMap<String,Object>();
                params.put("fromVideo_no_room", true);
                mSite.toSendWhoPage(mContext, mParames);
                rl_btn_texture.setVisibility(View.VISIBLE);
                ll_camerapage_tietu.setVisibility(View.GONE);
                break;
            case cn.garmevio.facechat.R.id.click_more:
                // INVISIBLE, not GONE, keeps the space of the two buttons when they are hidden.
                if (click_more.isChecked()) {
                    mCameraBtn.setVisibility(View.VISIBLE);
                    mMicBtn.setVisibility(View.VISIBLE);
                }else {
                    mCameraBtn.setVisibility(View.INVISIBLE);
                    mMicBtn.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /** 处理页面传递过来的数据*/
    @Override public void onPageResult(int siteID, HashMap<String, Object> params){
        super.onPageResult(siteID, params);

        // Any non-null params return early. The camera resume and filter restore below run only
        // for a null result.
        if (params != null) {
            if(params.containsKey("roomNum")){
            onResume();
            toastView.setBGColor(cn.garmevio.facechat.R.color.edit_tip_blue);
             startTimeTask();
            BeepAndVibratesUtils.playBeepSound(MainActivity.main, cn.garmevio.facechat.R.raw.sound_calling, true);
             // The value must be an Integer; the cast unboxes it.
             roomNum = (int) params.get("roomNum");
             initAVChatManger();
            }else if(params.containsKey("selected_decorate_res")){
                DecorateRes res = (DecorateRes) params.get("selected_decorate_res");
                if (mEtInput != null && mEtInput.getVisibility() == View.VISIBLE) {
                    mEtInput.setDecorate(res);
                    mEtInput.setSelection(mEtInput.getText().length());
                }
            }else{
                onResume();
                avlogic.getMemberInfoLogic(roomNum,inRoom);
            }
            return;
        }
        // Mode 0 skips the camera resume entirely.
        if(mCurrentChatMode == 0) {
            return;
        }
        if(showYaoyiyao)
        {
             mStickersAdapter2.setregisterSensorManagerAndListener();
             rl_has_not_face.setVisibility(View.GONE);
             rl_show_yaoyiyao.setVisibility(View.VISIBLE);
             iv_show_yaoyiyao.clearAnimation();
             // The shake animation restarts with three repeats each time the page comes back.
             repeatCount = 3;
             starYaoYiYao();
        }
        takePictureBtn.setVisibility(View.VISIBLE);
        mCameraGLSurfaceView.onResume();
        // After 500 ms, queueEvent hands the filter restore to the renderer's thread. The mosaic
        // mask is applied only when both shapeId and mosaicId are non-zero.
        mCameraPageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // 恢复当前的滤镜与形状设置
                        mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                        mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                        if (shapeId != 0 && mosaicId != 0) {
                            mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                        }
                    }
                });
            }
        }, 500);
    }

    private void startTimeTask() {
         mTimer = new Timer();
         mTimerTask = new TimerTask() {
            String text = "正在连接";
            String point = "";

            // Each tick shows "正在连接" followed by 0 to 3 dots. When the fourth dot would appear,
            // the dots reset and loadingCount rises. The text updates only while loadingCount is
            // below 4, which covers 16 ticks.
            private void onTimerTask(){
                if (loadingCount < 4) {
                  if (!inRoom) {
                    toastView.setText(text + point);
                    } else {
                    toastView.setVisibility(View.GONE);
                  }
                }
                point += ".";
                if (point.equals("....")) {
                    point = "";
                     loadingCount += 1;
                    Log.d("nishidashabi", loadingCount + "");
                    // Every fourth full cycle (every 16 ticks at one tick per second) asks the
                    // callback to stop the "connecting" display.
                    if (loadingCount % 4 == 0) {
                        if (mConnectingCallBack != null) {
                            mConnectingCallBack.stopTimeTask();/*停止调用“正在连接”*/
                        }
                     }
                }
                 toastView.setVisibility(View.VISIBLE);
            }

            @Override
            public void run() {
                // The Timer runs on its own thread, so view updates are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerTask();
                    }
                });
            }
        };
        // The first tick runs immediately, then one tick runs every 1000 ms.
        mTimer.schedule(mTimerTask,0,1000);
    }


    private void stopTimerTask(){
        // The null checks let this run when no timer is active, and clearing the fields lets
        // startTimeTask create fresh ones.
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mTimerTask!=null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }



    /**
     * 跳转到贴图页
     */
    private void showTieTuPopupWindow() {
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
        }
        mSite.toTietuPage(mContext);
    }


    public void action_destroy(){
        TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.文字_定时按扭);
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.文字_定时按扭)), getResources().getString(cn.garmevio.facechat.R.string.文字_定时按扭));

            // When "tip_no_more_remind" is set, the tip dialog is skipped and the time picker
            // opens directly. Otherwise mContext must be an Activity for the dialog to be shown.
            mPreferences = mContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
            mIsTipNoMoreRemind = mPreferences.getBoolean("tip_no_more_remind", false);
            if(mIsTipNoMoreRemind) {
                showTimePicker();
            }else {
                mDialogTip = new TipDialogFragment();
                mDialogTip.setCheckedListener(this);
                Activity activity = (Activity) mContext;
                mDialogTip.show(activity.getFragmentManager(), "dialog");
            }
      }

    public void action_send(){
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
        }
        // Sending acts only while the text input is visible. Text that is empty after trimming
        // keeps the user on the page.
        if(mEtInput.getVisibility() == View.VISIBLE){
            mTextContent = mEtInput.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtInput.getWindowToken(),0);
            if(TextUtils.isEmpty(mTextContent)) {
                Toast.makeText(mContext, "请输入信息", Toast.LENGTH_SHORT).show();
                return;
            }else{
                MQTTChatMsg msg = formTextMsg(mTextContent);
                // A message that is not a reply is handed to the recipient picker through
                // mParames. A reply goes straight to mPeer.
                if(!mIsReply){
                    mParames.put("msg",msg);
                    mSite.toSendWhoPage(mContext, mParames);
                }else{
                    TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.回复某人文字消息_发送按钮);
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.回复某人文字消息_发送按钮)), getResources().getString(cn.garmevio.facechat.R.string.回复某人文字消息_发送按钮));
                    FCMQChatUti.getInstance().playSendMsgSound(mContext,false);
                    final String[] peers = {mPeer};
                    // The send time is stamped before the message is recorded.
                    msg.time = System.currentTimeMillis();
                    // Replies to official messages use peer type "official" and pass true as the
                    // last flag. Replies to friends use "friend" and pass false.
                    if(mIsOfficialMsg){
                        if(mIsTimingText){
                            msg.reply_official_msg_type = "timing_text";
                            msg.sender_type = "official";//消息的发送端
                            MsgCacheEntity.PeerPair data = new MsgCacheEntity.PeerPair();
                            data.setPeer_id(mPeer);
                            data.setPeer_type("official");
                            List<MsgCacheEntity.PeerPair> receivers = new ArrayList<MsgCacheEntity.PeerPair>();
                            receivers.add(data);
                            MsgRecordUtil.checkSendMsg(mContext, msg,receivers,true,true);//消息体创建后调用
                        }else{
                            msg.reply_official_msg_type = "text";
                            msg.sender_type = "official";//消息的发送端
                            MsgCacheEntity.PeerPair data = new MsgCacheEntity.PeerPair();
                            data.setPeer_id(mPeer);
                            data.setPeer_type("official");
                            List<MsgCacheEntity.PeerPair> receivers = new ArrayList<MsgCacheEntity.PeerPair>();
                            receivers.add(data);
                            MsgRecordUtil.checkSendMsg(mContext, msg,receivers,true,true);//消息体创建后调用
                        }
                    }else{
                        MsgCacheEntity.PeerPair data = new MsgCacheEntity.PeerPair();
                        data.setPeer_id(mPeer);
                        data.setPeer_type("friend");
                        List<MsgCacheEntity.PeerPair> receivers = new ArrayList<MsgCacheEntity.PeerPair>();
                        receivers.add(data);
                        MsgRecordUtil.checkSendMsg(mContext, msg,receivers,true,false);//消息体创建后调用
                    }
                    // After a reply is sent, the stored draft is cleared and the input is marked
                    // to be discarded before moving to the message page.
                    FCTagMgr.SetTagValue(mContext,"text_input_need_destroy","true");
                    FCTagMgr.Save(mContext);
                    saveEditingText("");
                    mSite.toMessagePage(mContext,null);
                }

            }

        }
    }

    /**
     * 保存文本内容
     */
    private void saveEditingText(String text) {
        // A null text is ignored. A non-reply keeps a single draft under "text_input_editing",
        // while reply drafts are stored per peer in FCEditTextMgr.
        if (text != null){
            if(!mIsReply){
                FCTagMgr.SetTagValue(mContext, "text_input_editing", text);
                FCTagMgr.Save(mContext);
            }else{
                Boolean isExist= true;
                Set<String> text_set = FCEditTextMgr.getAllKey();
                if (!text_set.toString().equals("[]")){
                        for (String key :text_set) {
                            if (mPeer.equals(key)){
                                isExist = true;
                            }else{
                                isExist = false;
                            }
                        }
                }else {
                    isExist = false;
                }
                if (!isExist){
                    FCEditTextMgr.SetTagValue(mContext,mPeer,text);
                    FCEditTextMgr.Save(mContext);
                }
            }
        }
     }

    @Override
    public void micChange(Boolean mic) {
        // micStatus is shown while the mic is off. isMic holds the last reported state, which
        // onClick reads to choose between starting and stopping the mic.
        if (mic){

            micStatus.setVisibility(View.GONE);
            if (mRemotefullScreenLL != null) {
                icon_mic.setVisibility(View.GONE);
                if (!mCameraBtn.isChecked()){
                    icon_camera.setVisibility(View.VISIBLE);
                }
            }
           isMic = mic;
        }else{
            micStatus.setVisibility(View.VISIBLE);
            if (mRemotefullScreenLL != null) {
                icon_mic.setVisibility(View.VISIBLE);
                if (!mCameraBtn.isChecked()){
                    icon_mic.setVisibility(View.VISIBLE);
                }
            }
            isMic = mic;
        }

    }

    /**
     * 切换音频输出模式
     * @param outputMode
     */
    @Override
    public void onOutputModeChange(int outputMode) {
        // The callback from the chat manager is passed straight back to it to apply the new output
        // mode.
        avChatManger.setOutputMode(outputMode);
    }
}
