package com.tencent.upload.common;

import android.content.Context;

/**
 * Stand-in for the Tencent upload SDK's global state: the application context it was started with.
 */
public class Global
{
	public static Context context;
}
