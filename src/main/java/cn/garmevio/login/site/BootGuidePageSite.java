/*
 * Creates the BootGuidePage and lets it move on to the start page with a left slide, go back, or
 * open the camera page, all through the context saved in MakePage. Both forward moves use the
 * SITE_Open overload that takes an extra true flag.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.BootGuidePage;

import java.util.HashMap;

/**
 * 启动引导页
 */
public class BootGuidePageSite extends BaseSite {

	private Context mContext;

    public BootGuidePageSite() {
        super(37);
    }

	@Override
	public IPage MakePage(Context context) {
		mContext = context;
		return new BootGuidePage(context, this);
	}

    public void toStartPageSite(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, true, StartPageSite.class, params, Framework.ANIM_TRANSLATION_LEFT);
    }

	public void onBack(){
		MyFramework.SITE_Back(mContext, null, Framework.ANIM_NONE);
	}

	public void toCameraPage(){
		MyFramework.SITE_Open(mContext, true, CameraPageSite.class, null, Framework.ANIM_NONE);
	}
}
