/*
 * Keeps the local album's files and its database records in step through FaceChatDBManger. init
 * fixes three storage folders once per process. insertPhoto and insertVideo move a file into those
 * folders and add a Photo row, and the delete methods remove both files and rows. Pending server
 * work is kept as Action rows: UPLOAD actions record the URL of a finished upload, and DELETE
 * actions record the server names of photos removed locally, which the getters later read back.
 * Many methods wrap their database calls in connectDB and closeDB, while some call the manager
 * without them.
 */
package cn.garmevio.album.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.info.Action;
import poco.photedatabaselib2016.info.Photo;
import poco.photedatabaselib2016.util.FaceChatDBManger;

public class DatabaseUtils {
    public static String PHOTO_DIR;
    public static String VIDEO_DIR;
    public static String VIDEO_THUMB;
    /**
     * Guards init so the folder paths are computed only on the first call; later calls with
     * another Context keep the first values.
     */
    public static boolean init = false;

    public static void init(Context context){
        if(!init){
            init = true;
            // Resulting layout, for example: <external storage>/.POCO/localAlbum/<package
            // name>/photo, with video and video_thumb as sibling folders under the same package
            // folder.
            PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    ".POCO" + File.separator +
                    "localAlbum" + File.separator +
                    context.getApplicationContext().getPackageName() +
                    File.separator +
                    "photo" ;

            VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    ".POCO" + File.separator +
                    "localAlbum" + File.separator +
                    context.getApplicationContext().getPackageName() +
                    File.separator +
                    "video" ;

            VIDEO_THUMB = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    ".POCO" + File.separator +
                    "localAlbum" + File.separator +
                    context.getApplicationContext().getPackageName() +
                    File.separator +
                    "video_thumb" ;
        }
    }

    public static void setUserId(Context context, String userId){
        FaceChatDBManger.setUserId(context,userId);
    }

    /**
     * Looks the photo up by id, stores the file name taken from url as its server name and writes
     * the row back. An unknown id or an empty result leaves the rows unchanged.
     */
    private static void uploadCompleted(Context context,int photoId,String url){
        String newName = FileUtils.getNameFromUrl(url);
        FaceChatDBManger.connectDB(context);
        List<Photo> photos = FaceChatDBManger.getPhotos(context,new int[]{photoId});
        if(photos != null && !photos.isEmpty()){
            Photo photo = photos.get(0);
            if(photo != null) {
                photo.setServerName(newName);

                List<Photo> newP = new ArrayList<Photo>();
                newP.add(photo);
                FaceChatDBManger.updatePhotos(context,newP);
            }
        }
        FaceChatDBManger.closeDB(context);
    }

    public static void clearAllDeleteAction(Context context){
        FaceChatDBManger.deleteActions(context, Action.ActionType.DELETE);
    }

    public static void updateUrlForUpload(Context context,int photoId,String url){
        FaceChatDBManger.connectDB(context);
        // The photo row gets its server name first. Then an UPLOAD action holding the id and the
        // full url is inserted, so getAllUploadAction can find it later.
        uploadCompleted(context,photoId,url);

        Action action = new Action();
        action.setPhotoIds(String.valueOf(photoId));
        action.setType(Action.ActionType.UPLOAD);
        action.setPhotoUris(url);

        FaceChatDBManger.insertAction(context,action);
        FaceChatDBManger.closeDB(context);
    }


    public static void deleteAllUploadAction(Context context){
        FaceChatDBManger.connectDB(context);
        FaceChatDBManger.deleteActions(context,Action.ActionType.UPLOAD);
        FaceChatDBManger.closeDB(context);
    }

    public static Photo getPhotoById(Context context,String id){
        FaceChatDBManger.connectDB(context);
        Photo p = null;
        try{
            // Any exception is swallowed and leaves p null, such as a non-numeric id in
            // Integer.valueOf or an empty result at get(0), so callers must handle a null return.
            p = FaceChatDBManger.getPhotos(context,new int[]{Integer.valueOf(id)}).get(0);

        }catch(Exception e){

        }
        FaceChatDBManger.closeDB(context);
        return p;
    }


    public static void updatePhoto(Context context,Photo photo){
        FaceChatDBManger.connectDB(context);
        List<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        FaceChatDBManger.updatePhotos(context,photos);
        FaceChatDBManger.closeDB(context);
    }


