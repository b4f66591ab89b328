/*
 * Keeps track of uploads and downloads handed to StorageService, and reacts to the service's
 * callbacks. Each upload or download call becomes one service task whose id (acid) is stored on
 * every item, and each item's id is its position in the batch, so the pair (acid, id) identifies
 * one item. mCloudListener, registered with StorageReceiver when the single instance is created,
 * looks items up by that pair, writes upload URLs and downloaded photos to the database, and
 * removes finished or failed items. It notifies ISynchrony when a direction's list empties, and
 * clears MyAlbumFrame.isSynchrony once both lists are empty and DownloadVideoService reports
 * nothing pending.
 */
package cn.garmevio.album;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import cn.garmevio.album.model.PhotoInfo;
import cn.garmevio.album.model.TransportImgInfo;
import cn.garmevio.album.service.DownloadVideoService;
import cn.garmevio.album.utils.DatabaseUtils;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.storage.AbsStorageService;
import cn.garmevio.storage.StorageReceiver;
import cn.garmevio.storage.StorageService;
import cn.garmevio.utils.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import poco.photedatabaselib2016.info.Action;
import poco.photedatabaselib2016.info.Photo;

/**
 * @Description 传输图片管理器：上传或下载
 */
public class TransportImgs {

    /**
     * Created on the first getInstance call; that call's context is kept and used by every later
     * call.
     */
    private static TransportImgs sTransportImgs;
    private Context mContext;
    private ISynchrony mSynchrony;

    public List<TransportImgInfo> mUploadingList = new ArrayList<>();
    public List<TransportImgInfo> mDownloadingList = new ArrayList<>();
    /**
     * Links each pending upload entry to its Photo row so OnWriteDatabase can store the server URL
     * on that row.
     */
    public ArrayMap<TransportImgInfo, Photo> mUploadMap = new ArrayMap<>();

    private TransportImgs(Context context) {
        mContext = context;
        StorageReceiver.AddCloudListener(mCloudListener);
    }

    /**
     * Registers mCloudListener only once, when the instance is first built; later contexts are
     * ignored.
     */
    public static TransportImgs getInstance(Context context) {
        if (sTransportImgs == null) {
            sTransportImgs = new TransportImgs(context);
        }
        return sTransportImgs;
    }

