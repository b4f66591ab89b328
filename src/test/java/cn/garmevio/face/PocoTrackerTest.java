package cn.garmevio.face;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The face tracker's licence ends on its deadline (2017-09-30): after it no tracker is made and
 * no face is ever found, whatever the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PocoTrackerTest
{
	@Test
	public void noFaceAfterTheSdkDeadline()
	{
		PocoTracker tracker = new PocoTracker(RuntimeEnvironment.getApplication(), 1, PocoTracker.RESIZE_WIDTH_320, true);
		assertNull(tracker.track(new byte[320 * 240 * 3 / 2], 320, 240, 1, true));
		assertNull(tracker.track(new byte[320 * 240 * 3 / 2], 320, 240, 2, false));
		tracker.destroyTracker();
	}
}
