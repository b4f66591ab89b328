/*
 * Drives the login screen, from typing the phone number and password to either an error tip or a
 * move to the next page. A tap on the login button runs prepareForLogin, which checks the network
 * and both fields, starts the spinner and calls FCLoginBiz.login with mHandler and mLoginCB. The
 * callback switches on the result code: errors reset the button and show a tip or toast. Success
 * either routes to the profile-supplement page or saves the session, starts background syncs and
 * moves on through mSite. onChange keeps the button enabled only while both fields report ok.
 * mParams carries values forward to whichever page comes next.
 */
package cn.garmevio.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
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
import cn.garmevio.facechatlib.FCLogin.entity.FCUserInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.site.LoginPageSite;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginPage extends IPage implements View.OnClickListener, FCClearEditText.OnTextChangeListener {

    // 手机邮箱两栏是否有字
    private boolean mIsAccountOk = false;
    // 密码栏是否有字
    private boolean mIsPwdOk = false;
    /**
     * Views are looked up once in initView, which the constructor calls before anything else, so
     * most methods here assume they are non-null.
     */
    private View mLlTipView;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private FCClearEditText mEtvInputPhone;
    private FCClearEditText mEtvInputPassword;
    private TextView mTvForgetPassword;
    private ImageView mIvErrorIcon;
    private TextView mTvErrorMsg;
    private RelativeLayout mRl_Login;
    private ImageView mIvLoginLoading;
    private TextView mTvLoginTxt;

    /**
     * Key under which SetData reads a phone number handed over by another page.
     */
    public static final String PHONE_NUMBER = "PhoneNumber";

    // Tag
    private String TAG = "LoginPage";
    // 从请求注册的接口接收过来的手机号
    private String mUsrPhone;

    /**
     * Trimmed password from the latest prepareForLogin call; it is only passed on to
     * FCLoginBiz.login.
     */
    private String mUsrPwd;

    /**
     * Timer that hides the error tip; each showErrorTipView call cancels and replaces it.
     */
    private Timer mTimer;

    /**
     * The constructor's site cast to LoginPageSite; every page change goes through it.
     */
    private LoginPageSite mSite;
    private Context mContext;
    /**
     * Map forwarded to the next page. SetData may replace it wholesale, and the incomplete-profile
     * branch adds user fields to it.
     */
    private HashMap<String, Object> mParams = new HashMap<>();


    /**
     * Created with the looper of the thread that constructs the page and handed to
     * FCLoginBiz.login together with mLoginCB.
     */
    private Handler mHandler = new Handler();
    /**
     * Handles the login result. Null data is treated as a network error; otherwise mCode picks the
     * branch, and every branch first stops the spinner and re-enables the button.
     */
    private RequestCallback<FCUserInfo> mLoginCB = new RequestCallback<FCUserInfo>() {

        @Override
        public void callback(FCUserInfo data) {

            if (data != null) {
                switch (data.mCode) {
                    case 0: {
                        stopAnimation();
                        enableTheLoginBtn();
                        boolean isNicknameComplete = true;
                        boolean isSexComplete = true;
                        String nickname = "";
                        String sex = "";

                        try {
                            // Profile fields are read from the raw response text kept in
                            // FCLoginBiz.USER_INFO, not from data: result sits at data.result and
                            // the profile at result.sub.user_info. A missing object throws
                            // JSONException, which is only logged, so the flow continues as if the
                            // profile were complete.
                            JSONObject resultObj = new JSONObject(FCLoginBiz.USER_INFO).getJSONObject
                                    ("data").getJSONObject("result");
                            JSONObject user_Info_Obj = resultObj.getJSONObject("sub")
                                    .getJSONObject
                                            ("user_info");
                            // optString returns an empty string for an absent key, so the id and
                            // token may be empty when forwarded.
                            String user_id = resultObj.optString(FCTags.USER_ID);
                            String access_token = resultObj.optString(FCTags.ACCESS_TOKEN);

                            if (user_Info_Obj.has(FCTags.NICKNAME) && !StrUtils.isEmpty(user_Info_Obj
                                    .optString(FCTags.NICKNAME))) {
                                isNicknameComplete = true;
                                nickname = user_Info_Obj.optString(FCTags.NICKNAME);
                            } else {
                                isNicknameComplete = false;
                            }

                            if (user_Info_Obj.has(FCTags.SEX) && !StrUtils.isEmpty(user_Info_Obj
                                    .optString(FCTags.SEX))) {
                                isSexComplete = true;
                                sex = user_Info_Obj.optString(FCTags.SEX);
                            } else {
                                isSexComplete = false;
                            }
                            // 若昵称or性别的信息不完整，则跳转到信息补充页
                            if (!(isNicknameComplete && isSexComplete)) {
                                mParams.put("PhoneNum", mUsrPhone);
                                mParams.put("nickname", nickname);
                                mParams.put("sex", sex);
                                mParams.put(FCTags.USER_ID, user_id);
                                mParams.put(FCTags.ACCESS_TOKEN, access_token);
                                mSite.toSuppleUserInfoPage(mParams);
                                // Leaves the switch, so none of the session-saving steps below run
                                // on this path.
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached when both nickname and sex are present, or when parsing failed.
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                        // Stores the raw response and then clears the static copy, so a later
                        // callback cannot reuse this response.
                        FCLoginBiz.saveUsrInfo(mContext, FCLoginBiz.USER_INFO);
                        FCLoginBiz.USER_INFO = null;
                        // The database helper is keyed by the user id read back from the FCTagMgr
                        // store.
                        String userId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
                        DatabaseUtils.setUserId(mContext, userId);
                        //当登录完成后还原token过期的保存标示
                        FCTagMgr.SetTagValue(mContext, FCTags.IS_USER_TOKEN_EXPIRE, "false");
                        //还原账号在他处登陆的保存标示
                        FCTagMgr.SetTagValue(mContext, "logout_broadcast_is_send_broadcast", "false");
                        // Runs after the two flag resets above.
                        FCTagMgr.Save(mContext);

                        // Resets message state held in MsgUtils.
                        MsgUtils.resetValue();

                        // 刷新好友列表
                        new android.os.Handler().postDelayed(new Runnable() {
                            // Runs 2000 ms after a successful login. It branches on whether the
                            // contacts have been synced before.
                            public void run() {
                                if (!FCLoginBiz.getIsSyncContacts(mContext)) {
                                    // 表示没有同步过通讯录,调用refreshFriends
                                    Log.w("Request", "未同步的流程");
                                    // Without a previous sync, only page 1 of friends with size 20
                                    // is refreshed, and the returned list is ignored.
                                    FCFriengBiz.refreshFriends(mContext,
                                            1, 20, new Handler(),
                                            new MyRequestCallback1<BaseUserInfo>() {
                                                @Override
                                                public void callback(List<BaseUserInfo> contactsList) {

                                                }
                                            });
                                } else {
                                    Log.w("Request", "同步了的流程");
                                    // 同步上传本地通讯录,再刷新
                                    // 取出本地通讯录电话号码
                                    HashMap<String, ArrayList> contactsMap = LocalContactsUtils
                                            .getContacts
                                                    (mContext);
                                    // The local contacts map supplies two parallel lists, under
                                    // "phoneNumber" and "contactName", which are uploaded
                                    // together.
                                    ArrayList<Integer> contactIds = contactsMap.get
                                            ("phoneNumber");
                                    ArrayList<String> contactNames = contactsMap.get
                                            ("contactName");


                                    // 上传通讯录
                                    FCFriengBiz.getFriendsAndMobiles(mContext, contactIds,
                                            contactNames,
                                            new Handler(), new MyRequestCallback<BaseUserInfo,
                                                    GetContactsInfo.DataBean.ResultBean.MobilesBean>() {
                                                @Override
                                                public void callback(List<BaseUserInfo> friends1, List<GetContactsInfo.DataBean.ResultBean.MobilesBean> mobiles1) {
                                                    // The friend refresh starts only inside the upload
                                                    // callback, so it runs after getFriendsAndMobiles
                                                    // reports back. Both sets of results are ignored
                                                    // here.
                                                    FCFriengBiz.refreshFriends(mContext, 1, 20, new
                                                                    Handler(),
                                                            new MyRequestCallback1<BaseUserInfo>() {
                                                                @Override
                                                                public void callback(List<BaseUserInfo> friends) {

                                                                }
                                                            });

                                                }
                                            });

                                }
                            }
                        }, 2000);


                        // Blocked-list fetch, account save, navigation and statistics all start
                        // without waiting for the delayed contacts work.
                        FCIMBiz.getBlockedList(mContext);
                        // 保存账号信息
                        FCLoginBiz.saveAccount(mContext, mUsrPhone);

                        // mParams may still hold whatever SetData stored when it contained
                        // "keyword".
                        mSite.toAssumeCamera(mParams);

                        // Uses the static MainActivity.main instead of this page's context.
                        FCLoginBiz.initStatistics(MainActivity.main);
                        MsgRecordUtil.startQueryService(mContext, true);
                        // 更新消息总数
                        MsgRecordUtil.initMsgCount(mContext);


                        break;
                    }
                    // Codes 10001 to 10006 each show a fixed message; 10002 uses a toast instead
                    // of the tip view.
                    case 10001:
                        stopAnimation();
                        enableTheLoginBtn();
                        showErrorTipView("请输入正确的11位手机号");
                        break;

                    case 10002:
                        stopAnimation();
                        enableTheLoginBtn();
                        Toast.makeText(mContext, "手机号,密码必填", Toast.LENGTH_SHORT).show();
                        break;
                    case 10003:
                        stopAnimation();
                        enableTheLoginBtn();
                        showErrorTipView("账号或密码错误");
                        break;
                    case 10004:
                        stopAnimation();
                        enableTheLoginBtn();
                        showErrorTipView("该手机号未注册，请先注册");
                        break;
                    case 10005:
                        stopAnimation();
                        enableTheLoginBtn();
                        showErrorTipView("你的账号被禁用");
                        break;
                    case 10006:
                        stopAnimation();
                        enableTheLoginBtn();
                        // Only this code shows the server's own message text.
                        showErrorTipView(data.mMsg);
                        break;
                    // Unknown codes reset the button silently, with no message.
                    default:

                        stopAnimation();
                        enableTheLoginBtn();
                        break;
                }
            } else {
                // A null result is shown as a network error.
                stopAnimation();
                enableTheLoginBtn();
                showErrorTipView("网络错误");
            }
        }
    };

    /**
     * Inflates page_login and wires it in initView before adding it, so fields are ready before
     * SetData can run. A site that is not a LoginPageSite makes the cast throw.
     */
    public LoginPage(Context context, BaseSite site) {
        super(context, site);
        mSite = (LoginPageSite) site;
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.page_login, null);
        initView(view);
        this.addView(view);
    }

    /**
     * A phone number handed over from registration prefills the phone field and moves focus to the
     * password field. mParams is replaced only when the map contains "keyword".
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {

            // 手机号很有可能从注册页面获取
            if(params.containsKey(PHONE_NUMBER)){
                mUsrPhone = (String) params.get(PHONE_NUMBER);
                if (mEtvInputPhone != null && !StrUtils.isEmpty(mUsrPhone)) {
                    mEtvInputPhone.setText(mUsrPhone);
                }
                if (mEtvInputPassword != null) {
                    mEtvInputPassword.requestFocus();
                }
            }

            if(params.containsKey("keyword")){
                mParams = params;
            }
        }

        // 设置登录按钮的默认状态为禁用
        disableTheLoginBtn();
    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    /**
     * Registers this page as the text-change listener of both fields and as the click listener of
     * back, forgot-password and login. A saved account, if not empty, prefills the phone field.
     */
    public void initView(View view) {
        mEtvInputPhone = (FCClearEditText) view.findViewById(R.id.ev_loginpage_phone);
        mEtvInputPhone.setTextChangeListener(this);
        mEtvInputPassword = (FCClearEditText) view.findViewById(R.id.ev_loginpage_password);
        mEtvInputPassword.setTextChangeListener(this);
        mTvForgetPassword = (TextView) view.findViewById(R.id.tv_loginpage_forgetPassword);
        mTvForgetPassword.setOnClickListener(this);
        mLlTipView = view.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
        mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);

        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.login);

        // 获取保存的账号信息
        String account = FCLoginBiz.getUsrAccount(mContext);
        
        if(!StrUtils.isEmpty(account)){
            mEtvInputPhone.setText(account);
        }

        mRl_Login = (RelativeLayout) view.findViewById(R.id.rl_login);
        mRl_Login.setOnClickListener(this);
        mIvLoginLoading = (ImageView) view.findViewById(R.id.iv_login_loading);

        mTvLoginTxt = (TextView) view.findViewById(R.id.tv_login_text);
    }

    /**
     * 验证账号和密码
     */
    public void prepareForLogin(){

        // Checks run in this order: network first, then the phone, then the password. Each failure
        // shows a tip and returns before the spinner starts.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            showErrorTipView("暂无网络连接");
            return;
        }

        // 获取输入的值
        mUsrPhone =  mEtvInputPhone.getText().toString().trim();
        mUsrPwd = mEtvInputPassword.getText().toString().trim();

        if (TextUtils.isEmpty(mUsrPhone)) {
            showErrorTipView("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(mUsrPwd)) {
            showErrorTipView("请输入密码");
            return;
        }

        // 开启动画
        startAnimation();

        // 请求接口登录
        FCLoginBiz.login(mUsrPhone,mUsrPwd,mHandler,mLoginCB);

    }

    /**
     * 显示可能的错误文案
     */
    public void showErrorTipView(String msg) {

        // 当前时间加上2.5秒
        long nowTime = System.currentTimeMillis();
        // The tip hides 2500 ms after the latest call, not after the first one.
        long timeToCancel = nowTime + 2500;

        // Cancelling the previous timer stops an earlier schedule from hiding a newer message too
        // soon.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        // Both branches set the text; the only difference is making the tip visible first.
        if(mLlTipView.getVisibility() != View.VISIBLE){
            mLlTipView.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }else{
            mTvErrorMsg.setText(msg);
        }


        /**
         * 定时任务
         */
        TimerTask task = new TimerTask() {
            // TimerTask runs on the Timer's background thread, so the hide is posted to the main
            // looper.
            public void run() {
                // 切换到主线程(工作线程不能直接修改UI)
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(mLlTipView.getVisibility() != View.INVISIBLE){
                            // 隐藏
                            mLlTipView.setVisibility(View.INVISIBLE);
                            // Reads the field at run time, so it cancels whichever timer is
                            // current when the post executes.
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                });
            }
        };
        // Scheduled by absolute time, built from the Date computed above.
        mTimer.schedule(task, new Date(timeToCancel));
    }

    /**
     * 开启登录中动画
     */
    private void startAnimation() {
        // Swaps the label for a rotating spinner.
        mTvLoginTxt.setVisibility(View.GONE);
        mIvLoginLoading.setVisibility(View.VISIBLE);
        if (mIvLoginLoading != null
                && mIvLoginLoading.getVisibility() == View.VISIBLE) {
            AnimationUtils.rotateANIM(mIvLoginLoading);
        }

        if (mRl_Login != null) {
            // Only clickability is turned off, so repeated taps cannot start a second request
            // while one is running.
            mRl_Login.setClickable(false);
        }
    }

    /**
     * 结束登录动画
     */
    private void stopAnimation() {
        // Restores the label but leaves clickability alone; enableTheLoginBtn or
        // disableTheLoginBtn set that.
        if (mIvLoginLoading != null) {
            mIvLoginLoading.clearAnimation();
            mIvLoginLoading.setVisibility(View.GONE);
        }
        if (mTvLoginTxt != null) {
            mTvLoginTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启用登陆按钮
     */
    private void enableTheLoginBtn(){
        // Has no null checks, so it relies on initView having run.
        mRl_Login.setEnabled(true);
        mRl_Login.setClickable(true);
        mIvLoginLoading.setVisibility(View.GONE);
        mTvLoginTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 禁用登录按钮
     */
    private void disableTheLoginBtn(){
        // Null-checked because SetData can call it.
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
     * 跳转到忘记密码页
     */
    public void toForgetPwdPage(){
        mSite.toForgetPwdPage(null);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mContext is cast to Activity, so the page must be built with an Activity
                // context.
                View v = ((Activity) mContext).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context
                        .INPUT_METHOD_SERVICE);

                // On each ACTION_DOWN the keyboard is hidden when the focused field is an EditText
                // and the touch falls outside it. The event still goes to super, so the touch is
                // not consumed.
                if (isShouldHideInput(v, ev)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断是否要隐藏输入键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: a field at left 100, top 400, width 500, height 80 spans (100,400) to
        // (600,480). A touch at raw (300,450) returns false and keeps the keyboard; (300,500)
        // returns true. Edges count as outside, so rawX 100 returns true. A null focus or a view
        // that is not an EditText returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                mSite.onBack();
                break;

            // The tap is counted in TongJi2 and in StatService before validation, so taps that
            // fail the checks are counted too.
            case R.id.rl_login:
                // 统计登陆按钮
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成登陆次数);
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成登陆次数)), getResources().getString(R.string.登陆注册首页_注册数据_完成登陆次数));

                prepareForLogin();
                break;

            case R.id.tv_loginpage_forgetPassword:
                // 统计点击忘记密码的次数
                TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_点击忘记密码次数);
                StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_点击忘记密码次数)), getResources().getString(R.string.登陆注册首页_注册数据_点击忘记密码次数));

                toForgetPwdPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        super.onClose();

    }

    /**
     * The field's id decides which flag the ok state updates; other ids only re-evaluate the
     * button.
     */
    @Override
    public void onChange(FCClearEditText editText, boolean isOk) {
        switch (editText.getId()) {
            case R.id.ev_loginpage_phone:
                mIsAccountOk = isOk;
                break;
            case R.id.ev_loginpage_password:
                mIsPwdOk = isOk;
                break;
            default:
                break;
        }

        // The button is enabled only while both fields report ok. Nothing changes while a login
        // is in flight.
        if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if(mIsAccountOk && mIsPwdOk){
            enableTheLoginBtn();
        }else {
            // Reached only when no spinner is showing, so stopAnimation here just restores the
            // label before the button is disabled.
            stopAnimation();
            disableTheLoginBtn();
        }
    }
}
