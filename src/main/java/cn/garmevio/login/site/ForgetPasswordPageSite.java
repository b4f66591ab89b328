/*
 * Creates the ForgetPasswordPage and routes it forward to the verify-code step of password
 * recovery, back, or to the suggestion page as a popup. All three use the context saved by
 * MakePage, so they only work after the page has been made.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.ForgetPasswordPage;
import cn.garmevio.setting.site.SuggestPageSite;

import java.util.HashMap;

public class ForgetPasswordPageSite extends BaseSite {
    private Context mContext;
    public ForgetPasswordPageSite() {
        super(17);
    }

    @Override
    public IPage MakePage(Context context) {
        mContext = context;
        return new ForgetPasswordPage(context,this);
    }

    /**
     * Hands the page's params map unchanged to the next site.
     */
    public void toForgetPwdVerifyCodePage(HashMap<String,Object>params){
        MyFramework.SITE_Open(mContext,ForgetPwdVerifyCodePageSite.class,params,Framework.ANIM_NONE);
    }

    public void onBack(){
        MyFramework.SITE_Back(mContext,null,Framework.ANIM_NONE);
    }

    public void goToContactWe(HashMap<String, Object> params) {
        MyFramework.SITE_Popup(mContext, SuggestPageSite.class, params, Framework.ANIM_NONE);
    }
}
