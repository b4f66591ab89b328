package cn.garmevio.msglib.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.facechatlib.IM.entity.FCIMInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * A chat message over the IM server and the broker: one user sends through the IM sender (as
 * MQTTChat.sendMsgWithoutFile does), the other, connected with MQTTConnection and its IM token,
 * receives it live or, when offline at the time, on connecting; its read point clears it on the
 * server. A stale token is refused, and a shielded sender is told so and delivers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTConnectionTest
{
	static int s_phone = (int)(System.nanoTime() % 100000000);
	MQTTConnection mConn;

	@BeforeClass
	public static void startBackend()
	{
		// the broker's certificate is trusted through javax.net.ssl.trustStore (surefire argLine)
		Backend.ensureStarted();
	}

	@Before
	public void setUp()
	{
		FCBizConfig.clearConfig();
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		FCTagMgr.Init("user_info_config_sp");
	}

	/** A registered user: {user_id, IM auth as the app keeps it in Constant.mqttAuth}. */
	static String[] user() throws Exception
	{
		String phone = "138" + String.format("%08d", ++s_phone % 100000000);
		FCLoginBiz.getRegisterVeriCode(phone, null);
		String code = get("http://api.facechat.example/stub/verify-code?type=register&mobile=" + phone).getString("code");
		FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER);
		FCRegisterInfo reg = FCLoginBiz.register(phone, "abcd1234", "Bob", "男", null);
		JSONObject p = new JSONObject().put("user_id", reg.user_id).put("access_token", reg.access_token);
		FCBizConfig c = FCBizConfig.getInstance();
		FCIMInfo im = FCIMInfo.decodeFCIMInfo(ServerJsonUtil.post(c.getIMToKenApi(), c.getApiVer(), c.getAppName(), p));
		assertEquals(0, im.mCode);
		JSONObject auth = new JSONObject().put("identify", im.mIdentify).put("expire", im.mExpire_in)
				.put("access_key", im.mAccess_key).put("access_token", im.mAccess_token);
		return new String[]{reg.user_id, auth.toString()};
	}

	static JSONObject get(String url) throws Exception
	{
		try(InputStream in = new URL(url).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String joint(String host, String auth) throws Exception
	{
		JSONObject a = new JSONObject(auth);
		return host + "?identify=" + a.getString("identify") + "&expire=" + a.get("expire") + "&access_key="
				+ a.getString("access_key") + "&access_token=" + a.getString("access_token");
	}

	/** The sender's side of MQTTChat.sendMsgWithoutFile: the IM sender's answer. */
	static JSONObject send(String[] from, String to, String text) throws Exception
	{
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = text;
		msg.sender = from[0];
		msg.from = from[0];
		msg.peer = to;
		msg.to = to;
		msg.time = System.currentTimeMillis();
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		pairs.add(new Pair<String, String>("data", MQTTNetworkUtils.msgToJsonStr(msg, MQTTNetworkUtils.SEND_MSG_TYPE_NORMAL)));
		String answer = new HttpExecutor().openUrl2(joint("http://im-send.chat.example/imcore/sender", from[1]), "POST", pairs, null, null, null);
		return new JSONObject(answer);
	}

	List<MQTTChatMsg> connect(String[] me) throws Exception
	{
		final List<MQTTChatMsg> got = new CopyOnWriteArrayList<MQTTChatMsg>();
		Constant.mqttAuth = me[1];
		mConn = new MQTTConnection(RuntimeEnvironment.getApplication(), "ssl://im-on.chat.example:3883", "ssl://im-on-wifi.chat.example:3883");
		mConn.setReceiveListener(new MQTTConnection.ReceiveListener()
		{
			@Override
			public void onReceiveMsg(byte[] msgBytes)
			{
				got.add(MQTTNetworkUtils.stringToMsg(new String(msgBytes, StandardCharsets.UTF_8), true));
			}

			@Override
			public void onReceiveHistoryMsg(long lastMsgSeqId, byte[][] msgBytesArr)
			{
			}
		});
		assertTrue(connectSoon(me[0]));
		return got;
	}

	boolean connectSoon(final String id) throws Exception
	{
		final boolean[] result = new boolean[1];
		Thread t = new Thread(() -> result[0] = mConn.connectToSever(id));
		t.start();
		t.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	static void waitFor(List<?> list, int size) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(list.size() < size && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
	}

	static int pending(String id) throws Exception
	{
		return get("http://im-send.chat.example/stub/im/pending?user_id=" + id).getInt("count");
	}

	@Test
	public void textMessageArrivesLiveAndOffline() throws Exception
	{
		String[] ann = user();
		String[] bob = user();
		// sent while Bob is offline: kept for him
		JSONObject first = send(ann, bob[0], "hello");
		assertEquals("0", first.getString("code"));
		assertNotNull(first.getString("msg_id"));

		List<MQTTChatMsg> got = connect(bob);
		waitFor(got, 1);
		assertEquals("hello", got.get(0).txt_content);
		assertEquals(ann[0], got.get(0).sender);
		assertEquals(first.getString("msg_id"), got.get(0).msg_id);
		assertEquals(2, got.get(0).owntype);

		assertEquals("0", send(ann, bob[0], "again").getString("code"));
		waitFor(got, 2);
		assertEquals("again", got.get(got.size() - 1).txt_content);
		long seq = got.get(got.size() - 1).peer_seq;
		assertEquals(2, pending(bob[0]));
		// the read point, as MQTTChat sends it
		assertTrue(mConn.subscribeToTopic("$READPOINT/client/" + bob[0] + ":" + seq));
		long end = System.currentTimeMillis() + 5000;
		while(pending(bob[0]) > 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals(0, pending(bob[0]));
		mConn.disconnect();
	}

	@Test
	public void staleTokenAndShield() throws Exception
	{
		String[] ann = user();
		String[] bob = user();
		// a stale token: the IM sender refuses it
		JSONObject stale = new JSONObject(ann[1]).put("access_token", "0000");
		assertEquals("401", send(new String[]{ann[0], stale.toString()}, bob[0], "x").getString("code"));

		// Bob shields Ann (MQTTChat.addShield): her message is refused with 31 and not kept
		JSONObject params = new JSONObject().put("user_id", bob[0]).put("app_type", "client").put("shield_id", ann[0]).put("shield_type", "client");
		String r = MQTTNetworkUtils.httpToServer(joint("http://im-api.chat.example/client/addShield", bob[1]),
				new JSONObject().put("time", 1).put("sign", "").put("params", params).toString());
		assertEquals("0", new JSONObject(r).getString("code"));
		assertEquals("31", send(ann, bob[0], "blocked").getString("code"));
		assertEquals(0, pending(bob[0]));
	}
}
