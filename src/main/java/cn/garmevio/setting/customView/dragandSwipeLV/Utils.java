package cn.garmevio.setting.customView.dragandSwipeLV;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Utils
{
	/**
	 * The drawable (or colour) resource as a Drawable.
	 */
	public static Drawable getDrawable(Context context, int resId)
	{
		return context.getResources().getDrawable(resId, context.getTheme());
	}
}
