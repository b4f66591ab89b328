package cn.garmevio.album;

import java.io.File;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.resource.DownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.resource.IDownload;
import cn.garmevio.setting.SettingInfoMgr;

/**
 * One cloud photo exported by MyAlbumPage: its original picture (mUrlOrgImg) is downloaded into the
 * photo save folder of the settings, and mPathOrgImg holds the saved file afterwards.
 */
public class ImageRes implements IDownload
{
	public String mUrlOrgImg;
	public String mPathOrgImg;

	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		if(item != null)
		{
			item.m_paths = new String[1];
			item.m_urls = new String[1];
			String name = DownloadMgr.GetImgFileName(mUrlOrgImg);
			if(name != null && name.length() > 0)
			{
				String parentPath = GetSaveParentPath();
				new File(parentPath).mkdirs();
				item.m_paths[0] = parentPath + File.separator + name;
				item.m_urls[0] = mUrlOrgImg;
			}
		}
	}

	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		if(item != null && item.m_paths != null && item.m_paths.length > 0)
		{
			mPathOrgImg = item.m_paths[0];
		}
	}

	@Override
	public String GetSaveParentPath()
	{
		return SettingInfoMgr.GetSettingInfo(MainActivity.main).GetPhotoSavePath();
	}

	@Override
	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNet)
	{
	}
}
