package cn.garmevio.facechatlib.qrcode.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera a QR scan reads from: opened facing the asked way, previewing on a surface, and
 * handing one preview frame (NV21) at a time to whoever asks.
 */
public class CameraManager {

    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }

    private Camera mCamera;
    private boolean mPreviewing;

    /**
     * Opens the first camera facing that way (any camera when none does) and starts its preview on
     * holder. false when no camera can be opened.
     */
    public boolean open(CameraFacing facing, SurfaceHolder holder) {
        close();
        int want = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == want) {
                id = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(id);
            if (mCamera == null) {
                return false;
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mPreviewing = true;
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            close();
            return false;
        }
    }

    /**
     * The next preview frame goes to callback (once).
     */
    public void requestFrame(final FrameCallback callback) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                callback.onFrame(data, size.width, size.height);
            }
        });
    }

    public void close() {
        if (mCamera != null) {
            if (mPreviewing) {
                mCamera.stopPreview();
                mPreviewing = false;
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
