/*
 * A non-cancellable system alert dialog for two cases: a warning and a forced offline. getInstance
 * puts the alert type, ban time and complaint text into the arguments. onCreate reads them,
 * together with the nickname from FCTagMgr, and initView picks the message format by type. The
 * button dismisses the dialog; for the forced-offline type it also calls
 * StartPageSite.onToNightSky with the activity.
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
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.tianutils.ShareData;

public class SysAlarmFragment extends DialogFragment implements View.OnClickListener{

	public static final String KEY_ALARM_TYPE = "key_alarm_type";
	public static final String KEY_BAN_LOG_TIME = "key_ban_log_time";
	public static final String KEY_COMPLAIN_CONTENT = "key_complain_content";
	/**
	 * Value 1 shows the warning text with nickname and complaint; value 2 also includes the ban
	 * time.
	 */
	public static final int ALARM_TYPE_WARMING = 1;
	public static final int ALARM_TYPE_FORCE_OFF_LINE = 2;
	private String mContentTip;
	private Button mBtnIknow;
	private TextView mTvTitle;
	private TextView mTvContent;
	/**
	 * -1 means no arguments were read. In that case neither message branch runs, mContentTip stays
	 * null, and the TextView shows empty text.
	 */
	private int mAlarmType = -1;
	private String mNickName;
	/**
	 * The empty default holds only without arguments; the bundle read in onCreate replaces it,
	 * possibly with null if the key is absent.
	 */
	private String mComplainContent = "";
	private String mBanTimeStr;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// initView depends on fields filled in onCreate, which the fragment lifecycle runs before
		// onCreateDialog.
		dialog.setContentView(initView());
		Window window = dialog.getWindow();
		if(window != null){
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Same fixed scaled width of 582 with wrapped height as the other tip dialogs.
			wlp.width = ShareData.PxToDpi_xhdpi(582);
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
		}
		return dialog;
	}

	private View initView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sys_alarm_tip, null);
		mTvTitle = (TextView)view.findViewById(R.id.tv_fragment_title);
		mTvContent = (TextView)view.findViewById(R.id.tv_fragment_content);
		if(mAlarmType == ALARM_TYPE_WARMING){
			mContentTip = getString(R.string.system_alerm_tip, mNickName, mComplainContent);
		}else if(mAlarmType == ALARM_TYPE_FORCE_OFF_LINE){
			// The forced-offline text takes a third argument, the ban time string.
			mContentTip = getString(R.string.system_alerm_no_log_tip, mNickName, mComplainContent, mBanTimeStr);
		}
		mTvContent.setText(mContentTip);
		mBtnIknow = (Button)view.findViewById(R.id.btn_delete_i_know);
		mBtnIknow.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			mAlarmType = bundle.getInt(KEY_ALARM_TYPE);
			mBanTimeStr = bundle.getString(KEY_BAN_LOG_TIME);
			mComplainContent = bundle.getString(KEY_COMPLAIN_CONTENT);
		}
		// Read from the tag store on every create, independent of the arguments.
		mNickName = FCTagMgr.GetTagValue(getActivity(), FCTags.NICKNAME);
	}

	public static SysAlarmFragment getInstance(int alarm_type, String ban_log_time, String complain_content){
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ALARM_TYPE, alarm_type);
		bundle.putString(KEY_BAN_LOG_TIME, ban_log_time);
		bundle.putString(KEY_COMPLAIN_CONTENT, complain_content);
		SysAlarmFragment fragment = new SysAlarmFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.btn_delete_i_know:
				dismiss();
				// Only the forced-offline alert leaves the current screen; a warning just closes.
				if(mAlarmType == ALARM_TYPE_FORCE_OFF_LINE){
					StartPageSite.onToNightSky(getActivity(), null);
				}
				break;

			default:
				break;

		}
	}
}
