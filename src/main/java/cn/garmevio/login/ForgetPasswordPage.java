/*
 * Asks for a phone number and enables the next button only while the focused field holds a number
 * matching PHONE_PATTERN; a tap then requests a password-reset verification code. The tap records
 * statistics, checks the network, trims the field into mPhoneNum, puts the button into a loading
 * state and calls FCLoginBiz.getFindPWDVCode with mVerifyCB. The callback maps the server code to
 * a result. Code 0 sends the number on to the verify-code page, and other codes restore the button
 * and show a toast or a tip. While the loading image shows, onChange ignores edits.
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

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.ForgetPasswordPageSite;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码的页面
 */
public class ForgetPasswordPage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {

    private FCClearEditText mEtvPhone;
    private RelativeLayout mRl_Login;
    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;
    private Context mContext;
    private ForgetPasswordPageSite mSite;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mLlTipView;
    private TextView mTvErrorMsg;
    private ImageView mIvErrorIcon;
    private String mPhoneNum;
    private String TAG = "ForgetPasswordPage";
    /**
     * Holds the timer of the latest error tip so the next message can cancel its pending hide.
     */
    private Timer mTipTimer;
    /**
     * Reused for every successful request, so it keeps the last PhoneNum written into it.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Matches whole 11-digit numbers starting with 1. "13912345678" passes through 3[0-9] and
     * "17012345678" through 70, while "17112345678" fails because 71 is not among the listed
     * prefixes.
     */
    private static final String PHONE_PATTERN =
            "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70|9[0-9])\\d{8}$";
    /**
     * Created when the page is constructed, so it is bound to that thread's looper; it is handed
     * to the code request along with the callback.
     */
    private Handler mHandler = new Handler();



    public ForgetPasswordPage(Context context, BaseSite site) {
        super(context, site);

        mContext = context;
        this.mSite = (ForgetPasswordPageSite) site;
        // Inflated without a parent and then added, so this page becomes the content's container.
        View contentPage = LayoutInflater.from(mContext).inflate(R.layout.page_forgetpassword, null);

        initView(contentPage);
        addView(contentPage);
    }

    public void initView(View contentPage) {

        mEtvPhone = (FCClearEditText) contentPage.findViewById(R.id.ev_forgetPwdPage_phone);
        mEtvPhone.setTextChangeListener(this);

        mRl_Login = (RelativeLayout) contentPage.findViewById(R.id.btn_forgetPwdPage_next);
        mRl_Login.setOnClickListener(this);

        mIvLoginLoading = (ImageView) contentPage.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView) contentPage.findViewById(R.id.tv_login_text);

