/*
 * Round tile for one live-video member: a centered column holding a name label and a hidden tips
 * label, with a full-size round GL surface view on top that starts invisible. A click is passed to
 * a GetGestureListener, and the view's state decides which call it gets. If the video surface is
 * visible, the listener toggles the screen and the tile is flagged as touched to full screen.
 * Otherwise a cancel flag of 1 asks it to cancel the invite, or a status of "2" asks it to close
 * the screen for the stored user id. The host sets the listener, user id, status and cancel flag
 * through the setters.
 */
package cn.garmevio.live.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.live.RemoteFullGLSurfaceView;

/**
 * 图片腾讯直播的视频视图
 * 包括一个名字文本：name_tv
 */
public class PictureTencentSampleView extends RelativeLayout
{

	private final static String TAG = "PictureTencentSampleView";
	/**
	 * Width and height from the last setVideoLayout call; both stay -1 until then.
	 */
	int mVideoViewWidth = -1;
	int mVideoViewHeight = -1;
	int name_tv_ID = 1;
	int viewId;
	/**
	 * Only the value 1 makes a click on a tile with hidden video cancel the invite.
	 */
	private int can_cancel;
	int mMargin = 50;
	private TextView name_tv;
	private TextView tips_tv;
	private ImageView sound_icon;
	private RemoteFullGLSurfaceView mReRemoteRoundGLSurfaceView;
	private Paint paint;
	private ImageView cancelIcon;
	private GetGestureListener mGetGestureListener;
	RelativeLayout mBackgroundLayout;
	private String userId;
	private int mEventAction;
	/**
	 * Starts empty because the click handler calls status.equals, so setStatus must not be given
	 * null.
	 */
	private String status = "";
	private boolean isTouchToFullScreen = false;

	public PictureTencentSampleView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		this.setBackgroundColor(0x00000000);
		this.setBackgroundResource(R.drawable.video_circle_shape);
		this.setOnClickListener(mOnClickListener);


		// These params center the whole text column; the two labels inside keep the LinearLayout
		// defaults and stack vertically.
		LayoutParams nameParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout text_ll = new LinearLayout(getContext());
		name_tv = new TextView(getContext());
		name_tv.setTextColor(Color.WHITE);
		// generateViewId is static and returns a fresh id that does not clash with resource ids.
		name_tv.setId(name_tv.generateViewId());
		nameParam.addRule(CENTER_IN_PARENT);
		text_ll.setLayoutParams(nameParam);
		name_tv.setGravity(Gravity.CENTER);
		name_tv.setTextSize(10);
		name_tv.setSingleLine(true);
		tips_tv = new TextView(getContext());
		tips_tv.setTextColor(Color.WHITE);
		tips_tv.setGravity(Gravity.CENTER);
		tips_tv.setTextSize(10);
		// The tips label takes no space until a caller shows it through gettips_tv.
		tips_tv.setVisibility(GONE);
		text_ll.setOrientation(LinearLayout.VERTICAL);
		text_ll.addView(name_tv);
		text_ll.addView(tips_tv);
		addView(text_ll);
		// 添加远程小图视频视图
		mReRemoteRoundGLSurfaceView = new RemoteFullGLSurfaceView(getContext());
		mReRemoteRoundGLSurfaceView.setCircleShape(true);
		mReRemoteRoundGLSurfaceView.setShape(1);
		mReRemoteRoundGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		// Added after the text column so it draws above it; while it is invisible the labels show
		// through.
		mReRemoteRoundGLSurfaceView.setVisibility(INVISIBLE);
		LayoutParams rParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mReRemoteRoundGLSurfaceView, rParam);
	}

	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.d("OnClickListener", "OnClickListener is running");
			// The checks run in order, so visible video always wins over the cancel flag, and the
			// cancel flag wins over status "2".
			if (mGetGestureListener != null && mEventAction == MotionEvent.ACTION_DOWN ){
				if(getmRemoteRoundSurfaceView().getVisibility() == View.VISIBLE) {
				mGetGestureListener.toggleScreen(PictureTencentSampleView.this);
				setTouchToFullScreen(true);
				}else if(can_cancel == 1){
					Log.d("OnClickListener", "cancelInvite");
					mGetGestureListener.cancelInvite(PictureTencentSampleView.this,userId);
				}
				else if(status.equals("2"))
				{
					mGetGestureListener.closeScreem(PictureTencentSampleView.this,userId);
				}
			}
		}
	};

	/**
	 * Disabling detaches the listener; enabling re-attaches the same mOnClickListener, so the
	 * state-based routing still applies.
	 */
	public void setOnClickEnable(boolean enable)
	{
		if (enable)
			this.setOnClickListener(mOnClickListener);
		else
			this.setOnClickListener(null);
	}

	/**
	 * Replaces the surface's params outright and records their size; postInvalidate requests a
	 * redraw and may be called from any thread.
	 */
	public void setVideoLayout(LayoutParams params)
	{
		mVideoViewWidth = params.width;
		mVideoViewHeight = params.height;
		mReRemoteRoundGLSurfaceView.setLayoutParams(params);
		mReRemoteRoundGLSurfaceView.postInvalidate();
	}
	/**
	 * Edits the surface's current params in place, so the surface must already hold RelativeLayout
	 * params, which init gives it.
	 */
	public void setVideoLayout(int cur_widthPixels, int cur_heightPixels){
		mVideoViewWidth = cur_widthPixels;
		mVideoViewHeight = cur_heightPixels;
		LayoutParams params = (LayoutParams) mReRemoteRoundGLSurfaceView.getLayoutParams();
		params.width = cur_widthPixels;
		params.height = cur_heightPixels;
		mReRemoteRoundGLSurfaceView.setLayoutParams(params);
	}

	public boolean isTouchToFullScreen() {
		return isTouchToFullScreen;
	}

	public void setTouchToFullScreen(boolean touchToFullScreen) {
		isTouchToFullScreen = touchToFullScreen;
	}

	/**
	 * Every callback receives this tile, so one listener can serve several tiles.
	 */
	public interface GetGestureListener
	{
		public void toggleScreen(PictureTencentSampleView view);

		public void closeScreem(PictureTencentSampleView view,String userId);

		void cancelInvite(PictureTencentSampleView view,String userId);
	}

	public void setGetGestureListener(GetGestureListener listener)
	{
		mGetGestureListener = listener;
	}

	/**
	 * Hides only the video; later clicks then fall through to the cancel-flag and status checks.
	 */
	public void closeMemberVideoView() {

		mReRemoteRoundGLSurfaceView.setVisibility(INVISIBLE);

	}

	public TextView getname_tv(){
		return name_tv;
	}
	public TextView gettips_tv(){
			return tips_tv;
	}
	public ImageView getSound_icon(){ return sound_icon;}
	public RemoteFullGLSurfaceView getmRemoteRoundSurfaceView(){return mReRemoteRoundGLSurfaceView;}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}
	public void setCanCancel(int can_cancel){
		this.can_cancel = can_cancel;
	}

	public void setUser_Id(String Id){
		userId = Id;
	}

	public String getUser_Id(){
		return userId;
	}
}
