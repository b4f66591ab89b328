/*
 * Front end for chat messaging over MQTT, kept as one shared instance. init stores the context and
 * reads the stored MQTT token into Constant. It then builds per-user database paths under the SD
 * card and logs in, off the main thread; readyToLogin re-registers the receive, connect and
 * send-callback listeners before it connects. After a successful connect, startRunningMsg starts
 * three worker threads that share mMsgQueue and mUsrIdQueue. The saveMsgInCacheTb overloads write
 * outgoing messages to the chat database and the cache-record database, report them to the send
 * callback and unpark the put thread so it picks them up. Other members wrap the user, system-info
 * and chat databases, receipt and official messages, and notification sounds; the path-based ones
 * need init to have found a token first.
 */
package cn.garmevio.message.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.adapter.MsgListRecycleAdapter;
import cn.garmevio.message.customView.ClickSendFailFile;
import cn.garmevio.message.receiver.GetInfoRunnable;
import cn.garmevio.message.receiver.MqttMsgConnectListener;
import cn.garmevio.message.receiver.MqttMsgReceiverListener;
import cn.garmevio.message.receiver.MqttMsgSendCallback;
import cn.garmevio.message.receiver.PutMsgRunnable;
import cn.garmevio.message.receiver.SendMsgRunnable;
import cn.garmevio.message.service.BackgroundMsgService;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.swipe.SwipeMenuRecyclerView;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.MsgCacheRecordDb;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.mqtt.UserInfoDb;
import cn.garmevio.msglib.mqtt.entity.BaseInfo;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MQTTChatUser;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.mqtt.entity.SendFileRecord;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.ImageUtils;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.ProcessUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.utils.BeepAndVibratesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one instance and the constructor is private, so every caller shares the
 * same listeners, queues, worker threads and database paths kept in the fields below.
 */
public class FCMQChatUti {

    /**
     * Created lazily by getInstance and never cleared, so state such as mIsInitMsg and the worker
     * threads lasts as long as the process.
     */
    private static FCMQChatUti s_instance;
    /**
     * Set only by the first init call that passes a non-null context; later contexts are ignored.
     * The background-service methods fall back to MainActivity.main while this is still null.
     */
    private Context mContext = null;
    //mqtt聊天功能
    private MQTTChat mMqttChat = null;
    //消息记录及一个会话列表的最后一条聊天记录目录
    private String mDbDir = null;
    //判断是否已登录MQTT服务器
    public boolean mIsConnected = false;
    /**
     * Friend-info database path, derived in initMqttChat as <mDbDir>/FriendInfos. It stays null
     * until a token with an identify value is found, and every UserInfoDb wrapper below passes it
     * on unchanged.
     */
    private String mUsrDbPath = null;
    /**
     * System-info database path (<mDbDir>/SysInfos). addOrUpdateForAllList uses its sysInfoPath
     * argument only while this is empty.
     */
    private String mSysInfoPath = null;
    /**
     * Receives incoming messages and owns the list view, adapter and entity list. Several UI
     * methods below delegate to it, and GetInfoRunnable is given it for stranger lookups.
     */
    private MqttMsgReceiverListener mMqttMsgReceiver = new MqttMsgReceiverListener();
    /**
     * Send-progress callback. Each queued message is reported to it through onStartSend, and
     * SendMsgRunnable and MQTTChat report results back to it. It also forwards list refreshes to
     * mRefreshViewListener.
     */
    private MqttMsgSendCallback mMqttMsgCallback = new MqttMsgSendCallback();
    /**
     * Connection-state listener that drives the network or conflict tip views set through
     * setTipViewElement.
     */
    private MqttMsgConnectListener mMqttMsgConnectListener = new MqttMsgConnectListener();
    //放入待发消息的队列
    private BlockingQueue<MsgCacheEntity> mMsgQueue = new ArrayBlockingQueue<>(1);
    //判断是否初始化了放入消息线程和发送消息线程
    private boolean mIsInitMsg = false;
    /**
     * Put and send runnables share mMsgQueue. The put thread is unparked after cache records are
     * written, so it can move them into the queue for the send thread.
     */
    private PutMsgRunnable mPutMsgRunnable;
    private SendMsgRunnable mSendMsgRunnable;
    /**
     * These threads are created and started only in startRunningMsg, and interrupted and set to
     * null in endRunningMsg. reSendPreviousFailMsg checks them for null to tell whether sending is
     * running.
     */
    private Thread mPutThread;
    private Thread mSendThread;
    //点击发送失败的文件
    private List<ClickSendFailFile> mClickSendFile = new ArrayList<>();
    /**
     * Path of the send-record database (<mDbDir>/SendRecord). It is handed to MsgRecordUtil, which
     * stores the per-peer SendFileRecord rows made by setUUIDBeforSend.
     */
    private String mSendFileRecordPath;
    //存储陌生人ID的队列
    private BlockingQueue<String> mUsrIdQueue = new ArrayBlockingQueue<String>(100);
    /**
     * Consumes stranger user IDs; putStrangerId feeds it only while it exists.
     */
    private GetInfoRunnable mGetInfoRunnable;
    private Thread mGetInfoThread;
    /**
     * Re-read from the tags on every init call and sent as environment_nick_name in the login
     * BaseInfo.
     */
    private String mLogUsrNickName;
    /**
     * Read only when mContext is first set, then sent as user_settings_white_list at login.
     * setWhiteList pushes later changes straight to MQTTChat.
     */
    private String mWhilte_list;

    //实现获取到的消息立即刷新
    private MqttMsgSendCallback.IOnNeedRefreshView mRefreshViewListener = new MqttMsgSendCallback.IOnNeedRefreshView() {
        // Registered with mMqttMsgCallback in setMsgViewElement. A send-state change then rebuilds
        // the message list without scrolling, because isScroll is passed as false.
        @Override
        public void onRefreshView(boolean isSelected, int position) {
            refreshMsgListView(isSelected, position,false);
        }
    };

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private FCMQChatUti() {}

    //初始化，一定要先调用此方法
    public void init(Context context,boolean init) {
        // Keeps the first non-null context for the whole life of the singleton; the white list is
        // read from that same context.
        if (mContext == null) {
            mContext = context;
            mWhilte_list = FCTagMgr.GetTagValue(mContext, FCTags.WHITE_LIST);
        }
        // The nickname is refreshed on every call, so a changed nickname is used by the next
        // login.
        if(mContext != null){
            mLogUsrNickName = FCTagMgr.GetTagValue(mContext,FCTags.NICKNAME);
        }
        // init true forces a fresh MQTT setup and login. With false, the setup runs only while the
        // last connect attempt has not succeeded.
        if(init){
            initMqttChat();
        }else{
            if(!mIsConnected){
                initMqttChat();
            }
        }
    }

    //取得当前类的实例
    public static synchronized FCMQChatUti getInstance() {
        // Creates the instance on the first call. Every return path hands back the same object
        // afterwards.
        if (s_instance == null) {
            synchronized (FCMQChatUti.class) {
                if (s_instance == null) {
                    s_instance = new FCMQChatUti();
                    return s_instance;
                }
                return s_instance;
            }
        }
        return s_instance;
    }


