/*
 * Keeps the active face-sticker set in static state and draws it onto a Canvas each frame.
 * setStickers turns a VideoFaceRes into StickerEntity objects keyed by type name, sorts them into
 * a draw order and recycles the previous set. setFacePointData supplies the tracked face that
 * positions the face-bound items. drawStickers picks the target size and forwards to
 * drawStickers3D, which applies a Camera-derived face transform, walks the order list and hands
 * each key to drawStickerByLayer; that method sizes one bitmap and places it through drawItem.
 * init must run first so entities get a Context, and every call shares the same static fields.
 */
package cn.garmevio.RecordUnder43;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.sticker.StickerType;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUtil {

    private static final String TAG = "bbb";

    /**
     * Must run before drawing, because the stored Context is handed to each sticker entity just
     * before it is asked for a bitmap.
     */
    public static void init(Context context) {
        mContext = context;
    }

    private static Context mContext;
    /**
     * Latest tracked face. When it is null, or lacks a rect or points, face-bound stickers are
     * skipped and no 3D transform is applied.
     */
    private static FacePoints mFacePointsData;
    private static Paint bluePaint;
    private static Paint mPaint;
    private static Bitmap watermark;

    private static DrawFilter mDrawFilter;
    private static Matrix mMatrix;
    private static Camera mCamera;

    /**
     * Current entities keyed by StickerType.typeName, so there is at most one entity per type;
     * null when the last resource held none.
     */
    private static HashMap<String, StickerEntity> mStickers;
    /**
     * Holds the same entries as mStickers in draw order; it is also the list whose entities get
     * recycled when the set is rebuilt.
     */
    private static List<Map.Entry<String, StickerEntity>> mOrderList;
    /**
     * Id of the set now loaded; it stays -1 until the first rebuild.
     */
    private static int stickerId = -1;

    /**
     * When true, drawStickers3D draws the face rectangle and points as a debug overlay and returns
     * before drawing any sticker.
     */
    private static boolean isTest = false;

    /**
     * Previous save flag, kept so that animations restart only when drawing switches into save
     * mode.
     */
    private static boolean isSaveMode = false;

    /**
     * Rebuilds only when the id changes or nothing is loaded, so calling this every frame with the
     * same id does nothing. A null or empty resource leaves mStickers null, so it takes the
     * rebuild path again on every call.
     */
    public static void setStickers(int stickerId, VideoFaceRes faceRes) {
        if (VideoUtil.stickerId != stickerId || mStickers == null) {
            if (faceRes == null || faceRes.m_res == null || faceRes.m_res.length == 0) {
                mStickers = null;
            } else {
                mStickers = new HashMap<>();
                for (int i = 0; i < faceRes.m_res.length; i++) {
                    VideoFaceRes.SubFaceRes subFaceRes = faceRes.m_res[i];
                    if (subFaceRes != null) {
                        StickerType type = null;
                        // A subtype that matches none of these cases keeps a null type, and that
                        // sub-resource is skipped.
                        switch (subFaceRes.m_subType) {
                            case VideoFaceRes.SubFaceRes.TYPE_HEAD:
                                type = StickerType.Head;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_EYE:
                                type = StickerType.Eye;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_NOSE:
                                type = StickerType.Nose;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_MOUTH:
                                type = StickerType.Mouth;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_SHOULDER:
                                type = StickerType.Shoulder;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_FOREGROUND:
                                type = StickerType.Foreground;
                                break;
                            case VideoFaceRes.SubFaceRes.TYPE_FRAME:
                                type = StickerType.Frame;
                                break;
                        }
                        if (type != null) {
                            StickerEntity entity = new StickerEntity();
                            entity.setTransX(subFaceRes.m_offsetX);
                            entity.setTransY(subFaceRes.m_offsetY);
                            entity.setScale(subFaceRes.m_scale);
                            if (subFaceRes.m_imgs != null) {
                                for (int thumbType = 0; thumbType < subFaceRes.m_imgs.length; thumbType++) {
                                    entity.addResource(subFaceRes.m_imgs[thumbType]);
                                }
                            }
                            if (subFaceRes.m_interval != null) {
                                for (int ii = 0; ii < subFaceRes.m_interval.length; ii++) {
                                    entity.addFrameTime(subFaceRes.m_interval[ii]);
                                }
                            }
                            entity.setLayer(type.layer);
                            entity.setTier(subFaceRes.m_tier);
                            entity.setCutimg(subFaceRes.m_cutimg);
                            entity.setMinScale(subFaceRes.m_control);
                            // A later sub-resource of the same type replaces the earlier one in
                            // the map.
                            mStickers.put(type.typeName, entity);
                        }
                    }
                }
            }

            // mOrderList still holds the previous set's entries at this point, so only the old
            // entities are recycled, and only after the new map has been built.
            if (mOrderList != null) {
                for (Map.Entry<String, StickerEntity> stringStickerEntityEntry : mOrderList) {
                    StickerEntity entity = stringStickerEntityEntry.getValue();
                    if (entity != null) {
                        entity.recycle();
                    }
                }
                mOrderList.clear();
                mOrderList = null;
            }

            if (mStickers != null) {
                mOrderList = new ArrayList<>(mStickers.entrySet());
                // Entries whose layer is below Shoulder's layer always sort ahead of those at or
                // above it, whatever their tiers. Within each group the order is tier ascending,
                // then layer ascending. For example, lhs with tier 2 below Shoulder against rhs
                // with tier 1 at Shoulder returns -1, so the higher tier still comes first. This
                // grouping matters because drawStickers3D drops the face transform at the first
                // Shoulder, Foreground or Frame key.
                Collections.sort(mOrderList, new Comparator<Map.Entry<String, StickerEntity>>() {
                    @Override
                    public int compare(Map.Entry<String, StickerEntity> lhs, Map.Entry<String, StickerEntity> rhs) {
                        int result = 1;
                        StickerEntity lhsEntity = lhs.getValue();
                        StickerEntity rhsEntity = rhs.getValue();
                        // Lower tier gives -1, except when lhs is at or above Shoulder and rhs is
                        // below it; that case returns 1.
                        if (lhsEntity.getTier() < rhsEntity.getTier()) {
                            if (lhsEntity.getLayer() < StickerType.Shoulder.layer
                                    || rhsEntity.getLayer() >= StickerType.Shoulder.layer
                                    || lhsEntity.getLayer() <= rhsEntity.getLayer()) {
                                result = -1;
                            }
                        } else if (lhsEntity.getTier() == rhsEntity.getTier()) {
                            if (lhsEntity.getLayer() < rhsEntity.getLayer()) {
                                result = -1;
                            } else if (lhsEntity.getLayer() == rhsEntity.getLayer()) {
                                result = 0;
                            }
                        } else {
                            // Higher tier gives -1 only when lhs is below Shoulder's layer and rhs
                            // is at or above it.
                            if (lhsEntity.getLayer() < StickerType.Shoulder.layer
                                    && rhsEntity.getLayer() >= StickerType.Shoulder.layer
                                    && lhsEntity.getLayer() < rhsEntity.getLayer()) {
                                result = -1;
                            }
                        }
                        return result;
                    }
                });

            }
            // Recorded only after the rebuild, so the guard above compares against the set
            // actually loaded.
            VideoUtil.stickerId = stickerId;
        }
    }

    public static int getStickerId() {
        return stickerId;
    }

    public static void setFacePointData(FacePoints facePoints) {
        // Only the reference is kept, and drawStickers3D reads it again on every draw.
        mFacePointsData = facePoints;
    }

    /**
     * Lazily creates the red stroke paint that drawRectAndPoints draws with, so this must run
     * before that method.
     */
    private static void getPaint() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStrokeWidth(3);
            mPaint.setAntiAlias(true);
            mPaint.setARGB(255, 255, 0, 0);
            mPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Same as the four-argument form with isCapture false, so entering save mode restarts the
     * animations.
     */
    public static void drawStickers(Canvas canvas, boolean noFps, boolean isSave) {
        drawStickers(canvas, noFps, isSave, false);
    }

    public static void drawStickers(Canvas canvas, boolean noFps, boolean isSave, boolean
            isCapture) {

        // Outside capture, only a switch from non-save to save restarts every entity's animation;
        // staying in save mode or leaving it does not.
        if (!isCapture) {
            if (isSave && VideoUtil.isSaveMode != isSave) {
                if (mStickers != null) {
                    for (Map.Entry<String, StickerEntity> stringStickerEntityEntry : mStickers.entrySet()) {
                        StickerEntity stickerEntity = stringStickerEntityEntry.getValue();
                        if (stickerEntity != null) {
                            stickerEntity.restart();
                        }

                    }
                }
            }
        }
        // Updated even during capture, so a capture call with isSave true makes the next save call
        // see no switch and skip the restart.
        VideoUtil.isSaveMode = isSave;

        // Save mode takes its size from the canvas and preview takes it from the screen. In both,
        // sc is screen height over width, e.g. 1920/1080 ≈ 1.78, and noFps is forwarded as
        // isRestart.
        if (VideoUtil.isSaveMode) {
            drawStickers3D(canvas.getWidth(), canvas.getHeight(), ((float) ShareData.getScreenH()) / ShareData.getScreenW(), canvas, noFps);
        } else {
            drawStickers3D(ShareData.getScreenW(), ShareData.getScreenH(), ((float) ShareData.getScreenH()) / ShareData.getScreenW(), canvas, noFps);
        }
    }

    /**
     * Scales, then skews using cx and cy as skew factors, then translates, all on a fresh Matrix.
     * When isRecycle is set the bitmap is recycled right after drawing, so callers must not use it
     * again.
     */
    private static void drawBitmap(Canvas canvas, Bitmap bitmap, float xZoom, float yZoom, float cx, float cy, float offX, float offY, boolean isRecycle) {
        Matrix matrix = new Matrix();
        matrix.postScale(xZoom, yZoom);
        matrix.postSkew(cx, cy);
        matrix.postTranslate(offX, offY);
        canvas.drawBitmap(bitmap, matrix, null);
        if (isRecycle &&
                bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Lazily creates the blue stroke paint used for the face centre point.
     */
    private static void initPaint() {
        if (bluePaint == null) {
            bluePaint = new Paint();
            bluePaint.setStrokeWidth(5);
            bluePaint.setAntiAlias(true);
            bluePaint.setColor(Color.rgb(57, 138, 243));
            bluePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Debug overlay: draws the face rect in red, its centre in blue from integer halves of
     * left+right and top+bottom, and each original face point in red. Needs getPaint to have run
     * and mFacePointsData to be non-null. Always returns true, which makes drawStickers3D stop
     * before drawing stickers.
     */
    public static boolean drawRectAndPoints(Canvas canvas, Rect faceToCanvasRect, PointF[] pointFS) {
        canvas.drawRect(faceToCanvasRect, mPaint);
        initPaint();
        canvas.drawPoint((faceToCanvasRect.left + faceToCanvasRect.right) / 2, (faceToCanvasRect.top + faceToCanvasRect.bottom) / 2, bluePaint);

        PointF[] points = mFacePointsData.getOriPoints();
        if (points != null) {
            for (PointF pointF : points) {
                canvas.drawPoint(pointF.x, pointF.y, mPaint);
            }
        }
        return true;
    }

    /**
     * Returns true only when the debug overlay was drawn in place of stickers. The draw filter set
     * here adds anti-aliasing and bitmap filtering to everything drawn on this canvas afterwards.
     */
    public static boolean drawStickers3D(int width, int height, float sc, Canvas canvas, boolean isRestart) {
        if (mDrawFilter == null) {
            mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(mDrawFilter);

        // Passed to drawStickerByLayer as zero. A foreground with an unhandled cutimg value keeps
        // these and is centred on the canvas origin.
        float cx = 0, cy = 0;
        if (mStickers != null) {
            // Face-bound stickers need both a face rect and points; without them no transform is
            // applied.
            boolean hasPoints = false;
            if (mFacePointsData != null) {
                Rect faceRect = mFacePointsData.getRect();
                PointF[] points = mFacePointsData.getPoints();
                if (faceRect != null && points != null) {
                    hasPoints = true;
                }
            }
            float cx1 = 0;
            // -1 means no canvas state was saved, so there is nothing to restore.
            int save = -1;
            if (hasPoints) {
                float dephZoom = mFacePointsData.getZoom();
                float controlLRX = mFacePointsData.getSkewX();
                float controlUDY = 0;
                float controlLRZ = -mFacePointsData.getRotate();
                if (Math.abs(controlUDY) >= 10 && Math.abs(controlLRZ) <= 10) {
                    controlLRZ = Math.round(controlUDY * 0.33f - controlLRZ);
                }
                if (isTest) {
                    getPaint();
                    boolean isDraw = drawRectAndPoints(canvas, mFacePointsData.getRect(), mFacePointsData.getPoints());
                    if (isDraw) {
                        return true;
                    }
                }
                cx1 = mFacePointsData.getCenterX();
                float cy1 = mFacePointsData.getCenterY();
                // Saved before concat so the face transform can be dropped partway through the
                // loop.
                save = canvas.save();
                if (mMatrix == null) {
                    mMatrix = new Matrix();
                }
                if (mCamera == null) {
                    mCamera = new Camera();
                }
                mMatrix.reset();
                // Moving by dephZoom before the rotations and back after them makes the projection
                // depend on that depth. Saving and restoring the Camera keeps rotations from
                // piling up across frames.
                mCamera.save();
                mCamera.translate(0.0f, 0.0f, dephZoom);
                mCamera.rotateX(controlLRX);
                mCamera.rotateY(controlUDY);
                mCamera.rotateZ(controlLRZ);
                mCamera.translate(0.0f, 0.0f, -dephZoom);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                // The two pre-translations cancel, so the net matrix rotates about the canvas
                // origin and then moves that origin to the face centre (cx1, cy1). That is why the
                // head, eye, nose and mouth offsets are computed relative to zero.
                mMatrix.preTranslate(cx1, cy1);
                mMatrix.preTranslate(-cx1, -cy1);
                mMatrix.postTranslate(cx1, cy1);
                canvas.concat(mMatrix);
            }
            boolean isRestore = false;
            for (int i = 0; mOrderList != null && i < mOrderList.size(); i++) {
                Map.Entry<String, StickerEntity> stringYYStickerEntityEntry = mOrderList.get(i);
                if (stringYYStickerEntityEntry != null) {
                    String key = stringYYStickerEntityEntry.getKey();
                    // The first Shoulder, Foreground or Frame key drops the face transform before
                    // it draws. Every later entry in the order is then drawn untransformed as
                    // well.
                    if (save != -1 && !isRestore && (key.equals(StickerType.Shoulder.typeName) || key.equals(StickerType.Foreground.typeName) || key.equals(StickerType.Frame.typeName))) {
                        canvas.restoreToCount(save);
                        isRestore = true;
                    }
                    drawStickerByLayer(key, width, sc, canvas, isRestart, cx, cy, hasPoints, cx1);
                }
            }
            // Restores when no such key was reached, so the save above is always balanced.
            if (save != -1 && !isRestore) {
                canvas.restoreToCount(save);
            }
        }
        return false;
    }

    /**
     * Looks up the entity for one type name and draws its next frame. Face parts are sized from a
     * face measurement times the entity scale and placed relative to the face centre; they draw
     * only with points, although a bitmap is requested either way. Shoulder, foreground and frame
     * are placed in canvas coordinates.
     */
    private static void drawStickerByLayer(String typeName, int width, float sc, Canvas canvas, boolean isRestart, float cx, float cy, boolean hasPoints, float cx1) {
        if (typeName.equals(StickerType.Head.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart, hasPoints);
                if (hasPoints) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Worked case: head width 200 and scale 1.5 give itemWidth 300; a 600x400
                        // bitmap then gets sc2 0.5 and itemHeight 200, and transX 0.1 gives cx 30.
                        int itemWidth = (int) (mFacePointsData.getHeadWidth() * entity.getScale());
                        float sc2 = itemWidth * 1.0f / bitmap.getWidth();
                        int itemHeight = (int) (bitmap.getHeight() * sc2);
                        cx = itemWidth * entity.getTransX();
                        cy = -mFacePointsData.getHead_CenterH() + itemHeight * entity.getTransY();
                        drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                    }
                }
            }
        } else if (typeName.equals(StickerType.Eye.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart, hasPoints);
                if (hasPoints) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Same sizing as the head, measured from the eye width.
                        int itemW = (int) (mFacePointsData.getEyeWidth() * entity.getScale());
                        float sc2 = itemW * 1.0f / bitmap.getWidth();
                        int itemH = (int) (bitmap.getHeight() * sc2);
                        cx = itemW * entity.getTransX();
                        cy = -mFacePointsData.getEye_CenterH() + itemH * entity.getTransY();
                        drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                    }
                }
            }
        } else if (typeName.equals(StickerType.Nose.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart, hasPoints);
                if (hasPoints) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Same sizing as the head, measured from the nose width.
                        int itemW = (int) (mFacePointsData.getNoseWidth() * entity.getScale());
                        float sc2 = itemW * 1.0f / bitmap.getWidth();
                        int itemH = (int) (bitmap.getHeight() * sc2);
                        cx = itemW * entity.getTransX();
                        cy = -mFacePointsData.getNose_CenterH() + itemH * entity.getTransY();
                        drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                    }
                }
            }
        } else if (typeName.equals(StickerType.Mouth.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart, hasPoints);
                if (hasPoints) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        int itemW = (int) (mFacePointsData.getMouthWidth() * entity.getScale());
                        float sc2 = itemW * 1.0f / bitmap.getWidth();
                        int itemH = (int) (bitmap.getHeight() * sc2);
                        cx = itemW * entity.getTransX();
                        // Unlike head, eye and nose, the mouth adds its centre height instead of
                        // subtracting it.
                        cy = mFacePointsData.getMouth_CenterH() + itemH * entity.getTransY();
                        drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                    }
                }
            }
        } else if (typeName.equals(StickerType.Shoulder.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart, hasPoints);
                if (hasPoints) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        int baseW = (int) mFacePointsData.getShoulderWidth();
                        int itemW = (int) (baseW * entity.getScale());
                        float sc2 = itemW * 1.0f / bitmap.getWidth();
                        int itemH = (int) (bitmap.getHeight() * sc2);
                        // Shoulder always draws after the face transform has been dropped, so the
                        // face centre x is added here. The extra itemH / 2 puts the item's top
                        // edge, not its centre, at the shoulder height plus the offset.
                        cx = cx1 + baseW * entity.getTransX();
                        cy = mFacePointsData.getShoulder_CenterH() + itemH / 2 + itemH * entity.getTransY();
                        drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                    }
                }
            }
        } else if (typeName.equals(StickerType.Foreground.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                entity.setTest(true);
                // Requested without the face flag, so the foreground draws even when no face is
                // tracked.
                Bitmap bitmap = entity.getNextBitmap(isRestart);
                if (bitmap != null && !bitmap.isRecycled()) {
                    int itemW = (int) (canvas.getWidth() * entity.getScale());
                    float sc2 = itemW * 1.0f / bitmap.getWidth();
                    int itemH = (int) (bitmap.getHeight() * sc2);
                    if (entity.getCutimg() == 0) {

                        // Centred when narrower than the canvas, e.g. canvas 720 and scale 0.8
                        // give itemW 576 and cx 288 + 72 = 360.
                        cx = itemW / 2 + itemW * entity.getTransX();
                        if (itemW < canvas.getWidth()) {
                            cx += (canvas.getWidth() - itemW) / 2;
                        }
                        // full height derived from the width and the screen aspect ratio
                        float allHeight = width * sc;
                        cy = canvas.getHeight() - (allHeight - canvas.getHeight());
                        // This step leaves cy equal to height - itemH + 2 whatever allHeight was.
                        // After adding itemH / 2, the bottom edge sits 2 px below the canvas
                        // bottom, e.g. height 1280, itemH 400 and transY 0 give a centre of 1082
                        // and a bottom of 1282.
                        cy = cy - (cy - (canvas.getHeight() - itemH)) + 2;
                        cy += itemH / 2 + itemH * entity.getTransY();
                    } else if (entity.getCutimg() == 1) {
                        // Fit mode shrinks the item so its height never exceeds the canvas,
                        // keeping the aspect ratio, and anchors it at the top-left plus the
                        // offsets.
                        if (itemH > canvas.getHeight()) {
                            itemH = canvas.getHeight();
                            sc2 = (itemH * 1.0f / bitmap.getHeight());
                            itemW = (int) (bitmap.getWidth() * sc2);
                        }
                        cx = itemW / 2 + itemW * entity.getTransX();
                        cy = itemH / 2 + itemH * entity.getTransY();
                    }
                    drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                }

            }
        } else if (typeName.equals(StickerType.Frame.typeName)) {
            StickerEntity entity = mStickers.get(typeName);
            if (entity != null) {
                entity.setContext(mContext);
                Bitmap bitmap = entity.getNextBitmap(isRestart);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The frame is scaled to canvas width times scale and anchored at the top-left
                    // plus the offsets, with or without a face.
                    int itemW = (int) (canvas.getWidth() * entity.getScale());
                    float sc2 = itemW * 1.0f / bitmap.getWidth();
                    int itemH = (int) (bitmap.getHeight() * sc2);
                    cx = itemW / 2 + itemW * entity.getTransX();
                    cy = itemH / 2 + itemH * entity.getTransY();
                    drawItem(canvas, bitmap, sc2, cx, cy, entity.needRecycle());
                }
            }
        }
    }

    private static Paint itemPaint;

    /**
     * Scales uniformly by sc2, then translates so the bitmap's centre lands on (cx, cy); e.g.
     * 600x400 at 0.5 with centre (30, -100) translates by (-120, -200). With needRecycle set, the
     * bitmap is recycled right after drawing.
     */
    private static void drawItem(Canvas canvas, Bitmap bitmap, float sc2, float cx, float cy, boolean needRecycle) {
        if (bitmap != null
                && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(sc2, sc2);
            matrix.postTranslate(-bitmap.getWidth() * sc2 / 2 + cx, -bitmap.getHeight() * sc2 / 2 + cy);
            if (itemPaint == null) {//抗锯齿和过滤
                itemPaint = new Paint();
                itemPaint.setAntiAlias(true);
                itemPaint.setFilterBitmap(true);
            }
            canvas.drawBitmap(bitmap, matrix, itemPaint);
            if (needRecycle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
