/*
 * Declares static native methods for blending, encoding and muxing video and for converting and
 * cropping YUV and RGB frames, with no Java logic beyond loading the native libraries that
 * implement them.
 */
package cn.garmevio.video;

import android.graphics.Bitmap;

public class PocoVideo {
	static {
		// Runs once when the class is initialized, loading ffmpeg before PocoVideo; if either
		// cannot be loaded an UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("PocoVideo");
	}

	public static native int videoblend(String input, String output, Bitmap bitmap);

	public static native int videoblend2(String input, String input2, String output, String type);

	public static native int videowriteinit(String path, int width, int height, int frame_rate, int bit_rate);

	/**
	 * Two frame writers: one takes a Bitmap, the other packed int pixels; both carry an is_finish
	 * flag.
	 */
	public static native int videowriteframe(Bitmap bitmap, boolean is_finish);
	public static native int vwf(int[] rgba, boolean is_finish);

	public static native int muxermp4(String in_path, String out_path, String type);

	/**
	 * rgb 转 yuv420
	 *
	 * @param rgb
	 * @param yuv420
	 * @param width
	 * @param height
	 */
	public static native int rgbtoyuv(int[] rgb, byte[] yuv420, int width, int height);

	/**
	 * 裁剪 i420
	 *
	 * @param src
	 * @param dst
	 * @param src_width
	 * @param src_height
	 * @param dst_width
	 * @param dst_height
	 */
	public static native int cutI420(byte[] src, byte[] dst, int src_width, int src_height, int dst_width, int dst_height);

	public static native int decodeIframe(byte[] pkt, int pktSize, byte[] yuv, int yuvSize, byte[] data, int data_width, int data_height, int is_interleaved);

	public static native int pkttoyuv1(byte[] pkt, int pktSize, byte[] yuv, int width, int height, int is_finish);

	/**
	 * Unlike the other methods, returns the pixels as an int array instead of an int result.
	 */
	public static native int[] yuv420torgb(byte[] yuv, int width, int height);

	public static native int yuvtorgba(byte[] yuv, int width, int height, int[] rgba);

	public static native int yuvtobitmap(byte[] yuv, Bitmap bitmap);
	public static native int inityuvtobitmap(int width, int height);
	public static native int finishyuvtobitmap();

	public static native int initffmpeg(int width, int height);
	public static native int releaseffmpeg();
}
