/*
 * Creates the LoginPage and routes it to password recovery, registration, the camera page, or a
 * popup for supplementing user info, and back. Instance methods use the context saved by MakePage.
 * The two static methods take their own context, so code without a site instance can open the
 * login or start page. It passes 13 to BaseSite, the same value StartPageSite passes.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.LoginPage;

import java.util.HashMap;

public class LoginPageSite extends BaseSite {

    private Context mContext;

    public LoginPageSite() {
        super(13);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new LoginPage(context, this);
    }

    public void toForgetPwdPage(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, ForgetPasswordPageSite.class, params, Framework.ANIM_NONE);
    }

    public void onBack() {
        MyFramework.SITE_Back(mContext, null, Framework.ANIM_NONE);
    }

    public void toAssumeCamera(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,true,CameraPageSite.class,params,Framework.ANIM_NONE);
    }

    public void toRegisterPage(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext, RegisterPageSite.class, params, Framework.ANIM_NONE);
    }

    /**
     * TokenExpireFragment uses this to reopen login from its dialog; it calls the SITE_Open
     * overload with the extra true flag, while toStartPage does not.
     */
    public static void reLogin(Context context,HashMap<String ,Object>params){
        MyFramework.SITE_Open(context,true, LoginPageSite.class, params, Framework.ANIM_NONE);
    }

    public static void toStartPage(Context context,HashMap<String ,Object>params){
        MyFramework.SITE_Open(context, StartPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toSuppleUserInfoPage(HashMap<String,Object>params){
        MyFramework.SITE_Popup(mContext, SupplementUsrInfoPageSite.class, params, Framework.ANIM_NONE);
    }
}
