package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/** Stand-in for the Weibo SDK's share handle. */
public interface IWeiboShareAPI
{
	boolean registerApp();

	boolean sendRequest(Activity activity, BaseRequest request);
}
