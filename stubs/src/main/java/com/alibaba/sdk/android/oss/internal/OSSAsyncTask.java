package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

/**
 * Stand-in for the Aliyun OSS SDK's handle on a running request.
 */
public class OSSAsyncTask<T>
{
	private final Future<?> future;
	private volatile boolean canceled;

	public OSSAsyncTask(Future<?> future)
	{
		this.future = future;
	}

	public void cancel()
	{
		canceled = true;
		future.cancel(true);
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public boolean isCompleted()
	{
		return future.isDone();
	}
}
