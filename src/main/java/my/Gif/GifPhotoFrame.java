/*
 * Pairs an ALIGN code, ALIGN_FULL by default, with a bitmap list; GifFrameMgr.setPhotoFrame can
 * take the list's size as the GIF's target frame count.
 */
package my.Gif;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class GifPhotoFrame {
	public static final int ALIGN_FULL = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_LEFT_TOP = 2;
	public static final int ALIGN_RIGHT_TOP = 3;

	public static final int ALIGN_LEFT_BOTTOM = 4;
	public static final int ALIGN_RIGHT_BOTTOM = 5;

	// Attribute
	public int align = ALIGN_FULL;
	public ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
}
