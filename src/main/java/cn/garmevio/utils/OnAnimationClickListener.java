/*
 * Turns touches into a press-and-release scale animation and reports a click only after the
 * release animation has finished. Pressing shrinks the view toward ss_scaleSmall; releasing inside
 * it grows it back with the click animator, which then calls onAnimationClick, while releasing
 * outside or cancelling grows it back with the restore animator. Both release animators block all
 * touches while they run, and a press on one view blocks presses on other views until it is
 * released. The three abstract hooks are called in the order onTouch, onRelease, then
 * onAnimationClick.
 */
package cn.garmevio.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Description 只支持一个view，点击某个view，就可以禁用其他view的点击
 * 如果点中了一个view，onTouch还没有执行ACTION_UP，但在其他view上执行了ACTION_DOWN，则禁用其他view的ACTION_DOWN
 */

public abstract class OnAnimationClickListener implements View.OnTouchListener
{
	private static final String TAG = "OnAnimationClickListener";
	protected View ss_view;
	protected float ss_scaleSmall = 0.94f;
	protected int ss_clickDuration = 300;
	protected int ss_touchDuration = 300;
	protected int ss_width;
	protected int ss_height;
	protected Rect ss_clickRect;
	protected boolean ss_isDown = false;
	protected boolean ss_uiEnabled = true;//动画执行中ui不可点击	默认ui可点击

	/**
	 * Field initializers run before this body, so ss_touchAnimator and ss_updateListener already
	 * exist here even though they are declared lower down.
	 */
	public OnAnimationClickListener()
	{
		ss_touchAnimator.setDuration(ss_touchDuration);
		ss_touchAnimator.addUpdateListener(ss_updateListener);

		ss_clickAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1F);
		ss_clickAnimator.setDuration(ss_touchDuration);
		ss_clickAnimator.addUpdateListener(ss_updateListener);
		ss_clickAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				ss_uiEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				onAnimationClick(ss_view);
				ss_uiEnabled = true;
			}
		});
		ss_clickAnimator.setInterpolator(new DecelerateInterpolator());

		ss_restoreAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1F);
		ss_restoreAnimator.setDuration(ss_touchDuration);
		ss_restoreAnimator.addUpdateListener(ss_updateListener);

		ss_restoreAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				ss_uiEnabled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				ss_uiEnabled = true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// The event is refused and not consumed while a release animation runs, or while another
		// view is still pressed.
		if(!(ss_uiEnabled && (ss_view == view || !ss_isDown))) //点击立马处理了，可以避免快速点击造成动画重复执行
		{
			return false;
		}

		// The touched view becomes the one every animator scales until another view is touched.
		ss_view = view;//只支持一个view，点击某个view，就可以禁用其他view的点击

		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				ss_view.setPressed(true);
				ss_isDown = true;
				ss_width = view.getWidth();
				ss_height = view.getHeight();
				ss_clickRect = new Rect(0, 0, ss_width, ss_height);
				// Subclass hook runs before the shrink starts.
				onTouch(view);
				ss_touchAnimator.start();
				break;
			case MotionEvent.ACTION_CANCEL:
				ss_view.setPressed(false);
				ss_isDown = false;
				onRelease(view);
				//如果点中了一个view，onTouch还没有执行ACTION_UP，但在其他view上执行了ACTION_DOWN，则取消该view的动画
				ss_touchAnimator.cancel();
				// The restore time is scaled to how far the view shrank: released at 0.97 with the
				// defaults gives 300 * 0.03 / 0.06 = 150 ms, and an unshrunk view gives 0 ms.
				ss_restoreAnimator.setDuration((int)(ss_touchDuration * (1 - view.getScaleX()) / (1 - ss_scaleSmall)));
				ss_restoreAnimator.setFloatValues(view.getScaleX(), 1f);
				ss_restoreAnimator.start();
				break;
			case MotionEvent.ACTION_UP:
				ss_view.setPressed(false);
				ss_isDown = false;
				// Coordinates are relative to the view, so the test is against its own bounds;
				// other actions such as moves fall through and are still consumed.
				if(isInClickArea((int)event.getX(), (int)event.getY()))
				{
					onRelease(view);
					ss_touchAnimator.cancel();
					startClickAnimation(view);
				}
				else
				{
					// 松开位置不在view内，按取消处理，恢复原大小
					onRelease(view);
					ss_touchAnimator.cancel();
					ss_restoreAnimator.setDuration((int)(ss_touchDuration * (1 - view.getScaleX()) / (1 - ss_scaleSmall)));
					ss_restoreAnimator.setFloatValues(view.getScaleX(), 1f);
					ss_restoreAnimator.start();
				}
				break;
		}
		return true;
	}

	protected void startClickAnimation(View view)
	{
		// The click grows the view from its current scale, with time scaled from ss_clickDuration
		// the same way as the restore time.
		ss_clickAnimator.setFloatValues(view.getScaleX(), 1F);
		ss_clickAnimator.setDuration((int)(ss_clickDuration * (1 - view.getScaleX()) / (1 - ss_scaleSmall)));
		ss_clickAnimator.start();
	}

	protected Boolean isInClickArea(int x, int y)
	{
		// Rect.contains includes the left and top edges but not the right and bottom ones.
		return ss_clickRect.contains(x, y);
	}

	/**
	 * Shared by all three animators and applied to whichever view was touched last.
	 */
	protected ValueAnimator.AnimatorUpdateListener ss_updateListener = new ValueAnimator.AnimatorUpdateListener()
	{
		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			float scale = (float)animation.getAnimatedValue();
			ss_view.setScaleX(scale);
			ss_view.setScaleY(scale);
		}
	};
	protected ValueAnimator ss_touchAnimator = ValueAnimator.ofFloat(1F, ss_scaleSmall);
	protected ValueAnimator ss_clickAnimator;
	protected ValueAnimator ss_restoreAnimator;

	/**
	 * The restore duration set here is recomputed on every release anyway.
	 */
	public void setSs_touchDuration(int ss_touchDuration)
	{
		this.ss_touchDuration = ss_touchDuration;
		ss_touchAnimator.setDuration(ss_touchDuration);
		ss_restoreAnimator.setDuration(ss_touchDuration);
	}

	public void setSs_clickDuration(int ss_clickDuration)
	{
		this.ss_clickDuration = ss_clickDuration;
		ss_clickAnimator.setDuration(ss_clickDuration);
	}

	/**
	 * The click animator needs no change here because its start value is taken from the view on
	 * each click.
	 */
	public void setTouchScale(float scale)
	{
		ss_scaleSmall = scale;
		ss_touchAnimator.setFloatValues(1F, scale);

		ss_restoreAnimator.setFloatValues(scale, 1F);
	}

	public abstract void onTouch(View v);

	public abstract void onRelease(View v);

	public abstract void onAnimationClick(View v);
}
