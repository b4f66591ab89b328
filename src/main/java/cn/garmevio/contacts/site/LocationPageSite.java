/*
 * Site for the location page: MakePage hands this site to a new LocationPage, which calls onBack
 * to return through MyFramework with no parameters and no animation.
 */
package cn.garmevio.contacts.site;

import android.content.Context;

import cn.garmevio.contacts.LocationPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;

public class LocationPageSite extends BaseSite {
    public LocationPageSite(int pageId) {
        super(pageId);
    }

    public LocationPageSite() {
        super(71);
    }

    @Override
    public IPage MakePage(Context context) {
        return new LocationPage(context, this);
    }

    public void onBack(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
    }
}
