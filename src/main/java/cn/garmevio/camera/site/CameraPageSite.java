/*
 * Navigation site for the camera page: MakePage builds a CameraPage bound to this site, and the
 * page's actions call the methods here to move to other sites. Each method is a single MyFramework
 * call that names a target site class, an optional params map (null where the method takes none)
 * and an animation constant. Targets are reached either with SITE_Open or with SITE_Popup. The
 * matching exits are onBack, which calls SITE_Back, and closePopup, which calls SITE_ClosePopup.
 */
package cn.garmevio.camera.site;

import android.content.Context;

import cn.garmevio.PhotoPicker.site.PhotoPickerPageSite;
import cn.garmevio.album.site.MyAlbumPageSite;
import cn.garmevio.camera.CameraPage;
import cn.garmevio.contacts.site.MyContactsPageSite;
import cn.garmevio.contacts.site.SearchFriendPageSite;
import cn.garmevio.decorate.ChooseDecorateSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.live.site.AcceptOrRefusePageSite;
import cn.garmevio.message.site.MsgListPageSite;
import cn.garmevio.message.site.SendWhoPageSite;
import cn.garmevio.qrcode.site.CapturePageSite;

import java.util.HashMap;

public class CameraPageSite extends BaseSite
{
    public CameraPageSite()
    {
        super(2);
    }

    @Override
    public IPage MakePage(Context context)
    {
        // The page is handed this site, which is how it reaches the navigation methods below.
        return new CameraPage(context, this);
    }

    public void onBack()
    {
        // Uses the static MainActivity.main instead of a caller context, so this exit needs no
        // argument but depends on that field being set. No params are passed back.
        MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_TRANSLATION_TOP);
    }

    public void closePopup(Context context)
    {
        MyFramework.SITE_ClosePopup(context, null, Framework.ANIM_NONE);
    }

    public void toMyContactsPage(Context context)
    {
        MyFramework.SITE_Open(context, MyContactsPageSite.class, null, Framework.ANIM_TRANSLATION_RIGHT);
    }

    public void toMessagePage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Open(context, MsgListPageSite.class, params, Framework.ANIM_TRANSLATION_LEFT);
    }

    public void toEditPage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Open(context, EditPageSite.class, params, Framework.ANIM_TRANSITION);
    }

    public void toSendWhoPage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Popup(context, SendWhoPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toViewAlbum(Context context, HashMap<String, Object> params)
    {
        // Makes the same call as toPhotoPickerPage: both open PhotoPickerPageSite with the given
        // params and ANIM_NONE.
        MyFramework.SITE_Open(context, PhotoPickerPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toCloundAlbum(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Popup(context, MyAlbumPageSite.class, params, Framework.ANIM_TRANSLATION_TOP);
    }

    public void toPhotoPickerPage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Open(context, PhotoPickerPageSite.class, params, Framework.ANIM_NONE);
    }

    public void toAcceptOrRefusePage(Context context)
    {
        MyFramework.SITE_Open(context, AcceptOrRefusePageSite.class, null, Framework.ANIM_NONE);
    }

    public void toCapturePage(Context context)
    {
        // Pops up the capture site with no params, using ANIM_TRANSLATION_BOTTOM.
        MyFramework.SITE_Popup(context, CapturePageSite.class, null, Framework.ANIM_TRANSLATION_BOTTOM);
    }

    public void toTietuPage(Context context)
    {
        MyFramework.SITE_Popup(context, ChooseDecorateSite.class, null, Framework.ANIM_TRANSLATION_TOP);
    }

    public void toSearchFriendPage(Context context, HashMap<String, Object> params)
    {
        MyFramework.SITE_Popup(context, SearchFriendPageSite.class, params, Framework.ANIM_NONE);
    }
}
