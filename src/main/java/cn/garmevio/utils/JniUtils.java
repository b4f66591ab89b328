package cn.garmevio.utils;

/**
 * Pixel conversions for recorded camera frames.
 */
public class JniUtils
{
	/**
	 * Converts a w x h NV21 camera frame (Y plane, then interleaved V/U at half resolution) to
	 * ARGB pixels turned 90 degrees clockwise, so out holds an h wide, w high picture. len is
	 * the number of pixels to write (w * h).
	 */
	public static void yuv2rgb(int w, int h, int len, byte[] yuv, int[] out)
	{
		int frame = w * h;
		for(int y = 0; y < h; y++)
		{
			int uvRow = frame + (y >> 1) * w;
			for(int x = 0; x < w; x++)
			{
				int outIndex = x * h + (h - 1 - y);
				if(outIndex >= len)
				{
					continue;
				}
				int Y = (yuv[y * w + x] & 0xFF) - 16;
				int uv = uvRow + (x & ~1);
				int V = (yuv[uv] & 0xFF) - 128;
				int U = (yuv[uv + 1] & 0xFF) - 128;
				if(Y < 0)
				{
					Y = 0;
				}
				int y1192 = 1192 * Y;
				int r = Clamp(y1192 + 1634 * V);
				int g = Clamp(y1192 - 833 * V - 400 * U);
				int b = Clamp(y1192 + 2066 * U);
				out[outIndex] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
			}
		}
	}

	protected static int Clamp(int v)
	{
		return v < 0 ? 0 : (v > 262143 ? 262143 : v);
	}
}
