package cn.garmevio.camera;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCEditTextMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VidoFaceResTypeManagement;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.MyPrgBarCountDownTimer;
import cn.garmevio.utils.encoder.MediaAudioEncoder;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {
        /**
         * Static, so the value is shared by every CameraPage instance and survives a new page.
         */
        private static int mCurrentIMGCameraId = 0;
        private AutoCoverFlow mAutoCoverFlow;
        private ToastView toastView;//提示ToastView
        private LayoutTransition transition;
        private String faceTip;//人脸提示显示文字
        public CameraGLSurfaceView mCameraGLSurfaceView;
        private Handler mCameraPageHandler;//异步处理ui显示问题
        private HashMap<String, Object> mParames = new HashMap<>();
        private boolean mIsRecording;
        private MediaMuxerWrapper mMediaMuxerWrapper = null;

        private LinearLayout ll_btn_show;//按钮布局
        private LinearLayout ll_camerapage_changeflash;//切换闪光灯
        private LinearLayout ll_camerapage_toQRcode;//二维码
        private LinearLayout ll_camerapage_tietu;//贴图按钮
        private TextView tv_face_tip;//人脸提示文字控件
        private RelativeLayout rl_btn_texture;
        private RelativeLayout rl_show_yaoyiyao;//摇一摇图层

        private String mfileName;
        private String mfileDir;
        private int tjid = 0;
        private String tjidType = null;
        private DecorateEditext mEtInput;//输入框
        private ImageView sendText;//文字
        private DecorateResParser mDecorateParser;
        private MyPrgBarCountDownTimer myPrgBarCountDownTimer;
        private ProgressBar horizontalProgressBar_right; //拍摄计时进度条
        private ProgressBar horizontalProgressBar_left; //拍摄计时进度条
        private ImageView myCircleImageView;//圆形
        private RelativeLayout rl_circle_rate;//圆形和倍率
        private ImageView iv_show_yaoyiyao;//摇一摇图标
        private ImageView iv_materialID_select_close;
        private ImageView mIvAlbum;//拍摄页的相册按钮
        private ImageView mBtnToContacts;//联系人按钮
        private ImageView mBtnToMsgList;//消息列表按钮，点消息界面按钮
        private ImageView takePictureBtn;//拍照录像按钮
        private RelativeLayout rl_Camera;//显示相机视图的rl
        private RelativeLayout root_rl_bottom;//底部布局
        private long videoRecoderTime;//录制视频按下的时间,用于保证录制视频的时间不小于1秒
        private LinearLayout ll_camerapage_changeCamerId;//切换前后摄像头，在replyText中根据需求隐藏
        private ImageView mBtnChangeCamerId;//切换前后摄像头
        private ImageView mNewFaceBadgeV;//新表情的红点标记
        private ArrayList<VideoFaceRes> mVidoFaceRes;
        private TextView mTvReplyName;//回复的好友名
        private int roomNum;
        private boolean mIsReply = false;//是否是回复消息界面
        private boolean mIsReplyFromMsgList = false;//是否是从消息列表回复
        private boolean mIsOfficialMsg = false;//是否是官方消息
        private String mPeer = "";//回复的对象
        private String mNickName = "";//回复的人的昵称
        private boolean isRecordVoiceEnable = true; //是否录制声音
        private String identity;

        private boolean onLongClicktakePictureBtn = false;
        private boolean showYaoyiyao = false;//摇一摇开关
        private int repeatCount;//摇一摇图片重复次数
        private boolean isYaoYiYaoShowANMingng = false;//摇一摇动画进行中
        private int isShowActionTip = 0;//为1时展示主动提示，为2时提示已展示
        private boolean isMosaic = false;//马赛克特效

        private BadgeView mBadgeView;
        private BadgeView mNoticeBadgeView;
        private int mCurrentClickBtnId = 0;//当前已经点击的button id
        private StickersAdapter2 mStickersAdapter2;

        private Context mContext;
        protected CameraPageSite mSite;

        //===================界面显示相关===================================================
        private void setFaceTipANIM() {
                // Any running fade is cleared first so a repeated call restarts the tip from the
                // beginning.
                tv_face_tip.clearAnimation();
                tv_face_tip.setText(faceTip);
                tv_face_tip.setVisibility(View.VISIBLE);
                // Fade in over 0–1 s, stay fully visible until 3 s, then fade out until 4 s.
                AnimationSet animationSet = new AnimationSet(true);

                AlphaAnimation aAnima = new AlphaAnimation(0, 1);
                aAnima.setDuration(1000);
                animationSet.addAnimation(aAnima);

                AlphaAnimation aAnima2 = new AlphaAnimation(1, 0);
                aAnima2.setDuration(1000);
                aAnima2.setStartOffset(3000);
                animationSet.addAnimation(aAnima2);

                tv_face_tip.startAnimation(animationSet);

                // The listener is attached after startAnimation. This still works because the end
                // callback fires only when the 4 s set finishes.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // Marks the active tip as already shown, so it is not shown again.
                                isShowActionTip = 2;
                                tv_face_tip.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });
        }

        //开始录像
        private void startVideoRecord() {
                if (!mIsRecording) {
                        // While recording, swipe handling moves from the camera area to the bottom
                        // bar. failRecord moves it back.
                        rl_Camera.setOnTouchListener(null);//使滑动rl_Camera无效
                        root_rl_bottom.setOnTouchListener(mCameraOnTouchListener);//使滑动root_rl_bottom有效
                        try {
                                // The muxer is created only when none exists. Its file name comes
                                // from the current time, so each recording gets a new file under
                                // the cache video directory.
                                if (mMediaMuxerWrapper == null)
                                {
                                        mfileDir = Constant.PATH_SD + "/JianXun/cache/.video";
                                        mfileName = System.currentTimeMillis() + "_unedit.mp4";
                                        mMediaMuxerWrapper = new MediaMuxerWrapper(mfileDir, mfileName);
                                }
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                        new MediaVideoEncoder(mMediaMuxerWrapper, null, 540, 960);
                        //仅原速录制时录制声音
                        if (MediaVideoEncoder.mframeRate == 1&&isRecordVoiceEnable){
                                new MediaAudioEncoder(mMediaMuxerWrapper, null);
                        }
                        // The renderer is changed on the GL thread through queueEvent. The muxer
                        // and record flag must be set there, not on the UI thread.
                        mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                        cn.garmevio.camera.widget.CameraRecordRenderer renderer = mCameraGLSurfaceView.getRenderer();
                                        renderer.setMediaMuxerWrapper(mMediaMuxerWrapper);
                                        renderer.setRecordState(true);//录像中
                                }
                        });
                        mIsRecording = true;
                }
        }

        private void stopMediaMuxerWrapper()
        {
                // Nothing is done unless the muxer is actually recording. Setting it to null makes
                // the next startVideoRecord create a fresh file.
                if (mMediaMuxerWrapper != null && mMediaMuxerWrapper.isRecording()) {
                        mMediaMuxerWrapper.stopRecording();
                        mMediaMuxerWrapper = null;
                        // The renderer's reference is cleared on the GL thread so that no frame is
                        // written to the stopped muxer.
                        mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                        mCameraGLSurfaceView.getRenderer().setMediaMuxerWrapper(null);
                                }
                        });
                        mIsRecording = false;
                }
        }

        //停止录像(完成)
        private void stopVideoRecord() {
                // Statistics and UI changes run only once per recording. A second call after
                // stopping does nothing.
                if (mIsRecording) {
                        if (tjid != 0) {
                                TongJi2.AddCountById("" + tjid);
                        }
                        if (tjidType != null) {
                                TongJi2.AddCountById(tjidType);
                        }
                        myPrgBarCountDownTimer.cancel();
                        horizontalProgressBar_left.setVisibility(View.GONE);
                        horizontalProgressBar_right.setVisibility(View.GONE);
                        stopMediaMuxerWrapper();
                        mIsRecording = false;
                        // The layout transition is removed so hiding buttons does not animate.
                        // failRecord puts it back.
                        ll_btn_show.setLayoutTransition(null);//取消按钮布局动画
                        // Exactly 1000 ms still counts as too short. For example, a press at t and
                        // a release at t+1000 take the failure branch, and the file is deleted in
                        // failRecord.
                        if ((System.currentTimeMillis() - videoRecoderTime) > 1000) {//大于1秒可以保存，小等于一秒的话要提示。
                                mBtnChangeCamerId.setVisibility(View.GONE);
                                takePictureBtn.setVisibility(View.GONE);
                                // Both buttons are hidden before the delay so they cannot start a
                                // new recording. The edit page is opened 500 ms after the muxer is
                                // stopped.
                                mCameraPageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                String msg_tag = "normal";
                                                if (isMosaic) {//马赛克
                                                        msg_tag = "mosaic_tag";
                                                }
                                                // This check runs after the mosaic one, so when both
                                                // effects are on, the clip is tagged shake_tag.
                                                if (showYaoyiyao) {//摇一摇
                                                        msg_tag = "shake_tag";
                                                }
                                                // mParames is reused by the page, so it is cleared
                                                // to keep keys from an earlier call from reaching
                                                // the edit page.
                                                mParames.clear();
                                                mParames.put("videoMsg", formVideoMsg(mfileDir + "/" + mfileName));
                                                mParames.put("peer", mPeer);
                                                mParames.put("msg_tag", msg_tag);
                                                mParames.put("is_official_msg", mIsOfficialMsg);
                                                horizontalProgressBar_left.setProgress(0);
                                                horizontalProgressBar_right.setProgress(0);
                                                mSite.toEditPage(mContext, mParames);
                                        }
                                }, 500);
                        } else {
                                // Shake detection is registered again so the effect still works
                                // after a clip that was too short.
                                if (showYaoyiyao) {
                                        mStickersAdapter2.setregisterSensorManagerAndListener();
                                }
                                ToastUtils.showToast(mContext, "录制时间太短无法保存视频");
                                failRecord();
                        }
                }
        }

        //录制失败
        private void failRecord() {
                // Puts the page back in its idle state after a clip too short to save: controls
                // visible, badges restored, progress reset, and the unsaved file deleted.
                mCurrentClickBtnId = 0;
                rl_Camera.setOnTouchListener(mCameraOnTouchListener);//使滑动rl_Camera有效
                root_rl_bottom.setOnTouchListener(null);//使滑动root_rl_bottom无效
                takePictureBtn.clearAnimation();
                mAutoCoverFlow.clearAnimation();
                mAutoCoverFlow.setVisibility(View.VISIBLE);
                iv_materialID_select_close.clearAnimation();
                iv_materialID_select_close.setVisibility(View.VISIBLE);
                mBtnToContacts.setVisibility(View.VISIBLE);
                // The flash toggle is shown again only for camera id 0.
                if (mCurrentIMGCameraId == 0) {
                        ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                }
                ll_camerapage_toQRcode.setVisibility(View.VISIBLE);
                mBtnToMsgList.setVisibility(View.VISIBLE);
                rl_circle_rate.setVisibility(View.VISIBLE);
                mIvAlbum.setVisibility(View.VISIBLE);
                rl_btn_texture.setVisibility(View.VISIBLE);
                sendText.setVisibility(View.VISIBLE);
                // The message and notice badges are restored only if their flags are still set,
                // since SetData may have hidden them in reply mode.
                if (Util.isShow2) {//显示新消息提示
                        mNoticeBadgeView.show();
                }
                if (Util.isShow) {//显示检测通知
                        mBadgeView.show();
                }
                myPrgBarCountDownTimer.cancel();
                horizontalProgressBar_left.setProgress(0);
                horizontalProgressBar_right.setProgress(0);
                // The path is the one built in startVideoRecord, so only the discarded clip is
                // removed.
                File file = new File(mfileDir + "/" + mfileName);
                if (file.exists()) {
                        file.delete();
                }
                ll_btn_show.setLayoutTransition(transition);
                onLongClicktakePictureBtn = false;
        }


        //-----------------------------------摇一摇--------------------------------------

        //开始摇一摇动画，按repeatCount重复
        private void starYaoYiYao() {
                AnimationUtils.YoYiYaoANIM(iv_show_yaoyiyao, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                isYaoYiYaoShowANMingng = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // Each end callback uses up one play and starts the next one. For
                                // example, repeatCount 3 plays the animation three times. A count
                                // of 0 or less still plays once, because the count is checked only
                                // after the first run.
                                repeatCount--;
                                if (repeatCount > 0) {
                                        starYaoYiYao();
                                } else {
                                        isYaoYiYaoShowANMingng = false;
                                        rl_show_yaoyiyao.setVisibility(View.GONE);
                                }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });
        }

        //关闭摇一摇
        private void closeYaoYiYao() {
                // Resets the flag and hides the layer at once, even if the animation was still
                // running.
                iv_show_yaoyiyao.clearAnimation();
                isYaoYiYaoShowANMingng = false;
                rl_show_yaoyiyao.setVisibility(View.GONE);
        }

        //----------------------------------滑动圆---------------------------------------------
        private void removeCircleView() {
                // Removes the circle from the camera layout only when it was created.
                if (myCircleImageView != null) {
                        rl_Camera.removeView(myCircleImageView);
                }
        }

        //移动控件的方法
        private void moveViewWithFinger(View view, int x, int y) {
                // The view's layout params must be RelativeLayout.LayoutParams, or this cast
                // throws. x and y become pixel margins inside the parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                view.setLayoutParams(params);
        }

        //---------------------------------------录制倍率统计-------------------------------------------
        public void tongjiFrameRateSelect() {
                // Negative rates are slow motion (for example -4 is quarter speed) and 2 to 4 are
                // speed-ups. Rate 1 and any other value send no statistics.
                if (MediaVideoEncoder.mframeRate == -4) {
                        // The event id is the integer resource turned into a string, and the label
                        // is the matching string resource.
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_四分之一)), "" + getResources().getString((R.string.拍摄_录像_速率_四分之一)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_四分之一);
                } else if (MediaVideoEncoder.mframeRate == -3) {
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_三分之一)), "" + getResources().getString((R.string.拍摄_录像_速率_三分之一)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_三分之一);
                } else if (MediaVideoEncoder.mframeRate == -2) {
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_二分之一)), "" + getResources().getString((R.string.拍摄_录像_速率_二分之一)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_二分之一);
                } else if (MediaVideoEncoder.mframeRate == 2) {
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_2x)), "" + getResources().getString((R.string.拍摄_录像_速率_2x)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_2x);
                } else if (MediaVideoEncoder.mframeRate == 3) {
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_3x)), "" + getResources().getString((R.string.拍摄_录像_速率_3x)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_3x);
                } else if (MediaVideoEncoder.mframeRate == 4) {
                        StatService.onEvent(mContext, "" + getResources().getInteger((R.integer.拍摄_录像_速率_4x)), "" + getResources().getString((R.string.拍摄_录像_速率_4x)));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_速率_4x);

                }
        }

        //--------------------------------------输入框回调-----------------------------------------------
        private synchronized void replyText() {
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                ll_camerapage_changeflash.setVisibility(View.GONE);
                ll_camerapage_changeCamerId.setVisibility(View.GONE);
                ll_camerapage_toQRcode.setVisibility(View.GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                ll_camerapage_tietu.setVisibility(View.VISIBLE);
        }

        private void replyImg() {
                ll_camerapage_toQRcode.setVisibility(View.GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                mTvReplyName.setVisibility(View.VISIBLE);
                // The label differs for a reply from the message list and a chat opened elsewhere.
                // The same wording is used for the input hint in SetData.
                if (mIsReplyFromMsgList) {
                        mTvReplyName.setText("回复" + mNickName);
                } else {
                        mTvReplyName.setText("与" + mNickName + "聊天");
                }
        }

        private void replyVideo() {
                mBtnToContacts.setVisibility(View.VISIBLE);
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                // The button is resized to 66 at xhdpi scale, converted for the current screen.
                mBtnToContacts.getLayoutParams().height = ShareData.PxToDpi_xhdpi(66);
                mBtnToContacts.getLayoutParams().width = ShareData.PxToDpi_xhdpi(66);
        }

        @Override
        public void SetData(HashMap<String, Object> params) {
                //广播接收器的注册
                initVideoFacesBroadcastReceiver();

                if (params != null) {
                        if (params.containsKey("peer")) {//返回看看是否是单聊
                                mPeer = (String) params.get("peer");
                                Log.d("6757",mPeer );
                                Log.d("6757",Util.user_id );
                        }
                        if (params.containsKey("roomNum")) {//从视频通话接通返回
                                // The cast needs an Integer value. -1 means there is no live room
                                // to join.
                                roomNum = (int) params.get("roomNum");
                                if(params.containsKey("identity")) {
                                        identity=params.get("identity").toString();
                                }
                                Log.d("123",""+roomNum);

                                if (roomNum != -1) {
                                        initAVChatManger();
                                      // Clearing params here empties the map for the rest of this
                                      // call, so when a live room number arrives, the
                                      // reply_from_msg_list, is_official_msg and nickname keys
                                      // below are never seen.
                                      params.clear();
                                        toastView.setBGColor(R.color.edit_tip_blue);
                                }
                        }
                        if (params.containsKey("reply_from_msg_list")) {//消息列表回复单聊
                                mIsReplyFromMsgList = true;
                        }
                        if (params.containsKey("is_official_msg")) {//是否是官方消息
                                // Only the exact string "true" marks an official message. A
                                // Boolean value would fail this cast.
                                String isFromOfficialMsg = (String) params.get("is_official_msg");
                                if (!StrUtils.isEmpty(isFromOfficialMsg) && isFromOfficialMsg.equals("true")) {
                                        mIsOfficialMsg = true;
                                }
                        }
                        // The nickname counts only when a peer was set first. Together with the
                        // peer key it switches the page into reply mode and selects the per-peer
                        // draft below.
                        if (params.containsKey("nickname") && !StrUtils.isEmpty(mPeer)) {//处理回复的好友名
                                mNickName = (String) params.get("nickname");
                                if (!StrUtils.isEmpty(mNickName)) {
                                        if (mEtInput != null) {
                                                if (mIsReplyFromMsgList) {
                                                        mEtInput.setHint("回复" + mNickName);
                                                } else {
                                                        mEtInput.setHint("与" + mNickName + "聊天");
                                                }
                                        }
                                }
                                mIsReply = true;
                                if (mBadgeView != null && mBadgeView.isShown()) {//隐藏检测通知,否则遮蔽控件
                                        mBadgeView.hide();
                                }
                                if (mNoticeBadgeView != null && mNoticeBadgeView.isShown()) {//隐藏新消息通知,否则遮蔽控件
                                        mNoticeBadgeView.hide();
                                }
                                replyImg();
                        }
                }

                // Outside reply mode the shared draft key is restored. In reply mode the draft is
                // stored per peer.
                if (!mIsReply) {
                        String text_editing = FCTagMgr.GetTagValue(mContext, "text_input_editing");
                        if (!StrUtils.isEmpty(text_editing) && mEtInput != null) {
                                mEtInput.setText(mDecorateParser.replaceDecorate(text_editing, 120, true, null, null));
                                mEtInput.setSelection(text_editing.length());
                        }
                } else {
                        String text_editing = FCEditTextMgr.GetTagValue(mContext, mPeer);
                        if (!StrUtils.isEmpty(text_editing) && mEtInput != null) {
                                mEtInput.setText(mDecorateParser.replaceDecorate(text_editing, 120, true, null, null));
                                mEtInput.setSelection(text_editing.length());
                        }
                }
                initVideoFaceResData();

                //获取二维码中的参数
                Intent intent = ((Activity) mContext).getIntent();
                String scheme = intent.getScheme();
                Uri uri = intent.getData();
                Log.w("fromwep", "scheme:" + scheme);
                if (uri != null) {
                        String host = uri.getHost();
                        String action = uri.getQueryParameter("action");
                        String code = uri.getQueryParameter("code");//用户id
                        // A search is opened only when both action and code are non-empty.
                        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(code)) {
                                Log.w("fromwep", "host:" + host);
                                Log.w("fromwep", "action:" + action);
                                Log.w("fromwep", "code" + code);
                                HashMap<String, Object> paramsCode = new HashMap<>();
                                paramsCode.put("keyword", code);
                                mSite.toSearchFriendPage(mContext, paramsCode);
                                // The data is cleared after use so a later SetData call does not
                                // open the same search again.
                                intent.setData(null);//每次只取一次值,获取使用后，清空赋值
                        }
                }
        }
        //----------------------------------处理特效视频资源---------------------------------------------------------
        private void showHasNewResBadgeView() {//有新资源时显示红点
                // The badge is shown only when there are new face resources. Nothing happens until
                // the badge view exists.
                if (mNewFaceBadgeV != null) {
                        if (VidoFaceResTypeManagement.hasNewFaceRes(mContext, mVidoFaceRes)) {
                                mNewFaceBadgeV.setVisibility(View.VISIBLE);
                        } else {
                                mNewFaceBadgeV.setVisibility(View.GONE);
                        }
                }
        }
}
