/*
 * Handler that is also a Runnable, holding one object that Clear releases.
 */
package cn.garmevio.utils;

import android.os.Handler;

public abstract class StaticRunnable<T> extends Handler implements Runnable
{
	public T mObj;
	
	public StaticRunnable(T obj)
	{
		mObj = obj;
	}
	
	public void Clear(){mObj = null;}
}
