/*
 * Runs the forgot-password screen that requests an SMS verification code for the logged-in
 * account's phone number. The typed number must be non-empty, match an 11-digit pattern starting
 * with 1, and equal the stored ACCOUNT tag loaded in SetData. When all checks pass,
 * prepareForGetVCode hides the keyboard and calls FCLoginBiz.getFindPWDVCode. On success,
 * mVerifyCB shows a toast and moves to the verify-code page. Errors appear in a shared tip bar in
 * one of two forms: showBottomTipView hides itself after 2.5 s, while showContactWeTip stays
 * visible and opens the contact page when tapped.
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
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.site.SettingForgetPwdPageSite;
import cn.garmevio.utils.NetWorkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * verify code return code:
 * 0 : success
 * 10001：手机号格式不正确
 * 10003 - 10009：该手机号未注册
 * 10010：手机号异常
 * 10011：验证码操作过于频繁
 */

public class SettingForgetPwdPage extends IPage implements View.OnClickListener {
    private Context mContext;
    private SettingForgetPwdPageSite mSite;
    /**
     * The callback is built in the constructor and reads mStrPhone when the response arrives, so
     * it uses the number from the latest Next tap.
     */
    private RequestCallback<FCVerifyRespInfo> mVerifyCB;

    /**
     * Passed with mVerifyCB to the verify-code request.
     */
    private Handler mHandler = new Handler();

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvNext;
    /**
     * Both tip methods share this bar; only showContactWeTip gives it a click listener, and
     * showBottomTipView removes it.
     */
    private View mLLErrorTipView;
    private TextView mTvErrorTip;
    /**
     * Holds the pending hide timer; it is cancelled whenever a new tip of either kind is shown.
     */
    private Timer mTipTimer;

    private EditText mEtPhone;

    // 11-digit mobile phone number
    private static final String PHONE_PATTERN = "^1[345789]\\d{9}$";

    /**
     * Last number read by prepareForGetVCode; the success navigation and the contact tip's click
     * handler both use it.
     */
    private String mStrPhone;
    /**
     * Filled by SetData from the ACCOUNT tag; if it is null, the equality check fails and the
     * mismatch tip is shown.
     */
    private String mAccount;
    private boolean mIsEnable;

