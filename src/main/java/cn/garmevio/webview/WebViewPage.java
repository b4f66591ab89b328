package cn.garmevio.webview;

import android.content.Context;
import android.view.View;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.MyWebView;
import cn.garmevio.webview.site.WebViewPageSite;

import java.util.HashMap;

/**
 * Shows the web address handed in under "url" (the protocol pages). Back goes back in the page's
 * history first, then closes the page.
 */
public class WebViewPage extends MyWebView
{
	protected WebViewPageSite mSite;

	public WebViewPage(Context context, BaseSite site)
	{
		super(context, site);
		mSite = (WebViewPageSite)site;
		setWebViewClient(new MyWebViewClient());
		setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	public void SetData(HashMap<String, Object> params)
	{
		if(params != null && params.get("url") instanceof String)
		{
			loadUrl((String)params.get("url"));
		}
	}

	@Override
	public void onBack()
	{
		if(m_webView != null && m_webView.getVisibility() == View.GONE)
		{
			super.onBack();
		}
		else if(canGoBack())
		{
			goBack();
		}
		else
		{
			mSite.onBack(getContext());
		}
	}
}
