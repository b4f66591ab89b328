/*
 * Drives the login pages end to end under Robolectric, starting from a MainActivity created fresh
 * before each test and talking to a stub backend started once for the class. Pages are opened
 * through the framework's SITE_Open. Text is typed and buttons clicked by view id, and progress is
 * judged by the simple class name of the top page, by the tip text or by toasts and dialogs. Two
 * waiting helpers interleave the main looper's virtual time with real sleeps, so network replies
 * from the stub can arrive while posted UI work keeps running. stub() calls the backend's control
 * paths to read the codes sent and the user records, and to set conditions such as an announced
 * version or an expired token.
 */
package cn.garmevio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.bootimg.site.BootImgPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.customView.TokenExpireDialog;
import cn.garmevio.login.customView.TokenExpireFragment;
import cn.garmevio.login.site.AssumeCameraPageSite;
import cn.garmevio.login.site.LoginPageSite;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/**
 * The login part's pages from the app's start (MainActivity) against the stub backend: boot (and
 * its update dialogs), boot guide, start page and its mode chooser, register by phone (the start
 * page's beta register), login, forgotten password, supplementing user info, the assume-camera
 * page, the token refresh and the token-expiry dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginPagesTest
{
	/**
	 * Seed for phone numbers, the current nanosecond count reduced to eight digits, so each run
	 * tends to use numbers not registered by earlier runs against the same backend.
	 */
	static int s_phone = (int)(System.nanoTime() % 100000000);
	/**
	 * Created by setUp before every test; pages, fragments and broadcasts all go through it.
	 */
	MainActivity m_activity;

	@BeforeClass
	public static void startBackend()
	{
		// Starts the stub backend once for the whole class; every test talks to it.
		Backend.ensureStarted();
	}

	@Before
	public void setUp()
	{
		// Builds the activity through its whole lifecycle, gives it 300 ms of idling to settle,
		// then resets the message utility's values.
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(300);
		MsgUtils.resetValue();
	}

	static String newPhone()
	{
		// Eleven-digit number: "139" plus the next seed value padded to eight digits, e.g. seed
		// 12345677 becomes 13912345678.
		return "139" + String.format("%08d", ++s_phone % 100000000);
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		// Reads one control path of the stub backend and parses the whole body as a JSON object;
		// the stream is closed by try-with-resources.
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String sentCode(String type, String phone) throws Exception
	{
		// Looks up the verification code the backend last sent to this number for the given
		// purpose ("register" or "find").
		return stub("/stub/verify-code?type=" + type + "&mobile=" + phone).getString("code");
	}

	/** A user made through the app's own register calls; sex may be empty. */
	static void makeUser(String phone, String pwd, String sex) throws Exception
	{
		// Registers through the login calls directly, not the pages: ask for a code, check the
		// code read back from the stub, then register as "Ann" and require result code 0.
		FCLoginBiz.getRegisterVeriCode(phone, null);
		FCLoginBiz.checkVerifyCode(phone, sentCode("register", phone), FCBizConfig.CHECK_CODE_REGISTER);
		assertEquals(0, FCLoginBiz.register(phone, pwd, "Ann", sex, null).mCode);
	}

	static void idle(long ms)
	{
		// The do-while always runs at least once; each pass moves the main looper 50 ms of virtual
		// time forward and then sleeps 10 ms of real time, until ms of real time have gone by.
		long end = System.currentTimeMillis() + ms;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(10);
		}
		while(System.currentTimeMillis() < end);
	}

	static void waitFor(String what, BooleanSupplier cond)
	{
		// Polls the condition for up to 30 s of real time, advancing the looper between polls; on
		// timeout the error names what was awaited and the current top page.
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + "; top page " + top());
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(20);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			// An interrupt is rethrown unchecked, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static IPage top()
	{
		return MyFramework.GetTopPage();
	}

	static void waitForTop(String simpleName)
	{
		// Matches by simple class name only, so the page classes need not be imported.
		waitFor(simpleName, () -> top() != null && top().getClass().getSimpleName().equals(simpleName));
	}

	IPage open(Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		// Opens the site with no animation and returns whatever page is on top after 100 ms of
		// idling.
		MyFramework.SITE_Open(m_activity, site, params, Framework.ANIM_NONE);
		idle(100);
		return top();
	}

	static void type(View root, int id, String text)
	{
		((TextView)root.findViewById(id)).setText(text);
	}

	static void click(View root, int id)
	{
		// Fails the test if the view has no click handler, then idles 50 ms so checks done on the
		// page itself show their tip before the next assertion.
		assertTrue(root.findViewById(id).performClick());
		idle(50);
	}

	static String tip(View page)
	{
		// The tip line every page in these tests uses for its messages.
		return ((TextView)page.findViewById(R.id.tv_tip_msg)).getText().toString();
	}

	DialogFragment fragment(String tag)
	{
		// Idles first so a dialog fragment just shown has been added before the lookup; returns
		// null if none has that tag.
		idle(50);
		return (DialogFragment)m_activity.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void bootLeadsToGuideThenStartThenHome()
	{
		// a fresh install: boot image, then the boot guide; its last page's button opens the start page
		FCSystemMgr.SetTagValue(m_activity, "app_first_install_open", "");
		// An empty first-install tag and an empty access token make the boot go through the guide.
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "");
		MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
		waitForTop("BootGuidePage");
		((ViewPager)top().findViewById(R.id.viewpager)).setCurrentItem(2, false);
		idle(100);
		click(top(), R.id.btn_ToRun);
		waitForTop("StartPage");
		// Finishing the guide stores "false", so the next boot goes straight to the start page.
		assertEquals("false", FCSystemMgr.GetTagValue(m_activity, "app_first_install_open"));

		// the guide was gone through: the start page
		MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
		waitForTop("StartPage");

		// a kept login goes home
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "token");
		FCTagMgr.SetTagValue(m_activity, FCTags.IS_USER_TOKEN_EXPIRE, "false");
		MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
		waitForTop("HomePage");
	}

	@Test
	public void bootShowsTheUpdatePromptOrTheSystemMessage() throws Exception
	{
		// A stored "false" skips the guide, so the boot moves on to the start page and the update
		// dialog opens over it.
		FCSystemMgr.SetTagValue(m_activity, "app_first_install_open", "false");
		FCTagMgr.SetTagValue(m_activity, FCTags.ACCESS_TOKEN, "");
		try
		{
			// a new version announced as a prompt: the update dialog over the page the boot moves on to
			stub("/stub/app-version?version=9.0.0&type=2");
			MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
			waitForTop("StartPage");
			// Both dialogs are told apart by a view only one of them has: the update-content
			// layout here, the details text below.
			waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llayout_updateContent) != null);
			android.app.Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update.isShowing());
			assertEquals("发现新版本V9.0.0", ((TextView)update.findViewById(R.id.tv_title)).getText().toString());
			update.dismiss();

			// announced as a system message: its title and first detail, closed by its button
			stub("/stub/app-version?version=9.0.0&type=3");
			MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
			waitFor("system message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_details) != null);
			android.app.Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本", ((TextView)notice.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("新版本 9.0.0", ((TextView)notice.findViewById(R.id.tv_details)).getText().toString());
			click(notice.getWindow().getDecorView(), R.id.btn_enter);
			assertTrue(!notice.isShowing());
			waitForTop("StartPage");
		}
		finally
		{
			// Clears the announced version even when an assertion fails, so later boots show
			// neither dialog.
			stub("/stub/app-version?version=");
		}
	}

	@Test
	public void fiveTapsOnTheIconChooseTheServer()
	{
		IPage start = open(StartPageSite.class, null);
		// Four taps must not open the chooser; the fifth does.
		for(int i = 0; i < 4; i++)
		{
			click(start, R.id.iv_booting_icon);
		}
		assertEquals(null, fragment("chose_model"));
		click(start, R.id.iv_booting_icon);
		DialogFragment chooser = fragment("chose_model");
		assertNotNull(chooser);
		((RadioButton)chooser.getDialog().findViewById(R.id.rb_beta)).setChecked(true);
		click(chooser.getDialog().getWindow().getDecorView(), R.id.btn_confirm);
		// Confirming beta stores the mode tag and switches the login API to the beta root.
		assertEquals("beta", FCSystemMgr.GetTagValue(m_activity, "app_model"));
		assertTrue(FCBizConfig.getInstance().getLoginApi().contains("/beta/public/index.php"));

		// the next launch keeps the choice, and its calls are answered under that root
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(FCBizConfig.getInstance().getLoginApi().contains("/beauty/facechat/api/beta/public/index.php"));
		// A new number was never registered, and the test expects code 10004 back from the beta
		// root.
		assertEquals(10004, FCLoginBiz.login(newPhone(), "abcd1234").mCode);
	}

	@Test
	public void registerByPhoneWithVerifyCode() throws Exception
	{
		String phone = newPhone();
		click(open(StartPageSite.class, null), R.id.register);
		waitForTop("BetaRegisterPage");
		IPage page = top();
		type(page, R.id.et_input_phoneNum, "1234");
		click(page, R.id.bt_nextStep);
		// Checks done on the page itself, like this ten-digit minimum, give their tip at once, so
		// a plain assertEquals follows the click; checks that need a server reply use waitFor.
		assertEquals("请输入正确的11位手机号", tip(page));
		type(page, R.id.et_input_phoneNum, phone);
		click(page, R.id.bt_nextStep);
		waitForTop("VerifyCodePage");

		IPage verify = top();
		click(verify, R.id.bt_confirm_check_code);
		assertEquals("请输入验证码", tip(verify));
		String code = sentCode("register", phone);
		// Types a code certain to differ from the one sent, so the wrong-code tip has to appear.
		type(verify, R.id.et_input_check_code, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.bt_confirm_check_code);
		waitFor("wrong code tip", () -> "输入验证码有误".equals(tip(verify)));
		// a new code may be asked for once the minute is up; it is the one that counts
		assertTrue(!verify.findViewById(R.id.tv_get_check_code).isEnabled());
		// The resend link stays disabled after a code is sent; moving the looper 61 s of virtual
		// time enables it again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		click(verify, R.id.tv_get_check_code);
		waitFor("code sent again", () -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read again after the resend, because the newly sent code is the one the test
		// types.
		code = sentCode("register", phone);
		type(verify, R.id.et_input_check_code, code);
		click(verify, R.id.bt_confirm_check_code);
		waitForTop("RegisterUsrInfoPage");

		// the user info step: nickname, sex, password
		IPage info = top();
		type(info, R.id.et_nickname, "Dee");
		type(info, R.id.et_login_pwd, "abcd1234");
		click(info, R.id.bt_register_finish);
		// Registration is refused while no sex is chosen, and then for a three-letter password,
		// before any request is made.
		assertEquals("请选择性别", tip(info));
		click(info, R.id.rl_set_user_sex);
		click(fragment("LoginSex").getDialog().getWindow().getDecorView(), R.id.tv_sex_female);
		type(info, R.id.et_login_pwd, "abc");
		click(info, R.id.bt_register_finish);
		assertEquals("密码长度不少于8位", tip(info));
		type(info, R.id.et_login_pwd, "abcd1234");
		click(info, R.id.bt_register_finish);
		waitForTop("CameraPage");

		// The stub's user record must hold the nickname and sex chosen on the page, and the app
		// must keep its user id and the phone as the account.
		JSONObject user = stub("/stub/user?mobile=" + phone);
		assertEquals("Dee", user.getString("nickname"));
		assertEquals("女", user.getString("sex"));
		assertEquals(user.getString("user_id"), FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID));
		assertEquals(phone, FCLoginBiz.getUsrAccount(m_activity));
	}

	@Test
	public void betaRegisterChecksTheInviteCode() throws Exception
	{
		String inviter = newPhone();
		// The inviter is made first so that its number is already registered and it has an invite
		// code to give.
		makeUser(inviter, "abcd1234", "男");
		String invite = stub("/stub/user?mobile=" + inviter).getString("invite_code");

		click(open(StartPageSite.class, null), R.id.register);
		waitForTop("BetaRegisterPage");
		IPage page = top();
		type(page, R.id.et_input_phoneNum, inviter);
		click(page, R.id.bt_nextStep);
		// Reusing the inviter's number must give the already-registered tip from the server.
		waitFor("registered tip", () -> "该手机号码已注册，请直接登录".equals(tip(page)));
		String phone = newPhone();
		type(page, R.id.et_input_phoneNum, phone);
		type(page, R.id.et_input_invite_code, "nobody");
		click(page, R.id.bt_nextStep);
		// "nobody" fails the format check on the page itself; a code of the right format that is
		// not the inviter's is refused only after a server reply.
		assertEquals("邀请号格式错误", tip(page));
		// Picks a well-formed code certain to differ from the real one.
		type(page, R.id.et_input_invite_code, invite.equals("zz0000") ? "zz0001" : "zz0000");
		click(page, R.id.bt_nextStep);
		waitFor("invite tip", () -> "请输入正确的邀请号".equals(tip(page)));
		type(page, R.id.et_input_invite_code, invite);
		click(page, R.id.bt_nextStep);
		waitForTop("VerifyCodePage");
		// Reaching the verify page with the real invite code must have sent a six-character
		// register code.
		assertEquals(6, sentCode("register", phone).length());
	}

	@Test
	public void loginOpensTheCamera() throws Exception
	{
		String phone = newPhone();
		makeUser(phone, "abcd1234", "男");
		IPage page = open(LoginPageSite.class, null);
		type(page, R.id.ev_loginpage_phone, phone);
		click(page, R.id.rl_login);
		// An empty password is caught on the page, while a wrong password and an unknown number
		// need the server, hence waitFor.
		assertEquals("请输入密码", tip(page));
		type(page, R.id.ev_loginpage_password, "abcd12345");
		click(page, R.id.rl_login);
		waitFor("wrong password tip", () -> "账号或密码错误".equals(tip(page)));
		type(page, R.id.ev_loginpage_phone, newPhone());
		click(page, R.id.rl_login);
		waitFor("unknown number tip", () -> "该手机号未注册，请先注册".equals(tip(page)));

		type(page, R.id.ev_loginpage_phone, phone);
		type(page, R.id.ev_loginpage_password, "abcd1234");
		click(page, R.id.rl_login);
		waitForTop("CameraPage");
		// After login the stored user id must match the server's, and the phone must be kept as
		// the account.
		assertEquals(stub("/stub/user?mobile=" + phone).getString("user_id"), FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID));
		assertEquals(phone, FCLoginBiz.getUsrAccount(m_activity));
	}

	@Test
	public void aKeptLoginWhoseTokenRanOutIsRefreshedAtTheNextStart() throws Exception
	{
		String phone = newPhone();
		makeUser(phone, "abcd1234", "男");
		IPage page = open(LoginPageSite.class, null);
		type(page, R.id.ev_loginpage_phone, phone);
		type(page, R.id.ev_loginpage_password, "abcd1234");
		click(page, R.id.rl_login);
		waitForTop("CameraPage");
		// Lets work after login run for 3 s before the token is read, so the token compared below
		// is the one in use.
		idle(3000);
		String token = FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN);
		// Marks this user's access token as run out on the stub.
		stub("/stub/expire-token?user_id=" + FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID));

		// home's first calls find the token run out, refresh it and keep the new one
		MyFramework.SITE_Open(m_activity, true, BootImgPageSite.class, null, Framework.ANIM_NONE);
		waitForTop("HomePage");
		// The next boot lands on the home page, and the stored token must change once its calls
		// find the old one run out.
		waitFor("new token", () -> !token.equals(FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN)));
		// the server takes the kept token
		JSONObject ask = new JSONObject().put("user_id", FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID))
				.put("access_token", FCTagMgr.GetTagValue(m_activity, FCTags.ACCESS_TOKEN)).put("user_ids", "0");
		FCBizConfig config = FCBizConfig.getInstance();
		// Posts to the user-info API with the newly stored token and requires code 200, so the
		// refreshed token is accepted.
		assertEquals(200, new JSONObject(ServerJsonUtil.post(config.getUserInfoByIDApi(), config.getApiVer(), config.getAppName(), ask)).getInt("code"));
		assertEquals("false", FCTagMgr.GetTagValue(m_activity, FCTags.IS_USER_TOKEN_EXPIRE));
		// No expiry dialog may have been shown at any point during the refresh.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof TokenExpireDialog));
	}

	@Test
	public void loginWithoutSexAsksForIt() throws Exception
	{
		String phone = newPhone();
		// An empty sex makes login stop at the supplement page instead of the camera.
		makeUser(phone, "abcd1234", "");
		IPage page = open(LoginPageSite.class, null);
		type(page, R.id.ev_loginpage_phone, phone);
		type(page, R.id.ev_loginpage_password, "abcd1234");
		click(page, R.id.rl_login);
		waitForTop("SupplementUsrInfoPage");

		IPage supple = top();
		// The nickname given at registration is filled in ahead of time.
		assertEquals("Ann", ((TextView)supple.findViewById(R.id.et_supple_nickname)).getText().toString());
		click(supple, R.id.bt_register_finish);
		assertEquals("请选择性别", tip(supple));
		click(supple, R.id.rl_set_user_sex);
		click(fragment("LoginSex").getDialog().getWindow().getDecorView(), R.id.tv_sex_male);
		type(supple, R.id.et_supple_nickname, "9Eve");
		click(supple, R.id.bt_register_finish);
		// A nickname starting with a digit is refused on the page.
		assertEquals("不能以数字作为昵称开头", tip(supple));
		type(supple, R.id.et_supple_nickname, "Eve");
		click(supple, R.id.bt_register_finish);
		waitForTop("CameraPage");
		JSONObject user = stub("/stub/user?mobile=" + phone);
		assertEquals("男", user.getString("sex"));
		assertEquals("Eve", user.getString("nickname"));
		// the login is kept
		assertEquals(user.getString("user_id"), FCTagMgr.GetTagValue(m_activity, FCTags.USER_ID));
		// The chosen sex is stored in the app as well as on the server.
		assertEquals("男", FCTagMgr.GetTagValue(m_activity, FCTags.SEX));
		assertEquals(phone, FCLoginBiz.getUsrAccount(m_activity));
	}

	@Test
	public void forgottenPasswordIsResetWithACode() throws Exception
	{
		String phone = newPhone();
		makeUser(phone, "abcd1234", "男");
		click(open(LoginPageSite.class, null), R.id.tv_loginpage_forgetPassword);
		waitForTop("ForgetPasswordPage");
		IPage page = top();
		type(page, R.id.ev_forgetPwdPage_phone, newPhone());
		click(page, R.id.btn_forgetPwdPage_next);
		// An unregistered number needs a server reply before the tip appears.
		waitFor("unregistered tip", () -> "该手机号未注册，请先注册".equals(tip(page)));
		type(page, R.id.ev_forgetPwdPage_phone, phone);
		click(page, R.id.btn_forgetPwdPage_next);
		waitForTop("ForgetPwdVerifyCodePage");

		IPage verify = top();
		type(verify, R.id.etv_forgetVerify_password, sentCode("find", phone));
		click(verify, R.id.btn_forgetVerify_next);
		waitForTop("ResetPasswordPage");

		IPage reset = top();
		type(reset, R.id.etv_resetPasswordpage_password1, "newpass99");
		type(reset, R.id.etv_resetPasswordpage_password2, "newpass98");
		click(reset, R.id.btn_resetPasswordpage_next);
		// The mismatch message may come as a toast or as the tip, so either one is accepted.
		waitFor("mismatch", () -> "两次密码不一致".equals(ShadowToast.getTextOfLatestToast()) || "两次密码不一致".equals(tip(reset)));
		type(reset, R.id.etv_resetPasswordpage_password2, "newpass99");
		click(reset, R.id.btn_resetPasswordpage_next);
		// The reset is done once the dialog tagged modify_pwd is up; the stub's record must then
		// hold the new password.
		waitFor("reset", () -> fragment("modify_pwd") != null);
		assertEquals("newpass99", stub("/stub/user?mobile=" + phone).getString("password"));

		// the tip's button opens the login page with the number, where the new password logs in
		click(fragment("modify_pwd").getDialog().getWindow().getDecorView(), R.id.btn_delete_i_know);
		waitForTop("LoginPage");
		IPage login = top();
		// The login page opened from the dialog must already show the phone number.
		assertEquals(phone, ((TextView)login.findViewById(R.id.ev_loginpage_phone)).getText().toString());
		type(login, R.id.ev_loginpage_password, "newpass99");
		click(login, R.id.rl_login);
		waitForTop("CameraPage");
	}

	@Test
	public void aNumberTypedWithATrailingSpaceGetsTheFindCode() throws Exception
	{
		String phone = newPhone();
		makeUser(phone, "abcd1234", "男");
		click(open(LoginPageSite.class, null), R.id.tv_loginpage_forgetPassword);
		waitForTop("ForgetPasswordPage");
		// A number typed with a trailing space must still reach the verify page, and a
		// six-character find code must be sent to the bare number.
		type(top(), R.id.ev_forgetPwdPage_phone, phone + " ");
		click(top(), R.id.btn_forgetPwdPage_next);
		waitForTop("ForgetPwdVerifyCodePage");
		assertEquals(6, sentCode("find", phone).length());
	}

	@Test
	public void assumeCameraPageShows()
	{
		IPage page = open(AssumeCameraPageSite.class, null);
		assertEquals("AssumeCameraPage", page.getClass().getSimpleName());
		// The page must have built at least one child view.
		assertTrue(page.getChildCount() > 0);
	}

	@Test
	public void anEndedLoginShowsTheExpiryDialogAndReloginOpensLogin() throws Exception
	{
		// a user without a sex logs in (the app kept the number from before) and is asked for it;
		// meanwhile both of its tokens run out
		String phone = newPhone();
		makeUser(phone, "abcd1234", "");
		// Saves the number as the account so the login page is already filled in and only the
		// password is typed.
		FCLoginBiz.saveAccount(m_activity, phone);
		IPage page = open(LoginPageSite.class, null);
		type(page, R.id.ev_loginpage_password, "abcd1234");
		click(page, R.id.rl_login);
		waitForTop("SupplementUsrInfoPage");
		// With refresh=1 the stub ends the refresh token as well, so the refresh below is refused.
		stub("/stub/expire-token?refresh=1&user_id=" + stub("/stub/user?mobile=" + phone).getString("user_id"));
		IPage supple = top();
		type(supple, R.id.et_supple_nickname, "Eve");
		click(supple, R.id.rl_set_user_sex);
		click(fragment("LoginSex").getDialog().getWindow().getDecorView(), R.id.tv_sex_male);
		// Counts the dialogs shown so far, so exactly one more can be required.
		int shown = ShadowDialog.getShownDialogs().size();
		click(supple, R.id.bt_register_finish);

		// the refresh is refused: the expiry broadcast shows the dialog, once however often it comes
		waitFor("expiry dialog", () -> ShadowDialog.getShownDialogs().size() == shown + 1);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你的账户已登录过期，请重新登录", ((TextView)dialog.findViewById(R.id.tv_token_expire_content)).getText().toString());
		// The refused refresh stores "true" for token expiry.
		assertEquals("true", FCTagMgr.GetTagValue(m_activity, FCTags.IS_USER_TOKEN_EXPIRE));
		// A second expiry broadcast must not open another dialog: the count stays at one more than
		// before.
		Intent expire = new Intent(FCTags.ACTION_USER_TOKEN_EXPIRE);
		expire.putExtra(FCTags.LOGOUT_TYPE, FCTags.LOGOUT_TYPE_APP);
		m_activity.sendBroadcast(expire);
		idle(200);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		// relogin opens the login page with the number; logging in again finishes the step
		click(dialog.getWindow().getDecorView(), R.id.btn_relogin);
		waitForTop("LoginPage");
		IPage login = top();
		assertEquals(phone, ((TextView)login.findViewById(R.id.ev_loginpage_phone)).getText().toString());
		type(login, R.id.ev_loginpage_password, "abcd1234");
		click(login, R.id.rl_login);
		// Logging in again still lacks a sex, so the supplement step comes back; finishing it
		// reaches the camera page and clears the expiry flag.
		waitForTop("SupplementUsrInfoPage");
		IPage again = top();
		type(again, R.id.et_supple_nickname, "Eve");
		click(again, R.id.rl_set_user_sex);
		click(fragment("LoginSex").getDialog().getWindow().getDecorView(), R.id.tv_sex_male);
		click(again, R.id.bt_register_finish);
		waitForTop("CameraPage");
		assertEquals("男", stub("/stub/user?mobile=" + phone).getString("sex"));
		assertEquals("false", FCTagMgr.GetTagValue(m_activity, FCTags.IS_USER_TOKEN_EXPIRE));
	}

	@Test
	public void aLoginOnAnotherPhoneShowsTheExpiryDialogAndReloginOpensLogin() throws Exception
	{
		// logged in at the app, which fetches its IM token and connects
		ImUsers.init();
		String phone = newPhone();
		makeUser(phone, "abcd1234", "男");
		IPage page = open(LoginPageSite.class, null);
		type(page, R.id.ev_loginpage_phone, phone);
		type(page, R.id.ev_loginpage_password, "abcd1234");
		click(page, R.id.rl_login);
		waitForTop("CameraPage");
		idle(3000);
		// Robolectric only records started services; the loop skips past the others until it
		// reaches the IM-token service, which is then created and started by hand.
		MsgRecordUtil.startQueryService(m_activity, true);
		Intent started = shadowOf(m_activity).getNextStartedService();
		while(!RequestIMTokenService.class.getName().equals(started.getComponent().getClassName()))
		{
			started = shadowOf(m_activity).getNextStartedService();
		}
		Robolectric.buildService(RequestIMTokenService.class, started).create().startCommand(0, 1);
		// The test waits until the chat utility reports an IM login before the second login.
		waitFor("IM connection", () -> FCMQChatUti.getInstance().getMQTTLoginStatus());
		MQTTChat chat = MQTTChat.getInstance();

		// the same account logs in on another phone: the server forces this one offline
		int shown = ShadowDialog.getShownDialogs().size();
		// Logging the same account in directly, as if from another phone, must get code 0 and then
		// force this app offline.
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		waitFor("expiry dialog", () -> ShadowDialog.getShownDialogs().size() == shown + 1);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The expiry text must mention the other phone, and the IM connection must close.
		assertTrue(((TextView)dialog.findViewById(R.id.tv_token_expire_content)).getText().toString().contains("在其他手机登录"));
		waitFor("IM connection closed", () -> !chat.isConnected());

		click(dialog.getWindow().getDecorView(), R.id.btn_relogin);
		waitForTop("LoginPage");
		assertEquals(phone, ((TextView)top().findViewById(R.id.ev_loginpage_phone)).getText().toString());
	}

	@Test
	public void anExpiryFragmentWithoutALogoutTimeShowsTheLoginOnAnotherPhone()
	{
		// Builds the fragment with a logout time of 0 and the on-line logout type.
		TokenExpireFragment.getInstance(newPhone(), 0, TokenExpireFragment.LOG_OUT_ON_LINE).show(m_activity.getFragmentManager(), "expire");
		String tip = ((TextView)fragment("expire").getDialog().findViewById(R.id.tv_token_expire_content)).getText().toString();
		// The text must still show an hour and a minute as digits, so a time is filled in even
		// when none is passed.
		assertTrue(tip, tip.matches("你的账号于\\d+时\\d+分在其他手机登录。登录已过期，请重新登录"));
	}
}
