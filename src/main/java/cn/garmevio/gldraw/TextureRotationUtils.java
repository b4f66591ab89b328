package cn.garmevio.gldraw;

/**
 * Texture coordinates of the full rectangle (see Drawable2d) turned by 0, 90, 180 or 270 degrees
 * and flipped as asked.
 */
public class TextureRotationUtils
{
	private static final float[] TEXTURE_NO_ROTATION = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f,
	};

	/**
	 * Any other angle is taken as 0.
	 */
	public static float[] getRotation(int rotation, boolean flipHorizontal, boolean flipVertical)
	{
		int turns = ((rotation % 360 + 360) % 360) / 90;
		if(rotation % 90 != 0) turns = 0;
		float[] out = new float[8];
		for(int i = 0; i < 4; i++)
		{
			float x = TEXTURE_NO_ROTATION[i * 2];
			float y = TEXTURE_NO_ROTATION[i * 2 + 1];
			for(int t = 0; t < turns; t++)
			{
				float nx = y;
				y = 1.0f - x;
				x = nx;
			}
			out[i * 2] = flipHorizontal ? 1.0f - x : x;
			out[i * 2 + 1] = flipVertical ? 1.0f - y : y;
		}
		return out;
	}
}
