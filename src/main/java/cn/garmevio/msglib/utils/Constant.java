/*
 * Holds app-wide storage paths, tag strings and mutable login and session state in static fields,
 * plus helpers that resolve external storage paths. Most path constants are relative and start
 * with a slash, so they join PATH_SD directly, as getPictureStoragePath does.
 * PICTURE_EDIT_TUYA_FIRSTBMP_PATH and COPY_FILE_DIR already include PATH_SD.
 */
package cn.garmevio.msglib.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Constant {

    /**
     * Resolved once when the class loads, whether or not external storage is mounted, unlike
     * getExternalStoragePath.
     */
    public static final String PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String PATH_APPDATA = "/JianXun";
    public static final String PATH_CAMERA = "/JianXun/Camera";
    public static final String PATH_USER = "/JianXun/user";

    /**
     * Unlike the other relative paths, this one has no leading slash and ends with one.
     */
    public static final String IMAGE_LOADER_CACHE_PATH = "JianXun/appdata/appcache/imageLoader/";
    public static final String PICTURE_EDIT_PIC_PATH = PATH_APPDATA + "/cache/.img";
    public static final String PICTURE_EDIT_TUYA_PATH = PATH_APPDATA + "/cache/.tuya";
    public static final String PICTURE_EDIT_PIC_TEMPPATH = PICTURE_EDIT_PIC_PATH + "/img_temp.png";
    public static final String PICTURE_EDIT_TUYA_FIRSTBMP_PATH = PATH_SD + PICTURE_EDIT_TUYA_PATH + "/0.jpg";
    public static final String VIDEO_EDIT_VIDEO_PATH = PATH_APPDATA + "/cache/.video";
    public static final String VIDEO_EDIT_VIDEO_TEMPPATH = VIDEO_EDIT_VIDEO_PATH + "/video_temp.mp4";
    public static final String COPY_FILE_DIR = PATH_SD + PATH_APPDATA + "/cache/.copy";

    public static final String PATH_CHATREC = "/JianXun/.media";
    public static final String TIETU_RES_PATH = "/JianXun/Tietu";

    public static final String MOSAIC_TAG = "mosaic_tag";

    public static final String SHAKE_TAG = "shake_tag";

    public static String Contacts_Db_Dir = "";
    public static final String _POCO = "/.POCO";
    public static final String PATH_CONTACTS = "/contacts";


    public static final String SCRAWL_VIDEO = "scrawl_video";
    public static final String SCRAWL_IMG = "scrawl_image";
    public static final String TIMING_TEXT = "timing_text";

    /**
     * These static fields are mutable and shared process-wide; myId stays empty until something
     * assigns it, and getLoginUid reads it directly.
     */
    public static String userId = "test_userid";
    public static String myId = "";
    public static String peerId = "";

    public static final String MQTT_CLIENT_ID = "client";
    public static String mqttAuth = "";
    public static String aliyunAuth = "";

    public static boolean isLoginOk = false;
    public static final String AccessToken = "";

    public static final String VIDEO_CHAT = "video_chat";

    public static String getLoginUid() {
        return myId;
    }

    public static String getExternalStoragePath() {
        String path = "";
        // Returns an empty string when the state is anything other than mounted, so callers must
        // handle "".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.w("path", "external path is: " + path);
        }
        return path;
    }

    public static String getPictureStoragePath() {

        File file = new File(PATH_SD + PATH_CAMERA);
        // The mkdirs result is ignored, so the returned path may name a directory that could not
        // be created.
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }
}
