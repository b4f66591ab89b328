/*
 * Downloads videos in the background, moves each file into the video folder, records it in the
 * database, saves a JPEG cover from a frame, and reports each outcome by local broadcast.
 * downloadVideo is the entry point: under the class lock it rejects a URL already in the static
 * running list, assigns a new id and starts the service. onStartCommand turns each intent into a
 * DownloadTask on a fixed thread pool, which hands the URL to StorageDownloadMgr. Its callbacks
 * remove the URL, broadcast FINISH or FAIL with the id, and stop the service once no URL remains.
 * Every access to the running list holds the class lock.
 */
package cn.garmevio.album.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.album.utils.FileUtils;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;
import cn.garmevio.storage.StorageDownloadMgr;
import cn.garmevio.storage.StorageRes;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import poco.photedatabaselib2016.info.Photo;

public class DownloadVideoService extends Service {

    /**
     * Receivers filter on ACTION and read ACID and STATUS, where STATUS is FINISH (2) or FAIL (1).
     */
    public static final String ACTION = "cn.garmevio.album.service.callback";
    public static final String STATUS = "video_status";
    public static final String URL = "video_url";
    public static final String ACID = "video_acid";
    public static final String TIME = "video_add_time";
    public static final int FINISH = 2;
    public static final int FAIL = 1;

    /**
     * A URL enters in downloadVideo and leaves in OnComplete or OnFail, and onDestroy drops them
     * all. While present, repeat requests for that URL are refused.
     */
    private static List<String> sRunningTasks = new ArrayList<>();//正在下载任务

    private ExecutorService mExecutorService;
    private String mSavePhotoPath;
    private String mSaveVideoPath;
    /**
     * Only the latest start id is kept. Each callback passes it to stopSelf, which matches the
     * most recent start request.
     */
    private int mStartId;
    /**
     * Static and never reset, so ids keep rising across service instances within the process. The
     * first accepted request gets 1.
     */
    private static int sAcid = 0;

    private StorageDownloadMgr mDownloadMgr;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseUtils.init(this);

        mSaveVideoPath = DatabaseUtils.VIDEO_DIR;
        CommonUtils.MakeFolder(mSaveVideoPath);

        mSavePhotoPath = DatabaseUtils.VIDEO_THUMB;
        CommonUtils.MakeFolder(mSavePhotoPath);

        mDownloadMgr = new StorageDownloadMgr(getApplicationContext());

