/*
 * Runs a single chat client that registers the user over HTTP, holds an MQTT connection and turns
 * pushed and history messages into rows in per-peer message databases under mDbDir.
 * mMQTTReceiveListener checks each incoming message, drops duplicates, records a receipt and
 * stores chat content. It can auto-download images and videos, then posts results to the main
 * thread for filtered receive listeners, or for background listeners when none match. Sending goes
 * through sendMsgToMultiClient, which may upload a file first and then posts one copy per peer
 * with sendMsgWithoutFile. Handled sequence numbers are queued and reported to the server by a
 * worker thread. A connect method must run first because it sets the static mSender and mDbDir
 * that every database path is built from, and closeMqtt clears the singleton so the next
 * getInstance builds a new object.
 */
package cn.garmevio.msglib.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.entity.BaseInfo;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.mqtt.entity.ReceiptMsgRecord;
import cn.garmevio.msglib.mqtt.entity.SendFailMsgs;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.FileEnDecryptManager;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.ProcessUtils;
import cn.garmevio.msglib.utils.ProtocolFormatUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChat {
	/**
	 * Shared instance; closeMqtt resets it to null from its worker thread, so it lives only until
	 * the connection is closed.
	 */
	private static MQTTChat mMQTTChat;

	/**
	 * Synchronized lazy creation. After closeMqtt the next call builds a fresh object with empty
	 * listener lists, while the static fields (mSender, mDbDir, peerSeqQueue) keep their values.
	 */
	public static synchronized MQTTChat getInstance() {
		if (mMQTTChat == null) {
			mMQTTChat = new MQTTChat();
		}
		return mMQTTChat;
	}

	/**
	 * Created lazily by either connect method; set back to null by closeMqtt and when
	 * connectServer switches to a different user.
	 */
	private MQTTConnection mMQTTConnection;
	/**
	 * Live and history messages are dispatched to these entries on the main thread. A null or
	 * empty filter accepts every sender in live dispatch, but only a null filter takes the whole
	 * batch in history dispatch.
	 */
	private ArrayList<ReceiveListenerInfo> mReceiveListenerInfos = new ArrayList<ReceiveListenerInfo>();
	/**
	 * Every MQTTConnection state event is forwarded to these listeners in list order by
	 * mConnectListener.
	 */
	private ArrayList<MQTTConnection.ConnectListener> mConnectListeners = new ArrayList<MQTTConnection.ConnectListener>();
	/**
	 * Fallback listeners that get messages no filtered listener took;
	 * addBackgroundMsgReceiveListener keeps at most one entry here.
	 */
	private ArrayList<OnReceiveListener> onBgMsgReceiverListeners = new ArrayList<OnReceiveListener>();
	/**
	 * Pending read-point strings of the form "client/<user>:<seq>"; the list is also the lock that
	 * guards itself and mMsgDeleting.
	 */
	private ArrayList<String> mMsgIdDelList = new ArrayList<String>();
	/**
	 * Contacts database of the logged-in user, opened at the end of connectServer; checkForUsrInfo
	 * does nothing while it is null.
	 */
	private ContactsDbUtils mLoginUsrDb;
	/**
	 * 是否关闭了mqtt连接
	 **/
	private boolean mClosed = false;

	/**
	 * Static current user id; it names the per-user database folder and the topic owner used by
	 * notifyDelMsg.
	 */
	private static String mSender;
	/**
	 * 请求聊天记录时用到的目录
	 **/
	private static String mDbDir;
	/**
	 * 信件 msg 的 peer_seq 队列
	 * */
	private static int PEER_SEQ_QUEUE_SIZE = 100;
	/**
	 * Holds up to 100 recent peer_seq values, oldest at the head. An offer on a full
	 * ArrayBlockingQueue returns false and drops the value, which is why deleteServerMsg polls the
	 * head first when the queue is full.
	 */
	private static Queue<Long> peerSeqQueue = new ArrayBlockingQueue<Long>(PEER_SEQ_QUEUE_SIZE);

	/**
	 * Becomes true after a successful setBaseInfo so connectToSetBaseInfo can return at once;
	 * cleared by a successful logout or by connectServer switching user.
	 */
	private boolean mIsSetBaseInfo = false;

	/**
	 * Context from the last connect call, used for network type, tag lookups and the force-offline
	 * broadcast.
	 */
	private Context mContext = null;
	/**
	 * 是否为在线模式（false 时只接收后台消息）
	 **/
	private boolean mIsOnlineMode = true;
	/**
	 * Callback that sendUnSendSuccessMsgs passes to sendMsgToMultiClient for automatic resends; it
	 * is set and cleared by the two methods near the listener registration code.
	 */
	private SendMsgCallback mAutoSendMsgCallback;
	private List<String> mUserIdList;
	private List<BaseUserInfo> mFriendInfoList;

	/**
	 * Contacts folder of the current user, rebuilt by both connect methods as mDbDir plus
	 * "/contacts".
	 */
	public static String mContactsDbdir;
	
	/**
	 * sendMsgToMultiClient calls onStartSend once for each stored peer copy, followed by exactly
	 * one of onSuccess or onFailure for that copy. The calls run on the sending thread or on the
	 * upload listener's thread, not necessarily the main thread.
	 */
	public interface SendMsgCallback {
		void onStartSend(MQTTChatMsg msg);

		void onProgress(long uploaded, long total);

		void onSuccess(MQTTChatMsg msg);

		void onFailure(MQTTChatMsg msg);
	}

	/**
	 * Pairs a receive listener with the sender id it wants; stored only in mReceiveListenerInfos.
	 */
	private class ReceiveListenerInfo {
		public OnReceiveListener listener;
		public String filter;
	}

	/**
	 * All methods are called on the main thread. onReceivedMsg is also called with null after a
	 * media download finishes, so implementations must accept a null argument as a refresh signal.
	 */
	public interface OnReceiveListener {
		void onReceivedHistoryMsg(MQTTChatMsg[] msg);

		void onReceivedMsg(MQTTChatMsg msg);

		void onReceivingMsgFile(MQTTChatMsg msg);

		void onReceiveMsgFileFail(MQTTChatMsg msg);

		void onReceiveMsgFileTimeOut(MQTTChatMsg msg);
	}

	/**
	 * Each endpoint comes as a WiFi and a mobile variant. The WiFi one is chosen when
	 * MQTTConnection.getNetworkType returns 1, and getJointHost appends the auth query to HTTP
	 * endpoints before use.
	 */
	private static final String ADD_SHIELD_WIFI_HOST = "http://im-api-wifi.chat.example/client/addShield";
	private static final String ADD_SHIELD_HOST = "http://im-api.chat.example/client/addShield";
	public static final String CONNECT_SERVER_BG_HOST = "ssl://im-off.chat.example:4883";
	public static final String CONNECT_SERVER_HOST = "ssl://im-on.chat.example:3883";
	public static final String CONNECT_SERVER_WIFI_BG_HOST = "ssl://im-off-wifi.chat.example:4883";
	public static final String CONNECT_SERVER_WIFI_HOST = "ssl://im-on-wifi.chat.example:3883";
	private static final String LOGOUT_WIFI_HOST = "http://im-api-wifi.chat.example/client/logout";
	private static final String LOGOUT_HOST = "http://im-api.chat.example/client/logout";
	private static final String REMOVE_SHIELD_HOST = "http://im-api.chat.example/client/removeShield";
	private static final String REMOVE_SHIELD_WIFI_HOST = "http://im-api-wifi.chat.example/client/removeShield";
	public static final String SEND_HOST = "http://im-send.chat.example/imcore/sender";
	public static final String SEND_WIFI_HOST = "http://im-send-wifi.chat.example/imcore/sender";
	private static final String SET_BASE_INFO_WIFI_HOST = "http://im-api-wifi.chat.example/client/setBaseInfo";
	private static final String SET_BASE_INFO_HOST = "http://im-api.chat.example/client/setBaseInfo";
	private static final String SET_USER_INFO_WIFI_HOST = "http://im-api-wifi.chat.example/client/setUserInfo";
	private static final String SET_USER_INFO_HOST = "http://im-api.chat.example/client/setUserInfo";

	/**
	 * Forwards every connection event to each registered connect listener by index; the size
	 * checks only skip an empty loop.
	 */
	private MQTTConnection.ConnectListener mConnectListener = new MQTTConnection.ConnectListener() {

		@Override
		public void onConnected(boolean isReconnect) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnected(isReconnect);
				}
			}
		}

		@Override
		public void onAutoReconnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnecting();
				}
			}
		}

		@Override
		public void onAutoReconnected(boolean reConnected) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onAutoReconnected(reConnected);
				}
			}
		}

		@Override
		public void onConnecting() {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnecting();
				}
			}
		}

		@Override
		public void onConnectLost(boolean isAutoReconnect) {
			if (mConnectListeners.size() > 0) {
				for (int i = 0; i < mConnectListeners.size(); i++) {
					mConnectListeners.get(i).onConnectLost(isAutoReconnect);
				}
			}
		}
	};

	/**
	 * Turns raw MQTT payloads into stored messages and listener calls. Live pushes go through
	 * onReceiveMsg and batches of missed messages go through onReceiveHistoryMsg.
	 */
	private MQTTConnection.ReceiveListener mMQTTReceiveListener = new MQTTConnection.ReceiveListener() {

		@Override
		public void onReceiveMsg(byte[] msgBytes) {
			// Decodes with the platform default charset, which is UTF-8 on Android.
			String msgStr = new String(msgBytes);
			PLog.out("mhd", mSender + "  onReceiveMsg  " + msgStr);
			// An unparsable payload returns here before any receipt or read-point step, so the
			// server is never told to delete it.
			final MQTTChatMsg msg = MQTTNetworkUtils.stringToMsg(msgStr, true);
			if (msg == null) {//空消息返回，不能删除
				return;
			}
			// userId and sender become directory names in database paths, so any value that
			// resolves outside mDbDir (for example "../other") drops the message without
			// acknowledging it.
			if (!isInsideDbDir(msg.userId) || !isInsideDbDir(msg.sender)) {
				return;
			}

			// Only online mode checks the database for a duplicate msg_id; background mode never
			// stores messages, so every push goes on to the background listeners.
			if (mIsOnlineMode && MQTTChatMsgDb.exist(mDbDir + "/" + msg.userId, msg.msg_id)) {//判断是否重复
				return;
			}

			// The receipt log catches messages handled before even if their rows were since
			// deleted; in online mode a logged message stops here.
			boolean isMsgReceipted = MsgRecordUtil.isMsgReceipted(msg.userId, msg.msg_id);
			if (mIsOnlineMode && isMsgReceipted) {
				return;
			}

			//回执消息处理
			if (mIsOnlineMode && !isMsgReceipted) {
				// Records the receipt with a timestamp in seconds before any storage, so a crash
				// later in this method still leaves the message marked as received.
				ReceiptMsgRecord receipt_msg = new ReceiptMsgRecord();
				receipt_msg.msg_id = msg.msg_id;
				receipt_msg.msg_from_who_str = msg.userId;
				receipt_msg.msg_receipt_time_add = System.currentTimeMillis() / 1000;
				MsgRecordUtil.addReceipt(receipt_msg);

				// Runs only in online mode here, while the history path calls it in both modes.
				checkForUsrInfo(msg);// 查看好友和陌生人数据库，看看收到的消息是否是好友发送过来的，否则会存储该陌生人的id，以求后续请求其信息
			}

			// Checked once per message to decide whether the background-arrival flag must be
			// raised.
			boolean isForeground = ProcessUtils.isAppForeground(mContext);
			//是否收到了正常消息(文本，图片，视频)
			boolean isNormalMsg = false;
			if (msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("video")) {
				isNormalMsg = true;
			}

			//是否收到了好友请求
			boolean isAddFriendRequest = false;
			if (msg.type.equals("sysmsg") && msg.sys_content.equals("request_to_friend")) {
				isAddFriendRequest = true;
			}

			//应用后台，收到信件新消息时，根据 isNormalMsg 和 isAddFriendRequest 加以区分
			if (!isForeground && mContext instanceof MainActivity && isNormalMsg) {
				// The background-arrival flag is raised only when mContext is MainActivity and the
				// app is not in the foreground: true for text, image or video, false for a friend
				// request.
				MsgRecordUtil.newMsgArriveInBack(mContext, true);
			}else if (!isForeground && mContext instanceof MainActivity && isAddFriendRequest) {
				MsgRecordUtil.newMsgArriveInBack(mContext, false);
			}

			// 调用删除消息
			deleteServerMsg(mSender, msg.peer_seq);

			// Force-offline is acknowledged by the read point above and then returns before
			// storage and dispatch, so no receive listener ever sees it; MainActivity.main stands
			// in when no context was set.
			if (msg.type.equals("force_offline")) { //被强制下线
				if (mContext == null) {
					mContext = MainActivity.main;
				}
				if (mContext != null) {
					MsgUtils.sendIMLogOutBroadCast(mContext);
				}
				return;
			}

			// A receipt updates the matching sent message and bumps the receipt counter; it is not
			// stored itself but is still dispatched below.
			if (msg.type.equals("receipt")) {
				MQTTChatMsgDb.updateReceiptToMsg(mDbDir, msg);
				MsgRecordUtil.increaseReceiptMsg();
			}

			// 存储消息
			if (msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("video") || msg.type.equals("file")) {
				// Rows are filed under the sender's table with unread status. Sound and file start
				// at status 4, the value a finished download also sets, while text, image and
				// video start at 6.
				msg.userId = msg.sender;
				msg.readStatus = 0;
				msg.msgStatus = 4;
				if (msg.type.equals("image") || msg.type.equals("video") || msg.type.equals("text")) {
					msg.msgStatus = 6;
				}

				// Background mode neither counts nor stores the message; the row id returned by
				// add is kept in msg.id for later updates.
				if (mIsOnlineMode) {
					MsgRecordUtil.increaseNewMsg();
					msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
				}
			}

			// Dispatch is queued on the main looper. Every matching filtered listener is called,
			// and background listeners run only if none matched; a message with an empty msg_id
			// always goes to the background listeners.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean isFollowMsg = true;
					if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
						for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
							ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
							if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
								rInfo.listener.onReceivedMsg(msg);
								isFollowMsg = false;
							}
						}
					}
					// 没有监听接收时交给后台消息监听
					if (isFollowMsg && onBgMsgReceiverListeners.size() > 0) {
						for (OnReceiveListener l : onBgMsgReceiverListeners) {
							l.onReceivedMsg(msg);
						}
					}
				}
			});

			// Auto-processing runs on WiFi, or on a mobile network when the CLOSE_AUTO_DOWNLOAD
			// tag holds "1".
			if (mIsOnlineMode) {
				if (msg.type.equals("text")) {
					String mobile_network = FCTagMgr.GetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD);
					if (NetWorkUtils.isWifiContected(mContext) || (!StrUtils.isEmpty(mobile_network) && mobile_network.equals("1"))) {
						// Text that passes the network rule is handed to checkForExpression for
						// decoration resources.
						checkForExpression(msg.type, msg.txt_content, msg, mDbDir);
					}
				}
				// 下载消息里的图片或视频
				if (msg.type.equals("image") || msg.type.equals("video")) {
					//判断是否自动下载
					String mobile_network = FCTagMgr.GetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD);
					//wifi下自动下载，手机网络根据设置情况
					if (NetWorkUtils.isWifiContected(mContext) || (!StrUtils.isEmpty(mobile_network) && mobile_network.equals("1"))) {
						// Status 5 is saved before the download so the row shows the in-progress
						// state while the file is fetched.
						msg.msgStatus = 5; // 图片或视频开始下载
						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						String url = "";
						if (msg.type.equals("image")) {
							url = msg.img_url;
						}
						if (msg.type.equals("video")) {
							url = msg.video_url;
						}
						// Posted after the dispatch above on the same main looper, so listeners
						// get onReceivedMsg before onReceivingMsgFile.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
									for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
										ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
										if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
											rInfo.listener.onReceivingMsgFile(msg);
										}
									}
								}
							}
						});
						// Each download outcome updates the stored row first and then posts a
						// listener call; progress reports are ignored.
						FileDownloader downloader = new FileDownloader();
						downloader.downloadFile(url, new FileDownloader.OnDownloadListener() {
							@Override
							public void onProgress(String finishPath, int currentCount, int totalCount) {

							}

							@Override
							public void onFail() {
								// Failure and timeout both store status 3 and differ only in which
								// listener method is called.
								msg.msgStatus = 3;
								MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
											for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
												ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
												if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
													rInfo.listener.onReceiveMsgFileFail(msg);
												}
											}
										}
									}
								});
							}

							@Override
							public void onTimeOut() {
								msg.msgStatus = 3;
								MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
											for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
												ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
												if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
													rInfo.listener.onReceiveMsgFileTimeOut(msg);
												}
											}
										}
									}
								});
							}

							@Override
							public void onFinish(String path) {
								// Files from official senders stay as downloaded; all others are
								// passed to FileEnDecryptManager.InitEncrypt by path.
								boolean isAdKind = false;
								if (!StrUtils.isEmpty(msg.sender_type) && msg.sender_type.equals("official")) {
									isAdKind = true;
								}
								if (!isAdKind) { //不是官方消息都要加密
									FileEnDecryptManager.getInstance().InitEncrypt(path);
								}
								msg.msgStatus = 4;
								if (msg.type.equals("image")) {
									msg.img_path = path;
								}
								if (msg.type.equals("video")) {
									msg.video_path = path;
								}
								MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
											for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
												ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
												if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
													// Sends null rather than the message, so listeners
													// reload from the database to see the new local
													// path.
													rInfo.listener.onReceivedMsg(null);
												}
											}
										}
									}
								});
							}
						}, false, null);
					} else {
						// Without auto-download the media row keeps status 6 and no file is
						// fetched.
						msg.msgStatus = 6;
						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
					}
				}
			}
		}

		// Handles a batch of missed messages for one sequence point: it filters and stores them,
		// reports the highest sequence as read, then dispatches the batch on the main thread.
		@Override
		public void onReceiveHistoryMsg(long peerSeq, byte[][] msgBytes) {
			// A null batch still records peerSeq, so a later live message with peerSeq + 1 counts
			// as contiguous in deleteServerMsg; the offer is dropped if the queue is already full.
			if (msgBytes == null) {//空返回
				peerSeqQueue.offer(peerSeq);
				return;
			}
			// Highest peer_seq among the messages that passed parsing and the path check, counted
			// even for duplicates so the read point still advances.
			long readPoint = 0L;

			final ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>();
			for (int i = 0; i < msgBytes.length; i++) {
				MQTTChatMsg msg = MQTTNetworkUtils.stringToMsg(new String(msgBytes[i]), true);
				PLog.out("mhd", "onReceiveHistoryMsg " + new String(msgBytes[i]));
				if (msg == null) {// 空返回
					continue;
				}
				if (!isInsideDbDir(msg.userId) || !isInsideDbDir(msg.sender)) {
					continue;
				}
				// Updated before the duplicate checks. With seqs 5, 6, 7 where 6 is already
				// stored, readPoint ends at 7 and only 5 and 7 are kept.
				if (msg.peer_seq > readPoint) {
					readPoint = msg.peer_seq;
				}
				if (mIsOnlineMode && MQTTChatMsgDb.exist(mDbDir + "/" + msg.userId, msg.msg_id)) {
					continue;
				}

				boolean isMsgReceipted = MsgRecordUtil.isMsgReceipted(msg.userId, msg.msg_id);
				if (mIsOnlineMode && isMsgReceipted) {
					continue;
				}

				//回执消息处理，每一条msg执行一次
				if (mIsOnlineMode && !isMsgReceipted) {
					ReceiptMsgRecord receipt_msg = new ReceiptMsgRecord();
					receipt_msg.msg_id = msg.msg_id;
					receipt_msg.msg_from_who_str = msg.userId;
					receipt_msg.msg_receipt_time_add = System.currentTimeMillis() / 1000;
					MsgRecordUtil.addReceipt(receipt_msg);
				}

				// Removes repeats inside this batch by msg_id, a linear scan per message.
				boolean isAdd = true;
				for (MQTTChatMsg m : messages) {
					if (m.msg_id.equals(msg.msg_id)) {
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					msg.readStatus = 0;
					if (msg.type.equals("sound")) {
						msg.soundStatus = 0;
					}
					msg.userId = msg.sender;
					messages.add(msg);

					// Looks up unknown senders in both modes; checkForUsrInfo itself returns early
					// when no contacts database is open.
					checkForUsrInfo(msg);
				}
			}

			// When every message in the batch was a duplicate or invalid, the method returns here,
			// after sending the read point of the valid messages in the batch.
			if (messages.size() == 0) {
				if (readPoint > 0) {
					notifyDelMsg(mSender, readPoint + "");
				}
				return;
			}

			// Fixed snapshot for dispatch. The messages list stays live and is trimmed by filtered
			// history listeners so the leftovers can go to background listeners.
			final MQTTChatMsg[] msgList = messages.toArray(new MQTTChatMsg[messages.size()]);
			// 如果返回成功，调用删除消息
			notifyDelMsg(mSender, readPoint + "");

			// Online storage: each kept message starts at status 4. Receipts and other non-chat
			// types get no row but are matched against sent messages further down.
			if (mIsOnlineMode) {
				for (final MQTTChatMsg msg : msgList) {
					msg.userId = msg.sender;
					msg.readStatus = 0;
					msg.msgStatus = 4;
					if (msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("sound") || msg.type.equals("video") || msg.type.equals("file")) {
						msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
						MsgRecordUtil.increaseNewMsg();
					}

					// Text ends at status 6 on either branch; the network rule only decides
					// whether decoration processing runs.
					if (msg.type.equals("text")) {
						//判断是否自动下载
						String mobile_network = FCTagMgr.GetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD);
						//wifi下自动下载，手机网络根据设置情况
						if (NetWorkUtils.isWifiContected(mContext) || (!StrUtils.isEmpty(mobile_network) && mobile_network.equals("1"))) {
							msg.msgStatus = 6;
							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

							checkForExpression(msg.type, msg.txt_content, msg, mDbDir);
						} else {
							msg.msgStatus = 6;
							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						}
					}

					// Same download flow as the live path: status 5, onReceivingMsgFile, then
					// status 3 on failure or timeout, or status 4 with the local path on success.
					if (msg.type.equals("image") || msg.type.equals("video")) {
						//判断是否自动下载
						String mobile_network = FCTagMgr.GetTagValue(mContext, FCTags.CLOSE_AUTO_DOWNLOAD);
						//wifi下自动下载，手机网络根据设置情况
						if (NetWorkUtils.isWifiContected(mContext) || (!StrUtils.isEmpty(mobile_network) && mobile_network.equals("1"))) {
							msg.msgStatus = 5; // 图片或视频开始下载
							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
							String url = "";
							if (msg.type.equals("image")) {
								url = msg.img_url;
							}
							if (msg.type.equals("video")) {
								url = msg.video_url;
							}
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
										for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
											ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
											if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
												rInfo.listener.onReceivingMsgFile(msg);
											}
										}
									}
								}
							});
							FileDownloader downloader = new FileDownloader();
							downloader.downloadFile(url, new FileDownloader.OnDownloadListener() {
								@Override
								public void onFail() {
									msg.msgStatus = 3;
									MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

									Handler mainHandler = new Handler(Looper.getMainLooper());
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
												for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
													ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
													if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
														rInfo.listener.onReceiveMsgFileFail(msg);
													}
												}
											}
										}
									});
								}

								@Override
								public void onTimeOut() {
									msg.msgStatus = 3;
									MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

									Handler mainHandler = new Handler(Looper.getMainLooper());
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
												for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
													ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
													if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
														rInfo.listener.onReceiveMsgFileTimeOut(msg);
													}
												}
											}
										}
									});
								}

								@Override
								public void onProgress(String finishPath, int currentCount, int totalCount) {

								}

								@Override
								public void onFinish(String path) {
									boolean isAdKind = false;
									if (!StrUtils.isEmpty(msg.sender_type) && msg.sender_type.equals("official")) {
										isAdKind = true;
									}
									if (!isAdKind) { //不是官方消息都要加密
										FileEnDecryptManager.getInstance().InitEncrypt(path);
									}
									if (msg.type.equals("image")) {
										msg.img_path = path;
									}
									if (msg.type.equals("video")) {
										msg.video_path = path;
									}
									msg.msgStatus = 4;
									MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
									Handler mainHandler = new Handler(Looper.getMainLooper());
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mReceiveListenerInfos.size() > 0 && !StrUtils.isEmpty(msg.msg_id)) {
												for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
													ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
													if (StrUtils.isEmpty(rInfo.filter) || rInfo.filter.equals(msg.sender)) {
														rInfo.listener.onReceivedMsg(null);
													}
												}
											}
										}
									});
								}
							}, false, null);

						} else {
							// Media that is not auto-downloaded stays at status 6 with no file
							// fetched.
							msg.msgStatus = 6;
							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						}
					}

					if (msg.type.equals("receipt")) {
						MQTTChatMsgDb.updateReceiptToMsg(mDbDir, msg);
						MsgRecordUtil.increaseReceiptMsg();
					}
				}
			}

			// A null filter gets the whole batch and removes nothing. Any other filter gets only
			// its sender's messages, which are removed from messages. With senders A, B, A and one
			// filter "A", that listener gets both A messages and background listeners get only B;
			// with no filtered listener they get the original array.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mReceiveListenerInfos.size() > 0) {
						for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
							ReceiveListenerInfo rInfo = mReceiveListenerInfos.get(i);
							if (rInfo.filter == null) {
								rInfo.listener.onReceivedHistoryMsg(msgList);
							} else {
								ArrayList<MQTTChatMsg> tempMsgs = new ArrayList<MQTTChatMsg>();
								for (int j = 0; j < msgList.length; j++) {
									MQTTChatMsg msg = msgList[j];
									if (rInfo.filter.equals(msg.sender)) {
										tempMsgs.add(msg);
										messages.remove(msg);
									}
								}
								if (tempMsgs.size() > 0) {
									rInfo.listener.onReceivedHistoryMsg(tempMsgs.toArray(new MQTTChatMsg[tempMsgs.size()]));
								}
							}
						}
					}
					MQTTChatMsg[] msgs = msgList;
					// 剩下没有被过滤监听接收的消息交给后台消息监听
					if (messages.size() > 0 && onBgMsgReceiverListeners.size() > 0) {
						if (messages.size() != msgList.length) {
							msgs = messages.toArray(new MQTTChatMsg[messages.size()]);
						}
						for (OnReceiveListener l : onBgMsgReceiverListeners) {
							l.onReceivedHistoryMsg(msgs);
						}
					}
				}
			});

		}
	};

	/**
	 * Logs in a user in online mode and blocks the caller throughout. It sets the paths, drops a
	 * connection held by another user and retries base-info registration every 2 s, then marks
	 * unfinished sends and receives as failed, registers the network receiver, connects, and
	 * finally opens the contacts database. Returns whether the MQTT connect succeeded.
	 */
	public boolean connectServer(Context context, String sender, BaseInfo info) {
		mIsOnlineMode = true;
		mContext = context;
		String prevSender = mSender;
		mSender = sender;
		// Paths are assigned before validation, so even a false return leaves mSender and mDbDir
		// pointing at the new value.
		mDbDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mSender;
		
		mContactsDbdir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mSender + "/contacts";

		if (StrUtils.isEmpty(mSender) || info == null) {
			return false;
		}

		// A live connection for the same user returns true without registering again or touching
		// stale rows.
		if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
			if (sender.equals(prevSender)) {
				return true; //已经连接
			}
			// Still connected as the previous user: that connection and base info are dropped.
			mMQTTConnection.disconnect();
			mMQTTConnection = null;
			mIsSetBaseInfo = false;
		}

		// With Integer.MAX_VALUE the loop ends only on success, on closeMqtt setting mClosed, or
		// on interruption.
		boolean isConnected = connectToSetBaseInfo(info, Integer.MAX_VALUE);

		if (!isConnected) {
			return false;
		}

		// Reset only after registration so a closeMqtt during the retry loop can still stop it.
		mClosed = false;
		updateSendingMsgToSendFail();
		updateReceivingMsgToReceiveFail();

		// Network changes trigger resending of receipts that failed earlier; logout unregisters
		// this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkBroadcastReceiver.registerReceiver(context, filter);

		isConnected = false;
		try {
			// An existing connection, for example one built by background mode with its hosts, is
			// reused as it is; only a new one gets the online hosts and a keep-alive of 10.
			if (mMQTTConnection == null) {
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_HOST, CONNECT_SERVER_WIFI_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(10);
			}
			isConnected = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}

		if(!isConnected){
			// A failed connect logs out using Constant.myId rather than sender, which also
			// unregisters the receiver and closes MQTT.
			logout(Constant.myId);
		}

		// 打开登录用户的联系人数据库
		mLoginUsrDb = ContactsDbUtils.getInstance(context, mSender + "FaceChatContacts.db", null, ContactsDbUtils.DATA_EVERSION);

		return isConnected;
	}

	/*****
	 * 以后台模式连接，只接收消息
	 * @param context
	 * @param sender
	 * @param keepAliveTime
	 * @return
	 */
	public boolean connectServerReveiceBgMsg(Context context, String sender, int keepAliveTime) {
		// Background mode only receives: no base-info registration, no network receiver, and the
		// receive listener skips storage and dedup.
		mIsOnlineMode = false;
		mContext = context;
		if (sender == null || sender.length() == 0) {
			return false;
		}

		// Compares with the previous mSender before it is overwritten; the same user already
		// connected returns true.
		if (mMQTTConnection != null && mMQTTConnection.isConnected() && sender.equals(mSender)) {
			return true; //已经连接
		}

		mClosed = false;
		mSender = sender;
		mDbDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mSender;
		
		mContactsDbdir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mSender + "/contacts";


		boolean isConnected = false;
		try {
			if (mMQTTConnection == null) {
				// Background hosts and the caller's keep-alive apply only when no connection
				// object exists yet.
				mMQTTConnection = new MQTTConnection(context, CONNECT_SERVER_BG_HOST, CONNECT_SERVER_WIFI_BG_HOST);
				mMQTTConnection.setAutoReconnect(true);
				mMQTTConnection.setReceiveListener(mMQTTReceiveListener);
				mMQTTConnection.setConnectListener(mConnectListener);
				mMQTTConnection.setKeepAliveTime(keepAliveTime);
			}
			isConnected = mMQTTConnection.connectToSever(mSender);
		} catch (MqttException e) {
			e.printStackTrace();
		}

		return isConnected;
	}

	/**
	 * Set while a registration loop runs; a second caller meanwhile gets false at once instead of
	 * waiting. The flag is not synchronized.
	 */
	boolean mSetBaseInfoConnecting = false; // 是否正在提交基本信息

	/**
	 * Calls setBaseInfo until it succeeds, reconnectCount calls are made, or mClosed is set. With
	 * reconnectCount 3 and every call failing, it makes calls at 0, 2 and 4 s and stops after the
	 * third call without sleeping again.
	 */
	private boolean connectToSetBaseInfo(BaseInfo info, int reconnectCount) {
		if (mIsSetBaseInfo) {
			return true;
		}
		if (mSetBaseInfoConnecting) {
			return false;
		} else {
			mSetBaseInfoConnecting = true;
		}
		boolean isOnline = false;
		int count = 0;
		while (!isOnline) {
			isOnline = setBaseInfo(info);
			count++;
			if (count >= reconnectCount || mClosed) {
				break;
			}
			if (!isOnline) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt ends the retries with false; the interrupt flag was cleared by
					// the thrown exception.
					break;
				}
			}
		}
		mSetBaseInfoConnecting = false;
		return isOnline;
	}
	
	/**
	 * 修改用户的基本信息
	 * @param white_list
	 * @param nick_name
	 */
	public void resetBaseInfo(String white_list, String nick_name){
		// Reuses the current user id from Constant.myId. The result is ignored, but a success
		// still sets mIsSetBaseInfo.
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.user_id = Constant.myId;
		baseInfo.app_type = "client"; 
		baseInfo.device_type = "android";
		baseInfo.environment_nick_name = nick_name;
		baseInfo.user_settings_white_list = white_list;
		
		setBaseInfo(baseInfo);
	}

	/**
	 * Posts the signed envelope {time, sign, params} to the user-info endpoint. It succeeds only
	 * when the reply carries code "0"; getString also accepts a numeric 0. A JSON failure,
	 * including missing auth in getJointHost, returns false.
	 */
	private boolean setBaseInfo(BaseInfo info) {
		try {
			String url;
			if (1 == MQTTConnection.getNetworkType(mContext)) { // WIFI登录
				url = getJointHost(SET_USER_INFO_WIFI_HOST);
			} else { // 移动网络登录
				url = getJointHost(SET_USER_INFO_HOST);
			}

			JSONObject paramsObj = new JSONObject();
			JSONObject deviceObj = new JSONObject();
			JSONObject enviromentObj = new JSONObject();
			JSONObject userSettingsObj = new JSONObject();
			if (!StrUtils.isEmpty(info.device_type)) {
				deviceObj.put("type", info.device_type);
			}
			if (!StrUtils.isEmpty(info.environment_nick_name)) {
				enviromentObj.put("nick_name", info.environment_nick_name);
			}
			// org.json removes the key when the value is null, so a null white list sends an empty
			// user_settings object.
			userSettingsObj.put("white_list", info.user_settings_white_list);
			
			if (!StrUtils.isEmpty(info.app_type)) {
				paramsObj.put("app_type", info.app_type);
			}
			paramsObj.put("device", deviceObj);
			paramsObj.put("environment", enviromentObj);
			if (!StrUtils.isEmpty(info.user_id)) {
				paramsObj.put("user_id", info.user_id);
			}
			paramsObj.put("user_settings", userSettingsObj);

			// The signature covers the params object and this seconds timestamp, so both must be
			// sent exactly as signed.
			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("time", time);
			jsonObject.put("sign", ProtocolFormatUtils.getSetBaseInfoSHA1Str(paramsObj, time));
			jsonObject.put("params", paramsObj);

			String result = MQTTNetworkUtils.httpToServer(url, jsonObject.toString());
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getString("code").equals("0")) {
				PLog.out("mhd", "setBaseInfo Success");
				mIsSetBaseInfo = true;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PLog.out("mhd", "setBaseInfo Fail");
		return false;
	}

	/**
	 * Unregisters the network receiver and starts the asynchronous closeMqtt before the HTTP call,
	 * so the connection is torn down even when the server rejects the logout. Only a "0" reply
	 * clears mIsSetBaseInfo.
	 */
	public boolean logout(String user_id) {
		mNetworkBroadcastReceiver.unregisterReceiver();
		closeMqtt();

		try {
			String url;
			if (1 == MQTTConnection.getNetworkType(mContext)) { // WIFI登录
				url = getJointHost(LOGOUT_WIFI_HOST);
			} else { // 移动网络登录
				url = getJointHost(LOGOUT_HOST);
			}

			JSONObject paramsObj = new JSONObject();
			paramsObj.put("user_id", user_id);
			paramsObj.put("app_type", "client");
			
			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("time", time);
			jsonObject.put("sign", ProtocolFormatUtils.getLogoutSHA1Str(paramsObj, time));
			jsonObject.put("params", paramsObj);

			String result = MQTTNetworkUtils.httpToServer(url, jsonObject.toString());
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getString("code").equals("0")) {
				PLog.out("mhd", "logout Success");
				mIsSetBaseInfo = false;
				return true;
			}
			PLog.out("mhd", "logout Fail   " + json);
		} catch (JSONException e) {
			PLog.out("mhd", "logout Fail");
		}
		return false;
	}

	/**
	 * 黑名单
	 * @param user_id 用户id
	 * @param shield_id  要屏蔽的id
	 * @param shield_type 屏蔽类型
	 * @return
	 */
	public boolean addShield(String user_id, String shield_id, String shield_type) {
		// Uses the same signed envelope as logout with the shield id and type added; returns true
		// only on code "0", and JSON errors return false.
		try {
			String url;
			if (1 == MQTTConnection.getNetworkType(mContext)) { // WIFI登录
				url = getJointHost(ADD_SHIELD_WIFI_HOST);
			} else { // 移动网络登录
				url = getJointHost(ADD_SHIELD_HOST);
			}

			JSONObject paramsObj = new JSONObject();
			paramsObj.put("user_id", user_id);
			paramsObj.put("app_type", "client");
			paramsObj.put("shield_id", shield_id);
			paramsObj.put("shield_type", shield_type);
			
			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("time", time);
			jsonObject.put("sign", ProtocolFormatUtils.getAddShieldSHA1Str(paramsObj, time));
			jsonObject.put("params", paramsObj);

			String result = MQTTNetworkUtils.httpToServer(url, jsonObject.toString());
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getString("code").equals("0")) {
				PLog.out("mhd", "addShield Success");
				return true;
			}
			PLog.out("mhd", "addShield Fail   " + json);
		} catch (JSONException e) {
			PLog.out("mhd", "addShield Fail");
		}
		return false;
	}

	/**
	 * Mirror of addShield against the remove endpoint with its own signature helper.
	 */
	public boolean removeShield(String user_id, String shield_id, String shield_type) {
		try {
			String url;
			if (1 == MQTTConnection.getNetworkType(mContext)) { // WIFI登录
				url = getJointHost(REMOVE_SHIELD_WIFI_HOST);
			} else { // 移动网络登录
				url = getJointHost(REMOVE_SHIELD_HOST);
			}

			JSONObject paramsObj = new JSONObject();
			paramsObj.put("user_id", user_id);
			paramsObj.put("app_type", "client");
			paramsObj.put("shield_id", shield_id);
			paramsObj.put("shield_type", shield_type);
			
			long time = System.currentTimeMillis() / 1000;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("time", time);
			jsonObject.put("sign", ProtocolFormatUtils.getRemoveShieldSHA1Str(paramsObj, time));
			jsonObject.put("params", paramsObj);

			String result = MQTTNetworkUtils.httpToServer(url, jsonObject.toString());
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getString("code").equals("0")) {
				PLog.out("mhd", "removeShield Success");
				return true;
			}
			PLog.out("mhd", "removeShield Fail   " + json);
		} catch (JSONException e) {
			PLog.out("mhd", "removeShield Fail");
		}
		return false;
	}

	@Deprecated
	public void sendMsg(final MQTTChatMsg msg, final SendMsgCallback callback) {

	}

	/**
	 * Stores and sends one copy of msg per peer, synchronously on the caller's thread unless a
	 * file must be uploaded first. A file counts as pending only when a local path is set and no
	 * remote URL exists, so resending media that is already uploaded skips the upload. An empty or
	 * null peer list does nothing.
	 */
	public void sendMsgToMultiClient(boolean isNewMsg, final MQTTChatMsg msg, final String[] peers, final SendMsgCallback callback, String send_msg_type) {
		if (peers == null || peers.length == 0) {
			return;
		}
		final String msgType = send_msg_type;

		boolean hasFile = false;
		if (StrUtils.isEmpty(msg.img_path) && StrUtils.isEmpty(msg.video_path) && StrUtils.isEmpty(msg.sound_path)) {
			hasFile = false;
		} else {
			if (StrUtils.isEmpty(msg.img_url) && StrUtils.isEmpty(msg.video_url) && StrUtils.isEmpty(msg.sound_url)) {
				hasFile = true;
			}
		}

		if (hasFile) {
			// Picks the local file by type; any other type with a path leaves filePath null for
			// the upload.
			String filePath = null;
			if (msg.type.equals("image")) {
				filePath = msg.img_path;
			}
			if (msg.type.equals("sound")) {
				filePath = msg.sound_path;
			}
			if (msg.type.equals("video")) {
				filePath = msg.video_path;
			}

			final List<MQTTChatMsg> msgs = new ArrayList<MQTTChatMsg>();
			for (String peer : peers) {
				// Each peer gets its own object carrying only the fields assigned here, so the
				// upload result can be written per copy.
				MQTTChatMsg msgClone = new MQTTChatMsg();
				msgClone.extra = msg.extra;
				msgClone.time = msg.time;
				msgClone.expire_at = msg.expire_at;
				msgClone.img_path = msg.img_path;
				msgClone.video_path = msg.video_path;
				msgClone.from = msg.from;
				msgClone.to = msg.to;
				msgClone.type = msg.type;
				msgClone.sender = msg.sender;
				msgClone.peer = peer;
				msgClone.userId = peer;
				msgClone.msgStatus = 2;
				msgClone.owntype = 1;
				msgClone.UUID = msg.UUID;
				// On a resend every copy reuses msg.id, which fits the single-peer retry path used
				// by sendUnSendSuccessMsgs and reSendMsg.
				if (isNewMsg) {
					msgClone.id = MQTTChatMsgDb.add(msgClone, mDbDir, msgClone.userId);
				} else {
					msgClone.id = msg.id;
					MQTTChatMsgDb.update(msgClone, mDbDir, msgClone.userId);
				}
				callback.onStartSend(msgClone);

				msgs.add(msgClone);
			}

			// One upload serves all peers; onEnd receives the same lists, and msgs.get(i) lines up
			// with peers[i] because the copies were built in peer order.
			ObjectStoreHandle osh = new ObjectStoreHandle();
			osh.uploadFile(isNewMsg, msgs, peers, callback, mContext, filePath, new ObjectStoreHandle.AliyunUploadListener() {

				@Override
				public void onEnd(boolean isNewMsg, List<MQTTChatMsg> msgs, String[] peers, SendMsgCallback callback, boolean isSuccess, String url, String imgThumb) {
					PLog.out("mhd", "send Aliyun upload: " + isSuccess + "   " + url);
					if (isSuccess) {
						for (int i = 0; i < peers.length; i++) {
							MQTTChatMsg msg = msgs.get(i);
							if (msg.type.equals("image")) {
								msg.img_url = url;
								msg.img_thumb = imgThumb;
							}
							if (msg.type.equals("sound")) {
								msg.sound_url = url;
							}
							if (msg.type.equals("video")) {
								msg.video_url = url;
							}

							msg.peer = peers[i];
							msg.userId = peers[i];
							msg.msgStatus = 2;
							msg.owntype = 1;

							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

							// sendMsgWithoutFile already stores the success state; the update
							// below repeats statuses 1 and 3 before the callback.
							boolean result = sendMsgWithoutFile(msg, msgType);
							if (result) {
								msg.readStatus = 3;
								msg.msgStatus = 1;
								MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

								callback.onSuccess(msg);
							} else {
								msg.msgStatus = 0;
								MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

								callback.onFailure(msg);
							}
						}
					} else {
						// A failed upload marks every copy as failed (status 0) without trying any
						// send.
						for (int i = 0; i < peers.length; i++) {
							MQTTChatMsg msg = msgs.get(i);
							msg.peer = peers[i];
							msg.userId = peers[i];
							msg.owntype = 1;

							msg.msgStatus = 0;
							MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
							callback.onFailure(msg);
						}
					}
				}
			});
		} else {
			// Without a file the one msg object is reused for each peer, so callbacks receive the
			// same instance, whose peer, userId and status change on the next round.
			for (String peer : peers) {
				msg.peer = peer;
				msg.userId = peer;
				msg.msgStatus = 2;
				msg.owntype = 1;
				if (isNewMsg) {
					msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
				} else {
					MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
				}
				callback.onStartSend(msg);

				boolean result = sendMsgWithoutFile(msg, msgType);
				if (result) {
					msg.readStatus = 3;
					msg.msgStatus = 1;
					MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

					callback.onSuccess(msg);
				} else {
					msg.msgStatus = 0;
					MQTTChatMsgDb.update(msg, mDbDir, msg.userId);

					callback.onFailure(msg);
				}
			}
		}
	}

	/**
	 * 保存发送失败的消息
	 * 
	 * @param msg
	 * @param mClients
	 * @param callback
	 */
	public void saveFailMsg(boolean isNewMsg, MQTTChatMsg msg, String[] mClients, final SendMsgCallback callback) {
		// Records msg as failed for each peer without any network call; with isNewMsg a new row
		// goes into each peer's table.
		for (String peer : mClients) {
			msg.peer = peer;
			msg.userId = peer;
			msg.msgStatus = 0;
			msg.owntype = 1;
			if (isNewMsg) {
				msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
			} else {
				MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}
			callback.onFailure(msg);
		}
	}

	/**
	 * Like the array version, but it also derives sender_type from each peer type; unknown types
	 * keep the existing value. A new message to a "partner" also gets sender_type merged into its
	 * extra JSON, and unparsable extra is left unchanged.
	 */
	public void saveFailMsg(boolean isNewMsg, MQTTChatMsg msg, List<MsgCacheEntity.PeerPair> peerPairList, final SendMsgCallback callback) {
		for (MsgCacheEntity.PeerPair peerPair : peerPairList) {
			msg.peer = peerPair.getPeer_id();
			msg.userId = peerPair.getPeer_id();
			msg.msgStatus = 0;
			msg.owntype = 1;
			// 根据 peer_type 设置 sender_type
			if(peerPair.getPeer_type().equals("friend")){
				msg.sender_type = "friend";
			}else if(peerPair.getPeer_type().equals("partner")){
				msg.sender_type = "partner";
			}else if(peerPair.getPeer_type().equals("official")){
				msg.sender_type = "official";
			}

			if (isNewMsg) {
				// 为 "partner" 时设置扩展内容 extra
				if (peerPair.getPeer_type().equals("partner")) {
					try {
						JSONObject extraJson;
						if (!StrUtils.isEmpty(msg.extra)) {
							extraJson = new JSONObject(msg.extra);
						} else {
							extraJson = new JSONObject();
						}
						extraJson.put("sender_type", "partner");
						msg.extra = extraJson.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
			} else {
				MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}
			callback.onFailure(msg);
		}
	}

	/**
	 * 保存发送成功的消息
	 * 
	 * @param isNewMsg
	 * @param msg
	 * @param mClients
	 * @param callback
	 */
	public void saveSendSuccessMsg(boolean isNewMsg, MQTTChatMsg msg, String[] mClients, final SendMsgCallback callback) {
		// Records msg as sent (status 1, read status 3) for each peer without sending anything.
		for (String peer : mClients) {
			msg.peer = peer;
			msg.userId = peer;
			msg.msgStatus = 1;
			msg.owntype = 1;
			msg.readStatus = 3;
			if (isNewMsg) {
				msg.id = MQTTChatMsgDb.add(msg, mDbDir, msg.userId);
			} else {
				MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
			}
			callback.onSuccess(msg);
		}
	}

	/**
	 * Stores the receipt as pending (status 2) before sending, so a failure leaves a status 0 row
	 * that sendOldReceiptMsgs can pick up. On success the row is deleted by msg_id, which
	 * sendMsgWithoutFile replaces with the server's id only when the reply code is "0".
	 */
	public void sendReceiptMsg(final MQTTChatMsg receiptMsg, final SendMsgCallback callback) {
		receiptMsg.msgStatus = 2;
		receiptMsg.owntype = 1;
		// A positive id marks a receipt that already has a row, as on resends from
		// sendOldReceiptMsgs.
		if (receiptMsg.id > 0) {
			MQTTChatMsgDb.update(receiptMsg, mDbDir, receiptMsg.userId);
		} else {
			receiptMsg.id = MQTTChatMsgDb.add(receiptMsg, mDbDir, receiptMsg.userId);
		}
		boolean result = sendMsgWithoutFile(receiptMsg, "send_msg_type_receipt");
		if (result) {
			MQTTChatMsgDb.delete(receiptMsg.msg_id, mDbDir + "/" + receiptMsg.userId);
			MQTTNetworkUtils.sendIMReceiverRecord(receiptMsg);
			if (callback != null) {
				callback.onSuccess(receiptMsg);
			}
		} else {
			receiptMsg.msgStatus = 0;
			MQTTChatMsgDb.update(receiptMsg, mDbDir, receiptMsg.userId);

			if (callback != null) {
				callback.onFailure(receiptMsg);
			}
		}
	}

	/**
	 * 发送未发送成功的消息
	 */
	public void sendUnSendSuccessMsgs() {
		PLog.out("mhd", "sendUnSendSuccessMsgs");
		// Runs on a new thread. For each stored failure group it gathers every message's peer and
		// resends the group's first message as the template with isNewMsg false and the auto-send
		// callback.
		new Thread(new Runnable() {

			@Override
			public void run() {

				SendFailMsgs[] datas = MQTTChatMsgDb.getSendFailMsgsInfo(mDbDir);
				if (datas != null && datas.length > 0) {
					for (int i = 0; i < datas.length; i++) {
						SendFailMsgs msgs = datas[i];
						ArrayList<MQTTChatMsg> msgList = msgs.msgList;
						String[] peers = new String[msgList.size()];
						for (int j = 0; j < msgList.size(); j++) {
							peers[j] = msgList.get(j).peer;
						}
						sendMsgToMultiClient(false, msgs.msgList.get(0), peers, mAutoSendMsgCallback, "send_msg_type_normal");
						PLog.out("mhd", "sendMsgToMultiClient:" + msgs.filePath);
					}
				}
			}

		}).start();
	}

	/**
	 * 手机恢复网络后发送上次断网前的回执消息
	 */
	public void sendOldReceiptMsgs() {
		// Runs on a new thread and sends each stored failed receipt with no callback; a failure
		// just leaves the row at status 0 for the next attempt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MQTTChatMsg[] receiptMsgs = MQTTChatMsgDb.getSendFailReceiptMsg(mDbDir);
				if (receiptMsgs != null && receiptMsgs.length != 0) {
					for (MQTTChatMsg receiptMsg : receiptMsgs) {
						sendReceiptMsg(receiptMsg, null);
					}
				}
			}
		}).start();
	}

	/**
	 * 重发消息
	 * 
	 * @param msg
	 * @param mClients
	 * @param callback
	 */
	public void reSendMsg(MQTTChatMsg msg, String[] mClients, final SendMsgCallback callback) {
		// Receipts stored in the message database are resent with the receipt send type; a null
		// msg takes the normal branch.
		if (msg != null && msg.type.equals("receipt")) { //消息数据库中的回执消息类型
			sendMsgToMultiClient(false, msg, mClients, callback, "send_msg_type_receipt");
		} else {
			sendMsgToMultiClient(false, msg, mClients, callback, "send_msg_type_normal");
		}
	}

	public String getSender() {
		return mSender;
	}

	public String getDBDir() {
		return mDbDir;
	}

	public boolean isConnecting() {
		return mMQTTConnection != null ? mMQTTConnection.isConnecting() : false;
	}

	public boolean isConnected() {
		return mMQTTConnection != null ? mMQTTConnection.isConnected() : false;
	}

	public void closeMqtt() {
		// Works asynchronously: auto-reconnect is switched off only after the disconnect. Setting
		// mClosed stops the base-info retry loop, the read-point worker and the network receiver
		// callbacks, and the singleton reset makes getInstance build a new object.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mMQTTConnection != null && mMQTTConnection.isConnected()) {
					PLog.out("mhd", "mqtt disconnecting");
					mMQTTConnection.disconnect();
					mMQTTConnection.setAutoReconnect(false);
					PLog.out("mhd", "mqtt disconnected");
				}
				mMQTTConnection = null;
				mClosed = true;
				MQTTChat.mMQTTChat = null;
			}
		}).start();
	}

	/**
	 * 获取未读消息的个数(根据用户)
	 * 
	 * @param userId
	 * @return
	 */
	public int getUnreadMsgCount(String userId) {
		// Loads every row for the peer and counts incoming rows (owntype 2) that are unread
		// (readStatus 0); outgoing rows written here use owntype 1.
		if (userId == null || userId.length() == 0) {
			return 0;
		}

		int number = 0;
		MQTTChatMsg[] msgs = getMsgRecord(userId);
		if (msgs == null) {
			return number;
		}

		for (int i = 0, size = msgs.length; i < size; i++) {
			if (msgs[i].readStatus == 0 && msgs[i].owntype == 2) {
				number++;
			}
		}

		return number;
	}

	/**
	 * 获取未读消息集合(根据用户)
	 * 
	 * @param userId
	 * @return
	 */
	public List<MQTTChatMsg> getUnreadMsg(String userId) {
		// An empty id gives null, while a peer with no records gives an empty list.
		if (userId == null || userId.length() == 0) {
			return null;
		}

		List<MQTTChatMsg> unreadMsgList = new ArrayList<MQTTChatMsg>();
		MQTTChatMsg[] msgs = getMsgRecord(userId);
		if (msgs == null) {
			return unreadMsgList;
		}

		for (int i = 0, size = msgs.length; i < size; i++) {
			if (msgs[i].readStatus == 0 && msgs[i].owntype == 2) {
				unreadMsgList.add(msgs[i]);
			}
		}

		return unreadMsgList;
	}

	/**
	 * get History Msgs
	 * 
	 */
	public MQTTChatMsg[] getMsgRecord(String user_id) {
		// Each peer's messages live in a directory named after the peer id under mDbDir.
		if (StrUtils.isEmpty(user_id)) {
			return null;
		}
		String finalDir = mDbDir + "/" + user_id;
		return MQTTChatMsgDb.getMsgs(finalDir);
	}

	/**
	 * Overrides the database root until the next connect call rebuilds it from the sender.
	 */
	public void setDbdir(String dbDir) {
		mDbDir = dbDir;
	}

	public List<MQTTChatMsgDb.ChatListInfo> getChatList(boolean isFriendListShow) {
		return MQTTChatMsgDb.getChatListFromMultiTable(mDbDir, isFriendListShow);
	}

	public void setReceiptRedTime() {
		MQTTChatMsgDb.setReceiptReadTime(mDbDir);
	}

	/**
	 * Page of records for one peer starting at start with at most pagesize rows, filtered by null.
	 */
	public MQTTChatMsg[] getMsgRecord(String peer, int start, int pagesize) {
		MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(mDbDir + "/" + peer, null, start, pagesize);
		return msgs;
	}

	/**
	 * Synchronized on this instance so read-status changes from different threads do not overlap.
	 */
	public synchronized boolean setMsgsToReaded(String peer) {
		return MQTTChatMsgDb.updateMsgToReaded(mDbDir, peer);
	}

	public synchronized boolean setOneMsgToReaded(MQTTChatMsg msg) {
		return MQTTChatMsgDb.updateOneMsgToReaded(msg, mDbDir, msg.userId);
	}

	public boolean setSoundMsgToReaded(MQTTChatMsg msg) {
		return MQTTChatMsgDb.updateSoundMsgToReaded(msg, mDbDir, msg.userId);
	}

	public boolean setMsgToEmpty(String peer) {
		return MQTTChatMsgDb.updateMsgsToEmpty(mDbDir, peer);
	}

	public boolean setOneMsgToEmpty(MQTTChatMsg msg) {
		return MQTTChatMsgDb.updateOneMsgToEmpty(msg, mDbDir, msg.userId);
	}

	public boolean updateMsg(MQTTChatMsg msg) {
		return MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
	}

	public boolean updateMsgFromCache(MQTTChatMsg msg, String shortid) {
		return MQTTChatMsgDb.updateFromMsgCache(msg, mDbDir, msg.userId, shortid);
	}

	public boolean deleteAllMsgRecord(String peer) {
		return MQTTChatMsgDb.clear(mDbDir + "/" + peer);
	}

	/**
	 * Prefers the server msg_id; a message that was never accepted has none, so its local row id
	 * is used; with neither it returns false.
	 */
	public boolean deleteOneMsgRecord(MQTTChatMsg msg) {
		if (!StrUtils.isEmpty(msg.msg_id)) {
			return MQTTChatMsgDb.delete(msg.msg_id, mDbDir + "/" + msg.userId);
		} else if (msg.id != 0) {
			return MQTTChatMsgDb.deleteSendFailMsg(msg.id + "", mDbDir + "/" + msg.userId);
		}
		return false;
	}

	/**
	 * Static because mDbDir is static; connectServer calls it after registration to fail messages
	 * left in the sending state.
	 */
	public static void updateSendingMsgToSendFail() {
		MQTTChatMsgDb.updateSendingMsgToSendFail(mDbDir);
	}

	public void updateReceivingMsgToReceiveFail() {
		MQTTChatMsgDb.updateReceivingMsgToReceiveFail(mDbDir);
	}

	public void updateMsgReadTime(MQTTChatMsg msg) {
		MQTTChatMsgDb.updateReadTimeToMsg(mDbDir, msg);
	}

	/**
	 * Posts msg as a signed "data" form field and returns true for reply codes "0", "31" and "32",
	 * after storing status 1 and read status 3 (sound status 3 for sound). Only "0" takes the
	 * server's msg_id and time. Any other code, a null reply or any exception returns false
	 * without touching the database.
	 */
	public boolean sendMsgWithoutFile(MQTTChatMsg msg, String send_msg_type) {
		boolean result = false;
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

		// The signature must be set before the JSON is built because msgToJsonStr includes
		// msg.sign.
		msg.sign = ProtocolFormatUtils.getSenderSHA1StrNoSort(msg, send_msg_type);
		PLog.out("mhd", MQTTNetworkUtils.msgToJsonStr(msg, send_msg_type));
		pairs.add(new Pair<String, String>("data", MQTTNetworkUtils.msgToJsonStr(msg, send_msg_type)));

		HttpExecutor httpExecutor = new HttpExecutor();
		try {
			String url;
			if (1 == MQTTConnection.getNetworkType(mContext)) { // WIFI登录
				url = SEND_WIFI_HOST;
			} else { // 移动网络登录
				url = SEND_HOST;
			}
			PLog.out("debug", "发送请求：" + url);
			url = getJointHost(url); //加上token等
			String data = httpExecutor.openUrl2(url, "POST", pairs, null, null, null);
			PLog.out("debug", "发送返回：" + data);
			if (data != null) {
				JSONObject result1 = new JSONObject(data);
				if (result1.has("code")) {
					String code = result1.getString("code");
					if ("0".equalsIgnoreCase(code)) {
						msg.msg_id = result1.getString("msg_id");
						// The server time is in seconds; a reply time of "1000" becomes 1000000
						// ms.
						msg.time = Long.parseLong(result1.getString("time")) * 1000;
						msg.msgStatus = 1;
						msg.readStatus = 3;

						if (msg.type.equals("sound")) {
							msg.soundStatus = 3;
						}

						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						result = true;
					} else if ("31".equalsIgnoreCase(code)) {
						msg.msgStatus = 1;
						msg.readStatus = 3;

						if (msg.type.equals("sound")) {
							msg.soundStatus = 3;
						}

						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						result = true;
					} else if ("32".equalsIgnoreCase(code)) {
						msg.msgStatus = 1;
						msg.readStatus = 3;

						if (msg.type.equals("sound")) {
							msg.soundStatus = 3;
						}

						MQTTChatMsgDb.update(msg, mDbDir, msg.userId);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removing first keeps one entry per listener and moves a re-added listener to the end of the
	 * order.
	 */
	public void addConnectListener(MQTTConnection.ConnectListener l) {
		if (l != null) {
			mConnectListeners.remove(l);
			mConnectListeners.add(l);
		}
	}

	public void removeConnectListener(MQTTConnection.ConnectListener l) {
		if (l != null) {
			mConnectListeners.remove(l);
		}
	}

	public void setAutoSendMsgtCallback(SendMsgCallback callback) {
		mAutoSendMsgCallback = callback;
	}

	public void removeAutoSendMsgsCallback() {
		mAutoSendMsgCallback = null;
	}

	/**
	 * 添加消息接收监听，filter 为空时接收所有发送者的消息
	 * 
	 * @param l
	 * @param filter
	 */
	public void addReceiveListener(OnReceiveListener l, String filter) {
		// The same listener with a different filter stays as a separate entry, so filters null and
		// "A" both match a live message from A and the listener is called twice.
		if (l != null) {
			// 去重并且保证最后加入
			for (int i = 0; i < mReceiveListenerInfos.size(); i++) {
				ReceiveListenerInfo o = mReceiveListenerInfos.get(i);
				if (o.listener == l && (o.filter == filter || (o.filter != null && filter != null && o.filter.equals(filter)))) {
					mReceiveListenerInfos.remove(i);
					i--;
				}
			}
			ReceiveListenerInfo info = new ReceiveListenerInfo();
			info.listener = l;
			info.filter = filter;
			mReceiveListenerInfos.add(info);
		}
	}

	public void removeReceiveListener(OnReceiveListener l) {
		if (l != null) {
			// Removes every entry of the listener whatever its filter, stepping i and size back
			// after each removal.
			int size = mReceiveListenerInfos.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					ReceiveListenerInfo o = mReceiveListenerInfos.get(i);
					if (o != null) {
						if (o.listener == l) {
							mReceiveListenerInfos.remove(i);
							size--;
							i--;
						}
					}
				}
			}
		}
	}

	/**
	 * Adding a different listener replaces the current one; adding the registered one again
	 * changes nothing.
	 */
	public void addBackgroundMsgReceiveListener(OnReceiveListener l) {
		if (!onBgMsgReceiverListeners.contains(l)) {
			onBgMsgReceiverListeners.clear();
			onBgMsgReceiverListeners.add(l);
		}
	}

	public void removeBackgroundMsgReceiveListener(OnReceiveListener l) {
		if(onBgMsgReceiverListeners.contains(l)){
			onBgMsgReceiverListeners.remove(l);
		}
	}

	/**
	 * Appends identify, expire, access_key and access_token from the JSON in Constant.mqttAuth. A
	 * missing key throws JSONException, which every caller here treats as a failed request.
	 */
	public static String getJointHost(String host) throws JSONException {
		JSONObject jsonMqttAuth = new JSONObject(Constant.mqttAuth);
		return host + "?identify=" + jsonMqttAuth.getString("identify") + "&expire=" + jsonMqttAuth.get("expire")
				+ "&access_key=" + jsonMqttAuth.getString("access_key")
				+ "&access_token=" + jsonMqttAuth.getString("access_token");
	}

	/**
	 * One receiver per instance; registerReceiver remembers the context so unregisterReceiver can
	 * be called without one.
	 */
	private NetworkBroadcastReceiver mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();

	private class NetworkBroadcastReceiver extends BroadcastReceiver {
		private Context mContext;

		public void registerReceiver(Context context, IntentFilter intentFilter) {
			mContext = context;
			mContext.registerReceiver(this, intentFilter);
		}

		public void unregisterReceiver() {
			// Does nothing when the receiver was never registered, so logout can call it in any
			// state.
			if (mContext != null) {
				mContext.unregisterReceiver(this);
				mContext = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// After closeMqtt, or for a null intent, nothing happens; otherwise any available
			// network of any type triggers a resend of failed receipts.
			if (mClosed || intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
				int netAvtive = -1;
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					netAvtive = activeNetInfo.getType();
				}
				if (netAvtive != -1) {
					sendOldReceiptMsgs();
				}
			}
		}
	}

	/**
	 * Only card styles 1, 2 and 3 are accepted.
	 */
	public static boolean isSupportedCardStyle(int cardStyle) {
		if (cardStyle == 1 || cardStyle == 2 || cardStyle == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Queues the sender for a profile lookup when it is in neither the friend nor the stranger
	 * table; notify and receipt messages are skipped.
	 */
	private void checkForUsrInfo(MQTTChatMsg msg) {
		if (msg != null && mLoginUsrDb != null && !msg.type.equals("android_notify") && !msg.type.equals("receipt")) { //不是通知类型的消息
			if (!mLoginUsrDb.isFriendInfoExist(msg.sender)) { //不是好友，可能是陌生人
				if (!mLoginUsrDb.isStrangerInfoExist(msg.sender)) { //不存在

					FCMQChatUti.getInstance().putStrangerId(msg.sender);
				}
			}
		}
	}

	/**
	 * Only non-empty text is decorated; it prefers mContext and falls back to MainActivity.main,
	 * and does nothing when both are null.
	 */
	private void checkForExpression(String type, String txt_content, MQTTChatMsg msg, String dbDir) {
		if (!StrUtils.isEmpty(type) && !StrUtils.isEmpty(txt_content) && type.equals("text")) {  //是文字消息
			DecorateResParser resParser = null;
			if (mContext != null) {
				resParser = new DecorateResParser(mContext);
			} else if (MainActivity.main != null) {
				resParser = new DecorateResParser(MainActivity.main);
			}
			if (resParser != null) {
				resParser.replaceDecorate(txt_content, 120, false, msg, dbDir);
			}
		}
	}

	/**
	 * Returns true only when the MSG_ALLOW tag is "friend" and the sender is a stored friend whose
	 * is_blocked is not "1". The rule is read with the given context, but the contacts database is
	 * opened with mContext.
	 */
	private boolean checkForBlockFriend(Context context, String sender_id) {
		if (context != null) {
			String msg_rule = FCTagMgr.GetTagValue(context, FCTags.MSG_ALLOW);
			if (!StrUtils.isEmpty(msg_rule) && msg_rule.equals("friend")) {
				String fc_userdb_name = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
				ContactsDbUtils mContactsDbUtils = ContactsDbUtils.getInstance(mContext, fc_userdb_name, null, ContactsDbUtils.DATA_EVERSION);
				BaseUserInfo user = mContactsDbUtils.getFriendInfo(sender_id);
				if (user != null && (StrUtils.isEmpty(user.getIs_blocked()) || !user.getIs_blocked().equals("1"))) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 只有 peer_seq 与队列中的上一条连续时才通知服务器删除
	private void deleteServerMsg(String user_id, long peer_seq) {
		// Sequence 1, or an empty queue, is acknowledged at once. Otherwise the predecessor must
		// be in the queue: with [4, 5], seq 6 finds 5, is reported and recorded, while seq 9 finds
		// no 8 and is neither reported nor recorded.
		if (peer_seq == 1 || peerSeqQueue.size() == 0) {
			notifyDelMsg(user_id, peer_seq + "");
		} else {
			boolean canDelete = false;
			int index = 0;
			for (long seq : peerSeqQueue) {
				index++;
				if (seq == peer_seq - 1) {
					canDelete = true;
					break;
				}
			}

			if (canDelete) {
				notifyDelMsg(user_id, peer_seq + "");
			}
			// When no predecessor was found, the seq is not recorded.
			if (!canDelete) {
				return;
			}
		}

		// 判重
		boolean isRepeat = false;
		// Recording a seq only once keeps the queue's 100 slots for distinct values; the oldest is
		// evicted first when it is full.
		for (long seq : peerSeqQueue) {
			if (seq == peer_seq) {
				isRepeat = true;
				break;
			}
		}
		if (!isRepeat) {
			if (peerSeqQueue.size() == PEER_SEQ_QUEUE_SIZE) {
				peerSeqQueue.poll();
			}
			peerSeqQueue.offer(peer_seq);
		}
	}

	/**
	 * An empty name is allowed. Both paths are made canonical so "..", "." and symlinks are
	 * resolved before the prefix test, and the trailing separator stops a sibling such as "/u/42x"
	 * from matching base "/u/42". A null mDbDir becomes the relative path "null", and an
	 * IOException rejects the name.
	 */
	private static boolean isInsideDbDir(String name) {
		if (StrUtils.isEmpty(name)) {
			return true;
		}
		try {
			File base = new File(String.valueOf(mDbDir)).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares msgId with the msg_id of the last 20 rows stored at the user-level path; a null id
	 * or no rows gives false.
	 */
	private boolean isMsgRepeat(String msgId) {
		// 去数据库里找一下消息是否已存在
		String filePath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mSender;
		MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(filePath);
		if (msgs == null || msgId == null) {
			return false;
		}
		// 只倒数查找最近的20条消息
		for (int i = 0; i < msgs.length && i < 20; i++) {
			if (msgs[msgs.length - i - 1].msg_id.equals(msgId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Guarded by the mMsgIdDelList lock; true while a worker thread is draining the queue, so at
	 * most one worker runs.
	 */
	private boolean mMsgDeleting = false;

	/**
	 * Takes queued read points one at a time and subscribes to each, holding the lock only around
	 * list access so notifyDelMsg never waits on the network. Failures are re-queued only when the
	 * queue empties or mClosed is set. With queue [a, b] where a fails, the worker exits leaving
	 * [a] for the worker started by the next notifyDelMsg.
	 */
	private Runnable mMsgDelRunnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<String> faills = new ArrayList<String>();
			while (true) {
				if (mClosed) {
					break;
				}
				String id;
				synchronized (mMsgIdDelList) {
					id = mMsgIdDelList.remove(0);
				}
				// The network call runs outside the lock so new read points can be queued
				// meanwhile.
				boolean isSuccess = sendCodeToSer("$READPOINT/", id);
				synchronized (mMsgIdDelList) {
					if (!isSuccess) {
						faills.add(id);
					}
					if (mMsgIdDelList.size() == 0) {
						mMsgIdDelList.addAll(faills);
						mMsgDeleting = false;
						return;
					}
				}
			}
			synchronized (mMsgIdDelList) {
				mMsgIdDelList.addAll(faills);
				mMsgDeleting = false;
			}
		}
	};

	/**
	 * Queues "client/<user>:<seq>" and starts a worker if none is running; a null user_id is
	 * ignored.
	 */
	private void notifyDelMsg(String user_id, String msg_id) {
		if (user_id != null) {
			String str = "client/" + user_id + ":" + msg_id;
			synchronized (mMsgIdDelList) {
				mMsgIdDelList.add(str);
				if (!mMsgDeleting) {
					mMsgDeleting = true;
					new Thread(mMsgDelRunnable).start();
				}
			}
		}
	}

	/**
	 * Reports a read point by subscribing to the topic code + ID. It returns the subscribe result,
	 * and false when there is no connection or an MqttException occurs.
	 */
	private boolean sendCodeToSer(String code, String ID) {
		boolean isSubscribed = false;
		if (mMQTTConnection != null) {
			try {
				String list = code + ID;
				isSubscribed = mMQTTConnection.subscribeToTopic(list);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return isSubscribed;
	}
}
