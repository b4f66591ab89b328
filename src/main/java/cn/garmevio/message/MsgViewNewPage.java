/*
 * Shows one received chat message full screen, as text, an image or a video, and then hands
 * control back to the message list through the site's onReturn. SetData reads the parameters and
 * looks up the sender in the per-user contacts database to decide whether a birthday animation
 * plays. getIntentData then prepares any media on a background thread and posts showView to the
 * main thread. Images close after a seven-second Timer countdown; videos play in a MediaPlayer on
 * the SurfaceView, with ProgressHandler message 1001 looping progress updates. Leaving deletes the
 * media file for non-official senders, and onClose sends a "readed" receipt unless a screenshot
 * receipt was already sent.
 */
package cn.garmevio.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.customView.BirthAnimationDialog;
import cn.garmevio.message.customView.CountDownCircle;
import cn.garmevio.message.customView.FCProgressBar;
import cn.garmevio.message.customView.MsgZoomImageView;
import cn.garmevio.message.customView.NewCountDownCircle;
import cn.garmevio.message.customView.OnScreenshotTakenListener;
import cn.garmevio.message.customView.ScreenshotObserver;
import cn.garmevio.message.site.MsgViewNewPageSite;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.FileEnDecryptManager;
import cn.garmevio.msglib.utils.ImageUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.tianutils.AnimationDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看消息内容（文字、图片、视频）的界面
 */
public class MsgViewNewPage extends IPage implements SurfaceHolder.Callback, OnScreenshotTakenListener, View.OnClickListener
{
	/**
	 * Key put into the params returned to the list, marking that the return came from this page.
	 */
	public static final String		KEY_FROM_VIEW_NEW_PAGE	= "key_from_view_new_page";
	/**
	 * Key for the list position of the clicked message; SetData reads it and returnToMsgList
	 * echoes it back unchanged.
	 */
	public static final String  KEY_CLICK_POSITION = "key_click_position";
	private Context 				mContext;
	
	private TextView 				mTvTextContent;
	private MsgZoomImageView		mIvPicture;
	private SurfaceView				mSurfaceView;
	private VideoView				mVideoView;
	private ImageView				mIvVideoBtn;
	private ImageView				mIvVideoVoice;
	private ImageView				mIvVideoBlur;	//视频模糊背景
	private FrameLayout				mFrVideoFrame;
	private ImageView				mIvMsgExist;
	private ProgressBar				mPbLoading;
	private NewCountDownCircle			mNewCountDown;
	private FCProgressBar 			mFCProgressBar;
	
	/**
	 * The message on show; its sender looks up the friend record, and its sender_type decides
	 * deletion and receipts.
	 */
	private MQTTChatMsg	  			mMsg; 
	/**
	 * Holds "text", "image" or "video". onBack, onClick, showView and the cleanup methods call
	 * equals on it, so SetData must have set it before they run.
	 */
	private String       			mMsgType;
	private int                     mClickPosition;
	/**
	 * The body for text messages; for image and video messages, a local file path that is read,
	 * played and later deleted.
	 */
	private String            		mContent;
	/**
	 * Blurred early frame of the video, built on the background thread and shown behind the play
	 * button.
	 */
	private Bitmap 					mBlurBitmap;
	private CountDownCircle 		mCountDown;
	
	private Timer 					mTimer;
	private TimerTask 				mTimerTask;
	/**
	 * Remaining image countdown in milliseconds; initTimer resets it to 7000 whatever "show_time"
	 * supplied.
	 */
	private long 					mShowTime;  //显示时间
	private MsgViewNewPageSite		mSite;
	private ScreenshotObserver		mPictureObserver;
	private ScreenshotObserver      mDCIMObserver;
	private SurfaceHolder			mSurfaceHolder;
	private MediaPlayer				mMediaPlayer;
	/**
	 * Set once the screenshot receipt has gone out; it blocks a second one and the "readed"
	 * receipt in onClose.
	 */
	private boolean 				mHaveSend = false;
	/**
	 * Bound to the main looper, so the progress loop updates views on the UI thread.
	 */
	private ProgressHandler			mHandler = new ProgressHandler(Looper.getMainLooper());
	/** 生日特效对象 */
	private BirthAnimationDialog mBirthDayAniDlg;
	/** 声音池：播放音效 */
	private SoundPool mSoundPool;
	/** 资源池：SoundPool 播放音效 */
	private HashMap<Integer, Integer> mMusicPool;
	
