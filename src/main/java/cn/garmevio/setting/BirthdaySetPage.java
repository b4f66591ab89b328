/*
 * Lets the user pick a birthday and switch birthday greetings on or off, reading stored values
 * from FCTagMgr tags and sending changes through SettingBiz. SetData must run before any view
 * work: it loads the stored birthday and remaining edit count, inflates the layout, then calls
 * initView to fill it. Tapping the birthday row opens a bottom popup with a WheelDatePicker, and
 * each wheel change sets time and mSetBirthday, which the save button later sends. A successful
 * save lowers the edit count, stores it and leaves through the site, while the checkbox writes the
 * greeting tag locally and posts it.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.customView.WheelDatePicker;
import cn.garmevio.setting.site.BirthdaySetPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;

import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BirthdaySetPage extends IPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	private BirthdaySetPageSite mSite;
	private RelativeLayout mRlayoutShowPop;
	private PopupWindow popupSetWindow;
	private View popupSetView;
	private TextView mTvShowBirthday, tvEditable;
	private CheckBox cbOpenWish;
	/**
	 * Stored birthday text in the "yyyy年M月d日" form, shown on open only when non-empty.
	 */
	private String mBirthday = "";
	/**
	 * Seconds since the epoch of the date last chosen on the wheel; meaningful only once
	 * mSetBirthday has been set.
	 */
	private long time;
	/**
	 * Text of the wheel's chosen date; it stays null until the wheel reports a change, which is
	 * how the save button tells whether anything was picked.
	 */
	private String mSetBirthday;
	/**
	 * Remaining edit count from the BIRTH_EDITABLE tag; it stays 0 when that tag is empty, which
	 * blocks saving.
	 */
	private int isEditable;
	/**
	 * Created on the constructing thread and handed to every SettingBiz request on this page.
	 */
	private Handler mHandler = new Handler();

	public BirthdaySetPage(Context context, BaseSite site) {
		super(context, site);
		this.mContext = context;
		this.mSite = (BirthdaySetPageSite) site;

	}

	/**
	 * Fills views from fields that SetData sets just before, so it must not run earlier.
	 */
	private void initView(View view) {
		if (view != null) {
			view.findViewById(R.id.btn_back).setOnClickListener(this);
			view.findViewById(R.id.tv_saveBirthday).setOnClickListener(this);
			mRlayoutShowPop = (RelativeLayout) view.findViewById(R.id.rl_showBirthdaySet);
			mRlayoutShowPop.setOnClickListener(this);
			mTvShowBirthday = (TextView) view.findViewById(R.id.tv_showBirthday);
			if (!TextUtils.isEmpty(mBirthday))
				mTvShowBirthday.setText(mBirthday);
			tvEditable = (TextView) view.findViewById(R.id.tv_editable);
			tvEditable.setText("生日信息还可修改" + isEditable + "次");
			if (isEditable == 0) {
				tvEditable.setText("生日信息不可修改");
			}
			cbOpenWish = (CheckBox) view.findViewById(R.id.cb_isOpenBirthdayWish);
			cbOpenWish.setOnCheckedChangeListener(this);
			//处理CheckBox的显示状态
			String is_open_wish = FCTagMgr.GetTagValue(mContext, FCTags.BIRTH_BLESS);
			if (!TextUtils.isEmpty(is_open_wish)) {
				if (is_open_wish.equals("1")) {
					cbOpenWish.setChecked(true);
				} else {
					cbOpenWish.setChecked(false);
				}
			} else {
				cbOpenWish.setChecked(true);
			}
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params) {
		mBirthday = FCTagMgr.GetTagValue(mContext, FCTags.BIRTHDAY);
		String birthday_editable = FCTagMgr.GetTagValue(mContext, FCTags.BIRTH_EDITABLE);
		if (!TextUtils.isEmpty(birthday_editable))
			isEditable = Integer.parseInt(birthday_editable);
		View view = LayoutInflater.from(mContext).inflate(R.layout.page_birthdayset_layout, null);
		this.addView(view);
		initView(view);
	}

	@Override
	public void onBack() {
		this.mSite.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.mSite.onBack();
				break;
			case R.id.tv_saveBirthday:
				// Saving needs edits left; with edits left but no wheel change yet, the page just
				// goes back without a request.
				if (isEditable > 0) {
					if (!TextUtils.isEmpty(mSetBirthday)) {
						setBirthday(time);
					} else {
						this.mSite.onBack();
					}
				} else {
					Toast.makeText(mContext, "已达到修改次数最大值", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rl_showBirthdaySet:
				showBirthdaySet();
				break;
		}

	}

	/**
	 * 初始化并显示生日设置弹出窗
	 */
	private void showBirthdaySet() {
		// The popup view and window are built on the first tap and reused on later taps.
		if (popupSetView == null)
			popupSetView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_birthdayset_layout, null);
		if (popupSetWindow == null) {
			popupSetWindow = new PopupWindow(popupSetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupSetWindow.setFocusable(true);
			popupSetWindow.setTouchable(true);
			popupSetWindow.setAnimationStyle(R.style.popup_invit_anim);
			popupSetWindow.setOutsideTouchable(true);
			// A background drawable is set together with outside-touchable so that taps outside
			// the popup can close it.
			popupSetWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		// Dims the activity window to half opacity while the popup shows; mContext must be an
		// Activity or this cast throws ClassCastException.
		WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
		params.alpha = 0.5f;
		((Activity) mContext).getWindow().setAttributes(params);
		popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);

		popupSetWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						popupSetWindow.dismiss();
						WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
						param.alpha = 1f;
						((Activity) mContext).getWindow().setAttributes(param);
						return true;
				}
				return false;
			}
		});
		// Restores full opacity on any dismiss path, not only the outside touch handled above.
		popupSetWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
				param.alpha = 1f;
				((Activity) mContext).getWindow().setAttributes(param);
			}
		});

		WheelDatePicker wheelDatePicker = (WheelDatePicker) popupSetView.findViewById(R.id.wpicker_birthday);
		//把时间转换成年 月 日
		long stringToDate = getStringToDate(FCTagMgr.GetTagValue(mContext, FCTags.BIRTHDAY));
		Date d = new Date(stringToDate);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy");
		String year = new SimpleDateFormat("yyyy").format(d);
		String month = new SimpleDateFormat("MM").format(d);
		String day = new SimpleDateFormat("dd").format(d);
		int intYear = 2000, intMonth = 1, intDay = 1;
		if (!TextUtils.isEmpty(year)) {
			intYear = Integer.parseInt(year);
		}
		if (!TextUtils.isEmpty(month)) {
			intMonth = Integer.parseInt(month);
		}
		if (!TextUtils.isEmpty(day)) {
			intDay = Integer.parseInt(day);
		}
		wheelDatePicker.InitDate(intYear, intMonth, intDay);
		wheelDatePicker.SetOnFocusChangeListener(new WheelDatePicker.OnFocusChangeListener() {
			@Override
			public void onChange(int year, int month, int day) {
				// clear() zeroes the time fields, so time is local midnight of the chosen day; the
				// wheel month is 1-based and Calendar's is 0-based. For 1990/3/5, MONTH becomes 2
				// and mSetBirthday becomes "1990年3月5日", matching the parse pattern used elsewhere.
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				time = calendar.getTime().getTime() / 1000;
				mSetBirthday = year + "年" + month + "月" + day + "日";
				mTvShowBirthday.setText(mSetBirthday);
			}
		});

		if (!popupSetWindow.isShowing()) {
			popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Parses "yyyy年M月d日" text to milliseconds at local midnight; on ParseException it returns the
	 * current time, because date starts as now.
	 */
	public static long getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Same pattern as getStringToDate but returns seconds as a string, or null when parsing fails;
	 * for example 1500 ms becomes "1".
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			// 毫秒转换为秒
			re_time = String.valueOf(l / 1000L);
		} catch (ParseException e) {
			// 解析失败时返回null
		}
		return re_time;
	}

	/**
	 * On status code 0 the count drops, for example from 2 to 1, the tag is saved as "1", the
	 * label and toast show the new count, and the page closes. A null reply does nothing.
	 */
	public void setBirthday(Long birthday) {
		SettingBiz.setBirthday(mContext, birthday, mHandler, new RequestCallback<BaseEntityInfo>() {
			@Override
			public void callback(BaseEntityInfo info) {
				if (info != null) {
					if (info.getData().getStatus().getCode() == 0) {
						isEditable--;
						FCTagMgr.SetTagValue(mContext, FCTags.BIRTH_EDITABLE, String.valueOf(isEditable));
						FCTagMgr.Save(mContext);
						tvEditable.setText("生日信息还可修改" + isEditable + "次");
						Toast.makeText(mContext, "修改成功，还可修改" + isEditable + "次", Toast.LENGTH_LONG).show();
						mSite.onBack();
					} else {
						Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * The local tag is saved before the server answers and is not reverted if the request fails.
	 * Statistics are counted only when switching on.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The event id passed to StatService is the integer resource value turned into a string,
		// and its label comes from the string resource of the same name.
		if (isChecked) {
			StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_生日祝福开关)), getResources().getString(R.string.设置_生日祝福开关));
			TongJi2.AddCountByRes(mContext, R.integer.设置_生日祝福开关);
			FCTagMgr.SetTagValue(mContext, FCTags.BIRTH_BLESS, "1");
			FCTagMgr.Save(mContext);
			HashMap<String, Integer> paramsPost = new HashMap<>();
			paramsPost.put(FCTags.BIRTH_BLESS, 1);
			SettingBiz.saveCommonSetting(mContext, paramsPost, mHandler, new RequestCallback<BaseEntityInfo>() {
				@Override
				public void callback(BaseEntityInfo info) {
					if (info != null) {
						switch (info.getData().getStatus().getCode()) {
							case 0:
								// Success only saves the tags again; the value was already written
								// before the request.
								FCTagMgr.Save(mContext);
								break;
						}
					}
				}
			});
		} else {
			FCTagMgr.SetTagValue(mContext, FCTags.BIRTH_BLESS, "0");
			FCTagMgr.Save(mContext);
			HashMap<String, Integer> paramsPost = new HashMap<>();
			paramsPost.put(FCTags.BIRTH_BLESS, 0);
			SettingBiz.saveCommonSetting(mContext, paramsPost, mHandler, new RequestCallback<BaseEntityInfo>() {
				@Override
				public void callback(BaseEntityInfo info) {
					if (info != null) {
						switch (info.getData().getStatus().getCode()) {
							case 0:
								FCTagMgr.Save(mContext);
								break;
						}
					}
				}
			});
		}
	}
}
