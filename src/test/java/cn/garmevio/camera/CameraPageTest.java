package cn.garmevio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.garmevio.album.FaceChatAlbumPage;
import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.decorate.ChooseDecoratePage;
import cn.garmevio.decorate.DecorateResType;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.qrcode.CapturePage;
import cn.garmevio.resource.BaseResMgr;
import cn.garmevio.resource.DecorateRes;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VideoFaceResMgr;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Backend;

/**
 * The camera page as the app opens it for a logged-in user: a face sticker chosen from the list
 * (downloaded from the resource server first), a decoration chosen for the text mode, and a
 * picture taken, given a text on the edit page and handed to SendWhoPage, the QR and album
 * shortcuts (the video chat: cn.garmevio.live.VideoChatTest). (The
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
		MyFramework.SITE_Open(m_activity, CameraPageSite.class, null, 0);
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
		touch(page.findViewById(R.id.btn_texture));
		assertEquals(View.VISIBLE, panel.getVisibility());
		flow.getOnItemSelectedListener().onItemSelected(flow, null, 1, 1);
		flow.performItemClick(null, 1, 1);
		idle();
		// not on wifi: the download is asked for first
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.choose_decorate_download_btn).performClick();
		waitFor(() -> FCTagMgr.GetTagValue(m_activity, "face_video_id") != null);
		String used = FCTagMgr.GetTagValue(m_activity, "face_video_id");
		assertTrue(used, used.equals("901") || used.equals("902"));
		VideoFaceRes sticker = BaseResMgr.GetItem(VideoFaceResMgr.m_sdcardArr, Integer.parseInt(used));
		assertTrue(VideoFaceResMgr.CheckIntact(sticker));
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
	}

	@Test
	public void photoIsEditedAndSentToSendWhoPage() throws Exception
	{
		CameraPage page = openCamera();
		// the frame the renderer reads back when the picture is taken (GL doesn't run here)
		int w = 90, h = 160;
		IntBuffer frame = IntBuffer.allocate(w * h);
		for(int i = 0; i < w * h; i++) frame.put(0xFF3366CC);
		frame.rewind();
		page.onCaptureFrame(false, frame, w, h);
		waitFor(() -> MyFramework.GetTopPage() instanceof EditPage);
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
		MyFramework.SITE_ClosePopup(m_activity, null, 0);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		// the album needs free storage for its photo database: a full card keeps the camera
		touch(page.findViewById(R.id.iv_camerapage_album));
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		touch(page.findViewById(R.id.iv_camerapage_album));
		assertTrue(MyFramework.GetTopPage() instanceof FaceChatAlbumPage);
		MyFramework.SITE_ClosePopup(m_activity, null, 0);
		idle();
		assertTrue(MyFramework.GetTopPage() instanceof CameraPage);
	}

	static void touch(View v)
	{
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}
}
