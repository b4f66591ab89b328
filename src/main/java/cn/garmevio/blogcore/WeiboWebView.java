/*
 * A WebView that reports page start, progress, finish and load errors to one callback set by
 * InitData, and lets that callback cancel a page as it starts. InitData must run before any load,
 * because both client classes call m_cb without a null check.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView
{
	protected WeiboWebViewCallback m_cb;
	
	public WeiboWebView(Context context)
	{
		super(context);
	}
	
	public WeiboWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WeiboWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Turns JavaScript on and clears the cache, disk files included, then installs both clients,
	 * which replace any set earlier.
	 */
	public void InitData(WeiboWebViewCallback cb)
	{
		m_cb = cb;
		
		WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        this.clearCache(true);
        
        this.setWebViewClient(new WeiboWebViewClient());
        
        this.setWebChromeClient(new WeiboChromeClient());
	}
	
	
	public interface WeiboWebViewCallback
	{
		public boolean OnPageStarted(String url);
		public void OnProgressChanged(int newProgress);
		public void OnPageFinished(String url);
		public void OnError(int errorCode);
	}
	
	public class WeiboWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// A true return stops loading the page instead of passing the start on to the default
			// handler.
			if(m_cb.OnPageStarted(url))
			{
				view.stopLoading();
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The callback runs before the default handler for finish, error and progress events
			// alike.
			m_cb.OnPageFinished(url);
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			m_cb.OnError(errorCode);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	

	public class WeiboChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			m_cb.OnProgressChanged(newProgress);
			
			super.onProgressChanged(view, newProgress);
		}
	}
}
