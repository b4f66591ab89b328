/*
 * Creates the ForgetPwdVerifyCodePage, the step between ForgetPasswordPageSite and
 * ResetPasswordPageSite in password recovery, and lets it move on to the reset, go back, or pop up
 * the suggestion page. Navigation uses the context captured in MakePage, so the page must be made
 * before any of these calls.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.ForgetPwdVerifyCodePage;
import cn.garmevio.setting.site.SuggestPageSite;

import java.util.HashMap;

public class ForgetPwdVerifyCodePageSite extends BaseSite {
    private Context mContext;

    public ForgetPwdVerifyCodePageSite() {
        super(19);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new ForgetPwdVerifyCodePage(context,this);
    }

    /**
     * Passes the page's params straight through to the reset-password site.
     */
    public void toResetPasswordPage(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,ResetPasswordPageSite.class,params,Framework.ANIM_NONE);
    }

    public void onBack(){
        MyFramework.SITE_Back(mContext,null,Framework.ANIM_NONE);
    }

    public void goToContactWe(HashMap<String, Object> params) {
        MyFramework.SITE_Popup(mContext, SuggestPageSite.class, params, Framework.ANIM_NONE);
    }
}
