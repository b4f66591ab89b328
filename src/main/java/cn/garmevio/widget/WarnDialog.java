/*
 * Full-screen dialog that shows a single warning text, white at 15dp and centered on a background
 * resource, inside a full-size RelativeLayout. The constructor builds the TextView and its layout
 * rules from the margin and centering arguments. onCreate, which runs later when the dialog is
 * created, makes the layout the content view, adds the text with those rules and dismisses the
 * dialog on a click on the layout.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.bloglibs.R;

public class WarnDialog extends Dialog {

    private Context mContext;
    private String warn;
    private TextView tv_warn;
    private int bgId;
    private RelativeLayout.LayoutParams rlp;

    public WarnDialog(Context context, String warn, int bgId,
                      int lfMargin, int topMargin, int rtMargin, int btMargin,
                      int horizontalCenter, int verticalCenter) {
        super(context, R.style.MyTheme_Dialog_Transparent_Fullscreen);
        this.mContext = context;
        this.warn = warn;
        this.bgId = bgId;
        tv_warn = new TextView(mContext);
        tv_warn.setText(warn);
        tv_warn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_warn.setTextColor(Color.WHITE);
        tv_warn.setBackgroundResource(bgId);
        tv_warn.setGravity(Gravity.CENTER);

        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only a value of exactly 1 turns on each centering rule; these add to any edge rule
        // chosen below.
        if(horizontalCenter == 1)
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if(verticalCenter == 1)
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        // -1 marks a free side: all four at -1 centers the text, otherwise only the first -1 in
        // left, top, right, bottom order picks one rule aligning to the opposite edge, e.g. left
        // -1 and bottom -1 gives only ALIGN_PARENT_RIGHT.
        if(lfMargin == -1 && topMargin == -1 && rtMargin == -1 && btMargin == -1)
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        else if(lfMargin == -1)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else if(topMargin == -1)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else if(rtMargin == -1)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else if(btMargin == -1)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The -1 values are passed on as margins too.
        rlp.setMargins(lfMargin, topMargin, rtMargin, btMargin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp_dialog = getWindow().getAttributes();
        lp_dialog.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        lp_dialog.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        RelativeLayout.LayoutParams rlp_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl_dialog = new RelativeLayout(mContext);
        setContentView(rl_dialog, rlp_dialog);
        // The layout fills the window, so a click reaching it anywhere dismisses the dialog.
        rl_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // rlp from the constructor positions the text inside this layout.
        rl_dialog.addView(tv_warn, rlp);
    }
}
