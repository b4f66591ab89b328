/*
 * Lets a signed-in user change their password. Each of the three EditTexts has a TextWatcher that
 * sets a per-field flag, and isSaveActionEnable turns the save button on only when all three
 * fields are non-empty. Tapping save runs prepareForResetPwd, which trims and validates the fields
 * into mCurPwd and mNew1Pwd. resetPwd then sends those values to FCLoginBiz, together with the
 * user id and access token that initData read. mCallBack turns the reply code into a tip or, on
 * success, logs out and shows a DeleteTipFragment, and showErrorTipView serves both the local
 * checks and the server replies.
 */
package cn.garmevio.setting;

import android.app.Activity;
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

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.customView.DeleteTipFragment;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.site.SettingPwdPageSite;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码 界面
 */

public class SettingPwdPage extends IPage implements View.OnClickListener {
    private Context mContext;
    private SettingPwdPageSite mSite;

    private View mLlTipView;
    private ImageView mIvBack, mIvQuestion, mIvErrorIcon;
    private TextView mTvTitle, mTvSaveModify, mTvErrorTip;

    private EditText mEtCurPwd, mEtNew1Pwd, mEtNew2Pwd;
    private String mCurPwd, mNew1Pwd, mNew2Pwd;
    /**
     * Each flag is true while its field holds at least one character, spaces included, because the
     * watchers test raw length and trimming happens only later in prepareForResetPwd.
     */
    private boolean mIsCurEnable = false, mIsNew1Enable = false, mIsNew2Enable = false;
    /**
     * Holds the Timer of the tip now showing, so the next showErrorTipView call can cancel it
     * before its hide runs.
     */
    private Timer mTipTimer;

    /**
     * The two lookaheads reject strings made only of digits or only of letters, and the body
     * allows 8 to 20 ASCII letters or digits: "abc12345" matches, while "12345678", "abcdefgh" and
     * anything containing a symbol or space do not.
     */
    private static final String PASSWROD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";//8-20位数字和字母组成

    public SettingPwdPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (SettingPwdPageSite) site;
        // The layout is inflated without a parent and attached with addView only after the views
        // are bound and the stored credentials are read.
        View root = LayoutInflater.from(mContext).inflate(R.layout.page_modify_password, null);
        initView(root);
        initData();
        addView(root);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {
        mSite.onBack(null);
    }

