/*
 * newInstance puts the destroy time into the fragment's arguments under KEY_DESTROY_TIME.
 * onCreateDialog builds an alert with a message and one button. The listener is a plain field and
 * is not in the arguments, so a fragment the system recreates has none until it is set again.
 */
package cn.garmevio.message.customView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.garmevio.facechat.R;

/**
 * Tells that a self-destroying message is gone (its destroy time, in seconds, has passed);
 * "I know" calls the listener.
 */
public class MsgDestroyFragment extends DialogFragment
{
	public static final String KEY_DESTROY_TIME = "key_destroy_time";

	public interface OnMsgDestroyIKnow
	{
		void onMsgDestroy();
	}

	private OnMsgDestroyIKnow mListener;

	public static MsgDestroyFragment newInstance(long destroyTime)
	{
		Bundle bundle = new Bundle();
		bundle.putLong(KEY_DESTROY_TIME, destroyTime);
		MsgDestroyFragment fragment = new MsgDestroyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setOnMsgDestroyListener(OnMsgDestroyIKnow listener)
	{
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Back presses and outside taps do not close the dialog, so the button is the only way
		// out.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.msg_destroyed)
				.setPositiveButton(R.string.msg_destroyed_i_know, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Without a listener, the button just closes the dialog.
						if(mListener != null)
						{
							mListener.onMsgDestroy();
						}
					}
				})
				.create();
	}
}
