/*
 * Asks for the album password to confirm turning the lock off. AlbumCodeView reports a finished
 * entry through onCodeFinish, which compares it with the ALBUM_CODE tag. A match sends Is_passed
 * set to true back through the site to the settings page; a mismatch clears the entry, vibrates
 * and shows a toast so the user can try again. The back icon and system back both leave through
 * mSite.onBack.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Vibrator;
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
import cn.garmevio.setting.site.AlbumSetVerifyPageSite;

import java.util.HashMap;

public class AlbumSetVerifyPage extends IPage implements View.OnClickListener, AlbumCodeView.OnAlbumCodeInputFinish {

	public static String ALBUM_CODE_TYPE = "album_code_type";
	public static String ALBUM_CODE_TYPE_VERIFY = "album_code_type_verify";
	public static String ALBUM_CODE_TYPE_SETTING_CODE = "album_code_type_setting_code";
	private AlbumSetVerifyPageSite mSite;
	private Context mContext;
	private AlbumCodeView mAlbumCodeView;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private Vibrator mVibrator;

	public AlbumSetVerifyPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumSetVerifyPageSite) site;
		View mView = LinearLayout.inflate(mContext, R.layout.page_album_code_input_code, null);

		addView(mView);
		initView(mView);
	}

	@Override
	public void SetData(HashMap<String, Object> params) {

	}

	private void initView(View mView) {
		if (mView != null) {
			mIvBack = (ImageView) mView.findViewById(R.id.iv_back);
			mIvBack.setOnClickListener(this);
			mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
			mTvTitle.setText("输入故事密码");
			mAlbumCodeView = (AlbumCodeView) mView.findViewById(R.id.album_code_view);
			// This page receives onCodeFinish once the code view has a full entry.
			mAlbumCodeView.setOnAlbumCodeInputListener(this);
		}
	}

	@Override
	public void onBack() {
		mSite.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			mSite.onBack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCodeFinish(String code) {
		String mLocalAlbumCode = FCTagMgr.GetTagValue(mContext, FCTags.ALBUM_CODE);
		// The entry must equal the stored code exactly as strings; any difference counts as a
		// wrong password.
		if (code.equals(mLocalAlbumCode)) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("Is_passed", true);
			// The Is_passed key is what AlbumSetPage.onPageResult checks before turning the lock
			// off.
			mSite.onBackToAlbumSetPage(mContext,params);
		} else {
			mAlbumCodeView.clearPasswordAndVibrate();
			Toast.makeText(mContext, "密码错误,请重新输入", Toast.LENGTH_LONG).show();
		}

	}
}
