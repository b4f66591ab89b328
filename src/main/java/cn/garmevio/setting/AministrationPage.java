/*
 * Shows the page_aministration layout with one back button. Both that button and the system back
 * call the site's onBack, so the site decides where the user goes next.
 */
package cn.garmevio.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.setting.site.AministrationPageSite;

import java.util.HashMap;

/**
 * 管理页面: a titled page with a back button.
 */
public class AministrationPage extends IPage implements View.OnClickListener {
    private AministrationPageSite mSite;

    public AministrationPage(Context context, BaseSite site) {
        super(context, site);
        // The site must be an AministrationPageSite, or construction fails with a
        // ClassCastException.
        mSite = (AministrationPageSite) site;
        View view = LayoutInflater.from(context).inflate(R.layout.page_aministration, null);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {
        mSite.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mSite.onBack();
                break;
        }
    }
}
