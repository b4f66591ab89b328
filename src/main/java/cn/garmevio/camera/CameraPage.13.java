package cn.garmevio.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteRoundSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.resource.ResourceMgr;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VideoFaceResMgr;
import cn.garmevio.resource.VidoFaceResType;
import cn.garmevio.resource.VidoFaceResTypeManagement;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.ShareData;

import com.baidu.mobstat.StatService;
import java.util.ArrayList;

public class CameraPage extends IPage  implements CameraAllCallback,View.OnClickListener,TipDialogFragment.TipCheckListener,CameraRecordRenderer.OnCaptureFrameListener ,AVChatManger.OnAudioOutputModeListener,AVChatManger.MicChangeListenner{

    public static String STOPVIDEO = "stopvideo";//拍摄录制视频6秒后，常量值
    private Context mContext;
    private ImageView takePictureBtn;
    private IntentFilter mIntentFilter;   // 资源下载广播过滤器
    private VideoFaceJasonDownBroadcastReceiver  mVideoFaceBroadcastReceiver;  //后台Json广播

    private Handler mHandler;
    private ArrayList<VideoFaceRes> mVidoFaceRes ;//video Res file data
    private ArrayList<VidoFaceResType> mVidoFaceResTypes;//video Res Type file data
    private Handler mCameraPageHandler ;// UI thread onProgress Page handler.
    private StickersAdapter2  mStickersAdapter2;   //Video Res data adapter.
    private AutoCoverFlow mAutoCoverFlow;
    private RemoteRoundSurfaceView mCameraRoundSurfaceView;//显示小摄像头
    private BadgeView mBadgeView;


    private RelativeLayout roundRelativeLayout;  //摄像头小窗口布局
    private GestureDetector mCameraRoundGestureDetector;  //小摄像头单击手势
    private int mCurrentChatMode = 1;  //当前启动时的模式，普通模式or聊天模式
    private int mCurrentMaterialPosition = 0; //记录记住上次选择的贴纸
    private RelativeLayout rl_select_filter;
    private boolean mIsReply = false; //标记是否是从消息页跳转到对方私聊推送编辑
    private boolean isOpenCameraIng = false;
    private int mCurrentClickBtnId = 0;

    private boolean onLongClickRl_Camera = false;
    private RelativeLayout rl_materialID_select;
    private long fliterSelectTime;
    private int roomNum;
    int i;


    private void initVideoFaceResData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mVidoFaceRes = ResourceMgr.GetVideoFaceResArr();
                mVidoFaceResTypes = VidoFaceResTypeManagement.ReadVideoFaceResTypes(mContext);
                if (mVidoFaceRes == null || mVidoFaceResTypes == null) {
                    Log.i("bbb","videoFaceRes is null");
                    return;
                }
                final  ArrayList<ArrayList<VideoFaceRes>> hasSeparateRes = VidoFaceResTypeManagement.separateVidoFaceResBType(mVidoFaceResTypes,mVidoFaceRes);

