/*
 * Middle step of the forget-password flow, between SettingForgetPwdPageSite and
 * SettingFinishResetPwdPageSite. MakePage stores the context that onBack and toResetPwdPage reuse.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingVerifyForgetPwdPage;

import java.util.HashMap;

/**
 * 设置页面，->忘记密码界面
 */
public class SettingVerifyForgetPwdPageSite extends BaseSite
{

	/**
	 * Only MakePage assigns this; a call to either method before then passes a null context.
	 */
	private Context mContext;
	public SettingVerifyForgetPwdPageSite()
	{
		super(30);
	}
	
	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new SettingVerifyForgetPwdPage(context,this);
	}
	
	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}
	
	public void toResetPwdPage(HashMap<String, Object> params)
	{
		// Forwards the caller's params unchanged to the finish step. That step then opens
		// SettingPageSite with the same map it is given.
		MyFramework.SITE_Open(mContext, SettingFinishResetPwdPageSite.class, params, Framework.ANIM_NONE);
	}
}
