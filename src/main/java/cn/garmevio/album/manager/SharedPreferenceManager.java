/*
 * Wraps one named preference store behind a lazily created, process-wide singleton and passes
 * every store operation to CommonUtils helpers. getPreferenceData clears the in-memory map and
 * hands it to the read helper. setTagValue writes one key straight to the store and sets a dirty
 * flag. setPreferenceData replaces and saves the whole map only while that flag is set, then
 * clears it. clearAllPreference removes only the keys held in the in-memory map, so it acts on
 * whatever the last load or save left there.
 */
package cn.garmevio.album.manager;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferenceManager
{
	private static final String mPreferenceName = "story_configuration";
	private boolean             mDataChanged;
	private Context             mContext;
	private static volatile     SharedPreferenceManager Instance = null;

	public Map<String, String>  mPreferenceData = new HashMap<String, String>();

	private SharedPreferenceManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Double-checked locking: the volatile field is read once into a local and rechecked under the
	 * class lock, so only the first caller's context is stored and any later context is ignored.
	 */
	public static SharedPreferenceManager getInstacne(Context context)
	{
		SharedPreferenceManager localHandler = Instance;
		if (localHandler == null)
		{
			synchronized (SharedPreferenceManager.class)
			{
				localHandler = Instance;
				if (localHandler == null)
				{
					Instance = localHandler = new SharedPreferenceManager(context);
				}
			}
		}
		return localHandler;
	}

	public void getPreferenceData()
	{
		mPreferenceData.clear();
		CommonUtils.SP_ReadSP(mContext, mPreferenceName, (HashMap) mPreferenceData);
	}

	public void setPreferenceData(Map<String, String> data)
	{
		// With no setTagValue since the last save, the passed map is dropped and mPreferenceData
		// keeps its old contents.
		if(mDataChanged)
		{
			mPreferenceData = data;
			//修改存在SP中的数据
			CommonUtils.SP_SaveMap(mContext, mPreferenceName,(HashMap)mPreferenceData);
			mDataChanged = false;
		}
	}

	public String getTagValue(String key)
	{
		return CommonUtils.SP_ReadValue(mContext, mPreferenceName, key);
	}

	public void setTagValue(String key, String value)
	{
		CommonUtils.SP_AddKeyValue(mContext,mPreferenceName,key,value);
		mDataChanged = true;
	}

	public void removeSpecificKey(String key)
	{
		CommonUtils.SP_RemoveKey(mContext,mPreferenceName,key);
	}

	public void clearAllPreference()
	{
		// Walks the in-memory map, not the stored data, so an empty or never-loaded map removes
		// nothing.
		for (String key : mPreferenceData.keySet())
		{
			//更新本地sp数据
			CommonUtils.SP_RemoveKey(mContext, mPreferenceName, key);
		}
	}
}
