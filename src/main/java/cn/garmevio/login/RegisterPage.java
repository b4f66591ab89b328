/*
 * A registration page where the user types a phone number and asks for a verification code. The
 * Next button is enabled only while the field holds text. Pressing it checks the network and the
 * number format, records usage statistics and sends the code request. The callback maps the
 * server's result code to one of these: the check-code page, the login page, a toast, or a tip
 * banner. The banner is shared by a timed error tip and a persistent clickable contact tip, and
 * mTipTimer tells each pending hide task whether it still owns the banner.
 */
package cn.garmevio.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
import cn.garmevio.login.site.RegisterPageSite;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：注册页
 */
public class RegisterPage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {


    /**
     * Exactly 11 digits, starting with 1 and a second digit from 3, 4, 5, 7, 8 or 9; for example
     * 13812345678 matches, while 12812345678 and the 10-digit 1381234567 do not.
     */
    private static final String PHONE_FORMAT = "^1[345789]\\d{9}$";  //手机号码格式校验
    private ImageView mIvBack;
    private TextView mTvTitle;
    private Button mBtnNextStep;
    private FCClearEditText mPhoneNum;
    /**
     * Set by SetData or when the number is submitted, and read later by the callback and the
     * contact-tip click, so both use the submitted number rather than whatever is typed now.
     */
    private String mPhoneNumStr = null;  //传递过来的手机号码
    private String TAG = RegisterPage.class.getSimpleName();
    /**
     * Reused for every navigation; only the "PhoneNumber" key is written before goToCheckCode or
     * goToLogin.
     */
    HashMap<String, Object> mParams = new HashMap<>();
    private TextView mTvUserProtocol;

    private View mLlTipView;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the page; it is
     * handed to the verification-code request.
     */
    private Handler mHandler = new Handler();
    /**
     * Timer of the timed tip now showing, or null when no timed tip owns the banner.
     */
    private Timer mTipTimer;


    private Context mContext;
    private RegisterPageSite mSite;

    public RegisterPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (RegisterPageSite) site;

