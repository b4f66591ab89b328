/*
 * Base class for resource download managers. It queues IDownload items on a DownloadTaskThread
 * with three workers and records each pending item in m_buffer until it finishes. Task-thread
 * events come back through the handler from MakeDownloadTaskThreadCB, which removes the item from
 * m_buffer and then calls OnSuccess or OnFail. For a group, each item's callback is a GroupInfo
 * that counts finished items and, when all are done, reports the group result and notifies
 * DownloadListeners once per resource type. SyncItem blocks its caller until an item or group
 * finishes. After ClearAll the manager queues nothing more.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;

public abstract class AbsDownloadMgr
{
	//down file name suffix
	public static String DOWNLOAD_FILE_SUFFIX = ".img";

	//download callback listener interface for Task's Object
	public interface Callback
	{
		/**
		 * downloadId is the item id that DownloadRes returned. With the default handler these
		 * calls arrive on the main looper.
		 */
		public void OnProgress(int downloadId, IDownload res, int progress);
		public void OnFail(int downloadId, IDownload res);
		public void OnComplete(int downloadId, IDownload res);
	}

	//For Download group of Callback interface
	public interface Callback2 extends Callback
	{
		/**
		 * Group calls pass the group id (GroupInfo.m_uri, also DownloadGroupInfo.m_id), not an
		 * item id.
		 */
		public void OnGroupProgress(int downloadId, IDownload[] resArray, int progress);
		public void OnGroupFail(int downloadId, IDownload[] resArray);
		public void OnGroupComplete(int downloadId, IDownload[] resArray);
	}

	//It's group of callback Object
	protected class GroupInfo implements Callback
	{
		/**
		 * Group ids come from the same counter as item ids, so a group id can be matched against
		 * group callbacks without colliding with item ids.
		 */
		public int m_uri = ResourceDownloader.Task.GetNewUri();

		protected IDownload[] m_resArr;
		protected Callback2 m_cb;
		/**
		 * Counts finished items, successes and failures alike; the group ends when it reaches
		 * m_resArr.length.
		 */
		protected int m_count;
		/**
		 * Sticky: a single failed item makes the whole group report OnGroupFail.
		 */
		protected boolean m_groupFail;

		public GroupInfo(IDownload[] resArr, Callback2 cb)
		{
			m_resArr = resArr;
			m_cb = cb;
			m_count = 0;
			m_groupFail = false;
		}

		@Override
		public void OnProgress(int downloadId, IDownload res, int progress)
		{
			if(m_cb != null) m_cb.OnProgress(downloadId, res, progress);
		}

		@Override
		public void OnComplete(int downloadId, IDownload res)
		{
			if(m_cb != null) m_cb.OnComplete(downloadId, res);
			// Counting after forwarding means the item's OnComplete always reaches the caller
			// before the group progress or completion it triggers.
			AddCount();
		}

		@Override
		public void OnFail(int downloadId, IDownload res)
		{
			if(m_cb != null) m_cb.OnFail(downloadId, res);
			m_groupFail = true;
			AddCount();
		}

		//increment count
		protected void AddCount()
		{
			//progress bar
			m_count++;
			if(m_cb != null && m_resArr.length > 0)
			{
				// Integer percent of finished items; for example, 2 of 3 done gives 2 * 100 / 3 =
				// 66. The length > 0 guard above prevents division by zero.
				int progress = m_count * 100 / m_resArr.length;
				if(progress > 100)
				{
					progress = 100;
				}
				else if(progress < 0)
				{
					progress = 0;
				}
				m_cb.OnGroupProgress(m_uri, m_resArr, progress);
			}

			//触发
			if(m_count >= m_resArr.length)
			{
				if(!m_groupFail)
				{
					if(m_cb != null)
					{
						m_cb.OnGroupComplete(m_uri, m_resArr);
					}

					//收集资源类型
					SparseIntArray types = new SparseIntArray();
					{
						for(int i = 0; i < m_resArr.length; i++)
						{
							IDownload temp = m_resArr[i];
							if(temp instanceof BaseRes)
							{
								types.put(((BaseRes)temp).m_resType, 0);
							}
						}
					}

					//通知资源下载完毕
					{
						int len = types.size();
						// Each listener gets one OnDataChange per distinct type, each time with
						// the whole array; for example, two types and three listeners give six
						// calls.
						int len2 = m_lst.size();
						for(int i = 0; i < len; i++)
						{
							int type = types.keyAt(i);
							for(int j = 0; j < len2; j++)
							{
								m_lst.get(j).OnDataChange(type, m_uri, m_resArr);
							}
						}
					}
				}
				else
				{
					if(m_cb != null) m_cb.OnGroupFail(m_uri, m_resArr);
				}
			}
		}
	}

	/**
	 * Set to null by ClearAll; after that DownloadRes returns 0 and queues nothing.
	 */
	protected DownloadTaskThread m_taskThread;
	protected ArrayList<DownloadListener> m_lst;
	/**
	 * Items queued but not yet finished. Every access locks on the list itself, because workers
	 * and callers touch it from different threads.
	 */
	protected ArrayList<DownloadTaskThread.DownloadItem> m_buffer;

	/**
	 * InitData runs before the task thread is created, so a subclass's InitData must not use
	 * m_taskThread. The temp folder is made first so workers can write into it.
	 */
	public AbsDownloadMgr(Context ctx, String tempPath)
	{
		m_lst = new ArrayList<DownloadListener>();
		m_buffer = new ArrayList<DownloadTaskThread.DownloadItem>();

		CommonUtils.MakeFolder(tempPath);
		InitData(ctx);
		m_taskThread = MakeDownloadTaskThread(ctx, tempPath, 3, MakeDownloadTaskThreadCB());
	}

	/**
	 * Hook for subclasses to provide their own task thread; the base builds one with three worker
	 * threads.
	 */
	protected DownloadTaskThread MakeDownloadTaskThread(Context ctx, String downloadPath, int threadNum, DownloadTaskThread.CallbackHandler cb)
	{
		return new DownloadTaskThread(ctx, downloadPath, threadNum, cb);
	}

	protected DownloadTaskThread.CallbackHandler MakeDownloadTaskThreadCB()
	{
		return new DownloadTaskThread.CallbackHandler(Looper.getMainLooper())
		{
			@Override
			public void OnProgress(DownloadTaskThread.DownloadItem item, int progress)
			{
				if(item != null && item.m_cb != null)
				{
					item.m_cb.OnProgress(item.m_uri, item.m_ex, progress);
				}
			}

			@Override
			public void OnFail(DownloadTaskThread.DownloadItem item)
			{
				if(item != null)
				{
					// The item leaves m_buffer before any callback runs, so GetStateById already
					// reports 0 for it inside OnComplete or OnFail.
					AbsDownloadMgr.this.DeleteBuffer(item.m_uri);
					AbsDownloadMgr.this.OnFail(item);
				}
			}

			@Override
			public void OnComplete(DownloadTaskThread.DownloadItem item, boolean isNet)
			{
				if(item != null)
				{
					AbsDownloadMgr.this.DeleteBuffer(item.m_uri);
					AbsDownloadMgr.this.OnSuccess(item, isNet);
				}
			}
		};
	}

	protected abstract void InitData(Context context);

	/**
	 * Get img file name from url: the last path segment without its extension, plus DOWNLOAD_FILE_SUFFIX
	 * @param url
	 * @return
	 */
	public static String GetImgFileName(String url)
	{
		String out = null;
		if(url != null)
		{
			int pos1 = url.lastIndexOf('/') + 1;
			int pos2 = url.lastIndexOf('.');
			if(pos2 <= pos1) pos2 = url.length();
			if(pos2 > pos1)
			{
				out = NetCore2.FileNameFilter(url.substring(pos1, pos2) + DOWNLOAD_FILE_SUFFIX);
			}
		}
		return out;
	}

	/**
	 * Get File Name from file full path
	 * @param url
	 * @return
	 */
	public static String GetFileName(String url)
	{
		// Keeps the extension, unlike GetImgFileName: "x/y/a.zip" gives "a.zip" after filtering. A
		// trailing "/" or null input gives null.
		String out = null;
		if(url != null)
		{
			int pos1 = url.lastIndexOf('/') + 1;
			int pos2 = url.length();
			if(pos2 > pos1)
			{
				out = NetCore2.FileNameFilter(url.substring(pos1, pos2));
			}
		}
		return out;
	}

	/**
	 * Passes the item straight to DownloadTaskThread.FastDownloadRes, without m_buffer, the queue
	 * or any callback.
	 */
	public static boolean FastDownloadRes(IDownload res, boolean onlyDownloadThumb)
	{
		DownloadTaskThread.DownloadItem item = new DownloadTaskThread.DownloadItem();
		item.m_ex = res;
		item.m_onlyThumb = onlyDownloadThumb;
		return DownloadTaskThread.FastDownloadRes(item);
	}

	/**
	 * Returns the new item id, or 0 when the task thread is gone or res is null. addFirst puts the
	 * item at the front of both m_buffer and the thread queue. The item is added to m_buffer
	 * before the thread receives it, so it is already tracked when its completion removes it.
	 */
	public int DownloadRes(IDownload res, boolean onlyThumb, boolean singleThread, boolean addFirst, Callback cb)
	{
		int out = 0;
		if(m_taskThread != null && res != null)
		{
			DownloadTaskThread.DownloadItem item = new DownloadTaskThread.DownloadItem();
			item.m_cb = cb;
			item.m_ex = res;
			item.m_onlyThumb = onlyThumb;
			item.m_singleThread = singleThread;
			out = item.m_uri;

			//记录在正在下载队列
			synchronized(m_buffer)
			{
				if(addFirst)
				{
					m_buffer.add(0, item);
				}
				else
				{
					m_buffer.add(item);
				}
			}
			m_taskThread.DownloadRes(item, addFirst);
		}

		return out;
	}

	public int DownloadRes(IDownload res, boolean onlyThumb, Callback cb)
	{
		return DownloadRes(res, onlyThumb, false, false, cb);
	}

	public int DownloadRes(IDownload res, Callback cb)
	{
		return DownloadRes(res, false, cb);
	}

	public int DownloadResThumb(IDownload res, Callback cb)
	{
		return DownloadRes(res, true, cb);
	}

	/**
	 * Returns null for a null or empty array. m_subIds[i] holds the id of resArr[i], or 0 if it
	 * was not queued; the group finishes only after every item reports back.
	 */
	public DownloadGroupInfo DownloadRes(IDownload[] resArr, boolean onlyThumb, Callback2 cb)
	{
		DownloadGroupInfo out = null;
		if(resArr != null && resArr.length > 0)
		{
			GroupInfo mycb = new GroupInfo(resArr, cb);
			out = new DownloadGroupInfo();
			out.m_id = mycb.m_uri;
			out.m_subIds = new int[resArr.length];
			for(int i = 0; i < resArr.length; i++)
			{
				out.m_subIds[i] = DownloadRes(resArr[i], onlyThumb, mycb);
			}
		}
		return out;
	}

	/**
	 * Blocks until the group ends. With the default handler results arrive on the main looper, so
	 * this must be called off the main thread or it never returns.
	 */
	public boolean SyncDownloadRes(IDownload[] resArr, boolean onlyThumb)
	{
		SyncItem item = new SyncItem();
		return item.Download(resArr, onlyThumb);
	}

	public boolean SyncDownloadRes(IDownload res, boolean onlyThumb)
	{
		SyncItem item = new SyncItem();
		return item.Download(res, onlyThumb);
	}

	//cancel download task
	public void CancelDownload(int downId)
	{
		if(m_taskThread != null)
		{
			m_taskThread.CancelDownload(downId);
		}
	}

	public void CancelDownload(int[] downIdArr)
	{
		if(downIdArr != null)
		{
			for(int i = 0; i < downIdArr.length; i++)
			{
				CancelDownload(downIdArr[i]);
			}
		}
	}

	//获取资源下载状态
	public int GetStateById(int id, Class<? extends BaseRes> cls)
	{
		int out = 0;

		synchronized(m_buffer)
		{
			int len = m_buffer.size();
			for(int i = 0; i < len; i++)
			{
				DownloadTaskThread.DownloadItem temp = m_buffer.get(i);
				if(temp != null && !temp.m_onlyThumb && temp.m_ex != null)
				{
					if(cls.isAssignableFrom(temp.m_ex.getClass()))
					{
						if(((BaseRes)temp.m_ex).m_id == id)
						{
							out = 1;
							break;
						}
					}
				}
			}
		}

		return out;
	}

	/**
	 * After this the manager cannot download again: m_taskThread is null and listeners are gone,
	 * and SyncItem returns false at once.
	 */
	public void ClearAll()
	{
		synchronized(m_buffer)
		{
			m_buffer.clear();
		}
		if(m_taskThread != null)
		{
			m_taskThread.ClearAll();
			m_taskThread = null;
		}
		if(m_lst != null)
		{
			m_lst.clear();
		}
	}

