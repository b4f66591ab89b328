package cn.garmevio.blogcore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * A blog's sign-in page on the web, in a WeiboWebView: it opens the blog's authorize address
 * (extra "url"); when the blog sends the page on to the app's return address (extra "callback"),
 * the parameters that address carries (query and fragment: code or access_token, expires_in...)
 * come back as the result's extras with result code 12289 and the blog's "_BLOG_TYPE_", as the
 * blogs' onActivityResult read them. A page that can't load cancels.
 */
public class WeiboWebActivity extends Activity implements WeiboWebView.WeiboWebViewCallback
{
	public static final int RESULT_SIGNED_IN = 12289;

	protected WeiboWebView m_webView;
	protected String m_callback;
	protected int m_blogType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_callback = getIntent().getStringExtra("callback");
		m_blogType = getIntent().getIntExtra("_BLOG_TYPE_", 0);
		m_webView = new WeiboWebView(this);
		setContentView(m_webView);
		m_webView.InitData(this);
		m_webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean OnPageStarted(String url)
	{
		if(url == null || m_callback == null || !url.startsWith(m_callback))
		{
			return false;
		}
		Uri uri = Uri.parse(url);
		Bundle params = BaseBlog.DecodeParams(uri.getEncodedQuery());
		params.putAll(BaseBlog.DecodeParams(uri.getEncodedFragment()));
		Intent data = new Intent();
		data.putExtras(params);
		data.putExtra("_BLOG_TYPE_", m_blogType);
		setResult(RESULT_SIGNED_IN, data);
		finish();
		return true;
	}

	@Override
	public void OnProgressChanged(int newProgress)
	{
	}

	@Override
	public void OnPageFinished(String url)
	{
	}

	@Override
	public void OnError(int errorCode)
	{
		Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
