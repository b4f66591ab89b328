/*
 * Runs the settings page for the partner circle feature: one checkbox turns the feature on or off,
 * one turns the offline reminder on or off, and a row opens the partner icon page. The constructor
 * fills the controls from locally stored tag values, then asks the server for fresh settings; a
 * successful reply fills them again through setPartnerData. Checkbox changes go through the shared
 * listener to setPartnerFunction or setPartnerNotifySwitch, which compare the new value with
 * mCbPartnerState or mCbNotifyState and skip any change that already matches. Server requests then
 * set the state flags on success, or flip the checkbox back on a nonzero status. When the message
 * permission tag is "friend", turning the feature on first shows a dialog, and continuing switches
 * the permission to "all".
 */
package cn.garmevio.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.album.utils.ImageLoaderUtils;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.setting.entity.PartnerSettingInfo;
import cn.garmevio.setting.site.SettingPartnerWorldPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.AnimationUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 密友圈界面
 */
public class SettingPartnerWorldPage extends IPage implements OnClickListener
{
	private Context mContext;
	private ImageView mIvPartnerIcon;
	private SettingPartnerWorldPageSite mSite;
	/**
	 * Passed to the settings fetch and the message permission request, so their callbacks are
	 * delivered through this page's handler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the last partner switch state confirmed by the server or by stored tags;
	 * setPartnerFunction uses it to ignore checkbox changes that only echo this state.
	 */
	private boolean mCbPartnerState = false; // 密友圈开启标记
	/**
	 * Works like mCbPartnerState, for the offline reminder checkbox.
	 */
	private boolean mCbNotifyState = false; // 离线提醒标记
	private CheckBox mCbOpenFuntion; // 开启密友圈复选框
	private CheckBox mCbOpenNotify; // 离线提醒时复选框
	private LinearLayout mllayoutPartnerIconSet;
	/**
	 * Created on first use in showPartmerDialog and reused after that; the success paths in
	 * setPartnerSwitch and setPartnerTakeOffline dismiss it if it is showing.
	 */
	private BaseDialog mDownDialog;

	public SettingPartnerWorldPage(Context context,BaseSite site)
	{
		super(context, site);
		mContext = context;
		mSite = (SettingPartnerWorldPageSite) site;
		View view = LayoutInflater.from(mContext).inflate(R.layout.page_partner_world, null);
		addView(view);
		// Views must be bound before setPartnerData, which writes to the checkboxes and the icon
		// row.
		initView(view);
		setPartnerData(context);		
		// The stored values are shown at once, and this request refreshes them when the server
		// replies.
		getPartnerSetting();
	}	

