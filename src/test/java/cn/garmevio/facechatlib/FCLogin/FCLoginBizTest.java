/*
 * Drives FCLoginBiz's synchronous account calls against the stub backend and asserts the result
 * code of each step. Verification codes come from the backend's stub endpoints instead of a text
 * message, and each test uses phone numbers that no earlier run has registered. The second test
 * expires tokens through the stub and sends suppleUserInfo through a main-looper Handler, running
 * that looper until the callback fires.
 */
package cn.garmevio.facechatlib.FCLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;

/**
 * The account calls of FCLoginBiz against the stub backend: the refusals the login pages tell
 * apart, and the token refresh of a call made with an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class FCLoginBizTest
{
	/**
	 * Seeded from the clock, below 100000000, so each run starts from a different 8-digit suffix.
	 */
	static int s_phone = (int)(System.currentTimeMillis() % 100000000);

	@BeforeClass
	public static void startBackend()
	{
		Backend.ensureStarted();
	}

	@Before
	public void setUp()
	{
		// Clearing the config before init means every test starts from the same base URL, version
		// and environment.
		FCBizConfig.clearConfig();
		FCBizConfig.init("http://api.facechat.example", "1.0.0", "prod");
		FCTagMgr.Init("user_info_config_sp");
	}

	static String newPhone()
	{
		// Increments before formatting. A seed of 12345678 gives "13912345679"; 99999999 wraps to
		// 0 and gives "13900000000".
		return "139" + String.format("%08d", ++s_phone % 100000000);
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String sentCode(String type, String phone) throws Exception
	{
		return stub("/stub/verify-code?type=" + type + "&mobile=" + phone).getString("code");
	}

	/** Registers phone with password as the register pages do. */
	static void register(String phone, String pwd) throws Exception
	{
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		// The code must be checked for the register type before register succeeds; without that
		// check register answers 10012.
		assertEquals(0, FCLoginBiz.checkVerifyCode(phone, sentCode("register", phone), FCBizConfig.CHECK_CODE_REGISTER).mCode);
		assertEquals(0, FCLoginBiz.register(phone, pwd, "Ann", "女", null).mCode);
	}

	@Test
	public void refusals() throws Exception
	{
		String phone = newPhone();
		// bad number, then an unchecked number cannot register, then a wrong code
		assertEquals(10001, FCLoginBiz.getRegisterVeriCode("12345", null).mCode);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		assertEquals(10012, FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null).mCode);
		assertEquals(10001, FCLoginBiz.checkVerifyCode(phone, "x" + sentCode("register", phone), "register").mCode);
		// The correct code checked under a type other than register is refused with 10002.
		assertEquals(10002, FCLoginBiz.checkVerifyCode(phone, sentCode("register", phone), "other").mCode);
		assertEquals(0, FCLoginBiz.checkVerifyCode(phone, sentCode("register", phone), "register").mCode);
		// A 5-character password is refused with 10003, while the 8-character one below is
		// accepted.
		assertEquals(10003, FCLoginBiz.register(phone, "short", "Ann", "女", null).mCode);
		assertEquals(0, FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null).mCode);
		assertEquals(10010, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		// An invite code that no account owns is refused with 10011 before any code is sent.
		assertEquals(10011, FCLoginBiz.getRegisterVeriCode(newPhone(), "nobody").mCode);

		// an invite code serves three registrations
		String invite = stub("/stub/user?mobile=" + phone).getString("invite_code");
		for(int i = 0; i < 3; i++)
		{
			String invited = newPhone();
			assertEquals(0, FCLoginBiz.getRegisterVeriCode(invited, invite).mCode);
			assertEquals(0, FCLoginBiz.checkVerifyCode(invited, sentCode("register", invited), "register").mCode);
			assertEquals(0, FCLoginBiz.register(invited, "abcd1234", "Ann", "女", invite).mCode);
		}
		// After three registrations with the invite code, a fourth request with it is refused with
		// 10012.
		assertEquals(10012, FCLoginBiz.getRegisterVeriCode(newPhone(), invite).mCode);

		// login: empty field, unknown number, wrong password
		assertEquals(10002, FCLoginBiz.login(phone, "").mCode);
		assertEquals(10004, FCLoginBiz.login(newPhone(), "abcd1234").mCode);
		assertEquals(10003, FCLoginBiz.login(phone, "abcd12345").mCode);

		// a reset needs a registered number and its find code checked first
		assertEquals(10009, FCLoginBiz.getFindPWDVCode(newPhone()).mCode);
		assertEquals(0, FCLoginBiz.getFindPWDVCode(phone).mCode);
		// Changing the password before the find code is checked answers 10008 and leaves the old
		// password working.
		assertEquals(10008, FCLoginBiz.changeUsrPwd(phone, "newpass99", "newpass99").mCode);
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
	}

	static FCBaseRespInfo supple(Context ctx, String nickname, String sex) throws Exception
	{
		AtomicReference<FCBaseRespInfo> got = new AtomicReference<>();
		// A one-element array serves as the done flag because the lambda can only capture
		// effectively final locals.
		boolean[] done = {false};
		FCLoginBiz.suppleUserInfo(ctx, FCTagMgr.GetTagValue(ctx, FCTags.USER_ID), FCTagMgr.GetTagValue(ctx, FCTags.ACCESS_TOKEN),
				nickname, sex, new Handler(Looper.getMainLooper()), info -> { got.set(info); done[0] = true; });
		long end = System.currentTimeMillis() + 30000;
		// Runs the main looper until the callback fires or 30 s pass; on timeout it returns
		// whatever got holds, possibly null.
		while(!done[0] && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return got.get();
	}

	@Test
	public void expiredTokenIsRefreshedOrEndsTheLogin() throws Exception
	{
		String phone = newPhone();
		register(phone, "abcd1234");
		Context ctx = RuntimeEnvironment.getApplication();
		FCLoginBiz.login(phone, "abcd1234");
		// Stores the login answer so the user id and access token can be read back from FCTagMgr,
		// as suppleUserInfo needs.
		FCLoginBiz.saveUsrInfo(ctx, FCLoginBiz.USER_INFO);
		String userId = FCTagMgr.GetTagValue(ctx, FCTags.USER_ID);
		String oldToken = FCTagMgr.GetTagValue(ctx, FCTags.ACCESS_TOKEN);

		// the access token ran out: the call refreshes it, keeps the new one and succeeds
		stub("/stub/expire-token?user_id=" + userId);
		assertEquals(0, supple(ctx, "Bo", "男").mCode);
		assertNotEquals(oldToken, FCTagMgr.GetTagValue(ctx, FCTags.ACCESS_TOKEN));
		assertEquals("Bo", stub("/stub/user?mobile=" + phone).getString("nickname"));
		// With a valid token, a sex value of "x" is refused with 10001.
		assertEquals(10001, supple(ctx, "Bo", "x").mCode);

		// the refresh token ran out too: the answer is 205, the login has ended
		stub("/stub/expire-token?refresh=1&user_id=" + userId);
		// With the refresh token also expired, the call answers 205 and the nickname stays "Bo". A
		// password login still succeeds afterwards.
		assertEquals(205, supple(ctx, "Cy", "男").mCode);
		assertEquals("Bo", stub("/stub/user?mobile=" + phone).getString("nickname"));
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
	}
}