    public SettingForgetPwdPage(Context context, BaseSite site) {
        super(context, site);

        mContext = context;
        mSite = (SettingForgetPwdPageSite) site;
        mVerifyCB = new RequestCallback<FCVerifyRespInfo>() {
            @Override
            public void callback(FCVerifyRespInfo info) {
                if (info != null) {
                    switch (info.mCode) {
                        case 0:
                            Toast.makeText(mContext, "短信已发送", Toast.LENGTH_SHORT).show();
                            // go to the verify code page
                            mParams = new HashMap<>();
                            mParams.put("PhoneNum", mStrPhone);
                            mSite.toVerifyCode(mParams);
                            break;
                        case 10001:
                            showBottomTipView("手机号格式不正确");
                            break;
                        // Codes 10003 through 10009 all fall through to the same not-registered
                        // message.
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006:
                        case 10007:
                        case 10008:
                        case 10009:
                            showBottomTipView("该手机号未注册，请先注册");
                            break;
                        // Codes 10010 and 10011 use the tip that stays visible and leads to the
                        // contact page.
                        case 10010:
                            showContactWeTip("你的手机号异常，请联系我们");
                            break;
                        case 10011:
                            showContactWeTip("验证码操作过于频繁，请联系我们");
                            break;
                        // Any other code gives a generic failure tip.
                        default:
                            showBottomTipView("操作失败");
                            break;
                    }


                } else {
                    // A null response is shown as a toast, not in the tip bar.
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        };

        View view = LayoutInflater.from(mContext).inflate(R.layout.page_setting_get_back_pwd, null);

        initView(view);
        this.addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // The params are ignored; the account always comes from the stored tag.
        mAccount = FCTagMgr.GetTagValue(mContext, FCTags.ACCOUNT);
    }

    @Override
    public void onBack() {
        mSite.onBack(null);
    }

    /**
     * Compiles the pattern on every call; matches() needs the whole string to match.
     */
    public boolean isMatch(String regex, String str) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Shows the text at once and then hides the bar at the current time plus 2500 ms, so a call at
     * t=0 hides it at t=2500 ms.
     */
    public void showBottomTipView(String str) {
        long currentTime = System.currentTimeMillis() + 2500;
        mLLErrorTipView.setVisibility(View.VISIBLE);
        mTvErrorTip.setText(str);
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer timer = new Timer();
        mTipTimer = timer;
        // Clearing the listener stops a bar that was showing a contact tip from still opening the
        // contact page.
        mLLErrorTipView.setOnClickListener(null);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // GONE removes the bar from the layout, unlike the INVISIBLE used on the
                        // reset page.
                        mLLErrorTipView.setVisibility(View.GONE);
                    }
                });
            }
        }, new Date(currentTime));
    }

    /**
     * 显示提示条，点击后跳转到联系我们。
     */
    private void showContactWeTip(String msg) {
        // No hide is scheduled here, and a pending one from showBottomTipView is cancelled.
        if (mTipTimer != null) {
            mTipTimer.cancel();
            // Set to null so the next showBottomTipView skips cancelling a timer that is already
            // finished.
            mTipTimer = null;
        }
        if (mLLErrorTipView.getVisibility() != View.VISIBLE) {
            mLLErrorTipView.setVisibility(View.VISIBLE);
            mTvErrorTip.setText(msg);
        } else {
            mTvErrorTip.setText(msg);
        }
        // Tapping the tip checks the stored number again before it opens the contact page, and it
        // passes the number together with a "key_from_no_log" flag.
        mLLErrorTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StrUtils.isEmpty(mStrPhone) && isMatch(PHONE_PATTERN, mStrPhone)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key_phone_num", mStrPhone);
                    map.put("key_from_no_log", true);
                    mSite.goToContactWe(map);
                } else {
                    ToastUtils.showToast(mContext, "手机号格式不正确");
                }

            }
        });
    }

    private HashMap<String, Object> mParams;

    /**
     * init view
     */
    public void initView(View view) {
        // title bar
        mIvBack = (ImageView) view.findViewById(R.id.iv_modify_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_modify_title);
        mTvTitle.setText("忘记密码");
        // next button
        mTvNext = (TextView) view.findViewById(R.id.tv_modify_save);
        // Reuses the save button's layout id as the Next button, so onClick handles it under
        // tv_modify_save.
        mTvNext.setText("下一步");
        mTvNext.setOnClickListener(this);
        // error tip
        mLLErrorTipView = view.findViewById(R.id.ll_error_tip_view);
        // Looked up inside the tip bar rather than in the whole page.
        mTvErrorTip = (TextView) mLLErrorTipView.findViewById(R.id.tv_modify_error_tip);

        mEtPhone = (EditText) view.findViewById(R.id.et_phoneNum);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed character enables Next; format is checked only when Next is tapped.
                mIsEnable = s.length() > 0;
                isNextActionEnable();

            }
        });

    }

    public void isNextActionEnable() {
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

    /**
     * 验证码逻辑
     * 1.判断网络连接
     * 2.判断手机号格式
     * 3.判断是否与登录的手机号一致
     * 4.联网发送验证码
     * 5.跳转到验证码页面
     */
    public void prepareForGetVCode() {
        // The checks run in a fixed order, and the first one that fails shows its tip and stops.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showBottomTipView("暂无网络连接");
        } else {
            //phone number is empty
            mStrPhone = mEtPhone.getText().toString();
            if (StrUtils.isEmpty(mStrPhone)) {
                showBottomTipView("请输入手机号码");
                //judge phone number whether match format or not
            } else if (!isMatch(PHONE_PATTERN, mStrPhone)) {
                showBottomTipView("请输入正确的11位手机号码");
            } else if (!mStrPhone.equals(mAccount)) {
                showBottomTipView("输入的手机号与登录的不一致");
            } else {
                // close the keyboard
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when all checks pass and just before the request is
                // sent.
                imm.hideSoftInputFromWindow(mEtPhone.getWindowToken(), 0);
                // request the verify code
                FCLoginBiz.getFindPWDVCode(mStrPhone, mHandler, mVerifyCB);

            }
        }

    }

    @Override
    public void onClose() {
        // Hides the keyboard if the phone field is visible before the page closes.
        if (mEtPhone != null && mEtPhone.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtPhone.getWindowToken(), 0);
        }
        super.onClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_back:
                // Does the same as onBack.
                mSite.onBack(null);
                break;
            case R.id.tv_modify_save:
                prepareForGetVCode();

                break;
        }
    }
}
