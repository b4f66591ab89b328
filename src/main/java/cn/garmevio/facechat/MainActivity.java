/*
 * Hosts the app's page framework in one activity. It builds a vertical layout holding a hidden
 * network-status banner above a FrameLayout, and MyFramework adds and removes pages in that
 * FrameLayout through the Callback set in onCreate. Each lifecycle, key and activity-result event
 * is passed on to MyFramework. onCreate does process-wide setup guarded by static flags, then
 * registers the broadcast receiver and the network listener. onPause saves settings, and onDestroy
 * saves tags, closes MQTT, unregisters everything and exits the process. Notification navigation
 * is stored by onNewIntent and carried out in the next onResume.
 */
package cn.garmevio.facechat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.album.service.DownloadVideoService;
import cn.garmevio.cloudAlbum1.ImageLoaderConfig;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCAlbumMgr;
import cn.garmevio.facechatlib.utis.FCEditTextMgr;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.FCVideoMgr;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.customView.TokenBroadcastReceiver;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.receiver.NetWorkObserver;
import cn.garmevio.message.service.BackgroundMsgService;
import cn.garmevio.message.service.UploadPicService;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.resource.DownloadMgr;
import cn.garmevio.resource.ResourceMgr;
import cn.garmevio.setting.SettingInfoMgr;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.system.ConfigIni;
import cn.garmevio.system.FolderMgr;
import cn.garmevio.system.SysConfig;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.FileUtil;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class MainActivity extends Activity
{
	private TokenBroadcastReceiver mTokenReceiver;
	private IntentFilter mTokenFilter;
	/**
	 * Root content view: the network banner comes first, then m_fr fills the rest.
	 */
	private LinearLayout m_fr0;
	/**
	 * Container for pages; only the Framework callback below adds or removes its children.
	 */
	public FrameLayout m_fr;

	public static MainActivity main = null;

	/**
	 * While true, m_fr intercepts every touch and onKeyDown/onKeyUp consume every key; only the
	 * callback's LockUI sets it.
	 */
	protected boolean m_lockUI = false;

	private LinearLayout.LayoutParams mNetworkParams;
	private TextView mNetworkTip;
	/**
	 * Notification type stored by onNewIntent and consumed, then set to null, by onResume.
	 */
	private String mOnlineNotiType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// main is assigned first so that later code reaching the static instance finds this
		// activity, for example onResume's tag write and onDestroy's FCEditTextMgr call.
		main = this;
		m_lockUI = false;
		//读取系统信息
		ShareData.InitData(this);
		SysConfig.Read(this);
		//设置ImageLoader缓存路径
		ImageLoaderConfig.setCachePath(FileUtil.getSDPath() + "JianXun/appdata/appcache/imageLoader/");
		// The cache path is set on ImageLoaderConfig before the configuration is built and passed
		// to ImageLoader's init.
		ImageLoaderConfiguration configuration = ImageLoaderConfig.getConfig(this);
		ImageLoader.getInstance().init(configuration);

		Intent intent = getIntent();
		Log.w("msg","mainActivity onCreate");
		// A requested start page is kept in flag and read later through getFlag.
		if (intent.hasExtra("openWhichPage")) {
			flag = intent.getStringExtra("openWhichPage");
			Log.w("notify","MainActity onCreate " + flag);
		}

		//初始化界面
		m_fr0 = new LinearLayout(this);
		m_fr0.setOrientation(LinearLayout.VERTICAL);
		// Returning true from onInterceptTouchEvent takes the whole gesture away from every child
		// page while the UI is locked.
		m_fr = new FrameLayout(this)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				if(m_lockUI)
				{
					return true;
				}
				return super.onInterceptTouchEvent(ev);
			}
		};
		// Must run after m_fr is created, because it adds m_fr under the banner, and before
		// setContentView shows m_fr0.
		addNetworkTip();
		setContentView(m_fr0);

		//初始化Framework
		MyFramework.s_cb = new Framework.Callback()
		{
			@Override
			public void RemoveView(BasePage page)
			{
				m_fr.removeView(page);
			}

			@Override
			public void RemoveAllView()
			{
				m_fr.removeAllViews();
			}

			@Override
			public void AddView(BasePage page, int index)
			{
				//移除View，主要是限定在另外的父控件上添加的页面
				ViewParent cp = page.getParent();
				// A page still attached to another parent must be detached first, since
				// ViewGroup.addView throws IllegalStateException for a view that already has a
				// parent.
				if(cp instanceof ViewGroup)
				{
					((ViewGroup)cp).removeView(page);
				}
				//增加新View
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				page.setLayoutParams(fl);
				int len = m_fr.getChildCount();
				// Valid indexes are 0 to childCount inclusive. With 3 children, index 3 appends
				// the page, while -1 or 5 falls through to addView, which also appends, so the new
				// page is drawn on top.
				if(index >= 0 && index <= len)
				{
					m_fr.addView(page, index);
				}
				else
				{
					m_fr.addView(page);
				}
				//如果是调试模式显示调试提示
				if(SysConfig.IsDebug()) {
					// The debug label is added after the page, so it is drawn above it; each
					// AddView call adds another label.
					addDebugTipView(m_fr);
				}
			}

			private void addDebugTipView(FrameLayout rootView) {
				if(rootView != null) {
					FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView debugTip = new TextView(getApplicationContext());
					debugTip.setText("调试模式");
					debugTip.setTextSize(18);
					debugTip.setTextColor(0xffff0000);
					rootView.addView(debugTip, fParams);
				}
			}

			@Override
			public void LockUI(boolean lock)
			{
				m_lockUI = lock;
			}
		};

		// Static flag, so this block runs once per process; later activity instances in the same
		// process skip it.
		if(MyFramework.s_firstOnCreate)
		{
			MyFramework.s_firstOnCreate = false;
			//读取配置表
			ConfigIni.readConfig(this);
			//初始化缓存
			FileCacheMgr.Init(FolderMgr.IMAGE_CACHE_PATH);
			//初始话tag管理
			FCTagMgr.Init("user_info_config_sp");
			//初始话EditText本地存储管理
			FCEditTextMgr.Init("user_reply_anyone");
			FCSystemMgr.Init("system_info_config_sp_name");
			//设置验证相册密码还未填写状态
			FCTagMgr.SetTagValue(this, "is_verifyAlbumPW", "0");
			//初始化 发送失败保存任务
			FCAlbumMgr.Init("upload_cloud_fail_sp");
			// Pictures whose cloud upload failed are sent again.
			if(FCAlbumMgr.getFailPicCount(this) > 0)
			{
				FCAlbumMgr.startServiceForUpload(this, UploadPicService.class);
			}
			//初始化 发送视频失败保存任务
			FCVideoMgr.Init("upload_video_fail_sp");

			TongJi2.InitTongJi(this);
		}
		//统计app登录次数
		TongJi2.IAmLive();
		//初始化mqtt相关信息
		FCMQChatUti.getInstance().initApiConfig(this);
		// s_downloader is static and null only on the first creation in a process.
		// ResourceMgr.PreInit runs on the main thread, and the full Init runs on a new background
		// thread.
		if(s_downloader == null)
		{
			s_downloader = new DownloadMgr(this);
			//资源下载管理器初始化
			ResourceMgr.PreInit(getApplicationContext());
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResourceMgr.Init(MainActivity.this);
				}
			}).start();
		}
		//获取baidu统计的渠道号
		String miniver = ConfigIni.getMiniVer();
		// A non-empty mini version becomes the statistics channel; null or empty clears it with
		// false.
		if(miniver != null && miniver.length() > 0) {
			StatService.setAppChannel(this, miniver, true);
		}else{
			StatService.setAppChannel(this, null, false);
		}
		//初始化广播相关
		mTokenFilter = new IntentFilter("face_chat_action_token_expire");
		mTokenFilter.addAction("action_refresh_im_complete");
		mTokenFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mTokenReceiver = new TokenBroadcastReceiver();
		// One receiver handles token expiry, IM refresh completion and connectivity changes;
		// onDestroy unregisters it.
		registerReceiver(mTokenReceiver,mTokenFilter);
		//初始化打开app时是否需要验证相册密码接口，以免在app启动后可重新进入相册可重新验证密码
		FCTagMgr.SetTagValue(this, FCTags.ALBUM_VERIFY_TYPE_WHEN_ENTER_APP, "true");
		FCTagMgr.Save(this);

		MyFramework.onCreate(this, savedInstanceState);
	}

	/**
	 * Starts as "" so getFlag can call isEmpty when no openWhichPage extra arrived.
	 */
	private String flag ="";

	/**
	 * Disconnect and connect-result messages only show when the banner is hidden, so a shown
	 * message stays until onNetWorkConnected hides it. For example, a disconnect followed by a
	 * result text keeps "网络连接中..." on screen.
	 */
	private NetWorkObserver.NetWorkListener mNetworkListener = new NetWorkObserver.NetWorkListener() {
		@Override
		public void onNetWorkConnected() {
			if(mNetworkTip.getVisibility() == View.VISIBLE) {
				mNetworkTip.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNetWorkDisConnected() {
			if(mNetworkTip.getVisibility() == View.GONE) {
				mNetworkTip.setBackgroundColor(getResources().getColor(R.color.edit_tip_green));
				mNetworkTip.setText("网络连接中...");
				mNetworkTip.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onConnectResult(String tipText, boolean isWarning) {
			if(mNetworkTip.getVisibility() == View.GONE) {
				mNetworkTip.setBackgroundColor(getResources().getColor(R.color.edit_tip_green));
				mNetworkTip.setText(tipText);
				mNetworkTip.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Builds the hidden banner, places m_fr below it, and subscribes mNetworkListener to the
	 * shared NetWorkObserver.
	 */
	private void addNetworkTip() {
		mNetworkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mNetworkParams.gravity = Gravity.CENTER_HORIZONTAL;
		mNetworkTip = new TextView(getApplicationContext());
		mNetworkTip.setText("网络连接中...");
		mNetworkTip.setTextColor(Color.parseColor("#FEFEFE"));
		mNetworkTip.setGravity(Gravity.CENTER_HORIZONTAL);
		mNetworkTip.setBackgroundColor(getResources().getColor(R.color.edit_tip_green));
		mNetworkTip.setTextSize(13);
		mNetworkTip.setVisibility(View.GONE);
		m_fr0.addView(mNetworkTip, mNetworkParams);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_fr0.addView(m_fr, params);
		// Uses the application context; onDestroy unregisters the listener and destroys the
		// observer with the same context.
		NetWorkObserver.getInstance().init(getApplicationContext());
		NetWorkObserver.getInstance().registerListener(mNetworkListener);
	}
	public static DownloadMgr s_downloader = null;

	/**
	 * Process start time, reset on every onStart.
	 */
	public static long s_run_time = System.currentTimeMillis();

	@Override
	protected void onStart()
	{
		s_run_time = System.currentTimeMillis();
		MyFramework.onStart(this);
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		// Throwable is caught so a statistics failure cannot stop the rest of onResume.
		try
		{
			StatService.onResume(this);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		Log.w("msg", "mainActivity onResume");
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Returning to the app removes both message notifications and resets the unread count.
		mNotificationManager.cancel(BackgroundMsgService.MQTT_NOTIFICATION_FRIEND);
		mNotificationManager.cancel(BackgroundMsgService.MQTT_NOTIFICATION_ID);
		MsgRecordUtil.clearCount();//清空消息数量记录

		MyFramework.onResume(this);
		//打开app时是否需要验证相册密码接口，以免在app启动后可重新进入相册可重新验证密码
		FCTagMgr.SetTagValue(MainActivity.main, FCTags.ALBUM_VERIFY_TYPE_WHEN_ENTER_APP, "true");

		super.onResume();

		// Opens the page a notification asked for. For example, "online_notification_msg" opens
		// MsgListPageSite with key_is_from_notification. The type is then cleared so a later
		// resume does not reopen it; other values stay stored.
		if (!StrUtils.isEmpty(mOnlineNotiType)) {
			if (mOnlineNotiType.equals("online_notification_msg")) {//打开新消息页面
				HashMap<String, Object> paramsMsg = new HashMap<>();
				paramsMsg.put("key_is_from_notification", true);
				MyFramework.SITE_Open(this, true, MsgListPageSite.class, paramsMsg, Framework.ANIM_NONE);
				mOnlineNotiType = null;
			} else if (mOnlineNotiType.equals("online_notification_friend")){
				HashMap<String, Object> paramsMsg = new HashMap<>();
				paramsMsg.put("key_is_from_notification", true);
				MyFramework.SITE_Open(this, true, MyContactsPageSite.class, paramsMsg, Framework.ANIM_NONE);
				mOnlineNotiType = null;
			}
		}
	}

	@Override
	protected void onPause()
	{
		try
		{
			StatService.onPause(this);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// First-run and post-update flags are cleared here, before SysConfig.Save writes them.
		if(SysConfig.IsFirstRun())
		{
			SysConfig.SetFirstRun(false);
		}
		//更新版本后首次使用
		if(SysConfig.IsUpdateFirstRun(this))
		{
			SysConfig.SetUpdateFirstRun(this, false);
		}

		SysConfig.Save(this);

		FCTagMgr.Save(this);

		SettingInfoMgr.Save(this);

		MyFramework.onPause(this);
		//清除已点击发送无用信息
		FCMQChatUti.getInstance().clearClickSendFailRecord();

		super.onPause();

	}

	@Override
	protected void onStop()
	{
		MyFramework.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Input-editing tags are reset and saved before the process ends.
		FCTagMgr.SetTagValue(this, "text_input_editing", "");
		FCTagMgr.SetTagValue(this, "text_input_need_destroy", "false");
		FCTagMgr.Save(this);

		FCEditTextMgr.clearAllUsrInfo(MainActivity.main);

		//app关闭时断开mqtt
		LogManagerUtil.closeMqtt(this);

		// The background message service is started only when an access token is stored, after the
		// MQTT connection is closed above.
		String access_token = FCTagMgr.GetTagValue(this, FCTags.ACCESS_TOKEN);
		if (!StrUtils.isEmpty(access_token)) {
			FCMQChatUti.getInstance().startBackgroundMsgService();
		}

		ThreadPoolUtil.getInstance().shutDownAllThreadPool();

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mTokenReceiver);
		MyFramework.onDestroy(this);

		DownloadVideoService.stopService(this);

		super.onDestroy();
		NetWorkObserver.getInstance().unRegisterListener(mNetworkListener);
		NetWorkObserver.getInstance().destroy(getApplicationContext());
		// Ends the process, so static state such as s_firstOnCreate, s_downloader and main starts
		// fresh on the next launch.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Short-circuits in order: a locked UI consumes the key, then the framework may handle it,
		// and only then the default Activity handling runs.
		return m_lockUI || MyFramework.onActivityKeyDown(keyCode, event)|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return m_lockUI || MyFramework.onActivityKeyUp(keyCode, event)|| super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		MyFramework.onActivityResult(requestCode, resultCode, data);
		Log.w("msg", "mainActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null rather than "" when no start page was requested.
	 */
	public String getFlag() {
		String temp = null;
		if (!flag.isEmpty()) {
			Log.w("notify","MainActity getFlag() ");
			temp = flag;
		}
		return temp;
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.w("msg", "mainActivity onNewIntent");
		Log.w("msg", "intent is: " + intent.toString());
		// A deep link with non-empty action and code query parameters opens SearchFriendPageSite
		// with code as its keyword. The data is then cleared from this Intent, and the host value
		// is read but not used.
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String host = uri.getHost();
				String action = uri.getQueryParameter("action");
				String code = uri.getQueryParameter("code");
				if (!TextUtils.isEmpty(action)) {
					if (!TextUtils.isEmpty(code)) {
						HashMap<String, Object> paramsCode = new HashMap<>();
						paramsCode.put("keyword", code);
						MyFramework.SITE_Open(this, SearchFriendPageSite.class, paramsCode, Framework.ANIM_NONE);
						intent.setData(null);
					}
				}
			}

			// Only stored here; onResume, which follows onNewIntent, opens the matching page.
			if (intent.hasExtra("key_online_notification")) {//上线通知
				mOnlineNotiType = intent.getStringExtra("key_online_notification");
			}

		}
	}
}
