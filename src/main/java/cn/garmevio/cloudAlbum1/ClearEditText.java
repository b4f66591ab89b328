/*
 * Adds a clear button to an EditText: the button is shown only while the field has focus and text,
 * and an up tap inside the button's column empties the field. setShakeAnimation plays a one-second
 * sideways shake.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * An input with a clear button at its right end (its right drawable, or the system's clear
 * icon), shown while it has focus and text; a tap on it empties the input.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener
{
	protected Drawable mClearDrawable;
	protected boolean mHasFocus;

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables is the right one (left, top, right, bottom).
		mClearDrawable = getCompoundDrawables()[2];
		if(mClearDrawable == null)
		{
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
		// icon has no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The icon counts as shown while a right drawable is set. Only x is tested: the column
		// between the total right padding (which includes the icon) and the plain padding.
		if(event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null)
		{
			int x = (int)event.getX();
			if(x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight())
			{
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		mHasFocus = hasFocus;
		// Focus alone does not show the icon, because the field must also hold text.
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible)
	{
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(s, start, lengthBefore, lengthAfter);
		// onTextChanged can run inside super's constructor, before mClearDrawable is set, hence
		// the null check.
		if(mClearDrawable != null)
		{
			setClearIconVisible(mHasFocus && s.length() > 0);
		}
	}

	/**
	 * Shakes the input sideways (a wrong entry).
	 */
	public void setShakeAnimation()
	{
		startAnimation(shakeAnimation(5));
	}

	/**
	 * A sideways shake of counts swings in one second.
	 */
	public static Animation shakeAnimation(int counts)
	{
		// CycleInterpolator(counts) swings the 10 px move out and back counts times, so 5 swings
		// in 1000 ms take 200 ms each.
		Animation anim = new TranslateAnimation(0, 10, 0, 0);
		anim.setInterpolator(new CycleInterpolator(counts));
		anim.setDuration(1000);
		return anim;
	}
}
