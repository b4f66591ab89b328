/*
 * Reacts to each stage of sending a chat message by scheduling a list refresh on the main thread,
 * and does extra bookkeeping on success or failure. Refreshes go through refreshView, which posts
 * message 10001 to the main-looper handler, delayed by mRefreshTimeDelay. The handler passes the
 * flag and position on to the registered listener. The two public static fields form a one-shot
 * request, set from outside this class, for a full refresh at a given position. Each callback that
 * sees the request sends it, then resets the fields to false and -1.
 */
package cn.garmevio.message.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;

/**
 * 消息发送回调
 */
public class MqttMsgSendCallback implements MQTTChat.SendMsgCallback {
    /**
     * -1 means no failed position is pending. The value only matters while
     * IS_NEED_REFRESH_FOR_SEND_FAIL is true.
     */
    public static int MESSAGE_SEND_FAIL_POSTION = -1;
    public static boolean IS_NEED_REFRESH_FOR_SEND_FAIL = false;
    private Handler mHandler;
    private Context mContext;
    private IOnNeedRefreshView mRefreshViewListener;
    /**
     * Starts at 0, so refreshes before the first pending request is handled in onSuccess or
     * onFailure go out at once. After that handling it stays at 700 ms.
     */
    private long mRefreshTimeDelay;

    public interface IOnNeedRefreshView {
        void onRefreshView(boolean upDateList, int pos);
    }

    public MqttMsgSendCallback() {
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10001:
                        if (mRefreshViewListener != null) {
                            // msg.obj carries the boolean flag and arg1 the position, as packed in
                            // refreshView.
                            mRefreshViewListener.onRefreshView((Boolean) msg.obj, msg.arg1);
                        }
                        // Any 10001 still waiting in the queue is removed, so several refresh
                        // requests close together end in a single listener call.
                        mHandler.removeMessages(10001);
                        break;
                }
            }
        };
    }

    public void registerRefreshViewListener(IOnNeedRefreshView listener) {
        this.mRefreshViewListener = listener;
    }

    public void unregisterRefreshViewListener() {
        this.mRefreshViewListener = null;
    }



    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 是否需要刷新指定消息
     */
    private void refreshView(boolean isNeedRefresh, int position) {
        if(mHandler != null) {
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message message =  Message.obtain();
            message.what = 10001;
            message.arg1 = position;
            message.obj = isNeedRefresh;
            mHandler.sendMessageDelayed(message, mRefreshTimeDelay);
        }
    }

    @Override
    public void onStartSend(MQTTChatMsg msg) {
        if(IS_NEED_REFRESH_FOR_SEND_FAIL) {
            refreshView(true, MESSAGE_SEND_FAIL_POSTION);//发送失败刷新一次
            MESSAGE_SEND_FAIL_POSTION = -1;//标志更改为初始值，避免刷新多次
            IS_NEED_REFRESH_FOR_SEND_FAIL = false;
        } else {
            refreshView(false, 0);
        }
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onSuccess(MQTTChatMsg msg) {
        FCLoginBiz.saveIsShowSatisfiedPoP(mContext, true);
        // The whole condition reduces to sender type equal to "friend". Only then is the peer's
        // contact time set to the current time in seconds; for example, a clock of 12,345 ms
        // stores "12".
        if ((StrUtils.isEmpty(msg.sender_type) || !msg.sender_type.equals("official"))
                && !StrUtils.isEmpty(msg.sender_type) && msg.sender_type.equals("friend")) {
            String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
            ContactsDbUtils db = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
            db.updateContacts_time(msg.peer, String.valueOf(System.currentTimeMillis() / 1000));
        }
        MsgRecordUtil.processMsgFile(msg);
        if(IS_NEED_REFRESH_FOR_SEND_FAIL) {//有消息发送失败，强制刷新一次
            // The pending refresh goes out after 1 ms. The delay is then set to 700 ms for all
            // later refreshes.
            mRefreshTimeDelay = 1;
            refreshView(true, MESSAGE_SEND_FAIL_POSTION);
            IS_NEED_REFRESH_FOR_SEND_FAIL = false;
            MESSAGE_SEND_FAIL_POSTION = -1;
            mRefreshTimeDelay = 700;
        } else {
            refreshView(false, 0);//发送成功刷新
        }
    }

    @Override
    public void onFailure(MQTTChatMsg msg) {
        // Any type other than image takes video_path, so a text message also passes its video_path
        // here.
        String url = msg.type.equals("image") ? msg.img_path : msg.video_path;
        FCMQChatUti.getInstance().removeSendFail(msg.peer, url);
        if(IS_NEED_REFRESH_FOR_SEND_FAIL) {
            mRefreshTimeDelay = 1;
            refreshView(true, MESSAGE_SEND_FAIL_POSTION);
            IS_NEED_REFRESH_FOR_SEND_FAIL = false;
            MESSAGE_SEND_FAIL_POSTION = -1;
            mRefreshTimeDelay = 700;
        } else {
            refreshView(false, 0);//发送失败刷新
        }
    }
}
