package my.Gif;

/**
 * One frame of a GIF: its JPEG bytes as shown, the bytes it was made from, its size and how long
 * it stays (ms).
 */
public class GifFrame
{
	public byte[] bytes;
	public byte[] srcBytes;
	public int width;
	public int height;
	public int time;
}
