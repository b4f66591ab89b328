package cn.garmevio.message.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ComUtil {

    /**
     * Gives the view the theme's touch feedback (a ripple from Android 5 on) as its background.
     */
    public static void setRippleBackground(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    /**
     * Copies the file, creating the target's folder. False when the source is missing or the copy
     * fails.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(toPath);
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The items joined by commas, e.g. "3,5,8"; "" for an empty list.
     */
    public static String listToStr(List<?> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(list.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * A downward fling faster than the system's minimum closes the dialog; the return value says
     * whether the fling was used.
     */
    public static boolean checkForDismiss(Activity activity, DialogFragment dialog, float velocityY) {
        if (activity == null || dialog == null) {
            return false;
        }
        float minVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
        if (velocityY > 0 && Math.abs(velocityY) > minVelocity) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
