/*
 * Runs the second registration step, which collects a password, nickname and sex after SetData has
 * supplied the phone number and invite code. Text-change and sex-selection callbacks keep the
 * finish button enabled only while both fields are non-empty and a sex is chosen. Tapping finish
 * checks the input on the device, showing any problem in a tip view that hides itself on a timer.
 * If the checks pass, it starts a spinner and calls FCLoginBiz.register with mCallBack. On code 0
 * the callback stores the session and moves to the camera; on any other result it restores the
 * button and reports the error.
 */
package cn.garmevio.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCRegisterInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.customView.FCClearEditText;
import cn.garmevio.login.customView.LoginSexFragment;
import cn.garmevio.login.site.RegisterUsrInfoPageSite;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.utils.EditTextUtils;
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

public class RegisterUsrInfoPage extends IPage implements View.OnClickListener, LoginSexFragment.OnSexSelectedListener, FCClearEditText.OnTextChangeListener, FCClearEditText.OnFocusStatusChangeListener {
	private static final String TAG = "RegisterUsrInfoPage";
	/**
	 * Matches text holding at least one upper-case and one lower-case letter in either order:
	 * "abcD1234" matches, "abcd1234" does not. It only decides whether to show the green
	 * case-sensitivity reminder.
	 */
	public static final String PASSWORD_RIGHT_PATTERN = ".*?[A-Z]+?.*?[a-z]+?.*?|.*?[a-z]+?.*?[A-Z]+?.*?";
	/**
	 * The lookaheads reject all-digit and all-letter strings: "abcd1234" passes, while "12345678"
	 * and "abcdefgh" fail.
	 */
	private static final String PASSWORD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";//字母与数字结合；8~20位
	/**
	 * Same letter-and-digit rule as PASSWORD_PATTERN but with no upper length bound, so
	 * prepareForFinish can give the mixing message apart from the length messages.
	 */
	private static final String PASSWORD_ENGLISH_WITH_NUM = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{1,}$";//字母与数字结合；至少1个

