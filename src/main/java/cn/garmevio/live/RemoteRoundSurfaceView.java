/*
 * Draws each incoming remote video frame as a filled circle on a transparent SurfaceView by
 * painting the frame bitmap through a BitmapShader. onFrameReceive first calls updateSize, which
 * reallocates the ARGB bitmap and rebuilds a rotate-then-scale matrix when the frame size changes.
 * frameDraw then fills that bitmap and paints it. I420 byte frames are converted into the bitmap
 * by PocoVideo.yuvtobitmap, and int frames are copied in, optionally flipped vertically. Surface
 * callbacks zero the cached preview size so the next frame rebuilds the bitmap and matrix, and a
 * destroyed surface makes frames drop.
 */
package cn.garmevio.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import cn.garmevio.video.PocoVideo;

import java.nio.IntBuffer;

public class RemoteRoundSurfaceView extends RemoteBaseSurfaceView {
    private static final String TAG = "RemoteRoundSurfaceView";
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private Paint tempPaint = new Paint();
    /**
     * Maps bitmap coordinates to view coordinates: rotation about the frame circle's center, then
     * scaling to the view circle's radius.
     */
    private Matrix tempMatrix = new Matrix();

    //回调帧矩阵镜像
    private Matrix vFlipMatrix = new Matrix();
    /**
     * Row-major 3x3 values that negate y; setVerticalFlip loads them into vFlipMatrix.
     */
    static float vflip[] = {
            1, 0, 0,
            0, -1, 0,
            0, 0, 1};


    private Bitmap tempBitmap = null;
    /**
     * True only for the first frame after a size change, when the canvas is cleared to transparent
     * before painting.
     */
    private boolean isCanvasClear = true;
    private boolean isVerticalFlip = false;

    /**
     * Radius in bitmap pixels, half the frame's shorter side; it is also the x and y of the
     * circle's center.
     */
    private int previewMin = 0;
    /**
     * Target radius in view pixels, half the view's shorter side; e.g. a 1080x1920 surface gives
     * 540.
     */
    private int minViewWidth = 0;

    public RemoteRoundSurfaceView(Context context) {
        this(context, null);
    }

