package cn.garmevio.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone camera of a page: opens the camera asked for with the preview size, orientation and
 * flash set before, shows its preview on the GL view's SurfaceTexture, and passes its frames,
 * errors and focus results and the phone's turning to the CameraAllCallback.
 */
public class CameraWrapper
{
	private final Context mContext;
	private Camera mCamera;
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private CameraAllCallback mCallback;
	private SurfaceTexture mSurfaceTexture;
	private int mWantWidth, mWantHeight, mSizeStep;
	private int mPictureWidth, mPictureHeight;
	private int mPreviewDegree = 90;
	private int mPictureDegree = 90;
	private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
	private boolean mAutoLoopFocus = false;
	private int mOrientation = -1;
	private final OrientationEventListener mOrientationListener;

	public CameraWrapper(Context context)
	{
		mContext = context;
		mOrientationListener = new OrientationEventListener(context)
		{
			@Override
			public void onOrientationChanged(int degree)
			{
				if(degree == ORIENTATION_UNKNOWN) return;
				int orientation = ((degree + 45) / 90) % 4;
				if(orientation != mOrientation)
				{
					float from = mOrientation < 0 ? 0 : mOrientation * 90;
					mOrientation = orientation;
					int pictureDegree = isFront() ? (270 - orientation * 90 + 360) % 360 : (90 + orientation * 90) % 360;
					if(mCallback != null)
					{
						mCallback.onScreenOrientationChanged(orientation, pictureDegree, from, orientation * 90);
					}
				}
			}
		};
	}

	public void setCameraAllCallback(CameraAllCallback callback)
	{
		mCallback = callback;
		if(mCamera != null)
		{
			mCamera.setPreviewCallback(callback);
			mCamera.setErrorCallback(callback);
		}
	}

	/**
	 * The preview wanted for a view of width x height: of the camera's sizes of the nearest shape,
	 * the largest not wider than the view, then sizeStep sizes smaller (a lighter preview).
	 */
	public void setPreviewSize(int width, int height, int sizeStep)
	{
		mWantWidth = width;
		mWantHeight = height;
		mSizeStep = sizeStep;
	}

	public void setPictureSize(int width, int height)
	{
		mPictureWidth = width;
		mPictureHeight = height;
	}

	public void setPreviewOrientation(int degree)
	{
		mPreviewDegree = degree;
		if(mCamera != null) mCamera.setDisplayOrientation(degree);
	}

