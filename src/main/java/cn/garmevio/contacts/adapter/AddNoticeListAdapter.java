/*
 * Binds a list of unread contact notices to rows of two kinds: friend requests, whose button
 * accepts the request, and accept_to_friend notices, whose text opens a chat. getView picks the
 * row layout through getItemViewType and attaches a click listener on each bind. Those listeners
 * call agreeAddFriendById or noticeMarkReadById, which go through FCFriengBiz with the shared
 * Handler. The notice list passed in is held by reference, not copied, so a successful mark-read
 * removes the notice from the caller's list too and refreshes the rows. After a request is
 * accepted, the adapter also posts message what=2 with isRefresh=true to that Handler.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.AddContactsInfo;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.UnreadNoticeInfor;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.msglib.utils.GlobalUtils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddNoticeListAdapter extends BaseAdapter {
    private List<UnreadNoticeInfor.DataBean.ResultBean> mResult;
    private LayoutInflater inflater;

    private Context mContext;
    private String mDir;
    private Handler mHandler;
    private MyContactsPageSite mSite;

    /**
     * User token map, read once at construction; agreeAddFriendById reads its FCTags.USER_ID entry
     * to build a per-user contacts path.
     */
    private final Map<String, String> mUsrTokenId;

    public AddNoticeListAdapter(BaseSite site, Context context, List<UnreadNoticeInfor.DataBean.ResultBean> result,
                                Handler handler) {
        mContext = context;
        mResult = result;
        mHandler = handler;
        mSite = (MyContactsPageSite) site;
        inflater = LayoutInflater.from(context);

        mUsrTokenId = FCLoginBiz.getUsrTokenId(context);

        ImageLoaderUtils.init(mContext);
    }

    @Override
    public int getViewTypeCount() {
        // Two types are reported so ListView keeps separate recycle pools and only passes back a
        // convertView of the same layout, which the getTag casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is any notice whose type equals "accept_to_friend"; every other type value
        // becomes a type 0 friend-request row.
        return mResult.get(position).getType().equals("accept_to_friend") ? 1 : 0;
    }

    @Override
    public int getCount() {
        return mResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        AddNoticeListAdapterViewHolder holder = null;
        AgreeAddViewHolder agreeHolder = null;
        // A new row inflates the layout for its type and caches its child views in a holder set as
        // the view tag, so later binds skip findViewById.
        if (convertView == null) {
            switch (type){
                case 0:
                    holder = new AddNoticeListAdapterViewHolder();
                    convertView = inflater.inflate(R.layout.item_addfriend_notice, null);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvFaceAccount = (TextView) convertView.findViewById(R.id.tv_face_account);
                    holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
                    holder.btnAddContacts = (ImageView) convertView.findViewById(R.id.btn_addContacts);
                    holder.ivMedal = (ImageViewX) convertView.findViewById(R.id.ivx_medal);
                    convertView.setTag(holder);
                    break;
                case 1:
                    agreeHolder = new AgreeAddViewHolder();
                    convertView = inflater.inflate(R.layout.item_accept_friend_notice_, null);
                    agreeHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    agreeHolder.tvFaceAccount = (TextView) convertView.findViewById(R.id.tv_face_account);
                    agreeHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
                    agreeHolder.tvToChat = (TextView) convertView.findViewById(R.id.tv_toChat);
                    agreeHolder.ivMedal = (ImageViewX) convertView.findViewById(R.id.ivx_medal);
                    convertView.setTag(agreeHolder);
                    break;
            }
        } else {
            // A recycled row already carries the holder of its own type, so only the matching
            // holder variable is set; the other stays null and is not used below.
            switch (type){
                case 0:
                    holder = (AddNoticeListAdapterViewHolder) convertView.getTag();
                    break;
                case 1:
                    agreeHolder = (AgreeAddViewHolder) convertView.getTag();
                    break;
            }

        }
        //查询每个格子的信息
        switch (type) {
            case 0:
                // Row data comes from mResult by position; the bean and user id are final so the
                // listener below can capture them.
                final UnreadNoticeInfor.DataBean.ResultBean bean = mResult.get(position);
                bean.getNotice_id();
                final UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean user_info = bean.getUser_info();
                final String user_id = user_info.getUser_id();
                String msg = bean.getMsg();
                // Each text is set on both branches so a recycled row never keeps the text of the
                // notice it showed before.
                if (msg != null && msg.length() > 0) {
                    holder.tvMsg.setText(msg);
                } else {
                    holder.tvMsg.setText("");
                }
                String nickname = user_info.getNickname();
                if (nickname != null && nickname.length() > 0) {
                    holder.tvName.setText(nickname);
                } else {
                    holder.tvName.setText("");
                }
                String face_account = user_info.getFace_account();
                if (face_account != null && face_account.length() > 0) {
                    holder.tvFaceAccount.setText(face_account);
                } else {
                    holder.tvFaceAccount.setText("");
                }

                // A fresh listener is built on every bind and replaces the previous one on the
                // recycled button, so a click acts on the notice and user id captured for this
                // position.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_addContacts:
                                // A null user id makes the click do nothing.
                                if (user_id != null) {
                                    agreeAddFriendById(user_id, bean);
                                }

                                break;
                        }
                    }
                };

                // Visibility is set in both branches for the same recycling reason; a null or
                // empty medal URL hides the badge.
                String medal = user_info.getMedal();
                if (!TextUtils.isEmpty(medal)) {
                    holder.ivMedal.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(medal, holder.ivMedal);
                } else {
                    holder.ivMedal.setVisibility(View.GONE);
                }

                holder.btnAddContacts.setOnClickListener(onClickListener);
                break;

            case 1:
                final UnreadNoticeInfor.DataBean.ResultBean agreeresultBean = mResult.get(position);
                agreeresultBean.getNotice_id();
                final UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean  agreeuser_info = agreeresultBean.getUser_info();
                agreeuser_info.getUser_id();
                String agreemsg = agreeresultBean.getMsg();
                if (agreemsg != null && agreemsg.length() > 0) {
                    agreeHolder.tvMsg.setText(agreemsg);
                } else {
                    agreeHolder.tvMsg.setText("");
                }
                String agreenickname = agreeuser_info.getNickname();
                if (agreenickname != null && agreenickname.length() > 0) {
                    agreeHolder.tvName.setText(agreenickname);
                } else {
                    agreeHolder.tvName.setText("");
                }
                String agreeface_account = agreeuser_info.getFace_account();
                if (agreeface_account != null && agreeface_account.length() > 0) {
                    agreeHolder.tvFaceAccount.setText(agreeface_account);
                } else {
                    agreeHolder.tvFaceAccount.setText("");
                }

                View.OnClickListener onClickListener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_toChat:
                                {
                                    HashMap<String, Object> mParams = new HashMap<>();
                                    // The chat target is the notice sender; this listener looks
                                    // the row up again by the bound position at click time instead
                                    // of using the captured bean.
                                    mParams.put( "peer", mResult.get(position).getUser_info().getUser_id());
                                    mParams.put( "nickname", mResult.get(position).getUser_info().getNickname());
                                    mSite.toSendMsg(mContext, mParams);

                                    // markNotice_ids is a comma-separated id list; duplicates are
                                    // dropped through a HashSet and the rest are rejoined. For
                                    // "12, 7,12" the set holds 7 and 12, the count is 2, and the
                                    // data sent is "7, 12" or "12, 7", because Set.toString
                                    // follows HashSet order and separates with a comma and a
                                    // space. An empty or non-numeric entry makes Integer.parseInt
                                    // throw.
                                    String mNotyAll = mResult.get(position).getMarkNotice_ids();
                                    String[] strar = mNotyAll.split(",");
                                    Set<Integer> setList = new HashSet<Integer>();
                                    for (int i = 0; i < strar.length; i++) {
                                        setList.add(Integer.parseInt(strar[i].trim()));
                                    }
                                    int count = setList.size();
                                    String mNotyAll1 = setList.toString().replace("[", "").replace("]", "");
                                    // Marking read runs after the chat is opened; once the server
                                    // returns status 0, this row disappears from the list.
                                    noticeMarkReadById(mNotyAll1 , count, agreeresultBean);
                                }
                                break;
                        }
                    }
                };

                String agreemedal = agreeuser_info.getMedal();
                if (!TextUtils.isEmpty(agreemedal)) {
                    agreeHolder.ivMedal.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(agreemedal, agreeHolder.ivMedal);
                } else {
                    agreeHolder.ivMedal.setVisibility(View.GONE);
                }

                agreeHolder.tvToChat.setOnClickListener(onClickListener1);
                break;
        }

        return convertView;
    }

    /**
     * 将通知标记为已读
     */
    private void noticeMarkReadById(String data, int length, final UnreadNoticeInfor.DataBean.ResultBean resultBean) {
        // The request is keyed by this row's own notice_id, along with the deduplicated id string
        // and its size; with an empty notice_id nothing is sent and the row stays.
        String notice_id = resultBean.getNotice_id();
        if (!TextUtils.isEmpty(notice_id)) {
            FCFriengBiz.noticeMarkReadById(mContext, notice_id, data, length, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    if (info != null) {
                        // Only status code 0 removes the notice; a null reply or any other code
                        // leaves mResult unchanged.
                        int code = info.getData().getStatus().getCode();
                        if (code == 0) {
                            //删除本地通知
                            mResult.remove(resultBean);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for accept_to_friend rows; tvToChat receives the chat click listener.
     */
    class AgreeAddViewHolder {
        TextView tvName;
        TextView tvFaceAccount;
        TextView tvMsg;
        TextView tvToChat;
        ImageViewX ivMedal;
    }

    /**
     * Holder for friend-request rows; btnAddContacts receives the accept click listener.
     */
    class AddNoticeListAdapterViewHolder {
        TextView tvName;
        TextView tvFaceAccount;
        TextView tvMsg;
        ImageView btnAddContacts;
        ImageViewX ivMedal;
    }

    /**
     * 同意加好友
     */
    private void agreeAddFriendById(String friend_id, final UnreadNoticeInfor.DataBean.ResultBean resultBean) {
        // Rebuilt on each accept from the SD card path and the user id held in mUsrTokenId.
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUsrTokenId.get(FCTags.USER_ID) + "/contacts";
        // Accepts the request from friend_id, with the value 1 passed as is; a null
        // AddContactsInfo reply is ignored.
        FCFriengBiz.agreeAddFriendRequest(mContext, friend_id, 1, mHandler, new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo info) {
                if (info != null) {
                    int code = info.getData().getStatus().getCode();

                    // Same deduplication as the chat click; the ids are parsed before the status
                    // code is checked, so a bad id list throws whatever code the server returned.
                    String mNotyAll = resultBean.getMarkNotice_ids();
                    String[] strar = mNotyAll.split(",");
                    Set<Integer> setList = new HashSet<Integer>();
                    for (int i = 0; i < strar.length; i++) {
                        setList.add(Integer.parseInt(strar[i].trim()));
                    }
                    int count = setList.size();
                    String mNotyAll1 = setList.toString().replace("[", "").replace("]", "");

                    // Codes 0 and 10003 both mark the notice ids read and post what=2 with
                    // isRefresh=true to the Handler; only code 0 shows the success toast. Any
                    // other code leaves the notice in place and posts nothing.
                    switch (code) {
                        case 0: //添加成功
                            Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                            //讲添加成功的好友的消息 标记为已读
                            noticeMarkReadById(mNotyAll1 , count, resultBean);
                            // The Handler's owner receives what=2 and reads isRefresh from the
                            // message's data Bundle.
                            Message message = new Message();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefresh", true);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            break;
                        case 10003:
                            noticeMarkReadById(mNotyAll1 , count, resultBean);
                            Message message1 = new Message();
                            message1.what = 2;
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("isRefresh", true);
                            message1.setData(bundle1);
                            mHandler.sendMessage(message1);
                            break;
                    }

                }
            }
        });
    }

}
