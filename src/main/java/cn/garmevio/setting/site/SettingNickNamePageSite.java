/*
 * Builds a SettingNickNamePage bound to this site, which is created with 28 passed to BaseSite.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingNickNamePage;

import java.util.HashMap;

/**
 * 设置页面，->修改昵称页面
 */
public class SettingNickNamePageSite extends BaseSite
{
	public SettingNickNamePageSite()
	{
		super(28);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new SettingNickNamePage(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		// Goes back through MyFramework with no animation and passes params along unchanged.
		MyFramework.SITE_Back(context, params, Framework.ANIM_NONE);
	}
}