	/**
	 * Volume applied when sound is on or focus is regained: a 0..1 ratio from getVolume, or 0
	 * after a refused focus request.
	 */
	private float mInitVolume;
	private AudioManager mAudioMgr;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
	/**
	 * Flipped by the voice button; checkVideoSound reads it.
	 */
	private boolean 				mSoundEnable = false;	//视频默认关闭音量
	
	/**
	 * Playback position saved by stopVideo on pause and used to seek when the surface is
	 * recreated.
	 */
	private int mVideoCurrPos;
	/**
	 * True from onPause until the play button is tapped again; it selects the resume branches in
	 * surfaceCreated, onClick and ProgressHandler.
	 */
	private boolean mIsOnPause = false;
	
	/** 生日祝福 存储 好友联系人信息表 */
	private ContactsDbUtils mFriendInfoDb;
	/** 好友信息 */
	private BaseUserInfo mFriendInfo;
	/** 是否需要播放生日祝福特效 */
	private boolean mIsNeedBirEffects = false;
	/** 是否是好友 */
	private boolean mIsFriend = false;
	/** 好友的生日祝福开关 */
	private String mIsOpenBirthWish;
	/** 当前设备时间 》年 月 日 》对象 */
	private Calendar mCalendar;
	/** 用户的生日 */
	private String mExactBirthDay;
	/** 用户的生日 》 月 */
	private int mBirth_Month;
	/** 用户的生日 》 日 */
	private int mBirth_Day;
	
	
	
	/**
	 * Date of the friend's last stored birthday-effect timestamp; all three stay 0 when none is
	 * stored.
	 */
	private int mLast_wish_year;
	private int mLast_wish_month;
	private int mLast_wish_day;
	
	/**
	 * Today's date, with the month made 1-based for comparison.
	 */
	private int mCurrYear;
	private int mCurrMonth;
	private int mCurrDay;
	
	
	/**
	 * Inflates and binds the layout, then starts the screenshot observers and opens the contacts
	 * database; SetData must follow to supply the message.
	 */
	public MsgViewNewPage(Context context, BaseSite site)
	{
		super(context, site);
		
		mContext = context;
		mSite = (MsgViewNewPageSite)site;
		View v = LayoutInflater.from(mContext).inflate(R.layout.page_view_msg, null);
		initView(v);
		addView(v);
		initData();
		
	}
	

	/**
	 *  初始化 观察者 以及 好友联系人信息表
	 *  
	 */
	public void initData()
	{
		//截屏监听
		mPictureObserver = new ScreenshotObserver(this, ScreenshotObserver.PATH_UNDER_PICTURES);
		// Two observers, one per screenshot folder, each report to onScreenshotTaken; onClose
		// stops and unregisters both.
		mPictureObserver.start();
		mDCIMObserver = new ScreenshotObserver(this, ScreenshotObserver.PATH_UNDER_DCIM);
		mDCIMObserver.start();
		
		// The database name is prefixed with the current user id, so each account has its own
		// contacts file.
		String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
		mFriendInfoDb = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
	}
	
	/**
	 * 解析传入的参数  同时根据情况是否设置 检测好友生日祝福环境
	 *
	 *
	 */
	@Override
	public void SetData(HashMap<String, Object> params)
	{
           
		// With null params nothing is read, but getIntentData still runs and then needs mMsgType.
		if(params != null)
		{
			if(params.containsKey("msg"))
			{
				mMsg = (MQTTChatMsg) params.get("msg");
			}

			if(params.containsKey("type"))
			{
				mMsgType = (String) params.get("type");
			}
			if(params.containsKey(KEY_CLICK_POSITION))
			{
				mClickPosition = (Integer) params.get(KEY_CLICK_POSITION);
			}
			if(params.containsKey("show_time"))
			{
				mShowTime = (Long) params.get("show_time");
			}
			if(params.containsKey("content")){
				mContent = (String) params.get("content");
			}
			
			// The friend lookup and birthday check run only on the first SetData that finds a
			// friend.
			if(mFriendInfo == null)
			{
				// Needs mMsg, so "msg" must be present in this call or an earlier one.
				mFriendInfo = mFriendInfoDb.getFriendInfo(mMsg.sender);
				if(mFriendInfo != null)
				{
					mIsFriend = true;
					
					//检测是否需要播放生日特效
					checkForBirthEffects();
				}
			}
		}
		getIntentData();
	}
	
