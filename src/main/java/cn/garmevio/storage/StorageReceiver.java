/*
 * Turns the storage service's broadcasts into calls on registered CloudListener objects. onReceive
 * reads the event's extras, with 0 or null when one is missing. It copies the listener list and
 * then calls each listener with the method that matches the event type.
 */
package cn.garmevio.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Receives the storage service's broadcasts (AbsStorageService.ACTION_NOTIFY_LOCAL and
 * ACTION_ONE_COMPLETE_NOTIFY_ALL, registered in the manifest) and hands each event, by its type, to
 * every listener added with AddCloudListener, on the main thread.
 */
public class StorageReceiver extends BroadcastReceiver
{
	/**
	 * Shared by every receiver instance and guarded by the StorageReceiver.class lock, which
	 * AddCloudListener also takes because it is static synchronized.
	 */
	private static final ArrayList<CloudListener> s_listeners = new ArrayList<CloudListener>();

	public static synchronized void AddCloudListener(CloudListener listener)
	{
		// A null listener is ignored, and so is a repeat add, so each listener gets an event once.
		if(listener != null && !s_listeners.contains(listener))
		{
			s_listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int type = intent.getIntExtra("type", 0);
		int acid = intent.getIntExtra("acid", 0);
		int id = intent.getIntExtra("id", 0);
		String userId = intent.getStringExtra("userId");
		String path = intent.getStringExtra("path");
		String url = intent.getStringExtra("url");
		int folderId = intent.getIntExtra("folderId", 0);
		CloudListener[] listeners;
		// The snapshot lets listeners be added while an event is being handed out, and the
		// callbacks run outside the lock.
		synchronized(StorageReceiver.class)
		{
			listeners = s_listeners.toArray(new CloudListener[0]);
		}
		for(CloudListener l : listeners)
		{
			// A type with no case here reaches no listener.
			switch(type)
			{
				case AbsStorageService.UPLOAD_SINGLE_PROGRESS:
				case AbsStorageService.DOWNLOAD_SINGLE_PROGRESS:
					l.OnProgress(type, acid, id, intent.getIntExtra("progress", 0));
					break;
				case AbsStorageService.UPLOAD_WRITE_DATABASE:
					l.OnWriteDatabase(type, acid, userId, path, url, id, folderId);
					break;
				case AbsStorageService.UPLOAD_SINGLE_COMPLETE:
				case AbsStorageService.DOWNLOAD_SINGLE_COMPLETE:
					l.OnComplete(type, acid, userId, path, url, id, folderId);
					break;
				case AbsStorageService.UPLOAD_SINGLE_FAIL:
				case AbsStorageService.DOWNLOAD_SINGLE_FAIL:
					l.OnFail(type, acid, userId, path, url, id);
					break;
				case AbsStorageService.UPLOAD_ERROR:
				case AbsStorageService.DOWNLOAD_ERROR:
					l.OnError(type, acid, userId);
					break;
			}
		}
	}
}
