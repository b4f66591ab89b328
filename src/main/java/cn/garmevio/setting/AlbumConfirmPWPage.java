/*
 * Shows the album code picked on the previous page and saves it once the user ticks the
 * acknowledgement box and taps Enter. Saving chains two server calls through SettingBiz: first the
 * code itself, then a common setting album_lock = 1. The ALBUM_LOCK and ALBUM_CODE tags are
 * written locally and a success dialog is shown only when both calls answer status 0. The dialog
 * leaves the page through the site, either from its own close button or after two seconds. The
 * mSaving flag is raised around each request so that a second tap cannot start an overlapping save
 * while one is pending.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AlbumConfirmPWPageSite;
import cn.garmevio.setting.utils.SettingBiz;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.utils.NetWorkUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class AlbumConfirmPWPage extends IPage implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private Context mContext;
    /**
     * Created together with the page, so it is bound to the Looper of the constructing thread. It
     * is handed to SettingBiz for the request callbacks and also runs the dialog's delayed close.
     */
    private Handler mHandler = new Handler();
	private TextView mTvPassWord;
	private Button mBtnEnter;
	/**
	 * Code received through SetData under the key "albumCode". saveAlbumCode does nothing while
	 * this is null or empty.
	 */
	private String mAlbumCode;
	private CheckBox mCbIsKnows;
    private AlbumConfirmPWPageSite mSite;
	private String intAlbumCode;
	/**
	 * True only while a request is expected to answer. Each callback clears it before looking at
	 * the result.
	 */
	private boolean mSaving;

	public AlbumConfirmPWPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumConfirmPWPageSite) site;
		View mView = LayoutInflater.from(mContext).inflate(R.layout.page_album_confirm_password, null);
		addView(mView);
		initView(mView);
	}

	private void initView(View view) {
		if (view != null){
			//返回
			view.findViewById(R.id.btn_back).setOnClickListener(this);
			//确定
			mBtnEnter = (Button) view.findViewById(R.id.btn_enter);
			mTvPassWord = (TextView) view.findViewById(R.id.tv_myAlbumPassword);
			mBtnEnter.setOnClickListener(this);
			//了解相册密码的作用
			mCbIsKnows = (CheckBox) view.findViewById(R.id.cb_isKnows);
			mCbIsKnows.setOnCheckedChangeListener(this);
			mCbIsKnows.setChecked(false);
			// setOnClickListener above turns clickability on, so it is switched off again here.
			// Enter stays inert until the box is ticked.
			mBtnEnter.setClickable(false);
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params) {
		// The cast assumes the caller put a String under this key. A missing key leaves the code
		// null, and the label keeps its layout text.
		mAlbumCode = (String) params.get("albumCode");
		if (!TextUtils.isEmpty(mAlbumCode)){
			mTvPassWord.setText(mAlbumCode);
		}
	}

	@Override
	public void onBack() {
		mSite.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back:
				mSite.onBack();
				break;
			case R.id.btn_enter:
				//保存到服务器
				if (!mSaving) {
					saveAlbumCode();
				}
				break;
		}
	}

	/**
	 * 了解相册密码的作用
	 * @param buttonView
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Clickability and the pending-save flag gate Enter; the background swap is purely visual.
		mBtnEnter.setClickable(isChecked);
		if (isChecked){
			mBtnEnter.setBackgroundResource(R.drawable.btn_yellow_big_bg);
		}else {
			mBtnEnter.setBackgroundResource(R.drawable.ic_btn_not_press_xh);
		}
	}

	/**
	 * 保存相册配置到服务端
	 */
	private void saveAlbumCode(){
		if (!TextUtils.isEmpty(mAlbumCode)) {
			// There are two requests in a row: the code first, then album_lock = 1 only after the
			// code call returns status 0. Local tags are written only when both calls return 0.
			// SettingBiz neither sends nor calls back without a network.
			mSaving = NetWorkUtils.isNetworkConnected(mContext);
			SettingBiz.setAlbumCode(mContext, mAlbumCode, mHandler, new RequestCallback<BaseEntityInfo>() {
                @Override
                public void callback(BaseEntityInfo info) {
                    mSaving = false;
                    if (info != null) {
                        // Any status other than 0, 10001 or 10002 is ignored without feedback. For
                        // 0, the analytics events fire before the second request is sent.
                        switch (info.getData().getStatus().getCode()) {
                            case 0:
                                //百度统计
	                            StatService.onEvent(mContext, String.valueOf(getResources().getInteger(R.integer.设置_相册密码开关)), getResources().getString(R.string.设置_相册密码开关));
	                            //统计
	                            TongJi2.AddCountByRes(mContext, R.integer.设置_相册密码开关);
                                HashMap<String, Integer> paramsPost = new HashMap<String, Integer>();
                                //将相册配置开关设置为开
                                paramsPost.put("album_lock", 1);
                                // Raised again for the second request, because the first callback
                                // already cleared it.
                                mSaving = NetWorkUtils.isNetworkConnected(mContext);
                                SettingBiz.saveCommonSetting(mContext, paramsPost, mHandler, new RequestCallback<BaseEntityInfo>() {
                                    @Override
                                    public void callback(BaseEntityInfo info) {
                                        mSaving = false;
                                        if (info != null) {
                                            switch (info.getData().getStatus().getCode()) {
                                                case 0:
                                                    // Local state changes only here, after both calls
                                                    // return 0. A non-zero status on the lock call
                                                    // leaves these tags untouched, even though the code
                                                    // call succeeded.
                                                    FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_LOCK, "1");
                                                    FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE, mAlbumCode);
                                                    FCTagMgr.Save(mContext);
                                                    showSuccesDialog();
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                            case 10002:
                                Toast.makeText(mContext, "设置失败 ", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 10001:
                                Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                    }
                }

            });
		}
	}

	//创建相册密码 成功
	private void showSuccesDialog(){
		final BaseDialog mDialog = new BaseDialog(mContext,R.style.no_windowBgDialog_style,R.layout.dialog_album_confirm_pw_succes_layout);
		mDialog.show();
		//设置Dialog不能被回退取消
		mDialog.setCancelable(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//不管他
			}
		});
		//2秒后自动返回
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked so that, if the close button already dismissed the dialog, the timer
				// does not call onBack a second time.
				if(mDialog.isShowing()){
					mDialog.dismiss();
					mDialog.cancel();
					mSite.onBack();
				}
			}
		},2000);
		View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.iv_back:
						mDialog.dismiss();
						mDialog.cancel();
						mSite.onBack();
						break;
				}
			}
		};
		mDialog.findViewById(R.id.iv_back).setOnClickListener(dialogOnClickListener);
	}
}