//region private or protected function
	protected int DeleteBuffer(int uri)
	{
		// Returns the index the item had in m_buffer, or -1 if it was not there, for example after
		// ClearAll.
		int out = -1;

		synchronized(m_buffer)
		{
			int len = m_buffer.size();
			for(int i = 0; i < len; i++)
			{
				DownloadTaskThread.DownloadItem item = m_buffer.get(i);
				if(item != null)
				{
					if(item.m_uri == uri)
					{
						m_buffer.remove(i);
						out = i;
						break;
					}
				}
			}
		}

		return out;
	}

	protected void OnSuccess(DownloadTaskThread.DownloadItem item, boolean isNet)
	{
		if(item.m_ex != null)
		{
			// The resource's own completion handling runs before the caller's callback, so
			// callbacks see the resource already updated. For group items the callback is
			// GroupInfo, which then does the counting.
			item.m_ex.OnDownloadComplete(item, isNet);
		}
		if(item.m_cb != null)
		{
			item.m_cb.OnComplete(item.m_uri, item.m_ex);
		}
	}

	protected void OnFail(DownloadTaskThread.DownloadItem item)
	{
		if(item.m_cb != null)
		{
			item.m_cb.OnFail(item.m_uri, item.m_ex);
		}
	}
//endregion private or protected function

