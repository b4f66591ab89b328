package cn.garmevio.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.utils.Constant;

import java.util.Collections;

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
 * connection and shows a notification for a message sent to the user meanwhile.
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
		Context app = RuntimeEnvironment.getApplication();
		// Ann logged in before; her IM token is kept in the tags
		ann.login();
		FCTagMgr.SetTagValue(app, FCTags.MQTT_TOKEN, ann.auth);
		FCTagMgr.Save(app);
		Constant.mqttAuth = "";
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());

		mService = Robolectric.buildService(BackgroundMsgService.class).create();
		assertEquals(ann.id, Constant.myId);
		assertTrue(MQTTChat.getInstance().isConnected());

		assertEquals("0", bob.send(ann.id, "are you there?").getString("code"));
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 30000;
		while(shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
