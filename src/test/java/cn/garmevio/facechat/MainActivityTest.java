package cn.garmevio.facechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.contacts.SearchFriendPage;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCAlbumMgr;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.MsgListPage;
import cn.garmevio.message.service.BackgroundMsgService;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.home.HomePage;
import cn.garmevio.login.BootGuidePage;
import cn.garmevio.login.LoginPage;
import cn.garmevio.login.StartPage;
import cn.garmevio.message.service.UploadPicService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/**
 * The app's start as a person meets it: MainActivity, the boot image, then the boot guide and the
 * start page on a first launch, or home when an account logged in before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest
{
	@BeforeClass
	public static void startBackend()
	{
		Backend.ensureStarted();
	}

	/** Runs the main looper (and lets worker threads answer) until done holds, 30 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out; page on top: " + top());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	public static String top()
	{
		IPage page = MyFramework.GetTopPage();
		return page == null ? "none" : page.getClass().getSimpleName();
	}

	static ActivityController<MainActivity> s_controller;

	/**
	 * Launches MainActivity as a new process would (the activity ends its process on destroy, so
	 * the framework's static state starts over) and waits until the boot image has moved on.
	 */
	public static MainActivity launch() throws InterruptedException
	{
		return launch(null);
	}

	static MainActivity launch(Intent intent) throws InterruptedException
	{
		Framework.Quit();
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		s_controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = s_controller.get();
		waitFor(() -> !(MyFramework.GetTopPage() instanceof BootImgPage));
		return activity;
	}

	/** The pages close while their receivers are still registered with this test's app. */
	@After
	public void closePages()
	{
		Framework.Quit();
	}

	/** Forgets what the app stored, as a new install has nothing stored. */
	public static void freshInstall()
	{
		FCTagMgr.clearAllUsrInfo(RuntimeEnvironment.getApplication());
		FCSystemMgr.clearAllUsrInfo(RuntimeEnvironment.getApplication());
	}

	/** On the boot guide, pages to its last page and taps its button, as a first-time user does. */
	public static void passBootGuide(MainActivity activity) throws InterruptedException
	{
		if(MyFramework.GetTopPage() instanceof BootGuidePage)
		{
			((ViewPager)activity.findViewById(R.id.viewpager)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			activity.findViewById(R.id.btn_ToRun).performClick();
			waitFor(() -> MyFramework.GetTopPage() instanceof StartPage);
		}
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Registers phone (when new) as the register pages do, then logs it in through the start page
	 * and the login page, which store its token.
	 */
	static void logIn(MainActivity activity, String phone, String pwd) throws Exception
	{
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		if(FCLoginBiz.getRegisterVeriCode(phone, null).mCode == 0)
		{
			String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
			FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER);
			FCLoginBiz.register(phone, pwd, "Ann", "女", null);
		}
		passBootGuide(activity);
		activity.findViewById(R.id.login).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof LoginPage);
		((EditText)activity.findViewById(R.id.ev_loginpage_phone)).setText(phone);
		((EditText)activity.findViewById(R.id.ev_loginpage_password)).setText(pwd);
		activity.findViewById(R.id.rl_login).performClick();
		waitFor(() -> !(MyFramework.GetTopPage() instanceof LoginPage));
		activity.onPause();
	}

	@Test
	public void firstLaunchShowsTheBootGuideThenTheStartPage() throws Exception
	{
		freshInstall();
		MainActivity activity = launch();
		assertEquals("BootGuidePage", top());
		passBootGuide(activity);
		assertEquals("StartPage", top());
	}

	@Test
	public void aLaunchSendsThePicturesWhoseUploadFailedAgain() throws Exception
	{
		FCAlbumMgr.Init("upload_cloud_fail_sp");
		FCAlbumMgr.SetTagValue(RuntimeEnvironment.getApplication(), "/sdcard/failed.jpg", "1");
		FCAlbumMgr.Save(RuntimeEnvironment.getApplication());
		launch();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while(started != null && !UploadPicService.class.getName().equals(started.getComponent().getClassName()))
		{
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(started);
	}

	@Test
	public void aLaunchAfterLoggingInGoesHomeAndBackStaysThere() throws Exception
	{
		freshInstall();
		logIn(launch(), "138" + String.format("%08d", System.currentTimeMillis() % 100000000L), "secret12");
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		MainActivity activity = launch();
		assertEquals("HomePage", top());
		// the kept login fetches its IM token
		assertEquals(RequestIMTokenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// an activity's result reaches the camera page that home shows
		activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("content", "scanned"));
		assertEquals("hscanned", ShadowToast.getTextOfLatestToast());

		// HomePage's onBack does nothing: the back key is taken and the app stays on home.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyFramework.GetTopPage() instanceof HomePage);
		assertFalse(activity.isFinishing());
	}

	/** The tip above the pages shows while the network is gone and hides when it is back. */
	@Test
	public void theNetworkTipShowsWhileTheNetworkIsGone() throws Exception
	{
		MainActivity activity = launch();
		TextView tip = (TextView)((android.view.ViewGroup)activity.m_fr.getParent()).getChildAt(0);
		assertEquals(View.GONE, tip.getVisibility());
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("网络连接中...", tip.getText().toString());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tip.getVisibility());
	}

	/**
	 * A message that arrives while the app runs in the background posts a notification; its tap
	 * reaches the running activity (singleTask), which opens the message list and clears it. The
	 * background service's notification starts the app, which opens the message list after the
	 * boot image.
	 */
	@Test
	public void theNotificationOfAMessageOpensTheMessageList() throws Exception
	{
		freshInstall();
		logIn(launch(), "137" + String.format("%08d", System.currentTimeMillis() % 100000000L), "secret12");
		MainActivity activity = launch();
		assertEquals("HomePage", top());
		NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		MsgRecordUtil.newMsgArriveInBack(activity, true);
		Intent tapped = shadowOf(shadowOf(nm).getNotification(BackgroundMsgService.MQTT_NOTIFICATION_ID).contentIntent).getSavedIntent();

		s_controller.pause().newIntent(tapped).resume();
		waitFor(() -> MyFramework.GetTopPage() instanceof MsgListPage);
		assertEquals(0, shadowOf(nm).size());

		launch(new Intent(activity, MainActivity.class).putExtra("openWhichPage", "msg"));
		assertEquals("MsgListPage", top());
	}

	/** A link with both an action and a code, handed to the running app, searches that code. */
	@Test
	public void aLinkWithActionAndCodeOpensTheFriendSearch() throws Exception
	{
		freshInstall();
		logIn(launch(), "136" + String.format("%08d", System.currentTimeMillis() % 100000000L), "secret12");
		launch();
		s_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("facechat://open?action=add")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HomePage", top());

		s_controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("facechat://open?action=add&code=12345678")));
		waitFor(() -> MyFramework.GetTopPage() instanceof SearchFriendPage);
		assertEquals("12345678", ((TextView)MyFramework.GetTopPage().findViewById(R.id.et_keyWord)).getText().toString());
	}

	/** An invitation link that starts the app (a kept login) searches its code; one without a code stays home. */
	@Test
	public void anInvitationLinkStartingTheAppOpensTheFriendSearch() throws Exception
	{
		freshInstall();
		logIn(launch(), "135" + String.format("%08d", System.currentTimeMillis() % 100000000L), "secret12");
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://fc.example/invite?action=add")));
		assertEquals("HomePage", top());

		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://fc.example/invite?action=add&code=zz0000")));
		assertEquals("SearchFriendPage", top());
		assertEquals("zz0000", ((TextView)MyFramework.GetTopPage().findViewById(R.id.et_keyWord)).getText().toString());
		waitFor(() -> ShadowToast.showedToast("该邀请码错误"));
	}
}
