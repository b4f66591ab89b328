/*
 * Site for editing a status. StatusPageSite opens it with a params map, and MakePage builds the
 * EditStatusPage bound to this site.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.EditStatusPage;

/**
 * 编辑状态页面
 */
public class EditStatusPageSite extends BaseSite {

	public EditStatusPageSite(int siteID) {
		super(siteID);
	}
	public EditStatusPageSite(){
		super(75);
	}
	@Override
	public IPage MakePage(Context context) {
		return new EditStatusPage(context, this);
	}
	
	//返回
	public void onBack(){
		// Returns with null params, so nothing edited here is passed back through this call.
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}

}
