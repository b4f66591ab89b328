/*
 * A modal dialog that tells the user their login has expired and offers to log in again or quit.
 * getInstance packs the account, logout time and type into a Bundle, which the three-argument
 * constructor unpacks. onCreate then sets the layout, builds the tip text, binds the views and
 * sizes the window, in that order, because initView displays mTip. For LOG_OUT_ON_LINE the tip
 * says when the account was signed in elsewhere, and for LOG_OUT_OFF_LINE it is a fixed message.
 * Both buttons clear the "log_out_time_stamp" tag, cancel the dialog and reset
 * TokenExpireFragment's showing flag.
 */
package cn.garmevio.login.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.login.site.LoginPageSite;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.tianutils.ShareData;

import java.util.Calendar;
import java.util.HashMap;

public class TokenExpireDialog extends Dialog implements View.OnClickListener {

    public static final String ACCOUNT = "account";
    public static final String LOGOUT_TIME = "logout_time";
    public static final String KEY_LOG_OUT_TYPE = "log_out_type";

    // app被迫下线
    public static final String LOG_OUT_OFF_LINE = "log_out_off_line";
    // im密码多点在线过期
    public static final String LOG_OUT_ON_LINE = "log_out_on_line";

    public static final int THEME_RES_ID = R.style.BaseDialogStyle;
    private String mContent_tip;
    private String mLogoutType;
    private TextView mTvTip;
    private TextView mTvQuit;
    private Button mBtnReLogin;

    private String mTip;
    private String mAccount;
    private long mLogOutTime;
    private Bundle mBundle;
    /**
     * Only the constructors that take a theme set mContext, and initData, setDialogProperty and
     * clearTag all read it, so build the dialog through getInstance.
     */
    private Context mContext;
    private int mClickCount;

    private Calendar mCurCalendar;
    private Calendar mExpireCalendar;

    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    private int mCurHour;
    private int mCurMinute;

    private int mExpireYear;
    private int mExpireMonth;
    private int mExpireDay;
    private int mExpireHour;
    private int mExpireMinute;

    /**
     * Set to EXPIRE_IN_DAY, EXPIRE_IN_YEAR or EXPIRE_NOT_YEAR for on-line logouts; for off-line
     * logouts it stays -1.
     */
    private int mExpTipType = -1;

    private int EXPIRE_IN_DAY = 1;
    private int EXPIRE_IN_YEAR = 2;
    private int EXPIRE_NOT_YEAR = 3;


    public TokenExpireDialog(Context context) {
        super(context);
    }

    public TokenExpireDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public TokenExpireDialog(Context context, int themeResId, Bundle bundle) {
        super(context, themeResId);
        mBundle = bundle;
        mContext = context;
        if (null != mBundle) {
            mAccount = mBundle.getString(ACCOUNT);
            // A bundle without a time leaves mLogOutTime at 0.
            mLogOutTime = mBundle.getLong(LOGOUT_TIME, 0L);
            mLogoutType = mBundle.getString(KEY_LOG_OUT_TYPE);
        }
    }

