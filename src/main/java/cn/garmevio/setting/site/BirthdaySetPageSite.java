/*
 * Site for the birthday setting page. MakePage builds a BirthdaySetPage bound to this site. onBack
 * returns through MainActivity.main with null params and no animation.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.BirthdaySetPage;

/**
 * 生日设置页面
 */
public class BirthdaySetPageSite extends BaseSite {

	public BirthdaySetPageSite(int siteID) {
		super(siteID);
	}
	public BirthdaySetPageSite(){
		// Site id 81 is used when no id is given.
		super(81);
	}
	@Override
	public IPage MakePage(Context context) {
		return new BirthdaySetPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
}
