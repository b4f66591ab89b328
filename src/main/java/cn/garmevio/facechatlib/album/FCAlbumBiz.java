/*
 * Static entry points for album uploads, album listing, photo deletion and profile edits. The
 * upload methods read the user id and token through FCLoginBiz.getUsrTokenId and fill an
 * FCAliUploadStruct. They then either start an FCAliyunStorage upload at once or hand the storage
 * back to the caller. The other operations put the user id and token in a parameter map or JSON
 * object and send it through FCAlbumTool or FCRequestUtil, decoding the reply. Most operations
 * come as a blocking call plus an async overload. The async overload runs the blocking call on a
 * new thread or the ThreadPoolUtil pool, then posts the result through the given Handler.
 */
package cn.garmevio.facechatlib.album;

import android.content.Context;
import android.os.Handler;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.album.entity.FCGroupList;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTags;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部接口
 */
public class FCAlbumBiz {
    public static String TAG = FCAlbumBiz.class.getSimpleName();

    /**
     * Builds the common request fields from FCBizConfig. ctime is read when this is called, so a
     * map kept and reused later still carries the earlier time.
     */
    public static HashMap getTemplateMap() {
        HashMap map = new HashMap();
        FCBizConfig instance = FCBizConfig.getInstance();
        map.put("version", instance.getApiVer());
        map.put("os_type", "android");
        map.put("ctime", System.currentTimeMillis());
        map.put("app_name", instance.getAppName());
        map.put("is_enc", 0);
        return map;
    }



    /**
     * Returns a fresh mutable map on each call, so callers can add their own request keys to it
     * without affecting other requests.
     */
    public static HashMap getPrivateMap(String user_id, String token_id) {
        HashMap privateMap = new HashMap();
        privateMap.put("user_id", user_id);
        privateMap.put("access_token", token_id);
        return privateMap;
    }

    /**
     * 上传图片
     * @param context
     * @param file_paths
     * @param info_file_ext
     * @param is_public_photo
     * @param uploadCount 上传图片的数量
     * @param callback
     */
    public static void upPicToAliyun(Context context, String[] file_paths, String uploadCount,String info_file_ext,boolean is_public_photo    , FCAliyunStorage.Callback callback) {
        // Arguments are passed on in a different order than they arrive here: uploadCount comes
        // before info_file_ext in this signature but after is_public_photo in the target. Keep
        // this in mind when adding parameters. This overload always adds the photos to the album.
        FCBizConfig instance = FCBizConfig.getInstance();
        upPicToAliyun(context,file_paths,info_file_ext, is_public_photo,uploadCount, instance.getAliYunTokenApi(), instance.getApiVer(), instance.getAppName(),instance.getUploadPhotoApi(),callback);
    }

    /**
     * 上传图片
     * @param context
     * @param file_paths
     * @param info_file_ext
     * @param is_public_photo
     * @param uploadCount 上传图片的数量
     * @param tokenUrl
     * @param callback
     */
    public static void upPicToAliyun(Context context, String[] file_paths, String info_file_ext,boolean is_public_photo,String uploadCount, String tokenUrl, String apiVer, String appName, String updateUrl,FCAliyunStorage.Callback callback) {
        // With a null context or no stored login, nothing happens and the callback is never
        // called.
        if (context !=null) {
            FCAliyunStorage.FCAliUploadStruct struct = new FCAliyunStorage.FCAliUploadStruct();
            Map<String, String> map = FCLoginBiz.getUsrTokenId(context);
            if (map != null) {
                // String.valueOf turns a missing user_id into the text "null" rather than a null
                // reference.
                struct.mUserId = String.valueOf(map.get("user_id"));
                struct.mAccessToken = map.get("access_token");
                struct.mUrl = tokenUrl;
                struct.mUpdateUrl=updateUrl;
                struct.mPaths = file_paths;
                struct.mFile_ext = info_file_ext;
                struct.mCount = uploadCount;
                // Fixed to true in this overload; use the is_addto_album overloads to choose.
                struct.mIsAddToAlbum = true;
                struct.mVer = apiVer;
                struct.mAppName = appName;
                // The is_public_photo flag is stored in mIsPic.
                struct.mIsPic = is_public_photo;
                FCAliyunStorage storage = new FCAliyunStorage(context, struct, callback);
                // The upload starts immediately, and its outcome reaches the caller only through
                // callback.
                storage.startUploadPic();
            }
        }
    }

