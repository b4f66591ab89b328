/*
 * Registers the about page with the framework and handles its two actions. MakePage builds an
 * AboutUsPage bound to this site. onBack steps back through MainActivity.main with no params.
 * goToProtocol shows a web view page whose only input is a fixed protocol address.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AboutUsPage;
import cn.garmevio.webview.site.WebViewPageSite;

import java.util.HashMap;

public class AboutUsPageSite extends BaseSite
{
	public AboutUsPageSite(){
		// The no-argument constructor fixes this site's id at 89 for BaseSite.
		super(89);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new AboutUsPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
	
	public void goToProtocol(Context context){
		// The web view site is given its address under the "url" key. Renaming the key changes
		// what that site receives.
		HashMap<String, Object> parmas=new HashMap<>();
		parmas.put("url","http://app.example/index.php?r=Index/FaceChatProtocol");
		MyFramework.SITE_Popup(context, WebViewPageSite.class, parmas, Framework.ANIM_NONE);
	}
	
}
