package cn.garmevio.utils;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The view animations the pages use: fades, scales, moves, a loading spin, a press effect and a
 * shake. fillAfter keeps the view as the animation ends it (until clearAnimation).
 */
public class AnimationUtils
{
	protected static void Start(View view, Animation anim, long duration, boolean fillAfter, Animation.AnimationListener listener)
	{
		anim.setDuration(duration);
		anim.setFillAfter(fillAfter);
		if(listener != null)
		{
			anim.setAnimationListener(listener);
		}
		view.startAnimation(anim);
	}

	public static void alphaANIM(View view, long duration, long startOffset, float fromAlpha, float toAlpha, boolean fillAfter, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setStartOffset(startOffset);
		Start(view, anim, duration, fillAfter, listener);
	}

	/**
	 * Scales the view about its centre.
	 */
	public static void scaleANIM(View view, float fromScale, float toScale, long duration, boolean fillAfter, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		ScaleAnimation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		Start(view, anim, duration, fillAfter, listener);
	}

	/**
	 * Moves the view; the positions are fractions of its own width and height.
	 */
	public static void translateANIM(View view, long duration, float fromX, float toX, float fromY, float toY, boolean fillAfter, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		Start(view, anim, duration, fillAfter, listener);
	}

	/**
	 * Scales (about pivotX, pivotY, fractions of the view), turns (degrees, about the same pivot),
	 * moves (pixels) and fades the view together, and keeps it as it ends. A pair with equal ends
	 * is left out.
	 */
	public static void showANIM(View view, long duration, float fromScale, float toScale, float pivotX, float pivotY, float fromRotate, float toRotate, float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		AnimationSet set = new AnimationSet(true);
		if(fromScale != toScale)
		{
			set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY));
		}
		if(fromRotate != toRotate)
		{
			set.addAnimation(new RotateAnimation(fromRotate, toRotate, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY));
		}
		if(fromX != toX || fromY != toY)
		{
			set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
		}
		if(fromAlpha != toAlpha)
		{
			set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		}
		Start(view, set, duration, true, listener);
	}

	/**
	 * Spins the view about its centre without end (a loading sign), until clearAnimation.
	 */
	public static void rotateANIM(View view)
	{
		if(view == null)
		{
			return;
		}
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		Start(view, anim, 1000, false, null);
	}

	/**
	 * Makes the view shrink a little while it is pressed. Its clicks still work.
	 */
	public static void touchViewScaleAnim(View view)
	{
		if(view == null)
		{
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						scaleANIM(v, 1.0f, 0.9f, 50, true, null);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.clearAnimation();
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Runs a float from from to to over duration ms, telling listener each step.
	 */
	public static ValueAnimator valueAnimaFloat(long duration, float from, float to, ValueAnimator.AnimatorUpdateListener listener)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(duration);
		if(listener != null)
		{
			animator.addUpdateListener(listener);
		}
		animator.start();
		return animator;
	}

	/**
	 * One shake of the view (a quick turn back and forth about its centre).
	 */
	public static void YoYiYaoANIM(View view, Animation.AnimationListener listener)
	{
		if(view == null)
		{
			return;
		}
		RotateAnimation anim = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new CycleInterpolator(2));
		Start(view, anim, 600, false, listener);
	}
}
