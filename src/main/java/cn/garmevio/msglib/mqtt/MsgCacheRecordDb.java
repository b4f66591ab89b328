/*
 * Keeps a per-user SQLite cache of chat messages in one table of a database file inside the
 * directory set by setMsgsCacheDbPath. Each database method returns early when no directory is set
 * and creates the directory if it is missing. It then locks mOpraObj, gets the shared handle from
 * openDataBase and runs its statements. openDataBase reuses one static SQLiteDatabase until the
 * directory changes or the handle closes, and on each fresh open it creates the table and adds the
 * columns an older file lacks. Reads pass through cursorToMsgs, which drops rows without a sender
 * or a positive time.
 */
package cn.garmevio.msglib.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.msglib.mqtt.entity.MsgCacheEntity;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息表
 * 一条消息记录代表一条消息
 */
public class MsgCacheRecordDb {
	/**
	 * File name of the database; it is joined to the configured directory, so the full path is
	 * that directory plus "/msgs_cache.db".
	 */
	private static final String DBNAME = "msgs_cache.db";
	private static final String MSGSTABLE = "msgs_cache_tb";
	/**
	 * Directory, not file, that holds the database; it starts empty, so every database method
	 * returns early until setMsgsCacheDbPath is called with a non-empty value.
	 */
	private static String mLogUserDbPath = "";
	/**
	 * Compared with mLogUserDbPath on each open; a mismatch closes the current handle and opens
	 * the file in the newly configured directory instead.
	 */
	private static String sCurrentDir;           //记录当前db所在的目录
	/**
	 * Shared by all callers and only reassigned inside openDataBase, which every public database
	 * method calls while holding mOpraObj.
	 */
	private static SQLiteDatabase sDatabase;       //记录当前操作的db实例

	/**
	 * Same text as the peer_msg_id column name, so it can be passed as the column argument of get.
	 */
	public final static String FIELD_PEER_MSG_ID = "peer_msg_id";
	/**
	 * Every public database method synchronizes on this object around openDataBase and its
	 * statements, so the static handle is not swapped or closed while another call is still using
	 * it.
	 */
	public static final Object mOpraObj = new Object();         //操作锁对象

	/**
	 * 设置登录用户的消息表路径
	 *
	 * @param dbPath
	 */
	public static void setMsgsCacheDbPath(String dbPath) {
		// Only stores the value; the open handle is left as it is, and the next openDataBase call
		// notices the change by comparing with sCurrentDir and reopens.
		mLogUserDbPath = dbPath;
	}

