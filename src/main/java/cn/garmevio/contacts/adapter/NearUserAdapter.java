/*
 * Lists nearby users from a list of result beans, showing each user's name with position text, a
 * sex icon, the distance and the location. Each row also has an add button whose look and
 * behaviour follow the user's follow state. Tapping add removes the row from the shared list at
 * once and, when the uid is usable, sends a friend request whose reply later shows as a toast. The
 * constructor reads the current user id from the tag store and builds a contacts directory path
 * from it.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.List;

public class NearUserAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list object itself, so removals in the click handler also change it for
     * the caller.
     */
    private List<NearUserInfo.DataBean.ResultBean> mUserList;
    private String mUser_id;
    private String mDir;

    public NearUserAdapter(Context context, List<NearUserInfo.DataBean.ResultBean> userList) {
        mContext = context;
        mUserList = userList;
        mInflater = LayoutInflater.from(mContext);
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        // Derived once per adapter; for example, user id 42 gives the SD card path followed by
        // /FaceChat/user/42/contacts.
        mDir = GlobalUtils.getSdcardPath() + "/FaceChat/user/" + mUser_id + "/contacts";
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NearUserViewHolder holder = null;
        if (convertView == null) {
            holder = new NearUserViewHolder();
            convertView = mInflater.inflate(R.layout.items_listview_nearuser, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_userName);
            holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sexIcon);
            holder.tvDiatance = (TextView) convertView.findViewById(R.id.tv_userDistance);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            holder.btnAddFriend = (Button) convertView.findViewById(R.id.btn_addFriend);
            // The original button background is saved on first inflate, so a recycled row that
            // showed the added icon can be restored to it.
            holder.addBackground = holder.btnAddFriend.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (NearUserViewHolder) convertView.getTag();
        }
        NearUserInfo.DataBean.ResultBean user = mUserList.get(position);
        String nickname = user.getNickname();
        String sex = user.getSex();
        String address = user.getPosition();
        String distance = user.getXy_distance();

        // The position text appears both in this name line and in the location line below.
        holder.tvName.setText(nickname + "(" + address + ")");

        // Any value other than "男" gets the other icon. sex must be non-null, since equals is
        // called on it.
        if (sex.equals("男")) {
            holder.ivSex.setBackgroundResource(R.mipmap.ic_sex_man);
        } else {
            holder.ivSex.setBackgroundResource(R.mipmap.ic_sex_lady);
        }

        holder.tvDiatance.setText(distance);
        holder.tvLocation.setText(address);

        // follow_state must be non-null, since equals is called on it.
        String follow_state = user.getFollow_state();
        // Users already followed ("follow" or "both") get the added icon, and a listener left
        // from an earlier bind is removed.
        if (follow_state.equals("follow") || follow_state.equals("both")) {
            holder.btnAddFriend.setBackgroundResource(R.mipmap.ic_has_add);
            holder.btnAddFriend.setOnClickListener(null);
        } else {
            // Restores the saved drawable, because a recycled row may still carry the added icon
            // from an earlier user.
            holder.btnAddFriend.setBackgroundDrawable(holder.addBackground);
            holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is read through the captured position at click time. A null or empty
                    // uid skips the request, but the row is removed either way.
                    String uid = mUserList.get(position).getUid();
                    if(uid != null && uid.length() > 0){
                        addFriend(uid);
                    }
                    // notifyDataSetChanged rebinds the visible rows, so later users shift up one
                    // position and get listeners built with their new positions.
                    mUserList.remove(position);
                    NearUserAdapter.this.notifyDataSetChanged();
                }
            });

        }

        return convertView;
    }

    /**
     * The Handler is created on the calling thread, which is the UI thread when reached from a
     * click, and is passed to FCFriengBiz. A null response shows nothing, code 0 shows a success
     * toast, and any other code shows the server's message.
     */
    private void addFriend(String uid) {
        FCFriengBiz.addFriendById(mContext, uid, "附近来了个人", new Handler(), new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo addContactsInfo) {
                if (addContactsInfo != null) {
                    if (addContactsInfo.getData().getStatus().getCode() == 0) {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, addContactsInfo.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Holds the views of one row plus the button's original background, cached once per inflated
     * row.
     */
    class NearUserViewHolder {
        TextView tvName;
        ImageView ivSex;
        TextView tvDiatance;
        TextView tvLocation;
        Button btnAddFriend;
        Drawable addBackground;
    }
}
