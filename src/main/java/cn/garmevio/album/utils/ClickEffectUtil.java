/*
 * Gives views a pressed look through Android state lists: a text colour, an image or a plain
 * background colour that changes while the view is pressed.
 */
package cn.garmevio.album.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pressed looks for views: another text colour, image or background while pressed.
 */
public class ClickEffectUtil
{
	/**
	 * A state list takes its first entry whose states match, and the empty NORMAL set matches
	 * every state, so each method adds PRESSED before NORMAL; in the other order the pressed look
	 * would never show.
	 */
	protected static final int[] PRESSED = {android.R.attr.state_pressed};
	protected static final int[] NORMAL = {};

	public static void addTextViewClickEffect(TextView view, int normalColor, int pressedColor)
	{
		view.setTextColor(new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{pressedColor, normalColor}));
	}

	public static void addImageViewClickEffect(ImageView view, int normalRes, int pressedRes)
	{
		StateListDrawable d = new StateListDrawable();
		d.addState(PRESSED, view.getResources().getDrawable(pressedRes));
		d.addState(NORMAL, view.getResources().getDrawable(normalRes));
		view.setImageDrawable(d);
	}

	public static void addViewClickEffect(View view, int normalColor, int pressedColor)
	{
		StateListDrawable d = new StateListDrawable();
		d.addState(PRESSED, new ColorDrawable(pressedColor));
		d.addState(NORMAL, new ColorDrawable(normalColor));
		view.setBackground(d);
	}
}
