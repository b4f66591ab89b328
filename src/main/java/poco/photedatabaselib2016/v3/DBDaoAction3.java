/*
 * Supplies DBDaoBase with the Action table's SQL and its mapping between rows and Action objects,
 * scoping updates, bulk deletes and queries to a static userId shared by every caller. One
 * instance is created lazily and reused. setUserId changes the scope for all later calls on that
 * instance. Types are stored as enum ordinals, and two extra delete methods filter by type or by
 * an exact photo_ids string.
 */
package poco.photedatabaselib2016.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.Action;

/**
 * Data access for the Action table (photos waiting to be uploaded or deleted), limited to the
 * static userId set through setUserId.
 */
public class DBDaoAction3 extends DBDaoBase<Action> implements TableColumns.ACTION_COLUMNS, IAction3 {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile DBDaoAction3 instance;
    /**
     * Shared by every call; changing it moves all later updates, deletes and queries to another
     * user.
     */
    private static String userId;

    public static void setUserId(String userId) {
        DBDaoAction3.userId = userId;
    }

    protected DBDaoAction3(Context context) {
        super(context);
    }

    public static DBDaoAction3 getInstance(Context context) {
        if (instance == null) {
            synchronized (DBDaoAction3.class) {
                if (instance == null) {
                    // Only the context from the first call is used; DBDaoBase prefers its
                    // application context.
                    instance = new DBDaoAction3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues dates) throws Exception {
        // Returns the new row id cast to int, or -1 when SQLiteDatabase.insert reports an error.
        return (int) db.insert("Action", null, dates);
    }

    @Override
    protected int update(SQLiteDatabase db, Action action, ContentValues dates) throws Exception {
        // Matches both id and the current userId, so a row of another user is not changed and the
        // result is 0.
        return db.update("Action", dates, "id=? and user_id=?", new String[]{String.valueOf(action.getId()), userId});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        // Removes only the current user's rows.
        return db.delete("Action", "user_id=?", new String[]{userId});
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String where) throws Exception {
        // where is the comma-separated id list from joinIds, placed into the SQL text; only the
        // user id is bound.
        return db.rawQuery("select * from Action where id in(" + where + ") and user_id=?", new String[]{userId});
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query("Action", null, "user_id=?", new String[]{userId}, null, null, null);
    }

    @Override
    protected String getColumnsTable() {
        return "Action";
    }

    @Override
    protected String getColumnsId() {
        return "id";
    }

    @Override
    protected ContentValues parseValuesCV(Action action, boolean isInsert) {
        ContentValues values = new ContentValues();
        if (isInsert) {
            // An insert writes every column, with the type as its ordinal (UPLOAD 0, DELETE 1);
            // user_id falls back to the static userId when the action has none.
            values.put("type", action.getType().ordinal());
            values.put("photo_uris", action.getPhotoUris());
            values.put("photo_ids", action.getPhotoIds());
            values.put("user_id", TextUtils.isEmpty(action.getUserId()) ? userId : action.getUserId());
        } else {
            // An update writes only non-empty paths and ids, never type or user; with both empty
            // the values are empty and updateValues skips the row.
            if (!TextUtils.isEmpty(action.getPhotoUris())) {
                values.put("photo_uris", action.getPhotoUris());
            }
            if (!TextUtils.isEmpty(action.getPhotoIds())) {
                values.put("photo_ids", action.getPhotoIds());
            }
        }
        return values;
    }

    @Override
    protected Action parseValuesData(Cursor cursor) {
        Action action = new Action();
        action.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // The stored ordinal indexes values(); a number outside 0..1 throws, which the callers in
        // DBDaoBase turn into a null result.
        action.setType(Action.ActionType.values()[cursor.getInt(cursor.getColumnIndex("type"))]);
        action.setPhotoUris(cursor.getString(cursor.getColumnIndex("photo_uris")));
        action.setPhotoIds(cursor.getString(cursor.getColumnIndex("photo_ids")));
        action.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        return action;
    }

    /**
     * 删除指定类型的动作库数据
     */
    @Override
    public void deleteValues(Action.ActionType type) {
        try {
            // The type is bound as its ordinal in text form, for example "1" for DELETE.
            getWritableDatabase().delete("Action", "type=? and user_id=?", new String[]{String.valueOf(type.ordinal()), userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes the action whose photo_ids is exactly this string.
     */
    @Override
    public void deleteValue(String photoIds) {
        try {
            // Exact string match, so a row holding "3,5" is not deleted by "5,3" or "3".
            getWritableDatabase().delete("Action", "photo_ids=? and user_id=?", new String[]{photoIds, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
}
