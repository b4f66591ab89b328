/*
 * Shows a fixed-width, untitled tip dialog with a "no more tips" checkbox and an acknowledge
 * button, and reports the checkbox state through TipCheckListener. onCreate builds the gesture
 * detector that the content view's touch listener feeds, so a downward fling on the content
 * dismisses the dialog. The state is reported either from the button click or, for any other close
 * such as tapping outside or flinging, from onDestroy. mHaveShow is the flag the two paths share
 * so the second path does not report again. The listener must be set before the dialog closes, or
 * the result is not delivered.
 */
package cn.garmevio.message.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

public class TipDialogFragment extends DialogFragment implements GestureDetector.OnGestureListener{
	private View mView;
	private CheckBox mCbTip;
	private Button mBtnIKnow;
	private TipCheckListener mListener;
	private GestureDetector mGestureDetector;
	private TextView mTvTip;
	/**
	 * Set once the button path has run, so onDestroy skips its own report.
	 */
	private boolean mHaveShow = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here because onCreateDialog, which runs later, attaches a touch listener that uses
		// this detector.
		initData();
	}

	public void setCheckedListener(TipCheckListener callBack){
		mListener = callBack;
	}

	private void initData() {
		mGestureDetector = new GestureDetector(getActivity(),this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);//设置点击外面可以退出
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(initView());
		Window window = dialog.getWindow();
		if(window != null){
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Only the width is fixed; the height follows the inflated layout.
			wlp.width = ShareData.PxToDpi_xhdpi(540);
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
		}
		return dialog;
	}

	public View initView() {
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.time_end_to_destroy, null);

		mCbTip = (CheckBox) mView.findViewById(R.id.cb_noMore_tip);
		mBtnIKnow = (Button) mView.findViewById(R.id.btn_i_know);
		mTvTip = (TextView) mView.findViewById(R.id.tv_destroy_tip);


		mBtnIKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = mCbTip.isChecked();
				if(mListener!=null){
					dismiss();
					mListener.onResult(isChecked);
					// Set after the listener call so the later onDestroy does not report a second
					// time; the flag is set even when there is no listener.
					mHaveShow = true;
				}else{
					dismiss();
					mHaveShow = true;
				}
			}

		});

		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning true consumes every event, so the detector receives the whole
				// down-to-up sequence it needs to recognize a fling.
				return true;
			}
		});

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//对话框隐去时如果没有点击已知，也回传勾选状态
		if(!mHaveShow){
			// mCbTip is still null if the dialog view was never created, and in that case nothing
			// is reported.
			if(mCbTip!=null){
				boolean isChecked = mCbTip.isChecked();
				if(mListener!=null){
					mListener.onResult(isChecked);
				}
			}
		}


	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
						   float velocityX, float velocityY) {

		float minVelocity = ViewConfiguration.get(getActivity()).getScaledMinimumFlingVelocity();
		boolean handle = false;
		//向下快速滑动时关闭对话框
		if (Math.abs(velocityY) > minVelocity && velocityY > 0) {
			// Reached only for downward flings faster than the system minimum: with a minimum of
			// 50, velocityY 800 dismisses, while -800 (upward) leaves the dialog open.
			this.dismiss();
			handle = true;
		}
		return handle;
	}

	/**
	 * Receives whether the checkbox was ticked when the dialog was closed.
	 */
	public static interface TipCheckListener{
		 void onResult (boolean check);
	}
}
