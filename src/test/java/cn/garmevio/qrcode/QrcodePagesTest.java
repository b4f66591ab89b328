package cn.garmevio.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.ContactsPagesBase;
import cn.garmevio.contacts.site.AddContactsPageSite;
import cn.garmevio.contacts.site.LocationPageSite;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.qrcode.camera.CameraManager;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.qrcode.CapturePage;
import cn.garmevio.qrcode.site.CapturePageSite;
import cn.garmevio.qrcode.site.QRcodePageSite;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My QR code and scanning one, as the app runs them: the code on the QR code page reads back as
 * the user's account; a scanned user's code adds that user, another code is named unknown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodePagesTest extends ContactsPagesBase
{
	@Test
	public void myQrcodeCarriesMyAccount() throws Exception
	{
		IPage page = open(QRcodePageSite.class, null);
		ImageView code = page.findViewById(R.id.iv_myQrcode);
		Bitmap bitmap = await(() -> code.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)code.getDrawable()).getBitmap() : null);
		JSONObject content = new JSONObject(QRCodeEncoder.parseQRcodeBitmap(bitmap).getText());
		assertEquals(FCTagMgr.GetTagValue(m_activity, FCTags.FACE_ACCOUNT), content.getString("face_account"));
		// saved as a picture, which reads the same
		page.findViewById(R.id.rl_saveQRcode).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("保存至"));
		Bitmap file;
		try(FileInputStream in = new FileInputStream(saved.substring("保存至".length())))
		{
			file = BitmapFactory.decodeStream(in);
		}
		assertEquals(content.toString(), QRCodeEncoder.parseQRcodeBitmap(file).getText());
	}
	/** A 1280 x 720 camera frame (NV21) showing the picture in grey in its middle, on white. */
	public static byte[] frame(Bitmap picture)
	{
		int w = 1280;
		int h = 720;
		int left = (w - picture.getWidth()) / 2;
		int top = (h - picture.getHeight()) / 2;
		byte[] nv21 = new byte[w * h * 3 / 2];
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int px = x - left;
				int py = y - top;
				int c = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight() ? picture.getPixel(px, py) : Color.WHITE;
				nv21[y * w + x] = (byte)((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
			}
		}
		for(int i = w * h; i < nv21.length; i++)
		{
			nv21[i] = (byte)128;
		}
		return nv21;
	}
	/**
	 * The back camera a scanning screen opens once its surface is there (found in the screen's
	 * mCameraManager), previewing 1280 x 720 frames.
	 */
	public static Camera cameraOf(Object screen, SurfaceView surface) throws Exception
	{
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(surface.getHolder());
		}
		Field manager = screen.getClass().getDeclaredField("mCameraManager");
		manager.setAccessible(true);
		Field opened = CameraManager.class.getDeclaredField("mCamera");
		opened.setAccessible(true);
		Camera camera = (Camera)opened.get(manager.get(screen));
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(1280, 720);
		camera.setParameters(parameters);
		return camera;
	}

	@Test
	public void scanningAUsersCodeAddsThem() throws Exception
	{
		CapturePage page = (CapturePage)open(CapturePageSite.class, null);
		Camera camera = cameraOf(page, (SurfaceView)page.getChildAt(0));
		Bitmap unknown = CreateDCode.CreateQRCode("http://elsewhere.example/", 400);
		shadowOf(camera).invokePreviewCallback(frame(unknown));
		idle();
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

		Bitmap code = CreateDCode.CreateQRCode(new JSONObject().put("app_name", "facechat_app_android").put("face_account", m_annFace).toString(), 400);
		shadowOf(camera).invokePreviewCallback(frame(code));
		await(() -> hasFriend(m_bob, m_ann));
	}
}
