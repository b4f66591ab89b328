/*
 * Builds the text message page bound to this site and lets it step back.
 */
package cn.garmevio.message.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.TextMessagePage;

/**
 * One text message ("msg") shown on its own.
 */
public class TextMessagePageSite extends BaseSite
{
	public TextMessagePageSite()
	{
		super(7);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new TextMessagePage(context, this);
	}

	public void onBack(Context context)
	{
		// Null params, so the page returned to gets no result; the page's own context is used.
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}
}
