/*
 * Holds a lazily loaded string map of video data under its own store name. It uses the same Init,
 * Read and Save cycle as the other tag managers, plus helpers to count the entries, expose the map
 * and start an upload service. Writes mark s_change and are stored only when Save is called.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.tianutils.CommonUtils;

import java.util.HashMap;

public class FCVideoMgr {

    protected static String s_spName;
    protected static HashMap<String, String> s_data = new HashMap<String, String>();
    protected static boolean s_init = false;
    protected static boolean s_change = false;

    public static void Init(String spName)
    {
        s_spName = spName;
    }

    protected static void Read(Context context) {
        if(!s_init) {
            CommonUtils.SP_ReadSP(context, s_spName, s_data);
            s_init = true;
        }
    }

    public static void Save(Context context){
        if(s_init && s_change) {
            CommonUtils.SP_SaveMap(context, s_spName, s_data);
        }
    }

    public static String GetTagValue(Context context, String tagName){
        Read(context);
        return s_data.get(tagName);
    }

    public static void SetTagValue(Context context, String tagName, String tagValue){
        if(tagName != null && tagValue != null) {
            Read(context);
            s_data.put(tagName, tagValue);
            s_change = true;
        }
    }

    public static boolean CheckTag(Context context, String tagName){
        boolean out = false;
        if(GetTagValue(context, tagName) == null) {
            out = true;
        }
        return out;
    }

    public static void ResetTag(Context context, String tagName) {
        Read(context);
        s_data.remove(tagName);
        s_change = true;
    }

    public static void SetTag(Context context, String tagName) {
        SetTagValue(context, tagName, "1");
    }

    /**
     * Calls Read first, so the count covers the loaded entries; every key counts, whatever its
     * value.
     */
    public static int getFailPicCount(Context context) {
        Read(context);
        return s_data.size();
    }

    /**
     * Starts the given service class with a bare explicit intent; it neither reads nor writes the
     * map.
     */
    public static void startServiceForUpload(Context context, Class<?> clz) {
        Intent intent = new Intent(context, clz);
        context.startService(intent);
    }

    /**
     * Returns the live map itself. Edits made through it do not set s_change, so Save writes them
     * only if a setter has also marked a change.
     */
    public static HashMap<String, String> getAllData() {
        return s_data;
    }

    public static String getSP_name() {
        return s_spName;
    }
}
