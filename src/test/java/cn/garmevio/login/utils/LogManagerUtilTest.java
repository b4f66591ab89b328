/*
 * Robolectric tests for how a login ends, run on MainActivity with a logged-in user stored in
 * FCTagMgr tags. The check helper runs LogManagerUtil.checkForSuppleSex and then drains the main
 * looper, so whatever page that call opens is already on top when the next line reads it. The
 * first test expects the top page to stay put while a sex is set and after logOut. It expects
 * SupplementUsrInfoPage once the user id and token are back without a sex. The second test
 * registers and logs in a new phone through FCLoginBiz against the stub backend, then taps exit in
 * the settings page and confirms the dialog. It polls the stub until the server no longer reports
 * the session.
 */
package cn.garmevio.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.StartPage;
import cn.garmevio.login.SupplementUsrInfoPage;
import cn.garmevio.setting.site.SettingPageSite;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

/**
 * The end of a login: a user without a sex is asked for it, and logging out forgets the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogManagerUtilTest
{
	MainActivity m_activity;

	/**
	 * Starts the stub backend before the activity is built. It drains the looper so the activity's
	 * start-up work has run before the login tags are written. Saving makes the id, token and
	 * account the stored session that the tests then read.
	 */
	@Before
	public void setUp()
	{
		Backend.ensureStarted();
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FCTagMgr.SetTagValue(m_activity, FCTags.USER_ID, "1001");
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "token");
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCOUNT, "13900000000");
		FCTagMgr.Save(m_activity);
	}

	/**
	 * Without the idle, a page posted to the main looper by the check would not be on top yet, and
	 * GetTopPage would still return the old page.
	 */
	void check()
	{
		LogManagerUtil.checkForSuppleSex(m_activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userWithoutSexIsAskedForItUntilLoggedOut()
	{
		FCTagMgr.SetTagValue(m_activity, FCTags.SEX, "女");
		IPage top = MyFramework.GetTopPage();
		check();
		assertSame(top, MyFramework.GetTopPage());

		// Logged out, nobody is asked.
		FCTagMgr.SetTagValue(m_activity, FCTags.SEX, "");
		LogManagerUtil.logOut(m_activity);
		assertNull(FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID));
		assertNull(FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN));
		check();
		assertSame(top, MyFramework.GetTopPage());

		FCTagMgr.SetTagValue(m_activity, FCTags.USER_ID, "1001");
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "token");
		check();
		assertTrue(MyFramework.GetTopPage() instanceof SupplementUsrInfoPage);
	}

	/**
	 * Sends a GET for the path to the stub backend, reads the whole body and parses it as one JSON
	 * object; a body that is not a JSON object throws.
	 */
	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void loggingOutInTheSettingsEndsTheSessionAtTheServer() throws Exception
	{
		// a user registered and logged in, as the login pages leave it
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		// The phone is 137 followed by the last eight digits of nanoTime, zero-padded. A nanoTime
		// of 12345678901 gives 13745678901, so each run registers a number the stub has not seen.
		// The stub then returns the register code it issued, and checkVerifyCode takes that code.
		FCLoginBiz.getRegisterVeriCode(phone, null);
		String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
		FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER);
		FCLoginBiz.register(phone, "abcd1234", "Ann", "女", null);
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		FCLoginBiz.saveUsrInfo(m_activity, FCLoginBiz.USER_INFO);
		assertTrue(stub("/stub/user?mobile=" + phone).getBoolean("logged_in"));

		MyFramework.SITE_Open(m_activity, SettingPageSite.class, null, Framework.ANIM_NONE);
		shadowOf(Looper.getMainLooper()).idle();
		m_activity.findViewById(R.id.rl_exitAccount).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		// Thirty seconds of real time. Each round advances the main looper by 100 ms so the
		// logout's posted work can run, and sleeps 20 ms so background requests progress. When the
		// deadline passes, the loop stops and the assert below fails.
		long end = System.currentTimeMillis() + 30000;
		while(stub("/stub/user?mobile=" + phone).getBoolean("logged_in") && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertFalse(stub("/stub/user?mobile=" + phone).getBoolean("logged_in"));
		assertTrue(MyFramework.GetTopPage() instanceof StartPage);
		assertNull(FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN));
	}
}