    /**
     * Reads the identify value from the JSON token into Constant.myId and derives the paths from
     * it. Example: token {"identify":"42"} gives mDbDir <sdcard>/JianXun/user/42, so the friend
     * database is <sdcard>/JianXun/user/42/FriendInfos. If the JSON fails to parse, myId keeps its
     * earlier value and the paths are still built from it.
     */
    private void initMqttChat() {
        // The token is taken from the tags only when Constant.mqttAuth is empty.
        // quitMqttAndLogOutServer empties it, so the next init reads it again.
        if (Constant.mqttAuth.equals("")) {
            Constant.mqttAuth = FCTagMgr.GetTagValue(mContext, FCTags.MQTT_TOKEN);
        }
        // With no token, no paths are set and no login is attempted. The background service is
        // still stopped below.
        if (!StrUtils.isEmpty(Constant.mqttAuth)) {
            try {
                JSONObject jsonObject = new JSONObject(Constant.mqttAuth);
                Constant.myId = jsonObject.getString("identify");
                Log.w("haha", "myId is: " + Constant.myId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDbDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + Constant.myId;
            mMqttChat = MQTTChat.getInstance();
            mUsrDbPath = mDbDir + File.separator + "FriendInfos";
            mSysInfoPath = mDbDir + File.separator + "SysInfos";
            mSendFileRecordPath = mDbDir + File.separator + "SendRecord";
            // The record path is handed to MsgRecordUtil before deleteMsg2MonAgo and before any
            // login, so send records from this session go to this user's directory.
            MsgRecordUtil.setSendMsgDbPath(mSendFileRecordPath);
            MsgRecordUtil.deleteMsg2MonAgo();
            prepareToLoginServer();
        }
        // Runs whether or not a token was found, so the background message service stops as soon
        // as chat is set up in the foreground.
        destroyBackgroundMsgService();
    }

    /**
     * Falls back to MainActivity.main when no context has been stored yet, and does nothing if
     * neither exists. The fallback also becomes mContext from then on.
     */
    public void destroyBackgroundMsgService() {
        if (mContext == null) {
            if (MainActivity.main == null) {
                return;
            }
            mContext = MainActivity.main;
        }
        // stopService is called only when ProcessUtils reports the service as running.
        if (ProcessUtils.isServiceRunning(mContext, BackgroundMsgService.class.getCanonicalName())) {
            Intent intent = new Intent(mContext, BackgroundMsgService.class);
            mContext.stopService(intent);
        }
    }

    /**
     * Uses the same context fallback as destroyBackgroundMsgService, but starts the service
     * without checking whether it already runs.
     */
    public void startBackgroundMsgService() {
        if (mContext == null) {
            if (MainActivity.main == null) {
                return;
            }
            mContext = MainActivity.main;
        }
        Intent intent = new Intent(mContext, BackgroundMsgService.class);
        mContext.startService(intent);
    }

    //结束MQTT服务
    public void quitMqttAndLogOutServer() {
        // Logs out only when an identity is set and MQTTChat reports a live connection. On the
        // main thread the logout is posted to the message thread pool; elsewhere it runs inline.
        // Both paths clear Constant.myId and Constant.mqttAuth afterwards, so the next init reads
        // the token again.
        boolean status = getMqttChat().isConnected();
        Log.w("mqtt","Connect status is: " + status);
        if (Constant.myId != null && status) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Log.w("mqtt","in main thread: ");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getMqttChat().logout(Constant.myId);
                        Constant.myId = "";
                        Constant.mqttAuth = "";
                    }
                };
                ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
            } else {
                //登出MQTT服务器
                getMqttChat().logout(Constant.myId);
                Constant.myId = "";
                Constant.mqttAuth = "";
            }
        }
    }

    //mqtt服务登陆及准备回调接口
    public void prepareToLoginServer() {
        // readyToLogin connects to the server, so it is moved to the message thread pool when
        // called on the main thread; other threads run it directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Runnable loginRunnable = new Runnable() {
                @Override
                public void run() {
                    readyToLogin();
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMsgThPool(loginRunnable);
        } else {
            readyToLogin();
        }
    }

    //设置消息listView
    public void setMsgViewElement(Context context, SwipeMenuRecyclerView
            listView, MsgListPageSite pageSite, SwipeRefreshLayout refreshLayout) {
        // Gives the receiver the list, page and refresh views, and ties the send callback to the
        // same context. It also registers mRefreshViewListener, so send results refresh this list.
        mMqttMsgReceiver.setNecessaryElement(context, listView, pageSite, refreshLayout);
        mMqttMsgCallback.setContext(context);
        mMqttMsgCallback.registerRefreshViewListener(mRefreshViewListener);
    }

    //注册消息列表为空的监听器
    public void registerMsgEmptyAnimListener(MqttMsgReceiverListener.IOnMsgListEmptyListener emptyListener){
        // The receiver calls this listener when the message list becomes empty;
        // unRegisterMsgEmptyAnimListener removes it.
        mMqttMsgReceiver.registerEmptyMsgListener(emptyListener);
    }

    //注销消息列表为空的监听器
    public void unRegisterMsgEmptyAnimListener(){
        mMqttMsgReceiver.unregisterEmptyMsgListener();
    }

    //设置网络问题或服务冲突问题的提示信息的TextView
    public void setTipViewElement(Context context, LinearLayout tipAnim, TextView tipText) {
        // Hands the tip layout and text to the connection listener, which updates them on network
        // or conflict events.
        mMqttMsgConnectListener.setNecessaryElement(context, tipAnim, tipText);
    }

    public void setTipViewElement(Context context){
        // Variant that gives the connection listener only a context, without tip views.
        mMqttMsgConnectListener.setNecessaryElement(context);
    }

    //退出应用程序前，清除实现监听接口的变量
    public void clearAllViewState() {
        // Drops the view references held by the receiver and the connection listener, and
        // unregisters the refresh listener from the send callback.
        mMqttMsgReceiver.resetViewState();
        mMqttMsgCallback.unregisterRefreshViewListener();
        mMqttMsgConnectListener.resetViewState();
    }

    //通知界面数据改变
    public void notifyDataChange() {
        // Skipped when the receiver has no adapter.
        if (mMqttMsgReceiver.getAdapter() != null) {
            mMqttMsgReceiver.getAdapter().notifyDataSetChanged();
        }
    }

    //消息列表刷新，别人向我发消息，或者消息发送与发送成功后刷新界面
    public void refreshMsgListView(boolean hasRes, int position,boolean isScroll) {
        // Delegates to the receiver, which rebuilds the list. hasRes and position are the values
        // the refresh listener gets from the send callback.
        mMqttMsgReceiver.initMsgList(hasRes, position,isScroll);
    }

    //初始化消息聊天列表信息
    public List<CommonEntity> getMsgListInfo() {
        // Returns the receiver's own list of entities, as the adapter shows them.
        return mMqttMsgReceiver.getCommonList();
    }

    public MsgListRecycleAdapter getMsgListAdapter() {
        return mMqttMsgReceiver.getAdapter();
    }

    //准备登录服务器
    public void readyToLogin() {
        // Each listener is removed before it is added again, so repeated logins start from the
        // same registration set. getMqttChat also makes sure mMqttChat exists before connectServer
        // uses the field directly.
        getMqttChat().removeReceiveListener(mMqttMsgReceiver);
        getMqttChat().removeConnectListener(mMqttMsgConnectListener);
        getMqttChat().removeAutoSendMsgsCallback();
        getMqttChat().addReceiveListener(mMqttMsgReceiver, null);
        getMqttChat().addConnectListener(mMqttMsgConnectListener);
        getMqttChat().setAutoSendMsgtCallback(mMqttMsgCallback);
        //链接MQTT服务器
        BaseInfo baseInfo = new BaseInfo();
        // Login identity. Constant.myId comes from the token, and the nickname and white list come
        // from init.
        baseInfo.user_id = Constant.myId;
        baseInfo.app_type = "client";
        baseInfo.device_type = "android";
        baseInfo.environment_nick_name = mLogUsrNickName;
        baseInfo.user_settings_white_list = mWhilte_list;
        // The result is kept in mIsConnected. init(false) uses it to decide whether to try again,
        // and getMQTTLoginStatus reports it.
        mIsConnected = mMqttChat.connectServer(mContext, Constant.myId, baseInfo);
        PLog.out("mhd", "connect result: " + mIsConnected);
        // Worker threads start only after a successful connect, using the user ID and access token
        // stored in the tags.
        if (mIsConnected) {
            String user_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
            startRunningMsg(user_id, access_token, mContext);
        }
    }

    //黑白名单的重新设置
    public void setWhiteList(String whiltList, String nick_name) {
        // Does nothing until an MQTTChat instance has been created by login or getMqttChat.
        if (mMqttChat != null) {
            mMqttChat.resetBaseInfo(whiltList, nick_name);
        }
    }

    //构造图片消息(从网络获取)
    public MQTTChatMsg formImgMsgFromNet(String imgUrl) {
        // Returns null for an empty URL. The URL fills both img_url and img_thumb, and extra is
        // the plain string "5000" rather than JSON.
        MQTTChatMsg msg = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            msg = new MQTTChatMsg();
            msg.sender = Constant.myId;
            msg.to = "client";
            msg.from = "client";
            msg.type = "image";
            msg.extra = "5000";
            msg.img_url = imgUrl;
            msg.img_thumb = imgUrl;
        }
        return msg;
    }

    //构造图片消息(从本地获取)
    public MQTTChatMsg formImgMsgFromLocal(String local_path) {
        // Returns null for an empty path. extra becomes JSON built from ImageUtils.getPicSize,
        // with element 0 as width and element 1 as height. Example: a 640 by 480 result gives
        // {"height":480,"overdue_at":0,"width":640}. Only img_path is set, so saveMsgInCacheTb
        // treats the message as a file still to upload.
        MQTTChatMsg msg = null;
        if (!TextUtils.isEmpty(local_path)) {
            msg = new MQTTChatMsg();
            msg.sender = Constant.myId;
            msg.to = "client";
            msg.from = "client";
            msg.type = "image";
            int[] wh = ImageUtils.getPicSize(local_path);
            JSONObject extraObj = new JSONObject();
            try {
                extraObj.put("height", wh[1]);
                extraObj.put("overdue_at", 0);
                extraObj.put("width", wh[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            msg.extra = extraObj.toString();
            msg.img_path = local_path;
        }

        return msg;
    }

    //构造视频消息
    public MQTTChatMsg formVideoMsg(String videoUrl) {
        // Returns null for an empty argument. The argument goes into video_path rather than
        // video_url, so saveMsgInCacheTb treats it as a local file to upload; extra is
        // {"overdue_at":0}.
        MQTTChatMsg msg = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            msg = new MQTTChatMsg();
            msg.sender = Constant.myId;
            msg.to = "client";
            msg.from = "client";
            msg.type = "video";
            JSONObject extraObj = new JSONObject();
            try {
                extraObj.put("overdue_at", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.extra = extraObj.toString();
            msg.video_path = videoUrl;
        }
        return msg;
    }

    public boolean getMQTTLoginStatus() {
        return mIsConnected;
    }

    /**
     * Runs on the message thread pool, so mIsConnected turns false only after the task runs, not
     * when this method returns.
     */
    public void closeMqtt() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mMqttChat != null) {
                    mMqttChat.closeMqtt();
                }
                mIsConnected = false;
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    /**
     * Lazily fetches the MQTTChat instance. It is used where mMqttChat may not have been set yet,
     * such as logout or readyToLogin.
     */
    public MQTTChat getMqttChat() {
        if (mMqttChat == null) {
            mMqttChat = MQTTChat.getInstance();
        }
        return mMqttChat;
    }

    //重新初始化MQTT连接
    public void initMqttFromNotification(Context context,boolean isFresh) {
       // Same as init(context, isFresh); isFresh true forces a new setup and login.
       init(context,isFresh);
    }

    /**
     * Both overloads only forward to the matching saveMsgInCacheTb, which queues the work on the
     * message thread pool.
     */
    public void sendMsgToClients(boolean isNewMsg, final MQTTChatMsg msg, String[] clients) {
        saveMsgInCacheTb(isNewMsg, msg, clients);
    }

    public void sendMsgToClients(boolean isNewMsg, final MQTTChatMsg msg, List<MsgCacheEntity.PeerPair> data) {
        saveMsgInCacheTb(isNewMsg, msg, data);
    }

    /**
     * The database directories are set on every call. The worker threads are created only once
     * until endRunningMsg clears mIsInitMsg, and only when an MQTT token is stored. Put and send
     * runnables share mMsgQueue as producer and consumer. GetInfoRunnable is built with mContext
     * rather than the context argument.
     */
    public void startRunningMsg(String user_id, String access_token, Context context) {
        MsgRecordUtil.setDbDir(user_id);
        String logUsrDbPath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + user_id;
        MsgCacheRecordDb.setMsgsCacheDbPath(logUsrDbPath);
        String mqtt_token = FCTagMgr.GetTagValue(context, FCTags.MQTT_TOKEN);
        if (!mIsInitMsg && !StrUtils.isEmpty(mqtt_token)) {
            Constant.mqttAuth = mqtt_token;
            mPutMsgRunnable = new PutMsgRunnable(mMsgQueue);
            mSendMsgRunnable = new SendMsgRunnable(user_id, access_token, context, mMsgQueue, mMqttMsgCallback);
            mPutThread = new Thread(mPutMsgRunnable, "PutMsgThread");
            mSendThread = new Thread(mSendMsgRunnable, "SendMsgThread");
            mGetInfoRunnable = new GetInfoRunnable(mContext, mUsrIdQueue, mMqttMsgReceiver);
            mGetInfoThread = new Thread(mGetInfoRunnable, "GetStrangerInfoThread");
            mPutThread.start();
            mSendThread.start();
            mGetInfoThread.start();
            mIsInitMsg = true;
        }
    }

    /**
     * Asks each runnable to stop through exist(), then interrupts its thread, which wakes threads
     * blocked in LockSupport.park or a blocking queue wait. Clearing mIsInitMsg first lets a later
     * startRunningMsg build fresh threads. Pending cache records are then handled by
     * MsgCacheRecordDb.updateMsgWhenExist.
     */
    public void endRunningMsg() {
        mIsInitMsg = false;
        if (mPutMsgRunnable != null) {
            mPutMsgRunnable.exist();
            mPutMsgRunnable = null;
        }
        if (mSendMsgRunnable != null) {
            mSendMsgRunnable.exist();
            mSendMsgRunnable = null;
        }
        if(mGetInfoRunnable != null){
            mGetInfoRunnable.exist();
            mGetInfoRunnable = null;
        }
        if (mPutThread != null) {
            mPutThread.interrupt();
            mPutThread = null;
        }
        if (mSendThread != null) {
            mSendThread.interrupt();
            mSendThread = null;
        }
        if(mGetInfoThread != null){
            mGetInfoThread.interrupt();
            mGetInfoThread = null;
        }
        MsgCacheRecordDb.updateMsgWhenExist();
    }

    /**
     * IDs passed while the worker threads are stopped are dropped, because mGetInfoRunnable is
     * then null.
     */
    public void putStrangerId(String userId){
        if(mGetInfoRunnable != null){
            mGetInfoRunnable.putUsrId(userId);
        }
    }

    //发送多点消息
    public void saveMsgInCacheTb(final boolean isNewMsg, final MQTTChatMsg msg, final List<MsgCacheEntity.PeerPair> pairList) {
        // Returns silently when MQTT was never set up or no peers are given. The database work
        // then runs on the message thread pool, not on the caller's thread.
        if (mMqttChat == null) {
            return;
        }
        if (pairList == null || pairList.size() <= 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // setUUIDBeforSend takes plain IDs, so the peer IDs are pulled out of the pairs
                // first.
                List<String> peerIds = new ArrayList<>();
                for (MsgCacheEntity.PeerPair peerPair : pairList) {
                    peerIds.add(peerPair.getPeer_id());
                }
                //判断是否属于重新发送消息
                setUUIDBeforSend(msg, isNewMsg, peerIds.toArray(new String[peerIds.size()]));
                // True only when some local file path is set and no remote URL is set, which means
                // the file still has to be uploaded. Example: img_path set and img_url empty gives
                // true; img_path and img_url both set gives false and takes the text branch.
                boolean isHasMediaFile = false;
                if (!(StrUtils.isEmpty(msg.img_path) && StrUtils.isEmpty(msg.video_path) && StrUtils.isEmpty(msg.sound_path))) {
                    if (StrUtils.isEmpty(msg.img_url) && StrUtils.isEmpty(msg.video_url) && StrUtils.isEmpty(msg.sound_url)) {
                        isHasMediaFile = true;
                    }
                }
                if (isHasMediaFile) {
                    // Media messages are copied once, so the caller's msg keeps its own fields.
                    // The copy is reused for every peer, and its peer, userId, time and id are
                    // overwritten on each pass.
                    MQTTChatMsg caheMsg = new MQTTChatMsg();
                    caheMsg.extra = msg.extra;
                    caheMsg.time = msg.time;
                    caheMsg.expire_at = msg.expire_at;
                    caheMsg.img_path = msg.img_path;
                    caheMsg.video_path = msg.video_path;
                    caheMsg.from = msg.from;
                    caheMsg.to = msg.to;
                    caheMsg.type = msg.type;
                    caheMsg.sender = msg.sender;
                    // Queued rows get msgStatus 7 and owntype 1, the same values getCacheMsgEntity
                    // forces on the cache record.
                    caheMsg.msgStatus = 7;
                    caheMsg.owntype = 1;
                    caheMsg.UUID = msg.UUID;
                    for (MsgCacheEntity.PeerPair peerPair : pairList) {
                        caheMsg.peer = peerPair.getPeer_id();
                        caheMsg.userId = peerPair.getPeer_id();
                        // Only the friend, partner and official peer types set sender_type.
                        if (peerPair.getPeer_type().equals("friend")) {
                            caheMsg.sender_type = "friend";
                        } else if (peerPair.getPeer_type().equals("partner")) {
                            caheMsg.sender_type = "partner";
                        } else if (peerPair.getPeer_type().equals("official")) {
                            caheMsg.sender_type = "official";
                        }
                        if (isNewMsg) {
                            //避免排序时稍微滞后，相同时间
                            caheMsg.time += 1;
                            // For partner peers a sender_type key is merged into the extra JSON.
                            // An empty extra starts a new JSON object; a parse failure leaves
                            // extra as it was.
                            if (peerPair.getPeer_type().equals("partner")) {
                                JSONObject jsonObject = null;
                                try {
                                    if (!StrUtils.isEmpty(caheMsg.extra)) {
                                        jsonObject = new JSONObject(caheMsg.extra);
                                    } else {
                                        jsonObject = new JSONObject();
                                    }
                                    jsonObject.put("sender_type", "partner");
                                    caheMsg.extra = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The row ID returned for this peer's chat table becomes the message
                            // id, which getCacheMsgEntity turns into peer_msg_id.
                            caheMsg.id = MQTTChatMsgDb.add(caheMsg, mDbDir, caheMsg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(caheMsg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            // onStartSend comes after both database writes, so the UI sees a
                            // message that is already stored.
                            mMqttMsgCallback.onStartSend(caheMsg);
                        } else {
                            // A resend reuses the caller's row id, extra and sender_type and
                            // updates the existing row instead of inserting a new one.
                            caheMsg.id = msg.id;
                            caheMsg.extra = msg.extra;
                            caheMsg.sender_type = msg.sender_type;
                            MQTTChatMsgDb.update(caheMsg, mDbDir, caheMsg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(caheMsg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(caheMsg);
                        }
                    }
                } else {
                    //非视频、图片不用写入发送记录
                    for (MsgCacheEntity.PeerPair peerPair : pairList) {
                        // Non-media messages are changed in place. After the loop, the caller's
                        // msg holds the last peer's peer, userId, id and time.
                        msg.peer = peerPair.getPeer_id();
                        msg.userId = peerPair.getPeer_id();
                        msg.msgStatus = 7;
                        msg.owntype = 1;
                        if (peerPair.getPeer_type().equals("friend")) {
                            msg.sender_type = "friend";
                        } else if (peerPair.getPeer_type().equals("partner")) {
                            msg.sender_type = "partner";
                        } else if (peerPair.getPeer_type().equals("official")) {
                            msg.sender_type = "official";
                        }
                        if (isNewMsg) {
                            //避免排序时稍微滞后，相同时间
                            msg.time += 1;
                            if (peerPair.getPeer_type().equals("partner")) {
                                JSONObject jsonObject = null;
                                try {
                                    if (!StrUtils.isEmpty(msg.extra)) {
                                        jsonObject = new JSONObject(msg.extra);
                                    } else {
                                        jsonObject = new JSONObject();
                                    }
                                    jsonObject.put("sender_type", "partner");
                                    msg.extra = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each peer gets its own inserted row, and msg.id is replaced with
                            // that row's ID before the cache record is built.
                            msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(msg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(msg);
                        } else {
                            MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(msg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(msg);
                        }
                    }
                }
                // One unpark covers all peers. An unpark before the put thread parks leaves it a
                // permit, and unpark of a null thread has no effect when the workers are not
                // running.
                LockSupport.unpark(mPutThread);
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    /**
     * Same flow as the PeerPair overload, but sender_type is not set from a peer type. Text
     * messages here also keep the same time for every client, because only the media branch adds
     * one per client.
     */
    public void saveMsgInCacheTb(final boolean isNewMsg, final MQTTChatMsg msg, final String[] clients) {
        if (mMqttChat == null) {
            return;
        }
        if (clients == null || clients.length <= 0) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //判断是否属于重新发送消息
                setUUIDBeforSend(msg, isNewMsg, clients);
                boolean isHasMediaFile = false;
                if (!(StrUtils.isEmpty(msg.img_path) && StrUtils.isEmpty(msg.video_path) && StrUtils.isEmpty(msg.sound_path))) {
                    if (StrUtils.isEmpty(msg.img_url) && StrUtils.isEmpty(msg.video_url) && StrUtils.isEmpty(msg.sound_url)) {
                        isHasMediaFile = true;
                    }
                }
                if (isHasMediaFile) {
                    MQTTChatMsg caheMsg = new MQTTChatMsg();
                    caheMsg.extra = msg.extra;
                    caheMsg.time = msg.time;
                    caheMsg.expire_at = msg.expire_at;
                    caheMsg.img_path = msg.img_path;
                    caheMsg.video_path = msg.video_path;
                    caheMsg.from = msg.from;
                    caheMsg.to = msg.to;
                    caheMsg.type = msg.type;
                    caheMsg.sender = msg.sender;
                    caheMsg.msgStatus = 7;
                    caheMsg.owntype = 1;
                    caheMsg.UUID = msg.UUID;
                    // Each client reuses the one copy, as in the PeerPair overload; only peer,
                    // userId, time and id change between passes.
                    for (String clientId : clients) {
                        caheMsg.peer = clientId;
                        caheMsg.userId = clientId;
                        if (isNewMsg) {
                            //避免排序时稍微滞后，相同时间
                            caheMsg.time += 1;
                            caheMsg.id = MQTTChatMsgDb.add(caheMsg, mDbDir, caheMsg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(caheMsg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(caheMsg);

                        } else {
                            // On a resend, the caller's row id is reused and the existing row is
                            // updated.
                            caheMsg.id = msg.id;
                            MQTTChatMsgDb.update(caheMsg, mDbDir, caheMsg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(caheMsg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(caheMsg);
                        }
                    }
                } else {
                    //非视频、图片不用写入发送记录
                    for (String clientId : clients) {
                        // The caller's msg is changed in place for each client, and new messages
                        // get a fresh row ID per client.
                        msg.peer = clientId;
                        msg.userId = clientId;
                        msg.msgStatus = 7;
                        msg.owntype = 1;
                        if (isNewMsg) {
                            msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(msg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(msg);
                        } else {
                            MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                            //数据缓存到本地的数据库后，发送到缓存列表
                            MsgCacheEntity cacheMsgEntity = getCacheMsgEntity(msg);
                            MsgCacheRecordDb.add(cacheMsgEntity);
                            mMqttMsgCallback.onStartSend(msg);
                        }
                    }
                }
                //发送缓存的更改
                LockSupport.unpark(mPutThread);
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    //构造MsgCacheEntity
    private MsgCacheEntity getCacheMsgEntity(MQTTChatMsg cacheMsg) {
        // Builds the cache-table record from a stored message. peer_msg_id is the local row ID as
        // text (id 57 becomes "57"), which links the cache record back to its chat row. Status and
        // owntype are always 7 and 1, whatever the message holds.
        MsgCacheEntity cacheMsgEntity = new MsgCacheEntity();
        //为了排序与更新记录，将本地的记录ID放进去
        cacheMsgEntity.peer_msg_id = "" + cacheMsg.id;
        cacheMsgEntity.extra = cacheMsg.extra;
        cacheMsgEntity.time = cacheMsg.time;
        cacheMsgEntity.expire_at = cacheMsg.expire_at;
        cacheMsgEntity.img_path = cacheMsg.img_path;
        cacheMsgEntity.video_path = cacheMsg.video_path;
        cacheMsgEntity.from = cacheMsg.from;
        cacheMsgEntity.to = cacheMsg.to;
        cacheMsgEntity.type = cacheMsg.type;
        cacheMsgEntity.sender = cacheMsg.sender;
        cacheMsgEntity.txt_content = cacheMsg.txt_content;
        cacheMsgEntity.msgStatus = 7;
        cacheMsgEntity.owntype = 1;
        cacheMsgEntity.UUID = cacheMsg.UUID;
        cacheMsgEntity.peer = cacheMsg.peer;
        cacheMsgEntity.userId = cacheMsg.userId;
        cacheMsgEntity.sender_type = cacheMsg.sender_type;
        return cacheMsgEntity;
    }

    /**
     * Creates upload tracking only for new image or video messages whose file lies under the cache
     * .img or .video folders. Other messages keep their UUID. A null message, null clients or an
     * empty clients array returns at once.
     */
    public void setUUIDBeforSend(MQTTChatMsg msg, boolean isNewMsg, String[] clients) {
        if (msg == null || clients == null || clients.length <= 0) {
            return;
        }
        // Only image and video types are tracked; sound or text messages return here.
        if (!(msg.type.equals("image") || msg.type.equals("video"))) {
            return;
        }
        String filePath = "";
        if (msg.type.equals("image")) {
            filePath = msg.img_path;
        } else {
            filePath = msg.video_path;
        }
        if (isNewMsg && filePath != null) {
            //用来判断是不是发送的图片是从摄像头拍摄的,不是从相册中选取的
            if (filePath.contains("/JianXun/cache/.img") || filePath.contains("/JianXun/cache/.video")) {
                // A random UUID without its four dashes gives a 32-character key, shared by the
                // message and every record.
                String UUID1 = UUID.randomUUID().toString().replace("-", "");
                // Every record stores the total peer count. Example: three clients give three
                // SendFileRecord rows, each with send_peer_nums 3, is_send_success "0" and an
                // empty remote URL.
                int peer_nums = clients.length;
                List<SendFileRecord> mSendFileList = new ArrayList<>();
                msg.UUID = UUID1;
                for (String client : clients) {
                    SendFileRecord sendFileRecord = new SendFileRecord();
                    sendFileRecord.setMard_id(UUID1);
                    sendFileRecord.setSend_to(client);
                    sendFileRecord.setSend_peer_nums(peer_nums);
                    sendFileRecord.setIs_send_success("0");
                    sendFileRecord.setLocal_file_path(filePath);
                    sendFileRecord.setRomote_file_url("");
                    mSendFileList.add(sendFileRecord);
                }
                // All records are written in one call once the list is complete.
                MsgRecordUtil.addRecord(mSendFileList);
            }
        }
    }

    //发送文件列表里是否存在
    private boolean isExistInList(String to, String filePath) {
        // Linear scan that matches on both peer and file path. Entries come only from
        // addSendFailRecord, which rejects empty values.
        boolean isExist = false;
        Iterator<ClickSendFailFile> iterator = mClickSendFile.iterator();
        while (iterator.hasNext()) {
            ClickSendFailFile sendFileRecord = iterator.next();
            if (sendFileRecord.getPeer().equals(to) && sendFileRecord.getFilePath().equals(filePath)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Empty peer or path is ignored. Duplicates are not filtered here; reSendPreviousFailMsg
     * checks isExistInList first.
     */
    public void addSendFailRecord(String to, String filePath) {
        if (StrUtils.isEmpty(to) || StrUtils.isEmpty(filePath)) {
            return;
        }
        ClickSendFailFile clickSendFailFileRecord = new ClickSendFailFile();
        clickSendFailFileRecord.setPeer(to);
        clickSendFailFileRecord.setFilePath(filePath);
        mClickSendFile.add(clickSendFailFileRecord);
    }

    //消息记录删除后，更改发送文件中点击失败的状态记录
    public void clearClickSendFailRecord() {
        // Called after message records are deleted, so files that failed before can be resent
        // again.
        if (mClickSendFile != null) {
            mClickSendFile.clear();
        }
    }

    //从失败的表中删除
    public void removeSendFail(String peer, String filePath) {
        // Removes every entry matching both peer and path, through the iterator so the scan can go
        // on after a removal.
        Iterator<ClickSendFailFile> iterator = mClickSendFile.iterator();
        while (iterator.hasNext()) {
            ClickSendFailFile sendFileRecord = iterator.next();
            if (sendFileRecord.getPeer().equals(peer) && sendFileRecord.getFilePath().equals(filePath)) {
                iterator.remove();
            }
        }
    }

    /**
     * 视频，图片手动点击，重新发
     */
    public void reSendPreviousFailMsg(Context context, MQTTChatMsg msg) {
        // Manual resend of a failed image or video. Any type other than image uses video_path. A
        // peer and path pair already in mClickSendFile is ignored until removeSendFail or
        // clearClickSendFailRecord drops it. The send records for the UUID and path decide whether
        // the file must be uploaded again or can reuse an uploaded URL.
        if (msg != null) {
            String filePath = "";
            if (msg.type.equals("image")) {
                filePath = msg.img_path;
            } else {
                filePath = msg.video_path;
            }
            if (!isExistInList(msg.peer, filePath)) {
                // The pair is marked before any work, so repeated taps do nothing even if this
                // attempt ends with a toast.
                addSendFailRecord(msg.peer, filePath);
                //查询该文件的发送记录
                List<SendFileRecord> mSendFileResult = MsgRecordUtil.getSendFileResult(msg.UUID, filePath);
                // No upload records exist for this message, so the whole file has to go again. A
                // missing local file only shows a toast.
                if (mSendFileResult == null || mSendFileResult.size() <= 0) {
                    //发送失败后。文件删除，给Toast
                    boolean mIsFileExists = true;
                    File file = null;
                    file = new File(filePath);
                    if (file != null && file.exists() && file.isFile()) {
                        mIsFileExists = true;
                    } else {
                        mIsFileExists = false;
                    }
                    if (!mIsFileExists) {
                        ToastUtils.showToast(context, "消息文件不存在,请删除此消息。");
                    } else {
                        // Queued only while the worker threads run; otherwise nothing is sent,
                        // although the pair stays marked above.
                        if (mPutMsgRunnable != null && mPutThread != null) {
                            String[] clients = new String[1];
                            clients[0] = msg.userId;
                            // Treated as new, so a fresh UUID and send records are made if the
                            // file lies in the cache folders. An empty sender_type becomes friend
                            // before the row is updated and queued.
                            setUUIDBeforSend(msg, true, clients);
                            msg.msgStatus = 7;
                            if (StrUtils.isEmpty(msg.sender_type)) {
                                msg.sender_type = "friend";
                            }
                            updateMsg(msg);
                            MsgCacheEntity cacheEntity = getCacheMsgEntity(msg);
                            MsgCacheRecordDb.add(cacheEntity);
                            mMqttMsgCallback.onStartSend(msg);
                            LockSupport.unpark(mPutThread);
                        }
                    }
                } else {
                    // Records exist, so the first successful one with a remote URL is looked for,
                    // to avoid a second upload.
                    String remote_file_url = "";
                    //判断其中有一个发送成功，就取出来
                    for (SendFileRecord record : mSendFileResult) {
                        if (record.getIs_send_success().equals("1") && !StrUtils.isEmpty(record.getRomote_file_url())) {
                            remote_file_url = record.getRomote_file_url();
                            break;
                        }
                    }
                    //文件已经在网络上存储了，下次发送不再上传文件
                    boolean mIsFileExists = true;
                    File file = null;
                    file = new File(filePath);
                    if (file != null && file.exists() && file.isFile()) {
                        mIsFileExists = true;
                    } else {
                        mIsFileExists = false;
                    }
                    // When a URL is found, it fills the type's URL fields. That makes the message
                    // look already uploaded, so it goes to the cache table and queue without a
                    // file upload.
                    if (!StrUtils.isEmpty(remote_file_url)) {
                        if (msg.type.equals("image")) {
                            msg.img_url = remote_file_url;
                            msg.img_thumb = remote_file_url;
                        }
                        if (msg.type.equals("sound")) {
                            msg.sound_url = remote_file_url;
                        }
                        if (msg.type.equals("video")) {
                            msg.video_url = remote_file_url;
                        }
                        msg.msgStatus = 7;
                        if(StrUtils.isEmpty(msg.sender_type)){
                            msg.sender_type = "friend";
                        }
                        updateMsg(msg);
                        MsgCacheEntity msgCacheEntity = getCacheMsgEntity(msg);
                        MsgCacheRecordDb.add(msgCacheEntity);
                        mMqttMsgCallback.onStartSend(msg);
                        // The wake-up is skipped when the worker threads are stopped; the cache
                        // record stays stored.
                        if (mPutMsgRunnable != null && mPutThread != null) {
                            LockSupport.unpark(mPutThread);
                        }
                    } else {
                        // No uploaded copy is known. A missing local file gets a toast; otherwise
                        // the message is resent as an existing row through the PeerPair path,
                        // using its own sender_type and userId.
                        if (!mIsFileExists) {
                            ToastUtils.showToast(context, "消息文件不存在,请删除此消息");
                        } else {
                            if(StrUtils.isEmpty(msg.sender_type)){
                                msg.sender_type = "friend";
                            }
                            //在不存在的情况下，就要整条信息全部发送
                            MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
                            peerPair.setPeer_type(msg.sender_type);
                            peerPair.setPeer_id(msg.userId);
                            List<MsgCacheEntity.PeerPair> peerPairList = new ArrayList<>();
                            peerPairList.add(peerPair);
                            sendMsgToClients(false, msg, peerPairList);
                        }
                    }
                }
            }
        }
    }

    //点击发送失败的消息，重新发送
    public void sendFailMsgs(final boolean isNewMsg, final MQTTChatMsg msg, final String[] clients) {
        // Returns when MQTT was never set up. Otherwise, on the message thread pool, send records
        // are made for new media messages, and MQTTChat.saveFailMsg stores the message and reports
        // it through mMqttMsgCallback.
        if (mMqttChat == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setUUIDBeforSend(msg, isNewMsg, clients);
                mMqttChat.saveFailMsg(isNewMsg, msg, clients, mMqttMsgCallback);
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    public void sendFailMsgs(final boolean isNewMsg, final MQTTChatMsg msg, final List<MsgCacheEntity.PeerPair> pairList) {
        if (mMqttChat == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Same as the array overload, with the peer IDs taken from the pairs for
                // setUUIDBeforSend.
                List<String> peerIds = new ArrayList<>();
                for (MsgCacheEntity.PeerPair peerPair : pairList) {
                    peerIds.add(peerPair.getPeer_id());
                }
                setUUIDBeforSend(msg, isNewMsg, peerIds.toArray(new String[peerIds.size()]));
                mMqttChat.saveFailMsg(isNewMsg, msg, pairList, mMqttMsgCallback);
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    //公众号消息,发送官方消息(先走本地,再走网络请求)
    public void sendOfficialMsgs(final boolean isNewMsg, final MQTTChatMsg msg, final String[] clients, boolean isInRunnable) {
       // isInRunnable true means the caller is already off the main thread, so the network call
       // runs inline; otherwise it goes to the message thread pool.
       if(isInRunnable){
           sendOfficalMsgContent(isNewMsg,msg,clients);
       }else{
           Runnable runnable = new Runnable() {
               @Override
               public void run() {
                  sendOfficalMsgContent(isNewMsg,msg,clients);
               }
           };
           ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
       }
    }

    //写入官方消息并发送官方消息的类容
    private void sendOfficalMsgContent(final boolean isNewMsg, final MQTTChatMsg msg, final String[] clients){
        // Runs only while MainActivity.main exists, and uses only the first client. The message is
        // stored with status 2, reported as started, then sent to the robot API. A response code
        // of 0 gives status 1, readStatus 3 and readTime in milliseconds, with onSuccess; any
        // other outcome gives status 0 and onFailure.
        setUUIDBeforSend(msg, isNewMsg, clients);
        if (MainActivity.main != null) {
            String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
            msg.userId = clients[0];
            msg.peer = clients[0];
            msg.msgStatus = 2;
            msg.owntype = 1;
            // Replaces the shared mDbDir with the directory for the tagged user ID;
            // saveMsgInCacheTb also writes under this field.
            mDbDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + user_id;
            if(isNewMsg){
                msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
            }else{
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
            }
            mMqttMsgCallback.onStartSend(msg);
            FCBizConfig bizConfig = FCBizConfig.getInstance();
            FCBaseRespInfo info = FCIMBiz.chatWithRobot(MainActivity.main, user_id, access_token, bizConfig.getChatWithRobotApi(),
                    bizConfig.getApiVer(), bizConfig.getAppName(), msg.reply_official_msg_type, "");
            if (info != null && info.mCode == 0) {
                msg.msgStatus = 1;
                msg.readStatus = 3;
                msg.readTime = System.currentTimeMillis();
                msg.owntype = 1;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                mMqttMsgCallback.onSuccess(msg);
            } else {
                msg.msgStatus = 0;
                msg.owntype = 1;
                MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                mMqttMsgCallback.onFailure(msg);
            }
        }
    }

    //保存官方消息
    public void saveFailOfficialMsg(final boolean isNewMsg, final MQTTChatMsg msg, final String[] clients) {
        // Stores an official message as failed (status 0) under the first client on the message
        // thread pool, without any network call, and reports onFailure.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setUUIDBeforSend(msg, isNewMsg, clients);
                String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
                msg.userId = clients[0];
                msg.peer = clients[0];
                msg.msgStatus = 0;
                msg.owntype = 1;
                mDbDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + user_id;
                if(isNewMsg){
                    msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
                }else{
                    MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
                }
                mMqttMsgCallback.onFailure(msg);
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
    }

    //发送回执
    public void sendReceiptMsg(MQTTChatMsg msg, String receiptType) {
        //墨迹回执消息
        final MQTTChatMsg cacheMsg = new MQTTChatMsg();
        // Receipt time is in whole seconds. Example: 5250 ms gives 5.
        long time = System.currentTimeMillis() / 1000;
        cacheMsg.time = time;
        // Peer and sender are swapped, so the receipt goes back to whoever sent the original
        // message.
        cacheMsg.peer = msg.sender;
        cacheMsg.sender = msg.peer;
        cacheMsg.to = "client";
        // msg_id must be numeric; Long.parseLong throws NumberFormatException otherwise.
        cacheMsg.rec_msg_id = Long.parseLong(msg.msg_id);
        cacheMsg.userId = cacheMsg.peer;
        JSONObject obj = new JSONObject();
        try {
            obj.put("receipt_type", receiptType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cacheMsg.extra = obj.toString();
        cacheMsg.from = "client";
        cacheMsg.type = "receipt";
        // On the main thread the send is posted to the message thread pool; other threads send
        // directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getInstance().getMqttChat().sendReceiptMsg(cacheMsg, null);
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMsgThPool(runnable);
        } else {
            getInstance().getMqttChat().sendReceiptMsg(cacheMsg, null);
        }
    }

    //删除消息后刷新消息界面
    public void deleteAndFreshView(int poistion) {
        // Delegates to the receiver, which removes the row at that position and refreshes the
        // list.
        mMqttMsgReceiver.deleteRowAndRefreshView(poistion);
    }

    public void getVideoUnReadMsg() {
        mMqttMsgReceiver.getVideoUnReadMsg();
    }

    //清空用户的墨迹消息记录，deleteId等于peer
    public void deleteAllMsgRecode(String deleteId) {
        // This and the next three wrappers do nothing until an MQTTChat instance exists.
        if (mMqttChat != null) {
            mMqttChat.deleteAllMsgRecord(deleteId);
        }
    }

    //删除某一条消息
    public void deleteOneMsgRecode(MQTTChatMsg msg) {
        if (mMqttChat != null) {
            mMqttChat.deleteOneMsgRecord(msg);
        }
    }

    /**
     * 该接口用于更新消息数据到数据库，仅用在消息status变更后。
     *
     * @param msg：待更新的msg数据对象
     */
    public void updateMsg(MQTTChatMsg msg) {
        // A no-op until MQTTChat is created; sendOfficialMsgs and reSendPreviousFailMsg rely on it
        // to save status changes.
        if (mMqttChat != null) {
            mMqttChat.updateMsg(msg);
        }
    }

    //从本地数据库统计未读消息数
    public int[] getUnReadMsgCount(Context context) {
        // Returns two counts. Element 0 counts conversations whose last message came from the peer
        // (owntype 2) with status 4 and readStatus 0. Element 1 counts the user's own last
        // messages with status 1, readTime 0 and readStatus 2 or 4. Only conversations with
        // exactly one unread message count; three unread counts for neither.
        int[] msgResult = {0, 0};
        MQTTChat mqttChat = getMqttChat();
        String user_id = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
        String userPath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + user_id;
        // Points the shared MQTTChat at the tagged user's directory before reading the chat list.
        mqttChat.setDbdir(userPath);
        List<MQTTChatMsgDb.ChatListInfo> chatListInfos = mqttChat.getChatList(false);
        if (chatListInfos != null && chatListInfos.size() > 0) {

            for (MQTTChatMsgDb.ChatListInfo chatListInfo : chatListInfos) {
                if (chatListInfo.unreadMsgCount == 1) {
                    //单聊的小红点，墨迹发过来的未读文本消息
                    if (chatListInfo.lastMsg.owntype == 2 && chatListInfo.lastMsg.msgStatus == 4 && chatListInfo.lastMsg.readStatus == 0) {
                        msgResult[0] += 1;
                    }

                    //单聊消息接收端时间未读
                    if (chatListInfo.lastMsg.owntype == 1 && chatListInfo.lastMsg.readTime == 0 && chatListInfo.lastMsg.msgStatus == 1
                            && (chatListInfo.lastMsg.readStatus == 2 || chatListInfo.lastMsg.readStatus == 4)) {
                        msgResult[1] += 1;
                    }
                }
            }
        }
        return msgResult;
    }

    //每次打开消息页面
    public void setReceiptRedTime() {
        // The receipt records are cleared at once on the caller's thread. The MQTTChat update then
        // runs on the other pool, addTaskInMyThPool, not the message pool.
        MsgRecordUtil.clearReceiptMsg();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MQTTChat mqtt = FCMQChatUti.this.getMqttChat();
                if (mqtt != null) {
                    mqtt.setReceiptRedTime();
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * 该接口用户插入user对象，若已经存在相同userid，则覆盖对象
     *
     * @param user
     * @return long:the new row ID for this pair that was
     * inserted, or -1 if an error occurred.
     */
    public long addOrUpdateUsr(MQTTChatUser user) {
        // Like every UserInfoDb wrapper below, this uses mUsrDbPath, which stays null until
        // initMqttChat has run with a token.
        long reslut = UserInfoDb.add(user, mUsrDbPath);
        return reslut;
    }

    /**
     * 该接口用于更新user对象
     *
     * @param user：包含有新的属性值，并且userid不能为空的user对象
     */
    public boolean updateUsr(MQTTChatUser user) {
        // Forwards to UserInfoDb with the same path and returns its result unchanged.
        boolean reslut = UserInfoDb.update(user, mUsrDbPath);
        return reslut;
    }

    /**
     * 该接口将整个数据表删除
     *
     * @return true:表示删除成功；false：表示 不存在或删除失败。
     */
    public boolean deleteDbFile(MQTTChatUser user) {
        // Only mUsrDbPath is passed on; the user argument has no effect on what is deleted.
        boolean reslut = UserInfoDb.deleteDbFile(mUsrDbPath);
        return reslut;
    }

    /**
     * 该接口用删除一个UserId所对应用户的信息
     *
     * @param userid
     * @return true：删除成功；false：表示该userid信息不存在。
     */
    public boolean deleteByUserId(String userid) {
        // Forwards to UserInfoDb with the friend-info path; the path comes first and the user ID
        // second.
        boolean reslut = UserInfoDb.deleteByUserId(mUsrDbPath, userid);
        return reslut;
    }

    /**
     * 该接口用于查询是否存在user数据
     *
     * @param userid
     * @return true：存在；false：不存在。
     */
    public boolean exist(String userid) {
        // Existence check on the friend-info path; like the others, it depends on init having set
        // mUsrDbPath.
        boolean reslut = UserInfoDb.exist(mUsrDbPath, userid);
        return reslut;
    }

    /**
     * 该接口用于清空user数据表
     *
     * @return true：清空成功；false：清空失败。
     */
    public boolean clear() {
        // Clears the user table kept at mUsrDbPath.
        boolean reslut = UserInfoDb.clear(mUsrDbPath);
        return reslut;
    }

    /**
     * 该接口用于获取所有的user信息
     *
     * @return user数据对象集合, 没有数据时返回null
     */
    public MQTTChatUser[] getUsers() {
        // The result is passed through as is; per the doc comment, null means there is no data.
        MQTTChatUser[] userInfoArray = UserInfoDb.getUsers(mUsrDbPath);
        return userInfoArray;
    }

    /**
     * 该接口用于获取指定userId的user信息
     *
     * @return user数据对象, 没有数据时返回null
     */
    public MQTTChatUser getUser(String userId) {
        // Single lookup by user ID on the friend-info path, with the same null meaning as
        // getUsers.
        MQTTChatUser userInfo = UserInfoDb.getUser(mUsrDbPath, userId);
        return userInfo;
    }

    public long addOrUpdateSysInfo(FCSysIMInfoList.FCSysIMInfo sysIMInfo) {
        // System info is stored per user_id of the entry, so mixed lists land in several tables
        // under mSysInfoPath.
        long reslut = SysIMDb.addOrUpdate(sysIMInfo, mSysInfoPath, sysIMInfo.user_id);
        return reslut;
    }

    public boolean updateSysInfo(FCSysIMInfoList.FCSysIMInfo updateInfo) {
        // The update uses the same per-user_id table as addOrUpdateSysInfo.
        return SysIMDb.update(updateInfo, mSysInfoPath, updateInfo.user_id);
    }

    public boolean deleteSysInfoByRoomId(String peer_id, String roomId) {
        // Deletes by peer ID and room ID inside mSysInfoPath.
        return SysIMDb.deleteByRoomId(mSysInfoPath, peer_id, roomId);
    }

    public boolean clearSysInfoTable(String peer_id) {
        // Clears only the table kept for the given peer.
        return SysIMDb.clearSysTable(mSysInfoPath, peer_id);
    }

    public List<FCSysIMInfoList.FCSysIMInfo> getAllSysInfoList() {
        List<FCSysIMInfoList.FCSysIMInfo> infoList = SysIMDb.getMultTableSysInfoList(mSysInfoPath);
        // An empty result is turned into null, so callers check for null rather than for size.
        if (infoList == null || infoList.size() <= 0) {
            infoList = null;
        }
        return infoList;
    }

    public FCSysIMInfoList.FCSysIMInfo getOneSysInfo(String peer_id, String room_id) {
        // Reads one entry by peer and room from the per-peer tables.
        return SysIMDb.getOneSysInfo(mSysInfoPath, peer_id, room_id);
    }

    public void saveSysInfoList(List<FCSysIMInfoList.FCSysIMInfo> sysInfo) {
        // Adds entries one by one in list order, each going to the table of its own user_id.
        for (int i = 0; i < sysInfo.size(); i++) {
            addOrUpdateSysInfo(sysInfo.get(i));
        }
    }

    //向本地数据库写新的小信息
    public void addOrUpdateForAllList(Context context, List<FCSysIMInfoList.FCSysIMInfo> infoList, String sysInfoPath) {
        // Each entry is handled by type. A cancel notice updates only an invite already stored for
        // that user and room. An invite older than 60 seconds is stored as timed out and refused
        // on the server. Everything else is stored as received. The notice IDs are then marked
        // read on the server. The sysInfoPath argument is used only while mSysInfoPath is empty.
        if (infoList != null && infoList.size() > 0) {
            List<String> notifyRedList = new ArrayList<>();
            int size = infoList.size();
            String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
            for (int i = 0; i < size; i++) {
                FCSysIMInfoList.FCSysIMInfo info = infoList.get(i);
                //挂断视频的通知,先从数据库中查询出是否存在这条邀请,如果存在,就更新.否则直接丢弃掉
                if (info.type.equals(SysIMDb.CANCEL_REQUEST_VIDEO)) {
                    // The existence check always reads mSysInfoPath, even when the write below
                    // falls back to sysInfoPath.
                    if (SysIMDb.isInfoExist(mSysInfoPath, info.user_id, info.room_id)) {
                        info.is_read = "1";
                        //改变了原先服务器返回的时间 ,直接改为系统的时间
                        info.update_time = System.currentTimeMillis() / 1000 + "";
                        info.title = "视频聊天超时,对方已挂断";
                        if (StrUtils.isEmpty(mSysInfoPath)) {
                            SysIMDb.addOrUpdate(info, sysInfoPath, info.user_id);
                        } else {
                            SysIMDb.addOrUpdate(info, mSysInfoPath, info.user_id);
                        }
                    }
                } else {
                    //视频邀请超时后拒绝邀请并更新状态
                    if (info.type.equals(SysIMDb.REQUEST_TO_VIDEO) && (info.add_time) + 60 < System.currentTimeMillis() / 1000) {
                        info.title = "视频聊天超时,对方已挂断";
                        //改变了原先服务器返回的时间 ,直接改为系统的时间
                        info.update_time = System.currentTimeMillis() / 1000 + "";
                        info.is_read = "1";
                        if (StrUtils.isEmpty(mSysInfoPath)) {
                            SysIMDb.addOrUpdate(info, sysInfoPath, info.user_id);
                        } else {
                            SysIMDb.addOrUpdate(info, mSysInfoPath, info.user_id);
                        }
                        // The refusal call gets null for its last two arguments and its result is
                        // not checked.
                        FCIMBiz.refuseVideoInvite(context, info.room_id, user_id, access_token, null, null);
                    }else{
                        //只要不是挂断消息或者超时消息,全部都添加
                        if (StrUtils.isEmpty(mSysInfoPath)) {
                            SysIMDb.addOrUpdate(info, sysInfoPath, info.user_id);
                        } else {
                            SysIMDb.addOrUpdate(info, mSysInfoPath, info.user_id);
                        }
                    }
                }
            }
            //网络上设置消息为已读
            for (int i = 0; i < size; i++) {
                FCSysIMInfoList.FCSysIMInfo info = infoList.get(i);
                if (!notifyRedList.contains(info.notice_id)) {
                    notifyRedList.add(info.notice_id);
                }
            }
            // The server read call needs a non-empty user ID and access token, which are read
            // through MainActivity.main rather than the context argument.
            if (notifyRedList.size() > 0 && !StrUtils.isEmpty(user_id) && !StrUtils.isEmpty(access_token)) {
                String msg_ids = ComUtil.listToStr(notifyRedList);
                FCIMBiz.setMsgsToReaded(context, msg_ids, notifyRedList.size(), user_id, access_token);
            }
        }
    }

    //初始化API链接地址
    public void initApiConfig(Context context){
        // Reads app_model from its own shared-preferences store and clears the old config first.
        // Empty or prod picks the production base, dev picks the test base tagged devl, and beta
        // picks the test base tagged beta. Any other value leaves the config cleared.
        FCSystemMgr.Init("system_info_config_sp_name");
        String mAppModel = FCSystemMgr.GetTagValue(context,"app_model");
        FCBizConfig.clearConfig();
        if(StrUtils.isEmpty(mAppModel)||(!StrUtils.isEmpty(mAppModel) && mAppModel.equals("prod"))){
            FCBizConfig.init(context, "http://api.facechat.example", "prod");
        }else if(!StrUtils.isEmpty(mAppModel) && mAppModel.equals("dev")){
            FCBizConfig.init(context, "http://test.facechat.example/beauty/facechat/api", "devl");
        }else if(!StrUtils.isEmpty(mAppModel) && mAppModel.equals("beta")){
            FCBizConfig.init(context, "http://test.facechat.example/beauty/facechat/api", "beta");
        }
    }

    //获取本地数据库最后一条小信息
    public FCSysIMInfoList.FCSysIMInfo getLastestSysInfo(String userSysInfoPath) {
        // Reads from the path given by the caller, not from mSysInfoPath.
        return SysIMDb.getLastestSysInfoFromMult(userSysInfoPath);
    }

    //邀请好友视频聊天的小信息写入
    public void inviteFriendVideo(String user_id, String face_account, String nickName, String friendName, String room_id) {
        // Stores a local, already-read notice of a video invite to a friend, with add_time in
        // seconds and update_time "0". The nickname field takes friendName; the nickName argument
        // is not stored.
        FCSysIMInfoList.FCSysIMInfo info = new FCSysIMInfoList.FCSysIMInfo();
        info.user_id = user_id;
        info.face_account = face_account;
        info.nickname = friendName;
        info.notice_id = "邀请朋友视频聊天";
        info.title = "你邀请了对方视频聊天";
        info.add_time = System.currentTimeMillis() / 1000;
        info.update_time = "0";
        info.is_read = "1";
        info.type = SysIMDb.INVITE_MY_FRIEND_VIDEO;
        info.room_id = room_id;
        SysIMDb.addOrUpdate(info, mSysInfoPath, info.user_id);
    }

    //相互关注为陌生人，添加到联系人
    public void addFriendForStranger(final Context context, final String peer, final String user_id, final String access_token) {
        // Returns on a null context or any empty ID or token. The server request is sent only when
        // the peer is missing from the user's contacts database, and it runs on addTaskInMyThPool
        // using mContext.
        if (context == null) {
            return;
        }
        if (StrUtils.isEmpty(peer) || StrUtils.isEmpty(user_id) || StrUtils.isEmpty(access_token)) {
            return;
        }
        // The contacts database file name starts with the user ID, so each logged-in user has a
        // separate contacts store.
        ContactsDbUtils mFriendInfoDb = ContactsDbUtils.getInstance(context, user_id + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION);
        if (mFriendInfoDb.getFriendInfo(peer) == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FCFriengBiz.addFriendForStranger(mContext, user_id, access_token, peer);
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
        }
    }

    //收到消息发出声音
    public void playMsgArriveSound(Context context, boolean isLoop) {
        // The sound is looked up by raw resource name, and getIdentifier returns 0 when no such
        // resource exists. The same pattern is used by all six play methods; a null context plays
        // nothing.
        if (context != null) {
            //通知的声音
            int resId = context.getResources().getIdentifier("new_msg_arrive_beep", "raw", context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context, resId, isLoop);
        }
    }

    //删除消息发出声音
    public void playDeleteMsgSound(Context context, boolean isLoop) {
        // Same lookup as playMsgArriveSound, with the delete_beep raw resource.
        if (context != null) {
            //通知声音
            int resId = context.getResources().getIdentifier("delete_beep", "raw", context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context, resId, isLoop);
        }
    }

    //刷新消息列表界面发出声音
    public void playRefreshInfoSound(Context context, boolean isLoop) {
        // Same lookup, with refresh_beep; isLoop is passed to BeepAndVibratesUtils unchanged.
        if (context != null) {
            //通知声音
            int resId = context.getResources().getIdentifier("refresh_beep", "raw", context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context, resId, isLoop);
        }
    }

    //保存图片或视频发出的声音
    public void playSavePicVideoSound(Context context,boolean isLoop){
        // Same lookup, with save_pic_video_beep.
        if(context != null){
            int resId = context.getResources().getIdentifier("save_pic_video_beep","raw",context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context,resId,isLoop);
        }
    }

    //选择私照时间发出的声音
    public void playTimeDestroySound(Context context,boolean isLoop){
        // Same lookup, with select_time_destroy_beep.
        if(context != null){
            int resId = context.getResources().getIdentifier("select_time_destroy_beep","raw",context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context,resId,isLoop);
        }
    }

    //发送消息时发出的声音
    public void playSendMsgSound(Context context,boolean isLoop){
        // Same lookup, with send_msg_beep.
        if(context != null){
            int resId = context.getResources().getIdentifier("send_msg_beep","raw",context.getPackageName());
            BeepAndVibratesUtils.playBeepSound(context,resId,isLoop);
        }
    }
}
