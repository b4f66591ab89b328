/*
 * Site for the album password create step. MakePage builds the create page bound to this site.
 * onBack targets AlbumSetPageSite by class. toAlbumConfirmPWPage carries the create step's data
 * forward to the confirm step.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumCreatePWPage;

import java.util.HashMap;

/**
 * 相册密码--创建密码页面
 */
public class AlbumCreatePWPageSite extends BaseSite {

	public AlbumCreatePWPageSite(int siteID) {
		super(siteID);
	}
	public AlbumCreatePWPageSite(){
		super(84);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AlbumCreatePWPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_BackTo(MainActivity.main, AlbumSetPageSite.class, null, Framework.ANIM_NONE);
	}
	
	public void toAlbumConfirmPWPage(Context context,HashMap<String, Object> params){
		// The params map goes to AlbumConfirmPWPageSite exactly as passed, with no null check or
		// added keys. Whatever the create page puts in it is all the confirm step is given here.
		MyFramework.SITE_Open(context, AlbumConfirmPWPageSite.class, params, Framework.ANIM_NONE);
	}
}
