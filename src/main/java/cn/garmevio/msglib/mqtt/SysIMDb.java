/*
 * Stores system notices in a per-account SQLite file, sys_im_info.db, under rootDir/account, where
 * rows are matched by room id. All methods share one cached connection, mDatabase, and the
 * directory it was opened for, mCurrentDir. openDataBase reuses that connection only while the
 * directory stays the same; otherwise it closes it and opens the new one. Walking the
 * subdirectories of rootDir therefore closes and reopens the connection for each one. Work is
 * serialized on mSyncObj, and rows are read back through cursorToSysInfos.
 */
package cn.garmevio.msglib.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList.FCSysIMInfo;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * 系统消息数据库
 */
public class SysIMDb {
  /**
   * Column names for the sender of a notice; they are also the keys that cursorToSysInfos matches
   * when filling an entity.
   */
  public static String USER_ID = "user_id";
  public static String FACE_ACCOUNT = "face_account";
  public static String NICK_NAME = "nickname";

  /**
   * Column names for the notice itself. ADD_TIME is the only INTEGER column and is compared
   * against the current time in seconds; IS_READ holds the strings "0" or "1".
   */
  public static String NOTICE_ID = "notice_id";
  public static String TITLE = "title";
  public static String ADD_TIME = "add_time";
  public static String UPDATE_TIME = "update_time";
  public static String IS_READ = "is_read";
  public static String TYPE = "type";
  public static String ROOM_ID = "room_id";

  /**
   * Every account directory holds one database file with this name, containing a single table.
   */
  public static String SYSTABLE = "sys_im_info";
  public static String DBNAME = "sys_im_info.db";

  /**
   * Values for the type column. Within this class only REQUEST_TO_VIDEO and CANCEL_REQUEST_VIDEO
   * change behaviour.
   */
  public static String REQUEST_TO_FRIEND = "request_to_friend";
  public static String ACCEPT_TO_FRIEND = "accept_to_friend";
  public static String REQUEST_TO_VIDEO = "request_to_video";
  public static String CANCEL_REQUEST_VIDEO = "cancel_request_video";
  public static String ACCEPT_TO_VIDEO = "accept_to_video";
  public static String REFUSE_TO_VIDEO = "refuse_to_video";
  public static String EXIT_ROOM = "exit_room";
  public static String CLOSE_VIDEO_SCREEN = "close_video_screen";
  public static String OPEN_VIDEO_SCREEN = "open_video_screen";
  public static String CLOSE_VIDEO_VOICE = "close_video_voice";
  public static String OPEN_VIDEO_VOICE = "open_video_voice";
  public static String GET_NEW_MEDAL = "get_new_medal";
  public static String REFRESH_VIDEO_LIST = "refresh_video_list";
  public static String INVITE_MY_FRIEND_VIDEO = "invite_my_friend_video";
  public static String FINISH_VIDEO_CHAT = "finish_video_chat";
  public static String SYS_WARNING_MSG = "sys_warning_msg";
  public static String FORCED_OFF_LINE = "forced_off_line";


  /**
   * Shared by every method and reassigned by openDataBase and deleteDbFile. A caller must not keep
   * it across a call that may switch directories, because that call closes it.
   */
  private static SQLiteDatabase mDatabase = null;
  private static SysIMDb mInstance = null;
  /**
   * The directory mDatabase belongs to. It is null when no connection is cached.
   */
  private static String mCurrentDir = null;
  /**
   * Java monitors are reentrant, so a public method that holds this lock can still call
   * openDataBase, which takes it again.
   */
  private static final Object mSyncObj = new Object();

