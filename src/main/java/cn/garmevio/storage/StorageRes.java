package cn.garmevio.storage;

import cn.garmevio.resource.BaseRes;

/**
 * One file the storage service downloads (url_thumb) into its temp folder; m_id is the caller's
 * id for it and m_thumb the saved path afterwards.
 */
public class StorageRes extends BaseRes
{
	public StorageRes()
	{
		super(0);
	}

	@Override
	public String GetSaveParentPath()
	{
		return AbsStorageService.STORAGE_TEMP_PATH;
	}
}
