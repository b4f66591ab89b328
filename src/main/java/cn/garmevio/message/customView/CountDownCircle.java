/*
 * Draws a countdown badge: a translucent black disc, a white ring, a black wedge that sweeps
 * clockwise from the top in 60-degree steps per remaining second, an inner disc, and the remaining
 * number in the centre. The constructor reads spacing and text size from the CountDownView
 * styleable, then calls initView, which builds the paints and caches the font metrics for the
 * final text size. setTime stores the value and invalidates, and onDraw recomputes every radius
 * from the current view size on each pass.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.garmevio.facechat.R;

public class CountDownCircle extends View {

    /**
     * 结束的时间
     */
    private int mTimeEnds = 6;

    /**
     * 最外层黑色画笔
     */
    private Paint mBlackPaint;

    /**
     * 中间白色画笔
     */
    private Paint mWhitePaint;

    /**
     * 文字画笔
     */
    private Paint mTextPaint;

    /**
     * 圆心
     */
    private int mCirXY;

    /**
     * 黑白之间的距离
     */
    private int mDistance;

    /**
     * 默认黑白之间的距离大小
     */
    private int DEFAULT_DISTANCE_LENGTH = 3;

    /**
     * 大黑圆的半径
     */
    private int mBigBlackRadius;

    /**
     * 白色圆的半径
     */
    private int mWhiteRadius;

    /**
     * 里面小黑圆的半径
     */
    private int mSmallBlackRadius;

    /**
     * 扇形所使用的矩形
     */
    private RectF mRectF;

    /**
     * 文字大小
     */
    private int mTextSize;

    /**
     * 默认的字体大小
     */
    private int DEFAULT_TEXT_SIZE = 20;

    /**
     * 画笔字体的距离问题
     */
    private Paint.FontMetrics mFontMetrics;

    public CountDownCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These defaults are plain pixels, not dp or sp, and they stay in effect when the layout
        // sets neither attribute, because the loop below only visits attributes that were actually
        // given.
        mDistance = DEFAULT_DISTANCE_LENGTH;
        mTextSize = DEFAULT_TEXT_SIZE;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CountDownView, defStyle, 0);
        int length = attributes.getIndexCount();

        for (int i = 0; i < length; i++) {
            // 获取每一个index
            int att = attributes.getIndex(i);
            // The cases compare against indices within the CountDownView styleable: 0 sets the
            // black-white spacing and 1 sets the text size.
            switch (att) {
                case 0:
                    // 距离
                    mDistance = attributes.getDimensionPixelSize(att,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    DEFAULT_DISTANCE_LENGTH,
                                    getResources().getDisplayMetrics()));
                    break;
                case 1:
                    // 文字大小
                    mTextSize = attributes.getDimensionPixelSize(att,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    DEFAULT_TEXT_SIZE,
                                    getResources().getDisplayMetrics()));
                    break;
            }
        }

        attributes.recycle();

        // 初始化画笔
        initView();
    }

    public CountDownCircle(Context context) {
        this(context, null);
    }

    public CountDownCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化画笔等
     */
    public void initView() {
        // Must run after mTextSize is final: the text size and mFontMetrics are captured here, so
        // a later change to mTextSize has no effect until initView runs again.
        mBlackPaint = new Paint();
        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(Color.BLACK);
        // Alpha 102 of 255 leaves the black about 40 percent opaque, so the wedge and discs let
        // the white show through.
        mBlackPaint.setAlpha(102);
        mWhitePaint = new Paint();
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setColor(Color.WHITE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        // 字体加粗
        mTextPaint.setFakeBoldText(true);

        // 获取字体的距离
        mFontMetrics = mTextPaint.getFontMetrics();
    }

    /**
     * Values outside 1 to 6 draw no wedge but are still printed in the centre.
     */
    public void setTime(int time) {
        this.mTimeEnds = time;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆心放在中心点上面,除去边框
        mCirXY = Math.min(getWidth(), getHeight()) / 2;

        // Continuing that example with spacing 3: outer radius 39 with a one pixel margin, white
        // radius 36, inner radius 30.
        mBigBlackRadius = mCirXY - 1;
        mWhiteRadius = mBigBlackRadius - mDistance;
        // The wedge rectangle runs from centre minus white radius to twice the centre minus
        // spacing, 4 to 77 in that example. The wedge starts at 270 degrees (12 o'clock) and
        // sweeps mTimeEnds times 60 degrees, so 6 gives a full circle and 3 a half. The inner disc
        // is painted white before the translucent black so it hides the wedge under it, and the
        // text baseline is shifted by half of ascent plus descent to centre the digits vertically.
        mSmallBlackRadius = mWhiteRadius - mDistance * 2;

        // 扇形所依赖的矩形
        mRectF = new RectF(mCirXY - (mWhiteRadius), mCirXY - (mWhiteRadius),
                mCirXY * 2 - mDistance, mCirXY * 2 - mDistance);

        // 画黑色的大圆
        canvas.drawCircle(mCirXY, mCirXY, mBigBlackRadius, mBlackPaint);

        // 画中间的白色圆
        canvas.drawCircle(mCirXY, mCirXY, mWhiteRadius, mWhitePaint);

        // 画扇形
        if (mTimeEnds > 0 && mTimeEnds <= 6) {
            // 6秒 圆计时
            canvas.drawArc(mRectF, 270, mTimeEnds * 60, true, mBlackPaint);
        }

        // 画最内层白色圆
        canvas.drawCircle(mCirXY, mCirXY, mSmallBlackRadius, mWhitePaint);
        // 画最内层的圆
        canvas.drawCircle(mCirXY, mCirXY, mSmallBlackRadius, mBlackPaint);

        // 写入剩余的时间
        canvas.drawText("" + mTimeEnds, mCirXY, (mCirXY - (mFontMetrics.ascent + mFontMetrics.descent) / 2), mTextPaint);
    }
}
