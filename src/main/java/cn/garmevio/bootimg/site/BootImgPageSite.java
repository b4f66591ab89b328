package cn.garmevio.bootimg.site;

import android.content.Context;

import cn.garmevio.bootimg.BootImgPage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

public class BootImgPageSite extends BaseSite
{
	public BootImgPageSite()
	{
		super(0);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new BootImgPage(context, this);
	}
}
