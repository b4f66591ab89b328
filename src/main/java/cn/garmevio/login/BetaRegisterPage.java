/*
 * Beta registration screen: the user enters a phone number and an optional invite code, and the
 * next-step button requests a registration verification code. prepareForRegister checks the
 * network, then the phone and invite formats. It then counts the attempt in two statistics calls,
 * starts the spinner and sends the request. mCallBack either opens the check-code step with the
 * phone and invite code, or stops the spinner and shows a tip. The phone field's onChange enables
 * or disables the button, and mRequesting stops it from re-enabling while a request is pending.
 * Error tips hide after 3.5 seconds, while contact tips stay and are clickable.
 */
package cn.garmevio.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCVerifyRespInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.BetaRegisterPageSite;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公测版的注册界面
 */
public class BetaRegisterPage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {

    private FCClearEditText mEtPhoneNum;
    /**
     * Set from SetData, then overwritten from the field on each attempt; the contact-us tip click
     * also reads it.
     */
    private String mPhoneNumStr = null;
    private View mLlTipView;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;
    private EditText mEtInviteCode;
    private RelativeLayout mRl_Login;
    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvUserProtocol;
    private Context mContext;
    private BetaRegisterPageSite mSite;
    private String TAG = "RegisterPage";
    /**
     * The same map is reused across callbacks; PhoneNumber and InviteCode are put into it just
     * before goToCheckCode.
     */
    HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Created on the thread that builds the page and passed to FCLoginBiz together with mCallBack.
     */
    private Handler mHandler = new Handler();
    private String mInviteCode;
    /**
     * The timer whose hide is current; a hide already posted by an older timer is dropped by
     * comparing against this field.
     */
    private Timer mTipTimer;
    /**
     * True from startAnimation until stopAnimation; onChange reads it.
     */
    private boolean mRequesting = false;
    /**
     * Eleven digits: 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. For example, 13812345678
     * matches but 12812345678 does not.
     */
    private static final String PHONE_FORMAT = "^1[345789]\\d{9}$";
    /**
     * For example, ab1234 matches, while AB1234 and ab123 do not.
     */
    private static final String INVITE_CODE_FORMAT = "^[a-z]{2}[0-9]{4}$";//验证邀请码两个小写字母加四个数字

    public BetaRegisterPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (BetaRegisterPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_start_beta_register, null);
        initView(view);
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Only a PhoneNumber key changes mPhoneNumStr; without one, the previous value, possibly
        // null, is kept.
        if (params != null && params.containsKey("PhoneNumber")) {
            mPhoneNumStr = (String) params.get("PhoneNumber");
        }

