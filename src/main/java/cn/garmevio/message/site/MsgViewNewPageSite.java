/*
 * Builds the page that views one message and takes it one step back, handing its result params to
 * whichever page becomes current.
 */
package cn.garmevio.message.site;

import android.content.Context;

import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.MsgViewNewPage;

import java.util.HashMap;

/**
 * Viewing one message; back hands the list its result (the clicked position).
 */
public class MsgViewNewPageSite extends BaseSite
{
	public MsgViewNewPageSite()
	{
		super(8);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new MsgViewNewPage(context, this);
	}

	public void onReturn(HashMap<String, Object> params)
	{
		// The move runs on MainActivity.main, not a passed context, so the main activity must be
		// set; with no earlier step, SITE_Back does nothing.
		MyFramework.SITE_Back(MainActivity.main, params, Framework.ANIM_NONE);
	}
}
