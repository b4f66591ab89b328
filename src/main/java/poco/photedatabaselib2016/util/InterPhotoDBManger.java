/*
 * Static facade that client code uses for two tables, InterPhoto records and their InterHistory
 * entries, each method getting a DAO singleton from the Context and forwarding the call unchanged.
 * setUserId passes its checked id to DBDaoInterPhoto3 only, and connectDB and closeDB likewise act
 * on that DAO's instance. History entries are tied to photos by photo id, which is why some
 * history deletes and lookups take a photoId and others take history ids.
 */
package poco.photedatabaselib2016.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import poco.photedatabaselib2016.info.InterHistory;
import poco.photedatabaselib2016.info.InterPhoto;
import poco.photedatabaselib2016.v3.DBDaoInterHistory3;
import poco.photedatabaselib2016.v3.DBDaoInterPhoto3;

/**
 * Description : 提供给client开发者的数据库管理类
 * 数据库操作方法无需传入线程，如果client需要对数据库操作需要放入线程请自行处理
 */
public class InterPhotoDBManger {
    /**
     * 设置数据库的用户id，每个用户的id都是独立的
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        // Null or empty ids throw a RuntimeException before the DAO is changed.
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("请初始化正确的userId");
        }
        DBDaoInterPhoto3.setUserId(userId);
    }

    /**
     * 创建或者连接数据库
     *
     * @param context
     */
    public static void connectDB(Context context) {
        // The handle is discarded; the call is made for the open it triggers.
        DBDaoInterPhoto3.getInstance(context).getWritableDatabase();
    }

    /**
     * 关闭数据磨
     *
     * @param context
     */
    public static void closeDB(Context context) {
        DBDaoInterPhoto3.getInstance(context).closeDatabase();
    }

    //         InterPhoto的数据库操作
    //增
    public static int insertPhoto(Context context, InterPhoto interPhoto) {
        return DBDaoInterPhoto3.getInstance(context).insertValue(interPhoto);
    }


    public static int[] insertPhotos(Context context, List<InterPhoto> interPhotoList) {
        return DBDaoInterPhoto3.getInstance(context).insertValues(interPhotoList);
    }

    //删

    public static void deletePhoto(Context context, int id) {
        // Deletes one photo row by its int id; the overloads below delete by an id array or by
        // original URIs.
        DBDaoInterPhoto3.getInstance(context).deleteValue(id);
    }


    public static void deletePhotos(Context context, int[] ids) {
        DBDaoInterPhoto3.getInstance(context).deleteValues(ids);
    }


    public static void deletePhotos(Context context, String[] originalUris) {
        DBDaoInterPhoto3.getInstance(context).deleteValues(originalUris);
    }

    public static void deleteAllPhotos(Context context) {
        DBDaoInterPhoto3.getInstance(context).deleteAllValues();
    }

    //改
    public static void updatePhoto(Context context, InterPhoto interPhoto) {
        // Single-record update; updatePhotos below takes a list in one call.
        DBDaoInterPhoto3.getInstance(context).updateValue(interPhoto);
    }

    public static void updatePhotos(Context context, List<InterPhoto> interPhotoList) {
        DBDaoInterPhoto3.getInstance(context).updateValues(interPhotoList);
    }

    //查
    public static List<InterPhoto> getAllPhotos(Context context) {
        return DBDaoInterPhoto3.getInstance(context).getAllValues();
    }


    /**
     * startIndex and size are handed to the DAO unchanged.
     */
    public static List<InterPhoto> getSpecificPhotos(Context context, int startIndex, int size) {
        return DBDaoInterPhoto3.getInstance(context).getSpecificValues(startIndex, size);
    }


    public static InterPhoto getPhoto(Context context, int id) {
        return DBDaoInterPhoto3.getInstance(context).getValue(id);
    }

    /**
     * Looks up by server name, while the int overload looks up by row id.
     */
    public static InterPhoto getPhoto(Context context, String serverName) {
        return DBDaoInterPhoto3.getInstance(context).getValue(serverName);
    }

    /**
     * 获取未保存或者已经保存的图片
     *
     * @param context
     * @param isSaved true:获取已经保存的图片path
     * @return
     */
    public static List<InterPhoto> getPhotos(Context context, boolean isSaved) {
        return DBDaoInterPhoto3.getInstance(context).getValues(isSaved);
    }


    public static List<InterPhoto> getPhotos(Context context, int[] ids) {
        return DBDaoInterPhoto3.getInstance(context).getValues(ids);
    }


    //      InterHistory()数据库操作
    // 增

    public static int insertHistory(Context context, InterHistory interHistory) {
        // History calls use DBDaoInterHistory3's own singleton, separate from the photo DAO.
        return DBDaoInterHistory3.getInstance(context).insertValue(interHistory);
    }

    public static int[] insertHistorys(Context context, List<InterHistory> interHistories) {
        return DBDaoInterHistory3.getInstance(context).insertValues(interHistories);
    }

    //改
    public static void updateHistorys(Context context, List<InterHistory> interHistories) {
        // The list update is forwarded in one call; there is no single-history update here.
        DBDaoInterHistory3.getInstance(context).updateValues(interHistories);
    }

    //删
    public static void deleteHistorys(Context context, int photoId) {
        // The int here is passed as photoId to DBDaoInterHistory3.deleteValues, unlike
        // deleteHistory below, which passes id to deleteValue.
        DBDaoInterHistory3.getInstance(context).deleteValues(photoId);
    }

    public static void deleteHistory(Context context, int id) {
        DBDaoInterHistory3.getInstance(context).deleteValue(id);
    }

    public static void deleteHistorys(Context context, int[] ids) {
        // Passes an id array to the history DAO.
        DBDaoInterHistory3.getInstance(context).deleteValues(ids);
    }

    public static void deleteAllHistorys(Context context) {
        DBDaoInterHistory3.getInstance(context).deleteAllValues();
    }

    //查
    public static List<InterHistory> getAllHistory(Context context) {
        // Returns the history DAO's list as is, with no filtering here.
        return DBDaoInterHistory3.getInstance(context).getAllValues();
    }


    public static InterHistory getHistory(Context context, int id) {
        return DBDaoInterHistory3.getInstance(context).getValue(id);
    }

    /**
     * 根据photo表中的id获取
     *
     * @param context
     * @param photoId
     * @return
     */
    public static List<InterHistory> getHistorys(Context context, int photoId) {
        return DBDaoInterHistory3.getInstance(context).getValues(photoId);
    }

    public static List<InterHistory> getHistorys(Context context, int[] ids) {
        // Same name as the photoId overload above but takes history ids as an array.
        return DBDaoInterHistory3.getInstance(context).getValues(ids);
    }
}
