/*
 * Runs the registration step where the user enters the SMS code sent to their phone number. The
 * constructor inflates the layout, and initView starts a resend countdown at once. SetData then
 * supplies the phone number and the optional invite code. Tapping the resend link calls
 * getVerifyCode, whose result goes to mGetVCodeCB. Tapping confirm calls prepareForVerify, whose
 * result goes to mCheckCallBack, which either moves on to the register-info page or restores the
 * button. Error messages share one tip view: timed tips hide themselves, and contact tips stay
 * visible and can be tapped.
 */
package cn.garmevio.login;

import android.app.ActionBar;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.VerifyCodePageSite;
import cn.garmevio.login.utils.FCCountTimer;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodePage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {

    private static final String TAG = "VerifyCodePage";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRl_Login;
    private VerifyCodePageSite mSite;
    private Context mContext;
    private FCCountTimer mCountDown;
    private FCClearEditText mEtInput;
    private TextView mGetCode;
    private TextView mCodeTime;
    private TextView mRegisterTip;
    private String mPhoneNum;
    /**
     * Bound to the looper of the thread that constructs the page. It is passed with the callback
     * into every FCLoginBiz request.
     */
    private Handler mHandler = new Handler();
    private String mVerifyCode;
    private ActionBar mActionBar;
    private View mLlTipView;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;
    private String mInviteCodeStr;
    /**
     * Kept as a field rather than built per success, so later puts simply overwrite the same two
     * keys.
     */
    HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Set by every error branch of mGetVCodeCB. Nothing here resets it to false, so after one
     * failure getVerifyCode still sends requests but no longer restarts the countdown.
     */
    private boolean mIsNoCountDown = false;
    /**
     * Identifies the newest auto-hiding tip. A pending hide runs only if its own end time still
     * equals this value. showContactWeTip sets it to 0, so no pending hide can match.
     */
    private long mTipEndTime;
    public static final String INVITE_CODE = "invite_code";
    /**
     * A null response is treated as a network failure. On code 0 only the spinner is stopped, and
     * the button stays unclickable from startAnimation, so it cannot be pressed again while the
     * page is leaving. Every other code re-enables the button.
     */
    private RequestCallback<FCVerifyRespInfo> mCheckCallBack = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo data) {
            if (data != null) {
                switch (data.mCode) {
                    //验证成功
                    case 0:
                        stopAnimation();
                        mParams.put("PhoneNum", mPhoneNum);
                        mParams.put(INVITE_CODE, mInviteCodeStr);
                        mSite.toRegisterInfo(mParams);
                        break;
                    //验证码错误
                    case 10001:
                        stopAnimAndEnable();
                        showErrorTipView("输入验证码有误");
                        break;
                    //验证类型不正确
                    case 10002:
                        stopAnimAndEnable();
                        showErrorTipView("验证类型不正确");
                        break;
                    default:
                        stopAnimAndEnable();
                        break;
                }
            } else {
                //网络错误
                stopAnimAndEnable();
                showErrorTipView("网络错误");
            }
        }
    };

    /**
     * Any error code blocks later countdowns. Unknown codes fall to default and show nothing. A
     * null response shows a plain toast instead of the tip view.
     */
    private RequestCallback<FCVerifyRespInfo> mGetVCodeCB = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo data) {
            if (data != null) {
                switch (data.mCode) {
                    case 0:
                        ToastUtils.showToast(mContext, "短信已发送");
                        break;
                    case 10001:
                        mIsNoCountDown = true;
                        showErrorTipView("手机号格式不正确");
                        break;
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                    case 10007:
                    case 10008:
                        mIsNoCountDown = true;
                        showErrorTipView("操作失败");
                        break;
                    case 10009:
                        mIsNoCountDown = true;
                        showContactWeTip("你的手机号异常，请联系我们!");
                        break;
                    case 10010:
                        mIsNoCountDown = true;
                        showErrorTipView("该手机号码已注册，请直接登录");
                        break;
                    case 10011:
                        mIsNoCountDown = true;
                        showErrorTipView("请输入正确的邀请号");
                        break;
                    case 10012:
                        mIsNoCountDown = true;
                        showErrorTipView("邀请号已失效，每个邀请号可使用3次");
                        break;
                    case 10013:
                        mIsNoCountDown = true;
                        showErrorTipView("今日公测验证码已超限额，请明日再试或输入邀请号直接注册");
                        break;
                    case 10014:
                        mIsNoCountDown = true;
                        showContactWeTip("验证码操作过于频繁，请联系我们!");
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(mContext, "网络链接不可用,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public VerifyCodePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (VerifyCodePageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.register_input_checkcode, null);
        initView(view);
        addView(view);
    }

    /**
     * The confirm button is disabled even when params is null. It stays disabled until onChange
     * reports input that should enable it.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            mPhoneNum = (String) params.get("PhoneNumber");
            // Requires a non-null number with at least 7 characters. For an 11-digit number such
            // as 13812345678, substring(7) yields 5678, the last four digits.
            String format = mContext.getString(R.string.get_code_phone_number, mPhoneNum.substring(7));
            mRegisterTip.setText(format);
            mInviteCodeStr = (String) params.get("InviteCode");
        }
        // Resets the button to disabled and text-visible, so it starts the same way on every
        // SetData call.
        disableTheRl();
    }

    @Override
    public void onBack() {
        mSite.turnToBack(null);
    }

    /**
     * Must run before any other method because it assigns every view field; the constructor calls
     * it. The countdown starts here, before this page has sent any request of its own.
     */
    public void initView(View view) {
        mRl_Login = (RelativeLayout) view.findViewById(R.id.bt_confirm_check_code);
        mEtInput = (FCClearEditText) view.findViewById(R.id.et_input_check_code);
        mEtInput.setTextChangeListener(this);
        mGetCode = (TextView) view.findViewById(R.id.tv_get_check_code);
        mCodeTime = (TextView) view.findViewById(R.id.tv_code_time);
        mRegisterTip = (TextView) view.findViewById(R.id.register_tip);
        mIvLoginLoading = (ImageView) view.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView) view.findViewById(R.id.tv_login_text);
        mRl_Login.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText("手机验证");
        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);
        mCountDown = new FCCountTimer(mGetCode, mCodeTime, R.string.get_check_code);
        mCountDown.setOnTickingTip("重新获取验证码");
        mCountDown.start();
    }

    /**
     * Each call creates its own Timer, which hides the tip 2500 ms after that call. Only the timer
     * of the latest call hides the tip.
     */
    public void showErrorTipView(String msg) {
        long delay = 2500;
        // 起始时间计算好加入到结束时间
        final long endTime = System.currentTimeMillis() + delay;
        // Example: calls at t=0 and t=1000 store 2500 and then 3500. At 2500 the first runnable
        // sees 2500 != 3500 and leaves the tip shown. At 3500 the second runnable hides it.
        mTipEndTime = endTime;
        // Removes any contact-page listener left by showContactWeTip, so a timed tip cannot open
        // the contact page.
        mLlTipView.setOnClickListener(null);
        final Timer timer = new Timer();
        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        } else {
            mTvErrorMsg.setText(msg);
        }
        // 到达结束时间后在主线程隐藏提示视图
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each call owns a one-shot Timer. Cancelling it after its only task ends that
                // Timer's background thread.
                timer.cancel();
                // TimerTask runs on the Timer's own thread, so the view change is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (endTime == mTipEndTime && mLlTipView.getVisibility() != View.INVISIBLE) {
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, new Date(endTime));
    }

    /**
     * Checks network first, then input. The analytics events and the request happen only when both
     * pass.
     */
    public void prepareForVerify() {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showErrorTipView("网络连接不可用");
        } else {
            mVerifyCode = mEtInput.getText().toString();
            if (TextUtils.isEmpty(mVerifyCode)) {
                showErrorTipView("请输入验证码");
            } else {
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成注册的输入验证码次数);
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成注册的输入验证码次数)), getResources().getString(R.string.登陆注册首页_注册数据_完成注册的输入验证码次数));
                // The button must be locked before the request so a second tap cannot send a
                // duplicate check. The callback unlocks it.
                startAnimation();
                FCLoginBiz.checkVerifyCode(mPhoneNum, mVerifyCode, "register", mHandler, mCheckCallBack);
            }
        }
    }

    private void showContactWeTip(String msg) {
        // Cancels every pending auto-hide by making mTipEndTime match no stored end time, so this
        // tip stays until a later showErrorTipView replaces it.
        mTipEndTime = 0;
        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        } else {
            mTvErrorMsg.setText(msg);
        }
        // showErrorTipView removes this listener, so tapping the tip view opens the contact page
        // only while a contact tip is shown.
        mLlTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("key_phone_num", mPhoneNum);
                params.put("key_from_no_log", true);
                mSite.goToContactWe(params);
            }
        });
    }

    public void getVerifyCode() {
        // mCountDown is never null after initView, so in practice only mIsNoCountDown gates this
        // branch. The network check sits inside the branch, so once countdowns are blocked the
        // request is sent without it.
        if (!mIsNoCountDown && mCountDown != null) {
            if (!NetWorkUtils.isNetworkConnected(mContext)) {
                ToastUtils.showToast(mContext, "网络链接不可用,请检查网络");
                return;
            }
            if (mCodeTime.getVisibility() == View.GONE) {
                mCodeTime.setVisibility(View.VISIBLE);
            }
            // A fresh timer replaces the reference on each resend. Both timers drive the same two
            // text views.
            mCountDown = new FCCountTimer(mGetCode, mCodeTime, R.string.get_check_code);
            mCountDown.setOnTickingTip("重新获取验证码");
            mCountDown.start();
        }
        // An empty or null invite code is sent as null, so the request carries no invite code.
        if (!StringUtils.isEmpty(mInviteCodeStr)) {
            FCLoginBiz.getRegisterVeriCode(mPhoneNum, mInviteCodeStr, mHandler, mGetVCodeCB);
        } else {
            FCLoginBiz.getRegisterVeriCode(mPhoneNum, null, mHandler, mGetVCodeCB);
        }
    }


    /**
     * Hides the label and spins the loading icon in its place. Clickability is cleared before the
     * null check, so mRl_Login must already be set.
     */
    private void startAnimation() {
        mRl_Login.setClickable(false);
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);
        if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }
        if (mRl_Login != null) {
            mRl_Login.setClickable(false);
        }
    }

    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;

    /**
     * Does not restore clickability. The success path calls it alone so the button stays locked
     * while navigating.
     */
    private void stopAnimation() {
        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Both enabled and clickable must be restored, because disableTheRl clears both and
     * startAnimation clears clickable.
     */
    private void enableTheRl() {
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the label visible and the spinner hidden, so the button shows its normal text while
     * disabled.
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

    /**
     * Used by every failing outcome of the code check, so the user can correct the input and
     * submit again.
     */
    private void stopAnimAndEnable() {
        stopAnimation();
        enableTheRl();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                mSite.turnToBack(null);
                break;
            case R.id.tv_get_check_code:
                getVerifyCode();
                break;
            // The keyboard is hidden after prepareForVerify whatever its outcome, including when a
            // tip reports missing input.
            case R.id.bt_confirm_check_code:
                prepareForVerify();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0); //强制隐藏键盘
                break;
            default:
                break;

        }
    }

    /**
     * Ignored while the spinner is visible, so typing during a pending check cannot re-enable the
     * button and allow a second submission.
     */
    @Override
    public void onChange(FCClearEditText view, boolean shouldEnable) {
        if (mIvLoginLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if (shouldEnable) {
            enableTheRl();
        } else {
            disableTheRl();
        }
    }
}
