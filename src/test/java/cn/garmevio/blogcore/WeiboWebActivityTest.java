/*
 * Drives WeiboWebActivity with a sign-in URL, a callback address and a blog type, and checks that
 * reaching the callback finishes it with RESULT_SIGNED_IN and the code. A SinaBlog then receives
 * that result twice: once relabelled as Renren, which it ignores, and once as itself, which starts
 * a token request with no reachable server. The test pumps the main looper until the bind callback
 * reports and expects a single fail. A load error instead finishes the page as cancelled with a
 * toast.
 */
package cn.garmevio.blogcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The web sign-in page hands the blog's return address on to the blog, which takes it only for
 * itself; Sina then asks for the token with the code, out of reach here, and the bind fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeiboWebActivityTest
{
	@Test
	public void signInResultGoesToItsBlog() throws Exception
	{
		Intent start = new Intent().putExtra("url", "https://api.weibo.com/oauth2/authorize")
				.putExtra("callback", "http://fc.example/callback/sina").putExtra("_BLOG_TYPE_", WeiboInfo.BLOG_SINA);
		WeiboWebActivity page = Robolectric.buildActivity(WeiboWebActivity.class, start).setup().get();
		// A URL outside the callback address returns false, leaving the page to load it.
		assertEquals(false, page.OnPageStarted("https://api.weibo.com/oauth2/login"));
		// The callback address carrying a code is taken: the page finishes, returning the code in
		// its result intent.
		assertTrue(page.OnPageStarted("http://fc.example/callback/sina?code=abc123"));
		ShadowActivity shadow = shadowOf(page);
		assertTrue(page.isFinishing());
		assertEquals(WeiboWebActivity.RESULT_SIGNED_IN, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("abc123", result.getStringExtra("code"));

		SinaBlog sina = new SinaBlog(page);
		sina.showDialog = false;
		List<String> outcome = new ArrayList<>();
		SinaBlog.BindSinaCallback callback = new SinaBlog.BindSinaCallback()
		{
			@Override
			public void success(String accessToken, String expiresIn, String uid, String userName, String nickName)
			{
				outcome.add("success");
			}

			@Override
			public void fail()
			{
				outcome.add("fail");
			}
		};
		sina.setBindSinaCallback(callback);
		// another blog's result is not Sina's
		sina.onActivityResult(7, WeiboWebActivity.RESULT_SIGNED_IN, new Intent(result).putExtra("_BLOG_TYPE_", WeiboInfo.BLOG_RENREN), 7);
		sina.onActivityResult(7, WeiboWebActivity.RESULT_SIGNED_IN, result, 7);
		// Waits up to 30 s, idling the main looper, for the token request to report back through
		// the callback.
		long end = System.currentTimeMillis() + 30000;
		while(outcome.isEmpty() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(List.of("fail"), outcome);
		assertEquals(WeiboInfo.BLOG_INFO_OTHER_ERROR, sina.LAST_ERROR);
	}

	@Test
	public void aPageThatCantLoadCancels()
	{
		Intent start = new Intent().putExtra("url", "https://api.weibo.com/oauth2/authorize")
				.putExtra("callback", "http://fc.example/callback/sina").putExtra("_BLOG_TYPE_", WeiboInfo.BLOG_SINA);
		WeiboWebActivity page = Robolectric.buildActivity(WeiboWebActivity.class, start).setup().get();
		// A load error ends the page with RESULT_CANCELED and a toast.
		page.OnError(-2);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
