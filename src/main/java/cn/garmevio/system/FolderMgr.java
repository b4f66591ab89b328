package cn.garmevio.system;

/**
 * Folders the app keeps its files in, below SysConfig.GetAppPath().
 */
public class FolderMgr
{
	public static final String IMAGE_CACHE_PATH = SysConfig.GetAppPath() + "/appdata/cache";
}
