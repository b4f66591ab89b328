/*
 * Drives QRcodeActivity through its buttons and CaptureActivity through Robolectric's shadow
 * camera. The first test walks styles 1 to 9 with the next button and decodes each drawn code
 * through the button labelled 解析, expecting "poco" every time except style 7. The second test
 * starts the scan, builds the capture activity from the requested intent, then feeds it a blank
 * frame and then one holding a code.
 */
package cn.garmevio.facechatlib.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.facechatlib.R;
import cn.garmevio.facechatlib.qrcode.decode.CreateDCode;
import cn.garmevio.qrcode.QrcodePagesTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The QR code screen: each style of plain modules, as drawn, reads back as its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QRcodeActivityTest
{
	/**
	 * Depth-first search for the first TextView whose text equals the label exactly; returns null
	 * when no view in the tree matches.
	 */
	static View labelled(View v, String text)
	{
		if(v instanceof TextView && text.contentEquals(((TextView)v).getText()))
		{
			return v;
		}
		if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				View found = labelled(((ViewGroup)v).getChildAt(i), text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void stylesReadBack()
	{
		QRcodeActivity activity = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		TextView content = (TextView)activity.findViewById(R.id.tv_QRcode_content);
		// The next button is pressed on every pass, including style 7, so the shown style stays in
		// step with the loop counter.
		for(int style = 1; style <= 9; style++)
		{
			// Style 7 draws each module as one of the app's pictures: how it reads depends on them.
			if(style != 7)
			{
				// Clearing the text first makes the assertion depend on this style's own decode,
				// not on the previous one.
				content.setText("");
				labelled(root, "解析").performClick();
				assertEquals("style " + style, "poco", content.getText().toString());
			}
			activity.findViewById(R.id.btn_QRcode_nextQRcode).performClick();
		}
	}

	/** 扫一扫 scans with the camera: the first frame that holds a code ends the scan with its text. */
	@Test
	public void scanReadsTheCameraFrames() throws Exception
	{
		QRcodeActivity activity = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		labelled(activity.findViewById(android.R.id.content), "扫一扫").performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		// Built from the intent that QRcodeActivity asked for with request code 100, so the result
		// goes back to that request.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// the surface comes, the camera opens and previews
		SurfaceView surface = (SurfaceView)((ViewGroup)capture.findViewById(android.R.id.content)).getChildAt(0);
		Camera camera = QrcodePagesTest.cameraOf(capture, surface);

		Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		shadowOf(camera).invokePreviewCallback(QrcodePagesTest.frame(blank));
		// Lets work posted for the blank frame run; the capture must still be running, since a
		// white 400×400 frame holds no code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(capture.isFinishing());
		// A 400-pixel code for "poco" in one frame finishes the capture at once with RESULT_OK and
		// the text in the "content" extra.
		shadowOf(camera).invokePreviewCallback(QrcodePagesTest.frame(CreateDCode.CreateQRCode("poco", 400)));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("poco", shadowOf(capture).getResultIntent().getStringExtra("content"));
	}
}