	/**
	 * 打开db库，必要时建表并补齐缺失的字段
	 */
	private static SQLiteDatabase openDataBase() {
		// Stays null unless a handle is opened or reused, so any failure below makes the method
		// return null and callers skip their statement.
		SQLiteDatabase database = null;
		if (mLogUserDbPath != null) {
			File file = new File(mLogUserDbPath);
			// mkdirs also creates missing parent directories; if the directory neither exists nor
			// can be created, nothing is opened and null is returned.
			if (file.exists() || file.mkdirs()) {
				if (sCurrentDir == null || !sCurrentDir.equals(mLogUserDbPath) || sDatabase == null || !sDatabase.isOpen()) //首先要判断指定的目录和当前的db目录是否相同，否则应该先关闭再打开
				{
					try {
						// The old handle is closed before reopening, and sDatabase is cleared
						// first so that a failure further down leaves no stale handle to be reused
						// by the next call.
						if (sDatabase != null && sDatabase.isOpen()) {
							sDatabase.close();
						}
						sDatabase = null;

						// openOrCreateDatabase creates the file on first use; the null argument
						// selects the default cursor factory.
						database = SQLiteDatabase.openOrCreateDatabase(mLogUserDbPath + "/" + DBNAME,
								null);
						// CREATE TABLE IF NOT EXISTS does nothing on a file that already has the
						// table, which is why the column checks below are needed for files written
						// with an older column set.
						String sql = "CREATE TABLE IF NOT EXISTS " + MSGSTABLE +
								"(_id INTEGER PRIMARY KEY AUTOINCREMENT , msg_id varchar, peer_msg_id varchar , from_ varchar, peer varchar, sender varchar, time integer , to_ varchar, type integer, expire_at integer,extra varchar,read_time integer,msg_own_type varchar, " +
								"user_id varchar, send_status integer, read_status integer, sound_read_status integer, " +
								"overdue_at integer,uuid varchar ,sender_type varchar ," +
								"text_content varchar, img_url varchar, img_thumb varchar, img_path varchar, img_thumb_path varchar, sound_url varchar, sound_path varchar, sound_length integer, " +
								"video_url varchar, video_path varchar, rec_msg_id integer, sys_content varchar " +
								")";

						database.execSQL(sql);
						// A query with no selection still reports every column name even when the
						// table has no rows; only the names are used, so the cursor is closed at
						// once.
						Cursor fieldCursor = database.query(MSGSTABLE, null, null,
								null, null, null, null);
						String[] columns = fieldCursor.getColumnNames();
						fieldCursor.close();
						List<String> names = new ArrayList<String>();
						if (columns != null) {
							for (int i = 0; i < columns.length; i++) {
								names.add(columns[i]);
							}
						}
						// Each check appends one column with ALTER TABLE ADD when the existing
						// table lacks it; a freshly created table already has all of them, so
						// these only run on older files, and existing rows get NULL in the added
						// column.
						if (!names.contains("_id")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "_id" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("msg_id")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "msg_id" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("peer_msg_id")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "peer_msg_id" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("from_")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "from_" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("peer")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "peer" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("sender")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sender" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("time")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "time" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("to_")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "to_" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("type")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "type" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("expire_at")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "expire_at" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("extra")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "extra" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("read_time")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "read_time" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("overdue_at")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "overdue_at" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("uuid")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "uuid" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("sender_type")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sender_type" + " varchar";
							database.execSQL(addColumn);
						}
						//分割线
						if (!names.contains("msg_own_type")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "msg_own_type" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("user_id")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "user_id" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("send_status")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "send_status" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("read_status")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "read_status" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("sound_read_status")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sound_read_status" + " integer";
							database.execSQL(addColumn);
						}
						//分割线
						if (!names.contains("text_content")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "text_content" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("img_url")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "img_url" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("img_thumb")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "img_thumb" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("img_path")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "img_path" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("img_thumb_path")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "img_thumb_path" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("sound_url")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sound_url" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("sound_path")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sound_path" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("sound_length")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sound_length" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("video_url")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "video_url" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("video_path")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "video_path" + " varchar";
							database.execSQL(addColumn);
						}
						if (!names.contains("rec_msg_id")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "rec_msg_id" + " integer";
							database.execSQL(addColumn);
						}
						if (!names.contains("sys_content")) {
							String addColumn = "ALTER TABLE " + MSGSTABLE + " ADD " + "sys_content" + " varchar";
							database.execSQL(addColumn);
						}

						// The handle is cached only after table creation and every column check
						// succeed; on an exception the partly opened handle is closed and null is
						// returned, and because sDatabase is already null the next call retries
						// from scratch.
						sDatabase = database;
						sCurrentDir = mLogUserDbPath;
					} catch (Exception e) {
						e.printStackTrace();
						if (database != null && database.isOpen()) {
							database.close();
						}
						database = null;
					}
				} else {
					// Same directory and still open, so the cached handle is returned without
					// running the schema checks again.
					database = sDatabase;
				}
			}
		}
		return database;
	}