	public void setPictureOrientation(int degree)
	{
		mPictureDegree = degree;
		if(mCamera != null)
		{
			Camera.Parameters params = mCamera.getParameters();
			params.setRotation(degree);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Opens the camera (Camera.CameraInfo.CAMERA_FACING_BACK or FRONT), closing the one open; its
	 * preview starts once the view's texture is there. False when it can't be opened.
	 */
	public boolean openCamera(int cameraId)
	{
		releaseCamera();
		try
		{
			mCamera = Camera.open(cameraId);
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			mCamera = null;
			return false;
		}
		if(mCamera == null) return false;
		mCameraId = cameraId;
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size preview = choosePreviewSize(params);
		if(preview != null) params.setPreviewSize(preview.width, preview.height);
		if(mPictureWidth > 0 && mPictureHeight > 0)
		{
			Camera.Size picture = nearest(params.getSupportedPictureSizes(), mPictureWidth, mPictureHeight, 0);
			if(picture != null) params.setPictureSize(picture.width, picture.height);
		}
		params.setRotation(mPictureDegree);
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(mPreviewDegree);
		setFlashMode(mFlashMode);
		setAutoLoopFocus(mAutoLoopFocus);
		mCamera.setPreviewCallback(mCallback);
		mCamera.setErrorCallback(mCallback);
		startPreview();
		mOrientationListener.enable();
		return true;
	}

	/** The GL view's texture the preview is drawn into; the preview starts if the camera is open. */
	public void setPreviewTexture(SurfaceTexture texture)
	{
		mSurfaceTexture = texture;
		startPreview();
	}

	private void startPreview()
	{
		if(mCamera == null || mSurfaceTexture == null) return;
		try
		{
			mCamera.setPreviewTexture(mSurfaceTexture);
			mCamera.startPreview();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void releaseCamera()
	{
		mOrientationListener.disable();
		if(mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public boolean isOpen()
	{
		return mCamera != null;
	}

	public int getCurrentCameraId()
	{
		return mCameraId;
	}

	public boolean isFront()
	{
		return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public Camera.Parameters getCameraParameters()
	{
		return mCamera != null ? mCamera.getParameters() : null;
	}

	/**
	 * The camera's preview sizes by pixel count (width x height), so the size of an NV21 frame can be
	 * told from its length.
	 */
	public Map<Integer, Camera.Size> getPreviewDataLenghts()
	{
		if(mCamera == null) return null;
		Map<Integer, Camera.Size> out = new HashMap<Integer, Camera.Size>();
		for(Camera.Size size : mCamera.getParameters().getSupportedPreviewSizes())
		{
			out.put(size.width * size.height, size);
		}
		return out;
	}

	/**
	 * A mode the camera can't do is left out; it stays wanted for the next camera opened.
	 */
	public void setFlashMode(String mode)
	{
		mFlashMode = mode;
		if(mCamera == null || mode == null) return;
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		if(modes != null && modes.contains(mode))
		{
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}

	/** Continuous focus when on, else focus is asked for at a touched point. */
	public void setAutoLoopFocus(boolean on)
	{
		mAutoLoopFocus = on;
		if(mCamera == null) return;
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFocusModes();
		String mode = on ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
		if(modes != null && modes.contains(mode))
		{
			params.setFocusMode(mode);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Focuses and meters on the points (view pixels, scaled by ratio to the preview) and tells the
	 * callback when focused.
	 */
	public void setFocusAndMeteringArea(float focusX, float focusY, float meterX, float meterY, float ratio)
	{
		if(mCamera == null) return;
		try
		{
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size preview = params.getPreviewSize();
			if(params.getMaxNumFocusAreas() > 0)
			{
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(area(focusX * ratio, focusY * ratio, preview), 1000));
				params.setFocusAreas(areas);
			}
			if(params.getMaxNumMeteringAreas() > 0)
			{
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(area(meterX * ratio, meterY * ratio, preview), 1000));
				params.setMeteringAreas(areas);
			}
			mCamera.setParameters(params);
			mCamera.autoFocus(mCallback);
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/** A square of 1/10 of the frame around the point, in the camera's -1000..1000 area space. */
	private static Rect area(float x, float y, Camera.Size preview)
	{
		int cx = (int)(y / Math.max(1, preview.width) * 2000 - 1000);
		int cy = (int)(1000 - x / Math.max(1, preview.height) * 2000);
		int half = 100;
		int left = Math.max(-1000, Math.min(1000 - 2 * half, cx - half));
		int top = Math.max(-1000, Math.min(1000 - 2 * half, cy - half));
		return new Rect(left, top, left + 2 * half, top + 2 * half);
	}

	private Camera.Size choosePreviewSize(Camera.Parameters params)
	{
		return nearest(params.getSupportedPreviewSizes(), mWantWidth, mWantHeight, mSizeStep);
	}

	/**
	 * The sizes (landscape, as cameras give them) of the shape nearest to a portrait view of
	 * width x height, largest first; the first not longer than the view's height, then step smaller.
	 */
	static Camera.Size nearest(List<Camera.Size> sizes, int width, int height, int step)
	{
		if(sizes == null || sizes.isEmpty()) return null;
		if(width <= 0 || height <= 0) return sizes.get(0);
		float want = (float)Math.max(width, height) / Math.min(width, height);
		float bestDiff = Float.MAX_VALUE;
		for(Camera.Size s : sizes)
		{
			bestDiff = Math.min(bestDiff, Math.abs((float)s.width / s.height - want));
		}
		List<Camera.Size> shape = new ArrayList<Camera.Size>();
		for(Camera.Size s : sizes)
		{
			if(Math.abs((float)s.width / s.height - want) <= bestDiff + 0.01f) shape.add(s);
		}
		java.util.Collections.sort(shape, (a, b) -> b.width * b.height - a.width * a.height);
		int first = 0;
		while(first < shape.size() - 1 && shape.get(first).width > Math.max(width, height)) first++;
		return shape.get(Math.min(shape.size() - 1, first + Math.max(0, step)));
	}
}
