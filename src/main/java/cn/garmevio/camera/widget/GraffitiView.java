/*
 * Lets the user paint freehand strokes over a picture, in a solid colour or with a tiled image
 * brush, and undo them one at a time. Each touch sequence builds a DrawPath whose path is painted
 * straight onto the offscreen mBitmap as the finger moves. On release the stroke is stored in
 * savePath. Undo rebuilds mBitmap from the base image or a blank bitmap and replays every stored
 * stroke but the last, reattaching the right brush shader for image strokes. Touches are handled
 * only when EditPage.mCurrentPendantMode is 3, and a listener must be set before the first touch
 * because its callbacks are called without a null check.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.camera.EditPage;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 类说明：涂鸦
 */
public class GraffitiView extends View {

    /**
     * Minimum movement in pixels on either axis before a move adds a segment. Smaller moves are
     * skipped without updating mX and mY, so they add up until one axis reaches 4.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public static int MIN_PAINTSIZE = ShareData.PxToDpi_xhdpi(20);
    public static int MAX_PAINTSIZE = ShareData.PxToDpi_xhdpi(90);
    /**
     * Brush tiles are decoded at 1/mScale of the view size and scaled back up by mBgMatrix.
     */
    private int mScale = 2;
    /**
     * Last accepted touch point, used as the control point of the next quadratic segment.
     */
    private float mX, mY;

    private Paint mPaint, mBitmapPaint, mPaint2, mBgBitmapPaint;
    private int mPaintColor = Color.WHITE, mPaintSize;
    private Canvas mCanvas;
    private Bitmap mBitmap, mBgBitmap;
    /**
     * Decoded brush bitmaps keyed by resource id as a string, so switching back to a brush reuses
     * it instead of decoding it again.
     */
    private HashMap<String, Bitmap> mBgBitmapMap;
    private Path mPath, mPath2;
    private Matrix mBgMatrix;
    private BitmapShader bitmapShader;
    public int drawType = 0; //画笔类型，0:单色笔刷，1：平铺笔刷
    public int mBgBitmapId;//标记笔刷的图
    /**
     * Brush id whose shader is loaded during an undo replay; 0 forces a load on the first image
     * stroke met.
     */
    private int mBgBitmapId2 = 0;

    public String mEditType = "";
    private OnListenter mOnListenter;
    /**
     * Finished strokes in drawing order; undo removes the last one.
     */
    private List<DrawPath> savePath;
    /**
     * Stroke in progress: created at ACTION_DOWN and cleared once touch_up stores it.
     */
    private DrawPath dp;
    /**
     * Set while an undo rebuilds the bitmap; it blocks touches and further undos until the posted
     * reset runs.
     */
    private boolean UILOCK = false;

    /**
     * True once the current stroke has added at least one segment; a tap without movement is never
     * saved.
     */
    private boolean isAdd = false;
    private Context mContext;
    private int pathNumber = 0;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pointer index recorded at ACTION_DOWN; it is set to -1 on release, so later moves are
     * ignored until the next down.
     */
    private int actionIndex;

    public GraffitiView(Context context, int width, int heigth, Bitmap bitmap, String type) {
        super(context);

        mContext = context;
        viewWidth = width;
        viewHeight = heigth;
        initView(bitmap, type);
    }

    public void initView(Bitmap bitmap, String type) {
        CommonUtils.CancelViewGPU(this);
        File file = new File(Constant.PATH_SD + "/JianXun/cache/.tuya");
        if (!file.exists()) {
            file.mkdirs();
        }

        // New strokes start at the minimum width. setPaintSize, setPaintColor and setDrawType
        // affect only strokes begun afterwards, because getNewPaint reads them at ACTION_DOWN.
        mPaintSize = MIN_PAINTSIZE;
        mEditType = type;
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);


        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        // Turns on anti-aliasing and bitmap filtering for everything drawn through mCanvas,
        // whatever the paint sets.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The given picture is stretched to the view size and then recycled, so the caller must
        // not use it afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            mCanvas.drawBitmap(bitmap, null, new Rect(0, 0, viewWidth, viewHeight), mBitmapPaint);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        savePath = new ArrayList<DrawPath>();
        mBgBitmapMap = new HashMap<String, Bitmap>();

