/*
 * Places two wheel pickers side by side, each half the screen width, for choosing an hour (0–23)
 * and a minute (0–59). Items are labelled with a number plus a one-character unit suffix. Each
 * picker's select callback strips that suffix, stores the number in its own field and reports the
 * latest hour and minute together. initData must be called after construction to fill the pickers
 * and choose the starting values. Set the listener before that call to receive the initial
 * callback it makes.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.garmevio.setting.customView.PickerCtrlView;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.Calendar;

public class WheelHourMinPicker extends LinearLayout {
	private ArrayList<String> mHourList;
	private ArrayList<String> mMinuteList;
	private PickerCtrlView mHourPicker, mMinutePicker;

	private int mCurHour;//当前时间小时
	private int mCurMinute;//当前时间分钟

	/**
	 * Last chosen values; both are reported together whenever either picker changes.
	 */
	private int mCurSelHour;
	private int mCurSelMinute;

	private OnHourMinuteSelectListener mListener;

	public WheelHourMinPicker(Context context) {
		this(context, null);
	}

	public WheelHourMinPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelHourMinPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		int width = ShareData.m_screenWidth / 2;
		//初始化小时选择器
		mHourPicker = new PickerCtrlView(getContext());
		mHourPicker.setGrivity(Gravity.CENTER);
		mHourPicker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		mHourPicker.setOnSelectListener(new PickerCtrlView.OnSelectListener() {
			@Override
			public void onSelected(int select, String text) {
				//去掉末尾的"时"
				text = text.substring(0, text.length() - 1);
				// Dropping the last character turns a label such as "7时" into "7", which parses to
				// 7.
				mCurSelHour = Integer.parseInt(text);
				if (mListener != null) {
					mListener.onHourMinuteSelect(mCurSelHour, mCurSelMinute);
				}
			}
		});
		LinearLayout.LayoutParams hourLayoutParam = new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mHourPicker, hourLayoutParam);
		//初始化分钟选择器
		mMinutePicker = new PickerCtrlView(getContext());
		mMinutePicker.setGrivity(Gravity.CENTER);
		mMinutePicker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		mMinutePicker.setOnSelectListener(new PickerCtrlView.OnSelectListener() {
			@Override
			public void onSelected(int select, String text) {
				//去掉末尾的"分"
				text = text.substring(0, text.length() - 1);
				// Same suffix stripping as the hour picker; the stored hour is reported alongside
				// the new minute.
				mCurSelMinute = Integer.parseInt(text);
				if (mListener != null) {
					mListener.onHourMinuteSelect(mCurSelHour, mCurSelMinute);
				}
			}
		});
		LinearLayout.LayoutParams minuteLayoutParam = new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mMinutePicker, minuteLayoutParam);
	}

	public void initData(int defaultHour, int defaultMinute) {
		mCurSelHour = defaultHour;
		mCurSelMinute = defaultMinute;
		Calendar calendar = Calendar.getInstance();
		mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
		mCurMinute = calendar.get(Calendar.MINUTE);

		// Out-of-range defaults fall back to the current time: a default hour of -1 at 14:05
		// selects 14.
		if (defaultHour < 0 || defaultHour > 23) {
			mCurSelHour = mCurHour;
		}

		if (defaultMinute < 0 || defaultMinute > 59) {
			mCurSelMinute = mCurMinute;
		}

		mHourList = new ArrayList<String>();
		for (int i = 0; i < 24; i++)
		{
			mHourList.add(String.valueOf(i) + "时");
		}
		mMinuteList = new ArrayList<String>();
		for (int i = 0; i < 60; i++)
		{
			mMinuteList.add(String.valueOf(i) + "分");

		}
		// Each label sits at the index equal to its value, so the selected value also serves as
		// the starting index.
		mHourPicker.setItems(mHourList, mCurSelHour);
		mMinutePicker.setItems(mMinuteList, mCurSelMinute);

		// Reports the starting values only if a listener was already set.
		if (mListener != null) {
			mListener.onHourMinuteSelect(mCurSelHour, mCurSelMinute);
		}
	}

	public void setOnHourMinuteSelectListener(OnHourMinuteSelectListener listener) {
		mListener = listener;
	}


	public interface OnHourMinuteSelectListener {
		void onHourMinuteSelect(int hour, int minute);
	}
}
