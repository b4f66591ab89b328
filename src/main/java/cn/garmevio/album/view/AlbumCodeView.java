/*
 * Shows a four-slot code entry: each tap on one of the ten PasswordView keys appends that key's
 * string and lights the next indicator image, and the delete image removes the last entry. Once
 * four entries are held, they are joined and handed to the OnAlbumCodeInputFinish listener on the
 * main thread, and then input is locked. Entry and delete share the mPassword list and the
 * mCurrentItem index, which stay in step. The caller must call clearPasswordSelectState (or
 * clearPasswordAndVibrate) to reset the indicators and re-arm the callback for another attempt.
 */
package cn.garmevio.album.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.facechat.R;

import java.util.LinkedList;

public class AlbumCodeView extends LinearLayout implements PasswordView.OnPasswordViewClickListener,View.OnClickListener
{
	private PasswordView mPassView0;
	private PasswordView mPassView1;
	private PasswordView mPassView2;
	private PasswordView mPassView3;
	private PasswordView mPassView4;
	private PasswordView mPassView5;
	private PasswordView mPassView6;
	private PasswordView mPassView7;
	private PasswordView mPassView8;
	private PasswordView mPassView9;
	private ImageView mIvPwdDelete;
	private ImageView mIvCode1;
	private ImageView mIvCode2;
	private ImageView mIvCode3;
	private ImageView mIvCode4;
	/**
	 * Indicator images in slot order, so that mCurrentItem can index them directly.
	 */
	private ImageView[] mIvArr;
	private OnAlbumCodeInputFinish mAlbumCodeListener;
	/**
	 * Set when the four-entry callback fires. Only clearPasswordSelectState resets it, so deleting
	 * and retyping does not fire the callback a second time.
	 */
	private boolean passwordLock;//判断密码
	private String mAlbumPassword = "";
	/**
	 * Index of the last filled indicator; -1 means nothing is entered. With N entries held, it
	 * equals N - 1.
	 */
	private int mCurrentItem = -1;
	/**
	 * Bound to the main looper, so the completion callback always runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LinkedList<String> mPassword = new LinkedList<String>();
	private Vibrator mVibrator;

	public AlbumCodeView(Context context)
	{
		this(context, null);
	}

	public AlbumCodeView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AlbumCodeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	/**
	 * 初始化View
	 */
	public void init()
	{
		// Passing this as the root attaches the inflated layout to this LinearLayout, so
		// findViewById on v finds the child views.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.album_code_view, this);
		mPassView0 = (PasswordView)v.findViewById(R.id.pass0);
		mPassView0.setOnPasswordViewClickListener(this);
		mPassView1 = (PasswordView)v.findViewById(R.id.pass1);
		mPassView1.setOnPasswordViewClickListener(this);
		mPassView2 = (PasswordView)v.findViewById(R.id.pass2);
		mPassView2.setOnPasswordViewClickListener(this);
		mPassView3 = (PasswordView)v.findViewById(R.id.pass3);
		mPassView3.setOnPasswordViewClickListener(this);
		mPassView4 = (PasswordView)v.findViewById(R.id.pass4);
		mPassView4.setOnPasswordViewClickListener(this);
		mPassView5 = (PasswordView)v.findViewById(R.id.pass5);
		mPassView5.setOnPasswordViewClickListener(this);
		mPassView6 = (PasswordView)v.findViewById(R.id.pass6);
		mPassView6.setOnPasswordViewClickListener(this);
		mPassView7 = (PasswordView)v.findViewById(R.id.pass7);
		mPassView7.setOnPasswordViewClickListener(this);
		mPassView8 = (PasswordView)v.findViewById(R.id.pass8);
		mPassView8.setOnPasswordViewClickListener(this);
		mPassView9 = (PasswordView)v.findViewById(R.id.pass9);
		mPassView9.setOnPasswordViewClickListener(this);

		mIvPwdDelete = (ImageView)v.findViewById(R.id.iv_pwd_delete);
		mIvPwdDelete.setOnClickListener(this);

		mIvCode1 = (ImageView)v.findViewById(R.id.iv_pwd_1);
		mIvCode2 = (ImageView)v.findViewById(R.id.iv_pwd_2);
		mIvCode3 = (ImageView)v.findViewById(R.id.iv_pwd_3);
		mIvCode4 = (ImageView)v.findViewById(R.id.iv_pwd_4);

		mIvArr = new ImageView[] { mIvCode1, mIvCode2, mIvCode3, mIvCode4 };

		// All four indicators start in the not-entered image, which matches mCurrentItem = -1.
		for(int i = 0; i < mIvArr.length; i++)
		{
			mIvArr[i].setImageResource(R.mipmap.ic_album_pwd_nor);
		}
	}

