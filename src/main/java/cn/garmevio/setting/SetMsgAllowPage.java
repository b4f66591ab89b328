/*
 * Lets the user choose who may send them messages: everyone ("all") or address-book contacts
 * ("friend"). On construction it reads the stored MSG_ALLOW tag, puts the check mark on the
 * current choice and makes that row unclickable. Tapping the other row sends
 * SettingBiz.setMsgAllow, and only a status code of 0 moves the mark, records statistics and
 * queues a background white-list update through FCMQChatUti. When the PARTNER_SWITCH tag holds a
 * non-empty value other than "0", choosing contacts first opens a dialog. Its continue button
 * turns the partner switch off on the server, stores "0", and only then applies the contacts
 * setting.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.setting.site.SetMsgAllowPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

//接收消息权限页
public class SetMsgAllowPage extends IPage implements View.OnClickListener{

    private Context mContext;
    /**
     * Set from the constructor's site argument, so that argument must be a SetMsgAllowPageSite or
     * the cast throws ClassCastException.
     */
    private SetMsgAllowPageSite mSite;

    private RelativeLayout mRlayoutSetAll;
    private RelativeLayout mRlayoutSetFriend;

    private ImageView mIvMsgAll;
    private ImageView mIvMsgFriend;

    /**
     * Created on the thread that builds the page and passed to every setMsgAllow request made
     * here.
     */
    private Handler mHandler = new Handler();
    /**
     * Built on the first showPartmerDialog call and reused afterwards; offPartnerSwitch closes it
     * once both requests succeed.
     */
    private BaseDialog mPartnerDialog;

    public SetMsgAllowPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SetMsgAllowPageSite) site;

        // Inflated with a null parent, so the page adds the view itself on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.page_set_msg_allow,null);
        addView(view);

        // Runs after addView; it reads the stored tag, so the marks reflect the last saved choice
        // each time the page is built.
        initView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    private void initView(View v){
        if(v != null){
            v.findViewById(R.id.btn_back).setOnClickListener(this);

            //所有人
            mRlayoutSetAll = (RelativeLayout) v.findViewById(R.id.rl_msgallow0);
            mRlayoutSetAll.setOnClickListener(this);
            //通讯录好友
            mRlayoutSetFriend = (RelativeLayout) v.findViewById(R.id.rl_msgallow1);
            mRlayoutSetFriend.setOnClickListener(this);

            mIvMsgAll = (ImageView) v.findViewById(R.id.iv_isShow0);
            mIvMsgFriend = (ImageView) v.findViewById(R.id.iv_isShow1);

            // With an empty tag or a value other than "all" or "friend", neither branch runs, so
            // the marks keep their layout defaults and both rows stay clickable from
            // setOnClickListener.
            String msgAllow = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
            if (!TextUtils.isEmpty(msgAllow)) {
                if (msgAllow.equals("all")) {
                    mIvMsgAll.setVisibility(View.VISIBLE);
                    mIvMsgFriend.setVisibility(View.GONE);
                    // Making the selected row unclickable stops a tap from resending the setting
                    // that is already active.
                    mRlayoutSetAll.setClickable(false);
                    mRlayoutSetFriend.setClickable(true);
                } else if (msgAllow.equals("friend")) {
                    mIvMsgAll.setVisibility(View.GONE);
                    mIvMsgFriend.setVisibility(View.VISIBLE);
                    mRlayoutSetAll.setClickable(true);
                    mRlayoutSetFriend.setClickable(false);
                }
            }

        }
    }

    @Override
    public void onBack() {
        // Writes pending tag changes, such as PARTNER_SWITCH from offPartnerSwitch, before handing
        // control back to the site.
        FCTagMgr.Save(mContext);
        mSite.onBack();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                mSite.onBack();
                break;
            //所有人
            case R.id.rl_msgallow0:
                // Requests "all"; any status code other than 0, or a null info, leaves the marks
                // and the stored state unchanged.
                SettingBiz.setMsgAllow(mContext, "all", mHandler,new RequestCallback<BaseEntityInfo>() {
                    @Override
                    public void callback(BaseEntityInfo info) {
                        if (info != null) {
                            // A non-null info is assumed to carry data and a status; a null in
                            // that chain throws here.
                            switch (info.getData().getStatus().getCode()) {
                                case 0:
                                    //接收消息_所有人
                                    StatService.onEvent(mContext, String.valueOf(SetMsgAllowPage.this.getResources().getInteger(R.integer.设置_接收消息_所有人)), getResources().getString(R.string.设置_接收消息_所有人));
                                    TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_所有人);

                                    mIvMsgAll.setVisibility(View.VISIBLE);
                                    mIvMsgFriend.setVisibility(View.GONE);
                                    mRlayoutSetAll.setClickable(false);
                                    mRlayoutSetFriend.setClickable(true);
                                    // The nickname is read when the pool task runs, not when the
                                    // request returns.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            String nick_name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                            // "0" is the value paired with "all"; the contacts
                                            // paths send "1".
                                            FCMQChatUti.getInstance().setWhiteList("0", nick_name);
                                        }
                                    };
                                    ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
                                    break;
                            }
                        }
                    }
                });
                break;
            //通讯录好友
            case R.id.rl_msgallow1:
                // An empty tag or "0" goes straight to the request; any other value, for example
                // "1", opens the partner dialog first.
                String partner_switch = FCTagMgr.GetTagValue(mContext, FCTags.PARTNER_SWITCH);
                if(!TextUtils.isEmpty(partner_switch)){
                    if(partner_switch.equals("0")){
                        setMsgAllowFriend();
                    }else {
                        showPartmerDialog();
                    }
                }else {
                    setMsgAllowFriend();
                }
                break;
        }


    }

    /**
     * Same flow as the "all" branch with "friend" and white-list value "1"; the same code is
     * repeated inside offPartnerSwitch.
     */
    private void setMsgAllowFriend(){
        SettingBiz.setMsgAllow(mContext,"friend",mHandler,new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if(info != null){
                    // Only code 0 updates the UI; other codes are ignored.
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            //接收消息_通讯录好友
                            StatService.onEvent(mContext, String.valueOf(SetMsgAllowPage.this.getResources().getInteger(R.integer.设置_接收消息_通讯录好友)), getResources().getString(R.string.设置_接收消息_通讯录好友));
                            TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_通讯录好友);

                            mIvMsgAll.setVisibility(View.GONE);
                            mIvMsgFriend.setVisibility(View.VISIBLE);
                            mRlayoutSetAll.setClickable(true);
                            mRlayoutSetFriend.setClickable(false);

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    String nick_name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                    FCMQChatUti.getInstance().setWhiteList("1", nick_name);
                                }
                            };
                            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 显示“合作伙伴”的弹窗
     */
    private void showPartmerDialog() {
        // Reusing the dialog keeps one instance however many times the contacts row is tapped.
        if (mPartnerDialog == null) {
            mPartnerDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_partner_offline);
        }
        mPartnerDialog.setCanceledOnTouchOutside(true);
        // Replaced on every show with a listener that does nothing, so cancelling only closes the
        // dialog.
        mPartnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mPartnerDialog.show();
        mPartnerDialog.setCancelable(true);
        // Built again on each show and attached to both buttons, replacing the previous listeners
        // on the reused dialog.
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                        // The close icon only closes the dialog; it changes no setting.
                        mPartnerDialog.dismiss();
                        mPartnerDialog.cancel();
                        break;
                    case R.id.btn_continue:
                        // The dialog stays open while the requests run and closes only at the end
                        // of the nested success path.
                        offPartnerSwitch();
                        break;
                }
            }
        };
        ((TextView) mPartnerDialog.findViewById(R.id.tv_title)).setText(R.string.setting_partner_closed);
        mPartnerDialog.findViewById(R.id.btn_continue).setOnClickListener(dialogOnClickListener);
        mPartnerDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);
    }

    /**
     * 关闭合作伙伴按钮
     */
    private void offPartnerSwitch() {
        // Sends 0 to switch the partner feature off, using a new Handler rather than mHandler.
        SettingBiz.setPartnerSwitch(mContext, 0, new Handler(), new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if (info != null) {
                    switch (info.getData().getStatus().getCode()) {
                        case 0:
                            // Storing "0" means later taps on the contacts row skip the dialog;
                            // Save writes it to storage at once.
                            FCTagMgr.SetTagValue(mContext, FCTags.PARTNER_SWITCH, "0");
                            FCTagMgr.Save(mContext);
                            // Sent only after the switch-off succeeds, so the two requests always
                            // run in this order.
                            SettingBiz.setMsgAllow(mContext, "friend", mHandler, new RequestCallback<BaseEntityInfo>() {
                                @Override
                                public void callback(BaseEntityInfo info) {
                                    if (info != null) {
                                        switch (info.getData().getStatus().getCode()) {
                                            case 0:
                                                //接收消息_通讯录好友
                                                StatService.onEvent(mContext, String.valueOf(SetMsgAllowPage.this.getResources().getInteger(R.integer.设置_接收消息_通讯录好友)), getResources().getString(R.string.设置_接收消息_通讯录好友));
                                                TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_通讯录好友);

                                                mIvMsgAll.setVisibility(View.GONE);
                                                mIvMsgFriend.setVisibility(View.VISIBLE);
                                                mRlayoutSetAll.setClickable(true);
                                                mRlayoutSetFriend.setClickable(false);

                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String nick_name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                                        FCMQChatUti.getInstance().setWhiteList("1", nick_name);
                                                    }
                                                };
                                                ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
                                                // If either request fails, this line is not reached
                                                // and the dialog remains open.
                                                mPartnerDialog.dismiss();
                                                mPartnerDialog.cancel();
                                                break;
                                        }
                                    }
                                }
                            });
                            break;
                    }
                }
            }
        });
    }
}
