/*
 * Builds the parameters for each cloud photo album call and hands them to ApiReq.post, together
 * with an endpoint path from CloudAlbumUri, the caller's listener and the response class to parse
 * into. Each method fills a fresh HashMap, always with user_id and access_token first and then its
 * own keys, turning ints into decimal text with + "". No state is kept between calls. The list
 * endpoints double as count endpoints: the count variant sends b_select_count as "true" and leaves
 * out the paging keys.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.BaseRespInfo;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class CloudAlbumReq {
    /**
     * Page numbers go out as text, so page 2 with pageCount 20 becomes "2" and "20". sortKey and
     * sortWay pass through unchanged, and a null string is stored as a null map value for ApiReq
     * to handle.
     */
    public static void getImgList(String userid,
                                  String accessToken,
                                  int page,
                                  int pageCount,
                                  String sortKey,
                                  String sortWay,
                                  ReqListener<PhotoInfos> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("access_token", accessToken);
        params.put("page", page + "");
        params.put("page_count", pageCount + "");
        params.put("sort_key", sortKey);
        params.put("sort_way", sortWay);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_LIST, params, reqCallbackHost, PhotoInfos.class);
    }

    /**
     * Hits the same GetList endpoint as getImgList, but with b_select_count set to "true" and no
     * paging or sort keys; the reply is still parsed as PhotoInfos.
     */
    public static void getImgCount(String userid,
                                   String accessToken,
                                   ReqListener<PhotoInfos> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("access_token", accessToken);
        params.put("b_select_count", "true");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_LIST, params, reqCallbackHost, PhotoInfos.class);
    }

    /**
     * Size, width and height arrive already as strings and are sent as given. Only format is
     * converted from int, so format 1 goes out as "1". The photo is referred to by its uploaded
     * URL.
     */
    public static void savePhoto(String userid,
                                 String accessToken,
                                 String folderId,
                                 String photoUpUrl,
                                 String photo_volume,
                                 String width,
                                 String height,
                                 int format,
                                 ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("access_token", accessToken);
        params.put("folder_id", folderId);
        params.put("photo_url", photoUpUrl);
        params.put("photo_volume", photo_volume);
        params.put("width", width);
        params.put("height", height);
        params.put("format", format + "");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_SAVE_PHOTO, params, reqCallbackHost, BaseRespInfo.class);
    }

    /**
     * The whole batch travels as one prebuilt string under the data key rather than one entry per
     * photo, and nothing here checks or encodes it. The userItd argument fills user_id.
     */
    public static void savePhotos(String userItd,
                                  String accessToken,
                                  String folderId,
                                  String photos,
                                  ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userItd);
        params.put("access_token", accessToken);
        params.put("folder_id", folderId);
        params.put("data", photos);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_SAVE_PHOTOS, params, reqCallbackHost, BaseRespInfo.class);
    }


    /**
     * Asks for one photo by its id and parses the reply as PhotoInfo.
     */
    public static void getPhotoInfo(String userId,
                                    String accessToken,
                                    String photoId,
                                    ReqListener<PhotoInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("photo_id", photoId);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_PHOTO_INFO, params, reqCallbackHost, PhotoInfo.class);
    }

    /**
     * volume_unit is forwarded unchanged; the reply is parsed into VolumeInfo.
     */
    public static void getVolume(String userId,
                                 String accessToken,
                                 String volume_unit,
                                 ReqListener<VolumeInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("volume_unit", volume_unit);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_VOLUME, params, reqCallbackHost, VolumeInfo.class);
    }

    /**
     * orderIndex and isOpen are sent as decimal text, while parentId and coverImgUrl pass through
     * as strings.
     */
    public static void createFolder(String userId,
                                    String accessToken,
                                    String name,
                                    AlbumCategory category,
                                    String parentId,
                                    String coverImgUrl,
                                    int orderIndex,
                                    int isOpen,
                                    ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("name", name);
        // The category goes out as its fixed numeric code, not its name, so AlbumCategory.PET
        // becomes "5". A null category throws NullPointerException here, before any request is
        // made.
        params.put("cat_id", category.getCategory() + "");
        params.put("parent_id", parentId);
        params.put("cover_img_url", coverImgUrl);
        params.put("order_index", orderIndex + "");
        params.put("is_open", isOpen + "");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_CREATE_FOLDER, params, reqCallbackHost, BaseRespInfo.class);
    }


    /**
     * Lists folders under parentId, which is an int here and is turned into text, one page at a
     * time.
     */
    public static void getFolderList(String userId,
                                     String accessToken,
                                     int parentId,
                                     final int page,
                                     final int pageCount,
                                     final ReqListener<FolderInfos> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // This key is spelled parentId, unlike the snake_case keys around it. Keys are sent
        // exactly as written, so changing the spelling changes the request.
        params.put("parentId", parentId + "");
        params.put("page", page + "");
        params.put("page_count", pageCount + "");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_FOLDER_LIST, params, reqCallbackHost, FolderInfos.class);
    }

    /**
     * Count form of the folder list: it uses the same GetFolderList endpoint with b_select_count
     * set to "true", but parses the reply as FolderCountInfo instead of FolderInfos.
     */
    public static void getFolderCount(String userId,
                                      String accessToken,
                                      final int parentId,
                                      final int page,
                                      final int pageCount,
                                      final ReqListener<FolderCountInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("parentId", parentId + "");
        params.put("b_select_count", "true");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_FOLDER_LIST, params, reqCallbackHost, FolderCountInfo.class);
    }

    /**
     * Lists the photos inside one folder, paged the same way as getImgList, and parses the reply
     * as PhotoInfos.
     */
    public static void getFolderImgList(String userId, String accessToken, String folderId, final int page,
                                        final int pageCount, ReqListener<PhotoInfos> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("folder_id", folderId);
        params.put("page", page + "");
        params.put("page_count", pageCount + "");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_FOLDER_IMG_LIST, params, reqCallbackHost, PhotoInfos.class);
    }

    /**
     * Count form of getFolderImgList on the same endpoint, with the reply parsed as
     * PhotoCountInfo.
     */
    public static void getFolderImgCount(String userId, String accessToken, String folderId, ReqListener<PhotoCountInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("folder_id", folderId);
        params.put("b_select_count", "true");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_GET_FOLDER_IMG_LIST, params, reqCallbackHost, PhotoCountInfo.class);
    }

    /**
     * Copies six values out of folderInfo, so a null folderInfo throws NullPointerException before
     * the request. is_open is whatever isOpen() returns, made into text with + "". The reply is
     * parsed back into a FolderInfo.
     */
    public static void updateFolder(String userId, String accessToken, FolderInfo folderInfo, ReqListener<FolderInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("folder_id", folderInfo.getFolderId());
        params.put("cat_id", folderInfo.getCatId());
        params.put("name", folderInfo.getName());
        params.put("summary", folderInfo.getSummary());
        params.put("cover_img_url", folderInfo.getCoverImgUrl());
        params.put("is_open", folderInfo.isOpen() + "");
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_UPDATE_FOLDER, params, reqCallbackHost, FolderInfo.class);
    }

    /**
     * photo_ids is sent as one opaque string under the same key deletePhoto uses, and both the old
     * and the new folder id are sent alongside it.
     */
    public static void movePhoto(String userId, String accessToken, String oldFolderId, String newFolderId,
                                 String photo_ids, ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("old_folder_id", oldFolderId);
        params.put("new_folder_id", newFolderId);
        params.put("photo_ids", photo_ids);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_MOVE_PHOTO, params, reqCallbackHost, BaseRespInfo.class);
    }

    /**
     * The photos argument fills photo_ids, the same key movePhoto uses.
     */
    public static void deletePhoto(String userId, String accessToken, String folderId, String photos,
                                   ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("folder_id", folderId);
        params.put("photo_ids", photos);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_DEL_PHOTO, params, reqCallbackHost, BaseRespInfo.class);
    }

    /**
     * Only the folder id is sent besides the credentials.
     */
    public static void deleteFolder(String userId, String accesstoken, String folder_id, ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accesstoken);
        params.put("folder_id", folder_id);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_DEL_FOLDER, params, reqCallbackHost, BaseRespInfo.class);
    }

    /**
     * Sends only the credentials, and the reply is parsed as plain BaseRespInfo with no subclass
     * fields.
     */
    public static void checkOldUser(String userId, String accesstoken, final ReqListener<BaseRespInfo> reqCallbackHost) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accesstoken);
        ApiReq.post(CloudAlbumUri.CLOUD_PHOTOS_CHECK_OLD_USER, params, reqCallbackHost, BaseRespInfo.class);
    }

    /**
     * Maps each album category to the integer sent as cat_id, 1 to 7 in declaration order.
     * getCategory returns that code, not ordinal(), which starts at 0: TRAVEL has ordinal 0 but
     * code 1, and OTHER has ordinal 6 but code 7.
     */
    public enum AlbumCategory {
        TRAVEL(1), CATE(2) /*美食*/, PARENT_CHILD(3)/*亲子*/, CHARACTER(4)/*人物*/, PET(5)/*宠物*/, DISPLAY(6)/*陈列*/, OTHER(7)/*其他*/;
        /**
         * Fixed code for the category, set once by the constructor.
         */
        private int category;

        AlbumCategory(int category) {
            this.category = category;
        }

        public int getCategory() {
            return category;
        }
    }

}
