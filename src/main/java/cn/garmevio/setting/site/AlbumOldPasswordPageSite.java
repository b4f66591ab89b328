/*
 * Site for entering the old album password. MakePage builds the page tied to this site. onBack
 * targets AlbumSetPageSite by class rather than the previous page. toAlbumCreatePWPageSite hands
 * control to the create step.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumOldPasswordPage;

import java.util.HashMap;

/**
 * 相册密码--输入旧密码页面
 */
public class AlbumOldPasswordPageSite extends BaseSite {

	public AlbumOldPasswordPageSite(int siteID) {
		super(siteID);
	}
	public AlbumOldPasswordPageSite(){
		super(87);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AlbumOldPasswordPage(context, this);
	}

	public void onBack(){
		MyFramework.SITE_BackTo(MainActivity.main, AlbumSetPageSite.class, null, Framework.ANIM_NONE);
	}
	
	public void toAlbumCreatePWPageSite(Context context,HashMap<String, Object> params){
		// Forwards the caller's params unchanged, null included, to AlbumCreatePWPageSite. From
		// there, a further call moves on to the confirm step.
		MyFramework.SITE_Open(context, AlbumCreatePWPageSite.class, params, Framework.ANIM_NONE);
	}
}
