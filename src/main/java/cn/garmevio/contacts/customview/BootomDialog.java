/*
 * Dialog pinned to the bottom of the screen at full width. Each setContentView overload sets the
 * content first and then rewrites the window attributes, so the bottom placement holds whichever
 * overload the caller uses.
 */
package cn.garmevio.contacts.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * @descrip 用于显示底部的Dialog
 */

public class BootomDialog extends Dialog{

    public BootomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Reads the window's current attributes, changes only gravity and size, and writes them back
     * so every other attribute keeps its value.
     */
    private void InitBootomParams(){
        Window window = getWindow(); // 得到对话框的窗口
        WindowManager.LayoutParams wind = window.getAttributes(); // 获取对话框当前的参数值
        wind.gravity = Gravity.BOTTOM;
        wind.width = WindowManager.LayoutParams.MATCH_PARENT;
        wind.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wind); // 设置生效
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        InitBootomParams();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        InitBootomParams();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        InitBootomParams();
    }
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   }
}
