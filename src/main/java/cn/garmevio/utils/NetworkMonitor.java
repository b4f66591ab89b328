/*
 * Keeps one shared monitor that registers a connectivity broadcast receiver and, on each
 * broadcast, sends the fresh type from NetWorkUtils to every listener. startMonitor and
 * stopMonitor pair up around the registration. The listener list is guarded by its own lock, so
 * listeners can be added or removed from any thread.
 */
package cn.garmevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Tells its listeners each time the connection changes, between startMonitor and stopMonitor.
 */
public class NetworkMonitor
{
	public interface NetworkListener
	{
		/** networkType: as NetWorkUtils.getNetWorkType. */
		void onNetworkChanged(int networkType);
	}

	/**
	 * Made lazily by getInstance, which is synchronized so only one is ever created.
	 */
	protected static NetworkMonitor sInstance;
	protected final ArrayList<NetworkListener> mListeners = new ArrayList<NetworkListener>();
	protected Context mContext;
	protected BroadcastReceiver mReceiver;

	public static synchronized NetworkMonitor getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new NetworkMonitor();
		}
		return sInstance;
	}

	public void startMonitor(Context context)
	{
		// A second start while registered is ignored, and the first context stays in use.
		if(mReceiver != null || context == null)
		{
			return;
		}
		// The application context, when there is one, so the registration is not tied to the
		// passed Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int type = NetWorkUtils.getNetWorkType(context);
				ArrayList<NetworkListener> listeners;
				synchronized(mListeners)
				{
					// Listeners are called on a copy made under the lock, so one may remove itself
					// during its callback.
					listeners = new ArrayList<NetworkListener>(mListeners);
				}
				for(NetworkListener l : listeners)
				{
					l.onNetworkChanged(type);
				}
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopMonitor()
	{
		if(mReceiver != null)
		{
			try
			{
				// Both fields are cleared even if unregistering fails, so startMonitor can
				// register again afterwards.
				mContext.unregisterReceiver(mReceiver);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			mReceiver = null;
			mContext = null;
		}
	}

	public void addNetworkListener(NetworkListener listener)
	{
		synchronized(mListeners)
		{
			// Null and repeated listeners are ignored, so each gets one call per change.
			if(listener != null && !mListeners.contains(listener))
			{
				mListeners.add(listener);
			}
		}
	}

	public void removeNetworkListener(NetworkListener listener)
	{
		synchronized(mListeners)
		{
			mListeners.remove(listener);
		}
	}
}
