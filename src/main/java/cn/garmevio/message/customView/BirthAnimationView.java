/*
 * Draws a nickname in bold white text, centred horizontally at a fixed height, on top of whatever
 * AnimationView draws. The paint and that height are set once in initPaint, which the
 * three-argument constructor runs and the other two constructors reach by delegation. setNickName
 * supplies the text that onDraw reads.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

public class BirthAnimationView extends AnimationView {
    private String mNickName;
    private Paint mTextPaint;
    private Context mContext;
    private Paint.FontMetrics mFontMetrics;
    private float mScaleHeight;
    private int mTextY;
    private int[] mLocation = new int[2];

    public BirthAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext has to be assigned before initPaint, which reads the display metrics through
        // it.
        mContext = context;
        initPaint();
    }

    public BirthAnimationView(Context context) {
        this(context, null);
        mContext = context;
    }

    public BirthAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initPaint() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setFakeBoldText(true);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, mContext.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(size);

        mFontMetrics = mTextPaint.getFontMetrics();
        // text baseline height, scaled from the 504x896 design to the screen width
        mScaleHeight = ShareData.getScreenW()*896 / 504*585/896;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting ascent+descent, where ascent is negative, moves the baseline down so the
        // glyph tops land at mScaleHeight minus descent. mNickName goes straight to drawText, so
        // setNickName should run before the first draw.
        canvas.drawText(mNickName, getWidth() / 2, mScaleHeight - (mFontMetrics.ascent + mFontMetrics.descent), mTextPaint);
    }
}
