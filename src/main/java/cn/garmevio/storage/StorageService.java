/*
 * Android service for photo storage that accepts upload, download and cancel requests through
 * Intents. The static Push and Cancel helpers put a task type, a generated acid and the task data
 * into an Intent and start the service. The overrides supply the endpoints, app name, version and
 * local photo folder from the config, and make AliyunStorage2 the upload backend.
 */
package cn.garmevio.storage;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.system.SysConfig;
import cn.garmevio.tianutils.CommonUtils;

public class StorageService extends AbsStorageService
{
    /**
     * ORed into every generated acid, where it fills the top byte.
     */
    private static final int APP_ID = 0x07000000;
    /**
     * The last acid handed out in this process; 0 means none has been generated yet.
     */
    private static int AC_ID = 0;

    private FCBizConfig  mConfig;

    /**
     * 执行了onCreate()方法，主要初始化全局配置接口类
     */

    @Override
    public void onCreate() {
        // Each getter below dereferences mConfig, so it must be set before any of them runs.
        // Assigning it ahead of super.onCreate() has it ready before the base class's setup.
        FCMQChatUti.getInstance().initApiConfig(this);
        mConfig = FCBizConfig.getInstance();
        super.onCreate();
    }

    @Override
    public String GetAliUploadUrl()
    {
        return mConfig.getAliYunTokenApi();
    }

    @Override
    public String GetUpdateMyWebUrl()
    {
        return mConfig.getUploadPhotoApi();
    }

    @Override
    public String GetVer()
    {
        return SysConfig.GetAppVerNoSuffix(getApplicationContext());
    }

    @Override
    protected String GetStoragePath()
    {
        // DatabaseUtils is initialised before PHOTO_DIR is read, and the folder is created, so the
        // returned path exists on disk.
        DatabaseUtils.init(this);
        CommonUtils.MakeFolder(DatabaseUtils.PHOTO_DIR);
        return DatabaseUtils.PHOTO_DIR;
    }

    @Override
    public String GetAliAppName()
    {
        return mConfig.getAppName();
    }

    private static int GetAcId()
    {
        // Seeded once per process: the pid's low 8 bits go into bits 16–23 and APP_ID fills the
        // top byte. For pid 0x1234: 0x12340000 & 0xFFFFFF = 0x340000, ORed gives 0x07340000, and
        // the first id returned is 0x07340001.
        if(AC_ID == 0)
        {
            AC_ID = ((android.os.Process.myPid() << 16) & 0xFFFFFF) | APP_ID;
        }
        // The counter is incremented before it is returned, so successive calls in one process get
        // consecutive ids.
        AC_ID++;
        return AC_ID;
    }

    /**
     * Returns the acid as soon as the service is started; the upload runs inside the service. Keep
     * the acid, because it is the value CancelUploadTask needs.
     */
    public static int PushUploadTask(Context context, String[] path, int[] id, String user_id, boolean isAlbum)
    {
        int ac_id = GetAcId();
        Intent it = new Intent(context, StorageService.class);
        it.putExtra("type", UPLOAD);
        it.putExtra("acid", ac_id);
        it.putExtra("paths", path);
        it.putExtra("ids", id);
        it.putExtra("userId", user_id);
        it.putExtra("isAlbum", isAlbum);
        /**
         * 添加项目名称
         */
        it.putExtra("projectName", "beauty_camera");
        context.startService(it);
        return ac_id;
    }

    public static int PushDownloadTask(Context context, String[] urls, int[] id)
    {
        int ac_id = GetAcId();
        Intent it = new Intent(context, StorageService.class);
        it.putExtra("type", DOWNLOAD);
        it.putExtra("acid", ac_id);
        it.putExtra("urls", urls);
        it.putExtra("ids", id);
        context.startService(it);
        return ac_id;
    }

    /**
     * The acid is the only thing that identifies the task, so it must be a value returned by a
     * PushUploadTask call.
     */
    public static void CancelUploadTask(Context context, int ac_id)
    {
        Intent it = new Intent(context, StorageService.class);
        it.putExtra("type", CANCEL_UPLOAD);
        it.putExtra("acid", ac_id);
        context.startService(it);
    }

    /**
     * Pass an acid returned by PushDownloadTask.
     */
    public static void CancelDownloadTask(Context context, int ac_id)
    {
        Intent it = new Intent(context, StorageService.class);
        it.putExtra("type", CANCEL_DOWNLOAD);
        it.putExtra("acid", ac_id);
        context.startService(it);
    }

    public static int PushUploadTask(Context context, String[] path, int[] id, String user_id, String accessToken, boolean isAlbum, String folderId){
        int ac_id = GetAcId();
        Intent it = new Intent(context, StorageService.class);
        it.putExtra("type", UPLOAD);
        it.putExtra("acid", ac_id);
        it.putExtra("paths", path);
        it.putExtra("ids", id);
        it.putExtra("userId", user_id);
        it.putExtra("isAlbum", isAlbum);
        it.putExtra("accessToken",accessToken);
        // folderId must be a decimal integer string. Integer.parseInt throws NumberFormatException
        // otherwise, and then no service is started and no acid is returned.
        it.putExtra("folderId",Integer.parseInt(folderId));

        /**
         * 添加项目名称
         */
        it.putExtra("projectName", "beauty_camera");
        context.startService(it);
        return ac_id;
    }

    /**
     * Supplies AliyunStorage2, so uploads fetch their credentials through its GetUploadInfo.
     */
    @Override
    protected AliyunStorage MakeAliyunStorage(Context context, AliyunStorage.AliUploadStruct str, AliyunStorage.Callback callback)
    {
        return new AliyunStorage2(context,str,callback);
    }
}
