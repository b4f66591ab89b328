/*
 * Download manager that keeps its files under the storage service's temporary path and needs no
 * extra initialisation.
 */
package cn.garmevio.storage;

import android.content.Context;

import cn.garmevio.resource.AbsDownloadMgr;

public class StorageDownloadMgr extends AbsDownloadMgr
{
    public StorageDownloadMgr(Context context)
    {
        super(context, AbsStorageService.STORAGE_TEMP_PATH);
    }

    @Override
    protected void InitData(Context context)
    {

    }
}
