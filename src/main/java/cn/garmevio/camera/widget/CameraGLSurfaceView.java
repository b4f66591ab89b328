package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import cn.garmevio.camera.CameraWrapper;

import java.lang.ref.WeakReference;

/**
 * The camera preview view: a GL view drawn by CameraRecordRenderer (filters, stickers, recording)
 * and its CameraWrapper. The renderer's texture (message 1001) becomes the camera's preview
 * texture; its size (1002) sets the preview scale. onPause closes the camera and the next
 * onResume opens the same camera again (as when isReopenCamera is set).
 */
public class CameraGLSurfaceView extends GLSurfaceView
{
	public boolean isReopenCamera = false;

	private final CameraWrapper mCameraWrapper;
	private final CameraHandler mCameraHandler;
	private final CameraRecordRenderer mRenderer;
	private int mPreviewDegree = 90;

	public CameraGLSurfaceView(Context context)
	{
		this(context, null);
	}

	public CameraGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mCameraWrapper = new CameraWrapper(context);
		mCameraHandler = new CameraHandler(this);
		mRenderer = new CameraRecordRenderer(context, mCameraHandler);
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public CameraWrapper getCamera()
	{
		return mCameraWrapper;
	}

	public CameraRecordRenderer getRenderer()
	{
		return mRenderer;
	}

	/** The preview's rotation (clockwise), applied by the renderer on the GL thread. */
	public void setPreviewDegree(final int degree)
	{
		mPreviewDegree = degree;
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				mRenderer.setPreviewDegree(degree, mCameraWrapper.isFront());
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(isReopenCamera && !mCameraWrapper.isOpen())
		{
			isReopenCamera = false;
			mCameraWrapper.openCamera(mCameraWrapper.getCurrentCameraId());
			setPreviewDegree(mPreviewDegree);
		}
	}

	@Override
	public void onPause()
	{
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				mRenderer.notifyPausing();
			}
		});
		super.onPause();
		if(mCameraWrapper.isOpen()) isReopenCamera = true;
		mCameraWrapper.releaseCamera();
	}

	public void onDestroy()
	{
		mCameraWrapper.releaseCamera();
		mCameraHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Takes the renderer's messages on the main thread: 1001 its SurfaceTexture, 1002 its size.
	 */
	public static class CameraHandler extends Handler
	{
		private final WeakReference<CameraGLSurfaceView> mView;

		public CameraHandler(CameraGLSurfaceView view)
		{
			super(Looper.getMainLooper());
			mView = new WeakReference<CameraGLSurfaceView>(view);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final CameraGLSurfaceView view = mView.get();
			if(view == null) return;
			switch(msg.what)
			{
				case 1001:
					view.mCameraWrapper.setPreviewTexture((SurfaceTexture)msg.obj);
					break;
				case 1002:
					final android.hardware.Camera.Parameters params = view.mCameraWrapper.getCameraParameters();
					if(params != null)
					{
						final android.hardware.Camera.Size size = params.getPreviewSize();
						view.queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								// the camera gives landscape frames; the view is portrait
								view.mRenderer.setCameraPreviewSize(Math.min(size.width, size.height), Math.max(size.width, size.height));
							}
						});
					}
					break;
			}
		}
	}
}