	/**
	 * 游标转换消息list
	 *
	 * @param cursor
	 */
	private static ArrayList<MsgCacheEntity> cursorToMsgs(Cursor cursor) {
		// Always returns a list, empty when the cursor has no rows; the caller keeps ownership of
		// the cursor and is responsible for closing it.
		ArrayList<MsgCacheEntity> msgs = new ArrayList<MsgCacheEntity>();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		int length = cursor.getColumnCount();
		while (!cursor.isAfterLast()) {
			MsgCacheEntity msg = new MsgCacheEntity();
			// Columns are matched by name rather than by position, so the mapping holds even where
			// ALTER TABLE appended columns in a different order; columns with no matching name are
			// ignored.
			for (int i = 0; i < length; i++) {
				String name = cursor.getColumnName(i);
				if (name.equals("_id")) {
					msg.id = cursor.getInt(i);
				}
				if (name.equals("msg_id")) {
					msg.msg_id = cursor.getString(i);
				}
				if (name.equals("peer_msg_id")) {
					msg.peer_msg_id = cursor.getString(i);
				}
				if (name.equals("from_")) {
					msg.from = cursor.getString(i);
				}
				if (name.equals("peer")) {
					msg.peer = cursor.getString(i);
				}
				if (name.equals("sender")) {
					msg.sender = cursor.getString(i);
				}
				if (name.equals("time")) {
					msg.time = cursor.getLong(i);
				}
				if (name.equals("to_")) {
					msg.to = cursor.getString(i);
				}
				if (name.equals("type")) {
					msg.type = cursor.getString(i);
				}
				if (name.equals("expire_at")) {
					msg.expire_at = cursor.getLong(i);
				}
				if (name.equals("extra")) {
					msg.extra = cursor.getString(i);
				}
				if (name.equals("read_time")) {
					msg.readTime = cursor.getLong(i);
				}
				if (name.equals("overdue_at")) {
					msg.overdue_at = cursor.getLong(i);
				}
				if (name.equals("uuid")) {
					msg.UUID = cursor.getString(i);
				}
				if (name.equals("sender_type")) {
					msg.sender_type = cursor.getString(i);
				}
				//分割线
				if (name.equals("text_content")) {
					msg.txt_content = cursor.getString(i);
				}
				if (name.equals("img_url")) {
					msg.img_url = cursor.getString(i);
				}
				if (name.equals("img_thumb")) {
					msg.img_thumb = cursor.getString(i);
				}
				if (name.equals("img_thumb_path")) {
					msg.img_thumb_path = cursor.getString(i);
				}
				if (name.equals("img_path")) {
					msg.img_path = cursor.getString(i);
				}
				if (name.equals("sound_url")) {
					msg.sound_url = cursor.getString(i);
				}
				if (name.equals("sound_path")) {
					msg.sound_path = cursor.getString(i);
				}
				if (name.equals("sound_length")) {
					msg.soundLength = cursor.getInt(i);
				}
				if (name.equals("video_url")) {
					msg.video_url = cursor.getString(i);
				}
				if (name.equals("video_path")) {
					msg.video_path = cursor.getString(i);
				}
				if (name.equals("rec_msg_id")) {
					msg.rec_msg_id = cursor.getLong(i);
				}
				if (name.equals("sys_content")) {
					msg.sys_content = cursor.getString(i);
				}
				//分割线
				if (name.equals("msg_own_type")) {
					// msg_own_type is written from owntype in add and forced to 1 by
					// updateMsgSending; it is read back here as an int.
					msg.owntype = cursor.getInt(i);
				}
				if (name.equals("user_id")) {
					msg.userId = cursor.getString(i);
				}
				if (name.equals("send_status")) {
					msg.msgStatus = cursor.getInt(i);
				}
				if (name.equals("read_status")) {
					msg.readStatus = cursor.getInt(i);
				}
				if (name.equals("sound_read_status")) {
					msg.soundStatus = cursor.getInt(i);
				}
			}
			// Rows with an empty sender or a time of zero or less are dropped, so a query limited
			// to N rows can return fewer; with a limit of 20 and 3 such rows, 17 entries come
			// back.
			if (!StrUtils.isEmpty(msg.sender) && msg.time > 0) {
				msgs.add(msg);
			}
			cursor.moveToNext();
		}
		return msgs;
	}


