/*
 * Exercises Framework's page stack through MyFramework's SITE_ calls. Three trivial sites build
 * TestPages that write every callback they receive to one shared log, and the tests assert on that
 * log, on the top page and on s_currentIndex. setUp gives a plain activity and a FrameLayout that
 * stands in for the page container through Framework.s_cb, so added and removed views can be
 * counted. The last test repeats the moves with the app's own login sites inside MainActivity.
 */
package cn.garmevio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.MainActivityTest;
import cn.garmevio.facechat.R;
import cn.garmevio.login.ForgetPasswordPage;
import cn.garmevio.login.LoginPage;
import cn.garmevio.login.StartPage;
import cn.garmevio.login.site.ForgetPasswordPageSite;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.setting.SuggestPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Backend;

/**
 * The page stack of Framework as MyFramework drives it: open, popup, close popup, back, back-to,
 * and the activity events it hands to the pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameworkTest
{
	/**
	 * Shared by every TestPage and cleared in setUp, so each test reads only its own callbacks, in
	 * the order they came.
	 */
	static final ArrayList<String> s_log = new ArrayList<String>();

	public static class TestPage extends IPage
	{
		final String m_name;

		public TestPage(Context context, BaseSite site, String name)
		{
			super(context, site);
			m_name = name;
		}

		@Override
		public void SetData(HashMap<String, Object> params)
		{
			// Logs the "k" param, or null when no params were passed, so a rebuild can be matched
			// to the map it was opened with.
			s_log.add(m_name + ".SetData " + (params == null ? null : params.get("k")));
		}

		@Override
		public void onBack()
		{
			s_log.add(m_name + ".onBack");
		}

		@Override
		public void onClose()
		{
			s_log.add(m_name + ".onClose");
		}

		@Override
		public void onResume()
		{
			s_log.add(m_name + ".onResume");
		}

		@Override
		public void onPageResult(int siteID, HashMap<String, Object> params)
		{
			// Logs the id of the site whose page closed, so "A.onPageResult 2" means B's popup
			// reported to A.
			s_log.add(m_name + ".onPageResult " + siteID);
		}
	}

	public static class SiteA extends BaseSite
	{
		/**
		 * Site ids 1, 2 and 3 let onPageResult entries be traced back to SiteA, SiteB and SiteC.
		 */
		public SiteA() { super(1); }

		@Override
		public IPage MakePage(Context context) { return new TestPage(context, this, "A"); }
	}

	public static class SiteB extends BaseSite
	{
		public SiteB() { super(2); }

		@Override
		public IPage MakePage(Context context) { return new TestPage(context, this, "B"); }
	}

	public static class SiteC extends BaseSite
	{
		public SiteC() { super(3); }

		@Override
		public IPage MakePage(Context context) { return new TestPage(context, this, "C"); }
	}

	Activity m_activity;
	FrameLayout m_root;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_root = new FrameLayout(m_activity);
		// Quit runs before the callback is set, which clears any stack a previous test left
		// behind.
		Framework.Quit();
		// Routes page views into m_root; LockUI does nothing because these tests need no input
		// lock.
		Framework.s_cb = new Framework.Callback()
		{
			public void AddView(BasePage page, int index) { m_root.addView(page); }
			public void RemoveAllView() { m_root.removeAllViews(); }
			public void RemoveView(BasePage page) { m_root.removeView(page); }
			public void LockUI(boolean lock) { }
		};
		s_log.clear();
	}

	static String top()
	{
		// Valid only while every page on the stack is a TestPage; any other page type throws
		// ClassCastException here.
		return ((TestPage)Framework.GetTopPage()).m_name;
	}

	@Test
	public void openBackAndBackToWalkTheHistoryOfOneLayer()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("k", "v");
		MyFramework.SITE_Open(m_activity, SiteA.class, params, Framework.ANIM_NONE);
		MyFramework.SITE_Open(m_activity, SiteB.class, null, Framework.ANIM_NONE);
		MyFramework.SITE_Open(m_activity, SiteC.class, null, Framework.ANIM_NONE);
		assertEquals("C", top());
		// Open swaps the shown page rather than stacking views, so after three opens m_root holds
		// one child.
		assertEquals(1, m_root.getChildCount());

		MyFramework.SITE_Back(m_activity, null, Framework.ANIM_NONE);
		assertEquals("B", top());
		// Back-to unwinds past B to A, closing both C and B on the way.
		MyFramework.SITE_BackTo(m_activity, SiteA.class, null, Framework.ANIM_NONE);
		assertEquals("A", top());
		// A is rebuilt from the params it was opened with.
		assertEquals("A.SetData v", s_log.get(s_log.size() - 1));
		assertTrue(s_log.contains("C.onClose"));
		assertTrue(s_log.contains("B.onClose"));
	}

	@Test
	public void popupStacksALayerAndClosingItReportsToThePageBelow()
	{
		MyFramework.SITE_Open(m_activity, SiteA.class, null, Framework.ANIM_NONE);
		IPage a = Framework.GetTopPage();
		MyFramework.SITE_Popup(m_activity, SiteB.class, null, Framework.ANIM_NONE);
		assertEquals("B", top());
		// A popup adds a layer, so the index moves from 0 to 1.
		assertEquals(1, Framework.s_currentIndex);

		MyFramework.SITE_Back(m_activity, null, Framework.ANIM_NONE);
		assertEquals(0, Framework.s_currentIndex);
		// Back from the popup returns to the same A instance instead of rebuilding it, and A gets
		// B's page result.
		assertSame(a, Framework.GetTopPage());
		assertTrue(s_log.contains("A.onPageResult 2"));

		MyFramework.SITE_Popup(m_activity, SiteC.class, null, Framework.ANIM_NONE);
		MyFramework.SITE_ClosePopup(m_activity, null, Framework.ANIM_NONE);
		assertSame(a, Framework.GetTopPage());
	}

	@Test
	public void newLinkClearsEveryLayerAndBackAtTheBottomStays()
	{
		MyFramework.SITE_Open(m_activity, SiteA.class, null, Framework.ANIM_NONE);
		MyFramework.SITE_Popup(m_activity, SiteB.class, null, Framework.ANIM_NONE);
		// Opening with true clears every layer: the index returns to 0 and no back position is
		// left.
		MyFramework.SITE_Open(m_activity, true, SiteC.class, null, Framework.ANIM_NONE);
		assertEquals(0, Framework.s_currentIndex);
		assertNull(Framework.GetBackSitePos(null));
		// With no history, back keeps C on top.
		MyFramework.SITE_Back(m_activity, null, Framework.ANIM_NONE);
		assertEquals("C", top());
	}

	@Test
	public void activityEventsReachThePagesAndBackKeyGoesToOnBack()
	{
		MyFramework.SITE_Open(m_activity, SiteA.class, null, Framework.ANIM_NONE);
		MyFramework.SITE_Popup(m_activity, SiteB.class, null, Framework.ANIM_NONE);
		// Resume reaches every layer, not only the top one.
		MyFramework.onResume(m_activity);
		assertTrue(s_log.contains("A.onResume"));
		assertTrue(s_log.contains("B.onResume"));

		// The back key is consumed and reaches only the top page, B; a volume key returns false
		// even with a null event.
		assertTrue(MyFramework.onActivityKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("B.onBack", s_log.get(s_log.size() - 1));
		assertEquals(false, MyFramework.onActivityKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
	}

	static boolean back(MainActivity activity)
	{
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The app's own sites on the stack MainActivity hosts: the start page's and the login page's
	 * buttons open, the forget-password site's contact link pops the suggest page up, and the back
	 * key MainActivity hands on closes the popup, then goes back; back-to returns to the start page.
	 */
	@Test
	public void theAppsSitesMoveThroughTheStackAndTheBackKeyReachesThem() throws Exception
	{
		Backend.ensureStarted();
		MainActivityTest.freshInstall();
		MainActivity activity = MainActivityTest.launch();
		MainActivityTest.passBootGuide(activity);
		activity.findViewById(R.id.login).performClick();
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof LoginPage);
		activity.findViewById(R.id.tv_loginpage_forgetPassword).performClick();
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof ForgetPasswordPage);
		IPage forget = Framework.GetTopPage();

		HashMap<String, Object> params = new HashMap<String, Object>();
		// These params carry a phone number and the flag for arriving without a login, as the
		// contact link is handed them.
		params.put("key_phone_num", "13900000000");
		params.put("key_from_no_log", true);
		((ForgetPasswordPageSite)forget.m_site).goToContactWe(params);
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof SuggestPage);
		// The suggest page opens as a popup layer, so the index is 1.
		assertEquals(1, Framework.s_currentIndex);

		// The first back closes the popup and returns the very same forget-password page at index
		// 0; the second goes back to the login page.
		assertTrue(back(activity));
		MainActivityTest.waitFor(() -> Framework.GetTopPage() == forget);
		assertEquals(0, Framework.s_currentIndex);
		assertTrue(back(activity));
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof LoginPage);

		activity.findViewById(R.id.tv_loginpage_forgetPassword).performClick();
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof ForgetPasswordPage);
		MyFramework.SITE_BackTo(activity, StartPageSite.class, null, Framework.ANIM_NONE);
		// The wait also needs m_fr down to one child, so the closed pages' views have been removed
		// and only the start page's view is left.
		MainActivityTest.waitFor(() -> Framework.GetTopPage() instanceof StartPage && activity.m_fr.getChildCount() == 1);
	}
}
