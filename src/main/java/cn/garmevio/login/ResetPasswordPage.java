/*
 * Shows a screen where the user enters a new password twice and submits it for the phone number
 * handed in through SetData; mPhoneNum stays null until then. Typing in either field enables the
 * submit button only when both trimmed fields are non-empty. A click runs local checks in a fixed
 * order, shows a timed tip on the first failure, and otherwise starts the spinner and calls
 * FCLoginBiz.changeUsrPwd with mHandler and mCallBack. The callback turns the result code into a
 * success dialog or a toast, and re-enables the button on every path except success.
 */
package cn.garmevio.login;

import android.app.Activity;
import android.app.FragmentManager;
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
import cn.garmevio.facechatlib.FCLogin.entity.FCUserInfo;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.ResetPasswordPageSite;
import cn.garmevio.message.customView.DeleteTipFragment;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordPage extends IPage implements View.OnClickListener,FCClearEditText.OnTextChangeListener {
    private ResetPasswordPageSite mSite;
    private Context mContext;
    private FCClearEditText mPassword1,mPassword2;
    private ImageView mIvBack,mIvLoginLoading;
    private TextView mTvTitle;
    private String mPhoneNum;
    private boolean mIsPwd1Ok = false;
    private boolean mIsPwd2Ok = false;
    private RelativeLayout mRl_Login;
    private TextView mTvLoginTxt;
    /**
     * Both lookaheads reject all-digit and all-letter strings, and the body allows only ASCII
     * letters and digits, 8 to 20 long. For example, "abcd1234" passes, "12345678" fails the first
     * lookahead and "abcdefgh" fails the second.
     */
    private static final String PASSWROD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";
    private String  mPwd,mRepeat_pwd;
    private String TAG = ResetPasswordPage.class.getSimpleName();
    private View mLlTipView;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;
    /**
     * Holds the hide deadline of the latest showErrorTipView call, so a timer from an older call
     * can tell it has been superseded.
     */
    private long mTipHideTime;
    /**
     * Bound to the thread that constructs the page, and handed to changeUsrPwd together with
     * mCallBack.
     */
    private Handler mHandler = new Handler();

    public ResetPasswordPage(Context context, BaseSite site) {
        super(context, site);

        this.mContext = context;
        mSite = (ResetPasswordPageSite) site;
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_resetpassword, null);
        initView(view);

        addView(view);
    }

    public void initView(View view) {

        mPassword1 = (FCClearEditText) view.findViewById(R.id.etv_resetPasswordpage_password1);
        mPassword1.setTextChangeListener(this);

        mPassword2 = (FCClearEditText) view.findViewById(R.id.etv_resetPasswordpage_password2);
        mPassword2.setTextChangeListener(this);

        mRl_Login = (RelativeLayout) view.findViewById(R.id.btn_resetPasswordpage_next);
        mRl_Login.setOnClickListener(this);

        //loading 以及动画
        mIvLoginLoading = (ImageView) view.findViewById(R.id.iv_login_loading);
        mTvLoginTxt = (TextView) view.findViewById(R.id.tv_login_text);

        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.reset_password);

        //提示view
        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) view.findViewById(R.id.tv_tip_msg);
    }

    /**
     * 开启动画
     */
    private void startAnimation() {
        // Blocks further taps so a request in flight cannot be submitted twice, and swaps the
        // button label for the rotating loading icon.
        mRl_Login.setClickable(false);
        mTvLoginTxt.setVisibility(GONE);
        mIvLoginLoading.setVisibility(VISIBLE);
        if(mIvLoginLoading != null && mIvLoginLoading.getVisibility() == VISIBLE){
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }
        if (mRl_Login != null) {
            mRl_Login.setClickable(false);
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        // Leaves the button's clickable state untouched; failure paths use stopAnimAndEnable to
        // allow another attempt.
        mIvLoginLoading.clearAnimation();
        mIvLoginLoading.setVisibility(GONE);
        mTvLoginTxt.setVisibility(VISIBLE);
    }

    /**
     * 设置按钮可点击
     */
    private void enableTheRl() {
        // Sets enabled and clickable together, because startAnimation only cleared clickable and
        // disableTheRl clears both.
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(GONE);
        mTvLoginTxt.setVisibility(VISIBLE);
    }

    /**
     * 设置按钮不可点击
     */
    private void disableTheRl() {
        if(mRl_Login != null) {
            mRl_Login.setEnabled(false);
            mRl_Login.setClickable(false);
        }
        if(mIvLoginLoading != null) {
            mIvLoginLoading.setVisibility(GONE);
        }
        if(mTvLoginTxt != null) {
            mTvLoginTxt.setVisibility(VISIBLE);
        }
    }

    /**
     * Every failure path in mCallBack uses this so the user can correct the input and retry.
     */
    private void stopAnimAndEnable(){
        stopAnimation();
        enableTheRl();
    }

    private RequestCallback<FCUserInfo> mCallBack = new RequestCallback<FCUserInfo>() {
        @Override
        public void callback(FCUserInfo fcUserInfo) {
            // A null result is treated as a network failure.
            if(fcUserInfo == null){
                stopAnimAndEnable();
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }else{
                switch (fcUserInfo.mCode){
                    // On success the spinner stops but the button stays unclickable, and a
                    // modify-password dialog receives the phone number under "key_phone_number".
                    case 0:
                        stopAnimation();
                        HashMap<String, Object> tmpMap = new HashMap<>();
                        tmpMap.put("key_phone_number",mPhoneNum);
                        DeleteTipFragment resetPasswordFragment = DeleteTipFragment.newInstance(DeleteTipFragment.FRAGMENT_TYPE_MODIFY_PWD, tmpMap);
                        // The cast requires the page's context to be an Activity; any other
                        // Context throws ClassCastException here.
                        FragmentManager fm = ((Activity)mContext).getFragmentManager();
                        resetPasswordFragment.show(fm, "modify_pwd");
                        break;
                    case 10001:
                        stopAnimAndEnable();
                        Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                        break;
                    case 10002:
                        stopAnimAndEnable();
                        Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        break;
                    case 10003:
                        stopAnimAndEnable();
                        Toast.makeText(mContext, "密码必须是8-20位字母或数字", Toast.LENGTH_SHORT).show();
                        break;
                    case 10006: //用户不存在
                        stopAnimAndEnable();
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                        break;
                    case 10008: //未知错误
                        stopAnimAndEnable();
                        Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
                        break;
                    // Unlisted codes restore the button without any message.
                    default:
                        stopAnimAndEnable();
                        break;
                }
            }
        }
    };


    /**
     * 显示错误提示
     * @param msg 提示信息
     * @param isGreenIcon 是否是绿色图标，false表示红色图标
     */
    public void showErrorTipView(final String msg, final boolean isGreenIcon){
        // Each call sets a deadline 2500 ms ahead, overwrites mTipHideTime, and replaces the icon
        // and text whether or not the tip was already showing. For example, a call at t=0 targets
        // 2500 and a call at t=1000 targets 3500. The first timer then finds 2500 != 3500 and
        // leaves the tip up, so only the second timer hides it at 3500.
        final long targetTime = System.currentTimeMillis()+2500;
        mTipHideTime = targetTime;
        final Timer timer = new Timer();
        if (mLlTipView.getVisibility() != View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            if (isGreenIcon){
                mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
            }else {
                mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
            }
            mTvErrorMsg.setText(msg);
        }else {

            if (isGreenIcon){
                mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
            }else {
                mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
            }
            mTvErrorMsg.setText(msg);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each call creates its own Timer, so cancelling it after this single run ends
                // that timer's background thread.
                timer.cancel();
                // The TimerTask runs off the main thread, so the view change is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (targetTime == mTipHideTime && mLlTipView.getVisibility() != View.INVISIBLE){
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            }
        }, new Date(targetTime));


    }

    /**
     * Checks run in order: network, then empty, equality, at most 20 characters, and the pattern,
     * stopping at the first failure. The fields are read untrimmed here, unlike in onChange, so a
     * space makes the pattern check fail. A password with mixed letter case gets a green notice
     * but still goes on to submit.
     */
    public void prepareForChange() {
        if(!NetWorkUtils.isNetworkConnected(mContext)){
            Toast.makeText(mContext, "暂无网络连接", Toast.LENGTH_SHORT).show();
            showErrorTipView("暂无网络连接",false);
        }else{
            mPwd = mPassword1.getText().toString();
            mRepeat_pwd = mPassword2.getText().toString();
            if(TextUtils.isEmpty(mPwd)){
                showErrorTipView("请输入密码",false);
                return;
            }
            if(!mPwd.equals(mRepeat_pwd)){
                showErrorTipView("两次密码不一致",false);
                return;
            }
            if(mPwd.length() > 20){
                showErrorTipView("密码长度最多20位",false);
                return;
            }
            if (!isMatch(PASSWROD_PATTERN,mPwd)||!isMatch(PASSWROD_PATTERN,mRepeat_pwd)){
                showErrorTipView("密码必须英文与数字结合，不少于8位",false);
                return;
            }
            // Matches any string with at least one uppercase and one lowercase letter, in either
            // order. It is informational only and does not return, so "Abc12345" shows the notice
            // and is still submitted.
            if (isMatch(".*?[A-Z]+?.*?[a-z]+?.*?|.*?[a-z]+?.*?[A-Z]+?.*?",mPwd)){
                showErrorTipView("密码英文字母区分大小写,请牢记",true);
            }
            // The spinner and request start only after every blocking check has passed.
            startAnimation();
            FCLoginBiz.changeUsrPwd(mPhoneNum,mPwd,mRepeat_pwd,mHandler,mCallBack);
        }
    }

    /**
     * 判断字符串是否完全匹配正则
     */
    public boolean isMatch(String pattern, String pwd) {
        // matches() demands a full-string match, so the patterns behave as anchored even without ^
        // and $. The pattern is compiled on each call.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        if(params != null){
            // The value is taken with toString(), so any object type is accepted. A key present
            // with a null value would throw here.
            if (params.containsKey("PhoneNum")){
                mPhoneNum = params.get("PhoneNum").toString();
            }
        }
        // Both fields start empty, so the button begins disabled until onChange sees text in both.
        disableTheRl();
    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                mSite.onBack();
                break;
            case R.id.btn_resetPasswordpage_next:
                prepareForChange();
                // The keyboard is hidden after a submit attempt whether or not the checks passed.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPassword2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    public void onChange(FCClearEditText et, boolean hasFocus) {
        // Whitespace-only input counts as empty because of the trim.
        mPwd = mPassword1.getText().toString().trim();
        mRepeat_pwd = mPassword2.getText().toString().trim();
        if(!StrUtils.isEmpty(mPwd)&& mPwd.length()>0){
            mIsPwd1Ok = true;
        }else {
            mIsPwd1Ok = false;
        }
        if(!StrUtils.isEmpty(mRepeat_pwd)&& mRepeat_pwd.length() > 0){
            mIsPwd2Ok = true;
        }else{
            mIsPwd2Ok = false;
        }
        // While the spinner shows, a request is running, so typing must not re-enable the button
        // mid-request.
        if (mIvLoginLoading.getVisibility() == VISIBLE) {
            return;
        }
        if(mIsPwd1Ok && mIsPwd2Ok){
            enableTheRl();
        }else {
            disableTheRl();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // The keyboard is dismissed through mPassword2's window token, the same token used after a
        // submit tap.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassword2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
