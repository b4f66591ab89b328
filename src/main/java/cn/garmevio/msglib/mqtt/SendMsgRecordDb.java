/*
 * Stores send records for files and receipts for received messages in one SQLite file,
 * msg_record.db, inside a directory the caller sets through setSendMsgDbPath. Until that path is
 * set to a non-empty value, every data method returns false, null or 0, or does nothing. Each data
 * method checks that the directory exists or can be created, then takes the shared lock mOpraObj
 * and gets the connection from openDataBase. openDataBase caches one static SQLiteDatabase,
 * reopens it when the path changes, and makes sure both tables and all their columns exist. Rows
 * from the record table become SendFileRecord objects through cursorToEntityList, while receipts
 * are inserted, looked up and deleted by age.
 */
package cn.garmevio.msglib.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.garmevio.msglib.mqtt.entity.ReceiptMsgRecord;
import cn.garmevio.msglib.mqtt.entity.SendFileRecord;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All state and methods are static, so the whole process shares one database path and one open
 * connection.
 */
public class SendMsgRecordDb
{
	
	public final static String MSG_RECORD_TABLE = "msg_record_tb";


	public final static String FIELD_ID = "id";
	public final static String FIELD_MARK_ID = "mark_id"; // 业务ID
	public final static String FIELD_SEND_TO = "send_to"; // 接收者的id
	public final static String FIELD_SEND_PEER_NUMS = "send_peer_nums"; // 发送的次数
	/**
	 * The column is varchar, so the 0/1 result is compared as text: getUnSendCount matches "0" and
	 * deleteSendSuccessMsg matches "1".
	 */
	public final static String FIELD_IS_SEND_SUCCESS = "is_send_success"; // 发送的结果值(0 没有发送 1 发送成功
	public final static String FIELD_LOCAL_FILE_PATH = "local_file_path"; // 本地文件的地址
	public final static String FIELD_REMOTE_FILE_URL = "remote_file_url"; // 远程文件的地址
	
	public final static String MSG_RECEIPT_TABLE = "msg_receipt_tb";


	public final static String FIELD_RECEIPT_ID = "id";
	public final static String FIELD_MSG_ID = "msg_id";
	public final static String FIELD_MSG_FROM_WHO = "msg_from_who";
	public final static String FIELD_MSG_FROM_WHO_STR = "msg_from_who_str";
	public final static String FIELD_MSG_RECEIPT_TIME = "msg_receipt_time";
	/**
	 * deleteMsg2MonthAgo compares this column against a count of seconds, so it must hold seconds,
	 * not milliseconds.
	 */
	public final static String FIELD_MSG_RECEIPT_TIME_ADD = "msg_receipt_time_add";
	

	/**
	 * Starts as an empty string, so the data methods return early until a path is set.
	 */
	private static String mLogUserDbPath = "";

	public static void setSendMsgDbPath(final String sendMsgDbPath)
	{
		// Changing the path does not close the open database right away; the next openDataBase
		// call sees that sCurrentDir differs and reopens the database in the new directory.
		mLogUserDbPath = sendMsgDbPath;
	}

	public final static String DBNAME = "msg_record.db";

	/**
	 * Cached connection that all data methods reuse; it is replaced only inside openDataBase.
	 */
	private static SQLiteDatabase sDatabase;
	/**
	 * Directory the cached connection was opened for. It is set only after every schema step
	 * succeeds, so a failed open never counts as a cache hit.
	 */
	private static String sCurrentDir;
	/**
	 * Every data method holds this lock across openDataBase and its statement, so the cached
	 * connection is not swapped or closed while another call is using it.
	 */
	public static final Object mOpraObj = new Object();

