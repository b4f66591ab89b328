package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The frame animation the loading headers and empty pages play: its end is told once, a
 * repeating one never ends, and a frame marked to hold ends it there.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationViewTest
{
	int m_ends;

	AnimationView play(boolean repeat, boolean holdSecond)
	{
		ArrayList<AnimationView.AnimFrameData> datas = new ArrayList<AnimationView.AnimFrameData>();
		for(int i = 0; i < 4; i++)
		{
			datas.add(new AnimationView.AnimFrameData(0, 100, holdSecond && i == 1));
		}
		AnimationView view = new AnimationView(RuntimeEnvironment.getApplication());
		view.SetData_xhdpi(datas, new AnimationView.Callback()
		{
			@Override
			public void OnClick()
			{
			}

			@Override
			public void OnAnimationEnd()
			{
				m_ends++;
			}
		});
		view.SetRepeat(repeat);
		view.Start();
		return view;
	}

	@Test
	public void endIsToldOnceAfterTheLastFrame()
	{
		AnimationView view = play(false, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(3, view.m_index);
		assertEquals(0, m_ends);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, m_ends);
		assertEquals(3, view.m_index);
	}

	@Test
	public void repeatingNeverEndsAndHoldEndsEarly()
	{
		AnimationView view = play(true, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertEquals(0, view.m_index);
		assertEquals(0, m_ends);
		view.ClearAll();

		view = play(false, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, m_ends);
		assertEquals(1, view.m_index);
	}
}
