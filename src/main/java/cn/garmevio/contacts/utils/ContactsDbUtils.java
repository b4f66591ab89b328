/*
 * Caches contact data in a local SQLite database through a single SQLiteOpenHelper instance with
 * three tables: friends keyed by user_id, phone numbers keyed by mobile, and strangers keyed by
 * user_id, all with text columns. Write methods copy an entity object into ContentValues, then run
 * an existence query on the key column to choose between update and insert. Read methods copy each
 * cursor row back into entity setters by matching column names. Most methods synchronize on the
 * shared isIng lock, and the existence checks called from inside locked methods take it again,
 * which Java's reentrant monitors permit. Two private helpers can open a database file in a given
 * directory on their own, apart from the helper's managed database.
 */
package cn.garmevio.contacts.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garmevio.contacts.entity.BaseUserInfo;
import cn.garmevio.contacts.entity.GetContactsInfo;
import cn.garmevio.facechatlib.FCLogin.entity.FCMsgUsrInfoList;
import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.msglib.utils.StrUtils;
import cn.garmevio.setting.entity.BlockedListInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类的介绍:1.联系人
 * 2.黑名单
 */
public class ContactsDbUtils extends SQLiteOpenHelper {
    public final String TAG = ContactsDbUtils.class.getName();
    /**
     * Shared instance returned by getInstance; it is created on the first call and nothing in this
     * class resets it.
     */
    public static ContactsDbUtils mContactsDbUtils;

    /**
     * Static monitor that serializes database access across threads. Nested calls, such as
     * isFriendInfoExist made while addOrUpdateFriends already holds it, re-enter it without
     * blocking.
     */
    private static final Object isIng = new Object();

    private ContactsDbUtils contactsDb;
    /**
     * Handle opened by openFriendDataBase or openMobilesSDataBase and reused while the requested
     * directory equals mCurrentDir; it is separate from the handle getWritableDatabase manages.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Directory of the file mDatabase refers to. It is set only after an open and its table setup
     * both succeed.
     */
    private String mCurrentDir;
    public static final String MOBILE_TABLE = "FaceChatContacts";
    public static final String Friend_TABLE = "FaceChatFriends";
    public static final String STRANGER_TABLE = "FaceChatStrangers";

    /**
     * File name the private open helpers append to the given directory, as path + "/" + DBNAME.
     */
    public static final String DBNAME = "FaceChatContacts.db";
    public static final int DATA_EVERSION = 2;
    /**
     * Column names shared by the CREATE statements, the ContentValues keys and the cursor mapping.
     * Rows are read back by exact column-name match, so renaming one here also changes which
     * stored column it reads.
     */
    public static final String USER_ID = "user_id";
    public static final String MOBILE = "mobile";
    public static final String NICKNAME = "nickname";
    public static final String SEX = "sex";
    public static final String USER_ICON = "user_icon";
    public static final String FACE_ACCOUNT = "face_account";
    public static final String BIRTHDAY = "birthday";
    public static final String IS_BIRTHDAY = "is_birthday";
    public static final String REMARK = "remark";
    public static final String CONTACT_TIME = "contact_time";
    public static final String STATUS = "status";
    public static final String Medal = "medal";
    public static final String HAS_SEND_BIRTH_DAY_WISH = "birth_wish";

    public static final String IS_BLOCKED = "is_blocked";

    public static final String ShowName = "showName";
    /**
     * Column in the strangers table only; the write methods in this class put "partner" into it.
     */
    public static final String STRANGER_TYPE = "stranger_type";

    /**
     * Synchronized so two threads cannot both construct an instance. Arguments given after the
     * first call are ignored, and the cursor factory f is never passed on.
     */
    public static synchronized ContactsDbUtils getInstance(Context c, String name, SQLiteDatabase.CursorFactory f, int version) {
        if (mContactsDbUtils == null) {
            mContactsDbUtils = new ContactsDbUtils(c, name, null, version);
        }
        return mContactsDbUtils;
    }

