/*
 * Site for the blocked list page. MakePage builds a BlockedListPage tied to this site. onBack goes
 * back through MainActivity.main, passing no params.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.BlockedListPage;

/**
 * 黑名单页面
 */
public class BlockedListPageSite extends BaseSite {

	public BlockedListPageSite(int siteID) {
		super(siteID);
	}
	
	public BlockedListPageSite(){
		// Default constructor supplies the fixed id 77 to BaseSite.
		super(77);
	}

	@Override
	public IPage MakePage(Context context) {
		return new BlockedListPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
}
