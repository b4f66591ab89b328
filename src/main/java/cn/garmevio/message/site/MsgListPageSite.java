package cn.garmevio.message.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.MsgListPage;
import cn.garmevio.setting.site.SuggestPageSite;

import java.util.HashMap;

/**
 * The message list's ways out: back to its caller or to the camera, viewing a message, replying
 * (the camera page with the peer), the suggestion page.
 */
public class MsgListPageSite extends BaseSite
{
	public MsgListPageSite()
	{
		super(3);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new MsgListPage(context, this);
	}

	public void onReturn(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(MainActivity.main, params, Framework.ANIM_NONE);
	}

	/** Opens the camera page as a new start (the list may have been opened from a notification). */
	public void onBackToCamera(HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(MainActivity.main, true, CameraPageSite.class, params, Framework.ANIM_NONE);
	}

	/** Replies: the camera page with "peer" and "nickname" of whom to send to. */
	public void toSendMsg(HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(MainActivity.main, CameraPageSite.class, params, Framework.ANIM_NONE);
	}

	/** Views one message ("msg", "key_click_position"). */
	public void toViewMsg(HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(MainActivity.main, MsgViewNewPageSite.class, params, Framework.ANIM_NONE);
	}

	public void toSuggestPage(Context context)
	{
		MyFramework.SITE_Open(context, SuggestPageSite.class, null, Framework.ANIM_NONE);
	}
}
