/*
 * Site for the suggestion page. It is shown from SettingPageSite and SettingForgetPwdPageSite.
 * MakePage builds the page. onBack uses a caller-given context, and toThanksPage can open the
 * thanks list.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SuggestPage;

import java.util.HashMap;

/**
 * 建议页面
 */
public class SuggestPageSite extends BaseSite {

	public SuggestPageSite(int siteID) {
		super(siteID);
	}
	public SuggestPageSite(){
		super(76);
	}
	@Override
	public IPage MakePage(Context context) {
		return new SuggestPage(context, this);
	}
	

	public void onBack(Context context)
	{
		// The context comes from the caller, not MainActivity.main, and the return carries no
		// params.
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}
	
	public void toThanksPage(Context context,HashMap<String, Object> params){
		// ThanksListPageSite can open this site again, so a path may alternate between the two
		// pages.
		MyFramework.SITE_Open(context, ThanksListPageSite.class, params, Framework.ANIM_NONE);
	}
}
