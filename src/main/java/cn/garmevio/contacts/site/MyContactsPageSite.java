/*
 * Routes for the contacts page: MakePage binds a MyContactsPage to this site, and that page calls
 * these methods to reach the settings, add-contacts, search-friend or camera pages, or to go back.
 * Settings and add-contacts open as popups with ANIM_TRANSLATION_TOP. The back route slides right,
 * and the remaining routes use no animation.
 */
package cn.garmevio.contacts.site;

import android.content.Context;

import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.contacts.MyContactsPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.setting.site.SettingPageSite;

import java.util.HashMap;

public class MyContactsPageSite extends BaseSite {
    public MyContactsPageSite(int pageId) {
        super(pageId);
    }

    public MyContactsPageSite() {
        super(64);
    }

    @Override
    public IPage MakePage(Context context) {
        return new MyContactsPage(context, this);
    }


    public void toSettingPage(Context context) {
        MyFramework.SITE_Popup(context, SettingPageSite.class, null, Framework.ANIM_TRANSLATION_TOP);
    }

    public void back(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_TRANSLATION_RIGHT);
    }

    public void back_toCameraPage(Context context) {
        // Names CameraPageSite as the target through SITE_BackTo, whereas back and backToMsgList
        // call SITE_Back without naming a target.
        MyFramework.SITE_BackTo(context, CameraPageSite.class, null, Framework.ANIM_TRANSLATION_RIGHT);
    }

    public void toAddContactsPage(Context context) {
        MyFramework.SITE_Popup(context, AddContactsPageSite.class, null, Framework.ANIM_TRANSLATION_TOP);
    }

    public void toSendMsg(Context context, HashMap<String, Object> output) {
        // The caller's output map is the only data passed on, and it goes to the camera page,
        // which opens without animation.
        MyFramework.SITE_Open(context, CameraPageSite.class, output, Framework.ANIM_NONE);
    }

    public void backToMsgList(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
    }

    public void toSearchFriendPage(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Open(context, SearchFriendPageSite.class, params, Framework.ANIM_NONE);
    }

    public void backToCameraPage(Context context, HashMap<String, Object> output) {
        // Same target and data as toSendMsg, but goes through the SITE_Open overload with an extra
        // true argument.
        MyFramework.SITE_Open(context, true, CameraPageSite.class, output, Framework.ANIM_NONE);
    }
}
