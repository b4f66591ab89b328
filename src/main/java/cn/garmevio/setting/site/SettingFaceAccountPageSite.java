/*
 * Site for the account-number page. MakePage records its context, and onBack later reuses that
 * context to return with the caller's params.
 */
package cn.garmevio.setting.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.SettingFaceAccountPage;

import java.util.HashMap;

/**
 * 设置页面，->fc号页面
 */

public class SettingFaceAccountPageSite extends BaseSite
{
	/**
	 * Set only in MakePage. Calling onBack before the page is made would hand SITE_Back a null
	 * context.
	 */
	private Context mContext;
	public SettingFaceAccountPageSite()
	{
		super(32);
	}
	
	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new SettingFaceAccountPage(context,this);
	}
	
	public void onBack(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}
	
}
