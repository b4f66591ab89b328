/*
 * Page site that hands the framework a new ImagePage bound to this site, passing the fixed value
 * 202 to its base; back does nothing.
 */
package cn.garmevio.PhotoPicker.site;

import android.content.Context;

import cn.garmevio.PhotoPicker.ImagePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

public class ImagePageSite extends BaseSite
{
	public ImagePageSite()
	{
		super(202);
	}
	@Override
	public IPage MakePage(Context context)
	{
		return new ImagePage(context, this);
	}

	public void OnBack()
	{

	}
}
