/*
 * Site for the add-contacts page: MakePage builds an AddContactsPage bound to this site, and that
 * page calls the other methods to leave or move on. Each route is one MyFramework call that passes
 * no parameters. The back route animates with ANIM_TRANSLATION_TOP, while the three forward routes
 * use ANIM_TRANSLATION_LEFT.
 */
package cn.garmevio.contacts.site;

import android.content.Context;

import cn.garmevio.contacts.AddContactsPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.qrcode.site.CapturePageSite;

public class AddContactsPageSite extends BaseSite {
    public AddContactsPageSite(int pageId) {
        super(pageId);
    }

    public AddContactsPageSite() {
        super(62);
    }

    @Override
    public IPage MakePage(Context context) {
        return new AddContactsPage(context, this);
    }

    public void onBack(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_TRANSLATION_TOP);
    }

    public void toLocationPage(Context context) {
        MyFramework.SITE_Open(context, LocationPageSite.class, null, Framework.ANIM_TRANSLATION_LEFT);
    }

    public void toSearchFriendPage(Context context) {
        // Unlike the location and capture routes, the search-friend page is reached through
        // SITE_Popup rather than SITE_Open.
        MyFramework.SITE_Popup(context, SearchFriendPageSite.class, null, Framework.ANIM_TRANSLATION_LEFT);
    }

    public void toCapturePage(Context context) {
        MyFramework.SITE_Open(context, CapturePageSite.class, null, Framework.ANIM_TRANSLATION_LEFT);
    }

}