	/**
	 * 插入一条消息记录
	 *
	 * @param msg
	 */
	public static boolean add(MsgCacheEntity msg) {
		// Returns false without touching the database when no directory is set, msg is null, or
		// the directory cannot be created.
		boolean isSuccess = false;
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return isSuccess;
		}
		if (msg == null) {
			return isSuccess;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return isSuccess;
		}
		synchronized (mOpraObj) {
			try {
				SQLiteDatabase database = openDataBase();
				if (database != null) {
					try {
						// The common columns are written for every type; _id is left out so SQLite
						// assigns it, and the update methods later find the row by that value
						// through msg.id.
						ContentValues values = new ContentValues();
						values.put("msg_id", msg.msg_id);
						values.put("peer_msg_id", msg.peer_msg_id);
						values.put("from_", msg.from);
						values.put("peer", msg.peer);
						values.put("sender", msg.sender);
						values.put("time", msg.time);
						values.put("to_", msg.to);
						values.put("type", msg.type);
						values.put("msg_own_type", msg.owntype);
						values.put("user_id", msg.userId);
						values.put("send_status", msg.msgStatus);
						values.put("read_status", msg.readStatus);
						values.put("sound_read_status", msg.soundStatus);

						values.put("expire_at", msg.expire_at);
						values.put("extra", msg.extra);
						values.put("read_time", msg.readTime);
						values.put("overdue_at", msg.overdue_at);
						values.put("uuid", msg.UUID);
						values.put("sender_type", msg.sender_type);
						// Only the content columns for the message's own type are filled and the
						// rest stay NULL; a "draft" stores its text in text_content just like
						// "text", and a type matching none of these names gets no content column
						// at all.
						if (msg.type.equals("text")) {
							values.put("text_content", msg.txt_content);
						}

						if (msg.type.equals("draft")) {
							values.put("text_content", msg.txt_content);
						}

						if (msg.type.equals("image")) {
							values.put("img_thumb", msg.img_thumb);
							values.put("img_url", msg.img_url);
							values.put("img_thumb_path", msg.img_thumb_path);
							values.put("img_path", msg.img_path);
						}

						if (msg.type.equals("sound")) {
							values.put("sound_url", msg.sound_url);
							values.put("sound_path", msg.sound_path);
							values.put("sound_length", msg.soundLength);
						}

						if (msg.type.equals("video")) {
							values.put("video_url", msg.video_url);
							values.put("video_path", msg.video_path);
						}

						if (msg.type.equals("receipt")) {
							values.put("rec_msg_id", msg.rec_msg_id);
						}
						long result = database.insert(MSGSTABLE, null, values); // result==-1---失败    其他---成功
						if (result != -1) {
							isSuccess = true;
						}
					} catch (Exception e) {
						// Exceptions are printed and swallowed here, so the caller only sees
						// false.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Inserts every entry of the list and reports nothing back; it returns silently when no
	 * directory is set, the list is null or empty, or the directory cannot be created.
	 */
	public static void add(List<MsgCacheEntity> msgList) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		if (msgList == null || msgList.size() == 0) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// All inserts share one transaction: if an exception escapes the loop,
				// setTransactionSuccessful is skipped and endTransaction rolls back the whole
				// batch, while an insert that only returns -1 does not throw, so just that row is
				// missing and the rest are committed.
				database.beginTransaction();
				try {
					for (MsgCacheEntity obj : msgList) {
						ContentValues values = new ContentValues();
						values.put("msg_id", obj.msg_id);
						values.put("peer_msg_id", obj.peer_msg_id);
						values.put("from_", obj.from);
						values.put("peer", obj.peer);
						values.put("sender", obj.sender);
						values.put("time", obj.time);
						values.put("to_", obj.to);
						values.put("type", obj.type);
						values.put("msg_own_type", obj.owntype);
						values.put("user_id", obj.userId);
						values.put("send_status", obj.msgStatus);
						values.put("read_status", obj.readStatus);
						values.put("sound_read_status", obj.soundStatus);

						values.put("expire_at", obj.expire_at);
						values.put("extra", obj.extra);
						values.put("read_time", obj.readTime);
						values.put("overdue_at", obj.overdue_at);
						values.put("uuid", obj.UUID);
						values.put("sender_type", obj.sender_type);
						// Same type-dependent choice of content columns as the single-entry add.
						if (obj.type.equals("text")) {
							values.put("text_content", obj.txt_content);
						}

						if (obj.type.equals("draft")) {
							values.put("text_content", obj.txt_content);
						}

						if (obj.type.equals("image")) {
							values.put("img_thumb", obj.img_thumb);
							values.put("img_url", obj.img_url);
							values.put("img_thumb_path", obj.img_thumb_path);
							values.put("img_path", obj.img_path);
						}

						if (obj.type.equals("sound")) {
							values.put("sound_url", obj.sound_url);
							values.put("sound_path", obj.sound_path);
							values.put("sound_length", obj.soundLength);
						}

						if (obj.type.equals("video")) {
							values.put("video_url", obj.video_url);
							values.put("video_path", obj.video_path);
						}

						if (obj.type.equals("receipt")) {
							values.put("rec_msg_id", obj.rec_msg_id);
						}

						database.insert(MSGSTABLE, null, values);
					}
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// endTransaction runs even after an exception, so the transaction is always
					// closed before the lock is released.
					database.endTransaction();
				}
			}
		}
	}

	/**
	 * 获取未发送的消息
	 */
	public static List<MsgCacheEntity> getUnSendMsg(int pageSize) {
		// Returns null, not an empty list, when no directory is set, pageSize is 0, the directory
		// cannot be created, or the database fails to open.
		List<MsgCacheEntity> list = null;
		if (StrUtils.isEmpty(mLogUserDbPath) || pageSize == 0) {
			return list;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return list;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// Selects rows with status 7 and msg_own_type 1, the status updateMsgWhenExist
				// gives to rows it moves out of status 8, newest time first and at most pageSize
				// rows; a negative pageSize becomes a negative LIMIT, which SQLite treats as no
				// limit.
				String selection = "send_status = ? and  msg_own_type = ? ";
				Cursor cursor = database.query(MSGSTABLE, null,
						selection, new String[]{"7", "1"},
						null, null, "time desc ", "" + pageSize);
				list = cursorToMsgs(cursor);
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 删除用户发送成功的消息
	 */
	public static void deleteSendSuccessMsg() {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// Removes every row that updateMsgSendSuccess has set to status 1 with
				// msg_own_type 1; the number of deleted rows is not returned.
				String whereCause = "send_status = ? and  msg_own_type = ? ";
				database.delete(MSGSTABLE,
						whereCause, new String[]{"1", "1"});
			}
		}

	}

	/**
	 * 消息正在发送
	 *
	 * @param msg
	 */
	public static void updateMsgSending(MsgCacheEntity msg) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// Sets status 2 and also forces msg_own_type to 1, which makes the row match the
				// status-2 delete in updateMsgWhenExist; msg must not be null, since msg.id is
				// read to build the _id key.
				ContentValues values = new ContentValues();
				values.put("send_status", 2);
				values.put("msg_own_type", 1);
				database.update(MSGSTABLE, values,
						"_id = ?", new String[]{msg.id + ""});
			}
		}
	}

	/**
	 * 消息发送失败
	 *
	 * @param msg
	 */
	public static void updateMsgSendFail(MsgCacheEntity msg) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// Only send_status changes, to 0; none of the fixed-status queries in this class
				// select 0, so such a row is neither returned by getUnSendMsg nor removed by
				// deleteSendSuccessMsg.
				ContentValues values = new ContentValues();
				values.put("send_status", 0);
				database.update(MSGSTABLE, values,
						"_id = ?", new String[]{msg.id + ""});
			}
		}
	}

	/**
	 * 消息发送成功
	 *
	 * @param msg
	 */
	public static void updateMsgSendSuccess(MsgCacheEntity msg) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				ContentValues values = new ContentValues();
				// Status 1 is what deleteSendSuccessMsg removes; read_status is set to 3 in the
				// same update.
				values.put("send_status", 1);
				values.put("read_status", 3);
				database.update(MSGSTABLE, values,
						"_id = ?", new String[]{msg.id + ""});
			}
		}
	}

	/**
	 * 消息在队列中
	 *
	 * @param msg
	 */
	public static void updateMsgInQueue(MsgCacheEntity msg) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				ContentValues values = new ContentValues();
				// Rows in status 8 are turned back into status 7 by updateMsgWhenExist, after
				// which getUnSendMsg returns them again.
				values.put("send_status", 8);
				database.update(MSGSTABLE, values,
						"_id = ?", new String[]{msg.id + ""});
			}
		}
	}

	/**
	 * 根据记录id删除消息
	 *
	 * @param msg_id
	 */
	public static void delete(String msg_id) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// The argument is compared with the _id row key, not with the msg_id column; a
				// value that matches no row deletes nothing.
				database.delete(MSGSTABLE, "_id = ? ", new String[]{msg_id});
			}
		}
	}

	/**
	 * 判断消息是否存在
	 *
	 * @param msg_id
	 */
	public static boolean exist(String msg_id) {
		boolean isExist = false;
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return isExist;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return isExist;
		}

		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				String selection = "_id = ? ";
				String[] selects = new String[]{msg_id};
				// Uses the same _id match as delete; any row count above zero counts as present,
				// and a database that cannot be opened gives false.
				Cursor cursor = database.query(MSGSTABLE, null,
						selection, selects, null, null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						isExist = true;
					}
					cursor.close();
				}



			}
		}
		return isExist;
	}

	/**
	 * 根据peer_msg_id删除消息记录
	 *
	 * @param peer_msg_id
	 */
	public static void deleteByUser(String peer_msg_id) {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// Removes every row whose peer_msg_id equals the argument, so one call may delete
				// many messages.
				database.delete(MSGSTABLE, "peer_msg_id = ? ", new String[]{peer_msg_id});
			}
		}
	}

	/**
	 * 获取相应的数据集合
	 * @param column
	 * @param value
	 * @param limit
	 */
	public static List<MsgCacheEntity> get(String column, String value, String limit) {
		// Returns null, never an empty list, when nothing is found, including when every matching
		// row is dropped by the sender and time filter in cursorToMsgs.
		List<MsgCacheEntity> list = null;
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return list;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return list;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// The column name is concatenated into the SQL text while the value is bound as a
				// parameter, so column must be an existing column such as FIELD_PEER_MSG_ID; an
				// unknown name makes the query throw, and nothing here catches it.
				String selection = column + " = ? ";
				String[] selects = new String[]{value};
				Cursor cursor = database.query(MSGSTABLE, null, selection,
						selects, null, null, null, limit);
				if (cursor != null) {
					list = cursorToMsgs(cursor);
					cursor.close();
					if (list == null || list.size() <= 0) {
						list = null;
					}
				}

			}
		}
		return list;
	}

	/**
	 * 删除发送中的消息，并将队列中的消息重置为待发送
	 */
	public static void updateMsgWhenExist() {
		if (StrUtils.isEmpty(mLogUserDbPath)) {
			return;
		}
		File file = new File(mLogUserDbPath);
		if (!file.exists() && !file.mkdirs()) {
			return;
		}
		synchronized (mOpraObj) {
			SQLiteDatabase database = openDataBase();
			if (database != null) {
				// One selection serves both statements; only the bound status changes, from 2 for
				// the delete to 8 for the update, with msg_own_type 1 in both.
				String selection = "send_status = ? and msg_own_type = ? ";
				String[] selects = new String[]{"2", "1"};
				ContentValues values = new ContentValues();
				values.put("send_status", 0);
				// Rows left in status 2 are deleted outright rather than updated.
				database.delete(MSGSTABLE, selection, selects);


				selects = new String[]{"8", "1"};
				values.clear();
				values.put("send_status", 7);
				// Only send_status 7 is written, moving queued rows out of status 8 into the
				// status that getUnSendMsg selects.
				database.update(MSGSTABLE, values, selection, selects);
			}
		}
	}
}
