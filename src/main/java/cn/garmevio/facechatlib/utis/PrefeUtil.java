/*
 * Wraps the private "user_settings" SharedPreferences file behind a lazily created singleton for
 * storing and reading boolean flags.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>持久化数据辅助类</p>
 */

public class PrefeUtil {

    public static PrefeUtil sInstance;
    public Context mContext;

    public static PrefeUtil getInstance(Context context) {
        // Only the first context passed in is kept; later calls return the same instance and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new PrefeUtil();
            sInstance.mContext = context;
        }
        return sInstance;
    }


    /**
     * <p> 携带结果提交数据</p>
     */
    public void setBoolean(String resId, boolean flag) {
        SharedPreferences settings = getSharePreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(resId, flag);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning nothing.
        editor.apply();
    }

    /**
     * <p>数据持久化</p>
     */
    public SharedPreferences getSharePreferences() {
        return mContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /**
     * <p>获取数据</p>
     */
    public boolean getBoolean(String resId, boolean flag) {
        SharedPreferences settings = getSharePreferences();
        boolean result = flag;
        if(settings.contains(resId)){
            result = settings.getBoolean(resId, flag);
        }
        return result;
    }
}
