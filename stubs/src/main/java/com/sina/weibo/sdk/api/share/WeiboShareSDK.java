package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK's share entry (share service, can't be had here): the app's code
 * reaches it only after its own check that the Weibo client is installed; a request is taken as
 * handed on.
 */
public class WeiboShareSDK
{
	public static IWeiboShareAPI createWeiboAPI(android.content.Context context, final String appKey)
	{
		return new IWeiboShareAPI()
		{
			@Override
			public boolean registerApp()
			{
				return appKey != null;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request)
			{
				return request != null;
			}
		};
	}
}
