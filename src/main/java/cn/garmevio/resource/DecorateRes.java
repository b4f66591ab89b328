package cn.garmevio.resource;

import java.io.File;

/**
 * A decoration (emoji picture) for the text mode. m_res is the picture (an assets path or a file),
 * url_res where a cloud one is downloaded from; m_subRestype names the group it is shown in.
 * mDownloadButtonFlag marks the "download more" cell put first in a group.
 */
public class DecorateRes extends BaseRes
{
	public Object m_res;
	public String url_res;
	public int m_position;
	public String m_subRestypeId;
	public String m_subRestype;
	public boolean mDownloadButtonFlag = false;

	public DecorateRes()
	{
		super(ResType.DECORATE.GetValue());
	}

	@Override
	public String GetSaveParentPath()
	{
		return DownloadMgr.DECORATE_PATH;
	}

	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		super.OnBuildPath(item);
		if(item != null && !item.m_onlyThumb)
		{
			String name = DownloadMgr.GetImgFileName(url_res);
			item.m_paths = new String[]{item.m_paths[0], name != null ? GetSaveParentPath() + File.separator + m_id + "_" + name : null};
			item.m_urls = new String[]{item.m_urls[0], url_res};
		}
	}

	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		super.OnBuildData(item);
		if(item != null && !item.m_onlyThumb && item.m_paths.length > 1 && item.m_paths[1] != null)
		{
			m_res = item.m_paths[1];
			m_type = 2;
		}
	}

	@Override
	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNet)
	{
		if(!item.m_onlyThumb && DecorateResMgr.m_sdcardArr != null)
		{
			BaseResMgr.DeleteItem(DecorateResMgr.m_sdcardArr, m_id);
			DecorateResMgr.m_sdcardArr.add(0, this);
			DecorateResMgr.WriteSDCardResArr(DecorateResMgr.m_sdcardArr);
			DecorateResMgr.m_allRes = DecorateResMgr.ReadAllResItem();
		}
	}
}
