/*
 * Site for the web page popup: MakePage builds a WebViewPage bound to this site, and onBack leaves
 * it through MyFramework.SITE_Back without animation.
 */
package cn.garmevio.webview.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.webview.WebViewPage;

/**
 * 网页页面 (opened as a popup with the address under "url")
 */
public class WebViewPageSite extends BaseSite
{
	public WebViewPageSite()
	{
		super(33);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new WebViewPage(context, this);
	}

	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}
}