        // initView runs here, before any SetData call, because SetData writes into mPhoneNum,
        // which initView assigns.
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_start_register, null);
        initView(view);
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Null params leave the field as it is.
        if (params == null) {
            return;
        }

        if (params.containsKey("PhoneNumber")) {
            mPhoneNumStr = (String) params.get("PhoneNumber");
            if (mPhoneNumStr != null) {
                mPhoneNum.setText(mPhoneNumStr);
            }
        }
    }

    @Override
    public void onBack() {
        mSite.goBack();
    }

    /**
     * 初始化控件
     * @param view
     */
    public void initView(View view) {

        mPhoneNum = (FCClearEditText) view.findViewById(R.id.et_input_phoneNum);
        mPhoneNum.setTextChangeListener(this);


        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);
        if (mPhoneNumStr != null) {
            mPhoneNum.setText(mPhoneNumStr);
        }
        mBtnNextStep = (Button) view.findViewById(R.id.bt_nextStep);
        mBtnNextStep.setOnClickListener(this);
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.register);

        mTvUserProtocol = (TextView) view.findViewById(R.id.tv_user_protocol);
        mTvUserProtocol.setOnClickListener(this);


    }

    /**
     * 显示错误提示view
     * @param msg 提示信息
     *  */
    public void showErrorTipView(String msg){
        final long timeOut = 3500;
        final long startTime = System.currentTimeMillis();
        // The hide time is absolute, now plus 3500 ms, and is passed as a Date to schedule.
        final long endTime = startTime + timeOut;
        final Timer timer = new Timer();
        // The earlier timer is cancelled and replaced in mTipTimer, so neither its task nor a
        // runnable it already posted can hide this newer tip.
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        mTipTimer = timer;
        // Drops any listener left by showContactWeTip, so a timed error tip is not clickable.
        mLlTipView.setOnClickListener(null);
        if (mLlTipView.getVisibility() != View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }else{
            mTvErrorMsg.setText(msg);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the timer is shut down there and
                // the view change is posted to the main looper.
                timer.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest timer may hide the banner: if a tip appears at 0 s and
                        // another at 2 s, the first task fires at 3.5 s, finds the second timer in
                        // mTipTimer and returns, and the banner hides at 5.5 s.
                        if (mTipTimer != timer) {
                            return;
                        }
                        mTipTimer = null;
                        if (mLlTipView.getVisibility() != View.INVISIBLE) {
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        },new Date(endTime));
    }

    /**
     * Unlike showErrorTipView, this tip stays visible and the whole tip view becomes clickable.
     * The listener stays attached until showErrorTipView clears it.
     */
    private void showContactWeTip(String msg) {
        // With the timer cancelled and the field set to null, any hide runnable already posted
        // sees a mismatch and returns, so this tip stays up.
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
            public void onClick(View v) {
                // Checks the stored submitted number, not the field's current text.
                if (StrUtils.isEmpty(mPhoneNumStr) || !isPhoneNumber(mPhoneNumStr)) {
                    ToastUtils.showToast(mContext, "请输入正确的11位手机号");
                    return;
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("key_phone_num", mPhoneNumStr);
                params.put("key_from_no_log", true);
                mSite.goToContactWe(params);
            }
        });
    }


    /**
     * A null response is reported as a network error, and codes not listed fall to default and
     * show nothing.
     */
    private RequestCallback<FCVerifyRespInfo> mCallBack = new RequestCallback<FCVerifyRespInfo> () {
        @Override
        public void callback(FCVerifyRespInfo fcVerifyRespInfo) {

            Log.w(TAG, "the callback is revolked");
            if (fcVerifyRespInfo != null) {
                switch (fcVerifyRespInfo.mCode) {
                    case 0:
                        // Code 0 passes the submitted number on to the check-code page.
                        mParams.put("PhoneNumber", mPhoneNumStr);
                        mSite.goToCheckCode(mParams);
                        break;
                    case 10001:
                        showErrorTipView("请输入正确的11位手机号");
                        break;
                    case 10003:
                    case 10004:
                        Toast.makeText(mContext, "未知错误，数据库", Toast.LENGTH_SHORT).show();
                        break;
                    case 10005:
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 10002:
                        Toast.makeText(mContext, "倒计时结束后方可重新发送。", Toast.LENGTH_SHORT).show();
                        break;
                    case 10009:
                        showContactWeTip("你的手机号异常，请联系我们!");
                        break;
                    case 10010:
                        Toast.makeText(mContext, "该手机号码已注册，请直接登录", Toast.LENGTH_SHORT).show();
                        // An already registered number is forwarded so the login page receives it.
                        mParams.put("PhoneNumber", mPhoneNumStr);
                        mSite.goToLogin(mParams);
                        break;
                    case 10014:
                        showContactWeTip("验证码操作过于频繁，请联系我们!");
                        break;
                    // Unknown codes are ignored and give the user no feedback.
                    default:
                        break;
                }
            } else {
                showErrorTipView("网络错误");
            }
        }
    };

    public void prepareForRegister() {

        // The network is checked first, so with no connection the user sees that tip even if the
        // number is invalid.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showErrorTipView("暂无网络连接");
            return;
        }
        // The typed number is stored before validation, so later steps and the callback use this
        // value.
        mPhoneNumStr = mPhoneNum.getText().toString();
        if (!isPhoneNumber(mPhoneNumStr)) {
            showErrorTipView("请输入正确的11位手机号");
            return;
        }
        // Statistics are counted only for numbers that pass the format check, before the request
        // is sent.
        TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成注册的手机号输入次数);
        StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成注册的手机号输入次数)), getResources().getString(R.string.登陆注册首页_注册数据_完成注册的手机号输入次数));

        // The result comes back through mCallBack.
        FCLoginBiz.getRegisterVeriCode(mPhoneNumStr, null, mHandler, mCallBack);
    }

    public boolean isPhoneNumber(String number) {

        // The pattern is compiled on every call; a null number would make matcher throw a
        // NullPointerException.
        Pattern pattern = Pattern.compile(PHONE_FORMAT);
        Matcher matcher = pattern.matcher(number);

        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_back:
                mSite.goBack();
                break;
            case R.id.bt_nextStep:
                // 点击隐藏输入法
                prepareForRegister();
                // The keyboard is hidden after prepareForRegister whatever its outcome, including
                // early returns on validation errors.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPhoneNum.getWindowToken(), 0);
                break;
            case R.id.tv_user_protocol:
                mSite.goToProtocol();
                break;
        }
    }

    @Override
    public void onChange(FCClearEditText editText, boolean isContainText) {
        // Only emptiness is tested here; the number format is checked on click in
        // prepareForRegister.
        if (isContainText) {
            mBtnNextStep.setEnabled(true);
            mBtnNextStep.setClickable(true);
            mBtnNextStep.setBackgroundResource(R.drawable.msg_list_i_konw_bg);
        } else {
            mBtnNextStep.setEnabled(false);
            mBtnNextStep.setClickable(false);
            mBtnNextStep.setBackgroundResource(R.drawable.ic_btn_not_press_xh);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // Closing the page also hides the soft keyboard, using the phone field's window token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhoneNum.getWindowToken(), 0);
    }
}
