package cn.garmevio.decorate;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.resource.DecorateRes;

import java.util.HashMap;

/**
 * Site for ChooseDecoratePage, a popup: closing it hands the decoration chosen (if any) back to
 * the page below as "selected_decorate_res".
 */
public class ChooseDecorateSite extends BaseSite
{
	public ChooseDecorateSite()
	{
		super(78);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new ChooseDecoratePage(context, this);
	}

	public void onBack(Context context)
	{
		MyFramework.SITE_ClosePopup(context, null, Framework.ANIM_NONE);
	}

	public void onSelected(Context context, DecorateRes res)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("selected_decorate_res", res);
		MyFramework.SITE_ClosePopup(context, params, Framework.ANIM_NONE);
	}
}
