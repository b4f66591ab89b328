package cn.garmevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCUserInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * Users of the contacts tests: each registered through FCLoginBiz against the stub backend, and
 * logged in (its id and token in the tags) when asked. Also waits for a background call's answer.
 */
public class TestUsers
{
	static int s_phone = (int)(System.nanoTime() % 100000000);

	public final String phone;
	public final String userId;
	/** the access token of the last login */
	public String token;

	TestUsers(String phone, String userId)
	{
		this.phone = phone;
		this.userId = userId;
	}

	public static void init()
	{
		Backend.ensureStarted();
		FCBizConfig.clearConfig();
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		FCTagMgr.Init("user_info_config_sp");
	}

	public static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static JSONArray stubArray(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A new user, registered (and left logged in). */
	public static TestUsers create(String nickname, String sex) throws Exception
	{
		String phone = "137" + String.format("%08d", ++s_phone % 100000000);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
		assertEquals(0, FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
		String id = FCLoginBiz.register(phone, "abcd1234", nickname, sex, null).user_id;
		TestUsers u = new TestUsers(phone, id);
		u.login();
		return u;
	}

	/** Logs this user in as the login page does: its id and token go in the tags. */
	public void login()
	{
		FCUserInfo info = FCLoginBiz.login(phone, "abcd1234");
		assertEquals(0, info.mCode);
		token = info.access_token;
		FCLoginBiz.saveUsrInfo(RuntimeEnvironment.getApplication(), FCLoginBiz.USER_INFO);
	}

	/** Posts to an api as this user's app does (its id and token added), while another is logged in. */
	public JSONObject calls(String api, String... pairs) throws Exception
	{
		JSONObject p = new JSONObject().put("user_id", userId).put("access_token", token);
		for(int i = 0; i < pairs.length; i += 2)
		{
			p.put(pairs[i], pairs[i + 1]);
		}
		FCBizConfig c = FCBizConfig.getInstance();
		return new JSONObject(ServerJsonUtil.post(api, c.getApiVer(), c.getAppName(), p));
	}

	/** Runs the main looper until cond holds (30 s at most). */
	public static <T> T await(Callable<T> cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T value = cond.call();
			if(value != null && !Boolean.FALSE.equals(value))
			{
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