    /**
     * Description 上传
     *
     * @param userId      用户id
     * @param accessToken 上传凭证
     * @param photos      被选中图片集合
     */
    public void upload(String userId, String accessToken, List<Photo> photos) {
        // Does nothing unless Wi-Fi is connected and at least one photo is given.
        if (NetWorkUtils.isWifiContected(mContext) && photos != null && !photos.isEmpty()) {
            List<TransportImgInfo> imgInfos = new ArrayList<>();
            // Ids are batch positions: three photos give ids {0, 1, 2}, and all three share the
            // acid that PushUploadTask returns.
            int[] ids = new int[photos.size()];
            String[] imgs = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                Photo photo = photos.get(i);
                ids[i] = i;
                imgs[i] = photo.getResUri();
                TransportImgInfo uploadImgInfo = new TransportImgInfo();
                File file = new File(photo.getResUri());
                uploadImgInfo.setImgName(file.getName());
                // File.length gives the size in bytes, stored as text.
                uploadImgInfo.setImgVolume(String.valueOf(file.length()));
                uploadImgInfo.setImgPath(photo.getResUri());
                uploadImgInfo.setId(i);
                imgInfos.add(uploadImgInfo);
                mUploadMap.put(uploadImgInfo, photo);
            }
            // The entries are listed before the task is pushed, and the acid is then set on these
            // same objects through the imgInfos references.
            mUploadingList.addAll(imgInfos);
            int acid = StorageService.PushUploadTask(mContext, imgs, ids, userId, accessToken, true, "0");
            for (int i = 0; i < imgInfos.size(); i++) {
                imgInfos.get(i).setAcid(acid);
            }
        }
    }

    /**
     * Description 上传动作对应的图片
     *
     * @param userId       用户id
     * @param accessToken  上传凭证
     * @param uploadAction 被选中的动作
     */
    public void upload(String userId, String accessToken, Action uploadAction) {
        // Re-uploads only when the action's photo row exists and its file is still on disk; the
        // server name is cleared and saved before the upload starts.
        Photo photo = DatabaseUtils.getPhotoById(mContext, uploadAction.getPhotoIds());
        if (photo != null && new File(photo.getResUri()).exists()) {
            photo.setServerName(null);
            DatabaseUtils.updatePhoto(mContext, photo);
            List<Photo> photos = new ArrayList<>();
            photos.add(photo);
            upload(userId, accessToken, photos);
        }
    }

    /**
     * Description 下载
     *
     * @param photoInfos 被选中图片集合
     */
    public void download(List<PhotoInfo> photoInfos) {
        List<TransportImgInfo> imgInfos = new ArrayList<>();
        String[] urls = new String[photoInfos.size()];
        int[] ids = new int[photoInfos.size()];
        for (int i = 0; i < photoInfos.size(); i++) {
            PhotoInfo photoInfo = photoInfos.get(i);
            ids[i] = i;
            String url = photoInfo.getUrl();
            if (!url.endsWith("mp4")) {
                urls[i] = url;
                // The file name is the text after the last "/", and the item's path holds the
                // cover URL rather than a local file.
                String photoName = url.substring(url.lastIndexOf("/") + 1);
                TransportImgInfo downloadImgInfo = new TransportImgInfo();
                downloadImgInfo.setImgName(photoName);
                downloadImgInfo.setImgVolume(photoInfo.getVolume());
                downloadImgInfo.setImgPath(photoInfo.getCoverUrl());
                downloadImgInfo.setId(i);
                downloadImgInfo.setUrl(url);
                downloadImgInfo.setTime(photoInfo.getAddTime());
                imgInfos.add(downloadImgInfo);
            }
        }
        mDownloadingList.addAll(imgInfos);
        // Unlike upload, this runs with no Wi-Fi or empty-list check.
        int acid = StorageService.PushDownloadTask(mContext, urls, ids);
        for (int i = 0; i < imgInfos.size(); i++) {
            imgInfos.get(i).setAcid(acid);
        }
    }

    /**
     * Description 在上传或者下载的list集合中查找对应的项
     *
     * @param type 类型
     * @param acid 任务id
     * @param id   资源id
     */
    private TransportImgInfo findItem(int type, int acid, int id) {
        // Event types from UPLOAD to UPLOAD_ERROR search the upload list and those from DOWNLOAD to
        // DOWNLOAD_ERROR search the download list. Any other type returns null.
        if (type >= AbsStorageService.UPLOAD && type <= AbsStorageService.UPLOAD_ERROR) {
            // Both acid and id must match, because ids start again at 0 in every batch.
            Iterator<TransportImgInfo> iterator = mUploadingList.iterator();
            while (iterator.hasNext()) {
                TransportImgInfo info = iterator.next();
                if (info.getAcid() == acid && info.getId() == id) {
                    return info;
                }
            }
        } else if (type >= AbsStorageService.DOWNLOAD && type <= AbsStorageService.DOWNLOAD_ERROR) {
            Iterator<TransportImgInfo> iterator = mDownloadingList.iterator();
            while (iterator.hasNext()) {
                TransportImgInfo info = iterator.next();
                if (info.getAcid() == acid && info.getId() == id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 下载上传监听
     */
    public CloudListener mCloudListener = new CloudListener() {
        @Override
        public void OnProgress(int type, int acid, int id, int progress) {

        }

        @Override
        public void OnWriteDatabase(int type, int acid, String userId, String path, String url, int id, int folderId) {
            // The lookup always passes UPLOAD_SINGLE_COMPLETE, so only the upload list is searched,
            // whatever type arrives.
            TransportImgInfo info = findItem(AbsStorageService.UPLOAD_SINGLE_COMPLETE, acid, id);
            if (info != null) {
                // Removing the entry before the update means a repeated callback for the same
                // entry finds no Photo and writes nothing.
                Photo photo = mUploadMap.remove(info);
                if (photo != null) {
                    DatabaseUtils.updateUrlForUpload(mContext, photo.getId(), url);
                }
            }
        }

        @Override
        public void OnComplete(int type, int acid, String userId, String path, String url, int id, int folderId) {
            // Upload entries are removed only when found, and finishing the last one fires
            // onUploadCompleted.
            TransportImgInfo info = findItem(type, acid, id);
            if (type == AbsStorageService.UPLOAD_SINGLE_COMPLETE && info != null) {         //上传
                mUploadingList.remove(info);
                if (mUploadingList.isEmpty() && mSynchrony != null) {
                    mSynchrony.onUploadCompleted();
                }
            } else if (type == AbsStorageService.DOWNLOAD_SINGLE_COMPLETE) {                //下载
                // On a download, the photo is inserted into the database with the original add
                // time, and the path returned by insertPhoto is what onDownload receives.
                mDownloadingList.remove(info);
                if (path != null && path.length() > 0 && mContext != null && info != null) {
                    String finalPath = DatabaseUtils.insertPhoto(mContext, path, url, info.getTime());
                    if (mSynchrony != null) {
                        mSynchrony.onDownload(finalPath, url);
                    }
                }
                if (mDownloadingList.isEmpty() && mSynchrony != null) {
                    mSynchrony.onDownloadCompleted();
                }
            }
            // The sync flag is cleared only when no upload, image download or video download is
            // pending.
            if (mUploadingList.isEmpty() && mDownloadingList.isEmpty() && DownloadVideoService.isEmpty()) {
                MyAlbumFrame.isSynchrony = false;
            }
        }

        @Override
        public void OnFail(int type, int acid, String userId, String path, String url, int id) {
            TransportImgInfo info = findItem(type, acid, id);
            // After a failed upload, completion is judged by mUploadingList being empty.
            if (type == AbsStorageService.UPLOAD_SINGLE_FAIL && info != null) {         //上传
                mUploadingList.remove(info);
                mUploadMap.remove(info);
                if (mUploadingList.isEmpty() && mSynchrony != null) {
                    mSynchrony.onUploadCompleted();
                }
            } else if (type == AbsStorageService.DOWNLOAD_SINGLE_FAIL) {                //下载
                // A failed download writes nothing to the database; it only leaves the pending
                // list.
                mDownloadingList.remove(info);
                if (mDownloadingList.isEmpty() && mSynchrony != null) {
                    mSynchrony.onDownloadCompleted();
                }
            }
            if (mUploadingList.isEmpty() && mDownloadingList.isEmpty() && DownloadVideoService.isEmpty()) {
                MyAlbumFrame.isSynchrony = false;
            }
        }

        @Override
        public void OnError(int type, int acid, String userId) {
            // An error drops every pending item of that direction.
            if (type == AbsStorageService.UPLOAD_ERROR) {
                mUploadingList.clear();
                mUploadMap.clear();
                if (mSynchrony != null) {
                    mSynchrony.onUploadCompleted();
                }
            } else if (type == AbsStorageService.DOWNLOAD_ERROR) {
                mDownloadingList.clear();
                if (mSynchrony != null) {
                    mSynchrony.onDownloadCompleted();
                }
            }
            if (mUploadingList.isEmpty() && mDownloadingList.isEmpty() && DownloadVideoService.isEmpty()) {
                MyAlbumFrame.isSynchrony = false;
            }
        }

    };

    /**
     * Description stop：停止上传或下载
     */
    public static void stop(Context context) {
        Intent intent=new Intent(context,StorageService.class);
        context.stopService(intent);
        Intent videoIntent = new Intent(context, DownloadVideoService.class);
        context.stopService(videoIntent);
    }

    /**
     * Holds a single callback: a new one replaces the old, and null turns notifications off.
     */
    public void setSynchrony(ISynchrony synchrony) {
        mSynchrony = synchrony;
    }

    /**
     * onUploadCompleted and onDownloadCompleted fire when a direction has nothing left or hits an
     * error; onDownload fires once for each downloaded photo that was saved.
     */
    public interface ISynchrony {

        void onUploadCompleted();

        void onDownloadCompleted();

        void onDownload(String path, String url);
    }
}
