/*
 * Lets a pager photo zoom with a pinch once enable() has been called; until then every touch goes
 * straight to ImageViewX.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

/**
 * The big photo of the cloud album pager: an ImageViewX that, once enabled, zooms with two fingers.
 */
public class PhotoView extends ImageViewX {
    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开启缩放
     */
    public void enable() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale multiplies up the detector's factors and is clamped to 1–3, so at 2.5
                // a factor of 1.5 gives 3 rather than 3.75.
                mScale = Math.max(1f, Math.min(3f, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches with two or more fingers go only to the detector and stop the parent from
        // intercepting them, so a pinch is not taken as a swipe; single-finger touches go to the
        // base view.
        if (mScaleDetector != null && event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return mScaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
