package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's start-up (sign-in and share service, can't be had here). */
public class FacebookSdk
{
	protected static Context s_context;

	public static void sdkInitialize(Context context)
	{
		s_context = context;
	}
}