                if (mCameraPageHandler != null && mStickersAdapter2 != null){
                    mCameraPageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mStickersAdapter2.setData(mVidoFaceResTypes,hasSeparateRes,mCameraPageHandler);
                            mStickersAdapter2.notifyDataSetChanged();

                            mAutoCoverFlow.setAdapter(mStickersAdapter2);
                            mCurrentMaterialPosition = FCTags.historyFaceVideType;
                            mAutoCoverFlow.setSelection(mCurrentMaterialPosition);
                            showHasNewResBadgeView();

                        }
                    });
                }


            }
        },"initStickersData").start();

    }
    private void initVideoFacesBroadcastReceiver(){
        mVideoFaceBroadcastReceiver = new VideoFaceJasonDownBroadcastReceiver(mHandler);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("res_down_succeed");
        mIntentFilter.addAction("res_type_down_succeed");
        mContext.registerReceiver(mVideoFaceBroadcastReceiver,mIntentFilter);//开启广播接收器
    }


    /**
     * Video Face Json download receiver
     */
    class VideoFaceJasonDownBroadcastReceiver extends BroadcastReceiver {
        private Handler mHandler;

        public VideoFaceJasonDownBroadcastReceiver(Handler mHandler) {
            this.mHandler = mHandler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("res_down_succeed")) {
                VideoFaceResMgr.isResDown = true;

            }
            if (intent.getAction().equals("res_type_down_succeed")) {
                VidoFaceResTypeManagement.isResTypeDown = true;

            }
            if (VideoFaceResMgr.isResDown && VidoFaceResTypeManagement.isResTypeDown) {
                Message message = new Message();
                message.what = 1012;
                mHandler.sendMessage(message);
            }
        }
    }



    /*************************************************视频摄像头窗口缩放:start************************************************/
    /*****可模仿其进行窗口缩放****/
    class CameraRoundGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            removeRemoteFullVideoView();
            removeCameraRoundVideoView();
            changeToBigCamera();
            initMemeberGlVideo();
            layoutMemberVideoView();
            return false;
        }
    }

    class CameraRoundOnTouchListener implements View.OnTouchListener{

        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();

            if(mCameraRoundGestureDetector != null){
                mCameraRoundGestureDetector.onTouchEvent(event);
            }

            if(mCameraRoundSurfaceView == null ){
                return false;
            }
            if(mCameraRoundSurfaceView.getWidth() >= ShareData.getScreenW() && mCameraRoundSurfaceView.getHeight() >= ShareData.getScreenH()){
                return true;
            }

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastX = eventX;
                    lastY = eventY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offX = eventX - lastX;
                    float offY = eventY - lastY;

                    Log.d("camera round onTouch","move event.getRawX()= "  + event.getRawX() + "event.getRawY()= " + event.getRawY());


                    int left = roundRelativeLayout.getLeft();
                    int top = roundRelativeLayout.getTop();
                    int right = roundRelativeLayout.getRight();
                    int bottom = roundRelativeLayout.getBottom();

                    if(roundRelativeLayout.getLeft() + offX > 0 && roundRelativeLayout.getRight() + offX < ShareData.getScreenW()){
                        left = (int) (roundRelativeLayout.getLeft() + offX);
                    }
                    if(roundRelativeLayout.getRight() + offX < ShareData.getScreenW() && roundRelativeLayout.getRight() + offX > roundRelativeLayout.getWidth()){
                        right = (int) (roundRelativeLayout.getRight() + offX);
                    }
                    if(roundRelativeLayout.getTop() + offY > 0 && roundRelativeLayout.getBottom() + offY < ShareData.getScreenH() - takePictureBtn.getHeight()){
                        top = (int) (roundRelativeLayout.getTop() + offY);
                    }
                    if(roundRelativeLayout.getBottom() + offY < ShareData.getScreenH() - takePictureBtn.getHeight() && roundRelativeLayout.getBottom() + offY > roundRelativeLayout.getHeight()){
                        bottom = (int) (roundRelativeLayout.getBottom() + offY);
                    }

                    roundRelativeLayout.layout(left, top, right, bottom);

                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("camera round onTouch","up");
                    break;
            }



            return true;
        }
    }

    /**
     * 返回消息Page广播器
     */
    public class MsgReceiveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("face_chat_on_new_msg_arrive")) {

                if (mBadgeView != null && !mIsReply && mCurrentChatMode != 0){
                    int[] unReadMsgCount = MsgRecordUtil.getMsgCont();
                    if (unReadMsgCount[0] > 0) {
                        if (unReadMsgCount[0] > 99) {
                            mBadgeView.setBackground(getResources().getDrawable(R.drawable.bg_badge_view_shape));
                            mBadgeView.setText("99+");
                        }else if (unReadMsgCount[0] >= 10){
                            mBadgeView.setBackground(getResources().getDrawable(R.drawable.bg_badge_view_shape));
                            mBadgeView.setText(""+unReadMsgCount[0]);
                        }else {
                            mBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_view_bg));
                            mBadgeView.setText(""+unReadMsgCount[0]);
                        }
                        mBadgeView.show();
                    }else if (unReadMsgCount[1] > 0){
                        mBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_small));
                        mBadgeView.show();
                    }
                }
            }else if(action.equals(SysIMDb.REQUEST_TO_FRIEND)){
                getAddFriendNotice();
                Log.w("****添加好友","添加好友camerapage");
            }else if(action.equals(STOPVIDEO)){
                StatService.onEvent(mContext, ""+ getResources().getInteger(R.integer.拍摄_录像_6秒上限), "" + getResources().getString(R.string.拍摄_录像_6秒上限));
                TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_6秒上限);
                stopVideoRecord();
            }else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.getState() == NetworkInfo.State.CONNECTED){
                    //当前网络正常连接
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        //WIFI状态

                    }else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        //流量状态
                    }
                }
            }
        }
    }
    private interface ConnectingCallBack{
        public void stopTimeTask();
    }
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (rl_select_filter.isShown())
                onLongClickRl_Camera = true;
            else
            {
                onLongClickRl_Camera = false;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mCurrentClickBtnId == 0 && !onLongClickRl_Camera && !isOpenCameraIng){
                FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTONLONGCLCCAMERA,"1");
                FCSystemMgr.Save(mContext);
                rl_select_filter.setVisibility(View.VISIBLE);
                fliterSelectTime = System.currentTimeMillis();
                mCameraPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - fliterSelectTime > 2000){
                            if (rl_select_filter != null && rl_select_filter.getVisibility() == View.VISIBLE){
                                rl_select_filter.setVisibility(View.GONE);
                                onLongClickRl_Camera = false;
                            }
                        }
                    }
                },2050);
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            //滑动距离须超过阈值，velocity过滤速度太慢的情况
            final int proporValueStartX = 150;//切换到私信 好友页面fling 起始x y轴距离差
            final int proporValueY = 150;//切换到图库 二维码 fling 起始x y轴距离差
            final float velocityXProportion = 200;

            if (!onLongClickRl_Camera  && rl_materialID_select.getVisibility()!= View.VISIBLE) {
                if ((event1.getRawX() - event2.getRawX()) > proporValueStartX && Math.abs(velocityX) >velocityXProportion) {
                    //跳转私信页
                    if (!mIsReply && roomNum == -1/*无多人聊天*/){
                        FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE, "1");
                        FCSystemMgr.Save(mContext);
                        toMessagePage();
                    }
                } else if ((event1.getRawX() - event2.getRawX()) < -proporValueStartX && Math.abs(velocityX) > velocityXProportion) {
                    //跳转通讯录
                    if (!mIsReply && roomNum == -1/*无多人聊天*/) {
                        FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE, "1");
                        FCSystemMgr.Save(mContext);
                        toMyContactsPage();
                    }
                } else if ((event1.getRawY() - event2.getRawY()) > proporValueY && Math.abs(velocityY) >velocityXProportion) {
                    //fling up 跳转 进入图库
                    toAlbum();
                } else if ((event1.getRawY() - event2.getRawY()) < -proporValueY && Math.abs(velocityY) >velocityXProportion) {
                    //fling down 跳转二维码
                    toQRcode();
                }
            }
            return true;
        }
    }
}
