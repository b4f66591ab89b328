/*
 * Lets the user pick how long an entered album code stays valid, from five options: default, 10,
 * 30 or 60 minutes, or every time. When the page opens, the stored ALBUM_CODE_TIME tag decides
 * which of five check marks is shown; an empty tag is first replaced by "default". Tapping a row
 * sends the choice to the server through SettingBiz. Only a status 0 reply updates the tag and the
 * check marks, plus the start time in Album_PW_LIMIT_BEGIN for the three timed options, and then
 * saves the tags.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AlbumPasswordLimitPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.HashMap;

/**************************
 *  验证密码前提设定 页面
 **************************/
public class AlbumPasswordLimitPage extends IPage implements View.OnClickListener {
	private Context mContext;
	private ImageView mIvTimeChecked0;
	private ImageView mIvTimeChecked1;
	private ImageView mIvTimeChecked2;
	private ImageView mIvTimeChecked3;
	private ImageView mIvTimeChecked4;
	private AlbumPasswordLimitPageSite mSite;
	/**
	 * These values are sent to the server and stored in ALBUM_CODE_TIME. The literals written in
	 * setAlbumCodeUsfulTime and initView must stay equal to them.
	 */
	public static final String PASSPOR1 = "default";
	public static final String PASSPOR2 = "10min";
	public static final String PASSPOR3 = "30min";
	public static final String PASSPOR4 = "60min";
	public static final String PASSPOR5 = "every";
	public static final String IS_VERIFY_ALBUM_PW = "is_verifyAlbumPW";
	public static final String IS_HAS_VERIFY_ALBUM_PW = "1";
	public static final String IS_NOT_VERIFY_ALBUM_PW = "0";

