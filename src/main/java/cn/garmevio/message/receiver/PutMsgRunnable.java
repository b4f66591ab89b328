/*
 * Producer loop that takes one unsent message at a time from the cache database, puts it on the
 * shared task queue, and marks it as queued in the database. When nothing unsent remains, the
 * thread parks until another thread unparks it, then checks again. exist stops the loop at its
 * next check, and clearAll then drops the queue.
 */
package cn.garmevio.message.receiver;

import android.util.Log;

import cn.garmevio.msglib.mqtt.MsgCacheRecordDb;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.LockSupport;

/**
 * 从数据库检取出未发送消息，加入队列中
 */
public class PutMsgRunnable implements Runnable{
    private BlockingQueue<MsgCacheEntity> mTaskList;
    private MsgCacheEntity mNewMsg;
    private volatile boolean mIsInterrupted = false;

    public PutMsgRunnable(BlockingQueue<MsgCacheEntity> taskList) {
        this.mTaskList = taskList;
    }

    public void exist() {
        mIsInterrupted = true;
    }

    @Override
    public void run() {
        while (!mIsInterrupted) {
            List<MsgCacheEntity> newList = MsgCacheRecordDb.getUnSendMsg(1);
            if(newList != null && newList.size() > 0) {
                mNewMsg = newList.get(0);
                try {
                    // put blocks while a bounded queue is full. An interrupt there ends the loop
                    // without marking the row, so a row is marked only after it is on the queue.
                    mTaskList.put(mNewMsg);
                    MsgCacheRecordDb.updateMsgInQueue(mNewMsg);
                } catch (InterruptedException e) {
                    exist();
                    e.printStackTrace();
                }
            } else {
                // park can also return without an unpark, which simply leads to another database
                // check.
                LockSupport.park(this);
                Log.w("msg", "begin to run");
            }
        }
        clearAll();
    }

    //释放资源
    private void clearAll() {
        this.mTaskList = null;
    }
}
