/*
 * Turns a list of CommonEntity rows into swipe-menu RecyclerView items, all inflated from one
 * layout. Each row is bound either as a chat conversation (MQTTChatMsgDb.ChatListInfo with
 * is_im_msg set) or as a system notice (FCSysIMInfoList.FCSysIMInfo). onBindViewHolder uses the
 * row's status fields to choose the status icon, labels, tip text and timestamp, and to decide
 * which of the reply and video accept/refuse buttons are shown. Reply taps fill the shared mParams
 * map and hand it to the MsgListPageSite through toSendMsg. Some taps first queue a stranger-add
 * task, and some first show a tip dialog whose listener sends the same map. Position-based getters
 * let callers read a row's peer id, content, notice id and flags, and updateDateList swaps the
 * list and name map together before a full refresh.
 */
package cn.garmevio.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.message.customView.ReplyMsgView;
import cn.garmevio.message.customView.ReplyStrangerTipFragment;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.swipe.SwipeMenuAdapter;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.DateUtils;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Content views come from onCreateContentView and holders are built around them in
 * onCompatCreateViewHolder; both override SwipeMenuAdapter, which handles the swipe menu around
 * each item.
 */
public class MsgListRecycleAdapter extends SwipeMenuAdapter<MsgListRecycleAdapter.MsgListViewHolder> {
    /**
     * getItemViewType returns VIEW_TYPE_NOT_BLOCKED for every position, so within this class every
     * row gets the same viewType and the same layout.
     */
    public static final int VIEW_TYPE_NOT_BLOCKED = 0;
    public static final int VIEW_TYPE_BLOCKED = 1;
    public static final int VIEW_TYPE_STRANGER = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CommonEntity> mCommonList;
    private MsgListPageSite mSite;
    private ReplyStrangerTipFragment mReplyTipDialog;
    /**
     * Rewritten on every chat-row bind, so it holds the peer of whichever chat row was bound last,
     * not of any chosen row.
     */
    private String mMsgPeer;
    /**
     * One map is reused for every reply. Every reply path writes all four keys (nickname, peer,
     * REPLY_FROM_MSG_LIST, IS_OFFICIAL_MSG) before sending, so values from an earlier reply are
     * always overwritten.
     */
    private HashMap<String, Object> mParams = new HashMap<String, Object>();
    /**
     * Maps a user id to its display name. A missing id gives null, which bind passes straight to
     * setText.
     */
    private HashMap<String, String> mShowNameMap = new HashMap<String, String>();
    private String mShowName;
    /**
     * Used as a key in mParams with the string value "true", so the receiving site can tell that
     * the reply started from this list.
     */
    public static final String REPLY_FROM_MSG_LIST = "reply_from_msg_list";
    /**
     * Key in mParams whose value is the string "true" or "false", not a Boolean.
     */
    public static final String IS_OFFICIAL_MSG = "is_official_msg";
    private OnItemClickListener mOnItemClickListener;
    private OnVideoChatListener mVideoChatListener;
    private ContactsDbUtils mContactsDb;
    private BaseUserInfo mFriendInfo;

    /**
     * The contacts database name is built from the stored user id. For example, id "123" gives
     * "123FaceChatContacts.db", so each signed-in user gets a separate file. The reply taps call
     * mSite.toSendMsg, so they need a MsgListPageSite to be passed here.
     */
    public MsgListRecycleAdapter(Context context, List<CommonEntity> commonEntities, BaseSite site, HashMap<String,
            String> name_map) {
        mContext = context;
        mCommonList = commonEntities;
        mInflater = LayoutInflater.from(context);
        String token = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        String dbName = token + "FaceChatContacts.db";
        mContactsDb = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
        // Any other BaseSite subtype leaves mSite null.
        if (site instanceof MsgListPageSite) {
            mSite = (MsgListPageSite) site;
        }
        // Replaces the empty default map with the caller's map, keeping the caller's reference.
        mShowNameMap = name_map;
        // Initialises the image loader before any bind calls ImageLoaderUtils.displayImage.
        ImageLoaderUtils.init(mContext);
    }

    /**
     * The listener is handed to each holder only inside onBindViewHolder, so rows that are already
     * bound pick up a new listener on their next bind.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnVideoChatListener(OnVideoChatListener listener){
        mVideoChatListener = listener;
    }


    /**
     * The accept and refuse taps forward to mVideoChatListener only when it is set; otherwise they
     * just log.
     */
    public boolean isVideoChatListenerExist() {
        return mVideoChatListener != null;
    }

