/*
 * Shows a full-width dialog pinned to the bottom of the screen, with male, female and cancel
 * options. The caller registers an OnSexSelectedListener before showing it. Tapping male or female
 * passes "男" or "女" to that listener and dismisses the dialog, while cancel only dismisses. Back
 * and outside touches are disabled, so one of the three options must be tapped.
 */
package cn.garmevio.login.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.garmevio.facechat.R;

public class LoginSexFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTvMale;
    private TextView mTVFemale;
    private TextView mTvCancle;
    private OnSexSelectedListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(initView());
        // The window params are changed after setContentView to anchor the dialog to the bottom
        // edge at full screen width, with height wrapping the content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        return dialog;
    }

    public void setOnSexSelectedListener(OnSexSelectedListener listener){
        this.mListener = listener;
    }

    public View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_sex, null);
        mTvMale = (TextView) view.findViewById(R.id.tv_sex_male);
        mTvMale.setOnClickListener(this);
        mTVFemale = (TextView) view.findViewById(R.id.tv_sex_female);
        mTVFemale.setOnClickListener(this);
        mTvCancle = (TextView) view.findViewById(R.id.tv_set_sex_cancel);
        mTvCancle.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sex_male:
                // The listener is optional; without one, the tap only closes the dialog.
                if(mListener != null)
                    mListener.onSelected("男");
                dismiss();
                break;
            case R.id.tv_sex_female:
                if(mListener != null)
                    mListener.onSelected("女");
                dismiss();
                break;
            case R.id.tv_set_sex_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the label string "男" or "女" rather than a code, so callers compare or store that
     * text directly.
     */
    public interface OnSexSelectedListener{
        public void onSelected(String sex);
    }
}
