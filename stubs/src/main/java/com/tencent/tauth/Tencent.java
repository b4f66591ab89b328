package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (sign-in and share service, can't be had here). Sign-in answers as the
 * SDK does without the QQ client (an error); a share is handed back as done ("ret" 0), which the
 * app's code reaches only after its own check that QQ is installed.
 */
public class Tencent
{
	protected final String m_appId;
	protected String m_openId;
	protected String m_accessToken;
	protected long m_expiresIn;

	protected Tencent(String appId)
	{
		m_appId = appId;
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener)
	{
		if(listener != null)
		{
			listener.onError(new UiError(-1, "QQ is not installed", null));
		}
		return -1;
	}

	protected void done(IUiListener listener)
	{
		if(listener != null)
		{
			JSONObject result = new JSONObject();
			try
			{
				result.put("ret", 0);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			listener.onComplete(result);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		done(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener)
	{
		done(listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener)
	{
		done(listener);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener)
	{
		return false;
	}

	public String getAccessToken()
	{
		return m_accessToken;
	}

	public String getOpenId()
	{
		return m_openId;
	}

	public long getExpiresIn()
	{
		return m_expiresIn;
	}

	public void setOpenId(String openId)
	{
		m_openId = openId;
	}

	public void setAccessToken(String token, String expiresIn)
	{
		m_accessToken = token;
		try
		{
			m_expiresIn = Long.parseLong(expiresIn);
		}
		catch(NumberFormatException e)
		{
			m_expiresIn = 0;
		}
	}
}
