package cn.garmevio.framework;

import java.util.ArrayList;

/**
 * Hands an event id and its params to every listener, on the sender's thread. A listener may
 * remove itself while it is called.
 */
public class EventCenter
{
	public interface OnEventListener
	{
		public void onEvent(int eventId, Object[] params);
	}

	private static final ArrayList<OnEventListener> s_listeners = new ArrayList<OnEventListener>();

	public static synchronized void addListener(OnEventListener lst)
	{
		if(lst != null && !s_listeners.contains(lst))
		{
			s_listeners.add(lst);
		}
	}

	public static synchronized void removeListener(OnEventListener lst)
	{
		s_listeners.remove(lst);
	}

	public static void sendEvent(int eventId, Object... params)
	{
		ArrayList<OnEventListener> arr;
		synchronized(EventCenter.class)
		{
			arr = new ArrayList<OnEventListener>(s_listeners);
		}
		for(OnEventListener lst : arr)
		{
			lst.onEvent(eventId, params);
		}
	}
}