    protected TokenExpireDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.token_expire_tip);
        initData();
        initView();
        setDialogProperty();
    }

    private void initData() {

        if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_ON_LINE)) {

            // 登录已过期
            mContent_tip = mContext.getResources().getString(R.string.token_expire_tip);

            mCurCalendar = Calendar.getInstance();
            // The mExpire fields below read mExpireCalendar, so LOG_OUT_ON_LINE needs a positive
            // logout time, like the current time the receiver passes.
            if (this.mLogOutTime > 0) {
                mExpireCalendar = Calendar.getInstance();
                mExpireCalendar.clear();
                mExpireCalendar.setTimeInMillis(this.mLogOutTime);
            }

            mCurYear = mCurCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives months 1–12 for display; for
            // example, index 2 becomes 3.
            mCurMonth = mCurCalendar.get(Calendar.MONTH) + 1;
            mCurDay = mCurCalendar.get(Calendar.DAY_OF_MONTH);
            mCurHour = mCurCalendar.get(Calendar.HOUR_OF_DAY);
            mCurMinute = mCurCalendar.get(Calendar.MINUTE);

            mExpireYear = mExpireCalendar.get(Calendar.YEAR);
            mExpireMonth = mExpireCalendar.get(Calendar.MONTH) + 1;
            mExpireDay = mExpireCalendar.get(Calendar.DAY_OF_MONTH);
            mExpireHour = mExpireCalendar.get(Calendar.HOUR_OF_DAY);
            mExpireMinute = mExpireCalendar.get(Calendar.MINUTE);

            checkForExpireType();
        } else if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_OFF_LINE)) {
            checkForExpireType();
        }
    }

    public static TokenExpireDialog getInstance(Context context, String account, long expireTime, String log_out_type) {

        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT, account);
        bundle.putLong(LOGOUT_TIME, expireTime);
        bundle.putString(KEY_LOG_OUT_TYPE, log_out_type);

        TokenExpireDialog dialog = new TokenExpireDialog(context, R.style.Dialog_NoTitle, bundle);
        return dialog;
    }

    private void checkForExpireType() {

        if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_ON_LINE)) {
            // If now and the logout share year, month and day, only hour and minute appear; hour 9
            // and minute 7 give "9时7分", with minutes unpadded. The same year adds month and day,
            // and a different year adds the year as well.
            if (mCurYear == mExpireYear && mCurMonth == mExpireMonth && mCurDay == mExpireDay) {

                mExpTipType = EXPIRE_IN_DAY;
                // 过期日期为当天即登录时间为今天
                mTip = "你的账号于" + mExpireHour + "时" + mExpireMinute + "分在其他手机登录。";

            } else if (mCurYear == mExpireYear) {
                mExpTipType = EXPIRE_IN_YEAR;
                // 过期日期为当年非当天
                mTip = "你的账号于" + mExpireMonth + "月" + mExpireDay + "日" + mExpireHour + "时" + mExpireMinute + "分在其他手机登录。";
            } else {
                mExpTipType = EXPIRE_NOT_YEAR;
                // 过期日期非当年
                mTip = "你的账号于" + mExpireYear + "年" + mExpireMonth + "月" + mExpireDay + "日" + mExpireHour + "时" + mExpireMinute + "分在其他手机登录。";
            }
            // mContent_tip is loaded only in initData's on-line branch, so this text is appended
            // only for LOG_OUT_ON_LINE.
            mTip += mContent_tip;
        } else if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_OFF_LINE)) {
            mTip = "你的账户已登录过期，请重新登录";
        }
    }

    private void initView() {

        mTvQuit = findViewById(R.id.tv_quit);
        mTvQuit.setOnClickListener(this);

        mBtnReLogin = findViewById(R.id.btn_relogin);
        mBtnReLogin.setOnClickListener(this);

        mTvTip = findViewById(R.id.tv_token_expire_content);
        // If mLogoutType is neither known type, mTip is still null, and the TextView shows empty
        // text.
        mTvTip.setText(mTip);
    }

    public void setDialogProperty() {

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // ShareData is initialised with the context before PxToDpi_xhdpi converts the 582
            // width.
            ShareData.InitData(mContext);
            wlp.width = ShareData.PxToDpi_xhdpi(582);
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relogin:

                mClickCount++;
                clearTag();
                // The dialog is cancelled and the flag cleared, so the receiver will show a fresh
                // dialog on the next expiry broadcast.
                this.cancel();
                TokenExpireFragment.setIsShowing(false);

                HashMap<String, Object> params = new HashMap<>();
                params.put("PhoneNumber", mAccount);

                // Login restarts on MainActivity.main with the stored account passed as
                // "PhoneNumber".
                LoginPageSite.reLogin(MainActivity.main, params);
                break;
            case R.id.tv_quit:
                mClickCount++;
                clearTag();
                this.cancel();
                TokenExpireFragment.setIsShowing(false);
                if (MainActivity.main != null)
                    MainActivity.main.finish();
                break;
        }
    }

    private void clearTag() {
        // The reset tag is persisted right away with Save.
        FCTagMgr.ResetTag(mContext, "log_out_time_stamp");
        FCTagMgr.Save(mContext);
        Log.w("expire", "in TokenReceiver time is: " + System.currentTimeMillis());
    }


}
