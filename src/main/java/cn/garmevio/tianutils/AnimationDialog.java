package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

/**
 * A full-screen, see-through dialog that plays a frame animation once (an AnimationView) and
 * closes itself at its end.
 */
public class AnimationDialog extends Dialog
{
	/** One frame: a drawable/mipmap id shown for a time in ms. */
	public static class AnimFrameData
	{
		public int m_res;
		public long m_time;
		/** The animation ends on this frame: it stays shown and the frames after it are skipped. */
		public boolean m_hold;

		public AnimFrameData(int res, long time, boolean hold)
		{
			m_res = res;
			m_time = time;
			m_hold = hold;
		}
	}

	public interface Callback
	{
		void OnClick();

		void OnAnimationEnd();
	}

	protected AnimationView m_view;
	protected Callback m_cb;

	public AnimationDialog(Activity activity, Callback cb)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		m_cb = cb;
		m_view = new AnimationView(activity);
		Window window = getWindow();
		if(window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setContentView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void SetData_xhdpi(ArrayList<? extends AnimFrameData> datas)
	{
		m_view.SetData_xhdpi(datas, new Callback()
		{
			@Override
			public void OnClick()
			{
				if(m_cb != null)
				{
					m_cb.OnClick();
				}
			}

			@Override
			public void OnAnimationEnd()
			{
				dismiss();
				if(m_cb != null)
				{
					m_cb.OnAnimationEnd();
				}
			}
		});
	}

	public void SetGravity(int gravity)
	{
		m_view.SetGravity(gravity);
	}

	@Override
	public void show()
	{
		super.show();
		m_view.Start();
	}

	@Override
	public void dismiss()
	{
		m_view.Stop();
		super.dismiss();
	}
}
