/*
 * Shows a list of friend notices in two row kinds and sends the network calls behind their taps.
 * getItemViewType maps an item whose type is "accept_to_friend" to kind 1 and every other item to
 * kind 0. onCreateContentView and onCompatCreateViewHolder then build the matching layout and
 * holder, and setData fills it. In a kind 0 row the add button calls agreeAddFriendById, whose
 * success path calls noticeMarkReadById, which then swaps the button for a chat label. In a kind 1
 * row a tap opens the chat and calls noticeMarkReadById directly, which removes the item from
 * mResult on success; mResult is the caller's own list object, so the caller sees the removal.
 */
package cn.garmevio.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.garmevio.message.swipe.SwipeMenuAdapter;
import cn.garmevio.message.utils.ComUtil;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddNoticeAdapter2 extends SwipeMenuAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Backing list, kept as the same object the caller passed in; noticeMarkReadById removes
     * accepted items from it.
     */
    private List<UnreadNoticeInfor.DataBean.ResultBean> mResult;
    private LayoutInflater inflater;
    /**
     * Passed to both FCFriengBiz requests, and also posted to after a successful add.
     */
    private Handler mHandler;
    private String mDir;
    private RecyclerView mRecyclerView;
    private MyContactsPageSite mSite;
    /**
     * Login values read once at construction; agreeAddFriendById looks up the user id in this map.
     */
    private Map<String, String> mUsrTokenId;


    /**
     * The site must be a MyContactsPageSite or the cast throws ClassCastException; the image
     * loader is initialised here so it is ready before any bind calls displayImage.
     */
    public AddNoticeAdapter2(BaseSite site, Context mContext, List<UnreadNoticeInfor.DataBean.ResultBean> mResult, Handler mHandler) {
        // 上下文内容 以及消息通知结果
        this.mContext = mContext;
        this.mResult = mResult;
        this.mHandler = mHandler;
        this.mSite = (MyContactsPageSite) site;
        this.inflater = LayoutInflater.from(mContext);
        this.mUsrTokenId = FCLoginBiz.getUsrTokenId(mContext);
        ImageLoaderUtils.init(mContext);
    }

    @Override
    public int getItemCount() {
        // One row per notice, with no header or footer rows.
        return mResult.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {

        View view;
        // Only kind 1 rows, whose whole item view gets the click listener in setData, get a ripple
        // background; kind 0 rows are clicked through their button.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addfriend_notice, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accept_friend_notice_, parent, false);
            ComUtil.setRippleBackground(mContext, view);
        }
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // 创建holder 相当于ListView中的 convertView,并和我们的item进行关联
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new AddContactsViewHolder(realContentView);
                break;
            case 1:
                holder = new AgreeAddViewHolder(realContentView);
                break;
            // getItemViewType only yields 0 or 1, so the null holder of this branch is not
            // reached.
            default:
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // 给item进行赋值
        setData(mResult.get(position), holder);

    }

    @Override
    public int getItemViewType(int position) {
        // A null type throws NullPointerException here. Example: "accept_to_friend" gives 1, while
        // any other string, including "", gives 0.
        return mResult.get(position).getType().equals("accept_to_friend") ? 1 : 0;
    }

    /**
     * 赋值,并设置点击监听器(同意添加好友或跳转到聊天页面)
     */


    public void setData(final UnreadNoticeInfor.DataBean.ResultBean resultBean, final RecyclerView.ViewHolder holder) {
        // The kind is recomputed from the holder's layout position, not read from the holder, and
        // each case casts the holder to the class made for that kind.
        int ItemType = getItemViewType(holder.getLayoutPosition());
        switch (ItemType) {
            case 0:
                resultBean.getNotice_id();
                final UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean user_info = resultBean.getUser_info();
                final String user_id = user_info.getUser_id();
                String msg = resultBean.getMsg();
                // Null or empty text is written as "" so that a recycled holder never keeps the
                // previous row's text; the same rule is applied to each text field in both row
                // kinds.
                if (msg != null && msg.length() > 0) {
                    ((AddContactsViewHolder) holder).mTvMsg.setText(msg);
                } else {
                    ((AddContactsViewHolder) holder).mTvMsg.setText("");
                }
                String nickname = user_info.getNickname();
                if (nickname != null && nickname.length() > 0) {
                    ((AddContactsViewHolder) holder).mTvName.setText(nickname);
                } else {
                    ((AddContactsViewHolder) holder).mTvName.setText("");
                }
                String face_account = user_info.getFace_account();
                if (face_account != null && face_account.length() > 0) {
                    ((AddContactsViewHolder) holder).mTvFaceAccount.setText(face_account);
                } else {
                    ((AddContactsViewHolder) holder).mTvFaceAccount.setText("");
                }

                // This listener is set only on the add button, and the id check lets clicks from
                // any other view do nothing.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {

                            case R.id.btn_addContacts:
                                if (user_id != null) {
                                    agreeAddFriendById(user_id, resultBean, 0, holder);
                                }
                                break;
                        }
                    }
                };
                // The medal view is hidden when the URL is null or empty, otherwise shown and
                // loaded with ic_medal_small_null as the default image. After it, every bind shows
                // the add button and hides the chat label, undoing what an earlier successful add
                // left on this recycled holder.
                String medal = user_info.getMedal();
                if (!TextUtils.isEmpty(medal)) {
                    ((AddContactsViewHolder) holder).mIvMedal.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(medal, ((AddContactsViewHolder) holder).mIvMedal, R.mipmap.ic_medal_small_null);
                } else {
                    ((AddContactsViewHolder) holder).mIvMedal.setVisibility(View.GONE);
                }
                ((AddContactsViewHolder) holder).mBtnAddContacts.setOnClickListener(onClickListener);
                ((AddContactsViewHolder) holder).mBtnAddContacts.setVisibility(View.VISIBLE);
                ((AddContactsViewHolder) holder).mTvFriendState.setVisibility(View.GONE);
                ((AddContactsViewHolder) holder).mTvFriendState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat label becomes visible only after a successful add in
                        // noticeMarkReadById; tapping it records one statistics event through both
                        // StatService and TongJi2, then opens the chat with the peer id and
                        // nickname.
                        HashMap<String, Object> mParams = new HashMap<>();
                        mParams.put("peer", resultBean.getUser_info().getUser_id());
                        mParams.put("nickname", resultBean.getUser_info().getNickname());
                        StatService.onEvent(mContext, String.valueOf(mContext.getResources().getInteger(R.integer.拍摄_图片消息_返回镜头页_消息发送成功)), mContext.getResources().getString(R.string
                                .拍摄_图片消息_返回镜头页_消息发送成功));
                        TongJi2.AddCountByRes(mContext, R.integer.拍摄_图片消息_返回镜头页_消息发送成功);
                        // mSite is declared as MyContactsPageSite, so this check only skips a null
                        // site.
                        if (mSite instanceof MyContactsPageSite) {
                            mSite.toSendMsg(mContext, mParams);
                        }
                    }
                });
                break;

            case 1:
                resultBean.getNotice_id();
                UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean user_info1 = resultBean.getUser_info();
                final String user_id1 = user_info1.getUser_id();
                String msg1 = resultBean.getMsg();
                if (msg1 != null && msg1.length() > 0) {
                    ((AgreeAddViewHolder) holder).mTvMsg.setText(msg1);
                } else {
                    ((AgreeAddViewHolder) holder).mTvMsg.setText("");
                }
                final String showName = user_info1.getNickname();
                if (showName != null && showName.length() > 0) {
                    ((AgreeAddViewHolder) holder).mTvName.setText(showName);
                } else {
                    ((AgreeAddViewHolder) holder).mTvName.setText("");
                }
                String face_account1 = user_info1.getFace_account();
                if (face_account1 != null && face_account1.length() > 0) {
                    ((AgreeAddViewHolder) holder).mTvFaceAccount.setText(face_account1);
                } else {
                    ((AgreeAddViewHolder) holder).mTvFaceAccount.setText("");
                }

                // Tapping an accepted row both opens the chat and marks its notices read, with the
                // row itself as the click target.
                final View.OnClickListener onClickListener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final HashMap<String, Object> mParams = new HashMap<>();
                        mParams.put("peer", user_id1);
                        mParams.put("nickname", showName);
                        ((AgreeAddViewHolder) holder).itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 200 ms after the tap, while the mark-read request below
                                // starts at once.
                                mSite.toSendMsg(mContext, mParams);
                            }
                        }, 200);

                        // Reads the ids from resultBean. Duplicates are dropped through the set. For "2,3,4,4,5,6,6"
                        // the count is 5 and the string becomes "2, 3, 4, 5, 6": the set's
                        // toString keeps ", " between ids and only the brackets are removed. An
                        // empty or non-numeric piece, such as one from a trailing comma, makes
                        // parseInt throw NumberFormatException.
                        String[] strings = resultBean.getMarkNotice_ids().split(",");
                        // 2,3,4,4,5,6,6
                        Set<Integer> setList = new HashSet<>();
                        for (int i = 0; i < strings.length; i++) {
                            setList.add(Integer.parseInt(strings[i].trim()));
                        }
                        int count = setList.size();
                        String noticeIds = setList.toString();
                        noticeIds = noticeIds.replace("[", "");
                        noticeIds = noticeIds.replace("]", "");
                        // Type 1 tells noticeMarkReadById to remove this item from the list when
                        // the server reports success.
                        noticeMarkReadById(noticeIds, count, resultBean, 1, holder);

                    }
                };
                // Same medal handling as in kind 0 rows.
                String medal1 = user_info1.getMedal();
                if (!TextUtils.isEmpty(medal1)) {
                    ((AgreeAddViewHolder) holder).mIvMedal.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(medal1, ((AgreeAddViewHolder) holder).mIvMedal, R.mipmap.ic_medal_small_null);
                } else {
                    ((AgreeAddViewHolder) holder).mIvMedal.setVisibility(View.GONE);
                }

                ((AgreeAddViewHolder) holder).itemView.setOnClickListener(onClickListener1);
                break;
            default:
                break;
        }
    }

    /**
     * Holder for kind 0 rows; its add button and chat label are toggled by setData on each bind
     * and by noticeMarkReadById after a reply.
     */
    class AddContactsViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvFaceAccount;
        private TextView mTvMsg;
        private ImageView mBtnAddContacts;
        private ImageViewX mIvMedal;
        private TextView mTvFriendState;

        public AddContactsViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvFaceAccount = itemView.findViewById(R.id.tv_face_account);
            mTvMsg = itemView.findViewById(R.id.tv_msg);
            mBtnAddContacts = itemView.findViewById(R.id.btn_addContacts);
            mIvMedal = itemView.findViewById(R.id.ivx_medal);
            mTvFriendState = itemView.findViewById(R.id.tv_friendState);
        }
    }

    /**
     * Holder for kind 1 rows, filled by setData's case 1.
     */
    class AgreeAddViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvFaceAccount;
        private TextView mTvMsg;
        private ImageViewX mIvMedal;
        private TextView mTvToChat;


        public AgreeAddViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvFaceAccount = itemView.findViewById(R.id.tv_face_account);
            mTvMsg = itemView.findViewById(R.id.tv_msg);
            mTvToChat = itemView.findViewById(R.id.tv_toChat);
            mIvMedal = itemView.findViewById(R.id.ivx_medal);
        }
    }


    /**
     * 同意添加好友
     */
    private void agreeAddFriendById(String friend_id, final UnreadNoticeInfor.DataBean.ResultBean resultBean, final int type, final RecyclerView.ViewHolder holder) {
        mDir = GlobalUtils.getSdcardPath() + "/JianXun/user/" + mUsrTokenId.get(FCTags.USER_ID) + "/contacts";
        // Sends the accept request with the value 1 and the shared handler; a null response is
        // ignored, leaving the row unchanged.
        FCFriengBiz.agreeAddFriendRequest(mContext, friend_id, 1, mHandler, new RequestCallback<AddContactsInfo>() {
            @Override
            public void callback(AddContactsInfo addContactsInfo) {
                if (addContactsInfo != null) {
                    // Same id parsing as in the kind 1 row click; it runs before the status check,
                    // so a malformed id list throws even for a code that is otherwise ignored.
                    String[] strings = resultBean.getMarkNotice_ids().split(",");
                    // 2,3,4,4,5,6,6
                    Set<Integer> setList = new HashSet<>();
                    for (int i = 0; i < strings.length; i++) {
                        setList.add(Integer.parseInt(strings[i].trim()));
                    }
                    int count = setList.size();
                    String noticeIds = setList.toString();
                    noticeIds = noticeIds.replace("[", "");
                    noticeIds = noticeIds.replace("]", "");
                    // Code 0 shows a toast and 10003 skips it; both then mark the notices read and
                    // post the refresh message, and any other code changes nothing.
                    switch (addContactsInfo.getData().getStatus().getCode()) {
                        case 0:
                            Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                            noticeMarkReadById(noticeIds, count, resultBean, 0, holder);

                            // handler发送消息
                            Message msg = new Message();
                            // The handler receives what 2 with isRefresh set to true; a new
                            // Message is built for each send.
                            msg.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefresh", true);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            break;
                        case 10003:
                            noticeMarkReadById(noticeIds, count, resultBean, 0, holder);

                            // handler发送消息
                            Message msg1 = new Message();
                            msg1.what = 2;
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("isRefresh", true);
                            msg1.setData(bundle1);
                            mHandler.sendMessage(msg1);
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * 置消息为已读
     */
    private void noticeMarkReadById(String mNotyId, int noticeIdsCount, final UnreadNoticeInfor.DataBean.ResultBean mResultBean, final int type, final RecyclerView.ViewHolder
            mHolder) {
        // An empty or null notice id stops here with no request, so a kind 0 row keeps its add
        // button and a kind 1 row stays in the list.
        String notice_id = mResultBean.getNotice_id();
        if (TextUtils.isEmpty(notice_id))
            return;
        FCFriengBiz.noticeMarkReadById(mContext, notice_id, mNotyId, noticeIdsCount, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo baseEntityInfo) {
                if (baseEntityInfo != null) {
                    // Codes 0 and 10001 are both handled as success; any other code shows the
                    // server's message in a toast.
                    switch (baseEntityInfo.getData().getStatus().getCode()) {
                        case 0:
                        case 10001:
                            switch (type) {
                                case 0:
                                    // The reply can arrive after the holder has been recycled for
                                    // another row, so the label is changed only while the holder
                                    // still shows this same bean by identity. Otherwise nothing
                                    // changes, and since the bean itself is untouched, a later
                                    // bind shows the add button again.
                                    int pos = mHolder.getAdapterPosition();
                                    if (pos == RecyclerView.NO_POSITION || pos >= mResult.size() || mResult.get(pos) != mResultBean) {
                                        break;
                                    }
                                    ((AddContactsViewHolder) mHolder).mBtnAddContacts.setVisibility(View.GONE);
                                    ((AddContactsViewHolder) mHolder).mTvFriendState.setVisibility(View.VISIBLE);
                                    ((AddContactsViewHolder) mHolder).mTvFriendState.setText("与TA聊天");
                                    break;
                                case 1:
                                    // Removal goes by equals on the list; notifyDataSetChanged
                                    // then rebinds every row, as no position is passed.
                                    mResult.remove(mResultBean);
                                    notifyDataSetChanged();
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(mContext, baseEntityInfo.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }
}
