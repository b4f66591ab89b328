/*
 * Site for the partner world page, shown from SettingPageSite. MakePage builds the page. onBack
 * returns through MainActivity.main. toPartnerIconSetPage leads on to the cover setting site.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingPartnerWorldPage;

/**
 * 私友世界
 */
public class SettingPartnerWorldPageSite extends BaseSite
{
	
	public SettingPartnerWorldPageSite(){
		super(90);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new SettingPartnerWorldPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
	
	public void toPartnerIconSetPage(Context context){
		// Uses SITE_Open, not SITE_Popup, and passes no params, so the cover site starts with
		// nothing from this page.
		MyFramework.SITE_Open(context, SettingPartnerIconSetPageSite.class, null, Framework.ANIM_NONE);
	}
	
}