    /**
     * Returns the other party's id for the row. For a chat row, owntype 2 gives lastMsg.sender and
     * any other owntype gives lastMsg.peer. For a system notice it gives user_id, and any other
     * entity or a null entry gives null.
     */
    public String getBlockOutId(int position) {
        CommonEntity entity = mCommonList.get(position);
        String peer = null;
        if (entity != null && entity instanceof MQTTChatMsgDb.ChatListInfo) {
            MQTTChatMsgDb.ChatListInfo info = (MQTTChatMsgDb.ChatListInfo) entity;
            if(info.lastMsg.owntype == 2) {
                peer = info.lastMsg.sender;
            }else{
                peer = info.lastMsg.peer;
            }
        } else if (entity != null && entity instanceof FCSysIMInfoList.FCSysIMInfo) {
            peer = ((FCSysIMInfoList.FCSysIMInfo)entity).user_id;
        }
        return peer;
    }

    /**
     * Returns a chat row's last content by message type: "text" gives txt_content, "image" gives
     * img_url and "video" gives video_url. Any other type, a system notice or a null entry gives
     * null.
     */
    public String getComplainContent(int position) {
        CommonEntity entity = mCommonList.get(position);
        String content = null;
        if (entity != null && entity instanceof MQTTChatMsgDb.ChatListInfo) {
            MQTTChatMsgDb.ChatListInfo info = (MQTTChatMsgDb.ChatListInfo) entity;
            if (info.lastMsg.type.equals("text")) {
                content = info.lastMsg.txt_content;
            }else if(info.lastMsg.type.equals("image")){
                content = info.lastMsg.img_url;
            }else if(info.lastMsg.type.equals("video")){
                content = info.lastMsg.video_url;
            }
        } else if (entity != null && entity instanceof FCSysIMInfoList.FCSysIMInfo) {
            content = null;
        }
        return content;
    }

    /**
     * True only for a chat row whose sender_type is exactly "official"; system notices and null
     * entries give false.
     */
    public boolean isMsgFromOfficial(int position) {
        CommonEntity entity = mCommonList.get(position);
        boolean isMsgFromOfficial = false;
        if (entity != null && entity instanceof MQTTChatMsgDb.ChatListInfo) {
            MQTTChatMsgDb.ChatListInfo info = (MQTTChatMsgDb.ChatListInfo) entity;
            if (!StrUtils.isEmpty(info.lastMsg.sender_type) && info.lastMsg.sender_type.equals("official")) {
                isMsgFromOfficial = true;
            }
        }
        return isMsgFromOfficial;
    }

    /**
     * Gives notice_id for system-notice rows only and null for everything else.
     */
    public String getSysImNoticeId(int position) {
        String noticeId = null;
        CommonEntity entity = mCommonList.get(position);
        if (entity != null && entity instanceof FCSysIMInfoList.FCSysIMInfo) {
            noticeId = ((FCSysIMInfoList.FCSysIMInfo) entity).notice_id;
        }
        return noticeId;
    }

    /**
     * The list and the name map are replaced together so that bind never looks up names for new
     * rows in the old map. The list is stored by reference, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void updateDateList(List<CommonEntity> commonEntities, HashMap<String, String> name_map) {
        mShowNameMap = name_map;
        mCommonList = commonEntities;
        notifyDataSetChanged();
    }

    /**
     * Builds 75 frames named "loading01" through "loading75" and resolves each one by name among
     * the mipmap resources. For example, i = 7 gives "loading07" and i = 12 gives "loading12".
     * getIdentifier returns 0 for a name with no matching resource. The list is rebuilt on every
     * bind of a sending or receiving row.
     */
    private ArrayList<AnimationDialog.AnimFrameData> getAnimationData() {
        ArrayList<AnimationDialog.AnimFrameData> mListData = new ArrayList<>();
        String tag = "loading";
        String drawablePath;
        String img_pre = tag;
        for (int i = 1; i <= 75; i++) {
            if (i < 10) {
                img_pre += "0";
            }
            drawablePath = img_pre + i;
            int num = mContext.getResources().getIdentifier(drawablePath, "mipmap", mContext.getPackageName());
            AnimationDialog.AnimFrameData data = new AnimationDialog.AnimFrameData(num, 100, false);
            mListData.add(data);
            // Resetting the prefix each pass stops the padding zero from piling up, which would
            // otherwise give "loading002" and so on.
            img_pre = tag;
        }
        return mListData;
    }

    /**
     * Returns the row's is_friend_blocked value, or 0 when the list is empty or the entry is null.
     * The position is checked only against emptiness, not against the list size.
     */
    public int getBlockedType(int position) {
        int isBlocked = 0;
        if (mCommonList.size() > 0 && mCommonList.get(position) != null) {
            isBlocked = mCommonList.get(position).is_friend_blocked;
        }
        return isBlocked;
    }

