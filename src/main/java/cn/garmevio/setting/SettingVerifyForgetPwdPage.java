/*
 * Second step of password recovery, where the user enters the SMS verification code. SetData
 * stores the phone number and shows the tail of it, and the resend countdown starts as soon as the
 * views are built. The next button is enabled only while the code field is non-empty; tapping it
 * checks connectivity and sends the code to FCLoginBiz.checkVerifyCode. On success mCheckCallBack
 * forwards the phone number to the reset page through the site. Tapping the countdown restarts it
 * and requests a new code, whose reply goes to mGetVCodeCB, and both callbacks report failures
 * through the shared auto-hiding tip.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.utils.FCCountTimer;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.site.SettingVerifyForgetPwdPageSite;
import cn.garmevio.utils.NetWorkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码--验证手机 界面
 * 输入验证码
 */

public class SettingVerifyForgetPwdPage extends IPage implements View.OnClickListener {

    private Context mContext;
    private SettingVerifyForgetPwdPageSite mSite;

    private View mLlErrorTipView;

    private EditText mEtCodeNum;
    private TextView mTvTitle, mTvNext, mTvPhone, mTvErrorTip;
    private TextView mTvCountDown;
    private ImageView mIvBack;
    private FCCountTimer mCountDown;
    private Timer mTipTimer;
    private String mStrCode;
    private String mPhoneNum;

    /**
     * Reused on every successful check; only the PhoneNum key is put, so a repeat simply
     * overwrites it.
     */
    private HashMap<String, Object> mParams = new HashMap<>();

    public SettingVerifyForgetPwdPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SettingVerifyForgetPwdPageSite) site;
        View root = LayoutInflater.from(mContext).inflate(R.layout.page_setting_verify_forget_pwd, null);
        initView(root);
        addView(root);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Only the PhoneNum key is read. The label shows the number from index 7 onward inside a
        // string resource, so an 11-digit number shows its last four digits. A value shorter than
        // 7 characters throws StringIndexOutOfBoundsException, and mPhoneNum is stored even when
        // the label view is absent.
        if(params != null){
            if(params.containsKey("PhoneNum")){
                mPhoneNum = (String) params.get("PhoneNum");
                if (mTvPhone != null){
                    String tip = mContext.getString(R.string.get_code_phone_number, mPhoneNum.substring(7));
                    mTvPhone.setText(tip);
                }
            }
        }
    }

    @Override
    public void onBack() {
        mSite.onBack(null);
    }

    /**
     * Unlike the password page, the tip is hidden with GONE, so its layout space is released. The
     * same timer and main-looper post apply, each call cancelling the previous timer.
     */
    private void showErrorTipView(String str) {
        final long delayMillis = System.currentTimeMillis() + 2500;
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer orderTimer = new Timer();
        mTipTimer = orderTimer;

        mLlErrorTipView.setVisibility(View.VISIBLE);
        mTvErrorTip.setText(str);

        orderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                orderTimer.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (mLlErrorTipView.getVisibility() != View.GONE) {
                            mLlErrorTipView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // 设定指定的时间time,此处为2500毫秒后
        }, new Date(delayMillis));
    }

    /**
     * Connectivity is checked first, so offline the code field is never read. An empty trimmed
     * code shows a prompt; otherwise the request carries "find" as the verification type and the
     * phone number from SetData, which is null if none was supplied.
     */
    public void prepareForVerify() {
        boolean isConnected = NetWorkUtils.isNetworkConnected(mContext);
        if (!isConnected) {
            showErrorTipView("暂无网络连接");
        } else {

            mStrCode = mEtCodeNum.getText().toString().trim();
            if (StrUtils.isEmpty(mStrCode)) {
                showErrorTipView("请输入验证码");
            } else {
                // 网络请求,检查验证码是否正确
                FCLoginBiz.checkVerifyCode(mPhoneNum, mStrCode, "find", mHandler, mCheckCallBack);
            }
        }
    }

    public void initView(View view) {

        mIvBack = (ImageView) view.findViewById(R.id.iv_modify_back);
        mIvBack.setOnClickListener(this);

        mTvTitle = (TextView) view.findViewById(R.id.tv_modify_title);
        mTvTitle.setText("手机验证");

        mTvNext = (TextView) view.findViewById(R.id.tv_modify_save);
        mTvNext.setText("下一步");
        mTvNext.setOnClickListener(this);

        mTvPhone = (TextView) view.findViewById(R.id.etv_forgetVerify_phone);

        mLlErrorTipView = view.findViewById(R.id.ll_error_tip_view);
        mTvErrorTip = (TextView) view.findViewById(R.id.tv_modify_error_tip);


        mTvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        mTvCountDown.setOnClickListener(this);
        // The countdown starts as soon as the views are bound, before SetData supplies the phone
        // number; FCCountTimer is given the view to drive and the resend label.
        mCountDown = new FCCountTimer(mTvCountDown, "重新发送");
        mCountDown.start();

        mEtCodeNum = (EditText) view.findViewById(R.id.et_verify_code);

        mEtCodeNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses raw length, not the trimmed text, so a code of only spaces enables the
                // button and is then caught by the empty check in prepareForVerify.
                mIsEnable = s.length() > 0;
                isNextActionEnable();
            }
        });
    }

    /**
     * Replaces the countdown with a fresh one and disables its view first, so further taps do not
     * reach onClick until the view is enabled again; the new-code request is sent whether or not a
     * countdown existed.
     */
    public void getVerifyCode() {
        // 重新获取验证码
        if (mCountDown != null) {
            mCountDown = null;
            mCountDown = new FCCountTimer(mTvCountDown, "重新发送");
            mTvCountDown.setEnabled(false);
            mTvCountDown.setClickable(false);
            mCountDown.start();
        }
        // 发起重新获取验证码请求
        FCLoginBiz.getFindPWDVCode(mPhoneNum, mHandler, mGetVCodeCB);
    }

    /**
     * Set by the code-field watcher; true while the field holds any character.
     */
    private boolean mIsEnable = false;

    /**
     * Sets enabled, clickable and text color together so the next button both looks and acts
     * disabled while the code field is empty.
     */
    private void isNextActionEnable() {
        if (mIsEnable) {

            mTvNext.setEnabled(true);
            mTvNext.setClickable(true);
            mTvNext.setTextColor(getResources().getColor(R.color.modify_nickname_save_enable));
        } else {
            mTvNext.setEnabled(false);
            mTvNext.setClickable(false);
            mTvNext.setTextColor(getResources().getColor(R.color.modify_nickname_save_disable));
        }

    }

    @Override
    public void onClose() {
        // Dismisses the soft keyboard using the code field's window token before the page closes.
        if (mEtCodeNum != null && mEtCodeNum.getVisibility() == View.VISIBLE) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtCodeNum.getWindowToken(), 0);
        }
        super.onClose();
    }

    /**
     * Bound to the looper of the thread constructing the page; field initializers run before the
     * constructor body, so it exists before initView and is passed to both FCLoginBiz requests.
     */
    private Handler mHandler = new Handler();

    private RequestCallback<FCVerifyRespInfo> mCheckCallBack = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo result) {

            // A null result leaves the page unchanged with no tip shown.
            if (result != null) {
                switch (result.mCode) {
                    case 0:

                        // Only the phone number is forwarded; the verified code is not put into
                        // the params.
                        mParams.put("PhoneNum", mPhoneNum);
                        mSite.toResetPwdPage(mParams);//跳转到重置页面
                        break;
                    case 10001:
                        showErrorTipView("输入验证码有误");
                        break;
                    case 10002:
                        showErrorTipView("验证类型不正确");
                        break;
                    default:
                        showErrorTipView("操作失败");
                        break;
                }

            }
        }
    };

    private RequestCallback<FCVerifyRespInfo> mGetVCodeCB = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo result) {

            // Here a null result does get a network tip, unlike mCheckCallBack.
            if (result != null) {
                switch (result.mCode) {
                    case 0:
                        // A success only shows a toast; the countdown started in getVerifyCode
                        // keeps running.
                        Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                        showErrorTipView("手机号码格式错误");
                        break;
                    case 10002:
                        showErrorTipView("获取验证码过于频繁");
                        break;
                    // Code 10005 gets the same text as the default branch, so it behaves like any
                    // unlisted code.
                    case 10005:
                        showErrorTipView("操作失败");
                        break;
                    default:
                        showErrorTipView("操作失败");
                        break;
                }
            } else {
                showErrorTipView("网络错误,请稍后重试");
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_save:
                prepareForVerify();
                break;
            case R.id.tv_count_down:
                getVerifyCode();
                break;
            case R.id.iv_modify_back:
                mSite.onBack(null);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }

    }
}