	private void initView(View view) 
	{
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.rl_toPartnerIconSet).setOnClickListener(this);
		mIvPartnerIcon = (ImageView) view.findViewById(R.id.iv_partnerIcon);
		mCbOpenFuntion = (CheckBox) view.findViewById(R.id.cb_isOpenPartnerFuncation);
		mCbOpenFuntion.setOnCheckedChangeListener(listener);
		mCbOpenNotify = (CheckBox) view.findViewById(R.id.cb_isOpenPartnerNotify);
		mCbOpenNotify.setOnCheckedChangeListener(listener);
		mllayoutPartnerIconSet = (LinearLayout) view.findViewById(R.id.ll_partnerIconSet);		
	}

	/**
	 * 二级页面启动此页面，传递数据
	 */
	@Override
	public void SetData(HashMap<String, Object> params) 
	{
		
	}

	/**
	 * 响应返回按钮/物理键
	 */
	@Override
	public void onBack() 
	{
		mSite.onBack();
	}

	/**
	 * 响应控件点击事件
	 */
	@Override
	public void onClick(View v) 
	{	
		switch(v.getId())
		{
			case R.id.btn_back:
				mSite.onBack();
				break;
			case R.id.rl_toPartnerIconSet:
				mSite.toPartnerIconSetPage(mContext);
				break;
		}	
	}
	
	/**
	 * 复选框事件监听器
	 */
	private OnCheckedChangeListener listener = new OnCheckedChangeListener() 
	{			
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{			
			
			FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
			
			switch(buttonView.getId())
			{
				// The icon row is shown or hidden as soon as the box changes, before the server
				// replies; a later revert calls this listener again and undoes it.
				case R.id.cb_isOpenPartnerFuncation:
					if(isChecked){
						mllayoutPartnerIconSet.setVisibility(View.VISIBLE);
					}else{
						mllayoutPartnerIconSet.setVisibility(View.INVISIBLE);
					}
					setPartnerFunction(isChecked);				
					break;
				case R.id.cb_isOpenPartnerNotify:					
					setPartnerNotifySwitch(isChecked);
					break;
			}			
		}
	};
	
	/**
	 * 离线提醒开关方法
	 * @param isChecked 离线提醒开关
	 */
	private void setPartnerNotifySwitch(boolean isChecked)
	{
		
		String allow_settings = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
		
		// A change is sent only when it differs from the confirmed state, so the revert in
		// setPartnerTakeOffline (which sets the box back to the old state) sends no second
		// request.
		if (isChecked != mCbNotifyState) 
		{	
			if(!TextUtils.isEmpty(allow_settings))
			{				
				setPartnerTakeOffline(isChecked);
			}else{
				setPartnerTakeOffline(isChecked);
			}					
		}			
	}

	/**
	 * 密友圈开关方法
	 * @param isChecked
	 */
	private void setPartnerFunction(boolean isChecked)
	{
		// Returning here stops loops: setPartnerData sets mCbPartnerState before it calls
		// setChecked, and a revert sets the box back to the confirmed value, so in both cases the
		// listener arrives with a matching value.
		if (isChecked == mCbPartnerState)
		{
			return;
		}
		
		String allow_settings = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
		if(isChecked)		
		{
			// Turning on while messages are limited to "friend" goes through the dialog, which
			// first widens the permission to "all"; every other case goes straight to the server.
			if(!TextUtils.isEmpty(allow_settings)&&allow_settings.equals("friend")){
				showPartmerDialog(isChecked);
			}else{
				setPartnerSwitch(isChecked);
			}			
		}else{
			setPartnerSwitch(isChecked);
		}
		
	}
	
	/**
	 * 设置密友圈功能开关逻辑
	 * @param isChecked
	 */
	private void setPartnerSwitch(final boolean isChecked)
	{
		if(isChecked)
		{
			// Sends 1 to turn the feature on; 0 is sent below to turn it off.
			SettingBiz.setPartnerSwitch(mContext, 1, new Handler(), new RequestCallback<BaseEntityInfo>() 
			{
				
				@Override
				public void callback(BaseEntityInfo info) 
				{
					if(info != null)
					{
						// Status code 0 means success. Any other code puts the box back, for
						// example true becomes false. Because mCbPartnerState still holds the old
						// value, that setChecked call returns early in setPartnerFunction. A null
						// reply changes nothing.
						switch(info.getData().getStatus().getCode())
						{
							case 0:
								if (mDownDialog!=null&&mDownDialog.isShowing()) {
									mDownDialog.dismiss();
									mDownDialog.cancel();
								}
								mCbPartnerState = isChecked;
								// Fetching again reloads the tags into the controls, so the page
								// shows the server's state and not only the local flag.
								getPartnerSetting();
								break;
							default:
								mCbOpenFuntion.setChecked(!isChecked);
								break;
						}
					}
				}
			});			
		}else{			
			SettingBiz.setPartnerSwitch(mContext, 0, new Handler(), new RequestCallback<BaseEntityInfo>() 
			{
				
				@Override
				public void callback(BaseEntityInfo info) 
				{
					if(info != null)
					{
						switch(info.getData().getStatus().getCode())
						{
							case 0:
								mCbPartnerState = isChecked;
								getPartnerSetting();
								break;
							default:
								mCbOpenFuntion.setChecked(!isChecked);
								break;
						}
					}
				}
			});	
		}
	}
	
	/**
	 * 设置离线提醒开关提醒
	 * @param isChecked
	 */
	private void setPartnerTakeOffline(final boolean isChecked)
	{		
		if(isChecked)
		{
			// Same protocol as setPartnerSwitch, applied to the offline reminder: 1 for on, 0 for
			// off, and any nonzero status puts the box back.
			SettingBiz.setTakeOffline(mContext, 1, new Handler(), new RequestCallback<BaseEntityInfo>() 
			{					
				@Override
				public void callback(BaseEntityInfo info) 
				{
					if(info != null)
					{
						switch(info.getData().getStatus().getCode())
						{
							case 0:
								if (mDownDialog!=null&&mDownDialog.isShowing()) {
									mDownDialog.dismiss();
									mDownDialog.cancel();
								}
								mCbNotifyState = isChecked;
								getPartnerSetting();
								break;
							default:
								mCbOpenNotify.setChecked(!isChecked);
								break;
						}
					}
				}
			});				
		}else{			
			SettingBiz.setTakeOffline(mContext, 0, new Handler(), new RequestCallback<BaseEntityInfo>() 
			{					
				@Override
				public void callback(BaseEntityInfo info) 
				{
					if(info != null)
					{
						switch(info.getData().getStatus().getCode())
						{
							case 0:
								mCbNotifyState = isChecked;
								getPartnerSetting();
								break;
							default:
								mCbOpenNotify.setChecked(!isChecked);
								break;
						}
					}
				}
			});	
		}
	}
	
	/**
	 * 获取密友圈设置信息
	 */
	private void getPartnerSetting()
	{
		SettingBiz.getPartnerSetting(mContext, mHandler, new RequestCallback<PartnerSettingInfo>() {
			
			@Override
			public void callback(PartnerSettingInfo info) 
			{
				if(info != null)
				{
					// Controls are refreshed only when the outer code is 200 and the inner status
					// is 0; any other reply leaves the page as it is.
					switch(info.getCode())
					{
						case 200:
							switch(info.getData().getStatus().getCode())
							{
								case 0:
									setPartnerData(mContext);
									break;
							}							
							break;
						default:
							break;
					}
				}
			}
		});		
	}
	
	/**
	 * 更旧为新的数值
	 * @param context
	 */
	private void setPartnerData(Context context)
	{
		// 获取设置状态
		String resultPartnerSwitch = FCTagMgr.GetTagValue(context, FCTags.PARTNER_SWITCH);
		// An empty tag leaves the checkbox, the flag and the row as they are; "0" means off and
		// any other value means on.
		if(!TextUtils.isEmpty(resultPartnerSwitch))
		{
			if(resultPartnerSwitch.equals("0"))
			{
				// The flag is set before setChecked, so the listener that setChecked fires finds a
				// matching value and sends no request.
				mCbPartnerState = false;
				mCbOpenFuntion.setChecked(false);
				mllayoutPartnerIconSet.setVisibility(View.GONE);				
			}else{
				String allow_settings = FCTagMgr.GetTagValue(mContext, FCTags.MSG_ALLOW);
				// The switch is on, but messages are limited to "friend". The permission is
				// changed to "all" first, and the box is checked only after the server accepts. A
				// failed reply leaves the controls unchanged.
				if(!TextUtils.isEmpty(allow_settings)&&allow_settings.equals("friend")){
					
					SettingBiz.setMsgAllow(mContext, "all", mHandler, new RequestCallback<BaseEntityInfo>() {
						
						@Override
						public void callback(BaseEntityInfo info) 
						{
							if(info != null)
							{
								switch(info.getData().getStatus().getCode())
								{
									case 0:	
										// Logs the "receive messages from everyone" event to two
										// statistics channels under the same resource id.
										StatService.onEvent(
												mContext, 
												String.valueOf(getResources().getInteger(R.integer.设置_接收消息_所有人)), 
												getResources().getString(R.string.设置_接收消息_所有人));
										TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_所有人);
										// Updates the message whitelist with "0" and the stored
										// nickname on a pool thread, not on the calling thread.
										Runnable run = new Runnable() {
											
											@Override
											public void run() {
												String nickname = FCTagMgr.GetTagValue(
														mContext,
														FCTags.NICKNAME);
												FCMQChatUti
														.getInstance()
														.setWhiteList(
																"0",
																nickname);
											}
										};
										ThreadPoolUtil.getInstance().addTaskInMyThPool(run);
										
										mCbPartnerState = true;
										mCbOpenFuntion.setChecked(true);
										mllayoutPartnerIconSet.setVisibility(View.VISIBLE);
										
										break;
								}
							}
						}
					});
					
				}else{
					mCbPartnerState = true;
					mCbOpenFuntion.setChecked(true);
					mllayoutPartnerIconSet.setVisibility(View.VISIBLE);
				}
							
			}
		}
		
		// 获取离线数值
		String resultPartnerTakeOffline = FCTagMgr.GetTagValue(context, FCTags.PARTNER_TAKE_OFFLINE);
		// Works like the partner switch: an empty tag leaves the reminder checkbox as it is, "0"
		// means off and any other value means on.
		if(!TextUtils.isEmpty(resultPartnerTakeOffline))
		{
			if(resultPartnerTakeOffline.equals("0"))
			{
				mCbOpenNotify.setChecked(false);
				mCbNotifyState = false;
			}else{
				mCbNotifyState = true;
				mCbOpenNotify.setChecked(true);
			}
		}
			
		// 获取头像地址
		String resultPartnerAvata = FCTagMgr.GetTagValue(context, FCTags.PARTNER_AVATA);
		if(!TextUtils.isEmpty(resultPartnerAvata))
		{
			ImageLoaderUtils.displayGif(resultPartnerAvata, mIvPartnerIcon);
		}		
		
		// The icon spins while the avatar loads, and either load callback stops it. This second
		// display call also runs when the avatar tag is empty, and it shows the placeholder and
		// failure images.
		AnimationUtils.rotateANIM(mIvPartnerIcon);
		ImageLoaderUtils.displayGif(resultPartnerAvata, mIvPartnerIcon, R.mipmap.ic_partner_icon_loading,
				R.drawable.gift_partner_icon1, null, new ImageLoaderUtils.LoadImageCallback() {
					@Override
					public void imageLoadedSuccesfully() {
						mIvPartnerIcon.clearAnimation();
					}

					@Override
					public void failToLoad() {
						mIvPartnerIcon.clearAnimation();
					}
				});
	}
	
	private void showPartmerDialog(final boolean isChecked)
	{
		// Listeners are set again on every call, so each click handler holds the isChecked value
		// of the current request.
		if(mDownDialog == null)
		{
			mDownDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_partner_offline);
		}
		mDownDialog.setCanceledOnTouchOutside(false);
		mDownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mDownDialog.show();
		// The dialog cannot be dismissed by a touch outside or by the back key; it closes only
		// through its own buttons or a successful switch request.
		mDownDialog.setCancelable(false);
		
		OnClickListener dialogOnClickListener = new OnClickListener() 
		{						
			@Override
			public void onClick(View v) 
			{
				switch(v.getId())
				{
					case R.id.btn_continue:	
						SettingBiz.setMsgAllow(mContext, "all", mHandler, new RequestCallback<BaseEntityInfo>() {
							
							@Override
							public void callback(BaseEntityInfo info) 
							{
								if(info != null)
								{
									// On status 0 the switch request runs next, and its success
									// closes the dialog. A nonzero status leaves the dialog open
									// and the box checked.
									switch(info.getData().getStatus().getCode())
									{
										case 0:
											setPartnerSwitch(isChecked);
											StatService.onEvent(
													mContext, 
													String.valueOf(getResources().getInteger(R.integer.设置_接收消息_所有人)), 
													getResources().getString(R.string.设置_接收消息_所有人));
											TongJi2.AddCountByRes(mContext, R.integer.设置_接收消息_所有人);
											Runnable run = new Runnable() {
												
												@Override
												public void run() {
													String nickname = FCTagMgr.GetTagValue(
															mContext,
															FCTags.NICKNAME);
													FCMQChatUti
															.getInstance()
															.setWhiteList(
																	"0",
																	nickname);
												}
											};
											ThreadPoolUtil.getInstance().addTaskInMyThPool(run);
											break;
									}
								}else{
									// A null reply unchecks the box. mCbPartnerState already
									// equals !isChecked, so the listener sends nothing, and the
									// next line keeps that value.
									mCbOpenFuntion.setChecked(!isChecked);
									mCbPartnerState = isChecked ? false:true;
								}							
							}
						});
						break;
					case R.id.iv_cancel:
						// Cancelling puts the checkbox back (which hides the icon row through the
						// listener) and closes the dialog without any request.
						mCbOpenFuntion.setChecked(!isChecked);
						mCbPartnerState = isChecked ? false:true;
						mDownDialog.dismiss();
						mDownDialog.cancel();
						break;					
				}
			}
		};
		mDownDialog.findViewById(R.id.btn_continue).setOnClickListener(dialogOnClickListener);
		mDownDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);
	}
}