	/**
	 * Returns the cached connection when it is still open for the current directory. Otherwise it
	 * opens or creates the file, ensures the tables and columns exist, and returns null if any
	 * step throws. In the code shown it is only called while mOpraObj is held.
	 */
	private static SQLiteDatabase openDataBase()
	{
		File dir;
		// An empty path is not rejected here; callers rule it out with StrUtils.isEmpty before
		// calling.
		if(mLogUserDbPath == null) return null;

		dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			if(sCurrentDir != null && sCurrentDir.equals(mLogUserDbPath) && sDatabase != null && sDatabase.isOpen()) return sDatabase;
			else
			{
				try
				{
					// The old connection is closed before the new one is opened, so only one
					// handle is held at a time, even after a path change.
					if(sDatabase != null && sDatabase.isOpen()) sDatabase.close();
					sDatabase = null;
					sDatabase = SQLiteDatabase.openOrCreateDatabase(mLogUserDbPath + "/" + DBNAME, null);
					
					sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + MSG_RECORD_TABLE + " ( " + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + 
							FIELD_MARK_ID + " varchar , " +	FIELD_SEND_TO + " varchar , " + FIELD_SEND_PEER_NUMS	+ " integer , " + 
							FIELD_IS_SEND_SUCCESS + " varchar , " + FIELD_LOCAL_FILE_PATH + " varchar , " + FIELD_REMOTE_FILE_URL	+ " varchar " +	" )" );
					
					sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + MSG_RECEIPT_TABLE + " ( " + FIELD_RECEIPT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT " +
							", " + FIELD_MSG_ID + " varchar , " + FIELD_MSG_FROM_WHO + " long , " +
								FIELD_MSG_FROM_WHO_STR + " varchar , " + FIELD_MSG_RECEIPT_TIME + " varchar , " + 
								FIELD_MSG_RECEIPT_TIME_ADD	+ " integer "+	" )" );
						
					// A query with no rows still reports the column names. These are compared with
					// the expected fields because CREATE TABLE IF NOT EXISTS leaves an existing
					// table with fewer columns unchanged.
					Cursor tempCursor = sDatabase.query(MSG_RECORD_TABLE, null, null, null, null, null, null);
					String[] columes = tempCursor.getColumnNames();
					tempCursor.close();
					List<String> columesStr = new ArrayList<String>();
					if (columes != null) {
						for (int i = 0; i < columes.length; i++) {
							columesStr.add(columes[i]);
						}
					}
					// SQLite cannot add a primary key with ALTER TABLE, so a missing id column is
					// added as a plain integer.
					if(!columesStr.contains(FIELD_ID))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_ID + " integer");
					if(!columesStr.contains(FIELD_MARK_ID))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_MARK_ID + " varchar ");
					if(!columesStr.contains(FIELD_SEND_TO))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_SEND_TO + " varchar");
					if(!columesStr.contains(FIELD_SEND_PEER_NUMS))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_SEND_PEER_NUMS + " integer");
					if(!columesStr.contains(FIELD_IS_SEND_SUCCESS))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_IS_SEND_SUCCESS + " varchar");
					if (!columesStr.contains(FIELD_LOCAL_FILE_PATH))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_LOCAL_FILE_PATH + " varchar");
					if(!columesStr.contains(FIELD_REMOTE_FILE_URL))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECORD_TABLE + " ADD " +
								FIELD_REMOTE_FILE_URL + " varchar");
					
					
					// Same column check for the receipt table. Unlike the record check above, the
					// column-name array is used without a null test.
					Cursor receiptCursor = sDatabase.query(MSG_RECEIPT_TABLE, null, null, null, null, null, null);
					
					String[] columnsArray =  receiptCursor.getColumnNames();
					receiptCursor.close();
					List<String> receiptColumnsStr = new ArrayList<String>();
					for (int i = 0; i < columnsArray.length; i++) {
						receiptColumnsStr.add(columnsArray[i]);
					}
					if(!receiptColumnsStr.contains(FIELD_RECEIPT_ID))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " + 
								 FIELD_RECEIPT_ID + " INTEGER");
					if(!receiptColumnsStr.contains(FIELD_MSG_ID))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " +
								 FIELD_MSG_ID + " varchar");
					if(!receiptColumnsStr.contains(FIELD_MSG_FROM_WHO))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " + 
								 FIELD_MSG_FROM_WHO + " long");
					if(!receiptColumnsStr.contains(FIELD_MSG_FROM_WHO_STR))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " + 
								FIELD_MSG_FROM_WHO_STR + " varchar ");
					if(!receiptColumnsStr.contains(FIELD_MSG_RECEIPT_TIME))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " + 
								FIELD_MSG_RECEIPT_TIME + " varchar");
					if(!receiptColumnsStr.contains(FIELD_MSG_RECEIPT_TIME_ADD))
						sDatabase.execSQL("ALTER TABLE " + MSG_RECEIPT_TABLE + " ADD " + 
								FIELD_MSG_RECEIPT_TIME_ADD + " integer");
					
					// This is reached only after both tables are complete, so the cache key is
					// recorded last.
					sCurrentDir = mLogUserDbPath;
					return sDatabase;
				}
				catch(Exception e)
				{
					Log.e("SQL", "SendMsgDb openDatabase error: " + e.getMessage());
					// a half-initialized database must not be cached
					if(sDatabase != null && sDatabase.isOpen()) sDatabase.close();
					sDatabase = null;
				}
			}
		}
		return null;
	}
	

	
	/**
	 * The cursor starts before the first row, so the first moveToNext lands on row 0. On an empty
	 * cursor it lands past the end and an empty list is returned. Columns are matched by name, so
	 * their order does not matter, and unknown columns are ignored. The cursor is not closed here;
	 * callers close it. Example: a cursor with 2 rows yields a list of 2 records.
	 */
	private static List<SendFileRecord> cursorToEntityList(Cursor cursor)
	{
		List<SendFileRecord> mSendFileResultList = new ArrayList<>();
		cursor.moveToNext();
		int ColiumsCount = cursor.getColumnCount();
		while(!cursor.isAfterLast())
		{
			SendFileRecord oneEntity = new SendFileRecord();
			for (int i = 0; i < ColiumsCount; i++)
			{
				String name = cursor.getColumnName(i);
				 if (name.equals(FIELD_ID))
				{
					oneEntity.setId(cursor.getInt(i));
				} else if (name.equals(FIELD_MARK_ID))
				{
					oneEntity.setMard_id(cursor.getString(i));
				} else if (name.equals(FIELD_SEND_TO))
				{
					oneEntity.setSend_to(cursor.getString(i));
				}  else if (name.equals(FIELD_SEND_PEER_NUMS))
				{
					oneEntity.setSend_peer_nums(cursor.getInt(i));
				} else if (name.equals(FIELD_IS_SEND_SUCCESS))
				{
					oneEntity.setIs_send_success(cursor.getString(i));
				} else if (name.equals(FIELD_LOCAL_FILE_PATH))
				{
					oneEntity.setLocal_file_path(cursor.getString(i));
				} else if (name.equals(FIELD_REMOTE_FILE_URL)) {
					oneEntity.setRomote_file_url(cursor.getString(i));
				}
			}
			mSendFileResultList.add(oneEntity);
			cursor.moveToNext();
		}
		return mSendFileResultList;
	}



	/**
	 * Overwrites all six data columns of the row whose id equals the record's id. It returns true
	 * only when exactly one row changed, so an id with no matching row gives 0 and returns false.
	 */
	public static boolean update(final SendFileRecord sendFileRecord)
	{
		if(StrUtils.isEmpty(mLogUserDbPath) || sendFileRecord == null) return false;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				try
				{
					SQLiteDatabase db = openDataBase();
					if(db != null)
					{
						ContentValues cv = new ContentValues();
						cv.put(SendMsgRecordDb.FIELD_MARK_ID, sendFileRecord.getMard_id());
						cv.put(SendMsgRecordDb.FIELD_SEND_TO, sendFileRecord.getSend_to());
						cv.put(SendMsgRecordDb.FIELD_SEND_PEER_NUMS, sendFileRecord.getSend_peer_nums());
						cv.put(SendMsgRecordDb.FIELD_IS_SEND_SUCCESS, sendFileRecord.getIs_send_success());
						cv.put(SendMsgRecordDb.FIELD_LOCAL_FILE_PATH, sendFileRecord.getLocal_file_path());
						cv.put(SendMsgRecordDb.FIELD_REMOTE_FILE_URL, sendFileRecord.getRomote_file_url());
						
						// The int id is turned into a string because bind arguments are passed as
						// text.
						int affectRow = db.update(SendMsgRecordDb.MSG_RECORD_TABLE , cv , SendMsgRecordDb.FIELD_ID + " = ? " , new String[]{sendFileRecord.getId()+""});
						if(affectRow == 1)
						{
							return true;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	
	/**
	 * The record's own id is not written; AUTOINCREMENT assigns a new one, which is not copied
	 * back into the record. Returns true whenever insert gives a row id rather than -1.
	 */
	public static boolean add(final SendFileRecord sendFileRecord)
	{
		if(StrUtils.isEmpty(mLogUserDbPath) || sendFileRecord == null) return false;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				try
				{
					SQLiteDatabase db = openDataBase();
					if(db != null)
					{
						ContentValues cv = new ContentValues();
						cv.put(SendMsgRecordDb.FIELD_MARK_ID, sendFileRecord.getMard_id());
						cv.put(SendMsgRecordDb.FIELD_SEND_TO, sendFileRecord.getSend_to());
						cv.put(SendMsgRecordDb.FIELD_SEND_PEER_NUMS, sendFileRecord.getSend_peer_nums());
						cv.put(SendMsgRecordDb.FIELD_IS_SEND_SUCCESS, sendFileRecord.getIs_send_success());
						cv.put(SendMsgRecordDb.FIELD_LOCAL_FILE_PATH, sendFileRecord.getLocal_file_path());
						cv.put(SendMsgRecordDb.FIELD_REMOTE_FILE_URL, sendFileRecord.getRomote_file_url());
					
						
						// insert returns the new row id, or -1 on failure
						long affectRow = db.insert(SendMsgRecordDb.MSG_RECORD_TABLE , null , cv);
						if(affectRow != -1)
						{
							return true;
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}


	/**
	 * All inserts run in one transaction. An exception skips setTransactionSuccessful, so
	 * endTransaction rolls every insert back. A null or empty list does nothing.
	 */
	public static void add(final List<SendFileRecord> sendFileRecordList)
	{
		if(StrUtils.isEmpty(mLogUserDbPath)) return;
		File dir = new File(mLogUserDbPath);
		if((dir.exists() || dir.mkdirs()) && sendFileRecordList != null && sendFileRecordList.size() != 0)
		{
			synchronized (mOpraObj)
			{
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					// beginTransaction is called before the try, so the finally block's
					// endTransaction always has a transaction to end.
					db.beginTransaction();
					try
					{
						for(SendFileRecord record : sendFileRecordList)
						{
							ContentValues cv = new ContentValues();
							cv.put(SendMsgRecordDb.FIELD_MARK_ID, record.getMard_id());
							cv.put(SendMsgRecordDb.FIELD_SEND_TO, record.getSend_to());
							cv.put(SendMsgRecordDb.FIELD_SEND_PEER_NUMS, record.getSend_peer_nums());
							cv.put(SendMsgRecordDb.FIELD_IS_SEND_SUCCESS, record.getIs_send_success());
							cv.put(SendMsgRecordDb.FIELD_LOCAL_FILE_PATH, record.getLocal_file_path());
							cv.put(SendMsgRecordDb.FIELD_REMOTE_FILE_URL, record.getRomote_file_url());
							
							// SQLiteDatabase.insert returns -1 instead of throwing on a constraint
							// error, so a failed row is only logged and the other rows still
							// commit.
							long affectRow = db.insert(SendMsgRecordDb.MSG_RECORD_TABLE, null, cv);
							Log.w("result","affect row is: " + affectRow);
						}
						db.setTransactionSuccessful();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						db.endTransaction();
					}
				}
			}
		}
	}


	/**
	 * 获取一条发送记录
	 */
	public static SendFileRecord getOneRecord(final String marked_id, final String peer_id, final String filePath)
	{
		if(StrUtils.isEmpty(mLogUserDbPath)) return null;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				List<SendFileRecord> mRecordList = null;
				SendFileRecord mSendFileResult = null;
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					Cursor cursor = null;
					// Peer, mark id and local path must all match.
					String selection = FIELD_SEND_TO + " = ? and " + SendMsgRecordDb.FIELD_MARK_ID + " =? " + " and " + FIELD_LOCAL_FILE_PATH + " = ?" ;
					String[] paras = new String[]{peer_id, marked_id, filePath};
					try
					{
						cursor = db.query(SendMsgRecordDb.MSG_RECORD_TABLE, null, selection, paras, null, null, null);
						mRecordList = cursorToEntityList(cursor);
						cursor.close();
						if(mRecordList != null && mRecordList.size() > 0)
						{
							// If several rows match, the first one the query returns is used;
							// there is no ORDER BY, so which row comes first is not fixed.
							mSendFileResult = mRecordList.get(0);
							return mSendFileResult;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据本地文件路径获取到该文件剩下未发送的份数
	 */
	public static int getUnSendCount(final String marked_id, final String filePath)
	{
		// Zero is returned for empty arguments, a missing database or any exception, the same as
		// when no rows are unsent.
		int count = 0;
		if(StrUtils.isEmpty(mLogUserDbPath) || StrUtils.isEmpty(marked_id) || StrUtils.isEmpty(filePath)) return count;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					try
					{
						String selection = FIELD_MARK_ID + " = ? and " + FIELD_IS_SEND_SUCCESS + " = ? and " + SendMsgRecordDb.FIELD_LOCAL_FILE_PATH + "= ?" ;
						// Counts rows for this mark id and path whose result is the text "0".
						// Example: three matching rows stored as "0", "0" and "1" give 2. Rows
						// with a null or any other value are not counted.
						String[] paras = new String[]{marked_id, 0 + "" ,filePath};
						Cursor cursor = db.query(SendMsgRecordDb.MSG_RECORD_TABLE, null, selection, paras, null, null, null);
						if(cursor != null && cursor.getCount() > 0)
						{
							count = cursor.getCount();
						}
						if(cursor != null) cursor.close();
						return count;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return count;
	}


	
	

	/**
	 * 删除发送成功的记录
	 */
	public static void deleteSendSuccessMsg(final String marked_id, final String filePath)
	{
		if(StrUtils.isEmpty(mLogUserDbPath) || StrUtils.isEmpty(marked_id)|| StrUtils.isEmpty(filePath)) return;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					try
					{
						// Only rows marked "1" are removed. Unsent rows stay, so getUnSendCount
						// still counts them afterwards.
						db.delete(SendMsgRecordDb.MSG_RECORD_TABLE, FIELD_MARK_ID + " = ? and " + FIELD_LOCAL_FILE_PATH + " = ? and " + FIELD_IS_SEND_SUCCESS + " = ? "  , new String[]{marked_id , filePath , "1"});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * 获取某一条的发送结果
	 */
	public static List<SendFileRecord> getSendFileResult(final String marked_id, final String filePath)
	{
		// Returns null, not an empty list, both for empty arguments and when no row matches.
		if(StrUtils.isEmpty(mLogUserDbPath) || StrUtils.isEmpty(marked_id) || StrUtils.isEmpty(filePath)) return null;
		List<SendFileRecord> mSendFileResultList = null;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					String selection = SendMsgRecordDb.FIELD_MARK_ID + " =?  and " + FIELD_LOCAL_FILE_PATH + " = ?" ;
					String[] paras = new String[]{marked_id,filePath};
					Cursor cursor = db.query(SendMsgRecordDb.MSG_RECORD_TABLE, null, selection, paras, null, null, null);
					// cursorToEntityList is only called when there are rows, so a non-null result
					// always holds at least one record.
					if(cursor != null && cursor.getCount() > 0)
					{
						mSendFileResultList = cursorToEntityList(cursor);
						cursor.close();
						return mSendFileResultList;
					}
					if(cursor != null) cursor.close();
				}
			}
		}
		return mSendFileResultList;
	}


	public static boolean addReceipt(final ReceiptMsgRecord record)
	{
		if(StrUtils.isEmpty(mLogUserDbPath)) return false;
		File dir = new File(mLogUserDbPath);
		if(dir.exists() || dir.mkdirs())
		{
			synchronized (mOpraObj)
			{
				SQLiteDatabase db = openDataBase();
				if(db != null)
				{
					try
					{
						// Only the message id, sender string and add time are written;
						// msg_from_who and msg_receipt_time stay NULL. A null record throws inside
						// the try, and the method then returns false.
						ContentValues cv = new ContentValues();
						cv.put(SendMsgRecordDb.FIELD_MSG_ID, record.msg_id);
						cv.put(SendMsgRecordDb.FIELD_MSG_FROM_WHO_STR, record.msg_from_who_str);
						cv.put(SendMsgRecordDb.FIELD_MSG_RECEIPT_TIME_ADD, record.msg_receipt_time_add);
						long row = db.insert(SendMsgRecordDb.MSG_RECEIPT_TABLE, null, cv);
						if (row != -1) {
							return true;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		}
		return false;
	}

	public static void addReceiptList(final List<ReceiptMsgRecord> recordList) {
		if (StrUtils.isEmpty(mLogUserDbPath))
			return;
		File dir = new File(mLogUserDbPath);
		if (dir.exists() || dir.mkdirs()) {
			synchronized (mOpraObj) {
				SQLiteDatabase db = openDataBase();
				if (db != null) {
					try {
						// The transaction starts inside the try, before the loop. A null list
						// throws in the loop, and endTransaction then commits nothing. Each
						// insert's result is ignored.
						db.beginTransaction();
						for (ReceiptMsgRecord receiptMsgRecord : recordList) {
							ContentValues cv = new ContentValues();
							cv.put(SendMsgRecordDb.FIELD_MSG_ID,receiptMsgRecord.msg_id);
							cv.put(SendMsgRecordDb.FIELD_MSG_FROM_WHO_STR,receiptMsgRecord.msg_from_who_str);
							cv.put(SendMsgRecordDb.FIELD_MSG_RECEIPT_TIME_ADD,receiptMsgRecord.msg_receipt_time_add);
							db.insert(MSG_RECEIPT_TABLE,null,cv);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	}
	
	public static boolean isMsgReceipted(String peer_id,String msg_id) {

		if (StrUtils.isEmpty(mLogUserDbPath))
			return false;
		File dir = new File(mLogUserDbPath);
		if (dir.exists() || dir.mkdirs()) {
			synchronized (mOpraObj) {
				SQLiteDatabase db = openDataBase();
				if (db != null) {
					String selection = null;
					String[] paras = null;
					// With a non-empty peer id, both sender and message id must match. With an
					// empty one, a receipt for that message id from any sender counts. Example:
					// peer "a", msg "m" matches only rows where msg_from_who_str is "a" and msg_id
					// is "m".
					if (!StrUtils.isEmpty(peer_id)) {
						selection = SendMsgRecordDb.FIELD_MSG_FROM_WHO_STR
								+ " = ?  and " + SendMsgRecordDb.FIELD_MSG_ID
								+ " = ?";
						paras = new String[] { peer_id, msg_id };
					} else {
						selection = SendMsgRecordDb.FIELD_MSG_ID + " = ? ";
						paras = new String[] { msg_id };
					}
					Cursor cursor = db
							.query(SendMsgRecordDb.MSG_RECEIPT_TABLE, null,
									selection, paras, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.close();
						return true;
					}
					if (cursor != null) cursor.close();
				}

			}
		}
		return false;
	}


	public static void deleteMsg2MonthAgo() {
		if (StrUtils.isEmpty(mLogUserDbPath))
			return;
		File dir = new File(mLogUserDbPath);
		if (dir.exists() || dir.mkdirs()) {
			synchronized (mOpraObj) {
				SQLiteDatabase db = openDataBase();
				if (db != null) {
					long t = System.currentTimeMillis()/1000; // seconds since 1970
					// 60·60·24·30·2 = 5,184,000 seconds, which is 60 days.
					long k = 60*60*24 * 30 * 2;
					// Example: t = 10,000,000 gives delTime = 4,816,000, so receipts whose add
					// time is below that are deleted.
					long delTime = t - k;
					// The cutoff is a long placed straight into the SQL text. Rows whose add time
					// is NULL are never deleted, because NULL < x is not true in SQL.
					String deleteSql = " delete from " + MSG_RECEIPT_TABLE + " where  "
					+ FIELD_MSG_RECEIPT_TIME_ADD + " < " + delTime;
					db.execSQL(deleteSql);
				}

			}
		}

		}
	}
