/*
 * Site for changing the partner world cover. It is opened from SettingPartnerWorldPageSite.
 * MakePage builds the page bound to this site, and onBack steps back through MainActivity.main
 * with null params.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingPartnerIconSetPage;

/**
 * 私友世界->修改封面
 */
public class SettingPartnerIconSetPageSite extends BaseSite
{
	
	public SettingPartnerIconSetPageSite(){
		// No-argument constructor fixes the site id at 91.
		super(91);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new SettingPartnerIconSetPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
	
}
