package cn.garmevio.resource;

import java.io.File;

/**
 * Common part of a resource item. m_type: 1 built in, 2 on the sdcard, 4 still to download.
 * m_thumb is a drawable id (built in) or a file path; url_thumb is where it is downloaded from.
 */
public abstract class BaseRes implements IDownload
{
	public int m_id;
	public int m_resType;
	public int m_type;
	public int m_tjId;
	public String m_name;
	public Object m_thumb;
	public String url_thumb;

	public BaseRes(int resType)
	{
		m_resType = resType;
	}

	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		if(item != null)
		{
			item.m_paths = new String[1];
			item.m_urls = new String[1];
			String name = DownloadMgr.GetImgFileName(url_thumb);
			if(name != null && name.length() > 0)
			{
				String parentPath = GetSaveParentPath();
				new File(parentPath).mkdirs();
				item.m_paths[0] = parentPath + File.separator + name;
				item.m_urls[0] = url_thumb;
			}
		}
	}

	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		if(item != null && item.m_paths != null && item.m_paths.length > 0 && item.m_paths[0] != null)
		{
			m_thumb = item.m_paths[0];
		}
	}

	@Override
	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNet)
	{
	}
}
