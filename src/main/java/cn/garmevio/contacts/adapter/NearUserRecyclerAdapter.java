/*
 * Shows nearby users in RecyclerView rows with name, sex icon, distance and location, plus an add
 * button that sends a friend request. onBindViewHolder picks the button state from each user's
 * follow_state. For users not yet followed, a click calls addFriend, which spins the button
 * through setLoadingAnim while FCFriengBiz.addFriendById runs. Each successful add appends the
 * user to deleteUser, and the whole collected list is handed to the registered
 * OnDataChangeListener. notifyDataChanged only swaps the list reference, so the RecyclerView
 * redraws only when it is notified separately.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.AddContactsInfo;
import cn.garmevio.contacts.entity.NearUserInfo;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class NearUserRecyclerAdapter extends RecyclerView.Adapter<NearUserRecyclerAdapter.NearUserViewHolder> {

    /**
     * Held by reference from the caller; click handlers lock on this list object while they read
     * the clicked entry.
     */
    private List<NearUserInfo.DataBean.ResultBean> mUserList;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mUser_id;
    private String mDir;
    private OnDataChangeListener mOnDataChangeListener;
    /**
     * Grows by one entry per successful add and is not cleared anywhere here, so each listener
     * call receives every user added through this adapter so far.
     */
    private List<NearUserInfo.DataBean.ResultBean> deleteUser = new ArrayList<>();

    public NearUserRecyclerAdapter(Context context,List<NearUserInfo.DataBean.ResultBean> userList) {
        mContext = context;
        mUserList = userList;
        mInflater = LayoutInflater.from(context);
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUser_id + "/contacts";
    }

    @Override
    public NearUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the row root's XML layout
        // params.
        View view = mInflater.inflate(R.layout.items_listview_nearuser,null);
        NearUserViewHolder holder = new NearUserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NearUserViewHolder holder, final int position) {
        // position is captured as final, so the click listener below reads mUserList at the
        // position seen when the row was bound.
        final NearUserInfo.DataBean.ResultBean user = mUserList.get(position);
        String nickname = user.getNickname();
        String sex = user.getSex();
        String address = user.getPosition();
        String distance = user.getXy_distance();
        holder.tvName.setText(nickname);
        // sex must be non-null; any value other than the male word gets the female icon.
        if (sex.equals("男")){
            holder.ivSex.setBackgroundResource(R.mipmap.ic_sex_man);
        }else{
            holder.ivSex.setBackgroundResource(R.mipmap.ic_sex_lady);
        }
        holder.tvDiatance.setText(distance);
        holder.tvLocation.setText(address);
        String follow_state = user.getFollow_state();
        // follow_state must be non-null. "follow" or "both" counts as already added, so the button
        // shows ic_has_add and its click listener is cleared in this branch.
        if (!follow_state.equals("follow") && !follow_state.equals("both")){
            holder.btnAddFriend.setBackgroundResource(R.drawable.add_location_bg);
            holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Locks on whichever list object mUserList holds at click time; after
                    // notifyDataChanged this reads the new list at the bound position.
                    synchronized (mUserList){
                        String uid = mUserList.get(position).getUid();
                        // A null or empty uid makes the click do nothing.
                        if(uid != null && uid.length() > 0){
                            addFriend(mUserList.get(position),v);
                        }
                    }
                }
            });
        }else{
            holder.btnAddFriend.setOnClickListener(null);
            holder.btnAddFriend.setBackgroundResource(R.mipmap.ic_has_add);
        }
    }

    @Override
    public int getItemCount() {
        return mUserList == null ? 0:mUserList.size();
    }

    /**
     * The clicked button shows a spinner while the request runs. Code 0 turns it into the added
     * icon, disables clicks and records the stats event. A non-zero code shows the server message.
     * A non-zero code or a null response stops the spinner and restores the add button.
     */
    private void addFriend(final NearUserInfo.DataBean.ResultBean friend, final View v) {
        setLoadingAnim(v, true);
        String uid = friend.getUid();
        // The fixed greeting string is sent as the request's message text.
        FCFriengBiz.addFriendById(mContext, uid, "附近来了个人", new Handler(), new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo info) {
                setLoadingAnim(v, false);
                v.setBackgroundResource(R.drawable.add_location_bg);
                if (info != null) {
                    if (info.getData().getStatus().getCode() == 0) {
                        v.setBackgroundResource(R.mipmap.ic_has_add);
                        v.setClickable(false);
                        // The event id is the integer resource turned into a string, and the label
                        // is the string resource with the same name.
                        StatService.onEvent(mContext, String.valueOf(mContext.getResources().getInteger(R.integer.通讯录_LBS_添加附近用户)), mContext.getResources().getString(R.string.通讯录_LBS_添加附近用户));
                        TongJi2.AddCountByRes(mContext, R.integer.通讯录_LBS_添加附近用户);

                        // friend is the entry captured at click time, so that entry is recorded
                        // even if the list was replaced meanwhile.
                        deleteUser.add(friend);
                        if (mOnDataChangeListener != null){
                            mOnDataChangeListener.onDataChange(deleteUser);
                        }
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void setLoadingAnim(View view, boolean isLoading) {
        if (isLoading) {
            // Rotates from 0 to 359 degrees around the view centre (0.5 of width and height) once
            // every 800 ms and repeats until cleared.
            RotateAnimation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(800);
            rotate.setFillAfter(true);
            rotate.setRepeatCount(Animation.INFINITE);
            view.setBackgroundResource(R.mipmap.ic_addfriend_loading);
            view.startAnimation(rotate);
        } else {
            // Detaching the animation ends the spin; the caller then resets the background itself.
            view.setAnimation(null);
        }

    }

    /**
     * Looks up the row's views once per inflated row so that binding does not search the layout
     * again.
     */
    class NearUserViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        ImageView ivSex;
        TextView tvDiatance;
        TextView tvLocation;
        Button btnAddFriend;
        public NearUserViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_userName);
            ivSex = (ImageView) itemView.findViewById(R.id.iv_sexIcon);
            tvDiatance = (TextView) itemView.findViewById(R.id.tv_userDistance);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            btnAddFriend = (Button) itemView.findViewById(R.id.btn_addFriend);
        }
    }

    /**
     * Receives the cumulative list of users added through this adapter, not just the latest one.
     */
    public interface OnDataChangeListener{
        void onDataChange(List<NearUserInfo.DataBean.ResultBean> deleteUsers);
    }

    public void setDataChangeListenner(OnDataChangeListener dataChangeListenner){
        mOnDataChangeListener = dataChangeListenner;
    }

    /**
     * Replaces only the reference and does not notify the RecyclerView.
     */
    public void notifyDataChanged(List<NearUserInfo.DataBean.ResultBean> userList){
        mUserList = userList;
    }
}
