/*
 * Drives MQTTChat as the app's user Ann against a live IM server, with a second user Bob on his
 * own connection as the other side. setUp creates both users, connects Bob, puts Ann's auth and id
 * into the static Constant fields, registers the listener and connects MQTTChat. Each test then
 * sends, resends, posts receipts or shields, and checks mReceived, mSent, what Bob got and
 * MQTTChat's stored records. tearDown disconnects Bob and logs Ann out after every test.
 */
package cn.garmevio.msglib.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.msglib.mqtt.entity.BaseInfo;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.Constant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's side of a chat through MQTTChat: it logs in to the IM server (base info, then the
 * broker), takes in a message of the other user and stores it, sends one back (stored, marked
 * sent, delivered), resends a failed one, answers with a read receipt that marks the other's
 * message, and shields a sender.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTChatTest
{
	MQTTChat mChat;
	ImUsers mAnn;
	ImUsers mBob;
	/**
	 * Copy-on-write lists, so the test thread can read them while the listener and callback
	 * append. mReceived holds incoming messages, and mSent holds one "ok"/"fail" line with the
	 * text for each finished send.
	 */
	final List<MQTTChatMsg> mReceived = new CopyOnWriteArrayList<MQTTChatMsg>();
	final List<String> mSent = new CopyOnWriteArrayList<String>();

	final MQTTChat.OnReceiveListener mListener = new MQTTChat.OnReceiveListener()
	{
		@Override
		public void onReceivedHistoryMsg(MQTTChatMsg[] msg)
		{
		}

		@Override
		public void onReceivedMsg(MQTTChatMsg msg)
		{
			// Null messages are dropped, so the size checks passed to await count only real
			// messages.
			if(msg != null)
			{
				mReceived.add(msg);
			}
		}

		@Override
		public void onReceivingMsgFile(MQTTChatMsg msg)
		{
		}

		@Override
		public void onReceiveMsgFileFail(MQTTChatMsg msg)
		{
		}

		@Override
		public void onReceiveMsgFileTimeOut(MQTTChatMsg msg)
		{
		}
	};

	final MQTTChat.SendMsgCallback mCallback = new MQTTChat.SendMsgCallback()
	{
		@Override
		public void onStartSend(MQTTChatMsg msg)
		{
		}

		@Override
		public void onProgress(long uploaded, long total)
		{
		}

		@Override
		public void onSuccess(MQTTChatMsg msg)
		{
			mSent.add("ok " + msg.txt_content);
		}

		@Override
		public void onFailure(MQTTChatMsg msg)
		{
			mSent.add("fail " + msg.txt_content);
		}
	};

	@Before
	public void setUp() throws Exception
	{
		ImUsers.init();
		mAnn = ImUsers.create();
		mBob = ImUsers.create();
		assertTrue(mBob.connect());
		// Ann is the app's user
		Constant.mqttAuth = mAnn.auth;
		Constant.myId = mAnn.id;
		mChat = MQTTChat.getInstance();
		mChat.addReceiveListener(mListener, null);
		BaseInfo info = new BaseInfo();
		info.user_id = mAnn.id;
		info.app_type = "client";
		info.device_type = "android";
		info.environment_nick_name = "Ann";
		// connectServer runs on a separate thread that is joined for at most 30 seconds. The
		// one-element array carries its boolean out of the lambda and stays false if the join
		// times out, which fails the assertion below.
		final boolean[] ok = new boolean[1];
		Thread t = new Thread(() -> ok[0] = mChat.connectServer(RuntimeEnvironment.getApplication(), mAnn.id, info));
		t.start();
		t.join(30000);
		assertTrue(ok[0]);
	}

	@After
	public void tearDown() throws Exception
	{
		// Bob's connection closes first, then Ann's session. The short sleep leaves time for the
		// logout before the next setUp connects again.
		mBob.conn.disconnect();
		mChat.logout(mAnn.id);
		Thread.sleep(300);
	}

	/**
	 * Polls cond every 50 ms for up to 30 seconds, idling Robolectric's main looper each round so
	 * work posted there runs. After one last idle the condition is asserted, so a timeout fails
	 * the test instead of returning quietly.
	 */
	static void await(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cond.getAsBoolean());
	}

	/**
	 * Builds a client-to-client text message from Ann stamped with the current time; receivers are
	 * passed separately to sendMsgToMultiClient.
	 */
	MQTTChatMsg text(String content)
	{
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = content;
		msg.sender = mAnn.id;
		msg.from = "client";
		msg.to = "client";
		msg.time = System.currentTimeMillis();
		return msg;
	}

	@Test
	public void receiveAndReply() throws Exception
	{
		assertEquals("0", mBob.send(mAnn.id, "hi Ann").getString("code"));
		await(() -> mReceived.size() == 1);
		MQTTChatMsg in = mReceived.get(0);
		assertEquals("hi Ann", in.txt_content);
		// stored under Bob, unread
		MQTTChatMsg[] stored = mChat.getMsgRecord(mBob.id);
		assertEquals(1, stored.length);
		assertEquals("hi Ann", stored[0].txt_content);
		assertEquals(2, stored[0].owntype);
		assertEquals(1, mChat.getUnreadMsgCount(mBob.id));
		assertEquals(1, mChat.getChatList(true).size());

		mChat.sendMsgToMultiClient(true, text("hi Bob"), new String[]{mBob.id}, mCallback, MQTTNetworkUtils.SEND_MSG_TYPE_NORMAL);
		// This is read straight after the call, so it relies on the callback having run before
		// sendMsgToMultiClient returns for a text message.
		assertEquals("ok hi Bob", mSent.get(0));
		assertEquals("hi Bob", mBob.firstOfType("text").txt_content);
		stored = mChat.getMsgRecord(mBob.id);
		assertEquals(2, stored.length);
		// Both messages sit under Bob's id in an order the test does not rely on, so Ann's is
		// picked by owntype 1 (the received one was owntype 2). msgStatus 1 is what the successful
		// send left.
		MQTTChatMsg mine = stored[0].owntype == 1 ? stored[0] : stored[1];
		assertEquals(1, mine.msgStatus);

		// Bob reads it: his receipt marks Ann's message as read
		MQTTChatMsg receipt = new MQTTChatMsg();
		receipt.type = "receipt";
		receipt.sender = mBob.id;
		receipt.from = "client";
		receipt.to = "client";
		receipt.peer = mAnn.id;
		receipt.rec_msg_id = Long.parseLong(mine.msg_id);
		receipt.extra = new JSONObject().put("receipt_type", "readed").toString();
		receipt.time = System.currentTimeMillis();
		java.util.ArrayList<android.util.Pair<String, String>> pairs = new java.util.ArrayList<android.util.Pair<String, String>>();
		// The receipt goes out as Bob would send it: serialised as a SEND_MSG_TYPE_RECEIPT message
		// and posted as the form field "data" to the IM sender URL passed through mBob.joint.
		pairs.add(new android.util.Pair<String, String>("data", MQTTNetworkUtils.msgToJsonStr(receipt, MQTTNetworkUtils.SEND_MSG_TYPE_RECEIPT)));
		new HttpExecutor().openUrl2(mBob.joint("http://im-send.chat.example/imcore/sender"), "POST", pairs, null, null, null);
		// Waits until Ann's own stored message no longer has readStatus 3, which is the change the
		// incoming receipt makes.
		await(() -> {
			for(MQTTChatMsg m : mChat.getMsgRecord(mBob.id))
			{
				if(m.owntype == 1 && m.readStatus != 3)
				{
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void failedSendIsResentAndShield() throws Exception
	{
		// the send fails (no IM token) and is kept as failed
		Constant.mqttAuth = new JSONObject(mAnn.auth).put("access_token", "0000").toString();
		mChat.sendMsgToMultiClient(true, text("later"), new String[]{mBob.id}, mCallback, MQTTNetworkUtils.SEND_MSG_TYPE_NORMAL);
		assertEquals("fail later", mSent.get(0));
		// The failed message is still stored, with msgStatus 0, and that record turns to msgStatus
		// 1 once sendUnSendSuccessMsgs has resent it.
		assertEquals(0, mChat.getMsgRecord(mBob.id)[0].msgStatus);
		// back online: the failed one goes out again
		Constant.mqttAuth = mAnn.auth;
		// The resend reports through the callback set here, which is what adds mSent's second
		// entry.
		mChat.setAutoSendMsgtCallback(mCallback);
		mChat.sendUnSendSuccessMsgs();
		await(() -> mSent.size() == 2);
		assertEquals("ok later", mSent.get(1));
		assertEquals(1, mChat.getMsgRecord(mBob.id)[0].msgStatus);
		assertEquals("later", mBob.firstOfType("text").txt_content);

		// Ann shields Bob: his messages no longer reach her
		assertTrue(mChat.addShield(mAnn.id, mBob.id, "client"));
		// The shielded message is answered with code 31 instead of "0", so mReceived stays empty
		// and the wait below counts only "hello again".
		assertEquals("31", mBob.send(mAnn.id, "still there?").getString("code"));
		assertTrue(mChat.removeShield(mAnn.id, mBob.id, "client"));
		assertEquals("0", mBob.send(mAnn.id, "hello again").getString("code"));
		await(() -> mReceived.size() == 1);
		assertFalse(mReceived.isEmpty());
	}

	@Test
	public void imageGoesThroughTheObjectStore() throws Exception
	{
		android.content.Context app = RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The shadow ConnectivityManager reports a connected Wi-Fi network before anything is
		// sent, since fetching Bob's image below depends on the network state.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
		mAnn.login();
		java.io.File pic = new java.io.File(app.getFilesDir(), "pic.png");
		byte[] bytes = "not really a png".getBytes();
		java.nio.file.Files.write(pic.toPath(), bytes);
		// Built from text(null), so txt_content is null and the callback line reads "ok null".
		MQTTChatMsg image = text(null);
		image.type = "image";
		image.img_path = pic.getPath();
		mChat.sendMsgToMultiClient(true, image, new String[]{mBob.id}, mCallback, MQTTNetworkUtils.SEND_MSG_TYPE_NORMAL);
		await(() -> mSent.size() == 1);
		assertEquals("ok null", mSent.get(0));
		// Bob receives the object-store URL in img_url; reading it back checks that the upload
		// kept the bytes.
		String url = mBob.firstOfType("image").img_url;
		try(java.io.InputStream in = new java.net.URL(url).openStream())
		{
			assertEquals(new String(bytes), new String(in.readAllBytes()));
		}

		// Bob sends it back: on Wi-Fi the app fetches it at once
		MQTTChatMsg back = new MQTTChatMsg();
		back.type = "image";
		back.img_url = url;
		back.img_thumb = url;
		assertEquals("0", mBob.send(mAnn.id, back).getString("code"));
		String[] path = {null};
		await(() -> {
			MQTTChatMsg[] got = mChat.getMsgRecord(mBob.id);
			for(MQTTChatMsg m : got)
			{
				// Ann's copy counts as ready once it is a received message (owntype 2), has
				// msgStatus 4 and its img_path names an existing file.
				if(m.owntype == 2 && m.msgStatus == 4 && m.img_path != null && new java.io.File(m.img_path).isFile())
				{
					path[0] = m.img_path;
					return true;
				}
			}
			return false;
		});
		// kept encrypted on the device; the viewer (MsgViewNewPage) decrypts it to show it
		assertFalse(new String(bytes).equals(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path[0])))));
		assertTrue(cn.garmevio.msglib.utils.FileEnDecryptManager.getInstance().Initdecrypt(path[0]));
		assertEquals(new String(bytes), new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path[0]))));
	}
}
