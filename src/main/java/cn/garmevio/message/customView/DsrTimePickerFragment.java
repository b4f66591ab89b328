/*
 * Shows the duration wheel as a full-width dialog at the bottom of the screen. getInstance stores
 * the starting index in the arguments, onCreate reads it, and initView seeds the DestroyTimePicker
 * with it and registers this fragment as its listener. Each pick is stored, plays a sound, and is
 * reported to the IOnTimeSelectListener with the index, the duration in seconds from
 * getDestroyTime and the label; onDestroy reports once more as the fragment goes away.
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
import cn.garmevio.message.utils.FCMQChatUti;

/**
 * description: 阅后即焚时间选择
 */
public class DsrTimePickerFragment extends DialogFragment implements DestroyTimePicker.IOnDestroyTimeListener {
    public static final String TIME_WHEEL_SELECTED_POSTION = "time_wheel_selected_position";

    private DestroyTimePicker mPicker;

    /**
     * Index of the current wheel item, 0 when no arguments were supplied.
     */
    private int mWheelSelPos;
    private long mDsrTimeLength;  // 阅后即焚的时间长度
    private String mSelTimeStr; // 选中的时间文字，通过回调传出

    private IOnTimeSelectListener mTimeListener;  //  选中之后的回调

    /**
     * Set by the first pick; onDestroy uses it to choose between the last pick and the default.
     */
    private boolean mIsSelectedByUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing.
            mWheelSelPos = bundle.getInt(TIME_WHEEL_SELECTED_POSTION);
        }
    }

    public static DsrTimePickerFragment getInstance(int selPos) {
        Bundle bundle = new Bundle();
        bundle.putInt(TIME_WHEEL_SELECTED_POSTION, selPos);
        DsrTimePickerFragment fragment = new DsrTimePickerFragment();
        fragment.setArguments(bundle);

        return fragment;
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
        // Anchored to the bottom edge and stretched to full width, with the height following the
        // content.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        return dialog;
    }

    private View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_picker_layout, null);
        // The layout must hold a DestroyTimePicker with this id, or the cast fails.
        mPicker = (DestroyTimePicker) view.findViewById(R.id.wheel_hour_minute_picker);
        mPicker.initData(mWheelSelPos);
        mPicker.setDestroyListener(this);

        return view;
    }

    @Override
    public void onSelected(int position, String selText) {
        this.mWheelSelPos = position;
        this.mSelTimeStr = selText;

        // Set even when no listener is registered, so a listener registered later still gets this
        // pick on destroy.
        mIsSelectedByUser = true;

        if (mTimeListener != null) {
            // The sound plays only when a listener is registered.
            FCMQChatUti.getInstance().playTimeDestroySound(getActivity(), false);
            mTimeListener.onSelected(mWheelSelPos, getDestroyTime(mWheelSelPos), mSelTimeStr);
        }
    }

    /**
     * Returns seconds: position 3 gives 3600 and position 7 gives 86400. Position 8 returns 0
     * without touching mDsrTimeLength, and any position outside 0 to 8 returns whatever the
     * previous call left there, 0 at first.
     */
    private long getDestroyTime(int position) {
        switch (position) {
            case 0:
                mDsrTimeLength = 5 * 60l;
                break;
            case 1:
                mDsrTimeLength = 15 * 60l;
                break;
            case 2:
                mDsrTimeLength = 30 * 60l;
                break;
            case 3:
                mDsrTimeLength = 1 * 3600l;
                break;
            case 4:
                mDsrTimeLength = 3 * 3600l;
                break;
            case 5:
                mDsrTimeLength = 6 * 3600l;
                break;
            case 6:
                mDsrTimeLength = 12 * 3600l;
                break;
            case 7:
                mDsrTimeLength = 24 * 3600l;
                break;
            case 8:
                // 不设置
                return 0l;
        }

        return mDsrTimeLength;
    }

    /**
     * The listener is called again on close, so it receives one call per change plus one on
     * destroy. Without a user pick it reports position 0 and 300 seconds only if the initial
     * selPos was 0; otherwise it is not called on destroy and the earlier setting stays.
     */
    @Override
    public void onDestroy() {

        // 没有选中时间，则默认5分钟
        if (!mIsSelectedByUser) {
            if (mTimeListener != null && mWheelSelPos == 0) {
                mTimeListener.onSelected(0, getDestroyTime(0), "5分钟");
            }
        } else {
            // mSelTimeStr holds the label from the most recent pick.
            if (mTimeListener != null) {
                mTimeListener.onSelected(mWheelSelPos, getDestroyTime(mWheelSelPos), mSelTimeStr);
            }
        }

        // The callbacks are issued before the superclass teardown runs.
        super.onDestroy();
    }

    /**
     * 选择阅后即焚时间的回调
     * @param listner
     */
    public void setDestroyListner(IOnTimeSelectListener listner) {
        // Must be set before the user picks for the per-pick report and sound to happen.
        mTimeListener = listner;
    }

    /**
     * dsrTime is in seconds, and 0 stands for the no-limit entry.
     */
    public interface IOnTimeSelectListener {
        void onSelected(int selPos, long dsrTime, String selTimeStr);
    }
}
