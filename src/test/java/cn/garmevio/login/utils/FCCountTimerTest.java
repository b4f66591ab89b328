package cn.garmevio.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wait before a verify code can be asked for again: the button is off for 60 s, then on with
 * its text back.
 */
@RunWith(RobolectricTestRunner.class)
public class FCCountTimerTest
{
	@Test
	public void buttonIsOffForAMinute()
	{
		TextView button = new TextView(RuntimeEnvironment.getApplication());
		TextView time = new TextView(RuntimeEnvironment.getApplication());
		FCCountTimer timer = new FCCountTimer(button, time, cn.garmevio.facechat.R.string.get_check_code);
		timer.setOnTickingTip("again");
		timer.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.isEnabled());
		assertEquals("again", button.getText().toString());
		assertEquals("60s", time.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(button.isEnabled());
		assertEquals("30s", time.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(button.isEnabled());
		assertEquals(RuntimeEnvironment.getApplication().getString(cn.garmevio.facechat.R.string.get_check_code), button.getText().toString());
		assertEquals(View.GONE, time.getVisibility());
	}

	@Test
	public void singleViewShowsTheSecondsThenItsText()
	{
		TextView button = new TextView(RuntimeEnvironment.getApplication());
		new FCCountTimer(button, "resend").start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50s", button.getText().toString());
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("resend", button.getText().toString());
		assertTrue(button.isEnabled());
	}
}
