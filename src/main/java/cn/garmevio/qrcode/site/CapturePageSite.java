/*
 * Site for the scanning page: it builds a CapturePage and gives it three navigation actions. Going
 * back and opening the QR code page both slide from the bottom. The album page is popped up
 * without animation. The no-argument form registers with site id 210.
 */
package cn.garmevio.qrcode.site;

import android.content.Context;

import cn.garmevio.album.site.MyAlbumPageSite;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.qrcode.CapturePage;

import java.util.HashMap;

public class CapturePageSite extends BaseSite
{
	public CapturePageSite(int id)
	{
		super(id);
	}

	/**
	 * 210 is this site's fixed id; QRcodePageSite uses 211.
	 */
	public CapturePageSite()
	{
		super(210);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new CapturePage(context, this);
	}

	public void onBack()
	{
		// Goes back through the static MainActivity.main rather than a passed context, so that
		// field must already be set when onBack runs.
		MyFramework.SITE_Back(MainActivity.main, null, Framework.ANIM_TRANSLATION_BOTTOM);
	}

	public void toQRcodePage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, QRcodePageSite.class, params, Framework.ANIM_TRANSLATION_BOTTOM);
	}

	public void toMyAlbumPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Popup(context, MyAlbumPageSite.class, params, Framework.ANIM_NONE);
	}
}
