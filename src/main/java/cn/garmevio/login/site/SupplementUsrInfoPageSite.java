/*
 * Creates the SupplementUsrInfoPage, which LoginPageSite opens as a popup, and lets it go back
 * with params for the previous page or open the camera page through the SITE_Open overload with
 * the extra true flag. Both calls use the context saved in MakePage.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.SupplementUsrInfoPage;

import java.util.HashMap;

public class SupplementUsrInfoPageSite extends BaseSite {
    private Context mContext;

    public SupplementUsrInfoPageSite() {
        super(36);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new SupplementUsrInfoPage(context, this);
    }

    public void turnToBack(HashMap<String,Object> params){
        MyFramework.SITE_Back(mContext,params,Framework.ANIM_NONE);
    }

    public void toCameraPage(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,true,CameraPageSite.class,params,Framework.ANIM_NONE);
    }
}
