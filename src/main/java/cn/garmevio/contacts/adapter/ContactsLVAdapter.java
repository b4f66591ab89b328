/*
 * Shows a contact list that may hold app friends, phone contacts, or both, with friends first and
 * phone contacts after them. getCount, getItem and getView each branch on which of the two lists
 * is non-null. In the combined case they map any position at or past the friend count into the
 * phone list by subtracting that count. Friend rows show a chosen name, a status and an optional
 * medal image; phone rows show only their remark.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.message.utils.ComUtil;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.List;

public class ContactsLVAdapter extends BaseAdapter {
    private List<BaseUserInfo> mFriends;
    private List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mMobiles;
    private LayoutInflater inflater;
    /**
     * Set only by the four-argument constructor; when true, friend names are shown as
     * remark(nickname).
     */
    private boolean mIsSearch = false;

    private Context mContext;

    /**
     * Cached row count; getCount recomputes it on every call from the current list sizes.
     */
    private int mSum;

    /**
     * Friends-only form: mMobiles stays null, so every row is a friend row.
     */
    public ContactsLVAdapter(Context context, List<BaseUserInfo> friends) {
        mContext = context;
        mFriends = friends;
        mSum = friends.size();
        inflater = LayoutInflater.from(context);
    }

    /**
     * The isSearch Boolean is unboxed into mIsSearch; either list may be null, and getCount treats
     * a null list as empty.
     */
    public ContactsLVAdapter(Context context, List<BaseUserInfo> friends, List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobiles, Boolean isSearch) {
        mContext = context;
        mFriends = friends;
        mMobiles = mobiles;
        mIsSearch = isSearch;
        inflater = LayoutInflater.from(context);

        ImageLoaderUtils.init(context);
    }

    @Override
    public int getCount() {
        // Example: 3 friends and 2 phone contacts give 5 rows; with both lists null the count is
        // 0.
        if (mMobiles != null && mFriends != null) {
            mSum = mFriends.size() + mMobiles.size();
        } else if (mMobiles != null) {
            mSum = mMobiles.size();
        } else if (mFriends != null) {
            mSum = mFriends.size();
        } else {
            mSum = 0;
        }
        return mSum;
    }

    @Override
    public Object getItem(int position) {
        // With 3 friends, position 4 maps to mMobiles.get(1).
        if (mMobiles != null && mFriends != null) {
            // 好友在前，手机联系人在后
            if (position < mFriends.size()) {
                return mFriends.get(position);
            }
            return mMobiles.get(position - mFriends.size());
        } else if (mMobiles != null) {
            return mMobiles.get(position);
        } else if (mFriends != null) {
            return mFriends.get(position);
        }
        // Reached only when both lists are null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactsLVAdapterViewHolder holder = null;
        // Every row uses one layout; the holder caches its child views as the view tag for reuse.
        if (convertView == null) {
            holder = new ContactsLVAdapterViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_friendcontacts, null);
            holder.mTvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_friendStatus);
            holder.mIVXuserMedal = (ImageViewX) convertView.findViewById(R.id.ivx_userMedal);
            convertView.setTag(holder);
        } else {
            holder = (ContactsLVAdapterViewHolder) convertView.getTag();
        }

        // The same branching as getItem decides which list backs this position.
        if (mMobiles != null && mFriends != null) {
            if (position < mFriends.size()) {
                BaseUserInfo friendInfo = mFriends.get(position);
                friendInfo.getUser_id();
                String nickname = friendInfo.getNickname();
                friendInfo.getSex();
                friendInfo.getUser_icon();
                friendInfo.getFace_account();
                String remark = friendInfo.getRemark();
                String status = friendInfo.getStatus();
                String medal = friendInfo.getMedal();
                if (friendInfo != null) {
                    // Name order in combined mode: a non-empty getShowName first, then a non-empty
                    // remark, then the nickname.
                    if (!TextUtils.isEmpty(friendInfo.getShowName())) {
                        holder.mTvNickname.setText(friendInfo.getShowName());
                    } else if (remark != null && remark.length() > 0) {
                        holder.mTvNickname.setText(remark);
                    } else {
                        holder.mTvNickname.setText(friendInfo.getNickname());
                    }

                    // Search mode overrides that choice: remark "Lee" with nickname "lx" shows
                    // "Lee(lx)", and an empty remark shows "lx".
                    if (mIsSearch) {
                        if (TextUtils.isEmpty(remark)) {
                            holder.mTvNickname.setText(nickname);
                        } else {
                            holder.mTvNickname.setText(remark + "(" + nickname + ")");
                        }
                    }

                    //只有好友才有头像和status
                        holder.mTvStatus.setText(status);
                        //勋章
                        if (!TextUtils.isEmpty(medal)) {
                            holder.mIVXuserMedal.setVisibility(View.VISIBLE);
                            ImageLoaderUtils.displayImage(medal, holder.mIVXuserMedal);
                        } else {
                            holder.mIVXuserMedal.setVisibility(View.GONE);
                        }
                }

            } else {
                GetContactsInfo.DataBean.ResultBean.MobilesBean mobile = mMobiles.get(position - mFriends.size());
                String remark = mobile.getRemark();

                // Phone rows show only their remark; the status text is cleared and the medal
                // hidden, so a recycled friend row keeps none of its friend details.
                holder.mTvNickname.setText(remark);

                //只有好友才有头像和status
                holder.mTvStatus.setText(null);
                //勋章
                holder.mIVXuserMedal.setVisibility(View.GONE);
            }
        } else if (mMobiles != null) {
            GetContactsInfo.DataBean.ResultBean.MobilesBean mobile = mMobiles.get(position);
            String remark = mobile.getRemark();

            holder.mTvNickname.setText(remark);

            //只有好友才有头像和status
            holder.mTvStatus.setText(null);
            //勋章
            holder.mIVXuserMedal.setVisibility(View.GONE);

        } else if (mFriends != null) {
            BaseUserInfo friendInfo = mFriends.get(position);
            friendInfo.getUser_id();
            String nickname = friendInfo.getNickname();
            friendInfo.getSex();
            friendInfo.getUser_icon();
            friendInfo.getFace_account();
            String remark = friendInfo.getRemark();
            String status = friendInfo.getStatus();
            String medal = friendInfo.getMedal();
            if (friendInfo != null) {
                // Friends-only mode skips getShowName and uses the remark if non-empty, else the
                // nickname; search mode again overrides this below.
                if (remark != null && remark.length() > 0) {
                    holder.mTvNickname.setText(remark);
                } else {
                    holder.mTvNickname.setText(nickname);
                }

                //只有好友才有头像和status
                holder.mTvStatus.setText(status);
                //勋章
                if (!TextUtils.isEmpty(medal)) {
                    holder.mIVXuserMedal.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(medal, holder.mIVXuserMedal);
                } else {
                    holder.mIVXuserMedal.setVisibility(View.GONE);
                }
                if (mIsSearch) {
                    if (TextUtils.isEmpty(remark)) {
                        holder.mTvNickname.setText(nickname);
                    } else {
                        holder.mTvNickname.setText(remark + "(" + nickname + ")");
                    }
                }
            }

        }
        //设置点击效果
        ComUtil.setRippleBackground(mContext, convertView);
        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    class ContactsLVAdapterViewHolder {
        TextView mTvNickname;
        TextView mTvStatus;
        ImageViewX mIVXuserMedal;
    }

}