    /**
     * 上传图片
     * @param context
     * @param file_paths
     * @param info_file_ext
     * @param is_public_photo
     * @param uploadCount 上传图片的数量
     * @param callback
     */
    public static void upPicToAliyun(Context context, String[] file_paths,  String uploadCount,String info_file_ext,boolean is_public_photo,boolean is_addto_album, FCAliyunStorage.Callback callback) {
        FCBizConfig instance = FCBizConfig.getInstance();
        // Same as the first overload, except the album flag is passed through instead of forced to
        // true.
        upPicToAliyun(context,file_paths,info_file_ext, is_public_photo, is_addto_album, uploadCount, instance.getAliYunTokenApi(), instance.getApiVer(), instance.getAppName(),instance.getUploadPhotoApi(), callback);
    }

    /**
     * 上传图片
     * @param context
     * @param file_paths
     * @param info_file_ext
     * @param is_public_photo
     * @param uploadCount 上传图片的数量
     * @param tokenUrl web后台申请上传图片凭证的接口
     * @param updateUrl 上传图片到数据库的url
     * @param callback
     */
    public static void upPicToAliyun(Context context, String[] file_paths, String info_file_ext,boolean is_public_photo,boolean is_addto_album,String uploadCount, String tokenUrl, String apiVer, String appName,String updateUrl,FCAliyunStorage.Callback callback) {
        // Same preconditions as the other upload path: a null context or no login map means a
        // silent no-op.
        if (context !=null) {
            FCAliyunStorage.FCAliUploadStruct struct = new FCAliyunStorage.FCAliUploadStruct();
            Map<String, String> map = FCLoginBiz.getUsrTokenId(context);
            if (map != null) {
                struct.mUserId = String.valueOf(map.get("user_id"));
                struct.mAccessToken = map.get("access_token");
                struct.mUrl = tokenUrl;
                struct.mUpdateUrl=updateUrl;
                struct.mPaths = file_paths;
                struct.mFile_ext = info_file_ext;
                struct.mCount = uploadCount;
                struct.mIsAddToAlbum= is_addto_album;
                struct.mVer = apiVer;
                struct.mAppName = appName;
                struct.mIsPic = is_public_photo;
                FCAliyunStorage storage = new FCAliyunStorage(context, struct, callback);
                storage.startUploadPic();
            }
        }
    }




    /**
     * 返回一个阿里云上传实例
     * @param context
     * @param file_paths
     * @param info_file_ext
     * @param is_public_photo
     * @param uploadCount 上传图片的数量
     * @param isAddToAlbum 是否添加到我的相册
     * @param callback
     * @return
     */
    public static FCAliyunStorage getAliUploadEntity(Context context, String[] file_paths, String info_file_ext, boolean is_public_photo, boolean isAddToAlbum, String uploadCount, FCAliyunStorage.Callback callback, int taskId) {
        // Stays null when the context is null or no login data is stored, so callers must check
        // the result. The returned storage is not started; the caller decides when to call
        // startUploadPic. taskId is kept in the struct so the caller can tell concurrent uploads
        // apart.
        FCAliyunStorage storage = null;
        if (context !=null) {
            FCAliyunStorage.FCAliUploadStruct struct = new FCAliyunStorage.FCAliUploadStruct();
            Map<String, String> map = FCLoginBiz.getUsrTokenId(context);
            if (map != null) {
                FCBizConfig instance = FCBizConfig.getInstance();
                struct.mUserId = String.valueOf(map.get("user_id"));
                struct.mAccessToken = map.get("access_token");
                 struct.mUrl = instance.getAliYunTokenApi();
                struct.mUpdateUrl= instance.getUploadPhotoApi();
                struct.mPaths = file_paths;
                struct.mFile_ext = info_file_ext;
                struct.mCount = uploadCount;
                struct.mIsAddToAlbum= isAddToAlbum;
                struct.mVer = instance.getApiVer();
                struct.mAppName = instance.getAppName();
                struct.mIsPic = is_public_photo;
                struct.mTaskId = taskId;
                storage = new FCAliyunStorage(context, struct, callback);
            }
        }
        return storage;
    }






