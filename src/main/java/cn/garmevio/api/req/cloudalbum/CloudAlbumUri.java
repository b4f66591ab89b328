/*
 * Holds the relative endpoint paths for the cloud photo album, each "CloudPhotos/" followed by an
 * action name, which CloudAlbumReq passes to ApiReq.post. As interface fields they are implicitly
 * public static final.
 */
package cn.garmevio.api.req.cloudalbum;

public interface CloudAlbumUri {
    String CLOUD_PHOTOS_SAVE_PHOTO = "CloudPhotos/SavePhoto";
    String CLOUD_PHOTOS_SAVE_PHOTOS = "CloudPhotos/SavePhotos";
    /**
     * Shared by the photo list and photo count calls; the b_select_count parameter tells them
     * apart.
     */
    String CLOUD_PHOTOS_GET_LIST = "CloudPhotos/GetList";
    String CLOUD_PHOTOS_GET_PHOTO_INFO = "CloudPhotos/GetPhotoInfo";
    String CLOUD_PHOTOS_GET_VOLUME = "CloudPhotos/GetVolume";
    String CLOUD_PHOTOS_CREATE_FOLDER = "CloudPhotos/CreateFolder";
    /**
     * Likewise shared by the folder list and folder count calls.
     */
    String CLOUD_PHOTOS_GET_FOLDER_LIST = "CloudPhotos/GetFolderList";
    String CLOUD_PHOTOS_DEL_PHOTO = "CloudPhotos/DelPhoto";
    String CLOUD_PHOTOS_DEL_FOLDER = "CloudPhotos/DeleteFolder";

    String CLOUD_PHOTOS_GET_FOLDER_IMG_LIST = "CloudPhotos/GetFolderImgList";
    String CLOUD_PHOTOS_MOVE_PHOTO = "CloudPhotos/MovePhoto";

    String CLOUD_PHOTOS_UPDATE_FOLDER = "CloudPhotos/UpdateFolder";

    String CLOUD_PHOTOS_CHECK_OLD_USER = "CloudPhotos/checkOldUser";
}
