/*
 * Worker loop that takes user ids from a shared blocking queue, looks up each user's info through
 * FCIMBiz, and stores the first returned entry as stranger info. The entry goes into the contacts
 * database named after the logged-in user. putUsrId feeds the queue from other threads. Each
 * successful store calls onReceivedMsg(null) on the callback. The loop ends on exist or on an
 * interrupt while waiting. clearAll then drops the queue, context, callback and database, so the
 * object cannot run again.
 */
package cn.garmevio.message.receiver;

import android.content.Context;

import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.msglib.utils.StrUtils;

import java.util.concurrent.BlockingQueue;

/**
 * 获取临时聊天对象信息并存入数据库
 */
public class GetInfoRunnable  implements Runnable {
    private BlockingQueue<String> mUsrIdQueue;
    private volatile boolean mIsInterrupted;
    private String mUsr_id, mAccess_token, mCurUsrId;
    private MqttMsgReceiverListener mMsgCallBack;
    private Context mContext;
    private ContactsDbUtils mDb;
    private FCMsgUsrInfoList mInfo;

    public GetInfoRunnable(Context context, BlockingQueue<String> queue, MqttMsgReceiverListener callBack) {
        this.mContext = context;
        this.mUsrIdQueue = queue;
        this.mMsgCallBack = callBack;
        // The logged-in user id and token are read once here. Later changes to the stored tags are
        // not seen by this worker.
        this.mUsr_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        this.mAccess_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
        String strDBName = mUsr_id + "FaceChatContacts.db";
        this.mDb = ContactsDbUtils.getInstance(mContext, strDBName, null, ContactsDbUtils.DATA_EVERSION);
    }

    @Override
    public void run() {
        // take blocks while the queue is empty. A flag set through exist therefore only ends the
        // loop after the next id arrives or the thread is interrupted.
        while (!mIsInterrupted) {
            try {
                mCurUsrId = mUsrIdQueue.take();
                if (!StrUtils.isEmpty(mCurUsrId)) {
                    mInfo = FCIMBiz.getUsrInfoById(mContext, mUsr_id, mAccess_token, mCurUsrId, 1);
                    if (mInfo != null && mInfo.mUsrInfoList != null && mInfo.mUsrInfoList.size() > 0 && mDb != null) {
                        // Only the first entry is stored, even if the lookup returns several.
                        FCMsgUsrInfoList.FCMsgStrangerInfo strangeInfo = mInfo.mUsrInfoList.get(0);
                        boolean isUpdateSuccess = mDb.addOrUpdateStrangerInfo(strangeInfo);
                        if (isUpdateSuccess && mMsgCallBack != null) {
                            // Called with null, so receivers of this callback must accept a null
                            // argument.
                            mMsgCallBack.onReceivedMsg(null);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                mIsInterrupted = true;
            }
        }
        clearAll();
    }

    //向队列中放入任务
    public void putUsrId(String usrId) {
        // Ids already waiting are skipped, so repeated requests for one user collapse into one
        // lookup while it is queued. Once taken, the same id can be queued again. On a full
        // bounded queue, offer returns false and the id is dropped.
        if(!mUsrIdQueue.contains(usrId)) {
            mUsrIdQueue.offer(usrId);
        }
    }
    //退出
    public void exist() {
        this.mIsInterrupted = true;
    }

    //释放资源
    private void clearAll() {
        this.mContext = null;
        this.mUsrIdQueue = null;
        this.mMsgCallBack = null;
        this.mDb = null;
        this.mInfo = null;
    }
}
