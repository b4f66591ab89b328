/*
 * Stores friend notices in one SQLite table whose columns are all text. addOrUpdateFriendsNotice
 * keeps one row for each pair of user id and notice type, provided rows are added only through it.
 * To decide between insert and update it calls isNoticeExist and getNoticeMark, and both of these
 * read the whole table through getAllNoticeInfos and cursorToNoticeInfo. On update, the new notice
 * id is merged into the row's comma-separated id list. getInstance hands out a single shared
 * instance, and a schema upgrade drops the table along with every stored notice.
 */
package cn.garmevio.contacts.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.garmevio.contacts.entity.UnreadNoticeInfor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendNoticeDbUtils extends SQLiteOpenHelper {
    public static final String FRIEND_NOTICE_DB_NAME = "FriendNotice.db";
    /**
     * Schema version for callers to pass as version; SQLiteOpenHelper calls onUpgrade when the
     * passed value is higher than the version stored on disk.
     */
    public static final int FRIEND_DATA_EVERSION = 2;
    /**
     * Shared instance, created lazily by getInstance and null until the first call.
     */
    public static FriendNoticeDbUtils mFriendNotceDb = null;

    /**
     * 用户id
     */
    public static String USER_ID = "user_id";
    /**
     * 用户账号
     */
    public static String FACE_ACCOUNT = "face_account";
    /**
     * 用户昵称
     */
    public static String NICK_NAME = "nickname";
    /**
     * 计数id
     */
    public static String NOTICE_ID = "notice_id";
    /**
     * 标题
     */
    public static String TITLE = "title";
    /**
     * 时间
     */
    public static String ADD_TIME = "add_time";
    /**
     * 时间
     */
    public static String UPDATE_TIME = "update_time";
    /**
     * 是否已读
     */
    public static String IS_READ = "is_read";
    /**
     * 计数类型
     */
    public static String TYPE = "type";
    /**
     * 消息
     */
    public static String MSG = "msg";
    /**
     * 徽章
     */
    private static String MEDAL = "medal";
    /**
     * 多个notice_id
     */
    public static String MARK_NOTICE_IDS = "markNotice_ids";


    /**
     * Table name; every query, update and delete in this class targets it, except deleteTable,
     * which takes any name.
     */
    public static final String FRIEND_NOTICE_TABLE = "AddFriend_AcceptAdd";

    public FriendNoticeDbUtils(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 单例模式
     *
     * @param context
     * @param name
     * @param factory
     * @param version
     * @return
     */
    public static synchronized FriendNoticeDbUtils getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (mFriendNotceDb == null) {
            // Only the first call's context, name and version take effect. Later calls return this
            // instance whatever they pass, and the factory argument is always replaced by null.
            mFriendNotceDb = new FriendNoticeDbUtils(context, name, null, version);
        }
        return mFriendNotceDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is varchar, so ids, times and flags come back as strings. There is no key
        // or unique constraint, so one row per user and type rests on addOrUpdateFriendsNotice.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FRIEND_NOTICE_TABLE + "(" + USER_ID +
                " varchar, " + FACE_ACCOUNT + " varchar, " + NICK_NAME + " varchar, " + NOTICE_ID + " varchar, " + TITLE + " varchar, " + ADD_TIME + " varchar ," + UPDATE_TIME + " varchar ," + IS_READ + " varchar ," + TYPE + " varchar ," + MEDAL + " varchar ," + MARK_NOTICE_IDS + " varchar ," + MSG + " varchar )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored notices and recreates an empty table instead of migrating
        // the rows.
        db.execSQL("DROP TABLE IF EXISTS " + FRIEND_NOTICE_TABLE);
        onCreate(db);
    }

    /**
     * 添加或者更新数据
     *
     * @param info 数据
     */
    public long addOrUpdateFriendsNotice(UnreadNoticeInfor.DataBean.ResultBean info) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Stays -1 when no database is available.
            long row = -1;
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put(USER_ID, info.getUser_info().getUser_id());
                values.put(FACE_ACCOUNT, info.getUser_info().getFace_account());
                values.put(NICK_NAME, info.getUser_info().getNickname());
                values.put(MEDAL, info.getUser_info().getMedal());
                values.put(NOTICE_ID, info.getNotice_id());
                values.put(TITLE, info.getTitle());
                values.put(ADD_TIME, info.getAdd_time());
                values.put(UPDATE_TIME, info.getUpdate_time());
                values.put(IS_READ, info.getIs_read());
                values.put(TYPE, info.getType());
                values.put(MSG, info.getMsg());

                // A row already exists for this user and type: read its stored id list, append the
                // new id, parse each part as an integer and collect the parts in a HashSet so that
                // duplicates collapse.
                if (isNoticeExist(info.getUser_info().getUser_id(), info.getType())) {//如果数据存在执行更新操作
                    String noticeExist = getNoticeMark(info.getUser_info().getUser_id(), info.getType());
                    // Example: a stored "3, 5" plus the new id "5" gives "3, 5,5", which splits
                    // into "3", " 5" and "5" and then trims and dedupes to {3, 5}.
                    String[] strings = (noticeExist + "," + info.getNotice_id().trim()).split(",");
                    Set<Integer> setList = new HashSet<Integer>();
                    for (int j = 0; j < strings.length; j++) {
                        // A part that is not an integer, including the text "null" when the stored
                        // list is null, throws NumberFormatException; the outer catch then returns
                        // -1 and nothing is written.
                        setList.add(Integer.parseInt(strings[j].trim()));
                    }
                    // The set prints as "[3, 5]"; stripping the brackets stores "3, 5", with
                    // spaces that the next merge trims away. The order follows the HashSet, not
                    // the order of arrival.
                    String str = setList.toString().replace("[", "").replace("]", "");
                    values.put(MARK_NOTICE_IDS, str);

                    // update returns the number of rows changed, so row is a count here, while the
                    // insert branch returns the new row id.
                    row = db.update(FRIEND_NOTICE_TABLE, values,
                            USER_ID + "=? and " + TYPE + "=?", new String[]{info.getUser_info().getUser_id(), info.getType()});

                } else {//数据不存在执行插入
                    // A new row starts its id list with only this notice id, trimmed.
                    values.put(MARK_NOTICE_IDS, info.getNotice_id().trim());
                    row = db.insert(FRIEND_NOTICE_TABLE, null, values);
                }
            }
            return row;
        } catch (Exception e) {
            // Any exception, for example from a null user info or notice id, returns -1, the same
            // value insert returns on failure.
            return -1;
        }
    }


    //判断数据是否存在
    public boolean isNoticeExist(String user_id, String type) {
        boolean isExist = false;
        // A null or empty user id or type counts as not existing, which sends
        // addOrUpdateFriendsNotice down the insert path.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(type)) {
            return false;
        }
        // Loads every row and scans it in memory, so the cost grows with the table; a null list
        // means the table is empty.
        List<UnreadNoticeInfor.DataBean.ResultBean> noticesList = getAllNoticeInfos();
        if (noticesList != null) {
            for (int i = 0; i < noticesList.size(); i++) {
                if (user_id.equals(noticesList.get(i).getUser_info().getUser_id()) && type.equals(noticesList.get(i).getType())) {
                    return true;
                }
            }
        }
        return isExist;
    }

    //获取某个type下面的所有notice_id
    public String getNoticeMark(String user_id, String type) {
        String markNotice_ids = null;
        // Returns null for a null or empty user id or type, and also when no row matches.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(type)) {
            return markNotice_ids;
        }
        List<UnreadNoticeInfor.DataBean.ResultBean> noticesList = getAllNoticeInfos();
        if (noticesList != null) {
            for (int i = 0; i < noticesList.size(); i++) {
                if (user_id.equals(noticesList.get(i).getUser_info().getUser_id()) && type.equals(noticesList.get(i).getType())) {
                    // The first matching row's id list, which can itself be null.
                    return noticesList.get(i).getMarkNotice_ids();
                }
            }
        }
        return markNotice_ids;
    }


    //查询数据
    public List<UnreadNoticeInfor.DataBean.ResultBean> getAllNoticeInfos() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.query(FRIEND_NOTICE_TABLE, null, null, null, null, null, null, null);
            if (cursor != null) {
                List<UnreadNoticeInfor.DataBean.ResultBean> list = cursorToNoticeInfo(cursor);
                cursor.close();
                // An empty table yields null rather than an empty list; isNoticeExist and
                // getNoticeMark both check for this.
                if (list.size() > 0) {
                    return list;
                }
            }
        }
        return null;
    }


    /**
     * Builds a ResultBean with a nested UserInfoBean from each cursor row, matching columns by
     * name so their order does not matter. The four user columns go to the user bean and the rest
     * go to the notice. The caller closes the cursor.
     */
    private List<UnreadNoticeInfor.DataBean.ResultBean> cursorToNoticeInfo(Cursor cursor) {
        List<UnreadNoticeInfor.DataBean.ResultBean> noticesInfo = new ArrayList<>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop runs zero
        // times and an empty list is returned.
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();

        while (!cursor.isAfterLast()) {
            UnreadNoticeInfor.DataBean.ResultBean notice = new UnreadNoticeInfor.DataBean.ResultBean();
            UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean userInfoBean = new UnreadNoticeInfor.DataBean.ResultBean.UserInfoBean();
            for (int i = 0; i < columnCount; i++) {
                String name = cursor.getColumnName(i);
                if (name.equals(USER_ID)) {
                    userInfoBean.setUser_id(cursor.getString(i));
                }
                if (name.equals(FACE_ACCOUNT)) {
                    userInfoBean.setFace_account(cursor.getString(i));
                }
                if (name.equals(NICK_NAME)) {
                    userInfoBean.setNickname(cursor.getString(i));
                }
                if (name.equals(MEDAL)) {
                    userInfoBean.setMedal(cursor.getString(i));
                }
                if (name.equals(NOTICE_ID)) {
                    notice.setNotice_id(cursor.getString(i));
                }
                if (name.equals(TITLE)) {
                    notice.setTitle(cursor.getString(i));
                }
                if (name.equals(ADD_TIME)) {
                    notice.setAdd_time(cursor.getString(i));
                }
                if (name.equals(UPDATE_TIME)) {
                    notice.setUpdate_time(cursor.getString(i));
                }
                if (name.equals(IS_READ)) {
                    notice.setIs_read(cursor.getString(i));
                }
                if (name.equals(TYPE)) {
                    notice.setType(cursor.getString(i));
                }
                if (name.equals(MSG)) {
                    notice.setMsg(cursor.getString(i));
                }
                if (name.equals(MARK_NOTICE_IDS)) {
                    notice.setMarkNotice_ids(cursor.getString(i));
                }
            }

            notice.setUser_info(userInfoBean);
            noticesInfo.add(notice);
            cursor.moveToNext();
        }
        return noticesInfo;
    }


    //删除数据
    public boolean deleteNotice(String notice_id) {
        // Deletes rows whose notice_id column equals the argument. That column holds the id last
        // written to the row, so ids found only in markNotice_ids do not match. Returns true even
        // when no row matched.
        boolean flag = true;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            try {
                db.delete(FRIEND_NOTICE_TABLE, NOTICE_ID + "=?", new String[]{notice_id});
            } catch (Exception e) {
                // When the delete throws, the database is closed before false is returned.
                db.close();
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }


    //删除某个表
    public boolean deleteTable(String TableName) {
        boolean flag = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Removes all rows from the named table but keeps the table itself. true means only
            // that the call did not throw.
            db.delete(TableName, null, null);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
}
