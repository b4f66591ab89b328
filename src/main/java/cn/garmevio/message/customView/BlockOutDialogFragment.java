/*
 * Shows a bottom-anchored menu for blocking or complaining about a user. newInstance packs the
 * target id, list position, complaint content, blocked type and official flag into arguments, and
 * onCreate unpacks them before onCreateDialog builds the view from them. Tapping block moves the
 * menu to a confirm step, and confirming sends a block request. On success, mCallBack marks the
 * user as blocked in the per-account contacts database and refreshes the message list. Tapping
 * complain reveals three reasons, each sending a complaint whose result mComplainCB handles.
 */
package cn.garmevio.message.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.Map;

public class BlockOutDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    public static final String BLOCK_OUT_PERSON_ID = "block_out_person_id";
    public static final String ADAPTER_POSITION = "adapter_position";
    public static final String COMPLAIN_CONTENT = "complain_content";
    public static final String BLOCK_OUT_TYPE = "block_out_type";
    public static final String IS_MSG_FROM_OFFICIAL = "is_msg_from_official";
    private String mBlockOutId;
    private int mAdapterPostion;
    private String mCmpContent;
    private int mBlockedType;
    private TextView mTvBlockPerson;
    private TextView mTvBlockCancel;
    private TextView mTvBlockConfirm;
    private TextView mTvBlockTip;
    private TextView mTvComplain;
    private View mViewLine;
    private LinearLayout mLLComplainChoice;
    private TextView mTvDisturbanceComplain;
    private TextView mTvTrickComplain;
    private TextView mTvStealComplain;
    private Map<String, String> mUsrInfo;
    private String mUsrId;
    private String mAccess_token;
    private Handler mHandler = new Handler();
    private boolean mIsOfficialMsg = false;

    /**
     * Arguments travel in a Bundle so the platform can rebuild the fragment with them; isBlocked
     * is stored under BLOCK_OUT_TYPE, where 1 means the user is already blocked.
     */
    public static BlockOutDialogFragment newInstance(String blockoutId, int adapterPosition, String cmp_content, int isBlocked, boolean isFromOfficial) {
        Bundle bundle = new Bundle();
        bundle.putString(BLOCK_OUT_PERSON_ID, blockoutId);
        bundle.putInt(ADAPTER_POSITION, adapterPosition);
        bundle.putString(COMPLAIN_CONTENT,cmp_content);
        bundle.putInt(BLOCK_OUT_TYPE,isBlocked);
        bundle.putBoolean(IS_MSG_FROM_OFFICIAL, isFromOfficial);
        BlockOutDialogFragment fragment = new BlockOutDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateDialog, so initView can rely on mBlockedType and
        // mIsOfficialMsg. With no arguments they stay 0 and false, and the dialog behaves as for
        // an unblocked, non-official user.
        Bundle arguments = getArguments();
        if (arguments != null){
            mBlockOutId = arguments.getString(BLOCK_OUT_PERSON_ID);
            mAdapterPostion = arguments.getInt(ADAPTER_POSITION);
            mCmpContent = arguments.getString(COMPLAIN_CONTENT);
            mBlockedType = arguments.getInt(BLOCK_OUT_TYPE);
            mIsOfficialMsg = arguments.getBoolean(IS_MSG_FROM_OFFICIAL);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        // The fragment's cancelable flag and the dialog's outside-touch flag both allow closing by
        // back press or by tapping outside.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(initView());
        // Anchors the window to the bottom of the screen at full width, with a height that fits
        // the content.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        // Reads the current user id and access token through MainActivity.main; both the complaint
        // and the block request use them later.
        initData();
        return dialog;
    }

    public void initData(){
        mUsrId = FCTagMgr.GetTagValue(MainActivity.main, FCTags.USER_ID);
        mAccess_token = FCTagMgr.GetTagValue(MainActivity.main, FCTags.ACCESS_TOKEN);
    }


    public View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_block_out_item, null);
        mTvBlockPerson = (TextView) view.findViewById(R.id.tv_block_out_person);
        // For type 1 the block entry gets no listener and is greyed out, with one of two labels
        // chosen by whether the message is official.
        if (mBlockedType == 1){
          if (mIsOfficialMsg){
              mTvBlockPerson.setText("不可屏蔽");
          }else{
              mTvBlockPerson.setText("已屏蔽");
          }
          mTvBlockPerson.setTextColor(Color.parseColor("#cccccc"));
          mTvBlockPerson.setClickable(false);
        }else {
            mTvBlockPerson.setOnClickListener(this);
        }
        mTvBlockCancel = (TextView) view.findViewById(R.id.tv_block_out_cancel);
        mTvBlockCancel.setOnClickListener(this);
        mTvBlockConfirm = (TextView) view.findViewById(R.id.tv_block_out_confirm);
        mTvBlockConfirm.setOnClickListener(this);
        mTvBlockTip = (TextView) view.findViewById(R.id.tv_block_out_tip);
        mTvBlockTip.setVisibility(View.GONE);
        mTvComplain = (TextView) view.findViewById(R.id.tv_block_out_complain);
        mTvComplain.setOnClickListener(this);
        // setOnClickListener above makes the view clickable, so this setClickable(false) must come
        // after it to disable complaining when the message is official and already blocked.
        if (mBlockedType == 1 && mIsOfficialMsg){
            mTvComplain.setText("不可举报");
            mTvComplain.setTextColor(Color.parseColor("#cccccc"));
            mTvComplain.setClickable(false);
        }
        // The three complaint reasons sit inside mLLComplainChoice and stay hidden until the
        // complain entry is tapped.
        mLLComplainChoice = (LinearLayout) view.findViewById(R.id.ll_complain_choice);
        mTvDisturbanceComplain = (TextView)mLLComplainChoice.findViewById(R.id.tv_complain_disturbance);
        mTvDisturbanceComplain.setOnClickListener(this);
        mTvTrickComplain = (TextView)mLLComplainChoice.findViewById(R.id.tv_complain_trick);
        mTvTrickComplain.setOnClickListener(this);
        mTvStealComplain = (TextView)mLLComplainChoice.findViewById(R.id.tv_complain_steal);
        mTvStealComplain.setOnClickListener(this);
        mViewLine = view.findViewById(R.id.v_line);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A response code of 0 counts as success: this dialog closes and a complaint tip fragment
     * opens. Any other code, or a null response, shows a failure toast and leaves the dialog open.
     */
    private RequestCallback<FCBaseRespInfo> mComplainCB = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {
            if (info != null){
                if (info.mCode == 0) {
                    dismiss();
                    DeleteTipFragment fragment = DeleteTipFragment
                            .newInstance(DeleteTipFragment.FRAGMENT_TYPE_COMPLAIN_TIP,null);
                    fragment.show(getActivity().getFragmentManager(), "complain_fragment");
                } else {
                    ToastUtils.showToast(getActivity(), "举报失败");
                }
            }else {
                ToastUtils.showToast(getActivity(), "举报失败");
            }
        }
    };


    /**
     * cmp_type is one of the three reason strings from onClick; the request sends it with the
     * stored content and target id, and mComplainCB gets the result through mHandler.
     */
    private void sendComplainMsg(String cmp_type) {
        FCIMBiz.complainUser(getActivity(), mUsrId, mAccess_token,
                cmp_type,
                mCmpContent, mBlockOutId, mHandler,
                mComplainCB);
    }

    /**
     * Runs once shieldFriend reports back. true updates the local contacts database, refreshes the
     * list and closes the dialog; false only shows a failure toast.
     */
    private RequestCallback<Boolean> mCallBack = new RequestCallback<Boolean>() {
        @Override
        public void callback(Boolean info) {
            if (info){
                // The database is per account: its file name is the user id followed by
                // FaceChatContacts.db, opened at version 2. For example, user id 42 gives
                // 42FaceChatContacts.db.
                String dbName = FCTagMgr.GetTagValue(getActivity(), FCTags.USER_ID) + "FaceChatContacts.db";
                ContactsDbUtils contactsDbUtils = ContactsDbUtils.getInstance(getActivity(),dbName, null, 2);
                BaseUserInfo friendBlockInfo = contactsDbUtils.getFriendInfo(mBlockOutId);
                // Lookup order is the friend record, then an existing stranger record, and
                // otherwise a new stranger row keyed by the blocked id with every text field
                // empty, so a block flag is stored in all three cases.
                if (friendBlockInfo!=null){
                    friendBlockInfo.setIs_blocked("1");
                    contactsDbUtils.addOrUpdateFriends(friendBlockInfo);
                    ToastUtils.showToast(MainActivity.main,"屏蔽成功");
                }else {
                    FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo = contactsDbUtils.getStrangerInfoById(mBlockOutId);
                    if (strangerInfo != null){
                        strangerInfo.is_been_blocked = 1;
                        contactsDbUtils.addOrUpdateStrangerInfo(strangerInfo);
                        ToastUtils.showToast(MainActivity.main,"屏蔽成功");
                    }else {
                        FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo1 = new FCMsgUsrInfoList.FCMsgStrangerInfo();
                        strangerInfo1.user_id = mBlockOutId;
                        strangerInfo1.is_been_blocked = 1;
                        strangerInfo1.medal = "";
                        strangerInfo1.nickname = "";
                        strangerInfo1.face_account = "";
                        strangerInfo1.mobile = "";
                        strangerInfo1.sex = "";
                        strangerInfo1.status = "";
                        strangerInfo1.user_icon = "";
                        contactsDbUtils.addOrUpdateStrangerInfo(strangerInfo1);
                        ToastUtils.showToast(MainActivity.main,"屏蔽成功");
                    }
                }
                // The message list is told to refresh using the adapter position passed at
                // creation, before this dialog closes.
                FCMQChatUti.getInstance().refreshMsgListView(true,mAdapterPostion,false);
                dismiss();
            }else {
                ToastUtils.showToast(MainActivity.main,"屏蔽失败");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_block_out_cancel:
                dismiss();
                break;
            case R.id.tv_block_out_person:
                // Tapping block moves the menu to its confirm step: the block entry, complain
                // entry and divider hide, while the tip and confirm button show. The visibility
                // checks only skip redundant setVisibility calls.
                if (mTvBlockPerson.getVisibility() != View.GONE) {
                    mTvBlockPerson.setVisibility(View.GONE);
                }
                if (mTvBlockTip.getVisibility() != View.VISIBLE) {
                    mTvBlockTip.setVisibility(View.VISIBLE);
                }
                if (mTvBlockConfirm.getVisibility() != View.VISIBLE) {
                    mTvBlockConfirm.setVisibility(View.VISIBLE);
                }
                if (mTvComplain.getVisibility() != View.GONE) {
                    mTvComplain.setVisibility(View.GONE);
                }
                if (mViewLine.getVisibility() != View.GONE) {
                    mViewLine.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_block_out_complain:
                // Tapping complain hides the block entry, the tip and the complain entry and
                // reveals the reason choices; the divider keeps its current visibility.
                if (mTvBlockPerson.getVisibility() != View.GONE) {
                    mTvBlockPerson.setVisibility(View.GONE);
                }
                if (mTvBlockTip.getVisibility() != View.GONE) {
                    mTvBlockTip.setVisibility(View.GONE);
                }
                if (mTvComplain.getVisibility() != View.GONE) {
                    mTvComplain.setVisibility(View.GONE);
                }

                if (mLLComplainChoice.getVisibility() != View.VISIBLE) {
                    mLLComplainChoice.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_block_out_confirm:
                // Both statistics counters are recorded before the request is sent, so a block
                // that fails is still counted.
                StatService.onEvent(getActivity(), String.valueOf(getResources().getInteger(R.integer.设置_黑名单用户总数_黑名单总人数_消息列表)), getResources().getString(R.string.设置_黑名单用户总数_黑名单总人数_消息列表));//设置_黑名单用户总数_黑名单总人数
                TongJi2.AddCountByRes(getActivity(), R.integer.设置_黑名单用户总数_黑名单总人数_消息列表);

                // The block request names its source as client; its Boolean result is delivered
                // through mHandler to mCallBack.
                FCFriengBiz.shieldFriend(getActivity(),mUsrId,mBlockOutId,"client",mHandler,mCallBack);
                break;
            // Each reason view maps to a fixed complaint type string passed to sendComplainMsg.
            case R.id.tv_complain_disturbance:
                sendComplainMsg("user_disturbance_complain");
                break;
            case R.id.tv_complain_trick:
                sendComplainMsg("user_trick_complain");
                break;
            case R.id.tv_complain_steal:
                sendComplainMsg("user_steal_complain");
                break;
        }
    }
}
