/*
 * Page site that hands the framework a new FolderPage bound to this site, passing the fixed value
 * 201 to its base; its back handler does nothing.
 */
package cn.garmevio.PhotoPicker.site;

import android.content.Context;

import cn.garmevio.PhotoPicker.FolderPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

public class FolderPageSite extends BaseSite
{
	public FolderPageSite()
	{
		super(201);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new FolderPage(context, this);
	}

	public void OnBack()
	{

	}
}
