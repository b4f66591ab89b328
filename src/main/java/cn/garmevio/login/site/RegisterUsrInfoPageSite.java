/*
 * Creates the RegisterUsrInfoPage and lets it open the camera page through the SITE_Open overload
 * with the extra true flag, or step back while handing params to the previous page. Both use the
 * context saved by MakePage.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.RegisterUsrInfoPage;

import java.util.HashMap;

public class RegisterUsrInfoPageSite extends BaseSite {
    private Context mContext;

    public RegisterUsrInfoPageSite() {
        super(16);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new RegisterUsrInfoPage(context, this);
    }

    public void turnToCamera(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,true,CameraPageSite.class,params,Framework.ANIM_NONE);
    }

    public void turnToBack(HashMap<String,Object>params){
        MyFramework.SITE_Back(mContext,params,Framework.ANIM_NONE);
    }
}
