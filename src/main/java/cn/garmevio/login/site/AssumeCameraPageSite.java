/*
 * Builds the AssumeCameraPage for the page framework and keeps the context it is given; it adds no
 * navigation of its own.
 */
package cn.garmevio.login.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.AssumeCameraPage;

public class AssumeCameraPageSite extends BaseSite {

	private Context mContext;

	public AssumeCameraPageSite() {
		super(18);
	}

	@Override
	public IPage MakePage(Context context) {
		mContext = context;
		return new AssumeCameraPage(mContext, this);
	}
}