  /**
   * Resolves the directory as rootDir/account, or just rootDir when account is empty, and creates
   * it if needed. Returns null when rootDir is empty, the directory can't be created, or opening
   * or migrating fails.
   */
  private static SQLiteDatabase openDataBase(String rootDir, String account) {
    SQLiteDatabase database = null;
    String dbPath = "";
    if (!StrUtils.isEmpty(rootDir)) {
      if (!StrUtils.isEmpty(account)) {
        dbPath = rootDir + File.separator + account;
      } else {
        dbPath = rootDir;
      }
    }

    if (!StrUtils.isEmpty(dbPath)) {
      File file = new File(dbPath);
      if (!file.exists()) {
        if (!file.mkdirs()) {
          return null;
        }
      }
      synchronized (mSyncObj) {
        // Fast path: the same directory is open already, so the cached connection is returned
        // unchanged.
        if (mCurrentDir != null && mCurrentDir.equals(dbPath) && mDatabase != null) {
          return mDatabase;
        }
        try {
          // Only one connection is kept at a time, so the one for the previous directory is closed
          // before opening the next.
          if (mDatabase != null) {
            if (mDatabase.isOpen()) {
              mDatabase.close();
            }
          }
          mDatabase = null;
          database = SQLiteDatabase.openOrCreateDatabase(dbPath + "/" + DBNAME, null);

          // Creates the table for a new file. For an existing file the ALTER steps below add any
          // missing columns.
          database.execSQL(
            "CREATE TABLE IF NOT EXISTS " + SYSTABLE + "(" +
              ROOM_ID + " varchar, " +
              NOTICE_ID + " varchar, " +
              TITLE + " varchar, " +
              ADD_TIME + " INTEGER, " +
              UPDATE_TIME + " varchar, " +
              IS_READ + " varchar ," +
              TYPE + " varchar, " +
              USER_ID + " varchar, " +
              FACE_ACCOUNT + " varchar," +
              NICK_NAME + " varchar " +
              ")"
          );

          // Reads the column names of the existing table and joins them as "a,b,". The substring
          // tests that follow still give correct answers because none of these column names
          // contains another.
          Cursor tempCursor = database.query(SYSTABLE, null, null, null, null, null, null);
          String[] temp  = tempCursor.getColumnNames();
          tempCursor.close();
          String columns = "";
          if(temp != null){
            for(int i = 0; i < temp.length; i++){
              columns += (temp[i] + ",");
            }
          }

          if(!columns.contains(SysIMDb.NOTICE_ID)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.NOTICE_ID + " varchar");
          }
          if(!columns.contains(SysIMDb.TITLE)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.TITLE + " varchar");
          }
          if(!columns.contains(SysIMDb.ADD_TIME)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.ADD_TIME + " INTEGER ");
          }
          if(!columns.contains(SysIMDb.UPDATE_TIME)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.UPDATE_TIME + " varchar");
          }
          if(!columns.contains(SysIMDb.IS_READ)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.IS_READ + " varchar");
          }
          if(!columns.contains(SysIMDb.TYPE)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.TYPE + " varchar");
          }
          if(!columns.contains(SysIMDb.ROOM_ID)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.ROOM_ID + " varchar");
          }
          if(!columns.contains(SysIMDb.USER_ID)){
            database.execSQL("ALTER TABLE "+ SYSTABLE +" ADD " + SysIMDb.USER_ID + " varchar");
          }
          if(!columns.contains(SysIMDb.FACE_ACCOUNT)){
            database.execSQL("ALTER TABLE "+ SYSTABLE + " ADD " + SysIMDb.FACE_ACCOUNT + " varchar");
          }
          if(!columns.contains(SysIMDb.NICK_NAME)){
            database.execSQL("ALTER TABLE "+ SYSTABLE + " ADD " + SysIMDb.NICK_NAME + " varchar");
          }

          // The connection is cached only after creation and migration have both succeeded.
          mDatabase = database;
          mCurrentDir = dbPath;
        } catch (Exception e) {
          e.printStackTrace();
          if (database != null && database.isOpen()) {
            database.close();
          }
          database = null;
        }
      }
    }
    return database;
  }

  /**
   * Returns the number of rows updated when the room id already exists, the new row id on insert,
   * or -1 when the database can't be opened or a step throws. A null info.type, for example,
   * throws inside the try block and yields -1.
   */
  public static long addOrUpdate(FCSysIMInfo info, String rootDir, String account) {
    long id = -1;

    String dbPath = rootDir + File.separator + account;
    if (StrUtils.isEmpty(dbPath)) {
      return -1;
    }
    File file = new File(dbPath);
    if (!file.exists()) {
      if (!file.mkdirs()) {
        return -1;
      }
    }

    synchronized (mSyncObj) {
      SQLiteDatabase db = openDataBase(rootDir, account);
      if (db != null) {
        try {
          ContentValues values = new ContentValues();

          values.put(SysIMDb.NOTICE_ID, info.notice_id);
          values.put(SysIMDb.TITLE, info.title);
          values.put(SysIMDb.ADD_TIME, info.add_time);
          values.put(SysIMDb.UPDATE_TIME, info.update_time);
          values.put(SysIMDb.IS_READ, info.is_read);
          values.put(SysIMDb.TYPE, info.type);
          values.put(SysIMDb.ROOM_ID, info.room_id);
          values.put(SysIMDb.USER_ID, info.user_id);
          values.put(SysIMDb.FACE_ACCOUNT, info.face_account);
          values.put(SysIMDb.NICK_NAME, info.nickname);

          // isInfoExist opens the same directory again, so it reuses the cached connection rather
          // than reopening it.
          if (isInfoExist(rootDir, account, info.room_id)) {//存在数据，更新
            // A cancel notice overwrites the stored request and is always stored as read, whatever
            // is_read the caller passed.
            if(info.type.equals(CANCEL_REQUEST_VIDEO)){
              values.put(SysIMDb.IS_READ, "1");
            }
            String whereClause = ROOM_ID + "=?";
            String[] args = new String[]{info.room_id};
            // Every row with this room id receives the same values, so at most one distinct record
            // per room survives an update.
            id = db.update(SYSTABLE, values, whereClause, args);
            Log.w("update", "update id is: " + id);
          } else {//不存在数据，插入
            id = db.insert(SYSTABLE, null, values);
            Log.w("update", "insert id is: " + id);
          }
        } catch (Exception e) {
          return -1;
        }
      }
    }
    return id;
  }

  /**
   * Overwrites every row whose room id matches. It returns true even when no row matched, because
   * the count from update is ignored.
   */
  public static boolean update(FCSysIMInfo info, String rootDir, String account) {
    String dbPath = rootDir + File.separator + account;
    if (!StrUtils.isEmpty(dbPath)) {
      File file = new File(dbPath);
      if (!file.exists()) {
        if (!file.mkdirs()) {
          return false;
        }
      }
      synchronized (mSyncObj) {
        SQLiteDatabase db = openDataBase(rootDir, account);
        if (db != null) {
          try {
            ContentValues values = new ContentValues();
            values.put(SysIMDb.NOTICE_ID, info.notice_id);
            values.put(SysIMDb.TITLE, info.title);
            values.put(SysIMDb.ADD_TIME, info.add_time);
            values.put(SysIMDb.UPDATE_TIME, info.update_time);
            values.put(SysIMDb.IS_READ, info.is_read);
            values.put(SysIMDb.TYPE, info.type);
            values.put(SysIMDb.ROOM_ID, info.room_id);
            values.put(SysIMDb.USER_ID, info.user_id);
            values.put(SysIMDb.FACE_ACCOUNT, info.face_account);
            values.put(SysIMDb.NICK_NAME, info.nickname);

            String whereClause = ROOM_ID + "=?";
            String[] args = new String[]{info.room_id};
            db.update(SYSTABLE, values, whereClause, args);
            return true;
          } catch (Exception e) {
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * File.delete removes only an empty directory, so the contents are deleted first. The cached
   * connection is closed before the files are removed.
   */
  public static boolean deleteDbFile(String rootDir) {
    if (!StrUtils.isEmpty(rootDir)) {
      File file = new File(rootDir);
      if (file.exists() && file.isDirectory()) {
        synchronized (mSyncObj) {
          if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
          }
          // Clearing both fields means the next openDataBase call opens and creates a new file
          // instead of reusing the closed connection.
          mDatabase = null;
          mCurrentDir = null;
          return deleteRecursively(file);
        }
      }
    }
    return false;
  }

  /**
   * Deletes depth first, because File.delete fails on a non-empty directory. Results for the
   * children are ignored, so the return value reflects only the top entry.
   */
  private static boolean deleteRecursively(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    return file.delete();
  }

  /**
   * Searches every account database under rootDir for the room id and returns the first match, in
   * the order listFiles returns the directories. Each subdirectory is opened with an empty
   * account, so that subdirectory is used as the database directory itself.
   */
  public static FCSysIMInfo getSysInfo(String rootDir, String roomId) {
    if (!StrUtils.isEmpty(rootDir) && !StrUtils.isEmpty(roomId)) {
      File file = new File(rootDir);
      if (file.exists()) {
        synchronized (mSyncObj) {
          File[] files = file.listFiles();
          List<FCSysIMInfo> all = new ArrayList<>();
          for (File subFile : files) {
            if (subFile.isDirectory()) {
              SQLiteDatabase db = openDataBase(subFile.getAbsolutePath(), "");
              if (db != null) {
                String sql = "select * from " + SYSTABLE + " where " + ROOM_ID + " = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{roomId});
                List<FCSysIMInfo> userList = cursorToSysInfos(cursor);
                cursor.close();
                if (userList.size() > 0) {
                  FCSysIMInfo info = userList.get(0);
                  all.add(info);
                }
              }
            }
          }
          if (all.size() > 0) {
            return all.get(0);
          }
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Unlike the write methods, this does not create the account directory; when the directory is
   * missing it returns null.
   */
  public static FCSysIMInfo getOneSysInfo(String rootDir, String account, String roomId) {
    String dbPath = rootDir + File.separator + account;
    if (!StrUtils.isEmpty(dbPath) && !StrUtils.isEmpty(roomId)) {
      File file = new File(dbPath);
      if (file.exists() && file.isDirectory()) {
        synchronized (mSyncObj) {
          SQLiteDatabase db = openDataBase(rootDir, account);
          if (db != null) {
            String where = ROOM_ID + " =? ";
            String[] selectionArgs = new String[]{roomId};
            Cursor cursor = db.query(SYSTABLE, null, where, selectionArgs, null, null, null);
            if (cursor != null) {
              List<FCSysIMInfo> entityList = cursorToSysInfos(cursor);
              cursor.close();
              if (entityList != null && entityList.size() > 0) {
                FCSysIMInfo entity = entityList.get(0);
                return entity;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Removes every row but keeps the table and the file. Only a null rootDir or account is
   * rejected; empty strings pass.
   */
  public static boolean clearSysTable(String rootDir, String account) {
    if (rootDir != null && account != null) {
      String dbPath = rootDir + File.separator + account;
      File file = new File(dbPath);
      if (file.exists() && file.isDirectory()) {
        synchronized (mSyncObj) {
          SQLiteDatabase db = openDataBase(rootDir, account);
          if (db != null) {
            try {
              db.delete(SYSTABLE, null, null);
              return true;
            } catch (Exception e) {
              return false;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns true when at least one row with the room id was deleted.
   */
  public static boolean deleteByRoomId(String rootDir, String account, String roomId) {
    String dbPath = rootDir + File.separator + account;
    if (!StrUtils.isEmpty(roomId) && !StrUtils.isEmpty(dbPath)) {
      File file = new File(dbPath);
      if (file.exists() && file.isDirectory()) {
        synchronized (mSyncObj) {
          SQLiteDatabase db = openDataBase(rootDir, account);
          if (db != null) {
            String whereClause = ROOM_ID + " = ?";
            String[] whereArgs = new String[]{roomId};
            int result = db.delete(SYSTABLE, whereClause, whereArgs);
            return result == 0 ? false : true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Runs the same lookup as getOneSysInfo but only reports whether a row was found. addOrUpdate
   * relies on it to choose between update and insert.
   */
  public static boolean isInfoExist(String rootDir, String account, String roomId) {
    String dbPath = rootDir + File.separator + account;
    if (!StrUtils.isEmpty(roomId) && !StrUtils.isEmpty(dbPath)) {
      File file = new File(dbPath);
      if (file.exists()) {
        synchronized (mSyncObj) {
          SQLiteDatabase db = openDataBase(rootDir, account);
          if (db != null) {
            String sql = "select * from " + SYSTABLE + " where " + ROOM_ID + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{roomId});
            List<FCSysIMInfo> sysList = cursorToSysInfos(cursor);
            cursor.close();
            if (sysList.size() > 0 && sysList.get(0) != null) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * For each account directory, returns either its unread notices younger than 60 seconds, or, if
   * there are none, the last remaining notice. Rows older than a day are deleted along the way.
   * Example, with the current time at 100000 s: an unread row added at 99950 is returned because
   * 50 is less than 60; a row added at 10000 is deleted because 90000 exceeds 86400; a read row
   * added at 99000 goes into the kept list.
   */
  public static List<FCSysIMInfo> getMultTableSysInfoList(String rootDir) {
    if (StrUtils.isEmpty(rootDir)) {
      return null;
    }
    File rootDirFile = new File(rootDir);
    if (!rootDirFile.exists()) {
      return null;
    }
    synchronized (mSyncObj) {
      List<FCSysIMInfo> allUsrsList = new ArrayList<>();
      File[] files = rootDirFile.listFiles();
      for (File f : files) {
        if (f.isDirectory()) {
          SQLiteDatabase db = openDataBase(f.getAbsolutePath(), "");
          if (db != null) {
            Cursor cursor = db.query(SYSTABLE, null, null, null, null, null, null, null);
            List<FCSysIMInfo> userList = cursorToSysInfos(cursor);
            cursor.close();

            if(userList.size() > 0){
              List<FCSysIMInfo> userUnReadNewList = new ArrayList<>();
              List<FCSysIMInfo> userReadList = new ArrayList<>();
              // Iterates over an array copy, because userList is modified inside the loop.
              FCSysIMInfo[] tempArr = userList.toArray(new FCSysIMInfo[userList.size()]);
              // Seconds, matching the unit in which add_time is compared.
              long currentTime = System.currentTimeMillis()/1000;

              for(int i = 0; i < tempArr.length; i++){
                // An unread row older than 60 seconds but younger than a day falls through to the
                // read list.
                if(tempArr[i].is_read.equals("0") && (currentTime - tempArr[i].add_time < 60)){
                  userUnReadNewList.add(tempArr[i]);
                }else if(currentTime  - tempArr[i].add_time > (24 * 60 * 60)){ //删除一天前的
                  // Deletes through rootDir/user_id. When that directory differs from f, the
                  // shared connection is switched; the cursor for f has already been closed, so
                  // this is harmless here.
                  deleteByRoomId(rootDir, tempArr[i].user_id, tempArr[i].room_id);
                  userList.remove(tempArr[i]);
                }else{
                  userReadList.add(tempArr[i]);
                }
              }

              if(userUnReadNewList.size() > 0){
                allUsrsList.addAll(userUnReadNewList);
              }else if(userUnReadNewList.size() == 0 && userReadList.size() > 0){
                int size = userReadList.size();
                FCSysIMInfo info = userReadList.get(size - 1);
                allUsrsList.add(info);

                if((size - 1) > 0){
                  for(int i = 0; i < size - 1; i++){
                    FCSysIMInfo tInfo = userReadList.get(i);
                    deleteByRoomId(rootDir, tInfo.user_id, tInfo.room_id);
                  }
                }
              }
            }
          }
        }
      }
      return allUsrsList;
    }
  }


  /**
   * 系统消息的结果集转成实体
   */
  private static ArrayList<FCSysIMInfo> cursorToSysInfos(Cursor cursor) {
    // Fills each entity by column name, so column order doesn't matter. Fields with no matching
    // column keep their defaults. The cursor is not closed here; every caller closes it.
    ArrayList<FCSysIMInfo> infos = new ArrayList<>();
    // For an empty result, moveToFirst leaves the cursor after the last row, so the loop is
    // skipped and an empty list is returned.
    cursor.moveToFirst();
    FCSysIMInfo info;
    int columnCount = cursor.getColumnCount();
    while (!cursor.isAfterLast()) {
      info = new FCSysIMInfo();
      for (int i = 0; i < columnCount; i++) {
        String name = cursor.getColumnName(i);
        if (name.equals(SysIMDb.NOTICE_ID)) {
          info.notice_id = cursor.getString(i);
        }
        if (name.equals(SysIMDb.TITLE)) {
          info.title = cursor.getString(i);
        }
        if (name.equals(SysIMDb.ADD_TIME)) {
          info.add_time = cursor.getLong(i);
        }
        if (name.equals(SysIMDb.UPDATE_TIME)) {
          info.update_time = cursor.getString(i);
        }
        if (name.equals(SysIMDb.IS_READ)) {
          info.is_read = cursor.getString(i);
        }
        if (name.equals(SysIMDb.TYPE)) {
          info.type = cursor.getString(i);
        }
        if (name.equals(SysIMDb.ROOM_ID)) {
          info.room_id = cursor.getString(i);
        }

        if (name.equals(SysIMDb.USER_ID)) {
          info.user_id = cursor.getString(i);
        }
        if (name.equals(SysIMDb.FACE_ACCOUNT)) {
          info.face_account = cursor.getString(i);
        }
        if (name.equals(SysIMDb.NICK_NAME)) {
          info.nickname = cursor.getString(i);
        }

      }

      infos.add(info);
      cursor.moveToNext();
    }
    return infos;
  }


  /**
   * When the room holds at least one REQUEST_TO_VIDEO row, imInfo is written over all rows of that
   * room through addOrUpdate. addOrUpdate forces is_read to "1" when imInfo is a cancel. It is
   * called once for each matching row, and every call writes the same values. Unlike the other
   * methods, this one calls openDataBase before taking mSyncObj.
   */
  public static void updateIMToCancelVideoRequest(FCSysIMInfo imInfo, String rootDir, String account) {
    String dbPath = rootDir + File.separator + account;
    if (!StrUtils.isEmpty(dbPath) && imInfo != null) {
      File file = new File(dbPath);
      if (!file.exists()) {
        if (!file.mkdirs()) {
          return;
        }
      }
      SQLiteDatabase db = openDataBase(rootDir, account);
      if (db != null) {

        String where = ROOM_ID + " =? and " + TYPE + " =?";
        String[] selectionArgs = new String[]{imInfo.room_id, SysIMDb.REQUEST_TO_VIDEO};
        // Newest first by add_time. The rows are only counted, not read individually.
        Cursor cursor = db.query(SYSTABLE, null, where, selectionArgs, null, null, ADD_TIME + " desc");
        if (cursor != null) {
          List<FCSysIMInfo> infoList = cursorToSysInfos(cursor);
          cursor.close();
          if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
              addOrUpdate(imInfo, rootDir, account);
            }
          }
        }
      }
    }
  }


  /**
   * Takes the newest unread notice from each account database under rootDir, then returns the
   * newest of those. Returns null when rootDir is empty or missing, or when no account has an
   * unread row.
   */
  public static FCSysIMInfo getLastestSysInfoFromMult(String rootDir) {
    if (!StrUtils.isEmpty(rootDir)) {
      File rootDirFile = new File(rootDir);
      if (rootDirFile.exists()) {
        synchronized (mSyncObj) {
          File[] files = rootDirFile.listFiles();
          List<FCSysIMInfo> allLastestSysInfo = new ArrayList<>();
          for (File f : files) {
            if (f.isDirectory()) {
              SQLiteDatabase db = openDataBase(f.getAbsolutePath(), "");
              if (db != null) {
                // is_read is stored as text, so the comparison uses the string '0'. LIMIT 1 keeps
                // only the newest row per account.
                String sql = "select * from " + SYSTABLE + " where " + IS_READ + " = '0' ORDER BY " + ADD_TIME + " DESC  LIMIT 1";
                Cursor cursor = db.rawQuery(sql, null);
                List<FCSysIMInfo> lastestInfo = cursorToSysInfos(cursor);
                cursor.close();
                if (lastestInfo != null && lastestInfo.size() > 0) {
                  allLastestSysInfo.add(lastestInfo.get(0));
                }
              }
            }
          }
          if (allLastestSysInfo.size() > 0) {
            Collections.sort(allLastestSysInfo, new Comparator<FCSysIMInfo>() {
              @Override
              public int compare(FCSysIMInfo lhs, FCSysIMInfo rhs) {
                // Sorts in descending order: a smaller add_time gives 1, placing lhs after rhs.
                // With 500 and 700, the row at 700 comes first and is returned.
                return lhs.add_time < rhs.add_time ? 1 : (lhs.add_time > rhs.add_time ? -1 : 0);
              }
            });
            return allLastestSysInfo.get(0);
          }
        }
      }
    }
    return null;
  }
}
