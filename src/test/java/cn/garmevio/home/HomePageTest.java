/*
 * Registers and logs in a new phone user against the stub backend, saves that login, then starts
 * the app again so that it opens home with the camera page inside. There it opens the text input,
 * picks the first decoration and checks that home is back on top with the decoration's tag in the
 * input. Every wait steps the Robolectric main looper until the app's background work has caught
 * up. launch resets the framework's statics before each start.
 */
package cn.garmevio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.camera.CameraPage;
import cn.garmevio.camera.CameraPageTest;
import cn.garmevio.decorate.ChooseDecoratePage;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.DecorateResMgr;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Backend;

/**
 * Home as a logged-in start shows it, with the camera page inside: what the camera page opens
 * comes back to it through home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageTest
{
	@BeforeClass
	public static void startBackend()
	{
		Backend.ensureStarted();
	}

	/**
	 * Checks the condition, then advances the main looper 100 ms and sleeps 20 ms so background
	 * threads can run. It fails the test with "timed out" once 30 seconds of wall time pass
	 * without the condition holding.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Launches MainActivity as a new process would and waits until the boot image has moved on. */
	static MainActivity launch() throws InterruptedException
	{
		// The page stack, the first-create flag and the downloader are reset so the activity built
		// next starts from the same static state each time.
		Framework.Quit();
		MyFramework.s_firstOnCreate = true;
		MainActivity.s_downloader = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !(MyFramework.GetTopPage() instanceof BootImgPage));
		return activity;
	}

	/**
	 * Reads a stub backend path and parses its whole body as one JSON object. The stream is closed
	 * even when parsing throws.
	 */
	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Sends a down and then an up event at (5,5) in the view, 50 ms apart. It then runs the main
	 * looper dry, so posted click work has finished before the caller checks.
	 */
	static void touch(View v)
	{
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void decorationChosenFromTheCameraInHomeReachesIt() throws Exception
	{
		MainActivity activity = launch();
		FCTagMgr.clearAllUsrInfo(activity);
		// The number is "135" plus the last eight digits of nanoTime, zero-padded: a nanoTime
		// ending in 00004217 gives 13500004217, so runs rarely reuse a number.
		String phone = "135" + String.format("%08d", System.nanoTime() % 100000000L);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
		assertEquals(0, FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
		assertEquals(0, FCLoginBiz.register(phone, "abcd1234", "Home", "女", null).mCode);
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		// Saving the logged-in info is what sends the next launch to home.
		FCLoginBiz.saveUsrInfo(activity, FCLoginBiz.USER_INFO);

		// the next start goes home, which shows the camera page
		activity = launch();
		assertTrue(MyFramework.GetTopPage() instanceof HomePage);
		CameraPage camera = CameraPageTest.homeCamera();
		// The input is opened first because the chosen decoration is checked as text in that
		// field.
		touch(camera.findViewById(R.id.sendTextBtn));
		EditText input = camera.findViewById(R.id.et_message_input);
		assertEquals(View.VISIBLE, input.getVisibility());
		// the decorations are read at the start, off the main thread
		waitFor(() -> DecorateResMgr.m_allRes != null);
		touch(camera.findViewById(R.id.btn_camerapage_tietu));
		assertTrue(MyFramework.GetTopPage() instanceof ChooseDecoratePage);
		GridView grid = MyFramework.GetTopPage().findViewById(R.id.gv_decorate);
		// The item is read before the click so that its id can be compared with the tag; an id of
		// 7 gives "[fc/7]".
		DecorateRes first = (DecorateRes)grid.getAdapter().getItem(0);
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyFramework.GetTopPage() instanceof HomePage);
		assertEquals("[fc/" + first.m_id + "]", input.getText().toString());
	}
}
