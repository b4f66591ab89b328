/*
 * A dialog that takes its theme and content layout from the three-argument constructor. The layout
 * is set in onCreate, which Dialog runs before the dialog is first shown.
 */
package cn.garmevio.contacts.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class LocationDialog extends Dialog {

    Context context;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    int layoutRes;

    public LocationDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LocationDialog(Context context, int themeResId, int resLayout) {
        super(context, themeResId);
        this.context = context;
        this.layoutRes = resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }


}
