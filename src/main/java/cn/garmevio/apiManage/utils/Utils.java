package cn.garmevio.apiManage.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils
{
	/**
	 * Whether a package of this name is installed.
	 */
	public static boolean isInstalled(Context context, String pkgName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
