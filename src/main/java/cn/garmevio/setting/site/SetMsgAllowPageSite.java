/*
 * Site for the message notification switch page. MakePage builds a SetMsgAllowPage bound to this
 * site. onBack steps back through MainActivity.main with no params and no animation.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SetMsgAllowPage;

/**
 * 设置->设置->消息是否通知
 */
public class SetMsgAllowPageSite extends BaseSite
{
	public SetMsgAllowPageSite(int siteID) {
		super(siteID);
	}
	public SetMsgAllowPageSite(){
		// Fixed site id 88 for the no-argument constructor.
		super(88);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new SetMsgAllowPage(context, this);
	}
	
	public void onBack(){
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_NONE);
	}
}
