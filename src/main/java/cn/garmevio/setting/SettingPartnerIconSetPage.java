/*
 * Lets the user record a short looping GIF with the camera preview, preview it, and upload it as
 * their partner avatar. The record button starts a muxer-backed recording, and the renderer sends
 * captured frames to mOnCaptureFrameListener, which stores them on the main thread. The first
 * stored frame starts a two-second countdown that drives five progress bars, then toWriteGif stops
 * capture and writes the frames to a GIF file on a background thread. Saving uploads that file,
 * draws upload progress as a stroke around the record button, and stores the returned URL as the
 * avatar. Flags btnLock, isUpGifIng and stopCaptureFrame, plus a task counter, keep touches, frame
 * capture and upload callbacks in order.
 */
package cn.garmevio.setting;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.camera.CameraAllCallback;
import cn.garmevio.camera.CameraWrapper;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.face.PocoFace;
import cn.garmevio.face.PocoTracker;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.album.FCAliyunStorage;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.setting.site.SettingPartnerIconSetPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPartnerIconSetPage extends IPage implements CameraAllCallback
{
	private Context mContext;
	private SettingPartnerIconSetPageSite mSite;

	private int materialID;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	public CameraWrapper mCameraWrapper;
	public Bitmap mBitmap;

	public CameraGLSurfaceView mCameraGLSurfaceView;
	private RelativeLayout rl_head_view;
	private RelativeLayout rl_bottom_view;
	private ImageView iv_back;
	private ImageView iv_changeflash;
	private ImageView iv_changeCamerId;
	private ImageView iv_gif_ok;

	private RelativeLayout rl_avata;
	private ImageView iv_record_gif_bg;
	private ImageView iv_showgif;
	private ImageView iv_record_gif;
	private TextView tv_gif_tip;
	private ImageView iv_usersex;
	private TextView tv_username;
	private ImageView iv_cancel_upgif;

	private RelativeLayout rl_progress;
	private RelativeLayout rl_select;
	private ImageView iv_restart_record_gif;
	private ImageView iv_save_gif;

	private ProgressBar progressBar_1;
	private ProgressBar progressBar_2;
	private ProgressBar progressBar_3;
	private ProgressBar progressBar_4;
	private ProgressBar progressBar_5;

	private String gifName;

	private int mViewWidth;
	private int mViewHeight;

	private int bgWidth;
	private int bgHeight;
	private Canvas mCanvas;
	private BitmapShader mBitmapShader;
	private Paint mPaint;
	private Path mPath;
	private PathMeasure mPathMeasure;


	//Gif录制
	private boolean btnLock = false;
	/**
	 * Width of each captured frame in pixels; frames are gifW x gifH (200 x 266) and the written
	 * GIF is gifW x gifW square.
	 */
	private int gifW = 200;
	private int gifH;

	/**
	 * Working folder for the GIF and the temporary MP4; initView creates it if it does not exist.
	 */
	private String gifPath = Constant.PATH_SD + "/JianXun/cache/.video/";
	/**
	 * Handles every control button. While btnLock is set (recording, processing or uploading), all
	 * touches are ignored but still consumed, because the method always returns true. Actions fire
	 * on ACTION_UP; ACTION_DOWN only plays a press-scale to 0.8, which the record button skips.
	 */
	View.OnTouchListener mBtnOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!btnLock) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.clearAnimation();
					if (v.getId() != R.id.iv_record_gif) {
						AnimationUtils.scaleANIM(v, 1, 0.8f, 50, true, null);
					}
					break;
				case MotionEvent.ACTION_UP:
					v.clearAnimation();
					switch (v.getId()) {
					case R.id.iv_back:
					case R.id.iv_gif_ok:
						onBack();
						break;
					case R.id.iv_changeflash:
						changeFlashMode();
						break;
					case R.id.iv_changeCamerId:
						changeCameraId();
						break;
					case R.id.iv_record_gif:
						btnLock = true;
						starCaptureFrame();
						break;
					case R.id.iv_restart_record_gif://删除
						iv_back.setVisibility(View.VISIBLE);
						viewChange();

						iv_showgif.setVisibility(View.GONE);
						deleteGifFile();
						break;
					case R.id.iv_save_gif://上传保存
						upGif(gifPath + gifName);
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
			}
			return true;
		}
	};

	/**
	 * Created lazily by startVideoRecord and set back to null by stopMediaMuxerWrapper, so each
	 * recording gets a new muxer.
	 */
	private MediaMuxerWrapper mMediaMuxerWrapper = null;

	//IMG
	private int mCurrentIMGCameraId = 1;
	/**
	 * Last picture rotation reported by onScreenOrientationChanged; onPreviewFrame derives its
	 * detection degree from it.
	 */
	private int mCurrentPictureDegree = 90;
	private int mPreviewDegree = 90;

	/**
	 * Static, so the chosen flash mode is kept across instances of this page; changeFlashMode
	 * toggles it between off and torch.
	 */
	private static String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
	private float focusRatio = 1;

	private List<Bitmap> mBitmapList;
	/**
	 * When true, frame runnables that reach the main thread drop their frame. It is set by
	 * stopMediaMuxerWrapper and cleared only after GIF processing has finished.
	 */
	private boolean stopCaptureFrame = false;
	private String partner_avata_url;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while a camera switch is in progress. onInterceptTouchEvent swallows touches until
	 * onPreviewFrame sees the first frame and clears it.
	 */
	private boolean isOpenCameraIng;

	/**
	 * Called by the renderer with raw RGBA pixels. The work is posted to the main thread, so
	 * mBitmapList is only added to there.
	 */
	CameraRecordRenderer.OnCaptureFrameListener mOnCaptureFrameListener = new CameraRecordRenderer.OnCaptureFrameListener() {
		@Override
		public void onCaptureFrame(final boolean isVideoFrame, final IntBuffer data, final int width, final int height) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// This check runs on the main thread, so any frame runnable that runs after
					// stopMediaMuxerWrapper sets the flag adds nothing. The list therefore stops
					// growing before the encoding thread reads it.
					if (!stopCaptureFrame) {
						data.rewind();
						// The buffer is rewound first, because copyPixelsFromBuffer reads from the
						// buffer's current position. It must hold gifW*gifH pixels.
						Bitmap mBitmap1 = Bitmap.createBitmap(gifW, gifH, Bitmap.Config.ARGB_8888);
						mBitmap1.copyPixelsFromBuffer(data);

						// vflip scales y by -1, which turns the frame upside down so its rows come
						// out in the reverse order from the buffer.
						Matrix mt = new Matrix();
						mt.setValues(vflip);
						mBitmap1 = Bitmap.createBitmap(mBitmap1, 0, 0, gifW, gifH, mt, true);

						mBitmapList.add(mBitmap1);

						// The countdown starts with the first frame that actually arrives, not
						// with the button press. The two-second window therefore measures captured
						// footage.
						if (mBitmapList.size() == 1) {
							initCountDownTimer();
						}

					}
				}
			});
		}
	};

	/**
	 * Row-major 3x3 matrix for Matrix.setValues: identity except y scale -1, which gives a
	 * vertical flip.
	 */
	static float[] vflip = { 1, 0, 0, 0, -1, 0, 0, 0, 1 };

	/**
	 * Keeps the sticker manager's materialID and sets it to -1 while this page is open; onClose
	 * puts the saved value back.
	 */
	public SettingPartnerIconSetPage(Context context, BaseSite site)
	{
		super(context, site);
		mContext = context;
		mSite = (SettingPartnerIconSetPageSite) site;
		materialID = StickersManager.getInstance().materialID;
		StickersManager.getInstance().materialID = -1;

		ImageLoaderUtils.init(mContext);

		View view = LayoutInflater.from(mContext).inflate(R.layout.page_partner_icon_set, null);
		initView(view);
		addView(view);
	}


	/**
	 * Looks up and sizes the views, opens the camera with beauty and fixed filters on the GL
	 * thread, prepares the GIF folder and frame list, and shows any stored nickname, sex and
	 * avatar.
	 */
	private void initView(View view)
	{
		mCameraGLSurfaceView = (CameraGLSurfaceView) view.findViewById(R.id.gLSurfaceView);
		rl_head_view = (RelativeLayout) view.findViewById(R.id.rl_head_view);
		//预览界面控制元素
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnTouchListener(mBtnOnTouchListener);

		iv_changeflash = (ImageView) view.findViewById(R.id.iv_changeflash);
		iv_changeflash.setOnTouchListener(mBtnOnTouchListener);

		iv_changeCamerId = (ImageView) view.findViewById(R.id.iv_changeCamerId);
		iv_changeCamerId.setOnTouchListener(mBtnOnTouchListener);

		iv_gif_ok = (ImageView) view.findViewById(R.id.iv_gif_ok);
		iv_gif_ok.setOnTouchListener(mBtnOnTouchListener);
		rl_bottom_view = (RelativeLayout) view.findViewById(R.id.rl_bottom_view);
		rl_avata = (RelativeLayout) view.findViewById(R.id.rl_avata);

		iv_record_gif_bg = (ImageView) view.findViewById(R.id.iv_record_gif_bg);
		iv_record_gif = (ImageView) view.findViewById(R.id.iv_record_gif);
		iv_record_gif.setOnTouchListener(mBtnOnTouchListener);
		iv_cancel_upgif = (ImageView) view.findViewById(R.id.iv_cancel_upgif);
		iv_cancel_upgif.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				cancelUpGif();
			}
		});
		rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);
		iv_restart_record_gif = (ImageView) view.findViewById(R.id.iv_restart_record_gif);
		iv_restart_record_gif.setOnTouchListener(mBtnOnTouchListener);
		iv_save_gif = (ImageView) view.findViewById(R.id.iv_save_gif);
		iv_save_gif.setOnTouchListener(mBtnOnTouchListener);

		tv_gif_tip = (TextView) view.findViewById(R.id.tv_gif_tip);
		iv_usersex = (ImageView) view.findViewById(R.id.iv_usersex);
		tv_username = (TextView) view.findViewById(R.id.tv_username);

		progressBar_1 = (ProgressBar) view.findViewById(R.id.progressBar_1);
		progressBar_2 = (ProgressBar) view.findViewById(R.id.progressBar_2);
		progressBar_3 = (ProgressBar) view.findViewById(R.id.progressBar_3);
		progressBar_4 = (ProgressBar) view.findViewById(R.id.progressBar_4);
		progressBar_5 = (ProgressBar) view.findViewById(R.id.progressBar_5);

		mViewWidth = ShareData.getScreenW();
		// The preview is a 3:4 portrait area: for a 1080 px wide screen it is 1080 x 1440.
		mViewHeight = (int) (ShareData.getScreenW() * 4f / 3f);
		RelativeLayout.LayoutParams rParams = (android.widget.RelativeLayout.LayoutParams) mCameraGLSurfaceView.getLayoutParams();
		if(rParams != null){
			rParams.width = mViewWidth;
			rParams.height = mViewHeight;
			mCameraGLSurfaceView.setLayoutParams(rParams);
		}

		iv_showgif = (ImageView) view.findViewById(R.id.iv_showgif);
		RelativeLayout.LayoutParams showGifParams = (android.widget.RelativeLayout.LayoutParams) iv_showgif.getLayoutParams();
		if(showGifParams != null){
			showGifParams.width = mViewWidth;
			// The GIF preview and the progress overlay are square, screen width on each side.
			showGifParams.height = mViewWidth;
			iv_showgif.setLayoutParams(showGifParams);
		}

		rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
		RelativeLayout.LayoutParams progressParams = (android.widget.RelativeLayout.LayoutParams) rl_progress.getLayoutParams();
		if(progressParams != null){
			progressParams.width = mViewWidth;
			progressParams.height = mViewWidth;
			rl_progress.setLayoutParams(progressParams);
		}

		RelativeLayout.LayoutParams bottomParams = (android.widget.RelativeLayout.LayoutParams) rl_bottom_view.getLayoutParams();
		// Pushes the bottom controls down by one screen width, so they start just below the square
		// area.
		bottomParams.topMargin = mViewWidth;
		rl_bottom_view.setLayoutParams(bottomParams);

		//CameraWrapper初始化
		mCameraWrapper = mCameraGLSurfaceView.getCamera();
		// Settings are applied before openCamera so that the camera opens with them.
		// realPreviewSize is cleared so that the next preview frame reads the real size from the
		// new camera parameters.
		mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
		mCameraWrapper.setPreviewOrientation(mPreviewDegree);
		mCameraWrapper.setCameraAllCallback(this);
		mCameraWrapper.openCamera(mCurrentIMGCameraId);
		realPreviewSize = null;

		//关闭自动对焦
		mCameraWrapper.setAutoLoopFocus(false);

		//设置闪光灯状态
		mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);
		// Renderer calls go through queueEvent so they run on the GL thread. Registering the
		// capture listener here is what lets recorded frames reach mOnCaptureFrameListener.
		mCameraGLSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				mCameraGLSurfaceView.getRenderer().resetFilterData();
				mCameraGLSurfaceView.getRenderer().setBeautyEnable(true);
				mCameraGLSurfaceView.getRenderer().setOnCaptureFrameListener(mOnCaptureFrameListener);
			}
		});
		// 延时重设颜色与形状滤镜
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCameraGLSurfaceView.queueEvent(new Runnable() {

					@Override
					public void run() {
						mCameraGLSurfaceView.getRenderer().changeColorFilter(0);
						mCameraGLSurfaceView.getRenderer().changeShapeFilter(9);
					}
				});
			}
		}, 400);


		//gif处理
		File file = new File(gifPath);
		// mkdirs also creates missing parent folders; its result is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		mBitmapList = new ArrayList<Bitmap>();

		partner_avata_url = FCTagMgr.GetTagValue(mContext,FCTags.PARTNER_AVATA);
		String name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
		if (name != null) {
			tv_username.setText(name);
		}
		// Only the two expected stored values change the sex icon; any other value, or null,
		// leaves the layout default.
		String sex = FCTagMgr.GetTagValue(mContext, FCTags.SEX);
		if (sex != null) {
			if (sex.equals("男")) {
				iv_usersex.setBackgroundResource(R.mipmap.ic_sex_man);
			} else if (sex.equals("女")) {
				iv_usersex.setBackgroundResource(R.mipmap.ic_sex_lady);
			}
		}
		// With an existing avatar URL, the tip is shown and the current avatar GIF plays inside
		// the record button.
		if (partner_avata_url != null) {
			hasGifAvata();
			ImageLoaderUtils.displayGif(partner_avata_url, iv_record_gif);
		}

		// Computed after the layout work, so the capture listener has a nonzero height by the time
		// the user can start a recording: 200 * 4/3 = 266.
		gifH = (int) (gifW * 4f / 3f);

	}

	/**
	 * Fades the tip out after a delay and shows the nickname and sex icon.
	 */
	private void hasGifAvata() {
		tv_gif_tip.clearAnimation();
		tv_gif_tip.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(tv_gif_tip, 300, 2500, 1, 0, true, null);

		tv_username.setVisibility(View.VISIBLE);
		iv_usersex.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns to the recording layout. During an upload it only swaps the back button for the done
	 * button. Otherwise it slides the select bar out and the avatar area back in. In both cases
	 * the header fades back in.
	 */
	private void viewChange() {
		if (isUpGifIng) {
			iv_back.setVisibility(View.GONE);
			iv_gif_ok.setVisibility(View.VISIBLE);
		} else {
			AnimationUtils.translateANIM(rl_select, 300, 0, 0, 0, 2, false, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_select.setVisibility(View.GONE);
				}
			});
			AnimationUtils.translateANIM(rl_avata, 300, 0, 0, 1, 0, false, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_avata.setVisibility(View.VISIBLE);
				}
			});
			iv_gif_ok.setVisibility(View.GONE);
		}
		rl_head_view.setVisibility(View.VISIBLE);
		AnimationUtils.alphaANIM(rl_head_view, 300, 0, 0, 1, false, null);

	}

	/**
	 * The encoder is built with the muxer and the gifW x gifH size and is not kept here. The
	 * renderer is then told on the GL thread to record into the muxer.
	 */
	private void startVideoRecord() {
		if (mMediaMuxerWrapper == null) {
			try {
				mMediaMuxerWrapper = new MediaMuxerWrapper(gifPath, "video_temp.mp4");
			} catch (IOException e) {
				// On failure the muxer stays null, which tells starCaptureFrame to abort, and
				// btnLock is released so the buttons work again.
				e.printStackTrace();
				Toast.makeText(mContext, "录制头像失败", Toast.LENGTH_SHORT).show();
				btnLock = false;
				return;
			}
		}
		new MediaVideoEncoder(mMediaMuxerWrapper, null, gifW, gifH);
		mCameraGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				CameraRecordRenderer renderer = mCameraGLSurfaceView.getRenderer();
				renderer.setMediaMuxerWrapper(mMediaMuxerWrapper);
				renderer.setRecordState(true);
				renderer.setOnPictureTaken(3);
			}
		});

	}

	/**
	 * Stops only a muxer that is recording, and detaches it from the renderer on the GL thread.
	 * stopCaptureFrame is set in every case, so onClose also blocks late frames.
	 */
	private void stopMediaMuxerWrapper() {
		if (mMediaMuxerWrapper != null && mMediaMuxerWrapper.isRecording()) {
			mMediaMuxerWrapper.stopRecording();
			mMediaMuxerWrapper = null;
			mCameraGLSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
					mCameraGLSurfaceView.getRenderer().setMediaMuxerWrapper(null);
					mCameraGLSurfaceView.getRenderer().setOnPictureTaken(0);
				}
			});

		}
		// Reset to false only in the final main-thread step of toWriteGif.
		stopCaptureFrame = true;
	}

	/**
	 * Starts recording, then fades out the header and avatar area so only the preview shows.
	 * Nothing is hidden if the muxer could not be created.
	 */
	private void starCaptureFrame() {
		startVideoRecord();
		// A null muxer here means startVideoRecord failed and has already shown its toast.
		if (mMediaMuxerWrapper == null) {
			return;
		}

		rl_avata.clearAnimation();
		AnimationUtils.alphaANIM(rl_avata, 200, 0, 1, 0, false, null);

		rl_head_view.clearAnimation();
		AnimationUtils.alphaANIM(rl_head_view, 200, 0, 1, 0, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_head_view.setVisibility(View.GONE);
				rl_avata.clearAnimation();
				rl_avata.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Created when the first frame arrives and cancelled and cleared in toWriteGif.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * Length of the capture window in milliseconds; it also sets the frame delay written into the
	 * GIF.
	 */
	private int mGifTime = 2000;//单位毫秒
	/**
	 * Splits mGifTime over five bars in 1/8, 1/4, 1/4, 1/4, 1/8 parts (0–250, 250–750, 750–1250,
	 * 1250–1750, 1750–2000 ms). When a bar's range ends, that bar is set to 100.
	 */
	private void initCountDownTimer()
	{
		// Ticks every 5 ms for mGifTime; onFinish then starts the GIF write.
		mCountDownTimer = new CountDownTimer(mGifTime,5) {
			@Override
			public void onTick(long millisUntilFinished)
			{
				// timeUse is the elapsed time. For example, 500 ms remaining gives timeUse 1500,
				// which falls in the fourth bar.
				if (millisUntilFinished <= mGifTime) {
					int timeUse = mGifTime - (int)millisUntilFinished;
					if(timeUse <= mGifTime/8f) {
						int progress = (int)((float)timeUse/(mGifTime/8f) * 100);
						progressBar_1.setProgress(progress);

					}else if(timeUse <= mGifTime*3/8f) {
						// Tick times can skip the exact end of a range, so the previous bar is
						// forced to full once the next range is reached.
						if (progressBar_1.getProgress() != 100) {
							progressBar_1.setProgress(100);
						}
						// Progress within a quarter segment. For example, timeUse 500: (500 - 250)
						// / 500 * 100 = 50 on bar 2.
						int progress = (int)((float)(timeUse-(int)(mGifTime/8f)) / (mGifTime/4f) * 100);
						progressBar_2.setProgress(progress);
					} else if(timeUse <= mGifTime*5/8f) {
						if (progressBar_2.getProgress() != 100) {
							progressBar_2.setProgress(100);
						}
						int progress = (int)((float)(timeUse-(int)(mGifTime*3/8f)) / (mGifTime/4f) * 100);
						progressBar_3.setProgress(progress);
					} else if(timeUse <= mGifTime*7/8f) {
						if (progressBar_3.getProgress() != 100) {
							progressBar_3.setProgress(100);
						}
						int progress = (int)((float)(timeUse-(int)(mGifTime*5/8f)) / (mGifTime/4f) * 100);
						progressBar_4.setProgress(progress);
					} else if(timeUse <= mGifTime) {
						if (progressBar_4.getProgress() != 100) {
							progressBar_4.setProgress(100);
						}
						// The last bar covers 250 ms: timeUse 1900 gives (1900 - 1750) / 250 * 100
						// = 60. Values of 85 or more snap to 100 just below.
						int progress = (int)((float)(timeUse-(int)(mGifTime*7/8f)) / (mGifTime/8f) * 100);
						if (progress >= 85) {
							progress = 100;
						}
						progressBar_5.setProgress(progress);
					}
				}
			}
			@Override
			public void onFinish()
			{
				// The timer may finish before the last tick fills the bar, so it is filled here
				// before processing starts.
				progressBar_5.setProgress(100);
				toWriteGif();
			}
		};
		mCountDownTimer.start();
	}
	/**
	 * Number of frames written. It is also the divisor for each frame's delay.
	 */
	private int gifBmpSize;

	/**
	 * Resets the bars, shows a modal "processing" dialog, then stops capture and encodes the
	 * collected frames into gifPath + gifName. Afterwards it either previews the GIF with the
	 * select bar or restores the recording layout with a failure toast.
	 */
	private void toWriteGif() {

		// Cancelling here is needed because this is also reached from onFinish; the field is then
		// cleared for the next recording.
		mCountDownTimer.cancel();
		mCountDownTimer = null;
		progressBar_1.setProgress(0);
		progressBar_2.setProgress(0);
		progressBar_3.setProgress(0);
		progressBar_4.setProgress(0);
		progressBar_5.setProgress(0);
		// Not cancellable, so the user cannot leave while the background thread is still writing.
		mProgressDialog = ProgressDialog.show(mContext, "", "正在处理", false, false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The encoding runs on a new thread after a 200 ms delay. stopMediaMuxerWrapper is called
		// on the main thread just before that thread starts.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread before the encoding thread starts. Together with the
				// stopCaptureFrame check, this keeps mBitmapList from changing while the thread
				// loops over it.
				stopMediaMuxerWrapper();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With no frames, no file is written and gifName keeps its old value; the
						// main-thread step then reports failure.
						if (mBitmapList != null && mBitmapList.size() > 0) {
							gifBmpSize = mBitmapList.size();
							Log.i("bbb", "mBitmapList.size = " + gifBmpSize);
							gifName = System.currentTimeMillis() + ".gif";
							//write gif
							ImageUtils.WriteGif_Step1Path(gifPath + gifName, gifW, gifW);
							for (int i = 0; i < mBitmapList.size(); i++) {

								Bitmap bitmap = mBitmapList.get(i);

								// Each 200 x 266 frame is fitted into the 200 x 200 square before
								// it is added.
								if (bitmap.getWidth() != gifW || bitmap.getHeight() != gifW) {
									bitmap = MakeBmp.CreateFixBitmap(bitmap, gifW, gifW, 1, 0, Bitmap.Config.ARGB_8888);
								}
								// Each frame's delay is mGifTime divided by the frame count, so
								// playback lasts about the capture window. For example, 40 frames
								// gives 2000 / 40 = 50.
								ImageUtils.WriteGif_Step2AddImage(bitmap,mGifTime/gifBmpSize);
							}
							ImageUtils.WriteGif_Step3Finish();
						}

						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								// Frames are recycled only after the file is written and the
								// thread has finished with them.
								mProgressDialog.dismiss();
								if (mBitmapList != null && mBitmapList.size() > 0) {
									recycleBitmapList();

									iv_showgif.setVisibility(View.VISIBLE);
									iv_showgif.clearAnimation();

									ImageLoaderUtils.displayGif(gifPath+gifName, iv_showgif);
									rl_select.setVisibility(View.VISIBLE);
								} else {
									// The failure path makes visible the views that
									// starCaptureFrame hid.
									rl_head_view.clearAnimation();
									rl_head_view.setVisibility(View.VISIBLE);
									
									rl_avata.clearAnimation();
									rl_avata.setVisibility(View.VISIBLE);
									
									Toast.makeText(mContext, "录制头像失败", Toast.LENGTH_SHORT).show();
								}
								// Recording and buttons are only enabled again after the result is
								// shown.
								stopCaptureFrame = false;
								btnLock = false;
							}
						});
					}
				}).start();
			}
		},200);

	}

	/**
	 * Counts pixels whose red, green and blue are each below 32 (128 / 4). Alpha is ignored. If
	 * fewer than 5% of pixels are not dark, it returns false and decrements gifBmpSize.
	 */
	private boolean checkBitmapIsALLBreak(Bitmap bitmap) {
		boolean isWrite = true;

		int nAllPix = bitmap.getWidth() * bitmap.getHeight();

		int nBreakPix = 0;

		int red     = 0;
		int green   = 0;
		int blue    = 0;

		int threshold = 128;

		for (int x = 0; x < bitmap.getHeight(); x++)
		{

			for (int y = 0; y < bitmap.getWidth(); y++)
			{
				int color = bitmap.getPixel(y, x);

				red = (color >> 16) & 0xFF;
				green = (color >> 8) & 0xFF;
				blue = (color >> 0) & 0xFF;

				// Example: a 200 x 200 frame has 40000 pixels and 5% is 2000. With 38500 dark
				// pixels, 1500 are not dark, and since 1500 < 2000 the frame counts as all dark.
				if (red < threshold/4 && green < threshold/4 && blue < threshold/4)
				{
					nBreakPix++;
				}

			}

		}


		if (nAllPix-nBreakPix < nAllPix * 0.05) {

			isWrite = false;
			gifBmpSize--;
		}

		return isWrite;
	}

	/**
	 * Compares pixels in row order and stops at the first difference: it returns true and
	 * decrements gifBmpSize then. It returns false only when every pixel matches. bitmap2 must be
	 * at least as large as bitmap1.
	 */
	private boolean checkBitmapRepeat(Bitmap bitmap1, Bitmap bitmap2) {

		boolean isWrite = false;
		for (int x = 0; x < bitmap1.getHeight(); x++)
		{
			for (int y = 0; y < bitmap1.getWidth(); y++)
			{
				int color1 = bitmap1.getPixel(y, x);
				int color2 = bitmap2.getPixel(y, x);
				if (color1 != color2) {
					isWrite = true;
					gifBmpSize--;
					return isWrite;
				}
			}
		}
		return isWrite;
	}

	/**
	 * Removes the written GIF and the temporary MP4 from the working folder, if they exist.
	 */
	private void deleteGifFile() {
		File mFile = new File(gifPath+gifName);
		if (mFile.exists()) {
			mFile.delete();
		}
		File mGpufile = new File(gifPath+"video_temp.mp4");
		if (mGpufile.exists()) {
			mGpufile.delete();
		}
	}

	/**
	 * Builds the upload progress canvas at the size of the record button background. It prepares a
	 * stroke paint whose shader is the background image, and a closed rectangular path that starts
	 * at the top centre and runs clockwise.
	 */
	private void initProgressBgData() {

		bgWidth = iv_record_gif_bg.getWidth();
		bgHeight = iv_record_gif_bg.getHeight();
		mBitmap = Bitmap.createBitmap(bgWidth,bgHeight,Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mPaint.setStrokeWidth(ShareData.PxToDpi_xhdpi(20));

		// The shader is built once and kept for later uploads, even though mBitmap is rebuilt for
		// each one.
		if(mBitmapShader == null)
		{
			Bitmap bitmap = Utils.DecodeImage(mContext, R.mipmap.ic_record_gif_bg, 0, -1, bgWidth, bgHeight);
			bitmap = MakeBmp.CreateFixBitmap(bitmap, bgWidth, bgHeight, 2, 0, Bitmap.Config.ARGB_8888);
			mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		mPaint.setShader(mBitmapShader);

		// Path for a 200 x 200 view: (100,0) → (200,0) → (200,200) → (0,200) → (0,0) → (100,0),
		// 800 px around in total.
		mPath = new Path();
		mPath.moveTo(bgWidth / 2, 0);
		mPath.lineTo(bgWidth, 0);
		mPath.lineTo(bgWidth, bgHeight);
		mPath.lineTo(0, bgHeight);
		mPath.lineTo(0, 0);
		mPath.lineTo(bgWidth / 2, 0);

		// forceClosed is true, so the measured length includes the whole perimeter.
		mPathMeasure = new PathMeasure(mPath, true);

	}

	/**
	 * Last progress fraction drawn; cancelUpGif refuses to cancel once it reaches 1.
	 */
	private float mGifUpProgress = 0;
	/**
	 * Takes a fraction from 0 to 1. Below 1, it strokes the path from its start up to that
	 * fraction of the length onto mBitmap. Strokes build up on the canvas, so a smaller value
	 * drawn after a larger one erases nothing. At 1 it swaps in the full decoded background and
	 * hides the cancel button.
	 */
	public void refreshProgressBg(float progress) {
		mGifUpProgress = progress;
		// Exact equality holds only when cursize equals total in onProgress; the simulated
		// animation stops at 0.75.
		if (progress == 1) {
			iv_cancel_upgif.setVisibility(View.GONE);
			mBitmap = Utils.DecodeImage(mContext, R.mipmap.ic_record_gif_bg, 0, -1, bgWidth, bgHeight);
		}else {
			// Example on the 800 px path: progress 0.5 gives 400 px, which runs 100 to the top
			// right corner, 200 down, and 100 along the bottom, ending at (100,200).
			float length = mPathMeasure.getLength();
			float currentLength = length * (progress);

			Path path = new Path();
			mPathMeasure.getSegment(0, currentLength, path, true);
			mCanvas.drawPath(path, mPaint);
		}

		iv_record_gif_bg.setImageBitmap(mBitmap);
	}

	/**
	 * Gif上传
	 */
	private int mCurrentFcAliStorageID = 0;
	/**
	 * True from upGif until success or failure. viewChange reads it to pick the uploading layout.
	 */
	private boolean isUpGifIng = false;
	/**
	 * Needs a network connection and a non-empty path. It locks the buttons, animates the select
	 * buttons away, and then starts the upload. A simulated progress from 0 to 0.75 over two
	 * seconds runs alongside the real progress callbacks.
	 */
	private void upGif(String path) {
		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();	
			return;
		}
		if(TextUtils.isEmpty(path)) return;
		// Each upload gets a new task id, and callbacks whose mTaskId differs are ignored.
		// cancelUpGif increments it too, so late callbacks from a cancelled upload are ignored.
		mCurrentFcAliStorageID++;
		isUpGifIng = true;
		btnLock = true;
		// mBitmap is null at the first upload and after each success or failure, so the progress
		// canvas is built fresh each time.
		if (mBitmap == null) {
			initProgressBgData();
		}
		rl_select.clearAnimation();
		AnimationUtils.showANIM(iv_restart_record_gif, 200, 0, 0, 0, 0, 0, 0, 0, ShareData.PxToDpi_xhdpi(57)/2 + iv_restart_record_gif.getWidth()/2, 0, 0, 1, 0, null);
		AnimationUtils.showANIM(iv_save_gif, 200, 0, 0, 0, 0, 0, 0, 0, -ShareData.PxToDpi_xhdpi(57)/2 - iv_save_gif.getWidth()/2, 0, 0, 1, 0, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				iv_restart_record_gif.clearAnimation();
				rl_select.setVisibility(View.GONE);
				iv_record_gif_bg.setImageBitmap(null);
				tv_username.setVisibility(View.GONE);
				iv_usersex.setVisibility(View.GONE);

				rl_avata.setVisibility(View.VISIBLE);

				// Started only after the exit animation ends, so progress drawing does not begin
				// while the layout is still changing.
				mFcAliStorage = FCAlbumBiz.getAliUploadEntity(mContext, new String[]{path}, "gif", true, false, "1", m_cb,mCurrentFcAliStorageID);
				mFcAliStorage.startUploadPic();
				tv_gif_tip.clearAnimation();
				tv_gif_tip.setVisibility(View.VISIBLE);
				tv_gif_tip.setText("正在上传");
				// The simulated progress runs only while mBitmap exists. Success and failure set
				// mBitmap to null, which cancels this animator on its next update.
				AnimationUtils.valueAnimaFloat(2000, 0, 0.75f, new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						float h = (Float)animation.getAnimatedValue();
						// Stopping the animation here avoids drawing after upGifSuccess or
						// upGifFail has set mBitmap to null.
						if (mBitmap != null) {
							refreshProgressBg(h);
						}else {
							animation.cancel();
						}
					}
				});
				iv_cancel_upgif.setVisibility(View.VISIBLE);
			}
		});
	}

	private FCAliyunStorage mFcAliStorage;
	/**
	 * Upload callbacks. Success and failure act only when result.mTaskId matches the current task
	 * id. onProgress has no such check and draws the real fraction.
	 */
	private FCAliyunStorage.Callback m_cb = new FCAliyunStorage.Callback()
	{
		@Override
		public void onProgress(int index, long cursize,long total,int teskid)
		{
			// total must be nonzero; for example, 300 of 400 bytes draws 0.75 of the path.
			refreshProgressBg((float)cursize * 1f/(float)total);
		}
		@Override
		public void onSuccess(int index, FCAliyunStorage.ServerResult result)
		{
			if (mCurrentFcAliStorageID == result.mTaskId) {
				final String mFinalUrl = result.mFinalUrl;

				// Sends the new URL to the server, and saves it to local tags only once that
				// request calls back.
				SettingBiz.setUserAvata(mContext, mFinalUrl, mMainHandler, new RequestCallback<String>()
				{

					@Override
					public void callback(String httpMsg) {

						FCTagMgr.SetTagValue(mContext, FCTags.PARTNER_AVATA, mFinalUrl);
						FCTagMgr.Save(mContext);
					}
				});
				// Called right after the request is sent, without waiting for its reply.
				upGifSuccess();

			}
		}
		@Override
		public void onFailure(int index, FCAliyunStorage.ServerResult result)
		{
			if (mCurrentFcAliStorageID == result.mTaskId) {
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				upGifFail();
			}
		}
		@Override
		public void onOtherFailure(){
		}
	};

	/**
	 * Shows the header and done button, then shrinks the GIF preview toward the bottom of the
	 * screen. When that ends, the new GIF plays in the record button and the progress and lock
	 * state are reset.
	 */
	private void upGifSuccess() {
		// Must run before isUpGifIng is cleared, so viewChange takes the uploading branch: back
		// hidden, done shown.
		viewChange();
		isUpGifIng = false;
		iv_showgif.clearAnimation();
		// Scales the square preview down to 152 dp-scaled px over the screen width, and moves it
		// down by the screen height minus the square and a 168-unit bottom offset.
		AnimationUtils.showANIM(iv_showgif, 400, 1, ShareData.PxToDpi_xhdpi(152)*1f/mViewWidth, 0.5f, 1,
				0,0,0,  0,0,(ShareData.getScreenH()-mViewWidth-ShareData.PxToDpi_xhdpi(168)), 1, 1, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_showgif.setVisibility(View.GONE);

				ImageLoaderUtils.releaseMemory();//释放缓存！！！

				File mFile = new File(gifPath + gifName);
				if (mFile.exists()) {
					ImageLoaderUtils.displayGif(gifPath + gifName, iv_record_gif);
				}

				tv_username.setVisibility(View.VISIBLE);
				AnimationUtils.alphaANIM(tv_username, 300, 0, 0, 1, false, null);

				iv_usersex.setVisibility(View.VISIBLE);
				AnimationUtils.alphaANIM(iv_usersex, 300, 0, 0, 1, false, null);
				tv_gif_tip.setText("设置的头像会出现在别人的「小伙伴」列表中");
				hasGifAvata();

				mGifUpProgress = 0;
				iv_record_gif_bg.setImageBitmap(null);
				iv_record_gif_bg.setImageResource(R.mipmap.ic_record_gif_bg);
				// Clearing mBitmap stops the simulated progress animator and makes the next upload
				// rebuild the canvas.
				mBitmap = null;
				btnLock = false;

			}
		});

	}

	/**
	 * Does nothing once the upload reached full progress, when no upload is running, or when the
	 * storage task is gone.
	 */
	private void cancelUpGif() {
		// Also reached from the back key while recording or processing; in that case isUpGifIng is
		// false, so it returns at once.
		if (mGifUpProgress == 1 || !isUpGifIng || mFcAliStorage == null) {
			return;
		}
		mFcAliStorage.Cancel();
		mFcAliStorage = null;
		// Moving to a new id makes this task's own callbacks fail the id check.
		mCurrentFcAliStorageID++;
		tv_gif_tip.setText("取消上传");
		upGifFail();
	}

	private void upGifFail() {
		// Clears the upload state and nulls mBitmap, which stops the simulated progress. The
		// select buttons animate back, and the lock is released once the avatar area has faded.
		isUpGifIng = false;
		//复原
		mBitmap = null;
		iv_cancel_upgif.setVisibility(View.GONE);
		rl_select.setVisibility(View.VISIBLE);
		iv_restart_record_gif.setVisibility(View.VISIBLE);
		AnimationUtils.showANIM(iv_restart_record_gif, 200, 0, 0, 0, 0, 0, 0, ShareData.PxToDpi_xhdpi(57)/2 + iv_restart_record_gif.getWidth()/2, 0, 0, 0, 0, 1, null);
		iv_save_gif.setVisibility(View.VISIBLE);
		AnimationUtils.showANIM(iv_save_gif, 200, 0, 0, 0, 0, 0, 0, -ShareData.PxToDpi_xhdpi(57)/2 - iv_save_gif.getWidth()/2, 0, 0, 0, 0, 1, null);
		AnimationUtils.alphaANIM(rl_avata, 200, 0, 1, 0, false, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_avata.setVisibility(View.GONE);
				tv_username.setVisibility(View.VISIBLE);
				iv_usersex.setVisibility(View.VISIBLE);

				iv_record_gif_bg.setImageResource(R.mipmap.ic_record_gif_bg);
				tv_gif_tip.clearAnimation();
				tv_gif_tip.setVisibility(View.GONE);
				btnLock = false;
			}
		});
	}

	/**
	 * 基础模块
	 */
	@Override
	public void SetData(HashMap<String, Object> params)
	{
	}
	/**
	 * Used by the back and done buttons; the site decides where to go.
	 */
	@Override
	public void onBack()
	{
		mSite.onBack();
	}
	/**
	 * Deletes the working files, frees the image loader and frame bitmaps, stops any recording,
	 * and tears down the GL view. It then detaches camera callbacks and restores the materialID
	 * saved in the constructor.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		deleteGifFile();

		ImageLoaderUtils.releaseMemory();//释放缓存！！！

		recycleBitmapList();

		stopMediaMuxerWrapper();

		mCameraGLSurfaceView.onPause();
		mCameraGLSurfaceView.onDestroy();

		if (mCameraWrapper != null) {
			mCameraWrapper.setCameraAllCallback(null);
		}
		// Restoring the value here matches the -1 set in the constructor.
		StickersManager.getInstance().materialID = materialID;
	}

	/**
	 * Recycles each frame that is not already recycled, then empties the list so later runs start
	 * at zero frames.
	 */
	private void recycleBitmapList() {
		if (mBitmapList != null) {
			for (int i = 0; i < mBitmapList.size(); i++) {
				if (mBitmapList.get(i) != null && !mBitmapList.get(i).isRecycled()) {
					mBitmapList.get(i).recycle();
				}
			}
			mBitmapList.clear();
		}

	}

	private byte[] previewdatas;
	private int oriWidth;
	private int oriHeight;
	private int mDegree;
	private PocoTracker mPocoTracker;
	private Thread detectThread;
	private boolean exitDetect;
	/**
	 * exitDetect is set before the notify, so the woken thread sees it and leaves its loop. The
	 * tracker is destroyed and the pending frame dropped.
	 */
	private void closeFaceThread()
	{
		exitDetect = true;
		if(detectThread != null)
		{
			synchronized(detectThread)
			{
				// notify must be called while holding detectThread's monitor, the same object the
				// worker waits on.
				detectThread.notify();
			}
			detectThread = null;
		}
		if(mPocoTracker != null)
		{
			mPocoTracker.destroyTracker();
			mPocoTracker = null;
		}
		previewdatas = null;
	}

	/**
	 * Re-attaches camera callbacks and resumes the GL view. It re-applies the same delayed colour
	 * and shape filters as initView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCameraWrapper != null) {
			mCameraWrapper.setCameraAllCallback(this);
		}
		// Allows a detection thread created later to run its loop.
		exitDetect = false;
		if(mCameraGLSurfaceView != null) {
			mCameraGLSurfaceView.onResume();
			// 延时重设颜色与形状滤镜
			mMainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mCameraGLSurfaceView.queueEvent(new Runnable() {

						@Override
						public void run() {
							mCameraGLSurfaceView.getRenderer().changeColorFilter(0);
							mCameraGLSurfaceView.getRenderer().changeShapeFilter(9);
						}
					});
				}
			}, 400);
		}
	}

	/**
	 * The GL view is paused before super.onPause, and callbacks are detached so no preview frames
	 * are handled while paused.
	 */
	@Override
	public void onPause()
	{
		if(mCameraGLSurfaceView != null) {
			mCameraGLSurfaceView.onPause();
		}

		super.onPause();

		if(mCameraWrapper != null)
		{
			mCameraWrapper.setCameraAllCallback(null);
		}

	}

	@Override
	public void onDestroy() {
		if(mCameraGLSurfaceView != null)
			mCameraGLSurfaceView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Flips between camera ids 0 and 1, showing the flash button only for id 0. It then reopens
	 * the camera with the same sizes and orientations and the stored flash mode.
	 */
	private void changeCameraId() {
		// Touches are blocked from here until onPreviewFrame receives the first frame after the
		// reopen.
		isOpenCameraIng = true;
		if (mCurrentIMGCameraId == 0)
		{
			mCurrentIMGCameraId = 1; 
			iv_changeflash.setVisibility(View.GONE);
		}
		else
		{
			mCurrentIMGCameraId = 0;
			iv_changeflash.setVisibility(View.VISIBLE);
		}
		if (mCameraGLSurfaceView != null) {
			mCameraGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Hands the renderer a null frame with -1 sizes on the GL thread before the
					// camera is reopened.
					mCameraGLSurfaceView.getRenderer().updatePreviewFrame(null, -1, -1);
				}
			});
		}
		mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
		mCameraWrapper.setPictureSize(mViewWidth, mViewHeight);
		mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
		mCameraWrapper.setPreviewOrientation(mPreviewDegree);
		mCameraWrapper.openCamera(mCurrentIMGCameraId);
		mCameraWrapper.setAutoLoopFocus(false);

		//设置闪光灯状态
		mCameraWrapper.setFlashMode(currentFlashMode);

		mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);

		// Forces onPreviewFrame to read the new camera's preview size from its parameters.
		realPreviewSize = null;
	}
	/**
	 * Toggles between off and torch, updating the icon and applying the mode to the open camera.
	 */
	private void changeFlashMode() {
		if(currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
			currentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
			iv_changeflash.setBackgroundResource(R.mipmap.ic_electrictorch);
		}else{
			currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
			iv_changeflash.setBackgroundResource(R.mipmap.ic_electrictorch_close);
		}
		mCameraWrapper.setFlashMode(currentFlashMode);
	}

	/**
	 * Returning true sends all touches to this page instead of its children while a camera switch
	 * is in progress.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isOpenCameraIng) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}


	/**
	 * 相机调用时必须实现的方法
	 */
	@Override
	public void onScreenOrientationChanged(int screenOrientation, int pictureDegree, float fromDegree, float toDegree) {
		// Kept for the degree calculation in onPreviewFrame, and applied to the camera for
		// pictures.
		mCurrentPictureDegree = pictureDegree;
		mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
	public void onError(int error, Camera camera) {

	}

	@Override
	public void onShutter() {
	}

	/**
	 * Works out the frame's real preview size and queues the frame to the renderer on the GL
	 * thread. It also derives focusRatio and a 0–3 rotation step from the picture degree.
	 */
	@Override
	public void onPreviewFrame(byte[] previewData, Camera camera) {
		if (mCameraWrapper == null) {
			Log.i("bbb", "空");

		}else {
			// The first frame from a newly opened camera ends the touch block set by
			// changeCameraId.
			if (isOpenCameraIng) {
				isOpenCameraIng = false;
			}
			Map<Integer,Camera.Size> previewSizeMap = mCameraWrapper.getPreviewDataLenghts();

			if(previewSizeMap != null) {
				// The size map is keyed by pixel count. The frame holds width*height*3/2 bytes,
				// the same length doDetectFace checks, so dividing by 1.5 recovers the key. For
				// example, 460800 bytes gives 307200 for 640 x 480.
				int key = (int)((float)previewData.length/1.5f);
				Camera.Size previewSize = previewSizeMap.get(key);
				// Read once per camera open; changeCameraId and initView clear it.
				if(realPreviewSize == null)
				{
					Camera.Parameters parms = mCameraWrapper.getCameraParameters();
					realPreviewSize = parms.getPreviewSize();
				}
				// The camera's own parameters take precedence: a missing map entry, or one that
				// differs from them, is replaced by realPreviewSize.
				if(previewSize == null)
				{
					previewSize = realPreviewSize;
				}
				else if(realPreviewSize != null && (previewSize.width != realPreviewSize.width || previewSize.height != realPreviewSize.height))
					previewSize = realPreviewSize;

				if(previewSize != null) {
					// The frame is passed as landscape: width is the longer side and height the
					// shorter, whatever the map's order.
					final int previewOriginWidth = previewSize.width > previewSize.height?previewSize.width:previewSize.height;
					final int previewOriginHeight = previewSize.width > previewSize.height?previewSize.height:previewSize.width;
					// Example: a 480 px short side on a 1080 px wide view gives 0.444.
					focusRatio = previewOriginHeight*1.0f/mViewWidth;

					if(mCameraGLSurfaceView != null) {
						mCameraGLSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								mCameraGLSurfaceView.getRenderer().updatePreviewFrame(previewData, previewOriginWidth, previewOriginHeight);
							}
						});
					}

					// Turns the picture degree into a 0–3 quarter-turn count. A degree of 90 gives
					// 0 at this step, which becomes 3 for the front camera and 1 for the back
					// camera.
					int degree = (mCurrentPictureDegree - 90 + 360) % 360;
					isFront = mCameraWrapper.isFront();
					if(isFront) {
						// Front example: degree 90 → (360 - 90 % 360) % 360 = 270 → 3.
						degree = (360 - (degree + 90) % 360) % 360;
						degree /= 90;
					}
					else {
						// Back example: degree 0 → (90 - 0 + 360) % 360 = 90 → 1.
						degree = (90 - degree + 360) % 360;
						degree /= 90;
					}
				}
			}
		}
	}
	/**
	 * Cached preview size from the camera parameters. It is cleared whenever the camera is opened
	 * so it matches that camera.
	 */
	private Camera.Size realPreviewSize;
	private boolean isFront;

	/**
	 * Keeps only the latest frame in fields and wakes a single worker thread. The worker tracks a
	 * face and posts the result to the sticker manager on the main thread.
	 */
	private void doDetectFace(byte[] previewData,
			final int previewOriginWidth, final int previewOriginHeight, final int viewWidth, final int viewHeight, final int degree) {
		previewdatas = previewData;
		oriWidth = previewOriginWidth;
		oriHeight = previewOriginHeight;
		mDegree = degree;
		// A frame is accepted only if it is null or exactly width*height*3/2 bytes; any other
		// length is ignored.
		if(previewdatas == null || previewdatas.length == oriWidth * oriHeight * 3 / 2)
		{
			if(mPocoTracker == null)
			{
				mPocoTracker = new PocoTracker(getContext(), degree, 640, isFront);
			}

			// Wakes the worker if it is waiting for a frame; the lock is the thread object, the
			// same one it waits on.
			if(previewdatas != null && detectThread != null)
			{
				synchronized(detectThread)
				{
					detectThread.notify();
				}
			}

			if(detectThread == null)
			{
				detectThread = new Thread(new Runnable() {

					@Override
					public void run() {
						while(!exitDetect)
						{
							if(mPocoTracker == null)
								continue;
							// With no frame, the worker waits on detectThread until doDetectFace
							// or closeFaceThread notifies it.
							if(previewdatas == null)
							{
								synchronized(detectThread)
								{
									try {
										detectThread.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								continue;
							}
							System.gc();
							final PocoFace pocoFace = mPocoTracker.track(previewdatas, oriWidth, oriHeight, mDegree, isFront);
							// Clearing after tracking means the next loop waits, unless a newer
							// frame arrived in the meantime.
							previewdatas = null;


							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									StickersManager.getInstance().setFaceData(pocoFace);
								}
							});
						}
					}
				});

				detectThread.start();

			}
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}

	/**
	 * The back key is consumed whenever btnLock is set. During an upload it cancels the upload.
	 * While recording or processing, cancelUpGif returns at once, so back does nothing.
	 */
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (btnLock) {
				cancelUpGif();
				return true;
			}
			break;

		default:
			break;
		}
		return super.onActivityKeyDown(keyCode, event);
	}

}
