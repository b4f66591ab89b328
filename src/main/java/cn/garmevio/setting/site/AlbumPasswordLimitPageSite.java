/*
 * Site for the album password question page. MakePage builds the page bound to this site.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumPasswordLimitPage;

/**
 * 相册密码设置--密码问题
 */
public class AlbumPasswordLimitPageSite extends BaseSite {

	public AlbumPasswordLimitPageSite(int siteID) {
		super(siteID);
	}
	public AlbumPasswordLimitPageSite(){
		super(83);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AlbumPasswordLimitPage(context, this);
	}

	/**
	 * Unlike most back handlers here, this one uses the context the caller passes rather than
	 * MainActivity.main. A caller must supply one, and it goes to SITE_Back with null params.
	 */
	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}

}
