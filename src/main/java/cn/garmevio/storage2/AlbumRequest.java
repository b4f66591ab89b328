/*
 * Client calls for a cloud photo album: uploading photo records, looking up one photo or the
 * storage volume, creating, updating, listing and deleting folders, and deleting or moving photos.
 * Each operation starts from the shared parameters of getTemplateMap, adds the user's credentials
 * from getPrivateMap plus its own fields, and passes both maps with an endpoint from APIConfig to
 * AlbumUtils, which posts them and decodes the reply. Each blocking call has an asynchronous twin
 * that runs it on a new thread and hands the result to a RequestCallback, through a Handler when
 * one is given.
 */
package cn.garmevio.storage2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;

import java.util.HashMap;
import java.util.Map;

public class AlbumRequest {
    /**
     * 获取公共参数的模板
     */
    public static HashMap getTemplateMap(){
        // A new map is built on every call, so ctime holds the current time in milliseconds at the
        // moment the request is prepared. is_enc is always 0 and os_type is always "android". The
        // raw HashMap lets strings and numbers sit side by side.
        HashMap map = new HashMap();
        APIConfig config = APIConfig.getInstance();

        map.put("version",config.getApiVer());
        map.put("os_type", "android");
        map.put("ctime",System.currentTimeMillis());
        map.put("app_name",config.getAppName());
        map.put("is_enc",0);
        return map;
    }

    public static HashMap getPrivateMap(String userId, String accessToken){
        // Per-user pair sent with every album call. Each operation adds its own fields to this map
        // and leaves the template map as built.
        HashMap map = new HashMap();
        map.put("user_id", userId);
        map.put("access_token", accessToken);
        return map;
    }

    /**
     * @api 上传图片
     * @param userId
     * @param accessToken
     * @param imgPath
     * @return
     */
    public static BaseResponseInfo uploadPhoto(String userId, String accessToken, String folderId, String imgPath, String size, String width, String height, String date){

        // Blocking network call, so call it off the main thread. The size, width, height and date
        // are sent as the strings given, and the image path goes under the key "img".
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        getOnlyMap.put("folder_id", folderId);
        getOnlyMap.put("img", imgPath);
        getOnlyMap.put("size", size);
        getOnlyMap.put("width", width);
        getOnlyMap.put("height", height);
        getOnlyMap.put("date", date);

        final APIConfig config = APIConfig.getInstance();
        // folderTool decodes the reply into a BaseResponseInfo; every write operation in this
        // class returns its result that way.
        return AlbumUtils.folderTool(config.getUploadPhotoApi(),getTempMap,getOnlyMap);
    }