//region download listener interface
	public void AddDownloadListener(DownloadListener lst)
	{
		if(lst != null)
		{
			m_lst.add(lst);
		}
	}

	public void RemoveDownloadListener(DownloadListener lst)
	{
		if(lst != null)
		{
			int len = m_lst.size();
			for(int i = 0; i < len; i++)
			{
				// Compares by identity and removes every occurrence; i-- and len-- make the loop
				// re-check the element shifted into slot i.
				if(m_lst.get(i) == lst)
				{
					m_lst.remove(i);
					i--;
					len--;
				}
			}
		}
	}

	public void RemoveAllDownloadListener()
	{
		m_lst.clear();
	}

	public interface DownloadListener
	{
		public void OnDataChange(int resType, int downloadId, IDownload[] items);
	}
//endregion download listener interface

	public static class DownloadGroupInfo
	{
		/**
		 * m_id matches the downloadId of the group callbacks; m_subIds can be passed to
		 * CancelDownload(int[]) to cancel the items.
		 */
		public int m_id;
		public int[] m_subIds;
	}

	//同步下载资源
	protected class SyncItem
	{
		/**
		 * Both flags are read and written only while holding this SyncItem's monitor; wait()
		 * releases it so callbacks can set them and notifyAll.
		 */
		protected boolean thread_finish = false;
		protected boolean download_state = false;

		/**
		 * A fresh SyncItem is made for every call, so its state is never shared between callers.
		 */
		public synchronized boolean Download(IDownload res, boolean onlyThumb)
		{
			download_state = false;
			thread_finish = false;
			//nothing is queued for a null resource or after ClearAll, so no callback would ever arrive
			if(res == null || m_taskThread == null) return download_state;
			DownloadRes(res, onlyThumb, new Callback()
			{
				@Override
				public void OnProgress(int downloadId, IDownload res, int progress)
				{

				}

				@Override
				public void OnFail(int downloadId, IDownload res)
				{
					//指定同步下载，下载失败时
					synchronized(SyncItem.this)
					{
						download_state = false;
						thread_finish = true;
						SyncItem.this.notifyAll();//唤醒等待的下载资源的线程
					}
				}

				@Override
				public void OnComplete(int downloadId, IDownload res)
				{
					//指定同步下载，资源下载完成时
					synchronized(SyncItem.this)
					{
						download_state = true;
						thread_finish = true;
						SyncItem.this.notifyAll();//唤醒等待的下载资源的线程
					}
				}
			});

			//wait...
			try
			{
				while(!thread_finish) this.wait();
			}
			catch(Throwable ex){}

			// An exception while waiting, such as an interrupt, ends the wait early and returns
			// the current state, which is false unless the completion already set it.
			return download_state;
		}//Download

		public synchronized boolean Download(IDownload[] resArr, boolean onlyThumb)
		{
			download_state = false;
			thread_finish = false;
			//nothing is queued after ClearAll or for a null element, so the group would never finish
			if(m_taskThread == null) return download_state;
			for(int i = 0; resArr != null && i < resArr.length; i++)
			{
				if(resArr[i] == null) return download_state;
			}
			// Only the group-level results matter here; the per-item callbacks are left empty.
			DownloadGroupInfo group = DownloadRes(resArr, onlyThumb, new Callback2()
			{
				@Override
				public void OnProgress(int downloadId, IDownload res, int progress)
				{

				}

				@Override
				public void OnFail(int downloadId, IDownload res)
				{

				}

				@Override
				public void OnComplete(int downloadId, IDownload res)
				{

				}

				@Override
				public void OnGroupProgress(int downloadId, IDownload[] resArray, int progress)
				{

				}

				@Override
				public void OnGroupFail(int downloadId, IDownload[] resArray)
				{
					//指定同步下载，下载失败时
					synchronized(SyncItem.this)
					{
						download_state = false;
						thread_finish = true;
						SyncItem.this.notifyAll();//唤醒等待的下载资源的线程
					}
				}

				@Override
				public void OnGroupComplete(int downloadId, IDownload[] resArray)
				{
					//指定同步下载，资源下载完成时
					synchronized(SyncItem.this)
					{
						download_state = true;
						thread_finish = true;
						SyncItem.this.notifyAll();//唤醒等待的下载资源的线程
					}
				}
			});
			//no group was started for a null or empty array
			if(group == null) return download_state;
			// As with a single item, an interrupt ends the wait early and returns false unless the
			// group already completed.
			try
			{
				while(!thread_finish) this.wait();
			}
			catch(Throwable ex){}

			return download_state;
		}//Download
	}
}
