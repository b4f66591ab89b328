/*
 * Persists InterPhoto records in the InterPhoto SQLite table: original and final URIs, dates, a
 * saved flag, an effect string and a server name. DBDaoBase gets table-specific behaviour through
 * the protected overrides. The public methods add lookups by server name, by saved state and by
 * page, plus bulk deletion by original URI. Each query or delete method opens the database with
 * getWritableDatabase and closes it in finally, printing any exception rather than throwing it. A
 * single instance is shared through getInstance.
 */
package poco.photedatabaselib2016.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.InterPhoto;

public class DBDaoInterPhoto3 extends DBDaoBase<InterPhoto> implements IInterPhoto3, TableColumns.INTER_PHOTO_COLUMNS {

    /**
     * getInstance checks this without the lock; volatile guarantees that the first check sees a
     * completely constructed object.
     */
    private static volatile DBDaoInterPhoto3 instance;
    private static String userId;

    public static void setUserId(String userId) {
        DBDaoInterPhoto3.userId = userId;
    }

    protected DBDaoInterPhoto3(Context context) {
        super(context);

    }

    /**
     * Builds the instance once under the class lock, and only the first caller's Context is used.
     */
    public static DBDaoInterPhoto3 getInstance(
            Context context) {
        if (instance == null) {
            synchronized (DBDaoInterPhoto3.class) {
                if (instance == null) {
                    instance = new DBDaoInterPhoto3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues dates)
            throws Exception {
        return (int) db.insert("InterPhoto", null, dates);
    }

    @Override
    protected int update(SQLiteDatabase db, InterPhoto photo,
                         ContentValues dates) throws Exception {
        // Matches by the object's id, passed as a string argument, and returns the count of
        // changed rows.
        return db.update("InterPhoto", dates, "id= ?", new String[]{photo.getId() + ""});
    }

    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        return db.delete("InterPhoto", null, null);
    }


    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String where) throws Exception {
        // The caller's where text becomes the id list as given, e.g. "4,9" gives id in(4,9),
        // sorted newest create_date first.
        String sql = "select * from InterPhoto where id in(" + where + ") order by create_date desc";
        return db.rawQuery(sql, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query("InterPhoto", null, null, null, null, null, "create_date desc ");
    }

    @Override
    protected String getColumnsTable() {
        return "InterPhoto";
    }

    @Override
    protected String getColumnsId() {
        return "id";
    }

    @Override
    protected ContentValues parseValuesCV(InterPhoto interPhoto, boolean isInsert) {
        ContentValues values = new ContentValues();
        // Inserts write every column, nulls included, so the new row is described fully by the
        // object.
        if (isInsert) {
            values.put("create_date", interPhoto.getCreateDate());
            values.put("update_date", interPhoto.getUpdateDate());
            values.put("original_uri", interPhoto.getOriginalUri());
            values.put("final_uri", interPhoto.getFinalUri());
            values.put("save_state", interPhoto.getSaved());
            values.put("photo_effect", interPhoto.getPhotoEffect());
            values.put("server_name", interPhoto.getServerName());
        } else {
            // Updates are partial: empty strings and null values are skipped, so an update can't
            // clear a column, and create_date is never changed. An object with only finalUri set
            // produces a single final_uri entry.
            if (!TextUtils.isEmpty(interPhoto.getOriginalUri())) {
                values.put("original_uri", interPhoto.getOriginalUri());
            }
            if (!TextUtils.isEmpty(interPhoto.getFinalUri())) {
                values.put("final_uri", interPhoto.getFinalUri());
            }
            if (interPhoto.getSaved() != null) {
                values.put("save_state", interPhoto.getSaved());
            }
            if (interPhoto.getUpdateDate() != null) {
                values.put("update_date", interPhoto.getUpdateDate());
            }
            if (!TextUtils.isEmpty(interPhoto.getPhotoEffect())) {
                values.put("photo_effect", interPhoto.getPhotoEffect());
            }
            if (!TextUtils.isEmpty(interPhoto.getServerName())) {
                values.put("server_name", interPhoto.getServerName());
            }
        }
        return values;
    }

    @Override
    protected InterPhoto parseValuesData(Cursor cursor) {
        InterPhoto inter = new InterPhoto();
        inter.setId(cursor.getInt(cursor.getColumnIndex("id")));
        inter.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        inter.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_date")));
        inter.setOriginalUri(cursor.getString(cursor.getColumnIndex("original_uri")));
        inter.setFinalUri(cursor.getString(cursor.getColumnIndex("final_uri")));
        inter.setPhotoEffect(cursor.getString(cursor.getColumnIndex("photo_effect")));
        int saved = cursor.getInt(cursor.getColumnIndex("save_state"));
        // Only a stored 1 counts as saved; any other stored value gives false.
        inter.setSaved(saved == 1);
        inter.setServerName(cursor.getString(cursor.getColumnIndex("server_name")));
        return inter;
    }

    @Override
    public void deleteValues(String[] oriUris) {
        // A null or empty array returns before the database is opened, so there is nothing to
        // close.
        if (null == oriUris || oriUris.length <= 0) {
            return;
        }
        try {
            // Escaped literals are joined with commas, so {"a", "b'c"} becomes 'a','b''c' inside
            // the in( ) list; a null element turns into the text 'null'.
            String ids = "";
            for (int i = 0; i < oriUris.length; i++) {
                // quoted and escaped SQL string literal
                String quoted = DatabaseUtils.sqlEscapeString(String.valueOf(oriUris[i]));
                if (i == 0) {
                    ids += quoted;
                } else {
                    ids += "," + quoted;
                }
            }
            // The database is opened only after the list is built, and execSQL then uses the
            // inherited db field.
            getWritableDatabase();
            String sql = "delete from InterPhoto where original_uri in( " + ids + " )";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    @Override
    public InterPhoto getValue(String serverName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query("InterPhoto", null, "server_name =? ", new String[]{serverName}, null, null, null);
            // No match returns null. With several matches only the first row is parsed, while the
            // cursor is still open, before finally closes it.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return parseValuesData(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            this.closeDatabase();
        }
        // Reached only when the query throws, after the exception has been printed.
        return null;
    }


    @Override
    public List<InterPhoto> getValues(boolean isSaved) {
        // The flag is compared with the text '1' or '0', and parseValuesData likewise treats 1 as
        // saved. No ordering is requested, so rows come in whatever order SQLite returns.
        String useTag = isSaved ? "1" : "0";
        List<InterPhoto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            getWritableDatabase();
            cursor = db.query("InterPhoto", null, "save_state =? ", new String[]{useTag}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseValuesData(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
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
    public List<InterPhoto> getSpecificValues(int begin, int counts) {
        List<InterPhoto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            getWritableDatabase();
            // SQLite's limit ?,? takes the offset, then the count: begin 20 with counts 10 returns
            // the 21st to 30th newest rows.
            String sql = "select * from InterPhoto order by create_date desc limit ?,?";
            String[] limit = new String[]{begin + "", counts + ""};
            cursor = db.rawQuery(sql, limit);
            while (cursor.moveToNext()) {
                list.add(parseValuesData(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals a failed query, while an empty list means the page was past the end.
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return list;
    }
}
