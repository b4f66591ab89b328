/*
 * Keeps Photo records in the Photo SQLite table, scoped per user through a static userId shared by
 * the whole process. setUserId must run first, because deleteAll, queryAll, the server-name
 * lookups and deletes, deletion by URI and paging all bind that userId. Inserts also fall back to
 * it when a Photo has no user id of its own. The protected overrides give DBDaoBase the table
 * mapping and the raw statements. The query and delete methods open the database, run one
 * statement and close it in finally, printing exceptions instead of throwing them.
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
import poco.photedatabaselib2016.info.Photo;

public class DBDaoPhoto3 extends DBDaoBase<Photo> implements TableColumns.PHOTO_COLUMNS, IPhoto3 {

    private static volatile DBDaoPhoto3 instance;
    /**
     * Shared by every caller in the process, so changing it changes which user's rows all later
     * queries and deletes touch.
     */
    private static String userId;

    /**
     * 设置用户id
     */
    public static void setUserId(String userId) {
        DBDaoPhoto3.userId = userId;
    }

    protected DBDaoPhoto3(Context context) {
        super(context);
    }

    /**
     * Double-checked locking creates the one instance, and later Context arguments are not used.
     */
    public static DBDaoPhoto3 getInstance(Context context) {
        if (instance == null) {
            synchronized (DBDaoPhoto3.class) {
                if (instance == null) {
                    instance = new DBDaoPhoto3(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected int insert(SQLiteDatabase db, ContentValues dates)
            throws Exception {
        return (int) db.insert("Photo", null, dates);
    }

    @Override
    protected int update(SQLiteDatabase db, Photo photo, ContentValues dates)
            throws Exception {
        return db.update("Photo", dates, "id=?",
                new String[]{String.valueOf(photo.getId())});
    }

    /**
     * 删除当前用户的所有图片
     */
    @Override
    protected int deleteAll(SQLiteDatabase db) throws Exception {
        return db.delete("Photo", "user_id=?", new String[]{userId});
    }

    @Override
    protected Cursor queryByIds(SQLiteDatabase db, String where)
            throws Exception {
        // Unlike queryAll, this id lookup is not limited to the current user; where is inserted as
        // given, e.g. "2,5".
        String sql = "select * from Photo where id in(" + where + ") order by create_date desc";
        return db.rawQuery(sql, null);
    }

    @Override
    protected Cursor queryAll(SQLiteDatabase db) throws Exception {
        return db.query("Photo", null, "user_id=?", new String[]{userId}, null, null, "create_date desc ");
    }

    @Override
    protected String getColumnsTable() {
        return "Photo";
    }

    @Override
    protected String getColumnsId() {
        return "id";
    }

    @Override
    protected ContentValues parseValuesCV(Photo photo, boolean isInsert) {
        ContentValues values = new ContentValues();
        /**
         * 插入，修改
         */
        if (isInsert) {
            values.put("create_date", photo.getCreateDate());
            values.put("res_uri", photo.getResUri());
            values.put("server_name", photo.getServerName());
            // A Photo without its own user id is stored under the current static userId; an
            // explicit user id wins.
            if (TextUtils.isEmpty(photo.getUserId())) {
                values.put("user_id", userId);
            } else {
                values.put("user_id", photo.getUserId());
            }
        } else {
            // Updates can only change server_name, and only to a non-empty value; every other
            // column stays as inserted.
            if (!TextUtils.isEmpty(photo.getServerName())) {
                values.put("server_name", photo.getServerName());
            }
        }
        return values;
    }

    @Override
    protected Photo parseValuesData(Cursor cursor) {
        Photo photo = new Photo();
        photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        photo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        photo.setResUri(cursor.getString(cursor.getColumnIndex("res_uri")));
        photo.setServerName(cursor.getString(cursor.getColumnIndex("server_name")));
        photo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        return photo;
    }

    @Override
    public void deleteValue(String serverName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Both server_name and user_id must match, so another user's photo with the same
            // server name is kept.
            db.delete("Photo", "server_name=? and user_id =? ", new String[]{serverName, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    @Override
    public void deleteValues(String[] resUris) {
        if (null == resUris || resUris.length <= 0) {
            return;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String ids = "";
            // Each URI becomes an escaped literal and the literals are joined by commas, e.g.
            // {"x", "y"} gives 'x','y'; userId is bound separately through execSQL's argument
            // array.
            for (int i = 0; i < resUris.length; i++) {
                // quoted and escaped SQL string literal
                String quoted = DatabaseUtils.sqlEscapeString(String.valueOf(resUris[i]));
                if (i == 0) {
                    ids += quoted;
                } else {
                    ids += "," + quoted;
                }
            }
            String sql = "delete from Photo where res_uri in( " + ids + " ) and user_id = ?";
            db.execSQL(sql, new Object[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    @Override
    public Photo getValue(String serverName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query("Photo", null, "server_name =? and user_id = ?", new String[]{serverName, userId}, null, null, null);
            // Returns null when the current user has no photo with that server name; otherwise the
            // first match is parsed while the cursor is still open.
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
        // Reached only after an exception has been caught and printed.
        return null;
    }


    /**
     * 分页查询
     */
    @Override
    public List<Photo> getSpecificValues(int begin, int limit) {
        List<Photo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "select * from Photo where user_id = ? order by create_date desc limit ?,?";
            // The arguments follow the placeholders: userId, then the offset, then the count.
            // begin 0 with limit 12 gives the user's 12 newest photos.
            String[] limits = new String[]{userId, begin + "", limit + ""};
            cursor = db.rawQuery(sql, limits);
            while (cursor.moveToNext()) {
                list.add(parseValuesData(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failed query, which differs from the empty list returned for a page
            // with no rows.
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
