/*
 * An ImageView that remembers the last live bitmap it was given and, when drawing, fills itself
 * with recycleDrawColor instead of the image if that bitmap has since been recycled. Bitmaps
 * arrive through setImageBitmap or setImageDrawable, which ImageViewAwareX reaches through the X
 * setters. A drawable that is not a BitmapDrawable marks the view as a selector, and the recycled
 * check is then skipped. A recycled draw notifies the registered Callback, throttled by a
 * timestamp that is cleared 300 ms later. With auto-recycle on, detaching from the window recycles
 * the held bitmap.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.Callback;
import com.nostra13.universalimageloader.utils.L;

public class ImageViewX extends ImageView {
    private static final String LOG = "Do something.. ";
    private static final String ODEATCH = "At this point it  no longer has a surface for drawing,so reycyle!~";
    private static final String ONATTACHEDTOWINDOW = "onAttachedToWindow()";
    private static final String ONDETACHEDFROMWINDOW = "onDetachedFromWindow()";
    private static final String ONDRAW = "onDraw()";
    private static final String ONWINDOWFOCUSCHANGED = "onWindowFocusChanged()";
    private static final String ONWINDOWFOCUSCHANGED_RECYCLE = "onWindowFocusChanged() bitmap is recycle";
    private static final String ONWINDOWVISIBILITYCHANGED = "onWindowVisibilityChanged()";
    private static final String TAG = ImageViewX.class.getSimpleName();
    /**
     * Static, so a single lock is shared by every ImageViewX instance.
     */
    private static final Object object = new Object();
    /**
     * Last non-null, non-recycled bitmap accepted by a setter, or null after an auto-recycle on
     * detach.
     */
    private Bitmap bmp;
    /**
     * True while the current drawable is not a BitmapDrawable; onDraw then always delegates to
     * ImageView.
     */
    private boolean isSeletor;
    private boolean isAutoRecycle = false;
    private Callback callback = null;
    /**
     * ARGB colour painted over the whole canvas in place of a recycled bitmap.
     */
    private int recycleDrawColor  = 0xBCFFFFFF;

    /**
     * Zero means a notification may fire; any other value blocks further notifications until the
     * posted reset runs.
     */
    private long lastCallBackTimer = 0;
    /**
     * Set on attach and cleared after the next window visibility change.
     */
    private boolean isOnAttched = false;
    public ImageViewX(Context context) {
        super(context);
    }

    public ImageViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 设置位图被回收时的回调
     */
    public void setBmppRecycleCallback(Callback callback){
        this.callback = callback;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        if(drawable instanceof BitmapDrawable){
            isSeletor = false;
            Bitmap newBitmap  = ((BitmapDrawable) drawable).getBitmap();

            // A BitmapDrawable holding a null or recycled bitmap keeps the previous bmp, yet the
            // drawable is still handed to ImageView below.
            if(newBitmap == null || newBitmap.isRecycled()){
            }else {
                if(bmp != null && !bmp.isRecycled()){
                    if(!newBitmap.equals(bmp)){
                    }
                }
                bmp = newBitmap;
            }
        }else {
            isSeletor = true;
        }
        super.setImageDrawable(drawable);

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Unlike setImageDrawable, a null or recycled bitmap is ignored entirely and the previous
        // image stays shown.
        if(bm == null || bm.isRecycled()) {
            return;
        }
        if(bmp != null && !bmp.isRecycled()){
            if(!bm.equals(bmp)){
            }
        }
        bmp = bm;
        isSeletor = false;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, after auto-recycle on detach nulls bmp, a redraw of a bitmap-backed view
        // paints the fill colour and fires the callback instead of drawing.
        if(!isSeletor && (bmp == null || bmp.isRecycled())) {
            canvas.drawColor(recycleDrawColor);
            callisRecycleBack();
        }else{
            super.onDraw(canvas);
            L.d(TAG,ONDRAW);

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(bmp != null && isAutoRecycle){

            // Once bmp is set to null, later draws paint the fill colour until a new bitmap is
            // set.
            bmp.recycle();
            bmp = null;
            L.d(TAG,ODEATCH);
        }
        L.d(TAG,ONDETACHEDFROMWINDOW);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isOnAttched = true;
        L.d(TAG,ONATTACHEDTOWINDOW);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(getVisibility() == View.VISIBLE && isOnAttched) {

            if(bmp != null){
                if(bmp.isRecycled()) {
                }
            }
        }

        isOnAttched = false;
        L.d(TAG,ONWINDOWVISIBILITYCHANGED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if(getVisibility() == View.VISIBLE){
            if(bmp == null ||  bmp.isRecycled()){
                L.d(TAG, ONWINDOWFOCUSCHANGED_RECYCLE);
            }

        }
        L.d(TAG,ONWINDOWFOCUSCHANGED);
    }

    /**
     * 通知回调位图已被回收，300毫秒内最多通知一次
     */
    private void callisRecycleBack(){
        long crrentCallBackTimer  = System.currentTimeMillis();
        // For example, a first recycled draw at time t stores t and calls back. Draws before t+300
        // ms see a non-zero value and do nothing, until the posted runnable resets it to 0.
        if(lastCallBackTimer == 0){
            synchronized (object){
                lastCallBackTimer= crrentCallBackTimer;
                if (callback != null) {
                    callback.onBitmapRecycle();
                    L.d(TAG," bitmap is recyclecallback");
                }
            }

            L.d(TAG," bitmap is recycle");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the view's message queue, re-enabling the next notification.
                    lastCallBackTimer = 0;
                }
            }, 300);
        }
    }


    @Override
    public String toString() {
        // Returns a fixed log string instead of ImageView's default description.
        return LOG;
    }

    /**
     * Goes through the overridden setImageDrawable, so bmp and isSeletor are updated.
     */
    public void setImageDrawableX(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setImageBitmapX(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setAutoRecycle(boolean isAutoRecycle){
        this.isAutoRecycle = isAutoRecycle;
    }

    public void setRecycleDrawColor(int recycleDrawColor){
        this.recycleDrawColor = recycleDrawColor;
    }
}
