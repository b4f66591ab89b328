/*
 * Site for the search-friend page: MakePage passes this site to a new SearchFriendPage, and back
 * returns through MyFramework with no parameters and no animation.
 */
package cn.garmevio.contacts.site;

import android.content.Context;

import cn.garmevio.contacts.SearchFriendPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;

public class SearchFriendPageSite extends BaseSite {
    public SearchFriendPageSite(int pageId) {
        super(pageId);
    }

    public SearchFriendPageSite() {
        super(72);
    }

    @Override
    public IPage MakePage(Context context) {
        return new SearchFriendPage(context, this);
    }

    public void back(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
    }
}
