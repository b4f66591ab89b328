/*
 * Site for the QR code page, id 211 by default: it builds a QRcodePage and closes it through the
 * framework without animation.
 */
package cn.garmevio.qrcode.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.qrcode.QRcodePage;

public class QRcodePageSite extends BaseSite {

    public QRcodePageSite(int id) {
        super(id);
    }

    public QRcodePageSite() {
        super(211);
    }

    @Override
    public IPage MakePage(Context context) {
        return new QRcodePage(context, this);
    }

    public void onBack(Context context) {
        MyFramework.SITE_Back(context, null, Framework.ANIM_NONE);
    }
}
