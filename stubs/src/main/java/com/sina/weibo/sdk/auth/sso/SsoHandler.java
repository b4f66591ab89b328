package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's sign-in handler: it answers as the SDK does when the Weibo client
 * can't be reached (an exception to the listener), since the sign-in service can't be had here.
 */
public class SsoHandler
{
	protected final AuthInfo m_authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo)
	{
		m_authInfo = authInfo;
	}

	public void authorizeClientSso(WeiboAuthListener listener)
	{
		listener.onWeiboException(new WeiboException("Weibo client is not installed"));
	}

	public void registerOrLoginByMobile(String title, WeiboAuthListener listener)
	{
		listener.onWeiboException(new WeiboException("Weibo sign-in can't be reached"));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data)
	{
	}
}
