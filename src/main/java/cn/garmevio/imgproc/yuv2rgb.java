/*
 * Wraps a native routine from the yuv library that fills a caller-supplied Bitmap from a byte
 * frame, returning null on mismatch or failure.
 */
package cn.garmevio.imgproc;

import android.graphics.Bitmap;

public class yuv2rgb {
	public static final int JNI_IMGPROC_RETURN_OK = 1;

	static {
		System.loadLibrary("yuv");
	}

	public static native int YUV420P2Bitmap(byte[] yuvDatas, int width, int height, Bitmap bitmap);

	public static Bitmap YUV420ToBitmap(byte[] yuvDatas, int width, int height, Bitmap bitmap) {
		// The bitmap must exist and match width and height exactly, or the native call is skipped.
		if (bitmap != null && width == bitmap.getWidth() && height == bitmap.getHeight()) {
			int res = YUV420P2Bitmap(yuvDatas, width, height, bitmap);
			if (JNI_IMGPROC_RETURN_OK != res) {
				bitmap = null;
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}
}
