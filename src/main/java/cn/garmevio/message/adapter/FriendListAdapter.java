/*
 * Shows friends as rows with a name, a status, an optional medal image and a check box, and tracks
 * which friends are chosen for sending. Checked friends are kept both in toFriends and in each
 * BaseUserInfo's own checked flag, and the flag is what restores a box when a row is rebound.
 * Every real change to toFriends is reported through FriendsCheckedCallBack. A caller limits
 * selection with setItemsetClickable: while it is false, only already checked boxes can be tapped,
 * and tapping a row shows a limit toast.
 */
package cn.garmevio.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.message.utils.ToastUtils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BaseUserInfo> mFriends;
    /**
     * Friends selected through this adapter, in check order. Membership uses BaseUserInfo's
     * equals, so a friend is added at most once.
     */
    private List<BaseUserInfo> toFriends = new ArrayList<BaseUserInfo>();
    private LayoutInflater mInflater;
    private FriendsCheckedCallBack mCallBack;
    private boolean mIsClickable = true;// 初始状态为可以选中
    private boolean mIsSearchFriend = false;// 区别用户是否输入搜索好友

    public FriendListAdapter(Context context, List<BaseUserInfo> friends, boolean isSearchFriend) {
        mContext = context;
        this.mFriends = friends;
        this.mIsSearchFriend = isSearchFriend;
        mInflater = LayoutInflater.from(mContext);
        // Sets up the image loader used for medal images before any row is bound.
        ImageLoaderUtils.init(mContext);
    }

    @Override
    public int getCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FriendListAdapterViewHolder holder = null;
        if (view == null) {
            holder = new FriendListAdapterViewHolder();
            view = mInflater.inflate(R.layout.items_list_friend, null);

            holder.tvNickName = (TextView) view.findViewById(R.id.tv_nickname);
            holder.cbIsCheck = (CheckBox) view.findViewById(R.id.rb_isCheck);
            holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.mIVXuserMedal = (ImageViewX) view.findViewById(R.id.ivx_userMedal);

            view.setTag(holder);
        } else {
            holder = (FriendListAdapterViewHolder) view.getTag();
        }

        final BaseUserInfo friend = mFriends.get(position);
        final String nickname = friend.getNickname();
        String status = friend.getStatus();
        String remark = friend.getRemark();
        String medal = friend.getMedal();
        // Outside search mode a non-empty remark replaces the nickname.
        if (remark != null && remark.length() > 0) {
            holder.tvNickName.setText(remark);
        } else {
            holder.tvNickName.setText(nickname);
        }
        // 处理搜索好友的情况
        if (mIsSearchFriend) {
            // 如果备注为空
            if (TextUtils.isEmpty(remark)) {
                holder.tvNickName.setText(nickname);
            } else {
                // For example, remark Al and nickname Alice give Al(Alice).
                holder.tvNickName.setText(remark + "(" + nickname + ")");
            }
        }
        if (status != null && status.length() > 0) {
            holder.tvStatus.setText(status);
        } else {
            holder.tvStatus.setText("");
        }

        // Tags the box with the friend's user id for code that receives the box through
        // friendsChecked.
        holder.cbIsCheck.setTag(friend.getUser_id());
        holder.cbIsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // mCallBack is called without a null check, so setFriendsCheckedCallBack must
                    // run before any box can change; the contains checks limit the callback to
                    // real additions and removals.
                    if (!toFriends.contains(friend)) {
                        toFriends.add(friend);
                        mCallBack.friendsChecked(buttonView, friend);
                    }
                } else {
                    if (toFriends.contains(friend)) {
                        toFriends.remove(friend);
                        mCallBack.friendsChecked(buttonView, friend);
                    }
                }

                // 记录选择状态,供多选界面复用列表项时恢复
                friend.setChecked(isChecked);
                notifyDataSetChanged();
            }

        });
        // Runs after the new listener is attached. If a recycled box held another friend's state,
        // this fires the current friend's listener with the friend's own flag, and the contains
        // checks keep toFriends free of duplicates.
        holder.cbIsCheck.setChecked(friend.isChecked());
        if (!TextUtils.isEmpty(medal)) {
            holder.mIVXuserMedal.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(medal, holder.mIVXuserMedal, R.mipmap.ic_medal_small_null);
        } else {
            holder.mIVXuserMedal.setVisibility(View.GONE);
        }

        // 不可选时只允许取消已选中的项
        holder.cbIsCheck.setClickable(mIsClickable);
        if (mIsClickable == false) {
            holder.cbIsCheck.setClickable(friend.isChecked());
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsClickable == false) {
                    ToastUtils.showToast(mContext, "已达最大发送好友上限20人", Toast.LENGTH_SHORT); // 发送消息人数上限20人
                }
            }
        });

        return view;
    }

    class FriendListAdapterViewHolder {
        TextView tvNickName;
        CheckBox cbIsCheck;
        TextView tvStatus;
        ImageViewX mIVXuserMedal;
    }

    public interface FriendsCheckedCallBack {
        public void friendsChecked(CompoundButton buttonView, BaseUserInfo friend);
    }

    public void setFriendsCheckedCallBack(FriendsCheckedCallBack friendsCheckedCallBack) {
        mCallBack = friendsCheckedCallBack;
    }

    /**
     * Lets the list's owner lock or unlock new selections. The refresh rebinds the visible rows so
     * their boxes pick up the new clickability.
     */
    public void setItemsetClickable(boolean isClickable) {
        this.mIsClickable = isClickable;
        notifyDataSetChanged();
    }
}