    public static List<String> getLocalDeletePhotoName(Context context){
        FaceChatDBManger.connectDB(context);
        List<Action> actionList = FaceChatDBManger.getAllActions(context);
        // Returns null when there are no actions at all, but an empty list when actions exist and
        // none of them is a DELETE with a server name.
        if(actionList == null || actionList.isEmpty()){
            FaceChatDBManger.closeDB(context);
            return null;
        }
        List<String> out = new ArrayList<String>();
        for(Action action : actionList){
            if(action.getType() == Action.ActionType.DELETE && !TextUtils.isEmpty(action.getPhotoUris())){
                out.add(action.getPhotoUris());
            }
        }
        FaceChatDBManger.closeDB(context);
        return out;
    }

    public static List<Action> getAllUploadAction(Context context){
        FaceChatDBManger.connectDB(context);
        // Never null: with no actions at all, the empty list is returned.
        List<Action> out = new ArrayList<Action>();
        List<Action> actions = FaceChatDBManger.getAllActions(context);
        if(actions != null && !actions.isEmpty()){
            for(Action action : actions){
                if(action.getType() == Action.ActionType.UPLOAD){
                    out.add(action);
                }
            }
        }

        FaceChatDBManger.closeDB(context);
        return out;
    }

    public static String insertPhoto(Context context, String filePath, String url, long date){
        // Ensures PHOTO_DIR is set even if init was not called beforehand.
        init(context);
        String out = PHOTO_DIR;
        String serverName = null;
        if(!TextUtils.isEmpty(url)) {
            serverName = FileUtils.getNameFromUrl(url);
        }
        File file = new File(filePath);
        // The copy lands in PHOTO_DIR. When copyFile returns a path other than the source, the
        // source is deleted, so the file is moved rather than duplicated.
        out = FileUtils.copyFile(out,file,file.getName(),"jpg", true);
        if(!out.equals(filePath)){
            FileUtils.deleteFile(filePath);
        }


        Photo photo = new Photo();
        photo.setResUri(out);
        photo.setServerName(serverName);
        // A date of 0 or below counts as none given, so the insert time is used; for example, date
        // 0 stores System.currentTimeMillis().
        if(date > 0){
            photo.setCreateDate(date);
        }else {
            photo.setCreateDate(System.currentTimeMillis());
        }

        List<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        FaceChatDBManger.insertPhotos(context,photos);
        // Returns the path of the file inside the album folder, not the original filePath.
        return out;
    }

    /**
     * Same flow as insertPhoto, but into VIDEO_DIR with an mp4 extension and false as the last
     * copyFile argument. The stored row is still a Photo, and the new path is not returned.
     */
    public static void insertVideo(Context context, String filePath, String url, long date){
        init(context);
        String out = VIDEO_DIR;
        String serverName = null;
        if(!TextUtils.isEmpty(url)) {
            serverName = FileUtils.getNameFromUrl(url);
        }

        File file = new File(filePath);
        out = FileUtils.copyFile(out,file,file.getName(),"mp4", false);
        if(!out.equals(filePath)){
            FileUtils.deleteFile(filePath);
        }

        Photo photo = new Photo();
        photo.setResUri(out);
        photo.setServerName(serverName);

        if(date > 0){
            photo.setCreateDate(date);
        }else {
            photo.setCreateDate(System.currentTimeMillis());
        }

        List<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        FaceChatDBManger.insertPhotos(context,photos);
    }

    public static Photo getPhotoByUrl(Context context, String url){
        // Lookup is by the file-name part of url, the same form that uploadCompleted and
        // insertPhoto store as the server name.
        String serverName = FileUtils.getNameFromUrl(url);
        return FaceChatDBManger.getPhoto(context,serverName);
    }

    public static int[] insertPhotos(Context context,List<Photo> photos){
        return FaceChatDBManger.insertPhotos(context,photos);
    }

    public static List<Photo> getAllPhotos(Context context){
        return FaceChatDBManger.getAllPhotos(context);
    }

    /**
     * Records a DELETE action holding serverName and id in the database, which
     * getLocalDeletePhotoName later reads back.
     */
    public static void deletePhotoOffline(Context context,String serverName,String id){
        Action action = new Action();
        action.setType(Action.ActionType.DELETE);
        action.setPhotoUris(serverName);
        action.setPhotoIds(id);
        List<Action> actions = new ArrayList<Action>();
        actions.add(action);

        FaceChatDBManger.insertActions(context,actions);
    }

