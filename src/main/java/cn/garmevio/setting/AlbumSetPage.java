/*
 * Drives the album lock settings screen: a checkbox turns the lock on or off, a section with
 * password change, protection time and reset shows only while the lock is on, and a bottom popup
 * leads to a dialog that restores the album with its password. Lock state lives in the FCTagMgr
 * tags ALBUM_LOCK, ALBUM_CODE and ALBUM_CODE_TIME, which initView reads and the server callbacks
 * rewrite. Turning the lock on or off is handed to other pages through the site, and the verify
 * page's answer comes back through onPageResult. Server calls go through SettingBiz with mHandler,
 * and their callbacks update tags and views.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AlbumSetPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class AlbumSetPage extends IPage implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private CheckBox mCbIsOpenAlbum;
	private LinearLayout mLlayoutAlbumSet;
	private AlbumSetPageSite mSite;
	private int isAlbumLockCode = 0;// 是否开启相册选项 0:关闭 1:开启
	private Context mContext;
	/**
	 * Created with no looper argument, so it posts to the constructing thread; it is passed to
	 * SettingBiz and also used for the delayed dialog steps.
	 */
	private Handler mHandler = new Handler();
	private TextView mTvLimitTime;//密码保护时间
	private View mPopupView;//重置相册密码的弹窗
	private PopupWindow mPopupWindow;//重置相册密码的弹窗
	private View mLLayoutRestoreAlbum;//还原相册对话框中的布局
	private EditText mEVInputPW;//输入相册密码
	private BaseDialog mDialog;

	public AlbumSetPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumSetPageSite) site;
		// The view is wired by initView before addView attaches it to this page.
		View view = View.inflate(mContext, R.layout.page_set_albumcode_layout, null);
		initView(view);
		addView(view);
	}

	private void initView(View view) {
		if (view != null) {
			view.findViewById(R.id.btn_back).setOnClickListener(this);
			mCbIsOpenAlbum = (CheckBox) view.findViewById(R.id.cb_isOpenBirthdayWish);
			// The listener is attached before the setChecked calls below, so when those calls
			// change the state, onCheckedChanged runs; with ALBUM_LOCK set to "1" that is what
			// reveals mLlayoutAlbumSet on entry.
			mCbIsOpenAlbum.setOnCheckedChangeListener(this);

			mLlayoutAlbumSet = (LinearLayout) view.findViewById(R.id.ll_setAlbum);
			// Hidden by default; only onCheckedChanged or rechecking after a cancelled verify
			// makes it visible.
			mLlayoutAlbumSet.setVisibility(View.GONE);
			view.findViewById(R.id.rl_toAlbumPassword).setOnClickListener(this);
			view.findViewById(R.id.rl_toAlbumPasswordLimit).setOnClickListener(this);
			mTvLimitTime = (TextView) view.findViewById(R.id.tv_shoeTimeLimit);
			String album_time_limit  = FCTagMgr.GetTagValue(mContext,FCTags.ALBUM_CODE_TIME);
			// An empty tag is seeded with "default", so later reads find one of the known values.
			if(TextUtils.isEmpty(album_time_limit)){
				FCTagMgr.SetTagValue(mContext,FCTags.ALBUM_CODE_TIME,"default");
				mTvLimitTime.setText("这是默认设置/每次进入故事");
			}else{
				// Each known tag value maps to a label; any other value leaves the text the layout
				// already had.
				if(album_time_limit.equals("default")){
					mTvLimitTime.setText("这是默认设置/每次进入故事");
				}else if(album_time_limit.equals("10min")){
					mTvLimitTime.setText("10分钟");
				}else if(album_time_limit.equals("30min")){
					mTvLimitTime.setText("30分钟");
				}else if(album_time_limit.equals("60min")){
					mTvLimitTime.setText("60分钟");
				}else if(album_time_limit.equals("every")){
					mTvLimitTime.setText("每次启动APP");
				}
			}
			view.findViewById(R.id.rl_toReduction).setOnClickListener(this);

			String isAlbumLock = FCTagMgr.GetTagValue(getContext(), FCTags.ALBUM_LOCK);
			FCTagMgr.GetTagValue(getContext(), FCTags.ALBUM_CODE);
			// Any non-empty value other than "0" counts as locked.
			if (!TextUtils.isEmpty(isAlbumLock) && !isAlbumLock.equals("0")) {
				mCbIsOpenAlbum.setChecked(true);
			} else {
				mCbIsOpenAlbum.setChecked(false);
			}
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params) {

	}

	@Override
	public void onBack() {
		mSite.onBack();
	}

	@Override
	public void onPageResult(int siteID, HashMap<String, Object> params) {
		switch (siteID) {
		// Handles results carrying Is_passed, as the verify page sends them.
		case 86: {
			if (params != null && params.containsKey("Is_passed")) {
				boolean is_passed = (Boolean)params.get("Is_passed");
				// A passed check switches the lock off: hide the section and post album_lock 0 to
				// the server; the local tags are reset only when the server answers with status
				// code 0.
				if (is_passed) {
					isAlbumLockCode = 0;
					mLlayoutAlbumSet.setVisibility(View.GONE);
					HashMap<String, Integer> paramsPost = new HashMap<String, Integer>();
					paramsPost.put("album_lock", isAlbumLockCode);
					SettingBiz.saveCommonSetting(mContext, paramsPost, mHandler, new RequestCallback<BaseEntityInfo>() {
						@Override
						public void callback(BaseEntityInfo info) {
							if (info != null) {
								switch (info.getData().getStatus().getCode()) {
									case 0:// 保存成功，记录本地标记
										FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_LOCK, "0");
										FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE, "0");
										FCTagMgr.Save(mContext);
									break;

									default:
									break;
								}
							}
						}
					});
				}
			} else {//点击返回时的处理
				// No Is_passed means the user left the verify page, so the box is rechecked;
				// ALBUM_LOCK is still set, so onCheckedChanged runs again and shows the section.
				// The return skips super.onPageResult for this case.
				mCbIsOpenAlbum.setChecked(true);
				return;
			}
		}
			break;
	}
	super.onPageResult(siteID, params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String album_lock = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_LOCK);
		FCTagMgr.GetTagValue(getContext(), FCTags.ALBUM_CODE);
		// Checking with no lock stored sends the user to create a password (album_pw_type
		// "create"); with a lock already stored it only reveals the section.
		if (isChecked) {
			isAlbumLockCode = 1;
			if (TextUtils.isEmpty(album_lock) || album_lock.equals("0")) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("album_pw_type", "create");
				mSite.toAlbumCreatePWPageSite(mContext, params);
			} else {
				mLlayoutAlbumSet.setVisibility(View.VISIBLE);
			}
		} else {
			// Unchecking asks for the password only when ALBUM_LOCK is exactly "1"; the actual
			// unlock happens when the verify result reaches onPageResult.
			if (!TextUtils.isEmpty(album_lock) && album_lock.equals("1")) {
				mSite.toAlbumSetVerifyPage(mContext);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				mSite.onBack();
				break;
			case R.id.rl_toAlbumPassword:
				mSite.toAlbumOldPasswordPage(mContext);
				break;
			case R.id.rl_toAlbumPasswordLimit:
				mSite.toAlbumPasswordLimiPage(mContext);
				break;
			case R.id.rl_toReduction:
				showAlbumPasswordReset();
				break;
			default:
				break;
		}
	}

	/*
	* 弹出重置相册密码
	*/
	private void showAlbumPasswordReset() {
		// The popup view and window are built on the first call and reused on later ones.
		if (mPopupView == null) {
			mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_layout_reset_album_password, null);
		}
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.popup_invit_anim);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		// The activity window is dimmed to alpha 0.7 while the popup is up; the dismiss listener
		// below sets it back to 1.0.
		WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
		params.alpha = 0.7f;
		((Activity) mContext).getWindow().setAttributes(params);
		mPopupWindow.showAtLocation(mPopupView, Gravity.BOTTOM, 0, 0);
		// A touch outside the popup dismisses it and consumes the event.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						mPopupWindow.dismiss();
						result = true;
						break;
				}
			return result;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
				param.alpha = 1.0f;
				((Activity) mContext).getWindow().setAttributes(param);
			}
		});
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mPopupView, Gravity.BOTTOM, 0, 0);
		}
		// Listeners are attached again on each call, replacing the earlier ones on the same reused
		// views.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_resetAlbumPassword:
						mPopupWindow.dismiss();
						showRestoreAlbumDialog();
					break;
					case R.id.tv_cancelClean:
						mPopupWindow.dismiss();
					break;
				}
			}
		};
		mPopupView.findViewById(R.id.tv_resetAlbumPassword).setOnClickListener(onClickListener);
		mPopupView.findViewById(R.id.tv_cancelClean).setOnClickListener(onClickListener);
	}

	//还原相册对话框
	private void showRestoreAlbumDialog() {
		// A new dialog is built on each call and replaces mDialog, which reStoreAlbum later
		// closes.
		mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_layout_ablum_reset);
		mDialog.show();
		// Not cancelable, so only the buttons in the layout close it.
		mDialog.setCancelable(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mLLayoutRestoreAlbum = mDialog.findViewById(R.id.llayout_reStoreAlbum);
		mEVInputPW = (EditText) mDialog.findViewById(R.id.ev_passwordInput);
		View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_resetAlbumPasswprd://重置相册密码
						String password = mEVInputPW.getText().toString();
						// An empty entry is ignored and the dialog stays open.
						if (password != null && password.length() > 0) {
							reStoreAlbum(password);
						}
						break;
					case R.id.tv_cancel:
						mDialog.dismiss();
						mDialog.cancel();
						break;
					case R.id.iv_useRemind:
						mSite.toForgetPwdPage(mContext, null);
						mDialog.dismiss();
						mDialog.cancel();
						break;
				}
				// Runs after every branch, so the keyboard is hidden on reset, cancel and
				// forgot-password taps alike.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);//隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		mDialog.findViewById(R.id.btn_resetAlbumPasswprd).setOnClickListener(dialogOnClickListener);
		mDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
		mDialog.findViewById(R.id.iv_useRemind).setOnClickListener(dialogOnClickListener);
	}

	/**
	* 还原相册
	*
	*@param password
	*相册密码
	*
	*/
	public void reStoreAlbum(String password) {
		// Sends the password to the server; the callback acts only when it gets a non-null
		// response.
		SettingBiz.reStoreAlbum(mContext, password, mHandler, new RequestCallback<BaseEntityInfo>() {
			@Override
			public void callback(BaseEntityInfo info) {
				if (info != null) {
					switch (info.getData().getStatus().getCode()) {
						case 0: {
							StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_相册_还原相册)), getResources().getString(R.string.设置_相册_还原相册));
							TongJi2.AddCountByRes(mContext, R.integer.设置_相册_还原相册);
							// On success the local album data is cleared and all three tags go
							// back to their unlocked values before being saved.
							DatabaseUtils.clearLocalAlbum(mContext);
							FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_LOCK, "0");
							FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE, "0");
							FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "default");
							FCTagMgr.Save(mContext);
							mDialog.dismiss();
							mDialog.cancel();
							// The success dialog is shown 200 ms later, after the restore dialog
							// has been dismissed.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showSuccesDialog();
								}
							}, 200);
							mLLayoutRestoreAlbum.setVisibility(View.GONE);
							mLlayoutAlbumSet.setVisibility(View.GONE);
							// Because ALBUM_LOCK is now "0", the unchecked branch of
							// onCheckedChanged does not open the verify page.
							mCbIsOpenAlbum.setChecked(false);
						}
							break;
						// Status 10001 and 10002 only show a toast and leave the dialog open for
						// another try.
						case 10001:
							Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
							break;
						case 10002:
							Toast.makeText(mContext, "还原故事失败 ", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}
			}
		}
		);
	}

	/*
	* 还原成功的对话框
	*/
	private void showSuccesDialog() {
		final BaseDialog succesDialog = new BaseDialog(mContext, R.style.no_windowBgDialog_style, R.layout.dialog_album_confirm_pw_succes_layout);
		succesDialog.show();
		succesDialog.setCancelable(false);
		succesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// The success dialog closes itself after 2000 ms unless the back icon already closed it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (succesDialog.isShowing()) {
					succesDialog.dismiss();
					succesDialog.cancel();
				}
			}
		}, 2000);
		View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_back:
						succesDialog.dismiss();
						succesDialog.cancel();
						break;
				}
			}
		};
		succesDialog.findViewById(R.id.iv_back).setOnClickListener(dialogOnClickListener);
	}
}
