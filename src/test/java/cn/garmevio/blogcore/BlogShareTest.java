/*
 * Checks the blog share classes under Robolectric. The platform apps are made present or absent by
 * registering fake packages with the shadow package manager. SDK shares are tried before and after
 * install(), and each failure is read back from LAST_ERROR. Web API calls are watched through a
 * main-looper Handler, and for Douban through a replaced NetCore2. The Instagram test turns on the
 * file-URI death policy and routes starts through a ContextWrapper that runs the platform's exit
 * checks on each intent.
 */
package cn.garmevio.blogcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sharing through the blogs' SDKs: without the platform's app nothing is sent and the error says
 * so; with it, the share is handed on and comes back done. A blog's own web API, out of reach
 * here, answers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogShareTest
{
	Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Registers a bare package with version code 1000, so package lookups by the SDK classes find
	 * the app installed.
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

	@Test
	public void qqShareNeedsTheAppAndAPicture() throws Exception
	{
		QzoneBlog2 blog = new QzoneBlog2(activity);
		List<Integer> results = new ArrayList<>();
		blog.setSendQQorQzoneCompletelistener(results::add);
		File picture = new File(activity.getCacheDir(), "share.jpg");
		try(FileOutputStream out = new FileOutputStream(picture))
		{
			out.write(new byte[]{1, 2, 3});
		}

		// Fails before the QQ package is installed, with LAST_ERROR set to the not-installed code.
		assertFalse(blog.sendToQQ(picture.getPath()));
		assertEquals(WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL, blog.LAST_ERROR);

		install(QzoneBlog2.QQ_PACKAGE_NAME);
		// This file was never written, so the share fails on the picture even though QQ is now
		// present.
		assertFalse(blog.sendToQQ(new File(activity.getCacheDir(), "gone.jpg").getPath()));
		assertEquals(WeiboInfo.BLOG_INFO_IMAGE_IS_NULL, blog.LAST_ERROR);
		assertTrue(blog.sendToQQ(picture.getPath()));
		// The listener has heard only the one successful share; the failed attempts reported
		// nothing to it.
		assertEquals(List.of(QzoneBlog2.SEND_SUCCESS), results);
	}

	@Test
	public void facebookLinkShare()
	{
		FacebookBlog blog = new FacebookBlog(activity);
		List<Integer> results = new ArrayList<>();
		FacebookBlog.FaceBookSendCompleteCallback callback = (code, message) -> results.add(code);

		assertFalse(blog.sendUrlToFacebookBySDK("title", "text", "http://fc.example/download", callback));
		assertEquals(WeiboInfo.BLOG_INFO_CLIENT_NO_INSTALL, blog.LAST_ERROR);

		install(FacebookBlog.FACEBOOK_PACKAGE_NAME);
		// An empty link is refused even with Facebook installed.
		assertFalse(blog.sendUrlToFacebookBySDK("title", "text", "", callback));
		assertTrue(blog.sendUrlToFacebookBySDK("title", "text", "http://fc.example/download", callback));
		assertEquals(List.of(FacebookBlog.RESULT_SUCCESS), results);
	}

	@Test
	public void webApiOutOfReachAnswersNothing() throws Exception
	{
		TwitterBlog blog = new TwitterBlog(activity);
		AtomicReference<Message> answer = new AtomicReference<>();
		blog.GetAuthorizeUrl(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Looper recycles a message once handleMessage returns, so a copy is kept.
				answer.set(Message.obtain(msg));
			}
		});
		// Polls for up to 30 s, idling the main looper so the posted answer gets handled; a
		// timeout leaves answer null and the next line throws.
		long end = System.currentTimeMillis() + 30000;
		while(answer.get() == null && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(TwitterBlog.MSG_CALLBACK, answer.get().what);
		assertNull(answer.get().obj);
	}

	@Test
	public void instagramGetsAnExistingPictureWhereTheSystemForbidsFileUris() throws Exception
	{
		// the app targets Android 7 or newer, where the system makes a file URI leaving it fatal
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		// Turns on the death policy for file URIs leaving the app; the policy saved above is
		// restored in the finally block so later tests are not affected.
		StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
		List<Intent> started = new ArrayList<>();
		// a start checks the intent as the platform's Instrumentation does before it leaves the app
		Context context = new ContextWrapper(activity)
		{
			@Override
			public void startActivity(Intent intent)
			{
				try
				{
					Intent.class.getMethod("migrateExtraStreamToClipData", Context.class).invoke(intent, this);
					Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(intent, this);
				}
				catch(ReflectiveOperationException e)
				{
					throw new RuntimeException(e.getCause());
				}
				// Only intents that passed both checks are recorded.
				started.add(intent);
			}
		};
		File picture = new File(activity.getCacheDir(), "share.jpg");
		try(FileOutputStream out = new FileOutputStream(picture))
		{
			out.write(new byte[]{1, 2, 3});
		}
		install("com.instagram.android");
		try
		{
			assertTrue(new InstagramBlog(context).sendToInstagram(picture.getPath()));
		}
		finally
		{
			StrictMode.setVmPolicy(policy);
		}
		// Exactly one start got through the checks.
		assertEquals(1, started.size());
	}

	@Test
	public void doubanAsksForTheGivenPageOfFollowedUsers()
	{
		DouBanBlog blog = new DouBanBlog(activity);
		blog.SetUID("1000");
		List<String> asked = new ArrayList<>();
		// Douban's web API is out of reach: the request is only noted
		blog.m_net = new NetCore2()
		{
			@Override
			public NetMsg HttpGet(String url)
			{
				asked.add(url);
				return null;
			}
		};
		assertNull(blog.GetIdolList(20, 10));
		// start and count come straight from the arguments (20, 10), and the path carries the uid
		// set above, 1000.
		assertEquals(List.of("https://api.douban.com/shuo/v2/users/1000/following?start=20&count=10"), asked);
	}
}
