/*
 * Creates the StartPage and routes it to normal or beta registration, to login, or to
 * RegisterUsrInfoPageSite, passing each the caller's params. onToNightSky is static and takes its
 * own context, reopening this same site through the SITE_Open overload with the extra true flag,
 * so it works without a site instance. It passes 13 to BaseSite, as LoginPageSite does.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.StartPage;

import java.util.HashMap;

public class StartPageSite extends BaseSite {
    private Context mContext;

    public StartPageSite() {
        super(13);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new StartPage(context, this);
    }

    public void onTurnToRegister(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, RegisterPageSite.class, params, Framework.ANIM_NONE);
    }

    public void onTurnToBetaRegister(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, BetaRegisterPageSite.class, params, Framework.ANIM_NONE);
    }

    public void onTurnToLogin(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, LoginPageSite.class, params, Framework.ANIM_NONE);
    }

    public void onText(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, RegisterUsrInfoPageSite.class, params, Framework.ANIM_NONE);
    }

    public static void onToNightSky(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, true, StartPageSite.class, params, Framework.ANIM_NONE);


    }
}