	private static final String NICK_NAME_PATTERN = "^[^0-9][\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z\\d]{0,10}$";//汉字、字母、数字；长度不超过11；首字不能是数字
	private static final String NICK_NAME_START_WITH_NUM = "^[\\d]{1,}.*$";
	/**
	 * With no quantifier this matches exactly one character from the set.
	 */
	private static final String NICK_NAME_ALL = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2Da-zA-Z\\d]$";
	private static final String FACE_NUM_PATTERN = "^[a-zA-Z]{4,12}$"; // 英文字母，4~12位

	private Context mContext;
	private RegisterUsrInfoPageSite mSite;

	private String mPhoneNum;
	private String mInviteCode;


	private FCClearEditText mEtPwd;
	private FCClearEditText mEtNickName;
	private View mRl_set_user_sex;
	private TextView mTvSex;
	private TextView mTvSexTip;

	private RelativeLayout mRl_Login; // 完成按钮
	private ImageView mIvLoginLoading;
	private TextView mTvLoginTxt;

	private String mUsrPwd;
	private String mUsrNickName;
	private ImageView mIvCancel;// 取消登录

	/**
	 * Set by onChange to whether each field is non-empty; together with mUsrSex they decide
	 * whether the finish button is enabled.
	 */
	private boolean mIsPwdFinish = false;
	private boolean mIsNicFinish = false;
	/**
	 * Written by onStatusChange whenever either field gains or loses focus.
	 */
	private boolean mIsPwdFocus = false;
	private boolean mIsNicFocus = false;

	/**
	 * Stays null until onSelected runs, and prepareForFinish stops with a tip while it is empty.
	 */
	private String mUsrSex = null;

	private Handler mHandler = new Handler();

	private View mLlTipView;
	/**
	 * Holds the most recent hide timer, so a new tip can cancel the hide still pending for the
	 * previous one.
	 */
	private Timer mTipTimer;
	private ImageView mIvErrorIcon;
	private TextView mTvErrorMsg;
	private ArrayAdapter mSexAdapter;

	//注册
	private RequestCallback<FCRegisterInfo> mCallBack = new RequestCallback<FCRegisterInfo>() {
		@Override
		public void callback(FCRegisterInfo value) {
			if (value != null) {

				switch (value.mCode) {
					case 0:
						// Only the spinner is stopped, so the button stays unclickable while the
						// page moves on to the camera.
						stopAnimation();
						FCTagMgr.SetTagValue(MainActivity.main, FCTags.IS_USER_TOKEN_EXPIRE, "false");
						FCTagMgr.SetTagValue(mContext, "logout_broadcast_is_send_broadcast", "false");
						// Save persists the two tag values set just above.
						FCTagMgr.Save(mContext);
						/*重置本地消息*/
						MsgUtils.resetValue();
						// 注册
						FCLoginBiz.saveUsrInfoAfterRegister(mContext, value);
						// The id is read from the tag store after the register result has been
						// saved, then handed to DatabaseUtils.
						String userId = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID);
						DatabaseUtils.setUserId(mContext, userId);
						FCLoginBiz.saveAccount(mContext, mPhoneNum);

						MsgRecordUtil.startQueryService(mContext, true);
						MsgRecordUtil.initMsgCount(mContext);
						FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);

						FCLoginBiz.initStatistics(MainActivity.main);

						mSite.turnToCamera(null);
						break;
					case 10001:
						stopAnimAndEnable();
						showErrorTipView("手机号码错误", false);
						break;
					case 10002:
						stopAnimAndEnable();
						showErrorTipView("密码不能为空", false);
						break;
					case 10003:
						stopAnimAndEnable();
						showErrorTipView("请输入8-20位密码", false);
						break;
					// 10004 and 10005 share the same generic message.
					case 10004:
					case 10005:
						stopAnimAndEnable();
						showErrorTipView("未知错误", false);
						break;
					case 10006:
						stopAnimAndEnable();
						Toast.makeText(mContext, "帐号格式错误", Toast.LENGTH_SHORT).show();
						break;
					case 10007:
						stopAnimAndEnable();
						showErrorTipView("用户已存在", false);
						break;
					case 10008:
						stopAnimAndEnable();
						Toast.makeText(mContext, "生成ID失败", Toast.LENGTH_SHORT).show();
						break;
					// These three codes share one toast that appends the code, e.g. the message
					// followed by 10010.
					case 10009:
					case 10010:
					case 10011:
						stopAnimAndEnable();
						Toast.makeText(mContext, "插入表错误" + value.mCode, Toast.LENGTH_SHORT).show();
						break;
					case 10012:
						stopAnimAndEnable();
						Toast.makeText(mContext, "手机号码错误", Toast.LENGTH_SHORT).show();
						break;
					case 10013:
						stopAnimAndEnable();
						Toast.makeText(mContext, " face号错误", Toast.LENGTH_SHORT).show();
						break;
					case 10100:
						stopAnimAndEnable();
						Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
						break;
					// Any unlisted code gets the same toast as 10100.
					default:
						stopAnimAndEnable();
						Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}else{
				stopAnimAndEnable();
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The site must be a RegisterUsrInfoPageSite, or the cast throws. The views are wired in
	 * initView before the inflated layout is added.
	 */
	public RegisterUsrInfoPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (RegisterUsrInfoPageSite)site;
		View view = LayoutInflater.from(mContext).inflate(R.layout.register_user_info, null);
		initView(view);
		addView(view);
	}

	@Override
	public void SetData(HashMap<String, Object> params) {
		if (params != null) {
			if (params.containsKey("PhoneNum"))
				mPhoneNum = (String)params.get("PhoneNum");
			if (params.containsKey("invite_code")) {
				mInviteCode = (String) params.get("invite_code");
			}
		}
	}

	/** 初始化 */
	public void initView(View view) {

		mEtPwd = (FCClearEditText) view.findViewById(R.id.et_login_pwd);
		// The page receives text and focus events for both fields, and its callbacks tell the
		// fields apart by view id.
		mEtPwd.setTextChangeListener(this);
		mEtPwd.setFocusStatusChangeListenr(this);

		mEtNickName = (FCClearEditText) view.findViewById(R.id.et_nickname);
		mEtNickName.setTextChangeListener(this);
		mEtNickName.setFocusStatusChangeListenr(this);
		// Caps nickname input through EditTextUtils' length filter with the value 20.
		InputFilter[] inputFilter = { EditTextUtils.getEditTextLengthInputFilter(20) };//昵称输入限制
		mEtNickName.setFilters(inputFilter);

		mRl_set_user_sex = view.findViewById(R.id.rl_set_user_sex);
		mRl_set_user_sex.setOnClickListener(this);

		mTvSex = (TextView) view.findViewById(R.id.tv_user_sex);

		mTvSexTip = (TextView) view.findViewById(R.id.tv_user_sex_tip);

		mRl_Login = (RelativeLayout) view.findViewById(R.id.bt_register_finish);
		mRl_Login.setOnClickListener(this);

		mIvLoginLoading = (ImageView) view.findViewById(R.id.iv_login_loading);
		mTvLoginTxt = (TextView) view.findViewById(R.id.tv_login_text);

		mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		mIvCancel.setOnClickListener(this);

		mLlTipView = view.findViewById(R.id.ll_error_tip_view);
		mIvErrorIcon = (ImageView) mLlTipView.findViewById(R.id.iv_tip_icon);
		mTvErrorMsg = (TextView) mLlTipView.findViewById(R.id.tv_tip_msg);
	}

	@Override
	public void onBack() {
		mSite.turnToBack(null);
	}

	/** 按钮开始旋转 */
	private void startAnimation() {
		// Swaps the label for a spinning image and makes the button unclickable, so repeated taps
		// cannot send a second register request.
		mTvLoginTxt.setVisibility(View.GONE);
		mIvLoginLoading.setVisibility(View.VISIBLE);
		if (mIvLoginLoading != null && mIvLoginLoading.getVisibility() == View.VISIBLE) {
			AnimationUtils.rotateANIM(mIvLoginLoading);
		}

		if (mRl_Login != null) {
			mRl_Login.setClickable(false);
		}
	}

	/** 按钮停止旋转 */
	private void stopAnimation() {
		// Leaves clickability off; stopAnimAndEnable pairs this with enableTheRl when the user
		// must be able to retry.
		mIvLoginLoading.clearAnimation();
		mIvLoginLoading.setVisibility(View.GONE);
		mTvLoginTxt.setVisibility(View.VISIBLE);
	}

	/** 完成按钮启用 */
	private void enableTheRl() {
		// Restores both enabled and clickable, because startAnimation only turns clickable off.
		mRl_Login.setEnabled(true);
		mRl_Login.setClickable(true);
		mIvLoginLoading.setVisibility(View.GONE);
		mTvLoginTxt.setVisibility(View.VISIBLE);
	}

	/** 完成按钮禁用 */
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

	/** 动画关闭，点击生效 */
	private void stopAnimAndEnable() {
		stopAnimation();
		enableTheRl();
	}
	/** login_tip_view对应布局的设置两个小图标 */
	public void setView(boolean flag) {
		// true gives the green clock style for notices, false the red triangle style for errors.
		if (flag) {
			mIvErrorIcon.setImageResource(R.mipmap.ic_green_clock);
			mTvErrorMsg.setTextColor(getResources().getColor(R.color.edit_tip_green));
		} else {
			mIvErrorIcon.setImageResource(R.mipmap.ic_red_triangle);
			mTvErrorMsg.setTextColor(getResources().getColor(R.color.edit_tip_red));
		}
	}
	/** 显示提示 */
	public void showErrorTipView(String str, boolean flag) {
		// The tip hides at now + 2500 ms (1500 + 1000). Each call cancels the previous Timer and
		// schedules its own hide.
		long delay = 1500;
		long period = delay + 1000;
		long firstTime = System.currentTimeMillis() + period;
		if (mTipTimer != null) {
			mTipTimer.cancel();
		}
		// The task captures this local timer, so it cancels its own Timer and not whichever one
		// mTipTimer holds later.
		final Timer timer = new Timer();
		mTipTimer = timer;

		TimerTask task = new TimerTask() {
			public void run() {
				timer.cancel();
				// TimerTask runs on the Timer's background thread, so the hide is posted to the
				// main looper before it touches the view.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (mLlTipView.getVisibility() != View.INVISIBLE) {
							mLlTipView.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		};

		// Both branches set the icon and text; only the visibility change differs.
		if (mLlTipView.getVisibility() != View.VISIBLE) {
			mLlTipView.setVisibility(View.VISIBLE);
			setView(flag);
			mTvErrorMsg.setText(str);
		} else {
			setView(flag);
			mTvErrorMsg.setText(str);
		}

		timer.schedule(task, new Date(firstTime));
	}

	/** 完成注册 结束注册 */
	public void prepareForFinish() {
		// Without a network the page shows a toast and returns before reading any input.
		if (!NetWorkUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "暂无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Trimming drops leading and trailing spaces before the length checks, so "  abc12345  "
		// is checked as 8 characters.
		mUsrPwd = mEtPwd.getText().toString().trim();
		mUsrNickName = mEtNickName.getText().toString().trim();

		// Checks run in order: sex, empty password, under 8, over 20, then letter-and-digit
		// mixing. For example "abc12" stops at the under-8 message, and "abcdefghij" stops at the
		// mixing message.
		if(TextUtils.isEmpty(mUsrSex)){
			showErrorTipView("请选择性别", false);
			return;
		}

		if (mUsrPwd.length() == 0) {
			showErrorTipView("密码必须使用英文与数字结合", false);
			return;
		} else if (mUsrPwd.length() > 0 && mUsrPwd.length() < 8) {
			showErrorTipView("密码长度不少于8位", false);
			return;
		}
		else if (!StrUtils.isEmpty(mUsrPwd) && mUsrPwd.length() > 20) {
			showErrorTipView("密码长度不多于20位字符", false);
			return;
		}else if(!StrUtils.isEmpty(mUsrPwd) && !isMatch(PASSWORD_ENGLISH_WITH_NUM,mUsrPwd) && mUsrPwd.length() >= 8){
			showErrorTipView("密码必须使用英文与数字结合", false);
			return;
		}
		else if(!isMatch(PASSWORD_PATTERN, mUsrPwd)){
			showErrorTipView("密码长度不能少于8位字符，必须英文与数字结合", false);
			return;
		}

		// The case-sensitivity notice is shown in green and registration still goes ahead.
		boolean matches = isMatch(PASSWORD_RIGHT_PATTERN, mUsrPwd);
		if (matches) {
			showErrorTipView("密码英文字母区分大小写,请牢记", true);
		}
		// The spinner starts and the statistics counters are recorded before the network request.
		startAnimation();
		TongJi2.AddCountByRes(mContext, R.integer.登陆注册首页_注册数据_完成注册次数);
		StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.登陆注册首页_注册数据_完成注册次数)), getResources().getString(R.string.登陆注册首页_注册数据_完成注册次数));


		// The result arrives in mCallBack; mHandler is passed along with it.
		FCLoginBiz.register(mPhoneNum, mUsrPwd, mUsrNickName, mUsrSex, mInviteCode, mHandler, mCallBack);
	}

	/** 判断是否符合正则表达式规则 */
	public boolean isMatch(String regEx, String str) {
		// Compiles the pattern on every call; matches() requires the whole string to match, not
		// just a substring.
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(str);
		return mat.matches();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_cancel: // 取消登录
				mSite.turnToBack(null);
				break;

			case R.id.rl_set_user_sex:
				Activity activity = (Activity) mContext;
				LoginSexFragment fragment = new LoginSexFragment();
				fragment.setOnSexSelectedListener(this);
				// The choice comes back through onSelected.
				fragment.show(activity.getFragmentManager(), "LoginSex");
				break;
			case R.id.bt_register_finish: // 完成注册
				// The keyboard is hidden after prepareForFinish returns, whether or not validation
				// passed.
				prepareForFinish();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEtNickName.getWindowToken(), 0);
				break;
		}
	}

	@Override
	public void onSelected(String sex) {
		// Stores the choice, hides the prompt, shows the chosen sex in black, then rechecks
		// whether the finish button can be enabled.
		mUsrSex = sex;
		if(mTvSexTip.getVisibility() != View.GONE){
			mTvSexTip.setVisibility(View.GONE);
		}
		mTvSex.setText(mUsrSex);
		mTvSex.setTextColor(getResources().getColor(R.color.text_color_black));

		if (mIsPwdFinish && mIsNicFinish && !StrUtils.isEmpty(mUsrSex)) {
			enableTheRl();
		} else {
			disableTheRl();
		}
	}

	@Override
	public void onChange(FCClearEditText view, boolean isNotEmpty) {
		// Updates the non-empty flag of whichever field changed.
		switch (view.getId()){
			case R.id.et_login_pwd:
				mIsPwdFinish = isNotEmpty;
				break;
			case R.id.et_nickname:
				mIsNicFinish = isNotEmpty;
				break;
		}

		// While the spinner is visible a request is in flight, so the flags are updated but the
		// button state is left alone.
		if (mIvLoginLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		if (mIsNicFinish && mIsPwdFinish && !StrUtils.isEmpty(mUsrSex)) {
			enableTheRl();
		} else {
			disableTheRl();
		}
	}

	@Override
	public void onStatusChange(FCClearEditText view, boolean hasFocus) {
		// Only records which field has focus; no other state changes here.
		switch (view.getId()){
			case R.id.et_login_pwd:
				mIsPwdFocus = hasFocus;
				break;

			case R.id.et_nickname:
				mIsNicFocus = hasFocus;
				break;
		}
	}
}
