package cn.garmevio.message.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.contacts.site.AddContactsPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.SendWhoPage;
import cn.garmevio.setting.site.SettingPartnerWorldPageSite;

import java.util.HashMap;

/**
 * Choosing whom to send to; the page is a popup over the camera or edit page.
 */
public class SendWhoPageSite extends BaseSite
{
	public SendWhoPageSite()
	{
		super(9);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new SendWhoPage(context, this);
	}

	/** Closes the popup, handing params (e.g. "roomNum") to the page below. */
	public void toBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_ClosePopup(MainActivity.main, params, Framework.ANIM_NONE);
	}

	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_ClosePopup(MainActivity.main, params, Framework.ANIM_NONE);
	}

	public void turnToCameraPage(HashMap<String, Object> params)
	{
		MyFramework.SITE_BackTo(MainActivity.main, CameraPageSite.class, params, Framework.ANIM_NONE);
	}

	/** After sending: back to the camera page, and the message list over it. */
	public void turnToMessageList(HashMap<String, Object> params)
	{
		MyFramework.SITE_BackTo(MainActivity.main, CameraPageSite.class, null, Framework.ANIM_NONE);
		MyFramework.SITE_Open(MainActivity.main, MsgListPageSite.class, params, Framework.ANIM_NONE);
	}

	public void toAddContactsPage(Context context)
	{
		MyFramework.SITE_Popup(context, AddContactsPageSite.class, null, Framework.ANIM_NONE);
	}

	public void toPartnerWorldPage(Context context)
	{
		MyFramework.SITE_Open(context, SettingPartnerWorldPageSite.class, null, Framework.ANIM_NONE);
	}
}
