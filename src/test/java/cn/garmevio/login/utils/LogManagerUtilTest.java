package cn.garmevio.login.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.SupplementUsrInfoPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Backend;

/**
 * The end of a login: a user without a sex is asked for it, and logging out forgets the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LogManagerUtilTest
{
	MainActivity m_activity;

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
}
