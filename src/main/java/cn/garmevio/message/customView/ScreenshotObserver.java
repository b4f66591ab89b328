/*
 * Watches a folder for CREATE and CLOSE_WRITE events. onEvent runs on FileObserver's own thread,
 * builds the full path and posts the report to a main-looper handler. The listener is read when
 * the posted task runs, so unRegisterListener also suppresses reports already posted. One new file
 * can raise both events, so a path may be reported twice.
 */
package cn.garmevio.message.customView;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Watches a screenshot folder; a new file there is told to the listener on the main thread.
 */
public class ScreenshotObserver extends FileObserver
{
	/**
	 * These paths end with a separator because onEvent appends the file name directly; a path
	 * given to the constructor must end with one too.
	 */
	public static final String PATH_UNDER_PICTURES = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			+ File.separator + "Screenshots" + File.separator;
	public static final String PATH_UNDER_DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ File.separator + "Screenshots" + File.separator;

	private final String mPath;
	private OnScreenshotTakenListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ScreenshotObserver(OnScreenshotTakenListener listener, String path)
	{
		super(path, FileObserver.CREATE | FileObserver.CLOSE_WRITE);
		mPath = path;
		mListener = listener;
	}

	public void start()
	{
		startWatching();
	}

	public void stop()
	{
		stopWatching();
	}

	public void unRegisterListener()
	{
		mListener = null;
	}

	@Override
	public void onEvent(int event, String name)
	{
		// Events with no file name, and events outside the two watched kinds, are ignored.
		if(name == null || (event & (FileObserver.CREATE | FileObserver.CLOSE_WRITE)) == 0)
		{
			return;
		}
		final String path = mPath + name;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The field is copied once, so the null check and the call see the same listener.
				OnScreenshotTakenListener listener = mListener;
				if(listener != null)
				{
					listener.onScreenshotTaken(Uri.fromFile(new File(path)), path);
				}
			}
		});
	}
}
