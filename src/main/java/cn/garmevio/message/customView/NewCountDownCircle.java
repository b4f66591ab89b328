/*
 * Draws a fixed-size countdown badge: a translucent black disc, a white ring arc whose length
 * follows progress out of 100, and the mShowTime number in the middle. start posts
 * progressChangeTask to the view's message queue; each run moves progress by one in the direction
 * of mProgressType, invalidates and reposts itself after mTimeCountDown / 100 ms, until progress
 * leaves 0 to 100 and is clamped. mIsStart keeps start from restarting a running animation, so
 * reStart resets progress and the flag before starting again.
 */
package cn.garmevio.message.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

/**
 * description: 新的阅后即焚准备发送的资源动画
 */
public class NewCountDownCircle extends View {
    /**
     * The number shown in the centre, independent of progress; setShowTime does not invalidate, so
     * a new value appears on the next redraw.
     */
    private int mShowTime = 6;
    //外部边框宽度
    private int mOutLineWidth = ShareData.PxToDpi_xhdpi(2);
    //外部边框颜色
    private int mOutLineColor;
    //动画进度条线宽
    private int mProgressLineWidth = ShareData.PxToDpi_xhdpi(4);
    //动画进度条颜色
    private int mProgressColor;
    //画笔
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //进度条所在的矩形
    private RectF mArcRect = new RectF();
    //文字画笔
    private Paint mTextPaint = new Paint();
    private Paint.FontMetrics mTextFont;

    //当前进度（0~100）
    private int progress = 100;
    /**
     * Reused by every onDraw to hold the drawing bounds without allocating.
     */
    final Rect bounds = new Rect();

    /**
     * 进度条渲染类型
     */
    private ProgressType mProgressType = ProgressType.COUNT_BACK;
    /**
     * 渲染动画执行的时间
     */
    private long mTimeCountDown = 6000l;

    /**
     * 是否开始
     */
    private boolean mIsStart = false;

    /**
     * 进度条转圈的时候执行的Runnable，每一帧都会去执行一次
     */
    private Runnable progressChangeTask = new Runnable() {
        @Override
        public void run() {
            // Removing itself first ensures at most one pending copy of the task.
            removeCallbacks(this);
            switch (mProgressType) {
                case COUNT:
                    progress = progress + 1;
                    break;
                case COUNT_BACK:
                    progress = progress - 1;
                    break;
            }
            //进度未转完一圈则继续刷新
            if (progress >= 0 && progress <= 100) {
                // Counting back from 100, the runs for 99 down to 0 each redraw and repost every
                // 60 ms with the default 6000 ms, so a full ring empties in about six seconds; the
                // run that reaches -1 stops the loop.
                invalidate();
                postDelayed(this, mTimeCountDown / 100);
            } else {
                // Clamping returns progress to 0 or 100 without another redraw, and no further run
                // is posted.
                progress = validateProgress(progress);
            }
        }
    };

    public NewCountDownCircle(Context context) {
        this(context, null);
    }

    public NewCountDownCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCountDownCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewCountDownCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaint();
    }

    private void initPaint() {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // 设置字体颜色
        mTextPaint.setColor(Color.WHITE);
        // 加粗
        mTextPaint.setFakeBoldText(true);
        mTextFont = mTextPaint.getFontMetrics();
    }

    /**
     * 开始计时渲染
     */
    public void start() {
        // Once started, further start calls do nothing, even after stop or after the loop ends,
        // until reStart clears mIsStart.
        if (!mIsStart) {
            stop();
            post(progressChangeTask);
            mIsStart = true;
        }
    }

    /**
     * 重新开始计时渲染
     */
    public void reStart() {
        // Counting back starts again from 100 and counting up from 0.
        resetProgress();
        mIsStart = false;
        start();
    }

    /**
     * Cancels the pending step but keeps progress and mIsStart, so start alone will not resume.
     */
    public void stop() {
        removeCallbacks(progressChangeTask);
    }

    private void resetProgress() {
        switch (mProgressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    private int validateProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        return progress;
    }

    public void setShowTime(int showTime) {
        mShowTime = showTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the shorter side is computed in integer arithmetic before widening to float, so a
        // 97-pixel side gives a radius of 48.
        getDrawingRect(bounds);
        //本view最小边长的一半
        float outerRadius = (bounds.height() > bounds.width() ? bounds.width() : bounds.height()) / 2;

        /**
         * 画阴影圆圈
         */
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        // Alpha is set after the colour because setColor also replaces the alpha; 102 of 255
        // leaves the disc about 40 percent opaque.
        mPaint.setAlpha(102);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, mPaint);
        // Reset clears the fill style and alpha so they do not carry over into the ring paint.
        mPaint.reset();

        /**
         * 画进度圆弧
         */
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mProgressLineWidth);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // 减去边框的宽度和画笔的一半,这样环形才会显示完全
        int deleteWidth = mOutLineWidth + mProgressLineWidth / 2;
        mArcRect.set(bounds.left + deleteWidth, bounds.top + deleteWidth, bounds.right - deleteWidth, bounds.bottom - deleteWidth);
        // The negative sweep runs counter-clockwise from 12 o'clock; integer maths turns progress
        // 75 into -270 degrees and 33 into -118.
        canvas.drawArc(mArcRect, 270, -(progress * 360 / 100), false, mPaint);

        /**
         * 画文字，显示剩余发送或者查阅时间
         */
        mTextFont = mTextPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the digits vertically,
        // since ascent is negative.
        float textY = (float) bounds.centerY() - (mTextFont.descent + mTextFont.ascent) / 2.0f;
        canvas.drawText(mShowTime + "", bounds.centerX(), textY, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is then overridden with a fixed square from
        // ShareData.PxToDpi_xhdpi(48), whatever the parent allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 将view设置为xhdpi的尺寸
        int viewSize = ShareData.PxToDpi_xhdpi(48);
        setMeasuredDimension(viewSize, viewSize);
    }

    public enum ProgressType {
        /**
         * 渲染类型
         * COUNT: 逐步递增
         * COUNT_BACK 逐步递减
         */
        COUNT,
        COUNT_BACK
    }
}
