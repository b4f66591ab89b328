/*
 * Static helpers for a face cut-out effect on ARGB_8888 bitmaps. GlassFaceHollow finds faces,
 * keeps the points of the largest one and hands them to FaceHollow. FaceHollow keeps a copy of the
 * pixels, runs fakeGlass on the bitmap and then calls the native GlassFaceHollow with a circle
 * centre and radius. Face points travel as relative values until convertRelp2Absp scales them to
 * pixels. fakeGlass works on a 640-wide copy for large bitmaps.
 */
package cn.garmevio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.garmevio.face.PocoFace;

public class filter {
	private static PocoDetector mDetector = null;

	/**
	 * Synchronized because the static detector is shared; it is built fresh and released on every
	 * call. Returns null when nothing is found.
	 */
	synchronized public static float[][] detectForshapeMulti(Context context ,Bitmap destBmp) {
		if(mDetector == null){
			mDetector = new PocoDetector(context);
		}

		float[][] mMuliFacePoint= null;

		if(destBmp == null) {
			mMuliFacePoint = null;
		}else {
			PocoFace[] muliFacePoints = null;
			muliFacePoints = mDetector.detect(destBmp);
			mDetector.release();
			mDetector = null;
			if(muliFacePoints == null || muliFacePoints.length <= 0){
				mMuliFacePoint = null;
			}else{
				int points_count = muliFacePoints[0].points_count;
				// Each row holds x, y pairs followed by rect left, top, width, height. With 3
				// points a row is 10 long and the rect sits at indices 6 to 9. Every face uses the
				// first face's point count.
				mMuliFacePoint = new float[muliFacePoints.length][points_count * 2 + 4];
				for(int j = 0 ; j < muliFacePoints.length ; j++) {
					for(int i = 0; i < points_count; i++) {
						mMuliFacePoint[j][i * 2] = muliFacePoints[j].points_array[i].x;
						mMuliFacePoint[j][i * 2 + 1] = muliFacePoints[j].points_array[i].y;
					}
					mMuliFacePoint[j][points_count * 2] = muliFacePoints[j].rect.left;
					mMuliFacePoint[j][points_count * 2 + 1] = muliFacePoints[j].rect.top;
					mMuliFacePoint[j][points_count * 2 + 2] = muliFacePoints[j].rect.width();
					mMuliFacePoint[j][points_count * 2 + 3] = muliFacePoints[j].rect.height();
				}
			}
		}

		return mMuliFacePoint;
	}

