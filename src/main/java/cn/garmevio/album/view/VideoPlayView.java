/*
 * Plays one local video file in a frame that puts a centered play button over a full-size
 * SurfaceView, and shows a cover image as the surface background until playback starts. The
 * surface callbacks own the MediaPlayer. surfaceCreated builds and prepares a new player for the
 * current path, and surfaceDestroyed saves the playback position and releases the player. mMode
 * holds the state that taps act on: the play button starts, resumes or replays, a single tap on
 * the surface pauses, and completion moves to the stopped state. setVideoPath needs to be called
 * before the surface is created, because surfaceCreated reads that path.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

import java.io.IOException;

/**
 * 处理视频的封面显示，暂停控制，播放等的自定义view
 */
public class VideoPlayView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Playback states kept in mMode, one at a time; the play-button handler acts on
	 * BEFORE_PLAYING, PAUSE and STOP.
	 */
	private static final int STATE_BEFORE_PLAYING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSE = 4;
	private static final int STATE_STOP = 8;
	/**
	 * Stays false until onPrepared has run once; the first run shows the cover image, and later
	 * runs after the surface is rebuilt take the home-screen branch.
	 */
	private boolean initial;
	private int mMode = STATE_BEFORE_PLAYING;
	private SurfaceHolder mSurfaceHolder;
	private ImageView mPlayButton;
	private SurfaceView mVideoView;
	private String mCurrentVideoPath;
	private Uri mCurrentVideoUri;
	private MediaPlayer mediaPlayer;
	private boolean enterFromHomeScreen;
	/**
	 * Playback position in milliseconds, saved by releaseResource when the surface is destroyed
	 * and used to restore the frame and seek position when it comes back.
	 */
	private int mVideoProgress;
	private GestureDetector mGestureDetector;
	/**
	 * Taps on the surface reach this listener through the SurfaceView's onTouchEvent; only a
	 * confirmed single tap is handled, so a double tap does not pause.
	 */
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		//在视频播放的时候单击
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (mMode == STATE_PLAYING) {
				stopOrPauseDisplayingVideo();
				if (mListener != null) {
					mListener.onVideoStopClick();
				}
			} else {
			    // A tap while paused, stopped or before playing only notifies the listener;
			    // resuming is left to the play button.
			    if (mListener != null) {
                    mListener.onVideoOtherStateClick();
                }
			}

			return true;
		}
	};
	private String mVideoPreviewImage;
	private onVideoViewClickListener mListener;

	public VideoPlayView(Context context) {
		super(context);
		initView();
		// The detector is created after initView, but the SurfaceView override only uses it when a
		// touch arrives, and by then it has been assigned.
		mGestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
	}

	private void initView() {
		setBackgroundColor(Color.parseColor("#F7F7F7"));
		setClickable(true);
		LayoutParams surfaceViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
				.MATCH_PARENT);
		// Every touch is passed to the gesture detector and consumed, so touches on the video
		// never reach this frame's own click handling.
		mVideoView = new SurfaceView(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		};
		addView(mVideoView, surfaceViewLayoutParams);
		mSurfaceHolder = mVideoView.getHolder();
		// Registering this view as the holder callback ties the MediaPlayer's lifetime to the
		// surface's lifetime.
		mSurfaceHolder.addCallback(this);

		mPlayButton = new ImageView(getContext());
		mPlayButton.setImageResource(R.drawable.facechat_album_videoplay_btn);
		mPlayButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(mPlayButton, lp);

		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the background removes the cover or saved frame so that the video drawn
				// on the surface becomes visible.
				mVideoView.setBackground(null);

                if (mListener != null) {
                    mListener.onVideoToPlayClick();
                }

				switch (mMode) {
					case STATE_BEFORE_PLAYING:
						startPlayVideo();
						break;
					case STATE_PAUSE:
						// Resuming seeks to the paused player's own current position, so playback
						// continues where it stopped.
						continueToPlayVideo(mediaPlayer.getCurrentPosition());
						break;
					// STATE_STOP is reached when playback has ended or the player could not be
					// prepared. The player is reset to idle,
					// so replayVedio must set the data source and prepare again.
					case STATE_STOP:
						resetVideoState();
						replayVedio();

						break;
				}

			}
		});
	}

	private void startPlayVideo() {
		mPlayButton.setVisibility(GONE);
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		mMode = STATE_PLAYING;
	}

	private void continueToPlayVideo(int progress) {
		mPlayButton.setVisibility(GONE);
		mediaPlayer.seekTo(progress);
		mediaPlayer.start();
		mMode = STATE_PLAYING;
	}

	/**
	 * Expects the player to be idle after reset(). On an IOException the view stays stopped and
	 * start is not attempted.
	 */
	private void replayVedio() {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(mCurrentVideoPath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mMode = STATE_STOP;
			return;
		}
		mediaPlayer.setOnCompletionListener(this);
		mVideoView.setBackground(null);
		startPlayVideo();
	}

	/**
	 * Used after the surface is recreated: it shows the play button and seeks the new player to
	 * the saved position, so the next button tap resumes from there through the PAUSE case.
	 */
	public void stopAndRestoreToProgress() {

		mPlayButton.setVisibility(VISIBLE);
		mediaPlayer.seekTo(mVideoProgress);
		mMode = STATE_PAUSE;
	}

	//当在视频播放时，点击屏幕时触发
	public void stopOrPauseDisplayingVideo() {
		mPlayButton.setVisibility(VISIBLE);
		// After playback completes the player is no longer playing, so this branch leads to
		// STATE_STOP and the next button tap replays from the start; a null player also ends up
		// here.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mMode = STATE_PAUSE;
            mediaPlayer.pause();
        } else {
			mMode = STATE_STOP;
		}
	}

	//重置所有的状态，同时也是view的初始状态
	private void resetVideoState() {
		mPlayButton.setVisibility(VISIBLE);
		// stop() is called only while playing; reset() then returns the player to idle from any
		// state, which replayVedio relies on.
		if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
		mediaPlayer.reset();
		mMode = STATE_BEFORE_PLAYING;
	}

	private void releaseResource() {
		// The position is read before release so that the recreated surface can restore it.
		mVideoProgress = mediaPlayer.getCurrentPosition();

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
	}

	/**
	 * @param isHomeScreen 如果是从首页进入预览界面时，需要先从视频的本身获取预览图，并且设置背景，当回到页面时不处理
	 *                     因为预览图保存在mVideoView视图的背景中，当在surfaceview销毁再重建
	 *                     的时候，背景是不会被销毁的，只会保存着，所以不需要重复设置背景
	 */
	public void onResume(boolean isHomeScreen) {

		// Only stores the flag; the next onPrepared reads it and then clears it.
		enterFromHomeScreen = isHomeScreen;
	}

	public void setVideoPath(String path) {
		mCurrentVideoPath = path;
	}

	public void setVideoUrl(Uri path) {
		mCurrentVideoUri = path;
	}

	public void setVideoPreviewImage(String path) {
		mVideoPreviewImage = path;
	}

	public boolean isVideoShow() {
		// Reports only the surface's visibility; setVideoViewVisibility changes it together with
		// the play button.
		return mVideoView.getVisibility() == VISIBLE;
	}

	public void setVideoViewVisibility(int state) {
		mVideoView.setVisibility(state);
		mPlayButton.setVisibility(state);
	}

	public SurfaceView getVideoView() {
		return mVideoView;
	}

	/**
	 * A new player is created for every surface and bound to its holder. Preparing is synchronous,
	 * and errors are logged and leave the view stopped so the next tap prepares again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A new player is needed for each surface because surfaceDestroyed releases the
			// previous one and drops the reference.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setDataSource(mCurrentVideoPath);

			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mMode = STATE_STOP;
		} catch (SecurityException e) {
			e.printStackTrace();
			mMode = STATE_STOP;
		} catch (IOException e) {
			e.printStackTrace();
			mMode = STATE_STOP;
		}
	}

	//该回调在view的宽高由于某些原因改变时触发，这里不处理
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	//该回调在view被销毁时触发，比如回到首页或切换页面时
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseResource();
	}

	//该回调方法在surfaceCreated被调用后触发
	@Override
	public void onPrepared(MediaPlayer mp) {
		//该标志位是为了防止surfaceview被创建后就调用该方法，这时候应该显示预览图而不是视频的第一帧画面
		//避免出现短时间的视频画面后出现预览图
		if (initial) {

			//该标志位同上
			if (enterFromHomeScreen) {
				//回到首页再进入预览界面时，获取视频的一帧作为背景显示在预览界面
				if (mVideoProgress != 0) {
					// The frame is taken at the saved position, converted from ms to µs. For
					// example, 5000 ms gives 5,000,000 µs. OPTION_NEXT_SYNC picks the sync frame
					// at or after that time.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(mCurrentVideoPath);
					Bitmap frameAtTime = retriever.getFrameAtTime(mVideoProgress * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
					try {
						retriever.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
					BitmapDrawable background = new BitmapDrawable(frameAtTime);
					mVideoView.setBackground(background);
					// Leaves the player paused at the saved position behind the captured frame,
					// with the play button visible.
					stopAndRestoreToProgress();
				} else {//当没有播放视频时，使用预览封面图
					if (mVideoPreviewImage != null) {
						Bitmap bitmap = decodeVideoPreviewImage(mVideoPreviewImage, ShareData.getScreenW(), ShareData
								.getScreenH());
						BitmapDrawable background = new BitmapDrawable(bitmap);
						mVideoView.setBackground(background);
					}
				}
			}
			// enterFromHomeScreen is false after this line in both cases, so the home-screen
			// branch runs at most once per onResume(true).
			enterFromHomeScreen = enterFromHomeScreen ? !enterFromHomeScreen : enterFromHomeScreen;
		} else {
			// First prepare after construction: the cover image is shown instead of the first
			// video frame.
			Bitmap bitmap = decodeVideoPreviewImage(mVideoPreviewImage, ShareData.getScreenW(), ShareData.getScreenH());
			BitmapDrawable background = new BitmapDrawable(bitmap);
			mVideoView.setBackground(background);
		}
		//设置标志位提示该方法已被调用过
		initial = true;
	}

	//该回调在播放完成之后调用
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A completion before the button has started playback is ignored; otherwise the view moves
		// to STOP, or to PAUSE if the player is still playing, and shows the button.
		if (mMode != STATE_BEFORE_PLAYING) {
			stopOrPauseDisplayingVideo();
		}
	}

	/**
	 * 根据限制的大小压缩缩略图
	 *
	 * @param ori       压缩源,绝对路径
	 * @param reqWidth  the requested width of the resulting bitmap
	 * @param reqHeight the requested height of the resulting bitmap
	 * @return a resulting bitmap
	 */
	private Bitmap decodeVideoPreviewImage(String ori, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		//仅加载边缘获取高宽以计算缩放
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeFile(ori, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		//加载压缩后的源图
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(ori, options);
	}

	//根据比例计算缩放倍数(使用小于屏幕宽高的那个缩放倍数)
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int width = options.outWidth;
		final int height = options.outHeight;
		// Stays 1 when the image already fits both limits, so the image is never enlarged.
		// Example: a 1500x1000 cover with a 1080x1920 request gives ceil(1000/1920)=1 and
		// ceil(1500/1080)=2, so 2 is chosen.
		int inSampleSize = 1;

		int sampleSizeHeight = (int) Math.ceil(height / (float) reqHeight);
		int sampleSizeWidth = (int) Math.ceil(width / (float) reqWidth);

		// Choose the larger ratio as inSampleSize value, so that the
		// final image fits within the requested height and width.
		if (sampleSizeHeight > 1 || sampleSizeWidth > 1) {
			inSampleSize = sampleSizeHeight > sampleSizeWidth ? sampleSizeHeight : sampleSizeWidth;
		}

		return inSampleSize;
	}

	public void setOnVideoViewClickListener(onVideoViewClickListener listener) {
		mListener = listener;
	}

	/**
	 * Callbacks for three tap outcomes: a play-button tap, reported before the mode switch; a tap
	 * that pauses a playing video; and a tap in any other state.
	 */
	public interface onVideoViewClickListener {

		void onVideoToPlayClick();

		void onVideoStopClick();

		void onVideoOtherStateClick();

	}
}
