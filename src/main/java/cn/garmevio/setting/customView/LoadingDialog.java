/*
 * Builds a dialog whose whole content is an indeterminate ProgressBar inside a FrameLayout. The
 * theme given decides the dialog's frame and background.
 */
package cn.garmevio.setting.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dialog showing only a spinning loading sign, in the dialog theme given.
 */
public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context, int theme)
	{
		super(context, theme);
		FrameLayout fr = new FrameLayout(context);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		// WRAP_CONTENT with CENTER gravity keeps the spinner at its own size in the middle of the
		// frame.
		fr.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(fr);
	}
}
