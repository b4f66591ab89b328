/*
 * Runs the screen where the user enters a new password twice after a reset and submits it. Each
 * text field updates a flag, and Save is enabled only while both fields are non-empty. Tapping
 * Save runs prepareForChange, which checks the network and then checks the two entries one rule at
 * a time. If every check passes, it calls FCLoginBiz.changeUsrPwd with the phone number stored by
 * SetData, and mCallBack turns the result code into a tip. On code 0, the callback logs the user
 * out and shows a dialog fragment instead. Tips appear in a bar that hides itself after 2.5
 * seconds through a Timer.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCUserInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.customView.DeleteTipFragment;
import cn.garmevio.setting.site.SettingFinishResetPwdPageSite;
import cn.garmevio.utils.NetWorkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * modify result code : 修改密码 code
 * 0：修改成功
 * 10001：密码不能为空
 * 10002：两次输入密码不一致
 * 10003：密码格式错误
 * 10006：用户不存在
 * 10008：未知错误
 */

public class SettingFinishResetPwdPage extends IPage implements View.OnClickListener {
    /**
     * The success path casts this to Activity to show the fragment, so the page must be built with
     * an Activity context.
     */
    private Context mContext;
    /**
     * The constructor casts the site, so it must be a SettingFinishResetPwdPageSite or
     * construction throws ClassCastException.
     */
    private SettingFinishResetPwdPageSite mSite;

    /**
     * This handler is created on the constructing thread and is passed to changeUsrPwd together
     * with mCallBack.
     */
    private Handler mHandler = new Handler();

    private ImageView mIvModifyBack;
    private TextView mTvModifyTitle;
    //保存按钮
    private TextView mTvModifySave;

    private EditText mEtNew1Pwd;
    private EditText mEtNew2Pwd;

    private LinearLayout mLlErrorTipView;
    private TextView mTvModifyErrorTip;
    private ImageView mIvErrorTipIcon;
    /**
     * Holds the pending hide timer; each new tip cancels it so an older timer cannot hide a newer
     * message early.
     */
    private Timer mTipTimer;

    /**
     * Each flag is set by its field's text watcher; both must be true for Save to be enabled.
     */
    private boolean mIsNew1Enable;
    private boolean mIsNew2Enable;

    /**
     * Set only by SetData; it stays null if the params never carried "PhoneNum".
     */
    private String mPhoneNum;
    /**
     * isSaveActionEnable also writes these, but prepareForChange reads the fields again before
     * validating, so the request always uses the current text.
     */
    private String mPwd1Str;
    private String mPwd2Str;

    public SettingFinishResetPwdPage(Context context, BaseSite site) {
        super(context, site);

        mContext = context;
        mSite = (SettingFinishResetPwdPageSite) site;

        // The layout is inflated with no parent and then attached to this page by addView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_setting_finish_reset_pwd
                , null);