    /**
     * 上传图片
     * @param userId
     * @param accessToken
     * @param imgPath
     * @param handler
     * @param callback
     */
    public static void uploadPhoto(final String userId, final String accessToken, final String folderId, final String imgPath, final String size, final String width, final String height, final String date, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // With a null callback nothing runs and no request is sent, so the call does nothing at
        // all.
        if (callback != null){
            // Each call starts its own thread, with no pool and no way to cancel it, so many rapid
            // calls start many threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = uploadPhoto(userId, accessToken, folderId, imgPath, size, width, height, date);
                    // With a handler the callback runs on that handler's thread. Without one it
                    // runs on the worker thread, so code that touches views must pass a handler
                    // bound to the main looper.
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * @api 获取图片信息
     * @param userId
     * @param accessToken
     * @param photoId
     * @return
     */
    public static PhotoInfo getPhotoInfo(String userId, String accessToken, String photoId){

        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // photo_id picks the single photo to look up.
        getOnlyMap.put("photo_id", photoId);

        final APIConfig config = APIConfig.getInstance();
        // AlbumUtils passes the raw reply to PhotoInfo.decode without first checking it for an
        // empty body.
        return AlbumUtils.getPhotoInfo(config.getGetPhotoApi(),getTempMap,getOnlyMap);
    }

    /**
     * Runs getPhotoInfo on a new thread. The callback receives whatever that returns, with the
     * same handler rule as the async uploadPhoto.
     */
    public static void getPhotoInfo(final String userId, final String accessToken, final String photoId, final Handler handler, final RequestCallback<PhotoInfo> callback){
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PhotoInfo photoInfo = getPhotoInfo(userId, accessToken, photoId);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(photoInfo);
                            }
                        });
                    }else {
                        callback.callback(photoInfo);
                    }
                }
            }).start();
        }
    }

    public static VolumeInfo getVolume(String userId, String accessToken, String volumeUnit){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // volume_unit is sent unchanged. The reply is decoded into a VolumeInfo.
        getOnlyMap.put("volume_unit", volumeUnit);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.getVolume(config.getGetVolumeApi(), getTempMap, getOnlyMap);
    }

    /**
     * Async twin of getVolume. Like every async method here, it returns at once and does nothing
     * when callback is null.
     */
    public static void getVolume(final String userId, final String accessToken, final String volumeUnit, final Handler handler, final RequestCallback<VolumeInfo> callback){
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VolumeInfo volumeInfo = getVolume(userId, accessToken, volumeUnit);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    }else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * @api 创建文件夹
     * @param userId
     * @param accessToken
     * @param folderName
     * @param summary
     * @param coverImgUrl
     * @return
     */
    public static BaseResponseInfo createFolder(String userId, String accessToken, String folderName, String summary, String coverImgUrl){
        // The folder is created without a cat_id; createFolder2 is the variant that sends one.
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // name, summary and cover_img_url are put in as given; a null argument is stored in the
        // map as null.
        getOnlyMap.put("name", folderName);
        getOnlyMap.put("summary", summary);
        getOnlyMap.put("cover_img_url", coverImgUrl);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getCreateFolderApi(),getTempMap,getOnlyMap);
    }

    /**
     * 创建文件夹
     * @param userId
     * @param accessToken
     * @param folderName
     * @param summary
     * @param coverImgUrl
     * @param handler
     * @param callback
     */
    public static void createFolder(final String userId, final String accessToken, final String folderName, final String summary, final String coverImgUrl, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Runs createFolder on a new thread and delivers the BaseResponseInfo through the handler
        // when one is given.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = createFolder(userId, accessToken, folderName, summary, coverImgUrl);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }
    }


    /**
     * Uses the same endpoint as createFolder and sends the same fields, plus cat_id.
     */
    public static BaseResponseInfo createFolder2(String userId, String accessToken, String folderName, int cat_id, String summary, String coverImgUrl){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        getOnlyMap.put("name", folderName);
        getOnlyMap.put("summary", summary);
        getOnlyMap.put("cover_img_url", coverImgUrl);
        // cat_id is an int, so it goes into the map as an Integer and is sent as a JSON number,
        // not a string.
        getOnlyMap.put("cat_id", cat_id);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getCreateFolderApi(),getTempMap,getOnlyMap);
    }

    /**
     * 创建文件夹
     * @param userId
     * @param accessToken
     * @param folderName
     * @param summary
     * @param coverImgUrl
     * @param handler
     * @param callback
     */
    public static void createFolder2(final String userId, final String accessToken, final String folderName, final int cat_id, final String summary, final String coverImgUrl, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Async twin of createFolder2, with the same null-callback and handler rules.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = createFolder2(userId, accessToken, folderName, cat_id, summary, coverImgUrl);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * @api 删除文件夹
     * @param userId
     * @param accessToken
     * @param folderId
     * @return
     */
    public static BaseResponseInfo deleteFolder(String userId, String accessToken, String folderId){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // folder_id is the only field added to the credentials.
        getOnlyMap.put("folder_id", folderId);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getDeleteFolderApi(),getTempMap,getOnlyMap);
    }

    /**
     * 删除文件夹
     * @param handler
     * @param callback
     */
    public static void deleteFolder(final String userId, final String accessToken, final String folderId, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Runs deleteFolder on a new thread. Without a handler, the callback fires on that worker
        // thread.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = deleteFolder(userId, accessToken, folderId);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }

    }

    /**
     * @api 请求文件夹信息
     * @param userId
     * @param accessToken
     * @return
     */
    public static FolderInfos getFolderList(String userId, String accessToken){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // The page is fixed at "1" and page_count at "100", both sent as strings. No other page is
        // ever requested here.
        getOnlyMap.put("page", "1");
        getOnlyMap.put("page_count", "100");

        final APIConfig config = APIConfig.getInstance();
        // AlbumUtils.getFolderList returns null for an empty reply, so the result can be null.
        return AlbumUtils.getFolderList(config.getGetFolderListApi(),getTempMap,getOnlyMap);
    }

    /**
     * 请求文件夹信息
     * @param userId
     * @param accessToken
     * @param handler
     * @param callback
     */
    public static void getFolderList(final String userId, final String accessToken, final Handler handler, final RequestCallback<FolderInfos> callback){
        // The callback may receive null when the server reply was empty, so check for it before
        // use.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FolderInfos folderInfos = getFolderList(userId, accessToken);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(folderInfos);
                            }
                        });
                    }else {
                        callback.callback(folderInfos);
                    }
                }
            }).start();
        }

    }

    /**
     * @api 请求图片列表
     * @param userId
     * @param accessToken
     * @param folderId
     * @param page
     * @param orderIndex
     * @return
     */
    public static PhotoInfos getPhotoList(String userId, String accessToken, String folderId, int page, int orderIndex){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // page and order_index come from the caller, and page_count is fixed at 20. Unlike
        // getFolderList, these go into the map as Integers and are sent as JSON numbers.
        getOnlyMap.put("page", page);
        getOnlyMap.put("page_count", 20);
        getOnlyMap.put("folder_id", folderId);
        getOnlyMap.put("order_index", orderIndex);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.getPhotoList(config.getGetPhotoListApi(),getTempMap,getOnlyMap);
    }

    /**
     * Async twin of getPhotoList. To load pages one after another, start each call after the
     * previous callback has run, because calls made at once run on independent threads in no fixed
     * order.
     */
    public static void getPhotoList(final String userId, final String accessToken, final String folderId, final int page, final int orderIndex, final Handler handler, final RequestCallback<PhotoInfos> callback){
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PhotoInfos photoList = getPhotoList(userId, accessToken, folderId, page, orderIndex);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(photoList);
                            }
                        });
                    }else {
                        callback.callback(photoList);
                    }
                }
            }).start();
        }
    }

    /**
     * @api 修改文件夹信息
     * @param userId
     * @param accessToken
     * @param folderId
     * @param folderName
     * @param caId
     * @param summary
     * @return
     */
    public static BaseResponseInfo updateFolder(String userId, String accessToken, String folderId, String folderName, int caId,String summary, String coverImgUrl){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId,accessToken);
        // Sends folder_id with name, summary, cover_img_url and cat_id together in one request.
        // caId is sent as a JSON number.
        getOnlyMap.put("folder_id", folderId);
        getOnlyMap.put("name", folderName);
        getOnlyMap.put("summary", summary);
        getOnlyMap.put("cover_img_url", coverImgUrl);
        getOnlyMap.put("cat_id", caId);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getUpdateFolderApi(),getTempMap,getOnlyMap);
    }

    /**
     * 修改文件夹信息
     * @param caId
     * @param folderName
     * @param summary
     * @param handler
     * @param callback
     */
    public static void updateFolder(final String userId, final String accessToken, final String folderId, final String folderName, final int caId,final String summary,final String coverImgUrl, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Runs updateFolder on a new thread and delivers the result through the handler when one
        // is given.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = updateFolder(userId, accessToken, folderId, folderName, caId, summary, coverImgUrl);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }

    }

    /**
     * @api 删除图片
     * @param userId
     * @param accessToken
     * @param photoIds
     * @return
     */
    public static BaseResponseInfo deletePhotos(String userId, String accessToken, String folder_id, String photoIds){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // photoIds is a single string sent as given, so the caller decides how several ids are
        // joined. folder_id travels with it.
        getOnlyMap.put("folder_id", folder_id);
        getOnlyMap.put("photo_ids", photoIds);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getDeletePhotosApi(),getTempMap,getOnlyMap);
    }

    /**
     * 删除图片
     * @param photoIds
     * @param handler
     * @param callback
     */
    public static void deletePhotos(final String userId, final String accessToken, final String folder_id, final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Async twin of deletePhotos, with the same null-callback and handler rules.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = deletePhotos(userId, accessToken, folder_id, photoIds);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * @api 移动图片
     * @param userId
     * @param accessToken
     * @param oldFolderId
     * @param newFolderId
     * @param photoIds
     * @return
     */
    public static BaseResponseInfo movePhoto(String userId, String accessToken, String oldFolderId, String newFolderId, String photoIds){
        Map getTempMap = getTemplateMap();
        Map getOnlyMap = getPrivateMap(userId, accessToken);
        // Sends both folder ids with the same photo_ids string used by deletePhotos.
        getOnlyMap.put("old_folder_id", oldFolderId);
        getOnlyMap.put("new_folder_id", newFolderId);
        getOnlyMap.put("photo_ids", photoIds);

        final APIConfig config = APIConfig.getInstance();
        return AlbumUtils.folderTool(config.getMovePhotoApi(),getTempMap,getOnlyMap);
    }

    /**
     * 移动图片
     * @param oldFolderId
     * @param newFolderId
     * @param photoIds
     * @param handler
     * @param callback
     */
    public static void movePhoto(final String userId, final String accessToken, final String oldFolderId, final String newFolderId, final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback){
        // Runs movePhoto on a new thread. With a handler the callback is posted there; otherwise
        // it runs on the worker thread.
        if (callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo responseInfo = movePhoto(userId, accessToken, oldFolderId, newFolderId, photoIds);
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(responseInfo);
                            }
                        });
                    }else {
                        callback.callback(responseInfo);
                    }
                }
            }).start();
        }
    }

}
