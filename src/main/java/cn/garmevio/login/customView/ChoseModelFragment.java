/*
 * Shows a cancelable dialog with a radio group for choosing which backend environment the app
 * talks to. Checking a radio button only records a code (1, 2 or 3) in mModel, and nothing changes
 * until the confirm button is pressed. Confirm calls setAppModel, which resets and re-initialises
 * the business config for that environment, stores an "app_model" tag, sets the debug flag, and
 * then the dialog is dismissed.
 */
package cn.garmevio.login.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.system.SysConfig;

public class ChoseModelFragment extends DialogFragment implements View.OnClickListener{

	private RadioGroup mRadioGroup;
	private Button mBtnCancel;
	private Button mBtnConfirm;
	/**
	 * -1 means no button has been checked yet; setAppModel has no case for it, so confirming
	 * before any choice just closes the dialog.
	 */
	private int mModel = -1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// The back key closes the dialog because setCancelable is true, but a touch outside it
		// does not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(initView());
		return dialog;
	}

	private View initView()
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.app_chose_model, null);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.rg);
		mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Maps rb_devl to 1, rb_beta to 2 and rb_normal to 3; any other id leaves mModel
				// unchanged.
				if(checkedId == R.id.rb_devl)
				{
					mModel = 1;
				}
				else if(checkedId == R.id.rb_beta)
				{
					mModel = 2;
				}
				else if(checkedId == R.id.rb_normal)
				{
					mModel = 3;
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_confirm:
				setAppModel();
				dismiss();
				break;
		}
	}

	private void setAppModel()
	{
		// Each case first clears the business config, then re-initialises it. Cases 1 and 2 share
		// a base address and differ only in label and stored tag, with debug on; case 3 turns
		// debug off.
		switch (mModel)
		{
			case 1:
				FCBizConfig.clearConfig();
				FCBizConfig.init(getActivity(), "http://test.api.example/beauty/facechat/api", "devl");
				FCSystemMgr.SetTagValue(getActivity(), "app_model", "dev");
				// Save runs after SetTagValue so the new "app_model" value is persisted and not
				// only held in memory.
				FCSystemMgr.Save(getActivity());
				SysConfig.SetDebug(true);
				break;
			case 2:
				FCBizConfig.clearConfig();
				FCBizConfig.init(getActivity(), "http://test.api.example/beauty/facechat/api", "beta");
				FCSystemMgr.SetTagValue(getActivity(), "app_model", "beta");
				FCSystemMgr.Save(getActivity());
				SysConfig.SetDebug(true);
				break;
			case 3:
				FCBizConfig.clearConfig();
				FCBizConfig.init(getActivity(), "http://prod.api.example", "prod");
				FCSystemMgr.SetTagValue(getActivity(), "app_model", "prod");
				FCSystemMgr.Save(getActivity());
				SysConfig.SetDebug(false);
				break;
		}
	}
}