	/**
	 * 检测是否需要播放 生日祝福特效
	 */
	private void checkForBirthEffects()
	{
		// Only the tag value "1" enables the effect; any other value leaves mIsNeedBirEffects
		// false.
		mIsOpenBirthWish = FCTagMgr.GetTagValue(mContext,FCTags.BIRTH_BLESS);
		if(!StrUtils.isEmpty(mIsOpenBirthWish) && mIsOpenBirthWish.equals("1"))//1表示开启特效
		{
			mExactBirthDay = FCTagMgr.GetTagValue(mContext, FCTags.BIRTHDAY);
			mCalendar = Calendar.getInstance();
			mCurrYear = mCalendar.get(Calendar.YEAR);
			mCurrMonth = mCalendar.get(Calendar.MONTH) + 1;
			mCurrDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			if(mFriendInfo != null && !StrUtils.isEmpty(mFriendInfo.getHas_send_birth_wish()))
			{
				// The stored value is a millisecond timestamp; a non-numeric value makes parseLong
				// throw.
				long wish_time = Long.parseLong(mFriendInfo.getHas_send_birth_wish());
				mCalendar.clear();
				mCalendar.setTimeInMillis(wish_time);
				
				mLast_wish_year = mCalendar.get(Calendar.YEAR);
				mLast_wish_month = mCalendar.get(Calendar.MONTH)+1;
				mLast_wish_day = mCalendar.get(Calendar.DAY_OF_MONTH);
			}
			if(!StrUtils.isEmpty(mExactBirthDay))
			{
				// Indexes 1 and 2 are compared below directly with the 1-based current month and
				// day.
				int[] date_element = TimeUtils.getDateElement(mExactBirthDay);
				if(date_element != null)
				{
					mBirth_Month = date_element[1];
					mBirth_Day = date_element[2];
				}
				
			}
			// The birthday is taken from the app's own tags. Example: today is 12 May and the
			// stored birthday is 12 May; a last timestamp of 12 May this year gives no effect,
			// while one from last year gives the effect.
			if(mBirth_Month == mCurrMonth && mBirth_Day == mCurrDay)
			{
				if(mLast_wish_year == mCurrYear && mLast_wish_month == mCurrMonth && mLast_wish_day == mCurrDay)
				{
					mIsNeedBirEffects = false;
				}
				else
				{
					// Always true here, since this method runs only after a friend record was
					// found.
					mIsNeedBirEffects = mIsFriend;
				}
				
			}
		}
	}
	
	/**
	 * 添加物理键监听 消息界面
	 */
	@Override
	public void onBack()
	{
		// Image and video cleanup deletes the file before returning; any other type does nothing
		// on back.
		if (mMsgType.equals("text"))
		{
			returnToMsgList();
		}
		else if(mMsgType.equals("image"))
		{
			existWhenPlayImg();
			returnToMsgList();
		}
		else if (mMsgType.equals("video"))
		{
			//停止视频 以及 删除视频
			existWhenPlayVideo();
			
			returnToMsgList();
		}
	}
	
	private void existBeforeEnd()
	{
	}
	
	
	/**
	 * 控件初始化
	 * @param v
	 */
	public void initView(View v)
	{
		// initResource is called straight after lookup, before anything else uses the bar.
		mFCProgressBar = (FCProgressBar) v.findViewById(R.id.fc_progress_bar);
		mFCProgressBar.initResource();
		
		mTvTextContent = (TextView) v.findViewById(R.id.tv_view_msg_text);
		mIvPicture = (MsgZoomImageView) v.findViewById(R.id.iv_view_msg_image);
		
		mSurfaceView = (SurfaceView) v.findViewById(R.id.surfaceView_msg_view);
		
		mPbLoading = (ProgressBar) v.findViewById(R.id.pb_view_msg_loading);
		
		// The spinner stays until the background preparation posts its main-thread runnable.
		mPbLoading.setVisibility(VISIBLE);//显示进度 pbloading
		
		mNewCountDown = (NewCountDownCircle) v.findViewById(R.id.cdc_view_msg_time);
		
		mIvMsgExist = (ImageView) v.findViewById(R.id.iv_msg_close);
		// All three buttons route to onClick.
		mIvMsgExist.setOnClickListener(this);
		
		mIvVideoVoice = (ImageView) v.findViewById(R.id.iv_video_voice);
		mIvVideoVoice.setOnClickListener(this);
		
		
		mIvVideoBtn = (ImageView) v.findViewById(R.id.iv_video_btn);
		mIvVideoBtn.setOnClickListener(this);
		
		mIvVideoBlur = (ImageView) v.findViewById(R.id.iv_blur);
		mFrVideoFrame = (FrameLayout) v.findViewById(R.id.fr_video_frame);
		
	}
	
