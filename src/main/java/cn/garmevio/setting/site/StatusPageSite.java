/*
 * Site for the status list, shown from SettingPageSite. MakePage builds the StatusPage. onBack
 * leaves through MainActivity.main with null params. The two to* methods open the add and edit
 * sites.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.StatusPage;

import java.util.HashMap;

/**
 * 设置状态页面
 */
public class StatusPageSite extends BaseSite {

	public StatusPageSite(int siteID) {
		super(siteID);
	}
	
	public StatusPageSite(){
		super(73);
	}
	@Override
	public IPage MakePage(Context context) {
		return new StatusPage(context, this);
	}
	
	public void onBack()
	{
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
	
	//添加状态
	public void toAddStatusPage(Context context,HashMap<String, Object> params){
		// The caller's map goes straight to AddStatusPageSite. That site's onBack returns null
		// params, so nothing comes back through it.
		MyFramework.SITE_Open(context, AddStatusPageSite.class, params, Framework.ANIM_NONE);
	}
	
	//编辑状态
	public void toEditStatusPage(Context context,HashMap<String, Object> params){
		// Same pattern as toAddStatusPage, opening EditStatusPageSite with the caller's params via
		// SITE_Open.
		MyFramework.SITE_Open(context, EditStatusPageSite.class, params, Framework.ANIM_NONE);
	}
}
