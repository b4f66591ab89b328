/*
 * Creates the ResetPasswordPage, the last step of password recovery, and lets it go back or open
 * the camera or login page. Both forward moves use the SITE_Open overload with the extra true
 * flag. All three use the context stored when MakePage runs.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.ResetPasswordPage;

import java.util.HashMap;

public class ResetPasswordPageSite extends BaseSite {
    private Context mContext;

    public ResetPasswordPageSite() {
        super(20);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new ResetPasswordPage(context,this);
    }

    public void onBack(){
        MyFramework.SITE_Back(mContext,null,Framework.ANIM_NONE);
    }

    public void toAssumeCamera(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,true, CameraPageSite.class,params,Framework.ANIM_NONE);
    }

    /**
     * This reaches the same LoginPageSite through the same SITE_Open overload as
     * LoginPageSite.reLogin.
     */
    public void toLoginPage(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,true, LoginPageSite.class,params,Framework.ANIM_NONE);
    }

}
