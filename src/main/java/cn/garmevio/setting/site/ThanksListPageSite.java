/*
 * Site for the thanks list, opened from SettingPageSite and SuggestPageSite. MakePage builds the
 * page, and onBack returns through a context the caller supplies.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.ThanksListPage;

import java.util.HashMap;

public class ThanksListPageSite extends BaseSite {

	public ThanksListPageSite(int siteID) {
		super(siteID);
	}
	public ThanksListPageSite(){
		// Site id 80 when built without an argument.
		super(80);
	}
	@Override
	public IPage MakePage(Context context) {
		return new ThanksListPage(context, this);
	}
	

	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}
	
	public void toSuggestPage(Context context,HashMap<String, Object> params){
		// Opens SuggestPageSite, which can open this site again. The caller's params are passed
		// through unchanged.
		MyFramework.SITE_Open(context, SuggestPageSite.class, params, Framework.ANIM_NONE);
	}
}