        // The button starts disabled and stays so until onChange reports that the phone field
        // allows enabling.
        disableTheRl();
        if (!StringUtils.isEmpty(mPhoneNumStr)) {
            mEtPhoneNum.setText(mPhoneNumStr);
        }
    }

    @Override
    public void onBack() {
        mSite.goBack();
    }

    /**
     * 加载布局文件
     */
    public void initView(View v){
        /*手机号输入框*/
        mEtPhoneNum=(FCClearEditText) v.findViewById(R.id.et_input_phoneNum);
        mEtPhoneNum.setTextChangeListener(this);
        /*使用集成的ErrorTipView*/
        mLlTipView=v.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon=(ImageView)mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg=(TextView)mLlTipView.findViewById(R.id.tv_tip_msg);

        /*从前一个界面拿到的手机号*/
        if (!StringUtils.isEmpty(mPhoneNumStr)) {
            // When the constructor calls this, mPhoneNumStr is still null, so the field is filled
            // later by SetData instead.
            mEtPhoneNum.setText(mPhoneNumStr);
        }
        /*邀请码输入框*/
        mEtInviteCode = (EditText) v.findViewById(R.id.et_input_invite_code);
        /*获取验证码按钮*/
        mRl_Login = (RelativeLayout) v.findViewById(R.id.bt_nextStep);
        mRl_Login.setOnClickListener(this);
        /*登录等待页*/
        mIvLoginLoading = (ImageView) v.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView) v.findViewById(R.id.tv_login_text);
        /*返回按钮*/
        mIvBack = (ImageView) v.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        /*标题*/
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.register);
        /*用户协议*/
        mTvUserProtocol = (TextView) v.findViewById(R.id.tv_user_protocol);
        mTvUserProtocol.setOnClickListener(this);
    }

    /**
     * 显示error_tip_view
     * 3.5秒后消失
     * @param msg tipView的提示文字
     */
    public void showErrorTipView(String msg){
        // The hide is scheduled for an absolute time, now plus 3500 ms, through Timer.schedule
        // with a Date.
        long start_time = System.currentTimeMillis();
        long end_time = start_time + 3500;

        // Every call cancels the previous Timer and schedules its own hide 3.5 seconds later.
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer timer = new Timer();
        mTipTimer = timer;
        // Removes any contact-us click action left by showContactWeTip, because an error tip is
        // not clickable.
        mLlTipView.setOnClickListener(null);
        if( mLlTipView.getVisibility() !=View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }else{
            mTvErrorMsg.setText(msg);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer is one-shot, so it is cancelled once its task runs, which ends its
                // background thread.
                timer.cancel();
                // Timer tasks run on a background thread, so the visibility change is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores a hide already posted by an older timer. If either tip method
                        // ran in the meantime, mTipTimer no longer equals this timer, and the
                        // newer tip stays.
                        if (mTipTimer == timer && mLlTipView.getVisibility() !=View.INVISIBLE){
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            }
        },new Date(end_time));
    }

    /**
     * 菊花动画开启
     */
    private void startAnimation(){
        // Set before the request is sent, so onChange cannot re-enable the button mid-request.
        mRequesting = true;
        mRl_Login.setClickable(false);
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);
        if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }
        if (mRl_Login != null ){
            mRl_Login.setClickable(false);
        }
    }

    /**
     * 菊花动画关闭
     */
    private void stopAnimation(){

        // Leaves the button unclickable; callers that allow a retry use stopAnimAndEnable instead.
        mRequesting = false;
        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);

    }

    /**
     * 右侧按钮设置为可用
     */
    private void enableTheRl(){
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧按钮设置为不可用
     */
    private void disableTheRl(){
        if (mRl_Login != null ){
            mRl_Login.setEnabled(false);
            mRl_Login.setClickable(false);
        }

        if (mIvLoginLoading != null ){
            mIvLoginLoading.setVisibility(View.GONE);
        }

        if (mTvLoginTxt != null ){
            mTvLoginTxt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 关闭动画+右侧按钮可用
     */
    private void stopAnimAndEnable(){
        stopAnimation();
        enableTheRl();
    }

    /**
     * 显示联系我们的提示信息
     */
    private void showContactWeTip(String msg){
        // Cancelling and clearing the timer keeps this tip visible until showErrorTipView replaces
        // it.
        if (mTipTimer != null) {
            mTipTimer.cancel();
            mTipTimer = null;
        }
        if( mLlTipView.getVisibility() !=View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }else{
            mTvErrorMsg.setText(msg);
        }

        // This listener stays on the tip view until showErrorTipView clears it.
        mLlTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the number captured by the last prepareForRegister, not the field's
                // current text.
                if (StrUtils.isEmpty(mPhoneNumStr) || !isFormatRight(PHONE_FORMAT, mPhoneNumStr)) {
                    ToastUtils.showToast(mContext, "请输入正确的11位手机号");
                    return;
                }
                HashMap<String,Object> params = new HashMap<>();
                params.put("key_phone_num",mPhoneNumStr);
                params.put("key_from_no_log",true);
                mSite.goToContactWe(params);
            }
        });
    }

    /**
     * 获取注册验证码的回调
     */
    private RequestCallback<FCVerifyRespInfo> mCallBack = new RequestCallback<FCVerifyRespInfo>() {

        @Override
        public void callback(FCVerifyRespInfo info) {
            Log.w(TAG, "the callback is revolked");
            // A null info is treated as a network error.
            if (info != null) {
                switch (info.mCode) {
                    case 0://获取短信验证码
                        // Success stops the spinner but leaves the button unclickable while the
                        // page hands off to the check-code step.
                        stopAnimation();
                        //跳去验证码界面
                        mParams.put("PhoneNumber", mPhoneNumStr);
                        mParams.put("InviteCode",mInviteCode);
                        mSite.goToCheckCode(mParams);
                        break;
                    case 10001://手机号格式不正确
                        stopAnimAndEnable();
                        showErrorTipView("手机号格式不正确");
                        break;

                    // 10002 only re-enables the button and shows no message.
                    case 10002:
                        stopAnimAndEnable();
                        break;
                    case 10003:
                        stopAnimAndEnable();
                        // 显示tipView
                        showErrorTipView("操作失败");
                        break;
                    case 10004:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                    case 10005:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                    case 10006:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                    case 10007:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                    case 10008:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                    case 10009://您的手机号异常，请联系我们
                        stopAnimAndEnable();
                        showContactWeTip("你的手机号异常，请联系我们!");
                        break;

                    case 10010://该手机号码已注册，请直接登录
                        // Only the spinner stops here; the button stays unclickable until onChange
                        // enables it again.
                        stopAnimation();
                        //显示tipView
                        showErrorTipView("该手机号码已注册，请直接登录");
                        break;
                    case 10011://请输入正确的邀请号
                        stopAnimAndEnable();
                        showErrorTipView("请输入正确的邀请号");
                        break;
                    case 10012://邀请号已失效，每个邀请号可使用3次
                        stopAnimAndEnable();
                        showErrorTipView("邀请号已失效，每个邀请号可使用3次");
                        break;
                    case 10013://今日公测验证码已超限额，请明日再试或输入邀请号直接注册
                        stopAnimAndEnable();
                        showErrorTipView("今日公测验证码已超限额，请明日再试或输入邀请号直接注册");
                        break;
                    case 10014://验证码操作过于频繁
                        stopAnimAndEnable();
                        showContactWeTip("验证码操作过于频繁，请联系我们!");
                        break;
                    // Unknown codes stop the spinner and show a generic failure tip.
                    default:
                        stopAnimAndEnable();
                        showErrorTipView("操作失败");
                        break;
                }
            } else {
                //显示tipView
                stopAnimAndEnable();
                showErrorTipView("网络错误");
            }

        }
    };

    /**
     * 为注册做准备
     */
    public void prepareForRegister(){
        // The network check runs before the fields are read, so a failure here leaves mPhoneNumStr
        // unchanged.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            //显示tipView
            showErrorTipView("网络连接不可用");
            return;
        }
        //Step in.从编辑框取出手机号和邀请号
        mPhoneNumStr = mEtPhoneNum.getText().toString().trim();
        mInviteCode = mEtInviteCode.getText().toString();
        //Step in.判断手机号是否符合规格

        if (!isFormatRight(PHONE_FORMAT, mPhoneNumStr)) {
            showErrorTipView("请输入正确的11位手机号");
            return;
        }
        //Step in.判断邀请号是否符合规格
        if (mInviteCode.length()>0){
            mInviteCode = mInviteCode.trim();
            if ( mInviteCode.length()<=0){
                showErrorTipView("邀请号格式错误");
                return;
            }
            if (!isFormatRight(INVITE_CODE_FORMAT,mInviteCode)){
                showErrorTipView("邀请号格式错误");
                return;
            }
        }

        // An empty invite code passes this check and the one above, and is sent as an empty
        // string.
        if (!StrUtils.isEmpty(mInviteCode) && !isFormatRight(INVITE_CODE_FORMAT,mInviteCode)){
            showErrorTipView("邀请号格式错误");
            return;
        }

        //Step in.图标改变 菊花动画
        TongJi2.AddCountByRes(mContext,R.integer.登陆注册首页_注册数据_完成注册的手机号输入次数);
        StatService.onEvent(mContext,String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成注册的手机号输入次数)),getResources().getString(R.string.登陆注册首页_注册数据_完成注册的手机号输入次数));
        startAnimation();
        //Step in.调用发送验证码接口
        FCLoginBiz.getRegisterVeriCode(mPhoneNumStr, mInviteCode,mHandler, mCallBack);
    }

    /**
     * 判断一个字符串是否符合规则
     * @param rules 规则
     * @param word  字符串
     * @return 是否完全匹配
     */
    public boolean isFormatRight(String rules, String word) {
        // matches() requires the whole word to fit the pattern, not just part of it, and the
        // pattern is compiled anew on each call.
        Pattern p = Pattern.compile(rules);
        Matcher m = p.matcher(word);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://返回按钮
                mSite.goBack();
                break;
            case R.id.bt_nextStep://获取验证码按钮
                // The keyboard is hidden even when validation fails and no request is sent.
                prepareForRegister();
                //关闭键盘
                InputMethodManager imm= (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtPhoneNum.getWindowToken(),0);
                break;
            case R.id.tv_user_protocol://用户协议
                mSite.goToProtocol();
                break;
        }

    }

    @Override
    public void onChange(FCClearEditText View, boolean enabled) {
        // Enabling is skipped while a code request is in flight.
        if (enabled){
            if (!mRequesting) {
                enableTheRl();
            }
        }else{
            // Disabling applies even while a request is pending.
            disableTheRl();
        }


    }
    @Override
    public void onClose() {
        super.onClose();
        // Hides the keyboard attached to the phone field's window when the page closes.
        InputMethodManager imm= (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPhoneNum.getWindowToken(),0);

    }
}