    public static void deleteLocalPhoto(Context context,int[] photoId){
        FaceChatDBManger.connectDB(context);
        List<Photo> photos = FaceChatDBManger.getPhotos(context,photoId);
        // For each photo, its file is removed. A photo with a server name also has its existing
        // actions for that id cleared and a DELETE action recorded. All rows are deleted together
        // afterwards.
        for(Photo photo : photos){
            if(!TextUtils.isEmpty(photo.getResUri())){
                FileUtils.deleteFile(photo.getResUri());
            }
            if(!TextUtils.isEmpty(photo.getServerName())){
                String id = String.valueOf(photo.getId());
                FaceChatDBManger.deleteAction(context,id);
                deletePhotoOffline(context,photo.getServerName(),id);
            }

        }
        FaceChatDBManger.deletePhotos(context,photoId);
        FaceChatDBManger.closeDB(context);
    }


    /**
     * Unlike deleteLocalPhoto, this removes only files and rows and records no DELETE action.
     */
    public static void deletePhotos(Context context,List<Integer> photoId){
        if(photoId == null || photoId.isEmpty()){
            return;
        }
        // Unboxes the ids for the int[] API; for example, the list [3, 7] becomes the array {3,
        // 7}.
        int[] ids = new int[photoId.size()];
        for(int i = 0; i < ids.length; i++){
            ids[i] = photoId.get(i).intValue();
        }

        FaceChatDBManger.connectDB(context);
        List<Photo> photos = FaceChatDBManger.getPhotos(context,ids);
        for(Photo photo : photos){
            if(!TextUtils.isEmpty(photo.getResUri())){
                FileUtils.deleteFile(photo.getResUri());
            }

        }
        FaceChatDBManger.deletePhotos(context,ids);
        FaceChatDBManger.closeDB(context);
    }

    /**
     * Photos whose server name is null or empty are skipped.
     */
    public static List<String> getAllLocalPhotoServerName(Context context){
        List<String> out = new ArrayList<String>();
        List<Photo> photos = FaceChatDBManger.getAllPhotos(context);
        for(Photo photo : photos){
            String serverName = photo.getServerName();
            if(!TextUtils.isEmpty(serverName)) {
                out.add(serverName);
            }
        }
        return out;
    }
    /**
     * 获取有服务器端有保存过的列表
     * @param context
     * @return
     */
    public static List<Photo> getAllPhotoHasServerName(Context context){
        List<Photo> out = new ArrayList<Photo>();
        List<Photo> photos = FaceChatDBManger.getAllPhotos(context);
        for(Photo photo : photos){
            String serverName = photo.getServerName();
            if(!TextUtils.isEmpty(serverName)) {
                out.add(photo);
            }
        }
        return out;
    }

    /**
     * 清除本地相册的文件和数据库记录
     * @param context
     */
    public static void clearLocalAlbum(final Context context){
        // Runs on a new thread, so the method returns at once and the deletion finishes later. The
        // user id is read from the tags and set before connecting, so the manager works for the
        // current user.
        new Thread(){
            @Override
            public void run() {
                String userId = FCTagMgr.GetTagValue(context, FCTags.USER_ID);
                setUserId(context, userId);
                FaceChatDBManger.connectDB(context);

                List<Photo> photos = FaceChatDBManger.getAllPhotos(context);
                // Deletes every photo file, then all photo and action rows. A null photo list
                // skips all of this.
                if(photos != null) {
                    for (Photo photo : photos) {
                        FileUtils.deleteFile(photo.getResUri());
                    }
                    FaceChatDBManger.deleteAllPhotos(context);
                    FaceChatDBManger.deleteAllActions(context);
                    FaceChatDBManger.closeDB(context);
                }
            }
        }.start();
    }

    /**
     * Deletes the whole video_thumb folder on a background thread. VIDEO_THUMB must already have
     * been set by init.
     */
    public static void clearVideoThumb(){
        new Thread(){
            @Override
            public void run() {
                String path = VIDEO_THUMB;
                if(new File(path).exists()){
                    FileUtils.deleteFile(path);
                }
            }
        }.start();
    }
}