	public AlbumPasswordLimitPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumPasswordLimitPageSite) site;
		View mView = LayoutInflater.from(mContext).inflate(R.layout.page_album_password_limit_layout, null);
		addView(mView);
		initView(mView);
	}

	private void initView(View mView) {
		if (mView != null){
			mView.findViewById(R.id.btn_back).setOnClickListener(this);
			mView.findViewById(R.id.rl_time0).setOnClickListener(this);
			mView.findViewById(R.id.rl_time1).setOnClickListener(this);
			mView.findViewById(R.id.rl_time2).setOnClickListener(this);
			mView.findViewById(R.id.rl_time3).setOnClickListener(this);
			mView.findViewById(R.id.rl_time4).setOnClickListener(this);
			mIvTimeChecked0 = (ImageView)mView.findViewById(R.id.iv_time0);
			mIvTimeChecked1 = (ImageView)mView.findViewById(R.id.iv_time1);
			mIvTimeChecked2 = (ImageView)mView.findViewById(R.id.iv_time2);
			mIvTimeChecked3 = (ImageView)mView.findViewById(R.id.iv_time3);
			mIvTimeChecked4 = (ImageView)mView.findViewById(R.id.iv_time4);
			String album_time_limit = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_CODE_TIME);
			// An empty tag is written back as "default" and saved at once, so later reads find a
			// value.
			if (TextUtils.isEmpty(album_time_limit)){
				//取默认值
				FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "default");
				FCTagMgr.Save(mContext);
				// Visibility is set for all five marks so exactly one is shown, whatever the
				// layout defaults are.
				mIvTimeChecked0.setVisibility(View.VISIBLE);
				mIvTimeChecked1.setVisibility(View.GONE);
				mIvTimeChecked2.setVisibility(View.GONE);
				mIvTimeChecked3.setVisibility(View.GONE);
				mIvTimeChecked4.setVisibility(View.GONE);
			}else {
				// A value outside the five constants matches no case and leaves each check mark at
				// its layout visibility.
				switch (album_time_limit){
					case PASSPOR1:
						mIvTimeChecked0.setVisibility(View.VISIBLE);
						mIvTimeChecked1.setVisibility(View.GONE);
						mIvTimeChecked2.setVisibility(View.GONE);
						mIvTimeChecked3.setVisibility(View.GONE);
						mIvTimeChecked4.setVisibility(View.GONE);
						break;
					case PASSPOR2:
						mIvTimeChecked0.setVisibility(View.GONE);
						mIvTimeChecked1.setVisibility(View.VISIBLE);
						mIvTimeChecked2.setVisibility(View.GONE);
						mIvTimeChecked3.setVisibility(View.GONE);
						mIvTimeChecked4.setVisibility(View.GONE);
						break;
					case PASSPOR3:
						mIvTimeChecked0.setVisibility(View.GONE);
						mIvTimeChecked1.setVisibility(View.GONE);
						mIvTimeChecked2.setVisibility(View.VISIBLE);
						mIvTimeChecked3.setVisibility(View.GONE);
						mIvTimeChecked4.setVisibility(View.GONE);
						break;
					case PASSPOR4:
						mIvTimeChecked0.setVisibility(View.GONE);
						mIvTimeChecked1.setVisibility(View.GONE);
						mIvTimeChecked2.setVisibility(View.GONE);
						mIvTimeChecked3.setVisibility(View.VISIBLE);
						mIvTimeChecked4.setVisibility(View.GONE);
						break;
					case PASSPOR5:
						mIvTimeChecked0.setVisibility(View.GONE);
						mIvTimeChecked1.setVisibility(View.GONE);
						mIvTimeChecked2.setVisibility(View.GONE);
						mIvTimeChecked3.setVisibility(View.GONE);
						mIvTimeChecked4.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params) {
	}

	@Override
	public void onBack() {
		// This site's onBack takes the context, unlike the sites of the other album pages.
		mSite.onBack(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back:
				mSite.onBack(mContext);
				break;
			// Each row maps to one constant: rl_time0 through rl_time4 follow the order default,
			// 10min, 30min, 60min, every.
			case R.id.rl_time0:
				//默认设置
				setAlbumCodeUsfulTime(v,PASSPOR1);
				break;
			case R.id.rl_time1:
				//不需要重新输入密码,10分钟，30分钟，60分钟自动退出
				setAlbumCodeUsfulTime(v,PASSPOR2);
				break;
			case R.id.rl_time2:
				//不需要重新输入密码,10分钟，30分钟，60分钟自动退出
				setAlbumCodeUsfulTime(v,PASSPOR3);
				break;
			case R.id.rl_time3:
				//不需要重新输入密码,10分钟，30分钟，60分钟自动退出
				setAlbumCodeUsfulTime(v,PASSPOR4);
				break;
			case R.id.rl_time4:
				//每次都需要重新输入密码
				setAlbumCodeUsfulTime(v,PASSPOR5);
				break;
		}
	}

	/**
	 * 保存设置的时间(这里保存服务器)
	 * @param v
	 * @param timeType
	 */
	private void setAlbumCodeUsfulTime(View v,final String timeType){
		// A fresh Handler is created per tap on the calling thread. The tapped view is captured so
		// the callback can pick its branch by id.
		SettingBiz.setAlbumCodeTime(mContext, timeType, new Handler(), new RequestCallback<BaseEntityInfo>() {
			@Override
			public void callback(BaseEntityInfo info) {
				if (info != null) {
					// Non-zero statuses are ignored, so a failed request leaves both the tag and
					// the visible check mark as before.
					switch (info.getData().getStatus().getCode()) {
						case 0:
							// The local tag is chosen from the tapped view's id, not from
							// timeType. Because onClick pairs the two, tapping rl_time2 sends
							// "30min" and, on status 0, stores "30min" as well.
							switch (v.getId()){
								case R.id.rl_time0:
									// The default and every choices leave Album_PW_LIMIT_BEGIN as
									// it was; only the timed options overwrite it.
									FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "default");
									mIvTimeChecked0.setVisibility(View.VISIBLE);
									mIvTimeChecked1.setVisibility(View.GONE);
									mIvTimeChecked2.setVisibility(View.GONE);
									mIvTimeChecked3.setVisibility(View.GONE);
									mIvTimeChecked4.setVisibility(View.GONE);
									break;
								case R.id.rl_time1:
									FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "10min");
									//设置当前时间
									FCTagMgr.SetTagValue(mContext, FCTags.Album_PW_LIMIT_BEGIN, String.valueOf(System.currentTimeMillis()));
									mIvTimeChecked0.setVisibility(View.GONE);
									mIvTimeChecked1.setVisibility(View.VISIBLE);
									mIvTimeChecked2.setVisibility(View.GONE);
									mIvTimeChecked3.setVisibility(View.GONE);
									mIvTimeChecked4.setVisibility(View.GONE);
									break;
								case R.id.rl_time2:
									FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "30min");
									//设置当前时间
									FCTagMgr.SetTagValue(mContext, FCTags.Album_PW_LIMIT_BEGIN, String.valueOf(System.currentTimeMillis()));
									mIvTimeChecked0.setVisibility(View.GONE);
									mIvTimeChecked1.setVisibility(View.GONE);
									mIvTimeChecked2.setVisibility(View.VISIBLE);
									mIvTimeChecked3.setVisibility(View.GONE);
									mIvTimeChecked4.setVisibility(View.GONE);
									break;
								case R.id.rl_time3:
									FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "60min");
									//设置当前时间
									FCTagMgr.SetTagValue(mContext, FCTags.Album_PW_LIMIT_BEGIN, String.valueOf(System.currentTimeMillis()));
									mIvTimeChecked0.setVisibility(View.GONE);
									mIvTimeChecked1.setVisibility(View.GONE);
									mIvTimeChecked2.setVisibility(View.GONE);
									mIvTimeChecked3.setVisibility(View.VISIBLE);
									mIvTimeChecked4.setVisibility(View.GONE);
									break;
								case R.id.rl_time4:
									FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE_TIME, "every");
									mIvTimeChecked0.setVisibility(View.GONE);
									mIvTimeChecked1.setVisibility(View.GONE);
									mIvTimeChecked2.setVisibility(View.GONE);
									mIvTimeChecked3.setVisibility(View.GONE);
									mIvTimeChecked4.setVisibility(View.VISIBLE);
									break;
							}
							// One save after whichever branch ran persists the option and, for
							// timed options, the start time together.
							FCTagMgr.Save(mContext);
							break;

					}
				}
			}
		});
	}
}
