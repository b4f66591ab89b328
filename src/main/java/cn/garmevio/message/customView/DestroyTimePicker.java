/*
 * Wraps one TimePickerView, centred in a RelativeLayout, that offers burn-after-reading durations.
 * Every constructor leads to init, which styles the wheel and relays its selections to an optional
 * IOnDestroyTimeListener; initData must be called afterwards to fill in the nine labels and the
 * starting index.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * description: 控件时间轮
 */
public class DestroyTimePicker extends RelativeLayout {
    public static final int TIME_LIST_MAX_LENGTH = 8;   // 时间列表最大长度

    private TimePickerView mTimePicker;
    private ArrayList<String> mTimeStrList;

    private IOnDestroyTimeListener mDestroyListener;

    public DestroyTimePicker(Context context) {
        this(context, null);
    }

    public DestroyTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DestroyTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTimePicker = new TimePickerView(getContext());
        mTimePicker.setGrivity(Gravity.CENTER);
        // Selected items use size 20 and unselected ones 16, in whatever unit TimePickerView
        // applies.
        mTimePicker.setTextSize(20);
        mTimePicker.setNoSelectedTextSize(16);
        mTimePicker.setTextColor(Color.parseColor("#333333"));
        mTimePicker.setOnSelectListener(new TimePickerView.OnSelectListener() {
            @Override
            public void onSelected(int position, String text) {
                // Selections made while no listener is set are dropped.
                if (mDestroyListener != null) {
                    mDestroyListener.onSelected(position, text);
                }
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);

        addView(mTimePicker, lp);
    }

    /**
     * 初始化数据
     */
    public void initData(int selPos) {
        // A new list is built on each call. The order is fixed: index 0 is 5 minutes through index
        // 7 at 24 hours, and index 8 means no limit; DsrTimePickerFragment.getDestroyTime maps
        // these same indices to seconds.
        mTimeStrList = new ArrayList<>();
        mTimeStrList.add("5分钟");
        mTimeStrList.add("15分钟");
        mTimeStrList.add("30分钟");
        mTimeStrList.add("1小时");
        mTimeStrList.add("3小时");
        mTimeStrList.add("6小时");
        mTimeStrList.add("12小时");
        mTimeStrList.add("24小时");
        mTimeStrList.add("不设置");

        // selPos should lie within 0 to 8 to name one of these entries.
        mTimePicker.setItems(mTimeStrList, selPos);
    }

    /**
     * 阅后即焚的时间监听器
     * @param listener
     */
    public void setDestroyListener(IOnDestroyTimeListener listener) {
        mDestroyListener = listener;
    }

    /**
     * 获取阅后即焚的时间选择的监听器
     */
    public interface IOnDestroyTimeListener {
        void onSelected(int position, String selText);
    }
}
