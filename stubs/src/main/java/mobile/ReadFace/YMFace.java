package mobile.ReadFace;

/**
 * Stand-in for the ReadFace SDK's face result: the face rectangle (x, y, width, height), its
 * landmark points as x, y pairs, and the facial actions the tracker found.
 */
public class YMFace
{
	private float[] rect;
	private float[] landmarks;
	private int[] facialActions;

	public YMFace(float[] rect, float[] landmarks)
	{
		this.rect = rect;
		this.landmarks = landmarks;
	}

	public float[] getRect()
	{
		return rect;
	}

	public float[] getLandmarks()
	{
		return landmarks;
	}

	public int[] getFacialActions()
	{
		return facialActions;
	}

	public void setFacialAction(int[] facialActions)
	{
		this.facialActions = facialActions;
	}
}
