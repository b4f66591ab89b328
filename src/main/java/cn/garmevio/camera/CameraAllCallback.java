package cn.garmevio.camera;

import android.hardware.Camera;

/**
 * Everything a page hears from the camera (CameraWrapper): preview frames, errors, pictures,
 * focus, and the phone turning (the rotation a picture taken now needs).
 */
public interface CameraAllCallback extends Camera.PreviewCallback, Camera.ErrorCallback, Camera.PictureCallback,
		Camera.ShutterCallback, Camera.AutoFocusCallback
{
	/**
	 * orientation 0-3 (quarter turns of the phone), the picture rotation in degrees, and the turn
	 * of the screen from one angle to the other.
	 */
	void onScreenOrientationChanged(int orientation, int pictureDegree, float fromDegree, float toDegree);
}
