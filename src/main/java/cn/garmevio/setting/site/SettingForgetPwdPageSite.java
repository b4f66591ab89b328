/*
 * First step of the forget-password flow. It is reached from SettingPwdPageSite and
 * AlbumSetPageSite. MakePage stores the context that every later call here uses. toVerifyCode
 * passes the caller's data to the verify step, which then leads to the finish step.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingForgetPwdPage;

import java.util.HashMap;

/**
 * 设置页面，->忘记密码
 */
public class SettingForgetPwdPageSite extends BaseSite
{

	/**
	 * Only MakePage sets this, so toVerifyCode, onBack and goToContactWe need MakePage to have
	 * run.
	 */
	private Context mContext;
	public SettingForgetPwdPageSite()
	{
		super(29);
	}
	
	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new SettingForgetPwdPage(context,this);
	}
	
	public void toVerifyCode(HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(mContext, SettingVerifyForgetPwdPageSite.class, params, Framework.ANIM_NONE);
	}
	
	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}
	
	//联系我们
	public void goToContactWe(HashMap<String, Object> params){
		// Shows the suggestion site with SITE_Popup rather than SITE_Open. The caller's params are
		// passed through as given.
		MyFramework.SITE_Popup(mContext, SuggestPageSite.class, params, Framework.ANIM_NONE);
	}
}
