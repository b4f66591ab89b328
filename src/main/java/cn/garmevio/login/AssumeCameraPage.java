/*
 * Page that only shows the assume_camera layout. The layout is inflated once in the constructor
 * and added at full width and wrap-content height, centered. The page keeps its site cast to
 * AssumeCameraPageSite, and leaves both SetData and onBack empty, so params and the back action
 * change nothing.
 */
package cn.garmevio.login;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.login.site.AssumeCameraPageSite;

import java.util.HashMap;

public class AssumeCameraPage extends IPage
{
    private AssumeCameraPageSite mSite;
    private Context mContext;

    public AssumeCameraPage(Context context, BaseSite site)
    {
        super(context, site);
        // The cast throws ClassCastException if any other BaseSite subclass is passed in.
        mSite = (AssumeCameraPageSite) site;
        mContext = context;
        initView();
    }

    @Override
    public void SetData(HashMap<String, Object> params)
    {

    }

    @Override
    public void onBack()
    {

    }

    public void initView()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.assume_camera, null);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        addView(view, fl);
    }


}
