package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog (share service, can't be had here): a shown share
 * is handed back as done to the registered callback.
 */
public class ShareDialog
{
	protected FacebookCallback<Sharer.Result> m_callback;

	public ShareDialog(Activity activity)
	{
	}

	public static boolean canShow(Class<? extends ShareContent> contentType)
	{
		return true;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback)
	{
		m_callback = callback;
	}

	public void show(ShareContent content)
	{
		if(m_callback != null)
		{
			m_callback.onSuccess(new Sharer.Result(String.valueOf(System.currentTimeMillis())));
		}
	}
}
