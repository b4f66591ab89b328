/*
 * Site for the accept-or-refuse page. MakePage builds the page and stores its context. onToCamera
 * reuses that context to open the camera site with the given params, and onBack steps back without
 * animation.
 */
package cn.garmevio.live.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.live.AcceptOrRefusePage;

import java.util.HashMap;

public class AcceptOrRefusePageSite extends BaseSite
{
	private Context mContext;
	public AcceptOrRefusePageSite()
	{
		super(101);
	}

	@Override
	public IPage MakePage(Context context)
	{
		// onToCamera opens the camera with this stored context, so MakePage must run before it or
		// mContext is still null.
		mContext=context;
		return new AcceptOrRefusePage(context, this);
	}

	public void onBack(Context context)
	{
		MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
	}

	//跳转相机界面
	public void onToCamera(HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(mContext, CameraPageSite.class, params, Framework.ANIM_NONE);
	}

}
