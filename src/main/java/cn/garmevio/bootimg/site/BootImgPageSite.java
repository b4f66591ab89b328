package cn.garmevio.bootimg.site;

import android.content.Context;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.home.site.HomePageSite;
import cn.garmevio.login.site.BootGuidePageSite;
import cn.garmevio.login.site.StartPageSite;
import cn.garmevio.message.service.RequestIMTokenService;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.utils.MsgRecordUtil;
import cn.garmevio.msglib.utils.ProcessUtils;
import cn.garmevio.msglib.utils.StrUtils;

import java.util.HashMap;

public class BootImgPageSite extends BaseSite
{
	private Context mContext;

	public BootImgPageSite()
	{
		super(0);
	}

	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new BootImgPage(context, this);
	}

	/**
	 * Leaves the boot image: home when a login is kept and not expired (the message list or the
	 * contacts when the start came from a notification of them), else the boot guide until
	 * it has been gone through once (the start page then clears app_first_install_open), else
	 * the start page.
	 */
	public void OnHome(boolean newLink, HashMap<String, Object> params)
	{
		String token = FCTagMgr.GetTagValue(mContext, FCTags.ACCESS_TOKEN);
		String expired = FCTagMgr.GetTagValue(mContext, FCTags.IS_USER_TOKEN_EXPIRE);
		if(!StrUtils.isEmpty(token) && !"true".equals(expired))
		{
			// the kept login fetches its IM token and messages, as the boot guide's way to the camera does
			if(!ProcessUtils.isServiceRunning(mContext, RequestIMTokenService.class.getCanonicalName())
					&& !RequestIMTokenService.getIsRunning())
			{
				RequestIMTokenService.setIsRunning(true);
				MsgRecordUtil.startQueryService(mContext, true);
			}
			// a start from the background service's notification opens the page it names
			String page = MainActivity.main == null ? null : MainActivity.main.getFlag();
			HashMap<String, Object> from = new HashMap<>();
			from.put("key_is_from_notification", true);
			if("msg".equals(page))
			{
				MyFramework.SITE_Open(mContext, newLink, MsgListPageSite.class, from, Framework.ANIM_NONE);
			}
			else if("friend".equals(page))
			{
				MyFramework.SITE_Open(mContext, newLink, MyContactsPageSite.class, from, Framework.ANIM_NONE);
			}
			else
			{
				MyFramework.SITE_Open(mContext, newLink, HomePageSite.class, params, Framework.ANIM_NONE);
			}
		}
		else if(!"false".equals(FCSystemMgr.GetTagValue(mContext, "app_first_install_open")))
		{
			MyFramework.SITE_Open(mContext, newLink, BootGuidePageSite.class, params, Framework.ANIM_NONE);
		}
		else
		{
			MyFramework.SITE_Open(mContext, newLink, StartPageSite.class, params, Framework.ANIM_NONE);
		}
	}
}
