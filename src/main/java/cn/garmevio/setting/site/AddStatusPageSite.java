/*
 * Page site for adding a status. MakePage creates an AddStatusPage tied to this site. onBack
 * returns through the shared MainActivity.main instead of a caller's context, so callers need no
 * context to leave.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.AddStatusPage;

public class AddStatusPageSite  extends BaseSite 
{

	/**
	 * Lets a caller pick the site id. The no-argument form below uses 74.
	 */
	public AddStatusPageSite(int siteID) {
		super(siteID);
	}
	public AddStatusPageSite(){
		super(74);
	}
	@Override
	public IPage MakePage(Context context) {
		return new AddStatusPage(context, this);
	}
	
	public void onBack()
	{
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}

}
