package cn.garmevio.resource;

/**
 * A downloadable item: it names the files it needs (OnBuildPath), takes them back once they are on
 * disk (OnBuildData) and is told when the download manager has finished it (OnDownloadComplete).
 */
public interface IDownload
{
	public void OnBuildPath(DownloadTaskThread.DownloadItem item);

	public void OnBuildData(DownloadTaskThread.DownloadItem item);

	public String GetSaveParentPath();

	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isNet);
}
