package cn.garmevio.msglib.utils;

import android.os.Environment;

import java.io.File;

public class GlobalUtils {

    /**
     * The root of external storage, read each time, or "" when there is none.
     */
    public static String getSdcardPath() {
        File sdcard = Environment.getExternalStorageDirectory();
        return sdcard == null ? "" : sdcard.getPath();
    }
}
