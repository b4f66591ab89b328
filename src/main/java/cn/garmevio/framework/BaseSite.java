package cn.garmevio.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * One entry of Framework's page history. m_id tells the sites apart in onPageResult, and
 * m_inParams keeps the params the page was opened with, so the page can be rebuilt.
 */
public abstract class BaseSite
{
	public final int m_id;
	public HashMap<String, Object> m_inParams;

	public BaseSite(int id)
	{
		m_id = id;
	}

	public abstract IPage MakePage(Context context);

	public static BaseSite MakeSite(Class<? extends BaseSite> siteId)
	{
		try
		{
			return siteId.newInstance();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
