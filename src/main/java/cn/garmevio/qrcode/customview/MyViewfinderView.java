/*
 * Draws the scanning overlay over the camera preview. A dark veil surrounds a centred square, with
 * corner marks and a line that moves down the square. Points reported by the code reader are kept
 * in a short list and drawn as dots. Each draw asks for another redraw of the square 50 ms later,
 * which keeps the line moving.
 */
package cn.garmevio.qrcode.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanning frame over the camera preview: the square in the middle that is read (a dark veil
 * around it, corner marks and a moving line), and the points the reader has found so far.
 */
public final class MyViewfinderView extends View {

    private static final int MASK_COLOR = 0x88000000;
    private static final int FRAME_COLOR = 0xff47c5ff;
    private static final int POINT_COLOR = 0xffffdd00;
    /**
     * Only the newest 20 points are kept; older ones are dropped first.
     */
    private static final int MAX_POINTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> mPoints = new ArrayList<>();
    /**
     * How far the moving line is below the frame's top, advanced on each draw.
     */
    private int mLineOffset;

    public MyViewfinderView(Context context) {
        this(context, null);
    }

    public MyViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The square that is read, in this view's coordinates: 60% of the shorter side, centred.
     */
    public Rect getFramingRect() {
        // For a 1080 x 1920 view, side is 648, left is 216 and top is 636.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * A point found in the read square (its own coordinates, drawn from the framing rect's corner).
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // The same lock guards the loop in onDraw, so the list never changes while it is being
        // drawn.
        synchronized (mPoints) {
            mPoints.add(point);
            if (mPoints.size() > MAX_POINTS) {
                mPoints.remove(0);
            }
        }
        // Unlike invalidate, postInvalidate may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // Four bands cover everything outside the frame: above it, left of it, right of it and
        // below it.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // For a 648 px frame, each corner mark is 64 px long and 10 px thick.
        int corner = Math.max(1, frame.width() / 10);
        int thick = Math.max(2, corner / 6);
        mPaint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, mPaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, mPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, mPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, mPaint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, mPaint);

        // Before layout the frame has height 0, and the modulo below would divide by zero.
        if (frame.height() > 0) {
            // The line moves 5 px each draw and wraps back to the top at the frame's bottom.
            mLineOffset = (mLineOffset + 5) % frame.height();
            canvas.drawRect(frame.left + thick, frame.top + mLineOffset, frame.right - thick, frame.top + mLineOffset + thick, mPaint);
        }

        mPaint.setColor(POINT_COLOR);
        synchronized (mPoints) {
            for (ResultPoint point : mPoints) {
                // Point coordinates are relative to the frame's corner and are clamped so a dot
                // never lands past the frame.
                canvas.drawCircle(frame.left + Math.min(point.getX(), frame.width()), frame.top + Math.min(point.getY(), frame.height()), 6, mPaint);
            }
        }
        // Only the frame is redrawn, every 50 ms, because only the line and the dots change
        // between draws.
        postInvalidateDelayed(50, frame.left, frame.top, frame.right, frame.bottom);
    }
}