        initView(view);
        this.addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // A null map or a missing key leaves mPhoneNum unchanged.
        if (params != null && params.containsKey("PhoneNum")) {
            mPhoneNum = (String) params.get("PhoneNum");
        }
    }

    @Override
    public void onBack() {

    }

    /**
     * Sets the icon and text colour from isGreenIcon and then schedules a hide at the current time
     * plus 2500 ms; a call at t=10000 ms hides the bar at t=12500 ms unless another tip replaces
     * the timer first.
     */
    public void showErrorTipView(String msg, boolean isGreenIcon) {
        long currentTime = System.currentTimeMillis() + 2500;
        // Cancelling the old timer keeps only the latest tip's 2.5 s lifetime.
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer timer = new Timer();
        mTipTimer = timer;
        // showing error tip bar ,and it will disappear after 2.5 second
        if (mLlErrorTipView.getVisibility() != View.VISIBLE) {
            mLlErrorTipView.setVisibility(View.VISIBLE);
            if (isGreenIcon) {
                mIvErrorTipIcon.setImageResource(R.mipmap.ic_green_clock);
                mTvModifyErrorTip.setTextColor(Color.parseColor("#21CC46"));
                mTvModifyErrorTip.setText(msg);

            } else {
                mIvErrorTipIcon.setImageResource(R.mipmap.ic_red_triangle);
                mTvModifyErrorTip.setTextColor(Color.parseColor("#FF4B4B"));
                mTvModifyErrorTip.setText(msg);
            }
        } else {
            if (isGreenIcon) {
                mIvErrorTipIcon.setImageResource(R.mipmap.ic_green_clock);
                mTvModifyErrorTip.setTextColor(Color.parseColor("#21CC46"));
                mTvModifyErrorTip.setText(msg);

            } else {
                mIvErrorTipIcon.setImageResource(R.mipmap.ic_red_triangle);
                mTvModifyErrorTip.setTextColor(Color.parseColor("#FF4B4B"));
                mTvModifyErrorTip.setText(msg);
            }
        }
        // The TimerTask runs on the timer's own thread, so the view change is posted to the main
        // looper; timer.cancel lets that thread end after its single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE keeps the bar's layout space, so the content below does not
                        // shift when the tip hides.
                        if (mLlErrorTipView.getVisibility() != View.INVISIBLE) {
                            mLlErrorTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, new Date(currentTime));

    }

    /**
     * 密码必须包含数字和英文字母，长度为8-20
     */
    private static final String PASSWORD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";
    private static final String PASSWORD_ENS_WITH_NUM = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]$";

    /**
     * The pattern is compiled on every call, and matches() requires the whole string to match, not
     * just a part of it.
     */
    public boolean isMatch(String regex, String password) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * 重置密码逻辑：
     * 1.判断网络
     * 2.判断格式一致性
     * 密码必须为8-20位字母或数字,并且两次输入必须一致
     * 密码必须包含数字和英文字母
     * 3.联网请求
     * 4.返回数据
     */
    public void prepareForChange() {
        // The checks run in a fixed order, and the first one that fails shows its tip and stops
        // the request.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showErrorTipView("暂无网络连接", false);
        } else {
            // judge whether password match format or not
            mPwd1Str = mEtNew1Pwd.getText().toString();
            mPwd2Str = mEtNew2Pwd.getText().toString();
            // if password is empty
            if (TextUtils.isEmpty(mPwd1Str) || TextUtils.isEmpty(mPwd2Str)) {
                showErrorTipView("请输入密码", false);
            }

            //if password length is more than 20
            else if (mPwd1Str.length() > 20 || mPwd2Str.length() > 20) {
                showErrorTipView("密码不超过20位", false);
            }
            // if two password input is not same
            else if (!mPwd1Str.equals(mPwd2Str)) {
                showErrorTipView("两次密码不一致", false);
            }
            // password must have characters and numbers
            else if (!isMatch(PASSWORD_PATTERN, mPwd1Str) || (!isMatch(PASSWORD_PATTERN, mPwd2Str))) {
                showErrorTipView("密码必须英文与数字结合，不少于8位", false);

            } else {
                // Matches when an uppercase letter appears anywhere before a lowercase one or
                // after it, that is, mixed case; "Abc12345" shows the green reminder, and the
                // request is still sent.
                if (isMatch(".*?[A-Z]+?.*?[a-z]+?.*?"
                        + "|.*?[a-z]+?.*?[A-Z]+?.*?", mPwd1Str)) {
                    showErrorTipView("密码英文字母区分大小写,请牢记", true);
                }
                // Both entries are sent, and they are already known to be equal here.
                FCLoginBiz.changeUsrPwd(mPhoneNum, mPwd1Str, mPwd2Str, mHandler, mCallBack);
            }
        }
    }

    /**
     * 初始化 view
     */
    public void initView(View view) {
        // title bar
        mIvModifyBack = (ImageView) view.findViewById(R.id.iv_modify_back);
        // initView must run before any tip or watcher fires, because the tip views and button stay
        // null until it assigns them.
        mIvModifyBack.setOnClickListener(this);
        mTvModifyTitle = (TextView) view.findViewById(R.id.tv_modify_title);
        mTvModifyTitle.setText("重设密码");
        // save button
        mTvModifySave = (TextView) view.findViewById(R.id.tv_modify_save);
        mTvModifySave.setOnClickListener(this);
        // et
        mEtNew1Pwd = (EditText) view.findViewById(R.id.et_new1_pwd);
        mEtNew1Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, including spaces; format is checked only on Save.
                mIsNew1Enable = s.length() > 0;
                isSaveActionEnable();
            }
        });
        mEtNew2Pwd = (EditText) view.findViewById(R.id.et_new2_pwd);
        mEtNew2Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsNew2Enable = s.length() > 0;
                isSaveActionEnable();
            }
        });

        // error tip views
        mLlErrorTipView = (LinearLayout) view.findViewById(R.id.ll_error_tip_view);
        mTvModifyErrorTip = (TextView) view.findViewById(R.id.tv_modify_error_tip);
        mIvErrorTipIcon = (ImageView) view.findViewById(R.id.iv_setting_tip_icon);

    }

    /**
     * 保存按钮是否可用,同时赋值 mPwd1Str,mPwd2Str
     */
    private void isSaveActionEnable() {
        // Enables Save only when both flags are true; the cached strings are refreshed only in
        // that case.
        if (mIsNew1Enable && mIsNew2Enable) {
            mTvModifySave.setEnabled(true);
            mTvModifySave.setClickable(true);
            mTvModifySave.setTextColor(getResources().getColor(R.color.modify_nickname_save_enable));
            mPwd1Str = mEtNew1Pwd.getText().toString();
            mPwd2Str = mEtNew2Pwd.getText().toString();
        } else {
            mTvModifySave.setEnabled(false);
            mTvModifySave.setClickable(false);
            mTvModifySave.setTextColor(getResources().getColor(R.color.modify_nickname_save_disable));
        }
    }

    /**
     * API Callback :
     * code = 0 : success
     */
    private RequestCallback<FCUserInfo> mCallBack = new RequestCallback<FCUserInfo>() {
        @Override
        public void callback(FCUserInfo userInfo) {
            // A null result is treated as a network error.
            if (userInfo != null) {
                // Codes not listed here, having no default branch, show no tip.
                switch (userInfo.mCode) {
                    case 0:
                        HashMap<String, Object> map = new HashMap<>();
                        // The number sent to the dialog comes from the stored ACCOUNT tag, not
                        // from mPhoneNum, and it is read before logOut runs.
                        String phoneNum = FCTagMgr.GetTagValue(mContext, FCTags.ACCOUNT);
                        String number = new String(phoneNum);
                        map.put("key_phone_number", number);
                        DeleteTipFragment fragment = DeleteTipFragment
                                .newInstance(DeleteTipFragment.FRAGMENT_TYPE_MODIFY_PWD, map);
                        LogManagerUtil.logOut(mContext);
                        // This requires mContext to be an Activity.
                        Activity activity = (Activity) mContext;
                        fragment.show(activity.getFragmentManager(), "modify_pwd");

                        break;
                    case 10001:
                        showErrorTipView("请输入密码", false);
                        break;
                    case 10002:
                        showErrorTipView("两次密码不一致", false);
                        break;
                    case 10003:
                        showErrorTipView("密码必须是8-20位字母或数字", false);
                        break;
                    case 10006:
                        showErrorTipView("用户不存在", false);
                        break;
                    case 10008:
                        showErrorTipView("未知错误", false);
                        break;
                }
            } else {
                showErrorTipView("网络错误", false);
            }
        }
    };

    @Override
    public void onClose() {
        // Hides the keyboard using the first field's window token, which belongs to the same
        // window as the second field.
        if (mEtNew1Pwd != null && mEtNew1Pwd.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtNew1Pwd.getWindowToken(), 0);
        }
        super.onClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_back:
                // onBack() is empty, so leaving this page goes through the site here.
                mSite.onBack(null);
                break;
            case R.id.tv_modify_save:
                // The keyboard is hidden after validation whether or not the request was sent.
                prepareForChange();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtNew2Pwd.getWindowToken(), 0);
                break;
        }
    }
}
