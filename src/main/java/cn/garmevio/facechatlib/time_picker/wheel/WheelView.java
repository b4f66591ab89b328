package cn.garmevio.facechatlib.time_picker.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * One wheel of a time picker; its listeners hear item changes, clicks and scrolling.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
