/*
 * Last step of the forget-password flow. MakePage keeps the context, which both onBack and
 * resetPwdFinish reuse.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingFinishResetPwdPage;

import java.util.HashMap;

/**
 * 设置页面，->忘记密码界面 输入验证码页面 -> 验证成功
 */
public class SettingFinishResetPwdPageSite extends BaseSite
{
	/**
	 * Assigned only in MakePage, so both methods below depend on the page having been made first.
	 */
	private Context mContext;
	public SettingFinishResetPwdPageSite()
	{
		super(31);
	}
	
	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new SettingFinishResetPwdPage(context,this);
	}
	
	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}
	
	public void resetPwdFinish(HashMap<String, Object> params)
	{
		// Opens SettingPageSite with the true flag, the same SITE_Open form SettingPageSite itself
		// uses for the login and start pages. The params map is forwarded unchanged.
		MyFramework.SITE_Open(mContext, true, SettingPageSite.class, params, Framework.ANIM_NONE);
	}
}
