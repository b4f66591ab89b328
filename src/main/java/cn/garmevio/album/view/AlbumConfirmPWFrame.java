/*
 * Shows a chosen album code and, once the user ticks the acknowledgement checkbox, saves it. The
 * save runs as a chain of server requests: set the code, store it locally, send it again, then
 * turn on the album lock setting and store that flag locally. Each step runs only when the
 * previous one returns status 0; failures show a toast. On full success, a dimmed confirmation
 * dialog appears and closes after 2 seconds or when its back icon is tapped. It then reports
 * onBack(true) through IBackListener, while the page's own back button reports onBack(false).
 */
package cn.garmevio.album.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;

public class AlbumConfirmPWFrame extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private Context mContext;
	private String mAlbumCode;
	private IBackListener mOnBackListener;

	private TextView mTvPassWord;
	private CheckBox mCbIsKnows;
	private Button mBtnEnter;
	/**
	 * Created without an explicit looper, so it binds to the thread that builds the frame. The
	 * request callbacks are given this handler.
	 */
	private Handler mHandler = new Handler();
	private int intAlbumCode;

	private BaseDialog mDialog;

	public AlbumConfirmPWFrame(Context context, String albumCode, IBackListener listener)
	{
		super(context);
		this.mContext = context;
		this.mAlbumCode = albumCode;
		this.mOnBackListener = listener;
		initViews();

	}

	private void initViews()
	{
		// A clickable root consumes touches, so views underneath this full frame do not receive
		// them.
		this.setClickable(true);
		LayoutInflater.from(mContext).inflate(R.layout.page_album_confirm_password, this, true);
		findViewById(R.id.btn_back).setOnClickListener(this);

		mBtnEnter = (Button)findViewById(R.id.btn_enter);
		mTvPassWord = (TextView)findViewById(R.id.tv_myAlbumPassword);

		mBtnEnter.setOnClickListener(this);
		mCbIsKnows = (CheckBox)findViewById(R.id.cb_isKnows);

		mCbIsKnows.setOnCheckedChangeListener(this);

		mCbIsKnows.setChecked(false);
		// This must come after setOnClickListener, which makes the button clickable again. Enter
		// stays inert until the checkbox is ticked.
		mBtnEnter.setClickable(false);
		mTvPassWord.setText(mAlbumCode);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Clickability and background follow the checkbox together, so the enabled look always
		// matches whether Enter reacts.
		mBtnEnter.setClickable(isChecked);
		if(isChecked)
		{
			mBtnEnter.setBackgroundResource(R.drawable.btn_yellow_big_bg);
		}
		else
		{
			mBtnEnter.setBackgroundResource(R.drawable.ic_btn_not_press_xh);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_enter:
				//保存相册密码，保存到本地和发送到服务器，成功之后在本地保存相册加锁，并且把相册加锁信息发送到服务器
				if(!TextUtils.isEmpty(mAlbumCode))
				{
					SettingBiz.setAlbumCode(mContext, mAlbumCode, mHandler, new RequestCallback<BaseEntityInfo>()
					{
						@Override
						public void callback(BaseEntityInfo info)
						{
							if(info != null)
							{
								// Status 0 moves on to the local save. 10001 and 10002 get
								// specific toasts, and any other code is silently ignored.
								switch(info.getData().getStatus().getCode())
								{
									case 0:
										saveAlbumCode();

										break;
									case 10001:
										Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
										break;
									case 10002:
										Toast.makeText(mContext, "设置失败 ", Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
								}
							}
							else
							{
								// A null response is treated as a network failure.
								ToastUtils.showToast(mContext, "网络异常");
							}
						}
					});
				}
				break;
			case R.id.btn_back:
				if(mOnBackListener != null)
				{
					// false marks a plain back navigation, with no code saved.
					mOnBackListener.onBack(false);
				}
				break;
			default:
				break;
		}
	}

	private void saveAlbumCode()
	{
		if(!TextUtils.isEmpty(mAlbumCode))
		{
			// The code is written to local tags and persisted before the following request. It
			// therefore stays stored locally even if that request fails.
			FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE, mAlbumCode);
			// Next, the same code is sent to the server again; only a status 0 reply goes on to
			// the lock request.
			FCTagMgr.Save(mContext);
			//把相册密码发送到服务器
			SettingBiz.setAlbumCode(mContext, mAlbumCode, mHandler, new RequestCallback<BaseEntityInfo>()
			{
				@Override
				public void callback(BaseEntityInfo info)
				{
					if(info != null)
					{
						switch(info.getData().getStatus().getCode())
						{
							case 0:
								//把相册加锁信息发送到服务器
								HashMap<String, Integer> paramsPost = new HashMap<>();
								// Sends the album_lock setting with value 1 through the common
								// settings endpoint.
								paramsPost.put("album_lock", 1);
								SettingBiz.saveCommonSetting(mContext, paramsPost, mHandler, new RequestCallback<BaseEntityInfo>()
								{
									@Override
									public void callback(BaseEntityInfo info)
									{
										if(info != null)
										{
											switch(info.getData().getStatus().getCode())
											{
												case 0:
													// The local lock flag is stored only after the
													// server accepts the setting. After that, the
													// success dialog is shown.
													FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_LOCK, "1");
													FCTagMgr.Save(mContext);
													showSuccesDialog();
													break;
												default:
													Toast.makeText(mContext, "设置失败 ", Toast.LENGTH_SHORT).show();
													break;
											}
										}
										else
										{
											ToastUtils.showToast(mContext, "网络异常");
										}

									}
								});
								break;
							case 10001:
								Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
								break;
							case 10002:
								Toast.makeText(mContext, "设置失败 ", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
					}
					else
					{
						ToastUtils.showToast(mContext, "网络异常");
					}
				}
			});
		}
	}

	/**
	 * Auto-close step posted by showSuccesDialog. The isShowing check makes it a no-op if the
	 * dialog was already closed by its back icon.
	 */
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(mDialog != null && mDialog.isShowing())
			{
				// cancel() triggers the cancel listener set in showSuccesDialog, which restores
				// the window alpha.
				mDialog.cancel();
				if(mOnBackListener != null)
				{
					mOnBackListener.onBack(true);
				}
			}
		}
	};

	private void showSuccesDialog()
	{
		mDialog = new BaseDialog(mContext, R.style.no_windowBgDialog_style, R.layout.dialog_album_confirm_pw_succes_layout);
		// The context must be an Activity, or this cast fails.
		Window window = ((Activity)mContext).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Makes the host activity window 80% opaque while the dialog shows. The cancel listener
		// below sets it back to 1.
		params.alpha = 0.8f;
		window.setAttributes(params);
		mDialog.show();
		// Not cancelable, so it closes only through the timer or the back icon, and both go
		// through cancel().
		mDialog.setCancelable(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Window window = ((Activity)mContext).getWindow();
				WindowManager.LayoutParams param = window.getAttributes();
				param.alpha = 1f;
				window.setAttributes(param);
			}
		});
		//2秒后自动关闭弹窗并返回
		mTvPassWord.postDelayed(mRunnable, 2000);
		View.OnClickListener dialogOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.iv_back:
						mDialog.cancel();
						if(mOnBackListener != null)
						{
							// Removing the pending close keeps onBack(true) from being reported
							// twice.
							mTvPassWord.removeCallbacks(mRunnable);
							mOnBackListener.onBack(true);
						}
						break;
					default:
						break;
				}
			}
		};
		mDialog.findViewById(R.id.iv_back).setOnClickListener(dialogOnClickListener);
	}

	public interface IBackListener
	{
		/**
		 * self is true after a successful save and false when leaving through the back button.
		 */
		void onBack(boolean self);
	}
}
