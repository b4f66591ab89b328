/*
 * Stores and reads InterHistory records, each tied to a photo_id, in the InterHistory SQLite
 * table. The protected overrides give DBDaoBase the table name, id column, the mappings between
 * rows and objects, and the raw insert, update, delete and query calls. getValues and
 * deleteValues(int) add lookups and deletes by photo. Each of these two methods opens the
 * database, runs one statement and closes it again in finally. One shared instance comes from
 * getInstance.
 */
package poco.photedatabaselib2016.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.InterHistory;

public class DBDaoInterHistory3 extends DBDaoBase<InterHistory> implements TableColumns.INTER_HISTORY_COLUMNS, IInterHistory3 {

    /**
     * getInstance reads this outside the lock, and volatile lets that first check see a fully
     * built instance.
     */
    private static volatile DBDaoInterHistory3 instance;

    protected DBDaoInterHistory3(Context context) {
        super(context);
    }

    /**
     * Double-checked locking builds the single instance once; the Context from the first call is
     * kept, and later arguments are ignored.
     */
    public static DBDaoInterHistory3 getInstance(Context context) {
        if (instance == null) {
            synchronized (DBDaoInterHistory3.class) {
                if (instance == null) {
                    instance = new DBDaoInterHistory3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues dates) throws Exception {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the result is
        // narrowed here to int.
        return (int) db.insert("InterHistory", null, dates);
    }

    @Override
    protected int update(SQLiteDatabase db, InterHistory interHistory, ContentValues dates) throws Exception {
        return db.update("InterHistory", dates, "id= ?", new String[]{interHistory.getId() + ""});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        return db.delete("InterHistory", null, null);
    }


    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String where) throws Exception {
        // where becomes the id list as given, so "3,7" yields id in(3,7); results come newest
        // first.
        String sql = "select * from InterHistory where id in(" + where + ") order by create_date desc";
        return db.rawQuery(sql, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query("InterHistory", null, null, null, null, null, "create_date desc ");
    }

    @Override
    protected String getColumnsTable() {
        return "InterHistory";
    }

    @Override
    protected String getColumnsId() {
        return "id";
    }

    @Override
    protected ContentValues parseValuesCV(InterHistory interHistory, boolean isInsert) {
        // isInsert is ignored, so inserts and updates both write all four columns. id is never
        // put: on insert the table sets it, and on update the where clause uses it.
        ContentValues values = new ContentValues();
        values.put("create_date", interHistory.getCreateDate());
        values.put("photo_id", interHistory.getPhotoId());
        values.put("res_uri", interHistory.getResUri());
        values.put("photo_effect", interHistory.getPhotoEffect());
        return values;
    }

    @Override
    protected InterHistory parseValuesData(Cursor cursor) {
        InterHistory inter = new InterHistory();
        inter.setId(cursor.getInt(cursor.getColumnIndex("id")));
        inter.setPhotoId(cursor.getInt(cursor.getColumnIndex("photo_id")));
        inter.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        inter.setResUri(cursor.getString(cursor.getColumnIndex("res_uri")));
        inter.setPhotoEffect(cursor.getString(cursor.getColumnIndex("photo_effect")));
        return inter;
    }

    @Override
    public List<InterHistory> getValues(int photoId) {
        List<InterHistory> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            getWritableDatabase();
            // Relies on getWritableDatabase having set the inherited db field; rows for the photo
            // come back newest first.
            cursor = db.query("InterHistory", null, "photo_id =? ", new String[]{photoId + ""}, null, null, "create_date desc ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    list.add(parseValuesData(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns null, while a photo with no history returns an empty list; the
            // finally block still closes the cursor and the database.
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return list;
    }

    @Override
    public void deleteValues(int photoId) {
        try {
            this.getWritableDatabase();
            // Errors are only printed, so callers get no sign of whether any row was removed.
            db.delete("InterHistory", "photo_id=?", new String[]{photoId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }
}