    public RemoteRoundSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteRoundSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        setZOrderOnTop(true);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(holderCallback);
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);      //TRANSPARENT透明
        // Selects the byte[] draw path; the int[] path draws only when the type is CAMERA_RGB.
        setFrameDataType(FrameDataType.YUV_I420);
    }

    @Override
    public void release() {
        clearParams();
    }

    private void clearParams() {
        previewWidth = 0;
        previewHeight = 0;
        previewRotate = 0;
    }

    @Override
    public void onSurfaceCreate(SurfaceHolder holder) {
        this.isSurfaceCreated = true;
        this.isSurfaceDestroy = false;
        this.isCalcSizeAgain = true;
        isInitYuv2Rgb = false;
        isFinishYuv2Rgb = false;
        isRelease = false;
        // Zeroing the cached preview size makes the next frame look new to updateSize.
        clearParams();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.isCalcSizeAgain = true;
        this.isSurfaceDestroy = false;
        this.viewWidth = width;
        this.viewHeight = height;
        minViewWidth = Math.min(viewWidth, viewHeight) / 2;
        tempPaint.reset();
        tempPaint.setAntiAlias(true);
        // updateSize rebuilds rotation and scale from a reset tempMatrix at each size change;
        // clearing the size makes the next frame rebuild it for the new surface size.
        tempMatrix.reset();
        clearParams();

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        isRelease = true;
        // With this flag set, onFrameReceive returns before touching the holder.
        isSurfaceDestroy = true;
        clearParams();
        finishYuv2Bitmap();
        recycleBitmap();
    }

    /**
     * 获取 Surfaceview 的成像方式
     *
     * @return
     */
    @Override
    public int getPreviewMode() {
        return 0;
    }

    private void createBitmap(int w, int h) {
        // The old bitmap is recycled before a new one of frame size replaces it.
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
        tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void initYuv2Bitmap(int w, int h) {
        createBitmap(w, h);
    }

    @Override
    public void finishYuv2Bitmap() {
    }

    private void recycleBitmap() {
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
        }
    }

    @Override
    public synchronized void yuv2rgbByBitmap(byte[] data, int width, int height) {
        // Synchronized on the view like updateSize, so a size change cannot swap the bitmap during
        // conversion; only I420 data is converted.
        if (getFrameDataType() == FrameDataType.YUV_I420) {
            PocoVideo.yuvtobitmap(data, tempBitmap);
        }
    }

    @Override
    public void clickEnable(boolean b) {
        setOnClickListener(b ? this : null);
    }

    public void setVerticalFlip(boolean isVerticalFlip) {
        this.isVerticalFlip = isVerticalFlip;
        if (this.isVerticalFlip) {
            // Loads the y-negating values; otherwise the matrix is reset to identity.
            vFlipMatrix.setValues(vflip);
        } else {
            vFlipMatrix.reset();
        }
    }


    @Override
    public void onFrameReceive(@NonNull byte[] data, int width, int height, int rotate, int scrType) {
        // Frames that arrive after surface destruction, and null or empty frames, are dropped.
        if (this.isSurfaceDestroy || data == null || data.length == 0) {
            return;
        }
        // Must run before frameDraw so that the bitmap exists at this frame's size.
        updateSize(width, height, rotate);
        frameDraw(data, width, height, rotate);
    }

    @Override
    public void onFrameReceive(@NonNull int[] data, int width, int height, int rotate, int srcType) {
        if (this.isSurfaceDestroy || data == null || data.length == 0) {
            return;
        }
        updateSize(width, height, rotate);
        frameDraw(data, width, height, rotate);
    }


    private void frameDraw(byte[] data, int width, int height, int rotate) {
        if (frameDataType == FrameDataType.YUV_I420) {
            // Holding the holder's lock across conversion, lock and post makes frames draw one at
            // a time.
            synchronized (mSurfaceHolder) {
                yuv2rgbByBitmap(data, width, height);
                Canvas canvas = mSurfaceHolder.lockCanvas();
                // lockCanvas returns null when the surface is not available; that frame is then
                // skipped.
                if (canvas != null) {
                    canvas.save();
                    if (isCanvasClear) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                    BitmapShader bitmapShader = new BitmapShader(tempBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    tempPaint.setShader(bitmapShader);
                    // Example: a 640x480 preview in a 1080x1920 view gives previewMin 240, so the
                    // circle at (240, 240) with radius 240 becomes radius 540 centered at (540,
                    // 540) after the 2.25 scale.
                    canvas.concat(tempMatrix);
                    canvas.drawCircle(previewMin, previewMin, previewMin, tempPaint);
                    canvas.restore();
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void frameDraw(int[] data, int width, int height, int rotate) {
        if (frameDataType == FrameDataType.CAMERA_RGB) {
            // Flips and copies before taking the holder lock, so the bitmap holds the whole frame
            // by the time it is painted.
            verticalFlipBuffer(tempBitmap, isVerticalFlip, data);
            synchronized (mSurfaceHolder) {
                Canvas canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    BitmapShader bitmapShader = new BitmapShader(tempBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    tempPaint.setShader(bitmapShader);
                    canvas.concat(tempMatrix);
                    canvas.drawCircle(previewMin, previewMin, previewMin, tempPaint);
                    canvas.restore();
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    private synchronized void updateSize(int width, int height, int rotate) {
        // For the same size the bitmap and matrix are kept and the canvas clear is skipped; a
        // change of rotate alone does not rebuild the matrix.
        if (width == previewWidth && height == previewHeight) {
            isCanvasClear = false;
        } else {
            previewWidth = width;
            previewHeight = height;
            previewRotate = rotate;
            initYuv2Bitmap(previewWidth, previewHeight);
            isCanvasClear = true;
            previewMin = Math.min(previewWidth, previewHeight) / 2;
            tempMatrix.reset();
            // Pivoting on the circle center keeps the circle in place in bitmap space.
            tempMatrix.preRotate(previewRotate, previewMin, previewMin);
            // With the added one, scale equals minViewWidth / previewMin; e.g. (540-240)/240 + 1 =
            // 2.25.
            float scale = (float) (minViewWidth - previewMin) / previewMin;
            scale = scale + 1;
            // postScale applies after the rotation and around the origin, so it also moves the
            // center from (240, 240) to (540, 540).
            tempMatrix.postScale(scale, scale);
        }
    }

    private synchronized void verticalFlipBuffer(Bitmap bmp, boolean isVerticalFlip, int[] buf) {
        int[] mFlipBuffer = null;
        if (isVerticalFlip) {
            int w = previewWidth;
            int h = previewHeight;
            mFlipBuffer = new int[buf.length];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    // Row i goes to row h-1-i, so with h 480 row 0 becomes row 479 and columns
                    // keep their order; buf must hold at least previewWidth*previewHeight ints.
                    mFlipBuffer[(h - 1 - i) * w + j] = buf[i * w + j];
                }
            }
        } else {
            mFlipBuffer = buf;
        }
        if (bmp != null && !bmp.isRecycled()) {
            // copyPixelsFromBuffer copies raw pixels without conversion and throws if the buffer
            // holds fewer pixels than the bitmap needs.
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(mFlipBuffer));
        }
    }
}