    private ContactsDbUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running it against existing tables changes nothing.
     * No column has a key or a UNIQUE constraint, so one row per user_id or mobile depends only on
     * the check-then-insert logic in the write methods.
     */
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + Friend_TABLE
                + "(user_id varchar, nickname varchar, sex varchar, user_icon varchar, face_account varchar, birthday varchar, is_birthday varchar ,remark varchar ,contact_time varchar ,status varchar ,medal varchar , showName varchar ," + HAS_SEND_BIRTH_DAY_WISH + " varchar , is_blocked varchar )";
        db.execSQL(sql);
        // This version of the mobile table has no _id column, unlike the one openMobilesSDataBase
        // creates when the table is missing.
        sql = "CREATE TABLE IF NOT EXISTS " + MOBILE_TABLE
                + "(mobile varchar ,remark varchar ,is_blocked varchar )";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS " + STRANGER_TABLE
                + "(user_id varchar, mobile varchar, nickname varchar, medal varchar , sex varchar, user_icon varchar, face_account varchar, is_blocked varchar, stranger_type varchar, showName varchar, status varchar )";
        db.execSQL(sql);
    }

    /**
     * Drops all three tables whatever the old and new versions are, so any version change discards
     * all cached friends, numbers and strangers before onCreate rebuilds them empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Friend_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MOBILE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + STRANGER_TABLE);
        synchronized (isIng) {
            onCreate(db);
        }
    }

    /**
     * Returns null when path is null, when the directory can neither be found nor created, or when
     * any step throws. On a path change it closes the previous handle, opens path/DBNAME, ensures
     * both tables exist, and then adds any friend columns missing from an older file.
     */
    private SQLiteDatabase openFriendDataBase(String path) {
        SQLiteDatabase db = null;
        if (path == null) return db;
        File file = new File(path);
        // mkdirs runs only when the directory does not yet exist.
        if (file.exists() || file.mkdirs()) {
            // The cached handle is reused only for the same directory. Any other path closes it
            // first, so at most one such file is open through mDatabase at a time.
            if (mCurrentDir != null && mCurrentDir.equals(path) && mDatabase != null) {
                db = mDatabase;
            } else {
                try {
                    if (mDatabase != null && mDatabase.isOpen()) {
                        mDatabase.close();
                    }
                    // Cleared before the open, so a failed open leaves no stale handle behind. The
                    // catch block also closes the new db.
                    mDatabase = null;
                    db = SQLiteDatabase.openOrCreateDatabase(path + "/" + DBNAME, null);
                    String sql = "CREATE TABLE IF NOT EXISTS " + Friend_TABLE
                            + "(" +
                            USER_ID + " varchar, " +
                            NICKNAME + " varchar, " +
                            SEX + " varchar, " +
                            USER_ICON + " varchar, " +
                            FACE_ACCOUNT + " varchar, " +
                            BIRTHDAY + " varchar, " +
                            IS_BIRTHDAY + " varchar ," +
                            REMARK + " varchar ," +
                            ShowName + " varchar ," + Medal +
                            " varchar ," +
                            CONTACT_TIME + " varchar ," +
                            STATUS + " varchar ," +
                            HAS_SEND_BIRTH_DAY_WISH + " varchar , " +
                            IS_BLOCKED + " varchar " +
                            ")";
                    db.execSQL(sql);
                    sql = "CREATE TABLE IF NOT EXISTS " + MOBILE_TABLE
                            + "(" +
                            MOBILE + " varchar ," +
                            REMARK + " varchar ," +
                            IS_BLOCKED + " varchar " +
                            ")";
                    db.execSQL(sql);
                    // A query on an empty table still reports the table's columns, which is all
                    // this step needs.
                    Cursor c = db.query(Friend_TABLE, null, null, null, null, null, null);
                    String names[] = c.getColumnNames();
                    c.close();
                    // Joins the column names with trailing commas, for example
                    // "user_id,nickname,sex,...,". Each following check is a substring test
                    // against this string.
                    String str = "";
                    if (names != null) {
                        for (int i = 0; i < names.length; ++i) {
                            str += names[i] + ",";
                        }
                    }
                    if (!str.contains(USER_ID)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + USER_ID + " varchar");
                    }
                    if (!str.contains(NICKNAME)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + NICKNAME + " varchar");
                    }
                    if (!str.contains(SEX)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + SEX + " varchar");
                    }
                    if (!str.contains(USER_ICON)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + USER_ICON + " varchar");
                    }
                    if (!str.contains(FACE_ACCOUNT)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + FACE_ACCOUNT + " varchar");
                    }
                    if (!str.contains(BIRTHDAY)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + BIRTHDAY + " varchar");
                    }
                    if (!str.contains(IS_BIRTHDAY)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + IS_BIRTHDAY + " varchar");
                    }
                    if (!str.contains(REMARK)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + REMARK + " varchar");
                    }
                    if (!str.contains(CONTACT_TIME)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + CONTACT_TIME + " varchar");
                    }
                    if (!str.contains(STATUS)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + STATUS + " varchar");
                    }
                    if (!str.contains(IS_BLOCKED)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + IS_BLOCKED + " varchar");
                    }
                    if (!str.contains(HAS_SEND_BIRTH_DAY_WISH)) {
                        db.execSQL("ALTER TABLE " + Friend_TABLE + " ADD " + HAS_SEND_BIRTH_DAY_WISH + " varchar ");
                    }
                    // Caching happens only here, after every statement has succeeded; a failure
                    // leaves mDatabase null and mCurrentDir at its previous value.
                    mDatabase = db;
                    mCurrentDir = path;
                } catch (Exception e) {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                    db = null;
                    e.printStackTrace();
                }
            }
        }
        return db;
    }

    /**
     * Works like openFriendDataBase for the mobile table and shares mDatabase and mCurrentDir with
     * it. A call with a directory already opened by openFriendDataBase returns that handle and
     * skips this table setup. The _id column is created only when the table does not exist yet.
     */
    private SQLiteDatabase openMobilesSDataBase(String path) {
        SQLiteDatabase db = null;
        if (path == null) return db;
        File file = new File(path);
        if (file.exists() || file.mkdirs()) {
            if (mCurrentDir != null && mCurrentDir.equals(path) && mDatabase != null) {
                db = mDatabase;
            } else {
                try {
                    if (mDatabase != null && mDatabase.isOpen()) {
                        mDatabase.close();
                    }
                    mDatabase = null;
                    db = SQLiteDatabase.openOrCreateDatabase(path + "/" + DBNAME, null);
                    String sql = "CREATE TABLE IF NOT EXISTS " + MOBILE_TABLE
                            + "(_id integer primary key autoincrement, " +
                            MOBILE + " varchar ," +
                            REMARK + " varchar ," +
                            IS_BLOCKED + " varchar " +
                            ")";
                    db.execSQL(sql);
                    Cursor c = db.query(MOBILE_TABLE, null, null, null, null, null, null);
                    String names[] = c.getColumnNames();
                    c.close();
                    String str = "";
                    if (names != null) {
                        for (int i = 0; i < names.length; ++i) {
                            str += names[i] + ",";
                        }
                    }
                    if (!str.contains(MOBILE)) {
                        db.execSQL("ALTER TABLE " + MOBILE_TABLE + " ADD " + MOBILE + " varchar");
                    }
                    if (!str.contains(REMARK)) {
                        db.execSQL("ALTER TABLE " + MOBILE_TABLE + " ADD " + REMARK + " varchar");
                    }
                    if (!str.contains(IS_BLOCKED)) {
                        db.execSQL("ALTER TABLE " + MOBILE_TABLE + " ADD " + IS_BLOCKED + " varchar");
                    }
                    mDatabase = db;
                    mCurrentDir = path;
                } catch (Exception e) {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                    db = null;
                    e.printStackTrace();
                }
            }
        }
        return db;
    }

    /**
     * Returns the number of updated rows when user_id exists, the new row id after an insert, or
     * -1 when no database is available or anything throws. Exceptions, including one from a null
     * contactInfo, are swallowed.
     */
    public long addOrUpdateFriends(BaseUserInfo contactInfo) {
        long i = -1;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(USER_ID, contactInfo.getUser_id());
                    cv.put(NICKNAME, contactInfo.getNickname());
                    cv.put(SEX, contactInfo.getSex());
                    cv.put(USER_ICON, contactInfo.getUser_icon());
                    cv.put(FACE_ACCOUNT, contactInfo.getFace_account());
                    cv.put(BIRTHDAY, contactInfo.getBirthday());
                    cv.put(IS_BIRTHDAY, contactInfo.getIs_birthday());
                    cv.put(REMARK, contactInfo.getRemark());
                    cv.put(CONTACT_TIME, contactInfo.getContact_time());
                    cv.put(STATUS, contactInfo.getStatus());
                    cv.put(IS_BLOCKED, contactInfo.getIs_blocked());
                    cv.put(Medal,contactInfo.getMedal());
                    cv.put(ShowName,contactInfo.getShowName());
                    // A null or empty user_id counts as not existing, so it leads to an insert.
                    if (isFriendInfoExist(contactInfo.getUser_id())) {
                        // On update, birth_wish is written only when the new value is non-empty,
                        // so an empty value keeps the stored flag. New rows start with an empty
                        // string.
                        if (!StrUtils.isEmpty(contactInfo.getHas_send_birth_wish())) {
                            cv.put(HAS_SEND_BIRTH_DAY_WISH, contactInfo.getHas_send_birth_wish());
                        }
                        i = db.update(Friend_TABLE, cv, USER_ID + "=?", new String[]{contactInfo.getUser_id()});
                    } else {
                        cv.put(HAS_SEND_BIRTH_DAY_WISH, "");
                        i = db.insert(Friend_TABLE, null, cv);
                    }
                } catch (Exception e) {
                }
            }
            return i;
        }
    }

    /**
     * 黑名单的处理  如果存在 那么更新
     *
     * @param blockedInfo
     */
    public long addOrUpdateFromBlockList(BlockedListInfo.DataBean.ResultBean blockedInfo) {
        // Writes only the profile fields plus is_blocked = "1". An existing friend keeps its
        // birthday, remark, contact_time, medal and showName. Unlike addOrUpdateFriends,
        // exceptions are not caught here.
        long i = -1;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(USER_ID, blockedInfo.getUser_id());
                cv.put(NICKNAME, blockedInfo.getNickname());
                cv.put(SEX, blockedInfo.getSex());
                cv.put(USER_ICON, blockedInfo.getUser_icon());
                cv.put(FACE_ACCOUNT, blockedInfo.getFace_account());
                cv.put(STATUS, blockedInfo.getStatus());
                cv.put(IS_BLOCKED, "1");
                if (isFriendInfoExist(blockedInfo.getUser_id())) {
                    i = db.update(Friend_TABLE, cv, USER_ID + "=?", new String[]{blockedInfo.getUser_id()});
                } else {
                    cv.put(HAS_SEND_BIRTH_DAY_WISH, "");
                    i = db.insert(Friend_TABLE, null, cv);
                }
            }
            return i;
        }
    }

    /**
     * 刷新好友信息
     */
    public void refreshFriendInfos(List<FCMsgUsrInfoList.FCMsgStrangerInfo> values
            , List<CommonEntity> localSessionList) {
        // A null or empty list returns before any lock or database access.
        if (values == null || values.size() <= 0) return;
        long i = -1;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int size = values.size();
                // getWritableDatabase returns the helper's same database object, so the nested
                // addOrUpdateStrangerInfo call on this thread writes inside this transaction as
                // well.
                db.beginTransaction();
                try {
                    for (int k = 0; k < size; k++) {
                        FCMsgUsrInfoList.FCMsgStrangerInfo serverInfo = values.get(k);
                        ContentValues cv = new ContentValues();
                        cv.put(USER_ID, serverInfo.user_id);
                        cv.put(NICKNAME, serverInfo.nickname);
                        cv.put(Medal,serverInfo.medal);
                        cv.put(SEX, serverInfo.sex);
                        cv.put(USER_ICON, serverInfo.user_icon);
                        cv.put(FACE_ACCOUNT, serverInfo.face_account);
                        cv.put(STATUS, serverInfo.status);
                        cv.put(ShowName,serverInfo.show_name);
                        // Only rows already in the friends table are updated. Any other user is
                        // stored as a stranger of type "partner", and the caller's object is
                        // changed to carry that type.
                        if (isFriendInfoExist(serverInfo.user_id)) {      //更新好友资料
                            i = db.update(Friend_TABLE, cv, USER_ID + "= ? ", new String[]{serverInfo.user_id});
                        }else{
                            serverInfo.stranger_type = "partner";
                            addOrUpdateStrangerInfo(serverInfo);
                        }
                    }
                    // Reached only when every row succeeds. An exception skips it, so
                    // endTransaction rolls back the whole batch, including the stranger writes.
                    db.setTransactionSuccessful();//设置事务标志为成功，当结束事务时就会提交事务
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /***
     * 插入或更新联系人 更新最近聊天时间
     *
     * @param friend_id
     * @param contacts_time
     */
    public long updateContacts_time(String friend_id, String contacts_time) {
        // Returns the update count or insert row id, and -1 on a missing database or a swallowed
        // exception. An unknown friend_id inserts a row holding only user_id and contact_time,
        // with every other column null.
        long i = -1;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(USER_ID, friend_id);
                    cv.put(CONTACT_TIME, contacts_time);
                    if (isFriendInfoExist(friend_id)) {
                        i = db.update(Friend_TABLE, cv, USER_ID + "=?", new String[]{friend_id});
                    } else {
                        i = db.insert(Friend_TABLE, null, cv);
                    }
                } catch (Exception e) {
                }
            }
            return i;
        }
    }

    /**
     * 从好友和陌路表中获取名称
     *
     * @param user_id
     * @return
     */
    public String getShowNameById(String user_id) {
        // A friend gives its stored showName, which may be null. A stranger with nickname "Amy"
        // gives "陌生人(Amy)". Anyone else, including a null or empty id, gives "陌生人". The method
        // takes no lock itself, so each lookup locks separately.
        String showName = "";
        if (isFriendInfoExist(user_id)) {
            BaseUserInfo baseInfo = getFriendInfo(user_id);
            showName = baseInfo.getShowName();
        } else if (isStrangerInfoExist(user_id)) {
            FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo = getStrangerInfoById(user_id);
            showName = "陌生人" + "(" +strangerInfo.nickname + ")";
        } else {
            showName = "陌生人";
        }
        return showName;
    }

    //===============================
    //***************陌路人***************
    //===============================

    /**
     * 判断好友是否存在
     *
     * @param user_id
     * @return
     */
    public boolean isFriendInfoExist(String user_id) {
        // An empty or null id returns false without querying. Otherwise the result is true when at
        // least one row matches. The cursor is closed on both branches and the database stays open
        // for other callers.
        boolean isExist = false;
        String sql = "select * from " + Friend_TABLE +
                " where " + USER_ID + " = ?";
        if (!StrUtils.isEmpty(user_id)) {
            synchronized (isIng) {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(sql, new String[]{user_id});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isExist = true;
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
            }


        }

        return isExist;
    }

    /**
     * 是否存在于陌生人表中
     *
     * @param user_id
     * @return
     */
    public boolean isStrangerInfoExist(String user_id) {
        // Same contract as isFriendInfoExist, applied to the strangers table.
        boolean isStranger = false;
        String sql = "select * from " + STRANGER_TABLE +
                " where " + USER_ID + " = ?";
        if (!StrUtils.isEmpty(user_id)) {
            synchronized (isIng) {
                SQLiteDatabase db = this.getWritableDatabase();//完成数据库连接
                Cursor cursor = db.rawQuery(sql, new String[]{user_id});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isStranger = true;
                        cursor.close();//关闭游标，db没有关闭，因为db所要对外提供的。提供给别的访问
                    } else {
                        cursor.close();
                    }
                }
            }
        }
        return isStranger;
    }

    /**
     * 缓存伙伴
     *
     * @param strangerInfos
     */
    public void addOrUpdatePartnerInfo(List<FCMsgUsrInfoList.FCMsgStrangerInfo> strangerInfos) {
        // Writes only user_id, sex, nickname and stranger_type, so an existing stranger keeps its
        // icon, status, mobile and block flag. The whole list runs in one transaction, and any
        // exception rolls it all back.
        if (strangerInfos == null || strangerInfos.size() <= 0) return;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.beginTransaction();//手动设置开始事务
                long i;
                // One ContentValues object is reused across the loop. clear() stops a value from
                // the previous user from reaching the next row.
                ContentValues cv = new ContentValues();
                try {
                    for (FCMsgUsrInfoList.FCMsgStrangerInfo friendInfo : strangerInfos) {
                        // Also changes the caller's objects: each one comes back with
                        // stranger_type set to "partner".
                        friendInfo.stranger_type = "partner";
                        cv.clear();
                        cv.put(USER_ID, friendInfo.user_id);
                        cv.put(SEX, friendInfo.sex);
                        cv.put(NICKNAME, friendInfo.nickname);
                        cv.put(STRANGER_TYPE, friendInfo.stranger_type);
                        if (isStrangerInfoExist(friendInfo.user_id))
                            i = db.update(STRANGER_TABLE, cv, USER_ID + " = ?",
                                    new String[]{friendInfo.user_id});//修改
                        else
                            i = db.insert(STRANGER_TABLE, null, cv);  //插入
                    }
                    db.setTransactionSuccessful();//设置事务标志为成功，当结束事务时就会提交事务
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 增加or修改单个陌生人
     *
     * @param strangeInfo
     * @return true成功，  false失败
     */
    public boolean addOrUpdateStrangerInfo(FCMsgUsrInfoList.FCMsgStrangerInfo strangeInfo) {
        // Returns true when an update changed at least one row or an insert did not return -1, and
        // false for a null argument. Each call rewrites the full profile and showName.
        boolean isSuccess = false;
        synchronized (isIng) {
            if (strangeInfo != null) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(USER_ID, strangeInfo.user_id);
                cv.put(MOBILE, strangeInfo.mobile);
                cv.put(NICKNAME, strangeInfo.nickname);
                cv.put(Medal,strangeInfo.medal);
                cv.put(SEX, strangeInfo.sex);
                cv.put(USER_ICON, strangeInfo.user_icon);
                cv.put(FACE_ACCOUNT, strangeInfo.face_account);
                cv.put(STATUS, strangeInfo.status);
                // An empty type is left out, so an update keeps the stored stranger_type instead
                // of blanking it.
                if (!StrUtils.isEmpty(strangeInfo.stranger_type))
                    cv.put(STRANGER_TYPE, strangeInfo.stranger_type);
                cv.put(ShowName,strangeInfo.show_name);
                // is_blocked is only ever set to "1" here, never cleared. A stranger whose
                // is_been_blocked is 0 keeps a stored "1" on update.
                if (strangeInfo.is_been_blocked == 1)  //被拉黑
                    cv.put(IS_BLOCKED, "1");
                if (isStrangerInfoExist(strangeInfo.user_id)) {
                    int i = db.update(STRANGER_TABLE, cv, USER_ID + " = ?",
                            new String[]{strangeInfo.user_id});//修改
                    if (i != 0)
                        isSuccess = true;
                } else {
                    long i = db.insert(STRANGER_TABLE, null, cv);  //插入
                    if (i != -1)
                        isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * 陌生人表中添加拉黑的用户
     *
     * @param blockedInfo
     * @return
     */
    public boolean addOrUpdateStrangerFromBlockedList(
            BlockedListInfo.DataBean.ResultBean blockedInfo) {
        // Like addOrUpdateStrangerInfo, but it also stores the mobile number and always marks the
        // row blocked. Type and showName are left untouched on update, and null on insert.
        boolean isSuccess = false;
        if (blockedInfo != null) {
            synchronized (isIng) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(USER_ID, blockedInfo.getUser_id());
                cv.put(MOBILE, blockedInfo.getMobile());
                cv.put(NICKNAME, blockedInfo.getNickname());
                cv.put(SEX, blockedInfo.getSex());
                cv.put(USER_ICON, blockedInfo.getUser_icon());
                cv.put(FACE_ACCOUNT, blockedInfo.getFace_account());
                cv.put(STATUS, blockedInfo.getStatus());
                cv.put(IS_BLOCKED, "1");
                if (isStrangerInfoExist(blockedInfo.getUser_id())) {
                    int i = db.update(STRANGER_TABLE, cv, USER_ID + " = ?",
                            new String[]{blockedInfo.getUser_id()});//修改
                    if (i != 0)
                        isSuccess = true;
                } else {
                    long i = db.insert(STRANGER_TABLE, null, cv);  //插入
                    if (i != -1)
                        isSuccess = true;
                }
            }
        }
        return isSuccess;
    }


    /**
     * 删除单个陌生人信息
     *
     * @param user_id
     * @return
     */
    public boolean deleteOneStrangerInfo(String user_id) {
        // Returns false when the user is not a stranger or when the delete removed no rows. Only
        // the existence check takes isIng; the delete runs outside the lock.
        boolean isSuccess = true;
        if (isStrangerInfoExist(user_id)) {
            SQLiteDatabase db = getWritableDatabase();
            int i = db.delete(STRANGER_TABLE, USER_ID + " = ? ", new String[]{user_id});
            if (i == 0)
                isSuccess = false;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 获取陌生人
     *
     * @param user_id
     * @return
     */
    public FCMsgUsrInfoList.FCMsgStrangerInfo getStrangerInfoById(String user_id) {
        // Returns null when the database is unavailable, the id is null, or no row matches. When
        // several rows share the id, only the first is returned.
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo = null;
            List<FCMsgUsrInfoList.FCMsgStrangerInfo> strangerList;
            Cursor cursor;
            // a null id matches no row
            if (db != null && user_id != null) {
                String sql = " select * from " + STRANGER_TABLE + " where " + USER_ID + " = ?";
                cursor = db.rawQuery(sql, new String[]{user_id});
                strangerList = cursorToStrangerInfo(cursor);
                cursor.close();
                if (strangerList != null && strangerList.size() > 0)
                    strangerInfo = strangerList.get(0);
            }
            return strangerInfo;
        }
    }

    /**
     * 查询全部的陌生人资料 返回的can be null
     *
     * @param cursor
     * @return
     */
    private List<FCMsgUsrInfoList.FCMsgStrangerInfo> cursorToStrangerInfo(Cursor cursor) {
        // Returns null only for a null cursor. An empty cursor gives an empty list, because after
        // moveToFirst fails isAfterLast is already true. Columns without a matching field are
        // ignored, and the caller must close the cursor.
        synchronized (isIng) {
            List<FCMsgUsrInfoList.FCMsgStrangerInfo> result = null;
            if (cursor != null) {
                result = new ArrayList<>();
                FCMsgUsrInfoList.FCMsgStrangerInfo strangerInfo;
                int columnNum = cursor.getColumnCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    strangerInfo = new FCMsgUsrInfoList.FCMsgStrangerInfo();
                    for (int i = 0; i < columnNum; i++) {
                        String cursorName = cursor.getColumnName(i);
                        if (cursorName.equals(USER_ID))
                            strangerInfo.user_id = cursor.getString(i);
                        if (cursorName.equals(MOBILE))
                            strangerInfo.mobile = cursor.getString(i);
                        if (cursorName.equals(NICKNAME))
                            strangerInfo.nickname = cursor.getString(i);
                        if(cursorName.equals(Medal))
                            strangerInfo.medal = cursor.getString(i);
                        if (cursorName.equals(SEX))
                            strangerInfo.sex = cursor.getString(i);
                        if (cursorName.equals(USER_ICON))
                            strangerInfo.user_icon = cursor.getString(i);
                        if (cursorName.equals(FACE_ACCOUNT))
                            strangerInfo.face_account = cursor.getString(i);
                        if (cursorName.equals(STATUS))
                            strangerInfo.status = cursor.getString(i);
                        if (cursorName.equals(STRANGER_TYPE))
                            strangerInfo.stranger_type = cursor.getString(i);
                        if (cursorName.equals(ShowName))
                            strangerInfo.show_name = cursor.getString(i);
                        if (cursorName.equals(IS_BLOCKED)) {
                            String block_type = cursor.getString(i);
                            // Only the exact text "1" marks a stranger as blocked. "0", null, an
                            // empty string or any other value gives 0.
                            if (!StrUtils.isEmpty(block_type) && block_type.equals("1")) {
                                strangerInfo.is_been_blocked = 1;
                            } else {
                                strangerInfo.is_been_blocked = 0;
                            }
                        }

                    }
                    result.add(strangerInfo);
                    cursor.moveToNext();
                }
            }
            return result;
        }
    }

    //===============================
    //***************联系人表***************
    //===============================

    /**
     * 查询好友
     *
     * @return
     */
    public List<BaseUserInfo> getAllFriendInfos() {
        // Returns null rather than an empty list when the table has no rows.
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query(Friend_TABLE, null, null, null, null, null, null, null);
                if (cursor != null) {
                    List<BaseUserInfo> list = cursorToFriendInfos(cursor);
                    cursor.close();
                    if (list.size() > 0) {
                        return list;
                    }
                }
            }
            return null;
        }
    }

    /***
     *
     * @param key
     * @param value
     * @return
     */
    public List<BaseUserInfo> getAllFriendInfos(String key, String value) {
        // The key is written as a double-quoted identifier with embedded quotes doubled, so key
        // nickname becomes where "nickname" = ?, while value is bound as a parameter. key must not
        // be null. An empty match returns null.
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String sql = "select * from " + Friend_TABLE + " where \"" + key.replace("\"", "\"\"") + "\" = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{value});
                if (cursor != null) {
                    List<BaseUserInfo> list = cursorToFriendInfos(cursor);
                    cursor.close();
                    if (list != null && list.size() > 0) {
                        return list;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 根据查询好友信息
     *
     * @param friend_id
     * @return
     */
    public BaseUserInfo getFriendInfo(String friend_id) {
        // An empty or null id returns null before locking. When several rows share the id, each
        // one overwrites result, so the last row is returned, for example the second of two
        // duplicates.
        BaseUserInfo result = null;
        BaseUserInfo baseUserInfo = null;
        String sql = "select * from " + Friend_TABLE +
                " where " + USER_ID + " = ?";
        if (StrUtils.isEmpty(friend_id)) return null;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{friend_id});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnNum = cursor.getColumnCount();
                    while (!cursor.isAfterLast()) {
                        baseUserInfo = new BaseUserInfo();
                        for (int i = 0; i < columnNum; i++) {
                            String cursorName = cursor.getColumnName(i);
                            if (cursorName.equals(USER_ID))
                                baseUserInfo.setUser_id(cursor.getString(i));
                            if (cursorName.equals(NICKNAME))
                                baseUserInfo.setNickname(cursor.getString(i));
                            if (cursorName.equals(SEX))
                                baseUserInfo.setSex(cursor.getString(i));
                            if (cursorName.equals(USER_ICON))
                                baseUserInfo.setUser_icon(cursor.getString(i));
                            if (cursorName.equals(FACE_ACCOUNT))
                                baseUserInfo.setFace_account(cursor.getString(i));
                            if (cursorName.equals(BIRTHDAY))
                                baseUserInfo.setBirthday(cursor.getString(i));
                            if (cursorName.equals(IS_BIRTHDAY))
                                baseUserInfo.setIs_birthday(cursor.getString(i));
                            if (cursorName.equals(REMARK))
                                baseUserInfo.setRemark(cursor.getString(i));
                            if (cursorName.equals(CONTACT_TIME))
                                baseUserInfo.setContact_time(cursor.getString(i));
                            if (cursorName.equals(STATUS))
                                baseUserInfo.setStatus(cursor.getString(i));
                            if (cursorName.equals(IS_BLOCKED))
                                baseUserInfo.setIs_blocked(cursor.getString(i));
                            if (cursorName.equals(HAS_SEND_BIRTH_DAY_WISH))
                                baseUserInfo.setHas_send_birth_wish(cursor.getString(i));
                            if (cursorName.equals(Medal))
                                baseUserInfo.setMedal(cursor.getString(i));
                            if (cursorName.equals(ShowName))
                                baseUserInfo.setShowName(cursor.getString(i));
                        }
                        result = baseUserInfo;
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    cursor.close();//关闭游标，db没有关闭，因为db所要对外提供的。提供给别的访问
                    result = null;
                }

            }
        }
        return result;
    }

    /**
     * The cursor must not be null. The result is always a list, empty when there are no rows, and
     * the caller closes the cursor.
     */
    private List<BaseUserInfo> cursorToFriendInfos(Cursor cursor) {
        synchronized (isIng) {
            List<BaseUserInfo> result = new ArrayList<>();
            BaseUserInfo baseUserInfo;
            cursor.moveToFirst();
            int columnNum = cursor.getColumnCount();
            while (!cursor.isAfterLast()) {
                baseUserInfo = new BaseUserInfo();
                for (int i = 0; i < columnNum; i++) {
                    String cursorName = cursor.getColumnName(i);
                    if (cursorName.equals(USER_ID))
                        baseUserInfo.setUser_id(cursor.getString(i));
                    if (cursorName.equals(NICKNAME))
                        baseUserInfo.setNickname(cursor.getString(i));
                    if (cursorName.equals(SEX))
                        baseUserInfo.setSex(cursor.getString(i));
                    if (cursorName.equals(USER_ICON))
                        baseUserInfo.setUser_icon(cursor.getString(i));
                    if (cursorName.equals(FACE_ACCOUNT))
                        baseUserInfo.setFace_account(cursor.getString(i));
                    if (cursorName.equals(BIRTHDAY))
                        baseUserInfo.setBirthday(cursor.getString(i));
                    if (cursorName.equals(IS_BIRTHDAY))
                        baseUserInfo.setIs_birthday(cursor.getString(i));
                    if (cursorName.equals(REMARK))
                        baseUserInfo.setRemark(cursor.getString(i));
                    if (cursorName.equals(CONTACT_TIME))
                        baseUserInfo.setContact_time(cursor.getString(i));
                    if (cursorName.equals(STATUS))
                        baseUserInfo.setStatus(cursor.getString(i));
                    if (cursorName.equals(IS_BLOCKED))
                        baseUserInfo.setIs_blocked(cursor.getString(i));
                    if (cursorName.equals(HAS_SEND_BIRTH_DAY_WISH))
                        baseUserInfo.setHas_send_birth_wish(cursor.getString(i));
                    if (cursorName.equals(Medal))
                        baseUserInfo.setMedal(cursor.getString(i));
                    if (cursorName.equals(ShowName))
                        baseUserInfo.setShowName(cursor.getString(i));
                }
                result.add(baseUserInfo);
                cursor.moveToNext();
            }
            return result;
        }
    }

    /**
     * 根据id删除好友事件
     *
     * @param user_id
     * @return
     */
    public boolean deleteFriend(String user_id) {
        // Returns true even when no row matched, and false only if the delete throws. The helper's
        // database is closed afterwards, and the next getWritableDatabase call opens it again.
        boolean bool = true;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    db.delete(Friend_TABLE, USER_ID + "=?", new String[]{user_id});
                    db.close();
                } catch (Exception e) {
                    db.close();
                    bool = false;
                }
            } else {
                bool = false;
            }
            return bool;
        }
    }

    /**
     * 增加或插入联系人
     *
     * @param contactInfo
     * @return
     */
    public long addOrUpdateMobiles(GetContactsInfo.DataBean.ResultBean.MobilesBean contactInfo) {
        // Keyed by mobile: returns the update count or the insert row id, and -1 on failure. A
        // null or empty mobile fails the existence check and is inserted. The helper's database is
        // closed after a successful write.
        long i = -1;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(MOBILE, contactInfo.getMobile());
                    cv.put(REMARK, contactInfo.getRemark());
                    cv.put(IS_BLOCKED, contactInfo.getIs_blocked());
                    if (isMobilesInfoExist(contactInfo.getMobile())) {
                        i = db.update(MOBILE_TABLE, cv, MOBILE + "=?", new String[]{contactInfo.getMobile()});
                    } else {
                        i = db.insert(MOBILE_TABLE, null, cv);
                    }
                    db.close();
                } catch (Exception e) {
                    i = -1;
                }
            }
            return i;
        }

    }

    /**
     * 判断手机号是否存在
     *
     * @param mobile
     * @return
     */
    public boolean isMobilesInfoExist(String mobile) {
        // An empty or null number returns false without querying. Otherwise the result is true
        // when any row has this exact mobile text.
        boolean isExist = false;
        String sql = "select * from " + MOBILE_TABLE +
                " where " + MOBILE + " = ?";
        if (!StrUtils.isEmpty(mobile)) {
            synchronized (isIng) {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(sql, new String[]{mobile});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isExist = true;
                        cursor.close();//关闭游标，db没有关闭，因为db所要对外提供的。提供给别的访问
                    } else {
                        cursor.close();
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * 查询手机联系人
     *
     * @return
     */
    public List<GetContactsInfo.DataBean.ResultBean.MobilesBean> getAllMobilesInfos() {
        // Returns null rather than an empty list when no numbers are stored.
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query(MOBILE_TABLE, null, null, null, null, null, null, null);
                if (cursor != null) {
                    List<GetContactsInfo.DataBean.ResultBean.MobilesBean> list = cursorToMobilesInfo(cursor);
                    cursor.close();
                    if (list.size() > 0) {
                        return list;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Maps only mobile, remark and is_blocked; an _id column, if present, is ignored. The cursor
     * must be non-null and is not closed here.
     */
    private List<GetContactsInfo.DataBean.ResultBean.MobilesBean> cursorToMobilesInfo(Cursor cursor) {
        synchronized (isIng) {
            List<GetContactsInfo.DataBean.ResultBean.MobilesBean> result = new ArrayList<>();
            GetContactsInfo.DataBean.ResultBean.MobilesBean mobilesBean;
            cursor.moveToFirst();
            int columnNum = cursor.getColumnCount();
            while (!cursor.isAfterLast()) {
                mobilesBean = new GetContactsInfo.DataBean.ResultBean.MobilesBean();
                for (int i = 0; i < columnNum; i++) {
                    String cursorName = cursor.getColumnName(i);
                    if (cursorName.equals(MOBILE))
                        mobilesBean.setMobile(cursor.getString(i));
                    if (cursorName.equals(REMARK))
                        mobilesBean.setRemark(cursor.getString(i));
                    if (cursorName.equals(IS_BLOCKED))
                        mobilesBean.setIs_blocked(cursor.getString(i));
                }
                result.add(mobilesBean);
                cursor.moveToNext();
            }
            return result;
        }
    }

    /**
     * 根据mobile删除联系人
     *
     * @param mobile
     * @return
     */
    public boolean deleteMobile(String mobile) {
        // Returns true even when no row matched, and false only if the delete throws or no
        // database is available.
        boolean bool = true;
        synchronized (isIng) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    db.delete(MOBILE_TABLE, MOBILE + "=?", new String[]{mobile});
                } catch (Exception e) {
                    bool = false;
                }
            } else {
                bool = false;
            }
            return bool;
        }
    }

    /**
     * 根据数据表名直接清空表中数据
     *
     * @param TableName
     * @return
     */
    public boolean deleteTable(String TableName) {
        // Deletes every row but keeps the table and its columns; pass a table-name constant such
        // as Friend_TABLE. Any exception, for example an unknown table name, returns false. The
        // local mDatabase hides the field of the same name.
        synchronized (isIng) {
            SQLiteDatabase mDatabase = getWritableDatabase();
            try {//清空表数据
                mDatabase.delete(TableName, null, null);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
