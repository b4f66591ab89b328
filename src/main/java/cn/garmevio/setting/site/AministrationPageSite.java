/*
 * Site for the administration page. MakePage builds an AministrationPage tied to this site. onBack
 * steps back with null params through MainActivity.main, so no context argument is needed.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AministrationPage;

/**
 * 管理页面
 */
public class AministrationPageSite extends BaseSite {

	public AministrationPageSite(int siteID) {
		super(siteID);
	}
	public AministrationPageSite(){
		// No-argument form fixes the site id at 61.
		super(61);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AministrationPage(context, this);
	}
	
	//返回
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}

}
