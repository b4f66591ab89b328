/*
 * Lays out three PickerCtrlView wheels of equal weight and keeps the date in mYear, mMonth and
 * mDay. Each wheel maps its index back to a value: year is 1900 + index, and month and day are
 * index + 1. onDateChanged then rebuilds the day wheel for that month and reports the date. The
 * wheels hold no items until InitDate is called.
 */
package cn.garmevio.setting.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Three wheels side by side for a date: years 1900 to this year ("年"), months ("月") and the
 * days of the chosen month ("日"). Each turn reports the whole date.
 */
public class WheelDatePicker extends LinearLayout
{
	protected static final int MIN_YEAR = 1900;

	protected PickerCtrlView mYearPicker, mMonthPicker, mDayPicker;
	protected int mYear = 2000, mMonth = 1, mDay = 1;
	protected OnFocusChangeListener mListener;

	public interface OnFocusChangeListener
	{
		void onChange(int year, int month, int day);
	}

	public WheelDatePicker(Context context)
	{
		this(context, null);
	}

	public WheelDatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mYearPicker = addPicker();
		mMonthPicker = addPicker();
		mDayPicker = addPicker();
		mYearPicker.setOnSelectListener(new PickerCtrlView.OnSelectListener()
		{
			@Override
			public void onSelected(int select, String text)
			{
				// Index 0 is 1900, the first item InitDate puts on the year wheel.
				mYear = MIN_YEAR + select;
				onDateChanged();
			}
		});
		mMonthPicker.setOnSelectListener(new PickerCtrlView.OnSelectListener()
		{
			@Override
			public void onSelected(int select, String text)
			{
				mMonth = select + 1;
				onDateChanged();
			}
		});
		mDayPicker.setOnSelectListener(new PickerCtrlView.OnSelectListener()
		{
			@Override
			public void onSelected(int select, String text)
			{
				mDay = select + 1;
				onDateChanged();
			}
		});
	}

	protected PickerCtrlView addPicker()
	{
		PickerCtrlView picker = new PickerCtrlView(getContext());
		picker.setGrivity(Gravity.CENTER);
		picker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		addView(picker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * Shows this date (month 1-12); reports nothing.
	 */
	public void InitDate(int year, int month, int day)
	{
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Clamps the year into the range the year wheel lists, so its index is never out of range.
		mYear = Math.max(MIN_YEAR, Math.min(year, thisYear));
		mMonth = Math.max(1, Math.min(month, 12));
		ArrayList<String> years = new ArrayList<String>();
		for(int i = MIN_YEAR; i <= thisYear; i++)
		{
			years.add(i + "年");
		}
		ArrayList<String> months = new ArrayList<String>();
		for(int i = 1; i <= 12; i++)
		{
			months.add(i + "月");
		}
		mYearPicker.setItems(years, mYear - MIN_YEAR);
		mMonthPicker.setItems(months, mMonth - 1);
		// The day is clamped by setDays once the month length is known, not here.
		mDay = day;
		setDays();
	}

	protected void setDays()
	{
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the year and month set next decide the
		// month length. The Calendar month is zero-based, hence mMonth - 1.
		calendar.clear();
		calendar.set(mYear, mMonth - 1, 1);
		// If day 31 is kept and the month turns to a 30-day month, count is 30 and the next line
		// lowers mDay to 30.
		int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDay = Math.max(1, Math.min(mDay, count));
		ArrayList<String> days = new ArrayList<String>();
		for(int i = 1; i <= count; i++)
		{
			days.add(i + "日");
		}
		// setItems never reports, so rebuilding the day wheel cannot call back into onDateChanged.
		mDayPicker.setItems(days, mDay - 1);
	}

	protected void onDateChanged()
	{
		setDays();
		if(mListener != null)
		{
			// Reports the day after setDays has clamped it, so the month and day passed always
			// form a real date.
			mListener.onChange(mYear, mMonth, mDay);
		}
	}

	public void SetOnFocusChangeListener(OnFocusChangeListener listener)
	{
		mListener = listener;
	}
}
