package cn.garmevio.tianutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a page's view for the soft keyboard coming up or going away (the visible part of the
 * window shrinking by more than a quarter of its height) and tells the callback, until ClearAll.
 */
public class KeyboardMgr
{
	public interface Callback
	{
		void OnShowKeyboard(KeyboardMgr mgr);

		void OnHideKeyboard(KeyboardMgr mgr);
	}

	protected Activity m_activity;
	protected View m_view;
	protected Callback m_cb;
	protected boolean m_showing;
	protected int m_keyboardHeight;
	protected ViewTreeObserver.OnGlobalLayoutListener m_layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			Check();
		}
	};

	public KeyboardMgr(Activity activity, View view, Callback cb)
	{
		m_activity = activity;
		m_view = view;
		m_cb = cb;
		if(m_view != null)
		{
			m_view.getViewTreeObserver().addOnGlobalLayoutListener(m_layoutListener);
		}
	}

	protected void Check()
	{
		if(m_view == null)
		{
			return;
		}
		View root = m_view.getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		int full = root.getHeight();
		int height = full - visible.bottom;
		boolean showing = full > 0 && height > full / 4;
		if(showing)
		{
			if(!m_showing || height != m_keyboardHeight)
			{
				m_showing = true;
				m_keyboardHeight = height;
				if(m_cb != null)
				{
					m_cb.OnShowKeyboard(this);
				}
			}
		}
		else if(m_showing)
		{
			m_showing = false;
			m_keyboardHeight = 0;
			if(m_cb != null)
			{
				m_cb.OnHideKeyboard(this);
			}
		}
	}

	/**
	 * The keyboard's height in pixels while it is shown, else 0.
	 */
	public int GetKeyboardHeight()
	{
		return m_keyboardHeight;
	}

	public void ClearAll()
	{
		if(m_view != null)
		{
			m_view.getViewTreeObserver().removeOnGlobalLayoutListener(m_layoutListener);
		}
		m_view = null;
		m_cb = null;
		m_activity = null;
	}
}
