/*
 * Dialog that closes when the user drags downward across it, and that can inflate its own layout
 * when created. dispatchTouchEvent remembers where a touch began and compares later move positions
 * with it, honoring the flag that setCancelable keeps in step.
 */
package cn.garmevio.contacts.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.garmevio.tianutils.ShareData;

public class BaseDialog extends Dialog{
    /**
     * Mirrors the value passed to setCancelable, so a non-cancelable dialog ignores the downward
     * swipe.
     */
    private boolean mIsCancelable = true;
    private float mDownY;
    private Context mContext;
    private int layoutRes;
    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BaseDialog(Context context, int themeResId, int resLayout) {
        super(context, themeResId);
        mContext = context;
        layoutRes = resLayout;
    }

    @Override
    public void setCancelable(boolean flag) {
        mIsCancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float moveY;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 下滑超过一定距离时关闭对话框
                if(mIsCancelable){
                    moveY = ev.getY();
                    // Only downward travel counts: upward moves give negative differences, and
                    // only a gap beyond ShareData.PxToDpi_xhdpi(80) closes the dialog.
                    if(moveY - mDownY > ShareData.PxToDpi_xhdpi(80)){
                        dismiss();
                        cancel();
                    }
                }
                break;
        }
        // Every event, including the one that closed the dialog, still goes through normal
        // dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means no layout was given, as with the one-argument constructor, so the caller must
        // set the content itself.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
    }
}