	/**
	 * Builds the birthday dialog with 31 frames plus a sound. When the animation ends, the sound
	 * pool is released and whatever was held back resumes: video playback with its progress loop,
	 * or the image countdown.
	 */
	private void initBirthDayEffects()
	{
		String name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
		mBirthDayAniDlg = new BirthAnimationDialog((Activity)getContext(), new AnimationDialog.Callback()
		{
			@Override
			public void OnClick()
			{
			}

			@Override
			public void OnAnimationEnd()
			{
				// Nulled so ProgressHandler and onClose see that no dialog is active.
				mBirthDayAniDlg = null;
				mSoundPool.release();
				mSoundPool = null;
				// Video keeps audio focus because playback continues after the animation.
				if (!mMsgType.equals("video"))
				{
					abandonAudioFocus();
				}
				if (mMsgType.equals("video"))
				{
					// Cleared before the loop restarts so ProgressHandler does not show the dialog
					// again.
					mIsNeedBirEffects = false;
					
					//恢复进度更新
					Message msgg = Message.obtain();
					// Restarts the progress loop, which ProgressHandler stopped when it paused the
					// video for the animation.
					msgg.what = 1001;
					mHandler.sendMessageDelayed(msgg, 100);
					
					if(mMediaPlayer!=null){
						mMediaPlayer.start();
					}
				}
				else if(mMsgType.equals("image"))
				{
					// showView withheld the countdown while the effect was pending, so it starts
					// here.
					mNewCountDown.setVisibility(VISIBLE);
					initTimer();
				}
			}
		}, name);
		
		ArrayList<AnimationDialog.AnimFrameData> datas = new ArrayList<>();
		String str = "srkl3000";
		// For i below 10 an extra "0" is inserted, so i = 5 gives "srkl300005" and i = 23 gives
		// "srkl300023"; each frame is given 110.
		for(int i = 0; i <= 30; i++)
		{
			if(i < 10)
			{
				str = str + "0";
			}
			// getIdentifier returns 0 when no mipmap has that name.
			int id = mContext.getResources()
					.getIdentifier(str + i, "mipmap", mContext.getPackageName());
			AnimationDialog.AnimFrameData data = new AnimationDialog.AnimFrameData(id, 110, false);
			datas.add(data);
			// Resets the base name so the padding does not accumulate.
			str = "srkl3000";
		}
		
		mBirthDayAniDlg.SetData_xhdpi(datas);
		mBirthDayAniDlg.SetGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		
		// The sound plays once its load completes, after focus has been requested.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		mMusicPool = new HashMap<Integer, Integer>();
		mMusicPool.put(1, mSoundPool.load(mContext, R.raw.birthday, 1));
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				//播放音频
				requestAudioFocus();
				
				float volume = getVolume();
				// Loop count 0 plays once, at normal rate 1f.
				mSoundPool.play(sampleId, volume, volume, 1, 0, 1f);
			}
		});
		
		
	}
	/**
	 * 获取音频管理当前播放音量
	 * 
	 * @return
	 */
	private float getVolume()
	{
		// Example: stream volume 7 of a maximum of 15 gives 0.467. mAudioMgr must be non-null;
		// getIntentData, requestAudioFocus, onResume and onClick set it first.
		float current = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = current / max;
		return volume;
	}
	/**
	 * 请求音频焦点
	 */
	private void requestAudioFocus()
	{

		// Both the focus request and abandon are guarded by SDK level above 7.
		if(Build.VERSION.SDK_INT > 7)
		{
			
			
			if(Build.VERSION.SDK_INT > 7 && mAudioFocusListener == null)
			{
				// Created once and reused, so abandonAudioFocus passes the same listener that was
				// registered.
				mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
						// Losing focus mutes the video; regaining it restores mInitVolume.
						if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
						{
							if(mMediaPlayer!=null){
								mMediaPlayer.setVolume(0, 0);
							}
						}
						else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
						{
							if(mMediaPlayer!=null){
								mMediaPlayer.setVolume(mInitVolume,mInitVolume);
							}
						}
					}
				};
			}
			if(mAudioMgr == null)
			{
				mAudioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			}

			if(mAudioMgr != null)
			{
				//请求音频焦点
				int result = mAudioMgr.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
					//没有获取到音频焦点
					mInitVolume = 0;
				}
			}
		}
	}
	/**
	 * 释放音频焦点
	 */
	private void abandonAudioFocus()
	{
		//解除焦点
		if(Build.VERSION.SDK_INT > 7 && mAudioMgr != null)
		{
			mAudioMgr.abandonAudioFocus(mAudioFocusListener);
			// Nulled, so the next getVolume or request must fetch the manager again, as onResume
			// and onClick do.
			mAudioMgr = null;
		}
	}
	
	/**
	 * 显示内容  根据类型显示不同view  可根据生日特效做出处理
	 * 
	 * 
	 */
	private void showView()
	{
		// With empty content nothing is made visible; the caller still hides the spinner.
		if(!StrUtils.isEmpty(mContent))
		{
			if (mMsgType.equals("text")) 
			{
				//替换文本中的装饰表情
				mResParser = new DecorateResParser(mContext);
				mTvTextContent.setVisibility(VISIBLE);
				
				// Decorative emoji markers in the text are replaced by replaceDecorate before
				// display.
				mTvTextContent.setText(mResParser.replaceDecorate(mContent, 120, true, null, null));
			} 
			else if (mMsgType.equals("image")) 
			{ 
				mIvPicture.setVisibility(VISIBLE);
				ImageUtils.setPicToImageView(mIvPicture, mContent);
				
					// While the effect is pending, OnAnimationEnd starts the countdown instead.
					if(!mIsNeedBirEffects)
					{
						mNewCountDown.setVisibility(VISIBLE);
						initTimer();
					}
			} 
			else if (mMsgType.equals("video")) 
			{
				// Nothing plays yet: the blurred frame and play button are shown, and the close
				// button is hidden until playback starts from onClick.
				mFrVideoFrame.setVisibility(VISIBLE);
				mIvVideoBtn.setVisibility(VISIBLE);
				
				mIvVideoBlur.setVisibility(VISIBLE);
				mIvVideoBlur.setImageBitmap(mBlurBitmap);

					mIvVideoVoice.setVisibility(VISIBLE);
					mIvMsgExist.setVisibility(View.GONE);
				
			}
		}
		
	}
	
	@Override
	public void onClose()
	{
		// Observers are stopped and released before the receipt, so a screenshot during teardown
		// cannot set mHaveSend afterwards.
		mPictureObserver.stop();
		mPictureObserver.unRegisterListener();
		mDCIMObserver.stop();
		mDCIMObserver.unRegisterListener();
		mPictureObserver = null;
		mDCIMObserver = null;
		if(mMsg!=null){
			if(!mHaveSend){
				//官方消息不发送已读回执
				if(StrUtils.isEmpty(mMsg.sender_type)||!mMsg.sender_type.equals("official")){
					FCMQChatUti.getInstance().sendReceiptMsg(mMsg,"readed");
				}
			}
		}
		if (mBirthDayAniDlg != null)
		{
			mBirthDayAniDlg.dismiss();
			mBirthDayAniDlg = null;
		}
		// A remaining sound pool means the animation never ended, so the focus it requested is
		// still held.
		if(mSoundPool != null)
		{
			abandonAudioFocus();
		}
		
		super.onClose();
	}
	
	/**
	 * 对当前ui  倒计时的槽 进行倒计时处理
	 */
	private void initTimer() 
	{
		// Example: ticks run at 0, 1000, 2000 ms; the first drops 7000 to 6000 and shows 6, and
		// the seventh reaches 0 about six seconds in, deleting the image and returning.
		mShowTime = 7 * 1000;
		mTimer = new Timer();
		mTimerTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				// TimerTask runs on the timer thread, so the count and view updates are posted to
				// the main looper.
				Handler handler = new Handler(mContext.getMainLooper());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
					mShowTime -= 1000;
						mNewCountDown.start();
						mNewCountDown.setShowTime((int)(mShowTime/1000));
					//判断是否为0
					if(mShowTime == 0)
					{
						// existWhenPlayImg cancels the timer and task, so no further ticks are
						// scheduled.
						existWhenPlayImg();
						mSite.onReturn(null);
					}
					}
				});	
			}
		};
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}

	/**
	 * 退出页面时候  显示图片 处理  是否删除这个图片
	 * 
	 */
	private void existWhenPlayImg(){
		// Files from official senders are kept; all others are deleted. The timer is cancelled for
		// every type.
		if(mMsgType.equals("image")){
			if(!StrUtils.isEmpty(mContent)){
				boolean reMoveAble = false;
				if(!StrUtils.isEmpty(mMsg.sender_type)&&mMsg.sender_type.equals("official"))
				{
					reMoveAble = true;
				}
				if(!reMoveAble){
					//图片文件需要删除
					File file = new File(mContent);
					if(file.exists()&&file.isFile()){
						file.delete();
					}
				}
			}
		}
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mIvPicture = null;
	}
	/**
	 * 根据类型位图解析
	 * 
	 * 
	 */
	private void getIntentData() 
	{
		// Media preparation runs on a new thread. For non-official senders Initdecrypt must return
		// true; if it returns false, nothing is posted and the spinner stays.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (mMsgType.equals("image")||mMsgType.equals("video")) {
					boolean needDel = false;
					if(StrUtils.isEmpty(mMsg.sender_type)||!mMsg.sender_type.equals("official")){
						needDel = true;
					}
					if(!needDel||FileEnDecryptManager.getInstance().Initdecrypt(mContent)){
						// Fetched here so getVolume has a manager once the view is up.
						mAudioMgr = (AudioManager)MainActivity.main.getSystemService(Context.AUDIO_SERVICE);
						if(mMsgType.equals("video"))//视频先准备模糊版本图片
						{
							MediaMetadataRetriever retr = new MediaMetadataRetriever();
							retr.setDataSource(mContent);
							// getFrameAtTime takes microseconds, so this asks for the sync frame
							// closest to the very start.
							Bitmap bitmap = retr.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							mBlurBitmap = ImageUtils.stackBlur(bitmap, 30, false);
							try {
								// release is declared to throw IOException, hence the try.
								retr.release();
							} catch (java.io.IOException e) {
								e.printStackTrace();
							}
						}
						Handler handler = new Handler(mContext.getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// For images, the timestamp is stored before the dialog shows, so
								// today's later messages from this friend skip the effect.
								if(mMsgType.equals("image")){
									if(mIsNeedBirEffects)
									{
										String time = ""+System.currentTimeMillis();
										Log.w("time", "birthday : " + time);
										initBirthDayEffects();
										if(mFriendInfo != null)
										{
											mFriendInfo.setHas_send_birth_wish(time);
											mFriendInfoDb.addOrUpdateFriends(mFriendInfo);
										}
										if(mBirthDayAniDlg != null)
										{
											mBirthDayAniDlg.show();
										}
										showView();
									}
									else
									{
										showView();
									}
								}else if(mMsgType.equals("video")){
									// For video, only the timestamp is stored here;
									// ProgressHandler creates and shows the dialog once playback
									// runs.
									if(mIsNeedBirEffects)
									{
										if(mFriendInfo != null)
										{
											mFriendInfo.setHas_send_birth_wish(""+System.currentTimeMillis());
											mFriendInfoDb.addOrUpdateFriends(mFriendInfo);
										}
										showView();
									}
									else
									{
										showView();
									}
								}
								
								mPbLoading.setVisibility(View.GONE);//不显示进度
							}
						});
							
						}
				}else {
					// Text needs no file work, so it posts straight to the main thread.
					Handler handler = new Handler(mContext.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mIsNeedBirEffects)
							{
								String time = ""+System.currentTimeMillis();
								Log.w("time", "birthday : " + time);
								initBirthDayEffects();
								if(mFriendInfo != null)
								{
									mFriendInfo.setHas_send_birth_wish(time);
									mFriendInfoDb.addOrUpdateFriends(mFriendInfo);
								}
								if(mBirthDayAniDlg != null)
								{
									mBirthDayAniDlg.show();
								}
							}
							showView();
							mPbLoading.setVisibility(View.GONE);//不显示进度
						}
					});
				}
			}
		});
		thread.start();
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("msg","surfaceCreated  被创建了");
		if(!mIsOnPause){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			//根据声音开关设置音量
			checkVideoSound();
			
			mMediaPlayer.setDisplay(mSurfaceHolder);
			try {
				mMediaPlayer.setDataSource(mContent);
				// Preparation is asynchronous; onPrepared starts playback.
				mMediaPlayer.prepareAsync();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
					// The duration gives the progress bar its scale.
					mFCProgressBar.setMaxDuration(mMediaPlayer.getDuration());
					
					//通知进度更新
					Message msg = Message.obtain();
					msg.what = 1001;
					// Starts the progress loop that ProgressHandler keeps reposting.
					mHandler.sendMessageDelayed(msg,300);
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
	               
	                // 如果是视频文件删除视频文件
					existWhenPlayVideo();
					//直接退出页面
					mSite.onReturn(null);
				}
			});
		}else{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			//根据声音开关设置音量
			checkVideoSound();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			try {
				mMediaPlayer.setDataSource(mContent);
				mMediaPlayer.prepareAsync();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Muted on resume; ProgressHandler then sees mIsOnPause and pauses at this
					// position until the play button is tapped.
					mMediaPlayer.setVolume(0, 0); //防止刚从后台切到前台  <= 这个时候应该是静音的
					mMediaPlayer.seekTo(mVideoCurrPos);
					mMediaPlayer.start();
					
					//通知进度更新
					Message msg = Message.obtain();
					msg.what = 1001;
					mHandler.sendMessageDelayed(msg, 100);
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
	               
	                // 如果是视频文件删除视频文件
					existWhenPlayVideo();
					//直接退出页面
					mSite.onReturn(null);
				}
			});
		}
	}
	
	/**
	 * 移除视频正在播放所占的资源
	 */
	private void existWhenPlayVideo(){
		// Deletes the video file unless the sender is official, then releases the player, progress
		// bar and audio focus.
		if(mMsgType.equals("video")){
			if(!StrUtils.isEmpty(mContent)){
				boolean reMoveAble = false;
				if(!StrUtils.isEmpty(mMsg.sender_type)&&mMsg.sender_type.equals("official"))
				{
					reMoveAble = true;
				}
				if(!reMoveAble){
					//视频文件需要删除
					File file = new File(mContent);
					if(file.exists()&&file.isFile()){
						file.delete();
					}
				}
			}
		}
		// The player is stopped only while playing, and released in any state.
		if(mMediaPlayer!=null){
			// Removing pending 1001 messages stops the loop before the player is released.
			mHandler.removeMessages(1001);
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Nulling the bar also stops the loop, since ProgressHandler needs a visible bar.
		if(mFCProgressBar != null && mFCProgressBar.getVisibility() != View.GONE)
		{
			mFCProgressBar.setVisibility(View.GONE);
			mFCProgressBar = null;
		}
		
		//这里还需要解除请求音频焦点
		abandonAudioFocus();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("msg","surfaceDestroyed 被销毁了");
	}
	
	@Override
	public void onScreenshotTaken(Uri uri, String path)
	{
		// Runs once per page. Status 4 and the time are stored locally, and a "captured" receipt
		// goes out for non-official senders.
		if(mMsg != null && !mHaveSend)
		{
			
			mMsg.readStatus = 4;
			mMsg.readTime = System.currentTimeMillis();
			FCMQChatUti.getInstance().getMqttChat().updateMsg(mMsg);
			
			if(StrUtils.isEmpty(mMsg.sender_type)||!mMsg.sender_type.equals("official")){
				FCMQChatUti.getInstance().sendReceiptMsg(mMsg, "captured");
			}
			mHaveSend = true;
		}
	}
	
	/**
	 * 如果需要 静音 则 静音 否则 恢复声音
	 * 
	 */
	private void checkVideoSound(){
		// Updates the voice icon, and the volume when a player exists.
		if(mSoundEnable){
			mIvVideoVoice.setImageResource(R.drawable.ic_video_voice_on);
			if(mMediaPlayer!=null){
				mMediaPlayer.setVolume(mInitVolume, mInitVolume);
			}
		}else{
			mIvVideoVoice.setImageResource(R.drawable.ic_video_voice_close);
			if(mMediaPlayer!=null){
				mMediaPlayer.setVolume(0, 0);
			}
		}
	}


	@Override
	public void onPause()
	{
		// For video, saves the position and releases the player; the surface recreated on resume
		// builds a new one.
		super.onPause();
		mIsOnPause = true;
		if(mMsgType.equals("video"))
		{
			stopVideo();
			abandonAudioFocus();
		}
	}
	@Override
	public void onResume()
	{

		super.onResume();
		if(mIsOnPause && mMsgType.equals("video"))
		{
			if(mFrVideoFrame != null)
			{
				mFrVideoFrame.setVisibility(VISIBLE);
			}
			if(mIvVideoBlur != null)
			{
				mIvVideoBlur.setVisibility(VISIBLE);
				mIvVideoBlur.setImageBitmap(mBlurBitmap);
			}
			if(mIvVideoBtn != null)
			{
				mIvVideoBtn.setVisibility(VISIBLE);
			}
			// getVolume needs mAudioMgr, which abandonAudioFocus in onPause nulled; a refused focus
			// request afterwards zeroes the volume.
			if(mAudioMgr == null)
			{
				mAudioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			}
			mInitVolume = getVolume();
			requestAudioFocus();
			
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Only a playing player is saved and released; a paused one is left as is.
	 */
	private void stopVideo()
	{
	    if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
	    	mVideoCurrPos = mMediaPlayer.getCurrentPosition();
	    	mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	    // The loop is stopped whether or not the player was released.
	    mHandler.removeMessages(1001);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.iv_video_btn:
			// After a resume the surface callback is already registered, so the paused player is
			// restarted and the loop reposted.
			if(mIsOnPause && mSurfaceHolder != null){
				mFrVideoFrame.setVisibility(View.GONE);
				mIvVideoBtn.setVisibility(View.GONE);
				if(mMediaPlayer != null)
				{
					mMediaPlayer.start();
					
					Message msg = Message.obtain();
					msg.what = 1001;
					mHandler.sendMessage(msg);
				}
				mSurfaceView.setVisibility(VISIBLE);
				mIsOnPause = false;
			}else{
				mIvMsgExist.setVisibility(View.VISIBLE);
				mIvVideoBtn.setVisibility(View.GONE);
				mIvVideoBlur.setVisibility(View.GONE);
				mFrVideoFrame.setVisibility(View.GONE);
				mFCProgressBar.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(VISIBLE);
				mIsOnPause = false;
				// On the first tap the callback is registered; surfaceCreated then builds the
				// player.
				mSurfaceHolder = mSurfaceView.getHolder();
				mSurfaceHolder.addCallback(this);
				mIvVideoVoice.setVisibility(View.VISIBLE);
				// getVolume needs mAudioMgr; a refused focus request afterwards zeroes the volume.
				if(mAudioMgr == null)
				{
					mAudioMgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
				}
				// The volume is read before requesting focus, so a refusal overwrites it with 0.
				mInitVolume = getVolume();
				requestAudioFocus();
			}
			break;
		case R.id.iv_msg_close:
			// Same per-type cleanup as onBack.
			if (mMsgType.equals("text")) 
			{
				returnToMsgList();
			} 
			else if(mMsgType.equals("image")) 
			{ 
				existWhenPlayImg();
				returnToMsgList();
			} 
			else if (mMsgType.equals("video")) 
			{
				existWhenPlayVideo();
				returnToMsgList();
			}
			break;
		case R.id.iv_video_voice:
			// Toggles mute; checkVideoSound applies it at once.
			mSoundEnable = !mSoundEnable;
		    checkVideoSound(); 
			break;
		default:
			break;
		}
	}
	private DecorateResParser mResParser;
	
	/**
	 * Returns to the list with the source flag and the original click position.
	 */
	private void returnToMsgList(){
		HashMap<String , Object> params = new HashMap<>();
		params.put(KEY_FROM_VIEW_NEW_PAGE, true);
		params.put(KEY_CLICK_POSITION, mClickPosition);
		mSite.onReturn(params);
	}
	/**
	 * Each 1001 message updates the bar and posts another right away, so the loop runs while a
	 * visible bar and a player exist. It ends through removeMessages, nulling the player or bar,
	 * or the birthday branch.
	 */
	public class ProgressHandler extends Handler{

		public ProgressHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:{
				if(mFCProgressBar!=null&&mFCProgressBar.getVisibility()!=View.GONE){
					if(mMediaPlayer != null)
					{
						// Example: position 4500 ms of 9000 ms gives rate 0.5.
						float rate = (float)mMediaPlayer.getCurrentPosition()/mMediaPlayer.getDuration();
						mFCProgressBar.setRate(rate);
						
						// Pauses the video for the dialog without reposting, so the loop stops
						// until OnAnimationEnd posts 1001 again.
						if(mIsNeedBirEffects)
						{
							if(mBirthDayAniDlg == null)
							{
								initBirthDayEffects();
							}
							if(mBirthDayAniDlg != null)
							{
								if(mMediaPlayer != null)
								{
									mMediaPlayer.pause();
								}
								mBirthDayAniDlg.show();
							}
						}
						else
						{
							// After a resume the player is kept paused and sound is reapplied
							// while the loop continues.
							if(mMsgType.equals("video") && mIsOnPause && mMediaPlayer != null)
							{
								checkVideoSound();
								mMediaPlayer.pause();
							}
							Message msgg = Message.obtain();
							msgg.what = 1001;
							mHandler.sendMessage(msgg);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
