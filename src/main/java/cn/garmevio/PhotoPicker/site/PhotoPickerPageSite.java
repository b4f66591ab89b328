package cn.garmevio.PhotoPicker.site;

import android.content.Context;

import cn.garmevio.PhotoPicker.PhotoPickerPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.Framework;
import cn.garmevio.framework.MyFramework;

import java.util.HashMap;

/**
 * Site of the photo picker: it makes the picker, whose folder and picture pages come from the two
 * sites below, and hands the chosen pictures ("mode", "imgs") back to the page that opened it.
 */
public class PhotoPickerPageSite extends BaseSite
{
	public final FolderPageSite m_folderSite = new FolderPageSite();
	public final ImagePageSite m_imageSite = new ImagePageSite();

	private Context mContext;

	public PhotoPickerPageSite()
	{
		super(200);
	}

	@Override
	public IPage MakePage(Context context)
	{
		mContext = context;
		return new PhotoPickerPage(context, this);
	}

	public void OnSelPhoto(HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(mContext, params, Framework.ANIM_NONE);
	}

	public void OnBack()
	{
		MyFramework.SITE_Back(mContext, null, Framework.ANIM_NONE);
	}
}
