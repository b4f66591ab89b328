/*
 * Lets the user decorate a captured picture or video with freehand drawing, stickers and text,
 * then save it to the local gallery or send it as a chat message. SetData decodes the picture or
 * records the video path, inflates the layout and hands off to initView, which builds the drawing
 * canvas, the sticker/text layer and the control panels and attaches the shared touch listeners.
 * Sticker, text and paint modes are tracked in the static mCurrentPendantMode, and the
 * isStaringANIM flag makes the button listeners drop input while a panel animates or a finger is
 * on the canvas. Both save and send run getOutPath off the main thread: it captures the rl_pendant
 * layer on the main thread, writes it as a PNG, blends it into a new MP4 for video, and posts flg
 * to mHandler. The handler then either fills the message in prepareForSend or records the file
 * through actionBeforeSend; onClose releases bitmaps, listeners and views, so nothing may touch
 * them afterwards.
 */
package cn.garmevio.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.MyAlbumFrame;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.camera.adapter.ImgTypeAdapter;
import cn.garmevio.camera.site.EditPageSite;
import cn.garmevio.camera.widget.GraffitiView;
import cn.garmevio.camera.widget.MyCircleView;
import cn.garmevio.camera.widget.MyVideoView;
import cn.garmevio.camera.widget.PendanFunView;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.decorate.ChooseDecoratePage;
import cn.garmevio.decorate.DecorateDownloadDialog;
import cn.garmevio.decorate.DecorateGridAdapter;
import cn.garmevio.decorate.DecorateResType;
import cn.garmevio.emoji.chooseEmoji.HorizontalListView;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.time_picker.TimePickerDialog;
import cn.garmevio.facechatlib.utis.FCAlbumMgr;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.FCVideoMgr;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.customView.DsrTimePickerFragment;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.ImageUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.DecorateResMgr;
import cn.garmevio.setting.utils.EditTextUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.DisplayUtil;
import cn.garmevio.utils.FileUtil;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.video.PocoVideo;
import cn.garmevio.widget.WarnDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TipDialogFragment.TipCheckListener so that onResult receives the hint dialog's
 * checkbox answer before the time picker is shown; onClick is present but the buttons are driven
 * by mBtnOnTouchListener.
 */
