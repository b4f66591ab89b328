/*
 * A fixed-size reply button that draws a stroked rounded rectangle, inset from its edges, with a
 * centred reply label. Its border and text colours come from styled attributes as ColorStateLists.
 * They are resolved against the current drawable state during construction and again on every
 * state change, and the results are cached in int fields that onDraw reads. onMeasure sets the
 * size and the corner radius, and onDraw uses both. Construction also attaches a touch scale
 * animation through AnimationUtils.
 */
package cn.garmevio.message.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.AnimationUtils;

public class ReplyMsgView extends View{

	/**
	 * Cached border colour resolved for the current state, compared in validateColor so the view
	 * redraws only when it changes.
	 */
	private int mRoundRectColor;
	/**
	 * Default list kept when the styled attribute is absent; getColorForState also falls back to
	 * the same grey.
	 */
	private ColorStateList mRoundRectColorList = ColorStateList.valueOf(Color.parseColor("#d1d1d1"));
	private int mReplyTextClor;
	private ColorStateList mReplyTextColorList = ColorStateList.valueOf(Color.parseColor("#999999"));
	private Paint mPaint;
	private Paint mTextPaint;
	private Rect mBounds = new Rect();
	private RectF mBorder = new RectF();
	private int mMarginValue;
	/**
	 * Corner radius in pixels, assigned in onMeasure, so it is zero until the first measure pass.
	 */
	private int mRoundValue;
	/**
	 * Captured once, right after the text size is set; it must be refreshed if the text size ever
	 * changes, or centring in onDraw will be off.
	 */
	private Paint.FontMetrics mTextFontMetrs;
	private Context mContext;


	public ReplyMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initRes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ReplyMsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initRes(context, attrs);
	}

	public ReplyMsgView(Context context) {
		this(context, null);
	}

	public ReplyMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	private void initRes(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyMsgViewStyle);
		// index 0: round rect color
		if(typedArray.hasValue(0)){
			mRoundRectColorList = typedArray.getColorStateList(0);
		}
		// Resolved immediately so the first draw has a colour even if drawableStateChanged has not
		// fired yet.
		mRoundRectColor = mRoundRectColorList.getColorForState(getDrawableState(), Color.parseColor("#d1d1d1"));
		// index 1: reply text color
		if(typedArray.hasValue(1)){
			mReplyTextColorList = typedArray.getColorStateList(1);
		}
		mReplyTextClor = mReplyTextColorList.getColorForState(getDrawableState(),Color.parseColor("#999999"));
		// Recycle only after both attribute reads; the TypedArray must not be used afterwards.
		typedArray.recycle();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Placeholder only; onDraw sets the resolved border colour before every drawRoundRect.
		mPaint.setColor(Color.YELLOW);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mReplyTextClor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// 13sp converted to pixels with the display metrics, so the label follows the user's font
		// scale.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, getResources().getDisplayMetrics()));
		mTextFontMetrs = mTextPaint.getFontMetrics();
		AnimationUtils.touchViewScaleAnim(this);  //添加触摸动画效果
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		validateColor();
	}

	/**
	 * Recomputes both colours for the new state and invalidates once, and only if at least one
	 * colour actually changed. This avoids redrawing on state changes that map to the same
	 * colours.
	 */
	private void validateColor(){
		boolean roundRectNeedFresh = false;
		int tempColor = mRoundRectColorList.getColorForState(getDrawableState(), Color.parseColor("#d1d1d1"));
		if(tempColor != mRoundRectColor){
			mRoundRectColor = tempColor;
			roundRectNeedFresh = true;
		}

		boolean replyTextNeedFresh = false;
		tempColor = mReplyTextColorList.getColorForState(getDrawableState(), Color.parseColor("#999999"));
		if(tempColor != mReplyTextClor){
			mReplyTextClor = tempColor;
			replyTextNeedFresh = true;
		}

		if(roundRectNeedFresh || replyTextNeedFresh){
			invalidate();
			Log.w("draw", "need refresh");
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The drawing rect includes the scroll offset, so the border and text follow any scroll of
		// the view.
		getDrawingRect(mBounds);
		mBorder.setEmpty();
		// All four sides are inset by the same ShareData.PxToDpi_xhdpi(15) amount, so the rounded
		// border sits inside the measured box.
		mBorder.left = mBounds.left + ShareData.PxToDpi_xhdpi(15);
		mBorder.top = mBounds.top + ShareData.PxToDpi_xhdpi(15);
		mBorder.right= mBounds.right - ShareData.PxToDpi_xhdpi(15);
		mBorder.bottom = mBounds.bottom - ShareData.PxToDpi_xhdpi(15);
		mPaint.setColor(mRoundRectColor);
		canvas.drawRoundRect(mBorder, mRoundValue, mRoundValue, mPaint);
		mTextPaint.setColor(mReplyTextClor);
		// The baseline is moved by minus half of (ascent + descent), and ascent is negative. With
		// ascent -12 and descent 3 the baseline is centerY + 4.5, which puts the middle of the
		// glyph box on the centre line.
		canvas.drawText("回复",mBounds.centerX(), mBounds.centerY() - (mTextFontMetrs.ascent + mTextFontMetrs.descent)/2.0f, mTextPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Specs from the parent are ignored: the call below always replaces the measured size with
		// the scaled 128 by 84.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = ShareData.PxToDpi_xhdpi(128);
		int height = ShareData.PxToDpi_xhdpi(84);
		mMarginValue = ShareData.PxToDpi_xhdpi(20);
		mRoundValue = ShareData.PxToDpi_xhdpi(8);
		setMeasuredDimension(width, height);
	}
}
