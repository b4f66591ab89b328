/*
 * Site for the album password confirm step. MakePage builds an AlbumConfirmPWPage tied to this
 * site. onBack does not step back one page; it targets AlbumSetPageSite by class through
 * SITE_BackTo, with no params.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumConfirmPWPage;

/**
 * 相册密码--输入密码页面
 */
public class AlbumConfirmPWPageSite extends BaseSite {

	public AlbumConfirmPWPageSite(int siteID) {
		super(siteID);
	}
	public AlbumConfirmPWPageSite(){
		// Fixed site id 85 for the no-argument form.
		super(85);
}
	@Override
	public IPage MakePage(Context context) {
		return new AlbumConfirmPWPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_BackTo(MainActivity.main, AlbumSetPageSite.class, null, Framework.ANIM_NONE);
	}
}
