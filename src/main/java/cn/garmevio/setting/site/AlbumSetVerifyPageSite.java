/*
 * Site for verifying the album password question. MakePage builds the verify page. Both exits
 * target AlbumSetPageSite by class: onBack sends null params through MainActivity.main, while
 * onBackToAlbumSetPage carries a result map through the caller's context.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumSetVerifyPage;

import java.util.HashMap;

/**
 * 相册密码--验证密码问题页面
 */
public class AlbumSetVerifyPageSite extends BaseSite {

	public AlbumSetVerifyPageSite(int siteID) {
		super(siteID);
	}
	public AlbumSetVerifyPageSite(){
		super(86);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AlbumSetVerifyPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_BackTo(MainActivity.main, AlbumSetPageSite.class, null, Framework.ANIM_NONE);
	}
	
	public void onBackToAlbumSetPage(Context context,HashMap<String, Object> params ){
		// This is the only exit that hands data back to AlbumSetPageSite. It uses the caller's
		// context, not MainActivity.main.
		MyFramework.SITE_BackTo(context, AlbumSetPageSite.class, params, Framework.ANIM_NONE);
	}
}
