/*
 * Creates and opens the SQLite database for the local album, with four tables for photos, actions,
 * edited photos and their edit history, built from the names in TableColumns. The constructors
 * default the file name to DB_NAME and the version to VERSION. onCreate runs the four CREATE
 * statements on a new database. onOpen turns on foreign key enforcement for each writable
 * connection, so deleting an InterPhoto row removes its InterHistory rows.
 */
package poco.photedatabaselib2016;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * 构建数据库table
 */
@SuppressWarnings("all")
public class PhotoDatabaseHelper extends SQLiteOpenHelper implements TableColumns {
    private String TAG = PhotoDatabaseHelper.class.getSimpleName();
    //DB存放的目录为:内置SD卡的 根目录/.POCO/localAlbum/database/
    public static final String DB_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".POCO"
            + File.separator + "localAlbum" + File.separator + "database";
    /**
     * Schema version used by the one-argument constructor; onUpgrade is empty, so raising it
     * alters no existing table.
     */
    private static final int VERSION = 1;
    /**
     * DB_DIR above is computed once, at class load, from the external storage root; DB_PATH joins
     * it with this name.
     */
    public static final String DB_NAME = "PocoLocalAlbum.db";
    public static final String DB_PATH = DB_DIR + File.separator + DB_NAME;

    public PhotoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public PhotoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * 指定版本号构造函数
     *
     * @param context 上下文
     * @param version 版本号
     */
    public PhotoDatabaseHelper(Context context, int version) {
        // Uses DB_NAME with the default cursor factory; the caller's version is compared with the
        // stored one, and a higher value calls the empty onUpgrade.
        this(context, DB_NAME, null, version);
    }

    /**
     * 默认版本号构造函数
     *
     * @param context 上下文
     */
    public PhotoDatabaseHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    //创建照片table
    public static final String SQL_CREATE_TABLE_PHOTO = "create table if not exists " + PHOTO_COLUMNS.TABLE_PHOTO
            + "(" + PHOTO_COLUMNS.ID + " integer primary key autoincrement,"
            + PHOTO_COLUMNS.USER_ID + " text not null,"
            + PHOTO_COLUMNS.CREATE_DATE + " integer ,"
            + PHOTO_COLUMNS.RESOURCE_URI + " text not null,"
            + PHOTO_COLUMNS.SERVER_NAME + " text unique" + ")";

    //创建动作列表table
    public static final String SQL_CREATE_TABLE_ACTION = "create table if not exists " + ACTION_COLUMNS.TABLE_ACTION
            + "(" + ACTION_COLUMNS.ID + " integer primary key autoincrement,"
            + ACTION_COLUMNS.USER_ID + " text not null,"
            + ACTION_COLUMNS.TYPE + " integer ,"
            + ACTION_COLUMNS.PHOTO_URIS + " text ,"
            + ACTION_COLUMNS.PHOTO_IDS + " text " + ")";

    //创建照片(编辑|历史)table
    public static final String SQL_CREATE_TABLE_INTER_PHOTO = "create table if not exists " + INTER_PHOTO_COLUMNS.TABLE_INTER_PHOTO
            + "(" + INTER_PHOTO_COLUMNS.ID + " integer primary key autoincrement,"
            + INTER_PHOTO_COLUMNS.CREATE_DATE + " integer ,"
            + INTER_PHOTO_COLUMNS.UPDATE_DATE + " integer ,"
            + INTER_PHOTO_COLUMNS.ORIGINAL_URI + " text ,"
            + INTER_PHOTO_COLUMNS.FINAL_URI + " text not null,"
            + INTER_PHOTO_COLUMNS.PHOTO_EFFECT + " text ,"
            + INTER_PHOTO_COLUMNS.SAVE_STATE + " integer ,"
            + INTER_PHOTO_COLUMNS.USER_ID + " text ,"
            + INTER_PHOTO_COLUMNS.SERVER_NAME + " text unique " + ")";
    //创建照片(编辑|历史记录)table
    public static final String SQL_CREATE_TABLE_INTER_HISTORY = "create table if not exists " + INTER_HISTORY_COLUMNS.TABLE_INTER_HISTORY
            + "(" + INTER_HISTORY_COLUMNS.ID + " integer primary key autoincrement,"
            + INTER_HISTORY_COLUMNS.PHOTO_ID + " integer ,"
            + INTER_HISTORY_COLUMNS.CREATE_DATE + " integer ,"
            + INTER_HISTORY_COLUMNS.PHOTO_EFFECT + " text ,"
            + INTER_HISTORY_COLUMNS.RESOURCE_URI + " text not null,"
            + "foreign key(" + INTER_HISTORY_COLUMNS.PHOTO_ID + ") references " + INTER_PHOTO_COLUMNS.TABLE_INTER_PHOTO + "(" + INTER_PHOTO_COLUMNS.ID + ")" + " on delete cascade)";

    /**
     * Runs only when the database has no stored version yet. Photo and InterPhoto declare
     * server_name unique, so a second row with the same non-null name fails. InterHistory.photo_id
     * references InterPhoto.id with on delete cascade. If one statement throws, the statements
     * after it are skipped and the error is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // 创建photo表
            db.execSQL(SQL_CREATE_TABLE_PHOTO);
            // 创建Action表
            db.execSQL(SQL_CREATE_TABLE_ACTION);
            // 创建inter_photo表
            db.execSQL(SQL_CREATE_TABLE_INTER_PHOTO);
            // 创建inter_history表
            db.execSQL(SQL_CREATE_TABLE_INTER_HISTORY);
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            //开启外键约束
            try {
                db.execSQL("PRAGMA foreign_keys=ON;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
