/*
 * Drives the video-chat manager under Robolectric as one participant, while a second context joins
 * the same room as a friend. Each listener callback appends a short string to one shared log. Most
 * checks first run the main looper's posted work with idle() and then look for the expected
 * strings in that log. Remote frames are the exception: the test waits for them by sleeping in
 * real time. After every test, tearDown exits the manager and drains the looper again.
 */
package cn.garmevio.live.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video chat as the camera page drives AVChatManger: sign in, enter the room, a friend comes
 * in with the camera on, the friend's frames arrive once asked for, own camera and microphone,
 * leaving; and a sign-in without a signature.
 */
@RunWith(RobolectricTestRunner.class)
public class AVChatMangerTest
{
	/**
	 * Copy-on-write list, so callbacks can append while the test thread checks it with contains;
	 * entries read like "login 0", "enter 0" or "event 1 u2".
	 */
	final List<String> m_log = new CopyOnWriteArrayList<String>();

	/**
	 * Logs the enter result, exit and endpoint events as the event id plus only the first
	 * identifier in the array; privilege and semi-automatic camera notices are dropped.
	 */
	AVChatManger.OnRoomListener m_room = new AVChatManger.OnRoomListener()
	{
		public void onEnterRoomComplete(int result) { m_log.add("enter " + result); }
		public void onExitRoomComplete() { m_log.add("exit"); }
		public void OnPrivilegeDiffNotify(int privilege) { }
		public void onEndpointsUpdateInfo(int eventid, String[] ids) { m_log.add("event " + eventid + " " + ids[0]); }
		public void OnSemiAutoRecvCameraVideo(String[] ids) { }
	};

	/**
	 * Takes the manager from getInstance and registers all four listeners again, each writing to
	 * m_log with its own prefix: login result, camera enable and result, mic state.
	 */
	AVChatManger manager()
	{
		AVChatManger m = AVChatManger.getInstance(RuntimeEnvironment.getApplication());
		m.setOnRoomListener(m_room);
		m.setOnLoginResultConnectCallBack(result -> m_log.add("login " + result));
		m.setmExternalCaptureCompleteCallback((enable, result) -> m_log.add("camera " + enable + " " + result));
		m.setMicChangeListenner(mic -> m_log.add("mic " + mic));
		return m;
	}

	/**
	 * Runs whatever is queued on the main looper; callbacks posted there are not in m_log until
	 * this has run.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown()
	{
		// Exits whatever the test left open and drains the looper so the exit callbacks land
		// before the next test registers its listeners.
		AVChatManger.getInstance(RuntimeEnvironment.getApplication()).exit();
		idle();
	}

	@Test
	public void chatWithAFriend() throws Exception
	{
		AVChatManger m = manager();
		m.loginAudioChat("u1", 1400020001, "10001", "1400020001", "sig1");
		idle();
		assertTrue(m_log.contains("login 0"));
		m.enterRoom(5001);
		idle();
		assertTrue(m_log.contains("enter 0"));

		// A second context signs in as u2 and enters room 5001 with its own listener, so events
		// about u1 land in friendLog while events about u2 land in m_log.
		AVContext friend = AVContext.createInstance(RuntimeEnvironment.getApplication());
		AVContext.StartParam p = new AVContext.StartParam();
		p.identifier = "u2";
		p.userSig = "sig2";
		friend.start(p, null);
		List<String> friendLog = new ArrayList<String>();
		friend.enterRoom(5001, new AVChatManger.OnRoomListener()
		{
			public void onEnterRoomComplete(int result) { }
			public void onExitRoomComplete() { }
			public void OnPrivilegeDiffNotify(int privilege) { }
			public void onEndpointsUpdateInfo(int eventid, String[] ids) { friendLog.add("event " + eventid + " " + ids[0]); }
			public void OnSemiAutoRecvCameraVideo(String[] ids) { }
		});
		// Turning on the friend's external capture is expected to reach u1 as event 3 after entry
		// event 1, and to mark u2's endpoint as having camera video.
		friend.getVideoCtrl().enableExternalCapture(true, null);
		idle();
		assertTrue(m_log.contains("event 1 u2"));
		assertTrue(m_log.contains("event 3 u2"));
		assertTrue(m.getMultiEndpoint("u2").hasCameraVideo());

		List<AVVideoCtrl.VideoFrameWithByteBuffer> frames = new CopyOnWriteArrayList<AVVideoCtrl.VideoFrameWithByteBuffer>();
		m.getAvContext().getVideoCtrl().setRemoteVideoPreviewCallbackWithByteBuffer(new AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer()
		{
			@Override
			public void onFrameReceive(AVVideoCtrl.VideoFrameWithByteBuffer frame)
			{
				frames.add(frame);
			}
		});
		AVView view = new AVView();
		view.videoSrcType = 1;
		// Requests u2's view with source type 1; frames for it go to the preview callback
		// registered just above.
		m.getRoom().requestViewList(new String[]{"u2"}, new AVView[]{view}, 1, null);
		// Polls in real time for up to 30 s without idling the main looper, so this relies on
		// frames being delivered off that looper.
		long end = System.currentTimeMillis() + 30000;
		while(frames.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
		assertFalse(frames.isEmpty());
		assertEquals("u2", frames.get(0).identifier);
		// Length must equal width*height*3/2; a 16x16 frame, for example, must report 384 bytes.
		assertEquals(frames.get(0).width * frames.get(0).height * 3 / 2, frames.get(0).dataLen);

		m.startVideo();
		m.setMic(true);
		idle();
		assertTrue(m_log.contains("camera true 0"));
		assertTrue(m_log.contains("mic true"));
		// The test expects its own camera and mic to reach the friend as events 3 and 5 about u1.
		assertTrue(friendLog.contains("event 3 u1"));
		assertTrue(friendLog.contains("event 5 u1"));
		// 16*16*3/2 = 384 bytes, a full frame; written at rotation 90 it returns 0, while the same
		// buffer declared as only 10 bytes returns 1.
		byte[] frame = new byte[16 * 16 * 3 / 2];
		assertEquals(0, m.videowriteframe(frame, frame.length, 16, 16, 90));
		assertEquals(1, m.videowriteframe(frame, 10, 16, 16, 90));

		m.exit();
		idle();
		assertTrue(m_log.contains("exit"));
		// Leaving reaches the friend as event 2 about u1, and afterwards the manager holds no
		// context.
		assertTrue(friendLog.contains("event 2 u1"));
		assertFalse(m.hasAVContext());
		friend.exitRoom();
	}

	@Test
	public void signInWithoutSignatureFails()
	{
		AVChatManger m = manager();
		// An empty signature must be refused with the invalid-argument error, and no context must
		// be kept.
		m.loginAudioChat("u1", 1400020001, "10001", "1400020001", "");
		idle();
		assertTrue(m_log.contains("login " + AVContext.ERR_INVALID_ARGUMENT));
		assertFalse(m.hasAVContext());
		// Entering a room and starting video after the failed sign-in must have no effect: no
		// "enter 0" is logged, and a frame write returns -1.
		m.enterRoom(5002);
		m.startVideo();
		idle();
		assertFalse(m_log.contains("enter 0"));
		assertEquals(-1, m.videowriteframe(new byte[384], 384, 16, 16, 90));
	}
}