	/**
	 * 密码点击事件回调
	 *
	 * @param view
	 * @param mPasswordViewNum
	 */
	@Override
	public void onPasswordViewClick(PasswordView view, String mPasswordViewNum)
	{
		// Taps past the fourth entry are ignored. This keeps mCurrentItem within 0..3, so mIvArr
		// is never indexed out of range.
		if(mPassword != null && mPassword.size() < 4)
		{
			// The index is incremented before use. From -1, the first tap lights slot 0; taps 1,
			// 2, 3, 4 light slots 0 to 3.
			mCurrentItem++;
			mPassword.addLast(mPasswordViewNum);
			mIvArr[mCurrentItem].setImageResource(R.mipmap.ic_album_pwd_input);
		}
		// This runs on the same tap that adds the fourth entry, so typing 1, 2, 3, 4 reports
		// "1234" at once.
		if(mPassword != null && mPassword.size() == 4 && !passwordLock)
		{
			passwordLock = true;
			// With no listener set, the lock is still taken, but nothing is reported.
			if(mAlbumCodeListener != null)
			{
				for(int i = 0; i < mPassword.size(); i++)
				{
					mAlbumPassword += mPassword.get(i);
				}
				// Keeps only the first four characters of the joined string. With single-character
				// keys, "1234" passes through unchanged.
				final String value = mAlbumPassword.substring(0, 4);
				// Posting defers the callback until the current click handling has finished.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						mAlbumCodeListener.onCodeFinish(value);
						// The buffer is emptied after delivery, so the next code starts from an
						// empty string.
						mAlbumPassword = "";
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Delete does nothing when no entries are held. This keeps mCurrentItem from dropping
		// below -1.
		if(mPassword != null && mPassword.size() > 0)
		{
			mPassword.removeLast();
			// Resets the image of the slot being removed, then steps the index back. For example,
			// from three entries (index 2), slot 2 goes dark and the index becomes 1.
			if(mCurrentItem >= 0 && mCurrentItem <= 3)
			{
				mIvArr[mCurrentItem].setImageResource(R.mipmap.ic_album_pwd_nor);
			}
			mCurrentItem--;
		}
	}

	/**
	 * 清空已经选中的数据
	 */
	public void clearPasswordSelectState()
	{
		mIvCode1.setImageResource(R.mipmap.ic_album_pwd_nor);
		mIvCode2.setImageResource(R.mipmap.ic_album_pwd_nor);
		mIvCode3.setImageResource(R.mipmap.ic_album_pwd_nor);
		mIvCode4.setImageResource(R.mipmap.ic_album_pwd_nor);
		// Restores the empty state: no slot filled and no entries held, so the next tap starts
		// again at slot 0.
		mCurrentItem = -1;
		passwordLock = false;
		mPassword.clear();
	}

	/**
	 *清空数据并震动
	 */
	public void clearPasswordAndVibrate()
	{
		clearPasswordSelectState();
		// Vibrates for 500 milliseconds after the reset, as feedback for a rejected code.
		mVibrator.vibrate(500);
	}

	/**
	 * 密码输入完成回调接口
	 */
	public interface OnAlbumCodeInputFinish
	{
		void onCodeFinish(String mPassword);
	}

	/**
	 * 密码输入完成回调接口设置方法
	 *
	 * @param mOnAlbumCodeListener
	 */
	public void setOnAlbumCodeInputListener(OnAlbumCodeInputFinish mOnAlbumCodeListener)
	{
		this.mAlbumCodeListener = mOnAlbumCodeListener;
	}
}
