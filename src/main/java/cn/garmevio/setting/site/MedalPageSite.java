/*
 * Site for the medal page. MakePage builds a MedalPage tied to this site. onBack returns through
 * MainActivity.main with null params and ANIM_NONE.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.MedalPage;

/**
 * 勋章页面
 */
public class MedalPageSite extends BaseSite {

	public MedalPageSite(int siteID) {
		super(siteID);
	}
	public MedalPageSite(){
		// Without an argument, the site id is 60.
		super(60);
	}
	@Override
	public IPage MakePage(Context context) {
		return new MedalPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
}