public class EditPage extends IPage implements View.OnClickListener, TipDialogFragment.TipCheckListener {
	/**
	 * When the params map holds true under this key, both onBack and the close button dismiss a
	 * popup through the site instead of navigating back.
	 */
	public static final String KEY_FROM_ALBUM = "key_from_album";
	/**
	 * Key under which prepareForSend passes mCopyFilePath to the contacts page alongside the
	 * message.
	 */
	public static final String COPY_FILE_PATH = "copy_file_path";
	/**
	 * Sent as Message.what through flg; mHandler treats every value other than RENDER_SUCCESS as a
	 * failure.
	 */
	private static final int RENDER_FAIL = -1;
	private static final int RENDER_SUCCESS = 0;
	/**
	 * Static, so every EditPage instance shares it; onClose resets it to -1, and the rl_tietu_edit
	 * and mRl_text_edit touch listeners consume touches only while it equals their own mode.
	 */
	public static int mCurrentPendantMode = -1;// 当前贴图模式判断
	public static final int IMAGE_PENDANT_MODE = 1;// 图片贴图模式
	public static final int TEXT_PENDANT_MODE = 2;// 文本贴图模式
	public static final int GRAFFITI_PENDANT_MODE = 3;// 涂鸦贴图模式
	/**
	 * Save button cycle: CAN_SAVE becomes IN_SAVING on a tap, then SAVE_SUCCESS in
	 * actionBeforeSend or the upload callbacks; resetSaveState returns it to CAN_SAVE whenever the
	 * overlay changes, and only CAN_SAVE starts a save.
	 */
	private static final int PIC_SAVE_STATE_CAN_SAVE = 1; //可保存
	private static final int PIC_SAVE_STATE_IN_SAVING = 2;    //保存中
	private static final int PIC_SAVE_STATUE_SAVE_SUCCESS = 3;   //保存成功
	private GridView gv_img;
	private RelativeLayout rl_tietu_edit;
	private RelativeLayout rl_tietu_select;
	private RelativeLayout rl_tietu_show;
	private RelativeLayout rl_iv_select;
	private RelativeLayout rl_pendant;//贴图图层
	private RelativeLayout.LayoutParams rlParams;
	private RelativeLayout.LayoutParams rl_MATCH_PARENT;
	private ImgTypeAdapter imgTypeAdapter;
	private HorizontalListView hlv_tietu_type_select;
	private DecorateGridAdapter imgAdapter;
	/**
	 * Size of the overlay layer in pixels, fixed in initView and shared by GraffitiView,
	 * PendanFunView and the sticker preview offset maths.
	 */
	private int rl_pendant_w;
	private int rl_pendant_h;
	private ImageView iv_select;
	private ImageView iv_finish;
	private ImageView iv_delete;
	private ImageView iv_up_dowm;
	private SeekBar paint_size_bar;
	private LinearLayout ll_pain_select;
	private RelativeLayout mRl_paint_edit;
	private RelativeLayout mRl_text_edit;
	private EditText edt_text_edit;
	private RelativeLayout rl_destroy_time;
	private ImageView mBtnToContacts;
	private ImageView mBtnSetTime;
	private TextView mShowDestroyTime;
	private ImageView mIvSaveToCloudAlbum;
	private RelativeLayout mRl_head_view;
	private RelativeLayout rl_bottom_view;
	private ImageView mIvCloseIcon;
	private ImageView mIvPaintIcon;
	private ImageView mIvTietuIcon;
	private ImageView mIvTextIcon;
	private ImageView mPaintEditBack;
	private ImageView mPaintEditCancel;
	private ImageView mPaintEditAdjustSize;
	private ImageView mPaintEditPaint;
	private ImageView mPaintEditBorder;
	private ImageView mTextEditBack;
	private ImageView mTextEditText;
	private ImageView mTextEditSize;
	private SeekBar text_size_bar;
	private ImageView mTextEditChangeBar;
	private MyVideoView mVideoView;
	private MyCircleView mPaintCircle;
	private MyCircleView myCircleView5;
	private MyCircleView myCircleView6;
	/**
	 * Base outline for the selected-brush indicator; each rebuild draws it first and then tints or
	 * masks over it.
	 */
	private Bitmap border = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_paint_edit_border_white);
	private Bitmap borderBg;
	private GraffitiView graffitiView;
	private PendanFunView pendantOut;
	private PendanFunView.TextShape textShape;
	private ShapeEx shapeEx;
	/**
	 * Last index reported by SelectPendant, -1 when none; OnClick reads it to lift a sticker out
	 * of pendantOut.m_pendantArr.
	 */
	private int mCurrentPendantIndex = -1;
	/**
	 * Last committed label text; colseTextEdit compares the EditText against it to decide whether
	 * the overlay changed.
	 */
	private String mEditTextStr = "";
	/**
	 * Text size in pixels, -1 until the size bar moves or an existing text shape supplies one;
	 * toTextEdit falls back to pendantOut.MIN_SIZE.
	 */
	private int mTextSize = -1;
	/**
	 * Text colour picked from the colour bar, -1 until one is picked; toTextEdit substitutes
	 * pendantOut.DEFAULT_TEXTCOLOR.
	 */
	private int touchedRGB = -1;
	/**
	 * Touch-down position on the sticker grid, compared on ACTION_UP to detect a horizontal swipe.
	 */
	private float mx;
	private float my;
	private Context mContext;
	private String mUserId;
	private String mAccessToken;
	private ProgressDialog mProgressDialog;
	private EditPageSite mSite;
	private SharedPreferences mPreferences;
	private boolean mIsTipNoMoreRemind = false;
	private boolean mIsChecked = false;
	private boolean mIsDoubleClickToCamera = true;
	/**
	 * True once drawing, stickers or text changed since the last album save; while false and
	 * img_tempPath exists, save and send copy that file instead of re-rendering.
	 */
	private boolean mIsChangeRl_pendant = false;
	/**
	 * True while an existing sticker has been lifted out for editing; colseImgMode then animates
	 * it back and re-adds shapeEx, and addImg swaps its bitmap instead of adding a new sticker.
	 */
	private boolean mIsChangePendanFunView = false;
	private RelativeLayout rl_showView;
	/**
	 * Index of the sticker category shown in the grid; swipes and type-list taps change it,
	 * wrapping at both ends.
	 */
	private int mCurrentImgTypePosition = 0;
	/**
	 * Empty or null sends through the contacts picker; otherwise prepareForSend replies straight
	 * to this peer.
	 */
	private String mPeer = null;
	private TimePickerDialog mDialogAll;
	private MQTTChatMsg mImgMsg;
	private MQTTChatMsg mVideoMsg;
	/**
	 * Last selected row of the destroy-time picker, passed back so the picker reopens on it.
	 */
	private int mSelPos;
	private boolean mIsSaveToAlbum;
	/**
	 * Final output file: a fresh PNG name set by getImgPath for pictures, or a fresh MP4 name set
	 * by getvideoPath for videos.
	 */
	private String mOutPath;
	/**
	 * Folder for the rendered overlay PNGs; for pictures mOutPath lives here too.
	 */
	private String mImgUrl = Constant.PATH_SD + "/JianXun/cache/.img";
	/**
	 * Copy of the latest rendering (or of the unedited picture) that save and send reuse while
	 * nothing has changed.
	 */
	private String img_tempPath = Constant.PATH_SD + "/JianXun/cache/.img/img_temp.png";
	private String video_tempPath = Constant.PATH_SD + "/JianXun/cache/.video/video_temp.mp4";
	/**
	 * Base name of the overlay PNG: a new millisecond stamp on each picture save, or
	 * mVideoTimeStamp for videos.
	 */
	private String mPicTimeStamp;
	private String mVideoTimeStamp;
	private String mPath;
	/**
	 * Starts at CAN_SAVE so the first tap on the save button is accepted.
	 */
	private int mPicSaveState = PIC_SAVE_STATE_CAN_SAVE;
	private ContactsDbUtils mFriendInfoDb;
	private boolean mIsVideoFromAlbum = false;
	private boolean mIsToSendMsg = false;//是否点击了发送按钮
	private boolean mHasNotEditedAndSaved = true;
	private String mEditType;
	private String mCopyFileDir;
	private String mCopyFilePath;
	private String mSelPosStr;
	/**
	 * Counts video copies made by copyFile so that repeated sends from one page get names ending
	 * _1, _2 and so on.
	 */
	private int mVideoEditNum = 0;
	private TipDialogFragment mDialogTip;
	private Bitmap mBitmap;
	private String mVideoEffectsPath;
	public WarnDialog warnDialog;
	private boolean mIsFromAlbum = false;
	int mVideoCurrentPosition;
	private int screenHeight = ShareData.m_screenRealHeight;
	//可使用的最大width
	private int maxWidth = ShareData.PxToDpi_xhdpi(720);
	//可使用的最大height
	private int maxHeight = ShareData.PxToDpi_xhdpi(1280);

	private boolean mIsOfficialMsg = false;//是否是公众号消息
	private String mMsg_tag;//公众号标签
	/**
	 * Set from the time picker; 0 means no expiry, and prepareForSend writes it as overdue_at in
	 * the message extra.
	 */
	private long mMsgExpireIn; //消息过期时间
	private boolean mIsScrawl = false;

	/**
	 * The site must be an EditPageSite or the cast throws; ShareData is initialised here for the
	 * sizes later read in initView.
	 */
	public EditPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (EditPageSite) site;
		ShareData.InitData(mContext);
	}

	/**
	 * Must run before any other page method, because it creates every view; params should hold
	 * either imgMsg or videoMsg, since initView calls equals on mEditType.
	 */
	@Override
	public void SetData(HashMap<String, Object> params) {
		if (params != null) {
			if (params.containsKey("peer")) {
				mPeer = (String) params.get("peer");
			}
			if (params.containsKey("imgMsg")) {
				mEditType = "img";
				mImgMsg = (MQTTChatMsg) params.get("imgMsg");
				mPath = mImgMsg.img_path;
				mBitmap = (Bitmap) params.get("mBitmap");
				if (mBitmap == null) {
					// Per the comment below, info[0] is the rotation angle passed to the decoder;
					// a null info decodes with angle 0.
					int[] info = CommonUtils.GetImgInfo(mPath);
					if (info != null) {
						//info不为空，按info[0]的角度解码图片，超出最大尺寸时压缩
						mBitmap = Utils.DecodeImage(getContext(), mPath, info[0], -1, ShareData.getScreenW(), screenHeight);
						// Downscales only when either side exceeds maxWidth or maxHeight; smaller
						// decodes are kept as they are.
						if (mBitmap != null && (mBitmap.getWidth() > maxWidth || mBitmap.getHeight() > maxHeight)) {
							mBitmap = MakeBmp.CreateBitmap(mBitmap, maxWidth, maxHeight,
									-1, info[0], Bitmap.Config.ARGB_8888);
						}
					} else {//info==null,图片不需要旋转角度
						mBitmap = Utils.DecodeImage(getContext(), mPath, 0, -1, ShareData.getScreenW(), screenHeight);
						if (mBitmap != null && (mBitmap.getWidth() > maxWidth || mBitmap.getHeight() > maxHeight)) {
							mBitmap = MakeBmp.CreateBitmap(mBitmap, maxWidth, maxHeight,
									-1, 0, Bitmap.Config.ARGB_8888);
						}
					}
				}
				//当bitmap为空
				if (mBitmap == null) {
					//初始化空图片
					mBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
				}
				//初始化编辑过程中临时文件夹位置
				File file = new File(mImgUrl);
				// The image cache folder must exist before SaveImg and later WritePng calls write
				// into it.
				if (!file.exists()) {
					file.mkdirs();
				}

				File file1 = new File(Constant.PATH_SD + "/JianXun/cache/.tuya");
				if (!file1.exists()) {
					file1.mkdirs();
				}
				//保存bitmap到涂鸦编辑的位置
				if (Utils.SaveImg(mContext, mBitmap, Constant.PICTURE_EDIT_TUYA_FIRSTBMP_PATH, 100, false) != null) {
					ComUtil.copyFile(Constant.PICTURE_EDIT_TUYA_FIRSTBMP_PATH, img_tempPath);
				} else {
					File tmp = new File(img_tempPath);
					if (tmp.exists()) {
						tmp.delete();
					}
				}
			}
			// Video pages keep the source path in mPath; no bitmap is decoded, and GraffitiView
			// receives null.
			if (params.containsKey("videoMsg")) {
				mEditType = "video";
				mVideoMsg = (MQTTChatMsg) params.get("videoMsg");
				mPath = mVideoMsg.video_path;
				if (params.containsKey("is_from_album")) {
					mIsVideoFromAlbum = (boolean) params.get("is_from_album");
					// Videos passed with the album flag get a fresh stamp, whatever its value,
					// because their file names need not follow the <stamp>_ pattern.
					mVideoTimeStamp = "" + System.currentTimeMillis();
				} else {
					// Takes the text between the last '/' and the last '_':
					// ".../1500000000000_src.mp4" gives "1500000000000"; a name with no '_' after
					// the last '/' makes substring throw.
					mVideoTimeStamp = mPath.substring(mPath.lastIndexOf('/') + 1, mPath.lastIndexOf('_'));
				}
			}
			// Read independently of the media type so either kind can come from the album popup.
			if (params.containsKey(KEY_FROM_ALBUM)) {
				mIsFromAlbum = (boolean) params.get(KEY_FROM_ALBUM);
			}

			if (params.containsKey("is_official_msg")) {
				mIsOfficialMsg = (boolean) params.get("is_official_msg");
			}

			if (params.containsKey("msg_tag")) {
				mMsg_tag = (String) params.get("msg_tag");
			}

		}
		// Inflation happens after the params are read because initView sizes everything from
		// mEditType and mBitmap.
		View pageView = LayoutInflater.from(mContext).inflate(R.layout.page_picture_edit, null);
		addView(pageView);
		initView(pageView);
		mCopyFileDir = Constant.COPY_FILE_DIR;
		mUserId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);  //获取用户id
		mAccessToken = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);     //获取accessToken
		// Opens the per-user contacts database, for example user id "42" gives
		// "42FaceChatContacts.db".
		mFriendInfoDb = ContactsDbUtils.getInstance(mContext, mUserId + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION);

		/*获取性别*/
		LogManagerUtil.checkForSuppleSex(mContext);
	}


	/**
	 * Records the position only when the video was playing, so onResume resumes from where the
	 * user left.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != mVideoView) {
			if (mVideoView.isPlaying()) {
				mVideoCurrentPosition = mVideoView.getCurrentPosition(); // 停止键记录
				mVideoView.pause();
			}
		}
	}

	/**
	 * Seeks to the remembered position, which stays 0 if onPause never saw the video playing, then
	 * restarts playback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (null != mVideoView) {
			if (!mVideoView.isPlaying()) {
				// 把刚才记录播放位置赋值给videView
				mVideoView.seekTo(mVideoCurrentPosition);
				mVideoView.start();
			}
		}
	}

	/**
	 * Tears the page down; everything after this point assumes the views exist, and afterwards the
	 * fields set to null here may not be used again.
	 */
	@Override
	public void onClose() {
		super.onClose();
		// Reset because the field is static and would otherwise leak the last mode into the next
		// page.
		mCurrentPendantMode = -1;
		//清除图片缓存
		if (ImageLoader.getInstance() != null) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		//删除使用过的bitmap
		graffitiView.recycle();
		myCircleView5.recycle();
		myCircleView5 = null;
		myCircleView6.recycle();
		myCircleView6 = null;
		m_ctrlInterface = null;
		pendantOut.ReleaseMem();
		if (border != null) {
			border = null;
		}
		if (borderBg != null) {
			borderBg = null;
		}

		if (mVideoView != null) {
			mVideoView.setOnPreparedListener(null);
			mVideoView.setOnErrorListener(null);
			mVideoView.setOnCompletionListener(null);
			rl_showView.removeView(mVideoView);
			mVideoView = null;
		}
		//删除图涂的缓存图片文件夹
		File tmp = new File(Constant.PATH_SD + "/JianXun/cache/.tuya");
		if (tmp.exists()) {
			FileUtil.deleteFile(tmp, false);
		}

		// A video that did not come from the album belongs to this page, so its source file is
		// deleted on close.
		if (!StrUtils.isEmpty(mEditType) && mEditType.equals("video")) {
			//判断视频来源，当视频来源不是来自于相册时，进行删除
			if (!mIsVideoFromAlbum) {
				//判断视频文件路径是否存在，当存在时，删除视频文件
				if (!StrUtils.isEmpty(mPath)) {
					File f = new File(mPath);
					if (f.exists() && f.isFile()) {
						Log.w("delete", "video path : " + mPath);
						boolean delete = f.delete();
						Log.w("delete", "delete when exist: " + delete);
					}
				}
			}
		}


		// getOutPath and clickToSend check mHandler under the same lock before sending, so once it
		// is null no late render result reaches a closed page.
		synchronized (LOCK) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}

		mRl_text_edit.setOnTouchListener(null);
		edt_text_edit.clearFocus();
		edt_text_edit.setFocusable(false);
		edt_text_edit = null;

		text_size_bar.setOnTouchListener(null);
		text_size_bar.setOnSeekBarChangeListener(null);
		mTextEditChangeBar.setOnTouchListener(null);


		mRl_text_edit.removeAllViews();
		mRl_text_edit = null;

		rl_tietu_edit.setOnTouchListener(null);
		mIvTietuIcon.setOnTouchListener(null);
		gv_img.setOnTouchListener(null);
		gv_img.setOnItemClickListener(null);
		hlv_tietu_type_select.setOnItemClickListener(null);
		iv_up_dowm.setOnTouchListener(null);
		iv_select.setOnTouchListener(null);
		iv_delete.setOnTouchListener(null);
		iv_finish.setOnTouchListener(null);

		rl_tietu_edit.removeAllViews();
		rl_tietu_edit = null;
		gv_img = null;
		imgAdapter = null;
		iv_up_dowm = null;
		hlv_tietu_type_select = null;
		iv_select.clearAnimation();
		iv_select = null;

		iv_delete = null;
		iv_finish = null;
		rl_tietu_select.clearAnimation();
		rl_tietu_select = null;
		rl_tietu_show.clearAnimation();
		rl_tietu_show = null;

		mRl_paint_edit.setOnTouchListener(null);
		graffitiView.setOnListenter(null);
		paint_size_bar.setOnTouchListener(null);
		paint_size_bar.setOnSeekBarChangeListener(null);

		mRl_paint_edit.removeAllViews();
		mRl_paint_edit = null;

		mBtnToContacts.setOnTouchListener(null);
		mBtnSetTime.setOnTouchListener(null);
		mIvSaveToCloudAlbum.setOnTouchListener(null);
		mIvCloseIcon.setOnTouchListener(null);
		mIvPaintIcon.setOnTouchListener(null);
		mIvTietuIcon.setOnTouchListener(null);
		mIvTextIcon.setOnTouchListener(null);
		mPaintEditBack.setOnTouchListener(null);
		mPaintEditCancel.setOnTouchListener(null);
		mPaintEditAdjustSize.setOnTouchListener(null);
		mPaintEditPaint.setOnTouchListener(null);
		mTextEditBack.setOnTouchListener(null);
		mTextEditText.setOnTouchListener(null);
		mTextEditSize.setOnTouchListener(null);
		mBtnOnTouchListener = null;
		imgSourceOnTouchListener = null;
		mMyCircleViewOnTouchListener = null;
		mGvItemClickListener = null;
		mTypeItemClickListener = null;
		mPicUploadCB = null;
		// On Wi-Fi, asks the album to upload its pending photos.
		if (MainActivity.main != null && NetWorkUtils.isWifiContected(MainActivity.main)) {
			MyAlbumFrame.synchronyUploadPhoto(MainActivity.main);
		}
	}

	/**
	 * Any edit after a save turns the save button back to its initial icon and re-enables saving.
	 */
	private void resetSaveState() {
		mIsDoubleClickToCamera = false;
		mPicSaveState = PIC_SAVE_STATE_CAN_SAVE;
		mIvSaveToCloudAlbum.clearAnimation();
		mIvSaveToCloudAlbum.setImageResource(R.mipmap.ic_save_to_album);
	}

	/**
	 * Builds and wires every view; relies on the field initialisers for the listeners and
	 * m_ctrlInterface having run, which they have by the time SetData calls this.
	 */
	private void initView(View view) {
		if (view != null) {
			/*新用户进入消息过期时间引导*/
			String mFirstTianJiaBiaoQian = FCSystemMgr.GetTagValue(mContext, FCTags.TOEDITPAGE);/*获取是否第一次进入到*/
			if (TextUtils.isEmpty(mFirstTianJiaBiaoQian)) {

				if (warnDialog != null) {
					warnDialog.dismiss();
					warnDialog = null;
				}
				warnDialog = new WarnDialog(mContext, "消息定时器", R.drawable.ic_warn_5, 0, -1, 0, ShareData.PxToDpi_xhdpi(114), 0, 0);
				warnDialog.show();
				FCSystemMgr.SetTagValue(mContext, FCTags.TOEDITPAGE, "2");
				FCSystemMgr.Save(mContext);
			}

			rl_showView = (RelativeLayout) view.findViewById(R.id.rl_showView);
			if (mEditType.equals("img")) {
				if (mBitmap != null) {
					// A picture at least as tall as the screen keeps its own size; a shorter one
					// is fitted to the screen width, for example a 720x960 bitmap on a 1080-wide
					// screen gives 1080x1440.
					if (mBitmap.getHeight() >= screenHeight) {
						rl_pendant_w = mBitmap.getWidth();
						rl_pendant_h = mBitmap.getHeight();
					} else {
						rl_pendant_w = ShareData.getScreenW();
						rl_pendant_h = (int) (mBitmap.getHeight() * ShareData.getScreenW() * 1f / mBitmap
								.getWidth());
					}
				} else {
					rl_pendant_w = ShareData.getScreenW();
					rl_pendant_h = screenHeight;
				}
			} else {
				rl_pendant_w = ShareData.getScreenW();
				rl_pendant_h = screenHeight;
				// Videos always get a full-screen overlay, and the video view is the only one of
				// its kind on the page.
				mVideoView = (MyVideoView) view.findViewById(R.id.videoView);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mVideoView != null) {
							mVideoView.start();
						}

					}
				});
				// Retries up to three times on MEDIA_ERROR_UNKNOWN by resuming 200 ms later;
				// returning true marks the error as handled so the player does not go on to its
				// completion callback.
				mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					int errorCount;

					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (mVideoView != null) {
							if (errorCount < 3) {
								if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
									errorCount++;
									EditPage.this.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (mVideoView != null) {
												mVideoView.resume();
											}
										}
									}, 200);
								}
							}
						}
						return true;
					}
				});
				// Loops playback by pausing at the end and starting again after 500 ms, as long as
				// the view still exists.
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mVideoView != null) {
							mVideoView.pause();
							EditPage.this.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mVideoView != null) {
										mVideoView.start();
									}
								}
							}, 500);
						}
					}
				});
				// Posted so the path is set once the view is attached and laid out.
				post(new Runnable() {
					@Override
					public void run() {
						mVideoView.setVideoPath(mPath);
						mVideoView.start();
					}
				});
			}

			// The overlay layer is centred and sized to rl_pendant_w by rl_pendant_h; it is the
			// view later captured by getOutPath.
			rl_pendant = (RelativeLayout) view.findViewById(R.id.rl_pendant);
			rlParams = (RelativeLayout.LayoutParams) rl_pendant.getLayoutParams();
			rlParams.width = rl_pendant_w;
			rlParams.height = rl_pendant_h;
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl_pendant.setLayoutParams(rlParams);
			rl_pendant.setDrawingCacheEnabled(false);
			// GraffitiView takes the bitmap; the page then drops its own reference.
			graffitiView = new GraffitiView(mContext, rl_pendant_w, rl_pendant_h, mBitmap, mEditType);
			if (mBitmap != null) {
				mBitmap = null;
			}
			rl_MATCH_PARENT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl_pendant.addView(graffitiView, rl_MATCH_PARENT);
			// Canvas callbacks: onDown fades out the panels, onUp brings them back and reveals
			// undo if strokes exist and the size bar is hidden, onChange marks the overlay as
			// edited.
			graffitiView.setOnListenter(new GraffitiView.OnListenter() {
				@Override
				public void onDown() {
					// Here isStaringANIM means a finger is on the canvas, so the button and swatch
					// listeners ignore taps until onUp clears it.
					if (!isStaringANIM) {
						isStaringANIM = true;
					}
					AnimationUtils.alphaANIM(rl_bottom_view, 200, 0, 1, 0, true, null);
					AnimationUtils.alphaANIM(mRl_paint_edit, 200, 0, 1, 0, true, null);
					AnimationUtils.alphaANIM(ll_pain_select, 200, 0, 1, 0, true, null);
				}

				@Override
				public void onUp() {
					if (isStaringANIM) {
						rl_bottom_view.clearAnimation();
						mRl_paint_edit.clearAnimation();
						ll_pain_select.clearAnimation();

						// Undo is shown only while the size bar is hidden, because the size bar
						// and undo share the panel.
						if (graffitiView.getPathSize() > 0)
							if (paint_size_bar.getVisibility() == View.GONE) {
								mPaintEditCancel.setVisibility(View.VISIBLE);
							}
						isStaringANIM = false;
					}
				}

				@Override
				public void onChange() {
					// 涂鸦修改内容
					mIsChangeRl_pendant = true;
					mIsScrawl = true;
					resetSaveState();
				}
			});


			// Brush-size preview circle, shown while the size bar moves and hidden on release.
			mPaintCircle = new MyCircleView(mContext, rl_pendant_w, rl_pendant_h, ShareData.PxToDpi_xhdpi(68), 0, 0, 0);
			rl_pendant.addView(mPaintCircle, rl_MATCH_PARENT);
			mPaintCircle.setVisibility(View.GONE);
			// Holds stickers and text above the drawing, with sticker scale kept between 0.2 and
			// 0.95; its callbacks arrive through m_ctrlInterface.
			pendantOut = new PendanFunView(getContext(), rl_pendant_w, rl_pendant_h);
			pendantOut.def_pendant_max_scale = 0.95f;
			pendantOut.def_pendant_min_scale = 0.2f;
			pendantOut.InitData(m_ctrlInterface);
			pendantOut.SetOperateMode(8);
			pendantOut.CreateViewBuffer();
			rl_pendant.addView(pendantOut, rl_MATCH_PARENT);


			mBtnToContacts = (ImageView) view.findViewById(R.id.iv_toContactsPage);
			mBtnToContacts.setOnTouchListener(mBtnOnTouchListener);
			rl_destroy_time = (RelativeLayout) view.findViewById(R.id.rl_destroy_time);
			mBtnSetTime = (ImageView) view.findViewById(R.id.iv_to_set_time);
			mBtnSetTime.setOnTouchListener(mBtnOnTouchListener);
			mShowDestroyTime = (TextView) view.findViewById(R.id.iv_pic_edit_destroy_time);
			mShowDestroyTime.setGravity(Gravity.CENTER);
			mShowDestroyTime.setPadding(ShareData.PxToDpi_xhdpi(35), ShareData.PxToDpi_xhdpi(8), 0, 0);
			mIvSaveToCloudAlbum = (ImageView) view.findViewById(R.id.iv_save_to_cloud_album);
			mIvSaveToCloudAlbum.setOnTouchListener(mBtnOnTouchListener);


			mRl_head_view = (RelativeLayout) view.findViewById(R.id.rl_head_view);
			rl_bottom_view = (RelativeLayout) view.findViewById(R.id.rl_bottom_view);
			mIvCloseIcon = (ImageView) view.findViewById(R.id.iv_pic_edit_close);
			mIvCloseIcon.setOnTouchListener(mBtnOnTouchListener);
			mIvPaintIcon = (ImageView) view.findViewById(R.id.iv_pic_edit_paint);
			mIvPaintIcon.setOnTouchListener(mBtnOnTouchListener);
			mIvTietuIcon = (ImageView) view.findViewById(R.id.iv_pic_edit_tietu);
			mIvTietuIcon.setOnTouchListener(mBtnOnTouchListener);
			mIvTextIcon = (ImageView) view.findViewById(R.id.iv_pic_edit_text);
			mIvTextIcon.setOnTouchListener(mBtnOnTouchListener);

			mRl_paint_edit = (RelativeLayout) view.findViewById(R.id.rl_paint_edit);
			mPaintEditBack = (ImageView) view.findViewById(R.id.iv_paint_edit_back);
			mPaintEditBack.setOnTouchListener(mBtnOnTouchListener);
			mPaintEditCancel = (ImageView) view.findViewById(R.id.iv_paint_edit_cancel);
			mPaintEditCancel.setOnTouchListener(mBtnOnTouchListener);
			mPaintEditAdjustSize = (ImageView) view.findViewById(R.id.iv_paint_edit_adjust_size);
			mPaintEditAdjustSize.setOnTouchListener(mBtnOnTouchListener);
			mPaintEditPaint = (ImageView) view.findViewById(R.id.iv_paint_edit_paint);
			mPaintEditPaint.setOnTouchListener(mBtnOnTouchListener);
			mPaintEditBorder = (ImageView) view.findViewById(R.id.iv_paint_edit_border);
			// One value feeds the indicator tint, the brush colour and the first swatch, so all
			// three start out matching.
			int green_high = -10752;
			borderBg = null;
			// Indicator: the outline is drawn, then SRC_IN fills only its opaque pixels with the
			// colour.
			borderBg = Bitmap.createBitmap(ShareData.PxToDpi_xhdpi(66), ShareData.PxToDpi_xhdpi(66), Bitmap.Config.ARGB_8888);
			Canvas bordercanvas = new Canvas(borderBg);
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			bordercanvas.drawBitmap(border, 0, 0, paint2);
			paint2.setColor(green_high);
			bordercanvas.drawColor(green_high, PorterDuff.Mode.SRC_IN);
			mPaintEditBorder.setBackground(new BitmapDrawable(borderBg));
			graffitiView.setPaintColor(green_high);
			graffitiView.setDrawType(0);

			paint_size_bar = (SeekBar) view.findViewById(R.id.paint_size_bar);
			// Progress runs from 0 to MAX-MIN and is shifted by MIN_PAINTSIZE, so progress 0 gives
			// the smallest brush.
			paint_size_bar.setMax(GraffitiView.MAX_PAINTSIZE - GraffitiView.MIN_PAINTSIZE);
			paint_size_bar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Swallowed while animating; otherwise returns false so the SeekBar still
					// handles the drag, and only ACTION_UP restores the panel.
					if (isStaringANIM) {
						return true;
					}
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							paint_size_bar.setVisibility(View.GONE);
							mPaintCircle.setVisibility(View.GONE);
							mPaintEditAdjustSize.setVisibility(View.VISIBLE);
							if (graffitiView.getPathSize() > 0) {
								mPaintEditCancel.setVisibility(View.VISIBLE);
							}
							break;

						default:
							break;
					}
					return false;
				}
			});
			paint_size_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					// The preview circle is the brush size plus a scaled margin of 8, so it stays
					// visible around the stroke width.
					graffitiView.setPaintSize(GraffitiView.MIN_PAINTSIZE + progress);
					mPaintCircle.resetPaintCircle(GraffitiView.MIN_PAINTSIZE + progress
							+ ShareData.PxToDpi_xhdpi(8));
					mPaintCircle.setVisibility(View.VISIBLE);
				}
			});
			ll_pain_select = (LinearLayout) view.findViewById(R.id.ll_pain_select);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, ShareData.PxToDpi_xhdpi(36), 0, 0);
			// Four colour swatches followed by two bitmap swatches; the swatch listener tells them
			// apart by getmBgId being 0 or not.
			MyCircleView myCircleView = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), green_high, 0, 0);
			ll_pain_select.addView(myCircleView, llp);
			myCircleView.setOnTouchListener(mMyCircleViewOnTouchListener);
			MyCircleView myCircleView1 = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), -14114063, 0, 0);
			ll_pain_select.addView(myCircleView1, llp);
			myCircleView1.setOnTouchListener(mMyCircleViewOnTouchListener);
			MyCircleView myCircleView2 = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), -12522908, 0, 0);
			ll_pain_select.addView(myCircleView2, llp);
			myCircleView2.setOnTouchListener(mMyCircleViewOnTouchListener);
			MyCircleView myCircleView3 = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), -65536, 0, 0);
			ll_pain_select.addView(myCircleView3, llp);
			myCircleView3.setOnTouchListener(mMyCircleViewOnTouchListener);
			myCircleView5 = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), 0, R.drawable.ic_pain_bitmap2, R.mipmap.ic_pain_icon2);
			ll_pain_select.addView(myCircleView5, llp);
			myCircleView5.setOnTouchListener(mMyCircleViewOnTouchListener);
			myCircleView6 = new MyCircleView(mContext, ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), ShareData.PxToDpi_xhdpi(48), 0, R.drawable.ic_pain_bitmap, R.mipmap.ic_pain_icon);
			ll_pain_select.addView(myCircleView6, llp);
			myCircleView6.setOnTouchListener(mMyCircleViewOnTouchListener);

			mRl_text_edit = (RelativeLayout) view.findViewById(R.id.rl_text_edit);
			// Consumes touches only in text mode, so the layers underneath can't be reached while
			// typing.
			mRl_text_edit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mCurrentPendantMode == TEXT_PENDANT_MODE) {
						return true;
					} else {
						return false;
					}
				}
			});
			mTextEditBack = (ImageView) view.findViewById(R.id.iv_text_edit_back);
			mTextEditBack.setOnTouchListener(mBtnOnTouchListener);
			mTextEditText = (ImageView) view.findViewById(R.id.iv_text_edit_text);
			mTextEditText.setOnTouchListener(mBtnOnTouchListener);
			mTextEditSize = (ImageView) view.findViewById(R.id.iv_text_edit_size);
			mTextEditSize.setOnTouchListener(mBtnOnTouchListener);
			text_size_bar = (SeekBar) view.findViewById(R.id.text_size_bar);
			// Same offset scheme as the paint bar: progress 0 is pendantOut.MIN_SIZE.
			text_size_bar.setMax(pendantOut.MAX_SIZE - pendantOut.MIN_SIZE);
			text_size_bar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							text_size_bar.setVisibility(View.GONE);
							mTextEditSize.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					return false;
				}
			});
			text_size_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// mTextSize stays in pixels for pendantOut, while the EditText receives it
					// converted to dip.
					mTextSize = pendantOut.MIN_SIZE + progress;
					edt_text_edit.setTextSize(DisplayUtil.px2dip(mContext, mTextSize));
				}
			});
			mTextEditChangeBar = (ImageView) view.findViewById(R.id.iv_text_edit_change_bar);
			// The colour bar samples the tapped pixel through imgSourceOnTouchListener.
			mTextEditChangeBar.setOnTouchListener(imgSourceOnTouchListener);
			edt_text_edit = (EditText) view.findViewById(R.id.edt_text_edit);
			InputFilter[] inputFilter = new InputFilter[1];
			inputFilter[0] = EditTextUtils.getEditTextLengthInputFilter(76);
			edt_text_edit.setFilters(inputFilter);

			rl_tietu_edit = (RelativeLayout) view.findViewById(R.id.rl_tietu_edit);
			rl_tietu_edit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mCurrentPendantMode == IMAGE_PENDANT_MODE) {
						return true;
					} else {
						return false;
					}
				}
			});
			rl_tietu_select = (RelativeLayout) view.findViewById(R.id.rl_tietu_select);
			// The sticker panel is a fixed scaled 534 high; the up/down button slides
			// rl_tietu_show by this same height.
			rl_tietu_select.getLayoutParams().height = ShareData.PxToDpi_xhdpi(534);

			rl_tietu_show = (RelativeLayout) view.findViewById(R.id.rl_tietu_show);

			rl_iv_select = (RelativeLayout) view.findViewById(R.id.rl_iv_select);
			// rlParams is reused here: the preview area takes the overlay width and full screen
			// height so iv_select lines up with the offsets computed in toImgEdit.
			rlParams = (RelativeLayout.LayoutParams) rl_iv_select.getLayoutParams();
			rlParams.width = rl_pendant_w;
			rlParams.height = screenHeight;
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl_iv_select.setLayoutParams(rlParams);

			iv_select = (ImageView) view.findViewById(R.id.iv_select);
			iv_select.setOnTouchListener(mBtnOnTouchListener);
			// The preview sits at a scaled top margin of 173 and is 190 square; toImgEdit and
			// colseImgMode use both numbers.
			RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tempParams.width = ShareData.PxToDpi_xhdpi(190);
			tempParams.height = ShareData.PxToDpi_xhdpi(190);
			tempParams.topMargin = ShareData.PxToDpi_xhdpi(173);
			tempParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iv_select.setLayoutParams(tempParams);

			iv_finish = (ImageView) view.findViewById(R.id.iv_finish);
			iv_finish.setOnTouchListener(mBtnOnTouchListener);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			iv_delete.setOnTouchListener(mBtnOnTouchListener);
			iv_up_dowm = (ImageView) view.findViewById(R.id.iv_up_dowm);
			iv_up_dowm.setOnTouchListener(mBtnOnTouchListener);

			gv_img = (GridView) view.findViewById(R.id.gv_img);
			imgAdapter = new DecorateGridAdapter(mContext);
			gv_img.setAdapter(imgAdapter);

			//取本地数据
			if (DecorateResMgr.m_allRes != null) {
				// With resources already loaded, the YELLOW category fills the grid at once.
				ArrayList<DecorateRes> resList = DecorateResMgr.m_allRes.get(DecorateResType.YELLOW.getTypeName());
				if (resList != null && resList.size() > 0) {
					imgAdapter.SetDatas(resList);
				}
			} else {  //取本地数据异步
				// Otherwise loads on a new thread and fills the grid on the main looper; the
				// imgAdapter check covers a page closed before loading ends.
				new Thread(new Runnable() {
					@Override
					public void run() {

						DecorateResMgr.InitLocalData2(mContext);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (DecorateResMgr.m_allRes != null) {
									ArrayList<DecorateRes> resList = DecorateResMgr.m_allRes.get(DecorateResType.YELLOW.getTypeName());
									if (resList != null && resList.size() > 0 && imgAdapter != null) {
										imgAdapter.SetDatas(resList);
									}
								}
							}
						});
					}
				}).start();

			}
			// Returns false so grid item clicks still fire after the swipe check.
			gv_img.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mx = x;
							my = y;
							break;
						case MotionEvent.ACTION_UP:

							// A left swipe longer than MOVEDISTANCE with less vertical drift moves
							// to the next category, wrapping: with 5 categories, 4 becomes 0; a
							// right swipe moves back, 0 becoming 4.
							if (mx - x > 0 && ((mx - x) > ChooseDecoratePage.MOVEDISTANCE) && Math.abs(y - my) < ChooseDecoratePage.MOVEDISTANCE) {
								mCurrentImgTypePosition++;

								if (mCurrentImgTypePosition > imgTypeAdapter
										.getCount() - 1) {
									mCurrentImgTypePosition = 0;
								}
								setImgTypeData();
							} else if (mx - x < 0
									&& (x - mx) > ChooseDecoratePage.MOVEDISTANCE && Math.abs(y - my) < ChooseDecoratePage.MOVEDISTANCE) {
								mCurrentImgTypePosition--;
								if (mCurrentImgTypePosition < 0) {
									mCurrentImgTypePosition = imgTypeAdapter.getCount() - 1;
								}
								setImgTypeData();
							}
							break;
						default:
							break;
					}
					return false;
				}
			});
			// Item taps add or download stickers through mGvItemClickListener.
			gv_img.setOnItemClickListener(mGvItemClickListener);

			hlv_tietu_type_select = (HorizontalListView) view.findViewById(R.id.hlv_tietu_type_select);
			imgTypeAdapter = new ImgTypeAdapter(mContext, true);
			hlv_tietu_type_select.setAdapter(imgTypeAdapter);
			hlv_tietu_type_select.setOnItemClickListener(mTypeItemClickListener);

		}
	}

	/**
	 * Set by the close button so the page swallows every touch while it leaves.
	 */
	private boolean isReturnAllEven = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isReturnAllEven) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Looks up the category type name in the adapter list and shows its stickers, scrolled to the
	 * top; nothing happens before resources are loaded.
	 */
	private void setImgTypeData() {
		if (DecorateResMgr.m_allRes == null) {
			return;
		}
		String strSelectType = imgTypeAdapter.mImgTypeList.get(mCurrentImgTypePosition).getmType();
		imgAdapter.SetDatas(
				DecorateResMgr.m_allRes.get(strSelectType));
		imgTypeAdapter.setmSelect(mCurrentImgTypePosition);
		gv_img.setSelection(0);
	}

	/**
	 * Records a failed upload with the current time in the picture or video tag store, once per
	 * path; paths ending in neither .png nor .mp4 are ignored.
	 */
	private void saveFailUpload(String sFilePath) {
		if (!StrUtils.isEmpty(sFilePath) && sFilePath.endsWith(".png")) {
			String value = FCAlbumMgr.GetTagValue(mContext, sFilePath);
			if (StrUtils.isEmpty(value)) {
				FCAlbumMgr.SetTagValue(mContext, sFilePath, String.valueOf(System.currentTimeMillis()));
				FCAlbumMgr.Save(mContext);
			}
		} else if (!StrUtils.isEmpty(sFilePath) && sFilePath.endsWith(".mp4")) {
			String value = FCVideoMgr.GetTagValue(mContext, sFilePath);
			if (StrUtils.isEmpty(value)) {
				FCVideoMgr.SetTagValue(mContext, sFilePath, String.valueOf(System.currentTimeMillis()));
				FCVideoMgr.Save(mContext);
			}
		}
	}

	/**
	 * Mirrors the close button: album popups are closed, other entries go back.
	 */
	@Override
	public void onBack() {
		if (mIsFromAlbum) {
			mSite.closePopup(mContext, null);
		} else {
			mSite.onBack(mContext);
		}
	}

	/**
	 * Clears mIsToSendMsg first so a later render result goes to actionBeforeSend; mOutPath must
	 * already hold the rendered file.
	 */
	public void prepareForSend() {
		mIsToSendMsg = false;

		if (StrUtils.isEmpty(mPeer)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (mEditType.equals("img")) {
				mImgMsg.img_path = mOutPath;
				JSONObject object = new JSONObject();
				// getPicSize returns width then height, stored with the expiry in the message
				// extra.
				int[] wh = ImageUtils.getPicSize(mOutPath);
				try {
					object.put("height", wh[1]);
					object.put("overdue_at", mMsgExpireIn);
					object.put("width", wh[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mImgMsg.extra = object.toString();
				map.put("msg", mImgMsg);
				map.put("fromPic", false);
				map.put(COPY_FILE_PATH, mCopyFilePath);
			} else {
				mVideoMsg.video_path = mOutPath;
				JSONObject object = new JSONObject();
				try {
					object.put("overdue_at", mMsgExpireIn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoMsg.extra = object.toString();
				map.put("msg", mVideoMsg);
				map.put("fromPic", false);
				map.put(COPY_FILE_PATH, mCopyFilePath);
			}
			// Without a peer the filled message goes to the contacts page, which picks recipients.
			mSite.toContactsPage(mContext, map);
		} else {//直接回复指定的联系人
			// Direct reply: counts the event, plays the send sound, fills the message and hands it
			// to MsgRecordUtil, then opens the message list.
			TongJi2.AddCountByRes(mContext, R.integer.回复某人图片_短视频消息_发送按钮);
			StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.回复某人图片_短视频消息_发送按钮)), getResources().getString(R.string.回复某人图片_短视频消息_发送按钮));
			FCMQChatUti.getInstance().playSendMsgSound(mContext, false);
			String[] peers = {mPeer};
			if (mEditType.equals("img") && mImgMsg != null) {
				mImgMsg.img_path = mOutPath;
				mImgMsg.time = System.currentTimeMillis();
				JSONObject object = new JSONObject();
				int[] wh = ImageUtils.getPicSize(mOutPath);
				try {
					object.put("height", wh[1]);
					/*过期时间*/
					object.put("overdue_at", mMsgExpireIn);
					object.put("width", wh[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mImgMsg.extra = object.toString();
				// Replies to official peers set sender_type "official"; tag "normal" becomes the
				// media kind as reply type, any other tag is copied as is, and the last
				// checkSendMsg argument is true.
				if (mIsOfficialMsg) {
					if (!StrUtils.isEmpty(mMsg_tag) && mMsg_tag.equals("normal")) {
						mImgMsg.reply_official_msg_type = "image";
						mImgMsg.sender_type = "official";
						MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
						peerPair.setPeer_id(mPeer);
						peerPair.setPeer_type("official");
						List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
						peerPairs.add(peerPair);
						MsgRecordUtil.checkSendMsg(mContext, mImgMsg, peerPairs, true, true);
					} else {
						mImgMsg.reply_official_msg_type = mMsg_tag;
						mImgMsg.sender_type = "official";
						MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
						peerPair.setPeer_id(mPeer);
						peerPair.setPeer_type("official");
						List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
						peerPairs.add(peerPair);
						MsgRecordUtil.checkSendMsg(mContext, mImgMsg, peerPairs, true, true);
					}
				} else {

					// Ordinary peers are typed "friend" and passed with false as the last
					// argument.
					MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
					peerPair.setPeer_id(mPeer);
					peerPair.setPeer_type("friend");
					List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
					peerPairs.add(peerPair);
					MsgRecordUtil.checkSendMsg(mContext, mImgMsg, peerPairs, true, false);
				}
			} else if (mEditType.equals("video") && mVideoMsg != null) {
				mVideoMsg.video_path = mOutPath;
				mVideoMsg.time = System.currentTimeMillis();

				JSONObject object = new JSONObject();
				try {
					/*过期时间*/
					object.put("overdue_at", mMsgExpireIn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoMsg.extra = object.toString();

				if (mIsOfficialMsg) {
					if (!StrUtils.isEmpty(mMsg_tag) && mMsg_tag.equals("normal")) {
						mVideoMsg.reply_official_msg_type = "video";
						mVideoMsg.sender_type = "official";
						MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
						peerPair.setPeer_id(mPeer);
						peerPair.setPeer_type("official");
						List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
						peerPairs.add(peerPair);
						MsgRecordUtil.checkSendMsg(mContext, mVideoMsg, peerPairs, true, true);
					} else {
						mVideoMsg.reply_official_msg_type = mMsg_tag;
						mVideoMsg.sender_type = "official";
						MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
						peerPair.setPeer_id(mPeer);
						peerPair.setPeer_type("official");
						List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
						peerPairs.add(peerPair);
						MsgRecordUtil.checkSendMsg(mContext, mVideoMsg, peerPairs, true, true);
					}
				} else {
					MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
					peerPair.setPeer_id(mPeer);
					peerPair.setPeer_type("friend");
					List<MsgCacheEntity.PeerPair> peerPairs = new ArrayList<>();
					peerPairs.add(peerPair);
					MsgRecordUtil.checkSendMsg(mContext, mVideoMsg, peerPairs, true, false);
				}
			}
			mSite.toMessageListPage(mContext, null);
		}
	}

	/**
	 * Sets mIsToSendMsg so the handler continues into prepareForSend, and keeps a progress dialog
	 * up until then.
	 */
	private void clickToSend() {
		mIsToSendMsg = true;
		mProgressDialog = ProgressDialog.show(mContext, "", "正在处理", false, false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mEditType.equals("img")) {
			File imgTempFile = new File(img_tempPath);
			// An unedited picture with a temp copy is not re-rendered: the copy gets a fresh
			// output name and the result is posted at once.
			if (!mIsChangeRl_pendant && imgTempFile.exists()) {
				if (imgTempFile.exists()) {

					getImgPath();
					ComUtil.copyFile(img_tempPath, mOutPath);
					synchronized (LOCK) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(flg);
						}
					}

				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {

							getOutPath(false);
						}
					}).start();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {

						getOutPath(false);
					}
				}).start();
			}
		} else if (mEditType.equals("video")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getOutPath(false);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Swatch taps rebuild the indicator and brush: a colour swatch tints the outline and sets draw
	 * type 0, a bitmap swatch masks its icon into the outline and sets draw type 1 with its
	 * background bitmap; all events are consumed.
	 */
	View.OnTouchListener mMyCircleViewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isStaringANIM) {
				return true;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.clearAnimation();
					AnimationUtils.scaleANIM(v, 1, 0.8f, 50, true, null);
					MyCircleView circleView = (MyCircleView) v;
					int bg = circleView.getmBgId();
					// A fresh indicator bitmap is made on every tap; the previous one is dropped.
					borderBg = null;
					borderBg = Bitmap.createBitmap(ShareData.PxToDpi_xhdpi(66), ShareData.PxToDpi_xhdpi(66), Bitmap.Config.ARGB_8888);
					Canvas bordercanvas = new Canvas(borderBg);
					Paint paint2 = new Paint();
					paint2.setAntiAlias(true);
					bordercanvas.drawBitmap(border, 0, 0, paint2);
					if (bg == 0) {
						int color = circleView.getmColor();
						paint2.setColor(color);
						bordercanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
						mPaintEditBorder.setBackground(new BitmapDrawable(borderBg));
						graffitiView.setPaintColor(color);
						graffitiView.setDrawType(0);
					} else {
						paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						Bitmap resourcesBitmap = BitmapFactory.decodeResource(getResources(), circleView.getmIconId());
						bordercanvas.drawBitmap(resourcesBitmap, 0, 0, paint2);
						mPaintEditBorder.setBackground(new BitmapDrawable(borderBg));
						graffitiView.setDrawType(1);
						graffitiView.setmBgBitmap(circleView.getmBgId());
					}
					break;
				case MotionEvent.ACTION_UP:
					v.clearAnimation();
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * Id of the button whose press is in progress, 0 when none; a press on another button is
	 * refused until this one ends.
	 */
	private int mCurrentClickBtnId = 0;
	/**
	 * Handles every toolbar and panel button: DOWN shrinks the button, UP runs its action by view
	 * id; it always consumes.
	 */
	private View.OnTouchListener mBtnOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While animating, everything is swallowed, but UP or CANCEL of the tracked button
			// still clears the tracking so it can't stay locked.
			if (isStaringANIM) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& v.getId() == mCurrentClickBtnId) {
					mCurrentClickBtnId = 0;
				}
				return true;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mCurrentClickBtnId == 0) {
						mCurrentClickBtnId = v.getId();
					} else {
						if (v.getId() != mCurrentClickBtnId) {
							return false;
						}
					}
					v.clearAnimation();
					// The time button animates its container instead of itself.
					if (v.getId() == R.id.iv_to_set_time) {
						rl_destroy_time.clearAnimation();
						AnimationUtils.scaleANIM(rl_destroy_time, 1, 0.8f, 50, true, null);
					} else {
						AnimationUtils.scaleANIM(v, 1, 0.8f, 50, true, null);
					}
					break;
				case MotionEvent.ACTION_UP:
					v.clearAnimation();
					switch (v.getId()) {
						case R.id.iv_delete:
							// The flag is cleared first so colseImgMode discards the lifted
							// sticker, which OnClick has already removed, instead of re-adding it.
							mIsChangePendanFunView = false;
							colseImgMode();
							break;

						case R.id.iv_pic_edit_close:
							// Closes only when no finger is on the sticker layer, then blocks all
							// touches while leaving.
							if (pendantOut.fingerNumber <= 0) {
								isReturnAllEven = true;
								if (mIsFromAlbum) {
									mSite.closePopup(mContext, null);
								} else {
									mSite.onBack(mContext);
								}
								StatService.onEvent(mContext, getResources().getInteger(R.integer.图片预览_图片消息_关闭预览) + "", getResources().getString(R.string.图片预览_图片消息_关闭预览));
								TongJi2.AddCountByRes(mContext, R.integer.图片预览_图片消息_关闭预览);
							}
							break;

						case R.id.iv_pic_edit_paint://画笔按钮  == 涂鸦
							toPaintEdit();
							break;
						case R.id.iv_pic_edit_text:
							toTextEdit();
							StatService.onEvent(mContext, getResources().getInteger(R.integer.图片预览_图片消息_添加文字) + "", getResources().getString(R.string.图片预览_图片消息_添加文字));
							TongJi2.AddCountByRes(mContext, R.integer.图片预览_图片消息_添加文字);
							break;
						case R.id.iv_pic_edit_tietu://添加表情点击事件
							iv_up_dowm.setBackgroundResource(R.mipmap.ic_down);
							toImgEdit(false);
							StatService.onEvent(mContext, getResources().getInteger(R.integer.图片预览_图片消息_添加表情) + "", getResources().getString(R.string.图片预览_图片消息_添加表情));
							TongJi2.AddCountByRes(mContext, R.integer.图片预览_图片消息_添加表情);
							break;
						case R.id.iv_to_set_time://设置销毁时间

							rl_destroy_time.clearAnimation();
							if (!isStaringANIM) {//设置销毁时间
								TongJi2.AddCountByRes(mContext, R.integer.定时_图片预览);
								StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.定时_图片预览)), getResources().getString(R.string.定时_图片预览));
								// Without the stored no-more-remind choice, a hint dialog comes
								// first and onResult opens the picker.
								mPreferences = mContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
								mIsTipNoMoreRemind = mPreferences.getBoolean("tip_no_more_remind", false);
								if (mIsTipNoMoreRemind) {
									showTimePicker();
								} else {
									mDialogTip = new TipDialogFragment();
									mDialogTip.setCheckedListener(EditPage.this);
									Activity activity = (Activity) mContext;
									mDialogTip.show(activity.getFragmentManager(), "dialog");
								}
							}
							break;

						case R.id.iv_save_to_cloud_album:
							// The free-space value from getSDFreeMemory, divided by 1024, must be
							// at least 30 or the save is refused with a toast.
							long freeMem = FileUtil.getSDFreeMemory() / 1024;
							if (freeMem < 30) {
								Toast.makeText(getContext(), "存储空间不足，请及时清理", Toast.LENGTH_SHORT).show();
							} else if (!isStaringANIM) {
								// Only CAN_SAVE starts a save; taps while saving or after success
								// do nothing.
								switch (mPicSaveState) {
									case PIC_SAVE_STATE_CAN_SAVE:

										mHasNotEditedAndSaved = false;
										FCMQChatUti.getInstance().playSavePicVideoSound(mContext, false);
										TongJi2.AddCountByRes(mContext, R.integer.图片预览_保存数据_编辑);
										StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.图片预览_保存数据_编辑)), getResources().getString(R.string.图片预览_保存数据_编辑));
										mPicSaveState = PIC_SAVE_STATE_IN_SAVING;
										if (mEditType.equals("img")) {
											File imgTempFile = new File(img_tempPath);
											// Same shortcut as clickToSend for an unedited
											// picture; otherwise the overlay is rendered through
											// saveFileTocloud_album.
											if (!mIsChangeRl_pendant && imgTempFile.exists()) {
												if (imgTempFile.exists()) {
													getImgPath();
													ComUtil.copyFile(img_tempPath, mOutPath);
													mIsChangeRl_pendant = false;
													synchronized (LOCK) {
														if (mHandler != null) {
															mHandler.sendEmptyMessage(flg);
														}
													}
												} else {
													saveFileTocloud_album();
												}
											} else {
												saveFileTocloud_album();
											}
										} else if (mEditType.equals("video")) {
											saveFileTocloud_album();
										}
										break;
									case PIC_SAVE_STATE_IN_SAVING:
										break;
									case PIC_SAVE_STATUE_SAVE_SUCCESS:
										break;
								}
							}
							break;

						case R.id.iv_toContactsPage:
							if (!isStaringANIM) {
								clickToSend();
							}
							break;

						case R.id.iv_paint_edit_back:
							colsePaintEdit();
							break;

						case R.id.iv_paint_edit_paint:
							//画笔完成
							colsePaintEdit();
							break;

						case R.id.iv_paint_edit_adjust_size:
							if (!isStaringANIM) {
								mPaintEditAdjustSize.setVisibility(View.GONE);
								paint_size_bar.setVisibility(View.VISIBLE);
								mPaintEditCancel.setVisibility(View.GONE);
							}
							break;

						// Undo removes one stroke and hides itself once no strokes remain.
						case R.id.iv_paint_edit_cancel:
							if (!isStaringANIM) {
								if (graffitiView.getPathSize() > 0) {
									graffitiView.undo();
									if (graffitiView.getPathSize() == 0) {
										mPaintEditCancel.setVisibility(View.GONE);
									}
								}
							}
							break;

						case R.id.iv_text_edit_back:
							colseTextEdit();
							break;

						case R.id.iv_text_edit_text:
							colseTextEdit();
							break;

						case R.id.iv_text_edit_size:
							mTextEditSize.setVisibility(View.GONE);
							text_size_bar.setVisibility(View.VISIBLE);
							break;

						case R.id.iv_select:
						case R.id.iv_finish:
							colseImgMode();
							break;

						case R.id.iv_up_dowm:

							// Tapping with the panel open hides it and slides the strip down by
							// the panel height as a fraction of the screen; tapping with it closed
							// leaves sticker mode.
							if (rl_tietu_select.getVisibility() == View.VISIBLE) {
								rl_tietu_select.clearAnimation();
								rl_tietu_select.setVisibility(View.GONE);
								iv_select.setVisibility(View.GONE);
								iv_up_dowm.setBackgroundResource(R.mipmap.ic_down);
								AnimationUtils.translateANIM(rl_tietu_show, 150, 0, 0, ShareData.PxToDpi_xhdpi(534) * 1f / ShareData.getScreenH(), 0, false, null);
							} else {
								colseImgMode();
							}
							break;
						default:
							break;
					}
					// Every UP ends the press, whichever action ran.
					mCurrentClickBtnId = 0;
					break;

				case MotionEvent.ACTION_CANCEL:
					if (v.getId() == mCurrentClickBtnId) {
						v.clearAnimation();
						mCurrentClickBtnId = 0;
					}
					break;

				default:
					break;
			}
			return true;
		}
	};


	/**
	 * Renders for the album on the shared thread pool with isSaveToAlbum true, behind a progress
	 * dialog that the handler dismisses.
	 */
	private void saveFileTocloud_album() {
		mProgressDialog = ProgressDialog.show(mContext, "", "正在处理", false, false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getOutPath(true);

			}
		};
		ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
	}

	/**
	 * Enters sticker mode; with isAddImg, the lifted sticker's preview starts at its on-screen
	 * position, scale and rotation and animates to the centred preview box.
	 */
	private void toImgEdit(boolean isAddImg) {
		mCurrentPendantMode = IMAGE_PENDANT_MODE;
		mRl_head_view.clearAnimation();
		mRl_head_view.setVisibility(View.GONE);
		rl_tietu_edit.setVisibility(View.VISIBLE);
		int alphaTime = 250;
		if (rl_tietu_select.getVisibility() == View.VISIBLE) {
			alphaTime = 120;
		}
		if (isAddImg) {
			iv_up_dowm.setBackgroundResource(R.mipmap.ic_up);
			rl_tietu_select.setVisibility(View.VISIBLE);
			AnimationUtils.alphaANIM(rl_tietu_select, this.alphaTime, (long) 0, 0, 1, false, null);
			iv_select.setVisibility(View.VISIBLE);

			//计算bitmap中心点
			float[] centerPoint = new float[2];
			// Centre of the sticker in layer coordinates, mapped to view coordinates by
			// getShowPos.
			centerPoint[0] = shapeEx.m_x + shapeEx.m_centerX;
			centerPoint[1] = shapeEx.m_y + shapeEx.m_centerY;
			//计算在当前控件位置相对位置
			float[] newPoint = new float[2];
			pendantOut.getShowPos(newPoint, centerPoint);

			// Turns the point into an offset from the preview centre: x drops half the screen
			// width and adds the side gap; y drops 268, which is the 173 top margin plus half of
			// 190, and adds the vertical gap.
			newPoint[0] = newPoint[0] - ShareData.getScreenW() / 2 + (ShareData.getScreenW() - rl_pendant_w) * 1f / 2;
			newPoint[1] = newPoint[1] - ShareData.PxToDpi_xhdpi(268) + (screenHeight - rl_pendant_h) * 1f / 2;

			// Start scale is the sticker's displayed width over the 190 box, for example a
			// 380-wide bitmap at scaleX 0.5 gives 1.0.
			float toScale = shapeEx.m_bmp.getWidth() * shapeEx.m_scaleX * 1f / ShareData.PxToDpi_xhdpi(190);
			float toRotate = shapeEx.m_degree;

			AnimationUtils.showANIM(iv_select, alphaTime, toScale, 1, 0.5f, 0.5f, toRotate, 0, newPoint[0], 0, newPoint[1], 0, 1, 1, null);
		}
		// The strip slides up from one full own height to rest; the panel fade above uses the
		// field alphaTime of 800 while this move uses the local duration.
		AnimationUtils.translateANIM(rl_tietu_show, alphaTime, 0, 0, 1, 0, false, null);
	}

	/**
	 * Leaves sticker mode; a lifted sticker is animated from the preview back to its place and
	 * re-added when the animation ends, otherwise the preview is just cleared.
	 */
	private void colseImgMode() {
		mCurrentPendantMode = -1;
		int alphaTime = 250;
		if (rl_tietu_select.getVisibility() == View.VISIBLE) {
			alphaTime = 120;
		}
		if (mIsChangePendanFunView) {
			mIsChangeRl_pendant = true;
			mIsScrawl = true;
			resetSaveState();
			rl_tietu_select.clearAnimation();
			if (rl_tietu_select.getVisibility() == View.VISIBLE) {
				rl_tietu_select.setVisibility(View.INVISIBLE);
			}
			// Size and centre are recomputed from the current bitmap because addImg may have
			// swapped it while editing.
			shapeEx.m_w = shapeEx.m_bmp.getWidth();
			shapeEx.m_h = shapeEx.m_bmp.getHeight();
			shapeEx.m_centerX = shapeEx.m_w / 2f;
			shapeEx.m_centerY = shapeEx.m_h / 2f;

			//计算bitmap中心点
			float[] centerPoint = new float[2];
			centerPoint[0] = shapeEx.m_x + shapeEx.m_centerX;
			centerPoint[1] = shapeEx.m_y + shapeEx.m_centerY;

			//计算在当前控件位置相对位置
			float[] newPoint = new float[2];
			pendantOut.getShowPos(newPoint, centerPoint);

			newPoint[0] = newPoint[0] - ShareData.getScreenW() / 2 + (ShareData.getScreenW() - rl_pendant_w) * 1f / 2;
			newPoint[1] = newPoint[1] - ShareData.PxToDpi_xhdpi(268) + (screenHeight - rl_pendant_h) * 1f / 2;

			float toScale = shapeEx.m_bmp.getWidth() * shapeEx.m_scaleX * 1f / ShareData.PxToDpi_xhdpi(190);
			float toRotate = shapeEx.m_degree;

			AnimationUtils.showANIM(iv_select, alphaTime, 1, toScale, 0.5f, 0.5f, 0, toRotate, 0, newPoint[0], 0, newPoint[1], 1, 1, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Added only at the end so the sticker and its preview never show together.
					pendantOut.m_pendantArr.add(shapeEx);
					pendantOut.UpdateUI();
					post(new Runnable() {
						@Override
						public void run() {
							iv_select.setImageBitmap(null);
							iv_select.setVisibility(View.GONE);
						}
					});

				}
			});
		} else {
			pendantOut.UpdateUI();
			iv_select.setImageBitmap(null);
			iv_select.setVisibility(View.GONE);
		}
		mIsChangePendanFunView = false;
		// The strip slides out and both panels are hidden once it has left.
		AnimationUtils.translateANIM(rl_tietu_show, alphaTime, 0, 0, 0, 1, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl_tietu_select.setVisibility(View.GONE);
				rl_tietu_edit.setVisibility(View.GONE);
			}
		});
		mRl_head_view.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(mRl_head_view, this.alphaTime, (long) 0, 0, 1, false, null);
		rl_bottom_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the lifted sticker's bitmap when one is being edited, otherwise adds a new sticker;
	 * either way the overlay counts as edited.
	 */
	private void addImg(Bitmap bitmap) {

		if (mIsChangePendanFunView) {
			shapeEx.m_bmp = bitmap;
		} else {
			pendantOut.AddPendant(R.mipmap.ic_launcher, bitmap);
		}
		mIsChangeRl_pendant = true;
		mIsScrawl = true;
		resetSaveState();
	}


	/**
	 * Removes the selected sticker only when the index is set and still within the list.
	 */
	private void deleteImg() {

		if (mCurrentPendantIndex != -1 && mCurrentPendantIndex < pendantOut.m_pendantArr.size()) {
			pendantOut.m_pendantArr.remove(mCurrentPendantIndex);
			pendantOut.UpdateUI();
		}
	}

	/**
	 * Fade duration for the text, paint and head panels.
	 */
	private int alphaTime = 800;
	/**
	 * Opens the keyboard and text panel; an existing text shape is pulled out of the layer so it
	 * is edited rather than shown twice.
	 */
	private void toTextEdit() {
		edt_text_edit.requestFocus();

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt_text_edit, InputMethodManager.SHOW_FORCED);

		mCurrentPendantMode = TEXT_PENDANT_MODE;
		// mTextIndex of -1 means no text shape exists yet.
		if (pendantOut.mTextIndex >= 0) {
			textShape = (PendanFunView.TextShape) pendantOut.m_pendantArr.get(pendantOut.getTextIndex());
			pendantOut.m_pendantArr.remove(pendantOut.mTextIndex);
			pendantOut.UpdateUI();
		}

		mRl_head_view.clearAnimation();
		mRl_head_view.setVisibility(View.GONE);
		rl_bottom_view.setVisibility(View.GONE);
		mRl_text_edit.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(mRl_text_edit, this.alphaTime, (long) 0, 0, 1, false, null);
		if (textShape != null) {
			// The size is restored from the shape's scale, for example MIN_SIZE 40 at scaleX 1.5
			// gives 60 and bar progress 20.
			mTextSize = (int) (pendantOut.MIN_SIZE * textShape.m_scaleX);
			text_size_bar.setProgress(mTextSize - pendantOut.MIN_SIZE);
		}
		if (touchedRGB == -1) {
			touchedRGB = pendantOut.DEFAULT_TEXTCOLOR;
		}

		// Only bgMode values divisible by 3 allow custom size and colour; other modes use the
		// minimum size and default colour.
		if (pendantOut.bgMode % 3 == 0) {
			mTextEditChangeBar.setVisibility(View.VISIBLE);
			mTextEditSize.setVisibility(View.VISIBLE);
			if (mTextSize == -1) {
				mTextSize = pendantOut.MIN_SIZE;
			}
			edt_text_edit.setTextSize(DisplayUtil.px2dip(mContext, mTextSize));
			edt_text_edit.setTextColor(touchedRGB);
		} else {
			mTextEditChangeBar.setVisibility(View.GONE);
			mTextEditSize.setVisibility(View.GONE);
			edt_text_edit.setTextSize(DisplayUtil.px2dip(mContext, pendantOut.MIN_SIZE));
			edt_text_edit.setTextColor(pendantOut.DEFAULT_TEXTCOLOR);
		}
		edt_text_edit.setText(mEditTextStr);

		// Cursor goes to the end of the restored text.
		edt_text_edit.setSelection(mEditTextStr.length());
	}

	/**
	 * Limits the first-text tag check to the first non-empty commit on this page.
	 */
	private boolean firstAdd = true;
	/**
	 * Commits the text: a change marks the overlay edited; an existing shape is updated with the
	 * text or, when emptied, forgotten; new non-empty text is added.
	 */
	private void colseTextEdit() {
		mCurrentPendantMode = -1;
		mRl_text_edit.clearAnimation();
		mRl_text_edit.setVisibility(View.GONE);
		mRl_head_view.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(mRl_head_view, this.alphaTime, (long) 0, 0, 1, false, null);
		rl_bottom_view.setVisibility(View.VISIBLE);
		mTextEditSize.setVisibility(View.VISIBLE);
		text_size_bar.setVisibility(View.GONE);
		// Whitespace counts, so any difference from the last committed text is an edit.
		if (!edt_text_edit.getText().toString().equals(mEditTextStr)) {
			mIsChangeRl_pendant = true;
			mIsScrawl = true;
			resetSaveState();
			mEditTextStr = edt_text_edit.getText().toString();
		}
		if (pendantOut.mTextIndex >= 0) {
			if (mEditTextStr.length() > 0) {
				pendantOut.changePendantText(textShape, mEditTextStr, mTextSize, touchedRGB);
			} else {
				pendantOut.mTextIndex = -1;
				textShape = null;
			}
		} else {
			if (mEditTextStr.length() > 0) {
				pendantOut.AddPendantText(mEditTextStr, mTextSize, touchedRGB);
			}
		}

		if (mEditTextStr.length() > 0) {
			if(firstAdd){
				String firstEditText = FCSystemMgr.GetTagValue(mContext,FCTags.FIRSTTOEDITTEXT);
				if(TextUtils.isEmpty(firstEditText)){
					FCSystemMgr.SetTagValue(mContext,FCTags.FIRSTTOEDITTEXT,"1");
					FCSystemMgr.Save(mContext);
				}
			}
			firstAdd =false;
		}

		mIsChangePendanFunView = false;
		pendantOut.UpdateUI();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_text_edit.getWindowToken(), 0);
	}

	/**
	 * Blocks button input until the swatch row has finished sliding in.
	 */
	private void toPaintEdit() {
		isStaringANIM = true;
		mCurrentPendantMode = GRAFFITI_PENDANT_MODE;
		mRl_head_view.clearAnimation();
		mRl_head_view.setVisibility(View.GONE);
		mRl_paint_edit.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(mRl_paint_edit, this.alphaTime, (long) 0, 0, 1, false, null);
		ll_pain_select.setVisibility(View.VISIBLE);
		ll_pain_select.clearAnimation();
		AnimationUtils.showANIM(ll_pain_select, 250, 0, 1, 0.5f, 0, 0, 0, 0, 0, -ShareData.PxToDpi_xhdpi(40), 0, 1, 1, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isStaringANIM = false;
			}
		});
		StatService.onEvent(mContext, getResources().getInteger(R.integer.图片预览_图片消息_画笔激活) + "", getResources().getString(R.string.图片预览_图片消息_画笔激活));
		TongJi2.AddCountByRes(mContext, R.integer.图片预览_图片消息_画笔激活);
	}

	/**
	 * True during panel animations and while a finger is on the canvas; listeners drop input
	 * meanwhile.
	 */
	private boolean isStaringANIM = false;
	/**
	 * Ignored while an animation runs; otherwise keeps the flag set until the swatch row has slid
	 * out and been hidden.
	 */
	private void colsePaintEdit() {

		if (!isStaringANIM) {
			mCurrentPendantMode = -1;
			rl_bottom_view.clearAnimation();
			mRl_paint_edit.clearAnimation();
			ll_pain_select.clearAnimation();
			isStaringANIM = true;
			mRl_paint_edit.setVisibility(View.GONE);
			mPaintEditAdjustSize.setVisibility(View.VISIBLE);
			paint_size_bar.setVisibility(View.GONE);
			mRl_head_view.setVisibility(View.VISIBLE);
			AnimationUtils.alphaANIM(mRl_head_view, this.alphaTime, (long) 0, 0, 1, false, null);
			rl_bottom_view.setVisibility(View.VISIBLE);
			AnimationUtils.showANIM(ll_pain_select, 250, 1, 0, 0.5f, 0, 0, 0, 0, 0, 0, -ShareData.PxToDpi_xhdpi(16), 1, 1, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll_pain_select.setVisibility(View.GONE);
					isStaringANIM = false;
				}
			});
		}
	}

	/**
	 * Must run off the main thread: it waits on a task queued to the main looper, so a call from
	 * the main thread would wait on itself forever; synchronized keeps two renders from sharing
	 * the path fields at once.
	 */
	private synchronized void getOutPath(boolean isSaveToAlbum) {
		//清除图片缓存
		if (ImageLoader.getInstance() != null) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		// The views are drawn on the main thread, which owns them; this thread waits for a copy of
		// the drawing cache.
		FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				// The cache is enabled only for this capture and copied, because the view may
				// reuse its cache bitmap.
				rl_pendant.setDrawingCacheEnabled(true);
				Bitmap cache = rl_pendant.getDrawingCache();
				cache = cache.copy(cache.getConfig(), true);
				rl_pendant.setDrawingCacheEnabled(false);
				return cache;
			}
		});
		// Any failure of the capture is rethrown unchecked on the worker.
		new Handler(Looper.getMainLooper()).post(capture);
		Bitmap drawingCache;
		try {
			drawingCache = capture.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (mEditType.equals("video")) {
			// The video overlay is always scaled to 540x960 before blending.
			drawingCache = Bitmap.createScaledBitmap(drawingCache, 540, 960, true);
			if (isSaveToAlbum) {
				//保存到相册时加水印
				Canvas canvas = new Canvas(drawingCache);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				// Album saves get a 108-wide watermark at x 14 with its bottom at 946, 14 above
				// the 960 edge; a 216x80 logo becomes 108x40 drawn at y 906.
				Bitmap logo = Utils.DecodeImage(mContext, R.drawable.ic_watermark,
						0, -1, -1, -1);
				int width = 108;
				int height = (int) (width * logo.getHeight() * 1f / logo.getWidth());
				logo = MakeBmp.CreateBitmap(logo, width, height,
						-1, 0, Bitmap.Config.ARGB_8888);
				canvas.drawBitmap(logo, 14, 946 - height, paint);
				logo.recycle();
			}

		}
		// For pictures the PNG path equals mOutPath, so the copy below refreshes img_tempPath with
		// the new rendering.
		getImgPath();
		cn.garmevio.imagecore.ImageUtils.WritePng(
				drawingCache, 90,
				mImgUrl + "/" + mPicTimeStamp + ".png");

		if (mEditType.equals("img")) {
			ComUtil.copyFile(mOutPath, img_tempPath);
		} else {//直接生成路径和MP4
			getvideoPath();
			// A negative result from videoblend2 marks the render failed.
			int r = PocoVideo.videoblend2(mPath, Constant.PATH_SD + "/JianXun/cache/.video", mOutPath,
					mImgUrl + "/" + mPicTimeStamp + ".png");
			if (r < 0) {
				flg = RENDER_FAIL;
			}

		}
		// Only an album save clears the edited flag, so a later unchanged save or send can reuse
		// the temp copy.
		if (mIsChangeRl_pendant && isSaveToAlbum) {
			mIsChangeRl_pendant = false;
		}
		synchronized (LOCK) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(flg);
			}
		}

	}

	/**
	 * Written by the worker and read by the handler; reset after success.
	 */
	int flg = RENDER_SUCCESS;
	final Object LOCK = new Object();
	/**
	 * No-arg Handler, so it runs on the looper of the thread that built the page; success either
	 * copies and sends or records the file, failure shows a toast and leaves the page.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RENDER_SUCCESS) {
				TongJi2.AddCountByRes(mContext, R.integer.图片预览_保存数据_成功保存);
				StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.图片预览_保存数据_成功保存)), getResources().getString(R.string.图片预览_保存数据_成功保存));

				// The outgoing copy is made only when sending through the contacts picker.
				if (mIsToSendMsg && mProgressDialog != null) {
					if (StrUtils.isEmpty(mPeer)) {
						if (mEditType.equals("img")) {
							copyFile(false);
						} else {
							if (StrUtils.isEmpty(mPeer) && mEditType.equals("video")) {
								copyFile(false);
							}
						}
					}
				}
				flg = RENDER_SUCCESS;//重置flag
				if (mIsToSendMsg) {//发送
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					prepareForSend();
				} else {
					actionBeforeSend(true);
				}
			} else {
				ToastUtils.showToast(mContext, "发生未知错误！");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				onBack();
			}
		}
	};

	/**
	 * Pictures get a new millisecond stamp and output path on every call; videos reuse the video
	 * stamp and take their path from getvideoPath.
	 */
	private void getImgPath() {
		File sdCardDir = new File(mImgUrl);
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		if (mEditType.equals("img")) {
			mPicTimeStamp = "" + System.currentTimeMillis();
			mOutPath = mImgUrl + "/" + mPicTimeStamp + ".png";
		} else {
			mPicTimeStamp = mVideoTimeStamp;
		}
	}

	/**
	 * Example: stamp 1500000000000 gives .video/1500000000000_edit_<render time>.mp4, with the overlay at
	 * mImgUrl/1500000000000.png.
	 */
	private void getvideoPath() {
		String rootPath = Constant.PATH_SD + "/JianXun/cache/.video";
		File sdCardDir = new File(rootPath);
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}

		// The render time suffix makes every render a new file, so earlier outputs are not
		// overwritten.
		mOutPath = rootPath + "/" + mVideoTimeStamp + "_edit_" + System.currentTimeMillis() + ".mp4";
		mVideoEffectsPath = mImgUrl + "/" + mPicTimeStamp + ".png";
	}

	/**
	 * Records the saved file in the gallery database, deletes the video overlay PNG, and marks the
	 * save button done, showing a one-time hint on the first save.
	 */
	private void actionBeforeSend(boolean isDeleteSrFile) {
		if (mEditType.equals("img")) {
			DatabaseUtils.insertPhoto(mContext, mOutPath, null, 0);
		} else if (mEditType.equals("video")) {
			DatabaseUtils.insertVideo(mContext, mOutPath, null, 0);
			if (mVideoEffectsPath != null && mVideoEffectsPath.length() > 0) {
				File video_effect_delete = new File(mVideoEffectsPath);
				if (video_effect_delete.exists() && video_effect_delete.isFile()) {
					video_effect_delete.delete();
				}
			}
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		//保存成功
		if (mPicSaveState == PIC_SAVE_STATE_IN_SAVING) {
			mIvSaveToCloudAlbum.setImageResource(R.mipmap.ic_editpage_save_sucess);
			mPicSaveState = PIC_SAVE_STATUE_SAVE_SUCCESS;

			/*用户第一次保存图片和视频到故事的提示*/
			/*如果警告弹框不为空，则使之消失*/
			if (warnDialog != null) {
				warnDialog.dismiss();
				warnDialog = null;
			}

			String mTag = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTSAVE);
			if (TextUtils.isEmpty(mTag)) {
				/*如果警告弹框不为空，则使之消失*/
				if (warnDialog != null) {
					warnDialog.dismiss();
					warnDialog = null;
				}
				warnDialog = new WarnDialog(mContext, "已保存至“故事”", R.drawable.ic_warn_6_2, ShareData.PxToDpi_xhdpi(28), -1, 0, ShareData.PxToDpi_xhdpi(108), 0, 0);
				warnDialog.show();

				/*保存信息*/
				FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTSAVE, "2");
				FCSystemMgr.Save(mContext);
			}
		}
	}

	/**
	 * Copies the output into the copy directory: pictures as <stamp>.png, videos as <stamp>_1.mp4,
	 * <stamp>_2.mp4 and so on; for video the overlay PNG is deleted too.
	 */
	private void copyFile(boolean isDeleteSrFile) {
		if (mEditType.equals("img")) {
			mCopyFilePath = mCopyFileDir + File.separator + mPicTimeStamp + ".png";
			File dir = new File(mCopyFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			ComUtil.copyFile(mOutPath, mCopyFilePath);
			if (isDeleteSrFile) {
				File pic_delete = new File(mOutPath);
				if (pic_delete.exists() && pic_delete.isFile()) {
					pic_delete.delete();
				}
			}
		} else if (mEditType.equals("video")) {
			mVideoEditNum++;
			mCopyFilePath = mCopyFileDir + File.separator + mVideoTimeStamp + "_" + mVideoEditNum + ".mp4";
			File dir = new File(mCopyFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			ComUtil.copyFile(mOutPath, mCopyFilePath);
			if (mVideoEffectsPath != null && mVideoEffectsPath.length() > 0) {
				File video_effect_delete = new File(mVideoEffectsPath);
				if (video_effect_delete.exists() && video_effect_delete.isFile()) {
					video_effect_delete.delete();
				}
			}
			if (isDeleteSrFile) {
				File video_delete = new File(mOutPath);
				if (video_delete.exists() && video_delete.isFile()) {
					video_delete.delete();
				}
			}
		}
	}

	/**
	 * Only MakeShowPendant builds a bitmap; the other factory callbacks return null.
	 */
	PendanFunView.ControlCallback m_ctrlInterface = new PendanFunView.ControlCallback() {

		@Override
		public Bitmap MakeShowImg(Object info, int frW, int frH) {
			return null;
		}

		@Override
		public Bitmap MakeOutputImg(Object info, int outW, int outH) {
			return null;
		}

		// Decodes the resource id within two thirds of the frame, for example 720x960 inside a
		// 1080x1440 frame.
		@Override
		public Bitmap MakeShowPendant(Object info, int frW, int frH) {
			return Utils.DecodeImage(getContext(), (int) info, 0, -1, frW * 2 / 3, frH * 2 / 3);
		}

		@Override
		public Bitmap MakeOutputPendant(Object info, int outW, int outH) {
			return null;
		}

		@Override
		public Bitmap MakeShowFrame(Object info, int frW, int frH) {
			return null;
		}

		@Override
		public Bitmap MakeOutputFrame(Object info, int outW, int outH) {
			return null;
		}

		@Override
		public Bitmap MakeShowBK(Object info, int frW, int frH) {
			return null;
		}

		@Override
		public Bitmap MakeOutputBK(Object info, int outW, int outH) {
			return null;
		}

		// A null image means the text shape was tapped and its background is redrawn; otherwise
		// the sticker at mCurrentPendantIndex, set by SelectPendant, is lifted out into the
		// preview for editing.
		@Override
		public void OnClick(Bitmap spImg) {
			//spImg为空时是文字贴图，否则是图片贴图
			if (spImg == null) {
				if (textShape == null) {
					textShape = (PendanFunView.TextShape) pendantOut.m_pendantArr
							.get(pendantOut.getTextIndex());
				}
				pendantOut.changeTextbg(textShape, mEditTextStr, mTextSize,
						touchedRGB);
				pendantOut.UpdateUI();
			} else {
				mIsChangePendanFunView = true;
				shapeEx = pendantOut.m_pendantArr
						.get(mCurrentPendantIndex);
				deleteImg();
				iv_select.setImageBitmap(spImg);
				toImgEdit(true);
			}
		}

		@Override
		public void DeletePendant(ShapeEx pendantEx) {
		}

		@Override
		public void TouchImage(boolean isPendant) {
		}

		@Override
		public void SelectPendant(int index) {
			mCurrentPendantIndex = index;
		}

		@Override
		public void onChange() {//贴图内容被修改
			mIsChangeRl_pendant = true;
			mIsScrawl = true;
			resetSaveState();
		}
	};

	/**
	 * A checked box stores no-more-remind; the picker opens whether or not it was checked.
	 */
	@Override
	public void onResult(boolean value) {
		mIsChecked = value;
		if (mIsChecked) {
			if (mPreferences != null) {
				SharedPreferences.Editor ed = mPreferences.edit();
				ed.putBoolean("tip_no_more_remind", true);
				ed.apply();
			}
		}
		showTimePicker();
	}

	/**
	 * Opens the destroy-time picker at the last row; the label is hidden for row 8 with no expiry
	 * and shows the row text otherwise.
	 */
	public void showTimePicker() {
		Activity activity = (Activity) mContext;
		DsrTimePickerFragment instance = DsrTimePickerFragment.getInstance(mSelPos);
		instance.setDestroyListner(new DsrTimePickerFragment.IOnTimeSelectListener() {
			@Override
			public void onSelected(int selPos, long timeDestroy, String selPosStr) {
				mSelPos = selPos;
				EditPage.this.mSelPosStr = selPosStr;
				if (timeDestroy == 0) {
					mMsgExpireIn = 0;
				} else {
					mMsgExpireIn = timeDestroy;
				}

				if (mShowDestroyTime.getVisibility() == View.GONE) {
					mShowDestroyTime.setVisibility(View.VISIBLE);
				}
				if (mMsgExpireIn == 0 && selPos == 8) {
					mShowDestroyTime.setVisibility(View.GONE);
				} else {
					mShowDestroyTime.setText(mSelPosStr);
				}
			}
		});
		instance.show(activity.getFragmentManager(), "destroy_time");
	}

	/**
	 * Item taps: position 0 with the download flag opens the download dialog, type 4 downloads
	 * directly when online or shows the dialog, and anything else is decoded and added as a
	 * sticker.
	 */
	private AdapterView.OnItemClickListener mGvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getAdapter().getItem(position);
			DecorateRes mRes = null;
			if (obj instanceof DecorateRes) {
				mRes = (DecorateRes) obj;
			}

			if (mRes != null) {
				if (position == 0 && mRes.mDownloadButtonFlag) {
					DecorateDownloadDialog decorateDownloadDialog = new DecorateDownloadDialog(mContext, mRes, true);
					decorateDownloadDialog.setUIRefreshCallback(new DecorateDownloadDialog.UIRefreshCallback() {
						@Override
						public void refresh(int flg) {  //更新界面
							if (imgAdapter != null) {
								imgAdapter.notifyDataSetChanged();
							}
						}
					});


					decorateDownloadDialog.show();
				} else {
					if (mRes.m_type == 4) {
						DecorateDownloadDialog decorateDownloadDialog = new DecorateDownloadDialog(mContext, mRes, false);
						decorateDownloadDialog.setUIRefreshCallback(new DecorateDownloadDialog.UIRefreshCallback() {
							@Override
							public void refresh(int flg) {  //更新界面
								if (imgAdapter != null) {
									imgAdapter.notifyDataSetChanged();
								}
							}
						});

						if (NetWorkUtils.isNetworkConnected(mContext)) {    //判断有没有网络
							decorateDownloadDialog.downloadResList();
						} else {    //没网时显示弹框
							decorateDownloadDialog.show();

						}
					} else {
						Bitmap bitmap = Utils.DecodeImage(mContext, mRes.m_res, 0, -1f, ShareData.getScreenW(), screenHeight);
						if (bitmap != null) {
							addImg(bitmap);
							iv_select.setImageBitmap(bitmap);
						}
						// The panel stays open only while a lifted sticker is edited with the
						// panel visible; otherwise sticker mode closes.
						if (mIsChangePendanFunView && rl_tietu_select.getVisibility() == View.VISIBLE) {
						} else {
							colseImgMode();
						}
					}

				}

			}
		}
	};


	//保存成功后或者失败后，的网络请求的回调
	private FCAliyunStorage.Callback mPicUploadCB = new FCAliyunStorage.Callback() {
		@Override
		public void onProgress(int index, long current, long total, int id) {
			//进展

		}

		// Mirrors actionBeforeSend's state change, clears any pending-upload tag, and stores the
		// path with its remote url in the gallery database.
		@Override
		public void onSuccess(int index, FCAliyunStorage.ServerResult url) {
			//成功
			Log.w("video", "final url is:" + url.mFinalUrl);
			mIvSaveToCloudAlbum.clearAnimation();
			if (mPicSaveState == PIC_SAVE_STATE_IN_SAVING) {//保存成功
				mIvSaveToCloudAlbum.setImageResource(R.mipmap.ic_editpage_save_sucess);
				mPicSaveState = PIC_SAVE_STATUE_SAVE_SUCCESS;

				/*用户第一次保存图片和视频到故事的提示*/
				/*如果警告弹框不为空，则使之消失*/
				if (warnDialog != null) {
					warnDialog.dismiss();
					warnDialog = null;
				}

				String mTag = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTSAVE);
				if (TextUtils.isEmpty(mTag)) {
					/*如果警告弹框不为空，则使之消失*/
					if (warnDialog != null) {
						warnDialog.dismiss();
						warnDialog = null;
					}
					warnDialog = new WarnDialog(mContext, "已保存至“故事”", R.drawable.ic_warn_6_2, ShareData.PxToDpi_xhdpi(28), -1, 0, ShareData.PxToDpi_xhdpi(108), 0, 0);
					warnDialog.show();

					FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTSAVE, "2");
					FCSystemMgr.Save(mContext);
				}
			}


			if (url.mLocalPicPath.endsWith(".png")) {//保存到相册
				String isHasPic = FCAlbumMgr.GetTagValue(mContext, url.mLocalPicPath);
				if (isHasPic != null) {
					FCAlbumMgr.ResetTag(mContext, url.mLocalPicPath);
					FCAlbumMgr.Save(mContext);
				}
				DatabaseUtils.insertPhoto(mContext, url.mLocalPicPath, url.mFinalUrl, 0);
			} else if (url.mLocalPicPath.endsWith(".mp4")) {
				String isHasVideo = FCVideoMgr.GetTagValue(mContext, url.mLocalPicPath);
				if (isHasVideo != null) {
					FCVideoMgr.ResetTag(mContext, url.mLocalPicPath);
					FCVideoMgr.Save(mContext);
				}
				DatabaseUtils.insertVideo(mContext, url.mLocalPicPath, url.mFinalUrl, 0);
			}
		}

		// The button is still marked done, and the path is kept by saveFailUpload for a later
		// upload.
		@Override
		public void onFailure(int index, FCAliyunStorage.ServerResult url) {
			//失败
			mIvSaveToCloudAlbum.clearAnimation();
			if (mPicSaveState == PIC_SAVE_STATE_IN_SAVING) {//保存失败
				mIvSaveToCloudAlbum.setImageResource(R.mipmap.ic_editpage_save_sucess);
				mPicSaveState = PIC_SAVE_STATUE_SAVE_SUCCESS;
			}
			saveFailUpload(url.mLocalPicPath);
		}

		@Override
		public void onOtherFailure() {
		}
	};
	/**
	 * A type-list tap jumps straight to that category.
	 */
	private AdapterView.OnItemClickListener mTypeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCurrentImgTypePosition = position;
			setImgTypeData();
		}
	};

	/**
	 * Picks the text colour from the colour bar's bitmap at the touch height, in its centre
	 * column, on DOWN and MOVE.
	 */
	View.OnTouchListener imgSourceOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				float y = event.getY();
				Drawable drawable = ((ImageView) v).getDrawable();
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// Keeps 11 pixels from both ends, for example a 300-high bitmap clamps y 5 to 11
				// and y 295 to 289.
				if (y < 11) {
					y = 11;
				} else if (y > (bitmap.getHeight() - 11)) {
					y = bitmap.getHeight() - 11;
				}
				int touchColor = bitmap.getPixel(bitmap.getWidth() / 2, (int) y);
				if (touchedRGB != touchColor) {
					touchedRGB = touchColor;
				}
				edt_text_edit.setTextColor(touchedRGB);
			}

			return true;
		}
	};

}
