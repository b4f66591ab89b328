/*
 * Central settings site. MakePage builds a SettingPage, and each to* method maps one menu action
 * to a target site class. Every to* method except toLoginPage and toStartPage uses SITE_Popup with
 * ANIM_NONE; those two use SITE_Open with the extra true flag. Only toModifyNickName, toSetFaceId
 * and toLoginPage forward a params map; the rest send null. SettingFinishResetPwdPageSite reopens
 * this site with the same true-flag form at the end of the reset-password flow.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.site.LoginPageSite;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.setting.SettingPage;

import java.util.HashMap;

/**
 * 主页面
 */
public class SettingPageSite extends BaseSite {

	public SettingPageSite(int siteID) {
		super(siteID);
	}
	
	public SettingPageSite(){
		// Default site id is 5.
		super(5);
	}
	@Override
	public IPage MakePage(Context context) {
		return new SettingPage(context, this);
	}

	public void onBack()
	{
		// The animation is ANIM_TRANSLATION_TOP here, where every other call in these sites passes
		// ANIM_NONE; keep it
		// when changing this call.
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_TRANSLATION_TOP);
	}
	
	//修改密码
	public void toResetPasswordPage(Context context){
		// Opens the password change site. From there the forget-password chain can be entered, and
		// it ends by reopening this site.
		MyFramework.SITE_Popup(context, SettingPwdPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//勋章页面
	public void toMedalPage(Context context){
		MyFramework.SITE_Popup(context, MedalPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//管理页面
	public void toAministration(Context context){
		MyFramework.SITE_Popup(context, AministrationPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//设置状态
	public void toSetStatePage(Context context){
		MyFramework.SITE_Popup(context, StatusPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//设置昵称
	public void toModifyNickName(Context context,HashMap<String, Object> params){
		// The caller's map is passed on unchanged to the nickname site.
		MyFramework.SITE_Popup(context, SettingNickNamePageSite.class, params, Framework.ANIM_NONE);
	}
	
	//联系我们
	public void toSuggestPage(Context context){
		MyFramework.SITE_Popup(context, SuggestPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//黑名单
	public void toBlockedListPage(Context context){
		MyFramework.SITE_Popup(context, BlockedListPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//退出登录
	public void toLoginPage(Context context,HashMap<String, Object> params){
		// SITE_Open with true, unlike the SITE_Popup calls around it. The caller's params map goes
		// to LoginPageSite as given.
		MyFramework.SITE_Open(context,true, LoginPageSite.class, params, Framework.ANIM_NONE);
	}
	
	//生日
	public void toBirthdaySetPage(Context context){
		MyFramework.SITE_Popup(context, BirthdaySetPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//相册设置
	public void toSetAlbumPage(Context context){
		// Opens the album password hub, which the album password sub-pages return to by class.
		MyFramework.SITE_Popup(context, AlbumSetPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//私友世界
	public void toPartnerWorldPage(Context context){
		// The partner world site can in turn open its cover setting site.
		MyFramework.SITE_Popup(context, SettingPartnerWorldPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//设置fc号
	public void toSetFaceId(Context context,HashMap<String, Object> params){
		// Forwards the map to SettingFaceAccountPageSite. That site's onBack passes its own params
		// back through SITE_Back.
		MyFramework.SITE_Popup(context,SettingFaceAccountPageSite.class,params,Framework.ANIM_NONE);
	}
	
	//设置消息是否通知
	public void toSetMsgAllowPage(Context context){
		MyFramework.SITE_Popup(context, SetMsgAllowPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//致谢
	public void toThanksPage(Context context){
		MyFramework.SITE_Popup(context, ThanksListPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//关于我们
	public void toAboutUsPage(Context context){
		MyFramework.SITE_Popup(context, AboutUsPageSite.class, null, Framework.ANIM_NONE);
	}
	
	//启动页
	public void toStartPage(Context context){
		// Same true-flag SITE_Open form as toLoginPage, but with null params.
		MyFramework.SITE_Open(context,true,StartPageSite.class,null,Framework.ANIM_NONE);
	}
}
