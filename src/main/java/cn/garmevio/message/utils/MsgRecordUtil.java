package cn.garmevio.message.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.message.service.BackgroundMsgService;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.msglib.mqtt.SendMsgRecordDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.mqtt.entity.ReceiptMsgRecord;
import cn.garmevio.msglib.mqtt.entity.SendFileRecord;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.entity.GetPartnerInfo;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The message layer's records: the unread counts behind the badges, the per-peer send records of
 * camera files (SendMsgRecordDb), the receipts of received messages, and the entry points that
 * hand a message to FCMQChatUti / MQTTChat for sending.
 */
public class MsgRecordUtil {

    private static final String NOTIFY_CHANNEL = "facechat_msg";

    // [0]: received messages not yet opened, [1]: receipts of my messages not yet seen
    private static final int[] sMsgCount = {0, 0};
    // arrivals while the app is in the background, for the notification text
    private static int sBackNormalCount = 0;
    private static int sBackFriendCount = 0;

    //======================== counts ========================

    /**
     * Reads both counts again from the logged-in user's message database.
     */
    public static void initMsgCount(Context context) {
        int[] count = FCMQChatUti.getInstance().getUnReadMsgCount(context);
        synchronized (sMsgCount) {
            sMsgCount[0] = count[0];
            sMsgCount[1] = count[1];
        }
    }

    /**
     * {unread received messages, unseen receipts}; a copy.
     */
    public static int[] getMsgCont() {
        synchronized (sMsgCount) {
            return new int[]{sMsgCount[0], sMsgCount[1]};
        }
    }

    public static void increaseNewMsg() {
        synchronized (sMsgCount) {
            sMsgCount[0]++;
        }
    }

    /**
     * Never goes below 0.
     */
    public static void decreaseNewMsg() {
        synchronized (sMsgCount) {
            if (sMsgCount[0] > 0) {
                sMsgCount[0]--;
            }
        }
    }

    public static void increaseReceiptMsg() {
        synchronized (sMsgCount) {
            sMsgCount[1]++;
        }
    }

    public static void clearReceiptMsg() {
        synchronized (sMsgCount) {
            sMsgCount[1] = 0;
        }
    }

    /**
     * The app is in front again: the background arrivals that the notifications counted start
     * from 0.
     */
    public static synchronized void clearCount() {
        sBackNormalCount = 0;
        sBackFriendCount = 0;
    }

    /**
     * A message (isNormalMsg) or a friend request arrived while the app is in the background:
     * posts or replaces the notification that counts them. MainActivity.onResume cancels both;
     * a tap hands key_online_notification to the running MainActivity (onNewIntent), whose
     * onResume then opens the message list or the contacts.
     */
    public static synchronized void newMsgArriveInBack(Context context, boolean isNormalMsg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String text;
        String page;
        int id;
        if (isNormalMsg) {
            sBackNormalCount++;
            text = "你收到了" + (sBackNormalCount > 99 ? "99+" : String.valueOf(sBackNormalCount)) + "条新消息";
            page = "online_notification_msg";
            id = BackgroundMsgService.MQTT_NOTIFICATION_ID;
        } else {
            sBackFriendCount++;
            text = "你有" + sBackFriendCount + "条好友通知";
            page = "online_notification_friend";
            id = BackgroundMsgService.MQTT_NOTIFICATION_FRIEND;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_online_notification", page);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, "简讯", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFY_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle("简讯").setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.mipmap.ic_launcher);
        manager.notify(id, builder.build());
    }

    //======================== send records and receipts ========================

    public static void setSendMsgDbPath(String sendMsgDbPath) {
        SendMsgRecordDb.setSendMsgDbPath(sendMsgDbPath);
    }

    /**
     * The message database of MQTTChat becomes that of this user.
     */
    public static void setDbDir(String user_id) {
        FCMQChatUti.getInstance().getMqttChat().setDbdir(GlobalUtils.getSdcardPath() + "/JianXun/user/" + user_id);
    }

    public static void deleteMsg2MonAgo() {
        SendMsgRecordDb.deleteMsg2MonthAgo();
    }

    public static void addRecord(List<SendFileRecord> records) {
        SendMsgRecordDb.add(records);
    }

    /**
     * The records of one file sent under one UUID, one per peer; null when there are none.
     */
    public static List<SendFileRecord> getSendFileResult(String uuid, String filePath) {
        return SendMsgRecordDb.getSendFileResult(uuid, filePath);
    }

    public static boolean addReceipt(ReceiptMsgRecord record) {
        return SendMsgRecordDb.addReceipt(record);
    }

    /**
     * peer_id may be null: then a receipt from anyone counts.
     */
    public static boolean isMsgReceipted(String peer_id, String msg_id) {
        return SendMsgRecordDb.isMsgReceipted(peer_id, msg_id);
    }

    /**
     * One copy of a sent camera file is done with: sent (its URL is kept for later resends) or
     * its message deleted. When no peer is left waiting for the file, the file and its records
     * go.
     */
    public static void processMsgFile(MQTTChatMsg msg) {
        if (msg == null || StrUtils.isEmpty(msg.UUID) || StrUtils.isEmpty(msg.type)
                || !(msg.type.equals("image") || msg.type.equals("video"))) {
            return;
        }
        String filePath = msg.type.equals("image") ? msg.img_path : msg.video_path;
        String url = msg.type.equals("image") ? msg.img_url : msg.video_url;
        if (StrUtils.isEmpty(filePath)) {
            return;
        }
        String peer = StrUtils.isEmpty(msg.peer) ? msg.userId : msg.peer;
        SendFileRecord record = SendMsgRecordDb.getOneRecord(msg.UUID, peer, filePath);
        if (record != null) {
            record.setIs_send_success("1");
            if (!StrUtils.isEmpty(url)) {
                record.setRomote_file_url(url);
            }
            SendMsgRecordDb.update(record);
        }
        if (SendMsgRecordDb.getUnSendCount(msg.UUID, filePath) == 0) {
            File file = new File(filePath);
            if (file.isFile()) {
                file.delete();
            }
            SendMsgRecordDb.deleteSendSuccessMsg(msg.UUID, filePath);
        }
    }

    //======================== sending ========================

    /**
     * Sends a new (isNewMsg) or earlier message to the peers: official accounts through their
     * robot request, everyone else through the send queue. Without a network the message is
     * stored as failed, to be sent again by a tap.
     */
    public static void checkSendMsg(Context context, MQTTChatMsg msg, List<MsgCacheEntity.PeerPair> peers,
                                    boolean isNewMsg, boolean isOfficial) {
        if (msg == null || peers == null || peers.size() == 0) {
            return;
        }
        FCMQChatUti chat = FCMQChatUti.getInstance();
        boolean online = NetWorkUtils.isNetworkConnected(context);
        if (isOfficial) {
            String[] clients = new String[peers.size()];
            for (int i = 0; i < clients.length; i++) {
                clients[i] = peers.get(i).getPeer_id();
            }
            if (online) {
                chat.sendOfficialMsgs(isNewMsg, msg, clients, false);
            } else {
                chat.saveFailOfficialMsg(isNewMsg, msg, clients);
            }
        } else if (online) {
            chat.sendMsgToClients(isNewMsg, msg, peers);
        } else {
            chat.sendFailMsgs(isNewMsg, msg, peers);
        }
    }

    /**
     * A tap on a failed message (not an official one): pictures and videos go through the file
     * records, so a file already uploaded is not uploaded again; text is queued again.
     */
    public static void reSendFailMsg(Context context, MQTTChatMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg.type.equals("image") || msg.type.equals("video")) {
            FCMQChatUti.getInstance().reSendPreviousFailMsg(context, msg);
        } else {
            MsgCacheEntity.PeerPair peerPair = new MsgCacheEntity.PeerPair();
            peerPair.setPeer_id(msg.userId);
            peerPair.setPeer_type(StrUtils.isEmpty(msg.sender_type) ? "friend" : msg.sender_type);
            List<MsgCacheEntity.PeerPair> peers = new ArrayList<>();
            peers.add(peerPair);
            FCMQChatUti.getInstance().sendMsgToClients(false, msg, peers);
        }
    }

