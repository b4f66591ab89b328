package cn.garmevio.resource;

import android.content.Context;

import cn.garmevio.system.SysConfig;
import cn.garmevio.tianutils.CommonUtils;

/**
 * The app's download manager (MainActivity.s_downloader) and the folders resources are kept in.
 */
public class DownloadMgr extends AbsDownloadMgr
{
	public static final String RESOURCE_PATH = SysConfig.GetAppPath() + "/appdata/resource";
	public static final String VIDEO_FACE_PATH = RESOURCE_PATH + "/video_face";
	public static final String DECORATE_PATH = RESOURCE_PATH + "/decorate";
	public static final String TEMP_PATH = RESOURCE_PATH + "/temp";

	public DownloadMgr(Context ctx)
	{
		super(ctx, TEMP_PATH);
	}

	@Override
	protected void InitData(Context context)
	{
		CommonUtils.MakeFolder(VIDEO_FACE_PATH);
		CommonUtils.MakeFolder(DECORATE_PATH);
	}
}
