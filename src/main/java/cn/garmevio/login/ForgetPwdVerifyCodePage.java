/*
 * A page in the forgot-password flow that shows a masked phone number, lets the user request an
 * SMS code, and submits the typed code for checking. SetData supplies the phone number that both
 * requests send, so it must run before either button is pressed; otherwise null is sent. A next
 * click checks the network and the input, shows a spinner on the button, and calls
 * FCLoginBiz.checkVerifyCode with type "find". mCallBack then opens the reset page on code 0, or
 * restores the button and shows a tip. A code request restarts the countdown and reports its
 * result through mVerifyCB as tips or toasts.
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
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.ForgetPwdVerifyCodePageSite;
import cn.garmevio.login.utils.FCCountTimer;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the back, next and get-code views, and as the code field's change
 * listener, which drives whether the next button is enabled.
 */
public class ForgetPwdVerifyCodePage extends IPage implements View.OnClickListener,FCClearEditText.OnTextChangeListener{


    private String TAG = "ForgetPwdVerifyCodePage";

    private Context mContext;
    /**
     * All navigation goes through this field: back, the reset page and the contact page. It is
     * cast from the constructor's site, so a site of any other type throws ClassCastException.
     */
    private ForgetPwdVerifyCodePageSite mSite;

    private ActionBar mActionBar;
    /**
     * Set only by SetData and null until then. It is sent unchanged in both the check request and
     * the code request.
     */
    private String mPhoneNum;
    /**
     * The trimmed text of the code field, read again on each next click.
     */
    private String mVCodeNum;

    private TextView mTvPhone;//号码
    private FCClearEditText mEtvCode;//验证码

    private RelativeLayout mRl_Login;
    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;

    private ImageView mIvBack;
    private TextView mTvTitle;

    private View mLlTipView;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;
    private TextView mGetCode;
    private TextView mCodeTime;
    /**
     * The first timer starts as soon as the page is built, and getVerifyCode replaces it on each
     * code request.
     */
    private FCCountTimer mCountDown;

    /**
     * Reused across callbacks. Only the PhoneNum key is written here, just before the map is
     * handed to the reset page.
     */
    private HashMap<String,Object> mParams = new HashMap<>();

    /**
     * Nothing in this class changes it, so whether getVerifyCode restarts the countdown depends
     * only on mCountDown being non-null.
     */
    private boolean mIsNoCountDown = false;
    /**
     * The timer of the latest error tip. A newer tip or showContactWeTip cancels it, so an old
     * timer cannot hide a newer message.
     */
    private Timer mTipTimer;
    /**
     * Bound to the looper of the thread that builds the page, and passed to both FCLoginBiz
     * requests with their callbacks.
     */
    private Handler mHandler = new Handler();

    public ForgetPwdVerifyCodePage(Context context, BaseSite site) {
        super(context, site);
        this.mContext = context;
        mSite = (ForgetPwdVerifyCodePageSite)site;
        // Inflated without a parent, then added to this page once initView has wired all its
        // children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_forgetpwdverifycode,null);
        initView(view);
        addView(view);
    }

