/*
 * Wraps the tracking library: it sets it up for a rotation chosen from a screen orientation code
 * and the camera side, feeds it frames, and builds a PocoFace from the first face found. If setup
 * fails, the tracker is left null and every later track call returns null. destroyTracker releases
 * the library object.
 */
package cn.garmevio.face;

import android.content.Context;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobile.ReadFace.YMFace;
import mobile.ReadFace.YMFaceTrack;

public class PocoTracker
{
	private YMFaceTrack trackor = null;
	public static final int RESIZE_WIDTH_NONE = 0;
	public static final int RESIZE_WIDTH_1080 = 1080;
	public static final int RESIZE_WIDTH_240 = 240;
	public static final int RESIZE_WIDTH_160 = 160;
	public static final int RESIZE_WIDTH_480 = 480;
	public static final int RESIZE_WIDTH_320 = 320;
	public static final int RESIZE_WIDTH_640 = 640;
	private int mOri = -1;
	/**
	 * Per instance, so each tracker keeps the orientation code of its own last frame.
	 */
	private int mLastFrameOri = -1;

	/**
	 * Codes 1 and 3 map to 90 and 270 whatever the camera side. Codes 2 and other values map to
	 * 180 and 0 for a front camera, and the reverse for a back one. mLastFrameOri is recorded even
	 * when setup fails.
	 */
	public PocoTracker(Context context, int orientation, int resizeScale, boolean isFront)
	{
		if (isReadFaceSdkValid(new Date()))
		{
			// map the screen orientation code to the tracker rotation
			if (3 == orientation)
				mOri = 270;
			else if (2 == orientation) {
				mOri = 180;
				if (!isFront)
					mOri = 0;
			} else if (1 == orientation)
				mOri = 90;
			else {
				mOri = 0;
				if (!isFront)
					mOri = 180;
			}

			trackor = new YMFaceTrack();
			if (!trackor.initTrack(context, mOri, resizeScale))
			{
				System.out.println("---------------read face detector init failed!-----------------------");
				trackor = null;
			}
		}
		else
		{
			System.out.println("---------------read face detector init failed!-----------------------");
			trackor = null;
		}
		mLastFrameOri = orientation;
	}

	private static final String SDK_DEAD_LINE = "201709300000";
	/**
	 * Parses the constant with the same pattern. Returns true only if the current time is before
	 * it and the platform API level is at least 14; a parse failure returns false.
	 */
	private static boolean isReadFaceSdkValid(Date curDate)
	{
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
		Date deadDate;
		try
		{
			deadDate = dateFormat.parse(SDK_DEAD_LINE);
			if(curDate.before(deadDate) && Build.VERSION.SDK_INT >= 14)
			{
				return true;
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public PocoFace track(byte[] data, int width, int height, int orientation, boolean isFront)
	{
		if (trackor == null)
			return null;
		// The tracker is re-rotated only when the orientation code changes. If the validity check
		// fails, mOri keeps its old value, but the new code is still recorded, so nothing is
		// retried until the code changes again.
		if (mLastFrameOri != orientation) {
			if (trackor != null) {
				if (isReadFaceSdkValid(new Date())) {
					if (3 == orientation)
						mOri = 270;
					else if (2 == orientation) {
						mOri = 180;
						if (!isFront)
							mOri = 0;
					} else if (1 == orientation)
						mOri = 90;
					else {
						mOri = 0;
						if (!isFront)
							mOri = 180;
					}

					trackor.setOrientation(mOri);
				}
			}
			mLastFrameOri = orientation;
		}
		List<YMFace> ymFaces = trackor.trackMulti(data, width, height);

        PocoFace face = null;

		if (ymFaces != null && ymFaces.size() > 0) {
			// The facial actions must be attached before the PocoFace constructor reads them; only
			// the first face is used.
			ymFaces.get(0).setFacialAction(trackor.getFacialActions(0));
			face = new PocoFace(ymFaces.get(0), width, height, mOri, isFront);
		}

		return face;
	}

	public void destroyTracker()
	{
		// After release, track returns null, and a second call does nothing.
		if (trackor != null)
		{
			trackor.onRelease();
			trackor = null;
		}
	}
}
