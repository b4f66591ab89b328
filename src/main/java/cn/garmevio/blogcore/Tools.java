package cn.garmevio.blogcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.garmevio.tianutils.NetCore2;

import java.io.ByteArrayOutputStream;

/** Small helpers the blogs share. */
public class Tools
{
	/** Whether a package is installed on the phone. */
	public static boolean checkApkExist(Context context, String packageName)
	{
		if(context == null || packageName == null || packageName.length() == 0)
		{
			return false;
		}
		try
		{
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** A transaction id for a WeChat request: its kind and the time. */
	public static String buildTransaction(String type)
	{
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** The bitmap as PNG bytes; recycles it when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if(needRecycle)
		{
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** The body of an answer as text, or null when there was no answer. */
	public static String networkResponseToString(NetCore2.NetMsg msg)
	{
		if(msg == null || msg.m_data == null)
		{
			return null;
		}
		return new String(msg.m_data);
	}
}
