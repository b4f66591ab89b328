/*
 * Runs the QR code pages through ContactsPagesBase, whose open, await and idle helpers and
 * activity and user fields are used throughout. One group checks the code drawn on QRcodePageSite,
 * its saved file, and the picture and style the server keeps. The other group feeds CapturePage
 * camera frames built by frame from generated codes, after cameraOf has made the page open its
 * camera. Gallery answers media queries with one picture, so the picker returns a file the test
 * wrote.
 */
package cn.garmevio.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import cn.garmevio.qrcode.entity.GetQRcodeBean;
import cn.garmevio.qrcode.site.QRcodePageSite;
import cn.garmevio.qrcode.utils.QrcodeBiz;
import cn.garmevio.share.entity.InvitationDetailInfo;
import cn.garmevio.share.utils.ShareBiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowActivity;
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
		// Polls until the view holds a BitmapDrawable, then returns its bitmap; await yields the
		// supplier's first non-null value.
		Bitmap bitmap = await(() -> code.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)code.getDrawable()).getBitmap() : null);
		// The decoded text is JSON whose face_account must equal the account stored under
		// FCTags.FACE_ACCOUNT.
		JSONObject content = new JSONObject(QRCodeEncoder.parseQRcodeBitmap(bitmap).getText());
		assertEquals(FCTagMgr.GetTagValue(m_activity, FCTags.FACE_ACCOUNT), content.getString("face_account"));
		// saved as a picture, which reads the same
		page.findViewById(R.id.rl_saveQRcode).performClick();
		// Saving reports the file in a toast: "保存至" followed by the path, which the substring
		// below recovers.
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("保存至"));
		Bitmap file;
		try(FileInputStream in = new FileInputStream(saved.substring("保存至".length())))
		{
			file = BitmapFactory.decodeStream(in);
		}
		// The file decoded from disk must give the same text as the first reading, compared
		// through JSONObject.toString.
		assertEquals(content.toString(), QRCodeEncoder.parseQRcodeBitmap(file).getText());
	}
	/** The phone's gallery: one picture, at s_path. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Static, so the test can set it before setupContentProvider creates the provider.
		 */
		static String s_path;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			// Every query, whatever its arguments, answers the same single row: id 1, s_path as
			// DATA, and a png mime type.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE});
			cursor.addRow(new Object[]{1, s_path, "me", "image/png"});
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void myPictureGoesOnMyCode() throws Exception
	{
		// A solid red picture makes the server's copy easy to check at its centre below.
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File picture = new File(m_activity.getCacheDir(), "me.png");
		try(FileOutputStream out = new FileOutputStream(picture))
		{
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.s_path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		IPage page = open(QRcodePageSite.class, null);
		page.findViewById(R.id.iv_addIcon).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result is delivered directly, with a URI that Gallery answers.
		shadowOf(m_activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		await(() -> ShadowToast.showedToast("头像上传成功"));
		// the server keeps the picture with the code's style
		AtomicReference<GetQRcodeBean> kept = new AtomicReference<>();
		QrcodeBiz.getQrcodeFromOnline(m_activity, new Handler(Looper.getMainLooper()), new RequestCallback<GetQRcodeBean>()
		{
			@Override
			public void callback(GetQRcodeBean info)
			{
				kept.set(info);
			}
		});
		// Style 1 is what the user starts with; the picture URL must serve back a red image.
		GetQRcodeBean.DataBean.ResultBean result = await(kept::get).getData().getResult();
		assertEquals(1, result.getQr_code_style());
		Bitmap uploaded;
		try(InputStream in = new URL(result.getQr_code_picture()).openStream())
		{
			uploaded = BitmapFactory.decodeStream(in);
		}
		int middle = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
		// Thresholds rather than exact RGB values, so small changes to the pixel still pass.
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

		// the next visit draws the kept picture once the server answers; a new style is kept on leaving
		page.onBack();
		idle();
		IPage again = open(QRcodePageSite.class, null);
		ImageView code = again.findViewById(R.id.iv_myQrcode);
		Drawable first = code.getDrawable();
		// The drawable shown first is replaced once the kept picture arrives, and that replacement
		// is what this waits for.
		await(() -> code.getDrawable() != first);
		again.findViewById(R.id.rl_nextQRcode).performClick();
		again.onBack();
		idle();
		// Each round clears kept and asks the server again, so the outer await retries until the
		// saved style reads 2. The inner await waits for that round's single answer.
		await(() -> {
			kept.set(null);
			QrcodeBiz.getQrcodeFromOnline(m_activity, new Handler(Looper.getMainLooper()), new RequestCallback<GetQRcodeBean>()
			{
				@Override
				public void callback(GetQRcodeBean info)
				{
					kept.set(info);
				}
			});
			return await(kept::get).getData().getResult().getQr_code_style() == 2;
		});
	}

	/** A 1280 x 720 camera frame (NV21) showing the picture in grey in its middle, on white. */
	public static byte[] frame(Bitmap picture)
	{
		int w = 1280;
		int h = 720;
		// Centres the picture: a 400-pixel code sits at left 440 and top 160.
		int left = (w - picture.getWidth()) / 2;
		int top = (h - picture.getHeight()) / 2;
		// NV21 is a full-size luma plane followed by interleaved chroma at half resolution both
		// ways, w*h*3/2 bytes in all: 1,382,400 for 1280 x 720.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int px = x - left;
				int py = y - top;
				int c = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight() ? picture.getPixel(px, py) : Color.WHITE;
				// Luma is the plain RGB average; white gives 255, which is stored as byte -1.
				nv21[y * w + x] = (byte)((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
			}
		}
		for(int i = w * h; i < nv21.length; i++)
		{
			// Chroma 128 means no colour, which keeps the frame grey.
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
		// Calling surfaceCreated on each registered callback makes the screen open its camera, so
		// this must come before the fields are read.
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(surface.getHolder());
		}
		// Reflection reads the screen's private mCameraManager and then its mCamera; these names
		// must match the fields of those classes.
		Field manager = screen.getClass().getDeclaredField("mCameraManager");
		manager.setAccessible(true);
		Field opened = CameraManager.class.getDeclaredField("mCamera");
		opened.setAccessible(true);
		Camera camera = (Camera)opened.get(manager.get(screen));
		Camera.Parameters parameters = camera.getParameters();
		// The preview size matches frame(), so the 1280 x 720 bytes are read at the right width.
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
		// invokePreviewCallback hands the frame to the page's preview callback, as the camera
		// would.
		shadowOf(camera).invokePreviewCallback(frame(unknown));
		idle();
		// A code that is not the app's JSON ends in the "无法识别的二维码" toast.
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

		// A code counts as a user's when it is JSON with app_name facechat_app_android and a
		// face_account, here Ann's.
		Bitmap code = CreateDCode.CreateQRCode(new JSONObject().put("app_name", "facechat_app_android").put("face_account", m_annFace).toString(), 400);
		shadowOf(camera).invokePreviewCallback(frame(code));
		await(() -> hasFriend(m_bob, m_ann));
	}

	@Test
	public void backWhileAddingLeadsBackOnce() throws Exception
	{
		IPage contacts = open(MyContactsPageSite.class, null);
		CapturePage page = (CapturePage)open(CapturePageSite.class, null);
		Camera camera = cameraOf(page, (SurfaceView)page.getChildAt(0));
		Bitmap code = CreateDCode.CreateQRCode(new JSONObject().put("app_name", "facechat_app_android").put("face_account", m_annFace).toString(), 400);
		shadowOf(camera).invokePreviewCallback(frame(code));
		// the user leads back before the friend is added
		page.onBack();
		await(() -> hasFriend(m_bob, m_ann));
		// The sleep and idle give any navigation that follows the add time to run. The top page
		// must still be the contacts page, so nothing went back a second time.
		Thread.sleep(500);
		idle();
		assertEquals(contacts.getClass(), MyFramework.GetTopPage().getClass());
	}
}