        //初始化线程池
        //cpu可执行的最大线程数
        int cpuCount = Runtime.getRuntime().availableProcessors();
        //创建一个固定大小的线程池
        mExecutorService = Executors.newFixedThreadPool(cpuCount+1);

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * True when no URL is queued or downloading. It is read under the same lock that guards every
     * change to the list.
     */
    public static boolean isEmpty() {
        synchronized (DownloadVideoService.class) {
            return sRunningTasks.isEmpty();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 下载视频
     * @param url
     */
    public static int downloadVideo(Context context, String url, long time) {
        // Stays -1 when the URL is already running, and then no service start happens.
        int acid = -1;
        synchronized (DownloadVideoService.class) {
            if(!sRunningTasks.contains(url)){
                sRunningTasks.add(url);
                // Pre-increment makes ids start at 1, which keeps them apart from the 0 that
                // onStartCommand falls back to when the extra is missing.
                acid = ++sAcid;
                Intent intent = new Intent(context, DownloadVideoService.class);
                intent.putExtra(ACID, acid);
                intent.putExtra(URL, url);
                intent.putExtra(TIME, time);
                context.startService(intent);
            }
        }
        return acid;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStartId = startId;
        // A null intent starts no task.
        if(intent!=null){

            // A missing ACID or TIME extra falls back to 0.
            int acid =  intent.getIntExtra(ACID, 0);
            String url = intent.getStringExtra(URL);
            long addTime = intent.getLongExtra(TIME, 0);
            String name = FileUtils.getNameFromUrl(url);
            // The final file path is the video folder plus the name FileUtils.getNameFromUrl
            // derives from the URL.
            String localPath = mSaveVideoPath+"/"+name;
            DownloadTask downloadTask = new DownloadTask(acid, url, localPath, addTime);
            mExecutorService.execute(downloadTask);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private class DownloadTask implements Runnable {
        private String mUrl;
        private int mAcid;
        private String mPath;
        private long mAddTime;

        DownloadTask(int acid, String url, String path, long addTime) {
            mAcid = acid;
            mUrl = url;
            mPath = path;
            mAddTime = addTime;
        }

        @Override
        public void run() {
            StorageRes res = new StorageRes() {
                @Override
                public String GetSaveParentPath() {
                    return mSaveVideoPath;
                }
            };
            res.m_type = 4;
            // The URL goes in url_thumb, and OnComplete reads the downloaded file's path back from
            // m_thumb.
            res.url_thumb = mUrl;

            mDownloadMgr.DownloadRes(res, false, new AbsDownloadMgr.Callback() {
                @Override
                public void OnProgress(int i, IDownload iDownload, int i1) {

                }

                @Override
                public void OnComplete(int i, IDownload iDownload) {
                    String cachePath = (String) ((BaseRes) iDownload).m_thumb;
                    File file = new File(cachePath);
                    // Moves the download to the path chosen in onStartCommand unless it already
                    // sits there.
                    if (file.exists() && !mPath.equals(cachePath)) {
                        file.renameTo(new File(mPath));
                    }

                    Intent intent = new Intent(ACTION);
                    intent.putExtra(ACID, mAcid);
                    intent.putExtra(STATUS, FINISH);

                    Photo video = DatabaseUtils.getPhotoByUrl(DownloadVideoService.this, mUrl);
                    // A row is inserted only when no photo matches this URL, so repeat downloads
                    // of one URL add no second row.
                    if(video==null){
                        DatabaseUtils.insertVideo(DownloadVideoService.this, mPath, mUrl, mAddTime);
                    }

                    synchronized (DownloadVideoService.class) {
                        // The URL is freed before the cover is made, so a new request for it, or
                        // an isEmpty check, can see it as done while cover work still runs.
                        sRunningTasks.remove(mUrl);
                    }
                    MediaMetadataRetriever mmr = null;
                    try {
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(mPath);
                        String name = FileUtils.getNameNoSuffix(mPath);
                        File coverFile = new File(mSavePhotoPath, name+".jpg");
                        // The cover is named from getNameNoSuffix(mPath) plus .jpg in the
                        // thumbnail folder. An existing non-empty cover is kept and no frame is
                        // read.
                        if(!coverFile.exists() || coverFile.length()<=0){
                            Bitmap bitmap = FileUtils.getFrame(DownloadVideoService.this, mmr);
                            if(bitmap!=null){
                                // Saved at quality 100, then the bitmap is recycled to free its
                                // memory once the file is written.
                                Utils.SaveImg(DownloadVideoService.this, bitmap, coverFile.getAbsolutePath(), 100, false);
                                bitmap.recycle();
                            }

                        }
                    } catch (Throwable throwable) {
                        // Cover failures are printed and swallowed, and the broadcast below still
                        // reports FINISH.
                        throwable.printStackTrace();
                    } finally {
                        if(mmr!=null){
                            try {
                                mmr.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent in finally, so receivers get the result even when cover extraction
                        // throws.
                        mBroadcastManager.sendBroadcast(intent);
                        synchronized (DownloadVideoService.class) {
                            // Stops only when no other URL is pending, so one finished task does
                            // not end downloads still running.
                            if (sRunningTasks.isEmpty()) {
                                stopSelf(mStartId);
                            }
                        }
                    }
                }

                @Override
                public void OnFail(int i, IDownload iDownload) {
                    // Failure skips the rename, the database insert and the cover, and only frees
                    // the URL and reports FAIL.
                    Intent intent = new Intent(ACTION);
                    intent.putExtra(ACID, mAcid);
                    intent.putExtra(STATUS, FAIL);
                    synchronized (DownloadVideoService.class) {
                        sRunningTasks.remove(mUrl);
                    }
                    mBroadcastManager.sendBroadcast(intent);
                    synchronized (DownloadVideoService.class) {
                        if (sRunningTasks.isEmpty()) {
                            stopSelf(mStartId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks. Clearing the list lets any URL be requested again on a
        // fresh service instance.
        mExecutorService.shutdown();
        synchronized (DownloadVideoService.class) {
            sRunningTasks.clear();
        }
    }

    /**
     * Stops the service whether or not downloads are still pending.
     */
    public static void stopService(Context context){
        Intent intent = new Intent(context, DownloadVideoService.class);
        context.stopService(intent);
    }
}
