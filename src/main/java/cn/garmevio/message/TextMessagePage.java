/*
 * Displays one text message taken from the data passed to SetData, and returns to the previous
 * page through its TextMessagePageSite.
 */
package cn.garmevio.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.facechat.R;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.site.TextMessagePageSite;

import java.util.HashMap;

public class TextMessagePage extends IPage {

    private Context mContext;
    private TextMessagePageSite mSite;

    public TextMessagePage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (TextMessagePageSite) site;
    }


    @Override
    public void SetData(HashMap<String, Object> hashMap) {
        // Expects a String under msg, as MessagePage sends; another type fails the cast. The
        // layout is built here, not in the constructor, so the page stays empty until SetData
        // runs, and each call adds one more copy of it.
        String msg = (String) hashMap.get("msg");
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_textmessage, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_showMsg);
        tv.setText(msg);
        addView(view);


    }

    public void onBack() {
        mSite.onBack(mContext);
    }
}
