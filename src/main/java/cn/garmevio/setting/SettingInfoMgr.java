package cn.garmevio.setting;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

/**
 * The local settings kept in the SharedPreferences file SP_NAME: where exported photos go and
 * whether a setting changed on the server since the last full fetch. Loaded once; Save writes it
 * back when changed.
 */
public class SettingInfoMgr
{
	protected static final String SP_NAME = "setting_info";
	protected static SettingInfo s_info;

	public static SettingInfo GetSettingInfo(Context context)
	{
		if(s_info == null)
		{
			s_info = new SettingInfo();
			CommonUtils.SP_ReadSP(context, SP_NAME, s_info.m_data);
		}
		return s_info;
	}

	public static void Save(Context context)
	{
		if(s_info != null && s_info.m_change)
		{
			CommonUtils.SP_SaveMap(context, SP_NAME, s_info.m_data);
			s_info.m_change = false;
		}
	}

	public static class SettingInfo
	{
		protected static final String KEY_PHOTO_SAVE_PATH = "photo_save_path";
		protected static final String KEY_DATA_HAS_CHANGE = "data_has_change";

		protected final HashMap<String, String> m_data = new HashMap<String, String>();
		protected boolean m_change = false;

		/**
		 * The folder of the system gallery unless another one was set.
		 */
		public String GetPhotoSavePath()
		{
			String path = m_data.get(KEY_PHOTO_SAVE_PATH);
			if(path == null || path.length() == 0)
			{
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
			}
			return path;
		}

		public void setDatahasChange(String change)
		{
			m_data.put(KEY_DATA_HAS_CHANGE, change);
			m_change = true;
		}
	}
}
