/*
 * Shows a dialog that cannot be cancelled and tells the user their session ended, either because
 * the account signed in on another phone or because the login expired. Callers build it with
 * getInstance, which packs the account, logout time and logout type into the arguments bundle.
 * onCreate reads them back, and checkForExpireType turns them into the tip text that initView
 * later shows. A static flag is shared by all instances: it is read and written through
 * getIsShowing and setIsShowing, and each button clears it.
 */
package cn.garmevio.login.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class TokenExpireFragment extends DialogFragment implements View.OnClickListener {
    /**
     * These are the argument keys written by getInstance and read back in onCreate.
     * KEY_LOG_OUT_TYPE should hold one of the two LOG_OUT_ values; any other value leaves the tip
     * unset.
     */
    public static final String ACCOUNT = "account";
    public static final String LOGOUT_TIME = "logout_time";
    public static final String KEY_LOG_OUT_TYPE = "log_out_type";
    public static final String LOG_OUT_ON_LINE = "log_out_on_line";
    public static final String LOG_OUT_OFF_LINE = "log_out_off_line";
    private Calendar mExpireCalendar;
    private Calendar mCurCalendar;
    private int mCurYear;
    private int mCurMonth;
    private int mCurDay;
    private int mCurHour;
    private int mCurMinute;
    private String mContent_tip;
    private Button mBtnReLogin;
    private TextView mTvTip;
    private String mTip;
    private View mView;
    private TextView mTvQuit;
    /**
     * checkForExpireType sets this to one of the three EXPIRE_ codes for the online type; it stays
     * -1 for the offline type or an unknown type.
     */
    private int mExpTipType = -1;
    private int EXPIRE_IN_DAY = 1;
    private int EXPIRE_IN_YEAR = 2;
    private int EXPIRE_NOT_YEAR = 3;
    private long mLogOutTime;
    private int mExpireYear;
    private int mExpireMonth;
    private int mExpireDay;
    private int mExpireHour;
    private int mExpireMinute;
    private String mAccount;
    private int mClickCount = 0;
    private String mLogoutType;
    /**
     * Static, so one flag is shared by every instance in the process; this class only ever clears
     * it, so it becomes true only through setIsShowing.
     */
    private static boolean mIsShowing = false;


    /**
     * For the online type this splits both the current time and the logout time into year, month,
     * day, hour and minute before building the tip; the offline type needs no time fields. With no
     * arguments or an unrecognised type, neither branch runs and mTip stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAccount = bundle.getString(ACCOUNT);
            mLogOutTime = bundle.getLong(LOGOUT_TIME, 0L);
            mLogoutType = bundle.getString(KEY_LOG_OUT_TYPE);
        }
        if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_ON_LINE)) {
            mContent_tip = getActivity().getResources().getString(R.string.token_expire_tip);
            mCurCalendar = Calendar.getInstance();
            // A missing or zero logout time falls back to now.
            mExpireCalendar = mCurCalendar;
            if (mLogOutTime > 0) {
                mExpireCalendar = Calendar.getInstance();
                mExpireCalendar.clear();
                // The logout instant comes from epoch milliseconds, so the fields read below are
                // in the device's default time zone.
                mExpireCalendar.setTimeInMillis(mLogOutTime);
            }
            mCurYear = mCurCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added to get the month shown to the user;
            // for example, MONTH 0 becomes 1 for January.
            mCurMonth = mCurCalendar.get(Calendar.MONTH) + 1;
            mCurDay = mCurCalendar.get(Calendar.DAY_OF_MONTH);
            mCurHour = mCurCalendar.get(Calendar.HOUR_OF_DAY);
            mCurMinute = mCurCalendar.get(Calendar.MINUTE);

            mExpireYear = mExpireCalendar.get(Calendar.YEAR);
            mExpireMonth = mExpireCalendar.get(Calendar.MONTH) + 1;
            mExpireDay = mExpireCalendar.get(Calendar.DAY_OF_MONTH);
            mExpireHour = mExpireCalendar.get(Calendar.HOUR_OF_DAY);
            mExpireMinute = mExpireCalendar.get(Calendar.MINUTE);
            // Runs only after every current and logout field above is filled, because it compares
            // the two dates.
            checkForExpireType();
        } else if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_OFF_LINE)) {
            checkForExpireType();
        }
    }

    /**
     * Picks the shortest date that stays unambiguous: the same day shows only hour and minute, the
     * same year adds month and day, and otherwise the year is added too. For example, a logout at
     * 14:07 today gives "14时7分" with no date, while one on March 2 of an earlier year also shows
     * that year.
     */
    private void checkForExpireType() {
        if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_ON_LINE)){
            if(mCurYear == mExpireYear && mCurMonth == mExpireMonth
                    && mCurDay == mExpireDay){//在同一天
                mExpTipType = EXPIRE_IN_DAY;
                mTip="你的账号于"+mExpireHour+"时"+mExpireMinute+"分在其他手机登录。";
            }else if(mCurYear == mExpireYear){//同一年
                mExpTipType = EXPIRE_IN_YEAR;
                mTip="你的账号于"+mExpireMonth+"月"+mExpireDay+"日"+mExpireHour+"时"+mExpireMinute+"分在其他手机登录。";
            }else{//不在同一年
                mExpTipType = EXPIRE_NOT_YEAR;
                mTip="你的账号于"+mExpireYear+"年"+mExpireMonth+"月"+mExpireDay+"日"+mExpireHour+"时"+mExpireMinute+"分在其他手机登录。";
            }
            // The online tip always ends with the token_expire_tip resource loaded in onCreate;
            // the offline tip does not get this suffix.
            mTip += mContent_tip;
        } else if (!StrUtils.isEmpty(mLogoutType) && mLogoutType.equals(LOG_OUT_OFF_LINE)) {
            mTip = "你的账户已登录过期，请重新登录";
        }

    }

    /**
     * requestWindowFeature runs before setContentView because Android requires window features to
     * be requested before content is added.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);  //禁止取消
        // With the dialog not cancellable and outside touches ignored, the two buttons are the
        // only way to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(initView());

        Window window = dialog.getWindow();
        if (window != null) {  //调整dialog背景大小
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The width is a fixed design size passed through ShareData.PxToDpi_xhdpi, and the
            // height follows the content.
            wlp.width = ShareData.PxToDpi_xhdpi(582);
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        return dialog;
    }

    /**
     * Inflates the layout without a parent, routes both buttons to this fragment's onClick, and
     * shows the tip built in onCreate, so it depends on onCreate having run first.
     */
    private View initView() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.token_expire_tip, null);
        mTvQuit = (TextView) mView.findViewById(R.id.tv_quit);
        mTvQuit.setOnClickListener(this);
        mBtnReLogin = (Button) mView.findViewById(R.id.btn_relogin);
        mBtnReLogin.setOnClickListener(this);
        mTvTip = (TextView) mView.findViewById(R.id.tv_token_expire_content);
        mTvTip.setText(mTip);
        return mView;
    }

    /**
     * The values are stored as fragment arguments rather than fields, so onCreate can read them
     * through getArguments, including after the system recreates the fragment.
     */
    public static TokenExpireFragment getInstance(String account, long expireTime, String log_out_type) {
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT, account);
        bundle.putLong(LOGOUT_TIME, expireTime);
        bundle.putString(KEY_LOG_OUT_TYPE, log_out_type);
        TokenExpireFragment fragment = new TokenExpireFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("expire", "click num is: "+mClickCount);
    }

    public static boolean getIsShowing(){
        return mIsShowing;
    }
    public static void setIsShowing(boolean show){
        mIsShowing = show;
    }

    /**
     * Both buttons first clear the stored logout timestamp tag, dismiss the dialog and reset the
     * shared flag. Re-login then opens the login page with the account under PhoneNumber, while
     * quit finishes MainActivity.main.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relogin:
                mClickCount++;
                clearTag();
                dismiss();
                mIsShowing = false;
                HashMap<String ,Object>params = new HashMap<>();
                // mAccount is null when the fragment was created without arguments.
                params.put("PhoneNumber",mAccount);
                LoginPageSite.reLogin(MainActivity.main, params);
                break;
            case R.id.tv_quit:
                mClickCount++;
                clearTag();
                dismiss();
                mIsShowing = false;
                MainActivity.main.finish();
                break;
        }
    }

    /**
     * Resets the log_out_time_stamp tag and then saves; onClick calls this before dismiss().
     */
    private void clearTag() {
        FCTagMgr.ResetTag(getActivity(), "log_out_time_stamp");
        FCTagMgr.Save(getActivity());
        Log.w("expire","in TokenReceiver time is: "+System.currentTimeMillis());
    }
}
