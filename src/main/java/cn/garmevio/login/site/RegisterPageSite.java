/*
 * Creates the RegisterPage and handles its navigation: on to the verify-code or login page, back,
 * and popups for the protocol web view or the suggestion page. Every call uses the context stored
 * by MakePage, so the page must be made first.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.RegisterPage;
import cn.garmevio.setting.site.SuggestPageSite;
import cn.garmevio.webview.site.WebViewPageSite;

import java.util.HashMap;

public class RegisterPageSite extends BaseSite {
    private Context mContext;

    public RegisterPageSite() {
        super(14);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new RegisterPage(context, this);
    }

    /**
     * Forwards the page's params unchanged to VerifyCodePageSite, which leads on to
     * RegisterUsrInfoPageSite.
     */
    public void goToCheckCode(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, VerifyCodePageSite.class, params, Framework.ANIM_NONE);
    }

    public void goToLogin(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, LoginPageSite.class, params, Framework.ANIM_NONE);
    }

    public void goBack() {
        MyFramework.SITE_Back(mContext, null, Framework.ANIM_NONE);
    }

    /**
     * Builds a new map on each call with the fixed protocol address under "url" and shows
     * WebViewPageSite as a popup.
     */
    public void goToProtocol() {
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("url", "http://protocol.example/index.php?r=Index/FaceChatProtocol");
        MyFramework.SITE_Popup(mContext, WebViewPageSite.class, parmas, Framework.ANIM_NONE);
    }

    public void goToContactWe(HashMap<String, Object> parmas) {
        MyFramework.SITE_Popup(mContext, SuggestPageSite.class, parmas, Framework.ANIM_NONE);
    }
}
