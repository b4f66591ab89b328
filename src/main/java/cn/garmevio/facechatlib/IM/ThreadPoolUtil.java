/*
 * Holds four bounded MsgThreadPoolExecutor pools, sized from the CPU count, in one process-wide
 * instance created on the first getInstance call. Callers pass each Runnable to a pool through its
 * matching addTaskIn method, which skips the submission once that pool has terminated. Each pool
 * has its own naming thread factory and its own rejection handler, which only logs, so a task that
 * finds the queue full and the pool at its maximum thread count is dropped. shutDownAllThreadPool
 * shuts every pool down, and because the instance is never rebuilt, later submissions are skipped
 * or rejected.
 */
package cn.garmevio.facechatlib.IM;

import android.util.Log;

import cn.garmevio.facechatlib.IM.entity.MsgThreadPoolExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil
{

    private ExecutorService mSingleThreadPool;//单线程线程池
    private MsgThreadPoolExecutor mFixedThreadPool;//固定数量线程池
    private MsgThreadPoolExecutor mMyThreadPool;//可创建的最大线程池
    private MsgThreadPoolExecutor mMsgThreadPool; //消息事件线程池
    private ThreadPoolUtil(){
        // With 4 cores, for example: the fixed pool gets 4 core and 6 max threads with an 8-slot
        // queue, the single pool 1/1 with 8 slots, the my pool 5/9 with 6 slots, and the msg pool
        // 4/8 with 8 slots.
        int core_num = Runtime.getRuntime().availableProcessors();//CPU核心数
        int fixed_pool_max_thread_size = core_num+2;
        int fixed_pool_core_thread_size = core_num;
        mFixedThreadPool = new MsgThreadPoolExecutor(fixed_pool_core_thread_size,fixed_pool_max_thread_size,40, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(core_num*2), new ThreadFactory() {
            // Per-factory counter starting at 1, so threads are named fixed-thread-pool :
            // thread-1, thread-2 and so on.
            private AtomicInteger mThreadCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r,"fixed-thread-pool : thread-"+mThreadCount.getAndIncrement());
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.w("pool","FixedThread pool task is discarded");
            }
        });
        // Lets the core threads also exit after 40 idle seconds, so an idle pool holds no threads;
        // the single and msg pools do not set this.
        mFixedThreadPool.allowCoreThreadTimeOut(true);
        // One thread runs tasks in submission order; the queue is bounded at core_num*2, so a
        // backlog beyond that goes to the handler below and is dropped.
        mSingleThreadPool = new MsgThreadPoolExecutor(1,1,0,TimeUnit.MILLISECONDS,new LinkedBlockingDeque<Runnable>(core_num*2), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every thread this factory makes gets the same name, including any replacement
                // thread.
                Thread t = new Thread(r,"single thread : thread-1");
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.w("pool","single thread pool task is discarded");
            }
        });
        int my_pool_max_thread_size = core_num*2+1;
        int my_pool_core_thread_size = core_num+1;
        mMyThreadPool = new MsgThreadPoolExecutor(my_pool_core_thread_size,my_pool_max_thread_size,40, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(core_num+2), new ThreadFactory() {
            private AtomicInteger mThreadCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r,"normal-thread-pool: thread-"+mThreadCount.getAndIncrement());
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.w("pool","MyThread pool task is discarded");
            }
        });
        mMyThreadPool.allowCoreThreadTimeOut(true);
        mMsgThreadPool = new MsgThreadPoolExecutor(core_num,core_num*2, 60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(core_num*2), new ThreadFactory() {
            private AtomicInteger mThreadCount = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r,"msg-thread-pool: thread-"+mThreadCount.getAndIncrement());
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.w("pool","MsgThread pool task is discarded");
            }
        });

    }
    /**
     * Holder idiom: the instance is built when this class is first initialized on the first
     * getInstance call, and JVM class initialization makes that thread-safe.
     */
    private static class SingletonHolder
    {
        private static ThreadPoolUtil s_instance = new ThreadPoolUtil();
    }
    public static ThreadPoolUtil getInstance() { return SingletonHolder.s_instance; }

    /**
     * Checks isTerminated, not isShutdown, so a task sent after shutdown but before termination
     * still reaches execute and is handed to the rejection handler.
     */
    public void addTaskInSingleThPool(Runnable runnable) {
        if (mSingleThreadPool != null && !mSingleThreadPool.isTerminated()) {
            mSingleThreadPool.execute(runnable);
        }
    }

    public void addTaskInFixThPool(Runnable runnable){
        if (mFixedThreadPool != null && !mFixedThreadPool.isTerminated()) {
            mFixedThreadPool.execute(runnable);
        }
    }
    public void addTaskInMyThPool(Runnable runnable){
        if (mMyThreadPool != null && !mMyThreadPool.isTerminated()) {
            mMyThreadPool.execute(runnable);
        }
    }

    public void addTaskInMsgThPool(Runnable runnable) {
        if (mMsgThreadPool != null && !mMsgThreadPool.isTerminated()) {
            mMsgThreadPool.execute(runnable);
        }
    }

    /**
     * Only logs the msg pool's active count, core size and completed task count; nothing is
     * returned.
     */
    public void getMsgThPool() {
        Log.w("pool","ActiveCount : " + mMsgThreadPool.getActiveCount());
        Log.w("pool","CorePoolSize : " + mMsgThreadPool.getCorePoolSize());
        Log.w("pool","CompletedTaskCount() : " + mMsgThreadPool.getCompletedTaskCount());
    }

    /**
     * shutdown stops new work but lets running and queued tasks finish, and it returns without
     * waiting for them.
     */
    public void shutDownAllThreadPool(){
        if (mSingleThreadPool != null&&!mSingleThreadPool.isTerminated()) {
            mSingleThreadPool.shutdown();
        }
        if (mFixedThreadPool != null &&!mFixedThreadPool.isTerminated()) {
            mFixedThreadPool.shutdown();
        }
        if (mMyThreadPool != null &&!mMyThreadPool.isTerminated()) {
            mMyThreadPool.shutdown();
        }
        if (mMsgThreadPool != null &&!mMsgThreadPool.isTerminated()) {
            mMsgThreadPool.shutdown();
        }
    }


}
