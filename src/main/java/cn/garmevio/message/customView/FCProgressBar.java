/*
 * Fills a rectangle over the full height from the left edge to the fraction of the width given by
 * setRate, redrawing on each rate change.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.facechat.R;

/**
 * description: 进度条
 */
public class FCProgressBar extends View {
    private Paint paint;
    private int progress = 1;
    private int mCurDuration;
    private int mMaxDuration;

    private float mRate;

    private static final int HEIGHT = 5;

    /**
     * Only this constructor creates the paint; a view inflated from XML goes through the
     * two-argument constructor, leaves paint null, and needs initResource before it is drawn.
     */
    public FCProgressBar(Context context) {
        super(context);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(HEIGHT);
        paint.setAntiAlias(true);
        // 给进度条添加颜色
        paint.setColor(context.getResources().getColor(R.color.msg_list_video_play));
    }

    public FCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initResource() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Replaces any existing paint with a yellow fill.
        paint.setColor(Color.parseColor("#ffd600"));
    }

    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }

    /**
     * Redraws, but the drawing depends only on mRate.
     */
    public void setCurrentDuration(int duration) {
        mCurDuration = duration;
        invalidate();
    }

    public void setRate(float rate) {
        mRate = rate;
        invalidate();
    }


    /**
     * With rate 0.5 on a 200 px wide view the fill covers x 0 to 100; the rate is not clamped, so
     * values above 1 run past the right edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 按比例绘制进度
        canvas.drawRect(0, 0, mRate * getWidth(), getHeight(), paint);
    }
}
