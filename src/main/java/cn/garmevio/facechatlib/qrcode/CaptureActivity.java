/*
 * When the preview surface is created, the camera opens on it and requestFrame asks for one frame.
 * Each frame is decoded whole, and on a miss another is requested 100 ms later. mDone stops both
 * the retries and a second result; the first result and onDestroy both set it. surfaceDestroyed
 * and onDestroy both close the camera.
 */
package cn.garmevio.facechatlib.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.facechatlib.qrcode.camera.CameraFacing;
import cn.garmevio.facechatlib.qrcode.camera.CameraManager;
import cn.garmevio.facechatlib.qrcode.encode.QRCodeEncoder;

import com.google.zxing.Result;

/**
 * Scans a QR code with the back camera: reads preview frames until one holds a code, beeps, and
 * returns its text as the "content" extra (RESULT_OK). Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private final CameraManager mCameraManager = new CameraManager();
	private final Handler mHandler = new Handler();
	private BeepManager mBeepManager;
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		surfaceView.getHolder().addCallback(this);
		mBeepManager = new BeepManager(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera fails to open, no frame is ever asked for and the screen stays until the
		// user leaves.
		if (mCameraManager.open(CameraFacing.BACK, holder)) {
			requestFrame();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraManager.close();
	}

	private void requestFrame() {
		mCameraManager.requestFrame(new CameraManager.FrameCallback() {
			@Override
			public void onFrame(byte[] data, int width, int height) {
				Result result = QRCodeEncoder.parseQRcodeFrame(data, width, height, 0, 0, width, height, null);
				if (result != null) {
					onResult(result.getText());
				} else if (!mDone) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							requestFrame();
						}
					}, 100);
				}
			}
		});
	}

	private void onResult(String text) {
		if (mDone) {
			return;
		}
		mDone = true;
		mBeepManager.playBeepSoundAndVibrate();
		Intent data = new Intent();
		data.putExtra("content", text);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Set here too, so no retry is scheduled once the activity is gone.
		mDone = true;
		mCameraManager.close();
		mBeepManager.close();
		super.onDestroy();
	}
}
