/*
 * Static entry points that client code calls to reach the photo and action tables, each method
 * fetching a DAO singleton with the given Context and forwarding its arguments unchanged.
 * setUserId must come first: it checks the id and passes it to both DBDaoPhoto3 and DBDaoAction3,
 * which hold it statically. connectDB and closeDB act on the DBDaoPhoto3 instance alone. Results,
 * nulls and failures come straight from the DAOs, with no checks or threading added here.
 */
package poco.photedatabaselib2016.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import poco.photedatabaselib2016.info.Action;
import poco.photedatabaselib2016.info.Photo;
import poco.photedatabaselib2016.v3.DBDaoAction3;
import poco.photedatabaselib2016.v3.DBDaoPhoto3;

/**
 * Description : facechat数据库管理类
 * 数据库管理类用于提供给client开发人员使用。
 * 数据管理类需要提供静态接口。
 */
public class FaceChatDBManger {

    /**
     * 设置数据库的用户id，每个用户的id都是独立的
     *
     * @param context
     * @param userId
     */
    public static void setUserId(Context context, String userId) {
        // Null or empty ids throw before either DAO is touched, so neither keeps a partial
        // setting.
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("请初始化正确的userId");
        }
        // The photo DAO gets the id first, then the action DAO; both receive the same string.
        DBDaoPhoto3.setUserId(userId);
        DBDaoAction3.setUserId(userId);
    }

    /**
     * 创建或者连接数据库
     *
     * @param context
     */
    public static void connectDB(Context context) {
        // The returned database handle is discarded; the call is made for the open it triggers.
        DBDaoPhoto3.getInstance(context).getWritableDatabase();
    }

    /**
     * 关闭数据库
     *
     * @param context
     */
    public static void closeDB(Context context) {
        DBDaoPhoto3.getInstance(context).closeDatabase();
    }

    /**
     * 操作数据库4个大的操作：增删改查
     */

    /************************************ DBDaoPhoto3 *******************************/
    /**
     * 添加数据
     */

    public static int insertPhoto(Context context, Photo photo) {
        // The result is whatever id DBDaoPhoto3 reports for the inserted row.
        return DBDaoPhoto3.getInstance(context).insertValue(photo);
    }

    public static int[] insertPhotos(Context context, List<Photo> photoList) {
        // The id array comes straight from DBDaoPhoto3 without change.
        return DBDaoPhoto3.getInstance(context).insertValues(photoList);
    }

    public static void deletePhoto(Context context, String serverName) {
        // Rows are picked by serverName here, unlike the overloads below that pick by id or by
        // resUri.
        DBDaoPhoto3.getInstance(context).deleteValue(serverName);
    }

    /**
     * 删除数据
     */

    public static void deletePhotos(Context context, int[] photoIds) {
        DBDaoPhoto3.getInstance(context).deleteValues(photoIds);
    }

    public static void deletePhotos(Context context, String[] resUris) {
        DBDaoPhoto3.getInstance(context).deleteValues(resUris);
    }

    public static void deleteAllPhotos(Context context) {
        DBDaoPhoto3.getInstance(context).deleteAllValues();
    }

    /**
     * 更新数据
     */

    public static void updatePhotos(Context context, List<Photo> photoList) {
        DBDaoPhoto3.getInstance(context).updateValues(photoList);
    }


    /**
     * 查询数据
     */
    public static Photo getPhoto(Context context, String serverName) {
        return DBDaoPhoto3.getInstance(context).getValue(serverName);
    }

    public static List<Photo> getAllPhotos(Context context) {
        return DBDaoPhoto3.getInstance(context).getAllValues();
    }

    /**
     * startIndex and size go to the DAO as given; paging rules are the DAO's.
     */
    public static List<Photo> getSpecificPhotos(Context context, int startIndex, int size) {
        return DBDaoPhoto3.getInstance(context).getSpecificValues(startIndex, size);
    }

    public static List<Photo> getPhotos(Context context, int[] photoId) {
        return DBDaoPhoto3.getInstance(context).getValues(photoId);
    }

    /************************************ DBDaoActon3 *******************************/
    /**
     * 添加数据
     */

    public static int insertAction(Context context, Action action) {
        // Action calls reach DBDaoAction3, whose user id was set by setUserId above.
        return DBDaoAction3.getInstance(context).insertValue(action);
    }


    public static int[] insertActions(Context context, List<Action> actionList) {
        return DBDaoAction3.getInstance(context).insertValues(actionList);
    }


    /**
     * 删除数据
     */

    public static void deleteActions(Context context, int[] actionIds) {
        DBDaoAction3.getInstance(context).deleteValues(actionIds);
    }

    /**
     * 图片id多个通过,分隔
     */
    public static void deleteAction(Context context, String photoIds) {
        DBDaoAction3.getInstance(context).deleteValue(photoIds);
    }

    /**
     * Selects actions by their ActionType rather than by id.
     */
    public static void deleteActions(Context context, Action.ActionType type) {
        DBDaoAction3.getInstance(context).deleteValues(type);
    }

    public static void deleteAllActions(Context context) {
        DBDaoAction3.getInstance(context).deleteAllValues();
    }


    /**
     * 更新数据
     */

    public static void updateActions(Context context, List<Action> actionList) {
        DBDaoAction3.getInstance(context).updateValues(actionList);
    }


    /**
     * 查询数据
     */

    public static Action getAction(Context context, int actionId) {
        // Looks up one action by its numeric id through DBDaoAction3.
        return DBDaoAction3.getInstance(context).getValue(actionId);
    }

    public static List<Action> getAllActions(Context context) {
        return DBDaoAction3.getInstance(context).getAllValues();
    }

    public static List<Action> getActions(Context context, int[] actionIds) {
        return DBDaoAction3.getInstance(context).getValues(actionIds);
    }
}
