package cn.garmevio.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

/**
 * App-wide switches kept in the SharedPreferences file SP_NAME: the debug server mode, the first
 * run and the first run after an update. Read loads them; Save writes them back when changed.
 */
public class SysConfig
{
	protected static final String SP_NAME = "sys_config";
	protected static final String KEY_DEBUG = "debug";
	protected static final String KEY_FIRST_RUN = "first_run";
	protected static final String KEY_RUN_VERSION = "run_version";

	protected static final HashMap<String, String> s_data = new HashMap<String, String>();
	protected static boolean s_change = false;

	public static void Read(Context context)
	{
		s_data.clear();
		CommonUtils.SP_ReadSP(context, SP_NAME, s_data);
		s_change = false;
	}

	public static void Save(Context context)
	{
		if(s_change)
		{
			CommonUtils.SP_SaveMap(context, SP_NAME, s_data);
			s_change = false;
		}
	}

	protected static void Set(String key, String value)
	{
		s_data.put(key, value);
		s_change = true;
	}

	public static boolean IsDebug()
	{
		return "1".equals(s_data.get(KEY_DEBUG));
	}

	public static void SetDebug(boolean debug)
	{
		Set(KEY_DEBUG, debug ? "1" : "0");
	}

	public static boolean IsFirstRun()
	{
		return !"0".equals(s_data.get(KEY_FIRST_RUN));
	}

	public static void SetFirstRun(boolean first)
	{
		Set(KEY_FIRST_RUN, first ? "1" : "0");
	}

	/**
	 * True while the version that last ran is not this one.
	 */
	public static boolean IsUpdateFirstRun(Context context)
	{
		return !GetAppVer(context).equals(s_data.get(KEY_RUN_VERSION));
	}

	public static void SetUpdateFirstRun(Context context, boolean first)
	{
		Set(KEY_RUN_VERSION, first ? "" : GetAppVer(context));
	}

	/**
	 * The version name of the installed package, e.g. "1.2.1" or "1.2.1_beta".
	 */
	public static String GetAppVer(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(info.versionName != null)
			{
				return info.versionName;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The version name up to its first character that is neither a digit nor a dot: "1.2.1".
	 */
	public static String GetAppVerNoSuffix(Context context)
	{
		String ver = GetAppVer(context);
		int i = 0;
		while(i < ver.length() && (Character.isDigit(ver.charAt(i)) || ver.charAt(i) == '.'))
		{
			i++;
		}
		return ver.substring(0, i);
	}

	/**
	 * The app's folder on external storage.
	 */
	public static String GetAppPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianXun";
	}
}
