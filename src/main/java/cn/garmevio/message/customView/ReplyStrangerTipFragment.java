/*
 * A non-cancellable tip dialog warning about replying to a stranger. getInstance stores the
 * stranger type in the arguments, onCreate reads it back, and onCreateDialog builds a fixed-width
 * window whose text is formatted with that type. Pressing the button dismisses the dialog and then
 * passes the checkbox state to the listener if one was set. The listener is kept only in a field,
 * so an instance rebuilt from its arguments has none and the button just dismisses.
 */
package cn.garmevio.message.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.tianutils.ShareData;

public class ReplyStrangerTipFragment extends DialogFragment {

	public static final String KEY_STRANGER_TYPE = "key_stranger_type";
	/**
	 * The two preset values intended for KEY_STRANGER_TYPE; the chosen one is inserted into the
	 * tip text.
	 */
	public static final String STRANGER_TYPE_PARTNER = "小伙伴";
	public static final String STRANGER_TYPE_STRANGER = "陌生人";

	private Button mBtnIKnow;
	private TextView mTvTipContent;
	private CheckBox mCbTip;
	private String mStrangerType;
	private View mView;
	private TipDialogFragment.TipCheckListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Stays null if the key is missing, and the null is passed into the formatted tip.
			mStrangerType = bundle.getString(KEY_STRANGER_TYPE);
		}
	}

	public void setCheckedListener(TipDialogFragment.TipCheckListener callBack){
		mListener = callBack;
	}

	public static ReplyStrangerTipFragment getInstance(String strangerType){
		ReplyStrangerTipFragment fragment = new ReplyStrangerTipFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_STRANGER_TYPE, strangerType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelling is disabled on the fragment and for outside touches, so the button is the
		// only way to close the dialog.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(initView());
		Window window = dialog.getWindow();
		if(window != null){
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Fixed scaled width of 582; the height follows the content.
			wlp.width = ShareData.PxToDpi_xhdpi(582);
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
		}
		return dialog;
	}

	private View initView(){
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reply_stranger, null);
		mCbTip = (CheckBox)mView.findViewById(R.id.cb_noMore_tip);
		mBtnIKnow = (Button)mView.findViewById(R.id.btn_i_know);
		mTvTipContent = (TextView)mView.findViewById(R.id.tv_stranger_tip_content);
		// The type fills two placeholders of the resource string, so the same value is passed
		// twice.
		mTvTipContent.setText(getString(R.string.reply_stranger_content, mStrangerType, mStrangerType));
		mBtnIKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before dismiss, while the view is still showing.
				boolean isChecked = mCbTip.isChecked();
				if(mListener != null){
					// The dialog is closed before the callback runs, so the listener sees it
					// already dismissed.
					dismiss();
					mListener.onResult(isChecked);
				}else{
					dismiss();
				}
			}
		});
		return mView;
	}

}
