/*
 * Implements timed waits that end when a notify call clears the waiter's flag or the timeout
 * elapses. The flag is checked after each one-millisecond wait on this object. Waiters queue in
 * mWaitObjs in arrival order; notifyEx releases the oldest and notifyAllEx releases every queued
 * one.
 */
package org.eclipse.paho.client.mqttv3.internal;

import java.util.ArrayList;

public class ObjectEx {
    //Attribute
	public ArrayList<WaitObj> mWaitObjs = new ArrayList<WaitObj>();

	private class WaitObj
	{
		public boolean wait = false;
	}

	//Interface
	public void waitEx(long timeout)
	{
		WaitObj waitobj = new WaitObj();
		waitobj.wait = true;
		synchronized (mWaitObjs) {
			mWaitObjs.add(waitobj);
		}
		long start = System.currentTimeMillis();
		long cur;
		while(waitobj.wait)
		{
			try {
				synchronized (this) {
					wait(1);
				}
				cur = System.currentTimeMillis();
				// A timeout of zero or less returns after a single short wait.
				if(cur - start >= timeout)
				{
					break;
				}
			} catch (InterruptedException e) {
				break;
			}
		}
		synchronized (mWaitObjs) {
			mWaitObjs.remove(waitobj);
		}
	}
	public void notifyEx()
	{
		synchronized (mWaitObjs) {
			if(mWaitObjs.size() > 0)
			{
				mWaitObjs.remove(0).wait = false;
			}
		}
	}
	public void notifyAllEx()
	{
		synchronized (mWaitObjs) {
			for(WaitObj o : mWaitObjs)
			{
				o.wait = false;
			}
			mWaitObjs.clear();
		}
	}

}
