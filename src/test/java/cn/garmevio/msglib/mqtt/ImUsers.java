package cn.garmevio.msglib.mqtt;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * Chat users of the message tests, registered through FCLoginBiz with their IM token from the
 * stub backend; the other side of a chat sends through the IM sender and receives with an
 * MQTTConnection of its own.
 */
public class ImUsers
{
	static int s_phone = (int)(System.nanoTime() % 100000000);

	public final String phone;
	public final String id;
	public final String accessToken;
	/** the IM token as the app keeps it in Constant.mqttAuth */
	public final String auth;
	public MQTTConnection conn;
	public final List<MQTTChatMsg> received = new CopyOnWriteArrayList<MQTTChatMsg>();

	ImUsers(String phone, String id, String accessToken, String auth)
	{
		this.phone = phone;
		this.id = id;
		this.accessToken = accessToken;
		this.auth = auth;
	}

	public static void init()
	{
		freshProcess();
		Backend.ensureStarted();
		FCBizConfig.clearConfig();
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		FCTagMgr.Init("user_info_config_sp");
	}

	/**
	 * Each test runs as a newly started app: the singletons that hold a user's connection, context
	 * and contacts database (kept across tests in one test JVM) start empty.
	 */
	static void freshProcess()
	{
		try
		{
			for(Object[] f : new Object[][]{{MQTTChat.class, "mMQTTChat"}, {cn.garmevio.message.utils.FCMQChatUti.class, "s_instance"},
					{cn.garmevio.contacts.utils.ContactsDbUtils.class, "mContactsDbUtils"}})
			{
				java.lang.reflect.Field field = ((Class<?>)f[0]).getDeclaredField((String)f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		catch(ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
		Constant.mqttAuth = "";
		Constant.myId = "";
	}

	public static ImUsers create() throws Exception
	{
		String phone = "136" + String.format("%08d", ++s_phone % 100000000);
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
		return new ImUsers(phone, reg.user_id, reg.access_token, auth.toString());
	}

	/** Logs this user in as the login page does: its id and tokens go in the tags. */
	public void login()
	{
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		FCLoginBiz.saveUsrInfo(RuntimeEnvironment.getApplication(), FCLoginBiz.USER_INFO);
	}

	public static JSONObject get(String url) throws Exception
	{
		try(InputStream in = new URL(url).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public String joint(String host) throws Exception
	{
		JSONObject a = new JSONObject(auth);
		return host + "?identify=" + a.getString("identify") + "&expire=" + a.get("expire") + "&access_key="
				+ a.getString("access_key") + "&access_token=" + a.getString("access_token");
	}

	/** Sends a text as MQTTChat.sendMsgWithoutFile does; the IM sender's answer. */
	public JSONObject send(String to, String text) throws Exception
	{
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "text";
		msg.txt_content = text;
		return send(to, msg);
	}

	/** Sends msg (its type and items) from this user to another. */
	public JSONObject send(String to, MQTTChatMsg msg) throws Exception
	{
		msg.sender = id;
		msg.from = id;
		msg.peer = to;
		msg.to = to;
		msg.time = System.currentTimeMillis();
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		pairs.add(new Pair<String, String>("data", MQTTNetworkUtils.msgToJsonStr(msg, MQTTNetworkUtils.SEND_MSG_TYPE_NORMAL)));
		return new JSONObject(new HttpExecutor().openUrl2(joint("http://im-send.chat.example/imcore/sender"), "POST", pairs, null, null, null));
	}

	/** Connects this user's own MQTTConnection (on a worker thread, at most 20 s). */
	public boolean connect() throws Exception
	{
		Constant.mqttAuth = auth;
		conn = new MQTTConnection(RuntimeEnvironment.getApplication(), "ssl://im-on.chat.example:3883", "ssl://im-on-wifi.chat.example:3883");
		conn.setReceiveListener(new MQTTConnection.ReceiveListener()
		{
			@Override
			public void onReceiveMsg(byte[] msgBytes)
			{
				received.add(MQTTNetworkUtils.stringToMsg(new String(msgBytes, StandardCharsets.UTF_8), true));
			}

			@Override
			public void onReceiveHistoryMsg(long lastMsgSeqId, byte[][] msgBytesArr)
			{
			}
		});
		final boolean[] result = new boolean[1];
		Thread t = new Thread(() -> result[0] = conn.connectToSever(id));
		t.start();
		t.join(20000);
		return result[0];
	}

	/** The first message of this type this user's connection got (waiting up to 30 s), else null. */
	public MQTTChatMsg firstOfType(String type) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(System.currentTimeMillis() < end)
		{
			for(MQTTChatMsg m : received)
			{
				if(type.equals(m.type))
				{
					return m;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	public static int pending(String id) throws Exception
	{
		return get("http://im-send.chat.example/stub/im/pending?user_id=" + id).getInt("count");
	}

	public static void waitFor(List<?> list, int size) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(list.size() < size && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
	}
}
