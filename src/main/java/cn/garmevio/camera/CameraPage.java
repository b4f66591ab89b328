/*
 * Runs the main camera screen: filtered preview with face stickers, photo capture, short video
 * recording, a text-message mode and multi-party video chat. Preview frames enter through
 * onPreviewFrame, which feeds the GL renderer and a face-tracking thread. Photos return through
 * onCaptureFrame and videos through MediaMuxerWrapper, and both end in mSite.toEditPage. Video
 * chat runs initAVChatManger, a config request answered in checkForResult, loginTencent,
 * createRoom and then onEnterRoomComplete. In a room, GL frames are queued and converted on a
 * handler thread before reaching the AV SDK. Most branches depend on mCurrentChatMode, inRoom and
 * the press lock mCurrentClickBtnId.
 */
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
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.tianutils.ShareData;
import com.baidu.mobstat.StatService;
import com.tencent.av.sdk.AVRoomMulti;
import java.util.Queue;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.live.RemoteBaseSurfaceView;
import cn.garmevio.live.util.Util;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.utils.BeepAndVibratesUtils;
import com.tencent.av.sdk.AVView;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.sticker.FaceShapeType;
import cn.garmevio.sticker.StickerType;
import android.view.inputmethod.InputMethodManager;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.sticker.FaceAction;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.voice.RecordVoiceUtils;
import android.app.Activity;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import cn.garmevio.facechatlib.utis.FCEditTextMgr;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.utils.encoder.MediaAudioEncoder;
import java.io.File;
import java.io.IOException;
import android.graphics.Matrix;
import android.view.KeyEvent;
import cn.garmevio.face.PocoFace;
import java.nio.IntBuffer;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.resource.DecorateRes;
import java.util.Set;
import poco.photedatabaselib2016.PhotoDatabaseHelper;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import cn.garmevio.contacts.callback.NoticeRequestCallback;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.message.customView.DsrTimePickerFragment;
import cn.garmevio.msglib.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONException;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import org.json.JSONArray;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.video.PocoVideo;
import com.tencent.av.sdk.AVEndpoint;
import android.os.Environment;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.encoder.MediaEncoder;
import android.net.NetworkInfo;
import cn.garmevio.resource.ResourceMgr;

/**
 * The page registers itself as camera callback, click listener, tip-dialog listener, renderer
 * capture listener and audio/mic listener. Those events therefore all arrive in methods of this
 * class and read and write the same fields. Only the methods marked synchronized take a lock.
 */
