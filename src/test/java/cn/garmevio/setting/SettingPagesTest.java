/*
 * Drives the settings pages end to end under Robolectric against the stub backend. setUp registers
 * a fresh phone number through FCLoginBiz, logs in, stores the user in FCTagMgr and starts
 * MainActivity. Each test opens a page through its site or from a row of the settings page, works
 * its views, then reads what the backend holds through the /stub endpoints and what the views
 * show. waitFor advances the main looper's clock, so delayed posts fire while it polls. view, text
 * and click always act on the page at the top of the framework's stack. tearDown clears the page
 * stack, the stored user and the contacts database singleton.
 */
package cn.garmevio.setting;

import static cn.garmevio.contacts.ContactsPagesTest.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import cn.garmevio.album.view.AlbumCodeView;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.contacts.customview.PullToRefresh.PullToRefreshListView;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.facechatlib.album.FCAlbumBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.home.HomePage;
import cn.garmevio.login.StartPage;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.setting.customView.WheelDatePicker;
import cn.garmevio.setting.entity.ThanksListInfo;
import cn.garmevio.setting.site.AlbumPasswordLimitPageSite;
import cn.garmevio.setting.site.AlbumSetPageSite;
import cn.garmevio.setting.site.AministrationPageSite;
import cn.garmevio.setting.site.BirthdaySetPageSite;
import cn.garmevio.setting.site.SetMsgAllowPageSite;
import cn.garmevio.setting.site.SettingPageSite;
import cn.garmevio.setting.site.StatusPageSite;
import cn.garmevio.setting.site.SuggestPageSite;
import cn.garmevio.setting.site.ThanksListPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.webview.WebViewPage;
import cn.garmevio.webview.site.WebViewPageSite;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/**
 * The settings pages as the app runs them: MainActivity started, a user registered and logged in
 * with the stub backend, the page opened through its site, its views used, and then what the
 * backend holds and what the pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest
{
	/**
	 * A counter shared by all tests, so each registration gets a new number: each use increments
	 * it and takes it modulo 100,000,000 as eight digits after "137". For example, 12345 becomes
	 * "13700012346".
	 */
	static int s_phone = (int)(System.nanoTime() % 90000000);

	/**
	 * Set in setUp for each test: the activity, the phone number registered, and the user id the
	 * backend returned.
	 */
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
		// the user registered and logged in on this phone, then the app is started
		Context app = RuntimeEnvironment.getApplication();
		// Every request made by the app and by stub() goes to this host.
		FCBizConfig.init(app, "http://api.facechat.example", "prod");
		FCTagMgr.Init("user_info_config_sp");
		// Drops any user a previous test stored, so the login below is the only one.
		FCTagMgr.clearAllUsrInfo(app);
		m_phone = "137" + String.format("%08d", ++s_phone % 100000000);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(m_phone, null).mCode);
		// The stub reports the code it issued, which is read back to pass verification.
		String code = stub("/stub/verify-code?type=register&mobile=" + m_phone).getString("code");
		assertEquals(0, FCLoginBiz.checkVerifyCode(m_phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
		assertEquals(0, FCLoginBiz.register(m_phone, "abcd1234", "Ann", "女", null).mCode);
		assertEquals(0, FCLoginBiz.login(m_phone, "abcd1234").mCode);
		// Storing the user info and account makes MainActivity start logged in; the user id is
		// then read back from the tags for backend queries.
		FCLoginBiz.saveUsrInfo(app, FCLoginBiz.USER_INFO);
		FCLoginBiz.saveAccount(app, m_phone);
		m_userId = FCTagMgr.GetTagValue(app, FCTags.USER_ID);
		// no page history kept from an earlier test
		Framework.Quit();
		// The activity is built only after the page history is cleared.
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the boot image page has been replaced.
		waitFor(() -> !(top() instanceof BootImgPage));
	}

	@After
	public void tearDown() throws Exception
	{
		// answers still on their way are handled, then no page history or user is left for
		// later tests
		Thread.sleep(300);
		idle();
		Framework.Quit();
		FCTagMgr.clearAllUsrInfo(RuntimeEnvironment.getApplication());
		// the contacts database the unblocking opened belongs to this test's user
		java.lang.reflect.Field db = ContactsDbUtils.class.getDeclaredField("mContactsDbUtils");
		db.setAccessible(true);
		db.set(null, null);
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		// GETs the path from the stub host and parses the body as JSON; a network error or a body
		// that is not JSON throws.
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

	/** Waits until the backend holds value under key for the test user. */
	void waitHeld(String key, String value) throws Exception
	{
		// Any exception counts as "not yet", so a failed read is retried until the 30 s limit.
		waitFor(() -> {
			try
			{
				return value.equals(held().optString(key));
			}
			catch(Exception e)
			{
				return false;
			}
		});
	}

	static void idle()
	{
		// Runs tasks that are due now, without moving the looper clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its delayed posts) until cond holds; fails after 30 s. */
	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(true)
		{
			// Each round moves the clock on 100 ms, so postDelayed work fires: a 500 ms delayed
			// post runs within five rounds. Because of this, waitFor returns only after at least
			// one advance, even when cond already holds.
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
		// With no animation, the new page is at the top as soon as the looper has been idled.
		MyFramework.SITE_Open(m_activity, site, params, Framework.ANIM_NONE);
		idle();
		return MyFramework.GetTopPage();
	}

	/** The settings page opened and its settings shown, then its row rowId tapped: the page that opens. */
	IPage fromSettings(int rowId, Class<? extends IPage> page) throws Exception
	{
		open(SettingPageSite.class, null);
		// Seeing the nickname registered in setUp shows the page has loaded the user's info before
		// any row is tapped.
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		click(rowId);
		waitFor(() -> page.isInstance(top()));
		return top();
	}

	static IPage top()
	{
		return MyFramework.GetTopPage();
	}

	static <T extends View> T view(int id)
	{
		// The result is cast to T at the call site, so a wrong view type fails there with
		// ClassCastException.
		return top().findViewById(id);
	}

	static String text(int id)
	{
		return ((TextView)view(id)).getText().toString();
	}

	static void click(int id)
	{
		view(id).performClick();
		// Runs what the click handler posted before the caller checks anything.
		idle();
	}

	@Test
	public void settingPageShowsTheAccountAndSavesASwitch() throws Exception
	{
		// from the home page's contacts, as the app starts logged in
		assertTrue(top() instanceof HomePage);
		// The settings button is found in the activity's views, not through the top page.
		m_activity.findViewById(R.id.btn_toSettingPage).performClick();
		waitFor(() -> top() instanceof SettingPage);
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		assertEquals(m_phone, text(R.id.tv_page_setting_phone));
		CheckBox beauty = view(R.id.cb_page_setting_changeBeauty);
		// A new user starts with beautify on, so one click should store "0".
		assertTrue(beauty.isChecked());
		beauty.performClick();
		waitHeld("beautify", "0");
		click(R.id.btn_back);
		waitFor(() -> top() instanceof HomePage);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void faceAccountIsShownBesideItsLabel() throws Exception
	{
		// from the home page's contacts
		m_activity.findViewById(R.id.btn_toSettingPage).performClick();
		// Waits until the face account text is filled, so layout is final before positions are
		// measured; native graphics mode gives the text views real sizes.
		waitFor(() -> top() instanceof SettingPage && !text(R.id.tv_page_setting_faceid).isEmpty());
		// The row's first child is its label, compared with the value text beside it.
		View label = ((ViewGroup)view(R.id.rl_toSetFaceId)).getChildAt(0);
		assertFalse(Rect.intersects(onScreen(label), onScreen(view(R.id.tv_page_setting_faceid))));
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

	static void clickInDialog(int id)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		idle();
	}

	@Test
	public void nicknameAndFaceAccountRules() throws Exception
	{
		open(SettingPageSite.class, null);
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		// an empty nickname is not sent
		click(R.id.rl_toModifyNickName);
		waitFor(() -> top() instanceof SettingNickNamePage);
		((EditText)view(R.id.et_modify_nickname)).setText("  ");
		click(R.id.tv_modify_save);
		// There is no state change to wait for here, so a fixed pause and an idle give any answer
		// time to arrive before the checks that nothing changed.
		Thread.sleep(300);
		idle();
		assertTrue(top() instanceof SettingNickNamePage);
		assertEquals("Ann", held().getString("nickname"));
		// the backend refuses a nickname that changes nothing: the page says so and stays
		((EditText)view(R.id.et_modify_nickname)).setText("Ann");
		click(R.id.tv_modify_save);
		// Saving the same name gets this refusal from the backend, shown as a toast.
		waitFor(() -> "没有数据被更新".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top() instanceof SettingNickNamePage);
		top().onBack();
		waitFor(() -> top() instanceof SettingPage);

		// the face account: a wrong format stays on the page, one another user has is refused, a
		// good one is saved once
		String phone = "137" + String.format("%08d", ++s_phone % 100000000);
		FCLoginBiz.getRegisterVeriCode(phone, null);
		FCLoginBiz.checkVerifyCode(phone, stub("/stub/verify-code?type=register&mobile=" + phone).getString("code"), FCBizConfig.CHECK_CODE_REGISTER);
		FCRegisterInfo other = FCLoginBiz.register(phone, "abcd1234", "Zo", "女", null);
		// A one-element array lets the lambda store the answer; null means none has come yet.
		Boolean[] set = {null};
		FCAlbumBiz.modifyFaceAccount(m_activity, other.user_id, other.access_token, "zora", new Handler(Looper.getMainLooper()), info -> set[0] = info != null && info.mCode == 0);
		waitFor(() -> set[0] != null);
		assertTrue(set[0]);
		click(R.id.rl_toSetFaceId);
		waitFor(() -> top() instanceof SettingFaceAccountPage);
		((EditText)view(R.id.et_modify_nickname)).setText("ab1");
		click(R.id.tv_modify_save);
		assertTrue(top() instanceof SettingFaceAccountPage);
		((EditText)view(R.id.et_modify_nickname)).setText("zora");
		click(R.id.tv_modify_save);
		waitFor(() -> "存在同名简讯号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top() instanceof SettingFaceAccountPage);
		((EditText)view(R.id.et_modify_nickname)).setText("annie");
		click(R.id.tv_modify_save);
		waitFor(() -> top() instanceof SettingPage && "annie".equals(text(R.id.tv_page_setting_faceid)));
		assertEquals("annie", held().getString("face_account"));
		// Once a face account is set, the row's indicator icon is hidden.
		assertEquals(View.GONE, view(R.id.iv_setting_faceid).getVisibility());
	}

	@Test
	public void passwordIsChangedAndAWrongCurrentOneIsRefused() throws Exception
	{
		fromSettings(R.id.rl_toResetPasswordPage, SettingPwdPage.class);
		((EditText)view(R.id.et_current_pwd)).setText("abcd9999");
		((EditText)view(R.id.et_new1_pwd)).setText("efgh5678");
		((EditText)view(R.id.et_new2_pwd)).setText("efgh5678");
		click(R.id.tv_modify_save);
		waitFor(() -> "旧密码错误".equals(text(R.id.tv_modify_error_tip)));
		// The refusal leaves the password stored at the backend unchanged.
		assertEquals("abcd1234", stub("/stub/user?mobile=" + m_phone).getString("password"));

		((EditText)view(R.id.et_current_pwd)).setText("abcd1234");
		click(R.id.tv_modify_save);
		// A successful change logs the user out, which clears USER_ID.
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID) == null);
		assertEquals("efgh5678", stub("/stub/user?mobile=" + m_phone).getString("password"));
	}

	@Test
	public void statusIsAddedChosenAndRefused() throws Exception
	{
		fromSettings(R.id.rl_toStateSetPage, StatusPage.class);
		// A new user has four preset statuses.
		waitFor(() -> ((AbsListView)view(R.id.list_state)).getCount() == 4);
		click(R.id.rlayout_toAddStatusPage);
		waitFor(() -> top() instanceof AddStatusPage);
		// a status must start with a letter, and hold at most 20 characters
		((EditText)view(R.id.et_inputStatus)).setText("9点上班");
		assertEquals("", text(R.id.et_inputStatus));
		((EditText)view(R.id.et_inputStatus)).setText("abcdefghijklmnopqrstu");
		click(R.id.tv_saveStatus);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("字符限制在20个以内", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_destroy_tip)).getText().toString());
		clickInDialog(R.id.btn_msg_i_know);
		((EditText)view(R.id.et_inputStatus)).setText("在家");
		click(R.id.tv_saveStatus);
		waitHeld("status", "在家");
		// The saved status joins the list, taking the count from 4 to 5.
		waitFor(() -> top() instanceof StatusPage && ((AbsListView)view(R.id.list_state)).getCount() == 5);

		// choosing another one from the list makes it the current status
		AbsListView list = view(R.id.list_state);
		// The new status takes position 0, so position 1 is the first preset.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitHeld("status", "有空");
	}

	@Test
	public void birthdayIsPickedOnTheWheelsAndSaved() throws Exception
	{
		open(SettingPageSite.class, null);
		waitFor(() -> "Ann".equals(text(R.id.tv_page_setting_username)));
		click(R.id.rl_toBirthdaySet);
		waitFor(() -> top() instanceof BirthdaySetPage);
		// A new user may change the birthday three times; after this save the stored count is "2".
		assertEquals("生日信息还可修改3次", text(R.id.tv_editable));
		click(R.id.rl_showBirthdaySet);
		PopupWindow popup = shadowOf(m_activity.getApplication()).getLatestPopupWindow();
		WheelDatePicker picker = popup.getContentView().findViewById(R.id.wpicker_birthday);
		// drag the year wheel down by two rows: two years earlier than this one
		View years = picker.getChildAt(0);
		drag(years, 2);
		Calendar c = Calendar.getInstance();
		// The expected date is this year minus two, in this month, with the day capped at that
		// month's length. For example, on 29 February of a leap year, two years earlier February
		// has 28 days, so the day is 28.
		int y = c.get(Calendar.YEAR) - 2;
		int m = c.get(Calendar.MONTH) + 1;
		Calendar first = Calendar.getInstance();
		// clear() drops the time fields, so getActualMaximum reads only the month set on the next
		// line.
		first.clear();
		first.set(y, m - 1, 1);
		int d = Math.min(c.get(Calendar.DAY_OF_MONTH), first.getActualMaximum(Calendar.DAY_OF_MONTH));
		String birthday = y + "年" + m + "月" + d + "日";
		assertEquals(birthday, text(R.id.tv_showBirthday));
		// Closes the picker before the save button is tapped.
		popup.dismiss();
		click(R.id.tv_saveBirthday);
		waitHeld("birthday", birthday);
		waitFor(() -> top() instanceof SettingPage && birthday.equals(text(R.id.tv_showBirthday)));
		assertEquals("2", FCTagMgr.GetTagValue(m_activity, FCTags.BIRTH_EDITABLE));
	}

	/** Waits until a settings save has come back (its worker raises the change flag), then runs its callback. */
	void waitSaved() throws Exception
	{
		// A save's worker sets SET_DATA_CHANG to "1"; the pause and idle let its callback run, and
		// resetting the flag to "0" makes the next waitSaved wait for a new save.
		waitFor(() -> "1".equals(FCTagMgr.GetTagValue(m_activity, FCTags.SET_DATA_CHANG)));
		Thread.sleep(200);
		idle();
		FCTagMgr.SetTagValue(m_activity, FCTags.SET_DATA_CHANG, "0");
	}

	@Test
	public void birthdayWishIsSwitchedOffAndTheAlbumLockStays() throws Exception
	{
		// the album locked with its code, the wish on
		FCTagMgr.SetTagValue(m_activity, FCTags.ALBUM_LOCK, "1");
		FCTagMgr.SetTagValue(m_activity, FCTags.ALBUM_CODE, "1234");
		FCTagMgr.SetTagValue(m_activity, FCTags.BIRTH_BLESS, "1");
		FCTagMgr.SetTagValue(m_activity, FCTags.SET_DATA_CHANG, "0");
		open(BirthdaySetPageSite.class, null);
		CheckBox wish = view(R.id.cb_isOpenBirthdayWish);
		assertTrue(wish.isChecked());
		// the page sends the switch as it shows it
		waitHeld("birth_bless", "1");
		waitSaved();
		wish.performClick();
		waitHeld("birth_bless", "0");
		waitSaved();
		assertEquals("0", FCTagMgr.GetTagValue(m_activity, FCTags.BIRTH_BLESS));
		// The birthday save must leave the album lock and code as they were.
		assertEquals("1", FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_LOCK));
		assertEquals("1234", FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_CODE));
	}

	/** Drags a wheel down by rows rows (up for a negative count). */
	static void drag(View wheel, int rows)
	{
		// a row is twice the wheel's text size (20sp)
		float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, wheel.getResources().getDisplayMetrics());
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y=100, then move and up at the same end point; y grows downward, so a positive
		// count drags down.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + rows * row, 0));
		idle();
	}

	@Test
	public void messagePermission() throws Exception
	{
		fromSettings(R.id.rl_toSetMsgAllowPage, SetMsgAllowPage.class);
		// The first row stores "friend" and the zeroth stores "all"; the check mark moves to the
		// chosen row.
		click(R.id.rl_msgallow1);
		waitHeld("msg_allow", "friend");
		waitFor(() -> view(R.id.iv_isShow1).getVisibility() == View.VISIBLE && view(R.id.iv_isShow0).getVisibility() == View.GONE);
		click(R.id.rl_msgallow0);
		waitHeld("msg_allow", "all");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumCodeShowsAllFourDots() throws Exception
	{
		fromSettings(R.id.rl_toSetAblum, AlbumSetPage.class);
		((CheckBox)view(R.id.cb_isOpenBirthdayWish)).performClick();
		waitFor(() -> top() instanceof AlbumCreatePWPage);
		// two dots filled, two empty
		enterCode("12");
		Rect first = onScreen(view(R.id.iv_pwd_1));
		for(int id : new int[] {R.id.iv_pwd_2, R.id.iv_pwd_3, R.id.iv_pwd_4})
		{
			Rect dot = onScreen(view(id));
			assertEquals(first.width(), dot.width());
			assertEquals(first.height(), dot.height());
			// Each later dot matches the first dot's size, lies to its right and ends inside the
			// window's width.
			assertTrue(dot.left > first.left && dot.right <= m_activity.getWindow().getDecorView().getWidth());
		}
	}

	@Test
	public void albumPasswordIsCreatedChangedWithTheOldOneAndSwitchedOff() throws Exception
	{
		fromSettings(R.id.rl_toSetAblum, AlbumSetPage.class);
		((CheckBox)view(R.id.cb_isOpenBirthdayWish)).performClick();
		idle();
		waitFor(() -> top() instanceof AlbumCreatePWPage);
		enterCode("1234");
		waitFor(() -> top() instanceof AlbumConfirmPWPage);
		assertEquals("1234", text(R.id.tv_myAlbumPassword));
		((CheckBox)view(R.id.cb_isKnows)).setChecked(true);
		click(R.id.btn_enter);
		waitHeld("album_code", "1234");
		waitHeld("album_lock", "1");
		waitFor(() -> "1234".equals(FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_CODE)));

		// a new code only after the old one
		open(AlbumSetPageSite.class, null);
		assertTrue(((CheckBox)view(R.id.cb_isOpenBirthdayWish)).isChecked());
		click(R.id.rl_toAlbumPassword);
		waitFor(() -> top() instanceof AlbumOldPasswordPage);
		// A wrong old code keeps the old-code page.
		enterCode("4321");
		assertTrue(top() instanceof AlbumOldPasswordPage);
		enterCode("1234");
		waitFor(() -> top() instanceof AlbumCreatePWPage);
		enterCode("5678");
		waitFor(() -> top() instanceof AlbumConfirmPWPage);
		((CheckBox)view(R.id.cb_isKnows)).setChecked(true);
		click(R.id.btn_enter);
		waitHeld("album_code", "5678");
		waitFor(() -> "5678".equals(FCTagMgr.GetTagValue(m_activity, FCTags.ALBUM_CODE)));

		// switching the lock off asks for the code
		open(AlbumSetPageSite.class, null);
		((CheckBox)view(R.id.cb_isOpenBirthdayWish)).performClick();
		idle();
		waitFor(() -> top() instanceof AlbumSetVerifyPage);
		// Turning the lock off asks for the current code, so the replaced one is refused with a
		// toast.
		enterCode("1234");
		assertTrue(top() instanceof AlbumSetVerifyPage);
		assertEquals("密码错误,请重新输入", ShadowToast.getTextOfLatestToast());
		enterCode("5678");
		waitHeld("album_lock", "0");
	}

	/** Four digits on the page's code pad. */
	static void enterCode(String digits)
	{
		// Passes each character to the pad's click handler with a null view; the page reacts only
		// once it has as many digits as it needs, so a shorter string leaves the entry
		// part-filled.
		AlbumCodeView pad = view(R.id.album_code_view);
		for(char d : digits.toCharArray())
		{
			pad.onPasswordViewClick(null, String.valueOf(d));
		}
		idle();
	}

	@Test
	public void medalIsWornAndAnUnlitOneIsRefused() throws Exception
	{
		fromSettings(R.id.rl_toMedalPage, MedalPage.class);
		AbsListView grid = view(R.id.gv_showMedals);
		// Three medals, and the "no medal" text shows because none is worn.
		waitFor(() -> grid.getCount() == 3);
		assertEquals(View.VISIBLE, view(R.id.tv_noMedal).getVisibility());
		// Position 1 is not lit, so tapping it sends nothing and the stored medal stays empty.
		grid.performItemClick(null, 1, 1);
		idle();
		assertEquals("", held().getString("medal"));
		// Position 0 is lit; tapping it brings up a confirm dialog, and confirming stores medal
		// "1".
		grid.performItemClick(null, 0, 0);
		idle();
		clickInDialog(R.id.btn_enter);
		waitHeld("medal", "1");
		waitFor(() -> view(R.id.tv_noMedal).getVisibility() == View.GONE);
		// the medal shown is taken off from its corner
		click(R.id.iv_cancelMedal);
		clickInDialog(R.id.btn_enter);
		waitHeld("medal", "");
		waitFor(() -> view(R.id.tv_noMedal).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewMedalAsksForARatingThatLeadsToSuggestions() throws Exception
	{
		open(SettingPageSite.class, null);
		assertEquals(View.GONE, view(R.id.rl_dissatisfied).getVisibility());
		click(R.id.rl_toMedalPage);
		waitFor(() -> top() instanceof MedalPage && ((AbsListView)view(R.id.gv_showMedals)).getCount() == 3);
		// the medal lit since the last visit
		assertEquals("1", FCTagMgr.GetTagValue(m_activity, "HasNemMedal"));
		click(R.id.btn_back);
		waitFor(() -> top() instanceof SettingPage);
		// Back on the settings page, the new medal brings up the rating row, and tapping its
		// button hides it and opens a popup.
		assertEquals(View.VISIBLE, view(R.id.rl_dissatisfied).getVisibility());
		click(R.id.btn_dissatisfied);
		assertEquals(View.GONE, view(R.id.rl_dissatisfied).getVisibility());
		shadowOf(m_activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_toSuggestPage).performClick();
		waitFor(() -> top() instanceof SuggestPage);
	}

	/**
	 * The partner world page, once it has shown the backend's partner setting (off: the icon row
	 * goes), not only stored it, so that no late answer unticks the switch after a click.
	 */
	void openPartnerWorld() throws Exception
	{
		fromSettings(R.id.rl_toPartnerSet, SettingPartnerWorldPage.class);
		// The backend's partner setting is off, so the hidden icon row shows the answer has been
		// applied, not only stored.
		waitFor(() -> view(R.id.ll_partnerIconSet).getVisibility() == View.GONE);
	}

	@Test
	public void partnerWorldIsSwitchedOn() throws Exception
	{
		// the partner icon the user set earlier
		FCTagMgr.SetTagValue(m_activity, FCTags.PARTNER_AVATA, "http://api.facechat.example/medal/1_icon.png");
		openPartnerWorld();
		CheckBox on = view(R.id.cb_isOpenPartnerFuncation);
		assertTrue(!on.isChecked());
		on.performClick();
		waitHeld("partner_switch", "1");
		// the page reads the partner setting again
		waitFor(() -> "1".equals(FCTagMgr.GetTagValue(m_activity, FCTags.PARTNER_SWITCH)));
		assertEquals(View.VISIBLE, view(R.id.ll_partnerIconSet).getVisibility());
	}

	@Test
	public void partnerWorldOpensWithoutSwitchingItOn() throws Exception
	{
		// on when the page was last shown, off at the backend since
		FCTagMgr.SetTagValue(m_activity, FCTags.PARTNER_SWITCH, "1");
		openPartnerWorld();
		Thread.sleep(300);
		idle();
		assertEquals("0", held().getString("partner_switch"));
		assertFalse(((CheckBox)view(R.id.cb_isOpenPartnerFuncation)).isChecked());
	}

	@Test
	public void partnerOfflineNoticeIsSwitchedOn() throws Exception
	{
		openPartnerWorld();
		CheckBox notify = view(R.id.cb_isOpenPartnerNotify);
		assertTrue(!notify.isChecked());
		notify.performClick();
		waitHeld("take_offline", "1");
		waitFor(() -> "1".equals(FCTagMgr.GetTagValue(m_activity, FCTags.PARTNER_TAKE_OFFLINE)));
		assertTrue(notify.isChecked());
	}

	@Test
	public void messagesFromContactsOnlySwitchThePartnerWorldOff() throws Exception
	{
		openPartnerWorld();
		((CheckBox)view(R.id.cb_isOpenPartnerFuncation)).performClick();
		waitFor(() -> "1".equals(FCTagMgr.GetTagValue(m_activity, FCTags.PARTNER_SWITCH)));
		open(SetMsgAllowPageSite.class, null);
		click(R.id.rl_msgallow1);
		// asked first, as the partner world takes messages from everyone
		assertEquals("all", held().getString("msg_allow"));
		clickInDialog(R.id.btn_continue);
		waitHeld("msg_allow", "friend");
		// Confirming switches the partner world off at the backend as well as locally.
		assertEquals("0", held().getString("partner_switch"));
		waitFor(() -> view(R.id.iv_isShow1).getVisibility() == View.VISIBLE);
		assertEquals("0", FCTagMgr.GetTagValue(m_activity, FCTags.PARTNER_SWITCH));
	}

	@Test
	public void suggestionIsSentAndThanked() throws Exception
	{
		open(SettingPageSite.class, null);
		click(R.id.rl_toSuggestPage);
		waitFor(() -> top() instanceof SuggestPage);
		((EditText)view(R.id.et_inputSuggest)).setText("more stickers");
		click(R.id.tv_Submit);
		waitFor(() -> top() instanceof SettingPage);
		click(R.id.rl_toThankPage);
		waitFor(() -> top() instanceof ThanksListPage);
		// The content view appears only once the list has loaded.
		waitFor(() -> top().findViewById(R.id.tv_content) != null);
		assertTrue(text(R.id.tv_content).endsWith("more stickers"));
		// the day it was taken, as a reader reads it
		assertTrue(text(R.id.tv_time), text(R.id.tv_time).matches("</采纳时间>\\d{4}-\\d{2}-\\d{2}"));
		// one thanks is a list, not the empty one
		assertEquals(View.GONE, view(R.id.rl_thanksNull).getVisibility());
		assertTrue(view(R.id.tv_thanksToUser).isShown());
	}

	/** count suggestions sent one after another as the suggest page sends them; the last is thanked first. */
	void suggest(String text, int count) throws Exception
	{
		for(int i = 0; i < count; i++)
		{
			// Each call waits for its own callback before the next, so the backend receives the
			// texts in order of i; the counter sits in an array so the lambda can change it.
			int[] done = {0};
			SettingBiz.suggest(m_activity, text + i, new Handler(Looper.getMainLooper()), info -> done[0]++);
			waitFor(() -> done[0] == 1);
		}
	}

	/** The list dragged up from near its bottom and let go, as a finger loads the next page. */
	static void pullUp(PullToRefreshListView pull)
	{
		// Starts 10 px above the bottom and moves up 4 × 150 = 600 px.
		drag(pull, pull.getHeight() - 10, -150);
	}

	/** The list dragged down from its top and let go, as a finger refreshes it. */
	static void pullDown(PullToRefreshListView pull)
	{
		// Starts 10 px from the top and moves down 600 px.
		drag(pull, 10, 150);
	}

	/** A finger put down at y, moved four steps of dy and lifted. */
	static void drag(PullToRefreshListView pull, float y, float dy)
	{
		// Moves happen every 20 ms across the list's middle, and the finger lifts at t+100 on the
		// last point.
		float x = pull.getWidth() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for(int i = 1; i <= 4; i++)
		{
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 4 * dy, 0));
		idle();
	}

	/** The thanks page opened on a full first page (newest first) and scrolled to its end. */
	PullToRefreshListView thanksScrolledToTheEnd() throws Exception
	{
		open(ThanksListPageSite.class, null);
		PullToRefreshListView pull = view(R.id.lList_thanks);
		// A full first page holds 10 rows; selecting row 9 brings the list's end into view, so a
		// pull-up asks for the next page.
		waitFor(() -> pull.getRefreshableView().getCount() == 10);
		pull.getRefreshableView().setSelection(9);
		idle();
		return pull;
	}

	@Test
	public void aFailedNextPageOfThanksIsLoadedAgain() throws Exception
	{
		// Newest first, the first page holds texts 19 to 10 and the next page 9 to 0, so position
		// 10 must hold "… 9" once the second page loads.
		suggest("again " + m_phone + " ", 20);
		PullToRefreshListView pull = thanksScrolledToTheEnd();
		// the next page is asked for with no network, then again with it
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network info the request fails; the original info is put back before the
		// second pull.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp(pull);
		waitFor(() -> !pull.isRefreshing());
		shadowOf(cm).setActiveNetworkInfo(network);
		pullUp(pull);
		waitFor(() -> pull.getRefreshableView().getCount() > 10);
		assertEquals("again " + m_phone + " 9", ((ThanksListInfo.DataBean.ResultBean)pull.getRefreshableView().getItemAtPosition(10)).getThanks_content());
	}

	@Test
	public void aFailedRefreshOfThanksKeepsTheFirstPageBeforeTheNext() throws Exception
	{
		suggest("kept " + m_phone + " ", 20);
		open(ThanksListPageSite.class, null);
		PullToRefreshListView pull = view(R.id.lList_thanks);
		waitFor(() -> pull.getRefreshableView().getCount() == 10);
		// the list is refreshed with no network, then the next page is asked for with it
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pullDown(pull);
		// The refresh starts at once on release.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		shadowOf(cm).setActiveNetworkInfo(network);
		pull.getRefreshableView().setSelection(9);
		idle();
		pullUp(pull);
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		// The failed refresh kept the first ten rows, and the next page added ten more: "19" at
		// position 0, "9" at position 10.
		assertEquals(20, pull.getRefreshableView().getCount());
		assertEquals("kept " + m_phone + " 19", ((ThanksListInfo.DataBean.ResultBean)pull.getRefreshableView().getItemAtPosition(0)).getThanks_content());
		assertEquals("kept " + m_phone + " 9", ((ThanksListInfo.DataBean.ResultBean)pull.getRefreshableView().getItemAtPosition(10)).getThanks_content());
	}

	@Test
	public void aRefusedNextPageOfThanksKeepsTheList() throws Exception
	{
		suggest("refused " + m_phone + " ", 10);
		PullToRefreshListView pull = thanksScrolledToTheEnd();
		// the next page is refused with a status and no result, as the suggest call refuses an
		// empty suggestion
		java.lang.reflect.Field api = FCBizConfig.class.getDeclaredField("mThanksListApi");
		api.setAccessible(true);
		Object thanks = api.get(FCBizConfig.getInstance());
		api.set(FCBizConfig.getInstance(), FCBizConfig.getInstance().getmSuggestApi());
		try
		{
			pullUp(pull);
			waitFor(() -> !pull.isRefreshing());
		}
		finally
		{
			api.set(FCBizConfig.getInstance(), thanks);
		}
		// The refused page leaves the ten rows and the thanks text in place.
		assertEquals(10, pull.getRefreshableView().getCount());
		assertTrue(view(R.id.tv_thanksToUser).isShown());
	}

	@Test
	public void aboutUsOpensTheProtocol() throws Exception
	{
		m_activity.findViewById(R.id.btn_toSettingPage).performClick();
		waitFor(() -> top() instanceof SettingPage);
		click(R.id.rl_about_us);
		waitFor(() -> top() instanceof AboutUsPage);
		click(R.id.tv_toProtocol);
		waitFor(() -> top() instanceof WebViewPage);
		// The URL the page's web view was last told to load.
		String url = shadowOf(((WebViewPage)top()).m_webView).getLastLoadedUrl();
		assertEquals("http://app.example/index.php?r=Index/FaceChatProtocol", url);
		// the address answers the agreement as a web page
		HttpURLConnection page = (HttpURLConnection)new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertEquals("text/html; charset=utf-8", page.getContentType());
		try(InputStream in = page.getInputStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>面聊用户协议</title>"));
		}
		top().onBack();
		waitFor(() -> top() instanceof AboutUsPage);
	}

	@Test
	public void aFailedImageLeavesTheWebPageShown() throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", "http://app.example/index.php?r=Index/FaceChatProtocol");
		WebView web = ((WebViewPage)open(WebViewPageSite.class, params)).m_webView;
		// an image on the page fails to load (a request not for the main frame)
		WebResourceRequest image = (WebResourceRequest)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
		shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
		// No error page was loaded in place of the page.
		assertEquals("http://app.example/index.php?r=Index/FaceChatProtocol", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void newerAppVersionIsShown() throws Exception
	{
		// The stub announces version 9.0.0; finally clears it so other tests see no update.
		stub("/stub/app-version?version=9.0.0");
		try
		{
			open(SettingPageSite.class, null);
			waitFor(() -> view(R.id.rl_update).getVisibility() == View.VISIBLE);
			assertTrue(text(R.id.tv_updateVersion).contains("9.0.0"));
			// the same version is not shown again
			top().onBack();
			open(SettingPageSite.class, null);
			// On the second visit the version still appears in the update text, but the banner
			// stays hidden.
			waitFor(() -> text(R.id.tv_updateContent).contains("9.0.0"));
			assertEquals(View.GONE, view(R.id.rl_update).getVisibility());
		}
		finally
		{
			stub("/stub/app-version?version=");
		}
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		m_activity.findViewById(R.id.btn_toSettingPage).performClick();
		waitFor(() -> top() instanceof SettingPage);
		click(R.id.rl_exitAccount);
		// the dialog asks about leaving, not about a video chat
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", ((TextView)dialog.findViewById(R.id.tv_question)).getText().toString());
		// with no nickname set, its place takes no room
		assertEquals(0, dialog.findViewById(R.id.tv_title).getWidth());
		assertEquals("退出", ((TextView)dialog.findViewById(R.id.btn_enter)).getText().toString());
		clickInDialog(R.id.btn_enter);
		waitFor(() -> top() instanceof StartPage);
		// Logging out removes the stored access token.
		assertEquals(null, FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN));
	}

	@Test
	public void administrationPageOpensAndGoesBack() throws Exception
	{
		assertTrue(open(AministrationPageSite.class, null) instanceof AministrationPage);
		click(R.id.btn_back);
		waitFor(() -> top() instanceof HomePage);
	}

	@Test
	public void albumPasswordTimeIsSetAndTheAlbumRestoredOnlyWithTheLoginPassword() throws Exception
	{
		open(AlbumPasswordLimitPageSite.class, null);
		// The third row stores "30min" and moves the check mark to it.
		click(R.id.rl_time2);
		waitHeld("album_code_time", "30min");
		waitFor(() -> view(R.id.iv_time2).getVisibility() == View.VISIBLE && view(R.id.iv_time0).getVisibility() == View.GONE);

		open(AlbumSetPageSite.class, null);
		click(R.id.rl_toReduction);
		PopupWindow popup = shadowOf(m_activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_resetAlbumPassword).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.ev_passwordInput)).setText("abcd9999");
		clickInDialog(R.id.btn_resetAlbumPasswprd);
		Thread.sleep(500);
		idle();
		assertEquals("30min", held().getString("album_code_time"));
		((EditText)dialog.findViewById(R.id.ev_passwordInput)).setText("abcd1234");
		clickInDialog(R.id.btn_resetAlbumPasswprd);
		// The right password restores the album: the time goes back to "default" and the lock is
		// off.
		waitHeld("album_code_time", "default");
		assertEquals("0", held().getString("album_lock"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception
	{
		fromSettings(R.id.rl_toResetPasswordPage, SettingPwdPage.class);
		click(R.id.iv_question);
		waitFor(() -> top() instanceof SettingForgetPwdPage);
		// only the number of the logged-in account is taken
		((EditText)view(R.id.et_phoneNum)).setText("13900000000");
		click(R.id.tv_modify_save);
		assertEquals("输入的手机号与登录的不一致", text(R.id.tv_modify_error_tip));
		((EditText)view(R.id.et_phoneNum)).setText(m_phone);
		click(R.id.tv_modify_save);
		waitFor(() -> top() instanceof SettingVerifyForgetPwdPage);
		String code = stub("/stub/verify-code?type=find&mobile=" + m_phone).getString("code");
		// a wrong code is refused by the backend
		((EditText)view(R.id.et_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
		click(R.id.tv_modify_save);
		waitFor(() -> "输入验证码有误".equals(text(R.id.tv_modify_error_tip)));
		assertTrue(top() instanceof SettingVerifyForgetPwdPage);
		((EditText)view(R.id.et_verify_code)).setText(code);
		click(R.id.tv_modify_save);
		waitFor(() -> top() instanceof SettingFinishResetPwdPage);
		// two different new passwords are not sent
		((EditText)view(R.id.et_new1_pwd)).setText("newpass99");
		((EditText)view(R.id.et_new2_pwd)).setText("newpass98");
		click(R.id.tv_modify_save);
		assertEquals("两次密码不一致", text(R.id.tv_modify_error_tip));
		((EditText)view(R.id.et_new2_pwd)).setText("newpass99");
		click(R.id.tv_modify_save);
		// Finishing the reset logs the user out.
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID) == null);
		assertEquals("newpass99", stub("/stub/user?mobile=" + m_phone).getString("password"));
	}

	@Test
	public void ownStatusesAreDeletedTogether() throws Exception
	{
		open(StatusPageSite.class, null);
		waitFor(() -> ((AbsListView)view(R.id.list_state)).getCount() == 4);
		click(R.id.rlayout_toAddStatusPage);
		((EditText)view(R.id.et_inputStatus)).setText("在家");
		click(R.id.tv_saveStatus);
		waitFor(() -> top() instanceof StatusPage && ((AbsListView)view(R.id.list_state)).getCount() == 5);
		click(R.id.tv_toStateEdit);
		waitFor(() -> top() instanceof EditStatusPage && view(R.id.btn_deleteAll).getVisibility() == View.VISIBLE);
		click(R.id.btn_deleteAll);
		shadowOf(m_activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_deleteStatus).performClick();
		waitFor(() -> view(R.id.btn_deleteAll).getVisibility() == View.GONE);
		// Deleting everything removes only the user's own status: the four presets remain, and the
		// current status falls back to the first preset.
		assertEquals(4, held().getInt("statuses"));
		assertEquals("有空", held().getString("status"));
	}

	@Test
	public void ownStatusIsMovedDownByItsHandle() throws Exception
	{
		open(StatusPageSite.class, null);
		waitFor(() -> ((AbsListView)view(R.id.list_state)).getCount() == 4);
		click(R.id.rlayout_toAddStatusPage);
		((EditText)view(R.id.et_inputStatus)).setText("在家");
		click(R.id.tv_saveStatus);
		waitFor(() -> top() instanceof StatusPage && ((AbsListView)view(R.id.list_state)).getCount() == 5);
		// The new status is placed first.
		assertEquals("在家,有空,忙碌,上课中,睡觉中", held().getString("status_order"));
		click(R.id.tv_toStateEdit);
		waitFor(() -> top() instanceof EditStatusPage);
		RecyclerView list = view(R.id.recycler_view);
		waitFor(() -> list.getChildCount() == 5);
		// the first row's handle held and dragged down by a row and a third
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		View handle = row.findViewById(R.id.iv_isShow);
		int[] at = new int[2];
		int[] origin = new int[2];
		handle.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// The handle's centre in the list's coordinates, as dispatchTouchEvent on the list
		// expects: the difference of the window positions plus half the handle's size.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		// Four steps of a third of a row move the finger 4/3 of a row; with a 90 px row that is 30
		// px steps and 120 px in all.
		float step = row.getHeight() / 3f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for(int i = 1; i <= 4; i++)
		{
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			// Idling after each move lets the drag helper handle the moves one at a time.
			idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + step * 4, 0));
		idle();
		waitFor(() -> {
			try
			{
				// The first two entries swap places.
				return "有空,在家,忙碌,上课中,睡觉中".equals(held().getString("status_order"));
			}
			catch(Exception e)
			{
				return false;
			}
		});
	}

	/** A tap as the page's touch listeners take it. */
	static void tap(int id)
	{
		View v = view(id);
		long t = android.os.SystemClock.uptimeMillis();
		// Down and up at (1,1) inside the view, so touch listeners receive the tap, which
		// performClick would bypass.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void partnerIconIsRecordedAndUploaded() throws Exception
	{
		FCTagMgr.SetTagValue(m_activity, FCTags.PARTNER_AVATA, "http://api.facechat.example/medal/1_icon.png");
		openPartnerWorld();
		click(R.id.rl_toPartnerIconSet);
		waitFor(() -> top() instanceof SettingPartnerIconSetPage);
		// Waits a second of real time, then runs pending posts, before the record button is
		// touched.
		Thread.sleep(1000);
		idle();
		tap(R.id.iv_record_gif);
		// the frames the renderer reads back while recording (GL doesn't run here): 200 x 266
		SettingPartnerIconSetPage page = (SettingPartnerIconSetPage)top();
		// Four frames of 200 × 266 = 53,200 pixels go straight to the page's capture listener.
		// Each frame is filled with one value that grows by 0x1100 per frame, so no two frames
		// match. rewind() puts the position back to 0, so the listener reads the whole buffer.
		for(int i = 0; i < 4; i++)
		{
			IntBuffer frame = IntBuffer.allocate(200 * 266);
			for(int p = 0; p < 200 * 266; p++) frame.put(0xFF3366CC + i * 0x1100);
			frame.rewind();
			page.mOnCaptureFrameListener.onCaptureFrame(true, frame, 200, 266);
			idle();
		}
		// The select row appears once recording has ended.
		waitFor(() -> view(R.id.rl_select).getVisibility() == View.VISIBLE);
		tap(R.id.iv_save_gif);
		waitFor(() -> {
			try
			{
				// The icon counts as uploaded once the backend holds a non-empty value.
				return held().getString("partner_avata").length() > 0;
			}
			catch(Exception e)
			{
				return false;
			}
		});
	}

	@Test
	public void blockedUserIsListedAndUnblocked() throws Exception
	{
		// another user, whom this one blocks
		String phone = "137" + String.format("%08d", ++s_phone % 100000000);
		FCLoginBiz.getRegisterVeriCode(phone, null);
		FCLoginBiz.checkVerifyCode(phone, stub("/stub/verify-code?type=register&mobile=" + phone).getString("code"), FCBizConfig.CHECK_CODE_REGISTER);
		String other = FCLoginBiz.register(phone, "abcd1234", "Bo", "男", null).user_id;
		// the IM token, as RequestIMTokenService fetches and keeps it after the login
		Constant.mqttAuth = FCIMBiz.IMEntryToStr(FCIMBiz.getImToken(m_activity, m_userId, FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN)));
		Boolean[] blocked = {null};
		FCFriengBiz.shieldFriend(m_activity, m_userId, other, "client", new Handler(Looper.getMainLooper()), ok -> blocked[0] = ok);
		waitFor(() -> blocked[0] != null);
		assertTrue(blocked[0]);

		fromSettings(R.id.rl_toBlacklistPage, BlockedListPage.class);
		AbsListView list = view(R.id.list_blocked);
		waitFor(() -> list.getCount() == 1);
		assertEquals(View.GONE, view(R.id.pb_blocked_loading).getVisibility());
		// Binds row 0 straight from the adapter rather than from the list's children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bo", ((TextView)row.findViewById(R.id.tv_nickname)).getText().toString());
		row.findViewById(R.id.btn_removeShield).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		try(InputStream in = new URL("http://api.facechat.example/stub/im/shields?user_id=" + m_userId).openStream())
		{
			// The stub's block list for the user is an empty JSON array once the block is removed.
			assertEquals("[]", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		}
		Constant.mqttAuth = "";
	}

	@Test
	public void twoBlockedUsersAreUnblockedTogether() throws Exception
	{
		Constant.mqttAuth = FCIMBiz.IMEntryToStr(FCIMBiz.getImToken(m_activity, m_userId, FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN)));
		for(String nickname : new String[] {"Bo", "Cy"})
		{
			String phone = "137" + String.format("%08d", ++s_phone % 100000000);
			FCLoginBiz.getRegisterVeriCode(phone, null);
			FCLoginBiz.checkVerifyCode(phone, stub("/stub/verify-code?type=register&mobile=" + phone).getString("code"), FCBizConfig.CHECK_CODE_REGISTER);
			String other = FCLoginBiz.register(phone, "abcd1234", nickname, "男", null).user_id;
			Boolean[] blocked = {null};
			FCFriengBiz.shieldFriend(m_activity, m_userId, other, "client", new Handler(Looper.getMainLooper()), ok -> blocked[0] = ok);
			waitFor(() -> blocked[0] != null);
		}
		fromSettings(R.id.rl_toBlacklistPage, BlockedListPage.class);
		AbsListView list = view(R.id.list_blocked);
		waitFor(() -> list.getCount() == 2);
		// the second row as bound before the first went, as when both are tapped at once
		View second = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_removeShield).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		second.findViewById(R.id.btn_removeShield).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		Constant.mqttAuth = "";
	}
}