    /**
     * Blocking call on the caller's thread; the Handler overloads run it in the background. Paging
     * and sort values are added to the map as given.
     */
    public static FCGroupList getMyAlbumList(String user_id, String token_id, int page, int page_count, String sort_key, String sort_way) {
        Map privateMap = getPrivateMap(user_id, token_id);
        privateMap.put("page", page);
        privateMap.put("page_count", page_count);
        privateMap.put("sort_key", sort_key);
        privateMap.put("sort_way", sort_way);
        return FCAlbumTool.getMyAlbumList(FCBizConfig.getInstance().getMyPhotoApi(), privateMap);
    }

    /**
     * Sends only user_id and access_token, with no paging or sort keys. A null callback skips the
     * request entirely. A null handler still runs the request, but the result is dropped.
     */
    public static void getMyAlbumList(final String user_id, final String token_id, final Handler handler, final RequestCallback<FCGroupList> callback) {
        final Map privateMap = getPrivateMap(user_id, token_id);
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Goes straight to FCAlbumTool with the unpaged map built above, rather than
                    // through the paged blocking overload.
                    final FCGroupList response = FCAlbumTool.getMyAlbumList(FCBizConfig.getInstance().getMyPhotoApi(), privateMap);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(response);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Paged variant of the async list call. The result is held in a field of the Runnable so the
     * posted inner Runnable can read it on the handler's thread.
     */
    public static void getMyAlbumList(final String user_id, final String token_id, final int page, final int page_count, final String sort_key, final String sort_way, final Handler handler, final RequestCallback<FCGroupList> callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                FCGroupList info = null;

                @Override
                public void run() {
                    info = getMyAlbumList(user_id, token_id, page, page_count, sort_key, sort_way);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * user_id and access_token are already set by getPrivateMap; putting them again only
     * overwrites them with the same values. total is the number of ids in del_photos_str, which
     * FCAlbumTool computes before calling.
     */
    public static FCBaseRespInfo deletePhoto(String user_id, String token_id, String del_photos_str, int total) {
        Map privateMap = getPrivateMap(user_id, token_id);
        privateMap.put("user_id", user_id);
        privateMap.put("access_token", token_id);
        privateMap.put("del_photos_str", del_photos_str);
        privateMap.put("total", total);
        return FCAlbumTool.deletePhoto(FCBizConfig.getInstance().getDeletePhotoApi(), privateMap);
    }

    /**
     * Runs the blocking delete on a new thread. As with the list call, a null handler means the
     * request still happens but nobody is told the result.
     */
    public static void deletePhoto(final String user_id, final String token_id, final String del_photos_str, final int total, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                FCBaseRespInfo info = null;

                @Override
                public void run() {
                    info = deletePhoto(user_id, token_id, del_photos_str, total);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(info);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 修改昵称
     * @param context
     * @param user_id
     * @param token_id
     * @param new_nick
     * @return
     */
    public static FCBaseRespInfo modifyNickName(Context context, String user_id, String token_id, String new_nick) {
        // Sent through FCAlbumTool.decodeBaseRes, which posts with the context through
        // FCRequestUtil and decodes a base response.
        Map privateMap = getPrivateMap(user_id, token_id);
        privateMap.put("new_nick", new_nick);
        return FCAlbumTool.decodeBaseRes(context, FCBizConfig.getInstance().getModifyNickNameApi(), privateMap);
    }

    /**
     * 修改昵称
     * @param context
     * @param user_id
     * @param token_id
     * @param new_nick 用户的新昵称
     * @param handler 保证线程安全
     * @param callback
     */
    public static void modifyNickName(final Context context, final String user_id, final String token_id, final String new_nick, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        // Both handler and callback must be non-null; otherwise the nickname is not changed at
        // all.
        if (handler != null && callback != null) {
            new Thread(new Runnable() {
                FCBaseRespInfo info = null;

                @Override
                public void run() {
                    info = modifyNickName(context, user_id, token_id, new_nick);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 修改顶你号
     * @param context
     * @param user_id
     * @param token_id
     * @param faceAccount 修改的顶你号
     * @return
     */
    public static FCBaseRespInfo modifyFaceAccount(Context context,String user_id, String token_id,String faceAccount) {
        // Resolves the endpoint, API version and app name from FCBizConfig, then delegates to the
        // explicit-URL overload.
        FCBizConfig instance = FCBizConfig.getInstance();
        String ver = instance.getApiVer();
        String appName = instance.getAppName();
        String url = instance.getSettingFaceAccountApi();
        return modifyFaceAccount(context,url,ver,appName, user_id,token_id,faceAccount);
    }

    /**
     * 修改顶你号
     * @param context
     * @param apiUrl
     * @param apiVer
     * @param apiName
     * @param user_id
     * @param access_token
     * @param face_account
     * @return
     */
    public static FCBaseRespInfo modifyFaceAccount(Context context, String apiUrl, String apiVer, String apiName, String user_id, String access_token, String face_account) {
        // Returns null if building the JSON throws JSONException; otherwise it returns whatever
        // decodeBaseResponseInfo makes of the reply.
        FCBaseRespInfo ret = null;
        JSONObject json = new JSONObject();
        try {
            json.put(FCTags.USER_ID, user_id);
            json.put(FCTags.ACCESS_TOKEN, access_token);
            json.put("face_account", face_account);
            String result = FCRequestUtil.post(context,apiUrl, apiVer, apiName, json);
            ret = FCBaseRespInfo.decodeBaseResponseInfo(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 修改顶你号
     * @param context
     * @param user_id
     * @param token_id
     * @param faceAccount
     * @param handler
     * @param callback
     */
    public static void modifyFaceAccount(final Context context, final String user_id, final String token_id,final String faceAccount, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        // Requires both handler and callback. Unlike the other async methods here, it uses the
        // shared ThreadPoolUtil pool instead of starting a new Thread.
        if (handler != null && callback != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The result is a final local so the posted Runnable can capture it and
                    // deliver it on the handler's thread.
                    final FCBaseRespInfo info = modifyFaceAccount(context,user_id, token_id,faceAccount);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            };
            ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
        }
    }


    /**
     * 修改相册权限
     * @param context
     * @param user_id
     * @param token_id
     * @param new_priv 权限码
     */
    public static FCBaseRespInfo setAlbumCode(Context context, String user_id, String token_id, String new_priv) {
        // Reads the album-permission endpoint, version and app name from FCBizConfig before
        // delegating.
        FCBizConfig config = FCBizConfig.getInstance();
        String ver = config.getApiVer();
        String appName = config.getAppName();
        String url = config.getmSetAlbumApi();
        return setAlbumCode(context,url,ver,appName, user_id,token_id,new_priv);
    }

    /**
     * 修改相册权限
     * @param context
     * @param apiUrl
     * @param apiVer
     * @param apiName
     * @param user_id
     * @param access_token
     * @param album_code 权限码
     * @return
     */
    public static FCBaseRespInfo setAlbumCode(Context context, String apiUrl, String apiVer,String apiName , String user_id, String access_token,String album_code) {
        FCBaseRespInfo ret = null;
        JSONObject json = new JSONObject();
        try {
            json.put(FCTags.USER_ID, user_id);
            json.put(FCTags.ACCESS_TOKEN, access_token);
            // album_code must be a decimal integer string; for example "2" is sent as the JSON
            // number 2. A null or non-numeric code throws NumberFormatException, which passes
            // through, since only JSONException is caught.
            json.put(FCTags.ALBUM_CODE, Integer.valueOf(album_code));
            String result = FCRequestUtil.post(context,apiUrl, apiVer, apiName, json);
            ret = FCBaseRespInfo.decodeBaseResponseInfo(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 修改相册权限
     * @param context
     * @param user_id
     * @param token_id
     * @param new_priv 权限码
     * @param handler
     * @param callback
     */
    public static void setAlbumCode(final Context context, final String user_id, final String token_id, final String new_priv, final Handler handler, final RequestCallback<FCBaseRespInfo> callback) {
        // Requires both handler and callback; the blocking setAlbumCode runs on a new thread and
        // its result is posted back.
        if (handler != null && callback != null) {
            new Thread(new Runnable() {
                FCBaseRespInfo info = null;
                @Override
                public void run() {
                    info = setAlbumCode(context,user_id, token_id,new_priv);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
            }).start();
        }
    }
}
