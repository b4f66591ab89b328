/*
 * Binds an array of chat list entries to rows. Each row shows the peer or sender name, a friendly
 * time, and status texts derived from the entry's last message. A reply click puts the last
 * message's userId under "peer" in a shared map and passes that map to the page site, but only
 * when the site is a MsgListPageSite.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.TimeUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.utils.DateUtils;

import java.util.HashMap;

public class MsgListViewAdapter extends BaseAdapter {

    private static final String TAG = MsgListViewAdapter.class.getSimpleName();
    private Context mContext;
    private MQTTChatMsgDb.ChatListInfo[] list;
    private LayoutInflater mInflater;
    private HashMap<String, Object> mParams = new HashMap<>();
    private MsgListPageSite mSite;

    public MsgListViewAdapter(Context context, MQTTChatMsgDb.ChatListInfo[] list, BaseSite site) {
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        // Any other site type leaves mSite null, and reply clicks then only fill mParams.
        if (site instanceof MsgListPageSite) {
            mSite = (MsgListPageSite) site;
        }
    }


    @Override
    public int getCount() {
        // A null array yields zero rows.
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MQTTChatMsgDb.ChatListInfo chatListInfo = list[position];
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        convertView = mInflater.inflate(R.layout.item_msg_list, null);
        ViewHolder vh = new ViewHolder();
        vh.tvMsgStatus = (TextView) convertView.findViewById(R.id.tv_msg_item_msg_status);
        vh.tvName = (TextView) convertView.findViewById(R.id.tv_msg_item_name);
        vh.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_item_time);
        vh.tvOperateStatus = (TextView) convertView.findViewById(R.id.tv_msg_item_operate_status);
        vh.btnReply = (Button) convertView.findViewById(R.id.btn_msg_list_item_reply);
        // 按消息归属显示对方或发送者
        vh.tvName.setText(chatListInfo.lastMsg.owntype == 1 ? chatListInfo.lastMsg.peer : chatListInfo.lastMsg.sender);
        vh.tvTime.setText(TimeUtils.friendly_time(DateUtils.getDateStrFromS(chatListInfo.lastMsg.time)));

        // 根据消息状态与阅读状态设置显示文字
        if (chatListInfo.lastMsg.msgStatus == 2) {
            vh.tvMsgStatus.setText("发送中");
            vh.tvOperateStatus.setText("");
            vh.tvName.setText("");
            vh.tvTime.setText("");
        }
        if (chatListInfo.lastMsg.msgStatus == 0) {
            vh.tvMsgStatus.setText("发送中");
            vh.tvOperateStatus.setText("");
        }
        if (chatListInfo.lastMsg.msgStatus == 5) {
            vh.tvMsgStatus.setText("接收中");
            vh.tvOperateStatus.setText("");
            vh.tvName.setText("");
            vh.tvTime.setText("");
        }
        if (chatListInfo.lastMsg.msgStatus == 3) {
            vh.tvMsgStatus.setText("接收失败");
        }

        if (chatListInfo.lastMsg.readStatus == 3 && chatListInfo.lastMsg.msgStatus == 1) {
            vh.tvOperateStatus.setText("对方未读");
            vh.tvMsgStatus.setText("已送达");
        }

        if (chatListInfo.lastMsg.readStatus == 2 && chatListInfo.lastMsg.msgStatus == 1) {
            vh.tvOperateStatus.setText("对方已读");
            vh.tvMsgStatus.setText("被阅读");
        }

        if (chatListInfo.lastMsg.readStatus == 0 && chatListInfo.lastMsg.msgStatus == 4) {
            vh.tvOperateStatus.setText("点击打开");
            vh.tvMsgStatus.setText("新消息");
        }

        if (chatListInfo.lastMsg.readStatus == 1 && chatListInfo.lastMsg.msgStatus == 4) {
            vh.tvOperateStatus.setText("已读");
            vh.tvMsgStatus.setText("已接收");
        }

        if (chatListInfo.lastMsg.readStatus == 4) {
            vh.tvOperateStatus.setText("对方截屏");
        }

        // Reply shows when owntype is 1 or readStatus is 1. Otherwise GONE removes the button from
        // the layout space and clicks are disabled.
        if (chatListInfo.lastMsg.owntype == 1 || chatListInfo.lastMsg.readStatus == 1) {
            vh.btnReply.setVisibility(View.VISIBLE);
            vh.btnReply.setClickable(true);
        } else {
            vh.btnReply.setVisibility(View.GONE);
            vh.btnReply.setClickable(false);
        }


        vh.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mParams is one map shared by all rows, so each click overwrites the peer value
                // from the previous click before the map is handed on.
                mParams.put("peer", chatListInfo.lastMsg.userId);
                if (mSite != null) {
                    mSite.toSendMsg(mParams);
                }

            }
        });

        convertView.setTag(vh);
        return convertView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMsgStatus;
        public TextView tvOperateStatus;
        public Button btnReply;
    }
}