    public void initView(View view) {
        mTvPhone = (TextView)view.findViewById(R.id.etv_forgetVerify_phone);
        mEtvCode = (FCClearEditText)view.findViewById(R.id.etv_forgetVerify_password);
        mEtvCode.setTextChangeListener(this);
        mRl_Login = (RelativeLayout)view.findViewById(R.id.btn_forgetVerify_next);
        mRl_Login.setOnClickListener(this);
        mIvLoginLoading = (ImageView)view.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView)view.findViewById(R.id.tv_login_text);
        mIvBack = (ImageView)view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView)view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.phone_verify);
        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView)mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView)mLlTipView.findViewById(R.id.tv_tip_msg);
        mGetCode = (TextView)view.findViewById(R.id.tv_get_check_code);
        mCodeTime = (TextView)view.findViewById(R.id.tv_code_time);

        mGetCode.setOnClickListener(this);
        // The countdown starts at once, so the get-code view opens in its ticking state. The
        // constructor sends no code request itself.
        mCountDown = new FCCountTimer(mGetCode,mCodeTime,R.string.get_check_code);
        mCountDown.setOnTickingTip("重新获取验证码");
        mCountDown.start();
    }

    public void showErrorTipView(String msg){
        // The tip hides 2500 ms after this call. Each call cancels the previous timer, so only
        // the newest message's timer hides the tip.
        long endTime = System.currentTimeMillis() + 2500;
        if (mTipTimer != null){
            mTipTimer.cancel();
        }
        // Captured as final so the task cancels its own timer, not whatever mTipTimer holds when
        // the task fires.
        final Timer timer = new Timer();
        mTipTimer = timer;
        // Removes any contact click handler left by showContactWeTip, so plain error tips do
        // nothing when tapped.
        mLlTipView.setOnClickListener(null);
        if (mLlTipView.getVisibility()!=View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }else{
            mTvErrorMsg.setText(msg);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's background thread, so the visibility change is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLlTipView.getVisibility()!=View.INVISIBLE){
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // Ends the timer's thread after its single run.
                timer.cancel();
            }
        },new Date(endTime));
    }
    /**
     * 登陆loading中的动画
     */
    private void startAnimation(){
        // The button stays unclickable while the spinner shows, and onChange ignores text changes
        // during this state.
        mRl_Login.setClickable(false);
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);
        if (mIvLoginLoading!=null && mIvLoginLoading.getVisibility() == View.VISIBLE){
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }
        if (mRl_Login!=null){
            mRl_Login.setClickable(false);
        }
    }
    /**
     * 取消登陆动画
     */
    private void stopAnimation(){
        // Restores the label but not clickability. Callers that need the button back use
        // stopAnimAndEnable instead.
        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 设置登陆按钮可以被点击
     */
    private void enableTheRl() {
        // Hiding the spinner here also lets onChange react to text changes again.
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 禁用登录按钮
     */
    private void disableTheRl(){
        if (mRl_Login!=null){
            mRl_Login.setEnabled(false);
            mRl_Login.setClickable(false);
        }
        if (mIvLoginLoading!=null){
            mIvLoginLoading.setVisibility(View.GONE);
        }
        if (mTvLoginTxt!=null){
            mTvLoginTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束动画 恢复登陆按钮的点击事件
     */
    private void stopAnimAndEnable(){
        stopAnimation();
        enableTheRl();
    }

    public void prepareForVerify(){
        // Checks run in order: no network, then an empty code. Each failure shows a tip and sends
        // nothing. For example, input "  " trims to empty and shows the enter-code tip.
        if (!NetWorkUtils.isNetworkConnected(mContext)){
            showErrorTipView("网络连接不可用");
        } else {
            mVCodeNum = mEtvCode.getText().toString().trim();
            if (TextUtils.isEmpty(mVCodeNum)){
                showErrorTipView("请输入验证码");
            }else {
                startAnimation();
                // The button stays locked until mCallBack runs.
                FCLoginBiz.checkVerifyCode(mPhoneNum,mVCodeNum,"find",mHandler,mCallBack);
            }
        }
    }

    public void getVerifyCode(){
        // A fresh countdown starts before the request, so the get-code view ticks even if the
        // request later fails.
        if(!mIsNoCountDown && mCountDown!=null){
            if (mCodeTime.getVisibility() == View.GONE){
                mCodeTime.setVisibility(View.VISIBLE);
            }
            mCountDown = new FCCountTimer(mGetCode,mCodeTime,R.string.get_check_code);
            mCountDown.setOnTickingTip("重新获取验证码");
            mCountDown.start();
        }
        // Sent whether or not a countdown was started.
        FCLoginBiz.getFindPWDVCode(mPhoneNum,mHandler,mVerifyCB);
    }

    /**
     * Unlike showErrorTipView, this cancels and drops the hide timer, so this tip stays until
     * another tip replaces it.
     */
    private void showContactWeTip(String msg) {
        if (mTipTimer != null){
            mTipTimer.cancel();
            mTipTimer = null;
        }
        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        } else{
            mTvErrorMsg.setText(msg);
        }
        // The listener stays on the tip view until showErrorTipView clears it.
        mLlTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while no phone number has been set.
                if (!StrUtils.isEmpty(mPhoneNum)){
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("key_phone_num", mPhoneNum);
                    params.put("key_from_no_log", true);
                    mSite.goToContactWe(params);
                }
            }
        });
    }

    /**
     * Handles the check result. Null means no response and shows a network tip. Code 0 turns the
     * spinner off but leaves the button unclickable, then opens the reset page with the phone
     * number.
     */
    private RequestCallback<FCVerifyRespInfo> mCallBack = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo fcVerifyRespInfo) {
            if (fcVerifyRespInfo != null){
                switch (fcVerifyRespInfo.mCode){
                    case 0:
                        stopAnimation();
                        mParams.put("PhoneNum",mPhoneNum);
                        mSite.toResetPasswordPage(mParams);
                        break;
                    // Codes not listed here stop the animation and restore the button.
                    case 10001:
                        stopAnimAndEnable();
                        showErrorTipView("输入验证码有误");
                        break;
                    case 10002:
                        stopAnimAndEnable();
                        showErrorTipView("验证码类型错误");
                        break;
                    default:
                        stopAnimAndEnable();
                        break;
                }
            }else {
                stopAnimAndEnable();
                showErrorTipView("网络错误");
            }
        }
    };

    /**
     * Handles the code-request result. Codes 10010 and 10011 use the clickable contact tip, codes
     * 10003 to 10008 share one failure toast, and 10002 and unlisted codes only restore the
     * button.
     */
    private RequestCallback<FCVerifyRespInfo> mVerifyCB = new RequestCallback<FCVerifyRespInfo>() {
        @Override
        public void callback(FCVerifyRespInfo bean) {
            if (bean != null) {
                switch (bean.mCode){
                    case 0:
                        stopAnimation();
                        Toast.makeText(mContext,"短信已发送",Toast.LENGTH_SHORT).show();
                        break;
                    case 10001:
                        stopAnimAndEnable();
                        showErrorTipView("手机号格式不正确");
                        break;
                    case 10002:
                        stopAnimAndEnable();
                        break;
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                    case 10007:
                    case 10008:
                        stopAnimAndEnable();
                        Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
                        break;
                    case 10009:
                        stopAnimAndEnable();
                        showErrorTipView("该手机号未注册，请先注册");
                        break;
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
            }else{
                stopAnimAndEnable();
                Toast.makeText(mContext,"网络错误",Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * 读取传入的手机号并显示
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null){
            if (params.containsKey("PhoneNum")){
                mPhoneNum = (String) params.get("PhoneNum");
                if (mTvPhone != null){
                    // Shows only the characters from index 7 on, and a number shorter than 7
                    // characters throws StringIndexOutOfBoundsException. For example, an 11-digit
                    // number passes its last 4 digits to the format string.
                    String raw = mContext.getString(R.string.get_code_phone_number, mPhoneNum.substring(7));
                    mTvPhone.setText(raw);

                }
            }
        }
    }



    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:mSite.onBack();break;
            case R.id.btn_forgetVerify_next:
                // The tap is counted in both statistics services before validation, so taps that
                // fail validation are counted too.
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成忘记密码的输入手机验证码次数);
                StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成忘记密码的输入手机验证码次数)),getResources().getString(R.string.登陆注册首页_注册数据_完成忘记密码的输入手机验证码次数));
                prepareForVerify();
                // The keyboard is hidden on every next tap, whether or not the check was sent.
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtvCode.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.tv_get_check_code:getVerifyCode();break;
        }
    }



    @Override
    public void onChange(FCClearEditText fceditText, boolean isEnabled) {
        // The button's enabled state follows the edit text's report, except while a check is in
        // flight.
        if (mIvLoginLoading.getVisibility() == View.VISIBLE){
            return;
        }
        if (isEnabled){
            enableTheRl();
        }else {
            disableTheRl();
        }
    }

}
