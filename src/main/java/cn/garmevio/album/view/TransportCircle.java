/*
 * Shows transfer progress as a ring: a light grey full circle, a yellow arc over it sweeping
 * clockwise from the top, and a "complete/total" count in the middle. Progress is counted in units
 * of 100 per item. setTotalCount sets that scale, setProgress and addProgress move the arc, and
 * the count setters rebuild the label. The drawing rectangle and text baseline are computed in
 * onSizeChanged, which runs before the first onDraw after layout.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

public class TransportCircle extends View {
    private Paint mPaint;
    private Paint mTextPaint;
    private float mCenterX;
    private float mCenterY;
    /** 圆形的未传输区域颜色 **/
    private int mBackgroundColor;
    /** 圆形的传输完成占比区域颜色 **/
    private int mProgressColor;
    /** 圆形每一条边的宽度 **/
    private float mStrokeWidth;
    /** 圆形的外接矩形 （之后绘制进度用）**/
    private RectF mRectF;
    private int mTotalCount;
    private int mCompleteCount;
    /** 已传输文位图占比 **/
    private float mProgress;
    /** 总文位图完成占比  **/
    private float mTotalProgress;
    private String mText;
    /** 默认绘制文字Y坐标 **/
    private float mTextY;
    /** 传输控件尺寸 **/
    private int mSize;
    /** 传输控件半径 **/
    private int mRadius;

    public TransportCircle(Context context) {
        this(context, null);
    }

    public TransportCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransportCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundColor = Color.parseColor("#f1f1f1");
        mProgressColor = Color.parseColor("#ffd600");
        init();
    }

    private void init(){
        mStrokeWidth = ShareData.PxToDpi_xhdpi(4);
        mSize = ShareData.PxToDpi_xhdpi(190);
        mRadius = ShareData.PxToDpi_xhdpi(91);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(ShareData.PxToDpi_xhdpi(38));
        mTextPaint.setColor(Color.BLACK);

        mTextPaint.setTextAlign(Paint.Align.CENTER);

        changeText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureCircle(widthMeasureSpec);
        int height = measureCircle(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the 190-unit default at the limit, and UNSPECIFIED
     * takes the default. For example, AT_MOST 150 px with a 190 px default gives 150.
     */
    private int measureCircle(int measureSpec){
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else {
            result = mSize;
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setProgress(float progress){
        mProgress = progress;
        invalidate();
    }

    /**
     * Accumulates without a cap. A total above mTotalProgress makes the sweep exceed 360 degrees.
     */
    public void addProgress(float progress){
        mProgress += progress;
        invalidate();
    }

    public void setTotalCount(int count){
        mTotalCount = count;
        // Each item is worth 100 progress units. With 3 items a full ring needs 300, so a progress
        // of 150 draws a half circle.
        mTotalProgress = mTotalCount * 100.0F;
        changeText();
        invalidate();
    }

    public void setCompleteCount(int count){
        mCompleteCount = count;
        changeText();
        invalidate();
    }

    private void changeText(){
        // init also calls this, so the label reads "0/0" until counts are set.
        mText = mCompleteCount + "/" + mTotalCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCenterX = w / 2.0F;
        mCenterY = h / 2.0F;

        // Insetting by the stroke width gives an arc radius of w/2 - 4. The background circle is
        // drawn in the same rectangle, so the arc and the background circle coincide at any size.
        mRectF = new RectF(mStrokeWidth, mStrokeWidth, w - mStrokeWidth, h - mStrokeWidth);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // w/2 is integer division, and it uses the width rather than the height. Adding half the
        // line height and subtracting the bottom offset centres the text vertically. With w 190,
        // top -40 and bottom 10, the baseline is 95 + 25 - 10 = 110.
        mTextY = w/2 + (fm.bottom - fm.top)/2 - fm.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mBackgroundColor);
        canvas.drawOval(mRectF, mPaint);

        mPaint.setColor(mProgressColor);
        float len = mProgress / mTotalProgress * 360;
        // Start angle 270 is the top of the ring, and a positive sweep runs clockwise. useCenter
        // false draws only the stroked arc, over the background circle that was drawn first with
        // the same paint in another colour.
        canvas.drawArc(mRectF, 270, len, false, mPaint);

        canvas.drawText(mText, mCenterX, mTextY, mTextPaint);
    }
}
