/*
 * Hosts one full-size WebView inside a framework page and manages its fullscreen video, load
 * errors, downloads and teardown. Init builds the WebView, applies the settings and routes every
 * download URL to CommonUtils.OpenBrowser until setDownloadListener replaces it. The chrome client
 * works on the page it is given through SetVideoWebView: it adds the video view on top, hides the
 * WebView and forces landscape, and later undoes all three. onBack and onClose ask it to leave
 * fullscreen, and onClose then blanks the page and destroys the WebView one second later.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

public class MyWebView extends IPage
{
	protected MyWebViewClient m_webViewClient;
	/**
	 * A main-frame load error stops the page and replaces it with about:blank.
	 */
	public static class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			super.onReceivedError(view, request, error);
			// Only main-frame failures blank the page; a failed image or script leaves the loaded
			// page as it is.
			if(request.isForMainFrame())
			{
				view.stopLoading();
				view.loadUrl("about:blank");
			}
		}
	}
	protected MyWebChromeClient m_webChromeClient;
	public static class MyWebChromeClient extends WebChromeClient
	{
		protected View m_videoView;
		protected WebChromeClient.CustomViewCallback m_cb;
		protected int m_appOrientation;
		protected MyWebView m_fr;
		protected Bitmap m_logo;
		protected ProgressBar m_loading;

		public MyWebChromeClient()
		{
			super();
		}

		public void SetVideoWebView(MyWebView fr)
		{
			m_fr = fr;
		}

		public void onShowCustomView(View view,CustomViewCallback callback)
		{
			// Only one custom view can be shown at a time, so a second request is refused at once
			// by reporting it hidden.
			if(m_videoView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				// The orientation in force now is saved so that onHideCustomView can restore it.
				m_appOrientation = m_fr.getRequestedOrientation();
				if(m_appOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					m_fr.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				if(m_fr.m_webView != null)
				{
					// A GONE WebView is the signal onBack uses to tell that fullscreen video is
					// showing.
					m_fr.m_webView.setVisibility(GONE);
				}

				m_videoView = view;
				m_cb = callback;
				if(m_videoView != null)
				{
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					m_videoView.setLayoutParams(fl);
					m_fr.addView(m_videoView);
				}
			}
		}

		@Override
		public void onHideCustomView()
		{
			// Does nothing unless a custom view is showing, so repeated calls from onBack and
			// onClose are harmless.
			if(m_videoView != null)
			{
				// Example: the app asked for portrait, onShowCustomView switched to landscape, so
				// the requested value differs here and portrait is put back.
				if(m_appOrientation != m_fr.getRequestedOrientation())
				{
					m_fr.setRequestedOrientation(m_appOrientation);
				}

				m_fr.removeView(m_videoView);
				m_videoView = null;
				if(m_cb != null)
				{
					// The callback is released after use so it is notified at most once.
					m_cb.onCustomViewHidden();
					m_cb = null;
				}
				if(m_fr.m_webView != null)
				{
					m_fr.m_webView.setVisibility(VISIBLE);
				}
			}
		}
	}
	public static final String CACHE_FILE_NAME = "webview_cache";
	public static final String GPS_DB_FILE_NAME = "webview_gps";


	public MyWebView(Context context, BaseSite site)
	{
		super(context,site);
		Init();
	}

	public WebView m_webView;

	@Override
	public void SetData(HashMap<String, Object> params)
	{
	}

	@Override
	public void onBack()
	{
		if(m_webView != null)
		{
			// Back is handled only while fullscreen video hides the WebView; otherwise nothing
			// happens here.
			if(m_webView.getVisibility() == GONE)
			{
				if(m_webChromeClient != null)
				{
					m_webChromeClient.onHideCustomView();
				}
			}
		}
	}

	@Override
	public void onClose()
	{
		if(m_webView != null)
		{
			if(m_webChromeClient != null)
			{
				m_webChromeClient.onHideCustomView();
			}
			// The page is stopped and blanked and its listeners and clients detached first, so no
			// callbacks reach this page during the delay before destruction.
			m_webView.stopLoading();
			m_webView.loadUrl("about:blank");
			m_webView.setOnClickListener(null);
			m_webView.setOnTouchListener(null);
			m_webView.setWebViewClient(null);
			m_webView.setWebChromeClient(null);
			// The WebView is destroyed 1000 ms later; the runnable checks for null again and
			// clears the field so it is destroyed only once.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(m_webView != null)
					{
						m_webView.stopLoading();
						m_webView.destroyDrawingCache();
						m_webView.destroy();
						m_webView = null;
						removeAllViews();
					}
				}
			}, 1000);
		}
		super.onClose();
	}

	protected boolean mBeauty4Style;

	protected void Init()
	{
		m_webView = new WebView(getContext());

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(fl);
		addView(m_webView);

		InitWebViewSetting(m_webView.getSettings());


			// By default no download happens in the WebView; its URL goes to
			// CommonUtils.OpenBrowser instead.
			m_webView.setDownloadListener(new DownloadListener()
			{
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String
						mimetype, long contentLength)
				{
					CommonUtils.OpenBrowser(getContext(), url);
				}
			});


	}

	protected void InitWebViewSetting(WebSettings settings)
	{
		// The app cache and geolocation database live in private app directories named by the two
		// constants above.
		settings.setAppCachePath(getContext().getDir(CACHE_FILE_NAME, Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setGeolocationDatabasePath(getContext().getDir(GPS_DB_FILE_NAME, Context.MODE_PRIVATE).getPath());
		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true); // 是否允许执行JS
		settings.setUseWideViewPort(true);
		settings.setSaveFormData(true);
	}

	public void loadUrl(String url)
	{
		if(m_webView != null)
		{
			m_webView.loadUrl(url);
		}
	}

	public boolean canGoBack()
	{
		boolean out = false;
		if(m_webView != null)
		{
			out = m_webView.canGoBack();
		}
		return out;
	}

	public void goBack()
	{
		if(m_webView != null)
		{
			m_webView.stopLoading();
			m_webView.goBack();
		}
	}

	public int getRequestedOrientation()
	{
		// Falls back to portrait when the context is not an Activity, and setRequestedOrientation
		// then does nothing.
		int out = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Context context = getContext();
		if(context instanceof Activity)
		{
			out = ((Activity)context).getRequestedOrientation();
		}
		return out;
	}

	public void setRequestedOrientation(int requestedOrientation)
	{
		Context context = getContext();
		if(context instanceof Activity)
		{
			((Activity)context).setRequestedOrientation(requestedOrientation);
		}
	}

	public void setWebViewClient(MyWebViewClient client)
	{
		if(m_webView != null)
		{
			m_webViewClient = client;
			m_webView.setWebViewClient(client);
		}
	}

	public void setWebChromeClient(MyWebChromeClient client)
	{
		if(m_webView != null)
		{
			m_webChromeClient = client;
			// The page is given to the client before registration, because onShowCustomView and
			// onHideCustomView reach the WebView and orientation through it.
			m_webChromeClient.SetVideoWebView(this);
			m_webView.setWebChromeClient(client);
		}
	}

	public void setDownloadListener(DownloadListener listener)
	{
		if(m_webView != null)
		{
			m_webView.setDownloadListener(listener);
		}
	}

}
