package cn.garmevio.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.MainActivityTest;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.utils.Constant;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The background message service: with the app's process gone, it keeps the user's background
 * connection and shows a notification for a message sent to the user meanwhile, for a video
 * chat a friend invites the user to, and for a friend request.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMsgServiceTest
{
	ServiceController<BackgroundMsgService> mService;

	@Before
	public void setUp()
	{
		ImUsers.init();
	}

	@After
	public void tearDown()
	{
		if(mService != null)
		{
			mService.destroy();
		}
		MQTTChat.getInstance().closeMqtt();
	}

	@Test
	public void notifiesAMessageWhileTheAppIsGone() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		startWhileTheAppIsGone(ann);

		assertEquals("0", bob.send(ann.id, "are you there?").getString("code"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void notifiesAVideoInvitationWhileTheAppIsGone() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		startWhileTheAppIsGone(ann);

		// Bob makes a video chat with Ann, as his camera page's invite does
		JSONObject p = new JSONObject().put("user_id", bob.id).put("access_token", bob.accessToken)
				.put("receiver_ids_str", ann.id).put("count", 1);
		FCBizConfig c = FCBizConfig.getInstance();
		JSONObject created = new JSONObject(FCRequestUtil.post(RuntimeEnvironment.getApplication(), c.getCreateVideoChatApi(), c.getApiVer(), c.getAppName(), p));
		assertEquals(0, created.getJSONObject("data").getJSONObject("status").getInt("code"));
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("向你发出视频邀请", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void notifiesAFriendRequestWhileTheAppIsGone() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		startWhileTheAppIsGone(ann);

		JSONObject added = addFriend(bob, ann);
		assertEquals(0, added.getJSONObject("data").getJSONObject("status").getInt("code"));
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("你有1条好友通知", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/**
	 * The app used and closed as MainActivity.onDestroy closes it (its connection closed, the
	 * background service started, the process gone): a text and a friend request sent to the user
	 * then are shown.
	 */
	@Test
	public void notifiesAMessageAndAFriendRequestOnceTheAppIsClosed() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		Application app = RuntimeEnvironment.getApplication();
		ann.login();
		shadowOf(app).clearStartedServices();
		MainActivity activity = MainActivityTest.launch();
		// the kept login fetches the IM token, and the app connects
		Robolectric.buildService(RequestIMTokenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		MainActivityTest.waitFor(() -> MQTTChat.getInstance().isConnected() && ann.id.equals(Constant.myId));
		MQTTChat online = MQTTChat.getInstance();

		// onDestroy closes the connection and starts the background service, then ends the process
		shadowOf(app).clearStartedServices();
		LogManagerUtil.closeMqtt(activity);
		FCMQChatUti.getInstance().startBackgroundMsgService();
		MainActivityTest.waitFor(() -> MQTTChat.getInstance() != online);
		Constant.mqttAuth = "";
		onlyTheServiceRuns();
		mService = Robolectric.buildService(BackgroundMsgService.class, shadowOf(app).getNextStartedService()).create();
		assertTrue(MQTTChat.getInstance().isConnected());

		assertEquals("0", bob.send(ann.id, "are you there?").getString("code"));
		assertEquals("你收到了1条新消息", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		addFriend(bob, ann);
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivityTest.waitFor(() -> shadowOf(nm).getNotification(BackgroundMsgService.MQTT_NOTIFICATION_FRIEND) != null);
		assertEquals("你有1条好友通知", shadowOf(nm).getNotification(BackgroundMsgService.MQTT_NOTIFICATION_FRIEND).extras.getString(Notification.EXTRA_TEXT));
	}

	/**
	 * A message's notice, then a friend request's: each tap opens the app on its own page. (The
	 * message notice is kept as posted: the service's builder goes on to build the next.)
	 */
	@Test
	public void eachNoticeTapOpensItsPage() throws Exception
	{
		ImUsers ann = ImUsers.create();
		ImUsers bob = ImUsers.create();
		startWhileTheAppIsGone(ann);
		bob.send(ann.id, "are you there?");
		PendingIntent msgTap = notifications().get(0).contentIntent;
		addFriend(bob, ann);
		NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivityTest.waitFor(() -> shadowOf(nm).getNotification(BackgroundMsgService.MQTT_NOTIFICATION_FRIEND) != null);

		PendingIntent[] taps = {msgTap, shadowOf(nm).getNotification(BackgroundMsgService.MQTT_NOTIFICATION_FRIEND).contentIntent};
		String[] pages = {"msg", "friend"};
		for(int i = 0; i < 2; i++)
		{
			taps[i].send();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(pages[i], opened.getStringExtra("openWhichPage"));
		}
	}

	/** from adds to, as his search page does; the answer. */
	static JSONObject addFriend(ImUsers from, ImUsers to) throws Exception
	{
		JSONObject p = new JSONObject().put("user_id", from.id).put("access_token", from.accessToken)
				.put("friend_id", to.id).put("msg", "hi");
		FCBizConfig c = FCBizConfig.getInstance();
		return new JSONObject(FCRequestUtil.post(RuntimeEnvironment.getApplication(), c.getmAddFriendApi(), c.getApiVer(), c.getAppName(), p));
	}

	/** The service started for a user who logged in before, with the app's process gone. */
	void startWhileTheAppIsGone(ImUsers user) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// the user logged in before; the IM token is kept in the tags
		user.login();
		FCTagMgr.SetTagValue(app, FCTags.MQTT_TOKEN, user.auth);
		FCTagMgr.Save(app);
		Constant.mqttAuth = "";
		onlyTheServiceRuns();

		mService = Robolectric.buildService(BackgroundMsgService.class).create();
		assertEquals(user.id, Constant.myId);
		assertTrue(MQTTChat.getInstance().isConnected());
	}

	/**
	 * As on a phone with the app closed: the only process left is the service's own, as the
	 * manifest names it.
	 */
	static void onlyTheServiceRuns() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo();
		service.processName = app.getPackageManager().getServiceInfo(new ComponentName(app, BackgroundMsgService.class), 0).processName;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(service));
	}

	/** The notifications posted, once there is one (at most 30 s). */
	static List<Notification> notifications() throws Exception
	{
		NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 30000;
		while(shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(nm).getAllNotifications();
	}
}
