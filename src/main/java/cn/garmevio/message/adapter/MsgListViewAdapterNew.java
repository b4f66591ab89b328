package cn.garmevio.message.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.DateUtils;
import cn.garmevio.msglib.utils.StrUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Backs a message list that mixes chat rows and system (video-invite) rows, both held as
 * CommonEntity. Rows are recycled, so every view field a branch in getView leaves alone keeps
 * whatever the previous row set.
 */
public class MsgListViewAdapterNew extends BaseAdapter {
    private List<CommonEntity> mCommonList;

    private Context mContext;

    private LayoutInflater mInflater;

    private MsgListPageSite mSite;

    private OnVideoChatListener mVideoChatListener;

    private HashMap<String, Object> mParams = new HashMap<String, Object>();

    private String mNickname;
    private BaseUserInfo mFriendInfo;
    private ContactsDbUtils mContactsDb;

    public MsgListViewAdapterNew(Context context, List<CommonEntity> list, BaseSite site) {
        this.mContext = context;
        this.mCommonList = list;
        mInflater = LayoutInflater.from(mContext);
        // The contacts database is per user, named by prefixing the stored user id to a fixed
        // suffix, and opened with version DATA_EVERSION.
        String dbName = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
        mContactsDb = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
        // mSite stays null when the given site is any other BaseSite type; the reply click
        // handlers call it directly.
        if (site instanceof MsgListPageSite) {
            mSite = (MsgListPageSite) site;
        }
    }

    public void setOnVideoChatListener(OnVideoChatListener videoChatListener) {
        mVideoChatListener = videoChatListener;
    }

    public boolean isVideoChatListenerExist(){
        return mVideoChatListener != null;
    }

    /**
     * Returns the other party of the row: sender when the last chat message has owntype 2,
     * otherwise peer, and user_id for system rows. Any other entity type, or a null element,
     * yields null.
     */
    public String getBlockOutId(int position){
        CommonEntity info = mCommonList.get(position);
        if(info != null && info instanceof MQTTChatMsgDb.ChatListInfo) {
            MQTTChatMsgDb.ChatListInfo chatEntity = (MQTTChatMsgDb.ChatListInfo) info;
            if(chatEntity.lastMsg.owntype == 2){
                return chatEntity.lastMsg.sender;
            }else{
                return chatEntity.lastMsg.peer;
            }
        }else if(info != null && info instanceof FCSysIMInfoList.FCSysIMInfo){
            FCSysIMInfoList.FCSysIMInfo sysEntity = (FCSysIMInfoList.FCSysIMInfo) info;
            return sysEntity.user_id;
        }else{
            return null;
        }
    }

