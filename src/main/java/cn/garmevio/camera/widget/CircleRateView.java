/*
 * Draws a vertical speed selector: seven small dots spaced 68 scaled units apart down the centre
 * of a fixed-size view, plus a large circle that marks the chosen speed and, while dragging, shows
 * its label. The starting slot comes from MediaVideoEncoder.mframeRate at construction. Later
 * slots come from touch Y values passed to reSetBigCircle. Both paths set mBigCircleY and mText,
 * then drawBitmap repaints the whole offscreen bitmap that onDraw copies to the screen.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

public class CircleRateView extends View {
    /**
     * Offscreen image rebuilt by every drawBitmap call; onDraw only copies it, so a state change
     * shows only after drawBitmap and invalidate.
     */
    private Bitmap mBmp;
    private Canvas mCanvas;

    private Paint mCPaint;  // 画大小圆的畫筆
    private Paint mTPaint;  // 画文字的画笔

    /**
     * Label drawn in the big circle; set together with mBigCircleY so both name the same slot,
     * except while dragging when mBigCircleY follows the finger.
     */
    private String mText = "1X";

    private int radius; // 小圆半径
    public int mBigCircleY; // 大圆的Y坐标
    public int mW, mH;

    /**
     * Speed code returned by reSetBigCircle: 4, 3, 2 or 1 for the fast slots and -2, -3 or -4 for
     * the 1/2X to 1/4X slots. Only reSetBigCircle assigns it.
     */
    private int mFrameRate = 1;
    /**
     * Half the dot spacing: a touch snaps to a slot when it lies no more than this below the
     * slot's centre.
     */
    private int yOffset = ShareData.PxToDpi_xhdpi(34);
    public CircleRateView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBmp, 0, 0, null);
    }

    private void init() {
        // Fixed view size in scaled units; the width is also the big circle's diameter and the
        // distance from the top to the first dot's centre.
        mW =ShareData.PxToDpi_xhdpi(74);
        mH =ShareData.PxToDpi_xhdpi(482);
        radius = ShareData.PxToDpi_xhdpi(4);

        mCPaint = new Paint();
        mCPaint.setAntiAlias(true);
        mCPaint.setColor(Color.WHITE);

        mTPaint = new Paint();
        mTPaint.setAntiAlias(true);
        mTPaint.setTextSize(ShareData.PxToDpi_xhdpi(22));
        mTPaint.setColor(Color.BLACK);

        getmBigCircleY();   // 给大圆的y坐标位置赋值
        // Passing true draws the label at once, so the starting slot shows its text.
        drawBitmap(true);   // 画出来
    }

    /**
     * @param move 判断是否是在拖动中
     */
    private void drawBitmap(Boolean move) {
        mBmp = null;
        // A fresh bitmap on each call clears the old big-circle position without an explicit
        // erase.
        mBmp = Bitmap.createBitmap(mW, mH, Bitmap.Config.ARGB_8888);
        // Dots sit at mW/2 plus multiples of 68 units, top to bottom 4X, 3X, 2X, 1X, 1/2X, 1/3X,
        // 1/4X, the same slot order used by getmBigCircleY and reSetBigCircle.
        mCanvas = new Canvas(mBmp);
        /**
         * 绘制Rate的刻度圆
         */
        mCanvas.drawCircle(mW / 2, mW / 2, radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(68), radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(136), radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(204), radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(272), radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(340), radius, mCPaint);
        mCanvas.drawCircle(mW / 2, mW / 2 + ShareData.PxToDpi_xhdpi(408), radius, mCPaint);
        /**
         * 绘制Rate的大圆
         */
        mCanvas.drawCircle(mW / 2, mBigCircleY, mW / 2, mCPaint);
        /**
         * 画上文字
         */
        if (move) {
            // Text is drawn only when move is true; a call with move false leaves the big circle
            // without a label.
            mTPaint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits 10 units below the circle centre, so the text appears roughly
            // centred in the circle.
            mCanvas.drawText(mText, mW / 2, mBigCircleY + ShareData.PxToDpi_xhdpi(10), mTPaint);
        }
    }

    /**
     * @return 获取大圆y坐标位置
     */
    public int getmBigCircleY() {
        // Maps the encoder's current frame-rate code to a slot; any other value leaves mBigCircleY
        // and mText as they were (initially 0 and "1X").
        if (MediaVideoEncoder.mframeRate == 4) {
            mBigCircleY = mW / 2;
            mText = "4X";
        } else if (MediaVideoEncoder.mframeRate == 3) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(68);
            mText = "3X";
        } else if (MediaVideoEncoder.mframeRate == 2) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(136);
            mText = "2X";
        } else if (MediaVideoEncoder.mframeRate == 1) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(204);
            mText = "1X";
        } else if (MediaVideoEncoder.mframeRate == -2) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(272);
            mText = "1/2X";
        } else if (MediaVideoEncoder.mframeRate == -3) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(340);
            mText = "1/3X";
        } else if (MediaVideoEncoder.mframeRate == -4) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(408);
            mText = "1/4X";
        }
        return mBigCircleY;
    }

    /**
     * 重新设置大圆的位置，
     * @param touchY
     * @param move 是否在拖动中
     */
    public int reSetBigCircle(int touchY, Boolean move) {
        // Snaps touchY to the nearest slot by comparing it with each slot centre plus half the
        // spacing. For example, taking PxToDpi_xhdpi(n) as n and mW as 74, touchY 200 fails 37+34
        // = 71 and 37+68+34 = 139 but passes 37+136+34 = 207, so the 2X slot at 173 is chosen.
        if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(34))) {
            mBigCircleY = mW / 2;
            mText = "4X";
            mFrameRate = 4;
        } else if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(68) + yOffset)) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(68);
            mText = "3X";
            mFrameRate = 3;
        } else if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(136) + yOffset)) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(136);
            mText = "2X";
            mFrameRate = 2;
        } else if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(204) + yOffset)) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(204);
            mText = "1X";
            mFrameRate = 1;
        } else if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(272) + yOffset)) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(272);
            mText = "1/2X";
            mFrameRate = -2;
        } else if (touchY <= (mW / 2 + ShareData.PxToDpi_xhdpi(340) + yOffset)) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(340);
            mText = "1/3X";
            mFrameRate = -3;
        } else if (touchY <= mH) {
            mBigCircleY = mW / 2 + ShareData.PxToDpi_xhdpi(408);
            mText = "1/4X";
            mFrameRate = -4;
        }
        // While dragging inside the dot range, the big circle follows the finger exactly instead
        // of snapping, but mText and the returned code still name the snapped slot.
        if (move && touchY >= mW / 2 && touchY <= mW / 2 + ShareData.PxToDpi_xhdpi(408)) {
            mBigCircleY = touchY;
        }
        drawBitmap(move);
        invalidate();
        // Callers receive the snapped speed code, not a position.
        return mFrameRate;
    }

    public String getmText() {
        return mText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is always mW by mH, whatever the parent's measure specs ask.
        setMeasuredDimension(mW, mH);
    }
}
