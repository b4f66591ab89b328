package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog with a white, round-cornered box holding the views given by addContentView.
 */
public class AlertDialogV1 extends Dialog
{
	protected FrameLayout m_box;
	protected GradientDrawable m_bg;

	public AlertDialogV1(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if(window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		m_bg = new GradientDrawable();
		m_bg.setColor(Color.WHITE);
		m_box = new FrameLayout(context);
		m_box.setBackground(m_bg);
		setContentView(m_box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The corner radius of the box, in pixels.
	 */
	public void setRadius(int radius)
	{
		m_bg.setCornerRadius(radius);
	}

	/**
	 * Puts view into the box, sized by params.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		m_box.addView(view, new FrameLayout.LayoutParams(params.width, params.height));
	}
}
