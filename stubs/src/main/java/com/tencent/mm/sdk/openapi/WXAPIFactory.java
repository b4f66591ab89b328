package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.BaseReq;
import com.tencent.mm.sdk.modelmsg.BaseResp;

/**
 * Stand-in for the WeChat SDK's factory (share and sign-in service, can't be had here): the
 * handle it makes answers as the SDK does when the WeChat client is not installed (nothing is
 * sent, every check says no); with the client's package installed, it supports sharing to chats
 * and Moments and takes a request as handed on.
 */
public class WXAPIFactory
{
	public static IWXAPI createWXAPI(final Context context, final String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String id)
			{
				return isWXAppInstalled();
			}

			@Override
			public void unregisterApp()
			{
			}

			@Override
			public boolean isWXAppInstalled()
			{
				try
				{
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				}
				catch(PackageManager.NameNotFoundException e)
				{
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI()
			{
				return getWXAppSupportAPI() > 0;
			}

			@Override
			public int getWXAppSupportAPI()
			{
				return isWXAppInstalled() ? 0x21020001 : 0;
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				return req != null && isWXAppInstalled();
			}

			@Override
			public boolean sendResp(BaseResp resp)
			{
				return false;
			}

			@Override
			public boolean openWXApp()
			{
				return false;
			}
		};
	}
}
