package cn.garmevio.login.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * The 60 second wait before a verify code can be asked for again. While it runs, the button is
 * disabled and the seconds left show (in the time view when there is one, else on the button,
 * as "59s"); at the end the button is enabled again with its end text, and the time view hides.
 */
public class FCCountTimer extends CountDownTimer
{
	public static final long TIME = 60 * 1000L;
	public static final long INTERVAL = 1000L;

	protected TextView mButton;
	protected TextView mTimeView;
	protected String mEndText;
	protected int mEndTextRes;
	protected String mTickingTip;

	/**
	 * button shows the ticking tip while it runs and the text endTextRes at the end; timeView
	 * shows the seconds left.
	 */
	public FCCountTimer(TextView button, TextView timeView, int endTextRes)
	{
		super(TIME, INTERVAL);
		mButton = button;
		mTimeView = timeView;
		mEndTextRes = endTextRes;
	}

	/**
	 * button shows the seconds left, and endText at the end.
	 */
	public FCCountTimer(TextView button, String endText)
	{
		super(TIME, INTERVAL);
		mButton = button;
		mEndText = endText;
	}

	/**
	 * The button's text while the timer runs (with a time view).
	 */
	public void setOnTickingTip(String tip)
	{
		mTickingTip = tip;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		String left = (millisUntilFinished + 999) / 1000 + "s";
		mButton.setEnabled(false);
		mButton.setClickable(false);
		if(mTimeView != null)
		{
			mTimeView.setVisibility(View.VISIBLE);
			mTimeView.setText(left);
			if(mTickingTip != null)
			{
				mButton.setText(mTickingTip);
			}
		}
		else
		{
			mButton.setText(left);
		}
	}

	@Override
	public void onFinish()
	{
		if(mTimeView != null)
		{
			mTimeView.setVisibility(View.GONE);
		}
		if(mEndText != null)
		{
			mButton.setText(mEndText);
		}
		else if(mEndTextRes != 0)
		{
			mButton.setText(mEndTextRes);
		}
		mButton.setEnabled(true);
		mButton.setClickable(true);
	}
}
