package cn.garmevio.message.site;

import android.content.Context;

import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.MessagePage;

import java.util.HashMap;

/**
 * The message page's ways out: back, a text message, an image message, the contacts.
 */
public class MessagePageSite extends BaseSite
{
	public MessagePageSite()
	{
		super(6);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new MessagePage(context, this);
	}

	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}

	public void toTextMessagePage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, TextMessagePageSite.class, params, Framework.ANIM_NONE);
	}

	/** An image message is viewed on the message viewing page. */
	public void toImgMessagePage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, MsgViewNewPageSite.class, params, Framework.ANIM_NONE);
	}

	public void toContactsPage(Context context)
	{
		MyFramework.SITE_Open(context, MyContactsPageSite.class, null, Framework.ANIM_NONE);
	}
}
