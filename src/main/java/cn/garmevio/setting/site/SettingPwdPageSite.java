/*
 * Site for changing the account password. MakePage keeps the context, and both onBack and
 * toForgetPwdPage reuse it to move with the caller's params.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingPwdPage;

import java.util.HashMap;

/**
 * 设置页面->修改密码
 */
public class SettingPwdPageSite extends BaseSite
{

	/**
	 * Set only in MakePage. Both methods below pass it to the framework, so they require the page
	 * to exist first.
	 */
	private Context mContext;
	public SettingPwdPageSite()
	{
		super(79);
	}
	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new SettingPwdPage(mContext,this);
	}

	
	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}

	public void toForgetPwdPage(HashMap<String, Object> params)
	{
		// Enters the forget-password chain: forget, then verify, then finish, which reopens
		// SettingPageSite.
		MyFramework.SITE_Open(mContext, SettingForgetPwdPageSite.class, params, Framework.ANIM_NONE);
	}
}
