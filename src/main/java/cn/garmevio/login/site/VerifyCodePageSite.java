/*
 * Creates the VerifyCodePage and routes it forward to RegisterUsrInfoPageSite, back with params,
 * or to the suggestion page as a popup. The registration sites reach it through goToCheckCode, and
 * every call here depends on the context stored by MakePage.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.VerifyCodePage;
import cn.garmevio.setting.site.SuggestPageSite;

import java.util.HashMap;

public class VerifyCodePageSite extends BaseSite {
    private Context mContext;

    public VerifyCodePageSite() {
        super(15);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new VerifyCodePage(context, this);

    }

    public void toRegisterInfo(HashMap<String, Object> params) {
        MyFramework.SITE_Open(mContext, RegisterUsrInfoPageSite.class, params, Framework.ANIM_NONE);
    }

    /**
     * Passes the page's params to SITE_Back, where the onBack methods in the other sites pass
     * null.
     */
    public void turnToBack(HashMap<String, Object> params) {
        MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
    }

    public void goToContactWe(HashMap<String, Object> params) {
        MyFramework.SITE_Popup(mContext, SuggestPageSite.class, params, Framework.ANIM_NONE);

    }
}
