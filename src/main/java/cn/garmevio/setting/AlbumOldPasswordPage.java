/*
 * Checks the current album code before it may be changed, comparing the code entered in the code
 * view with the locally stored ALBUM_CODE tag. A match opens the create page in change mode. A
 * mismatch clears the entry, vibrates and shows a retry toast, leaving the user on this page.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.album.view.AlbumCodeView;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AlbumOldPasswordPageSite;

import java.util.HashMap;

/**
 *  旧相册密码/相册修改密码/相册验证密码
 */
public class AlbumOldPasswordPage extends IPage implements View.OnClickListener,AlbumCodeView.OnAlbumCodeInputFinish {

	private Context mContext;
	private ImageView mIvBack;
	private TextView mTvTitle;
	//相册密码 view
	private AlbumCodeView mAlbumCodeView;

	private AlbumOldPasswordPageSite mSite;

	public AlbumOldPasswordPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumOldPasswordPageSite) site;
		View mView = LinearLayout.inflate(mContext, R.layout.page_album_code_input_code, null);
		addView(mView);
		initView(mView);
	}

	private void initView(View mView) {
		if (mView != null){
			mIvBack = (ImageView) mView.findViewById(R.id.iv_back);
			mIvBack.setOnClickListener(this);
			mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
			mTvTitle.setText("输入旧密码");
			//相册密码 view
			mAlbumCodeView = (AlbumCodeView) mView.findViewById(R.id.album_code_view);
			mAlbumCodeView.setOnAlbumCodeInputListener(this);
		}
	}

	/**
	 * No parameters are used; the title is fixed in initView.
	 */
	@Override
	public void SetData(HashMap<String, Object> params) {
	}

	@Override
	public void onBack() {
		mSite.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				mSite.onBack();
			break;
		}
	}

	/**
	 * 输完密码回调
	 * @param albumCode
	 */
	@Override
	public void onCodeFinish(String albumCode) {
		//本地保存的密码
		String mLocalAlbumCode = FCTagMgr.GetTagValue(mContext , FCTags.ALBUM_CODE);
		// The comparison is exact string equality against the local tag only, with no server call.
		// A null stored value never matches.
		if (albumCode.equals(mLocalAlbumCode)){
			HashMap<String,Object> params = new HashMap<>();
			// Change mode makes the create page keep the stored code if the user backs out.
			params.put(AlbumCreatePWPage.ALBUM_PW_TYPE, AlbumCreatePWPage.ALBUM_PW_TYPE_CHANGE);
			//跳转到创建密码界面
			mSite.toAlbumCreatePWPageSite(mContext, params);
		}else {
			// Clearing lets the user type again in the same view without leaving the page.
			mAlbumCodeView.clearPasswordAndVibrate();
			Toast.makeText(mContext, "密码错误，请重新输入", Toast.LENGTH_LONG).show();
		}
	}
}
