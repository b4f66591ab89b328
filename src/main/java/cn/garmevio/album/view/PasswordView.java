/*
 * Draws one round key of a password pad: a thin outlined circle with a short text, such as a
 * digit, centred inside it. Colours, text size and the text itself can come from XML attributes,
 * and fall back to built-in defaults. The paints are built from those values once, in init. A
 * press plays the click sound, and each release hands the key's text to the registered
 * OnPasswordViewClickListener, which is how a caller collects what is typed.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import cn.garmevio.facechat.R;

public class PasswordView extends View {
    private String mNumText;
    private Paint mPaintCircle;// 画圆圈的画笔
    private Paint mPaintNum;// 画圈中数字的画笔

    private Rect mRf;
    private Paint.FontMetrics mFontMetrics;
    private int DEFAULT_CIRCLE_BORDER_COLOR;
    private int DEFAULT_CIRCLE_TEXT_COLOR;
    /**
     * The default text size is in sp. It is converted to pixels with the display metrics before
     * use.
     */
    private int DEFAULT_CIRCLE_TEXT_SIZE;
    private int mCircleBorderColor;// 圆圈的颜色，文本的颜色
    private int mCircleTextColor;
    private int mCircleTextSize;// 文本的大小
    private int mRadius;
    private OnPasswordViewClickListener mListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNumText = "";
        DEFAULT_CIRCLE_BORDER_COLOR = Color.LTGRAY;
        DEFAULT_CIRCLE_TEXT_COLOR = 0xff333333;
        DEFAULT_CIRCLE_TEXT_SIZE = 25;
        mCircleBorderColor = DEFAULT_CIRCLE_BORDER_COLOR;
        mCircleTextColor = DEFAULT_CIRCLE_TEXT_COLOR;
        mCircleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CIRCLE_TEXT_SIZE, getResources().getDisplayMetrics());
        // getIndexCount and getIndex visit only the attributes actually set, so unset ones keep
        // the defaults assigned above. With null attrs nothing is read. The array is recycled once
        // the loop is done.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordView, defStyle, 0);
        int length = ta.getIndexCount();
        for (int i = 0; i < length; i++) {
            int att = ta.getIndex(i);
            switch (att) {
                case R.styleable.PasswordView_circleBorderColor:
                    mCircleBorderColor = ta.getColor(att, DEFAULT_CIRCLE_BORDER_COLOR);
                    break;
                case R.styleable.PasswordView_circleTextColor:
                    mCircleTextColor = ta.getColor(att, DEFAULT_CIRCLE_TEXT_COLOR);
                    break;
                case R.styleable.PasswordView_circleTextSize:
                    mCircleTextSize = ta.getDimensionPixelSize(att, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_CIRCLE_TEXT_SIZE, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.PasswordView_num:
                    mNumText = ta.getString(att);
                    break;
                default:
                    break;
            }
        }
        ta.recycle();

        init();
        setSoundEffectsEnabled(true);
    }

    /**
     * Only the drawn text changes. The paints are not rebuilt, so the text size stays the same.
     */
    public void setNumText(String num) {
        mNumText = num;
        invalidate();
    }

    public String getNumText() {
        return mNumText;
    }

    /**
     * Must run after the attribute loop, because the paints copy the colour and size fields at
     * this point. Changing those fields later has no effect until init runs again.
     */
    public void init() {
        // 画圈的画笔
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(2);
        mPaintCircle.setColor(mCircleBorderColor);

        // 文本的画笔
        mPaintNum = new Paint();
        mPaintNum.setAntiAlias(true);
        mPaintNum.setTextAlign(Paint.Align.CENTER);
        mPaintNum.setStyle(Paint.Style.FILL);
        mPaintNum.setStrokeWidth(2);
        mPaintNum.setColor(mCircleTextColor);
        mPaintNum.setTextSize(mCircleTextSize);
        mRf = new Rect();
        mPaintNum.getTextBounds(mNumText, 0, mNumText.length(), mRf);
        // Font metrics depend only on the paint's text size, so they stay valid after setNumText
        // changes the text.
        mFontMetrics = mPaintNum.getFontMetrics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Every event first goes to View.onTouchEvent, which keeps the pressed state and the
        // long-press callback in step. DOWN also plays the click sound and is consumed, so UP is
        // delivered even when the view is not clickable.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            playSoundEffect(SoundEffectConstants.CLICK);
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Runs on every release, including one that ends outside the view, and passes the text
            // current at that moment. A cancelled gesture does not reach this branch.
            if (mListener != null)
                mListener.onPasswordViewClick(this, mNumText);
            result = true;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // There is no sizing of its own. View's default takes the spec size for both exact and
        // at-most specs, so the key's size comes from its layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 2 px inset matches the 2 px stroke, so the outline is not clipped. Both coordinates
        // of the centre come from the smaller side: an 80 by 80 view gives centre 40 and radius
        // 38.
        mRadius=Math.min(getWidth(), getHeight()) / 2-2;
        int centre = Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(centre, centre, mRadius, mPaintCircle);
        // The baseline is shifted by half of ascent plus descent, so the middle of the glyphs
        // falls on the centre. With ascent -30 and descent 8, the baseline is centre + 11.
        canvas.drawText(mNumText, centre, centre - (mFontMetrics.ascent + mFontMetrics.descent) / 2, mPaintNum);
    }

    public void setOnPasswordViewClickListener(OnPasswordViewClickListener l) {
        this.mListener = l;
    }

    public interface OnPasswordViewClickListener {
        void onPasswordViewClick(PasswordView childView, String num);
    }
}
