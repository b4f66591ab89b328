/*
 * Runs as a background Android service that turns start intents into photo upload and download
 * jobs and reports their progress back through broadcasts. onStartCommand reads a "type" extra and
 * builds an UploadTask, which drives an AliyunStorage uploader, or a DownloadTask, which hands
 * StorageRes items to the shared static StorageDownloadMgr; cancel requests look up a running job
 * by its acid. A task adds itself to m_uploadArr or m_downloadArr only when its inputs are
 * consistent, and removes itself when its items have finished or its group ends. onCreate must run
 * first because it fills the static action name, paths and downloader that the tasks and
 * broadcasts rely on. Subclasses supply the app name, URLs and version through four abstract
 * getters.
 */
package cn.garmevio.storage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;

import java.io.File;
import java.util.ArrayList;

public abstract class AbsStorageService extends Service {
    /**
     * Set in onCreate to the package name plus a suffix, so progress, failure and error broadcasts
     * are scoped to this app; it is null until the service has been created once.
     */
    public static String ACTION_NOTIFY_LOCAL = null;
    /**
     * Fixed action used only for single-item completion, so any screen listening for it learns
     * that one picture finished, whatever app package it runs in.
     */
    public static final String ACTION_ONE_COMPLETE_NOTIFY_ALL = "cn.garmevio.storage.MSG";
    /**
     * Both paths are filled in onCreate from GetStorageTempPath and GetStoragePath.
     */
    protected static String STORAGE_TEMP_PATH = null;
    protected static String STORAGE_PATH = null;

    /**
     * Request and broadcast codes are distinct powers of two: 256 is 1<<8, 65536 is 1<<16, 2097152
     * is 1<<21 and 4194304 is 1<<22, so upload codes sit in bits 8 to 12, download codes in bits
     * 16 to 20, and no two codes collide.
     */
    public static final int UPLOAD = 256;
    public static final int DOWNLOAD = 65536;
    public static final int CANCEL_UPLOAD = 2097152;
    public static final int CANCEL_DOWNLOAD = 4194304;

    public static final int UPLOAD_SINGLE_PROGRESS = 1 << 9;
    public static final int DOWNLOAD_SINGLE_PROGRESS = 1 << 17;
    public static final int UPLOAD_SINGLE_COMPLETE = 1 << 10;
    public static final int DOWNLOAD_SINGLE_COMPLETE = 1 << 18;
    public static final int UPLOAD_SINGLE_FAIL = 1 << 11;
    public static final int DOWNLOAD_SINGLE_FAIL = 1 << 19;
    public static final int UPLOAD_ERROR = 1 << 12;
    public static final int DOWNLOAD_ERROR = 1 << 20;

    /**
     * Type of the write-database broadcast; its value 1 sits below every other code, so it does
     * not overlap them.
     */
    public static final int UPLOAD_WRITE_DATABASE = 1;

    /**
     * Static, so one download manager is shared across service instances; it is created lazily in
     * onCreate and reused if it already exists.
     */
    protected static StorageDownloadMgr s_downloader;

    /**
     * Live jobs kept in start order; a cancel request searches them linearly by acid and stops at
     * the first match, so two jobs sharing an acid need two cancel requests.
     */
    protected ArrayList<UploadTask> m_uploadArr = new ArrayList<>();
    protected ArrayList<DownloadTask> m_downloadArr = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected String GetStorageTempPath()
    {
        // Temp folder nested inside the folder GetStoragePath builds; both start at the external
        // storage root and include the package name, so each app gets its own folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".POCO"+File.separator+getApplicationContext().getPackageName()+File.separator+"temp";
    }