	/**
	 * 缩放图片
	 *
	 * @param destBitmap the bitmap to draw into
	 * @param srcBmp     the bitmap to scale
	 */
	public static void resizeBitmap(Bitmap destBitmap, Bitmap srcBmp) {
		// Stretches srcBmp to fill destBitmap without keeping aspect; a null source leaves dest
		// untouched.
		if(srcBmp != null) {
			final int w = destBitmap.getWidth();
			final int h = destBitmap.getHeight();
			final Canvas canvas = new Canvas(destBitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
			Matrix m = new Matrix();
			m.postScale(w / (float) srcBmp.getWidth(), h / (float) srcBmp.getHeight());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(srcBmp, m, paint);
		}
	}

	/**
	 * 坐标系相对值转绝对值
	 */
	public static int convertRelp2Absp(int bmpWidth, int bmpHeight, int[] absCoord, float[] relCoord, int count) {
		// Even indices are multiplied by width and odd ones by height, then truncated; 0.5 with
		// width 640 gives 320. Returns 0 only for a null array.
		if (absCoord == null || relCoord == null)
			return 0;
		for (int i = 0; i < count; i+=2) {
			absCoord[i] = (int) (bmpWidth * relCoord[i] );
		}
		for (int i = 1; i < count; i+=2) {
			absCoord[i] = (int) (bmpHeight * relCoord[i] );
		}
		return 1;
	}


	/**
	 * 伪眼视效果
	 */
	public static Bitmap fakeGlass(Bitmap dest, int color) {
		int eyeDis;
		Bitmap bmp = null;
		if(dest != null) {
			// A large bitmap is reduced to width 640 keeping aspect, so 1280x1840 becomes 640x920.
			// The effect runs with eyeDis 100 and the result is stretched back into dest.
			if(dest.getWidth() > 640 || dest.getHeight() > 920) {
				float scale = 640.0f / dest.getWidth();
				bmp = Bitmap.createBitmap(640, (int) (dest.getHeight() * scale),
						Bitmap.Config.ARGB_8888);
				resizeBitmap(bmp, dest);
				eyeDis = 100;
				PocoNativeFilter.fakeGlass(bmp, eyeDis, color);
				resizeBitmap(dest, bmp);
				bmp.recycle();
			}else {
				// 伪眼镜
				eyeDis = (int)(dest.getWidth()/4.5f);
				// Widths under 14 give eyeDis below 3, so the effect is skipped; width 14 gives 3.
				if(eyeDis >= 3)
				PocoNativeFilter.fakeGlass(dest, eyeDis, color);
			}

		}

		return dest;
	}
	/**
	 * 抠脸效果
	 */
	public static Bitmap FaceHollow(Bitmap destBmp, float[] faceFeatures) {
		int xx, yy, radius;

		if(destBmp != null){
			// Other configs are returned unchanged.
			if(destBmp.getConfig() == Bitmap.Config.ARGB_8888){
				int destWidth = destBmp.getWidth();
				int destHeight = destBmp.getHeight();

				// Holds the pixels as they were before fakeGlass changes destBmp; both bitmaps go
				// to the native call and the copy is recycled afterwards.
				Bitmap oldBmp = destBmp.copy(Bitmap.Config.ARGB_8888, true);
				fakeGlass(destBmp, 0x19000000);
				if(faceFeatures == null){
					// With no face, a circle kept inside the image is chosen at random. For
					// 600x900 the radius is 100 and xx lies in [100, 500).
					radius = Math.min(destWidth, destHeight) / 6;
					xx = (int) (radius + Math.random() * (destWidth - radius * 2));
					yy = (int) (radius + Math.random() * (destHeight - radius * 2));
					PocoNativeFilter.GlassFaceHollow(destBmp, oldBmp, xx, yy, radius);
				}else{
					int[] newFaceFeatures = new int[faceFeatures.length];
					convertRelp2Absp(destWidth, destHeight, newFaceFeatures, faceFeatures, faceFeatures.length);
					// Expects at least 100 entries. The centre is pair 98/99 and the radius is its
					// distance to pair 86/87.
					xx = newFaceFeatures[98];
					yy = newFaceFeatures[99];

					radius = (int) Math.sqrt((newFaceFeatures[86] - xx) * (newFaceFeatures[86] - xx) +
							(newFaceFeatures[87] - yy) * (newFaceFeatures[87] - yy));
					PocoNativeFilter.GlassFaceHollow(destBmp, oldBmp, xx, yy, radius);
				}
				oldBmp.recycle();
			}
		}
		return destBmp;
	}


	public static Bitmap GlassFaceHollow(Context context ,Bitmap destBmp) {
		if(destBmp != null) {
			if(destBmp.getConfig() == Bitmap.Config.ARGB_8888){
				float[] mFaceFeatures=null;
				float mMuliFacePoint[][];
				mMuliFacePoint = detectForshapeMulti(context,destBmp);
				if (mMuliFacePoint == null || mMuliFacePoint.length <= 0) {
					mFaceFeatures =  null;
				}else{

					// Sized to drop the four rect values, keeping only the points.
					mFaceFeatures =  new float[mMuliFacePoint[0].length - 4];
					// 选取面积最大的人脸
					int MaxArea = -99999999 ;
					int pos = 0 ;
					int FaceWidth , FaceHeight , FaceArea ;
					int destWidth = destBmp.getWidth();
					int destHeight = destBmp.getHeight();
					for(int i = 0 ; i < mMuliFacePoint.length ; i ++ ){
						// Rect width and height are multiplied by the bitmap size; on equal areas
						// the first face is kept because the test is strict.
						FaceWidth = (int) (mMuliFacePoint[i][(mMuliFacePoint[i].length - 2)]* destWidth);
						FaceHeight = (int) (mMuliFacePoint[i][(mMuliFacePoint[i].length - 1)]* destHeight);
						FaceArea = FaceWidth*FaceHeight ;
						if(MaxArea < FaceArea){
							MaxArea = FaceArea ;
							pos = i ;
						}
					}
					for(int k = 0 ;k < (mMuliFacePoint[pos].length - 4);k++) {
						mFaceFeatures[k]  = mMuliFacePoint[pos][k];
					}
				}

				// A null array makes FaceHollow fall back to a random circle.
				FaceHollow(destBmp,mFaceFeatures);
			}
		}
		return destBmp;
	}
}
