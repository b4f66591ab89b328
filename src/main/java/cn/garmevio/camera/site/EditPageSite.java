/*
 * Navigation site for the edit page: MakePage builds an EditPage bound to this site. Its methods
 * route the page, through MyFramework, to the send-who, message-list and decorate sites, or back.
 * Every transition here passes ANIM_NONE.
 */
package cn.garmevio.camera.site;

import android.content.Context;

import cn.garmevio.camera.EditPage;
import cn.garmevio.decorate.ChooseDecorateSite;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.site.SendWhoPageSite;

import java.util.HashMap;

public class EditPageSite extends BaseSite
{
    public EditPageSite()
    {
        super(70);
    }

    @Override
    public IPage MakePage(Context context)
    {
        return new EditPage(context, this);
    }

    public void onBack(Context context)
    {
        // Unlike CameraPageSite.onBack, this uses the caller's context and passes ANIM_NONE.
        MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
    }

    public void toContactsPage(Context context, HashMap<String, Object> params)
    {
        // Despite its name, this pops up SendWhoPageSite, the same target
        // CameraPageSite.toSendWhoPage uses.
        MyFramework.SITE_Popup(context, SendWhoPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toMessageListPage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Open(context, MsgListPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toChooseDecoratePage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Popup(context, ChooseDecorateSite.class, params, Framework.ANIM_NONE);
    }

    public void closePopup(Context context, HashMap<String,Object> params)
    {
        // Unlike CameraPageSite.closePopup, this forwards the caller's params to SITE_ClosePopup
        // instead of null.
        MyFramework.SITE_ClosePopup(context, params, Framework.ANIM_NONE);
    }
}
