package cn.garmevio.camera;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteBaseSurfaceView;
import cn.garmevio.live.RemoteRoundSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.encoder.MediaEncoder;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;
import cn.garmevio.video.PocoVideo;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.sdk.AVVideoCtrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;

public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {

    // 常量
    private final static String TAG = CameraPage.class.getName();

    private MediaMuxerWrapper mMediaMuxerWrapper = null;
    private Context mContext;

    // gl渲染
    public CameraGLSurfaceView mCameraGLSurfaceView;
    private GraphicRendererMgr mGraphicRenderMgr;
    private RemoteRoundSurfaceView mCameraRoundSurfaceView;

    private boolean isChange = false; // 是否是大屏显示自己

    //  腾讯
    private AVChatManger avChatManger;
    private LinearLayout mTencentll;

    private int mSendW;// 发送数据的宽
    private int mSendH;// 发送数据的高

    private long time;
    private int mRemotePreviewWidth = 0; // 远程预览画面宽
    private int mRemotePreviewHeight = 0; // 远程预览画面高

    private boolean isInitYUV = false;
    private boolean isFinishYUV = false;
    GlViewFrameControl mGlViewFrameControl;

    private boolean isOpenCamera;// 判断摄像头是开启还是关闭

    /**
     * The newest remote frame, kept so a view can be repainted at once when it changes size.
     */
    AVVideoCtrl.VideoFrameWithByteBuffer mLastVideoFrame;

    private Queue<GlViewFrameControl.FrameInfo> mFrameQueue;

    /**
     * The flags make finishyuvtobitmap run at most once per init. The remote preview size is reset
     * on every call.
     */
    private void finishYUV2BTM() {
        if (!isFinishYUV && isInitYUV) {
            Log.d(TAG, "finishYUV2BTM: ");
            PocoVideo.finishyuvtobitmap();
            isInitYUV = false;
            isFinishYUV = true;
        }
        mRemotePreviewWidth = 0;
        mRemotePreviewHeight = 0;
    }

    private void sendData() {

        Log.d("dd", "sendDataTime间隔耗时" + (System.currentTimeMillis() - sendDataTime));
        sendDataTime = System.currentTimeMillis();
        if (mFrameQueue.size() > 0) {
            Log.d("dd", "mFrameQueue.size==" + mFrameQueue.size());
            // The loop stops as soon as the camera is switched off, so frames still queued stay in
            // the queue for a later call.
            while (mFrameQueue.size() > 0 && isOpenCamera) {
                GlViewFrameControl.FrameInfo frameInfo = mFrameQueue.remove();
                if (frameInfo != null) {
                    int width = mSendW;
                    int hight = mSendH;
                    // 发送时宽高互换
                    int w90, h90;
                    // Width and height are swapped for the sender, so a 540x960 frame is written
                    // as 960x540.
                    w90 = hight;
                    h90 = width;
                    int currentFrameRotation = 0;

                    long time = System.currentTimeMillis();

                    // The buffer holds one I420 frame, width*height*3/2 bytes; at 540x960 that is
                    // 518400 luma plus 259200 chroma, 777600 bytes in all.
                    byte[] yuv = new byte[width * hight * 3 / 2];
                    if (frameInfo.frameType == 1) {
                        if (frameInfo.rgb != null && frameInfo.rgb.length > 0) {
                            PocoVideo.rgbtoyuv(frameInfo.rgb, yuv, width, hight);
                            currentFrameRotation = 0;
                        }
                    } else if (frameInfo.frameType == 2) {
                        if (frameInfo.data != null && frameInfo.size > 0
                                && mGlViewFrameControl != null) {
                            // parseH264 replaces the preallocated buffer and may return null,
                            // which the length check below covers; decoded frames are sent with
                            // rotation 90, RGB frames with 0.
                            yuv = mGlViewFrameControl.parseH264(frameInfo.data,
                                    frameInfo.size, width, hight);
                            currentFrameRotation = 90;
                        }
                    }
                    Log.d("dd", "处理数据耗时" + "=" + (System.currentTimeMillis() - time));

                    if (yuv != null && yuv.length > 0) {
                        if (avChatManger != null) {
                            avChatManger.videowriteframe(yuv, yuv.length, w90, h90, currentFrameRotation);
                        }
                    }
                }
            }
        }

    }
    /**
     * 腾讯
     */

    private void initAVChatManger() {
        avChatManger = AVChatManger.getInstance(mContext);
        avChatManger.setOnLoginResultConnectCallBack(mOnLoginResultConnectCallBack);
        avChatManger.setOnRoomListener(mOnRoomListener);
        avChatManger.setmExternalCaptureCompleteCallback(mExternalCaptureCompleteCallback);

        avChatManger.setOnAudioOutputModeListener(this);
        avChatManger.setMicChangeListenner(this);
        mGraphicRenderMgr = GraphicRendererMgr.getInstance(); // 拿到OpenGl
        // The Tencent configuration is fetched only when a network connection exists.
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            avlogic.getTencentConfiglogic();
        }
    }

    AVChatManger.OnRoomListener mOnRoomListener;
    AVChatManger.OnLoginResultConnectCallBack mOnLoginResultConnectCallBack;
    private AVChatManger.ExternalCaptureCompleteCallback mExternalCaptureCompleteCallback;


    int i;
    PictureTencentSampleView.GetGestureListener mGetGestureListener;



    // 执行全屏 和小屏互换；

    private void toggleScreen2FullScreen(PictureTencentSampleView pictureTencentSampleView) {
        Log.d(TAG, "toggleScreen2FullScreen: " + pictureTencentSampleView.toString());

        // Overlay views are removed here and added again after the full-screen container, so they
        // are drawn above it in add order.
        root_rl.removeView(tab_menu);
        bottom_root.removeView(bottom_rl);
        bottom_root.removeView(rl_bottom_view);
        bottom_root.removeView(rl_materialID_select);

        root_rl.removeView(relativeLayout);


        // 把大图移到小图
        root_rl.removeView(rl_Camera);
        isChange = true;
        // The own camera shrinks to a third of the screen, e.g. 1080x1920 becomes 360x640 at the
        // bottom right.
        int width = ShareData.getScreenW() / 3;
        int height = ShareData.getScreenH() / 3;

        RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(width, height);
        localParams.setMargins(0, ShareData.PxToDpi_xhdpi(98), 0, 0);
        rl_Camera.setVisibility(View.INVISIBLE);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_Camera.setLayoutParams(localParams);
        rl_Camera.setBackgroundColor(0);

        mCameraGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        mCameraGLSurfaceView.setZOrderOnTop(false);
        rl_Camera.requestLayout();
        root_rl.addView(rl_Camera);
        // Stopping the muxer releases the encoder, and with isChange set, onReleased restarts
        // recording and resumes the GL view.
        stopMediaMuxerWrapper();
        mCameraGLSurfaceView.onPause();

        // 把其中一个小人渲染图移到大图
        if (mRemotefullScreenLL != null) {
            int width3 = (int) (ShareData.PxToDpi_xhdpi(160) * 1.0f);
            int height3 = (int) (ShareData.PxToDpi_xhdpi(160) * 1.0f);

            android.widget.LinearLayout.LayoutParams layoutParams1 = new android.widget.LinearLayout.LayoutParams(width3, height3);
            layoutParams1.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;

            // The view that is full screen now goes back into the member strip as a 160 xhdpi
            // circle on top of the other surfaces.
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);

            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.setGetGestureListener(mGetGestureListener);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setCircleShape(true);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setShape(1);
                // 视频上浮，否则视频就会被挡住
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderOnTop(true);
                mPictureTencentSampleView.setLayoutParams(layoutParams1);

                mRemotefullScreenLL.removeAllViews();
                mTencentll.addView(mPictureTencentSampleView);

                // 切换时先用最后一帧画一次
                if (checkVideoFrame(mLastVideoFrame)) {
                    if (pictureTencentSampleView.getUser_Id().equals(mLastVideoFrame.identifier)) {
                        byte[] data = new byte[mLastVideoFrame.dataLen];
                        // Rewind to 0 so get() copies dataLen bytes from the start of the frame,
                        // not from wherever the last read left the position.
                        mLastVideoFrame.data.position(0);
                        mLastVideoFrame.data.get(data);
                        pictureTencentSampleView.getmRemoteRoundSurfaceView().updatePreviewFrame(data, mLastVideoFrame.width, mLastVideoFrame.height, 90);
                    }
                }

                root_rl.removeView(mRemotefullScreenLL);

            }


        } else {
            // On the first switch there is no full-screen container yet, so an empty one is
            // created.
            mRemotefullScreenLL = new LinearLayout(getContext());
        }
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ShareData.getScreenW(), ShareData.getScreenH());
        mRemotefullScreenLL.setLayoutParams(relativeLayoutParams);

        mTencentll.removeView(pictureTencentSampleView);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setCircleShape(false);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setShape(0);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderMediaOverlay(true);
        pictureTencentSampleView.setLayoutParams(relativeLayoutParams);
        pictureTencentSampleView.setGetGestureListener(null);
        mRemotefullScreenLL.addView(pictureTencentSampleView);
        root_rl.addView(mRemotefullScreenLL);

        if (checkVideoFrame(mLastVideoFrame)) {
            if (pictureTencentSampleView.getUser_Id().equals(mLastVideoFrame.identifier)) {
                // clear() only resets position and limit. The frame is redrawn only when the
                // buffer has a backing array; for a direct buffer nothing is drawn here.
                mLastVideoFrame.data.clear();
                if (mLastVideoFrame.data.hasArray()) {
                    byte[] zoomYuv = new byte[mLastVideoFrame.dataLen];
                    byte[] data = mLastVideoFrame.data.array();
                    pictureTencentSampleView.getmRemoteRoundSurfaceView().updatePreviewFrame(data, mLastVideoFrame.width, mLastVideoFrame.height, 90);
                }
            }
        }


        bottom_root.addView(bottom_rl);
        bottom_root.addView(rl_bottom_view);
        bottom_root.addView(rl_materialID_select);


        // 如果有,就直接把RoundRelativeLayout移上去,没有就重画一个.
        root_rl.addView(relativeLayout);
        int width2 = ShareData.PxToDpi_xhdpi(160);
        int height2 = ShareData.PxToDpi_xhdpi(160);
        RelativeLayout.LayoutParams layoutParamsRound = new RelativeLayout.LayoutParams(width2, height2);
        layoutParamsRound.setMargins(ShareData.PxToDpi_xhdpi(20), 0, 0, ShareData.PxToDpi_xhdpi(376));
        layoutParamsRound.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsRound.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The round self preview is built only once. Later calls remove it and add it again so it
        // stays above the new full-screen video.
        if (roundRelativeLayout == null) {
            roundRelativeLayout = new RelativeLayout(getContext());
            roundRelativeLayout.setBackgroundColor(0);
            roundRelativeLayout.setBackgroundResource(cn.garmevio.facechat.R.drawable.video_circle_shape);
            roundRelativeLayout.setLayoutParams(layoutParamsRound);

            mCameraRoundSurfaceView = new RemoteRoundSurfaceView(getContext());
            mCameraRoundSurfaceView.setFrameDataType(RemoteBaseSurfaceView.FrameDataType.CAMERA_RGB);
            mCameraRoundSurfaceView.setVerticalFlip(true);

            RelativeLayout.LayoutParams roundParams = new RelativeLayout.LayoutParams(width2, height2);
            mCameraRoundSurfaceView.setLayoutParams(roundParams);


            icon_camera = new ImageView(getContext());
            icon_mic = new ImageView(getContext());

            LinearLayout icon_ll = new LinearLayout(getContext());
            RelativeLayout.LayoutParams icon_llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            icon_llParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            icon_ll.setGravity(Gravity.CENTER);
            icon_ll.setOrientation(LinearLayout.HORIZONTAL);
            icon_ll.setLayoutParams(icon_llParams);

            icon_ll.addView(icon_camera);
            icon_ll.addView(icon_mic);

            icon_camera.setBackgroundResource(cn.garmevio.facechat.R.mipmap.icon_little_camera);
            icon_mic.setBackgroundResource(cn.garmevio.facechat.R.mipmap.icon_little_mic);

            icon_camera.setVisibility(View.GONE);
            icon_mic.setVisibility(View.GONE);


            roundRelativeLayout.addView(mCameraRoundSurfaceView);
            roundRelativeLayout.addView(icon_ll);

            mCameraRoundGestureDetector = new GestureDetector(getContext(), new CameraRoundGestureListener());
            roundRelativeLayout.setOnTouchListener(new CameraRoundOnTouchListener());
        } else {
            root_rl.removeView(roundRelativeLayout);
        }
        root_rl.addView(roundRelativeLayout);
        // tab_menu is added last so it is drawn above everything else.
        root_rl.addView(tab_menu);
        // Records which member is full screen; changeToBigCamera resets it to an empty string.
        Util.big_User_Id = pictureTencentSampleView.getUser_Id();

    }

    private GestureDetector mCameraRoundGestureDetector;

    /**
     * A confirmed single tap on the round self preview moves the own camera back to full screen
     * and rebuilds the member videos.
     */
    class CameraRoundGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 切换到大图
            removeRemoteFullVideoView();
            removeCameraRoundVideoView();
            changeToBigCamera();
            initMemeberGlVideo();
            layoutMemberVideoView();
            return false;
        }
    }


    //变成大摄像头
    private void changeToBigCamera() {

        int h = ShareData.getScreenH();
        int w = ShareData.getScreenW();
        Log.d("qqqqq", "mCameraGLSurfaceView is onclick" + mCameraGLSurfaceView.getHeight() + " " + mCameraGLSurfaceView.getWidth() + " w= " + w + " h= " + h);
        // Acts only while the camera is smaller than the screen, so repeated taps when already
        // full screen do nothing.
        if (rl_Camera.getHeight() < h || rl_Camera.getWidth() < w) {
            Util.big_User_Id = "";
            // 设置预览位置和大小
            RelativeLayout.LayoutParams Localparams = new RelativeLayout.LayoutParams(w, h);
            root_rl.removeView(rl_Camera);
            root_rl.removeView(relativeLayout);
            root_rl.removeView(tab_menu);
            rl_Camera.setLayoutParams(Localparams);

            mTencentll.removeAllViews();
            bottom_root.removeView(rl_materialID_select);
            root_rl.removeView(rl_cameraAndmicStatus);
            bottom_root.removeView(rl_bottom_view);
            bottom_root.removeView(bottom_rl);

            // Views are added again in this order to keep the camera at the bottom and the
            // controls above it.
            root_rl.addView(rl_Camera);
            root_rl.addView(relativeLayout);
            root_rl.addView(tab_menu);
            bottom_root.addView(rl_bottom_view);
            bottom_root.addView(bottom_rl);
            root_rl.addView(rl_cameraAndmicStatus);
            bottom_root.addView(rl_materialID_select);
            mCameraGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            mCameraGLSurfaceView.setZOrderMediaOverlay(false);
            // The member view map is emptied, so layoutMemberVideoView only touches views that are
            // added to the map again.
            mPictureTencentSampleViewMap.clear();
            rl_Camera.setVisibility(View.VISIBLE);
            // Set before stopping the muxer so onReleased restarts recording at full size.
            isChange = true;
            stopMediaMuxerWrapper();
            mCameraGLSurfaceView.onPause();
        }
    }

    private ArrayList<VideoMemberInfo> mVideoMemberInfos;
    private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<String, PictureTencentSampleView>();

    /**
     * Members with no view in the map are skipped. Shown views hide their labels and can no longer
     * be tapped to full screen.
     */
    public void layoutMemberVideoView() {
        for (int i = 0; i < mVideoMemberInfos.size(); i++) {

            if(mPictureTencentSampleViewMap.containsKey(mVideoMemberInfos.get(i).id))
            {
                PictureTencentSampleView pictureTencentSampleview = mPictureTencentSampleViewMap.get(mVideoMemberInfos.get(i).id);
                pictureTencentSampleview.getname_tv().setVisibility(View.GONE);
                pictureTencentSampleview.gettips_tv().setVisibility(View.GONE);
                pictureTencentSampleview.getmRemoteRoundSurfaceView().setVisibility(View.VISIBLE);

                pictureTencentSampleview.setTouchToFullScreen(false);
            }


        }
    }


    private long sendDataTime;

    /**
     * 删除文件
     */
    public static void delFile() {
        // Deletes temp.mp4 only, not the videochat.mp4 the muxer writes. A missing file is a no-op
        // and the delete result is ignored.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianXun/cache/.video", "temp.mp4");
        if (file.exists()) {
            file.delete();

        }
    }


    private LinearLayout tab_menu;
    private RelativeLayout root_rl;
    private RelativeLayout bottom_root;

    private boolean inRoom = false;
    private int roomNum;
    private RelativeLayout rl_cameraAndmicStatus;
    private ImageView icon_camera;
    private ImageView icon_mic;

    private RelativeLayout roundRelativeLayout;

    private RelativeLayout rl_bottom_view;

    private MediaVideoEncoder mediaVideoEncoder;

    private void initMediaMuxer() {
        try {

            MediaEncoder.MediaEncoderListener mediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
                @Override
                public void onPrepared(MediaEncoder encoder) {

                }

                @Override
                public void onStarted(MediaEncoder encoder) {

                }

                @Override
                public void onResumed(MediaEncoder encoder) {

                }

                @Override
                public void onPaused(MediaEncoder encoder) {

                }

                @Override
                public void onStopped(MediaEncoder encoder) {

                }

                @Override
                public void onReleased(MediaEncoder encoder) {
                    // 切换回来的时候重新开始mMediaMuxerWrapper
                    if (inRoom && isChange) {
                        Log.d("zzzzz", "onReleased");
                        mCameraGLSurfaceView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCameraGLSurfaceView.onResume();
                            }
                        }, 500);
                        initMediaMuxer();
                        isChange = false;
                    }
                }
            };
            // The recording goes to videochat.mp4 in the same cache folder, encoded at 540x960.
            mMediaMuxerWrapper = new MediaMuxerWrapper(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianXun/cache/.video", "videochat.mp4");
            mediaVideoEncoder = new MediaVideoEncoder(mMediaMuxerWrapper, mediaEncoderListener, 540, 960);

            // Renderer state is changed on the GL thread through queueEvent, not on the calling
            // thread.
            mCameraGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    mCameraGLSurfaceView.getRenderer().setMediaMuxerWrapper(mMediaMuxerWrapper);
                    mCameraGLSurfaceView.getRenderer().setRecordState(true);
                    mGlViewFrameControl.switchOPGL();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void createRoom() {
        // Without a network the room is not entered and only a toast is shown.
        if (Util.isNetworkAvailable(mContext)) {

            avChatManger.enterRoom(roomNum);
        } else {
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void relaseAllMemberView() {
        for (int i = 0; i < mVideoMemberInfos.size(); i++) {

            PictureTencentSampleView view = mPictureTencentSampleViewMap.get(mVideoMemberInfos.get(i).id);
        }
        mVideoMemberInfos.clear();
    }

    private void showPicText(String identifier) {
        // The identifier must have a view in the map; the name text replaces the video surface.
        PictureTencentSampleView pictureTencentSampleView = mPictureTencentSampleViewMap.get(identifier);

        pictureTencentSampleView.getmRemoteRoundSurfaceView().setVisibility(View.GONE);
        pictureTencentSampleView.getname_tv().setVisibility(View.VISIBLE);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderMediaOverlay(true);
    }


    /**
     * Matching members are removed from the list and their view switches to the static name text.
     */
    private void removeVideoMember(String identifier) {
        for (int i = 0; i < mVideoMemberInfos.size(); i++) {
            VideoMemberInfo videoMemberInfo = mVideoMemberInfos.get(i);
            if (videoMemberInfo.id.equals(identifier)) {
                mVideoMemberInfos.remove(i);

            /**
             * 显示静态文字
             */
                showPicText(identifier);
            }

        }

    }


    private RelativeLayout relativeLayout;
    private RelativeLayout rl_Camera;
    private LinearLayout mRemotefullScreenLL;
    private RelativeLayout bottom_rl;

    private RelativeLayout rl_materialID_select;
    private final Avlogic avlogic;

}
