/*
 * Collects a nickname and a sex after sign-up, checks them, and submits them together with the
 * user id and access token that SetData supplied. On a success code it saves the account and tags,
 * starts the background contact, blocklist and message work, and opens the camera page through the
 * site; on other codes it shows a tip and restores the button. The finish button is enabled or
 * disabled from SetData, nickname text changes and sex selection, and it stays unclickable while
 * the request is in flight. Tips are shown in a shared view that a Timer hides again on the main
 * thread.
 */
package cn.garmevio.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback;
import cn.garmevio.contacts.callback.MyRequestCallback1;
import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.contacts.utils.FCFriengBiz;
import cn.garmevio.contacts.utils.LocalContactsUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.customView.LoginSexFragment;
import cn.garmevio.login.site.SupplementUsrInfoPageSite;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupplementUsrInfoPage extends IPage implements View.OnClickListener, LoginSexFragment.OnSexSelectedListener, FCClearEditText.OnTextChangeListener,
        FCClearEditText.OnFocusStatusChangeListener {

    /**
     * Cast to Activity in onInterceptTouchEvent and onClick, so the page must be built with an
     * Activity context.
     */
    private Context mContext;
    private SupplementUsrInfoPageSite mSite;
    private FCClearEditText mEtNickName;
    private ImageView mIvCancel;
    private TextView mTvErrorMsg;
    private ImageView mIvErrorIcon;
    private View mLlTipView;
    /**
     * Holds the latest tip timer so that a new tip can cancel it; otherwise an older timer could
     * hide a newer message early.
     */
    private Timer mTipTimer;
    private RelativeLayout mRl_Login;
    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;

    /**
     * Last status the nickname field's text-change listener reported; onChange uses it to enable
     * or disable the finish button.
     */
    private boolean mIsNicFinish = false;

    private boolean mIsPwdFocus = false;
    private boolean mIsNicFocus = false;

    private View mRl_set_user_sex;
    private TextView mTvSex;
    private TextView mTvSexTip;

    private String mPhoneNum;
    private String mUsrNickName;
    /**
     * Stays null until SetData or onSelected sets it; prepareForFinish refuses to submit while it
     * is empty.
     */
    private String mUsrSex = null;
    private String mUsrPwd;

    /**
     * The user id and token come only from SetData and are passed to suppleUserInfo unchanged;
     * nothing here checks them.
     */
    private String mUser_id;
    private String mAccess_token;

    //参数集
    private HashMap<String, Object> mParams = new HashMap<String, Object>();

    /**
     * Bound to the looper of the thread that builds the page, and given to the request so the
     * callback is delivered there.
     */
    private Handler mHandler = new Handler();
    /**
     * A null info or any code not listed stops the spinner and makes the button clickable again.
     */
    private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {
            if (info != null) {
                switch (info.mCode) {
                    // The success path calls only stopAnimation, so the button stays unclickable
                    // while the page moves on.
                    case 0:
                        stopAnimation();
                        // Persists the static USER_INFO result and then clears it, so the static
                        // holds the response only until it is saved.
                        FCLoginBiz.saveUsrInfo(mContext, FCLoginBiz.USER_INFO);
                        FCLoginBiz.USER_INFO = null;
                        //保存登录账号
                        FCLoginBiz.saveAccount(mContext, mPhoneNum);

                        //保存 昵称、性别 tag
                        FCTagMgr.SetTagValue(mContext, FCTags.NICKNAME, mUsrNickName);
                        FCTagMgr.SetTagValue(mContext, FCTags.SEX, mUsrSex);

                        //登录、注册成功之后，设置token为false
                        FCTagMgr.SetTagValue(mContext, FCTags.IS_USER_TOKEN_EXPIRE, "false");
                        //设置无跳转界面是否发送过广播为false
                        FCTagMgr.SetTagValue(mContext, "logout_broadcast_is_send_broadcast", "false");
                        // Commits the tag values set above in one call.
                        FCTagMgr.Save(mContext);
                        MsgUtils.resetValue();
                        //设置数据库key
                        String tag_user_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
                        DatabaseUtils.setUserId(mContext, tag_user_id);
                        /*通讯录刷新*/
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If contacts were never synced, only the friend list is
                                // refreshed; otherwise device contacts are compared first.
                                if (!FCLoginBiz.getIsSyncContacts(mContext)) {
                                    //未同步过通讯录，直接刷新好友列表
                                    FCFriengBiz.refreshFriends(mContext, 1, 20, new Handler(), new MyRequestCallback1<BaseUserInfo>() {
                                        @Override
                                        public void callback(List<BaseUserInfo> friends) {

                                        }
                                    });

                                } else {
                                    //查看该设备有无新联系人
                                    HashMap<String, ArrayList> contacts = LocalContactsUtils.getContacts(mContext);
                                    // The map is raw-typed, so these are unchecked casts; a
                                    // missing key yields null here.
                                    ArrayList<Integer> phoneNumber = contacts.get("phoneNumber");
                                    ArrayList<String> contactName = contacts.get("contactName");
                                    // The friend refresh is nested in this callback, so it only
                                    // starts after the contact comparison returns.
                                    FCFriengBiz.getFriendsAndMobiles(mContext, phoneNumber, contactName, new Handler(), new MyRequestCallback<BaseUserInfo, GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
                                        @Override
                                        public void callback(List<BaseUserInfo> friends, List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobiles) {
                                            //再刷新好友列表
                                            FCFriengBiz.refreshFriends(mContext, 1, 20, new Handler(), new MyRequestCallback1<BaseUserInfo>() {
                                                @Override
                                                public void callback(List<BaseUserInfo> friends) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }, 2000);
                        /*获取黑名单*/
                        FCIMBiz.getBlockedList(mContext);
                        /*开启消息监听*/
                        MsgRecordUtil.startQueryService(mContext, true);
                        /*更新消息计数*/
                        MsgRecordUtil.initMsgCount(mContext);
                    /*
    				 * 初始化统计平台
    				 */
                        FCLoginBiz.initStatistics(MainActivity.main);
                        /*跳转到拍照界面*/
                        mSite.toCameraPage(null);

                        break;
                    // Restores the button, then broadcasts a logout instead of showing a tip.
                    case 205:
                        stopAnimAndEnable();
                        //token过期
                        MsgUtils.sendLogOutBroadCast(mContext);
                        break;
                    // Each of these codes restores the button and shows its own red tip; the
                    // default case restores the button with no tip.
                    case 10001:
                        stopAnimAndEnable();
                        showErrorTipView("性别参数错误", false);
                        break;
                    case 10002:
                        stopAnimAndEnable();
                        showErrorTipView("昵称参数错误", false);
                        break;
                    case 10007:
                        stopAnimAndEnable();
                        showErrorTipView(" 用户不存在", false);
                        break;
                    default:
                        stopAnimAndEnable();
                        break;
                }
            } else {
                stopAnimAndEnable();
            }
        }
    };

    public SupplementUsrInfoPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SupplementUsrInfoPageSite) site;
        // Inflated with no parent and then added to this page with addView.
        View parentView = LayoutInflater.from(mContext).inflate(R.layout.supplement_user_info, null);
        initView(parentView);
        this.addView(parentView);
    }

    private void initView(View view) {
        mEtNickName = (FCClearEditText) view.findViewById(R.id.et_supple_nickname);
        mEtNickName.setTextChangeListener(this);
        mEtNickName.setFocusStatusChangeListenr(this);

        mRl_set_user_sex = view.findViewById(R.id.rl_set_user_sex);
        mRl_set_user_sex.setOnClickListener(this);
        mTvSex = (TextView) view.findViewById(R.id.tv_user_sex);
        mTvSexTip = (TextView) view.findViewById(R.id.tv_user_sex_tip);

        mRl_Login = (RelativeLayout) view.findViewById(R.id.bt_register_finish);
        mRl_Login.setOnClickListener(this);
        mIvLoginLoading = (ImageView) view.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView) view.findViewById(R.id.tv_login_text);

        mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        mIvCancel.setOnClickListener(this);

        //错误提示
        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);
    }

    //登录时加载动画
    private void startAnimation() {
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);
        if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }
        if (mRl_Login != null) {
            mRl_Login.setClickable(false);
        }

    }

    //停止动画
    private void stopAnimation() {

        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);

    }

    //停止动画  完成按钮可用
    private void enableTheRl() {
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike startAnimation, this both disables the button and hides the spinner, and it checks
     * each view for null.
     */
    private void disableTheRl() {
        if (mRl_Login != null) {
            mRl_Login.setEnabled(false);
            mRl_Login.setClickable(false);
        }
        if (mIvLoginLoading != null) {
            mIvLoginLoading.setVisibility(View.GONE);
        }
        if (mTvLoginTxt != null) {
            mTvLoginTxt.setVisibility(View.VISIBLE);
        }
    }

    private void stopAnimAndEnable() {
        //提交之后动画停止，完成按钮恢复可用状态
        stopAnimation();
        enableTheRl();
    }

    /**
     * True gives the green clock icon with green text, false the red triangle with red text.
     */
    public void setView(boolean isGreenIcon) {
        if (isGreenIcon) {
            mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
            mTvErrorMsg.setTextColor(getResources().getColor(R.color.edit_tip_green));
        } else {
            mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
            mTvErrorMsg.setTextColor(getResources().getColor(R.color.edit_tip_red));
        }
    }

    /**
     * The hide time is fixed when the tip is shown: a tip at time t hides at t+2500 ms, and a
     * second tip at t+1000 cancels the first timer and hides at t+3500.
     */
    public void showErrorTipView(String msg, boolean isGreenIcon) {
        long fixedTime = System.currentTimeMillis() + 2500;
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer timer = new Timer();
        mTipTimer = timer;

        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            setView(isGreenIcon);
            mTvErrorMsg.setText(msg);
        } else {
            setView(isGreenIcon);
            mTvErrorMsg.setText(msg);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the timer's thread after its single run.
                timer.cancel();
                // 切回主线程隐藏提示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLlTipView.getVisibility() != View.INVISIBLE) {
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, new Date(fixedTime));
    }

    /**
     * Only the first failing check shows a tip and nothing is sent: network, then sex, then
     * leading digit, then length over 10, then the full pattern. An empty nickname passes the
     * digit and length checks but fails the pattern, which needs at least one character.
     */
    public void prepareForFinish() {
        boolean internet = NetWorkUtils.isNetworkConnected(mContext);

        if (!internet) {
            Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
        } else {

            // Trimmed, so surrounding spaces neither count toward the length nor reach the server.
            mUsrNickName = mEtNickName.getText().toString().trim();

            if (TextUtils.isEmpty(mUsrSex)) {
                showErrorTipView("请选择性别", false);
            } else if (isMatch(NICK_NAME_START_WITH_NUM, mUsrNickName) && mUsrNickName.length() > 0) {
                showErrorTipView("不能以数字作为昵称开头", false);
            } else if (!StrUtils.isEmpty(mUsrNickName) && mUsrNickName.length() > 10) {
                showErrorTipView("昵称长度不多于10位字符", false);
            } else if (!isMatch(NICK_NAME_PATTERN, mUsrNickName)) {
                showErrorTipView("昵称只支持中英文、数字且不能以数字开头", false);
            } else {

                // The spinner is started only once every check has passed.
                startAnimation();
                FCLoginBiz.suppleUserInfo(mContext, mUser_id, mAccess_token, mUsrNickName, mUsrSex, mHandler, mCallBack);

            }
        }
    }

    /**
     * The first character is any non-digit and is followed by 0 to 10 CJK, Latin or digit
     * characters, so it matches 1 to 11 characters; an 11-character name is already caught by the
     * length check.
     */
    private static final String NICK_NAME_PATTERN = "^[^0-9][\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z\\d]{0,10}$";
    /**
     * Matches exactly one character from the same set.
     */
    private static final String NICK_NAME_ALL = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z\\d]$";
    /**
     * Matches any string that begins with one or more digits.
     */
    private static final String NICK_NAME_START_WITH_NUM = "^[\\d]{1,}.*$";

    /**
     * Compiles the pattern on every call; matches() must cover the whole string.
     */
    public boolean isMatch(String pattern, String str) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {

            if (params.containsKey("PhoneNum")) {
                mPhoneNum = (String) params.get("PhoneNum");
            }

            if (params.containsKey("nickname")) {
                mUsrNickName = (String) params.get("nickname");
                if (mEtNickName != null && !StrUtils.isEmpty(mUsrNickName)) {

                    mEtNickName.setText(mUsrNickName);
                    mEtNickName.setSelection(mUsrNickName.length());
                }
            }

            if (params.containsKey("sex")) {
                mUsrSex = (String) params.get("sex");
                if (!StrUtils.isEmpty(mUsrSex) && mTvSex != null) {
                    if (mTvSexTip.getVisibility() != View.GONE) {
                        mTvSexTip.setVisibility(View.GONE);
                    }
                    mTvSex.setText(mUsrSex);
                    mTvSex.setTextColor(getResources().getColor(R.color.text_color_black));
                }
            }
            if (params.containsKey(FCTags.USER_ID)) {
                mUser_id = (String) params.get(FCTags.USER_ID);
            }
            if (params.containsKey(FCTags.ACCESS_TOKEN)) {
                mAccess_token = (String) params.get(FCTags.ACCESS_TOKEN);
            }

            // The button is enabled only when both the nickname and the sex are non-empty after
            // the keys are applied.
            if (!StrUtils.isEmpty(mUsrNickName) && !StrUtils.isEmpty(mUsrSex)) {
                enableTheRl();
            } else {
                disableTheRl();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(view, ev)) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Bounds are strict: for a field at left 100 and width 200, rawX 150 keeps the keyboard but
     * rawX 300 hides it. A null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int rigth = left + view.getWidth();
            if (ev.getRawX() > left && ev.getRawX() < rigth && ev.getRawY() > top && ev.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBack() {
        mSite.turnToBack(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_cancel:
                mSite.turnToBack(null);
                break;
            case R.id.rl_set_user_sex:
                Activity activity = (Activity) mContext;
                // The chosen sex comes back through onSelected, because this page is registered as
                // the listener.
                LoginSexFragment fragment = new LoginSexFragment();
                fragment.setOnSexSelectedListener(this);
                fragment.show(activity.getFragmentManager(), "LoginSex");
                break;
            case R.id.bt_register_finish:
                prepareForFinish();
                // The keyboard is hidden after prepareForFinish, whether or not validation passed.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtNickName.getWindowToken(), 0);
                break;

        }
    }

    @Override
    public void onStatusChange(FCClearEditText view, boolean status) {

    }

    @Override
    public void onChange(FCClearEditText view, boolean status) {
        switch (view.getId()) {
            case R.id.et_supple_nickname:
                mIsNicFinish = status;
                break;
        }

        if (mIvLoginLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        //昵称有内容时完成按钮可用
        if (mIsNicFinish) {
            enableTheRl();
        } else {
            disableTheRl();
        }
    }

    @Override
    public void onSelected(String sex) {
        mUsrSex = sex;
        if (mTvSexTip.getVisibility() != View.GONE) {
            mTvSexTip.setVisibility(View.GONE);
        }
        mTvSex.setText(mUsrSex);
        mTvSex.setTextColor(getResources().getColor(R.color.text_color_black));
        mUsrNickName = mEtNickName.getText().toString().trim();
        if (!StrUtils.isEmpty(mUsrNickName)) {
            enableTheRl();
        } else {
            disableTheRl();
        }
    }
}
