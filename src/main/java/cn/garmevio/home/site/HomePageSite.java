/*
 * Site with id 1 whose MakePage builds a HomePage bound to this site.
 */
package cn.garmevio.home.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.home.HomePage;

public class HomePageSite extends BaseSite {
    public HomePageSite() {
        super(1);
    }

    @Override
    public IPage MakePage(Context context) {
        return new HomePage(context, this);
    }
}
