package cn.garmevio.message.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). A null context shows nothing.
     */
    public static void showToast(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
