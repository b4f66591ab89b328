package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The view of one page and the activity events Framework forwards to it. Every event does
 * nothing by default.
 */
public class BasePage extends FrameLayout
{
	public BasePage(Context context)
	{
		super(context);
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onStart()
	{
	}

	public void onRestart()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}

	public void onClose()
	{
	}

	public void onDestroy()
	{
	}

	/**
	 * Called on the page revealed when the page above it closes: siteID is the m_id of the closed
	 * page's site.
	 */
	public void onPageResult(int siteID, HashMap<String, Object> params)
	{
	}

	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
