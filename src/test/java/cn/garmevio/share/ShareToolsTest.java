/*
 * Drives the app's share flows under Robolectric, from a fresh MainActivity for a newly registered
 * test user through pages and share popups to the toast that ends each share. setUp rebuilds the
 * activity for every test and waits until the boot image page has been replaced. waitFor then
 * pumps the main looper between clicks so background answers can arrive. A platform's app counts
 * as present only after install registers its package with the shadow package manager. The last
 * two tests call ShareTools directly and collect each callback's result code, in call order, in
 * results.
 */
package cn.garmevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.view.View;

import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.contacts.ContactsPagesTest;
import cn.garmevio.contacts.TestUsers;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.MsgListPage;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.site.SendWhoPageSite;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.setting.AboutUsPage;
import cn.garmevio.setting.site.SettingPageSite;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing out as the app does it: MainActivity started with a logged-in user, the invitation link
 * shared from the about page and from the rating of the settings and the message list, a
 * message's picture on its poster from the send-to page, all through ShareTools; then its rules:
 * a platform whose app is missing reports 3 and says so, one that is there takes the share, which
 * comes back done (0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareToolsTest
{
	/**
	 * The activity built in setUp; ShareTools, the package manager and the started-intent checks
	 * all go through it.
	 */
	MainActivity activity;
	ShareTools tools;
	/**
	 * Result codes that results::add appends as ShareTools callbacks run, so a list's order is the
	 * order of the callbacks.
	 */
	List<Integer> results = new ArrayList<>();
	/**
	 * Path of a 300 by 300 red JPEG that setUp writes to the cache directory, so shares have a
	 * picture that exists.
	 */
	String picture;

	@Before
	public void setUp() throws Exception
	{
		TestUsers.init();
		// Stored user info is cleared before the user is created, so nothing left by an earlier
		// test is read instead.
		FCTagMgr.clearAllUsrInfo(RuntimeEnvironment.getApplication());
		TestUsers.create("Ann", "女");
		// the app started anew, as a new process
		Framework.Quit();
		// Static fields outlive a test in the same JVM, so the first-create flag and the
		// downloader are reset for onCreate to run as in a new process.
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() returns with the boot image page still on top, and page lookups made before it
		// is replaced would find the wrong page.
		waitFor(() -> !(MyFramework.GetTopPage() instanceof BootImgPage));
		tools = new ShareTools(activity);
		File file = new File(activity.getCacheDir(), "invite.jpg");
		// try-with-resources closes the stream, so the JPEG is complete on disk before any test
		// reads it.
		try(FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.RED);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		picture = file.getPath();
	}

	@After
	public void tearDown() throws Exception
	{
		// The sleep lets worker threads post their last results, and the idle runs them before the
		// framework quits and the user info is cleared for the next test.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Framework.Quit();
		FCTagMgr.clearAllUsrInfo(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper (and lets worker threads answer) until done holds, 30 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Each round advances the looper clock by 100 ms and sleeps 20 ms of real time. A
		// condition that becomes true after three rounds costs 300 ms of looper time and about 60
		// ms of real time.
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean())
		{
			// The deadline is checked only while the condition is still false, so a condition met
			// just at the deadline still passes.
			assertTrue("timed out; page on top: " + MyFramework.GetTopPage(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Fills in versionCode and an ApplicationInfo with the same package name, so code that reads
	 * those fields finds them.
	 */
	void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1000;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	View popupView(int id)
	{
		// Reads the most recently shown popup, so the click that opens the wanted popup must come
		// just before this lookup.
		return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Settings, then the about page, and its share button. */
	void openAboutPageShare() throws Exception
	{
		MyFramework.SITE_Open(activity, SettingPageSite.class, null, Framework.ANIM_NONE);
		// Waits for a page and also for its about row, since the page can be on top before that
		// view exists.
		waitFor(() -> MyFramework.GetTopPage() != null && MyFramework.GetTopPage().findViewById(R.id.rl_about_us) != null);
		MyFramework.GetTopPage().findViewById(R.id.rl_about_us).performClick();
		waitFor(() -> MyFramework.GetTopPage() instanceof AboutUsPage);
		MyFramework.GetTopPage().findViewById(R.id.rl_opShareSnS).performClick();
		// Runs the posted work so the share popup is showing before popupView looks it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutPageSharesTheInvitationLink() throws Exception
	{
		// Only WeChat is installed, so the QQ attempt below takes the missing-app path.
		install("com.tencent.mm");
		openAboutPageShare();
		// to WeChat Moments: the invitation comes from the server, WeChat takes the link
		popupView(R.id.tv_weixinfriend).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));

		// then to QQ, missing here, with the invitation already fetched
		ShadowToast.reset();
		popupView(R.id.tv_qq).performClick();
		waitFor(() -> ShadowToast.showedToast("还没有安装手机QQ，需要安装后才能分享。"));
		// The failure toast follows the missing-app toast, so it is the latest one.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageInvitesAPickedContactBySms() throws Exception
	{
		// The phone book is served under the contacts authority, so the picked contact URI below
		// resolves to its number.
		Robolectric.setupContentProvider(ContactsPagesTest.PhoneBook.class, ContactsContract.AUTHORITY);
		openAboutPageShare();
		popupView(R.id.tv_email).performClick();
		// Confirming the dialog is what starts the contact pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		// the user's invitation code and the download address, to the picked contact's number
		Intent sms = TestUsers.await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("smsto:139-0000-0001", sms.getDataString());
		// The code is two lowercase letters and four digits, such as ab1234; the body is the
		// failure message.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches("我在简讯等你“聊”，加我：[a-z]{2}[0-9]{4}，体验真人表情聊天神器!http://fc.example/download"));
	}

	@Test
	public void settingsRatingLeadsToTheShare() throws Exception
	{
		install(SinaBlog.SINA_PACKAGE_NAME);
		MyFramework.SITE_Open(activity, SettingPageSite.class, null, Framework.ANIM_NONE);
		waitFor(() -> MyFramework.GetTopPage() != null && MyFramework.GetTopPage().findViewById(R.id.rl_showUpdateDialog) != null);
		MyFramework.GetTopPage().findViewById(R.id.rl_showUpdateDialog).performClick();
		// Each click opens a new popup, so every popupView call reads the one just opened.
		popupView(R.id.rl_satisfied).performClick();
		popupView(R.id.tv_share).performClick();
		// the invitation text with the logo to Weibo
		popupView(R.id.tv_sina).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void messageListRatingLeadsToTheShare() throws Exception
	{
		install(QzoneBlog2.QQ_PACKAGE_NAME);
		// a message was sent, so the message list asks for a rating
		FCLoginBiz.saveIsShowSatisfiedPoP(activity, true);
		MyFramework.SITE_Open(activity, MsgListPageSite.class, null, Framework.ANIM_NONE);
		// One idle is enough, because the message list must be on top once pending work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyFramework.GetTopPage() instanceof MsgListPage);
		MyFramework.GetTopPage().findViewById(R.id.btn_satisfied).performClick();
		popupView(R.id.tv_share).performClick();
		// the invitation link to Qzone
		popupView(R.id.tv_qqzone).performClick();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void messagePictureIsSharedOnItsPoster() throws Exception
	{
		install("com.tencent.mm");
		// the edit page hands a picture message on to the send-to page
		MQTTChatMsg msg = new MQTTChatMsg();
		msg.type = "image";
		msg.img_path = picture;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", msg);
		params.put("fromPic", false);
		MyFramework.SITE_Popup(activity, SendWhoPageSite.class, params, Framework.ANIM_NONE);
		shadowOf(Looper.getMainLooper()).idle();
		IPage page = MyFramework.GetTopPage();
		assertTrue(page instanceof SendWhoPage);
		// The poster is written beside the line path, so the names listed before the click tell
		// new files from old ones.
		File line = new File(FileCacheMgr.GetLinePath()).getParentFile();
		List<String> before = List.of(line.list());
		page.findViewById(R.id.tv_weixin).performClick();
		// uploaded, its invitation fetched, the poster made and handed to WeChat
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		int posters = 0;
		for(File f : line.listFiles())
		{
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), size);
			// Only the bounds are decoded, so width and height are read without loading pixels.
			// Files that are not images report -1 and are not counted.
			if(!before.contains(f.getName()) && size.outWidth == 750 && size.outHeight == 1100)
			{
				posters++;
			}
		}
		assertEquals(1, posters);
	}

	@Test
	public void withoutANetworkNoInvitationIsShared() throws Exception
	{
		install("com.tencent.mm");
		openAboutPageShare();
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the share has no connection, so the invitation fetch cannot
		// happen.
		shadowOf(cm).setActiveNetworkInfo(null);
		popupView(R.id.tv_weixin).performClick();
		waitFor(() -> ShadowToast.showedToast("分享失败"));
		assertTrue(ShadowToast.showedToast("暂无网络连接"));
		assertFalse(ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void missingAppsSayTheyAreMissing()
	{
		// No package is installed yet, so each of these three calls takes the missing-app path.
		tools.sendUrlToWeiXin(picture, "http://fc.example/invite", "title", "text", true, results::add);
		assertEquals("还没有安装微信，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		tools.sendToSina("text", picture, results::add);
		assertEquals("还没有安装新浪微博客户端，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		tools.sendUrlToQQ("title", "text", picture, "http://fc.example/invite", results::add);
		assertEquals("还没有安装手机QQ，需要安装后才能分享。", ShadowToast.getTextOfLatestToast());
		// WeChat there, but the picture isn't
		install("com.tencent.mm");
		// gone.jpg is never written, so the path names no file.
		tools.sendPhotoToWeiXin(new File(activity.getCacheDir(), "gone.jpg").getPath(), true, results::add);
		assertEquals("图片不存在，请检查图片路径。", ShadowToast.getTextOfLatestToast());
		// Each of the four calls reported 3, once apiece, in call order.
		assertEquals(List.of(3, 3, 3, 3), results);
	}

	@Test
	public void installedAppsTakeTheShare()
	{
		install(QzoneBlog2.QQ_PACKAGE_NAME);
		install(SinaBlog.SINA_PACKAGE_NAME);
		tools.sendToQQ(picture, results::add);
		tools.sendUrlToQzone(picture, "title", "text", "http://fc.example/invite", results::add);
		tools.sendToSina("text", picture, results::add);
		// WeChat is installed only here, so the three calls above ran without it.
		install("com.tencent.mm");
		tools.sendPhotoToWeiXin(picture, false, results::add);
		assertEquals(List.of(0, 0, 0, 0), results);
	}
}