        mIvBack = (ImageView) contentPage.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvTitle = (TextView) contentPage.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.forget_password);

        mLlTipView = contentPage.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Every SetData call puts the button in disabled text mode, whatever params hold, until
        // onChange sees a valid number.
        disableTheRl();
    }

    // 开始动画
    private void startAnimation() {
        // Blocks taps while the request runs. Only enableTheRl, directly or through
        // stopAnimAndEnable, makes the button clickable again. Showing the loading image is also
        // what makes onChange ignore edits.
        mRl_Login.setClickable(false);
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);

        if (mIvLoginLoading != null &&
                mIvLoginLoading.getVisibility() == View.VISIBLE) {
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }

        if (mRl_Login != null) {
            mRl_Login.setClickable(false);
        }
    }

    // 停止动画
    private void stopAnimation() {
        // Only swaps the loading image back to the text and leaves clickability alone, so after
        // code 0 the button remains unclickable.
        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    private void enableTheRl() {
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Disabling also resets the button to text mode, so the loading image cannot stay visible and
     * keep onChange returning early.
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
        stopAnimation();
        enableTheRl();
    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    /**
     * Compiles the pattern on each call. matches() needs the whole content to match, not a
     * substring of it.
     */
    public boolean isMatch(String pattern, String content) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        return m.matches();
    }

    /**
     * Shows the message and hides the tip 2500 ms later. The Timer thread posts back to the main
     * looper because views may only be changed there. Each call cancels the previous timer: after
     * calls at 0 ms and 2000 ms, the tip hides at 4500 ms, 2500 ms after the second message
     * appeared.
     */
    public void showErrorTipView(String msg) {
        long endTime = System.currentTimeMillis() + 2500;
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer timer = new Timer();
        mTipTimer = timer;
        // Removes any contact-us click handler left by showContactWeTip, so a plain error tip does
        // nothing when tapped.
        mLlTipView.setOnClickListener(null);
        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);

        } else {
            mTvErrorMsg.setText(msg);
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs a single task, so it cancels itself to end its thread once the
                // task fires.
                timer.cancel();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLlTipView.getVisibility() != View.INVISIBLE) {
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, new Date(endTime));
    }

    /**
     * Unlike showErrorTipView, this cancels the pending hide and sets no new timer. The tip stays
     * visible until the next showErrorTipView call replaces its text and timer.
     */
    private void showContactWeTip(String msg) {
        if (mTipTimer != null) {
            mTipTimer.cancel();
            mTipTimer = null;
        }

        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        } else {
            mTvErrorMsg.setText(msg);
        }

        mLlTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPhoneNum holds the trimmed number from the last request or edit. It is checked
                // again here before the contact page is opened with it and with key_from_no_log
                // set to true.
                if (!StrUtils.isEmpty(mPhoneNum)) {
                    if (!isMatch(PHONE_PATTERN, mPhoneNum)) {
                        ToastUtils.showToast(mContext, "手机号格式不正确");
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_phone_num",mPhoneNum);
                        params.put("key_from_no_log",true);
                        mSite.goToContactWe(params);
                    }
                } else  {
                    ToastUtils.showToast(mContext, "手机号格式不正确");
                }
            }
        });

    }


    /**
     * 点击空白区域 自动隐藏软键盘
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, and the result always falls through to super, so child
        // views still receive the touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mContext must be an Activity, or this cast throws ClassCastException.
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            // Builds the field's screen rectangle to compare with raw screen coordinates. For a
            // field at (100, 200) sized 300 by 80, the box is x 100..400 and y 200..280. A touch
            // at (250, 240) keeps the keyboard, and one at (250, 300) hides it. Bounds are strict,
            // so a touch exactly on an edge counts as outside.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }

        // A null focus, or a focused view that is not an EditText, never hides the keyboard.
        return false;
    }


    /**
     * 请求服务器，发送验证码
     */
    public void prepareForGetVCode() {
        // The network is checked before the field is read. The number is trimmed here, as in
        // onChange.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showErrorTipView("暂无网络连接");
        } else {

            mPhoneNum = mEtvPhone.getText().toString().trim();
            if (TextUtils.isEmpty(mPhoneNum)) {
                showErrorTipView("请输入手机号码");
            } else {
                // The loading state is set before the request so onChange ignores edits until the
                // callback ends it.
                startAnimation();
                FCLoginBiz.getFindPWDVCode(mPhoneNum, mHandler,mVerifyCB);
            }
        }
    }

    /**
     * A null response is treated as a network error. Codes not listed fall to default, which
     * stops the loading state and makes the button usable again.
     */
    private RequestCallback<FCVerifyRespInfo> mVerifyCB = new RequestCallback<FCVerifyRespInfo>() {

        @Override
        public void callback(FCVerifyRespInfo obj) {
            if (obj != null) {
                switch (obj.mCode) {
                    case 0:
                        stopAnimation();
                        android.widget.Toast.makeText(mContext, "短信已发送", android.widget.Toast.LENGTH_SHORT).show();
                        // The number sent is the one trimmed in prepareForGetVCode, stored under
                        // PhoneNum in the shared params map.
                        params.put("PhoneNum",mPhoneNum);
                        mSite.toForgetPwdVerifyCodePage(params);
                        break;
                    case 10001:
                        stopAnimAndEnable();
                        showErrorTipView("手机号格式不正确");
                        break;
                    // This code restores the button without showing any message.
                    case 10002:
                        stopAnimAndEnable();
                        break;
                    // Six codes share one generic failure toast.
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                    case 10007:
                    case 10008:
                        stopAnimAndEnable();
                        android.widget.Toast.makeText(mContext, "操作失败", android.widget.Toast.LENGTH_SHORT).show();
                        break;
                    case 10009:
                        stopAnimAndEnable();
                        showErrorTipView("该手机号未注册，请先注册");
                        break;
                    // These two codes show a tip that stays up and opens the contact page when
                    // tapped.
                    case 10010:
                        stopAnimAndEnable();
                        showContactWeTip("你的手机号异常，请联系我们");
                        break;
                    case 10011:
                        stopAnimAndEnable();
                        showContactWeTip("验证码操作过于频繁，请联系我们");
                        break;
                    default:
                        stopAnimAndEnable();
                        break;
                }
            } else {
                stopAnimAndEnable();
                android.widget.Toast.makeText(mContext, "网络错误", android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    };



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                mSite.onBack();
                break;
            case R.id.btn_forgetPwdPage_next:
                // The same event is counted through TongJi2 and sent to Baidu StatService, with
                // the integer resource value as the event id and the string resource as its label.
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成忘记密码的手机号输入次数);
                StatService.onEvent(mContext,
                        String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成忘记密码的手机号输入次数)),
                        getResources().getString(R.string.登陆注册首页_注册数据_完成忘记密码的手机号输入次数));

                // The keyboard is hidden after this call whatever the request outcome, including
                // the no-network and empty-number tips.
                prepareForGetVCode();
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtvPhone.getWindowToken(), 0);
                break;
        }
    }

    /**
     * The button is enabled only while the field has focus and the trimmed text matches. Losing
     * focus always disables it. Nothing changes while a code request is in flight.
     */
    @Override
    public void onChange(FCClearEditText View, boolean hasFocus) {
        if (mIvLoginLoading.getVisibility() == VISIBLE) {
            return;
        }
        // Stores the trimmed text in mPhoneNum even when the button ends up disabled, so the
        // contact-us tip sees the latest edit.
        mPhoneNum = mEtvPhone.getText().toString().trim();
        if (hasFocus) {
            if (!StrUtils.isEmpty(mPhoneNum)) {
                if (isMatch(PHONE_PATTERN, mPhoneNum)) {
                    enableTheRl();
                } else {
                    // A non-matching number longer than 11 characters also shows a tip, while
                    // shorter ones only disable the button. For example, 10 digits stay silent,
                    // while 12 digits show the format error.
                    if (mPhoneNum.length() > 11) {
                        showErrorTipView("手机号格式不正确");
                    }
                    disableTheRl();
                }
            } else {
                disableTheRl();
            }
        } else {
            disableTheRl();
        }
    }
}
