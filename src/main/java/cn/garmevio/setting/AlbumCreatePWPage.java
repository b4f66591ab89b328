/*
 * Collects a new album code, either a first code or a replacement for an existing one. The
 * ALBUM_PW_TYPE value passed to SetData chooses the mode, which also sets the title. When the code
 * view reports a finished entry, the code is forwarded to the confirm page under "albumCode".
 * Leaving in create mode resets the ALBUM_CODE tag to "0" and saves it; leaving in change mode
 * keeps the stored code.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.album.view.AlbumCodeView;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AlbumCreatePWPageSite;

import java.util.HashMap;

public class AlbumCreatePWPage extends IPage implements View.OnClickListener,AlbumCodeView.OnAlbumCodeInputFinish {

	/**
	 * Key and its two accepted values for the page type that SetData reads.
	 */
	public static final String ALBUM_PW_TYPE = "album_pw_type";
	public static final String ALBUM_PW_TYPE_CREATE = "create";
	public static final String ALBUM_PW_TYPE_CHANGE = "change";
	private final View mView;

	private Context mContext;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private Handler mHandler = new Handler();
	//相册密码 view
	private AlbumCodeView mAlbumCodeView;
	//创建密码的类型 "create" 创建 / "change" 修改
	private String mAlbumPWtype;

	private AlbumCreatePWPageSite mSite;

	public AlbumCreatePWPage(Context context, BaseSite site) {
		super(context, site);
		mContext = context;
		mSite = (AlbumCreatePWPageSite) site;
		mView = LayoutInflater.from(mContext).inflate(R.layout.page_album_code_input_code, null);
		addView(mView);
	}

	private void initView(View mView) {
		if (mView != null){
			mIvBack = (ImageView) mView.findViewById(R.id.iv_back);
			mIvBack.setOnClickListener(this);
			mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
			//相册密码 view
			mAlbumCodeView = (AlbumCodeView) mView.findViewById(R.id.album_code_view);
			mAlbumCodeView.setOnAlbumCodeInputListener(this);
			if (mAlbumPWtype.equals(ALBUM_PW_TYPE_CREATE)){
				mTvTitle.setText("创建密码");
			}
			if (mAlbumPWtype.equals(ALBUM_PW_TYPE_CHANGE)){
				mTvTitle.setText("创建新密码");
			}
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params) {
		//改变页面的类型 标题
		mAlbumPWtype = (String) params.get(ALBUM_PW_TYPE);
		// Views are bound here rather than in the constructor because the title depends on the
		// type just read. The type must be non-null for the equals calls, and a type matching
		// neither constant keeps the layout's title.
		initView(mView);
	}

	@Override
	public void onBack() {
		//假如返回到"创建界面" 就说明，是“创建密码”操作没有完成
		if (mAlbumPWtype.equals(ALBUM_PW_TYPE_CREATE)){
			//如果在“创建界面"返回,说明取消创建密码
			//如果创建的时候返回,立刻将创建的本地密码清空
			FCTagMgr.SetTagValue(mContext,FCTags.ALBUM_CODE,"0");
			FCTagMgr.Save(mContext);
			mSite.onBack();
		}else {
			//否则如果是在修改密码,则不需要清空已保存的密码
			//在"修改"的时候 返回
			mSite.onBack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			//假如返回到"创建界面" 就说明，是“创建密码”操作没有完成
			if (mAlbumPWtype.equals(ALBUM_PW_TYPE_CREATE)) {
				//如果在“创建界面"返回,说明取消创建密码
				//如果创建的时候返回,立刻将创建的本地密码清空
				FCTagMgr.SetTagValue(mContext, FCTags.ALBUM_CODE, "0");
				FCTagMgr.Save(mContext);
				mSite.onBack();
			} else {
				//否则如果是在修改密码,则不需要清空已保存的密码
				//在"修改"的时候 返回
				mSite.onBack();
			}
			break;
		}
	}

	/**
	 * 输完密码回调
	 * @param albumCode
	 */
	@Override
	public void onCodeFinish(String albumCode) {
		HashMap<String,Object> params = new HashMap<>();
		// This key must match the one AlbumConfirmPWPage.SetData reads.
		params.put("albumCode",albumCode);
		mSite.toAlbumConfirmPWPage(mContext, params);
	}
}