        mBgMatrix = new Matrix();
        mBgMatrix.setScale(mScale, mScale);
    }

    public void setPaintSize(int size) {
        mPaintSize = size;
    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    /**
     * 设置画笔的类型：可用平铺形式更换图片笔刷
     *
     * @param type 0:矩形画笔，1：可绑定图片笔刷
     */
    public void setDrawType(int type) {
        drawType = type;
    }

    /**
     * 设置背景图片笔刷
     *
     * @param id
     */
    public void setmBgBitmap(int id) {
        // Reloads only when the id changes. The field starts at 0, so calling setmBgBitmap(0)
        // before any other id does nothing.
        if (mBgBitmapId != id) {
            mBgBitmapId = id;
            resetbgBmp(mBgBitmapId);
        }
    }

    public void resetbgBmp(int id) {
        // Looks the brush up by string key. A miss decodes the resource, fits it to half the view
        // size as RGB_565 and stores it.
        if (mBgBitmapMap.get(id + "") == null) {
            mBgBitmap = Utils.DecodeImage(mContext, id, 0, -1, viewWidth, viewHeight);
            // With mScale 2, a 1080 by 1920 view gives a 540 by 960 tile, which mBgMatrix scales
            // back to 1080 by 1920 on the canvas.
            mBgBitmap = MakeBmp.CreateFixBitmap(mBgBitmap, viewWidth / mScale, viewHeight / mScale, 2, 0, Bitmap.Config.RGB_565);
            mBgBitmapMap.put(id + "", mBgBitmap);
        } else {
            mBgBitmap = mBgBitmapMap.get(id + "");
        }
        // REPEAT on both axes tiles the brush image across the whole canvas, so a stroke reveals
        // the part of the pattern under it.
        bitmapShader = new BitmapShader(mBgBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
        bitmapShader.setLocalMatrix(mBgMatrix);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x00000000);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
    }

    private void touch_start(final DrawPath dp, float x, float y) {
        // Starts the path at the touch point and tells the listener a stroke has begun; nothing is
        // drawn until the first move.
        if (dp.path != null) {
            mOnListenter.onDown();
            dp.path.moveTo(x, y);
        }
        mX = x;
        mY = y;
    }

    private void touch_move(DrawPath dp, float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (dp != null && dp.path != null) {
                // Curves from the previous point to the midpoint of the previous and current
                // points, which smooths the line. For example, moving from (0,0) to (10,0) ends
                // the segment at (5,0), with (0,0) as the control point.
                dp.path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                // The whole path so far is drawn again onto the offscreen bitmap on every move, so
                // the stroke appears as it is drawn.
                mCanvas.drawPath(dp.path, dp.paint);
                isAdd = true;
            }
        }
    }

    private void touch_up(DrawPath dp) {
        if (isAdd && dp.path != null) {
            // The shader is removed before the stroke is stored, so the saved paint keeps only
            // colour and width; undo reattaches a shader from bgBitmapId when replaying.
            dp.paint.setShader(null);
            savePath.add(dp);
            mOnListenter.onChange();
            mOnListenter.onUp();
            // Clearing the current stroke lets the next ACTION_DOWN start a fresh DrawPath.
            mPath = null;
            this.dp = null;
            isAdd = false;
        } else {
            mOnListenter.onUp();
        }
    }

    public int getPathSize() {
        return savePath.size();
    }

    public void undo() {
        // Needs at least one saved stroke. UILOCK stops a second undo from starting before the
        // first has finished.
        if (savePath != null && savePath.size() > 0 && !UILOCK) {
            UILOCK = true;
            redrawOnBitmap();
            mOnListenter.onChange();

            // Unlocks on a later turn of the main looper, so touches that arrive during the
            // rebuild are ignored.
            post(new Runnable() {
                @Override
                public void run() {
                    UILOCK = false;
                }
            });
        }
    }

    private void savePathBmp(int flag) {
    }

    private void redrawOnDecodeSaveImage() {
    }

    private void redrawOnBitmap() {
        // Image edits restart from the base image at Constant.PICTURE_EDIT_TUYA_FIRSTBMP_PATH;
        // other edit types start from a blank transparent bitmap.
        if (mEditType.equals("img")) {
            mBitmap = Utils.DecodeImage(mContext, Constant.PICTURE_EDIT_TUYA_FIRSTBMP_PATH, 0, -1, viewWidth, viewHeight);
            mBitmap = MakeBmp.CreateFixBitmap(mBitmap, viewWidth, viewHeight, 2, 0, Bitmap.Config.ARGB_8888);
        } else {
            mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        // The existing canvas is pointed at the new bitmap, so replayed and later strokes land on
        // it.
        mCanvas.setBitmap(mBitmap);
        // Drops the newest stroke, then replays the rest, oldest first.
        savePath.remove(savePath.size() - 1);
        Iterator<DrawPath> iter = savePath.iterator();
        while (iter.hasNext()) {
            DrawPath dp = iter.next();
            mPath2 = dp.path;
            mPaint2 = dp.paint;
            // bgBitmapId 0 marks a solid stroke; any other id is an image stroke that needs its
            // brush shader.
            if (dp.bgBitmapId == 0) {
                mCanvas.drawPath(mPath2, mPaint2);
            } else {
                drawPathBitmapForUndo(dp.bgBitmapId);
            }
        }
        invalidate();
        // Replay may have loaded other brushes' shaders, so the current brush's shader is restored
        // for the next stroke.
        if (mBgBitmap != null) {
            resetbgBmp(mBgBitmapId);
        }
        // Resetting makes the next replay load the first image brush it meets.
        mBgBitmapId2 = 0;
    }

    private void drawPathBitmapForUndo(int bitmapId) {
        // Consecutive strokes with the same brush reuse the loaded shader; a change of brush takes
        // it from the cache or decodes it.
        if (mBgBitmapId2 != bitmapId) {
            mBgBitmapId2 = bitmapId;
            resetbgBmp(mBgBitmapId2);
        }

        // The shader is attached only for this draw and then removed, so the stored paint stays
        // without a shader.
        mPaint2.setShader(bitmapShader);
        mCanvas.drawPath(mPath2, mPaint2);
        mPaint2.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Painting is active only in pendant mode 3 and outside an undo; the event is consumed
        // either way.
        if (EditPage.mCurrentPendantMode == 3 && !UILOCK) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    //获取第一根手指的索引
                    actionIndex = event.getActionIndex();
                    // Each stroke gets its own Path and Paint, so later changes to size, colour or
                    // type don't alter stored strokes.
                    dp = new DrawPath();
                    dp.path = new Path();
                    if (drawType == 1) {
                        // Only tiled strokes record the brush id; solid strokes keep 0, so undo
                        // draws them plain.
                        dp.bgBitmapId = mBgBitmapId;
                    }
                    dp.paint = getNewPaint();
                    touch_start(dp, x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //判断是否和第一根按下的手指索引一样，是才移动
                    if (event.getActionIndex() == actionIndex) {
                        touch_move(dp, x, y);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP://多点触摸离开时，也得判断一下，看看是不是第一个手指松开啦
                    //如果第一根手指抬起,那么更新，第一根岁在活动的手指
                    if (event.getActionIndex() == actionIndex) {

                        // Marks the stroke as ended, so moves after release are ignored.
                        actionIndex = -1;

                        // touch_up runs later on the main looper and reads the dp field as it is
                        // at that time.
                        post(new Runnable() {
                            public void run() {
                                touch_up(dp);
                            }
                        });
                    }
                    break;
            }
        }
        return true;
    }

    private Paint getNewPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mPaintSize);   //设置画笔宽度
        mPaint.setColor(mPaintColor);
        if (drawType == 1) {
            // With no brush selected, bitmapShader is null and the stroke is drawn in the plain
            // colour.
            mPaint.setShader(bitmapShader);
        }
        return mPaint;
    }

    public void setOnListenter(OnListenter listener) {
        mOnListenter = listener;
    }

    public interface OnListenter {
        public void onChange();

        public void onDown();

        public void onUp();
    }

    public void recycle() {
        // Releases the stroke list, the offscreen bitmap and the brush cache; onDraw then draws
        // nothing because mBitmap is null.
        if (savePath != null) {
            savePath.clear();
            savePath = null;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        bitmapShader = null;
        mBgBitmap = null;
        if (mBgBitmapMap != null) {
            mBgBitmapMap.clear();
            mBgBitmapMap = null;
        }

    }

    public void recycleBgBitmap() {
        bitmapShader = null;
        if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
            if (mBgBitmapMap != null) {
                // Removes the current brush from the cache by value before recycling it, so a
                // later resetbgBmp decodes it again instead of reusing a recycled bitmap.
                mBgBitmapMap.values().remove(mBgBitmap);
            }
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    /**
     * One stroke: its geometry, its own paint, and the brush id, which is 0 for solid strokes.
     */
    private class DrawPath {
        public Path path;
        public Paint paint;
        public int bgBitmapId;
        public String imgPath;
        public boolean isSave = false;
    }
}
