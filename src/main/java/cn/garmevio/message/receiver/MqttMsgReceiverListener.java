/*
 * Keeps the message list page in step with incoming MQTT chat events and reacts to taps on its
 * rows. Each event queues a background load that reads chat threads and system notices, tags them,
 * merges them into a fresh list and sorts it newest first. The load then posts a message to a
 * main-thread Handler, which swaps that list in, resolves names and block flags from the contacts
 * database, and updates the adapter. Under mSyncOBj the background side builds mThrCommonList and
 * the main side reads it. setNecessaryElement must run before any refresh can reach the view, and
 * resetViewState drops the view references again. Separate paths handle system notices, video
 * invites (accept, refuse, timeout) and server warnings such as forced sign-out.
 */
package cn.garmevio.message.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.camera.CameraPage;
import cn.garmevio.camera.EditPage;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.live.site.AcceptOrRefusePageSite;
import cn.garmevio.live.util.Util;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.message.adapter.MsgListRecycleAdapter;
import cn.garmevio.message.customView.MsgDestroyFragment;
import cn.garmevio.message.customView.SysAlarmFragment;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.swipe.SwipeMenuRecyclerView;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.mqtt.MQTTChat;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.MsgCacheRecordDb;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.SysWarmingBean;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MqttMsgReceiverListener implements MQTTChat.OnReceiveListener
{
	/**
	 * Value of Message.what that the load runnable in initMsgList sends and that mHandler turns
	 * into a refreshListView call.
	 */
	private static final int WHAT_REFRESH_VIEW = 1;
	/**
	 * Called by refreshListView after each load: onNotEmpty when the merged list has entries,
	 * onEmpty when it is null or empty.
	 */
	public interface IOnMsgListEmptyListener
	{
		void onEmpty();

		void onNotEmpty();
	}
	private Context mContext;
	/**
	 * Stamped at the start of each load and subtracted in refreshListView, so the logged time runs
	 * from the database read to the end of the view update; a newer load overwrites it.
	 */
	private long mCurrentTime;
	private IOnMsgListEmptyListener mMsgEmptyListener;
	private SwipeMenuRecyclerView mListView;
	private SwipeRefreshLayout mRefrshLaoyut;
	private MsgListPageSite mSite;
	/**
	 * Reassigned by reference to mThrCommonList in refreshListView rather than filled item by
	 * item, so any holder of an older reference keeps the older list.
	 */
	private List<CommonEntity> mCommonList = new ArrayList<>(); // 需要展示在页面的数据
	/**
	 * Raw result of the latest load, kept only to pass into initAllTypeData.
	 */
	private List<MQTTChatMsgDb.ChatListInfo> mChatListInfos;
	private List<FCSysIMInfoList.FCSysIMInfo> mSysInfoList;
	private List<BaseUserInfo> mAllUserInfo;
	private MsgListRecycleAdapter mAdapter;
	/**
	 * Peer id to display name, rebuilt by addItemInfo on each refresh and handed to the adapter;
	 * because of the containsKey checks, the first entry seen for a peer decides its name.
	 */
	private HashMap<String, String> mShowNameMap;
	/**
	 * Fetched again in every non-empty refresh from a per-user database name; while it is null,
	 * addItemInfo does nothing.
	 */
	private ContactsDbUtils mContactsDb;
	/**
	 * Number of pending video notices from the last non-empty fetch;
	 * openAcceptOrRefusePageReceiver opens the answer page only while it is nonzero.
	 */
	private int count = 0;// 未读的视频相关消息数
	private String mUser_id;
	/**
	 * Per-user directory built from the external storage path and the user id; message updates and
	 * download runnables receive it.
	 */
	private String mUserDbPath;
	/**
	 * Room id of the last invite accepted from the list; mAcceptOrRefuseCB parses it to an int
	 * when the server confirms the accept.
	 */
	private String roomNum;
	/**
	 * One map reused for every opened message: the delayed click task clears and refills it before
	 * handing it to the site.
	 */
	private HashMap<String, Object> mParams = new HashMap<>();
	/**
	 * Scratch slot for the contact looked up in the current addItemInfo iteration, set back to
	 * null at the end of each pass.
	 */
	private BaseUserInfo mOneUserInfo = null;

	// 防止点击时知己回复多次，避免闪退
	private boolean mCanNotRun = false;
	/**
	 * Static, so one lock is shared by every instance; it guards the building of mThrCommonList on
	 * the pool thread and its swap into mCommonList on the main thread.
	 */
	private static final Object mSyncOBj = new Object();
	/**
	 * Per-instance lock held for a whole load, so two queued loads of this listener never
	 * interleave their reads and list building.
	 */
	private final Object mLoadLock = new Object();
	// 后台线程组装好的列表数据
	private List<CommonEntity> mThrCommonList = new ArrayList<>();
	private boolean mIsDestroy = false;

    /**
     * 设置必要参数
     *
     * @param mContext
     * @param mListView
     * @param mSite
     */
    public  void setNecessaryElement(Context mContext, SwipeMenuRecyclerView mListView, MsgListPageSite mSite, SwipeRefreshLayout refreshLayout)
    {
        // isCanRefreshView needs the list view, site and context set here; a load that finishes
        // before this call reaches refreshListView and is dropped.
        this.mContext = mContext;
        this.mListView = mListView;
        this.mSite = mSite;
        this.mRefrshLaoyut = refreshLayout;
        // The user id from the tag store names the per-user directory used for database updates
        // and file downloads.
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mUserDbPath = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id;
    }

	/**
	 * 注册当消息为空的回调接口
	 *
	 * @param listener
	 */
	public void registerEmptyMsgListener(IOnMsgListEmptyListener listener)
	{
		mMsgEmptyListener = listener;
	}

	/**
	 * 当不需要时，请解绑回调接口
	 */
	public void unregisterEmptyMsgListener()
	{
		// Loads still run after this; only the empty and not-empty notifications stop.
		mMsgEmptyListener = null;
	}

	/**
	 * 在活动销毁时，请掉用该方法,防止内存泄漏
	 */
	public void resetViewState()
	{
        // clearAllAnimation runs before mListView and mAdapter are nulled because its guard needs
        // both; after this isCanRefreshView is false, so refresh messages still queued change
        // nothing. The list fields themselves are kept.
        mContext = null;
        mSite = null;
        clearAllAnimation();
        mListView = null;
        mRefrshLaoyut = null;
        mChatListInfos = null;
        mSysInfoList = null;
        mAdapter = null;
        mContactsDb = null;
        mUser_id = null;
        mUserDbPath = null;
	}
	/**
	 * 停止当前显示的ViewHolder中的动画
	 */
	public void clearAllAnimation()
	{
		// findViewHolderForAdapterPosition returns null for rows that have no bound holder, so
		// only bound rows have their animation cleared.
		if(mListView != null && mAdapter != null && mAdapter.getItemCount() > 0)
		{
			int size = mAdapter.getItemCount();
			MsgListRecycleAdapter.MsgListViewHolder viewHolder;
			for(int i = 0; i < size; i ++)
			{
				viewHolder = (MsgListRecycleAdapter.MsgListViewHolder)mListView.findViewHolderForAdapterPosition(i);
				if(viewHolder != null && viewHolder.mAnimationView != null)
				{
					viewHolder.mAnimationView.ClearAll();
					// Nulling the view after ClearAll keeps a later call from clearing the same
					// animation again.
					viewHolder.mAnimationView = null;
				}
			}
		}
	}
	/**
	 * 判断所有需要用到的元素是否已经完成赋值，防止空指针异常
	 */
	private boolean isCanRefreshView()
	{
		return  mListView != null && mSite != null && mContext != null;
	}

	/**
	 * 删除记录，并刷新列表
	 *
	 * @param position 要删除的记录的索引
	 */
	public void deleteRowAndRefreshView(int position)
	{
		// Positions outside the list are ignored; with 3 rows only 0, 1 and 2 pass.
		if(position >= 0 && position <= mCommonList.size() - 1)
		{
			CommonEntity info = mCommonList.get(position);

			// A chat row removes its local files and records before the entry itself goes, and the
			// cleanup depends on whether the last message was sent (owntype 1) or received.
			if(info != null && info instanceof MQTTChatMsgDb.ChatListInfo)
			{
                MQTTChatMsgDb.ChatListInfo chatEntity = (MQTTChatMsgDb.ChatListInfo)info;
                // 只删本机  并且删除本地文件
                if(chatEntity.lastMsg.owntype == 1)
                {
                    // For a message sent from this device the files go through MsgRecordUtil, and
                    // the cache record keyed by the message id as text is also removed unless
                    // msgStatus is 1.
                    MsgRecordUtil.processMsgFile(chatEntity.lastMsg);
                    if(chatEntity.lastMsg.msgStatus != 1)
                    {
                        MsgCacheRecordDb.deleteByUser(""+chatEntity.lastMsg.id);
                    }
                }
                else
                {
                    // For a received message, the downloaded image or video is deleted only when
                    // its path is set and names an existing regular file.
                    if(chatEntity.lastMsg.type.equals("image") && !StrUtils.isEmpty(chatEntity.lastMsg.img_path))
                    {
                        File deleteFile = new File(chatEntity.lastMsg.img_path);
                        if(deleteFile.exists() && deleteFile.isFile())
                        {
                            deleteFile.delete();
                        }
                    }
                    else if(chatEntity.lastMsg.type.equals("video") && !StrUtils.isEmpty(chatEntity.lastMsg.video_path))
                    {
                        File deleteFile = new File(chatEntity.lastMsg.video_path);
                        if(deleteFile.exists() && deleteFile.isFile())
                        {
                            deleteFile.delete();
                        }
                    }

                    // A received message with msgStatus 4 and readStatus 0 still counts toward the
                    // unread total, so deleting it lowers that count.
                    if(chatEntity.lastMsg.msgStatus == 4 && chatEntity.lastMsg.readStatus == 0)
                    {
                        MsgRecordUtil.decreaseNewMsg();
                    }

                }
                // The message record is deleted in both cases, after the file cleanup that reads
                // its paths.
                FCMQChatUti.getInstance().deleteOneMsgRecode(chatEntity.lastMsg);
			}
            // System rows are removed by user id and room id rather than by message.
            if(info != null && info instanceof FCSysIMInfoList.FCSysIMInfo)
            {
                FCSysIMInfoList.FCSysIMInfo sysEntity = (FCSysIMInfoList.FCSysIMInfo)info;
                FCMQChatUti.getInstance().deleteSysInfoByRoomId(sysEntity.user_id, sysEntity.room_id);
            }
			// The row is removed from the shown list and the adapter is told at once, so it
			// disappears before the background reload ends. The reload then scrolls to the row
			// above; deleting row 0 passes -1, which refreshListView turns into the top.
			mCommonList.remove(position);
			mAdapter.notifyItemRemoved(position);
			// 刷新列表
			initMsgList(true, position - 1, false);
		}
	}

	/**
	 * Runs on the main thread inside refreshListView while holding mSyncOBj. It fills mShowNameMap
	 * and, on each entry, sets is_friend_blocked, medal, is_stranger and, for chats,
	 * is_show_replyBtn. It does nothing when the contacts database is missing or the list is
	 * empty.
	 */
	private void addItemInfo()
	{
		if(mContactsDb != null && mCommonList.size() > 0)
		{
			// The same map object is cleared and reused, so the adapter keeps one reference and
			// names from the previous refresh do not linger.
			if(mShowNameMap != null)
			{
				mShowNameMap.clear();
			}
			else
			{
				mShowNameMap = new HashMap<>();
			}

            CommonEntity entity;
            for(int i = 0; i < mCommonList.size(); i++)
            {
                entity = mCommonList.get(i);
                // 点对点聊天
                if(entity instanceof MQTTChatMsgDb.ChatListInfo) {
                    MQTTChatMsgDb.ChatListInfo chatListInfo = (MQTTChatMsgDb.ChatListInfo) entity;
                    // 对方id
                    String peer_id = chatListInfo.lastMsg.userId;
                    mOneUserInfo = mContactsDb.getFriendInfo(chatListInfo.lastMsg.userId);
                    // 优先取备注名，如果，备注名为空，再取昵称
                    if (mOneUserInfo != null) {
                        if (!mShowNameMap.containsKey(peer_id)) {
                            if (!StrUtils.isEmpty(mOneUserInfo.getShowName())) {
                                // 截取名字长度
                                if (mOneUserInfo.getShowName().length() > 10) {
                                    mShowNameMap.put(peer_id, mOneUserInfo.getShowName().substring(0, 9) + "...");
                                } else {
                                    mShowNameMap.put(peer_id, mOneUserInfo.getShowName());
                                }
                            } else if (!StrUtils.isEmpty(mOneUserInfo.getNickname())) {
                                // 截取名字长度
                                if (mOneUserInfo.getNickname().length() > 10) {
                                    mShowNameMap.put(peer_id, mOneUserInfo.getNickname().substring(0, 9) + "...");
                                } else {
                                    mShowNameMap.put(peer_id, mOneUserInfo.getNickname());
                                }
                            } else {
                                // A friend record with neither remark nor nickname gets the
                                // partner label when sender_type is "partner", and the stranger
                                // label otherwise.
                                if (!StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("partner")) {
                                    mShowNameMap.put(peer_id, "小伙伴");
                                } else {
                                    mShowNameMap.put(peer_id, "陌生人");
                                }
                            }
                        }
                        // 拉黑相关设置
                        if (!StrUtils.isEmpty(mOneUserInfo.getIs_blocked()) && mOneUserInfo.getIs_blocked().equals("1")) {
                            entity.is_friend_blocked = 1;
                        } else {
                            entity.is_friend_blocked = 0;
                        }
                        //勋章
                        entity.medal = mOneUserInfo.getMedal();
                        entity.is_stranger = false;
                    } else {
                        // A peer who is not a friend is looked up in the stranger table;
                        // is_friend_blocked is copied from is_been_blocked there.
                        if (mContactsDb.isStrangerInfoExist(peer_id)) {
                            FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo = mContactsDb.getStrangerInfoById(peer_id);
                            entity.is_friend_blocked = strangerInfo.is_been_blocked;
                            entity.is_stranger = true;
                            if (!mShowNameMap.containsKey(peer_id)) {
                                // A stranger nickname is used under the stranger label when
                                // sender_type is empty or "friend". Nicknames longer than 5
                                // characters keep 4 plus "...", so a 7-character nickname shows 4
                                // characters and the dots.
                                if (!StrUtils.isEmpty(strangerInfo.nickname)
                                        &&
                                        (StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) || !StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("friend")))
                                {
                                    if (strangerInfo.nickname.length() > 5) {
                                        mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname.substring(0, 4) + "...)");
                                    } else {
                                        mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname + ")");
                                    }
                                } else if (!StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("partner")) {
                                    if (!StrUtils.isEmpty(strangerInfo.nickname)) {
                                        if (strangerInfo.nickname.length() > 5) {
                                            mShowNameMap.put(peer_id, "小伙伴(" + strangerInfo.nickname.substring(0, 4) + "...)");
                                        } else {
                                            mShowNameMap.put(peer_id, "小伙伴(" + strangerInfo.nickname + ")");
                                        }
                                    } else {
                                        mShowNameMap.put(peer_id, "小伙伴");
                                    }

                                } else {
                                    // 展示陌生人的昵称信息
                                    if (!StrUtils.isEmpty(strangerInfo.nickname)) {
                                        if (strangerInfo.nickname.length() > 5) {
                                            mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname.substring(0, 4) + "...)");
                                        } else {
                                            mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname + ")");
                                        }
                                    } else {
                                        mShowNameMap.put(peer_id, "陌生人");
                                    }
                                }
                            }
                        } else {
                            // With no friend or stranger record, the label and flags follow
                            // sender_type: "official" is marked not a stranger, and all three
                            // branches set is_friend_blocked to 1. The flags are set inside the
                            // containsKey check, so a later row for an already-named peer keeps
                            // its own flag values.
                            if (!mShowNameMap.containsKey(peer_id)) {
                                if (!StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("partner")) {
                                    mShowNameMap.put(peer_id, "小伙伴");
                                    entity.is_friend_blocked = 1;
                                    entity.is_stranger = true;
                                } else if (!StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("official")) {
                                    mShowNameMap.put(peer_id, "简讯官方");
                                    entity.is_friend_blocked = 1;
                                    entity.is_stranger = false;
                                } else {
                                    mShowNameMap.put(peer_id, "陌生人");
                                    entity.is_friend_blocked = 1;
                                    entity.is_stranger = true;
                                }
                            }
                        }
                    }
                    // 设置回复按钮是否显示
                    if ((chatListInfo.lastMsg.owntype == 1)
                            ||
                            (chatListInfo.lastMsg.readStatus == 1 && chatListInfo.lastMsg.owntype == 2)
                            ||
                            ((chatListInfo.lastMsg.readStatus == 4 || chatListInfo.lastMsg.readStatus == 2) && chatListInfo.lastMsg.owntype == 2)) {
                        entity.is_show_replyBtn = true;
                    } else {
                        entity.is_show_replyBtn = false;
                    }
                }
                else // in sys type
                {
                    // System notice rows follow the same friend, stranger, unknown order, but
                    // their names are not shortened.
                    if(entity instanceof FCSysIMInfoList.FCSysIMInfo)
                    {
                        FCSysIMInfoList.FCSysIMInfo video_item = (FCSysIMInfoList.FCSysIMInfo)entity;
                        // 对方id
                        String peer_id = video_item.user_id;
                        // 邀请好友视频的消息不需要查找联系人信息
                        if(!video_item.type.equals(SysIMDb.INVITE_MY_FRIEND_VIDEO))
                        {
                            mOneUserInfo = mContactsDb.getFriendInfo(video_item.user_id);
                            // 优先取备注名，如果，备注名为空，再取昵称
                            if (mOneUserInfo != null) {
                                if (!mShowNameMap.containsKey(peer_id)) {
                                    if (!StrUtils.isEmpty(mOneUserInfo.getShowName())) {
                                        String name = mOneUserInfo.getShowName();
                                        mShowNameMap.put(peer_id, name);
                                    } else if (!StrUtils.isEmpty(mOneUserInfo.getNickname())) {
                                        String name = mOneUserInfo.getNickname();
                                        mShowNameMap.put(peer_id, name);
                                    } else {
                                        mShowNameMap.put(peer_id, "陌生人");
                                    }
                                }
                                // 拉黑相关设置
                                if (!StrUtils.isEmpty(mOneUserInfo.getIs_blocked()) && mOneUserInfo.getIs_blocked().equals("1")) {
                                    entity.is_friend_blocked = 1;
                                } else {
                                    entity.is_friend_blocked = 0;
                                }
                                //勋章
                                entity.medal = mOneUserInfo.getMedal();
                                entity.is_stranger = false;
                            } else {
                                // 不是好友，按陌生人处理
                                if (mContactsDb.isStrangerInfoExist(peer_id)) {
                                    FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo = mContactsDb.getStrangerInfoById(peer_id);

                                    if (!mShowNameMap.containsKey(peer_id)) {
                                        if (StrUtils.isEmpty(strangerInfo.nickname)) {
                                            mShowNameMap.put(peer_id, "陌生人");
                                        } else if (strangerInfo.nickname.length() > 5) {
                                            mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname.substring(0, 4) + "...)");
                                        } else {
                                            mShowNameMap.put(peer_id, "陌生人(" + strangerInfo.nickname + ")");
                                        }
                                    }
                                    entity.is_friend_blocked = strangerInfo.is_been_blocked;
                                } else {
                                    // With no record the stranger label is put without a
                                    // containsKey check, overwriting any name mapped earlier for
                                    // this peer.
                                    mShowNameMap.put(peer_id, "陌生人");
                                    entity.is_friend_blocked = 1;
                                }
                                entity.is_stranger = true;
                            }
                        }// end is my friend video
                    }
                }// end is sys video
                // 初始化所有变量
                mOneUserInfo = null;
            }// end for
		}// end if(contactDb != null && size > 0)
	}

	/**
	 * 刷新消息列表，只做耗时操作，其他操作还需要在主线程执行
	 */
	public void initMsgList(final boolean isSelected, final int position, final boolean isMerge)
	{
		// Each call loads the list, as a refresh still pending may hold a list read before this
		// change. Loads run one after another, as they share the list fields.
            Runnable runnable = new Runnable() {
                // Only isMerge affects the read; isSelected and position just ride along in the
                // Message for the scroll step on the main thread.
                @Override
                public void run() {
                  synchronized (mLoadLock) {
                    // 从数据库中读取最新的消息，并排序
                    mCurrentTime = System.currentTimeMillis();
                    // The database reads run on the pool thread, off the main thread.
                    mChatListInfos = FCMQChatUti.getInstance().getMqttChat().getChatList(isMerge);
                    long temp = System.currentTimeMillis() - mCurrentTime;
                    mSysInfoList = FCMQChatUti.getInstance().getAllSysInfoList();
                    // 将 IM 聊天 和 好友申请IM混在一起，然后排序，显示到页面上
                    synchronized (mSyncOBj) {
                        // initAllTypeData swaps in a new mThrCommonList under this lock, so
                        // refreshListView never takes a half-built list.
                        initAllTypeData(mChatListInfos, mSysInfoList);
                    }

                    // obj carries isSelected as a boxed Boolean and arg1 carries the scroll
                    // position; mHandler unboxes both.
                    Message msg = Message.obtain();
                    msg.what = WHAT_REFRESH_VIEW;
                    msg.obj = isSelected;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                  }
                }
            };

            // The call returns at once; the list changes only when the posted message is handled
            // on the main thread.
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
	}

	/**
	 * 由主线程刷新页面
	 *
	 * @param isSelected
	 */
	private void refreshListView(boolean isSelected, int position)
	{
		// Refreshes are dropped until setNecessaryElement has run or after resetViewState has
		// cleared the view references.
		if(isCanRefreshView())
		{
			synchronized (mSyncOBj) {
				// After the swap both fields point at the same list until the next load gives
				// mThrCommonList a new one.
				mCommonList = mThrCommonList;
				if (mCommonList != null && mCommonList.size() > 0) {
					// 如果父Activity未被销毁的情况，则才去进行刷新View
					if (mContext != null) {
						// The contacts database name is the current user id plus a fixed suffix,
						// so each account reads its own contacts.
						String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
						mContactsDb = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
						if (mMsgEmptyListener != null) {
							mMsgEmptyListener.onNotEmpty();
						}
						// 修改消息显示的昵称
						addItemInfo();
						// The first non-empty refresh creates the adapter and wires the click
						// listener. Later refreshes clear row animations, attach the same adapter
						// again and push the new list and name map.
						if (mAdapter == null) {
							mAdapter = new MsgListRecycleAdapter(mContext, mCommonList, mSite, mShowNameMap);
							mAdapter.setOnItemClickListener(mOnItemClickListener);
							mListView.setAdapter(mAdapter);
						} else {
							clearAllAnimation();// 这里暂时采用，每次刷新之后就清堆动画
							mListView.setAdapter(mAdapter);
							mAdapter.updateDateList(mCommonList, mShowNameMap);
						}
                        // 滚动到指定位置
                        if (isSelected) {
                            // Scrolling first goes to the current first visible row, then to the
                            // requested position clamped to 0 at the low end and to the list size
                            // at the high end; with 5 rows a request for 8 scrolls to 5.
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mListView.getLayoutManager();
                            int visiblePos = linearLayoutManager.findFirstVisibleItemPosition();
                            mListView.scrollToPosition(visiblePos);

                            if (position < 0)
                            {
                                mListView.scrollToPosition(0);
                            } else if (position > mCommonList.size()) {
                                mListView.scrollToPosition(mCommonList.size());
                            } else {
                                mListView.scrollToPosition(position);
                            }
                        }
						long temp = System.currentTimeMillis() - mCurrentTime;
						Log.w("msg", "刷新完成,耗时: " + temp);
						// The video accept and refuse listener is attached only when the adapter
						// has none yet.
						if (!mAdapter.isVideoChatListenerExist()) {
							mAdapter.setOnVideoChatListener(mVideoListener);
						}
					}
				} else {
					if ((mCommonList == null || mCommonList.size() == 0) && mMsgEmptyListener != null) {
						mMsgEmptyListener.onEmpty();
					}
				}
			}
		}// end if(isCanRefreshView)
	}

	/**
	 * Bound to the main looper, so refreshListView and the delayed click tasks run on the UI
	 * thread even when loads come from pool or timer threads.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == WHAT_REFRESH_VIEW)
			{
				refreshListView((boolean)msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * 接收文件
	 */
	private void retriveFileAndFreshView(MQTTChatMsg originalMsg, int clickPosition)
	{
		// msgStatus 5 is saved and shown before the download starts; onItemClick ignores rows in
		// status 5, so a second tap cannot start a second download.
		originalMsg.msgStatus = 5;
		MQTTChatMsgDb.update(originalMsg, mUserDbPath, originalMsg.userId);
		initMsgList(true, clickPosition, false);
		String downloadUrl = null;
		// Only image and video pick a URL; these are the only types this method is called for.
		if(originalMsg.type.equals("image"))
		{
			downloadUrl = originalMsg.img_url;
		}
		else if(originalMsg.type.equals("video"))
		{
			downloadUrl = originalMsg.video_url;
		}
		DownloadFileRunnable downloadFileRunnable = new DownloadFileRunnable(downloadUrl, originalMsg, mUserDbPath, clickPosition);
		ThreadPoolUtil.getInstance().addTaskInMyThPool(downloadFileRunnable);
	}

    /**
     * 接收表情
     *
     * @param originalMsg
     */
	private void retriveEmojiAndFreshView(MQTTChatMsg originalMsg, int clickPostion)
	{
		// Text messages are set to status 5 the same way, then their emoji resources are fetched
		// on the fixed pool.
		originalMsg.msgStatus = 5;
		MQTTChatMsgDb.update(originalMsg, mUserDbPath, originalMsg.userId);
		initMsgList(true, clickPostion, false);
		DecorateResParser decorateResParser = new DecorateResParser(mContext);
		DownloadEmojiRunnable downloadEmojiRunnable = new DownloadEmojiRunnable(originalMsg, mUserDbPath, decorateResParser, clickPostion);
		ThreadPoolUtil.getInstance().addTaskInFixThPool(downloadEmojiRunnable);
	}

	/**
	 * 发送已读回执
	 *
	 * @param originalMsg
	 */
	private void sendReceiptMsg(MQTTChatMsg originalMsg)
	{
		FCMQChatUti.getInstance().sendReceiptMsg(originalMsg, "readed");
	}

	public MsgListRecycleAdapter getAdapter()
	{
		return mAdapter;
	}

	/**
	 * Returns the live list reference that refreshListView last swapped in.
	 */
	public List<CommonEntity> getCommonList()
	{
		return mCommonList;
	}

	private MsgListRecycleAdapter.OnItemClickListener mOnItemClickListener = new MsgListRecycleAdapter.OnItemClickListener()
	{
		@Override
		public void onItemClick(int position)
		{
			// 记录当前第一个可见项的位置，刷新后用于滚动
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager)mListView.getLayoutManager();
			int clickPosition = linearLayoutManager.findFirstVisibleItemPosition();
			// The tapped index is looked up in the list kept by FCMQChatUti, and this local
			// variable hides the field of the same name.
			List<CommonEntity> mCommonList = FCMQChatUti.getInstance().getMsgListInfo();
			if(mCommonList != null && mCommonList.size() > 0)
			{
				CommonEntity commonEntity = mCommonList.get(position);
				if(commonEntity != null && commonEntity instanceof MQTTChatMsgDb.ChatListInfo)
				{
					MQTTChatMsgDb.ChatListInfo info = (MQTTChatMsgDb.ChatListInfo)commonEntity;
					MQTTChatMsg originalMsg = info.lastMsg;
					if(originalMsg != null)
					{
						// 1.这些状态的消息不响应点击
						if((originalMsg.owntype == 1 && (originalMsg.msgStatus == 1 || originalMsg.msgStatus == 7)) || originalMsg.msgStatus == 2
								||originalMsg.msgStatus == 5)
						{
							// Taps end here for own messages in status 1 or 7 and for any message
							// in status 2 or 5; status 5 is the one set while a download runs.
							return;
						}

						// A message already read (readStatus 1 or 4) goes no further unless its
						// sender_type is "official".
						if((originalMsg.readStatus == 1 || originalMsg.readStatus == 4))
						{
							boolean isOfficiallMsg = false;
							if(!StrUtils.isEmpty(originalMsg.sender_type) && originalMsg.sender_type.equals("official"))
							{
								isOfficiallMsg = true;
							}
							if(!isOfficiallMsg)// 官方消息是不继续进行下面的操作的
							{
								return;
							}

						}// 2.如果已读,且不是官方消息，不再继续做任何操作
						// 3.发送失败的消息，点击后重新发送
						if(!originalMsg.type.equals("receipt") && originalMsg.msgStatus == 0)
						{
							// A failed message (status 0) is resent only when a network is up. Its
							// time is reset to now and stored, and MqttMsgSendCallback is told to
							// refresh at the current first visible row; official messages go out
							// to a one-element client array.
							if(NetWorkUtils.isNetworkConnected(mContext))
							{
								long currentTime = System.currentTimeMillis();
								originalMsg.time = currentTime;
								FCMQChatUti.getInstance().updateMsg(originalMsg);
								MqttMsgSendCallback.IS_NEED_REFRESH_FOR_SEND_FAIL = true;
								MqttMsgSendCallback.MESSAGE_SEND_FAIL_POSTION = clickPosition;
								if(!StrUtils.isEmpty(originalMsg.sender_type) && originalMsg.sender_type.equals("official"))
								{
									String[] clients = {originalMsg.userId};
									FCMQChatUti.getInstance().sendOfficialMsgs(false,originalMsg, clients, false);
								}
								else
								{
									MsgRecordUtil.reSendFailMsg(mContext, originalMsg);
								}
							}
							else
							{
								ToastUtils.showToast(mContext, "网络链接不可用");
							}
						}
						else if(!originalMsg.type.equals("receipt") && originalMsg.msgStatus == 3)
						{
							// Status 3 retries the receive: images and videos through the file
							// download, text through the emoji download; other types do nothing.
							if(NetWorkUtils.isNetworkConnected(mContext))
							{
								if(originalMsg.type.equals("image") || originalMsg.type.equals("video"))
								{
									retriveFileAndFreshView(originalMsg, clickPosition);
								}
								else if(originalMsg.type.equals("text"))
								{
									retriveEmojiAndFreshView(originalMsg, clickPosition);
								}
							}
							else
							{
								ToastUtils.showToast(mContext, "网络链接不可用");
							}
						}
						else if(!originalMsg.type.equals("receipt") && originalMsg.owntype == 2 && originalMsg.msgStatus == 6)
						{
							// A received message (owntype 2) in status 6 gets the same retry as
							// status 3.
							if(NetWorkUtils.isNetworkConnected(mContext))
							{
								if(originalMsg.type.equals("image") || originalMsg.type.equals("video"))
								{
									retriveFileAndFreshView(originalMsg, clickPosition);
								}
								else if(originalMsg.type.equals("text"))
								{
									retriveEmojiAndFreshView(originalMsg, clickPosition);
								}
							}
							else
							{
								ToastUtils.showToast(mContext, "网络链接不可用");
							}
						}
						else if(!mCanNotRun)// 该消息是对方发给我的消息
						{
							// The flag blocks other opens until the delayed task or the burn
							// dialog callback clears it; any tap in between is ignored.
							mCanNotRun = true;
							// The unread count drops only when the message was not already read.
							if(originalMsg.readStatus != 1 && originalMsg.readStatus != 4)
							{
								MsgRecordUtil.decreaseNewMsg();
							}
							// A nonzero overdue_at marks a message that expires overdue_at seconds
							// after its time field.
							if(originalMsg.overdue_at != 0)// 打开的是阅后即焚消息
							{
								long curTime = System.currentTimeMillis();
								// Expiry is time in ms plus overdue_at × 1000; with time 1,000,000
								// and overdue_at 10 the message is gone after 1,010,000 ms. The
								// 1000L keeps the product in long arithmetic.
								if(mContext != null && originalMsg.time + originalMsg.overdue_at * 1000L < curTime && originalMsg.readStatus != 1)// 刚点开阅后即焚消息，已经被阅毁了
								{
									// 修改为已读并发送已被阅毁回执
									FCMQChatUti.getInstance().getMqttChat().setOneMsgToReaded(originalMsg);
									FCMQChatUti.getInstance().getMqttChat().updateMsgReadTime(originalMsg);
									originalMsg.readStatus = 1;
									// The cast needs mContext to be an Activity, as set through
									// setNecessaryElement.
									Activity activity = (Activity)mContext;
									// The dialog gets the expiry in seconds: 1,000,000 / 1000 + 10
									// gives 1010 for the example above.
									MsgDestroyFragment fragment = MsgDestroyFragment.newInstance(originalMsg.time / 1000L + originalMsg.overdue_at);
									fragment.setOnMsgDestroyListener(new MsgDestroyFragment.OnMsgDestroyIKnow()
									{
										@Override
										public void onMsgDestroy()
										{
											// When the dialog is dismissed the list reloads, a
											// read receipt goes out unless the sender is official,
											// and taps are accepted again.
											initMsgList(true, clickPosition, false);
											if(StrUtils.isEmpty(originalMsg.sender_type) || !originalMsg.sender_type.equals("official"))// 官方消息不发回执
											{
												sendReceiptMsg(originalMsg);
											}
											mCanNotRun = false;
										}
									});
									fragment.show(activity.getFragmentManager(), "msg_destroy");
									// The return skips the viewer, since the content has expired.
									return;
								}
							}
							//避免，点击泡泡没有效果,此处设置消息的延时点击跳转
							mHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// The map is cleared first, so a key left from the last opened
									// message cannot leak in; content holds text, an image path or
									// a video path according to type.
									mParams.clear();
									mParams.put("type", originalMsg.type);
									if(originalMsg.type.equals("text"))
									{
										mParams.put("content", originalMsg.txt_content);
									}
									if(originalMsg.type.equals("image"))
									{
										mParams.put("content", originalMsg.img_path);
									}
									if(originalMsg.type.equals("video"))
									{
										mParams.put("content", originalMsg.video_path);
									}
									mParams.put("msg", originalMsg);
									mParams.put("key_click_position", clickPosition);
									// 暂时将消息状态改为已读
									FCMQChatUti.getInstance().getMqttChat().setOneMsgToReaded(originalMsg);
									FCMQChatUti.getInstance().getMqttChat().updateMsgReadTime(originalMsg);
									// 刷新列表
									initMsgList(true, clickPosition, false);
									// The flag is cleared before the site opens the viewer, so the
									// list reacts to taps again when it returns.
									mCanNotRun = false;
									mSite.toViewMsg(mParams);
								}
							}, 500);
						}// end else if
					}

				}
			}
		}
	};

	/**
	 * Sorts newest first: Long.compare(rhs, lhs) puts a dbTime of 2000 before 1000. It runs on the
	 * pool thread while the load holds mSyncOBj.
	 */
	private void scheduleTime()
	{
		if(mThrCommonList != null && mThrCommonList.size() > 0)
		{
			Collections.sort(mThrCommonList, new Comparator<CommonEntity>()
			{
				@Override
				public int compare(CommonEntity lhs, CommonEntity rhs)
				{
					return Long.compare(rhs.dbTime, lhs.dbTime);
				}
			});
		}
	}

	/**
	 * 将IM和好友请求的动态进行混合，并根据时间戳进行排序
	 */
	private void initAllTypeData(List<MQTTChatMsgDb.ChatListInfo> chatList, List<FCSysIMInfoList.FCSysIMInfo> sysImList)
	{
		// 先放置IM信息
		mThrCommonList = new ArrayList<>();
		// The size check is true right after the new list is made, so both converters append into
		// a fresh list and the sort follows.
		if (mThrCommonList.size() == 0)
		{
			transIMEntityList(chatList);
			transSysIMEntityList(sysImList);
			scheduleTime();
		}
	}

	/**
	 * 将IM的信息转换为公共列表信息
	 *
	 * @param chatList
	 */
	public void transIMEntityList(List<MQTTChatMsgDb.ChatListInfo> chatList)
	{
		if(chatList != null && chatList.size() > 0)
		{
			MQTTChatMsgDb.ChatListInfo info;
			for(int i = 0; i < chatList.size(); i++)
			{
				info = chatList.get(i);
				// Chat entries take dbTime from their last message's millisecond time; the method
				// appends to mThrCommonList, which initAllTypeData guards with mSyncOBj.
				info.is_im_msg = true;
				info.dbTime = info.lastMsg.time;
				mThrCommonList.add(info);
			}
		}
	}

	/**
	 * 将好友申请的信息转换为公共列表信息
	 *
	 * @param sysImList
	 */
	public void transSysIMEntityList(List<FCSysIMInfoList.FCSysIMInfo> sysImList)
	{
		if(sysImList != null && sysImList.size() > 0)
		{
			int size = sysImList.size();
			FCSysIMInfoList.FCSysIMInfo info;
			for(int i = 0; i < size; i++)
			{
				info = sysImList.get(i);
				info.is_im_msg = false;
				// add_time is in seconds and is scaled to milliseconds to sort against chat times;
				// an add_time of 1,700 becomes 1,700,000.
				info.dbTime = info.add_time * 1000L;
				mThrCommonList.add(info);
			}
		}
	}

	/**
	 * 向服务器请求视频相关的未读消息
	 */
	public void getVideoUnReadMsg()
	{
		// Needs the main activity plus a stored user id and access token. It asks for both the
		// video request and the video cancel notices in one comma-joined type string, and
		// mRequestAndCancelCB gets the answer.
		if(MainActivity.main != null)
		{
			String mUser_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
			String mAccess_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
			if(!StrUtils.isEmpty(mUser_id) && !StrUtils.isEmpty(mAccess_token))
			{
				String msg_type = SysIMDb.REQUEST_TO_VIDEO + "," + SysIMDb.CANCEL_REQUEST_VIDEO;

				// 需要获取发送网络请求
				Log.w("name", "开始发送请求视频相关未读消息");
				if(MainActivity.main != null)
				{
					FCIMBiz.getUnReadMsg(MainActivity.main, mUser_id, mAccess_token, msg_type, mHandler, mRequestAndCancelCB);
				}
			}
		}
	}

    @Override
    public void onReceivedMsg(MQTTChatMsg msg) {
        // 只负责处理界面上的消息更新即可
        if(msg == null)// 此刻只负责更新页面
        {
            // A null message only asks for a reload.
            initMsgList(false, 0,false);
            return;
        }
        else if(msg.type.equals("sysmsg") || MainActivity.main == null)// 系统消息
        {
            if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.REQUEST_TO_FRIEND) && MainActivity.main != null)
            {
                Intent intent = new Intent(SysIMDb.REQUEST_TO_FRIEND);
                MainActivity.main.sendBroadcast(intent);
            }
            if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.ACCEPT_TO_FRIEND) && MainActivity.main != null)
            {
                Intent intent = new Intent(SysIMDb.ACCEPT_TO_FRIEND);
                MainActivity.main.sendBroadcast(intent);
            }
            if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.GET_NEW_MEDAL) && MainActivity.main != null)
            {
                Intent intent = new Intent(SysIMDb.GET_NEW_MEDAL);
                MainActivity.main.sendBroadcast(intent);
            }

            // A video invite triggers a fetch of pending video notices, which may open the answer
            // page.
            if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.REQUEST_TO_VIDEO))
            {
                Log.w("video", "收到视频聊天邀请");
                if(MainActivity.main != null)
                {
                    getVideoUnReadMsg();
                }
            }
            // A cancel refetches the notices and broadcasts the cancel action, and the check below
            // also broadcasts the video-list refresh for it.
            if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.CANCEL_REQUEST_VIDEO))
            {
                Log.w("video","收到取消视频聊天");
                if(MainActivity.main != null)
                {
                    getVideoUnReadMsg();
                    Intent intent = new Intent(SysIMDb.CANCEL_REQUEST_VIDEO);
                    Log.d("787878",msg.sys_content);
                    MainActivity.main.sendBroadcast(intent);
                }
            }
            // Any of these video state changes is forwarded as one refresh-video-list broadcast.
            if(msg.type.equals("sysmsg") && (msg.sys_content.equals(SysIMDb.REFRESH_VIDEO_LIST)
                    || msg.sys_content.equals(SysIMDb.ACCEPT_TO_VIDEO)|| msg.sys_content.equals(SysIMDb.REFUSE_TO_VIDEO)
                    || msg.sys_content.equals(SysIMDb.CLOSE_VIDEO_VOICE) || msg.sys_content.equals(SysIMDb.EXIT_ROOM)
                    || msg.sys_content.equals(SysIMDb.OPEN_VIDEO_VOICE)
                    || msg.sys_content.equals(SysIMDb.CANCEL_REQUEST_VIDEO))
                    && MainActivity.main != null)
            {
                Intent intent = new Intent(SysIMDb.REFRESH_VIDEO_LIST);
                Log.d("787878", msg.sys_content);
                MainActivity.main.sendBroadcast(intent);
            }
            // 加入系统消息的处理
            if(msg.type.equals("sysmsg"))
            {
                // Warnings and forced sign-out are looked up on the server after the broadcasts.
                getSystemMsg(msg);
            }
            return;

        }

        // 正常可视消息到来的情况下
        if(!msg.type.equals("sysmsg") && MainActivity.main != null)
        {
            // A visible message is broadcast and the list reloads; the arrive sound plays for
            // every type except receipts.
            Intent intent = new Intent("face_chat_on_new_msg_arrive");
            MainActivity.main.sendBroadcast(intent);
            initMsgList(false, 0,false);// 此处第二个参数不考虑
            if(!msg.type.equals("receipt"))
            {
                FCMQChatUti.getInstance().playMsgArriveSound(MainActivity.main, false);
            }
        }
    }

	@Override
	public void onReceiveMsgFileFail(MQTTChatMsg msg)
	{
		PLog.out("mhd", "onReceiveMsgFileFail");
		// A failed or timed-out file receive only reloads the list to show the new status.
		initMsgList(false, 0, false);
	}

	@Override
	public void onReceiveMsgFileTimeOut(MQTTChatMsg msg)
	{
		PLog.out("mhd", "onReceiveMsgFileTimeOut");
		initMsgList(false, 0,false);
	}

	@Override
	public void onReceivingMsgFile(MQTTChatMsg msg)
	{
		// The in-progress state of a file receive is shown by a reload.
		initMsgList(false, 0,false);
	}

	@Override
	public void onReceivedHistoryMsg(MQTTChatMsg[] msgs)
	{
		// The list reloads once for the whole batch.
		initMsgList(false, 0,false);
		int msgNum = 0;
		for(MQTTChatMsg msg : msgs)
		{
            // 加入系统消息的处理
            if(msg.type.equals("text") || msg.type.equals("image") || msg.type.equals("video"))
            {
                // Text, image and video messages are counted so the sound plays once for the
                // batch, not per message, and only when at least one arrived.
                ++ msgNum;
            }
            else if(msg.type.equals("sysmsg"))
            {
                // System messages in the batch are handled one by one.
                getSystemMsg(msg);
            }
		}
		if(msgNum > 0 && MainActivity.main != null)
		{
			FCMQChatUti.getInstance().playMsgArriveSound(MainActivity.main,false);
		}
	}
    /**
     * 获取系统报警信息
     * @param msg
     */
    private void getSystemMsg(MQTTChatMsg msg)
    {
        // 加入系统消息的处理
        if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.SYS_WARNING_MSG))
        {
            // Only warning and forced-offline contents lead to a server request; other system
            // contents are ignored here.
            getSystemAlarm(SysIMDb.SYS_WARNING_MSG);
        }
        if(msg.type.equals("sysmsg") && msg.sys_content.equals(SysIMDb.FORCED_OFF_LINE))
        {
            getSystemAlarm(SysIMDb.FORCED_OFF_LINE);
        }
    }

    private void getSystemAlarm(String msg_type)
    {
        // Needs the main activity, a user id and an access token; the answer goes to
        // mSysWarmingCB.
        if(MainActivity.main != null)
        {
            String mUser_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String mAccess_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
            if(!StrUtils.isEmpty(mUser_id) && !StrUtils.isEmpty(mAccess_token))
            {
                if(MainActivity.main != null)
                {
                    FCIMBiz.getUnReadSysWarmingMsg(MainActivity.main,mUser_id,mAccess_token,msg_type,mHandler,mSysWarmingCB);
                }
            }
        }
    }

    /**
     * Handles the pending video notice fetch: code 0 stores the notices and may open the answer
     * page, 205 sends the log-out broadcast, and any non-null answer stops the pull-to-refresh
     * spinner.
     */
    private RequestCallback<FCSysIMInfoList> mRequestAndCancelCB = new RequestCallback<FCSysIMInfoList>()
    {
        @Override
        public void callback(FCSysIMInfoList info)
        {
            if(info != null)
            {
                switch(info.mCode)
                {
                    case 0:
                        {
                            // An answer with msg_num 0 or no list breaks out of the switch before
                            // the reload and receiver setup, but the spinner is still stopped
                            // below.
                            if(info.msg_num != 0 && info.infoList != null)
                            {
                                if (MainActivity.main != null)
                                {
                                    FCMQChatUti.getInstance().addOrUpdateForAllList(MainActivity.main, info.infoList, null);
                                }
                            }
                            else
                            {
                                break;
                            }
                            initMsgList(false, 0,false);
                            Log.w("name", "视频相关未读消息更新完成");
                            IntentFilter mIntentFilter = new IntentFilter();
                            mIntentFilter.addAction("refuse");
                            // The receiver is registered on every non-empty response. It is
                            // unregistered from its own onReceive when count is nonzero, or below
                            // when the page opens by itself.
                            MainActivity.main.registerReceiver(openAcceptOrRefusePageReceiver, mIntentFilter);
                            // 只有一条视频邀请时，才弹出接受或拒绝页面
                            count = info.msg_num;
							// The page opens by itself only for exactly one pending notice of the
							// video request type, while mSite is null and the user is not in a
							// room. Dialogs or popups on the top page are closed first, and a
							// camera page's surface view is paused.
							if(count == 1 && info.sys_msg_type.equals(SysIMDb.REQUEST_TO_VIDEO) && mSite == null && !Util.inRoom)
							{
								IPage page = MyFramework.GetTopPage();
								if(page instanceof CameraPage)
								{
									((CameraPage)page).mCameraGLSurfaceView.onPause();
									if(((CameraPage)page).warnDialog != null){
										((CameraPage)page).warnDialog.dismiss();
										((CameraPage)page).warnDialog = null;
									}
								}
								else if(page instanceof EditPage)
								{
									if(((EditPage)page).warnDialog != null){
										((EditPage)page).warnDialog.dismiss();
										((EditPage)page).warnDialog = null;
									}
								}
								else if(page instanceof SendWhoPage)
								{
									if(((SendWhoPage)page).popupWindow != null){
										((SendWhoPage)page).popupWindow.dismiss();
										((SendWhoPage)page).popupWindow = null;
									}
								}
								// After the page opens here, count is zeroed and the receiver
								// registered just above is removed.
								MyFramework.SITE_Popup(MainActivity.main, AcceptOrRefusePageSite.class, null, Framework.ANIM_NONE);
								count = 0;
								MainActivity.main.unregisterReceiver(openAcceptOrRefusePageReceiver);
							}
                        }
                        break;
                    // Code 205 leads to the log-out broadcast when a context is still set.
                    case 205:
                        if(mContext != null)
                        {
                            MsgUtils.sendLogOutBroadCast(mContext);
                        }
                        break;
                    default:
                }

                // The spinner is stopped for every non-null answer, whatever the code.
                if (mRefrshLaoyut != null && mRefrshLaoyut.isRefreshing() ) {
                    mRefrshLaoyut.setRefreshing(false);
                }
            }

        }
    };

    /**
     * A successful warning fetch marks that type read on the server and then picks a dialog;
     * curTime is in seconds to match end_time.
     */
    private RequestCallback<SysWarmingBean> mSysWarmingCB = new RequestCallback<SysWarmingBean>()
    {
        @Override
        public void callback(SysWarmingBean info)
        {
            if(info != null && info.mCode == 0)
            {
                if(MainActivity.main != null)
                {
                    String mUser_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
                    String mAccess_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
                    if(MainActivity.main != null)
                    {
                        FCIMBiz.markReadAllMsg(MainActivity.main, mUser_id, mAccess_token, info.type, mHandler, mNoticeReadedCB);
                    }
                    long curTime = System.currentTimeMillis() / 1000;
                    // A warning whose end_time is the text "0" shows the warning dialog.
                    if (info.type.equals(SysIMDb.SYS_WARNING_MSG) && info.end_time.equals("0"))
                    {
                        SysAlarmFragment fragment = SysAlarmFragment.getInstance(SysAlarmFragment.ALARM_TYPE_WARMING,"",info.cmp_type_text);
                        fragment.show(MainActivity.main.getFragmentManager(), "sys_alarm_tip");
                    }
                    else if(info.type.equals(SysIMDb.FORCED_OFF_LINE))// 强制下线
                    {
                        // Forced sign-out holds while end_time is ahead of now: end_time = now +
                        // 3600 gives 3600 > 0, so the user is logged out and told the end time.
                        // Otherwise only a warning shows. A non-numeric end_time makes parseLong
                        // throw NumberFormatException.
                        if(Long.parseLong(info.end_time) - curTime > 0)
                        {
                            if(MainActivity.main != null)
                            {
                                LogManagerUtil.logOut(MainActivity.main);
                            }
                            String time_tip = TimeUtils.friend_time3(Long.parseLong(info.end_time));
                            SysAlarmFragment fragment = SysAlarmFragment.getInstance(SysAlarmFragment.ALARM_TYPE_FORCE_OFF_LINE,time_tip,info.cmp_type_text);
                            fragment.show(MainActivity.main.getFragmentManager(), "sys_alarm_off_line");
                        }
                        else
                        {
                            SysAlarmFragment fragment = SysAlarmFragment.getInstance(SysAlarmFragment.ALARM_TYPE_WARMING,"",info.cmp_type_text);
                            fragment.show(MainActivity.main.getFragmentManager(), "sys_alarm_tip");
                        }
                    }
                }


            }
        }
    };



    private BroadcastReceiver openAcceptOrRefusePageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // On the "refuse" action the answer page opens only while count is nonzero, and the
            // receiver then unregisters itself; count itself is not reset here.
            if(intent.getAction().equals("refuse"))
            {
                Log.d("woshidashabi", "reflashMemberListReceiver is running");
                if(count != 0) {
                    MyFramework.SITE_Popup(MainActivity.main, AcceptOrRefusePageSite.class, null, Framework.ANIM_NONE);
                    MainActivity.main.unregisterReceiver(openAcceptOrRefusePageReceiver);
                }
            }

        }
    };

    /**
     * Answers to accept and refuse calls, including the refusals the timeout task sends.
     */
    private RequestCallback<FCBaseRespInfo> mAcceptOrRefuseCB = new RequestCallback<FCBaseRespInfo>()
    {
        @Override
        public void callback(FCBaseRespInfo info)
        {
            if(info != null)
            {
                switch(info.mCode)
                {
                    case 0:
                        // A confirmed accept reopens the camera as invitee in the room saved in
                        // roomNum.
                        if(info.videoChooseAction.equals("accept_video_chat"))
                        {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("roomNum",Integer.parseInt(roomNum));
                            params.put("identity","invitee");
                            mSite.onBackToCamera(params);
                        }
                        if(info.videoChooseAction.equals("refuse_video_chat"))
                        {
                            Log.w("task", "拒绝成功");
                        }
                        break;
                    default:

                }
            }

        }
    };

    /**
     * Accept and refuse both update the stored notice (response_reqeust_type 2 for accept, 3 for
     * refuse), mark it read, reload, mark the video-related notice types read on the server and
     * then send the answer.
     */
    private MsgListRecycleAdapter.OnVideoChatListener mVideoListener = new MsgListRecycleAdapter.OnVideoChatListener()
    {
        @Override
        public void onVideoChatAccept(String peer_id, String room_id)
        {
            String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);

            FCSysIMInfoList.FCSysIMInfo entity = FCMQChatUti.getInstance().getOneSysInfo(peer_id, room_id);
            // The room id is saved before the request, since mAcceptOrRefuseCB reads it when the
            // accept is confirmed.
            roomNum = room_id;
            if (entity != null)
            {
                entity.title = "你接受了对方的视频邀请";
                entity.update_time = "" + System.currentTimeMillis() / 1000L;
                entity.is_read = "1";
                entity.response_reqeust_type = 2;
                FCMQChatUti.getInstance().updateSysInfo(entity);
                initMsgList(false, 0,false);
            }
            // 将视频相关的消息标记为已读
            String msg_type = SysIMDb.ACCEPT_TO_VIDEO + "," + SysIMDb.REFUSE_TO_VIDEO + "," + SysIMDb.EXIT_ROOM + "," + SysIMDb.CLOSE_VIDEO_SCREEN + "," + SysIMDb.OPEN_VIDEO_SCREEN + "," + SysIMDb.CLOSE_VIDEO_VOICE + "," + SysIMDb.OPEN_VIDEO_VOICE
                    + "," + SysIMDb.REFRESH_VIDEO_LIST;
            if(MainActivity.main != null)
            {
                FCIMBiz.markReadAllMsg(MainActivity.main, user_id, access_token, msg_type);
            }
            FCIMBiz.acceptVideoInvite(MainActivity.main, room_id, user_id, access_token, mHandler, mAcceptOrRefuseCB);
        }
        @Override
        public void onVideoChatRefuse(String peer_id, String room_id)
        {
            String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
            FCSysIMInfoList.FCSysIMInfo entity = FCMQChatUti.getInstance().getOneSysInfo(peer_id, room_id);
            if (entity != null)
            {
                // Refusing keeps the notice in the list with a refused title and response type 3,
                // so it cannot be answered again.
                entity.title = "你拒绝了对方的邀请";
                entity.update_time = "" + System.currentTimeMillis() / 1000L;
                entity.is_read = "1";
                entity.response_reqeust_type = 3;
                FCMQChatUti.getInstance().updateSysInfo(entity);
                initMsgList(false, 0,false);
            }
            String msg_type = SysIMDb.ACCEPT_TO_VIDEO + "," + SysIMDb.REFUSE_TO_VIDEO + "," + SysIMDb.EXIT_ROOM + "," + SysIMDb.CLOSE_VIDEO_SCREEN + "," + SysIMDb.OPEN_VIDEO_SCREEN + "," + SysIMDb.CLOSE_VIDEO_VOICE + "," + SysIMDb.OPEN_VIDEO_VOICE
                    + "," + SysIMDb.REFRESH_VIDEO_LIST;
            if(MainActivity.main != null)
            {
                FCIMBiz.markReadAllMsg(MainActivity.main,user_id,access_token,msg_type);
            }
            FCIMBiz.refuseVideoInvite(MainActivity.main, room_id, user_id, access_token, mHandler, mAcceptOrRefuseCB);
        }
    };

    // 重启计时器，2秒后开始，每隔20秒检查一次视频邀请是否超时
    private void startTimerTask()
    {
        // Any running timer is stopped first, so only one timer checks invites at a time.
        stopTimerTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Log.w("asyncTask", "before run task");
                executeTask();
            }
        };
        // The task first runs 2000 ms after scheduling and then every 20000 ms on the Timer's own
        // thread.
        mTimer.schedule(mTimerTask, 2000L, 20000L);

    }

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Runs on the timer thread and reads the shown list directly. It marks unread video requests
     * older than 60 seconds as timed out (response type 1), refuses each one on the server and
     * collects their notice ids.
     */
    private void executeTask()
    {
        // 1.需要判断接收到的视频邀请是否已经超时,离当前时间超过60秒
        if(mCommonList != null && mCommonList.size() > 0)
        {
            List<String> noticeIdList = new ArrayList<>();
            int size = mCommonList.size();
            FCSysIMInfoList.FCSysIMInfo entity = null;
            String user_id = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
            String access_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
            for(int i = 0; i < size; i++)
            {
                if(mCommonList.get(i) instanceof FCSysIMInfoList.FCSysIMInfo)
                {
                    entity = (FCSysIMInfoList.FCSysIMInfo) mCommonList.get(i);
                    // 超过60秒未处理的视频邀请视为超时
                    if (entity.type.equals(SysIMDb.REQUEST_TO_VIDEO) && (System.currentTimeMillis() / 1000L > entity.add_time + 60) && entity.is_read.equals("0"))
                    {
                        // Each notice id is collected once, even if it appears in more than one
                        // row.
                        if (!noticeIdList.contains(entity.notice_id))
                        {
                            noticeIdList.add(entity.notice_id);
                        }
                        entity.title = "视频邀请超时,对方已挂断";
                        entity.update_time = "" + System.currentTimeMillis() / 1000L;
                        entity.is_read = "1";
                        entity.response_reqeust_type = 1;
                        FCMQChatUti.getInstance().updateSysInfo(entity);
                        Log.w("task", "邀请超时");
                        if(MainActivity.main != null)
                        {
                            FCIMBiz.refuseVideoInvite(MainActivity.main,entity.room_id,user_id,access_token, mHandler, mAcceptOrRefuseCB);
                        }
                    }
                }
            }

            // The reload is posted to the main thread. The collected ids are then marked read on
            // the server in one request, joined by ComUtil with their count, provided a user id
            // and token exist.
            if(noticeIdList.size() > 0)
            {
                    // 在主线程刷新列表
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initMsgList(false, 0,false);
                        }
                    });
                if(!StrUtils.isEmpty(user_id) && !StrUtils.isEmpty(access_token))
                {
                    String msg_ids = ComUtil.listToStr(noticeIdList);
                    if(MainActivity.main != null)
                    {
                        FCIMBiz.setOneMsgToReaded(MainActivity.main,msg_ids,noticeIdList.size(),user_id,access_token, mHandler, mNoticeReadedCB);
                    }
                }
            }
        }
    }


    /**
     * Both objects are cancelled and cleared, so the next start builds a fresh timer.
     */
    private void stopTimerTask()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Reports the mark-as-read result to the log only; a null answer is ignored.
     */
    private RequestCallback<FCBaseRespInfo> mNoticeReadedCB = new RequestCallback<FCBaseRespInfo>()
    {
        @Override
        public void callback(FCBaseRespInfo info)
        {
            if(info != null)
            {
                switch(info.mCode)
                {
                    case 0:
                        Log.w("notice","通知已读成功");
                        break;
                    default:
                        Log.w("notice", "通知出错了");
                }
            }
        }
    };
}
