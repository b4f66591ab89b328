/*
 * A ThreadPoolExecutor that passes all seven settings unchanged to its superclass and adds no
 * behaviour, so sizing, queue, thread factory and rejection policy all come from the caller.
 */
package cn.garmevio.facechatlib.IM.entity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pools of ThreadPoolUtil.
 */
public class MsgThreadPoolExecutor extends ThreadPoolExecutor
{
	public MsgThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}
}
