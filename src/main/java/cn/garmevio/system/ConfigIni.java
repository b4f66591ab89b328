package cn.garmevio.system;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the channel settings from assets/config.ini, lines of key=value: "miniver" is the channel
 * suffix shown after the version and handed to the statistics, "showChannelLogo" (1 or 0) whether
 * the boot page shows the channel's logo.
 */
public class ConfigIni
{
	public static final String FILE_NAME = "config.ini";

	protected static String s_miniVer = "";
	public static boolean showChannelLogo = false;

	public static void readConfig(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open(FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while((line = reader.readLine()) != null)
			{
				int pos = line.indexOf('=');
				if(pos <= 0 || line.trim().startsWith("#"))
				{
					continue;
				}
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();
				if(key.equals("miniver"))
				{
					s_miniVer = value;
				}
				else if(key.equals("showChannelLogo"))
				{
					showChannelLogo = value.equals("1");
				}
			}
			reader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getMiniVer()
	{
		return s_miniVer;
	}
}
