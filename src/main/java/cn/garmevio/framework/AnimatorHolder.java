package cn.garmevio.framework;

import android.view.View;

/**
 * Runs the animation between the outgoing view o and the incoming view n of a page switch, then
 * reports its end to lst, which releases the UI lock and detaches the outgoing page.
 */
public abstract class AnimatorHolder
{
	public interface AnimatorListener
	{
		public void OnAnimationStart();

		public void OnAnimationEnd();
	}

	public abstract void doAnimation(View o, View n, AnimatorListener lst);
}