    /**
     * Posts the message to the server (send_msg_type_normal, or send_msg_type_receipt for an
     * online partner); true when the server took it. A queued copy is sent as its row in the
     * message database (peer_msg_id), which the send updates; its id (its row in the send queue)
     * is kept.
     */
    public static boolean sendMsgWithoutFile(Context context, MQTTChatMsg msg, String send_msg_type) {
        long queueId = msg.id;
        if (msg instanceof MsgCacheEntity && !StrUtils.isEmpty(((MsgCacheEntity) msg).peer_msg_id)) {
            msg.id = Long.parseLong(((MsgCacheEntity) msg).peer_msg_id);
        }
        boolean sent = FCMQChatUti.getInstance().getMqttChat().sendMsgWithoutFile(msg, send_msg_type);
        msg.id = queueId;
        return sent;
    }

    /**
     * Writes the queued copy's state back to its row in the message database (peer_msg_id is
     * that row's local id).
     */
    public static boolean updateMsgFromCache(MQTTChatMsg msg, String peer_msg_id) {
        return FCMQChatUti.getInstance().getMqttChat().updateMsgFromCache(msg, peer_msg_id);
    }

    /**
     * Starts the service that fetches the IM token; force makes it ask the server.
     */
    public static void startQueryService(Context context, boolean force) {
        Intent intent = new Intent(context, RequestIMTokenService.class);
        intent.putExtra(RequestIMTokenService.KEY_REFRESH_FORCE, force);
        context.startService(intent);
    }

    /**
     * Stores the partners of the partner-list answer as strangers of type "partner" in the
     * user's contacts database.
     */
    public static void addOrUpdatePartnerInfo(Context context, String user_id, GetPartnerInfo partnerInfo) {
        if (partnerInfo == null || partnerInfo.getData() == null || partnerInfo.getData().getResult() == null) {
            return;
        }
        List<FCMsgUsrInfoList.FCMsgStrangerInfo> partners = new ArrayList<>();
        for (GetPartnerInfo.DataBean.ResultBean bean : partnerInfo.getData().getResult()) {
            FCMsgUsrInfoList.FCMsgStrangerInfo info = new FCMsgUsrInfoList.FCMsgStrangerInfo();
            info.user_id = bean.getUser_id();
            info.nickname = bean.getNickname();
            info.sex = bean.getSex();
            info.user_icon = bean.getAvata();
            partners.add(info);
        }
        ContactsDbUtils.getInstance(context, user_id + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION).addOrUpdatePartnerInfo(partners);
    }
}
