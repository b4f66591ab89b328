package cn.garmevio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.site.SettingPageSite;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Backend;

/**
 * The settings pages as the app runs them: MainActivity started, a user registered and logged in
 * with the stub backend, the page opened through its site, its views used, and then what the
 * backend holds and what the pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest
{
	static int s_phone = (int)(System.nanoTime() % 90000000);

	MainActivity m_activity;
	String m_phone;
	String m_userId;

	@BeforeClass
	public static void startBackend()
	{
		Backend.ensureStarted();
	}

	@Before
	public void setUp() throws Exception
	{
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		FCTagMgr.clearAllUsrInfo(m_activity);
		m_phone = "137" + String.format("%08d", ++s_phone % 100000000);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(m_phone, null).mCode);
		String code = stub("/stub/verify-code?type=register&mobile=" + m_phone).getString("code");
		assertEquals(0, FCLoginBiz.checkVerifyCode(m_phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
		assertEquals(0, FCLoginBiz.register(m_phone, "abcd1234", "Ann", "女", null).mCode);
		assertEquals(0, FCLoginBiz.login(m_phone, "abcd1234").mCode);
		FCLoginBiz.saveUsrInfo(m_activity, FCLoginBiz.USER_INFO);
		m_userId = FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID);
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** What the backend holds for the test user. */
	JSONObject held() throws Exception
	{
		return stub("/stub/settings?user_id=" + m_userId);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its delayed posts) until cond holds; fails after 10 s. */
	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if(cond.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	IPage open(Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(m_activity, site, params, 0);
		idle();
		return MyFramework.GetTopPage();
	}

	static IPage top()
	{
		return MyFramework.GetTopPage();
	}

	static <T extends View> T view(int id)
	{
		return top().findViewById(id);
	}

	static String text(int id)
	{
		return ((TextView)view(id)).getText().toString();
	}

	static void click(int id)
	{
		view(id).performClick();
		idle();
	}

	@Test
	public void settingPageShowsTheAccountAndSavesASwitch() throws Exception
	{
		open(SettingPageSite.class, null);
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		assertEquals(m_phone, text(R.id.tv_page_setting_phone));
		CheckBox beauty = view(R.id.cb_page_setting_changeBeauty);
		assertTrue(beauty.isChecked());
		beauty.performClick();
		waitFor(() -> {
			try
			{
				return "0".equals(held().getString("beautify"));
			}
			catch(Exception e)
			{
				return false;
			}
		});
	}

	@Test
	public void nicknameIsChangedFromTheSettingPage() throws Exception
	{
		open(SettingPageSite.class, null);
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		click(R.id.rl_toModifyNickName);
		waitFor(() -> top() instanceof SettingNickNamePage);
		((EditText)view(R.id.et_modify_nickname)).setText("Bob");
		click(R.id.tv_modify_save);
		waitFor(() -> top() instanceof SettingPage && "Bob".equals(text(R.id.tv_page_setting_username)));
		assertEquals("Bob", held().getString("nickname"));
	}
}