    /**
     * Only system rows carry a notice id; chat rows and null elements give null.
     */
    public String getSysImNoticeId(int position){
        CommonEntity info = mCommonList.get(position);
        if (info != null && info instanceof FCSysIMInfoList.FCSysIMInfo) {
            FCSysIMInfoList.FCSysIMInfo item = (FCSysIMInfoList.FCSysIMInfo) info;
            return item.notice_id;
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mCommonList == null ? 0 : mCommonList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever updateDateList reorders or replaces the data.
        return position;
    }

    /**
     * The adapter keeps the caller's list reference rather than taking a copy, so later changes to
     * that list show up on the next redraw.
     */
    public void updateDateList(List<CommonEntity> commonList) {
        this.mCommonList = commonList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonEntity entity = (CommonEntity) getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_msg_list_new, null);
            viewHolder.mIvMsgType = (ImageView) convertView.findViewById(R.id.iv_msg_type);
            viewHolder.mTvMsgType = (TextView) convertView.findViewById(R.id.tv_msg_type);
            viewHolder.mLl_second_view = convertView.findViewById(R.id.ll_second_group);
            viewHolder.mTvMsgFromWho = (TextView) convertView.findViewById(R.id.tv_msg_from_who);
            viewHolder.mTvMsgFromWhoTime = (TextView) convertView.findViewById(R.id.tv_msg_from_who_time);
            viewHolder.mTvMsgFromWhoTip = (TextView) convertView.findViewById(R.id.tv_msg_from_who_tip);
            viewHolder.mLl_third_view = convertView.findViewById(R.id.ll_third_group);
            viewHolder.mTvMsgReply = (TextView) convertView.findViewById(R.id.tv_msg_reply);
            viewHolder.mIvMsgVideoRefuse = (ImageView) convertView.findViewById(R.id.iv_refuse_video_invite);
            viewHolder.mIvMsgVideoAccess = (ImageView) convertView.findViewById(R.id.iv_access_video_invite);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row must be a ChatListInfo and also have is_im_msg set; a ChatListInfo without the
        // flag gets no chat fields rebound and keeps the recycled row's text.
        if (entity instanceof MQTTChatMsgDb.ChatListInfo && entity.is_im_msg) {
            final MQTTChatMsgDb.ChatListInfo chatListInfo = (MQTTChatMsgDb.ChatListInfo) entity;
            // owntype 1 names the row after peer, anything else after sender, matching the split
            // in getBlockOutId. The contact's nickname is used when the contact is found,
            // otherwise the raw id.
            if(chatListInfo.lastMsg.owntype == 1){
                mFriendInfo = mContactsDb.getFriendInfo(chatListInfo.lastMsg.peer);
                if(mFriendInfo!=null){
                    mNickname = mFriendInfo.getNickname();
                    viewHolder.mTvMsgFromWho.setText(mNickname);
                }else{
                    viewHolder.mTvMsgFromWho.setText(chatListInfo.lastMsg.peer);
                }
            }else{
                mFriendInfo = mContactsDb.getFriendInfo(chatListInfo.lastMsg.sender);
                if(mFriendInfo!=null){
                    mNickname = mFriendInfo.getNickname();
                    viewHolder.mTvMsgFromWho.setText(mNickname);
                }else{
                    viewHolder.mTvMsgFromWho.setText(chatListInfo.lastMsg.sender);
                }
            }
            viewHolder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(chatListInfo.lastMsg.time)));
            // These status checks are separate ifs, not else-ifs, so a later match overwrites the
            // icon and texts set by an earlier one. For example, readStatus 4 replaces whatever
            // the msgStatus branches wrote.
            if (chatListInfo.lastMsg.msgStatus == 2) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_new_msg);
                viewHolder.mTvMsgType.setText("");
                viewHolder.mTvMsgFromWhoTime.setVisibility(View.GONE);
                viewHolder.mTvMsgFromWhoTip.setText("正在发送...");
                viewHolder.mLl_third_view.setVisibility(View.GONE);
            }
            if (chatListInfo.lastMsg.msgStatus == 0) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_send_fail);
                viewHolder.mTvMsgFromWhoTip.setText("发送失败，点击重新发送");
                viewHolder.mTvMsgType.setVisibility(View.GONE);
                viewHolder.mLl_third_view.setVisibility(View.GONE);
            }
            if(chatListInfo.lastMsg.msgStatus == 5){
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_new_msg);
                viewHolder.mTvMsgType.setText("");
                viewHolder.mTvMsgFromWhoTime.setVisibility(View.GONE);
                viewHolder.mTvMsgFromWhoTip.setText("正在接收...");
                viewHolder.mLl_third_view.setVisibility(View.GONE);
            }
            if(chatListInfo.lastMsg.msgStatus == 3){
                viewHolder.mTvMsgFromWhoTip.setText("接收失败");
            }
            if (chatListInfo.lastMsg.readStatus == 3
                    && chatListInfo.lastMsg.msgStatus == 1) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_have_send);
                viewHolder.mTvMsgFromWhoTip.setText("对方未读");
                viewHolder.mTvMsgType.setText("已送达");
                // The reply button and both video buttons are reset only when the third group was
                // hidden. If it was already visible, they keep their recycled state until the
                // block at the end of this branch sets them.
                if(viewHolder.mLl_third_view.getVisibility() !=View.VISIBLE){
                    viewHolder.mLl_third_view.setVisibility(View.VISIBLE);
                    viewHolder.mTvMsgReply.setVisibility(View.VISIBLE);
                    viewHolder.mIvMsgVideoAccess.setVisibility(View.GONE);
                    viewHolder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                }
            }
            if (chatListInfo.lastMsg.readStatus == 2
                    && chatListInfo.lastMsg.msgStatus == 1) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_have_been_read);
                viewHolder.mTvMsgType.setText("被阅读");
                viewHolder.mTvMsgFromWhoTip.setText("对方已读");
            }
            if (chatListInfo.lastMsg.readStatus == 0
                    && chatListInfo.lastMsg.msgStatus == 4) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_new_msg);
                viewHolder.mTvMsgType.setText("新消息");
                viewHolder.mTvMsgFromWhoTip.setText("点击打开");
                viewHolder.mLl_third_view.setVisibility(View.GONE);
            }
            if (chatListInfo.lastMsg.readStatus == 1
                    && chatListInfo.lastMsg.msgStatus == 4) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_have_read);
                viewHolder.mTvMsgType.setText("已阅读");
                viewHolder.mTvMsgFromWhoTip.setText("已读");
            }
            if (chatListInfo.lastMsg.readStatus == 4) {
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_have_been_capture);
                viewHolder.mTvMsgType.setText("被截屏");
                viewHolder.mTvMsgFromWhoTip.setText("对方截屏");
            }
            // Reply is offered only for messages this user sent (owntype 1) or messages already
            // read (readStatus 1). For other chat rows it is hidden and made unclickable.
            if(chatListInfo.lastMsg.owntype == 1 || chatListInfo.lastMsg.readStatus == 1) {//自己发送的消息 || 已读的消息
                viewHolder.mIvMsgVideoAccess.setVisibility(View.GONE);
                viewHolder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                viewHolder.mTvMsgReply.setVisibility(View.VISIBLE);
                viewHolder.mTvMsgReply.setClickable(true);
            }else{
                viewHolder.mIvMsgVideoAccess.setVisibility(View.GONE);
                viewHolder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                viewHolder.mTvMsgReply.setVisibility(View.GONE);
                viewHolder.mTvMsgReply.setClickable(false);
            }
            // mNickname is shared across rows and reset below, so keep this row's value
            final String nickname = mNickname;
            viewHolder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no contact found, mNickname is still the empty string left by the reset
                    // at the end of the previous getView call, so an empty name is sent.
                    mParams.put("nickname", !StrUtils.isEmpty(nickname) ? nickname : "");
                    // mParams is one map shared by every row. Each click overwrites both keys
                    // before handing it to the site.
                    mParams.put("peer", chatListInfo.lastMsg.userId);
                    mSite.toSendMsg(mParams);
                }
            });
        }
        if (entity instanceof FCSysIMInfoList.FCSysIMInfo) {
            final FCSysIMInfoList.FCSysIMInfo sysEntity = (FCSysIMInfoList.FCSysIMInfo) entity;
            // The captured position is used only in the log lines of the accept and refuse
            // handlers.
            final int videoPos = position;
            // A new invite needs both the request type and is_read "0". Accept and refuse hand the
            // room id to the listener and do nothing when no listener is set.
            if (sysEntity.type.equals(SysIMDb.REQUEST_TO_VIDEO)
                    && sysEntity.is_read.equals("0")) {//邀请视频聊天
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_invite_new);
                viewHolder.mTvMsgType.setText("新邀请");
                mFriendInfo = mContactsDb.getFriendInfo(sysEntity.user_id);
                if(mFriendInfo!=null){
                    mNickname = mFriendInfo.getNickname();
                    viewHolder.mTvMsgFromWho.setText(mNickname);
                    Log.w("name", "name is friend : " + mFriendInfo.getNickname());
                }else{
                    viewHolder.mTvMsgFromWho.setText(sysEntity.nickname);
                    Log.w("name", "name is not friend : " + sysEntity.nickname);
                }
                viewHolder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));
                viewHolder.mTvMsgFromWhoTip.setText("对方正邀请你视频聊天");
                viewHolder.mIvMsgVideoRefuse.setVisibility(View.VISIBLE);
                viewHolder.mIvMsgVideoRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("video", "拒绝视频聊天邀请 position: " + videoPos);
                        if (mVideoChatListener != null) {
                            mVideoChatListener.onVideoChatRefuse(sysEntity.room_id);
                        }
                    }
                });
                viewHolder.mIvMsgVideoAccess.setVisibility(View.VISIBLE);
                viewHolder.mIvMsgVideoAccess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("video", "接受视频聊天邀请 position :" + videoPos);
                        if (mVideoChatListener != null) {
                            mVideoChatListener.onVideoChatAccept(sysEntity.room_id);
                        }
                    }
                });
                viewHolder.mTvMsgReply.setVisibility(View.GONE);
            }
            // An unanswered, cancelled invite shows the sender's own nickname field without a
            // contacts lookup.
            if (sysEntity.type.equals("cancel_request_video")
                    && sysEntity.is_read.equals("0")) {//视频聊天未接听
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);
                viewHolder.mTvMsgType.setText("已结束");
                viewHolder.mTvMsgFromWho.setText(sysEntity.nickname);
                viewHolder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(sysEntity.add_time)));
                viewHolder.mTvMsgFromWhoTip.setText("对方邀请你视频聊天未接通");
                viewHolder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                viewHolder.mIvMsgVideoAccess.setVisibility(View.GONE);
                viewHolder.mTvMsgReply.setVisibility(View.VISIBLE);
                viewHolder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mParams.put("nickname", sysEntity.nickname);
                        mParams.put("peer", sysEntity.user_id);
                        mSite.toSendMsg(mParams);
                    }
                });
            }
            // Any read system row takes this layout whatever its type. Its time comes from
            // update_time, trimmed and parsed as a long, so a non-numeric value throws
            // NumberFormatException.
            if (sysEntity.is_read.equals("1")) { //系统消息
                viewHolder.mIvMsgType.setImageResource(R.mipmap.ic_msg_video_end_new);
                viewHolder.mTvMsgType.setText("已结束");
                viewHolder.mTvMsgFromWho.setText( sysEntity.nickname);
                viewHolder.mTvMsgFromWhoTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(Long.parseLong(sysEntity.update_time.trim()))));
                viewHolder.mTvMsgFromWhoTip.setText(sysEntity.title);
                viewHolder.mIvMsgVideoRefuse.setVisibility(View.GONE);
                viewHolder.mIvMsgVideoAccess.setVisibility(View.GONE);
                viewHolder.mTvMsgReply.setVisibility(View.VISIBLE);
                viewHolder.mTvMsgReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mParams.put("nickname", sysEntity.nickname);
                        mParams.put("peer", sysEntity.user_id);
                        mSite.toSendMsg(mParams);
                    }
                });
            }
        }
        // Clears the shared nickname so the next row cannot pick up this row's contact name. The
        // reply handler above already captured its own copy.
        mNickname = "";
        return convertView;
    }

    static class ViewHolder {
        public ImageView mIvMsgType;
        public TextView mTvMsgType;
        public TextView mTvMsgFromWho;
        public TextView mTvMsgFromWhoTime;
        public TextView mTvMsgFromWhoTip;
        public TextView mTvMsgReply;
        public ImageView mIvMsgVideoRefuse;
        public ImageView mIvMsgVideoAccess;
        public View mLl_second_view;
        public View mLl_third_view;
    }

    /**
     * Receives the room id of the invite whose accept or refuse button was tapped.
     */
    public interface OnVideoChatListener{
        void onVideoChatAccept(String room_id);
        void onVideoChatRefuse(String room_id);
    }
}
