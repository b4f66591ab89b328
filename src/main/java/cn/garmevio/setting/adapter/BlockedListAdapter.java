/*
 * Shows the users the signed-in user has blocked as a list, each row with a nickname, an account
 * label and a button that lifts the block. A tap checks the network, then asks the server to
 * remove the block, and on success the row is dropped from the shared list and the list is
 * redrawn. When the contact is already stored in the local contacts database, its blocked flag is
 * cleared there; when it is not, a friend request is sent and the row goes only if the server
 * answers with status code 0. Each count request also hands the current list to an optional
 * listener.
 */
package cn.garmevio.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.AddContactsInfo;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.setting.entity.BlockedListInfo;
import cn.garmevio.utils.NetWorkUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 移除屏蔽的适配器
 */

public class BlockedListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is held by reference, so rows removed after an unblock also disappear from
     * the caller's list.
     */
    private List<BlockedListInfo.DataBean.ResultBean> mResultBeanList;
    private DataChangeLisenner mDataChangeLisenner;
    private LayoutInflater inflater;
    private Handler mHandler;//请求的handler
    private String mUser_id;
    private String mDir;

    public BlockedListAdapter(List<BlockedListInfo.DataBean.ResultBean> resultBeanList, Context context, Handler handler) {
        mResultBeanList = resultBeanList;
        this.mContext = context;
        this.mHandler = handler;
        inflater = LayoutInflater.from(mContext);

        // The user id is read once here, so the path below stays tied to whoever was signed in
        // when the adapter was built.
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id + "/contacts";
    }

    @Override
    public int getCount() {
        // The list view calls getCount after each notifyDataSetChanged, so this is how the
        // listener sees the list after unblocked rows are removed.
        if (mDataChangeLisenner != null) {
            mDataChangeLisenner.currentData(mResultBeanList);
        }
        return mResultBeanList == null ? 0 : mResultBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultBeanList == null ? null : mResultBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BlockedListInfo.DataBean.ResultBean info;
        final BlockedListAdapterViewHolder holder;
        if (convertView == null) {
            holder = new BlockedListAdapterViewHolder();
            convertView = inflater.inflate(R.layout.items_list_blocked, null);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tvFaceAccount = (TextView) convertView.findViewById(R.id.tv_face_account);
            holder.btnRemoveShield = (Button) convertView.findViewById(R.id.btn_removeShield);
            convertView.setTag(holder);
        } else {
            holder = (BlockedListAdapterViewHolder) convertView.getTag();
        }
        info = mResultBeanList.get(position);

        String nickname = info.getNickname();
        String face_account = info.getFace_account();
        holder.tvNickName.setText(nickname);
        holder.tvFaceAccount.setText(face_account);

        // A new listener is set on every bind, so the flag below starts false each time the row is
        // rebound, including when a recycled view now shows another user.
        holder.btnRemoveShield.setOnClickListener(new MyOnClickLisenner() {
            // This field belongs to the anonymous listener and shadows the same-named constant in
            // MyOnClickLisenner; it lets each bound button send at most one unblock request.
            private boolean isOnClick = false;

            @Override
            public void onClick(View v) {
                // When offline the flag is left false, so the user can tap again once connected.
                if (!isOnClick) {
                    if (NetWorkUtils.isNetworkConnected(mContext)) {
                        shieldFriend(info, "client", position);
                        isOnClick = true;
                    } else {
                        Toast.makeText(mContext, "暂无网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return convertView;
    }

    class BlockedListAdapterViewHolder {
        TextView tvNickName;
        TextView tvFaceAccount;
        Button btnRemoveShield;
    }

    interface MyOnClickLisenner extends View.OnClickListener {
        boolean isOnClick = false;
    }

    //移除单人屏蔽
    private void shieldFriend(BlockedListInfo.DataBean.ResultBean info, String shieldType, final int position) {
        String myUser_id = FCLoginBiz.getUsrTokenId(mContext).get("user_id");
        final String user_id = info.getUser_id();
        //shieldType固定为client
        FCFriengBiz.removeShield(mContext, myUser_id, user_id, shieldType, mHandler, new RequestCallback<Boolean>() {
            @Override
            public void callback(Boolean info) {
                if (info) {
                    // The contacts database is per signed-in user, named by the user id followed
                    // by a fixed suffix.
                    String dbName=FCTagMgr.GetTagValue(mContext,FCTags.USER_ID)+"FaceChatContacts.db";
                    ContactsDbUtils dbUtil = ContactsDbUtils.getInstance(mContext, dbName, null, ContactsDbUtils.DATA_EVERSION);
                    BaseUserInfo friendInfo = dbUtil.getFriendInfo(user_id);
                    // A stored contact only needs its blocked flag saved as "0"; without a stored
                    // record the user is added as a friend instead, and the row is removed only
                    // once that request succeeds.
                    if (friendInfo != null) {
                        friendInfo.setIs_blocked("0");
                        dbUtil.addOrUpdateFriends(friendInfo);
                        Toast.makeText(mContext, "移除屏蔽成功", Toast.LENGTH_SHORT).show();
                        // The row is found by user id, so earlier removals do not shift it.
                        removeBlockedUser(user_id);
                    } else {
                        addFriendById(user_id, position);
                    }
                    // Runs in both branches; in the friend-request branch it runs before that
                    // request's result, and the later success path calls it again.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "移除屏蔽失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //加好友
    private void addFriendById(final String friend_id, final int position) {
        Map<String, String> userTokenId = FCLoginBiz.getUsrTokenId(mContext);
        String user_id = userTokenId.get("user_id");
        String access_token = userTokenId.get("access_token");
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", user_id);
            params.put("access_token", access_token);
            params.put("friend_id", friend_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success means status code 0 inside the response data; any other code shows the server's
        // own message, and a null response is ignored without feedback.
        FCFriengBiz.addFriendById(mContext, friend_id, null, mHandler, new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo info) {
                if (info != null) {

                    if (info.getData().getStatus().getCode() == 0) {
                        Toast.makeText(mContext, "移除屏蔽成功", Toast.LENGTH_SHORT).show();
                        removeBlockedUser(friend_id);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Removes the first row whose user id matches, comparing with TextUtils.equals so a null id
     * does not throw; with duplicate ids only the first goes, and no match leaves the list
     * unchanged. Callers follow it with notifyDataSetChanged.
     */
    private void removeBlockedUser(String userId) {
        for (int i = 0; i < mResultBeanList.size(); i++) {
            if (TextUtils.equals(mResultBeanList.get(i).getUser_id(), userId)) {
                mResultBeanList.remove(i);
                return;
            }
        }
    }

    //获取数据
    public void setDataChangeLisenner(DataChangeLisenner dataChangeLisenner) {
        mDataChangeLisenner = dataChangeLisenner;
    }
    public interface DataChangeLisenner{
        void currentData(List<BlockedListInfo.DataBean.ResultBean> resultBeanList);
    }
}
