package cn.garmevio.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VidoFaceResTypeManagement;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;

import com.baidu.mobstat.StatService;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

public class CameraPage extends IPage implements CameraAllCallback , View.OnClickListener , TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener
		, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {

	private Context mContext;//Activity实例
	public CameraWrapper mCameraWrapper;//相机方面的处理器
	private int mViewWidth, mViewHeight;
	private int mCurrentChatMode = 1;//当前聊天模式,(1、图片)，(2、视频)
	private ArrayList<VideoFaceRes> mVidoFaceRes;
	private ImageView iv_materialID_select_close;
	private long mDownTime;
	private GestureDetector mDetector;
	private GestureDetector mGestureDetector;
	private RelativeLayout rl_bottom_view;
	private RelativeLayout rl_destroy_time, rl_destroy_time_flow;
	private boolean onLongClicktakePictureBtn = false;
	private boolean isSelectFrameRate = false;//是否手指在选择帧率界面
	private float focusRatio = 1.0f;//对焦的小圆圈图片，半径放大倍数！
	private boolean isOpenCameraIng = false;//正在前后置切换中！
	private int mCurrentVIDEOCameraId = 1;
	/**
	 * Static, so the picture-mode camera choice carries over to later instances of this page.
	 */
	private static int mCurrentIMGCameraId = 0;
	private int mCurrentClickBtnId = 0;//当前点击过的按钮Id
	private View.OnTouchListener mBtnOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Only one button is tracked at a time, and the id of the first one pressed is
					// held until release. A second finger on a different button is refused by
					// returning false.
					if (mCurrentClickBtnId == 0) {
						mCurrentClickBtnId = view.getId();
					} else {
						//已有其他按钮按下时不响应
						if (onLongClicktakePictureBtn) {
							// While the capture button is long-pressed, the camera-switch button
							// is the only other one accepted, so the camera can be flipped during
							// recording.
							if (view.getId() != mCurrentClickBtnId && view.getId() != R.id.iv_camerapage_changeCamerId)
								return false;
						} else {
							if (view.getId() != mCurrentClickBtnId)
								return false;
						}
					}
					view.clearAnimation();
					if (view.getId() != R.id.iv_destroy && view.getId() != R.id.iv_destroy_flow) {
						AnimationUtils.scaleANIM(view, 1.0f, 0.8f, 50, true, null);
					} else {
						// The destroy buttons scale their surrounding timer layout instead of the
						// icon itself.
						if (view.getId() == R.id.iv_destroy) {
							AnimationUtils.scaleANIM(rl_destroy_time, 1.0f, 0.8f, 50, true, null);
						}
						if (view.getId() == R.id.iv_destroy_flow) {
							AnimationUtils.scaleANIM(rl_destroy_time_flow, 1.0f, 0.8f, 50, true, null);
						}
					}
					// Returning true on DOWN is what lets this listener receive the matching UP
					// where the action runs.
					return true;

				case MotionEvent.ACTION_UP:
					view.clearAnimation();
					switch (view.getId()) {
						case R.id.iv_camerapage_album://打开相册
							toAlbum();
							break;
						case R.id.sendTextBtn://发文字消息
							toTextMode();
							//统计拍摄中文字数量
							cn.garmevio.statistics.TongJi2.AddCountByRes(mContext, R.integer.拍摄_文字消息_文字模式);
							StatService.onEvent(mContext,getResources().getInteger(R.integer.拍摄_文字消息_文字模式)+"","选择文字次数");
							LogManagerUtil.checkForSuppleSex(mContext);
							break;
						case R.id.iv_materialID_select_close: {
							closeMaterialIDSelect(true);
							break;
						}
						case R.id.btn_texture: {
							toTextureSelect(true);
							StatService.onEvent(mContext,getResources().getInteger(R.integer.拍摄_动态表情)+"",getResources().getString(R.string.拍摄_动态表情)+"");
							cn.garmevio.statistics.TongJi2.AddCountByRes(mContext, R.integer.拍摄_动态表情);
							//保存选择的Texture
							if (mVidoFaceRes != null) {
								VidoFaceResTypeManagement.saveFaceVideoResIDs(mContext, mVidoFaceRes);
							}
							break;
						}
						case R.id.iv_destroy://销毁
						case R.id.iv_destroy_flow:
							// Both timer layouts may still be mid-scale from DOWN, so both are
							// stopped before destroying.
							rl_destroy_time.clearAnimation();
							rl_destroy_time_flow.clearAnimation();
							action_destroy();
							break;
						case R.id.iv_send://发送
						case R.id.iv_send_flow:
							action_send();
							break;
						case R.id.iv_camerapage_changeflash:
							changeFlashMode();
							break;
						case R.id.iv_camerapage_changeCamerId:
							// A switch already in progress is not restarted.
							if (!isOpenCameraIng)
								toChangeCamerId();
							break;
						case R.id.btn_camerapage_toQRcode:
							toQRcode();
							break;
						case R.id.btn_camerapage_tietu:
							showTieTuPopupWindow();
							//统计拍摄中选择贴图数量
							cn.garmevio.statistics.TongJi2.AddCountByRes(mContext, R.integer.拍摄_文字消息_文字表情);
							StatService.onEvent(mContext,getResources().getInteger(R.integer.拍摄_文字消息_文字表情)+"","输入表情次数");
							break;
						case R.id.btn_camerapage_toMyContactsPage:
							toMyContactsPage();
							break;
						case R.id.btn_toMessagePage:
							toMessagePage();
							break;
					}
					//非长按时重置当前按钮Id
					if (!onLongClicktakePictureBtn) {
						mCurrentClickBtnId = 0;
					}
					break;
			}
			return true;
		}
	};
	//长按不让拍照而是录制视频状态！默认不是录制状态！
	private boolean onLongClickRl_Camera = false;
	private RelativeLayout rl_Camera;//相机页根布局


	private int mCurrentColorFilterId = 0;
	View.OnTouchListener mCameraOnTouchListener = new View.OnTouchListener() {
		private float lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event, including in-room and full-screen touches that return
			// early below.
			mDetector.onTouchEvent(event);
			float x = event.getX();
			float y = event.getY();
			if (inRoom) {
				//全屏时不可拖动
				if ((rl_Camera.getWidth() >= ShareData.getScreenW()) && (rl_Camera.getHeight() >= ShareData.getScreenH())) {
					return true;

				}
				if (mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = x;
						lastY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						// getX/getY are relative to the moving view. Each layout shifts the view
						// by the delta, so the finger stays near its DOWN position in view
						// coordinates, and lastX/lastY from DOWN remain the reference.
						float dX = x - lastX;
						float dY = y - lastY;
						// isMove is true only when both deltas are under one xhdpi-scaled unit.
						if (Math.abs(dX) < ShareData.PxToDpi_xhdpi(1) && Math.abs(dY) < ShareData.PxToDpi_xhdpi(1)) {
							isMove = true;
						} else {
							isMove = false;
						}
						int l = (int) (rl_Camera.getLeft() + dX);
						int t = (int) (rl_Camera.getTop() + dY);
						int r = (int) (rl_Camera.getRight() + dX);
						int b = (int) (rl_Camera.getBottom() + dY);
						rl_Camera.layout(l, t, r, b);
						break;
					default:
						break;
				}
				return true;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Touches within 20 units of the left or right edge, or 118 of the top or
					// bottom, are ignored. So are touches while the frame-rate picker is in use.
					if (!isSelectFrameRate && !(x < ShareData.PxToDpi_xhdpi(20)) && !(x > mViewWidth - ShareData.PxToDpi_xhdpi(20)) && !(y < ShareData.PxToDpi_xhdpi(118)) && !(y > mViewHeight - ShareData.PxToDpi_xhdpi(118)))//防止误触
					{
						// With the bottom bar hidden and no long press, a tap only closes the
						// material picker and skips the focus and double-tap handling.
						if (!onLongClicktakePictureBtn && rl_bottom_view.getVisibility() != View.VISIBLE) {
							closeMaterialIDSelect(true);
							break;
						}
						//双击切换前后置摄像头
						if (System.currentTimeMillis() - mDownTime <= 250) {
							if (!isOpenCameraIng) {
								FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTDOUBLECLCCAMERA, "1");
								FCSystemMgr.Save(mContext);
								// Each mode keeps its own camera id toggling between 0 and 1. Any
								// mode other than 1 or 2 leaves the camera unchanged.
								if (mCurrentChatMode == 1)//图片
								{
									if (mCurrentIMGCameraId == 0)
										mCurrentIMGCameraId = 1;
									else
										mCurrentIMGCameraId = 0;
									changeCameraId(mCurrentIMGCameraId);
								} else if (mCurrentChatMode == 2)//视频
								{
									if (mCurrentVIDEOCameraId == 0)
										mCurrentVIDEOCameraId = 1;
									else
										mCurrentVIDEOCameraId = 0;
									changeCameraId(mCurrentVIDEOCameraId);
								}
							}
						}
						mDownTime = System.currentTimeMillis();
						// The focus ring and metering are applied only on the back camera.
						if (mCameraWrapper.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
							removeCircleView();
							myCircleImageView = new ImageView(mContext);
							myCircleImageView.setBackgroundResource(R.mipmap.ic_focus);
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(116), ShareData.PxToDpi_xhdpi(116));
							// The left and top margins centre the 116-unit ring on the touch
							// point. For example, a touch at x=300 gives a left margin of
							// 300-58=242. The negative right and bottom margins keep the ring from
							// being squeezed near the far edges.
							rlParams.setMargins((int) x - ShareData.PxToDpi_xhdpi(116) / 2, (int) y - ShareData.PxToDpi_xhdpi(116) / 2, -ShareData.PxToDpi_xhdpi(116), -ShareData.PxToDpi_xhdpi(116));
							rl_Camera.addView(myCircleImageView, rlParams);
							AnimationUtils.alphaANIM(myCircleImageView, 800, 0, 1.0f, 0.0f, false, new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The ring removes itself once it has faded out over 800 ms.
									removeCircleView();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});
							// The touch point is passed as both corners of the area, and
							// focusRatio sets the scale.
							mCameraWrapper.setFocusAndMeteringArea(x, y, x, y, focusRatio);
						}
					}
					break;
				default:
					break;
			}
			return true;
		}
	};
	private ImageView myCircleImageView;


	private int lastIndex = -1;
	private final String mDir;
	private List<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Thread> threadMap = new HashMap<>();
	private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<>();
	private boolean inRoom = false;
	private Object object = new Object();
	private boolean isMic = false;//是否开启麦克风
	private final int MESSAGE_FACE_DATA;
	private final int MESSAGE_SEND_OPENGL_DATA;
	private final int MESSAGE_SEND_NORMAL_DATA;
	private final String MESSAGE_FACE_KEY;
	private final String MESSAGE_SEND_NORMAL_KEY;
	private final String MESSAGE_SEND_TYPE_KEY;
	private final String MESSAGE_SEND_RGB_KEY;
	private final String MESSAGE_SEND_H264_KEY;
	private final String MESSAGE_SEND_H264SIZE_KEY;

	private int roomNum;
	private String cancelUser_id;
	private boolean isMove;
	private ArrayList<VideoMemberInfo> mVideoMemberInfos;
	private Queue<GlViewFrameControl.FrameInfo> mFrameQueue;
	private int mCameraType;

	private BroadcastReceiver connectionReceiver;
	private BroadcastReceiver reflashMemberListReceiver;
	int refuseCount;
	int i;
	AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer remoteVideoPreviewCallback;
	GlViewFrameControl.OnControlListener mOnControlListener;
	AVChatManger.OnRoomListener mOnRoomListener;
	AVChatManger.OnLoginResultConnectCallBack mOnLoginResultConnectCallBack;
	private AVChatManger.ExternalCaptureCompleteCallback mExternalCaptureCompleteCallback;
	private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback;
	PictureTencentSampleView.GetGestureListener mGetGestureListener;
	Avlogic.RequestCallback callback;

	private boolean isCameraRoundMove;
	private Handler mHandler;


	private interface ConnectingCallBack {
		void stopTimeTask();
	}


	ConnectingCallBack mConnectingCallBack;
	protected CameraPageSite mSite;

	private boolean isOkAPI;

	private Handler mCameraPageHandler;

	private boolean mIsRecording;//等待视频录制事件发生
	private FCBizConfig sFcBizConfig;
	private final Avlogic avlogic;
}