    /**
     * Always 0, whatever the position, so every row is inflated and bound the same way.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NOT_BLOCKED;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return mInflater.inflate(R.layout.item_msg_list_new, parent, false);
    }

    @Override
    public MsgListViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {

        return new MsgListViewHolder(realContentView);
    }

    /**
     * Queues FCFriengBiz.addFriendForStranger on the thread pool, and only when the target is a
     * stranger and not the signed-in user. The click carries on and sends without waiting for that
     * task to finish.
     */
    private void addFriendWhenReply(final String reply_user_id, boolean isStranger) {
        final String user_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        final String access_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
        Runnable runnable;
        if (isStranger) {
                if (!reply_user_id.equals(user_id)) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            FCFriengBiz.addFriendForStranger(mContext, user_id, access_token, reply_user_id);
                        }
                    };
                    ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
                }
        }
    }

    @Override
    public void onBindViewHolder(final MsgListViewHolder holder, final int position) {
        // Branches below are separate ifs, not else-ifs, so when several match, the later one wins
        // for the views they share. Each branch sets only the views it names; any other view but
        // the status icon, the time and the medal, reset here, keeps the state left from this
        // holder's previous bind.
        CommonEntity entity = mCommonList.get(position);
        // Holders are recycled, so the current listener is attached again on every bind.
        holder.setOnItemClickListener(mOnItemClickListener);
        // The sending and receiving states hide the status icon and time, so they are made visible
        // again before each row is styled.
        holder.mIvMsgType.setVisibility(View.VISIBLE);
        holder.mTvMsgFromWhoTime.setVisibility(View.VISIBLE);
        if (holder.mIvMedal != null) {
            holder.mIvMedal.setVisibility(View.GONE);
        }
        // Chat rows without is_im_msg match neither block, so they keep only the resets above plus
        // whatever the holder showed before.
        if (entity instanceof MQTTChatMsgDb.ChatListInfo && entity.is_im_msg) {
            final MQTTChatMsgDb.ChatListInfo chatListInfo = (MQTTChatMsgDb.ChatListInfo) entity;
            // owntype 1 names the row after lastMsg.peer, and any other owntype names it after
            // lastMsg.sender. For example, an owntype 2 row from user "u9" shows
            // mShowNameMap.get("u9").
            if (chatListInfo.lastMsg.owntype == 1) {
                mMsgPeer = chatListInfo.lastMsg.peer;
                mShowName = mShowNameMap.get(chatListInfo.lastMsg.peer);
                holder.mTvMsgFromWho.setText(mShowName);
            } else {
                mMsgPeer = chatListInfo.lastMsg.sender;
                mShowName = mShowNameMap.get(chatListInfo.lastMsg.sender);
                holder.mTvMsgFromWho.setText(mShowName);
            }
            // The medal is shown only with a non-empty url and a network connection; otherwise it
            // stays hidden.
            if (!StrUtils.isEmpty(entity.medal) && NetWorkUtils.isNetworkConnected(mContext)) {
                // The null check allows a layout that has no medal view.
                if (holder.mIvMedal != null && holder.mIvMedal.getVisibility() != View.VISIBLE) {
                    holder.mIvMedal.setVisibility(View.VISIBLE);
                }
                ImageLoaderUtils.displayImage(entity.medal, holder.mIvMedal);
            }
            // The time is drawn dark (#333333) only for an owntype 1 message with readTime 0,
            // msgStatus 1 and readStatus 2 or 4; every other case uses grey (#aeb6be). The
            // read-status tips below use the same readTime 0 rule.
            if (chatListInfo.lastMsg.readTime == 0 && chatListInfo.lastMsg.owntype == 1 &&
                    chatListInfo.lastMsg.msgStatus == 1
                    && (chatListInfo.lastMsg.readStatus == 2 || chatListInfo.lastMsg.readStatus == 4
                    )) {
                holder.mTvMsgFromWhoTime.setTextColor(Color.parseColor("#333333"));
            } else {
                holder.mTvMsgFromWhoTime.setTextColor(Color.parseColor("#aeb6be"));
            }
            // For example, 1500000000 has 10 digits and is formatted as seconds, while
            // 1500000000000 has 13 and is formatted as milliseconds. A value with fewer than 10
            // digits sets no text, so the time left from the holder's previous bind stays.
            String time_length = String.valueOf(chatListInfo.lastMsg.time);
            // 10 digits: seconds, more: milliseconds
            if (!StrUtils.isEmpty(time_length) && time_length.length() == 10) {
                long time = chatListInfo.lastMsg.time;
                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(time)));
            } else if (!StrUtils.isEmpty(time_length) && time_length.length() > 10) {
                long times = chatListInfo.lastMsg.time;
                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromMs(times)));
            }

            // Swaps the icon and label for a looping animation 44 units square (scaled by
            // ShareData.PxToDpi_xhdpi) centred in its parent. It also hides the time and the third
            // row, and resets the tip to zero margins and full height.
            if (chatListInfo.lastMsg.msgStatus == 2) {
                //正在发送
                holder.mAnimationView.setVisibility(View.VISIBLE);
                holder.mIvMsgType.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.GONE);
                RelativeLayout.LayoutParams anim_lp = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(44),
                        ShareData.PxToDpi_xhdpi(44));
                anim_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mAnimationView.setLayoutParams(anim_lp);
                holder.mAnimationView.SetData_xhdpi(getAnimationData(), new AnimationView.Callback() {
                    @Override
                    public void OnClick() {
                    }

                    @Override
                    public void OnAnimationEnd() {

                        // Restarting in OnAnimationEnd makes the frames loop for as long as the
                        // row stays in this state.
                        holder.mAnimationView.Start();

                    }
                });
                holder.mAnimationView.SetGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                holder.mAnimationView.Start();
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTime.setVisibility(View.GONE);
                holder.mTvMsgFromWhoTip.setText("正在发送...");
                LinearLayout.LayoutParams tip_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                tip_lp.setMargins(0, 0, 0, 0);
                holder.mTvMsgFromWhoTip.setLayoutParams(tip_lp);
                holder.mLl_third_view.setVisibility(View.GONE);
            }
            // Hides the animation that a reused holder might still show from an in-progress state,
            // and sets a ripple background on the item.
            if (chatListInfo.lastMsg.msgStatus == 0) {
                //发送失败
                holder.mIvMsgType.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_send_fail, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("发送失败,点击重新发送");
                holder.mTvMsgType.setVisibility(View.GONE);
                holder.mLl_third_view.setVisibility(View.GONE);
                ComUtil.setRippleBackground(mContext,holder.itemView);
            }
            // Same animation setup as msgStatus 2, with its own receiving tip text.
            if (chatListInfo.lastMsg.msgStatus == 5) {
                // 接收中
                holder.mIvMsgType.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.GONE);
                RelativeLayout.LayoutParams anim_lp = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xhdpi(44),
                        ShareData.PxToDpi_xhdpi(44));
                anim_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mAnimationView.setLayoutParams(anim_lp);
                holder.mAnimationView.setVisibility(View.VISIBLE);
                holder.mAnimationView.SetData_xhdpi(getAnimationData(), new AnimationView.Callback() {
                    @Override
                    public void OnClick() {
                    }

                    @Override
                    public void OnAnimationEnd() {

                        holder.mAnimationView.Start();

                    }
                });
                holder.mAnimationView.SetGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                holder.mAnimationView.Start();
                holder.mTvMsgFromWhoTime.setVisibility(View.GONE);
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("正在接收...");
                LinearLayout.LayoutParams tip_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                tip_lp.setMargins(0, 0, 0, 0);
                holder.mTvMsgFromWhoTip.setLayoutParams(tip_lp);
                holder.mLl_third_view.setVisibility(View.GONE);
            }
            // Unlike msgStatus 0, this branch does not change the visibility of the icon, the
            // animation or the third row; they stay as the resets and the holder's previous bind
            // left them.
            if (chatListInfo.lastMsg.msgStatus == 3) {
                //接收失败
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_send_fail, holder.mIvMsgType);
                holder.mTvMsgType.setVisibility(View.GONE);
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("接收失败,点击重新接收");
                ComUtil.setRippleBackground(mContext,holder.itemView);
            }

            // The third row is shown, with the reply visible and the video buttons hidden, only if
            // it was hidden. Either way, the is_show_replyBtn block further down sets those
            // buttons' visibility last.
            if (chatListInfo.lastMsg.readStatus == 3 && chatListInfo.lastMsg.msgStatus == 1) {
                //已达未读
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_have_send, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("对方未读");
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("已送达");
                holder.mTvMsgType.setTextColor(Color.parseColor("#2cda76"));
                if (holder.mLl_third_view.getVisibility() != View.VISIBLE) {
                    holder.mLl_third_view.setVisibility(View.VISIBLE);
                    holder.mTvMsgReply.setVisibility(View.VISIBLE);
                    holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                    holder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                }
            }
            // Same readTime 0 rule for the tip colour as the time colour above.
            if (chatListInfo.lastMsg.readStatus == 2 && chatListInfo.lastMsg.msgStatus == 1) {
                //已达已读
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_have_been_read, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                if (chatListInfo.lastMsg.readTime == 0) {
                    holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#333333"));
                } else {
                    holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                }
                holder.mTvMsgFromWhoTip.setText("对方已读");
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("被阅读");
                holder.mTvMsgType.setTextColor(Color.parseColor("#2cda76"));
            }
            // Incoming unread message (readStatus 0, msgStatus 4). The third row is hidden and the
            // item gets a ripple background.
            if (chatListInfo.lastMsg.readStatus == 0 && chatListInfo.lastMsg.msgStatus == 4) {
                //未读
                ImageLoaderUtils.displayImage(R.mipmap.ic_new_msg, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("新消息");
                holder.mTvMsgFromWhoTip.setText("点击打开");
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgType.setTextColor(Color.parseColor("#47c5ff"));
                holder.mLl_third_view.setVisibility(View.GONE);
                ComUtil.setRippleBackground(mContext,holder.itemView);
            }
            // Also requires owntype 2; otherwise it matches the unread style above, with a
            // different tip.
            if (chatListInfo.lastMsg.readStatus == 0 && chatListInfo.lastMsg.owntype == 2
                    && chatListInfo.lastMsg.msgStatus == 6) {
                ImageLoaderUtils.displayImage(R.mipmap.ic_new_msg, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("新消息");
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("点击下载");
                holder.mTvMsgType.setTextColor(Color.parseColor("#47c5ff"));
                holder.mLl_third_view.setVisibility(View.GONE);
                ComUtil.setRippleBackground(mContext,holder.itemView);
            }
            // readStatus 1 with msgStatus 4. It does not touch the third row or the background.
            if (chatListInfo.lastMsg.readStatus == 1 && chatListInfo.lastMsg.msgStatus == 4) {
                //已读
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_have_read, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("已阅读");
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("已读");
                holder.mTvMsgType.setTextColor(Color.parseColor("#47c5ff"));
            }
            // Checks only owntype and readStatus, so it can override the icon and labels set by
            // any msgStatus branch above. It does not make mIvMsgType visible, so after msgStatus
            // 2 or 5 the icon stays hidden.
            if (chatListInfo.lastMsg.owntype == 1
                    && chatListInfo.lastMsg.readStatus == 4) {
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_have_been_capture, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("被截屏");
                if (chatListInfo.lastMsg.readTime == 0) {
                    holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#333333"));
                } else {
                    holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                }
                holder.mTvMsgFromWhoTip.setText("对方截屏");
                holder.mTvMsgType.setTextColor(Color.parseColor("#2cda76"));
            }

            // Runs after the owntype 1 readStatus 4 branch. For a row with owntype 1 and
            // readStatus and msgStatus both 4, this branch's icon and texts are the ones shown.
            if(chatListInfo.lastMsg.readStatus == 4 && chatListInfo.lastMsg.msgStatus == 4){
               //已截屏
                ImageLoaderUtils.displayImage(R.mipmap.ic_msg_i_have_capture, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("已截屏");
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("我已截屏");
                holder.mTvMsgType.setTextColor(Color.parseColor("#47C5FF"));

            }
            if (chatListInfo.lastMsg.owntype == 1 && chatListInfo.lastMsg.msgStatus == 7) {
                //待发送
                ImageLoaderUtils.displayImage(R.mipmap.ic_send_not_start, holder.mIvMsgType);
                holder.mAnimationView.setVisibility(View.GONE);
                holder.mTvMsgType.setVisibility(View.VISIBLE);
                holder.mTvMsgType.setText("待发送");
                holder.mTvMsgFromWhoTip.setTextColor(Color.parseColor("#aeb6be"));
                holder.mTvMsgFromWhoTip.setText("等待发送...");
                holder.mTvMsgType.setTextColor(Color.parseColor("#2cda76"));
            }


            // A new listener is set on every bind, so a recycled holder replies to the row it now
            // shows. The name and peer come from lastMsg.userId, not from the peer/sender choice
            // used for the title.
            holder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParams.put("nickname", mShowNameMap.get(chatListInfo.lastMsg.userId));
                    mParams.put("peer", chatListInfo.lastMsg.userId);
                    mParams.put(REPLY_FROM_MSG_LIST, "true");
                    boolean isStranger = false;
                    // Official senders skip the friend-add step and leave isStranger false, so the
                    // stranger tip dialog is never shown for them.
                    if (!StrUtils.isEmpty(chatListInfo.lastMsg.sender_type) && chatListInfo.lastMsg.sender_type.equals("official")) {
                        mParams.put(IS_OFFICIAL_MSG, "true");
                    } else {
                        isStranger = entity.is_stranger;
                        addFriendWhenReply(chatListInfo.lastMsg.userId, isStranger);
                        mParams.put(IS_OFFICIAL_MSG, "false");
                    }
                    // Both analytics counters are recorded before any of the three send paths,
                    // including the one that waits on the dialog.
                    StatService.onEvent(mContext,
                            String.valueOf(mContext.getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_回复消息)),
                            mContext.getResources().getString(R.string.拍摄_图片消息_返回镜头页_回复消息));
                    TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);

                    // The tag is set to "true" by mTipCheckListener when the user ticks the box;
                    // once set, every reply sends immediately, even for strangers.
                    String isStrangerNoMoreTip = FCSystemMgr.GetTagValue(mContext, "no_more_reply_stranger_tip");
                    if (!StrUtils.isEmpty(isStrangerNoMoreTip) && isStrangerNoMoreTip.equals("true")) {
                        mSite.toSendMsg(mParams);
                    } else {
                        if (isStranger) {
                            String strangType;
                            // The label passed to the dialog depends only on whether the
                            // stranger's display name contains "小伙伴".
                            if (mShowNameMap.get(((MQTTChatMsgDb.ChatListInfo)entity).lastMsg.userId).contains("小伙伴")) {
                                strangType = "小伙伴";
                            } else {
                                strangType = "陌生人";
                            }
                            // Sending is left to mTipCheckListener.onResult, which reads mParams
                            // when the dialog answers, not as it was filled here.
                            mReplyTipDialog = ReplyStrangerTipFragment.getInstance(strangType);
                            mReplyTipDialog.setCheckedListener(mTipCheckListener);
                            // The cast needs the adapter's context to be an Activity, which
                            // supplies the fragment manager.
                            Activity activity = (Activity) mContext;
                            mReplyTipDialog.show(activity.getFragmentManager(), "reply_stranger");
                        } else {
                            mSite.toSendMsg(mParams);
                        }

                    }
                }
            });

            // This block runs last for chat rows and settles the reply button. The video buttons
            // end up hidden for every chat row.
            if (entity.is_show_replyBtn) {
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                holder.mTvMsgReply.setVisibility(View.VISIBLE);
                holder.mTvMsgReply.setClickable(true);
            } else {
                //隐藏回复
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                holder.mTvMsgReply.setVisibility(View.GONE);
                holder.mTvMsgReply.setClickable(false);
            }
        }

        // System notices are styled by four separate checks on type plus is_read ("0" or "1" as
        // strings). A notice matching none of them keeps only the resets and the holder's previous
        // state.
        if (entity instanceof FCSysIMInfoList.FCSysIMInfo) {
            // Captured only for the log lines in the click listeners.
            int videoPos = position;

            final FCSysIMInfoList.FCSysIMInfo sysEntity = (FCSysIMInfoList.FCSysIMInfo) entity;
            // Only an unread video request shows the accept and refuse buttons. Their listeners
            // pass this notice's user_id and room_id to mVideoChatListener, or do nothing if none
            // is set.
            if (sysEntity.type.equals(SysIMDb.REQUEST_TO_VIDEO) && sysEntity.is_read.equals("0")) {
                holder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_invite_new);

                holder.mTvMsgType.setText("新邀请");
                holder.mTvMsgType.setTextColor(Color.parseColor("#ff75ac"));

                String showName = mShowNameMap.get(sysEntity.user_id);
                holder.mTvMsgFromWho.setText(showName);

                // add_time is treated as seconds.
                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));
                holder.mTvMsgFromWhoTip.setText("对方正邀请你视频聊天");
                //拒绝按钮
                holder.mIvMsgVideoRefuse.setVisibility(View.VISIBLE);
                holder.mIvMsgVideoRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("video", "拒绝视频聊天邀请 position: " + videoPos);
                        if (mVideoChatListener != null) {
                            mVideoChatListener.onVideoChatRefuse(sysEntity.user_id, sysEntity.room_id);
                        }
                    }
                });

                //接受按钮
                holder.mIvMsgVideoAccess.setVisibility(View.VISIBLE);
                holder.mIvMsgVideoAccess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("video", "接受视频聊天邀请 position :" + videoPos);
                        if (mVideoChatListener != null) {
                            mVideoChatListener.onVideoChatAccept(sysEntity.user_id, sysEntity.room_id);
                        }
                    }
                });
                holder.mTvMsgReply.setVisibility(View.GONE);
            }

            // Unlike the other notice branches, this one takes its time from update_time, a string
            // parsed with Long.parseLong; a non-numeric value throws NumberFormatException.
            if (sysEntity.type.equals("cancel_request_video") && sysEntity.is_read.equals("1")) {
                holder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);

                holder.mTvMsgType.setText("已结束");
                holder.mTvMsgType.setTextColor(Color.parseColor("#ff75ac"));

                String showName = mShowNameMap.get(sysEntity.user_id);
                holder.mTvMsgFromWho.setText(showName);

                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(Long.parseLong(sysEntity.update_time))));

                holder.mTvMsgFromWhoTip.setText("视频聊天超时,对方已挂断");
                //拒绝按钮
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);

                //接受按钮
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                //回复
                holder.mTvMsgReply.setVisibility(View.VISIBLE);
                final String finalShowName = showName;
                holder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whether the user counts as a stranger is decided at tap time: no entry
                        // for this user_id in the contacts database means stranger. The notice
                        // reply paths send directly and never show the stranger tip dialog.
                        boolean is_stranger = mContactsDb.getFriendInfo(sysEntity.user_id) == null;
                        addFriendWhenReply(sysEntity.user_id, is_stranger);
                        mParams.put("nickname", finalShowName);
                        mParams.put(IS_OFFICIAL_MSG, "false");
                        mParams.put("peer", sysEntity.user_id);
                        mParams.put(REPLY_FROM_MSG_LIST, "true");
                        StatService.onEvent(mContext,
                                String.valueOf(mContext.getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_回复消息)),
                                mContext.getResources().getString(R.string.拍摄_图片消息_返回镜头页_回复消息));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);
                        mSite.toSendMsg(mParams);
                    }
                });
            }

            // response_reqeust_type 2 selects the first label; any other value selects the second.
            if (sysEntity.type.equals(SysIMDb.REQUEST_TO_VIDEO) && sysEntity.is_read.equals("1")) {
                holder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);
                if (sysEntity.response_reqeust_type == 2) {
                    holder.mTvMsgType.setText("已邀请");
                } else {
                    holder.mTvMsgType.setText("已结束");
                }
                holder.mTvMsgType.setTextColor(Color.parseColor("#ff75ac"));

                String showName = mShowNameMap.get(sysEntity.user_id);
                holder.mTvMsgFromWho.setText(showName);

                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));

                holder.mTvMsgFromWhoTip.setText(sysEntity.title);
                //拒绝按钮
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);

                //接受按钮
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                //回复
                holder.mTvMsgReply.setVisibility(View.VISIBLE);
                final String finalShowName1 = showName;
                holder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean is_stranger = mContactsDb.getFriendInfo(sysEntity.user_id) == null;
                        addFriendWhenReply(sysEntity.user_id, is_stranger);
                        mParams.put("nickname", finalShowName1);
                        mParams.put(IS_OFFICIAL_MSG, "false");
                        mParams.put("peer", sysEntity.user_id);
                        mParams.put(REPLY_FROM_MSG_LIST, "true");
                        StatService.onEvent(mContext,
                                String.valueOf(mContext.getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_回复消息)),
                                mContext.getResources().getString(R.string.拍摄_图片消息_返回镜头页_回复消息));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);
                        mSite.toSendMsg(mParams);
                    }
                });
            }

            // The name comes from the notice's own nickname instead of the name map, and the label
            // depends on an exact match of the title. The reply is hidden, so no reply listener is
            // set.
            if (sysEntity.type.equals(SysIMDb.INVITE_MY_FRIEND_VIDEO) && sysEntity.is_read.equals("1")) {
                holder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);
                if (sysEntity.title.equals("你发起的视频聊天已结束")) {
                    holder.mTvMsgType.setText("已邀请");
                } else {
                    holder.mTvMsgType.setText("已结束");
                }
                holder.mTvMsgType.setTextColor(Color.parseColor("#ff75ac"));

                holder.mTvMsgFromWho.setText(sysEntity.nickname);

                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));

                holder.mTvMsgFromWhoTip.setText(sysEntity.title);
                //拒绝按钮
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);

                //接受按钮
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                //回复
                holder.mTvMsgReply.setVisibility(View.GONE);
            }

            // Always labelled with the same text and offers a reply using the same send path as
            // the other read notices.
            if (sysEntity.type.equals(SysIMDb.FINISH_VIDEO_CHAT) && sysEntity.is_read.equals("1")) {
                holder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);

                holder.mTvMsgType.setText("已邀请");
                holder.mTvMsgType.setTextColor(Color.parseColor("#ff75ac"));

                String showName = mShowNameMap.get(sysEntity.user_id);
                holder.mTvMsgFromWho.setText(showName);

                holder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));

                holder.mTvMsgFromWhoTip.setText(sysEntity.title);
                //拒绝按钮
                holder.mIvMsgVideoRefuse.setVisibility(View.GONE);

                //接受按钮
                holder.mIvMsgVideoAccess.setVisibility(View.GONE);
                //回复
                holder.mTvMsgReply.setVisibility(View.VISIBLE);
                final String finalShowName2 = showName;
                holder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean is_stranger = mContactsDb.getFriendInfo(sysEntity.user_id) == null;
                        addFriendWhenReply(sysEntity.user_id, is_stranger);
                        mParams.put("nickname", finalShowName2);
                        mParams.put(IS_OFFICIAL_MSG, "false");
                        mParams.put("peer", sysEntity.user_id);
                        mParams.put(REPLY_FROM_MSG_LIST, "true");
                        StatService.onEvent(mContext,
                                String.valueOf(mContext.getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_回复消息)),
                                mContext.getResources().getString(R.string.拍摄_图片消息_返回镜头页_回复消息));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);
                        mSite.toSendMsg(mParams);
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding is attempted.
        return mCommonList == null ? 0 : mCommonList.size();
    }

    /**
     * Finds the child views once per inflated item. A tap anywhere on the item reports its current
     * adapter position to the listener set at bind time.
     */
    public static class MsgListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnItemClickListener mOnItemClickListener;
        public ImageView mIvMsgType;
        public TextView mTvMsgType;
        public AnimationView mAnimationView;
        public View mLl_second_view;
        public LinearLayout mLLHeader;
        public TextView mTvMsgFromWho;
        public ImageViewX mIvMedal;
        public TextView mTvMsgFromWhoTime;
        public TextView mTvMsgFromWhoTip;
        public ReplyMsgView mTvMsgReply;
        public View mLl_third_view;

        //视频回复
        public ImageView mIvMsgVideoRefuse;
        public ImageView mIvMsgVideoAccess;


        public MsgListViewHolder(View itemView) {
            super(itemView);
            // The holder itself handles item clicks; the reply and video buttons have separate
            // listeners set in bind.
            itemView.setOnClickListener(this);
            mIvMsgType = (ImageView) itemView.findViewById(R.id.iv_msg_type);
            mTvMsgType = (TextView) itemView.findViewById(R.id.tv_msg_type);
            mAnimationView = (AnimationView) itemView.findViewById(R.id.animationView);
            mLl_second_view = itemView.findViewById(R.id.ll_second_group);
            mLLHeader = itemView.findViewById(R.id.ll_header);
            mTvMsgFromWho = (TextView) itemView.findViewById(R.id.tv_msg_from_who);
            // Assigned without a cast, and may be null if the layout lacks the view, which bind
            // checks before use.
            mIvMedal = itemView.findViewById(R.id.iv_medal);
            mTvMsgFromWhoTime = (TextView) itemView.findViewById(R.id.tv_msg_from_who_time);
            mTvMsgFromWhoTip = (TextView) itemView.findViewById(R.id.tv_msg_from_who_tip);

            mLl_third_view = itemView.findViewById(R.id.ll_third_group);

            mTvMsgReply = itemView.findViewById(R.id.tv_msg_reply);

            mIvMsgVideoRefuse = (ImageView) itemView.findViewById(R.id.iv_refuse_video_invite);
            mIvMsgVideoAccess = (ImageView) itemView.findViewById(R.id.iv_access_video_invite);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the item is pending
                // removal or not yet laid out, so listeners should check for it.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * One listener is shared by every stranger tip dialog. A ticked box saves the no-more-tip tag,
     * so later stranger replies skip the dialog. Either answer sends the current contents of
     * mParams.
     */
    private TipDialogFragment.TipCheckListener mTipCheckListener = new TipDialogFragment.TipCheckListener() {
        @Override
        public void onResult(boolean isCheck) {
            if (isCheck) {
                FCSystemMgr.SetTagValue(mContext, "no_more_reply_stranger_tip", "true");
                FCSystemMgr.Save(mContext);
            }
            mSite.toSendMsg(mParams);

        }
    };

    /**
     * Fired only from the unread video request rows, with that notice's user_id and room_id.
     */
    public interface OnVideoChatListener {
        void onVideoChatAccept(String userId, String roomId);

        void onVideoChatRefuse(String userId, String roomId);
    }
}
