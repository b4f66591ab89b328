package cn.garmevio.framework;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * A page made by its site. SetData receives the params the page was opened with. The back key
 * goes to onBack and is consumed.
 */
public abstract class IPage extends BasePage
{
	protected BaseSite m_site;

	public IPage(Context context, BaseSite site)
	{
		super(context);
		m_site = site;
	}

	public abstract void SetData(HashMap<String, Object> params);

	public abstract void onBack();

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
			return true;
		}
		return super.onActivityKeyDown(keyCode, event);
	}
}
