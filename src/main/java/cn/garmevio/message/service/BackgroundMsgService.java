/*
 * Keeps a background MQTT connection open and turns incoming chat messages into system
 * notifications, but only when ProcessUtils reports the app's own package as not running. onCreate
 * connects using the stored MQTT token and registers receiveListener on the shared MQTTChat
 * instance. Live and offline messages both pass through showNotification, which filters them by
 * type and hands them to the friend, normal-message or video notification builders. Friend and
 * normal notifications skip any msg_id that already has a receipt record. A video invitation first
 * fetches unread video-related messages through FCIMBiz and shows its notification from the
 * callback; a timer clears that notification about a minute later. All three builders reuse the
 * single mBuilder, so each call overwrites the fields the previous one set.
 */
package cn.garmevio.message.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.ReceiptMsgRecord;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.ProcessUtils;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BackgroundMsgService extends Service {
    private static final String TAG = BackgroundMsgService.class.getSimpleName();
    /**
     * One id per notification category, so each notify replaces the previous notification of its
     * kind; the same ids serve as PendingIntent request codes, keeping each category's content
     * intent separate.
     */
    public static final int MQTT_NOTIFICATION_FRIEND = 1006;//好友通知
    public static final int MQTT_NOTIFICATION_ID = 1007;//普通消息通知
    public static final int MQTT_NOTIFICATION_VIDEO_ID = 1008;//视频通知
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Notification.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Set by showNotification for a request_to_video message and read later by
     * mRequestAndCancelCB, so a newer invitation overwrites an older one before its callback
     * arrives.
     */
    private MQTTChatMsg Sysmsg;// 接受到的需要通知的msg
    private Timer mTimer;
    /**
     * Zero means no video notification has been shown since creation; the timer skips its check
     * until showVideoMsgNotification sets it.
     */
    private long mLastShowVideoTime;
    private String mAppModel;
    private FCMQChatUti fc;
    private MQTTChat mMqttChat;
    private Context mContext;
    private String mUserSysInfoPath;//视频系统相关消息表
    /**
     * Only ever grows; each new normal notification appends its current value to
     * mNormalNotifyList.
     */
    private int mCurrentNormalMsgNotifyCount = 0;
    private ArrayList<Integer> mNormalNotifyList = new ArrayList<>();//消息通知列表
    /**
     * Holds every non-duplicate normal message received since the service was created; its size is
     * the count shown in the notification text.
     */
    private ArrayList<MQTTChatMsg> mNormalMsgs = new ArrayList<>();
    /**
     * Running total of friend notifications shown, reset only in onDestroy.
     */
    private AtomicInteger mFriendNotificationCount = new AtomicInteger(0);

    public BackgroundMsgService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //定义onCreate方法，这个方法只会在服务第一次创建时调用
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("mhd", "onCreate");
        // Must be assigned before connectToServer, which returns without connecting while mContext
        // is null.
        mContext = getApplicationContext();
        connectToServer();

        fc = FCMQChatUti.getInstance();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        if (mNormalNotifyList != null && mNormalNotifyList.size() > 0) {
            for (int notification : mNormalNotifyList) {
                mNotificationManager.cancel(notification);
            }
            mNormalNotifyList.clear();
        }
        if (mNormalMsgs != null) {
            mNormalMsgs.clear();
        }
        // 视频邀请通知显示超过一分钟后自动取消
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mLastShowVideoTime != 0) {
                    if (System.currentTimeMillis() - mLastShowVideoTime > 60 * 1000) {
                        if (mNotificationManager != null) {
                            mNotificationManager.cancel(MQTT_NOTIFICATION_VIDEO_ID);
                        }
                    }
                } else {
                    return;
                }
            }
        }, 3000, 5000);
    }

    private void connectToServer() {
        // Only a disconnected old client is closed; a still-connected instance is left open before
        // the shared instance is fetched again below.
        if (this.mMqttChat != null && !this.mMqttChat.isConnected()) {
            this.mMqttChat.closeMqtt();
            PLog.out("mhd", "close old background mqtt connect");
        }
        // The tag and system managers are initialised with their store names before any
        // GetTagValue call reads from them.
        FCTagMgr.Init("user_info_config_sp");
        FCSystemMgr.Init("system_info_config_sp_name");
        FCMQChatUti.getInstance().initApiConfig(this);
        if (mContext != null) {
            // Prefers the token already held in the static Constant and falls back to the
            // persisted MQTT_TOKEN tag, which RequestIMTokenService writes.
            if (StrUtils.isEmpty(Constant.mqttAuth)) {
                Constant.mqttAuth = FCTagMgr.GetTagValue(mContext, FCTags.MQTT_TOKEN);
            }
            if (!StrUtils.isEmpty(Constant.mqttAuth)) {
                try {
                    // The token is a JSON string whose "identify" field becomes Constant.myId;
                    // malformed JSON or a missing field returns here without connecting.
                    JSONObject jsonObj = new JSONObject(Constant.mqttAuth);
                    Constant.myId = jsonObj.getString("identify");
                } catch (Exception e) {
                    PLog.out("mhd", "mqtt token  is null");
                    return;
                }
                // Per-user directory under the sdcard path; the send-record database path is set
                // before connecting, so receipt checks use this user's store.
                String sdcardPath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + Constant.myId;
                String msgRecordPath = sdcardPath + File.separator + "SendRecord";
                MsgRecordUtil.setSendMsgDbPath(msgRecordPath);
                this.mMqttChat = MQTTChat.getInstance();
                // The listener is added to the shared MQTTChat instance; onDestroy removes it
                // again.
                this.mMqttChat.addBackgroundMsgReceiveListener(receiveListener);
                boolean isConnectOk = this.mMqttChat.connectServerReveiceBgMsg(this.getApplicationContext(), Constant.myId, 60);
                PLog.out("mhd", "background mqtt connect:  " + isConnectOk);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer and removing the listener keep the destroyed service from cancelling
        // notifications or receiving messages.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mMqttChat != null) {
            mMqttChat.removeBackgroundMsgReceiveListener(receiveListener);
        }
        this.mFriendNotificationCount.set(0);
        super.onDestroy();
    }

    /**
     * Reads the user id and access token from the tags and asks the server only for
     * REQUEST_TO_VIDEO and CANCEL_REQUEST_VIDEO messages, joined with a comma. The reply goes to
     * mRequestAndCancelCB; if either value is empty, no request is sent.
     */
    public void getVideoUnReadMsg() {
        String mUser_id;
        String mAccess_token;
        mUser_id = FCTagMgr.GetTagValue(this, FCTags.USER_ID);
        mAccess_token = FCTagMgr.GetTagValue(this, FCTags.ACCESS_TOKEN);
        String dbPath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id;
        // Assigned before the request so that the callback merges its results into this user's
        // SysInfos store.
        mUserSysInfoPath = dbPath + File.separator + "SysInfos";
        if (!StrUtils.isEmpty(mUser_id) && !StrUtils.isEmpty(mAccess_token)) {
            String msg_type = SysIMDb.REQUEST_TO_VIDEO + "," + SysIMDb.CANCEL_REQUEST_VIDEO;
            Log.w("name", "开始发送请求视频相关未读消息");
            FCIMBiz.getUnReadMsg(this, mUser_id, mAccess_token, msg_type, mHandler, mRequestAndCancelCB);
        }
    }

    /**
     * Code 0 with a non-zero msg_num and a list merges the list into mUserSysInfoPath when
     * MainActivity.main exists, and shows the video notification even when it does not. A zero
     * msg_num shows nothing. Code 205 sends the logout broadcast. Null info and any other code are
     * ignored.
     */
    private RequestCallback<FCSysIMInfoList> mRequestAndCancelCB = new RequestCallback<FCSysIMInfoList>() {
        @Override
        public void callback(final FCSysIMInfoList info) {
            if (info != null) {
                switch (info.mCode) {
                    case 0:
                        if (info.msg_num != 0 && info.infoList != null) {
                            if (MainActivity.main != null) {
                                FCMQChatUti.getInstance().addOrUpdateForAllList(MainActivity.main, info.infoList, mUserSysInfoPath);
                            }
                            Log.w("name", "视频相关未读消息更新完成");
                            showVideoMsgNotification(Sysmsg);
                        }
                        break;
                    case 205:
                        if (mContext != null) {
                            MsgUtils.sendLogOutBroadCast(mContext);
                        }
                        break;
                }
            }
        }
    };


    private MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        // 接收到消息的回调
        @Override
        public void onReceivedMsg(MQTTChatMsg msg) {
            Log.d("msg", "onReceivedMsg");
            Log.d("msg", "msg msg_id: " + msg.msg_id);
            // Each live message goes through the same filtering as offline ones.
            showNotification(msg);

        }// end onReceivedMsg

        // 收到文件
        @Override
        public void onReceivingMsgFile(MQTTChatMsg msg) {

        }

        // 接收到离线消息
        @Override
        public void onReceivedHistoryMsg(MQTTChatMsg[] msgList) {
            // Every message in the offline batch is handled one by one; for friend and normal
            // messages, receipt checks stop a message already seen live from being notified twice.
            for (MQTTChatMsg msg : msgList) {
                Log.d("msg", "onReceivedHistoryMsg");
                Log.d("msg", "msg msg_id: " + msg.msg_id);
                showNotification(msg);
            }
        }

        @Override
        public void onReceiveMsgFileTimeOut(MQTTChatMsg msg) {
        }

        @Override
        public void onReceiveMsgFileFail(MQTTChatMsg msg) {
        }

    };

    private void showNotification(MQTTChatMsg msg) {
        // Messages with empty andr_content are dropped, and so is everything while the app process
        // is running, since the app then handles messages itself.
        if (msg != null && !StrUtils.isEmpty(msg.andr_content)) {
            //isProcessRunning APP是否在运行
            if (!ProcessUtils.isProcessRunning(mContext, mContext.getPackageName())) {
                // Rejects the plain chat and sysmsg types; of the rest, only "android_notify"
                // passes the next check.
                if (!StrUtils.isEmpty(msg.type) && (!msg.type.equals("text")) && (!msg.type.equals("image")) && (!msg.type.equals("sound")) && (!msg.type.equals("file")) && (!msg.type.equals("sysmsg"))) {
                    if (!StrUtils.isEmpty(msg.type)) {
                        if (msg.type.equals("android_notify")) {
                            if (!StrUtils.isEmpty(msg.andr_type)) {
                                // text, image and video payloads share the combined normal-message
                                // notification.
                                if (msg.andr_type.equals("text") || msg.andr_type.equals("image") || msg.andr_type.equals("video")) {
                                    showNormalMsgNotification(msg);
                                } else if (msg.andr_type.equals("sysmsg")) {
                                    if (!StrUtils.isEmpty(msg.andr_addon) && msg.andr_addon.equals("request_to_video")) {
                                        // An invitation is not shown directly: the unread video
                                        // messages are fetched first and the notification is
                                        // posted from the callback.
                                        Sysmsg = msg;
                                        getVideoUnReadMsg();
                                    } else if (!StrUtils.isEmpty(msg.andr_addon) && msg.andr_addon.equals("cancel_request_video")) {
                                        Log.d("mhd", "cancel_request_to_video");
                                        // Broadcasts the cancel action with the sender's user_id
                                        // and posts no notification.
                                        Intent intent = new Intent(SysIMDb.CANCEL_REQUEST_VIDEO);
                                        intent.putExtra("user_id", msg.userId);
                                        sendBroadcast(intent);
                                    } else if (!StrUtils.isEmpty(msg.andr_content)) {
                                        // Only this exact content string produces a friend
                                        // notification; any other sysmsg content, and any
                                        // andr_type not handled above, is dropped without notice.
                                        if (msg.andr_content.equals("你有一个新朋友")) {
                                            showFriendNotification(msg);//新朋友通知
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 对离线好友通知进行通知提示;
     *
     * @param msg
     */
    private void showFriendNotification(MQTTChatMsg msg) {
        // A msg_id that already has a receipt record is treated as a duplicate and skipped;
        // otherwise a receipt marked "offline" is stored before notifying.
        boolean mIsMsgReceipted = MsgRecordUtil.isMsgReceipted(null, msg.msg_id);
        if (mIsMsgReceipted) {
            Log.w("msg", "后台service 收到重复的消息");
        } else {
            ReceiptMsgRecord record = new ReceiptMsgRecord();
            record.msg_id = msg.msg_id;
            record.msg_from_who_str = "offline";
            // The receipt time is stored in seconds, not milliseconds.
            long curTime = System.currentTimeMillis() / 1000;
            record.msg_receipt_time_add = curTime;
            MsgRecordUtil.addReceipt(record);

            // Counts since service creation, so a third new friend request shows "你有3条好友通知".
            String tickerText = "你有" + mFriendNotificationCount.incrementAndGet() + "条好友通知";
            Intent intent = new Intent(this, MainActivity.class);
            // The openWhichPage extra tells MainActivity which page to open.
            intent.putExtra("openWhichPage", "friend");
            mBuilder.setContentTitle("简讯").setContentText(tickerText)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(PendingIntent.getActivity(this, MQTT_NOTIFICATION_FRIEND, intent, Intent.FLAG_ACTIVITY_NEW_TASK))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            Notification mNotification;
            // build() is used above API 16; older versions fall back to getNotification().
            if (android.os.Build.VERSION.SDK_INT > 16) {
                mNotification = mBuilder.build();
            } else {
                mNotification = mBuilder.getNotification();
            }
            // Plain assignment replaces the DEFAULT_VIBRATE set on the builder, so the posted
            // notification uses sound and lights.
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // The fixed id replaces the earlier friend notification instead of stacking a new one.
            mNotificationManager.notify(MQTT_NOTIFICATION_FRIEND, mNotification);
        }
    }

    /**
     * 对离线普通消息进行通知提示
     *
     * @param msg
     */
    private void showNormalMsgNotification(MQTTChatMsg msg) {
        // Same duplicate check and "offline" receipt as for friend notifications.
        boolean mIsMsgReceipted = MsgRecordUtil.isMsgReceipted(null, msg.msg_id);
        if (mIsMsgReceipted) {
            Log.w("msg", "后台service 收到重复的消息");
        } else {
            ReceiptMsgRecord record = new ReceiptMsgRecord();
            record.msg_id = msg.msg_id;
            record.msg_from_who_str = "offline";
            long curTime = System.currentTimeMillis() / 1000;
            record.msg_receipt_time_add = curTime;
            MsgRecordUtil.addReceipt(record);

            mNormalMsgs.add(msg);
            int userUnreadCount = mNormalMsgs.size();
            //所有消息人的id列表
            ArrayList<String> userIds = new ArrayList<>();
            // Distinct senders are counted by a linear contains check over all stored messages,
            // which costs quadratic time in the list size.
            for (MQTTChatMsg msg01 : mNormalMsgs) {
                userIds.add(msg01.userId);
            }
            //去重后的id列表
            ArrayList<String> userIdsWithoutRepeat = new ArrayList<>();
            for (String id : userIds) {
                if (!userIdsWithoutRepeat.contains(id)) {
                    userIdsWithoutRepeat.add(id);
                }
            }
            int userCount = userIdsWithoutRepeat.size();
            String contentStr;
            String tickerText;
            // With one sender, the exact total is shown uncapped; with several, it is capped. For
            // example, 120 messages from one sender give "你收到了120条新消息", while from two senders
            // they give "你收到了99+条新消息" with the ticker "你收到99+条新消息".
            if (userCount == 1) {
                contentStr = "你收到了" + mNormalMsgs.size() + "条新消息";
                tickerText = contentStr;
            } else {
                String userUnreadStr;
                if (userUnreadCount > 99) {
                    userUnreadStr = "99+";
                } else {
                    userUnreadStr = userUnreadCount + "";
                }
                contentStr = "你收到了" + userUnreadStr + "条新消息";
                tickerText = "你收到" + userUnreadStr + "条新消息";
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("openWhichPage", "msg");
            mBuilder.setContentTitle("简讯").setContentText(contentStr)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(PendingIntent.getActivity(this, MQTT_NOTIFICATION_ID, intent, Intent.FLAG_ACTIVITY_NEW_TASK))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

            // Records the running notification count in mNormalNotifyList.
            mCurrentNormalMsgNotifyCount += 1;
            mNormalNotifyList.add(mCurrentNormalMsgNotifyCount);

            Notification mNotification;
            if (android.os.Build.VERSION.SDK_INT > 16) {
                mNotification = mBuilder.build();
            } else {
                mNotification = mBuilder.getNotification();
            }
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // The fixed id replaces the earlier normal-message notification, so only the latest
            // total is visible.
            mNotificationManager.notify(MQTT_NOTIFICATION_ID, mNotification);
        }
    }

    private void showVideoMsgNotification(MQTTChatMsg msg) {
        String contentStr;
        String tickerText;
        // The text is fixed and does not depend on the message.
        contentStr = "向你发出视频邀请";
        tickerText = contentStr;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("openWhichPage", "video");
        mBuilder.setContentTitle("FaceChat").setContentText(contentStr)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(PendingIntent.getActivity(this, MQTT_NOTIFICATION_VIDEO_ID, intent, Intent.FLAG_ACTIVITY_NEW_TASK))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        Notification mNotification;
        if (android.os.Build.VERSION.SDK_INT > 16) {
            mNotification = mBuilder.build();
        } else {
            mNotification = mBuilder.getNotification();
        }
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotificationManager.notify(MQTT_NOTIFICATION_VIDEO_ID, mNotification);
        // Stamped after posting; the timer uses it to cancel this notification once more than 60 s
        // have passed.
        mLastShowVideoTime = System.currentTimeMillis();
    }
}
