package cn.garmevio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.album.FaceChatAlbumPage;
import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.camera.widget.FilterGalleryView;
import cn.garmevio.camera.widget.GraffitiView;
import cn.garmevio.camera.widget.PendanFunView;
import cn.garmevio.decorate.ChooseDecoratePage;
import cn.garmevio.decorate.DecorateResType;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.MainActivityTest;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.home.HomePage;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.ImUsers;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.qrcode.CapturePage;
import cn.garmevio.resource.BaseResMgr;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VideoFaceResMgr;
import cn.garmevio.sticker.FaceShapeType;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.utils.encoder.MediaAudioEncoder;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

import java.io.File;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Backend;

/**
 * The camera page as the app opens it for a logged-in user: a face sticker chosen from the list
 * (downloaded from the resource server first), a decoration chosen for the text mode, and a
 * picture taken, given a text, graffiti and a sticker on the edit page and handed to SendWhoPage (drawn on the main thread),
 * a text sent, a decoration group downloaded, a video recorded until its count-down ends, a rate
 * chosen on the ring, a colour filter kept, a sticker's shape filter, the camera and flash kept, the face tracker's answer, the message badge, the QR
 * and album shortcuts, a video chat that can't connect giving up (the video chat: cn.garmevio.live.VideoChatTest). (The
 * camera picture is drawn by GL, which Robolectric doesn't run: the test hands the page the frame
 * the renderer would read back.)
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest
{
	static int s_phone = (int)(System.nanoTime() % 90000000);

	MainActivity m_activity;

	@BeforeClass
	public static void startBackend()
	{
		Backend.ensureStarted();
	}

	@Before
	public void setUp() throws Exception
	{
		// a new process records at the original speed, with no sticker used before
		MediaVideoEncoder.mframeRate = 1;
		FCTags.historyFaceVideType = 0;
		FCTags.historyFaceVideoRes = null;
		m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FCTagMgr.clearAllUsrInfo(m_activity);
		// the start runs to its first page (no one logged in yet)
		waitFor(() -> MyFramework.GetTopPage() != null && !(MyFramework.GetTopPage() instanceof BootImgPage));
		String phone = "138" + String.format("%08d", ++s_phone % 100000000);
		assertEquals(0, FCLoginBiz.getRegisterVeriCode(phone, null).mCode);
		String code = stub("/stub/verify-code?type=register&mobile=" + phone).getString("code");
		assertEquals(0, FCLoginBiz.checkVerifyCode(phone, code, FCBizConfig.CHECK_CODE_REGISTER).mCode);
		assertEquals(0, FCLoginBiz.register(phone, "abcd1234", "Cam", "女", null).mCode);
		assertEquals(0, FCLoginBiz.login(phone, "abcd1234").mCode);
		FCLoginBiz.saveUsrInfo(m_activity, FCLoginBiz.USER_INFO);
	}

	static JSONObject stub(String pathAndQuery) throws Exception
	{
		try(InputStream in = new URL("http://api.facechat.example" + pathAndQuery).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier cond) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while(!cond.getAsBoolean())
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The camera page, as the login page opens it once logged in. */
	CameraPage openCamera()
	{
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, null, Framework.ANIM_NONE);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		return (CameraPage)MyFramework.GetTopPage();
	}

	@Test
	public void stickerFromTheListIsDownloadedAndUsed() throws Exception
	{
		CameraPage page = openCamera();
		assertEquals(View.VISIBLE, page.findViewById(R.id.takepicture).getVisibility());
		ViewGroup panel = page.findViewById(R.id.rl_materialID_select);
		final AutoCoverFlow flow = (AutoCoverFlow)panel.getChildAt(1);
		// the sticker groups come once the resource lists are in: none, Hot, Fun
		waitFor(() -> flow.getAdapter() != null && flow.getAdapter().getCount() == 3);
		// stickers not seen yet: a dot on the sticker button, until the list has been opened
		View newDot = page.findViewById(R.id.iv_new_faceVideoRes);
		assertEquals(View.VISIBLE, newDot.getVisibility());
		touch(page.findViewById(R.id.btn_texture));
		assertEquals(View.VISIBLE, panel.getVisibility());
		swipeTo(flow, 1);
		// not on wifi: the download is asked for first (unless a test before has it)
		Dialog ask = ShadowDialog.getLatestDialog();
		if(ask != null && ask.isShowing())
		{
			ask.findViewById(R.id.choose_decorate_download_btn).performClick();
		}
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, "face_video_id") != null);
		String used = FCTagMgr.GetTagValue(m_activity, "face_video_id");
		assertTrue(used, used.equals("901") || used.equals("902"));
		VideoFaceRes sticker = BaseResMgr.GetItem(VideoFaceResMgr.m_sdcardArr, Integer.parseInt(used));
		assertTrue(VideoFaceResMgr.CheckIntact(sticker));
		touch(page.findViewById(R.id.iv_materialID_select_close));
		assertEquals(View.GONE, newDot.getVisibility());
	}

	@Test
	public void decorationIsChosenForTheText() throws Exception
	{
		CameraPage page = openCamera();
		touch(page.findViewById(R.id.sendTextBtn));
		EditText input = page.findViewById(R.id.et_message_input);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rLayout_camerapage_textChatLayout).getVisibility());
		touch(page.findViewById(R.id.btn_camerapage_tietu));
		assertTrue(MyFramework.GetTopPage() instanceof ChooseDecoratePage);
		GridView grid = MyFramework.GetTopPage().findViewById(R.id.gv_decorate);
		DecorateRes first = (DecorateRes)grid.getAdapter().getItem(0);
		assertEquals(DecorateResType.YELLOW.getTypeName(), first.m_subRestype);
		grid.performItemClick(null, 0, 0);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		assertEquals("[fc/" + first.m_id + "]", input.getText().toString());
		// its back button goes back to the picture mode
		assertEquals(View.INVISIBLE, page.findViewById(R.id.takepicture).getVisibility());
		touch(page.findViewById(R.id.btn_camerapage_toMyContactsPage));
		assertEquals(View.VISIBLE, page.findViewById(R.id.takepicture).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.sendTextBtn).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_camerapage_tietu).getVisibility());
	}

	@Test
	public void photoIsEditedAndSentToSendWhoPage() throws Exception
	{
		CameraPage page = openCamera();
		// before the camera has given a frame the shutter takes none
		touch(page.findViewById(R.id.takepicture));
		assertEquals("获取摄像头数据失败！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// then it asks the renderer for the next frame it draws
		takePhoto(page);
		IPage edit = MyFramework.GetTopPage();
		touch(edit.findViewById(R.id.iv_pic_edit_text));
		((EditText)edit.findViewById(R.id.edt_text_edit)).setText("hello");
		touch(edit.findViewById(R.id.iv_text_edit_text));
		touch(edit.findViewById(R.id.iv_toContactsPage));
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		// the page took the message made from the edited picture
		java.lang.reflect.Field field = SendWhoPage.class.getDeclaredField("mMsg");
		field.setAccessible(true);
		MQTTChatMsg msg = (MQTTChatMsg)field.get(MyFramework.GetTopPage());
		assertTrue(msg.img_path, new File(msg.img_path).isFile());
	}

	@Test
	public void shortcutsOpenTheQrScannerAndTheAlbum() throws Exception
	{
		CameraPage page = openCamera();
		touch(page.findViewById(R.id.btn_camerapage_toQRcode));
		assertTrue(MyFramework.GetTopPage() instanceof CapturePage);
		MyFramework.SITE_ClosePopup(m_activity, null, Framework.ANIM_NONE);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		// the album needs free storage for its photo database: a full card keeps the camera
		touch(page.findViewById(R.id.iv_camerapage_album));
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		touch(page.findViewById(R.id.iv_camerapage_album));
		assertTrue(MyFramework.GetTopPage() instanceof FaceChatAlbumPage);
		MyFramework.SITE_ClosePopup(m_activity, null, Framework.ANIM_NONE);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoIsTakenBackFromTheAlbumAndTheQrScanner() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		for(int shortcut : new int[]{R.id.iv_camerapage_album, R.id.btn_camerapage_toQRcode})
		{
			CameraPage page = openCamera();
			touch(page.findViewById(shortcut));
			assertTrue(MyFramework.GetTopPage() != page);
			m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(() -> MyFramework.GetTopPage() == page);
			// the camera is open again: its frame, then the shutter gets the renderer's next one
			takePhoto(page);
			// the edit page draws the frame (native graphics: drawn for real)
			android.graphics.Bitmap shown = (android.graphics.Bitmap)field(field(MyFramework.GetTopPage(), "graffitiView"), "mBitmap");
			assertEquals(0xFF3366CC, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		}
	}

	/** The camera's frame, then the shutter: the renderer is asked for its next frame, which it reads back. */
	static void takePhoto(CameraPage page) throws Exception
	{
		previewFrame(page);
		touch(page.findViewById(R.id.takepicture));
		CameraRecordRenderer renderer = ((CameraGLSurfaceView)page.findViewById(R.id.gLSurfaceView)).getRenderer();
		waitFor(() -> Integer.valueOf(1).equals(field(renderer, "onPictureTaken")));
		capturedFrame(page);
	}

	/** The frame the renderer reads back for a photo (GL doesn't run here): plain 0xFF3366CC; the edit page opens on it. */
	static void capturedFrame(CameraPage page) throws Exception
	{
		int w = 90, h = 160;
		IntBuffer frame = IntBuffer.allocate(w * h);
		for(int i = 0; i < w * h; i++) frame.put(0xFF3366CC);
		frame.rewind();
		page.onCaptureFrame(false, frame, w, h);
		waitFor(() -> MyFramework.GetTopPage() instanceof EditPage);
	}

	/** A preview frame as the camera hands it to the page (its size the camera's preview size). */
	static void previewFrame(CameraPage page) throws Exception
	{
		java.lang.reflect.Field field = CameraWrapper.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera)field.get(page.mCameraWrapper);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
	}

	static Object field(Object obj, String name)
	{
		try
		{
			java.lang.reflect.Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(obj);
		}
		catch(ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Holds the shutter down, a long press that starts a recording; gives the press's down time. */
	static long holdShutter(CameraPage page)
	{
		long t = android.os.SystemClock.uptimeMillis();
		page.findViewById(R.id.takepicture).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		return t;
	}

	@Test
	public void videoIsRecordedWithSoundUntilTheCountDownEndsAndSent() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		CameraPage page = openCamera();
		previewFrame(page);
		holdShutter(page);
		// the recording runs: a video and a sound track for the renderer to feed, the count-down ring
		MediaMuxerWrapper muxer = (MediaMuxerWrapper)field(page, "mMediaMuxerWrapper");
		assertTrue(muxer.getVideoEncoder() instanceof MediaVideoEncoder);
		assertTrue(field(muxer, "mAudioEncoder") instanceof MediaAudioEncoder);
		CameraRecordRenderer renderer = ((CameraGLSurfaceView)page.findViewById(R.id.gLSurfaceView)).getRenderer();
		waitFor(() -> renderer.getMediaVideoEncoder() == muxer.getVideoEncoder());
		ProgressBar ring = page.findViewById(R.id.horizontalProgressBar_right);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// (the page keeps a clip only after a second of its own clock)
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		assertTrue(ring.getProgress() > 2000 && ring.getProgress() < ring.getMax());
		// at six seconds the count-down stops it and the edit page gets the video
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
		waitFor(() -> MyFramework.GetTopPage() instanceof EditPage);
		IPage edit = MyFramework.GetTopPage();
		MQTTChatMsg video = (MQTTChatMsg)field(edit, "mVideoMsg");
		assertEquals(muxer.getOutputPath(), video.video_path);
		assertEquals("video", video.type);
		touch(edit.findViewById(R.id.iv_toContactsPage));
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		assertEquals("video", ((MQTTChatMsg)field(MyFramework.GetTopPage(), "mMsg")).type);
	}

	@Test
	public void videoSavedToTheAlbumIsNotRenderedOverWhenSentAfterMoreEdits() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		CameraPage page = openCamera();
		previewFrame(page);
		// a clip held for more than a second
		long t = holdShutter(page);
		Thread.sleep(1100);
		page.findViewById(R.id.takepicture).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1700, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> MyFramework.GetTopPage() instanceof EditPage);
		IPage edit = MyFramework.GetTopPage();
		// saved to the album, then given a text and sent
		touch(edit.findViewById(R.id.iv_save_to_cloud_album));
		waitFor(() -> Integer.valueOf(3).equals(field(edit, "mPicSaveState")));
		String saved = (String)field(edit, "mOutPath");
		touch(edit.findViewById(R.id.iv_pic_edit_text));
		((EditText)edit.findViewById(R.id.edt_text_edit)).setText("hello");
		touch(edit.findViewById(R.id.iv_text_edit_text));
		touch(edit.findViewById(R.id.iv_toContactsPage));
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		String sent = ((MQTTChatMsg)field(MyFramework.GetTopPage(), "mMsg")).video_path;
		assertTrue(sent, !sent.equals(saved));
	}

	@Test
	public void colourFilterChosenOnTheCameraIsKept() throws Exception
	{
		CameraPage page = openCamera();
		View camera = page.findViewById(R.id.rl_Camera);
		View strip = page.findViewById(R.id.rl_select_filter);
		assertEquals(View.GONE, strip.getVisibility());
		// a long press on the picture shows the filters
		long t = android.os.SystemClock.uptimeMillis();
		camera.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, strip.getVisibility());
		camera.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 300, 600, 0));
		FilterGalleryView filters = page.findViewById(R.id.filterGalleryView);
		filters.setSelection(3);
		idle();
		// the page keeps it when closed, and the next camera page opens with it
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, null, Framework.ANIM_NONE);
		idle();
		assertEquals("3", FCSystemMgr.GetTagValue(m_activity, FCTags.CAMERAFILTER));
		FilterGalleryView again = MyFramework.GetTopPage().findViewById(R.id.filterGalleryView);
		assertEquals(3, again.getSelectedItemPosition());
	}

	@Test
	public void faceStickerAsksForTheFaceTheTrackerDoesntFind() throws Exception
	{
		CameraPage page = openCamera();
		ViewGroup panel = page.findViewById(R.id.rl_materialID_select);
		final AutoCoverFlow flow = (AutoCoverFlow)panel.getChildAt(1);
		waitFor(() -> flow.getAdapter() != null && flow.getAdapter().getCount() == 3);
		touch(page.findViewById(R.id.btn_texture));
		swipeTo(flow, 1);
		// its download is asked for unless an earlier test has it
		Dialog ask = ShadowDialog.getLatestDialog();
		if(ask != null && ask.isShowing())
		{
			ask.findViewById(R.id.choose_decorate_download_btn).performClick();
		}
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, "face_video_id") != null);
		View noFace = page.findViewById(R.id.rl_has_not_face);
		assertEquals(View.GONE, noFace.getVisibility());
		// the camera's frames go to the face tracker, which finds no face in them
		previewFrame(page);
		waitFor(() -> noFace.getVisibility() == View.VISIBLE);
	}

	@Test
	public void faceDetectionGoesOnWhenThePageIsPausedAndResumedWhileATrackRuns() throws Exception
	{
		CameraPage page = openCamera();
		// a tracker that holds its frame until the page has been paused and resumed
		java.util.concurrent.CountDownLatch tracking = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.CountDownLatch resumed = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicInteger tracked = new java.util.concurrent.atomic.AtomicInteger();
		java.lang.reflect.Field tracker = CameraPage.class.getDeclaredField("mPocoTracker");
		tracker.setAccessible(true);
		tracker.set(page, new cn.garmevio.face.PocoTracker(m_activity, 0, 640, false)
		{
			@Override
			public cn.garmevio.face.PocoFace track(byte[] data, int width, int height, int orientation, boolean isFront)
			{
				tracked.incrementAndGet();
				tracking.countDown();
				try
				{
					resumed.await(30, java.util.concurrent.TimeUnit.SECONDS);
				}
				catch(InterruptedException e)
				{
				}
				return null;
			}
		});
		previewFrame(page);
		assertTrue(tracking.await(30, java.util.concurrent.TimeUnit.SECONDS));
		Thread detect = (Thread)field(page, "detectThread");
		Throwable[] died = new Throwable[1];
		detect.setUncaughtExceptionHandler((t, e) -> died[0] = e);
		// the app goes to the background and comes back while the frame is tracked
		MyFramework.onPause(m_activity);
		MyFramework.onResume(m_activity);
		resumed.countDown();
		waitFor(() -> detect.getState() == Thread.State.WAITING || detect.getState() == Thread.State.TERMINATED);
		assertEquals(null, died[0]);
		// the camera's next frame is tracked again
		previewFrame(page);
		waitFor(() -> tracked.get() == 2);
	}

	@Test
	public void replyDraftIsUpdatedEachTimeThePageIsLeft() throws Exception
	{
		// (the drafts are the process's: none from the tests before)
		cn.garmevio.facechatlib.utis.FCEditTextMgr.clearAllUsrInfo(m_activity);
		CameraPage page = replyTo("bob-draft");
		touch(page.findViewById(R.id.sendTextBtn));
		((EditText)page.findViewById(R.id.et_message_input)).setText("see you");
		page = replyTo("bob-draft");
		assertEquals("see you", ((EditText)page.findViewById(R.id.et_message_input)).getText().toString());
		touch(page.findViewById(R.id.sendTextBtn));
		((EditText)page.findViewById(R.id.et_message_input)).setText("see you at six");
		page = replyTo("bob-draft");
		assertEquals("see you at six", ((EditText)page.findViewById(R.id.et_message_input)).getText().toString());
	}

	/** The camera page as the message list opens it to reply to a friend. */
	CameraPage replyTo(String peer)
	{
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("peer", peer);
		params.put("nickname", "Bob");
		params.put("reply_from_msg_list", "true");
		params.put("is_official_msg", "false");
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, params, Framework.ANIM_NONE);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		return (CameraPage)MyFramework.GetTopPage();
	}

	@Test
	public void newMessageShowsOnTheBadge() throws Exception
	{
		// on Wi-Fi, where a received message is made ready at once; the user connected to the IM
		// server as the app connects after login
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
		ImUsers.init();
		ImUsers bob = ImUsers.create();
		ImUsers ann = ImUsers.create();
		ann.login();
		MsgRecordUtil.startQueryService(m_activity, true);
		Robolectric.buildService(RequestIMTokenService.class, shadowOf(m_activity).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> MQTTChat.getInstance().isConnected() && ann.id.equals(Constant.myId));
		CameraPage page = openCamera();
		BadgeView badge = (BadgeView)field(page, "mBadgeView");
		assertTrue(!badge.isShown());
		assertEquals("0", bob.send(ann.id, "hi Ann").getString("code"));
		waitFor(() -> badge.isShown());
		assertEquals("1", badge.getText().toString());
		// past 99 unread it says 99+
		for(int i = 0; i < 99; i++)
		{
			MsgRecordUtil.increaseNewMsg();
		}
		m_activity.sendBroadcast(new android.content.Intent("face_chat_on_new_msg_arrive"));
		idle();
		assertEquals("99+", badge.getText().toString());
		// (the count is the process's: back to none for the tests after)
		for(int i = 0; i < 100; i++)
		{
			MsgRecordUtil.decreaseNewMsg();
		}
		MQTTChat.getInstance().logout(Constant.myId);
	}

	@Test
	public void textIsTimedAndSentToSendWhoPage() throws Exception
	{
		CameraPage page = openCamera();
		assertTrue(page.findViewById(R.id.sendTextBtn).isShown());
		touch(page.findViewById(R.id.sendTextBtn));
		EditText input = page.findViewById(R.id.et_message_input);
		View send = page.findViewById(R.id.iv_send_flow);
		assertTrue(send.isShown());
		// the timer: its tip first, then the time picked on the wheel
		touch(page.findViewById(R.id.iv_destroy_flow));
		android.app.DialogFragment tip = (android.app.DialogFragment)m_activity.getFragmentManager().findFragmentByTag("dialog");
		tip.getDialog().findViewById(R.id.btn_i_know).performClick();
		idle();
		cn.garmevio.message.customView.DsrTimePickerFragment picker = (cn.garmevio.message.customView.DsrTimePickerFragment)m_activity.getFragmentManager().findFragmentByTag("destroy_time");
		picker.onSelected(4, "3小时");
		picker.dismiss();
		idle();
		assertEquals("3小时", ((TextView)page.findViewById(R.id.iv_destroy_time_flow)).getText().toString());
		// an empty text isn't sent
		touch(send);
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		input.setText("see you at six");
		touch(send);
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		MQTTChatMsg msg = (MQTTChatMsg)field(MyFramework.GetTopPage(), "mMsg");
		assertEquals("text", msg.type);
		assertEquals("see you at six", msg.txt_content);
		assertEquals(10800, new JSONObject(msg.extra).getLong("overdue_at"));
	}

	@Test
	public void decorationGroupIsDownloadedThenChosen() throws Exception
	{
		CameraPage page = openCamera();
		touch(page.findViewById(R.id.sendTextBtn));
		touch(page.findViewById(R.id.btn_camerapage_tietu));
		IPage choose = MyFramework.GetTopPage();
		// the star group: its first cell downloads the group, whose decorations are on the server
		((GridView)choose.findViewById(R.id.gv_decorate_type)).performItemClick(null, 3, 3);
		GridView grid = choose.findViewById(R.id.gv_decorate);
		assertTrue(((DecorateRes)grid.getAdapter().getItem(0)).mDownloadButtonFlag);
		DecorateRes star = (DecorateRes)grid.getAdapter().getItem(1);
		assertEquals(701, star.m_id);
		assertEquals(4, star.m_type);
		// with no network the dialog says so and can't download
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		grid.performItemClick(null, 0, 0);
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(m_activity.getString(R.string.decorate_download_no_network), ((TextView)ask.findViewById(R.id.choose_decorate_download_tip_tv_1)).getText().toString());
		assertTrue(!ask.findViewById(R.id.choose_decorate_download_btn).isEnabled());
		ask.findViewById(R.id.choose_decorate_cancel_tv).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		grid.performItemClick(null, 0, 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_decorate_download_btn).performClick();
		waitFor(() -> ((DecorateRes)grid.getAdapter().getItem(1)).m_type != 4);
		grid.performItemClick(null, 1, 1);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		assertEquals("[fc/701]", ((EditText)page.findViewById(R.id.et_message_input)).getText().toString());
	}

	/** Takes a photo on the camera page and lays out the edit page it opens, at 720x1280. */
	private IPage editPageOfAPhoto() throws Exception
	{
		CameraPage page = openCamera();
		capturedFrame(page);
		IPage edit = MyFramework.GetTopPage();
		edit.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		edit.layout(0, 0, 720, 1280);
		return edit;
	}

	@Test
	public void photoGetsGraffitiAndAStickerOnTheEditPage() throws Exception
	{
		IPage edit = editPageOfAPhoto();
		// a stroke with the brush
		touch(edit.findViewById(R.id.iv_pic_edit_paint));
		GraffitiView graffiti = (GraffitiView)field(edit, "graffitiView");
		long t = android.os.SystemClock.uptimeMillis();
		graffiti.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		graffiti.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 200, 300, 0));
		graffiti.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 300, 500, 0));
		graffiti.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 300, 500, 0));
		idle();
		assertEquals(1, graffiti.getPathSize());
		touch(edit.findViewById(R.id.iv_paint_edit_paint));
		// a sticker from the first group
		touch(edit.findViewById(R.id.iv_pic_edit_tietu));
		GridView stickers = edit.findViewById(R.id.gv_img);
		stickers.performItemClick(null, 0, 0);
		idle();
		assertEquals(1, ((PendanFunView)field(edit, "pendantOut")).m_pendantArr.size());
		touch(edit.findViewById(R.id.iv_toContactsPage));
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		MQTTChatMsg msg = (MQTTChatMsg)field(MyFramework.GetTopPage(), "mMsg");
		android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeFile(msg.img_path);
		int drawn = 0;
		for(int y = 0; y < sent.getHeight(); y += 4)
			for(int x = 0; x < sent.getWidth(); x += 4)
				if(sent.getPixel(x, y) != 0xFF3366CC) drawn++;
		assertTrue("nothing drawn on the picture", drawn > 0);
	}

	@Test
	public void editedPhotoIsDrawnForSendingOnTheMainThread() throws Exception
	{
		IPage edit = editPageOfAPhoto();
		// a view on the picture that notes the thread it is drawn on
		Thread[] drawnOn = new Thread[1];
		((ViewGroup)field(edit, "rl_pendant")).addView(new View(m_activity)
		{
			@Override
			protected void onDraw(android.graphics.Canvas canvas)
			{
				drawnOn[0] = Thread.currentThread();
			}
		}, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		edit.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		edit.layout(0, 0, 720, 1280);
		touch(edit.findViewById(R.id.iv_pic_edit_text));
		((EditText)edit.findViewById(R.id.edt_text_edit)).setText("hello");
		touch(edit.findViewById(R.id.iv_text_edit_text));
		drawnOn[0] = null;
		touch(edit.findViewById(R.id.iv_toContactsPage));
		waitFor(() -> MyFramework.GetTopPage() instanceof SendWhoPage);
		assertEquals(Looper.getMainLooper().getThread(), drawnOn[0]);
	}

	@Test
	public void stickerHeldByTheSecondFingerDoesntJumpWhenTheFirstLifts() throws Exception
	{
		IPage edit = editPageOfAPhoto();
		touch(edit.findViewById(R.id.iv_pic_edit_tietu));
		((GridView)edit.findViewById(R.id.gv_img)).performItemClick(null, 0, 0);
		idle();
		PendanFunView stickers = (PendanFunView)field(edit, "pendantOut");
		cn.garmevio.graphics.ShapeEx sticker = stickers.m_pendantArr.get(0);
		float[] at = new float[2];
		stickers.getShowPos(at, new float[]{sticker.m_x + sticker.m_centerX, sticker.m_y + sticker.m_centerY});
		float x = at[0], y = at[1];
		// one finger on the sticker, a second 200 px to its right; the first lifts, the second moves 10 px
		long t = android.os.SystemClock.uptimeMillis();
		stickers.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_DOWN, x, y));
		stickers.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 200, y));
		stickers.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_POINTER_UP, x, y, x + 200, y));
		stickers.getShowPos(at, new float[]{sticker.m_x, sticker.m_y});
		float before = at[0];
		stickers.dispatchTouchEvent(fingers(t, android.view.MotionEvent.ACTION_MOVE, x + 210, y));
		stickers.getShowPos(at, new float[]{sticker.m_x, sticker.m_y});
		assertEquals(10, at[0] - before, 1);
	}

	@Test
	public void colourCircleCanBeBuiltFromALayout() throws Exception
	{
		// the attribute constructor is the one a layout inflater calls
		cn.garmevio.camera.widget.MyCircleView circle = new cn.garmevio.camera.widget.MyCircleView(m_activity, Robolectric.buildAttributeSet().build());
		circle.measure(0, 0);
		assertTrue(circle.getMeasuredWidth() > 0);
	}

	/** A touch event of the fingers at the points given (x, y pairs), in pointer order. */
	static android.view.MotionEvent fingers(long downTime, int action, float... xy)
	{
		int n = xy.length / 2;
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++)
		{
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void rateChosenOnTheRingRecordsWithoutSoundAndAShortClipIsDropped() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		CameraPage page = openCamera();
		previewFrame(page);
		// the small ring opens the rate track; the top of the track is four times the speed
		View ring = page.findViewById(R.id.rl_circle_rate);
		long t = android.os.SystemClock.uptimeMillis();
		ring.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_frame_rate_select).getVisibility());
		View track = (View)field(page, "circleRateView");
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		assertEquals("4X", ((TextView)page.findViewById(R.id.tv_circle_rate)).getText().toString());
		assertEquals(4, MediaVideoEncoder.mframeRate);
		// a clip at that speed has no sound track
		t = holdShutter(page);
		MediaMuxerWrapper muxer = (MediaMuxerWrapper)field(page, "mMediaMuxerWrapper");
		assertTrue(muxer.getVideoEncoder() instanceof MediaVideoEncoder);
		assertEquals(null, field(muxer, "mAudioEncoder"));
		// let go within a second: too short to keep, the camera stays
		page.findViewById(R.id.takepicture).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		assertEquals("录制时间太短无法保存视频", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		assertEquals(View.VISIBLE, page.findViewById(R.id.sendTextBtn).getVisibility());
	}

	@Test
	public void photoTakenInReplyGoesStraightToTheFriend() throws Exception
	{
		ImUsers.init();
		ImUsers bob = ImUsers.create();
		assertTrue(bob.connect());
		ImUsers ann = ImUsers.create();
		ann.login();
		MsgRecordUtil.startQueryService(m_activity, true);
		Robolectric.buildService(RequestIMTokenService.class, shadowOf(m_activity).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> MQTTChat.getInstance().isConnected() && ann.id.equals(Constant.myId));
		CameraPage page = replyTo(bob.id);
		assertEquals("回复Bob", ((TextView)page.findViewById(R.id.tv_reply_name)).getText().toString());
		capturedFrame(page);
		touch(MyFramework.GetTopPage().findViewById(R.id.iv_toContactsPage));
		waitFor(() -> !bob.received.isEmpty());
		assertEquals("image", bob.received.get(0).type);
		assertEquals(ann.id, bob.received.get(0).sender);
		MQTTChat.getInstance().logout(Constant.myId);
	}

	@Test
	public void cameraAndFlashChosenAreKept() throws Exception
	{
		CameraPage page = openCamera();
		// the back camera, with its flash button
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, page.mCameraWrapper.getCurrentCameraId());
		assertTrue(page.mCameraWrapper.isOpen());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_camerapage_changeflash).getVisibility());
		touch(page.findViewById(R.id.iv_camerapage_changeflash));
		assertEquals(Camera.Parameters.FLASH_MODE_ON, field(page, "currentFlashMode"));
		// the front camera has none
		touch(page.findViewById(R.id.iv_camerapage_changeCamerId));
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, page.mCameraWrapper.getCurrentCameraId());
		assertEquals(View.GONE, page.findViewById(R.id.ll_camerapage_changeflash).getVisibility());
		// the next camera page opens as this one was left
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, null, Framework.ANIM_NONE);
		idle();
		CameraPage again = (CameraPage)MyFramework.GetTopPage();
		assertTrue(!page.mCameraWrapper.isOpen());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, again.mCameraWrapper.getCurrentCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, FCSystemMgr.GetTagValue(m_activity, FCTags.CAMERAFLASH));
		// back to the back camera, flash off, for the tests after
		touch(again.findViewById(R.id.iv_camerapage_changeCamerId));
		touch(again.findViewById(R.id.iv_camerapage_changeflash));
		touch(again.findViewById(R.id.iv_camerapage_changeflash));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, field(again, "currentFlashMode"));
		openCamera();
	}

	@Test
	public void cameraChosenAtHomeIsOpenAgainAfterTheEditPage() throws Exception
	{
		// the app started again, logged in: home shows the camera page (the back camera)
		MainActivityTest.launch();
		CameraPage page = homeCamera();
		for(int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK})
		{
			touch(page.findViewById(R.id.iv_camerapage_changeCamerId));
			Camera used = (Camera)field(page.mCameraWrapper, "mCamera");
			takePhoto(page);
			// the edit page closed: home is made again, its camera page on the camera chosen, the old one released
			touch(MyFramework.GetTopPage().findViewById(R.id.iv_pic_edit_close));
			waitFor(() -> MyFramework.GetTopPage() instanceof HomePage);
			assertTrue(shadowOf(used).isReleased());
			page = homeCamera();
			assertEquals(facing, page.mCameraWrapper.getCurrentCameraId());
			assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
		}
		takePhoto(page);
	}

	/** The camera page that home shows. */
	public static CameraPage homeCamera()
	{
		ViewPager pager = MyFramework.GetTopPage().findViewById(R.id.viewpager);
		return (CameraPage)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	@Test
	public void stickerWithAShapeSetsTheShapeFilter() throws Exception
	{
		CameraPage page = openCamera();
		ViewGroup panel = page.findViewById(R.id.rl_materialID_select);
		final AutoCoverFlow flow = (AutoCoverFlow)panel.getChildAt(1);
		waitFor(() -> flow.getAdapter() != null && flow.getAdapter().getCount() == 3);
		touch(page.findViewById(R.id.btn_texture));
		// the Fun group's stickers downloaded
		swipeTo(flow, 2);
		Dialog ask = ShadowDialog.getLatestDialog();
		if(ask != null && ask.isShowing())
		{
			ask.findViewById(R.id.choose_decorate_download_btn).performClick();
		}
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, "face_video_id") != null);
		// no sticker, then the group again: the sticker used last in it (the mouth with big eyes)
		// comes back, and its shape goes to the renderer
		swipeTo(flow, 0);
		assertEquals(0, field(page, "shapeId"));
		FCTags.historyFaceVideoRes.put(2, 903);
		swipeTo(flow, 2);
		assertEquals("903", FCTagMgr.GetTagValue(m_activity, "face_video_id"));
		assertEquals(FaceShapeType.BigEye.id, field(page, "shapeId"));
		waitFor(() -> StickersManager.getInstance().materialID == 903);
	}

	@Test
	public void videoChatThatCantConnectGivesUpAfterFourRetries() throws Exception
	{
		// no network: the room SendWhoPage made for an invitation is never joined
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)m_activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		CameraPage page = openCamera();
		page.findViewById(R.id.invateBtn).performClick();
		idle();
		java.util.HashMap<String, Object> room = new java.util.HashMap<String, Object>();
		room.put("roomNum", 5);
		MyFramework.SITE_ClosePopup(m_activity, room, Framework.ANIM_NONE);
		idle();
		assertTrue(field(page, "mTimer") != null);
		// each 16 ticks of "connecting" the timer asks the page to retry; the fifth time it gives up
		Object connecting = field(page, "mConnectingCallBack");
		java.lang.reflect.Method retry = connecting.getClass().getMethod("stopTimeTask");
		retry.setAccessible(true);
		for(int i = 0; i < 5; i++) retry.invoke(connecting);
		idle();
		assertEquals("网络不佳，连接失败", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals(null, field(page, "mTimer"));
	}

	/** The sticker strip flung to a group, which is applied once the finger is up. */
	static void swipeTo(AutoCoverFlow flow, int position)
	{
		flow.getOnItemSelectedListener().onItemSelected(flow, null, position, position);
		long t = android.os.SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
		flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	static void touch(View v)
	{
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}
}
