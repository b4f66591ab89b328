/*
 * A bottom-anchored, cancellable dialog holding an hour/minute wheel that starts at the hour and
 * minute from the arguments. Each time the wheel reports a selection, the fragment computes the
 * current time plus that many hours and minutes as epoch milliseconds and sends all three values
 * to the listener. The listener lives only in a field set by setOnMillsSecondsListener.
 */
package cn.garmevio.message.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.facechat.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements WheelHourMinPicker.OnHourMinuteSelectListener{

	public static final String KEY_HOUR = "key_hour";
	public static final String KEY_MINUTE = "key_MINUTE";
	private WheelHourMinPicker mPicker;
	private OnMillisSecondsSelect mListener;
	private int mHour;
	private int mMinute;
	private Calendar mCalendar;
	/**
	 * Absolute epoch milliseconds, not a duration: now plus the chosen hours and minutes.
	 */
	private long mMsgExpireIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle =  getArguments();
		if(bundle != null){
			// Missing keys read as 0, so the wheel starts at 0 hours and 0 minutes.
			mHour = getArguments().getInt(KEY_HOUR);
			mMinute = getArguments().getInt(KEY_MINUTE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(initView());
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Anchored to the bottom edge at full screen width, with the height wrapping the picker.
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		return dialog;
	}

	/**
	 * 构建实例
	 * @param hour 时
	 * @param minute 分
	 * @return fragment实例
	 */
	public static TimePickerFragment getInstance(int hour, int minute){
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_HOUR, hour);
		bundle.putInt(KEY_MINUTE, minute);
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		timePickerFragment.setArguments(bundle);
		return timePickerFragment;
	}

	private View initView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_picker_layout, null);
		mPicker = (WheelHourMinPicker)view.findViewById(R.id.wheel_hour_minute_picker);
		mPicker.initData(mHour, mMinute);
		mPicker.setOnHourMinuteSelectListener(this);
		return view;
	}

	@Override
	public void onHourMinuteSelect(int hour, int minute) {
		mHour = hour;
		mMinute = minute;
		// The calendar is reused after its first use and reset to the current time. A new instance
		// already starts at the current time, so both branches begin from now.
		if(mCalendar != null){
			mCalendar.clear();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}else{
			mCalendar = Calendar.getInstance();
		}
		// Hour and minute are added as amounts, and fields roll over. At 10:50, a selection of 1
		// and 20 gives 12:10; at 23:30, a selection of 1 and 0 gives 00:30 the next day.
		mCalendar.add(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.add(Calendar.MINUTE, mMinute);
		mMsgExpireIn = mCalendar.getTimeInMillis();
		if(mListener != null){
			// Fires on every wheel selection, not once on close, with the latest computed time.
			mListener.onSelect(mHour, mMinute, mMsgExpireIn);
		}
	}

	/**
	 * 注册时分选择监听器
	 * @param listener 回调函数
	 */
	public void setOnMillsSecondsListener(OnMillisSecondsSelect listener){
		mListener = listener;
	}

	public interface OnMillisSecondsSelect{
		/**
		 * 选择时分之后回调的函数
		 * @param hour 时
		 * @param minute 分
		 * @param offsetMSec  当前时间加上所选时分后的时间毫秒数
		 */
		void onSelect(int hour, int minute, long offsetMSec);
	}
}
