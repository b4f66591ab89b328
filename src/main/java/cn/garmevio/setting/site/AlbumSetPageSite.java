/*
 * Hub for album password settings. MakePage builds the AlbumSetPage. Each to* method maps one
 * action to a site class, all with ANIM_NONE. The create, confirm, old-password and verify sites
 * return here by class through SITE_BackTo, so this site is the shared anchor of the album
 * password flow.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AlbumSetPage;

import java.util.HashMap;

/**
 * 相册密码设置页面
 */
public class AlbumSetPageSite extends BaseSite {

	public AlbumSetPageSite(int siteID) {
		super(siteID);
	}
	
	public AlbumSetPageSite(){
		super(82);
	}
	
	@Override
	public IPage MakePage(Context context) {
		return new AlbumSetPage(context, this);
	}
	
	//返回
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
	
	/**
	 * Only this method and toForgetPwdPage pass a params map onward; the other three send null.
	 */
	public void toAlbumCreatePWPageSite(Context context,HashMap<String, Object> params){
		MyFramework.SITE_Open(context, AlbumCreatePWPageSite.class, params, Framework.ANIM_NONE);
	}
	
	//密码问题
	public void toAlbumPasswordLimiPage(Context context){
		MyFramework.SITE_Open(context, AlbumPasswordLimitPageSite.class, null, Framework.ANIM_NONE);
	}

	//验证密码问题
	public void toAlbumSetVerifyPage(Context context){
		// Of the five outgoing methods, this is the only one that uses SITE_Popup rather than
		// SITE_Open.
		MyFramework.SITE_Popup(context, AlbumSetVerifyPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//输入旧密码
	public void toAlbumOldPasswordPage(Context context){
		MyFramework.SITE_Open(context, AlbumOldPasswordPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//跳转忘记密码页面
	public void toForgetPwdPage(Context context, HashMap<String, Object> params){
		// Reuses the settings forget-password site, so the album flow and the account password
		// flow share that page.
		MyFramework.SITE_Open(context, SettingForgetPwdPageSite.class, params, Framework.ANIM_NONE);
	}
	
}