public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {

    // 常量
    private final static String TAG = CameraPage.class.getName();

    /**
     * Broadcast action added to mMsgFilter in initView. MsgReceiveBroadcastReceiver answers it by
     * logging the six-second-limit statistic and calling stopVideoRecord, so a sender of this
     * action can end a recording from outside the page.
     */
    public static String STOPVIDEO = "stopvideo";
	/**
	 * A 3x3 matrix for android.graphics.Matrix.setValues that keeps x and negates y.
	 * onCaptureFrame uses it to flip the captured pixel buffer upside down before the bitmap goes
	 * to the edit page.
	 */
	static float[] vflip = new float[]{
			1.0f, 0.0f, 0.0f,
			0.0f, -1.0f, 0.0f,
			0.0f, 0.0f, 1.0f};      // 上下翻转

	private RelativeLayout root_rl;
	private RelativeLayout root_rl_bottom;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_OPEN_GL = 1; // 是否是大屏显示自己

    //  腾讯
    private AVChatManger avChatManger;


    private RelativeLayout relativeLayout;
	private SurfaceHolder mVideoHolder;
    /**
     * 用来调用相关camera方法操作
     */
    public CameraWrapper mCameraWrapper;

    /**
     * 用来预览显示opengl图像层
     */
    public CameraGLSurfaceView mCameraGLSurfaceView;
	private GestureDetector mGestureDetector;
	private RelativeLayout rl_Camera;               // 本地摄像头布局

	private LinearLayout mRemotefullScreenLL;

	private RemoteRoundSurfaceView mCameraRoundSurfaceView;             // 本地预览的surfaceview 摄像头小窗口

	private RemoteFullGLSurfaceView mRemoteFullGLSurfaceView;

	private RelativeLayout mTencentVideoViewRL;

        private LinearLayout ll_btn_show;

    private GestureDetector mCameraRoundGestureDetector;

    //标签验证码
    private String sig;

	private LinearLayout mTencentll;
	private TextView tv_face_tip;

	private String accountType;

    //腾讯AppId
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
    private ArrayList<VideoFaceRes> mVidoFaceRes ;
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
	 * The recording encoders in startVideoRecord and initMediaMuxer are built with the same 540 by
	 * 960 size, but they pass it as literals rather than through these constants.
	 */
	public static final int VIDEO_WIDTH = 540;     // 使用的相机的宽度
	public static final int VIDEO_HEIGHT = 960;     // 使用的相机的高度

	/**
	 * A first DOWN on the small rate circle stops any running muxer and marks frame-rate selection
	 * as active. It then swaps the small circle for the full selector. The listener returns false,
	 * so it does not consume the touch itself.
	 */
	private View.OnTouchListener mCircleRateOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// isSelectFrameRate stays true until the selector's fade-out ends in
					// mSelectFrameRateOnTouchListener or closeChange_frame_rate resets it. Until
					// then a second DOWN does not reopen the selector.
					if (!isSelectFrameRate) {

						// A rate change must not apply halfway through a file, so whatever the
						// shared muxer is writing is finished here before the selector opens.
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
		// Drives the rate picker from the finger's y position. reSetBigCircle returns the chosen
		// rate, which is written straight into the static MediaVideoEncoder.mframeRate. That value
		// is also what startVideoRecord reads and what onClose persists. DOWN and MOVE pass true
		// while the finger is dragging, and UP passes false to settle on a value.
		public boolean onTouch(View v, MotionEvent event) {

			int num = (int) event.getY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					rl_frame_rate_select.clearAnimation();

					// The value set here is the encoder's rate code. tongjiFrameRateSelect treats
					// -4, -3 and -2 as the slow rates and 2, 3 and 4 as the fast ones.
					// startVideoRecord treats 1 as the normal rate and records sound only at that
					// rate.
					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, true);

					tv_frame_rate.setText(circleRateView.getmText());
					break;
				case MotionEvent.ACTION_MOVE:

					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, true);

					tv_frame_rate.setText(circleRateView.getmText());
					break;
				case MotionEvent.ACTION_UP:

					// On release the settled label is copied to the small circle. The small circle
					// is then placed where the big circle ended: x is leftMargin and y is
					// topMargin plus getmBigCircleY.
					MediaVideoEncoder.mframeRate = circleRateView.reSetBigCircle(num, false);

					tv_circle_rate.setText(circleRateView.getmText());

					// The listener is detached for the 800 ms fade so that a new touch cannot
					// change the rate mid-animation. onAnimationEnd reattaches it and clears
					// isSelectFrameRate, which also lets the take-picture button respond again.
					circleRateView.setOnTouchListener(null);

					//移到拍照等外层布局
					moveViewWithFinger(rl_circle_rate, leftMargin, topMargin + circleRateView.getmBigCircleY());

					rl_circle_rate.setVisibility(View.VISIBLE);

					AnimationUtils.alphaANIM(rl_frame_rate_select, 800, 0, 1.0f, 0.0f, false, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							tv_frame_rate.setVisibility(View.GONE);

							rl_frame_rate_select.setVisibility(View.INVISIBLE);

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
			// Returning true keeps MOVE and UP coming to this listener after DOWN; without it the
			// rate would never follow the drag.
			return true;
		}
	};
    /**
     * 是否拦截全部事件
     */
    private boolean isReturnAllEven = false;//是否手指在选择帧率界面
	/**
	 * Recomputed on every preview frame as the preview's short side divided by the view width. For
	 * example, a 1280x720 preview on a 1080-wide view gives 720 / 1080 ≈ 0.667. The value is
	 * passed to setFocusAndMeteringArea so the focus area matches preview pixels rather than
	 * screen pixels.
	 */
	private float focusRatio = 1.0f;                    // 对焦形状显示放大的倍数

	private TimePickerDialog mDialogAll;

    /**
     * 是否显示摇一摇ANMimg控件
     */
    private boolean showYaoyiyao = false;

    /**
     * 是否正在显示摇一摇ANMimg动画
     */
    private boolean isYaoYiYaoShowANMingng = false;
	private RelativeLayout rl_show_yaoyiyao;
	private LinearLayout ll_camerapage_changeCamerId;

    private LinearLayout ll_camerapage_changeflash;
	private LinearLayout ll_camerapage_tietu;
	private LinearLayout ll_camerapage_toQRcode;
	private ImageView iv_show_yaoyiyao;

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

	/**
	 * Torch state for video mode only. Image mode uses the three-step currentFlashMode instead.
	 * changeCameraId resets this to false whenever it reopens the camera in video mode.
	 */
	private boolean flashlight = false;
	/* 申明腾讯相关 */
	private GraphicRendererMgr mGraphicRenderMgr;// 判断摄像头是开启还是关闭

    /**
     * The latest remote frame from remoteVideoPreviewCallback, kept even when no tile is visible.
     * toggleScreen2FullScreen draws it at once so a tile that has just moved is not blank until
     * the next frame arrives.
     */
    AVVideoCtrl.VideoFrameWithByteBuffer mLastVideoFrame;
	/**
	 * Loop condition of the face-detection thread. closeFaceThread sets it and onResume clears it;
	 * a thread started while it is true exits straight away.
	 */
	private boolean exitDetect;

    /********************************人脸识别*****************************************/
    private Thread detectThread;            // 检测线程
	private TextView tv_frame_rate;
	private TextView tv_circle_rate;
	private RelativeLayout rl_circle_rate;
	private CircleRateView circleRateView;
	/**
	 * Refreshed from mCameraWrapper on every preview frame. It picks the rotation formula in
	 * onPreviewFrame and is also passed to PocoTracker.track.
	 */
	private boolean isFront;// 是否是前置摄像头
	/**
	 * Chat mode codes kept in mCurrentChatMode. toTextMode, toImgMode, toVedioMode and
	 * onEnterRoomComplete assign TEXT, IMG and VEDIO.
	 */
	private static final int CHAT_MODE_TEXT = 0;
	private static final int CHAT_MODE_IMG = 1;
	private static final int CHAT_MODE_VEDIO = 2;
	private static final int CHAT_MODE_CALL = 3;
	private static final int CHAT_MODE_LOADING = 4;
	/**
	 * The page starts in image mode. Double tap, the volume keys, the flash button and the camera
	 * switch all behave differently depending on this value.
	 */
	private int mCurrentChatMode = CHAT_MODE_IMG;

	private BadgeView mBadgeView;
	private BadgeView mNoticeBadgeView;
	private int mNoticeCount;
	/**
	 * Filled from MsgRecordUtil.getMsgCont. A positive index 0 is shown as a number. Otherwise a
	 * positive index 1 shows only a small dot.
	 */
	private int mUnReadMsgCount[];

	/**
	 * topMargin is computed once in initView so the rate circle sits half its height above the
	 * vertical centre. leftMargin is never assigned in the shown code, so it stays 0 for every
	 * placement of rl_circle_rate.
	 */
	private int leftMargin, topMargin;
	/**
	 * A one-slot handoff between the preview callback and the detection thread. doDetectFace
	 * overwrites it with each new frame, and the thread sets it back to null after tracking. A
	 * null slot makes the thread wait, and a newer frame replaces an older one that has not been
	 * tracked yet.
	 */
	private byte[] previewdatas;

    /**
     * Set only by mExternalCaptureCompleteCallback. It gates frame queueing in mOnControlListener,
     * the drain loop in sendData and whether the camera check box starts or stops video.
     */
    private boolean isOpenCamera;
	/**
	 * Size of the most recently queued GL frame. sendData reads these for every frame it drains,
	 * so all frames in one drain are treated as this size.
	 */
	private int mSendW, mSendH;
	/**
	 * A dedicated looper thread at maximum priority. It runs sendData so that colour conversion
	 * and H.264 parsing stay off the main and GL threads.
	 */
	private HandlerThread mSendHandlerThread;
	private Handler mSendHandler;


    private RelativeLayout roundRelativeLayout;

    /**
     * 保存所有需要跳转时的传递值
     */
    private HashMap<String, Object> mParames = new HashMap<String, Object>();

    private long startTime;
	private long fliterSelectTime;
	private CheckBox click_more;
	private CheckBox mCameraBtn;
	private CheckBox mMicBtn;

    private RelativeLayout rl_has_not_face;
	/**
	 * Event ids compared in onEndpointsUpdateInfo. Ids 1, 3 and 7 request views, 2 shows a
	 * member's name, and 4 and 8 remove the member's video.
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
	/**
	 * mTimer and mTimerTask drive the "connecting" toast once per second. startTimeTask creates
	 * both and stopTimerTask cancels both; the task itself calls mConnectingCallBack on its retry
	 * ticks.
	 */
	private TimerTask mTimerTask;//摇一摇图层

        /**
         * Built from the current time in milliseconds plus "_unedit.mp4" when a recording creates
         * its muxer. stopVideoRecord and failRecord rebuild the path from mfileDir and this name,
         * so it must not change mid-recording.
         */
        private String mfileName;           // 录制开始的时间
	private String mfileDir;
    /**
     * A static wake lock shared by every page instance. keepScreenOn(true) creates and acquires a
     * new lock and keepScreenOn(false) releases whatever lock is stored.
     */
    private static PowerManager.WakeLock wl;
	private long t1;
	private long t2;
	private long t3;
	private long t4;
	private long t5;
	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * leaves the page.
	 */
	private long exitTime;
	/**
	 * Stamped just before avChatManger.exit so that onExitRoomComplete can log how long the SDK
	 * took to leave the room.
	 */
	private long exitTencent;
    // 是否正在打开相机
    private boolean isOpenCameraIng = false;
	/**
	 * Static, so the image-mode camera id carries over to a new page instance. It is 0 or 1,
	 * persisted under CAMERAID in onClose and restored in initView. When it is 1 the flash control
	 * is hidden.
	 */
	private static int mCurrentIMGCameraId = 0;

	/**
	 * Updated on the main thread after every tracked frame; true when PocoTracker returned a face.
	 */
	private boolean hasFace = false;
	/**
	 * 0 means no action prompt, 1 means a prompt is waiting for the next frame with a face (set by
	 * showFaceTip), and 2 means it has been shown. setFaceTipANIM runs only from state 1, so each
	 * sticker selection plays its prompt once.
	 */
	private int isShowActionTip = 0;

	/**
	 * -1 before any sticker is chosen, 1 when the chosen sticker needs a face (the "no face"
	 * overlay may appear), and 0 otherwise.
	 */
	private int isNeedFaceTip = -1;

    /**
     * Static and persisted under CAMERAFLASH. In image mode changeFlashMode cycles it off, then
     * on, then torch, then back to off. takePic and onCaptureFrame use it to decide whether to
     * light the torch and what to restore afterwards.
     */
    private static String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF; // 默认关闭

	/**
	 * True when the chosen sticker's Shape entry has shapeType "mosaic". It suppresses the face
	 * prompt and tags captures "mosaic_tag" unless shake mode overrides that tag.
	 */
	private boolean isMosaic = false;

	private String appid3rd;
	private Runnable cancelVideoRunnable;
	private Runnable delMemberRunnable;
	private TextMsgImgAdapter emojiAdapter;
	private GridView emojiGridView;
	private View emojie_view;
	private Runnable exitRoomRunnable;

    //更换拍摄的人脸动作后显示对应动作的文字提示
    private  String faceTip;
	private Runnable getMemberRunnable;
	private Runnable getTencentConfigRunnable;
	private ImageView icon_camera;
	private ImageView icon_mic;
	private Button invateBtn;

    //请求次数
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
	/**
	 * Time of the previous accepted DOWN on the camera view. A new DOWN within 250 ms of it counts
	 * as a double tap and switches cameras.
	 */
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
	/**
	 * Expiry chosen in the time picker; 0 means the message does not expire. formTextMsg and
	 * formImgMsg send it as overdue_at, and the keyboard callbacks show its label only when it is
	 * non-zero.
	 */
	private long mMsgExpireIn;
	private IntentFilter mMsgFilter;
	private MsgReceiveBroadcastReceiver mMsgReceiver;
	private ImageView mNewFaceBadgeV;

    private String mPicturePath;
	private PocoTracker mPocoTracker;
	private SharedPreferences mPreferences;
	private View mRl_action_view;

    /**
     * Last picker position. It is passed back to DsrTimePickerFragment.getInstance so that the
     * picker reopens on the previous choice.
     */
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
	/**
	 * Preview size read from the camera parameters on the first frame after a camera open.
	 * changeCameraId sets it back to null so the next frame reads the new camera's size.
	 */
	private Camera.Size realPreviewSize;
	private String removeId;
	private PictureTencentSampleView removeView;
	/**
	 * Remaining runs of the shake animation. Callers set it to 3, and each onAnimationEnd
	 * decrements it and restarts until it reaches 0.
	 */
	private int repeatCount;

    private RelativeLayout rl_bottom_view;
	private RelativeLayout rl_btn_texture;
	private RelativeLayout rl_destroy_time;
	private RelativeLayout rl_destroy_time_flow;
	private RelativeLayout rl_frame_rate_select;


    private long sendDataTime;
	private Runnable setCameraStateRunnable;
	private Runnable setMicStateRunnable;

    //主播的连接状态
    private int state;


    private LinearLayout tab_menu;
	private RelativeLayout textChatLayout;// 发送数据的高

    private long time;
	private String toPageWhat;
    // 进房间过程提示
    private  ToastView toastView;
	private LayoutTransition transition;

    private String type;
	private long videoRecoderTime;
	private int[] mItemImgs = {cn.garmevio.facechat.R.mipmap.ic_text_normal, cn.garmevio.facechat.R.mipmap.ic_camera_selected,
			cn.garmevio.facechat.R.mipmap.ic_video_normal};
	private boolean mSilenceOnTaken = false;

    /**
     * 返回图片的角度
     */
    private int mCurrentPictureDegree = 90;
    /**
     * 相机预览的角度
     */
    private int mPreviewDegree = 90;

    /**
     * One field is shared by short-video recording (startVideoRecord) and the video-chat stream
     * (initMediaMuxer). stopMediaMuxerWrapper therefore ends whichever of the two is running.
     */
    private MediaMuxerWrapper mMediaMuxerWrapper = null;

    /***************************************************************************************************************************/
    /**
     * 当前 切换到的素材信息
     */
    //当前切换到的那个素材Type
    private int mCurrentMaterialPosition = 0;
    //  统计ID
    private int tjid = 0;
	/**
	 * Statistic ids of the selected material. The selection callback resets them, and takePic and
	 * stopVideoRecord count them when a photo or video is made.
	 */
	private String tjidType = null;
	/**
	 * Shape filter id of the chosen sticker, 0 for none. Every resume path reapplies it on the GL
	 * thread.
	 */
	private int shapeId = 0;
    /**
     * Mask image id for the mosaic shape, 0 for none. It is reapplied only when shapeId is also
     * non-zero.
     */
    private int mosaicId = 0x0;
	private String mFilePath = null;
	private boolean mIsTipNoMoreRemind = false;
	private boolean mIsChecked = false;
	private boolean reRrying = false;
    //  对方用户名
    private String mPeer = "";
	private List<UnreadNoticeInfor.DataBean.ResultBean> mNotyList = new ArrayList<>();

    /**
     * Set when the local view is moved or resized during a call. The muxer listener's onReleased
     * reads it to restart recording after the swap and then clears it.
     */
    private boolean isChange = false;
	private int mRemotePreviewWidth = 0;
	private int mRemotePreviewHeight = 0; // 远程预览画面高

    /**
     * isInitYUV and isFinishYUV bracket the native YUV-to-bitmap setup. I420 frames are drawn
     * locally only between initYUV2BTM and finishYUV2BTM.
     */
    private boolean isInitYUV = false;
	private boolean isFinishYUV = false;
	private String mNickName = "";
    //  是否为快速回复(跳转直接返回)
    private boolean mIsReply = false;
	/**
	 * Chooses the "reply to" wording over "chat with" for the hint and the name label.
	 */
	private boolean mIsReplyFromMsgList = false;
    //  是否为官方公告消息
    private boolean mIsOfficialMsg = false;
	/**
	 * Set by formTextMsg when the text has an expiry. action_send then marks an official reply as
	 * "timing_text"; nothing in the shown code clears it.
	 */
	private boolean mIsTimingText = false;
	private boolean isGetTokenSuccess = false;
	private boolean mIsDownRes = false;
	private boolean isRecordVoiceEnable = true;
    //  是否可用拍照(控制摄像头未初始化完成时可能的异常and延时也可点击拍照的特殊情况)
    private boolean isCanTakePicEnable = false;

        /**
         * True from the start of a long-press recording until it is released or fails. While it is
         * true the press lock is kept and the camera switch stays usable.
         */
        private boolean onLongClicktakePictureBtn = false;
	/**
	 * Tells mAnimationListener which slide animation has ended. "toTextureSelect" hides the bottom
	 * controls and "closeMaterialIDSelect" hides the sticker strip.
	 */
	private String animatUser = "none";

	// 动画结束后按 animatUser 隐藏对应布局
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The listener is shared by both slide directions, so this string is the only thing
			// that decides which layout becomes invisible at the end.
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
	/**
	 * True while the rate picker is open. During that time the take-picture button swallows
	 * touches, camera-view taps do nothing, and sticker-strip clicks and long clicks are ignored.
	 */
	private boolean isSelectFrameRate = false;
    /**
     * Id of the view that owns the current press, 0 when none. It works as a lock so two buttons
     * or a button and the sticker strip cannot act at the same time.
     */
    private int mCurrentClickBtnId = 0x0;


    /**
     * Video Face Json download receiver
     */
    class VideoFaceJasonDownBroadcastReceiver extends BroadcastReceiver {
        private Handler mHandler;

        public VideoFaceJasonDownBroadcastReceiver(Handler mHandler) {
            this.mHandler = mHandler;
        }

        /**
         * The resource list and the type list arrive through separate broadcasts. Each sets its
         * static flag on the manager. Once both flags are set, any later broadcast of either
         * action posts message 1012 again, and mHandler answers it by reloading the sticker data.
         */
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

	/**
	 * Video mode keeps a camera id separate from image mode. It starts as the front-facing
	 * constant, and toVedioMode sets it to 1 when coming from image mode.
	 */
	private int mCurrentVIDEOCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private Context mContext;
	/**
	 * MyGestureListener drives long-press filters and fling navigation. mCameraOnTouchListener
	 * feeds it every event, even while the page is in a room.
	 */
	private GestureDetector mDetector;//当前点击过的按钮Id
	/**
	 * Shared by most buttons. DOWN claims mCurrentClickBtnId or refuses the press when another
	 * view already holds it. While recording, the camera switch is the one exception. DOWN also
	 * shrinks the view to 0.8 over 50 ms. UP runs the button's action, and CANCEL releases the
	 * claim only for its owner.
	 */
	private View.OnTouchListener mBtnOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mCurrentClickBtnId == 0) {
						mCurrentClickBtnId = view.getId();
					} else {
						//已有其他按钮按下时不响应
						if (onLongClicktakePictureBtn) {
							// During a recording the camera switch may still be pressed alongside
							// the record gesture, while every other button is refused.
							if (view.getId() != mCurrentClickBtnId && view.getId() != R.id.iv_camerapage_changeCamerId)
								return false;
						} else {
							if (view.getId() != mCurrentClickBtnId)
								return false;
						}
					}
					view.clearAnimation();
					// The two destroy icons scale their parent layout instead of themselves, so
					// the timer label beside them shrinks too.
					if (view.getId() != R.id.iv_destroy && view.getId() != R.id.iv_destroy_flow) {
						AnimationUtils.scaleANIM(view, 1.0f, 0.8f, 50, true, null);
					} else {
						if (view.getId() == R.id.iv_destroy) {
							AnimationUtils.scaleANIM(rl_destroy_time, 1.0f, 0.8f, 50, true, null);
						}
						if (view.getId() == R.id.iv_destroy_flow) {
							AnimationUtils.scaleANIM(rl_destroy_time_flow, 1.0f, 0.8f, 50, true, null);
						}
					}
					return true;

				// Only a view whose DOWN returned true receives this UP, so the claim check at
				// DOWN is what limits these actions to the owning button.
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
						// Both destroy buttons, in the bottom bar and in the keyboard-floating
						// bar, open the same timer flow. Their containers are reset first because
						// DOWN scaled the containers.
						case R.id.iv_destroy://销毁
						case R.id.iv_destroy_flow:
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
							// A switch is ignored while a camera is still opening; isOpenCameraIng
							// clears on the first preview frame from the new camera.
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
						// The claim is released after every normal press. During a long-press
						// recording it stays set so the recording gesture keeps ownership after
						// other taps.
						mCurrentClickBtnId = 0;
					}
					break;

				// A cancelled gesture still has to free the lock, or later presses on every other
				// button would be refused.
				case MotionEvent.ACTION_CANCEL:
					if (view.getId() == mCurrentClickBtnId) {
						view.clearAnimation();
						mCurrentClickBtnId = 0;
					}
					break;
			}
			return true;
		}
	};
	//长按不让拍照而是录制视频状态！默认不是录制状态！
	private boolean onLongClickRl_Camera = false;//相机页根布局


	private int mCurrentColorFilterId = 0;
	/**
	 * In a room it drags the small local preview unless the preview already fills the screen.
	 * Outside a room it handles double-tap camera switching and tap-to-focus. It always returns
	 * true, and every event first goes to mDetector for long press and fling.
	 */
	View.OnTouchListener mCameraOnTouchListener = new View.OnTouchListener() {
		private float lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mDetector.onTouchEvent(event);
			float x = event.getX();
			float y = event.getY();
			// The full-screen check compares the layout with the screen size. A full-screen local
			// view ignores drags but still gets the gesture detector above.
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
						float dX = x - lastX;
						float dY = y - lastY;
						if (Math.abs(dX) < ShareData.PxToDpi_xhdpi(1) && Math.abs(dY) < ShareData.PxToDpi_xhdpi(1)) {
							isMove = true;
						} else {
							isMove = false;
						}
						// The new bounds go straight to layout() and the LayoutParams are left
						// unchanged.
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
					// Taps within 20 units of the side edges or 118 units of the top and bottom
					// are ignored, which keeps the bars' touches from focusing or switching.
					// Nothing happens here while the rate picker is open.
					if (!isSelectFrameRate && !(x < ShareData.PxToDpi_xhdpi(20)) && !(x > mViewWidth - ShareData.PxToDpi_xhdpi(20)) && !(y < ShareData.PxToDpi_xhdpi(118)) && !(y > mViewHeight - ShareData.PxToDpi_xhdpi(118)))//防止误触
					{
						// When the sticker strip is open (bottom controls hidden), the first tap
						// only closes the strip and does no focusing or switching.
						if (!onLongClicktakePictureBtn && rl_bottom_view.getVisibility() != View.VISIBLE) {
							closeMaterialIDSelect(true);
							break;
						}
						//双击切换前后置摄像头
						if (System.currentTimeMillis() - mDownTime <= 250) {
							// The first double tap also records FIRSTDOUBLECLCCAMERA, so
							// toChangeCamerId stops showing its double-tap hint.
							if (!isOpenCameraIng) {
								FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTDOUBLECLCCAMERA, "1");
								FCSystemMgr.Save(mContext);
								// Each mode keeps its own camera id toggling between 0 and 1. Any
								// mode other than CHAT_MODE_IMG or CHAT_MODE_VEDIO leaves the camera unchanged.
								if (mCurrentChatMode == CHAT_MODE_IMG)//图片
								{
									if (mCurrentIMGCameraId == 0)
										mCurrentIMGCameraId = 1;
									else
										mCurrentIMGCameraId = 0;
									changeCameraId(mCurrentIMGCameraId);
								} else if (mCurrentChatMode == CHAT_MODE_VEDIO)//视频
								{
									if (mCurrentVIDEOCameraId == 0)
										mCurrentVIDEOCameraId = 1;
									else
										mCurrentVIDEOCameraId = 0;
									changeCameraId(mCurrentVIDEOCameraId);
								}
							}
						}
						// The stamp is taken after the double-tap test, so three quick taps switch
						// twice: the second and third taps are each within 250 ms of the tap
						// before them.
						mDownTime = System.currentTimeMillis();
						// A focus ring and a focus request are made only for the back camera. The
						// ring is a 116-unit image centred on the finger that fades over 800 ms
						// and removes itself.
						if (mCameraWrapper.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
							removeCircleView();
							myCircleImageView = new ImageView(mContext);
							myCircleImageView.setBackgroundResource(R.mipmap.ic_focus);
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(116), ShareData.PxToDpi_xhdpi(116));
							// The negative right and bottom margins let the ring extend past the
							// layout's edges near a border instead of being pushed inwards.
							rlParams.setMargins((int) x - ShareData.PxToDpi_xhdpi(116) / 2, (int) y - ShareData.PxToDpi_xhdpi(116) / 2, -ShareData.PxToDpi_xhdpi(116), -ShareData.PxToDpi_xhdpi(116));
							rl_Camera.addView(myCircleImageView, rlParams);
							AnimationUtils.alphaANIM(myCircleImageView, 800, 0, 1.0f, 0.0f, false, new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									removeCircleView();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});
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


	private int lastIndex = -1;
	/**
	 * Contacts folder under the SD card path, built from Util.user_id, which the constructor has
	 * already set.
	 */
	private final String mDir;
	private List<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();

    /**
     * Maps request names to threads. setCameraAndMicStatus removes its entry, and the cancel
     * branch of checkForResult starts a member-list thread only while no entry exists under that
     * name.
     */
    private HashMap<String,Thread> threadMap =new HashMap<String, Thread>();
    /**
     * Receiver id to member tile. It is filled by initMemeberGlVideo and read by the remote frame
     * callback, the endpoint events and the layout swaps; changeToBigCamera and the exit path
     * clear it.
     */
    private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<String, PictureTencentSampleView>();
    // 是否在房间中
    private boolean inRoom = false;
	private Object object = new Object();
	private boolean isMic = false;
	/**
	 * Message codes for mSendHandler. Only arg1 equal to MESSAGE_SEND_OPENGL_DATA (1) is
	 * dispatched, to sendData.
	 */
	private final int MESSAGE_FACE_DATA = 0;
	private final int MESSAGE_SEND_OPENGL_DATA = 1;
	private final int MESSAGE_SEND_NORMAL_DATA = 2;
	private final String MESSAGE_FACE_KEY = "MESSAGE_FACE_KEY";
	private final String MESSAGE_SEND_NORMAL_KEY = "MESSAGE_SEND_NORMAL_KEY";
	private final String MESSAGE_SEND_TYPE_KEY = "MESSAGE_SEND_TYPE_KEY";
	private final String MESSAGE_SEND_RGB_KEY = "MESSAGE_SEND_RGB_KEY";
	private final String MESSAGE_SEND_H264_KEY = "MESSAGE_SEND_H264_KEY";
	private final String MESSAGE_SEND_H264SIZE_KEY = "MESSAGE_SEND_H264SIZE_KEY";
	/**
	 * -1 means no video room. Any other value while inRoom is false means a connection is in
	 * progress, and the navigation methods then show a "please wait" toast instead of leaving.
	 */
	private int roomNum = -1;
	/**
	 * Member ids for cancelVideo, joined with commas. showExitingDialog appends every friend's id
	 * to it, and the success branches of checkForResult reset it to "".
	 */
	private String cancelUser_id = "";
	private boolean isMove = false;
	/**
	 * Views requested from the room, at most one per member id. memberVideo adds to it,
	 * removeVideoMember and relaseAllMemberView remove from it, and layoutMemberVideoView turns
	 * the listed tiles into video.
	 */
	private ArrayList<VideoMemberInfo> mVideoMemberInfos = new ArrayList<VideoMemberInfo>();

	/* 设置渲染处理OpenGl的队列Queue */
	private Queue<GlViewFrameControl.FrameInfo> mFrameQueue = new LinkedBlockingQueue<GlViewFrameControl.FrameInfo>();
	private int mCameraType = 1;
	/**
	 * 切换网络
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the current network type to the AV manager on every connectivity change. It
			// is registered only after entering a room.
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
			// Server pushes of REFRESH_VIDEO_LIST re-fetch the member list for the current room.
			// The answer comes back through checkForResult.
			String action = intent.getAction();
			if (action.equals(SysIMDb.REFRESH_VIDEO_LIST)) {
				Log.d("woshidashabi","reflashMemberListReceiver is running");
				avlogic.getMemberInfoLogic(roomNum, inRoom);
			}
		}
	};
	/**
	 * Counts members whose rec_state is "2" or "4". When it equals the friend count, the ringing
	 * sound is released. The exit branch resets it to 0.
	 */
	int refuseCount = 0;
	/**
	 * i and time implement a one-second frame counter used only for the log line in
	 * remoteVideoPreviewCallback.
	 */
	int i = 0;
	/**
	 * Runs for every remote frame. It finds the member tile by identifier and draws into it only
	 * when the tile is visible. Drawing copies dataLen bytes from the buffer into a new array and
	 * uses rotation 90. The frame is stored as mLastVideoFrame whether it was drawn or not.
	 */
	AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer remoteVideoPreviewCallback = new AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer() {
		@Override
		public void onFrameReceive(AVVideoCtrl.VideoFrameWithByteBuffer videoFrameWithByteBuffer) {
			Log.d("--------88---------", videoFrameWithByteBuffer.identifier);
			// The counter resets once more than 1000 ms have passed, so the logged rate is frames
			// seen since the last reset. For example, 15 frames within 1.01 s log 15 and then
			// start again from 0.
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
			if(pictureTencentSampleView != null && pictureTencentSampleView.getVisibility() == View.VISIBLE){
				RemoteFullGLSurfaceView remoteRoundSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
				remoteRoundSurfaceView.setPreviewSize(videoFrameWithByteBuffer.width, videoFrameWithByteBuffer.height);
				Log.d("----1111-----", "帧率=" + i + ", id:" + videoFrameWithByteBuffer.identifier + ", data:" + videoFrameWithByteBuffer.dataLen + ", w:" + videoFrameWithByteBuffer.width + "h:" +videoFrameWithByteBuffer.height + ", r:" + videoFrameWithByteBuffer.rotate);
				// ByteBuffer.clear resets position and limit without erasing bytes. The explicit
				// position(0) that follows makes get(data) read from the start.
				videoFrameWithByteBuffer.data.clear();
				if (videoFrameWithByteBuffer.data.hasArray()) {
					byte[] data = new byte[videoFrameWithByteBuffer.dataLen];
					videoFrameWithByteBuffer.data.position(0);
					videoFrameWithByteBuffer.data.get(data);
					remoteRoundSurfaceView.updatePreviewFrame(data, videoFrameWithByteBuffer.width, videoFrameWithByteBuffer.height, 90);
				}
			}

			// Kept even for hidden tiles, so a tile made full-screen can be painted at once from
			// its latest frame.
			mLastVideoFrame = videoFrameWithByteBuffer;
		}
	};
	/**
	 * Receives each processed GL frame while the camera is open and the page is in a room. Each
	 * frame is queued for the send thread and a message wakes that thread. When the local round
	 * preview exists, the frame is also drawn there.
	 */
	GlViewFrameControl.OnControlListener mOnControlListener = new GlViewFrameControl.OnControlListener() {
		@Override
		public void onFrame(GlViewFrameControl.FrameInfo frameData, int width, int height) {
			// 判断是否打开摄像头，是否房间连接成功
			if (isOpenCamera == true && avChatManger != null && inRoom) {
				Log.d("dd", "nFrame-mFrameQueue.size()" + mFrameQueue.size());
				// The queue is capped at 10: if the sender falls behind, all 10 waiting frames are
				// dropped and only the new frame remains. Latency stays bounded at the cost of
				// skipped frames.
				if (mFrameQueue.size() >= 10) {
					mFrameQueue.clear();
					System.gc();
				}
				mFrameQueue.add(frameData);
				mSendW = width;
				mSendH = height;
				if (mSendHandler != null) {
					Message msgMessage = new Message();
					msgMessage.arg1 = MESSAGE_SEND_OPENGL_DATA;
					mSendHandler.sendMessage(msgMessage);
				}

				// 如果 roundRelativeLayout 不为空，说明本地摄像头可用
				if (roundRelativeLayout != null) {
					// The round preview may already have been released by
					// removeCameraRoundVideoView between frames; isRelease and the null check keep
					// the page from drawing into it.
					if (mCameraRoundSurfaceView != null && !mCameraRoundSurfaceView.isRelease && frameData != null) {
						// An OPGL frame carries RGB in rgb and is always drawn. An FFMPEG frame carries I420
						// in data and is drawn only between YUV setup and teardown. Other types
						// are still queued for sending but not shown locally.
						if (frameData.frameType == GlViewFrameControl.FrameInfo.FRAME_TYPE_OPGL) {
							Log.d(TAG,"onFrame: yuv:" + frameData.rgb.length + ", w:" + width + ", h:" + height);
							mCameraRoundSurfaceView.setFrameDataType(RemoteBaseSurfaceView.FrameDataType.CAMERA_RGB);
							mCameraRoundSurfaceView.onFrameReceive(frameData.rgb, width, height, 0, 0);
						} else if (frameData.frameType == GlViewFrameControl.FrameInfo.FRAME_TYPE_FFMPEG) {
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
				// A non-zero result is ignored here. On success the connecting toast stops and the
				// room receivers are registered. inRoom and Util.inRoom are set, and the extra
				// controls become usable.
				Toast.makeText(mContext, "房间创建成功", Toast.LENGTH_SHORT).show();
				stopTimerTask();
				toastView.setVisibility(View.GONE);
				// Registering here pairs with the unregister calls in the exit branch of
				// checkForResult, which runs only after a room has been entered.
				initBroadcastReceiver();
				inRoom = true;
				Util.inRoom = inRoom;
				click_more.setVisibility(View.VISIBLE);
				click_more.setEnabled(true);
				rl_cameraAndmicStatus.setVisibility(View.VISIBLE);
				// Attaching the listener only now keeps frames from being queued for a room that
				// does not exist yet.
				mGlViewFrameControl.setOnControlListener(mOnControlListener);
				// 将Peer设置为空
				if (!TextUtils.isEmpty(mPeer)) {
					// Inside a room the page is no longer a one-to-one reply, so mPeer is cleared
					// before the mode becomes video.
					mPeer = "";
				}
				mCurrentChatMode = CHAT_MODE_VEDIO;
				// 获取房间号对应的成员列表
				avlogic.getMemberInfoLogic(roomNum, inRoom);
				// 打开麦克风和摄像头按钮
				mCameraBtn.setEnabled(true);
				mMicBtn.setEnabled(true);
				// 打开摄像头

				avChatManger.startVideo();
				// performClick toggles the camera check box and routes through onClick, which
				// calls startVideo or stopVideo depending on isOpenCamera at that moment.
				mCameraBtn.performClick();
				cameraStatus.setVisibility(View.GONE);

				if(!mMicBtn.isChecked()){
					micStatus.setVisibility(View.VISIBLE);
				}


				// The render manager draws the local stream under the id Util.user_id + "_1".
				// Remote frames go to the byte-buffer callback registered next.
				avChatManger.getAvContext().setRenderMgrAndHolder(mGraphicRenderMgr, mVideoHolder);
				mGraphicRenderMgr.setSelfId(Util.user_id + "_1");

				avChatManger.getAvContext().getVideoCtrl().setRemoteVideoPreviewCallbackWithByteBuffer(remoteVideoPreviewCallback);



			}
		}

		@SuppressWarnings("unused")
		@Override
		public void onExitRoomComplete() {
			// The SDK exit is reported to the server through avlogic.exitRoomlogic, and the page
			// teardown happens when that request's response reaches checkForResult.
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
			// Membership and media changes for the listed ids. Ids that gain video request views,
			// ids that leave show their name, and ids that stop video are removed. When the
			// removed member was full-screen, the layout returns to a full-screen local camera.
			switch (eventid) {
				case TYPE_MEMBER_CHANGE_IN:
				case TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO:
				case TYPE_MEMBER_CHANGE_HAS_SCREEN_VIDEO:
					// memberVideo ignores endpoints without video and the local user, so join
					// events with no video request nothing.
					memberVideo(updateList);
					for (int i = 0; i < updateList.length; i++) {
						if (eventid == TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO && updateList[i] == Util.user_id
								&& mRemoteFullGLSurfaceView != null) {
						}
					}
					break;
				// A member who left keeps a tile, switched from video to the name label by
				// showPicText.
				case TYPE_MEMBER_CHANGE_OUT:
					for (int i = 0; i < updateList.length; i++) {
						if (mPictureTencentSampleViewMap.containsKey(updateList[i])) {

							showPicText(updateList[i]);
						}
					}
					break;
				// The local user's own id is skipped. A departing member who was shown full-screen
				// forces a full rebuild: round and full views are removed, the local camera is
				// made big, the tiles are rebuilt and video tiles are marked again.
				case TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO:
				case TYPE_MEMBER_CHANGE_NO_SCREEN_VIDEO:
					for (int i = 0; i < updateList.length; i++) {
						if (mPictureTencentSampleViewMap.containsKey(updateList[i])) {
							if (!updateList[i].equals(Util.user_id)) {
								if (!TextUtils.isEmpty(Util.big_User_Id)) {

									if (Util.big_User_Id.equals(updateList[i])) {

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
				// Room creation starts only after a successful login. A failed login shows a toast
				// and leaves the retry timer in charge.
				Toast.makeText(mContext, "腾讯云登陆成功", Toast.LENGTH_SHORT).show();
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
			// The result is ignored unless it is 0. Enabling shows and resumes the GL view, keeps
			// the screen on and starts the muxer that feeds frames. Disabling stops the muxer and
			// pauses and hides the GL view.
			Log.d(TAG, "enable=" + enable + "result" + result);
			// 如果打开成功
			if (result == 0) {
				if (enable) {
					isOpenCamera = enable;
					mCameraGLSurfaceView.setVisibility(View.VISIBLE);
					keepScreenOn(mContext,true);
					mCameraGLSurfaceView.onResume();
					// mRemotefullScreenLL and the round local preview are created together in
					// toggleScreen2FullScreen, so the round view and its icons exist whenever this
					// is non-null.
					if (mRemotefullScreenLL != null) {
                        mCameraRoundSurfaceView.setVisibility(View.VISIBLE);
						icon_camera.setVisibility(View.GONE);
						if (!isMic) {
							icon_mic.setVisibility(View.VISIBLE);
						}
					}
					// Video frames reach the room only through the renderer's muxer, so a new
					// muxer is built each time the camera is enabled.
					initMediaMuxer();
					cameraStatus.setVisibility(View.GONE);

				} else {
					isOpenCamera = false;
					Log.d(TAG, "mCameraWrapper=" + mCameraWrapper);
					// Stopping the muxer also detaches it from the renderer, so no frames are
					// produced for the room while the camera is off.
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
	/**
	 * After the room accepts the requested view list, the listed tiles switch from name labels to
	 * video.
	 */
	private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVRoomMulti.RequestViewListCompleteCallback() {
		@Override
		public void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
			if(result == 0){
				layoutMemberVideoView();
			}
		}
	};
	/**
	 * Tile gestures: a toggle makes the tile full-screen, and a cancel records the id and asks the
	 * server to cancel that one member's invitation.
	 */
	PictureTencentSampleView.GetGestureListener mGetGestureListener = new PictureTencentSampleView.GetGestureListener() {
		@Override
		public void toggleScreen(PictureTencentSampleView pictureTencentSampleView) {
			toggleScreen2FullScreen(pictureTencentSampleView);
		}

		@Override
		public void cancelInvite(PictureTencentSampleView pictureTencentSampleView, String userId) {
			// cancelUser_id is replaced with this single id, and cancelVideo is called with count
			// 1 and no flag.
			cancelUser_id = userId;
			cancelVideo(1, null);
		}

		@Override
		public void closeScreem(PictureTencentSampleView pictureTencentSampleView, String userId) {
			cancelUser_id = userId;
		}
	};
	/**
	 * Every avlogic response goes to checkForResult. The flag names the request, and
	 * checkForResult uses it to decide what to do with the response.
	 */
	Avlogic.RequestCallback callback = new Avlogic.RequestCallback() {
		@Override
		public void callBack(JSONObject result, String flag) {
			checkForResult(result, flag);
		}
	};
	private boolean isCameraRoundMove = false;
	/**
	 * Bound to the thread that constructs the page. Its only message, 1012, comes from
	 * VideoFaceJasonDownBroadcastReceiver and reloads sticker data.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1012:
					initVideoFaceResData();
					break;
			}
		}
	};
    /**
     * Callback of the connecting timer task. It runs on the main thread because the task posts
     * each tick there.
     */
    private interface ConnectingCallBack{
        public void stopTimeTask();
    }
	/**
	 * Called by the timer on its 16th, 32nd, 48th, 64th and 80th ticks (once every 16 one-second
	 * ticks). The first four calls retry and show "(1)" to "(4)". The fifth gives up: the timer
	 * stops, a failure dialog appears, the room number resets to -1 and the AV manager exits.
	 */
	ConnectingCallBack mConnectingCallBack = new ConnectingCallBack() {

		int retryCount = 1;
		Timer reTrymTimer;

		@Override
		public void stopTimeTask() {
			// retryCount lives in this anonymous object and is reset to 1 only after giving up, so
			// a later connection attempt starts counting from 1 again.
			if (this.retryCount <= 4) {
				if (avChatManger != null) {
				}
				toastView.setText("正在尝试重新连接(" + retryCount + ")...");
				toastView.setBGColor(cn.garmevio.facechat.R.color.edit_tip_red);
				this.retryCount++;
				// A non-reply call retries the login if the credentials arrived, and otherwise
				// restarts from the config request. A reply without a room asks the server for one
				// with mPeer. A reply with a room restarts from the config request.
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
				// Giving up stops the connecting display and releases the ringing sound before the
				// dialog is shown. loadingCount goes back to 0 so a new timer starts from the
				// first tick.
				stopTimerTask();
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
	protected CameraPageSite mSite;

	/**
	 * True on API level 18 and above. toLongClickTakePicABtn and toVedioMode refuse to record or
	 * enter video mode below that.
	 */
	private boolean isOkAPI;//video Res Type file data
    /**
     * Main-looper handler used for all work posted back from camera, detection and resource
     * threads, and for the delayed filter re-applies.
     */
    private Handler mCameraPageHandler ;

	private boolean mIsRecording;
	private  FCBizConfig sFcBizConfig ;
	private final Avlogic avlogic;

	/**
	 * Order matters: Util.user_id must be set before initView and mDir use it. initView opens the
	 * camera, so the callbacks may start before the gesture detector and avlogic below exist.
	 */
	public CameraPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (CameraPageSite) site;
		// Checks microphone permission once at start-up and shows a toast when it is missing. The
		// stop call inside has nothing to stop yet.
		checkRecordVoiceEnable(1);
		mIsRecording = false;
		StickersManager.getInstance();
		// 获取本地腾讯云信息
        Map<String, String> tencentMap = FCLoginBiz.getLiveInfo(mContext);
        Util.user_id = FCLoginBiz.getUsrTokenId(mContext).get("user_id");
        Util.access_token = tencentMap.get("access_token");
		sFcBizConfig =FCBizConfig.getInstance();
		ShareData.InitData(getContext());
		mCameraPageHandler = new Handler(Looper.getMainLooper());
		String userId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
		DatabaseUtils.setUserId(mContext, userId);
		initView(context);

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
		// avlogic is final and created after initView, so no view callback may use it before the
		// constructor returns.
		avlogic = new Avlogic(context);
		avlogic.setRequestCallback(callback);

		// Starts the send thread now so mSendHandler exists before the first frame is queued in a
		// room.
		initHandler();
	}

    /**
     * Builds the two stacked layers, wires every control and opens the camera. It also registers
     * mMsgReceiver, which onClose unregisters. Several listeners read fields such as mDetector and
     * avlogic that the constructor assigns only after this returns.
     */
    private void initView(Context context) {
        mMsgFilter = new IntentFilter("face_chat_on_new_msg_arrive");
        mMsgFilter.addAction(SysIMDb.REQUEST_TO_FRIEND);
        mMsgFilter.addAction(STOPVIDEO);
        mMsgFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mMsgReceiver = new MsgReceiveBroadcastReceiver();
        // One receiver handles new-message, friend-request, stop-video and connectivity broadcasts
        // for the whole life of the page.
        mContext.registerReceiver(mMsgReceiver, mMsgFilter);

        mDecorateParser = new DecorateResParser(mContext);

        // The camera layer (preview, filters, chat views) is added first and fills the real screen
        // height. The control layer is added over it, matching its parent.
        View view = LayoutInflater.from(context).inflate(R.layout.page_camera_framelayout, null);
        root_rl = (RelativeLayout) view.findViewById(R.id.root_rl);
        mViewWidth = ShareData.getScreenW();
        mViewHeight = ShareData.m_screenRealHeight;

        FrameLayout.LayoutParams fparams = null;
        fparams = new FrameLayout.LayoutParams(mViewWidth, mViewHeight);
        addView(view, fparams);

        View viewbottom = LayoutInflater.from(context).inflate(R.layout.page_camera_bottom, null);
        bottom_root = (RelativeLayout) viewbottom.findViewById(R.id.bottomroot_rl);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewbottom, layoutParams2);
        root_rl_bottom = (RelativeLayout) viewbottom.findViewById(R.id.root_rl_bottom);
        iv_mask = (ImageView) viewbottom.findViewById(R.id.iv_mask);
        iv_mask.setOnClickListener(this);
        cameraAndMicll = (LinearLayout) viewbottom.findViewById(R.id.cameraAndMicll);
        rl_show_yaoyiyao = (RelativeLayout) view.findViewById(R.id.rl_show_yaoyiyao);
        iv_show_yaoyiyao = (ImageView) view.findViewById(R.id.iv_show_yaoyiyao);
        tv_face_tip = (TextView) view.findViewById(R.id.tv_face_tip);
        rl_has_not_face = (RelativeLayout) view.findViewById(R.id.rl_has_not_face);

        //init AutoCoverFlow
        rl_materialID_select = (RelativeLayout) viewbottom.findViewById(R.id.rl_materialID_select);
        iv_materialID_select_close = (ImageView) viewbottom.findViewById(R.id.iv_materialID_select_close);
        iv_materialID_select_close.setOnTouchListener(mBtnOnTouchListener);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(162));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The sticker strip is 162 units tall and sits 128 units above the bottom, above the
        // take-picture row.
        rlParams.bottomMargin = ShareData.PxToDpi_xhdpi(128);
        //AutoCoverFlow
        mAutoCoverFlow = new AutoCoverFlow(mContext);
        mAutoCoverFlow.setGravity(Gravity.CENTER_VERTICAL);
        mAutoCoverFlow.setSpacing(ShareData.PxToDpi_xhdpi(30));
        mAutoCoverFlow.setUnselectedAlpha(1.0f);
        mAutoCoverFlow.setNormalItemSize(ShareData.PxToDpi_xhdpi(108), ShareData.PxToDpi_xhdpi(108));
        mAutoCoverFlow.setSelectItemSize(ShareData.PxToDpi_xhdpi(128), ShareData.PxToDpi_xhdpi(128));
        rl_materialID_select.addView(mAutoCoverFlow, rlParams);
        mStickersAdapter2 = new StickersAdapter2(mContext);
        // Runs when the adapter settles on a sticker. It decides shake mode, mosaic, whether a
        // face is needed and which action prompt to show. The sticker itself is applied on the GL
        // thread.
        mStickersAdapter2.setSelectedVideoFaceTypsAndResLisenner(new StickersAdapter2.OnSelectedVideoFaceTypsAndResLisenner() {
            @Override
            public void selectefVideoFaceTypsAndRes(final VidoFaceResType resType, final ArrayList<VideoFaceRes> VideoFaceResList, final VideoFaceRes FaceRes, boolean isYaoYiYao) {
                // Statistic ids reset on every selection, so a capture is counted against the
                // material that was selected last.
                shapeId = 0;
                tjid = 0;
                tjidType = null;             //重置为默认值
                // More than one resource in the list means the material changes on shake. For
                // example, a list of 3 resources turns shake mode on and plays the shake hint 3
                // times. A selection caused by a shake does not replay the hint.
                if (VideoFaceResList != null && VideoFaceResList.size() > 1) {
                    showYaoyiyao = true;
                    if (!isYaoYiYao) {
                        rl_has_not_face.setVisibility(View.GONE);
                        rl_show_yaoyiyao.setVisibility(View.VISIBLE);
                        iv_show_yaoyiyao.clearAnimation();
                        repeatCount = 3;
                        starYaoYiYao();
                    }
                } else {
                    showYaoyiyao = false;
                    closeYaoYiYao();
                }
                // The style and item ids are stored as tags. With no type, only the style tag is
                // cleared and the item tag keeps its previous value.
                if (FaceRes != null) {
                    int m_id = FaceRes.m_id;
                    tjid = FaceRes.m_tjId;
                    if (resType != null) {
                        tjidType = resType.getTj_id();
                        FCTagMgr.SetTagValue(mContext, "face_video_style_id", resType.getId());
                        FCTagMgr.SetTagValue(mContext, "face_video_id", String.valueOf(FaceRes.m_id));
                    } else {
                        FCTagMgr.SetTagValue(mContext, "face_video_style_id", null);
                    }
                    // The resource is turned into a map from sticker-type name to entry; the
                    // checks below look up the Shape, Face, Head, Eye, Nose and Mouth entries.
                    mStickers = FaceRes.convert2MapDatas();
                    if (mStickers != null) {
                        if (mStickers.containsKey(StickerType.Shape.typeName)) {
                            StickerEntity entity = mStickers.get(StickerType.Shape.typeName);
                            if (entity != null) {
                                shapeId = FaceShapeType.getShapeIdByName(entity.shapeType);
                                if (entity.shapeType.equals("mosaic")) {
                                    isMosaic = true;
                                } else {
                                    isMosaic = false;
                                }
                            } else {
                                isMosaic = false;
                            }
                        } else {
                            isMosaic = false;
                        }

                        // Any face-part sticker or a non-zero shape needs a face, so the "no face"
                        // overlay may appear. A mosaic shape is the exception and never shows it.
                        if (mStickers.get(StickerType.Face.typeName) != null ||
                                mStickers.get(StickerType.Head.typeName) != null ||
                                mStickers.get(StickerType.Eye.typeName) != null ||
                                mStickers.get(StickerType.Nose.typeName) != null ||
                                mStickers.get(StickerType.Mouth.typeName) != null || shapeId != 0) {
                            isNeedFaceTip = 1;
                            if (isMosaic) {
                                isNeedFaceTip = 0;      //扫脸马赛克像素块
                            }
                        } else {
                            isNeedFaceTip = 0;

                        }
                        // Only stickers without a shape get an action prompt. Eye is checked
                        // before Mouth, so a sticker with both uses the eye action.
                        if (shapeId == 0) {
                            StickerEntity entity = mStickers.get(StickerType.Eye.typeName);
                            if (entity != null && entity.isActionRes()) {
                                showFaceTip(entity.getAction());
                            } else {
                                entity = mStickers.get(StickerType.Mouth.typeName);
                                if (entity != null && entity.isActionRes()) {
                                    showFaceTip(entity.getAction());
                                } else {
                                    tv_face_tip.clearAnimation();
                                    tv_face_tip.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tv_face_tip.clearAnimation();
                            tv_face_tip.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // Clearing the selection resets the face and mosaic state and hides any
                    // prompt, so the detection thread stops showing overlays.
                    mStickers = null;
                    isMosaic = false;
                    isShowActionTip = 0;
                    isNeedFaceTip = 0;
                    mosaicId = 0x0;
                    tv_face_tip.clearAnimation();
                    tv_face_tip.setVisibility(View.GONE);
                }
                // Renderer state is changed only on the GL thread. The outer fields shapeId and
                // isMosaic are read there when the event runs, not when it is queued.
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int id = 0x0;
                        if (FaceRes != null) {
                            id = FaceRes.m_id;
                        }
                        // The renderer is updated only when StickersManager accepts the resource.
                        // Filter data is reset before the new shape is applied.
                        if (StickersManager.getInstance().setStickerRes(id, FaceRes)) {
                            mCameraGLSurfaceView.getRenderer().resetFilterData();
                            mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                            if (isMosaic) {
                                // The mask id comes from the first image of the first resource.
                                // Without images, the mask is cleared and mosaicId goes back to 0.
                                if (FaceRes.m_res[0].getImgs() != null) {
                                    mosaicId = (Integer) FaceRes.m_res[0].m_imgs[0];
                                    mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                                } else {
                                    mosaicId = 0x0;
                                    mCameraGLSurfaceView.getRenderer().setShapeMaskRes(null);
                                }
                            }
                        }
                    }
                });
            }
        });
        // Reacts only when no button owns the press. A lift ends a recording that the strip's long
        // click started. Otherwise, 100 ms later, the current item is re-selected with downloading
        // allowed.
        mAutoCoverFlow.setOntouchListener(new AutoCoverFlow.OntouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                if (mCurrentClickBtnId == 0) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (onLongClicktakePictureBtn && !isSelectFrameRate) {
                                toLongClickTakePicABtnUP();
                                onLongClicktakePictureBtn = false;
                            } else {
                                mCameraPageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mStickersAdapter2.setSelectedVideoFaceTyps(mCurrentMaterialPosition, true);
                                    }
                                }, 100);
                            }
                            break;
                    }
                }

            }
        });
        // Only a long press on the centred item starts recording, and only when no picker or
        // button is active. Returning false lets the strip's own handling continue.
        mAutoCoverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == mCurrentMaterialPosition && !isSelectFrameRate && mCurrentClickBtnId == 0x0) {
                    toLongClickTakePicABtn();
                }
                return false;
            }
        });
        // Tapping the centred item takes a photo when its resources are ready. When something
        // still has to be downloaded, it re-selects the item, which starts the download.
        mAutoCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isSelectFrameRate && mCurrentClickBtnId == 0) {
                    if (i == mCurrentMaterialPosition) {
                        if (mStickersAdapter2.NeedDownloadRess(mStickersAdapter2.mVideoFaceRess.get(i)) == null) {
                            toClickTakePicABtn();
                        } else {
                            mStickersAdapter2.setSelectedVideoFaceTyps(i, true);
                        }
                    }
                }
            }
        });
        // Only the first selection is applied here, with downloading off. Later selections just
        // record the position; the 100 ms post from the touch UP applies them.
        mAutoCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentMaterialPosition = position;
                if (!mIsDownRes) {
                    mStickersAdapter2.setSelectedVideoFaceTyps(position, mIsDownRes);
                    mIsDownRes = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        horizontalProgressBar_left = (ProgressBar) view.findViewById(R.id.horizontalProgressBar_left);
        horizontalProgressBar_right = (ProgressBar) view.findViewById(R.id.horizontalProgressBar_right);
        ll_btn_show = (LinearLayout) viewbottom.findViewById(R.id.ll_btn_show);
        // 60 ms transitions for the button row. Setting the appearing (2) and disappearing (3)
        // animators to null drops fade-in and fade-out, and the change animators are kept.
        // stopVideoRecord removes this transition and failRecord restores it.
        transition = new LayoutTransition();
        transition.setDuration(60);
        transition.setAnimator(2, null);
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, transition.getAnimator(LayoutTransition.CHANGE_APPEARING));
        transition.setAnimator(3, null);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
        ll_btn_show.setLayoutTransition(transition);
        ll_camerapage_changeflash = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_changeflash);
        ll_camerapage_changeCamerId = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_changeCamerId);
        ll_camerapage_toQRcode = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_toQRcode);
        ll_camerapage_tietu = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_tietu);

        mBtnToContacts = (ImageView) view.findViewById(R.id.btn_camerapage_toMyContactsPage);
        mBtnToContacts.setOnTouchListener(mBtnOnTouchListener);

        mBtnChangeCamerId = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_changeCamerId);
        mBtnChangeCamerId.setOnTouchListener(mBtnOnTouchListener);
        mBtnChangeflash = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_changeflash);
        // The saved flash mode replaces the static default before the icon is drawn and before the
        // camera is opened with it below.
        String flashMode = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAFLASH);
        if (!TextUtils.isEmpty(flashMode)) {
            currentFlashMode = flashMode;
        }
        changeFlashIcon();
        mBtnChangeflash.setOnTouchListener(mBtnOnTouchListener);
        mBtnQRcode = (ImageView) viewbottom.findViewById(R.id.btn_camerapage_toQRcode);
        mBtnQRcode.setOnTouchListener(mBtnOnTouchListener);
        rl_destroy_time_flow = (RelativeLayout) view.findViewById(R.id.rl_destroy_time_flow);
        rl_destroy_time = (RelativeLayout) viewbottom.findViewById(R.id.rl_destroy_time);
        textChatLayout = (RelativeLayout) view.findViewById(R.id.rLayout_camerapage_textChatLayout);
        textChatLayout.setVisibility(View.INVISIBLE);
        mEtInput = (DecorateEditext) textChatLayout.findViewById(R.id.et_message_input);
        mEtInput.setResParser(mDecorateParser);
        // Decorations are sized at 120 here and in SetData's draft restore, and input is capped at
        // 140.
        mEtInput.setDecorateSize(120);
        mEtInput.setMaxSize(140);
        mIvDestroy = (ImageView) viewbottom.findViewById(R.id.iv_destroy);
        mIvDestroy.setOnTouchListener(mBtnOnTouchListener);

        mTvDestroyTime = (TextView) viewbottom.findViewById(R.id.iv_destroy_time);
        mTvDestroyTime.setGravity(Gravity.CENTER);
        mTvDestroyTime.setPadding(ShareData.PxToDpi_xhdpi(35), ShareData.PxToDpi_xhdpi(8), 0, 0);


        mIvSend = (ImageView) viewbottom.findViewById(R.id.iv_send);
        mIvSend.setOnTouchListener(mBtnOnTouchListener);
        rl_btn_texture = (RelativeLayout) viewbottom.findViewById(R.id.rl_btn_texture);
        mBtnTexture = (ImageView) viewbottom.findViewById(R.id.btn_texture);

        mBtnTexture.setOnTouchListener(mBtnOnTouchListener);
        mNewFaceBadgeV = (ImageView) viewbottom.findViewById(R.id.iv_new_faceVideoRes);
        mBtnTieTu = (ImageView) viewbottom.findViewById(R.id.btn_camerapage_tietu);
        mBtnTieTu.setOnTouchListener(mBtnOnTouchListener);

        mRl_action_view = viewbottom.findViewById(R.id.rl_action_view);
        mRl_flow_view = textChatLayout.findViewById(R.id.rl_flow_view);
        mIvSendFlow = (ImageView) textChatLayout.findViewById(R.id.iv_send_flow);
        mIvSendFlow.setOnTouchListener(mBtnOnTouchListener);
        mTvDestroyTimeFlow = (TextView) mRl_flow_view.findViewById(R.id.iv_destroy_time_flow);
        mTvDestroyTimeFlow.setGravity(Gravity.CENTER);
        mTvDestroyTimeFlow.setPadding(ShareData.PxToDpi_xhdpi(40), 0, 0, 0);
        mIvDestroyFlow = (ImageView) mRl_flow_view.findViewById(R.id.iv_destroy_flow);
        mIvDestroyFlow.setOnTouchListener(mBtnOnTouchListener);
        rl_bottom_view = (RelativeLayout) viewbottom.findViewById(R.id.rl_bottom_view);
        mIvAlbum = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_album);
        mIvAlbum.setOnTouchListener(mBtnOnTouchListener);
        mBtnToMsgList = (ImageView) view.findViewById(R.id.btn_toMessagePage);
        mBtnToMsgList.setOnTouchListener(mBtnOnTouchListener);
        mBadgeView = new BadgeView(mContext, mBtnToMsgList);
        mBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        mBadgeView.setGravity(Gravity.CENTER);

        mTvReplyName = (TextView) view.findViewById(R.id.tv_reply_name);
        // Draws the unread badge once at start-up. Later updates come from
        // MsgReceiveBroadcastReceiver.
        showMsgBadgeTip();

        mNoticeBadgeView = new BadgeView(mContext, mBtnToContacts);
        mNoticeBadgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
        mNoticeBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        mNoticeBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_view_bg));
        mNoticeBadgeView.setGravity(Gravity.CENTER);
        // Asks for pending friend notices now. The callback fills the second badge when the answer
        // arrives.
        getAddFriendNotice();

        rl_Camera = (RelativeLayout) view.findViewById(R.id.rl_Camera);
        // FIRSTTOCAMERA counts visits to pick one first-run hint. Empty shows the tap/long-press
        // hint and stores 2. A value of 2 shows the long-press hint once, 4 shows the swipe hint
        // once, and every value is then stored plus one. For example, 2 becomes 3, then 4, which
        // shows the swipe hint, then 5.
        String isClickFirstToCamera = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTOCAMERA);
        if (TextUtils.isEmpty(isClickFirstToCamera)) {
            if (warnDialog != null) {
                warnDialog.dismiss();
                warnDialog = null;
            }
            warnDialog = new WarnDialog(mContext, "点击拍照/长按录像", R.drawable.ic_warn_1, 0, -1, 0, ShareData.PxToDpi_xhdpi(285), 1, 0);
            warnDialog.show();
            FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCAMERA, "2");
        } else {
            int number = Integer.parseInt(isClickFirstToCamera);
            if (number == 2) {
                String isFirstOnClongClick = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTONLONGCLCCAMERA);
                if (isFirstOnClongClick == null) {
                    if (warnDialog != null) {
                        warnDialog.dismiss();
                        warnDialog = null;
                    }
                    warnDialog = new WarnDialog(mContext, "长按屏幕左右滑动试试", R.drawable.ic_warn_0, 0, ShareData.PxToDpi_xhdpi(534), 0, 0, 1, 0);
                    warnDialog.show();
                    FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTONLONGCLCCAMERA, "1");
                }
            }
            if (number == 4) {
                String isFirstToChangePage = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE);
                if (isFirstToChangePage == null) {
                    if (warnDialog != null) {
                        warnDialog.dismiss();
                        warnDialog = null;
                    }
                    warnDialog = new WarnDialog(mContext, "上下左右滑动快速切换菜单", R.drawable.ic_warn_0, 0, ShareData.PxToDpi_xhdpi(534), 0, 0, 1, 0);
                    warnDialog.show();
                    FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE, "1");
                }
            }
            FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCAMERA, number + 1 + "");
        }
        FCSystemMgr.Save(mContext);
        // Camera-view gestures start only after the hints are set up. startVideoRecord moves this
        // listener to the bottom layer during a recording.
        rl_Camera.setOnTouchListener(mCameraOnTouchListener);

        rl_select_filter = (RelativeLayout) view.findViewById(R.id.rl_select_filter);
        filterGalleryView = (FilterGalleryView) view.findViewById(R.id.filterGalleryView);
        mImgList = new ArrayList<ImgStatusBean>();
        // Seven filter names, ids 0 to 6, in the same order that changeColorFilter receives
        // positions.
        for (int i = 0; i < 7; i++) {
            ImgStatusBean imgStatusBean = new ImgStatusBean(getfilterName(i));
            mImgList.add(imgStatusBean);
        }
        mFilterGalleryViewAdapter = new FilterGalleryViewAdapter(mContext, mImgList);
        filterGalleryView.setAdapter(mFilterGalleryViewAdapter);
        // The saved filter id chooses both the gallery selection and, through the 500 ms post
        // below, the renderer's filter.
        String filterId = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAFILTER);
        if (!TextUtils.isEmpty(filterId)) {
            mCurrentColorFilterId = Integer.parseInt(filterId);
        }
        filterGalleryView.setSelection(mCurrentColorFilterId);
        // Every touch stamps fliterSelectTime. 2050 ms after a lift, the gallery is hidden if no
        // touch came in the last 2000 ms. For example, a lift at 0 and another touch at 500 leave
        // 1550 ms of idle time when the first post runs, so the gallery stays and the second
        // lift's post decides.
        filterGalleryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fliterSelectTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        fliterSelectTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        fliterSelectTime = System.currentTimeMillis();
                        mCameraPageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - fliterSelectTime > 2000) {
                                    if (rl_select_filter != null && rl_select_filter.getVisibility() == View.VISIBLE) {
                                        rl_select_filter.setVisibility(View.GONE);
                                        onLongClickRl_Camera = false;
                                    }
                                }
                            }
                        }, 2050);
                        break;
                }
                return false;
            }
        });
        // A selection updates the highlight and the saved id immediately. The renderer change is
        // queued to the GL thread.
        filterGalleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                mFilterGalleryViewAdapter.setmSelect(position);
                mCurrentColorFilterId = position;
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCameraGLSurfaceView.getRenderer().changeColorFilter(position);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The saved frame-rate code goes back into the static encoder rate before the picker draws
        // its label from it.
        String rateId = FCSystemMgr.GetTagValue(mContext, FCTags.RECORDRATE);
        if (!TextUtils.isEmpty(rateId)) {
            MediaVideoEncoder.mframeRate = Integer.parseInt(rateId);
        }
        rl_frame_rate_select = (RelativeLayout) view.findViewById(R.id.rl_frame_rate_select);
        tv_frame_rate = (TextView) view.findViewById(R.id.tv_frame_rate);
        ll_frame_rate_select = (LinearLayout) view.findViewById(R.id.ll_frame_rate_select);
        LinearLayout.LayoutParams LL_WRAP_PARENT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        circleRateView = new CircleRateView(mContext);
        ll_frame_rate_select.addView(circleRateView, LL_WRAP_PARENT);
        circleRateView.setOnTouchListener(mSelectFrameRateOnTouchListener);

        rl_circle_rate = (RelativeLayout) view.findViewById(R.id.rl_circle_rate);
        rl_circle_rate.setOnTouchListener(mCircleRateOnTouchListener);
        tv_circle_rate = (TextView) view.findViewById(R.id.tv_circle_rate);
        tv_frame_rate.setText(circleRateView.getmText());
        tv_circle_rate.setText(circleRateView.getmText());
        // Centres the picker vertically and then moves it up by 37 units. The small circle is
        // placed at this offset plus the big circle's current y, the same spot that
        // mSelectFrameRateOnTouchListener and closeChange_frame_rate use.
        topMargin = mViewHeight / 2 - circleRateView.mH / 2 - ShareData.PxToDpi_xhdpi(37);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_circle_rate.getLayoutParams();
        params.width = ShareData.PxToDpi_xhdpi(74);
        params.height = ShareData.PxToDpi_xhdpi(74);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin + circleRateView.getmBigCircleY();
        rl_circle_rate.setLayoutParams(params);
        boolean beautyEnable = false;
        String isBeautify = FCTagMgr.GetTagValue(mContext, FCTags.BEAUTIFY);
        // Beauty is on unless the stored tag is non-empty and not "1". An absent tag therefore
        // means beauty on.
        if (!TextUtils.isEmpty(isBeautify) && !isBeautify.equals("1")) {
            beautyEnable = false;
        } else {
            beautyEnable = true;
        }

        mCameraGLSurfaceView = (CameraGLSurfaceView) view.findViewById(R.id.gLSurfaceView);
        // Frame control for the room stream over the GL view, built with 480 and 640 before any
        // room exists. mOnControlListener is attached only when a room is entered.
        mGlViewFrameControl = new GlViewFrameControl(mCameraGLSurfaceView, 480, 640);
        mCameraBtn = (CheckBox) viewbottom.findViewById(R.id.click_bottom_camera);
        // The camera and mic toggles are usable only after onEnterRoomComplete enables them.
        mCameraBtn.setEnabled(false);
        mMicBtn = (CheckBox) viewbottom.findViewById(R.id.click_bottom_mic);
        mMicBtn.setEnabled(false);
        mCameraBtn.setOnClickListener(this);
        mMicBtn.setOnClickListener(this);
        final boolean finalBeautyEnable = beautyEnable;
        // Renderer set-up runs on the GL thread. Registering the page as capture listener is what
        // makes onCaptureFrame receive photos.
        mCameraGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCameraGLSurfaceView.getRenderer().resetFilterData();
                mCameraGLSurfaceView.getRenderer().setBeautyEnable(finalBeautyEnable);
                mCameraGLSurfaceView.getRenderer().setOnCaptureFrameListener(CameraPage.this);

            }
        });
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) mCameraGLSurfaceView.getLayoutParams();
        if (rParams != null) {
            rParams.width = mViewWidth;
            rParams.height = mViewHeight;
            mCameraGLSurfaceView.setLayoutParams(rParams);
        }

        // Restores the image-mode camera id. The flash control is hidden for id 1.
        String cameraId = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAID);
        if (!TextUtils.isEmpty(cameraId)) {
            mCurrentIMGCameraId = Integer.parseInt(cameraId);
        }

        if (mCurrentIMGCameraId == 1) {
            ll_camerapage_changeflash.setVisibility(View.GONE);
        } else {
            ll_camerapage_changeflash.setVisibility(View.VISIBLE);
        }

        mCameraWrapper = mCameraGLSurfaceView.getCamera();
        // The third preview-size argument is 0 for camera 0 and 4 otherwise. changeCameraId uses
        // the same pair, but picks 4 only when the view is also wider than 540.
        if (mCurrentIMGCameraId == 0) {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
        } else {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 4);
        }
        mCameraWrapper.setPreviewOrientation(mPreviewDegree);
        mCameraWrapper.setCameraAllCallback(CameraPage.this);
        // The callbacks are attached before openCamera so that early preview frames and errors
        // reach this page.
        mCameraWrapper.openCamera(mCurrentIMGCameraId);
        mCameraWrapper.setAutoLoopFocus(false);
        mCameraWrapper.setFlashMode(currentFlashMode);
        mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);
        // Filters are re-applied 500 ms after opening, and the same delay is used by every resume
        // path, giving the renderer time to exist before its state is set.
        mCameraPageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                        mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                        if (shapeId != 0 && mosaicId != 0x0) {
                            mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                        }
                    }
                });
            }
        }, 500);
        if (mKeyBoardMgr != null) {
            mKeyBoardMgr.ClearAll();
            mKeyBoardMgr = null;
        }
        // Bound to the main activity and this view. The callbacks swap the bottom action bar for
        // the floating one while the keyboard is up in text mode.
        mKeyBoardMgr = new KeyboardMgr(MainActivity.main, view, new KeyboardMgr.Callback() {
            @Override
            public void OnShowKeyboard(KeyboardMgr mgr) {
                // Keyboard changes matter only in CHAT_MODE_TEXT. A reported height of 200 or less is
                // not treated as a shown keyboard.
                if (mCurrentChatMode == CHAT_MODE_TEXT) {
                    if (mgr.GetKeyboardHeight() > 200) {
                        if (mRl_action_view != null && mRl_action_view.getVisibility() != View.GONE) {
                            mRl_action_view.setVisibility(View.GONE);
                            if (mTvDestroyTime.getVisibility() != View.GONE) {
                                mTvDestroyTime.setVisibility(View.GONE);
                            }
                        }
                        // The floating bar shows the expiry label only when an expiry is set,
                        // copying the current label text.
                        if (mRl_flow_view != null && mRl_flow_view.getVisibility() != View.VISIBLE) {
                            mRl_flow_view.setVisibility(View.VISIBLE);
                            if (mMsgExpireIn != 0) {
                                if (mTvDestroyTimeFlow.getVisibility() == View.GONE) {
                                    mTvDestroyTimeFlow.setVisibility(View.VISIBLE);
                                }
                                mTvDestroyTimeFlow.setText(mSelPosStr);
                            }
                        }
                    }
                }
            }

            @Override
            public void OnHideKeyboard(KeyboardMgr mgr) {
                // Hiding the keyboard restores the bottom action bar and its label and hides the
                // floating bar.
                if (mCurrentChatMode == CHAT_MODE_TEXT) {
                    if (mRl_action_view != null && mRl_action_view.getVisibility() != View.VISIBLE) {
                        mRl_action_view.setVisibility(View.VISIBLE);
                        if (mMsgExpireIn != 0) {
                            if (mTvDestroyTime.getVisibility() == View.GONE) {
                                mTvDestroyTime.setVisibility(View.VISIBLE);
                            }
                            mTvDestroyTime.setText(mSelPosStr);
                        }
                    }
                    if (mRl_flow_view != null && mRl_flow_view.getVisibility() != View.GONE) {
                        mRl_flow_view.setVisibility(View.GONE);
                        mTvDestroyTimeFlow.setVisibility(View.GONE);
                    }

                }
            }
        });

        sendText = (ImageView) viewbottom.findViewById(R.id.sendTextBtn);
        sendText.setOnTouchListener(mBtnOnTouchListener);

        takePictureBtn = (ImageView) viewbottom.findViewById(R.id.takepicture);
        RelativeLayout.LayoutParams rlParams1 = (RelativeLayout.LayoutParams) takePictureBtn.getLayoutParams();
        rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams1.width = ShareData.PxToDpi_xhdpi(162);
        rlParams.height = ShareData.PxToDpi_xhdpi(162);
        takePictureBtn.setPadding(0, 0, 0, ShareData.PxToDpi_xhdpi(15));
        rlParams1.setMargins(ShareData.PxToDpi_xhdpi(17), ShareData.PxToDpi_xhdpi(17), ShareData.PxToDpi_xhdpi(17), 0);
        takePictureBtn.setLayoutParams(rlParams1);
        RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) ((RelativeLayout) takePictureBtn.getParent()).getLayoutParams();
        rlParams2.bottomMargin = ShareData.PxToDpi_xhdpi(113);
        ((RelativeLayout) takePictureBtn.getParent()).setLayoutParams(rlParams2);
        // While the rate picker is open, every touch is swallowed by returning true. Otherwise it
        // returns false so the long-click listener below still fires. UP from the owning press
        // either ends a recording or takes a photo, then frees the lock.
        takePictureBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (isSelectFrameRate) {
                    flag = true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mCurrentClickBtnId == 0x0) {
                                mCurrentClickBtnId = v.getId();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mCurrentClickBtnId == v.getId()) {
                                if (onLongClicktakePictureBtn) {
                                    toLongClickTakePicABtnUP();
                                    onLongClicktakePictureBtn = false;
                                } else {
                                    toClickTakePicABtn();
                                }
                                mCurrentClickBtnId = 0x0;
                            }
                            break;
                    }
                }
                return flag;
            }
        });
        // The long click starts recording only when this button owns the press. Returning true
        // keeps the lift from also being handled as a click.
        takePictureBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCurrentClickBtnId == R.id.takepicture) {
                    if (!isSelectFrameRate) {
                        toLongClickTakePicABtn();
                    }
                }
                return true;
            }
        });

        bottom_rl = (RelativeLayout) viewbottom.findViewById(R.id.bottom_rl);
        // 0xffffff has alpha 0, so the bar background is fully transparent.
        bottom_rl.setBackgroundColor(0xffffff);
        click_more = (CheckBox) viewbottom.findViewById(R.id.click_more);
        click_more.setOnClickListener(this);
        // The room options toggle stays hidden and disabled until onEnterRoomComplete.
        click_more.setVisibility(View.INVISIBLE);
        click_more.setEnabled(false);
        rl_cameraAndmicStatus = (RelativeLayout) view.findViewById(R.id.cameraAndmicStatus);
        cameraStatus = (ImageView) rl_cameraAndmicStatus.findViewById(R.id.closeCamerastatus);
        micStatus = (ImageView) rl_cameraAndmicStatus.findViewById(R.id.closeMicstatus);

        invateBtn = (Button) viewbottom.findViewById(R.id.invateBtn);
        invateBtn.setOnClickListener(this);

        tab_menu = (LinearLayout) root_rl.findViewById(R.id.ll_camerapage_tab);

        toastView = (ToastView) view.findViewById(R.id.toastView);
        toastView.setVisibility(View.GONE);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.tencentview_container);
        mTencentll = new LinearLayout(mContext);
        // The member strip takes the height left under a 3:4 preview. For example, on a 1080x1920
        // screen 1920 - 1080*4/3 = 480.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getScreenH() - ShareData.getScreenW() * 4 / 3);
        mTencentll.setLayoutParams(param);
        mTencentll.setOrientation(LinearLayout.HORIZONTAL);
        relativeLayout.addView(mTencentll);
    }

    /**
     * More than 99 shows "99+" on the wide background, 10 to 99 uses the wide background, and 1 to
     * 9 the round one. With no count but index 1 positive, only a small dot shows. With neither,
     * the badge is left as it was.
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
        // In a room, leaving for text mode is replaced by the exit dialog. Outside a room, text
        // mode pauses the camera surface and hides capture controls. The badges' visibility is
        // saved to Util.isShow and Util.isShow2 so image mode can restore it.
        if(inRoom){
            showExitingDialog();
        }else{
            if(mCurrentChatMode != CHAT_MODE_TEXT){
                // The shake sensor is unregistered while text is shown; toImgMode and toVedioMode
                // register it again when shake mode is on.
                if(showYaoyiyao){
                    mStickersAdapter2.unregisterSensorManagerAndListener();
                }
                closeYaoYiYao();
                Util.isShow = mBadgeView.isShown();
                if(Util.isShow){
                    mBadgeView.hide();
                }
                Util.isShow2 = mNoticeBadgeView.isShown();
                if(Util.isShow2){
                    mNoticeBadgeView.hide();
                }
                // The GL surface is paused while the camera is hidden. Only leaving CHAT_MODE_TEXT through
                // toImgMode or toVedioMode calls onResume again.
                mCameraGLSurfaceView.onPause();
                sendText.setVisibility(View.INVISIBLE);
                takePictureBtn.setVisibility(INVISIBLE);
                mEtInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested before the soft keyboard is asked for, since the input
                // manager shows it for the focused view.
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
                // The mode changes only after the layout is set, so callbacks triggered above
                // still see the previous mode.
                mCurrentChatMode = CHAT_MODE_TEXT;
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
            ll_camerapage_changeflash.setVisibility(View.GONE);
        }
    }

    //转换到图片聊天模式
    private void toImgMode(){
        // Restores the badges hidden by text mode or recording. Leaving text mode resumes the GL
        // view and reopens the camera 500 ms later. Leaving video mode restores the image-mode
        // controls and reopens the camera only when the two modes use different ids.
        if(inRoom){
            showExitingDialog();
        }else{
            if(Util.isShow2){
                mNoticeBadgeView.show();
            }
            if(Util.isShow){
                mBadgeView.show();
            }
            if(mCurrentChatMode != CHAT_MODE_IMG){
                if(mCurrentChatMode==CHAT_MODE_TEXT){
                    if(showYaoyiyao){//选择过表情时重新注册传感器监听
                        mStickersAdapter2.setregisterSensorManagerAndListener();
                    }
                    if(mCurrentIMGCameraId == 0){
                        ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                    }
                    sendText.setVisibility(View.VISIBLE);
                    takePictureBtn.setVisibility(VISIBLE);
                    mCameraGLSurfaceView.onResume();
                    // The camera is reopened after a delay because the GL surface has just
                    // resumed; the filters are then queued after the reopen.
                    mCameraPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeCameraId(mCurrentIMGCameraId);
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
                if(mCurrentChatMode == CHAT_MODE_VEDIO){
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
                    // With the same id in both modes, the camera is not reopened, and only the
                    // image-mode flash setting is put back.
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
                mCurrentChatMode = CHAT_MODE_IMG;
            }
        }
    }

    //点击拍照按钮时调用
    private void toClickTakePicABtn() {
        // Does nothing while a capture or page jump is pending (isReturnAllEven), so repeated taps
        // cannot queue several photos.
        if(!isReturnAllEven){
            takePic();
            StatService.onEvent(mContext, "" + getResources().getInteger(R.integer.拍摄_拍照),
                    "" + getResources().getString(R.string.拍摄_拍照));
            TongJi2.AddCountByRes(mContext, R.integer.拍摄_拍照);
        }
    }

    //开始录制
    private void toLongClickTakePicABtn() {
        // The recording flag is set before the storage and camera checks, so a press that fails
        // these checks still leaves onLongClicktakePictureBtn true until release or failRecord.
        if(!isOkAPI){
            ToastUtils.showToast(mContext,"抱歉，暂不支持安卓4.3以下的系统");
        }else{
            onLongClicktakePictureBtn = true;
            // Recording starts only when the free-space value divided by 1024 is at least 30.
            if (FileUtil.getSDFreeMemory() / 1024L >= 30L) {//开始编码之前获取内存
                // isCanTakePicEnable turns true on the first preview frame, so a long press before
                // the camera delivers data only shows an error.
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
                    // The badge state is saved before hiding so failRecord and toImgMode can put
                    // back exactly what was visible.
                    if(Util.isShow){
                        mBadgeView.hide();
                    }
                    Util.isShow2 = mNoticeBadgeView.isShown();
                    if(Util.isShow2){
                        mNoticeBadgeView.hide();
                    }
                    // The two bars grow outwards from the centre: the left one is rotated 180
                    // degrees so it fills leftwards.
                    horizontalProgressBar_left.setVisibility(VISIBLE);
                    horizontalProgressBar_left.setRotation(180);
                    horizontalProgressBar_right.setVisibility(VISIBLE);
                    //开始长按拍摄录像，最长6秒
                    long time = 6000L;
                    // The progress timer gets the 6000 ms limit plus 500, a 10 ms tick and the two
                    // bars it animates.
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
        // A release before the limit counts the under-six-seconds statistic and then goes through
        // the same stopVideoRecord path as the limit broadcast.
        StatService.onEvent(mContext, ""+getResources().getInteger(R.integer.拍摄_录像_未达6秒上限),
                ""+getResources().getString(R.string.拍摄_录像_未达6秒上限));
        TongJi2.AddCountByRes(mContext,R.integer.拍摄_录像_未达6秒上限);
            stopVideoRecord();
    }

    //转换到视频聊天模式
    private void toVedioMode() {
        // Entering video mode shows a one-time hint and adjusts the reply controls. From text it
        // resumes the camera. From image it forces the video id to 1 and hides the flash. The
        // torch is always off on entry.
        if(!isOkAPI){
            ToastUtils.showToast(mContext,"抱歉，暂不支持安卓4.3以下的系统");
        } else{
            if(mCurrentChatMode!=CHAT_MODE_VEDIO){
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
                if(mCurrentChatMode==CHAT_MODE_TEXT){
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
                // Coming from image mode always selects camera 1. The camera is reopened only when
                // image mode was not already on 1.
                if(mCurrentChatMode==CHAT_MODE_IMG){
                    mCurrentVIDEOCameraId = 1;
                    ll_camerapage_changeflash.setVisibility(View.GONE);
                    if (mCurrentIMGCameraId != 1) {
                        changeCameraId(mCurrentVIDEOCameraId);
                    }
                }
                if (mCurrentVIDEOCameraId == 0) {
                    ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                }
                // Video mode starts with the flash off whatever currentFlashMode holds. Only
                // changeFlashMode's torch toggle turns it on.
                mBtnChangeflash.setBackgroundResource(R.mipmap.ic_flash_close);
                mCameraWrapper.setFlashMode("off");
                ll_camerapage_toQRcode.setVisibility(GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                tv_frame_rate.setVisibility(View.GONE);
                rl_frame_rate_select.setVisibility(INVISIBLE);
                rl_circle_rate.setVisibility(View.GONE);
                mIvAlbum.setVisibility(View.GONE);
                rl_btn_texture.setVisibility(VISIBLE);
                mCurrentChatMode = CHAT_MODE_VEDIO;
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
        // Stops any running muxer first, so the permission check never runs under an active
        // recording. The flg argument does not change the behaviour.
        stopMediaMuxerWrapper();
        isRecordVoiceEnable = RecordVoiceUtils.isRecordVoiceEnable(); //检测是否打开麦克风权限
        if (!isRecordVoiceEnable) {
            ToastUtils.showToast(mContext," 未打开麦克风权限，视频无声音哦 ");
        }
    }
    /**
     * Maps the sticker's action to its prompt text, with an unknown action giving an empty text.
     * State 1 makes the next tracked frame with a face play the prompt.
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

        //===================界面显示相关===================================================
        private void setFaceTipANIM() {
                // A 1 s fade-in and a 1 s fade-out starting at 3000 ms, so the prompt is gone
                // after 4 s. The end sets state 2, so it is not replayed until a new selection
                // calls showFaceTip.
                tv_face_tip.clearAnimation();
                tv_face_tip.setText(faceTip);
                tv_face_tip.setVisibility(View.VISIBLE);
                AnimationSet animationSet = new AnimationSet(true);

                AlphaAnimation aAnima = new AlphaAnimation(0, 1);
                aAnima.setDuration(1000);
                animationSet.addAnimation(aAnima);

                AlphaAnimation aAnima2 = new AlphaAnimation(1, 0);
                aAnima2.setDuration(1000);
                aAnima2.setStartOffset(3000);
                animationSet.addAnimation(aAnima2);

                tv_face_tip.startAnimation(animationSet);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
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
                // Ignored while already recording. The camera-view listener moves to the bottom
                // layer during the recording so drags there still reach the gesture detector.
                if (!mIsRecording) {
                        rl_Camera.setOnTouchListener(null);//使滑动rl_Camera无效
                        root_rl_bottom.setOnTouchListener(mCameraOnTouchListener);//使滑动root_rl_bottom有效
                        try {
                                // A muxer is created only when none exists. Its file goes into the
                                // hidden cache video folder under a time-based name.
                                if (mMediaMuxerWrapper == null)
                                {
                                        mfileDir = Constant.PATH_SD + "/JianXun/cache/.video";
                                        mfileName = System.currentTimeMillis() + "_unedit.mp4";
                                        mMediaMuxerWrapper = new MediaMuxerWrapper(mfileDir, mfileName);
                                }
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                        // The video encoder is built at 540x960 against the muxer. Sound is added
                        // only at the normal rate 1 and with microphone permission, since
                        // changed-speed video has no matching audio.
                        new MediaVideoEncoder(mMediaMuxerWrapper, null, 540, 960);
                        //仅原速录制时录制声音
                        if (MediaVideoEncoder.mframeRate == 1&&isRecordVoiceEnable){
                                new MediaAudioEncoder(mMediaMuxerWrapper, null);
                        }
                        // The renderer gets the muxer on the GL thread and starts writing frames
                        // to it from the next drawn frame.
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

        /**
         * Does nothing unless the muxer is recording. It drops the reference so the next recording
         * or call builds a new one, and clears the renderer's copy on the GL thread.
         */
        private void stopMediaMuxerWrapper()
        {
                if (mMediaMuxerWrapper != null && mMediaMuxerWrapper.isRecording()) {
                        mMediaMuxerWrapper.stopRecording();
                        mMediaMuxerWrapper = null;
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
                // Only an active recording is stopped. It counts the material statistics, cancels
                // the progress timer and hides the bars, then finishes the file and removes the
                // button-row transition so the next layout change does not animate.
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
                        ll_btn_show.setLayoutTransition(null);//取消按钮布局动画
                        // Clips longer than 1000 ms go to the edit page after 500 ms. Shorter ones
                        // show a toast, are deleted and restore the UI through failRecord.
                        if ((System.currentTimeMillis() - videoRecoderTime) > 1000) {//大于1秒可以保存，小等于一秒的话要提示。
                                mBtnChangeCamerId.setVisibility(View.GONE);
                                takePictureBtn.setVisibility(View.GONE);
                                // The delay gives the muxer time to finish the file before its
                                // path is handed to the edit page.
                                mCameraPageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                String msg_tag = "normal";
                                                if (isMosaic) {//马赛克
                                                        msg_tag = "mosaic_tag";
                                                }
                                                if (showYaoyiyao) {//摇一摇
                                                        msg_tag = "shake_tag";
                                                }
                                                // mParames is cleared here, so the edit page gets
                                                // only the video message, peer, tag and official
                                                // flag. The shake tag overrides the mosaic tag.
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
                // Returns the page to the idle capture layout after a short, failed or interrupted
                // recording. It frees the press lock, restores the touch listeners, the strip and
                // the controls, and deletes the partial file.
                mCurrentClickBtnId = 0;
                rl_Camera.setOnTouchListener(mCameraOnTouchListener);//使滑动rl_Camera有效
                root_rl_bottom.setOnTouchListener(null);//使滑动root_rl_bottom无效
                takePictureBtn.clearAnimation();
                mAutoCoverFlow.clearAnimation();
                mAutoCoverFlow.setVisibility(View.VISIBLE);
                iv_materialID_select_close.clearAnimation();
                iv_materialID_select_close.setVisibility(View.VISIBLE);
                mBtnToContacts.setVisibility(View.VISIBLE);
                if (mCurrentIMGCameraId == 0) {
                        ll_camerapage_changeflash.setVisibility(View.VISIBLE);
                }
                ll_camerapage_toQRcode.setVisibility(View.VISIBLE);
                mBtnToMsgList.setVisibility(View.VISIBLE);
                rl_circle_rate.setVisibility(View.VISIBLE);
                mIvAlbum.setVisibility(View.VISIBLE);
                rl_btn_texture.setVisibility(View.VISIBLE);
                sendText.setVisibility(View.VISIBLE);
                if (Util.isShow2) {//显示新消息提示
                        mNoticeBadgeView.show();
                }
                if (Util.isShow) {//显示检测通知
                        mBadgeView.show();
                }
                myPrgBarCountDownTimer.cancel();
                horizontalProgressBar_left.setProgress(0);
                horizontalProgressBar_right.setProgress(0);
                // The file is deleted by the same directory and name the recording used. Nothing
                // is deleted when no recording created those fields.
                File file = new File(mfileDir + "/" + mfileName);
                if (file.exists()) {
                        file.delete();
                }
                // Restores the button-row transition that stopVideoRecord removed, and clears the
                // recording flag last.
                ll_btn_show.setLayoutTransition(transition);
                onLongClicktakePictureBtn = false;
        }


        //-----------------------------------摇一摇--------------------------------------

        //开始摇一摇动画，按repeatCount重复
        private void starYaoYiYao() {
                // Chains itself through onAnimationEnd until repeatCount reaches 0. For example, 3
                // means the animation runs three times and then the overlay hides.
                AnimationUtils.YoYiYaoANIM(iv_show_yaoyiyao, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                isYaoYiYaoShowANMingng = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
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
                // Stops the animation immediately without touching repeatCount; a later
                // starYaoYiYao call sets repeatCount again before starting.
                iv_show_yaoyiyao.clearAnimation();
                isYaoYiYaoShowANMingng = false;
                rl_show_yaoyiyao.setVisibility(View.GONE);
        }

        //----------------------------------滑动圆---------------------------------------------
        private void removeCircleView() {
                // Removes only the ring view referenced now. A ring replaced before its fade ends
                // is no longer referenced here; its own fade-end callback calls this method again,
                // which removes the current ring instead.
                if (myCircleImageView != null) {
                        rl_Camera.removeView(myCircleImageView);
                }
        }

        //移动控件的方法
        private void moveViewWithFinger(View view, int x, int y) {
                // Moves a view by rewriting its RelativeLayout margins. The view's parent must
                // therefore be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                view.setLayoutParams(params);
        }

        //---------------------------------------录制倍率统计-------------------------------------------
        public void tongjiFrameRateSelect() {
                if (MediaVideoEncoder.mframeRate == -4) {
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
                // Text mode shows the back arrow and sticker entry and hides the camera switch,
                // flash, QR code and message list.
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                ll_camerapage_changeflash.setVisibility(View.GONE);
                ll_camerapage_changeCamerId.setVisibility(View.GONE);
                ll_camerapage_toQRcode.setVisibility(View.GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                ll_camerapage_tietu.setVisibility(View.VISIBLE);
        }

        /**
         * Reply mode replaces the QR code and message list with the back arrow and a label naming
         * the person.
         */
        private void replyImg() {
                ll_camerapage_toQRcode.setVisibility(View.GONE);
                mBtnToMsgList.setVisibility(View.GONE);
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                mTvReplyName.setVisibility(View.VISIBLE);
                if (mIsReplyFromMsgList) {
                        mTvReplyName.setText("回复" + mNickName);
                } else {
                        mTvReplyName.setText("与" + mNickName + "聊天");
                }
        }

        private void replyVideo() {
                mBtnToContacts.setVisibility(View.VISIBLE);
                mBtnToContacts.setImageResource(R.mipmap.ic_back_pic_edit);
                mBtnToContacts.getLayoutParams().height = ShareData.PxToDpi_xhdpi(66);
                mBtnToContacts.getLayoutParams().width = ShareData.PxToDpi_xhdpi(66);
        }

        /**
         * Reads navigation parameters and restores the draft. It loads stickers and handles a
         * deep-link search. Each call registers a new resource receiver, and onClose unregisters
         * the one stored last.
         */
        @Override
        public void SetData(HashMap<String, Object> params) {
                //广播接收器的注册
                initVideoFacesBroadcastReceiver();

                if (params != null) {
                        // A peer id means a one-to-one conversation. It decides whether the draft
                        // is read per peer and whether the reply controls appear.
                        if (params.containsKey("peer")) {//返回看看是否是单聊
                                mPeer = (String) params.get("peer");
                                Log.d("6757",mPeer );
                                Log.d("6757",Util.user_id );
                        }
                        // A room number other than -1 starts the video-chat chain at once. The
                        // params are then cleared, so reply_from_msg_list, is_official_msg and
                        // nickname in the same call are not read.
                        if (params.containsKey("roomNum")) {//从视频通话接通返回
                                roomNum = (int) params.get("roomNum");
                                if(params.containsKey("identity")) {
                                        identity=params.get("identity").toString();
                                }
                                Log.d("123",""+roomNum);

                                if (roomNum != -1) {
                                        initAVChatManger();
                                      params.clear();
                                        toastView.setBGColor(R.color.edit_tip_blue);
                                }
                        }
                        if (params.containsKey("reply_from_msg_list")) {//消息列表回复单聊
                                mIsReplyFromMsgList = true;
                        }
                        if (params.containsKey("is_official_msg")) {//是否是官方消息
                                String isFromOfficialMsg = (String) params.get("is_official_msg");
                                if (!StrUtils.isEmpty(isFromOfficialMsg) && isFromOfficialMsg.equals("true")) {
                                        mIsOfficialMsg = true;
                                }
                        }
                        // The nickname is honoured only together with a peer. It turns on reply
                        // mode and hides both badges, which would otherwise cover the reply
                        // controls.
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

                // Outside reply mode the draft comes from one shared tag. In reply mode it comes
                // from FCEditTextMgr keyed by mPeer, the same keys saveEditingText writes.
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
                // A link with both the action and code query parameters opens the friend search
                // with code as the keyword. The intent data is then cleared so the same link is
                // not handled again on the next SetData.
                String scheme = intent.getScheme();
                Uri uri = intent.getData();
                Log.w("fromwep", "scheme:" + scheme);
                if (uri != null) {
                        String host = uri.getHost();
                        String action = uri.getQueryParameter("action");
                        String code = uri.getQueryParameter("code");//用户id
                        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(code)) {
                                Log.w("fromwep", "host:" + host);
                                Log.w("fromwep", "action:" + action);
                                Log.w("fromwep", "code" + code);
                                HashMap<String, Object> paramsCode = new HashMap<>();
                                paramsCode.put("keyword", code);
                                mSite.toSearchFriendPage(mContext, paramsCode);
                                intent.setData(null);//每次只取一次值,获取使用后，清空赋值
                        }
                }
        }
        //----------------------------------处理特效视频资源---------------------------------------------------------
        private void showHasNewResBadgeView() {//有新资源时显示红点
                // The new-resource dot follows hasNewFaceRes for the current list. The texture
                // button's handler saves the ids so the dot can clear afterwards.
                if (mNewFaceBadgeV != null) {
                        if (VidoFaceResTypeManagement.hasNewFaceRes(mContext, mVidoFaceRes)) {
                                mNewFaceBadgeV.setVisibility(View.VISIBLE);
                        } else {
                                mNewFaceBadgeV.setVisibility(View.GONE);
                        }
                }
        }

    /**
     * The renderer's filter data is reset on the GL thread. In reply mode the page also leaves
     * through the site.
     */
    @Override
    public void onBack() {
        if(mCameraGLSurfaceView!=null){
            mCameraGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCameraGLSurfaceView.getRenderer().resetFilterData();
                }
            });
        }
        if(mIsReply)
            mSite.onBack();
    }

    /**
     * Handles back, volume and camera keys. Back in a room shows the exit dialog, and in text mode
     * it returns to image mode. A reply leaves at once, and other cases need a second press within
     * 2000 ms.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            // In a room, a dialog is shown instead of leaving. CHAT_MODE_TEXT goes back to image mode.
            // Reply mode leaves at once. Otherwise a second press within 2000 ms is needed to
            // leave.
            case KeyEvent.KEYCODE_BACK:
                //加入退出的提醒
                if(!inRoom) {
                    if(mCurrentChatMode==CHAT_MODE_TEXT){
                        toImgMode();
                    }else{
                        if(mIsReply) {
                            mSite.onBack();
                        }else {
                            if (System.currentTimeMillis() - exitTime > 2000) {
                                Toast.makeText(mContext, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                                exitTime = System.currentTimeMillis();
                            }else{
                                mSite.onBack();
                            }
                        }
                    }
                }else {
                    showExitingDialog();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN :
            case KeyEvent.KEYCODE_VOLUME_UP :
            case KeyEvent.KEYCODE_CAMERA:
                // Volume and camera keys take a picture only in CHAT_MODE_IMG while no capture is
                // pending.
                if(mCurrentChatMode==CHAT_MODE_IMG && mCameraWrapper!=null && isReturnAllEven==false){
                    takePic();
                    break;
                }
                // 不能拍照时交给父类处理
            default:
                // Volume and camera keys that cannot take a photo fall through to here, so the
                // parent still gets them and, for example, changes the volume.
                flag = super.onActivityKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * The new picture rotation is also used by onPreviewFrame to choose the face-tracking
     * rotation.
     */
    @Override
    public void onScreenOrientationChanged(int orientation, int pictureDegree, float fromDegree, float toDegree) {
        mCurrentPictureDegree = pictureDegree;
        mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
    }

    /**
     * Runs for every camera frame. It marks the camera ready, works out the frame size, sends the
     * frame to the GL renderer and hands it to face tracking with a rotation derived from the
     * device orientation.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(mCameraWrapper==null){
            Log.i("bbb","空");
        }else {
            // The first frame after any open clears isOpenCameraIng, which unlocks camera
            // switching and long-press filters.
            isCanTakePicEnable = true;

            if (isOpenCameraIng) {
                isOpenCameraIng = false;
            }

            Map<Integer, Camera.Size> previewSizes = mCameraWrapper.getPreviewDataLenghts();
            if (previewSizes != null) {
                // An NV21 frame holds 1.5 bytes per pixel, so this gives the pixel count used as
                // key. For example, a 1280x720 frame is 1,382,400 bytes, and 1,382,400 / 1.5 =
                // 921,600.
                int size = (int) (data.length / 1.5f);
                Camera.Size previewSize = previewSizes.get(size);

                // Read once per open. When the looked-up size disagrees with the camera's real
                // preview size, the real size wins.
                if (realPreviewSize == null) {
                    realPreviewSize = mCameraWrapper.getCameraParameters().getPreviewSize();
                }
                if (previewSize == null) {
                    previewSize = realPreviewSize;
                } else {
                    if (realPreviewSize != null) {
                        if (previewSize.width != realPreviewSize.width || previewSize.height != realPreviewSize.height) {
                            previewSize = realPreviewSize;
                        }
                    }
                }
                if (previewSize != null) {

                    // Width becomes the longer side and height the shorter, whatever the camera
                    // reports, so the renderer and tracker always get landscape dimensions.
                    final int previewOriginWidth = previewSize.width > previewSize.height ? previewSize.width : previewSize.height;
                    final int previewOriginHeight = previewSize.width > previewSize.height ? previewSize.height : previewSize.width;
                    this.focusRatio = previewOriginHeight * 1.0f / mViewWidth;
                    final byte[] previewData = data;
                    if (mCameraGLSurfaceView != null) {

                        // The same frame array is captured into the GL event and into the tracker
                        // slot, so both read the buffer the camera delivered.
                        mCameraGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                mCameraGLSurfaceView.getRenderer().updatePreviewFrame(previewData, previewOriginWidth, previewOriginHeight);
                            }
                        });
                    }

                    //得到每张图片人脸识别所需的角度
                    int transform = (mCurrentPictureDegree - 90 + 360) % 360;
                    // transform is the picture rotation minus 90, kept in 0..359, and pass_degree
                    // is a quarter-turn count. For picture degree 90, transform is 0, so a front
                    // camera gets (360 - 90) / 90 = 3 and a back camera gets 1. For picture degree
                    // 0, transform is 270, so front gets 0 and back gets 180 / 90 = 2.
                    isFront = mCameraWrapper.isFront();

                    //传递给人脸识别的正确角度
                    int pass_degree;
                    if (isFront) {
                        //前置要用360度 值，然后除以90
                        pass_degree = (360 - (transform + 90) % 360) % 360 / 90;
                    } else {
                        pass_degree = (90 - transform + 360) % 360 / 90;
                    }
                    doDetectFace(data, previewOriginWidth, previewOriginHeight, mViewWidth, mViewHeight, pass_degree);

                }
            }
        }
    }

    /**
     * 进行人脸识别
     *
     * @param width      图片宽度
     * @param height     图片高度
     * @param outer_w    预览区域宽度
     * @param outer_h    预览区域高度
     * @param ori_degree 图片方向
     */
    private void doDetectFace(byte[] nv21, int width, int height, int outer_w, int outer_h, int ori_degree) {

        // Publishes the frame and its size and rotation for the tracker thread. It creates the
        // tracker and the thread on first use and wakes the waiting thread for each frame.
        previewdatas = nv21;
        this.oriWidth = width;
        this.oriHeight = height;
        this.mDegree = ori_degree;

        // Only frames whose length is exactly width * height * 3 / 2 (NV21) are passed on. For
        // example, 1280x720 must be 1,382,400 bytes; any other length is dropped.
        if (previewdatas == null || previewdatas.length == oriWidth * oriHeight * 3 / 2) {
            // The tracker is built once, with the rotation and camera facing of the first frame.
            // Later frames pass their own rotation and facing to track.
            if (mPocoTracker == null) {
                //640 代表record_width 可能会对速度有影响。。
                mPocoTracker = new PocoTracker(getContext(), mDegree, 640, isFront);
            }
            // Wakes the thread if it is waiting on its own Thread object, the monitor it uses in
            // wait().
            if (previewdatas != null && detectThread != null) {
                synchronized (detectThread) {
                    detectThread.notify();
                }
            }
            // Only one detection thread exists at a time. closeFaceThread drops the reference so
            // the next frame after a resume starts a new one.
            if (detectThread == null) {
                detectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread loops until exitDetect is set. When the loop ends it destroys
                        // the tracker, so resources are released on the thread that used them.
                        while (!exitDetect) {
                            if (mPocoTracker != null) {
                                // With no frame waiting, the thread blocks on its own monitor
                                // until doDetectFace or closeFaceThread notifies it.
                                if (previewdatas == null) {
                                    synchronized (Thread.currentThread()) {
                                        try {
                                            Thread.currentThread().wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    System.gc();
                                    final PocoFace pocoFace = mPocoTracker.track(previewdatas, oriWidth, oriHeight, mDegree , isFront);
                                    // Clearing the slot marks the frame as consumed. Frames
                                    // delivered during tracking overwrite the slot, so only the
                                    // newest one is tracked next.
                                    previewdatas = null;
                                    // Results are applied on the main thread because they change
                                    // views and StickersManager state.
                                    mCameraPageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // 设置人脸数据给StickersManager 进行逻辑处理
                                            StickersManager.getInstance().setFaceData(pocoFace);
                                            hasFace = pocoFace != null;

                                            // 只有在切换到素材的时候才提示人脸,并且没有在摇一摇时
                                            if (mCurrentMaterialPosition != 0 && !isMosaic && !isYaoYiYaoShowANMingng && isNeedFaceTip == 1) {
                                                // Face prompts appear only for a chosen material
                                                // (position not 0) that needs a face, is not mosaic
                                                // and is not playing the shake hint. Otherwise the
                                                // "no face" overlay is hidden.
                                                if (hasFace) {
                                                    rl_has_not_face.setVisibility(View.GONE);
                                                    if (isShowActionTip == 1) {
                                                        setFaceTipANIM();
                                                    }
                                                } else {
                                                    tv_face_tip.clearAnimation();
                                                    tv_face_tip.setVisibility(View.GONE);
                                                    rl_has_not_face.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                rl_has_not_face.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                        if (mPocoTracker != null) {
                            mPocoTracker.destroyTracker();
                            mPocoTracker = null;
                        }
                    }
                });
                detectThread.start();
            }
        }
    }



    /**
     * Counts the material statistics and locks the page with isReturnAllEven. It then asks the
     * renderer for the next frame. onCaptureFrame receives the result.
     */
    public void takePic(){
        if(!isCanTakePicEnable){
            ToastUtils.showToast(mContext,"获取摄像头数据失败！");
        }else {
            // 进行统计
            if (tjid != 0) {
                TongJi2.AddCountById("" + tjid);
            }
            if (tjidType != null) {
                TongJi2.AddCountById(tjidType);
            }

            isReturnAllEven = true;

            // Any flash mode other than off becomes the torch for the capture. onCaptureFrame
            // restores the chosen mode afterwards.
            if(!currentFlashMode.equals("off")) {
                mCameraWrapper.setFlashMode("torch");
            }

            if(currentFlashMode.equals("off")) {
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCameraGLSurfaceView.getRenderer().setOnPictureTaken(1);
                    }
                });
            }else {
                if(mCameraPageHandler!=null){
                    // With a flash, the capture request waits 300 ms so the torch is lit in the
                    // captured frame.
                    mCameraPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    mCameraGLSurfaceView.getRenderer().setOnPictureTaken(1);
                                }
                            });

                        }
                    },300);
                }
            }
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        CameraWrapper mCameraWrapper = this.mCameraWrapper;
        if (error == 200) {
            isCanTakePicEnable = false;
            if(mCameraPageHandler!=null){
                mCameraPageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext,"相机打开失败，请关闭页面重新打开！\n（或者相机权限未开启，请在系统权限管理中开启权限）");
                    }
                });
            }
        }
    }
    /**
     * 摄像视频流回调
     *
     * @param data
     * @param width
     * @param height
     */
    @Override
    public void onCaptureFrame(boolean isVideoFrame, final IntBuffer data, final int width, final int height) {
        // An empty capture only releases the lock. A real capture is turned into a bitmap and
        // flipped on the main thread, then sent to the edit page; that path leaves isReturnAllEven
        // set.
        if(data==null || width==0 || height==0){
            isReturnAllEven = false;
        }else {

            mCameraPageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Undoes the temporary torch from takePic before the page moves on.
                    mCameraWrapper.setFlashMode(currentFlashMode);
                    // The buffer is rewound because the renderer may have left its position at the
                    // end, and copyPixelsFromBuffer reads from the current position.
                    data.rewind();
                    Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mBitmap.copyPixelsFromBuffer(data);
                    Matrix mt = new Matrix();
                    mt.setValues(vflip);
                    // Creating a second bitmap through vflip turns the frame upside down, giving
                    // the orientation the edit page shows.
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, mt, true);

                    String msg_tag = "normal";
                    if(isMosaic){
                        msg_tag = "mosaic_tag";
                    }

                    if(showYaoyiyao){
                        msg_tag = "shake_tag";
                    }

                    String mFileName = "cbw";

                    // A new map is built for each capture, so a photo does not carry keys left in
                    // mParames by other flows.
                    final HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("imgMsg", formImgMsg(mFileName));
                    params.put("mBitmap", mBitmap);
                    params.put("peer", mPeer);
                    params.put("msg_tag", msg_tag);
                    params.put("is_official_msg", mIsOfficialMsg);
                    mSite.toEditPage(mContext, params);

                }
            });
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }

    @Override
    public void onShutter() {}

    @Override
    public void onAutoFocus(boolean success, Camera camera) {}

    /**
     * Reopens the camera with the given id. The renderer is blanked with a null frame, the preview
     * and picture sizes and rotations are set, the camera is opened, and the flash is set by mode.
     * realPreviewSize is then reset so the next frame reads the new size.
     */
    private void changeCameraId(int currentCameraId) {
        isOpenCameraIng = true;
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The null frame with size -1 is queued before the reopen so the old camera's
                    // last image is not drawn at the new camera's size.
                    mCameraGLSurfaceView.getRenderer().updatePreviewFrame(null, -1, -1);
                }
            });
        }

        // Camera id 1 has the flash button hidden. CHAT_MODE_TEXT and recording leave it as it is.
        if (mCurrentChatMode != CHAT_MODE_TEXT&&!mIsRecording) {
            // 前置摄像头
            if (currentCameraId == 1) {
                ll_camerapage_changeflash.setVisibility(View.GONE);
            } else {
                ll_camerapage_changeflash.setVisibility(View.VISIBLE);
            }
        }
        if (currentCameraId != 0 && mViewWidth > 540) {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 4);
        } else {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
        }
        mCameraWrapper.setPictureSize(mViewWidth, mViewHeight);
        mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
        mCameraWrapper.setPreviewOrientation(mPreviewDegree);
        // isOpenCameraIng set above stays true until the first frame from this open reaches
        // onPreviewFrame.
        mCameraWrapper.openCamera(currentCameraId);
        mCameraWrapper.setAutoLoopFocus(false);
        // CHAT_MODE_VEDIO always opens with the torch off and flashlight reset to match.
        if (mCurrentChatMode == CHAT_MODE_VEDIO) {
            flashlight = false;
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
            mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            mCameraWrapper.setFlashMode(currentFlashMode);
        }
        mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);
        realPreviewSize = null;
    }

    /**
     * 改变of或者on状态
     */
    private void changeFlashMode() {
        // In image mode it cycles off, then on, then torch, then off, and persists nothing until
        // onClose. In video mode it toggles the torch with flashlight. In text mode it does
        // nothing.
        if (mCurrentChatMode == CHAT_MODE_IMG) {
            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                currentFlashMode = Camera.Parameters.FLASH_MODE_ON;

            } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                currentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;

            } else {
                currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

            }
            changeFlashIcon();

            mCameraWrapper.setFlashMode(currentFlashMode);
        } else if (mCurrentChatMode == CHAT_MODE_VEDIO) {
            if (!flashlight) {
                flashlight = true;
                mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_electrictorch);
                mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                flashlight = false;
                mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
                mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    /**
     * Any mode other than off or on, such as torch, shows the torch icon.
     */
    private void changeFlashIcon() {
        if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
        } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_open);
        } else {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_electrictorch);
        }
    }

    /**
     * Shows the bottom controls again; with animation, the strip slides down and
     * mAnimationListener hides it at the end. The new-resource dot is refreshed either way.
     */
    private void closeMaterialIDSelect(boolean needANM){
        rl_bottom_view.setVisibility(View.VISIBLE);
        if(needANM){
            animatUser = "closeMaterialIDSelect";

            // The bottom bar starts lowered by the close button's height as a fraction of its own
            // height and slides back to 0.
            AnimationUtils.translateANIM(rl_bottom_view,300,0,0,iv_materialID_select_close.getHeight() * 1.0f / rl_bottom_view.getHeight(),0.0f,false,null);
            AnimationUtils.translateANIM(iv_materialID_select_close,300,0,0,0,1,false,null);
            AnimationUtils.translateANIM(mAutoCoverFlow,300,0,1,0,0,false,mAnimationListener);
        }
        showHasNewResBadgeView();
    }

    //弹出进入我的联系人界面
    private void toMyContactsPage(){
        // A known room number while not in a room means a call is connecting, so the page stays.
        // In a room the exit dialog shows. Text mode returns to image mode and a reply leaves.
        // Otherwise the page locks touches and opens contacts.
        if(roomNum!=-1 && !inRoom){
            Toast.makeText( mContext,"正在初始化视频聊天数据，请稍等~ ",Toast.LENGTH_SHORT).show();
        }else if(inRoom){
            showExitingDialog();
        }else{
            if(mCurrentChatMode==CHAT_MODE_TEXT){
                toImgMode();
            }else {
                if(mIsReply) {
                    mSite.onBack();
                }else {
                    isReturnAllEven = true;
                    mSite.toMyContactsPage(mContext);
                }
            }
        }
    }
    //弹出进入我的消息界面
    private void toMessagePage(){
        // Uses the same connecting and in-room guards as contacts. The page is then locked and
        // mParames is cleared and marked isFromCamera.
        if(roomNum!=-1 && !inRoom){
            Toast.makeText( mContext,"正在初始化视频聊天数据，请稍等~ ",Toast.LENGTH_SHORT).show();
        }else if(inRoom){
            showExitingDialog();
        }else{
            isReturnAllEven = true;
            mParames.clear();
            mParames.put("isFromCamera", true);
            mSite.toMessagePage(mContext, mParames);
        }
    }

    /**
     * Shows the double-tap hint once. The camera then toggles between 0 and 1 in image or video
     * mode; other modes are unchanged.
     */
    private void toChangeCamerId() {
        String cameraidc = FCSystemMgr.GetTagValue(mContext,
                FCTags.FIRSTDOUBLECLCCAMERA);
        if (TextUtils.isEmpty(cameraidc)) {
            if (warnDialog != null) {
                warnDialog.dismiss();
                warnDialog = null;
            }

            warnDialog = new WarnDialog(mContext, "双击切换镜头",
                    cn.garmevio.facechat.R.drawable.ic_warn_0, -1, -1, -1, -1, 0, 0);
            warnDialog.show();
            FCSystemMgr.SetTagValue(mContext,
                    FCTags.FIRSTDOUBLECLCCAMERA, "1");
        }

        if (mCurrentChatMode == CHAT_MODE_IMG) {
            if (mCurrentIMGCameraId == 0) {
                mCurrentIMGCameraId = 1;
            } else {
                mCurrentIMGCameraId = 0;
            }
            changeCameraId(mCurrentIMGCameraId);
        } else if (mCurrentChatMode == CHAT_MODE_VEDIO) {
            if (mCurrentVIDEOCameraId == 0) {
                mCurrentVIDEOCameraId = 1;
            } else {
                mCurrentVIDEOCameraId = 0;
            }
            changeCameraId(mCurrentVIDEOCameraId);
        }

    }

    /**
     * The open is counted even when a call blocks it. Leaving for the scanner stops recording,
     * resets the rate picker, removes the ring, stops shake and pauses the camera surface.
     */
    private void toQRcode() {
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.二维码_二维码扫描数据_打开次数_首页打开)), getResources().getString(cn.garmevio.facechat.R.string.二维码_二维码扫描数据_打开次数_首页打开));
        TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.二维码_二维码扫描数据_打开次数_首页打开);
        if ((roomNum!= -1 &&!inRoom)){
            Toast.makeText(mContext, "正在初始化视频聊天数据，请稍等~ ", Toast.LENGTH_SHORT).show();
        }else if (inRoom){
         showExitingDialog();
        }else{
            stopMediaMuxerWrapper();
            closeChange_frame_rate();
            removeCircleView();
            closeYaoYiYao();
            takePictureBtn.setVisibility(View.GONE);
            if(showYaoyiyao)
            {
                mStickersAdapter2.unregisterSensorManagerAndListener();
            }
            rl_bottom_view.setVisibility(View.VISIBLE);
            rl_materialID_select.setVisibility(View.INVISIBLE);
            mCameraGLSurfaceView.onPause();
            mSite.toCapturePage(mContext);
        }
    }

    /**
     * 跳转到云相册
     */
    private void toAlbum() {
        // Outside a call it checks space: when the photo database file does not exist and free
        // space divided by 1024 is 100 or less, the album is not opened. Otherwise it tidies up
        // the camera state and opens the cloud album with the stored token.
        if ((roomNum!= -1 &&!inRoom)){
            Toast.makeText(mContext, "正在初始化视频聊天数据，请稍等~ ", Toast.LENGTH_SHORT).show();
        }else if (inRoom){
            showExitingDialog();
        }else{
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
        // Shows the sticker strip only if it is hidden, closing the filter gallery first. With
        // animation, the bottom bar slides down by the close button's height and
        // mAnimationListener hides it.
        if (rl_materialID_select.getVisibility() != View.VISIBLE) {
            rl_select_filter.setVisibility(View.GONE);
            rl_materialID_select.setVisibility(View.VISIBLE);

            if(needANM)
            {
                animatUser = "toTextureSelect";
                AnimationUtils.translateANIM(rl_bottom_view,300, 0f,  0f,0, iv_materialID_select_close.getHeight()*1.0f/rl_bottom_view.getHeight(), false, mAnimationListener);
                AnimationUtils.translateANIM(iv_materialID_select_close,300, 0f,  0f,1, 0, false,null);
                AnimationUtils.translateANIM(mAutoCoverFlow,300, 1f,  0f, 0,0, false, null);
            }

        }
    }

    /** 调节视频速率，首次进入时弹出提示*/
    private void toChange_frame_rate() {
        // Swaps the small rate circle for the full picker and shows the rate label. The first
        // time, it also shows a hint and saves FIRSTTORECORDRATE at once.
        rl_circle_rate.setVisibility(View.GONE);
        rl_frame_rate_select.setVisibility(View.VISIBLE);
        tv_frame_rate.setVisibility(View.VISIBLE);

        String rateFlag = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTORECORDRATE);
        if(TextUtils.isEmpty(rateFlag)){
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
        // Cancels any running fade and puts the small circle back at its resting spot. It
        // reattaches the picker listener and clears isSelectFrameRate, as the picker's own
        // fade-end would.
        rl_frame_rate_select.clearAnimation();
        moveViewWithFinger(rl_circle_rate, leftMargin, topMargin + circleRateView.getmBigCircleY());
        tv_frame_rate.setVisibility(View.GONE);
        rl_frame_rate_select.setVisibility(View.INVISIBLE);
        rl_circle_rate.setVisibility(View.VISIBLE);
        circleRateView.setOnTouchListener(mSelectFrameRateOnTouchListener);
        isSelectFrameRate = false;
    }

    /**
     * Handles the in-room camera and mic toggles and the invite button, and shows or hides the
     * camera and mic toggles through click_more.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cn.garmevio.facechat.R.id.click_bottom_camera:
                // The action depends on isOpenCamera, not on the check box.
                // mExternalCaptureCompleteCallback updates isOpenCamera when the SDK finishes.
                if (!isOpenCamera){
                    avChatManger.startVideo();
                }else{
                   avChatManger.stopVideo();
                }
                break;
            case cn.garmevio.facechat.R.id.click_bottom_mic:

                // isMic is updated by micChange when the SDK reports the change, not here.
                if (!isMic){
                    avChatManger.setMic(true);
                }else{
                   avChatManger.stopMic(false);
                }

                break;
            case cn.garmevio.facechat.R.id.invateBtn:
                // Pauses the page before opening the invite picker, which is told there is no room
                // yet.
                onPause();
                HashMap<String, Object> params = new HashMap<String,Object>();
                params.put("fromVideo_no_room", true);
                mSite.toSendWhoPage(mContext, params);
                rl_btn_texture.setVisibility(View.VISIBLE);
                ll_camerapage_tietu.setVisibility(View.GONE);
                break;
            case cn.garmevio.facechat.R.id.click_more:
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
        // Any result with params returns early. A room number starts the connecting toast, the
        // ringing and the chat chain. A decoration result is inserted into the visible input.
        // Anything else refreshes the member list.
        super.onPageResult(siteID, params);

        if (params != null) {
            if(params.containsKey("roomNum")){
            onResume();
            toastView.setBGColor(cn.garmevio.facechat.R.color.edit_tip_blue);
             startTimeTask();
            // The calling sound loops until a member accepts, everyone refuses or the connection
            // fails; each of those paths calls releaseResource.
            BeepAndVibratesUtils.playBeepSound(MainActivity.main, cn.garmevio.facechat.R.raw.sound_calling, true);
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
        // CHAT_MODE_TEXT skips the camera resume entirely.
        if(mCurrentChatMode == CHAT_MODE_TEXT) {
            return;
        }
        // With no params, the camera comes back from another page: the shake hint replays three
        // times when shake mode is on, and the filters are re-applied 500 ms after the surface
        // resumes.
        if(showYaoyiyao)
        {
             mStickersAdapter2.setregisterSensorManagerAndListener();
             rl_has_not_face.setVisibility(View.GONE);
             rl_show_yaoyiyao.setVisibility(View.VISIBLE);
             iv_show_yaoyiyao.clearAnimation();
             repeatCount = 3;
             starYaoYiYao();
        }
        takePictureBtn.setVisibility(View.VISIBLE);
        mCameraGLSurfaceView.onResume();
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

    /**
     * Starts a timer at once with a 1000 ms period. Each tick posts onTimerTask to the main
     * looper, because the timer thread may not touch views.
     */
    private void startTimeTask() {
         mTimer = new Timer();
         mTimerTask = new TimerTask() {
            String text = "正在连接";
            String point = "";

            private void onTimerTask(){
                // The dots animate only during the first four cycles. After that the toast keeps
                // whatever text mConnectingCallBack last set.
                if (loadingCount < 4) {
                  if (!inRoom) {
                    toastView.setText(text + point);
                    } else {
                    toastView.setVisibility(View.GONE);
                  }
                }
                // One dot is added per tick. After four dots the text resets and loadingCount goes
                // up, so loadingCount grows once every 4 seconds and the retry callback fires when
                // it is a multiple of 4.
                point += ".";
                if (point.equals("....")) {
                    point = "";
                     loadingCount += 1;
                    Log.d("nishidashabi", loadingCount + "");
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
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTimerTask();
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask,0,1000);
    }


    /**
     * Both the timer and its task are cancelled and dropped, so a later startTimeTask starts from
     * a clean state. Calling it twice is harmless.
     */
    private void stopTimerTask(){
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
        // The camera surface is paused before opening the sticker page. onPageResult or onResume
        // resumes it.
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
        }
        mSite.toTietuPage(mContext);
    }


    /**
     * Counts the tap and then opens the time picker directly when the "don't remind again" setting
     * is stored. Otherwise the tip dialog opens first and onResult opens the picker.
     */
    public void action_destroy(){
        TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.文字_定时按扭);
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.文字_定时按扭)), getResources().getString(cn.garmevio.facechat.R.string.文字_定时按扭));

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

    /**
     * Sends the typed text. Outside reply mode it goes to the recipient picker. In reply mode it
     * is sent to mPeer directly and then the page goes to the messages page. Empty text shows a
     * toast and returns.
     */
    public void action_send(){
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
        }
        if(mEtInput.getVisibility() == View.VISIBLE){
            mTextContent = mEtInput.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtInput.getWindowToken(),0);
            if(TextUtils.isEmpty(mTextContent)) {
                Toast.makeText(mContext, "请输入信息", Toast.LENGTH_SHORT).show();
                return;
            }else{
                MQTTChatMsg msg = formTextMsg(mTextContent);
                // mParames is not cleared first, so any keys left from an earlier flow go to the
                // recipient picker with the message.
                if(!mIsReply){
                    mParames.put("msg",msg);
                    mSite.toSendWhoPage(mContext, mParames);
                }else{
                    TongJi2.AddCountByRes(mContext, cn.garmevio.facechat.R.integer.回复某人文字消息_发送按钮);
                    StatService.onEvent(mContext,String.valueOf(getResources().getInteger(cn.garmevio.facechat.R.integer.回复某人文字消息_发送按钮)), getResources().getString(cn.garmevio.facechat.R.string.回复某人文字消息_发送按钮));
                    FCMQChatUti.getInstance().playSendMsgSound(mContext,false);
                    final String[] peers = {mPeer};
                    msg.time = System.currentTimeMillis();
                    // Official replies set sender_type "official" and pick "timing_text" or "text"
                    // from mIsTimingText. Friends get peer type "friend" and false for the last
                    // checkSendMsg flag.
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
                    // The tag tells onClose to wipe the draft instead of saving the text still in
                    // the box.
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
        // A null text is ignored. Outside reply mode the shared draft tag is written. In reply
        // mode the draft is stored under mPeer, so mPeer must still be set when this runs.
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
                FCEditTextMgr.SetTagValue(mContext,mPeer,text);
                FCEditTextMgr.Save(mContext);
            }
        }
     }

    /**
     * Updates the mic state from the SDK. With the mic on, the status icon hides and, in the round
     * preview, a camera icon shows when the camera toggle is off. With the mic off, both mic icons
     * show.
     */
    @Override
    public void micChange(Boolean mic) {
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
        // Passes the requested output mode straight back to the AV manager.
        avChatManger.setOutputMode(outputMode);
    }


    /**
     * A checked box stores "don't remind again" in the same preferences that action_destroy read.
     * The picker opens in both cases.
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

    /**
     * A non-zero destroy time is stored as the expiry. Position 8 with no expiry hides the labels;
     * any other choice writes the chosen label to whichever destroy button is visible.
     */
    public void showTimePicker() {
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
     * Builds a text message from the current user with the expiry in extra.overdue_at.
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
        // The expiry flag is only ever set, so once an expiring text has been built, later
        // official replies in the same page stay "timing_text".
        if (mMsgExpireIn > 0) {
            mIsTimingText = true;
        }
        msg.extra = extraObj.toString();
        return msg;
    }

    /**
     * Returns null for an empty path. Width and height come from ImageUtils.getPicSize and go into
     * extra with the expiry. Both stored file paths are cleared so they are not reused.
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

    /**
     * Returns null for an empty path. Video messages always carry overdue_at 0, whatever expiry
     * the picker holds.
     */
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
            extraObj.put("overdue_at", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.extra = extraObj.toString();
        return msg;
    }

    /**
     * Names for filter ids 0 to 6; any other id, including negatives, gets "Original".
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

    /**
     * Tears the page down in a fixed order. It stops the sensor, the recording and the GL view,
     * saves camera, flash, filter and rate settings, and unregisters both receivers. It ends face
     * tracking, leaves the room and saves or wipes the draft. mPeer and mNickName are cleared last
     * because the draft save reads mPeer.
     */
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
        // The rate is saved before it is reset to 1 below, so the next page restores the user's
        // choice while the static encoder starts from normal.
        FCSystemMgr.SetTagValue(mContext, FCTags.RECORDRATE, "" + MediaVideoEncoder.mframeRate);
        FCSystemMgr.Save(mContext);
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
        // Leaving in a call exits the SDK and drops the screen lock and queued frames. The
        // server-side exit in checkForResult is not run from here.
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
        // After a sent text, the draft is wiped and the flag reset. Otherwise a visible input's
        // text is saved as the draft.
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

    /**
     * Re-registers the shake sensor and treats an unfinished long press as a failed recording. It
     * re-attaches the camera callbacks, allows face tracking again and re-applies the filters 500
     * ms after the surface resumes. In a room it also restarts the stream and the remote views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showYaoyiyao) {
            mStickersAdapter2.setregisterSensorManagerAndListener();
        }
        // A recording cannot survive a pause, because onPause stopped the muxer, so the UI is
        // reset and the partial file deleted.
        if (onLongClicktakePictureBtn) {
            failRecord();
        }
        if (mCameraWrapper != null) {
            mCameraWrapper.setCameraAllCallback(this);
        }
        exitDetect = false;
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onResume();

            mCameraPageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCameraGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                            mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                            if(shapeId!=0&&mosaicId!=0){
                                mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                            }

                        }
                    });
                }
            }, 500);
        }
        if (inRoom) {
            initMediaMuxer();
            onResumeRemoteFullVideoView();
            onResumeRemoteRoundVideoView();
            keepScreenOn(mContext, true);
        }

    }

    /**
     * Stops everything that runs while the page is hidden. The shake sensor, the muxer and the GL
     * views are paused, the wake lock is released, face tracking ends and the camera callbacks are
     * detached.
     */
    @Override
    public void onPause() {
        if (showYaoyiyao) {
            mStickersAdapter2.unregisterSensorManagerAndListener();
        }
        stopMediaMuxerWrapper();
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onPause();
            // The flag is set on the GL view before it is next resumed.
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
     * Sets the exit flag before notifying, so a waiting thread wakes and sees it at once. A thread
     * busy in track finishes that call and then exits. Dropping the reference lets doDetectFace
     * start a new thread later.
     */
    private void closeFaceThread() {
        exitDetect = true;
        if (detectThread != null) {
            synchronized (detectThread) {
                detectThread.notify();
            }
            detectThread = null;
        }
        previewdatas = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The GL view is destroyed before the parent's teardown runs.
     */
    @Override
    public void onDestroy() {
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Returns true only for an EditText touched outside its screen rectangle. The comparisons are
     * strict, so a touch exactly on an edge counts as outside. A null or non-EditText view returns
     * false, which also keeps the caller from using a null focus view.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Any DOWN outside the focused EditText hides the keyboard. While isReturnAllEven is set (a
     * capture or page jump is pending) every touch is intercepted, so no child reacts until the
     * flag clears.
     */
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
        if (isReturnAllEven) {
            return true;
        } else {
            return (super.onInterceptTouchEvent(ev));
        }

    }

    /**
     * Handles only RESULT_OK results. An album pick resolves the real file path through the
     * MediaStore DATA column, and any resulting path is sent to the edit page as an image message.
     * Other results return false.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_RESULT_ALBUM:
                    String path = data.getData().getPath();
                    Log.w("path", "picture getPath is: " + path);
                    Log.w("path", "picture EncodedPath is: " + data.getData().getEncodedPath());
                    ContentResolver resolver = mContext.getContentResolver();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The query asks only for the DATA column; the first row holds the file path.
                    // When the cursor is null, mFilePath keeps its previous value.
                    Cursor cursor = resolver.query(data.getData(), proj, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        mFilePath = cursor.getString(column_index);
                        Log.w("path", "picture real path is: " + mFilePath);
                        cursor.close();
                    }
                    break;
                case ACTION_RESULT_PHOTO:
                    Log.w("path", "take photo path is:" + mFilePath);
                    break;
                // Code 101 only shows the returned "content" text in a toast.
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
                if (showYaoyiyao) {
                    msg_tag = "shake_tag";
                }
                // mFilePath is read by formImgMsg and then cleared again, so the same pick is not
                // sent twice.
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

    /**
     * Asks for friend requests and acceptances. The result sets the notice badge: more than 99
     * shows "99+", otherwise the count. The badge stays hidden in reply mode, and an empty list
     * leaves the badge unchanged.
     */
    private void getAddFriendNotice() {
        List<String> types = new ArrayList<>();
        types.add(SysIMDb.ACCEPT_TO_FRIEND);
        types.add(SysIMDb.REQUEST_TO_FRIEND);
        FCFriengBiz.getAddFriendNotice(mContext, mCameraPageHandler, new NoticeRequestCallback<UnreadNoticeInfor.DataBean.ResultBean>() {
            @Override
            public void callback(List<UnreadNoticeInfor.DataBean.ResultBean> info) {
                mNotyList = info;
                mNoticeCount = mNotyList == null ? 0 : mNotyList.size();
                if (mNotyList != null && mNotyList.size() > 0) {
                    if (mNotyList.size() > 99) {
                        mNoticeBadgeView.setText("99+");
                    } else {
                        mNoticeBadgeView.setText(mNotyList.size() + "");
                    }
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
     * true creates and acquires a new bright-screen wake lock with ON_AFTER_RELEASE, and stores it
     * in the static field. false releases the stored lock and clears it.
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




    /**
     * Creates the send thread and its handler once; later calls reuse both.
     */
    private void initHandler() {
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
                    // Only arg1 1 (MESSAGE_SEND_OPENGL_DATA) is handled, by draining the frame
                    // queue.
                    switch (msg.arg1) {
                        case 1:
                            sendData();
                            break;
                    }
                }
            };
        }


    }



    /**
     * Makes one tile per invited member. Existing tiles get the latest state and name, and new
     * ones are created at 160 units square, added to the strip and recorded by receiver id. The
     * remark is used as the name unless it is empty, in which case the nickname is used.
     */
    private void initMemeberGlVideo() {
        if (friends != null && friends.size() > 0) {

            for (int i = 0; i < friends.size(); i++) {
                // Refusals are counted only once there is a tile for every friend. When all
                // friends have refused or cancelled, the ringing stops.
                if (mPictureTencentSampleViewMap.size() == friends.size()) {
                    String rec_state = friends.get(i).get("rec_state").toString();
                    if (rec_state.equals("2") || rec_state.equals("4")) {//不同意or取消
                        refuseCount++;
                    }
                    if (refuseCount == friends.size()) {//所有都取消  or 拒绝
                        BeepAndVibratesUtils.releaseResource();
                    }
                }

                //已有视图：更新对方的数据
                if (mPictureTencentSampleViewMap.containsKey(friends.get(i).get("receiver_id"))) {
                    // Tiles are matched by receiver_id, so a second invite to the same member
                    // updates the same tile.
                    PictureTencentSampleView mPictureTencentSampleView = mPictureTencentSampleViewMap.get(friends.get(i).get("receiver_id"));
                    String soundopen = friends.get(i).get("open_sound").toString();
                    int invite = Integer.parseInt(friends.get(i).get("rec_state").toString());
                    String rec_state = friends.get(i).get("rec_state").toString();
                    int can_cancel = Integer.parseInt(friends.get(i).get("can_cancel").toString());
                    String user_Id = friends.get(i).get("receiver_id").toString();
                    String name = friends.get(i).get("remark").toString();
                    if (TextUtils.isEmpty(name)) {
                        name = friends.get(i).get("nickname").toString();
                    }
                    setTextToPicture(invite, mPictureTencentSampleView, name, can_cancel, user_Id, rec_state);

                } else {//mMap无键值    聊天图片的渲染
                    // New tiles start with their video surface hidden. layoutMemberVideoView shows
                    // it once the member's view has been requested.
                    PictureTencentSampleView mPictureTencentSampleView = new PictureTencentSampleView(mContext);
                    float w = ShareData.PxToDpi_xhdpi(160);
                    float h = w * 1f;

                    LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams((int) w, (int) h);
                    rParams.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
                    rParams.gravity = Gravity.CENTER_VERTICAL;
                    mPictureTencentSampleView.getmRemoteRoundSurfaceView().setVisibility(View.GONE);
                    mPictureTencentSampleView.setLayoutParams(rParams);
                    int invite = Integer.parseInt(friends.get(i).get("rec_state").toString());
                    String rec_state = friends.get(i).get("rec_state").toString();
                    int can_cancel = Integer.parseInt(friends.get(i).get("can_cancel").toString());
                    String user_Id = friends.get(i).get("receiver_id").toString();
                    String name = friends.get(i).get("remark").toString();

                    Log.d("233333", "name=" + name);
                    if (TextUtils.isEmpty(name)) {
                        name = friends.get(i).get("nickname").toString();
                    }
                    setTextToPicture(invite, mPictureTencentSampleView, name, can_cancel, user_Id, rec_state);

                    mPictureTencentSampleView.setUser_Id(friends.get(i).get("receiver_id").toString());
                    // The tile's surface is put on top so the camera surface behind the strip does
                    // not cover it.
                    mPictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderOnTop(true);
                    mTencentll.addView(mPictureTencentSampleView);
                    mPictureTencentSampleView.setGetGestureListener(mGetGestureListener);
                    mPictureTencentSampleViewMap.put(friends.get(i).get("receiver_id").toString(), mPictureTencentSampleView);
                }
            }

        }
    }

    /**
     * Shows a member's invitation state on the tile: 0 accepted, 1 waiting, 2 refused, 3 ended, 4
     * cancelled, 5 busy. Only 0 and 1 leave the tile enabled, and an accepted member stops the
     * ringing.
     */
    private synchronized void setTextToPicture(int invite, PictureTencentSampleView mPictureTencentSampleView,
                                               String name,int can_cancel,String user_id, String rec_state) {
        // 按邀请状态显示成员
        switch (invite)
        {
            case 0://接受邀请
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                mPictureTencentSampleView.setEnabled(true);

                BeepAndVibratesUtils.releaseResource();//释放资源
                break;
            case 1://视频邀请中...
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("等待对方接受");//提示语
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                mPictureTencentSampleView.setEnabled(true);

                break;
            case 2://拒绝
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("拒绝邀请");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            case 3://结束通话

                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("结束了视频聊天");//提示语
                Log.d("5555555","qqqqqqqqq");
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            case 4://取消邀请或者被取消邀请
                mPictureTencentSampleView.getname_tv().setText("对" + name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("取消了邀请");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            case 5://正在通话中
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("正在通话中");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                break;
            // Any other code shows "invite failed". This branch does not set the status, cancel
            // permission or user id.
            default:
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("邀请失败");//提示语
                mPictureTencentSampleView.setEnabled(false);
                break;
        }
    }

    /**
     * Registered on the main activity rather than the page context. The exit branch of
     * checkForResult unregisters both on the same activity.
     */
    private void initBroadcastReceiver() {
        IntentFilter reflashReceiver = new IntentFilter();
        reflashReceiver.addAction(SysIMDb.REFRESH_VIDEO_LIST);
        MainActivity.main.registerReceiver(reflashMemberListReceiver, reflashReceiver);

        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MainActivity.main.registerReceiver(connectionReceiver, netIntentFilter);
    }

    /**
     * Confirming while connecting aborts the connection and resets to no room. Confirming in a
     * room cancels every invited member with the "exitRoom" flag, and the SDK is left when that
     * request returns.
     */
    private void showExitingDialog() {
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_exit_layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        mDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        if (roomNum != -1 && !inRoom) {
                            stopTimerTask();
                            if (avChatManger != null)
                                avChatManger.exit();
                            roomNum = -1;
                            loadingCount = 0;
                            toastView.setVisibility(View.GONE);
                        } else {

                            // Builds a comma-separated list appended to whatever cancelUser_id
                            // already holds. For example, friends a, b and c add "a,b,c".
                            for (int i = 0; i < friends.size(); i++) {
                                if (i == friends.size() - 1) {
                                    cancelUser_id = cancelUser_id + friends.get(i).get("receiver_id");
                                } else {
                                    cancelUser_id = cancelUser_id + friends.get(i).get("receiver_id") + ",";
                                }
                            }

                            startTime = System.currentTimeMillis();
                            cancelVideo(friends.size(),"exitRoom");
                            mTencentll.removeAllViews();
                        }

                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                    case R.id.tv_cancel:
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        // The dialog title is the user's own nickname.
        tv_title.setText(FCTagMgr.GetTagValue(MainActivity.main, FCTags.NICKNAME));
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }

    //视频连接失败
    private void showConnectFailDialog() {
        // Shown after the last retry. It cannot be dismissed by touching outside, and its only
        // button stops the timer, exits the SDK and resets the room number.
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_connectfail_layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        toastView.setVisibility(View.GONE);
        Button btn_enter = (Button) mDialog.findViewById(R.id.btn_enter);
        btn_enter.setBackgroundResource(R.mipmap.ic_retryfail);
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        tv_title.setText("网络不佳，连接失败");
        mDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        stopTimerTask();
                        if (avChatManger != null)
                            avChatManger.exit();
                        loadingCount = 0;
                        roomNum = -1;
                        toastView.setVisibility(View.GONE);
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
    }
    /**
     * 取消视频聊天
     */
    public void cancelVideo(int count, String flag) {
        // Sends the cancel request for cancelUser_id in the current room. The response comes back
        // through checkForResult.
        if (avlogic != null) {
            avlogic.cancelvideoLogic(roomNum, count, cancelUser_id, flag);
        }
    }

    private void exitRoom(){

    }
    /*
     * 获取房间邀请成员信息
     */
    private void getInviteInfo(JSONObject result) {
        // Replaces friends with the server's invitation list, then rebuilds the tiles and marks
        // video tiles. Missing fields become "" or 0; can_cancel is stored as an int and parsed
        // again from its string form later.
        try {
            JSONArray dataObj = result.optJSONObject("data").optJSONArray("result");
            friends.clear();
            for (int i = 0; i < dataObj.length(); i++) {
                HashMap<String, Object> inviteInfo = new HashMap<String, Object>();
                JSONObject itemObj = dataObj.getJSONObject(i);
                inviteInfo.put("inviter_id", itemObj.optString("inviter_id", ""));    // 邀请者id
                inviteInfo.put("receiver_id", itemObj.optString("receiver_id", ""));    // 接收者id
                inviteInfo.put("open_sound", itemObj.optString("open_sound", ""));    // 是否开启声音
                inviteInfo.put("open_picture", itemObj.optString("open_picture", ""));    // 是否开启图像
                // receiver_info is read for both nickname and remark. A response without it fails
                // with a null object instead of reaching the catch.
                inviteInfo.put("nickname", itemObj.optJSONObject("receiver_info").optString("nickname", ""));    // 接收者昵称
                inviteInfo.put("can_cancel", itemObj.optInt("can_cancel", 0));    // 是否可以被取消邀请
                inviteInfo.put("rec_state", itemObj.optString("rec_state", ""));    // 接收者进房间状态
                inviteInfo.put("remark", itemObj.optJSONObject("receiver_info").optString("remark", ""));    // 接收者备注
                friends.add(inviteInfo);
            }
            initMemeberGlVideo();
            layoutMemberVideoView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取服务器的token
     */
    private void getTencentToken(JSONObject result) {
        Log.d("QAQ","response received");
        JSONObject dataObj = null;
        try {
            dataObj = result.optJSONObject("data");
            // The credentials are stored only when the status code is 0. loginTencent runs in
            // every case, and it does nothing until all of them are present.
            if (dataObj.optJSONObject("status").getInt("code") == 0) {
                appid = dataObj.optJSONObject("result").getString("appid");
                accountType = dataObj.optJSONObject("result").getString("acctype");
                appid3rd = dataObj.optJSONObject("result").getString("appid3rd");
                sig = dataObj.optJSONObject("result").getString("sig");                  // 标签验证码
                Log.d("cc", "appid=" + appid + " acctype=" + accountType + " appid3rd" + appid3rd);
            }
            //根据腾讯标签登陆腾讯服务器
            loginTencent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 登陆腾讯云
     */
    public void loginTencent() {
        // Logs in only when the manager has no context yet and every credential is present. appid
        // is parsed as an integer here.
        if (!avChatManger.hasAVContext()) {
            if (accountType != null && appid != null && appid3rd != null && Util.user_id != null) {
                avChatManger.loginAudioChat(Util.user_id, Integer.parseInt(appid), accountType, appid3rd, sig);
            }
        }
    }

    /**
     * 摄像头和麦克风隐藏显示
     */
    private void setCameraAndMicStatus() {
        // type and state come from the camera/mic state request. "picture" updates the camera
        // icons from state 1 (on) or other (off), while the mic icons follow the mic check box.
        // Any other type does the reverse.
        if (type.equals("picture")) {
            if (state == 1) {
                cameraStatus.setVisibility(View.GONE);
                if (mRemoteFullGLSurfaceView != null) {
                    icon_camera.setVisibility(View.GONE);
                }
                if (mMicBtn.isChecked()) {
                    micStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.GONE);
                    }
                } else {
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.VISIBLE);
                    }
                    micStatus.setVisibility(View.VISIBLE);
                }

            } else {
                cameraStatus.setVisibility(View.VISIBLE);
                if (mRemoteFullGLSurfaceView != null) {
                    icon_camera.setVisibility(View.VISIBLE);
                }
                if (mMicBtn.isChecked()) {
                    micStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.GONE);
                    }
                } else {
                    micStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The finished request's entry is removed so the same request can be started again.
            threadMap.remove("setCameraStateRunnable");
        } else {
            if (state == 1) {
                micStatus.setVisibility(View.GONE);
                if (mRemoteFullGLSurfaceView != null) {
                    icon_mic.setVisibility(View.GONE);
                }
                if (mCameraBtn.isChecked()) {
                    cameraStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.GONE);
                    }
                } else {
                    cameraStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (mRemoteFullGLSurfaceView != null) {
                    icon_mic.setVisibility(View.VISIBLE);
                }
                micStatus.setVisibility(View.VISIBLE);
                if (mCameraBtn.isChecked()) {
                    cameraStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.GONE);
                    }
                } else {
                    cameraStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.VISIBLE);
                    }
                }

            }
            threadMap.remove("setMicStateRunnable");
        }
    }

    /**
     * Dispatches every server response by the request name. Outer code 200 reads the inner status
     * code: 0 runs the named request's success action, and 10001 to 10005 show a toast. Outer code
     * 205 logs the user out. The method locks on the page, so responses are handled one at a time.
     */
    private void checkForResult(final JSONObject result, String formWhichThread) {
        synchronized (this) {
            try {
                if (result.getInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data").optJSONObject("status");
                    int code = data.optInt("code");
                    String msg = data.optString("msg");
                    switch (code) {
                        case 0:
                            // Both state requests end in the same icon update;
                            // setCameraAndMicStatus tells them apart by type.
                            if (formWhichThread.equals("setCameraStateRunnable") || formWhichThread.equals("setMicStateRunnable")) {
                                setCameraAndMicStatus();
                            }


                            if (formWhichThread.equals("getMemberRunnable")) {
                                getInviteInfo(result);
                            }

                            if (formWhichThread.equals("getTencentConfigRunnable")) {
                                getTencentToken(result);
                            }

                            // Full call teardown after the server confirms the exit. It writes a
                            // system message, resets every room field, unregisters the room
                            // receivers and drops the AV manager and frame control. It rebuilds
                            // the view tree and returns to the messages page or closes the popup.
                            if (formWhichThread.equals("exitRoomRunnable")) {
                                Log.d(TAG, "接口耗时=" + (System.currentTimeMillis() - startTime));
                                Toast.makeText(mContext, "房间退出成功", Toast.LENGTH_SHORT).show();
                                BeepAndVibratesUtils.releaseResource();
                                Long start = System.currentTimeMillis();
                                // An invitee gets the "call ended" system message. An inviter gets
                                // a title chosen from rec_state: "2" refused, "1", "5" or "6"
                                // timed out, "0" or "3" ended. The loop overwrites the title for
                                // each friend, so the last matching friend decides.
                                FCSysIMInfoList.FCSysIMInfo sysIMInfo = FCMQChatUti.getInstance().getOneSysInfo(Util.user_id, String.valueOf(roomNum));
                                if (identity != null && identity.equals("invitee")) {
                                    if (sysIMInfo != null) {
                                        sysIMInfo.type = SysIMDb.FINISH_VIDEO_CHAT;
                                        sysIMInfo.title = "对方发起的视频聊天已结束";
                                    }

                                } else {
                                    for (int i = 0; i < friends.size(); i++) {
                                        String state = friends.get(i).get("rec_state").toString();
                                        if (state.equals("2")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "对方拒绝了你的邀请";
                                            }

                                        } else if (state.equals("1") || state.equals("5") || state.equals("6")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "视频聊天超时，已挂断";
                                            }

                                        } else if (state.equals("0") || state.equals("3")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "你发起的视频聊天已结束";
                                            }

                                        }

                                    }
                                    FCMQChatUti.getInstance().addOrUpdateSysInfo(sysIMInfo);
                                }
                                // Deletes the temporary chat video file left in the cache folder.
                                delFile();
                                Util.big_User_Id = "";
                                FCLoginBiz.saveIsShowSatisfiedPoP(mContext, true);
                                roomNum = -1;
                                refuseCount = 0;
                                mPeer = "";
                                mIsReply = false;
                                stopMediaMuxerWrapper();
                                mCameraBtn.setChecked(false);
                                mMicBtn.setChecked(false);
                                mCameraBtn.setVisibility(View.GONE);
                                mMicBtn.setVisibility(View.GONE);
                                click_more.setChecked(false);
                                click_more.setEnabled(false);
                                click_more.setVisibility(View.INVISIBLE);
                                // These receivers were registered in onEnterRoomComplete, so this
                                // branch must run only after a room was entered.
                                MainActivity.main.unregisterReceiver(connectionReceiver);
                                MainActivity.main.unregisterReceiver(reflashMemberListReceiver);
                                inRoom = false;
                                Util.inRoom = inRoom;
                                rl_cameraAndmicStatus.setVisibility(View.GONE);
                                removeRemoteFullVideoView();
                                removeCameraRoundVideoView();
                                relaseAllMemberView();
                                mCameraGLSurfaceView.setVisibility(View.VISIBLE);
                                isOpenCamera = false;
                                mFrameQueue.clear();
                                mPictureTencentSampleViewMap.clear();
                                // Dropping the manager means the next call goes through
                                // initAVChatManger again.
                                avChatManger = null;
                                keepScreenOn(mContext, false);
                                mGlViewFrameControl.relase();
                                mCameraGLSurfaceView.setZOrderMediaOverlay(false);
                                // Views are removed and added back in a fixed order so the camera
                                // is at the bottom, then the member strip, the tab bar and the
                                // status icons. The sticker strip goes back on top of the controls
                                // layer.
                                bottom_root.removeView(rl_materialID_select);
                                root_rl.removeView(tab_menu);
                                root_rl.removeView(rl_Camera);
                                root_rl.removeView(rl_cameraAndmicStatus);
                                root_rl.removeView(relativeLayout);
                                bottom_root.removeView(rl_bottom_view);
                                bottom_root.removeView(bottom_rl);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ShareData.getScreenW(), ShareData.getScreenH());
                                if (tab_menu != null) {
                                    rl_Camera.setVisibility(View.VISIBLE);
                                    rl_Camera.setLayoutParams(params);
                                    rl_Camera.requestLayout();
                                    rl_Camera.setEnabled(true);
                                    root_rl.addView(rl_Camera);
                                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getScreenH() - ShareData.getScreenW() * 4 / 3);
                                    param.setMargins(0, ShareData.PxToDpi_xhdpi(98), 0, 0);
                                    relativeLayout.setLayoutParams(param);
                                    mCameraGLSurfaceView.setLayoutParams(params);
                                    root_rl.addView(relativeLayout);
                                    root_rl.addView(tab_menu);
                                    bottom_root.addView(rl_bottom_view);
                                    bottom_root.addView(bottom_rl);
                                    root_rl.addView(rl_cameraAndmicStatus);
                                    bottom_root.addView(rl_materialID_select);
                                }
                                inRoom = false;
                                // The surface is paused and resumed 500 ms later so the camera
                                // restarts under the rebuilt layout.
                                mCameraGLSurfaceView.onPause();
                                mCameraGLSurfaceView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCameraGLSurfaceView.onResume();
                                    }
                                }, 500);
                                mBtnToContacts.setVisibility(View.GONE);
                                mBtnToContacts.setImageResource(cn.garmevio.facechat.R.mipmap.ic_contacts);
                                mBtnToContacts.getLayoutParams().height = ShareData.PxToDpi_xhdpi(98);
                                mBtnToContacts.getLayoutParams().width = ShareData.PxToDpi_xhdpi(98);
                                Log.d(TAG, "操作耗时=" + (System.currentTimeMillis() - start));
                                Log.d(TAG, "总耗时=" + (System.currentTimeMillis() - startTime));
                                // A call started by this user goes to the messages page. One
                                // joined as invitee, which has identity set, closes the popup
                                // instead.
                                if (TextUtils.isEmpty(identity)) {
                                    mSite.toMessagePage(mContext, null);
                                } else {
                                    mSite.closePopup(mContext);
                                }
                            }

                            // A cancel success starts a member-list thread only if none is
                            // recorded under that name. The second cancelVideoRunnable branch
                            // below also requests the list through avlogic.
                            if (formWhichThread.equals("cancelVideoRunnable")) {
                                Toast.makeText(mContext, "取消邀请成功", Toast.LENGTH_SHORT).show();
                                cancelUser_id = "";
                                if (threadMap.get("getMemberRunnable") == null) {
                                    Thread thread = new Thread(getMemberRunnable);
                                    thread.start();
                                    threadMap.put("getMemberRunnable", thread);
                                }
                            }


                            // A deleted member's tile leaves the strip and the map, and the member
                            // list is fetched again on the single-thread pool.
                            if (formWhichThread.equals("delMemberRunnable")) {
                                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                mTencentll.removeView(mPictureTencentSampleViewMap.get(cancelUser_id));
                                mPictureTencentSampleViewMap.remove(cancelUser_id);
                                ThreadPoolUtil.getInstance().addTaskInSingleThPool(getMemberRunnable);
                            }


                            // Once the server gives a room for mPeer, a video invite goes to that
                            // friend with the user's own account, nickname and the friend's
                            // display name. The chat chain then starts.
                            if (formWhichThread.equals("getRoomNumRunnable")) {
                                roomNum = result.optJSONObject("data").optJSONObject("result").optInt("room_id");
                                String face_account = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
                                String nick_Name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                String name = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, name, null, ContactsDbUtils.DATA_EVERSION);
                                FCMQChatUti.getInstance().inviteFriendVideo(Util.user_id, face_account, nick_Name, dbUtils.getFriendInfo(mPeer).getShowName(), String.valueOf(roomNum));
                                Log.d("roomNum", "roomNum=" + roomNum);
                                initAVChatManger();
                            }

                            if (formWhichThread.equals("cancelVideoRunnable")) {
                                cancelUser_id = "";
                                avlogic.getMemberInfoLogic(roomNum, inRoom);
                            }
                            if (formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                                cancelUser_id = "";
                            }
                            break;
                        // These codes are shown to the user except during the exit cancel, where
                        // the exit goes ahead anyway.
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                            if (!formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                                Toast.makeText(mContext, code + " " + msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                    // The exit cancel leaves the SDK whatever the inner status was. exitTencent is
                    // stamped for the timing log in onExitRoomComplete.
                    if (formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                        if (avChatManger != null) {
                            exitTencent = System.currentTimeMillis();
                            avChatManger.exit();
                        }
                    }
                } else if (result.getInt("code") == 205) {
                    // Code 205 broadcasts a logout instead of handling the request.
                    MsgUtils.sendLogOutBroadCast(mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A frame counts as usable only with a buffer, a non-zero length and non-zero width and
     * height.
     */
    private boolean checkVideoFrame(AVVideoCtrl.VideoFrameWithByteBuffer videoFrame) {
        return (videoFrame != null) && (videoFrame.data != null) && (videoFrame.dataLen != 0) && (videoFrame.width != 0) && (videoFrame.height != 0);
    }

    /**
     * Requests video for members who have camera or screen video, skipping the local user. Each
     * new id is added once to mVideoMemberInfos, and the whole accumulated list is requested again
     * every time, not just the new ids.
     */
    private void memberVideo(String[] identify) {
        int i;
        ArrayList<AVEndpoint> eps = new ArrayList();
        for (i = 0; i < identify.length; ++i) {
            AVEndpoint avEndpoint = avChatManger.getMultiEndpoint(identify[i]);
            if (avEndpoint != null) {
                AVEndpoint.Info info = avEndpoint.getInfo();
                if ((avEndpoint.hasCameraVideo() || avEndpoint.hasScreenVideo()) && !info.openId.equals(Util.user_id)) {
                    eps.add(avEndpoint);
                }
            }

        }

        if (eps.size() > 0) {
            for (i = 0; i < eps.size(); ++i) {
                AVEndpoint avEndpoint = eps.get(i);
                // Camera video wins over screen video when a member has both: type 1 for camera, 2
                // for screen.
                int videoSrcType = 0;
                if (avEndpoint.hasCameraVideo()) {
                    videoSrcType = 1;
                } else if (avEndpoint.hasScreenVideo()) {
                    videoSrcType = 2;
                }

                AVView avView = new AVView();
                avView.videoSrcType = videoSrcType;
                avView.viewSizeType = 1;
                VideoMemberInfo usersInfo = new VideoMemberInfo();
                usersInfo.id = eps.get(i).getId();
                usersInfo.avView = avView;
                boolean isExit = false;
                // The duplicate check by id keeps one entry per member even when several events
                // list the same id.
                for (int j = 0; j < mVideoMemberInfos.size(); ++j) {
                    if (this.mVideoMemberInfos.get(j).id.equals(usersInfo.id)) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    this.mVideoMemberInfos.add(usersInfo);
                }
            }
            String[] identifier_list = new String[mVideoMemberInfos.size()];//请求的用户列表
            AVView[] views = new AVView[mVideoMemberInfos.size()];//对应用户的视频源、主辅路、显示satrfaceview的大小属性的相关描述
            for (int i2 = 0; i2 < mVideoMemberInfos.size(); i2++) {
                identifier_list[i2] = mVideoMemberInfos.get(i2).id;
                views[i2] = mVideoMemberInfos.get(i2).avView;
            }
            // The room replaces its view list with this one. mRequestViewListCompleteCallback
            // shows the tiles when it succeeds.
            avChatManger.getRoom().requestViewList(identifier_list, views, mVideoMemberInfos.size(), mRequestViewListCompleteCallback);
        }
    }

    /**
     * Removes the round local preview and releases its surface. Both fields are set to null, so
     * toggleScreen2FullScreen builds a new one next time.
     */
    private void removeCameraRoundVideoView() {
        if (roundRelativeLayout != null && mCameraRoundSurfaceView != null) {
            mCameraRoundSurfaceView.setZOrderMediaOverlay(false);
            roundRelativeLayout.removeAllViews();
            root_rl.removeView(roundRelativeLayout);
            mCameraRoundSurfaceView.release();
            roundRelativeLayout = null;
            mCameraRoundSurfaceView = null;
        }
    }

    /**
     * Puts the full-screen tile back into the strip as a round view, 160 units wide and 160 *
     * 1.33333334 tall (about 213 when 160 units equal 160 pixels). The full-screen container is
     * removed and dropped.
     */
    private void removeRemoteFullVideoView() {
        if (mRemotefullScreenLL != null && mTencentll != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            float w = ShareData.PxToDpi_xhdpi(160);
            float h = w * 1.33333334f;
            LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams((int) w, (int) h);
            rParams.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
            rParams.gravity = Gravity.CENTER_VERTICAL;
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.setGetGestureListener(mGetGestureListener);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setCircleShape(true);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setShape(1);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderOnTop(true);
                mPictureTencentSampleView.setLayoutParams(rParams);
            }
            mRemotefullScreenLL.removeAllViews();
            mTencentll.addView(mPictureTencentSampleView);
            root_rl.removeView(mRemotefullScreenLL);
            mRemotefullScreenLL = null;
        }

    }

    /**
     * Pauses the full-screen member's surface if there is one; onResumeRemoteFullVideoView does
     * the reverse.
     */
    private void onPauseRemoteFullVideoView() {
        if (mRemotefullScreenLL != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().onPause();
            }
        }
    }

    private void onResumeRemoteFullVideoView() {
        if (mRemotefullScreenLL != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().onResume();
            }
        }
    }


    /**
     * Pauses the visible strip tiles that are not full-screen. A null tile or surface stops the
     * loop, so tiles after it are skipped.
     */
    private void onPauseRemoteRoundVideoView() {
        for (PictureTencentSampleView pictureTencentSampleView : mPictureTencentSampleViewMap.values()) {
            if (pictureTencentSampleView == null) break;
            RemoteFullGLSurfaceView remoteFullGLSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
            if (remoteFullGLSurfaceView == null) break;
            if (remoteFullGLSurfaceView.getVisibility() == View.VISIBLE && !pictureTencentSampleView.isTouchToFullScreen()) {
                remoteFullGLSurfaceView.onPause();
            }
        }
    }

    private void onResumeRemoteRoundVideoView() {
        for (PictureTencentSampleView pictureTencentSampleView : mPictureTencentSampleViewMap.values()) {
            if (pictureTencentSampleView == null) break;
            RemoteFullGLSurfaceView remoteFullGLSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
            if (remoteFullGLSurfaceView == null) break;
            if (remoteFullGLSurfaceView.getVisibility() == View.VISIBLE && !pictureTencentSampleView.isTouchToFullScreen()) {
                remoteFullGLSurfaceView.onResume();
            }
        }
    }

    /**
     * Sets up the native converter for a new remote size and marks it ready. The set-up runs only
     * when both width and height differ from the stored ones.
     */
    private void initYUV2BTM(int width, int height) {
        if (mRemotePreviewWidth != width && mRemotePreviewHeight != height) {
            Log.d(TAG, "initYUV2BTM: ");
            mRemotePreviewWidth = width;
            mRemotePreviewHeight = height;
            PocoVideo.inityuvtobitmap(width, height);
            isInitYUV = true;
            isFinishYUV = false;
        }
    }

    /**
     * Releases the converter if it was set up and not yet released. The stored size is reset
     * either way, so the next set-up runs for any size.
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

    /**
     * Drains the queue on the send thread while the camera is open. Each frame is turned into I420
     * and written to the SDK with width and height swapped. A GL frame is converted from RGB with
     * rotation 0, and a decoder frame is parsed from H.264 with rotation 90.
     */
    private void sendData() {

        Log.d("dd", "sendDataTime间隔耗时" + (System.currentTimeMillis() - sendDataTime));
        sendDataTime = System.currentTimeMillis();
        if (mFrameQueue.size() > 0) {
            Log.d("dd", "mFrameQueue.size==" + mFrameQueue.size());
            while (mFrameQueue.size() > 0 && isOpenCamera) {
                GlViewFrameControl.FrameInfo frameInfo = mFrameQueue.remove();
                if (frameInfo != null) {
                    int width = mSendW;
                    int hight = mSendH;
                    // 发送时宽高互换
                    int w90, h90;
                    w90 = hight;
                    h90 = width;
                    int currentFrameRotation = 0;

                    long time = System.currentTimeMillis();

                    // The buffer holds one I420 frame. For example, 480x640 needs 480 * 640 * 3 /
                    // 2 = 460,800 bytes; that frame is then written as 640 wide and 480 high.
                    byte[] yuv = new byte[width * hight * 3 / 2];
                    if (frameInfo.frameType == GlViewFrameControl.FrameInfo.FRAME_TYPE_OPGL) {
                        if (frameInfo.rgb != null && frameInfo.rgb.length > 0) {
                            PocoVideo.rgbtoyuv(frameInfo.rgb, yuv, width, hight);
                            currentFrameRotation = 0;
                        }
                    } else if (frameInfo.frameType == GlViewFrameControl.FrameInfo.FRAME_TYPE_FFMPEG) {
                        if (frameInfo.data != null && frameInfo.size > 0
                                && mGlViewFrameControl != null) {
                            // For decoder frames, the array from parseH264 replaces the pre-sized
                            // buffer. A null or empty result is not written.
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
        // Gets the shared AV manager and attaches this page's listeners. The config request is
        // sent only with a network connection; without one nothing happens until the retry timer
        // calls again.
        avChatManger = AVChatManger.getInstance(mContext);
        avChatManger.setOnLoginResultConnectCallBack(mOnLoginResultConnectCallBack);
        avChatManger.setOnRoomListener(mOnRoomListener);
        avChatManger.setmExternalCaptureCompleteCallback(mExternalCaptureCompleteCallback);

        avChatManger.setOnAudioOutputModeListener(this);
        avChatManger.setMicChangeListenner(this);
        mGraphicRenderMgr = GraphicRendererMgr.getInstance(); // 拿到OpenGl
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            avlogic.getTencentConfiglogic();
        }
    }



    // 执行全屏 和小屏互换；

    private void toggleScreen2FullScreen(PictureTencentSampleView pictureTencentSampleView) {
        // Makes the tapped member tile full-screen and shrinks the local camera to a third of the
        // screen at the bottom right. Any previous full-screen tile goes back to the strip, and a
        // round local preview is added. The controls are re-added in order so they stay on top.
        Log.d(TAG, "toggleScreen2FullScreen: " + pictureTencentSampleView.toString());

        root_rl.removeView(tab_menu);
        bottom_root.removeView(bottom_rl);
        bottom_root.removeView(rl_bottom_view);
        bottom_root.removeView(rl_materialID_select);

        root_rl.removeView(relativeLayout);


        // 把大图移到小图
        root_rl.removeView(rl_Camera);
        isChange = true;
        // A third of each screen side: on 1080x1920 the local camera becomes 360x640.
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
        // Stopping the muxer releases the encoder; its onReleased sees isChange and restarts the
        // stream after the resize.
        stopMediaMuxerWrapper();
        mCameraGLSurfaceView.onPause();

        // 把其中一个小人渲染图移到大图
        if (mRemotefullScreenLL != null) {
            // The previous full-screen tile returns to the strip as a 160-unit round tile with its
            // gesture listener restored.
            int width3 = (int) (ShareData.PxToDpi_xhdpi(160) * 1.0f);
            int height3 = (int) (ShareData.PxToDpi_xhdpi(160) * 1.0f);

            android.widget.LinearLayout.LayoutParams layoutParams1 = new android.widget.LinearLayout.LayoutParams(width3, height3);
            layoutParams1.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;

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
                    // The last frame is drawn before the move only when it belongs to the tapped
                    // member. Frames from other members are not used.
                    if (pictureTencentSampleView.getUser_Id().equals(mLastVideoFrame.identifier)) {
                        byte[] data = new byte[mLastVideoFrame.dataLen];
                        mLastVideoFrame.data.position(0);
                        mLastVideoFrame.data.get(data);
                        pictureTencentSampleView.getmRemoteRoundSurfaceView().updatePreviewFrame(data, mLastVideoFrame.width, mLastVideoFrame.height, 90);
                    }
                }

                root_rl.removeView(mRemotefullScreenLL);

            }


        } else {
            // On the first swap the full-screen container is created empty.
            mRemotefullScreenLL = new LinearLayout(getContext());
        }
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ShareData.getScreenW(), ShareData.getScreenH());
        mRemotefullScreenLL.setLayoutParams(relativeLayoutParams);

        // The tapped tile loses its gesture listener while full-screen and is drawn square and
        // under other surfaces. The round preview's tap brings it back.
        mTencentll.removeView(pictureTencentSampleView);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setCircleShape(false);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setShape(0);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderMediaOverlay(true);
        pictureTencentSampleView.setLayoutParams(relativeLayoutParams);
        pictureTencentSampleView.setGetGestureListener(null);
        mRemotefullScreenLL.addView(pictureTencentSampleView);
        root_rl.addView(mRemotefullScreenLL);

        // After the move, the last frame is drawn straight from the buffer's backing array, when
        // there is one.
        if (checkVideoFrame(mLastVideoFrame)) {
            if (pictureTencentSampleView.getUser_Id().equals(mLastVideoFrame.identifier)) {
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
        // The round local preview is 160 units square, placed 20 units from the left and 376 units
        // above the bottom.
        int width2 = ShareData.PxToDpi_xhdpi(160);
        int height2 = ShareData.PxToDpi_xhdpi(160);
        RelativeLayout.LayoutParams layoutParamsRound = new RelativeLayout.LayoutParams(width2, height2);
        layoutParamsRound.setMargins(ShareData.PxToDpi_xhdpi(20), 0, 0, ShareData.PxToDpi_xhdpi(376));
        layoutParamsRound.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsRound.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The round preview is built once per swap chain with the camera and mic icons centred
        // over it. A later swap only moves the existing preview to the top.
        if (roundRelativeLayout == null) {
            roundRelativeLayout = new RelativeLayout(getContext());
            roundRelativeLayout.setBackgroundColor(0);
            roundRelativeLayout.setBackgroundResource(cn.garmevio.facechat.R.drawable.video_circle_shape);
            roundRelativeLayout.setLayoutParams(layoutParamsRound);

            mCameraRoundSurfaceView = new RemoteRoundSurfaceView(getContext());
            // The preview shows RGB frames flipped vertically, the orientation the GL control
            // delivers.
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
        root_rl.addView(tab_menu);
        // Stores the full-screen member id so that endpoint events can tell when that member's
        // video stops.
        Util.big_User_Id = pictureTencentSampleView.getUser_Id();

    }

    class CameraRoundGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A single tap on the round local preview undoes the swap: remote views are removed, the
         * local camera is made big and the member tiles are rebuilt.
         */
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

        // Works only when the local view is smaller than the screen. It clears the big-user id,
        // makes the camera full-screen, re-adds the layers in order and clears the tile map. It
        // then pauses the surface so the muxer listener restarts the stream.
        int h = ShareData.getScreenH();
        int w = ShareData.getScreenW();
        Log.d("qqqqq", "mCameraGLSurfaceView is onclick" + mCameraGLSurfaceView.getHeight() + " " + mCameraGLSurfaceView.getWidth() + " w= " + w + " h= " + h);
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

            root_rl.addView(rl_Camera);
            root_rl.addView(relativeLayout);
            root_rl.addView(tab_menu);
            bottom_root.addView(rl_bottom_view);
            bottom_root.addView(bottom_rl);
            root_rl.addView(rl_cameraAndmicStatus);
            bottom_root.addView(rl_materialID_select);
            mCameraGLSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            mCameraGLSurfaceView.setZOrderMediaOverlay(false);
            // The map is cleared and the strip emptied, so initMemeberGlVideo builds every tile
            // again.
            mPictureTencentSampleViewMap.clear();
            rl_Camera.setVisibility(View.VISIBLE);
            isChange = true;
            stopMediaMuxerWrapper();
            mCameraGLSurfaceView.onPause();
        }
    }

    /**
     * Switches each requested member's tile to video by hiding its name and tip and showing its
     * surface. Members without a tile are skipped.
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

    /**
     * 删除文件
     */
    public static void delFile() {
        // Deletes the temporary "temp.mp4" in the cache video folder if it exists.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianXun/cache/.video", "temp.mp4");
        if (file.exists()) {
            file.delete();

        }
    }

    /**
     * Starts the room stream. The GL view renders into a "videochat.mp4" muxer through a 540x960
     * encoder, and the frame control is switched to GL frames on the GL thread. An IOException
     * leaves the stream off.
     */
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
                        // The encoder's release after a layout swap restarts the stream. The
                        // surface resumes 500 ms later and isChange is cleared, so one release
                        // causes only one restart.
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
            mMediaMuxerWrapper = new MediaMuxerWrapper(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianXun/cache/.video", "videochat.mp4");
            mediaVideoEncoder = new MediaVideoEncoder(mMediaMuxerWrapper, mediaEncoderListener, 540, 960);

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


    /**
     * Enters the room only with a network. Otherwise a toast shows and the retry timer keeps
     * running.
     */
    private void createRoom() {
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
        // Emptying the list makes the next memberVideo call start a fresh view request.
        mVideoMemberInfos.clear();
    }

    /**
     * Hides the member's video and shows the name. The id must have a tile in the map.
     */
    private void showPicText(String identifier) {
        PictureTencentSampleView pictureTencentSampleView = mPictureTencentSampleViewMap.get(identifier);

        pictureTencentSampleView.getmRemoteRoundSurfaceView().setVisibility(View.GONE);
        pictureTencentSampleView.getname_tv().setVisibility(View.VISIBLE);
        pictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderMediaOverlay(true);
    }


    /**
     * Removes the member from the requested list and shows the tile's name instead of video.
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


    /**
     * Reads the sticker resources and types on a background thread. Either list missing stops
     * silently. Otherwise the grouped lists are posted to the main thread, where the strip selects
     * the position stored in FCTags.historyFaceVideType.
     */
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
    /**
     * Listens for the two download-complete actions. onClose unregisters the receiver stored here.
     */
    private void initVideoFacesBroadcastReceiver(){
        mVideoFaceBroadcastReceiver = new VideoFaceJasonDownBroadcastReceiver(mHandler);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("res_down_succeed");
        mIntentFilter.addAction("res_type_down_succeed");
        mContext.registerReceiver(mVideoFaceBroadcastReceiver,mIntentFilter);//开启广播接收器
    }

    /**
     * Drags the round local preview. Each edge moves only while it stays on screen and above the
     * take-picture button, and a full-screen preview is not dragged.
     */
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

                    // Left moves only if the left edge stays above 0 and the right edge below the
                    // screen width. Right moves only if it stays below the screen width and above
                    // the view's own width, so the preview stops at the edges instead of leaving
                    // the screen.
                    if(roundRelativeLayout.getLeft() + offX > 0 && roundRelativeLayout.getRight() + offX < ShareData.getScreenW()){
                        left = (int) (roundRelativeLayout.getLeft() + offX);
                    }
                    if(roundRelativeLayout.getRight() + offX < ShareData.getScreenW() && roundRelativeLayout.getRight() + offX > roundRelativeLayout.getWidth()){
                        right = (int) (roundRelativeLayout.getRight() + offX);
                    }
                    // Vertical moves use the same rule with the screen height minus the
                    // take-picture button's height as the lower limit.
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
        /**
         * The badge is refreshed on each new message unless the page is in reply or text mode,
         * using the same thresholds as showMsgBadgeTip. Friend requests refetch the notice badge.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("face_chat_on_new_msg_arrive")) {

                if (mBadgeView != null && !mIsReply && mCurrentChatMode != CHAT_MODE_TEXT){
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
                // The stop-video action counts the six-second statistic and ends the recording.
                StatService.onEvent(mContext, ""+ getResources().getInteger(R.integer.拍摄_录像_6秒上限), "" + getResources().getString(R.string.拍摄_录像_6秒上限));
                TongJi2.AddCountByRes(mContext, R.integer.拍摄_录像_6秒上限);
                stopVideoRecord();
            }else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // A connectivity change is only checked for an active connection; Wi-Fi and mobile
                // are told apart but nothing is done with either.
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
    /**
     * Gestures on the camera view. A long press opens the filter gallery. Flings go to messages,
     * contacts, album or QR scanner, while the filter gallery and sticker strip are closed.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Scrolling while the filter gallery shows marks it in use, which blocks a new long
            // press and all flings.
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
            // Opens the filter gallery only when no button is pressed, filters are not already in
            // use and no camera is opening. The gallery hides after 2 s without touches, as in the
            // gallery's own touch handler.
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
            // Returning true on DOWN is needed for the detector to report later scroll, long press
            // and fling events.
            return true;
        }

        /**
         * Horizontal flings are checked first: more than 150 raw pixels and a speed above 200. For
         * example, a fling from x 800 to x 500 at speed 1200 goes to messages, and the reverse
         * goes to contacts. Up and down flings open the album or the QR scanner.
         */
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
                        // Horizontal page jumps are blocked in reply mode and while a room number
                        // exists. Up and down flings are left to the room checks in toAlbum and
                        // toQRcode.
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
