package mobile.ReadFace;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ReadFace SDK's face tracker and detector (a native engine that can't be had).
 * It starts and stops like the SDK but finds no face in any frame or picture.
 */
public class YMFaceTrack
{
	private boolean trackReady;
	private boolean detectReady;
	private int orientation;

	public boolean initTrack(Context context, int orientation, int resizeScale)
	{
		this.orientation = orientation;
		trackReady = context != null;
		return trackReady;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public List<YMFace> trackMulti(byte[] data, int width, int height)
	{
		return trackReady ? new ArrayList<YMFace>() : null;
	}

	public int[] getFacialActions(int index)
	{
		return new int[0];
	}

	public void onRelease()
	{
		trackReady = false;
	}

	public boolean initDetect(Context context)
	{
		detectReady = context != null;
		return detectReady;
	}

	public List<YMFace> detectMultiBitmap(Bitmap bmp)
	{
		return detectReady && bmp != null ? new ArrayList<YMFace>() : null;
	}

	public void releaseDetect()
	{
		detectReady = false;
	}
}
