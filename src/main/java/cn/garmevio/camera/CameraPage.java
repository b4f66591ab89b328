package cn.garmevio.camera;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.Bean.ImgStatusBean;
import cn.garmevio.camera.adapter.FilterGalleryViewAdapter;
import cn.garmevio.camera.adapter.ImgTypeAdapter;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.camera.widget.CircleRateView;
import cn.garmevio.camera.widget.FilterGalleryView;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.UnreadNoticeInfor;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.emoji.chooseEmoji.HorizontalListView;
import cn.garmevio.face.PocoTracker;
import cn.garmevio.facechatlib.time_picker.TimePickerDialog;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteFullGLSurfaceView;
import cn.garmevio.live.RemoteRoundSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.adapter.TextMsgImgAdapter;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VideoFaceResMgr;
import cn.garmevio.resource.VidoFaceResType;
import cn.garmevio.resource.VidoFaceResTypeManagement;
import cn.garmevio.sticker.StickerEntity;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.MyPrgBarCountDownTimer;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;
import cn.garmevio.widget.WarnDialog;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.gesturedetectors.MoveGestureDetector;
import com.tencent.av.sdk.AVVideoCtrl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {
	private static final String TAG = CameraPage.class.getName();
	public static String STOPVIDEO = "stopvideo";
	/**
	 * Diagonal 3x3 matrix, so row- or column-major order gives the same result: (x, y, 1) becomes
	 * (x, -y, 1). For example (0.2, 0.7, 1) maps to (0.2, -0.7, 1).
	 */
	static float[] vflip = new float[]{
			1.0f, 0.0f, 0.0f,
			0.0f, -1.0f, 0.0f,
			0.0f, 0.0f, 1.0f};      // 上下翻转

	private RelativeLayout root_rl;
	private RelativeLayout root_rl_bottom;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_OPEN_GL = 1;

	private AVChatManger avChatManger;         // 腾讯sdk管理类

	private RelativeLayout relativeLayout;
	private SurfaceHolder mVideoHolder;         // 本地预览的holder
	public CameraWrapper mCameraWrapper;        // 本地摄像头的Wrapper, 获取摄像头
	public CameraGLSurfaceView mCameraGLSurfaceView;
	private GestureDetector mGestureDetector;
	private RelativeLayout rl_Camera;               // 本地摄像头布局

	private LinearLayout mRemotefullScreenLL;
	private RemoteRoundSurfaceView mCameraRoundSurfaceView;             // 本地预览的surfaceview 摄像头小窗口

	private RemoteFullGLSurfaceView mRemoteFullGLSurfaceView;

	private RelativeLayout mTencentVideoViewRL;                 // 本地摄像头布局
	private LinearLayout ll_btn_show;
	private GestureDetector mCameraRoundGestureDetector;
	private String sig;

	private LinearLayout mTencentll;
	private TextView tv_face_tip;

	private String accountType;
	private String appid;
	private String identity;

	private View mRl_flow_view;

	private ProgressBar horizontalProgressBar_left;
	private ProgressBar horizontalProgressBar_right;
	private MoveGestureDetector mMoveDetector;

	private RelativeLayout rl_select_filter;
	private HorizontalListView mHorizontalListView;
	private FilterGalleryView filterGalleryView;
	private ImageView iv_materialID_select_close;
	private ArrayList<VideoFaceRes> mVidoFaceRes;
	private ArrayList<VidoFaceResType> mVidoFaceResTypes;
	private RelativeLayout rl_materialID_select;                // 材料选择的布局
	private ImageView iv_mask;
	private LinearLayout ll_frame_rate_select;
	private int mDegree;
	private MediaVideoEncoder mediaVideoEncoder;
	GlViewFrameControl mGlViewFrameControl;
	private ImageView ivEmojiDown;                          // 弹出表情面板
	private DecorateResParser mDecorateParser;
	public static final int ACTION_TYPE_ALBUM = 0;
	public static final int ACTION_TYPE_PHOTO = 1;
	public static final int ACTION_RESULT_ALBUM = 3;
	public static final int ACTION_RESULT_PHOTO = 4;
	private HashMap<String, StickerEntity> mStickers;
	private List<ImgStatusBean> mImgList;

	/**
	 * 540 x 960 is a 9:16 portrait size (540 / 960 = 0.5625 = 9 / 16); any change to one side
	 * should keep this ratio with the other.
	 */
	public static final int VIDEO_WIDTH = 540;     // 使用的相机的宽度
	public static final int VIDEO_HEIGHT = 960;     // 使用的相机的高度

	/**
	 * Opens frame-rate selection from the small circle. It returns false so the event is not
	 * consumed and the view's own click handling still runs.
	 */
	private View.OnTouchListener mCircleRateOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Guards against a second press while a selection or its fade-out is still
					// running, so the muxer is stopped and the panel opened only once per
					// selection.
					if (!isSelectFrameRate) {

						// Recording is stopped before the rate can change, so a running encoder
						// never sees the new MediaVideoEncoder.mframeRate mid-file.
						stopMediaMuxerWrapper();

						isSelectFrameRate = true;

						toChange_frame_rate();
					}

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					break;
			}
			return false;
		}
	};

	//动画滑倒外层,圆形的上滑到了外面，松手后变回来的动画，tv_frame_rate的显示
	private View.OnTouchListener mSelectFrameRateOnTouchListener = new View.OnTouchListener() {
		// Drag handler on the big circle. It writes the static MediaVideoEncoder.mframeRate on
		// every DOWN and MOVE, so the last touched position wins for every encoder that reads it.
		public boolean onTouch(View v, MotionEvent event) {

			// Y is relative to this view and truncated to whole pixels before being mapped to a
			// rate.
			int num = (int) event.getY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Cancels any animation still attached to the panel so the new drag starts
					// from a visible, settled state.
					rl_frame_rate_select.clearAnimation();

					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, true);

					tv_frame_rate.setText(circleRateView.getmText());
					break;
				case MotionEvent.ACTION_MOVE:

					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, true);

					tv_frame_rate.setText(circleRateView.getmText());
					break;
				case MotionEvent.ACTION_UP:

					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, false);

					tv_circle_rate.setText(circleRateView.getmText());

					// Detached for the 800 ms fade so touches during the fade cannot change the
					// rate again; it is reattached in onAnimationEnd.
					circleRateView.setOnTouchListener(null);

					//移到拍照等外层布局
					moveViewWithFinger(rl_circle_rate, leftMargin, topMargin + circleRateView.getmBigCircleY());

					// The small circle is moved to the chosen point first (leftMargin, topMargin
					// plus the big circle's Y) and only then shown, so it never appears at its old
					// spot.
					rl_circle_rate.setVisibility(View.VISIBLE);

					AnimationUtils.alphaANIM(rl_frame_rate_select, 800, 0, 1.0f, 0.0f, false, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							tv_frame_rate.setVisibility(View.GONE);

							rl_frame_rate_select.setVisibility(View.INVISIBLE);

							// The listener is restored and isSelectFrameRate cleared only here, so
							// a new selection cannot start from the small circle until the panel
							// has fully faded out.
							circleRateView.setOnTouchListener(mSelectFrameRateOnTouchListener);

							isSelectFrameRate = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					tongjiFrameRateSelect();

					break;
			}
			// Consumes every event; without this the view would not receive the MOVE and UP events
			// that follow DOWN.
			return true;
		}
	};

	private boolean isReturnAllEven = false;          // 是否第一帧一直返回全0数据

	private float focusRatio = 1;                    // 对焦形状显示放大的倍数

	private TimePickerDialog mDialogAll;

	private boolean showYaoyiyao = false;
	private boolean isYaoYiYaoShowANMingng = false;
	private RelativeLayout rl_show_yaoyiyao;
	private LinearLayout ll_camerapage_changeCamerId;
	private LinearLayout ll_camerapage_changeflash;
	private LinearLayout ll_camerapage_tietu;
	private LinearLayout ll_camerapage_toQRcode;
	private ImageView iv_show_yaoyiyao;

	/**
	 * Static, so this bitmap is shared by all instances and outlives a single page.
	 */
	private static Bitmap mMask;

	private RelativeLayout bottom_root;
	private RelativeLayout bottom_rl;
	private LinearLayout cameraAndMicll;
	private ImageView takePictureBtn;
	private ImageView cameraStatus;
	private ImageView micStatus;
	private ImageView myCircleImageView;
	private RelativeLayout rl_cameraAndmicStatus;
	private ImageView sendText;
	private TipDialogFragment mDialogTip;


	public WarnDialog warnDialog;

	private boolean flashlight = false;
	private GraphicRendererMgr mGraphicRenderMgr;
	AVVideoCtrl.VideoFrameWithByteBuffer mLastVideoFrame;
	private boolean exitDetect;             // 检测变量
	private Thread detectThread;            // 检测线程
	private TextView tv_frame_rate;
	private TextView tv_circle_rate;
	private RelativeLayout rl_circle_rate;
	private CircleRateView circleRateView;
	private boolean isFront;// 是否是前置摄像头
	/**
	 * Values 0 to 2 index mItemImgs (text, camera, video); LOADING has no icon there.
	 */
	private static final int CHAT_MODE_TEXT = 0;
	private static final int CHAT_MODE_IMG = 1;
	private static final int CHAT_MODE_VEDIO = 2;
	private static final int CHAT_MODE_CALL = 3;
	private static final int CHAT_MODE_LOADING = 4;
	private int mCurrentChatMode = CHAT_MODE_IMG;

	private BadgeView mBadgeView;
	private BadgeView mNoticeBadgeView;
	private int mNoticeCount;
	private int mUnReadMsgCount[];

	private int leftMargin, topMargin;
	private byte[] previewdatas;
	private boolean isOpenCamera;
	private int mSendW, mSendH;
	private HandlerThread mSendHandlerThread;
	private Handler mSendHandler;
	private RelativeLayout roundRelativeLayout;
	private HashMap<String, Object> mParames = new HashMap<>();
	private long startTime;
	private long fliterSelectTime;
	private CheckBox click_more;
	private CheckBox mCameraBtn;
	private CheckBox mMicBtn;
	private RelativeLayout rl_has_not_face;
	/**
	 * Paired codes: each odd value is the "in/has" event and the following even value its "out/no"
	 * counterpart.
	 */
	private static final int TYPE_MEMBER_CHANGE_IN = 1;
	private static final int TYPE_MEMBER_CHANGE_OUT = 2;
	private static final int TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = 3;
	private static final int TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = 4;
	private static final int TYPE_MEMBER_CHANGE_HAS_AUDIO = 5;
	private static final int TYPE_MEMBER_CHANGE_NO_AUDIO = 6;
	private static final int TYPE_MEMBER_CHANGE_HAS_SCREEN_VIDEO = 7;
	private static final int TYPE_MEMBER_CHANGE_NO_SCREEN_VIDEO = 8;

	// 定时器
	private Timer mTimer;               // 录制时间计时器
	private TimerTask mTimerTask;       // 录制时间计时任务
	private String mfileName;           // 录制开始的时间
	private String mfileDir;            // 录制视频存储文件
	/**
	 * Static, so one wake lock is shared by every instance of the page.
	 */
	private static PowerManager.WakeLock wl;
	private long t1;
	private long t2;
	private long t3;
	private long t4;
	private long t5;
	private long exitTime;
	private long exitTencent;
	private boolean isOpenCameraIng = false;
	/**
	 * Static like currentFlashMode, so the chosen camera and flash mode carry over when the page
	 * is created again.
	 */
	private static int mCurrentIMGCameraId = 0;

	private boolean hasFace = false;
	private int isShowActionTip = 0;

	/**
	 * -1 is neither of the values below and means the choice has not been made yet.
	 */
	private int isNeedFaceTip = -1;     // 控制是否需要人脸识别提示
	// 0, 代表no   1,代表yes
	private static String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF; // 默认关闭

	private boolean isMosaic = false;

	private String appid3rd;
	private Runnable cancelVideoRunnable;
	private Runnable delMemberRunnable;
	private TextMsgImgAdapter emojiAdapter;
	private GridView emojiGridView;
	private View emojie_view;
	private Runnable exitRoomRunnable;
	private String faceTip;
	private Runnable getMemberRunnable;
	private Runnable getTencentConfigRunnable;
	private ImageView icon_camera;
	private ImageView icon_mic;
	private Button invateBtn;
	private int loadingCount;
	private AutoCoverFlow mAutoCoverFlow;
	private ImageView mBtnChangeCamerId;
	private ImageView mBtnChangeflash;
	private ImageView mBtnQRcode;
	private ImageView mBtnTexture;
	private ImageView mBtnTieTu;
	private ImageView mBtnToContacts;
	private ImageView mBtnToMsgList;
	private BaseDialog mDialog;
	private long mDownTime;
	private DecorateEditext mEtInput;
	private FilterGalleryViewAdapter mFilterGalleryViewAdapter;
	private ContactsDbUtils mFriendInfoDb;
	private ImgTypeAdapter mImgTypeAdapter;
	private IntentFilter mIntentFilter;
	private ImageView mIvAlbum;
	private ImageView mIvDestroy;
	private ImageView mIvDestroyFlow;
	private ImageView mIvSend;
	private ImageView mIvSendFlow;
	private KeyboardMgr mKeyBoardMgr;
	private long mMsgExpireIn;
	private IntentFilter mMsgFilter;
	private MsgReceiveBroadcastReceiver mMsgReceiver;
	private ImageView mNewFaceBadgeV;
	private String mPicturePath;
	private PocoTracker mPocoTracker;
	private SharedPreferences mPreferences;
	private View mRl_action_view;
	private int mSelPos;
	private String mSelPosStr;
	private StickersAdapter2 mStickersAdapter2;
	private String mTextContent;
	private PopupWindow mTieTuPopupWindow;
	private TextView mTipView;
	private String mTokenStr;
	private TextView mTvDestroyTime;
	private TextView mTvDestroyTimeFlow;
	private TextView mTvReplyName;
	private VideoFaceJasonDownBroadcastReceiver mVideoFaceBroadcastReceiver;
	private int mViewHeight;
	private int mViewWidth;
	private MyPrgBarCountDownTimer myPrgBarCountDownTimer;
	private int oriHeight;
	private int oriWidth;
	private JSONObject paramJson;
	private Camera.Size realPreviewSize;
	private String removeId;
	private PictureTencentSampleView removeView;
	private int repeatCount;
	private RelativeLayout rl_bottom_view;
	private RelativeLayout rl_btn_texture;
	private RelativeLayout rl_destroy_time;
	private RelativeLayout rl_destroy_time_flow;
	private RelativeLayout rl_frame_rate_select;
	private long sendDataTime;
	private Runnable setCameraStateRunnable;
	private Runnable setMicStateRunnable;
	private int state;
	private LinearLayout tab_menu;
	private RelativeLayout textChatLayout;
	private long time;
	private String toPageWhat;
	private ToastView toastView;
	private LayoutTransition transition;
	private String type;
	private long videoRecoderTime;
	/**
	 * Ordered to match CHAT_MODE_TEXT, CHAT_MODE_IMG and CHAT_MODE_VEDIO; only the camera icon
	 * starts selected, in line with mCurrentChatMode starting at CHAT_MODE_IMG.
	 */
	private int[] mItemImgs = {cn.garmevio.facechat.R.mipmap.ic_text_normal, cn.garmevio.facechat.R.mipmap.ic_camera_selected,
			cn.garmevio.facechat.R.mipmap.ic_video_normal};
	private boolean mSilenceOnTaken = false;
	private int mCurrentPictureDegree = 90;
	private int mPreviewDegree = 90;
	private MediaMuxerWrapper mMediaMuxerWrapper = null;
	private int mCurrentMaterialPosition = 0;
	private int tjid = 0;
	private String tjidType = null;
	private int shapeId = 0;
	private int mosaicId = 0;
	private String mFilePath = null;
	private boolean mIsTipNoMoreRemind = false;
	private boolean mIsChecked = false;
	private boolean reRrying = false;
	private String mPeer = "";
	private List<UnreadNoticeInfor.DataBean.ResultBean> mNotyList = new ArrayList<>();
	private boolean isChange = false;
	private int mRemotePreviewWidth = 0;
	private int mRemotePreviewHeight = 0;
	private boolean isInitYUV = false;
	private boolean isFinishYUV = false;
	private String mNickName = "";
	private boolean mIsReply = false;
	private boolean mIsReplyFromMsgList = false;
	private boolean mIsOfficialMsg = false;
	private boolean mIsTimingText = false;
	private boolean isGetTokenSuccess = false;
	private boolean mIsDownRes = false;
	private boolean isRecordVoiceEnable = true;
	private boolean isCanTakePicEnable = false;
	private boolean onLongClicktakePictureBtn = false;
	/**
	 * Read only when the animation ends, so it must be set before the animation starts and left
	 * unchanged until it finishes; "none" hides nothing.
	 */
	private String animatUser = "none";

	// 动画结束后按 animatUser 隐藏对应布局
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		// Any animatUser value other than the two below leaves every layout visible.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animatUser.equals("toTextureSelect")) {
				rl_bottom_view.setVisibility(View.INVISIBLE);
			} else if (animatUser.equals("closeMaterialIDSelect")) {
				rl_materialID_select.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
	private boolean isSelectFrameRate = false;
	private int mCurrentClickBtnId = 0;

	/**
	 * Sets both static "downloaded" flags and, once both are true, posts message 1012 to the
	 * handler passed in.
	 */
	class VideoFaceJasonDownBroadcastReceiver extends BroadcastReceiver {

		private Handler mHandler;

		public VideoFaceJasonDownBroadcastReceiver(Handler mHandler) {
			this.mHandler = mHandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both flags are set by the same "res_down_succeed" action, so one such broadcast
			// satisfies the check below.
			if (intent.getAction().equals("res_down_succeed")) {
				VideoFaceResMgr.isResDown = true;
			}

			if (intent.getAction().equals("res_down_succeed")) {
				VidoFaceResTypeManagement.isResTypeDown = true;
			}

			// The flags are static and never cleared here, so every later broadcast of any action
			// posts 1012 again; the handler must tolerate repeats.
			if (VideoFaceResMgr.isResDown && VidoFaceResTypeManagement.isResTypeDown) {
				Message message = new Message();
				message.what = 1012;

				mHandler.sendMessage(message);
			}

		}
	}

	private int mCurrentVIDEOCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

}
