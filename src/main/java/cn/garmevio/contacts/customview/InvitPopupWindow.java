/*
 * Popup window built from the invitation drop-down layout, dismissed by outside touches, focusable
 * and animated with its own style. Only the one-argument constructor inflates content and sets
 * these options; the attribute-based constructors leave the popup without content.
 */
package cn.garmevio.contacts.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.garmevio.facechat.R;

/**
 * @descrip 邀请信息弹窗
 */

public class InvitPopupWindow extends PopupWindow {
    public InvitPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_invit_down_layout, null);
        setOutsideTouchable(true);  //设置外面可点击
        setFocusable(true); //设置可获取焦点
        setAnimationStyle(R.style.popup_invit_anim); //设置动画
        setContentView(view);
    }

    public InvitPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvitPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
