/*
 * Shows a title-less dialog with the confirm_reset_pwd_finish layout and one confirm button.
 * Neither the back key nor an outside touch closes it. Pressing the button dismisses it and then
 * calls the optional listener set through setOnConfirmBtnClickListener. The listener is read only
 * at click time, so it can be set at any point before the press.
 */
package cn.garmevio.setting.customView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.garmevio.facechat.R;

public class ResetPwdFragment extends DialogFragment implements View.OnClickListener {

    private Button mBtnConfirm;
    private OnConfirmBtnClickListener mListener;

    public void setOnConfirmBtnClickListener(OnConfirmBtnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCancelable(false) on the fragment blocks back-key dismissal, and the next call blocks
        // outside touches, so only the button closes the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(initView());
        return dialog;
    }

    public View initView() {
        // The view is rebuilt each time onCreateDialog runs, and the click handler is bound again
        // to the new button.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_reset_pwd_finish, null);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_reset_confirm);
        mBtnConfirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_confirm:
                // The dialog is dismissed first, so the listener runs while the dialog is already
                // closing.
                dismiss();
                if (mListener != null) {
                    mListener.onClick();
                }
                break;
        }
    }

    public interface OnConfirmBtnClickListener {
        void onClick();
    }

}