    protected String GetStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".POCO"+File.separator+getApplicationContext().getPackageName();
    }

    @Override
    public void onCreate() {
        // Assigned before anything else, because tasks and every On* helper broadcast on this
        // action.
        ACTION_NOTIFY_LOCAL = getApplicationContext().getPackageName() + ".MYMSG";
        STORAGE_PATH = GetStoragePath();
        STORAGE_TEMP_PATH = GetStorageTempPath();
        // Only the first creation builds the manager; later onCreate calls keep the existing one
        // together with the context it was given.
        if(s_downloader == null)
        {
            s_downloader = new StorageDownloadMgr(getApplicationContext());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; then nothing is done and only the
        // superclass result is returned.
        if(intent != null) {
            // A missing type defaults to 0, which matches no case, so such an intent is ignored.
            int type = intent.getIntExtra("type", 0);
            final int acid;
            final String[] urls;
            final int[] ids;
            final String userId;
            final boolean isAlbum;
            final String accessToken;
            final int folderId;
            switch (type) {
                case UPLOAD:
                    acid = intent.getIntExtra("acid", 0);
                    urls = intent.getStringArrayExtra("paths");
                    ids = intent.getIntArrayExtra("ids");
                    userId = intent.getStringExtra("userId");
                    isAlbum = intent.getBooleanExtra("isAlbum", false);
                    accessToken = intent.getStringExtra("accessToken");
                    folderId = intent.getIntExtra("folderId", 0);
                    // The request is bundled with the subclass's app name, URLs and version; the
                    // task constructor validates it and registers itself, so the new object need
                    // not be kept here.
                    AliyunStorage.AliUploadStruct str = new AliyunStorage.AliUploadStruct();
                    str.mAccessToken = accessToken;
                    str.mAppName = GetAliAppName();
                    str.mFolderId = folderId;
                    str.mIsAlbum = isAlbum;
                    str.mPaths = urls;
                    str.mUpdateUrl = GetUpdateMyWebUrl();
                    str.mUrl = GetAliUploadUrl();
                    str.mVer = GetVer();
                    str.mUserId = userId;
                    new UploadTask(getApplicationContext(), acid, ids, str);
                    break;
                case DOWNLOAD:
                    acid = intent.getIntExtra("acid", 0);
                    urls = intent.getStringArrayExtra("urls");
                    ids = intent.getIntArrayExtra("ids");
                    userId = intent.getStringExtra("userId");
                    // Same pattern: the task registers itself in m_downloadArr, or broadcasts
                    // DOWNLOAD_ERROR if its arrays are missing, empty or mismatched.
                    new DownloadTask(acid, urls, ids, userId);
                    break;
                case CANCEL_UPLOAD:
                    acid = intent.getIntExtra("acid", 0);
                    // Removing inside the loop works only because of the break right after it;
                    // e.g. with three tasks and a match at index 1, that task is cancelled and
                    // removed, and the loop ends before the shortened list is read again.
                    int len = m_uploadArr.size();
                    for (int i = 0; i < len; i++) {
                        UploadTask temp = m_uploadArr.get(i);
                        if (temp.m_acid == acid) {
                            temp.Cancel();
                            m_uploadArr.remove(i);
                            break;
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    acid = intent.getIntExtra("acid", 0);
                    // len reuses the variable declared in the upload branch, since all cases share
                    // one switch scope.
                    len = m_downloadArr.size();
                    for (int i = 0; i < len; i++) {
                        DownloadTask temp = m_downloadArr.get(i);
                        if (temp.m_acid == acid) {
                            temp.Cancel();
                            m_downloadArr.remove(i);
                            break;
                        }
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Per-item progress on the app-local action; id is the caller's id for that item, not its
     * position in the batch.
     */
    protected void OnSingleProgress(int type, int acid, int id, int progress)
    {
        Intent intent = new Intent(ACTION_NOTIFY_LOCAL);
        intent.putExtra("type", type);//type
        intent.putExtra("acid", acid);//activity或者request标识,随便写
        intent.putExtra("id", id);
        intent.putExtra("progress", progress);//进度，0~100之间
        sendBroadcast(intent);
    }

    /**
     * For uploads, path is the local file and url the remote address; for downloads, path is the
     * local thumb, url the source address and folderId is 0.
     */
    protected void OnSingleComplete(int type, int acid, String userId, String path, String url, int id, int folderId)
    {
        Intent intent = new Intent(ACTION_ONE_COMPLETE_NOTIFY_ALL);//上传一个完成，发通知给所有的界面看图片更新
        intent.putExtra("type", type);
        intent.putExtra("acid", acid);
        intent.putExtra("userId", userId);
        intent.putExtra("path", path);//图片原来的路径
        intent.putExtra("url", url);//图片上传到阿里的url
        intent.putExtra("id", id);//图片id
        intent.putExtra("folderId", folderId);
        sendBroadcast(intent);
    }

    /**
     * Same payload as OnSingleComplete, but on the app-local action with type
     * UPLOAD_WRITE_DATABASE; it is reached through AliyunStorage's onWriteDatabase callback.
     */
    protected void OnSingleWriteDatabase(int type, int acid, String userId, String path, String url, int id, int folderId){
        Intent intent = new Intent(ACTION_NOTIFY_LOCAL);//上传一个完成，写数据库
        intent.putExtra("type", type);
        intent.putExtra("acid", acid);
        intent.putExtra("userId", userId);
        intent.putExtra("path", path);//图片原来的路径
        intent.putExtra("url", url);//图片上传到阿里的url
        intent.putExtra("id", id);//图片id
        intent.putExtra("folderId", folderId);
        sendBroadcast(intent);
    }

    /**
     * Carries no folderId; for downloads, path is null and url is the source address.
     */
    protected void OnSingleFail(int type, int acid, String userId, String path, String url, int id)
    {
        Intent intent = new Intent(ACTION_NOTIFY_LOCAL);//单张上传失败，发通知给所有的界面，修改图片状态(上传失败)
        intent.putExtra("type", type);
        intent.putExtra("acid", acid);
        intent.putExtra("userId", userId);
        intent.putExtra("path", path);//图片原来的路径
        intent.putExtra("url", url);//图片上传到阿里的url
        intent.putExtra("id", id);//图片id
        sendBroadcast(intent);
    }

    /**
     * Sent once per task when validation fails before any work starts; userId may be null here.
     */
    protected void OnError(int type, int acid, String userId)
    {
        Intent intent = new Intent(ACTION_NOTIFY_LOCAL);//全部失败发通知给UI修改图片状态
        intent.putExtra("type", type);
        intent.putExtra("acid", acid);
        intent.putExtra("userId", userId);
        sendBroadcast(intent);
    }

    /**
     * Factory hook, so a subclass can return its own AliyunStorage subtype for every upload task.
     */
    protected AliyunStorage MakeAliyunStorage(Context context, AliyunStorage.AliUploadStruct str, AliyunStorage.Callback cb)
    {
        return new AliyunStorage(context, str, cb);
    }

    /**
     * These values fill each AliUploadStruct: the app name and version go into the requests, the
     * upload URL is where credentials are fetched, and the update URL is the server callback
     * target for album uploads.
     */
    public abstract String GetAliAppName();
    public abstract String GetAliUploadUrl();
    public abstract String GetUpdateMyWebUrl();
    public abstract String GetVer();

    /**
     * One upload job: its ids line up with the request's paths by position, so AliyunStorage's
     * index callbacks are mapped back to those ids.
     */
    protected class UploadTask
    {
        public final int m_acid;
        public final AliyunStorage.AliUploadStruct m_str;
        public final int[] m_ids;

        public AliyunStorage m_ali;

        public UploadTask(Context context, int acid, int[] ids, AliyunStorage.AliUploadStruct str)
        {
            m_acid = acid;
            m_str = str;
            m_ids = ids;
            // Paths and ids must be non-null and of equal length, and a user id must be present;
            // otherwise no uploader is made, m_ali stays null and the task is never registered. An
            // empty array passes this check, but AliyunStorage then starts no thread, so no
            // callback ever arrives for that task.
            if(m_str.mPaths != null && m_ids != null && m_str.mPaths.length == m_ids.length && m_str.mUserId != null)
            {
                m_ali = MakeAliyunStorage(context, m_str, new AliyunStorage.Callback() {
                    // Counts reported items, one per success or failure; it is sized to the number
                    // of paths, so AddData and IsFinish decide when the task is dropped.
                    private CloudTask m_task = new CloudTask(m_str.mPaths.length);

                    @Override
                    public void onProgress(int index, long currentSize, long totalSize) {
                        // Converts bytes into a percentage, e.g. 512 of 2048 bytes gives 0.25 and
                        // then 25; index picks the matching id.
                        OnSingleProgress(UPLOAD_SINGLE_PROGRESS, m_acid, m_ids[index], (int)(((float)currentSize / totalSize) * 100));
                    }

                    @Override
                    public void onSuccess(int index, String url) {
                        OnSingleComplete(UPLOAD_SINGLE_COMPLETE, m_acid, m_str.mUserId, m_str.mPaths[index], url, m_ids[index], m_str.mFolderId);
                        IsAllComplete();
                    }

                    @Override
                    public void onWriteDatabase(int index, String url){
                        OnSingleWriteDatabase(UPLOAD_WRITE_DATABASE, m_acid, m_str.mUserId, m_str.mPaths[index], url, m_ids[index], m_str.mFolderId);
                    }

                    @Override
                    public void onFailure(int index, String url) {
                        OnSingleFail(UPLOAD_SINGLE_FAIL, m_acid, m_str.mUserId, m_str.mPaths[index], url, m_ids[index]);
                        IsAllComplete();
                    }

                    @Override
                    public void onOtherFailure() {
                        // A failure before any put starts, such as having no credentials, is
                        // reported as a failure of every path with a null url, so each item still
                        // counts toward completion.
                        for(int i = 0; i < m_str.mPaths.length; i++)
                        {
                            onFailure(i, null);
                        }
                    }

                    // Runs on the main thread once per reported item; when the count reaches the
                    // total, the task removes itself from m_uploadArr.
                    public void IsAllComplete()
                    {
                        m_task.AddData();
                        if(m_task.IsFinish())
                        {
                            m_uploadArr.remove(UploadTask.this);
                        }
                    }
                });
                // Added after the uploader is built; its callbacks are delivered through the main
                // looper, and onStartCommand runs on the main thread, so no removal can run before
                // this add.
                m_uploadArr.add(this);
            }
            else
            {
                OnError(UPLOAD_ERROR, m_acid, m_str.mUserId);
            }
        }

        /**
         * Reached only through onStartCommand for tasks in m_uploadArr, and those were added only
         * after m_ali was set.
         */
        public void Cancel()
        {
            m_ali.Cancel();
        }
    }

    /**
     * One download group: each url becomes a StorageRes, and per-item callbacks map results back
     * through the resource's own id rather than by position.
     */
    protected class DownloadTask
    {
        public final int m_acid;
        public final String[] m_urls;
        public final int[] m_ids;
        public final String m_userId;
        public AbsDownloadMgr.DownloadGroupInfo m_info;

        public DownloadTask(int acid, String[] urls, int[] ids, String userId)
        {
            m_acid = acid;
            m_urls = urls;
            m_ids = ids;
            m_userId = userId;
            // Unlike uploads, this check also rejects empty arrays but does not require a user id.
            if(m_urls != null && m_ids != null && m_urls.length == m_ids.length && m_urls.length > 0)
            {
                StorageRes[] ress = new StorageRes[m_urls.length];
                for(int i = 0; i < urls.length; i++)
                {
                   StorageRes temp = new StorageRes();
                    temp.m_type = 4;
                    // The url goes into url_thumb, and the completion callback reads the
                    // downloaded path back from m_thumb.
                    temp.url_thumb = urls[i];
                    temp.m_id = ids[i];
                    ress[i] = temp;
                }
                // The returned group info is kept for Cancel, which needs its sub ids.
                m_info = s_downloader.DownloadRes(ress, false, new AbsDownloadMgr.Callback2() {
                    @Override
                    public void OnProgress(int downloadId, IDownload res, int progress) {
                        OnSingleProgress(DOWNLOAD_SINGLE_PROGRESS, m_acid, ((BaseRes)res).m_id, progress);
                    }

                    @Override
                    public void OnComplete(int downloadId, IDownload res) {
                        OnSingleComplete(DOWNLOAD_SINGLE_COMPLETE, m_acid, m_userId, (String)((BaseRes)res).m_thumb, ((BaseRes)res).url_thumb, ((BaseRes)res).m_id, 0);
                    }

                    @Override
                    public void OnFail(int downloadId, IDownload res) {
                        OnSingleFail(DOWNLOAD_SINGLE_FAIL, m_acid, m_userId, null, ((BaseRes)res).url_thumb, ((BaseRes)res).m_id);
                    }

                    @Override
                    public void OnGroupProgress(int downloadId, IDownload[] resArr, int progress) {

                    }

                    @Override
                    public void OnGroupComplete(int downloadId, IDownload[] resArr) {
                        // The end of the group, whether it succeeded or failed, removes the task,
                        // so a later cancel no longer finds it.
                        m_downloadArr.remove(DownloadTask.this);
                    }

                    @Override
                    public void OnGroupFail(int downloadId, IDownload[] resArr) {
                        m_downloadArr.remove(DownloadTask.this);
                    }
                });
                m_downloadArr.add(this);
            }
            else
            {
                OnError(DOWNLOAD_ERROR, m_acid, m_userId);
            }
        }

        public void Cancel()
        {
            // Cancels the group's sub downloads through the shared manager.
            s_downloader.CancelDownload(m_info.m_subIds);
        }
    }
}