    public void initView(View root) {
        mTvTitle = (TextView) root.findViewById(R.id.tv_modify_title);
        mTvTitle.setText("修改密码");

        mIvBack = (ImageView) root.findViewById(R.id.iv_modify_back);
        mIvBack.setOnClickListener(this);

        mEtCurPwd = (EditText) root.findViewById(R.id.et_current_pwd);
        mEtNew1Pwd = (EditText) root.findViewById(R.id.et_new1_pwd);
        mEtNew2Pwd = (EditText) root.findViewById(R.id.et_new2_pwd);

        mTvSaveModify = (TextView) root.findViewById(R.id.tv_modify_save);
        mTvSaveModify.setOnClickListener(this);

        mIvQuestion = (ImageView) root.findViewById(R.id.iv_question);
        mIvQuestion.setOnClickListener(this);

        mLlTipView = root.findViewById(R.id.ll_error_tip_view);
        mIvErrorIcon = (ImageView) root.findViewById(R.id.iv_tip_icon);
        mTvErrorTip = (TextView) mLlTipView.findViewById(R.id.tv_modify_error_tip);

        // All three watchers work the same way: only afterTextChanged does anything, updating its
        // own flag and then re-evaluating the button, so every edit, including deleting the last
        // character, refreshes the button state.
        mEtCurPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsCurEnable = s.length() > 0;
                isSaveActionEnable();

            }
        });

        mEtNew1Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsNew1Enable = s.length() > 0;
                isSaveActionEnable();
            }
        });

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

    }

    /**
     * Returns nothing despite its name; it sets enabled, clickable and text color together so the
     * save button both looks and acts disabled until every flag is true.
     */
    private void isSaveActionEnable() {
        if (mIsCurEnable && mIsNew1Enable && mIsNew2Enable) {

            mTvSaveModify.setEnabled(true);
            mTvSaveModify.setClickable(true);
            mTvSaveModify.setTextColor(getResources().getColor(R.color.modify_nickname_save_enable));
        } else {
            mTvSaveModify.setEnabled(false);
            mTvSaveModify.setClickable(false);
            mTvSaveModify.setTextColor(getResources().getColor(R.color.modify_nickname_save_disable));
        }

    }

    @Override
    public void onClose() {
        // Dismisses the soft keyboard using the last field's window token before the page closes,
        // and skips this when that field is missing or not visible.
        if (mEtNew2Pwd != null && mEtNew2Pwd.getVisibility() == View.VISIBLE) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtNew2Pwd.getWindowToken(), 0);
        }
        super.onClose();
    }

    private String mUser_id, mAccess_token;

    /**
     * Both values are read once at construction, and resetPwd sends these cached copies, so a
     * change to the stored tags while the page is open is not picked up.
     */
    public void initData() {
        mUser_id = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
        mAccess_token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty fields give a
     * toast; length over 20, differing new entries and reuse of the current password show the tip;
     * only then is the pattern tried. Example: current "abc12345" with new "abc12345" twice passes
     * the first three checks and stops at the reuse check. Returns true only when every check
     * passes, leaving the trimmed values in the fields for resetPwd.
     */
    public boolean prepareForResetPwd() {

        mCurPwd = mEtCurPwd.getText().toString().trim();
        mNew1Pwd = mEtNew1Pwd.getText().toString().trim();
        mNew2Pwd = mEtNew2Pwd.getText().toString().trim();
        boolean isPrepare = false;

        if (StrUtils.isEmpty(mCurPwd) || StrUtils.isEmpty(mNew1Pwd) || StrUtils.isEmpty(mNew2Pwd)) {
            ToastUtils.showToast(mContext, "密码必须英文数字结合，不少于8位");
        } else if (mNew1Pwd.length() > 20 || mNew2Pwd.length() > 20) {
            showErrorTipView("密码最多20位", false);
        } else if (!mNew1Pwd.equals(mNew2Pwd)) {
            showErrorTipView("新密码输入不一致", false);
        } else if (mCurPwd.equals(mNew1Pwd)) {
            showErrorTipView("新密码与当前密码一致", false);
        } else {
            if (isMatch(PASSWROD_PATTERN, mNew1Pwd)) {
                isPrepare = true;
            } else {
                ToastUtils.showToast(mContext, "密码长度不能少于8位字符，必须英文与数字结合");
            }
        }
        return isPrepare;
    }

    /**
     * 显示错误提示框
     */
    public void showErrorTipView(String msg, boolean isGreenIcon) {
        // An absolute time is computed because schedule is given a Date rather than a delay.
        final long delayMillis = System.currentTimeMillis() + 2500;
        // Each call cancels the previous Timer, so a newer tip gets its full 2500 ms.
        if (mTipTimer != null) {
            mTipTimer.cancel();
        }
        final Timer orderTimer = new Timer();
        mTipTimer = orderTimer;
        // Both branches set the same icon and text; the first also makes the tip visible, so a tip
        // already on screen is simply updated in place.
        if (mLlTipView.getVisibility() != View.VISIBLE) {
            mLlTipView.setVisibility(View.VISIBLE);
            if (isGreenIcon) {
                mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
            } else {
                mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
            }
            mTvErrorTip.setText(msg);
        } else {
            if (isGreenIcon) {
                mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
            } else {
                mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
            }
            mTvErrorTip.setText(msg);
        }
        orderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread: cancelling here ends that timer
                // after its single run, and the hide is posted to the main looper because views
                // must be changed on the UI thread.
                orderTimer.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (mLlTipView.getVisibility() != View.INVISIBLE) {
                            mLlTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            // 设定指定的时间time,此处为2500毫秒后
        }, new Date(delayMillis));
    }

    /**
     * 修改密码
     */
    public void resetPwd() {
        // Depends on prepareForResetPwd having filled mCurPwd and mNew1Pwd; the values sent are
        // whatever the last preparation left in those fields.
        FCLoginBiz.resetUsrPWD(mContext, mUser_id, mAccess_token, mCurPwd, mNew1Pwd, mHandler, mCallBack);
    }


    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * page; it is handed to FCLoginBiz along with mCallBack.
     */
    private Handler mHandler = new Handler();
    private RequestCallback<FCBaseRespInfo> mCallBack = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo result) {
            // A null result is reported as a network problem; codes 10002 to 10004 share one
            // message, and any other unlisted code gets the generic failure tip.
            if (result != null) {
                switch (result.mCode) {
                    case 0:
                        // On success the account value goes to the dialog, the user is logged out
                        // and the dialog is then shown; the cast means mContext must be an
                        // Activity or a ClassCastException is thrown.
                        HashMap<String, Object> map = new HashMap<>();
                        String phone = FCTagMgr.GetTagValue(mContext, FCTags.ACCOUNT);
                        // Copying with new String throws NullPointerException if no account value
                        // is stored.
                        String key_phone = new String(phone);
                        map.put("key_phone_number", key_phone);
                        DeleteTipFragment fragment = DeleteTipFragment.newInstance(DeleteTipFragment.FRAGMENT_TYPE_MODIFY_PWD, map);
                        LogManagerUtil.logOut(mContext);
                        fragment.show(((Activity) (mContext)).getFragmentManager(), "modify_pwd");
                        break;
                    case 10001:
                        showErrorTipView("用户ID不能为空", false);
                        break;
                    case 10002:
                    case 10003:
                    case 10004:
                        showErrorTipView("密码不能与旧密码相同", false);
                        break;
                    case 10005:
                        showErrorTipView("新的密码格式错误", false);
                        break;
                    case 10006:
                        showErrorTipView("该手机号还未注册", false);
                        break;
                    case 10007:
                        showErrorTipView("旧密码错误", false);
                        break;
                    case 10011:
                        showErrorTipView("请先绑定手机号码", false);
                        break;
                    default:
                        showErrorTipView("操作失败", false);
                        break;
                }
            } else {
                showErrorTipView("网络异常", false);
            }
        }
    };


    /**
     * 验证输入的密码
     */
    public boolean isMatch(String pattern, String str) {
        // The pattern is compiled on every call, and matches() requires the whole string to match,
        // not just part of it.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_back:
                mSite.onBack(null);
                break;
            case R.id.tv_modify_save:
                if (prepareForResetPwd()) {
                    // 密码中大小写字母混合时提醒区分大小写
                    if (isMatch(".*?[A-Z]+?.*?[a-z]+?.*?|.*?[a-z]+?.*?[A-Z]+?.*?", mNew1Pwd)) {
                        showErrorTipView("密码英文字母区分大小写,请牢记", true);
                    }
                    // 提交申请，修改密码
                    resetPwd();
                }
                break;
            case R.id.iv_question:
                // 跳到 忘记密码 页面
                mSite.toForgetPwdPage(null);
                break;
        }
    }
}
