package cn.garmevio.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteBaseSurfaceView;
import cn.garmevio.live.RemoteFullGLSurfaceView;
import cn.garmevio.live.RemoteRoundSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BeepAndVibratesUtils;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONObject;

public class CameraPage extends IPage implements CameraAllCallback,
		 View.OnClickListener, TipDialogFragment.TipCheckListener,CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner{

	private static final String TAG = CameraPage.class.getName();
	protected CameraPageSite mSite;
	private Context mContext;
	/**
	 * Starts at 1 and becomes 2 once room entry succeeds.
	 */
	private  int mCurrentChatMode = 1; // 当前对话模式
	private java.lang.String appid3rd;
	private java.lang.String appid;
	private java.lang.String accountType;
	private boolean isInitYUV = false;
	private boolean isFinishYUV = false;
	private boolean mIsReply = false;
	private String mPeer = "";
	private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<String, PictureTencentSampleView>();
	private boolean isOpenCamera;
	private boolean inRoom = false;
	/* 申明腾讯相关 */
	private GraphicRendererMgr mGraphicRenderMgr;
	private boolean isMic = false;
	private SurfaceHolder mVideoHolder;
	private  FCBizConfig sFcBizConfig ;
	private long exitTencent;

	public CameraGLSurfaceView mCameraGLSurfaceView;
	public CameraWrapper mCameraWrapper;
	GlViewFrameControl mGlViewFrameControl;
	AVVideoCtrl.VideoFrameWithByteBuffer mLastVideoFrame;
	private ImageView cameraStatus, micStatus;
	private ImageView icon_camera;
	private ImageView icon_mic;

	private RemoteRoundSurfaceView mCameraRoundSurfaceView;

	private RemoteFullGLSurfaceView mRemoteFullGLSurfaceView;
	private CheckBox mCameraBtn, mMicBtn, click_more;
	private boolean mIsRecording;
	private final int MESSAGE_FACE_DATA = 0;
	private final int MESSAGE_SEND_OPENGL_DATA = 1;
	private final int MESSAGE_SEND_NORMAL_DATA = 2;
	private final String MESSAGE_FACE_KEY = "MESSAGE_FACE_KEY";
	private final String MESSAGE_SEND_NORMAL_KEY = "MESSAGE_SEND_NORMAL_KEY";
	private final String MESSAGE_SEND_TYPE_KEY = "MESSAGE_SEND_TYPE_KEY";
	private final String MESSAGE_SEND_RGB_KEY = "MESSAGE_SEND_RGB_KEY";
	private final String MESSAGE_SEND_H264_KEY = "MESSAGE_SEND_H264_KEY";
	private final String MESSAGE_SEND_H264SIZE_KEY = "MESSAGE_SEND_H264SIZE_KEY";

	private Handler mCameraPageHandler;
	private AVChatManger avChatManger;
	/**
	 * -1 means no room number is known yet.
	 */
	private int roomNum = -1;

	private int mSendW;
	private int mSendH;
	private Handler mSendHandler;
	private RelativeLayout rl_cameraAndmicStatus,roundRelativeLayout;
	private String cancelUser_id = "";
	private boolean isMove = false;
	private boolean isOkAPI;
	private final String mDir;
	private ArrayList<VideoMemberInfo> mVideoMemberInfos = new ArrayList<VideoMemberInfo>();
	private LinearLayout mRemotefullScreenLL;
	private ToastView toastView;

	/* 设置渲染处理OpenGl的队列Queue */
	private Queue<GlViewFrameControl.FrameInfo> mFrameQueue = new LinkedBlockingQueue<GlViewFrameControl.FrameInfo>();
	private final Avlogic avlogic;
	private int mCameraType = 1;
	/**
	 * 切换网络
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each connectivity change passes the current network type to avChatManger, which must
			// already exist.
			int netType = Util.getNetWorkType(mContext);
			Log.d(TAG, " connectionReceiver getNetWorkType = " + netType);
			avChatManger.setNetType(netType);
		}
	};
	/**
	 * 刷新主播列表
	 */
	private BroadcastReceiver reflashMemberListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SysIMDb.REFRESH_VIDEO_LIST)) {
				Log.d("woshidashabi","reflashMemberListReceiver is running");
				// Uses roomNum and inRoom as they are when the broadcast arrives.
				avlogic.getMemberInfoLogic(roomNum, inRoom);
			}
		}
	};
	private GestureDetector mDetector;
	int refuseCount = 0;
	int i = 0;
	AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer remoteVideoPreviewCallback = new AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer() {
		@Override
		public void onFrameReceive(AVVideoCtrl.VideoFrameWithByteBuffer videoFrameWithByteBuffer) {
			Log.d("--------88---------", videoFrameWithByteBuffer.identifier);
			// Per-second counter for the log: i counts frames since time and resets once more than
			// 1000 ms have passed, so at 30 fps i climbs to about 30 before each reset.
			if(time == 0){
				time = System.currentTimeMillis();
			}

			long t = System.currentTimeMillis();
			i++;
			if(t-time>1000){
				time = t;
				i = 0;
			}
			PictureTencentSampleView pictureTencentSampleView = mPictureTencentSampleViewMap.get(videoFrameWithByteBuffer.identifier);
			// Frames from members with no view in the map, or whose view is hidden, are not drawn.
			// mLastVideoFrame is still updated below.
			if(pictureTencentSampleView != null && pictureTencentSampleView.getVisibility() == View.VISIBLE){
				RemoteFullGLSurfaceView remoteRoundSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
				remoteRoundSurfaceView.setPreviewSize(videoFrameWithByteBuffer.width, videoFrameWithByteBuffer.height);
				Log.d("----1111-----", "帧率=" + i + ", id:" + videoFrameWithByteBuffer.identifier + ", data:" + videoFrameWithByteBuffer.dataLen + ", w:" + videoFrameWithByteBuffer.width + "h:" +videoFrameWithByteBuffer.height + ", r:" + videoFrameWithByteBuffer.rotate);
				// clear() only resets position and limit to capacity without erasing bytes;
				// dataLen bytes are then copied from position 0, so dataLen must not exceed the
				// buffer capacity.
				videoFrameWithByteBuffer.data.clear();
				if (videoFrameWithByteBuffer.data.hasArray()) {
					byte[] data = new byte[videoFrameWithByteBuffer.dataLen];
					videoFrameWithByteBuffer.data.position(0);
					videoFrameWithByteBuffer.data.get(data);
					// The rotation passed is always 90; the frame's own rotate value is only
					// logged.
					remoteRoundSurfaceView.updatePreviewFrame(data, videoFrameWithByteBuffer.width, videoFrameWithByteBuffer.height, 90);
				}
			}

			mLastVideoFrame = videoFrameWithByteBuffer;
		}
	};
	GlViewFrameControl.OnControlListener mOnControlListener = new GlViewFrameControl.OnControlListener() {
		@Override
		public void onFrame(GlViewFrameControl.FrameInfo frameData, int width, int height) {
			// 判断是否打开摄像头，是否房间连接成功
			if (isOpenCamera == true && avChatManger != null && inRoom) {
				Log.d("dd", "nFrame-mFrameQueue.size()" + mFrameQueue.size());
				// The queue is capped by dropping everything pending once 10 frames are waiting,
				// so the sender falls behind by at most 10 frames and never blocks the GL thread;
				// older frames are lost rather than sent late.
				if (mFrameQueue.size() >= 10) {
					mFrameQueue.clear();
					System.gc();
				}
				mFrameQueue.add(frameData);
				// Width and height are kept in fields, not in the message, so the sender always
				// uses the size of the latest frame, even for an older queued frame.
				mSendW = width;
				mSendH = height;
				if (mSendHandler != null) {
					Message msgMessage = new Message();
					// The send handler tells OpenGL frames from normal data by arg1, not by what,
					// so arg1 has to carry the type.
					msgMessage.arg1 = MESSAGE_SEND_OPENGL_DATA;
					mSendHandler.sendMessage(msgMessage);
				}

				// 如果 roundRelativeLayout 不为空，说明本地摄像头可用
				if (roundRelativeLayout != null) {
					if (mCameraRoundSurfaceView != null && !mCameraRoundSurfaceView.isRelease && frameData != null) {
						// Frame type 1 carries RGB in rgb and is always drawn. Type 2 carries I420
						// in data and is drawn only between YUV setup and teardown. Other types
						// are still queued for sending but not shown locally.
						if (frameData.frameType == 1) {
							Log.d(TAG,"onFrame: yuv:" + frameData.rgb.length + ", w:" + width + ", h:" + height);
							mCameraRoundSurfaceView.setFrameDataType(RemoteBaseSurfaceView.FrameDataType.CAMERA_RGB);
							mCameraRoundSurfaceView.onFrameReceive(frameData.rgb, width, height, 0, 0);
						} else if (frameData.frameType == 2) {
							mCameraRoundSurfaceView.setFrameDataType(RemoteBaseSurfaceView.FrameDataType.YUV_I420);
							if (isInitYUV && !isFinishYUV) {
								mCameraRoundSurfaceView.onFrameReceive(frameData.data, width, height, 0, 0);
							}
						}
					}
				}
			}
		}

		@Override
		public void onSwitchAuto(int nBeauty) {

		}
	};
	/** 房间进入、退出及成员更新回调 */
	AVChatManger.OnRoomListener mOnRoomListener = new AVChatManger.OnRoomListener() {
		// 创建房间
		@Override
		public void onEnterRoomComplete(int result) {
			// 创建房间成功
			if (result == 0) {
				Toast.makeText(mContext, "房间创建成功", Toast.LENGTH_SHORT).show();
				stopTimerTask();
				toastView.setVisibility(View.GONE);
				initBroadcastReceiver();
				// inRoom is set before the frame listener is attached, because onFrame drops every
				// frame while inRoom is false.
				inRoom = true;
				Util.inRoom = inRoom;
				click_more.setVisibility(View.VISIBLE);
				click_more.setEnabled(true);
				rl_cameraAndmicStatus.setVisibility(View.VISIBLE);
				mGlViewFrameControl.setOnControlListener(mOnControlListener);
				// 将Peer设置为空
				if (!TextUtils.isEmpty(mPeer)) {
					mPeer = "";
				}
				mCurrentChatMode = 2;
				// 获取房间号对应的成员列表
				avlogic.getMemberInfoLogic(roomNum, inRoom);
				// 打开麦克风和摄像头按钮
				mCameraBtn.setEnabled(true);
				mMicBtn.setEnabled(true);
				// 打开摄像头

				avChatManger.startVideo();
				mCameraBtn.performClick();
				cameraStatus.setVisibility(View.GONE);

				if(!mMicBtn.isChecked()){
					micStatus.setVisibility(View.VISIBLE);
				}


				avChatManger.getAvContext().setRenderMgrAndHolder(mGraphicRenderMgr, mVideoHolder);
				// The local renderer id is the user id with "_1" appended.
				mGraphicRenderMgr.setSelfId(Util.user_id + "_1");

				// Remote frames reach remoteVideoPreviewCallback only after this registration,
				// which follows the render manager setup.
				avChatManger.getAvContext().getVideoCtrl().setRemoteVideoPreviewCallbackWithByteBuffer(remoteVideoPreviewCallback);



			}
		}

		@SuppressWarnings("unused")
		@Override
		public void onExitRoomComplete() {
			Log.d("onExitRoomComplete", "onExitRoomComplete");
			inRoom = false;
			// 退出房间
			Log.d(TAG, "腾讯云退出房间耗时=" + (System.currentTimeMillis() - exitTencent));
			avlogic.exitRoomlogic(roomNum);

		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
		}

		/*
		 * 成员列表更新
		 */
		@Override
		public synchronized void onEndpointsUpdateInfo(int eventid, final String[] updateList) {
			Log.d("erer", "" + eventid);
			switch (eventid) {
				// For these event ids the whole list is passed to memberVideo.
				case 1:
				case 3:
				case 7:
					memberVideo(updateList);
					for (int i = 0; i < updateList.length; i++) {
						if (eventid == 3 && updateList[i] == Util.user_id
								&& mRemoteFullGLSurfaceView != null) {
						}
					}
					break;
				case 2:
					for (int i = 0; i < updateList.length; i++) {
						// Ids with no view in the map are ignored.
						if (mPictureTencentSampleViewMap.containsKey(updateList[i])) {

							showPicText(updateList[i]);
						}
					}
					break;
				case 4:
				case 8:
					for (int i = 0; i < updateList.length; i++) {
						if (mPictureTencentSampleViewMap.containsKey(updateList[i])) {
							// The local user is never removed here.
							if (!updateList[i].equals(Util.user_id)) {
								if (!TextUtils.isEmpty(Util.big_User_Id)) {

									if (Util.big_User_Id.equals(updateList[i])) {

										// When the removed member is the one on the big screen,
										// the full and round views are torn down before the member
										// is dropped, then the layout is rebuilt. Any other member
										// is just removed.
										removeRemoteFullVideoView();
										removeCameraRoundVideoView();
										removeVideoMember(updateList[i]);
										changeToBigCamera();
										initMemeberGlVideo();
										layoutMemberVideoView();
									} else {
										removeVideoMember(updateList[i]);
									}

								} else {
									removeVideoMember(updateList[i]);
								}
							}
						}
					}
					break;
			}
		}

		@Override
		public void OnSemiAutoRecvCameraVideo(String[] identifierList) {

		}
	};
	/** 登陆腾讯云服务器 */
	AVChatManger.OnLoginResultConnectCallBack mOnLoginResultConnectCallBack = new AVChatManger.OnLoginResultConnectCallBack() {

		@Override
		public void onLoginResult(int result) {
			// 创建房间
			if (result == 0) {
				Toast.makeText(mContext, "腾讯云登陆成功", Toast.LENGTH_SHORT).show();
				// A room is created only after a successful login. On failure the user sees a
				// toast and nothing is retried here.
				createRoom();
			} else {
				Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/** 打开摄像头 */
	private AVChatManger.ExternalCaptureCompleteCallback mExternalCaptureCompleteCallback = new AVChatManger.ExternalCaptureCompleteCallback() {
		@Override
		public void onComplete(boolean enable, int result) {
			Log.d(TAG, "enable=" + enable + "result" + result);
			// 如果打开成功
			if (result == 0) {
				if (enable) {
					// isOpenCamera gates onFrame, so frames are queued only while the camera is
					// open.
					isOpenCamera = enable;
					mCameraGLSurfaceView.setVisibility(View.VISIBLE);
					keepScreenOn(mContext,true);
					mCameraGLSurfaceView.onResume();
					if (mRemotefullScreenLL != null) {
                        mCameraRoundSurfaceView.setVisibility(View.VISIBLE);
						icon_camera.setVisibility(View.GONE);
						if (!isMic) {
							icon_mic.setVisibility(View.VISIBLE);
						}
					}
					initMediaMuxer();
					cameraStatus.setVisibility(View.GONE);

				} else {
					isOpenCamera = false;
					Log.d(TAG, "mCameraWrapper=" + mCameraWrapper);
					stopMediaMuxerWrapper();
					if (mRemotefullScreenLL != null) {
                        mCameraRoundSurfaceView.setVisibility(View.INVISIBLE);
						icon_camera.setVisibility(View.GONE);
						if (!isMic) {
							icon_mic.setVisibility(View.VISIBLE);
						}
 					}
					mCameraGLSurfaceView.onPause();
					cameraStatus.setVisibility(View.VISIBLE);
					mCameraGLSurfaceView.setVisibility(View.INVISIBLE);
				}
			}
		}


	};
	private int loadingCount;
	private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVRoomMulti.RequestViewListCompleteCallback() {
		@Override
		public void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
			// The member layout is refreshed only on success.
			if(result == 0){
				layoutMemberVideoView();
			}
		}
	};
	PictureTencentSampleView.GetGestureListener mGetGestureListener = new PictureTencentSampleView.GetGestureListener() {
		@Override
		public void toggleScreen(PictureTencentSampleView pictureTencentSampleView) {
			toggleScreen2FullScreen(pictureTencentSampleView);
		}

		@Override
		public void cancelInvite(PictureTencentSampleView pictureTencentSampleView, String userId) {
			cancelUser_id = userId;
			cancelVideo(1, null);
		}

		@Override
		public void closeScreem(PictureTencentSampleView pictureTencentSampleView, String userId) {
			// Unlike cancelInvite, this only records the id and sends no cancel request.
			cancelUser_id = userId;
		}
	};
	Avlogic.RequestCallback callback = new Avlogic.RequestCallback() {
		@Override
		public void callBack(JSONObject result, String flag) {
			checkForResult(result, flag);
		}
	};
	private boolean isCameraRoundMove = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Any other message is passed to the base handler only.
				case 1012:
					initVideoFaceResData();
					break;
			}
		}
	};
	private long time;
	ConnectingCallBack mConnectingCallBack = new ConnectingCallBack() {

		// Starts at 1, so the toast counts retries 1 to 4. After the fourth, the next call gives
		// up and resets the count.
		int retryCount = 1;
		Timer reTrymTimer;

		@Override
		public void stopTimeTask() {
			if (this.retryCount <= 4) {
				if (avChatManger != null) {
				}
				toastView.setText("正在尝试重新连接(" + retryCount + ")...");
				toastView.setBGColor(cn.garmevio.facechat.R.color.edit_tip_red);
				this.retryCount++;
				// Retry path: a non-reply session logs in again if every credential is set, and
				// otherwise rebuilds the manager. A reply session with no room number yet asks for
				// the room of mPeer first.
				if (!mIsReply) {
					if (accountType != null && appid != null
							&& appid3rd != null && Util.user_id != null) {
						loginTencent();
					}else {
						initAVChatManger();
					}
				} else if (roomNum == -1) {
					if (avlogic != null) {
						avlogic.getRoomNumLogic(mPeer);
					}

				} else {
					initAVChatManger();
				}

			} else {
				this.stopTimeTask();
				// Giving up clears the room number, so a later reply retry fetches it again.
				loadingCount = 0;
				BeepAndVibratesUtils.releaseResource();
				showConnectFailDialog();
				roomNum = -1;
				this.retryCount = 1;
				if (avChatManger != null) {
					avChatManger.exit();
				}
				if (!inRoom) {
				}
			}
		}

	};

	public CameraPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (CameraPageSite) site;
		checkRecordVoiceEnable(1);
		mIsRecording = false;
		StickersManager.getInstance();
		// 获取本地腾讯云信息
        Map<String, String> tencentMap = FCLoginBiz.getLiveInfo(mContext);
        // Util.user_id must be set before mDir is built. If it is null, the path contains the text
        // "null".
        Util.user_id = (String) FCLoginBiz.getUsrTokenId(mContext).get("user_id");
        Util.access_token = tencentMap.get("access_token");
		sFcBizConfig =FCBizConfig.getInstance();
		ShareData.InitData(getContext());
		mCameraPageHandler = new Handler(Looper.getMainLooper());
		String userId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
		DatabaseUtils.setUserId(mContext, userId);
		initView(context);

		// isOkAPI is true only on API level 18 and above.
		if (Build.VERSION.SDK_INT >= 18) {
			isOkAPI = true;
		} else{
			isOkAPI = false;
		}
		/** 联系人文件目录 */
		mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + Util.user_id
				+ "/contacts";

		// 初始化手势监听
		mDetector = new GestureDetector(mContext, new MyGestureListener());
		avlogic = new Avlogic(context);
		avlogic.setRequestCallback(callback);

		initHandler();
	}

	private interface ConnectingCallBack {
		void stopTimeTask();
	}

}
