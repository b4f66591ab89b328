/*
 * Persists chat messages in SQLite, with one msgs.db file and one msgs table per chat folder, and
 * keeps at most one database open at a time. openDatabase reuses the static handle for the same
 * folder; for any other folder it closes the handle, opens that folder's file, and creates or
 * extends the table. Most public methods take the opraSyncObj lock, resolve a folder (often
 * root/userId), open it, and then either read rows through cursorToMsgs or write them by _id or
 * msg_id. Writes clear that folder's entry in sCacheMsgs with setMapMsgs(dir, null), and
 * getMsgs(dir) refills it on the next read. Further methods walk every subfolder of a root to
 * build chat-list entries, collect failed sends and receipts, apply receipts, and delete messages
 * read more than 24 hours ago.
 */
package cn.garmevio.msglib.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.garmevio.facechatlib.IM.entity.CommonEntity;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.mqtt.entity.SendFailMsgs;
import cn.garmevio.msglib.utils.FileUtils;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All members are static, so the open database handle, its folder and the message cache are shared
 * by every caller in the process.
 */
public class MQTTChatMsgDb
{
	//强制只用一个数据库
	private static SQLiteDatabase sDatabase;
	/**
	 * Folder whose msgs.db is held in sDatabase. openDatabase reuses the handle only when the
	 * requested path string equals this one exactly, so two spellings of the same folder count as
	 * different folders.
	 */
	private static String sCurrentDir;
	/**
	 * Chat-list entry returned by the two getChatList methods. The one-table variant fills userId,
	 * the unread count, the send-failure flag and the newest message. The multi-table variant
	 * builds one entry per listed message and sets only lastMsg and an unread count of 0 or 1.
	 */
	public static class ChatListInfo extends CommonEntity
	{
		/**
		 * Number of messages counted as unread for this entry; each getChatList method derives it
		 * in its own way.
		 */
		public int unreadMsgCount = 0;
		public String userId;
		public MQTTChatMsg lastMsg;
		/**
		 * Set by getChatListFromOneTable when any loaded message of the user has send status 0.
		 */
		public boolean isHaveSendFail;
		public boolean isMine;
	}


	/**
	 * Cache entry keyed by the folder string. A null msgs marks that folder's cached array as
	 * stale, so the next getMsgs(dir) reloads it from the table.
	 */
	private static class CachePair
	{
		public String key;
		public MQTTChatMsg[] msgs;
		public CachePair(String key, MQTTChatMsg[] msgs)
		{
			this.key = key;
			this.msgs = msgs;
		}
	}

	//数据库名字
	public static final String DBNAME = "msgs.db";

	//单聊文件夹内的表
	public static final String MSGSTABLE = "msgs";

	// 每条消息的id;
	public static final String FIELD_MSG_ID = "msg_id";

	//  消息发送人的id
	public static final String FIELD_FROM = "from_";

	//  对方id
	public static final String FIELD_PEER = "peer";

	//  消息接受人的id
	public static final String FIELD_TO = "to_";

	//  消息实际发送者
	public static final String FIELD_SENDER = "sender";

	// 消息类型
	public static final String FIELD_TYPE = "type";

	//  消息时间
	public static final String FIELD_TIME = "time";

	//  消息过期时间
	public static final String FIELD_EXPIRE_AT = "expire_at";

	//  消息uuid
	public static final String FIELD_UUID = "uuid";

	//  消息附加信息
	public static final String FIELD_EXTRA = "extra";

	//  消息读取时间
	public static final String FIELD_READ_TIME = "read_time";

	//表行id 主键
	public static final String FIELD_ID = "_id";

	//消息 需要被自动删除的时间
	public static final String FIELD_OVERDUE_AT = "overdue_at";

	//消息 发送者类型
	public static final String FIELD_SENDER_TYPE = "sender_type";

	//官方消息类型
	public static final String FIELD_OFFICIAL_MSG_TYPE = "official_msg_type";

	// 以上是所有类型的消息都有的字段

	// 消息拥有者 的身份 。 发送者or 接受者
	public static final String FIELD_MSG_OWN_TYPE = "msg_own_type";

	// 消息拥有者 的聊天对象 id
	public static final String FIELD_USERID = "user_id";

	// 声音消息 时长
	public static final String FIELD_MSG_SOUND_LENGTH = "sound_length";

	//  消息发送状态
	public static final String FIELD_SEND_STATUS = "send_status";

	//  消息已读未读状态  1 是， 0否
	public static final String FIELD_READ_STATUS = "read_status";

	//  语音消息已读未读状态  1 是， 0否
	public static final String FIELD_SOUND_READ_STATUS = "sound_read_status";

	//文本消息内容
	public static final String FIELD_MSG_TEXT_CONTENT = "text_content";

	//图片消息 网络 路径
	public static final String FIELD_MSG_IMG_URL = "img_url";
	//图片消息缩略图 网络 路径
	public static final String FIELD_MSG_IMG_THUMB = "img_thumb";
	//图片消息 本地 路径
	public static final String FIELD_MSG_IMG_PATH = "img_path";
	//图片消息 本地 缩略图 路径
	public static final String FIELD_MSG_IMG_THUMB_PATH = "img_thumb_path";

	//声音消息 网络 路径
	public static final String FIELD_MSG_SOUND_URL = "sound_url";
	//声音消息 本地 路径
	public static final String FIELD_MSG_SOUND_PATH = "sound_path";

	//视频消息 网络 路径
	public static final String FIELD_MSG_VIDEO_URL = "video_url";
	//视频消息 本地 路径
	public static final String FIELD_MSG_VIDEO_PATH = "video_path";

	//回执消息 对应的 消息id
	public static final String FIELD_MSG_REC_MSG_ID = "rec_msg_id";

	//系统消息的文本内容
	public static final String FIELD_MSG_SYS_CONTENT = "sys_content";

	/**
	 * Inserts a batch into dir's table inside one transaction. Null messages and those with an
	 * empty msg_id or sender are skipped, and a constraint failure on one row is only printed, so
	 * the other rows still go in. Returns true when the loop finishes, even if no row was written,
	 * and false for a null or empty array or when openDatabase fails. send_status, to_,
	 * overdue_at, uuid, sender_type and official_msg_type are not in the column list, so rows
	 * written here leave them NULL.
	 */
	public static boolean add(MQTTChatMsg[] msgs, String dir)
	{
		boolean isDone = false;
		synchronized(opraSyncObj)
		{

		if(msgs != null && msgs.length != 0)
		{
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				// The 25 column names here must stay in the same order as the 25 bound values at
				// the execSQL call; shifting one moves every later value into the wrong column.
				String sqlStr = "insert into " + MSGSTABLE + " (" +
						FIELD_MSG_ID + "," +
						FIELD_FROM + "," +
						FIELD_PEER + "," +
						FIELD_TYPE + "," +
						FIELD_MSG_OWN_TYPE + "," +
						FIELD_USERID + "," +
						FIELD_READ_STATUS + "," +
						FIELD_SOUND_READ_STATUS + "," +
						FIELD_SENDER + "," +
						FIELD_TIME + "," +
						FIELD_EXPIRE_AT + "," +
						FIELD_EXTRA + "," +
						FIELD_READ_TIME + "," +

						FIELD_MSG_TEXT_CONTENT + "," +
						FIELD_MSG_IMG_THUMB + "," +
						FIELD_MSG_IMG_URL + "," +
						FIELD_MSG_IMG_PATH + "," +
						FIELD_MSG_IMG_THUMB_PATH + "," +

						FIELD_MSG_SOUND_URL + "," +
						FIELD_MSG_SOUND_PATH + "," +
						FIELD_MSG_SOUND_LENGTH + "," +

						FIELD_MSG_VIDEO_URL + "," +
						FIELD_MSG_VIDEO_PATH + "," +

						FIELD_MSG_REC_MSG_ID + "," +
						FIELD_MSG_SYS_CONTENT +
						") values (";
				db.beginTransaction();
				try
				{
				for(int i = 0; i < msgs.length; i++)
				{
					MQTTChatMsg tmpMsg = msgs[i];
					// Rows without a msg_id or sender are dropped here; cursorToMsgs would hide a
					// row without a sender on reading anyway.
					if(tmpMsg != null && !StrUtils.isEmpty(tmpMsg.msg_id) && !StrUtils.isEmpty(tmpMsg.sender))
					{
						try
						{
							// Non-text fields go through String.valueOf, so a null object field
							// such as from, peer or userId is stored as the text null. Optional
							// text and path fields fall back to an empty string instead. SQLite
							// converts numeric text such as time to an integer where the column
							// has integer affinity.
							db.execSQL(sqlStr + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									new Object[]{
											//消息id
											String.valueOf(tmpMsg.msg_id),
											//消息发送者
											String.valueOf(tmpMsg.from),
											//消息接受者
											String.valueOf(tmpMsg.peer),
											//消息类型
											String.valueOf(tmpMsg.type),
											//消息拥有者的发送状态 还是 接受状态
											String.valueOf(tmpMsg.owntype),
											//消息用于过滤的，是哪个user 的消息
											String.valueOf(tmpMsg.userId),
											//消息已读未读状态
											String.valueOf(tmpMsg.readStatus),
											//一键展开 语音消息已读未读状态
											String.valueOf(tmpMsg.soundStatus),
											//消息的真实发送者
											String.valueOf(tmpMsg.sender),
											//消息的发送时间
											String.valueOf(tmpMsg.time),
											String.valueOf(tmpMsg.expire_at),
											StrUtils.isEmpty(tmpMsg.extra) ? "" : tmpMsg.extra,
											String.valueOf(tmpMsg.readTime),

											StrUtils.isEmpty(tmpMsg.txt_content) ? "" : tmpMsg.txt_content,
											StrUtils.isEmpty(tmpMsg.img_thumb) ? "" : tmpMsg.img_thumb,
											StrUtils.isEmpty(tmpMsg.img_url) ? "" : tmpMsg.img_url,
											StrUtils.isEmpty(tmpMsg.img_path) ? "" : tmpMsg.img_path,
											StrUtils.isEmpty(tmpMsg.img_thumb_path) ? "" : tmpMsg.img_thumb_path,
											StrUtils.isEmpty(tmpMsg.sound_url) ? "" : tmpMsg.sound_url,
											StrUtils.isEmpty(tmpMsg.sound_path) ? "" : tmpMsg.sound_path,
											String.valueOf(tmpMsg.soundLength),
											StrUtils.isEmpty(tmpMsg.video_url) ? "" : tmpMsg.video_url,
											StrUtils.isEmpty(tmpMsg.video_path) ? "" : tmpMsg.video_path,
											String.valueOf(tmpMsg.rec_msg_id),
											StrUtils.isEmpty(tmpMsg.sys_content) ? "" : tmpMsg.sys_content

									}
							);
							// Clears dir's cache entry after each inserted row, so readers going
							// through getMsgs(dir) then see the new rows.
							setMapMsgs(dir, null);
						}
						catch(SQLiteConstraintException e)
						{
							// 去掉重复消息
							e.printStackTrace();
						}

					}
				}
				// Reached only when every row either went in or failed with a constraint error.
				// Any other exception skips this call, and endTransaction then rolls back the
				// whole batch before the exception leaves the method.
				db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
				isDone = true;
			}
		}
		}

		return isDone;
	}

	//保存一条消息, 返回插入的行 id, 失败返回 -1
	public static long add(MQTTChatMsg msg, String userDir,String userId)
	{
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(userDir)||StrUtils.isEmpty(userId))
			{
				return -1;
			}

			// The chat's database lives in userDir/userId and is created here on demand. If the
			// folder is missing and cannot be made, -1 is returned before any database is opened.
			String tmpDir = userDir + "/" + userId;
			File tmpFile = new File(tmpDir);
			if(!tmpFile.exists() && !tmpFile.mkdirs())
			{
				return -1;
			}

			long retId = -1;
			SQLiteDatabase db = openDatabase(tmpDir);
			if(db != null)
			{
				try
				{
					// Common columns are always written. ContentValues stores a null field as SQL
					// NULL, unlike the batch add, which writes the text null.
					ContentValues values = new ContentValues();
					values.put(FIELD_MSG_ID, msg.msg_id);
					values.put(FIELD_FROM, msg.from);
					values.put(FIELD_PEER, msg.peer);
					values.put(FIELD_SENDER, msg.sender);
					values.put(FIELD_TIME, msg.time);
					values.put(FIELD_TO, msg.to);
					values.put(FIELD_TYPE, msg.type);
					values.put(FIELD_MSG_OWN_TYPE, msg.owntype);
					values.put(FIELD_USERID, msg.userId);
					values.put(FIELD_SEND_STATUS, msg.msgStatus);
					values.put(FIELD_READ_STATUS, msg.readStatus);
					values.put(FIELD_SOUND_READ_STATUS, msg.soundStatus);
					values.put(FIELD_EXPIRE_AT, msg.expire_at);
					values.put(FIELD_EXTRA, msg.extra);
					values.put(FIELD_READ_TIME, msg.readTime);
					values.put(FIELD_OVERDUE_AT,msg.overdue_at);
					values.put(FIELD_SENDER_TYPE, msg.sender_type);
					values.put(FIELD_OFFICIAL_MSG_TYPE, msg.reply_official_msg_type);
					values.put(FIELD_UUID,msg.UUID);

					// msg.type picks which content columns are filled; columns of other types stay
					// NULL in the new row, and "draft" stores its text like "text". A null type
					// throws here, is caught below and yields -1.
					if(msg.type.equals("text"))
					{
						values.put(FIELD_MSG_TEXT_CONTENT, msg.txt_content);
					}
					if(msg.type.equals("draft")){
						values.put(FIELD_MSG_TEXT_CONTENT, msg.txt_content);
					}
					if(msg.type.equals("image"))
					{
						values.put(FIELD_MSG_IMG_THUMB, msg.img_thumb);
						values.put(FIELD_MSG_IMG_URL, msg.img_url);
						values.put(FIELD_MSG_IMG_THUMB_PATH, msg.img_thumb_path);
						values.put(FIELD_MSG_IMG_PATH, msg.img_path);
					}
					if(msg.type.equals("sound"))
					{
						values.put(FIELD_MSG_SOUND_URL, msg.sound_url);
						values.put(FIELD_MSG_SOUND_PATH, msg.sound_path);
						values.put(FIELD_MSG_SOUND_LENGTH, msg.soundLength);
					}
					if(msg.type.equals("video"))
					{
						values.put(FIELD_MSG_VIDEO_URL, msg.video_url);
						values.put(FIELD_MSG_VIDEO_PATH, msg.video_path);
					}
					if(msg.type.equals("receipt"))
					{
						values.put(FIELD_MSG_REC_MSG_ID,msg.rec_msg_id);
					}
					// SQLiteDatabase.insert reports its own failures by returning -1 rather than
					// throwing. The folder's cache entry is cleared in either case.
					retId = db.insert(MSGSTABLE, null, values);
					setMapMsgs(tmpDir, null);

				}
				catch(Exception e)
				{
					e.printStackTrace();
					retId = -1;
				}
			}
			return retId;
		}
	}

	/**
	 * Sets read_status to 1 on each loaded message of rootDir/userId, one UPDATE per row keyed by
	 * _id, all in one transaction. Only messages returned by getMsgs(dir) are touched: the cached
	 * array or, if none, the newest 1000 rows that have a sender and a positive time. Returns true
	 * after commit, and false for empty arguments, an empty chat, or when the lock check below
	 * fails.
	 */
	public static boolean updateMsgToReaded(String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
			boolean isDone = false;
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return isDone;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			if(!tmpFile.exists() && !tmpFile.mkdirs())
			{
				return false;
			}
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				MQTTChatMsg[] msgs = getMsgs(dir);
				if(msgs == null || msgs.length == 0)
				{
					if(db.isOpen())
					{
						db.close();
					}
					return isDone;
				}

				// The batch runs only when SQLite reports no lock held by this thread or any
				// other; otherwise the lock state is logged and nothing changes.
				if(!db.isDbLockedByOtherThreads()&&!db.isDbLockedByCurrentThread())
				{
					db.beginTransaction();
					for(int i = 0; i < msgs.length; i++)
					{
						MQTTChatMsg tmpMsg = msgs[i];
						if(tmpMsg != null && !StrUtils.isEmpty(tmpMsg.msg_id) && !StrUtils.isEmpty(tmpMsg.sender))
						{
							// Rows are matched by _id, but the msg_id and sender test above still
							// decides which loaded messages are updated.
							String sqlStr = "update " + MSGSTABLE + " set " + FIELD_READ_STATUS + "='" + "1" + "'" + " where " + FIELD_ID + "=" + tmpMsg.id;
							try
							{
								db.execSQL(sqlStr);
							}
							catch(SQLiteException e)
							{
								// A failing row is logged and skipped; the transaction still
								// commits the others.
								PLog.out(e.getMessage());
							}

						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					// Clearing the entry after commit makes the next getMsgs(dir) reload the new
					// read_status instead of the old objects.
					setMapMsgs(dir, null);
					isDone = true;
				}else{
					PLog.out("menghd","isDbLockedByOtherThreads: "+db.isDbLockedByOtherThreads()+"  isDbLockedByOtherThreads: "+db.isDbLockedByCurrentThread() );
				}

			}
			return isDone;
		}
	}

	//更新某一条消息为已读状态
	public static boolean updateOneMsgToReaded(MQTTChatMsg msg, String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return false;
			}

			// A message without a sender is rejected before any lookup, as in the other
			// single-message updates.
			if(StrUtils.isEmpty(msg.sender))
			{
				return false;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			// Unlike add and update, this method does not create the folder: a missing
			// rootDir/userId returns false.
			if(!tmpFile.exists())
			{
				return false;
			}
			SQLiteDatabase db = openDatabase(dir);

			if(db != null)
			{
				try
				{
					ContentValues cv = new ContentValues();
					cv.put(FIELD_READ_STATUS, 1);
					// The cache is cleared before the update runs, so it is cleared even when the
					// update throws or matches nothing.
					setMapMsgs(dir, null);
					// 优先使用 主键来作为唯一标识符
					if(msg.id != 0)
					{
						// The number of changed rows is ignored, so a message whose _id is no
						// longer in the table still returns true.
						db.update(MSGSTABLE, cv, FIELD_ID + "=?", new String[]{msg.id + ""});
					}
					else
					{
						// With no _id, msg_id is the fallback key, and every row sharing that
						// msg_id is updated.
						if(StrUtils.isEmpty(msg.msg_id))
						{
							return false;
						}
						else
						{
							db.update(MSGSTABLE, cv, FIELD_MSG_ID + "=?", new String[]{msg.msg_id + ""});
						}
					}
				}
				catch(Exception e)
				{
					return false;
				}
				return true;
			}
			return false;
		}
	}

	//更新某一条消息内容为空
	public static boolean updateOneMsgToEmpty(MQTTChatMsg msg, String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return false;
			}

			if(StrUtils.isEmpty(msg.sender))
			{
				return false;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			if(!tmpFile.exists())
			{
				return false;
			}
			SQLiteDatabase db = openDatabase(dir);

			if(db != null)
			{
				try
				{
					ContentValues cv = new ContentValues();
					// Blanks the text, image and video columns with empty strings; sound columns,
					// sys_content and the status fields keep their values.
					cv.put(FIELD_MSG_TEXT_CONTENT, "");
					cv.put(FIELD_MSG_IMG_URL,"");
					cv.put(FIELD_MSG_IMG_THUMB,"");

					cv.put(FIELD_MSG_IMG_PATH,"");
					cv.put(FIELD_MSG_IMG_THUMB_PATH,"");
					cv.put(FIELD_MSG_VIDEO_PATH,"");
					cv.put(FIELD_MSG_VIDEO_URL,"");
					setMapMsgs(dir, null);

					// 优先使用 主键来作为唯一标识符
					if(msg.id != 0)
					{
						// As in updateOneMsgToReaded, the result is true whether or not a row
						// matched.
						db.update(MSGSTABLE, cv, FIELD_ID + "=?", new String[]{msg.id + ""});
					}
					else
					{
						if(StrUtils.isEmpty(msg.msg_id))
						{
							return false;
						}
						else
						{
							db.update(MSGSTABLE, cv, FIELD_MSG_ID + "=?", new String[]{msg.msg_id + ""});
						}
					}
				}
				catch(Exception e)
				{
					return false;
				}
				return true;
			}
			return false;
		}
	}

	//更新所有的消息内容为空值
	public static boolean updateMsgsToEmpty(String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
			boolean isDone = false;
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return isDone;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			if(!tmpFile.exists() && !tmpFile.mkdirs())
			{
				return false;
			}
			SQLiteDatabase db = openDatabase(dir);

			if(db != null)
			{
				// Same loading rule as updateMsgToReaded: only the cached array or the newest 1000
				// loadable rows of the chat are blanked, each by its _id.
				MQTTChatMsg[] msgs = getMsgs(dir);
				if(msgs == null || msgs.length == 0)
				{
					if(db.isOpen())
					{
						db.close();
					}
					return isDone;
				}

				// Unlike updateMsgToReaded, no lock check comes before this transaction.
				db.beginTransaction();
				for(int i = 0; i < msgs.length; i++)
				{
					MQTTChatMsg tmpMsg = msgs[i];
					if(tmpMsg != null && !StrUtils.isEmpty(tmpMsg.msg_id) && !StrUtils.isEmpty(tmpMsg.sender))
					{
						// The SET list mirrors updateOneMsgToEmpty. The last pair ends in two
						// quotes, which gives video_url an empty string as well.
						String sqlStr = "update " + MSGSTABLE + " set "
								+ FIELD_MSG_TEXT_CONTENT + "=" + "'" + "" + "',"
								+ FIELD_MSG_IMG_URL + "=" + "'" + "" + "',"
								+ FIELD_MSG_IMG_THUMB + "=" + "'" + "" + "',"
								+ FIELD_MSG_IMG_PATH + "=" + "'" + "" + "',"
								+ FIELD_MSG_IMG_THUMB_PATH + "=" + "'" + "" + "',"
								+ FIELD_MSG_VIDEO_PATH + "=" + "'" + "" + "',"
								+ FIELD_MSG_VIDEO_URL + "=" + "'"  + "'"
								+ " where " + FIELD_ID + "=" + tmpMsg.id;
						try
						{
							db.execSQL(sqlStr);
						}
						catch(SQLiteException e)
						{
							PLog.out(e.getMessage());
						}

					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				setMapMsgs(dir, null);
				isDone = true;
			}
			return isDone;
		}
	}
	//更新语音消息为已读状态
	public static boolean updateSoundMsgToReaded(MQTTChatMsg msg, String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return false;
			}

			if(StrUtils.isEmpty(msg.sender))
			{
				return false;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			if(!tmpFile.exists())
			{
				return false;
			}
			SQLiteDatabase db = openDatabase(dir);

			if(db != null)
			{
				try
				{
					ContentValues cv = new ContentValues();
					// Only sound_read_status changes; read_status is left to updateOneMsgToReaded.
					cv.put(FIELD_SOUND_READ_STATUS, 1);
					setMapMsgs(dir, null);
					// 优先使用 主键来作为唯一标识符
					if(msg.id != 0)
					{
						db.update(MSGSTABLE, cv, FIELD_ID + "=?", new String[]{msg.id + ""});
					}
					else
					{
						if(StrUtils.isEmpty(msg.msg_id))
						{
							return false;
						}
						else
						{
							db.update(MSGSTABLE, cv, FIELD_MSG_ID + "=?", new String[]{msg.msg_id + ""});
						}
					}
				}
				catch(Exception e)
				{
					return false;
				}
				return true;
			}
			return false;
		}
	}


	// 更新消息
	public static boolean update(MQTTChatMsg msg, String rootDir, String userId)
	{
		// Matches only by _id (msg.id) and returns true only if a row changed. Columns of other
		// message types, and text_content for "draft", keep their stored values. A changed row
		// resets the directory's cache, as the other writes do.
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
			{
				return false;
			}

			if(StrUtils.isEmpty(msg.sender))
			{
				return false;
			}
			String dir = rootDir + "/" + userId;
			File tmpFile = new File(dir);
			// The folder is created if missing, so this update never fails for a folder that is
			// merely absent.
			if(!tmpFile.exists() && !tmpFile.mkdirs())
			{
				return false;
			}
			boolean ret = false;
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					// The common columns are rewritten from msg. A null msg.type throws at the
					// type checks below, is caught, and the method returns false.
					ContentValues values = new ContentValues();
					values.put(FIELD_MSG_ID, msg.msg_id);
					values.put(FIELD_FROM, msg.from);
					values.put(FIELD_PEER, msg.peer);
					values.put(FIELD_SENDER, msg.sender);
					values.put(FIELD_TIME, msg.time);
					values.put(FIELD_TO, msg.to);
					values.put(FIELD_TYPE, msg.type);
					values.put(FIELD_MSG_OWN_TYPE, msg.owntype);
					values.put(FIELD_USERID, msg.userId);
					values.put(FIELD_SEND_STATUS, msg.msgStatus);
					values.put(FIELD_READ_STATUS, msg.readStatus);
					values.put(FIELD_SOUND_READ_STATUS, msg.soundStatus);
					values.put(FIELD_EXPIRE_AT, msg.expire_at);
					values.put(FIELD_EXTRA, msg.extra);
					values.put(FIELD_READ_TIME, msg.readTime);
					values.put(FIELD_OVERDUE_AT,msg.overdue_at);
					values.put(FIELD_SENDER_TYPE, msg.sender_type);
					values.put(FIELD_OFFICIAL_MSG_TYPE, msg.reply_official_msg_type);
					values.put(FIELD_UUID,msg.UUID);

					// 文字 消息
					if(msg.type.equals("text"))
					{
						values.put(FIELD_MSG_TEXT_CONTENT, msg.txt_content);
					}

					// 图片 消息
					if(msg.type.equals("image"))
					{
						values.put(FIELD_MSG_IMG_THUMB, msg.img_thumb);
						values.put(FIELD_MSG_IMG_URL, msg.img_url);
						values.put(FIELD_MSG_IMG_THUMB_PATH, msg.img_thumb_path);
						values.put(FIELD_MSG_IMG_PATH, msg.img_path);
					}

					// 声音 消息
					if(msg.type.equals("sound"))
					{
						values.put(FIELD_MSG_SOUND_URL, msg.sound_url);
						values.put(FIELD_MSG_SOUND_PATH, msg.sound_path);
						values.put(FIELD_MSG_SOUND_LENGTH, msg.soundLength);
					}

					// 视频 消息
					if(msg.type.equals("video"))
					{
						values.put(FIELD_MSG_VIDEO_URL, msg.video_url);
						values.put(FIELD_MSG_VIDEO_PATH, msg.video_path);
					}

					// 回执 消息
					if(msg.type.equals("receipt"))
					{
						values.put(FIELD_MSG_REC_MSG_ID,msg.rec_msg_id);
					}

					// 优先使用 主键来作为唯一标识符
					int row = db.update(MSGSTABLE, values, FIELD_ID + "=?", new String[]{msg.id + ""});
					// row counts the matched rows. An id of 0, or of a deleted row, gives 0, so
					// false is returned and the cache is left as it was.
					if(row > 0)
					{
						ret = true;
						setMapMsgs(dir, null);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	// 从消息 缓存中 ,更新消息
	public static boolean updateFromMsgCache(MQTTChatMsg msg, String userDir,String userId, String id)
	{
		// Same as update(msg, ...), but the row is chosen by the id argument instead of msg.id; a
		// changed row resets the directory's cache too.
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(userDir)||StrUtils.isEmpty(userId))
			{
				return false;
			}

			if(StrUtils.isEmpty(msg.sender))
			{
				return false;
			}
			String tmpDir = userDir + "/" + userId;
			File tmpFile = new File(tmpDir);
			if(!tmpFile.exists() && !tmpFile.mkdirs())
			{
				return false;
			}
			boolean ret = false;
			SQLiteDatabase db = openDatabase(tmpDir);
			if(db != null)
			{
				try
				{
					ContentValues values = new ContentValues();
					values.put(FIELD_MSG_ID, msg.msg_id);
					values.put(FIELD_FROM, msg.from);
					values.put(FIELD_PEER, msg.peer);

					values.put(FIELD_SENDER, msg.sender);
					values.put(FIELD_TIME, msg.time);
					values.put(FIELD_TO, msg.to);
					values.put(FIELD_TYPE, msg.type);
					values.put(FIELD_MSG_OWN_TYPE, msg.owntype);

					values.put(FIELD_USERID, msg.userId);
					values.put(FIELD_SEND_STATUS, msg.msgStatus);
					values.put(FIELD_READ_STATUS, msg.readStatus);
					values.put(FIELD_SOUND_READ_STATUS, msg.soundStatus);

					values.put(FIELD_EXPIRE_AT, msg.expire_at);
					values.put(FIELD_EXTRA, msg.extra);
					values.put(FIELD_READ_TIME, msg.readTime);
					values.put(FIELD_OVERDUE_AT,msg.overdue_at);
					values.put(FIELD_SENDER_TYPE, msg.sender_type);
					values.put(FIELD_OFFICIAL_MSG_TYPE, msg.reply_official_msg_type);
					values.put(FIELD_UUID,msg.UUID);

					// 文字 消息
					if(msg.type.equals("text"))
					{
						values.put(FIELD_MSG_TEXT_CONTENT, msg.txt_content);
					}

					// 图片 消息
					if(msg.type.equals("image"))
					{
						values.put(FIELD_MSG_IMG_THUMB, msg.img_thumb);
						values.put(FIELD_MSG_IMG_URL, msg.img_url);
						values.put(FIELD_MSG_IMG_THUMB_PATH, msg.img_thumb_path);
						values.put(FIELD_MSG_IMG_PATH, msg.img_path);
					}

					// 声音 消息
					if(msg.type.equals("sound"))
					{
						values.put(FIELD_MSG_SOUND_URL, msg.sound_url);
						values.put(FIELD_MSG_SOUND_PATH, msg.sound_path);

						values.put(FIELD_MSG_SOUND_LENGTH, msg.soundLength);
					}

					// 视频 消息
					if(msg.type.equals("video"))
					{
						values.put(FIELD_MSG_VIDEO_URL, msg.video_url);
						values.put(FIELD_MSG_VIDEO_PATH, msg.video_path);
					}

					// 回执 消息
					if(msg.type.equals("receipt"))
					{
						values.put(FIELD_MSG_REC_MSG_ID,msg.rec_msg_id);
					}

					// id is bound as text and compared with the integer _id column; SQLite's
					// affinity rules turn a numeric string such as "42" into 42, so it matches row
					// 42.
					int row = db.update(MSGSTABLE, values, FIELD_ID + "=?", new String[]{id});
					if(row > 0)
					{
						ret = true;
						setMapMsgs(tmpDir, null);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新所有发送中的消息为 发送失败
	 */
	public static void updateSendingMsgToSendFail(String dir){
		// Treats each subfolder of dir as one chat and takes its messages through getMsgs: the
		// cached array, or else the newest 1000 loadable rows. It switches status 2 to 0 and
		// writes those messages back with the batch update. The objects changed are the cached
		// ones, so the cache shows the new status even before update clears the entry.
		synchronized (opraSyncObj){
			File rootDirFile = new File(dir);

			if(rootDirFile.exists()){
				File[] chatDirs = rootDirFile.listFiles();
				for (File file : chatDirs){
					if(file.isDirectory()){
						MQTTChatMsg[] msgs_db = getMsgs(file.getAbsolutePath());
						if(msgs_db == null || msgs_db.length == 0){
							continue;
						}

						ArrayList<MQTTChatMsg> sendFailMsgs = new ArrayList<>();
						for(MQTTChatMsg msg:msgs_db){
							// 2 发送中 -> 0 发送失败
							if(msg.msgStatus == 2){
								msg.msgStatus=0;
								sendFailMsgs.add(msg);
							}
						}

						if(sendFailMsgs.size()>0){
							// The batch update keys rows by _id, which messages read back through
							// cursorToMsgs carry from the table.
							update(sendFailMsgs.toArray(new MQTTChatMsg[sendFailMsgs.size()]),file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Same walk as updateSendingMsgToSendFail, turning status 5 into 3 in each chat folder under
	 * dir.
	 */
	public static void updateReceivingMsgToReceiveFail(String dir){
		synchronized (opraSyncObj){
			File rootDirFile = new File(dir);

			if(rootDirFile.exists()){
				File[] chatDirs = rootDirFile.listFiles();
				for (File file : chatDirs){
					if(file.isDirectory()){
						MQTTChatMsg[] msgs_db = getMsgs(file.getAbsolutePath());
						if(msgs_db == null || msgs_db.length == 0){
							continue;
						}

						ArrayList<MQTTChatMsg> sendFailMsgs = new ArrayList<>();
						for(MQTTChatMsg msg:msgs_db){
							// 5 接收中 -> 3 接收失败
							if(msg.msgStatus == 5){
								msg.msgStatus=3;
								sendFailMsgs.add(msg);
							}
						}

						if(sendFailMsgs.size()>0){
							update(sendFailMsgs.toArray(new MQTTChatMsg[sendFailMsgs.size()]),file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	//批量更新消息
	public static boolean update(MQTTChatMsg[] msgs, String dir)
	{
		synchronized(opraSyncObj)
		{
			boolean isDone = false;
			if(StrUtils.isEmpty(dir)||msgs == null || msgs.length == 0)
			{
				return isDone;
			}
			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return isDone;
			}
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				// Each message with a positive _id and a sender is rewritten in one transaction. A
				// row that fails is printed and skipped, and the method returns true after commit
				// even if no row matched.
				db.beginTransaction();
				for(int i = 0; i < msgs.length; i++)
				{
					MQTTChatMsg tmpMsg = msgs[i];
					if(tmpMsg != null && tmpMsg.id > 0 && !StrUtils.isEmpty(tmpMsg.sender))
					{
						String str = "";
						// An empty text is written as an empty string rather than NULL.
						if(!StrUtils.isEmpty(tmpMsg.txt_content))
						{
							str = tmpMsg.txt_content;
						}

						// Sets 29 columns from the message; video_path and rec_msg_id are not in
						// the list, so they keep their stored values. The _id is appended as a
						// number, while every value goes through binding.
						String sqlStr = "update " + MSGSTABLE + " set "
								+ FIELD_MSG_ID + "=?,"
								+ FIELD_FROM + "=?,"
								+ FIELD_PEER + "=?,"
								+ FIELD_SENDER + "=?,"
								+ FIELD_TIME + "=?,"
								+ FIELD_TO + "=?,"
								+ FIELD_TYPE + "=?,"
								+ FIELD_EXPIRE_AT + "=?,"
								+ FIELD_OVERDUE_AT + "=?,"
								+ FIELD_UUID + "=?,"
								+ FIELD_SENDER_TYPE + "=?,"
								+ FIELD_OFFICIAL_MSG_TYPE + "=?,"
								+ FIELD_EXTRA + "=?,"
								+ FIELD_READ_TIME + "=?,"


								+ FIELD_MSG_OWN_TYPE + "=?,"
								+ FIELD_USERID + "=?,"
								+ FIELD_SEND_STATUS + "=?,"
								+ FIELD_READ_STATUS + "=?,"
								+ FIELD_SOUND_READ_STATUS + "=?,"

								+ FIELD_MSG_TEXT_CONTENT + "=?,"

								+ FIELD_MSG_IMG_URL + "=?,"
								+ FIELD_MSG_IMG_THUMB + "=?,"
								+ FIELD_MSG_IMG_PATH + "=?,"
								+ FIELD_MSG_IMG_THUMB_PATH + "=?,"

								+ FIELD_MSG_SOUND_URL + "=?,"
								+ FIELD_MSG_SOUND_PATH + "=?,"
								+ FIELD_MSG_SOUND_LENGTH + "=?,"

								+ FIELD_MSG_VIDEO_URL + "=?,"


								+ FIELD_MSG_SYS_CONTENT + "=?"
								+ " where " + FIELD_ID + "=" + tmpMsg.id;

						// 值通过参数绑定传入, 不直接拼接进 sql
						Object[] args = new Object[]{
								StrUtils.isEmpty(tmpMsg.msg_id) ? "" : tmpMsg.msg_id,
								String.valueOf(tmpMsg.from),
								String.valueOf(tmpMsg.peer),
								String.valueOf(tmpMsg.sender),
								String.valueOf(tmpMsg.time),
								String.valueOf(tmpMsg.to),
								String.valueOf(tmpMsg.type),
								String.valueOf(tmpMsg.expire_at),
								String.valueOf(tmpMsg.overdue_at),
								String.valueOf(tmpMsg.UUID),
								String.valueOf(tmpMsg.sender_type),
								String.valueOf(tmpMsg.reply_official_msg_type),
								String.valueOf(tmpMsg.extra),
								String.valueOf(tmpMsg.readTime),

								String.valueOf(tmpMsg.owntype),
								StrUtils.isEmpty(tmpMsg.userId) ? "" : tmpMsg.userId,
								String.valueOf(tmpMsg.msgStatus),
								String.valueOf(tmpMsg.readStatus),
								String.valueOf(tmpMsg.soundStatus),

								str,

								StrUtils.isEmpty(tmpMsg.img_url) ? "" : tmpMsg.img_url,
								StrUtils.isEmpty(tmpMsg.img_thumb) ? "" : tmpMsg.img_thumb,
								StrUtils.isEmpty(tmpMsg.img_path) ? "" : tmpMsg.img_path,
								StrUtils.isEmpty(tmpMsg.img_thumb_path) ? "" : tmpMsg.img_thumb_path,

								StrUtils.isEmpty(tmpMsg.sound_url) ? "" : tmpMsg.sound_url,
								StrUtils.isEmpty(tmpMsg.sound_path) ? "" : tmpMsg.sound_path,
								String.valueOf(tmpMsg.soundLength),

								StrUtils.isEmpty(tmpMsg.video_url) ? "" : tmpMsg.video_url,

								StrUtils.isEmpty(tmpMsg.sys_content) ? "" : tmpMsg.sys_content
						};

						try
						{
							db.execSQL(sqlStr, args);
						}
						catch(SQLiteException e)
						{
							e.printStackTrace();
						}

					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				// 更新了数据库,更新 map 缓存
				setMapMsgs(dir, null);
				isDone = true;
			}
			return isDone;
		}
	}

	/**
	 * Removes the chat folder rootDir/userId, together with its msgs.db, through
	 * FileUtils.deleteFile. It runs outside opraSyncObj and does not touch sDatabase or the cache
	 * entry for that folder.
	 */
	public static void deleteDbFile(String rootDir, String userId)
	{
		if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(userId))
		{
			return;
		}

		File dir = new File(rootDir+"/"+userId);
		if (dir.exists()&&dir.isDirectory())
		{
			FileUtils.deleteFile(dir);
		}
	}

	//删除某个用户的所有信息
	public static boolean deleteByUserId(String userId, String dir)
	{
		// dir is the database folder itself, with no userId appended, and rows whose user_id
		// equals userId are removed. Returns true even when no row matched. Returns false for null
		// arguments, a missing folder, a failed open, or a delete error.
		synchronized(opraSyncObj)
		{
			boolean ret = true;
			if(dir == null || userId == null)
			{
				ret = false;
			}
			else
			{
				File file = new File(dir);
				if(!file.exists() || !file.isDirectory())
				{
					ret = false;
				}
				else
				{
					SQLiteDatabase db = openDatabase(dir);
					if(db != null)
					{
						try
						{
							db.delete(MSGSTABLE, FIELD_USERID + "=?", new String[]{userId});
							setMapMsgs(dir, null);
						}
						catch(Exception e)
						{
							ret = false;
						}
					}
					else
					{
						ret = false;
					}
				}
			}
			return ret;
		}
	}

	//删除 对应文件夹内的 一条消息
	public static boolean delete(MQTTChatMsg oneChatMsg, String dir)
	{
		synchronized(opraSyncObj)
		{
			boolean ret = false;
			if(dir == null)
			{
				return ret;
			}

			File file = new File(dir);
			// A null msg_id is rejected too, since msg_id is the delete key; every row sharing
			// that msg_id is removed.
			if(oneChatMsg == null || oneChatMsg.msg_id == null || !file.exists() || !file.isDirectory())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					db.delete(MSGSTABLE, FIELD_MSG_ID + "=?", new String[]{oneChatMsg.msg_id});
					setMapMsgs(dir, null);
				}
				catch(Exception e)
				{
					return ret;
				}
				ret = true;
			}
			return ret;
		}
	}

	//删除数组里面的所有信息
	public static void delete(MQTTChatMsg[] oneChatMsgs, String rootPath)
	{
		// Each message chooses its own folder, rootPath/userId, so one array may delete from
		// several chats. When folders alternate, openDatabase reopens the handle on each call.
		for(MQTTChatMsg chatMsg : oneChatMsgs){
			delete(chatMsg.msg_id,rootPath+"/"+chatMsg.userId);
		}
	}

	//删除某条消息,根据消息的 msg_id
	public static boolean delete(String msg_id, String dir)
	{
		synchronized(opraSyncObj)
		{
			boolean ret = true;
			if(StrUtils.isEmpty(msg_id)||StrUtils.isEmpty(dir))
			{
				ret = false;
			}
			else
			{
				File file = new File(dir);
				if(!file.exists() || !file.isDirectory())
				{
					ret = false;
				}
				else
				{
					SQLiteDatabase db = openDatabase(dir);
					if(db != null)
					{
						try
						{
							// Removes every row with this msg_id. The count is not checked, so an
							// absent msg_id still gives true.
							db.delete(MSGSTABLE, FIELD_MSG_ID + "=?", new String[]{msg_id});
							setMapMsgs(dir, null);
						}
						catch(Exception e)
						{
							ret = false;
						}
					}
					else
					{
						ret = false;
					}
				}
			}
			return ret;
		}
	}


	//根据主键删除发送失败的这条消息
	public static boolean deleteSendFailMsg(String id, String dir)
	{
		synchronized(opraSyncObj)
		{
			boolean ret = true;
			if(StrUtils.isEmpty(id)||StrUtils.isEmpty(dir))
			{
				ret = false;
			}
			else
			{
				File file = new File(dir);
				if(!file.exists() || !file.isDirectory())
				{
					ret = false;
				}
				else
				{
					SQLiteDatabase db = openDatabase(dir);
					if(db != null)
					{
						try
						{
							// Here the key is _id passed as text, so only the one row goes, even
							// when several rows share its msg_id.
							db.delete(MSGSTABLE, FIELD_ID + "=?", new String[]{id});
							setMapMsgs(dir, null);
						}
						catch(Exception e)
						{
							ret = false;
						}
					}
					else
					{
						ret = false;
					}
				}
			}
			return ret;
		}
	}

	// 数据库中是否存在这条消息
	public static boolean exist(String dir, long id)
	{
		synchronized(opraSyncObj)
		{
			// Looks through dir's cached array or, when that is stale, through getMsgs(dir), which
			// also refills the cache. Only the newest 1000 loadable rows count, and an id of 0 or
			// below is always false.
			if(id > 0)
			{
				MQTTChatMsg[] msgs = getMapMsgs(dir);
				// getMapMsgs gives null both for a stale entry and for a folder that was never
				// cached.
				if(msgs == null)
				{
					msgs = getMsgs(dir);
				}
				if(msgs != null)
				{
					for(int i = 0; i < msgs.length; i++)
					{
						if(msgs[i].id != 0 && msgs[i].id == id)
						{
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	// 数据库中是否存在这条消息
	public static boolean exist(String dir, String msg_id)
	{
		synchronized(opraSyncObj)
		{
			// Matches msg_id exactly within the same message set as exist(dir, id); an empty
			// msg_id is false without reading anything.
			if(!StrUtils.isEmpty(msg_id))
			{
				MQTTChatMsg[] msgs = getMapMsgs(dir);
				if(msgs == null)
				{
					msgs = getMsgs(dir);
				}
				if(msgs != null)
				{
					for(int i = 0; i < msgs.length; i++)
					{
						if(!StrUtils.isEmpty(msgs[i].msg_id) && msgs[i].msg_id.equals(msg_id))
						{
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	//删除所有消息
	public static boolean clear(String dir)
	{
		synchronized(opraSyncObj)
		{
			boolean ret = false;
			if(dir == null)
			{
				return ret;
			}

			File file = new File(dir);
			if(!file.exists() || !file.isDirectory())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					// Passing null clauses deletes every row; the table and the file stay in
					// place.
					db.delete(MSGSTABLE, null, null);
					setMapMsgs(dir, null);
				}
				catch(Exception e)
				{
					return ret;
				}
				ret = true;
			}
			return ret;
		}
	}

	//获取总共有多少条消息
	public static int getMsgCount(String dir)
	{
		// Counts all rows in dir's table, with no user filter.
		return getMsgCount(dir, null);
	}

	/**
	 * With a userId, counts only rows whose user_id matches; any error or missing result gives 0.
	 * count(*) also includes rows without a sender, which cursorToMsgs would drop.
	 */
	public static int getMsgCount(String dir, String userId)
	{
		synchronized(opraSyncObj)
		{
			// openDatabase creates the folder and file if they are missing, so counting an absent
			// chat leaves an empty database behind.
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					Cursor c = null;
					if(userId != null)
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE + " where " + FIELD_USERID + "=?", new String[]{userId});
					}
					else
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE, null);
					}
					if(c != null && c.getCount() > 0)
					{
						c.moveToFirst();
						int len = c.getInt(0);
						c.close();
						return len;
					}

				}
				catch(Exception e)
				{

				}
			}
			return 0;
		}
	}

	
	/**
	 * With a userId, returns rows of rootDir whose user_id matches and whose msg_own_type is the
	 * text card; with a null userId, returns every row. Returns null when nothing loads or on any
	 * error.
	 */
	public static MQTTChatMsg[] getCards(String rootDir, String userId)
	{
		synchronized(opraSyncObj)
		{
		MQTTChatMsg[] ret = null;
		if(rootDir != null)
		{
			File file = new File(rootDir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(rootDir);
			if(db != null)
			{
				try
				{
					String selection = null;
					String[] selectionArgs = null;
					if(userId != null)
					{
						// msg_own_type is a varchar column, so the bound "card" is compared as
						// text.
						selection = FIELD_USERID + "=? AND " + FIELD_MSG_OWN_TYPE + "=?";
						selectionArgs = new String[]{userId, "card"};
					}

					Cursor c = db.query(MSGSTABLE, null, selection, selectionArgs, null, null, null, null);
					if(c != null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(c);
						c.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return ret;
		}
	}

	//根据user_id 获取数据库中的消息
	public static MQTTChatMsg[] getMsgByUserName(String rootDir, String remoteUserName)
	{
		// Returns all rows of rootDir whose user_id equals remoteUserName, with no row limit.
		// Returns null for empty arguments, no rows, or an error.
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(StrUtils.isEmpty(rootDir)||StrUtils.isEmpty(remoteUserName))
			{
				return ret;
			}

			File file = new File(rootDir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(rootDir);
			if(db != null)
			{
				try
				{
					String selection = FIELD_USERID + "=?";
					String[] selectionArgs = {remoteUserName};
					Cursor c = db.query(MSGSTABLE, null, selection, selectionArgs, null, null, null, null);
					if(c != null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(c);
						c.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}
				}
				catch(Exception e)
				{
					return ret;
				}
			}
			return ret;
		}
	}

	/**
	 * Reads every row of userDir/userId with no limit, after creating the folder if needed.
	 * Returns null when no row passes cursorToMsgs.
	 */
	public static MQTTChatMsg[] getAllMsg(String userDir,String userId)
	{
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(StrUtils.isEmpty(userDir)||StrUtils.isEmpty(userId))
			{
				return ret;
			}
			String dir = userDir + "/" + userId;
			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					Cursor cursor=db.rawQuery("select *  from " + MSGSTABLE,null);
					if(cursor!=null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(cursor);
						cursor.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}
				}
				catch(Exception e)
				{
					return ret;
				}
			}
			return ret;
		}
	}
	/**
	 * Same as getAllMsg, but keeps msg_own_type 1 when isMine is true and 2 otherwise; the numbers
	 * are literals in the SQL.
	 */
	public static MQTTChatMsg[] getAllMsg(String userDir,String userId,boolean isMine)
	{
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(StrUtils.isEmpty(userDir)||StrUtils.isEmpty(userId))
			{
				return ret;
			}
			String dir = userDir + "/" + userId;
			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}
			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					Cursor cursor;
					if(isMine){
						cursor =db.rawQuery("select *  from " + MSGSTABLE+" where "+FIELD_MSG_OWN_TYPE+"=1",null);
					}else{
						cursor =db.rawQuery("select *  from " + MSGSTABLE+" where "+FIELD_MSG_OWN_TYPE+"=2",null);
					}
					if(cursor!=null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(cursor);
						cursor.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}
				}
				catch(Exception e)
				{
					return ret;
				}
			}
			return ret;
		}
	}

	/**
	 * Reader for one folder that holds several users' messages. Each distinct user_id becomes an
	 * entry, filled from that user's newest 100 rows. Users whose rows all fail the cursorToMsgs
	 * filter are removed. Returns null on empty arguments or an error.
	 */
	@Deprecated
	public static ChatListInfo[] getChatListFromOneTable(String userDir,String remoteUserName)
	{
		synchronized(opraSyncObj)
		{

		if(StrUtils.isEmpty(userDir)||StrUtils.isEmpty(remoteUserName))
		{
			return null;
		}
		String dir = userDir + "/" + remoteUserName;
		ChatListInfo[] ret = null;
		SQLiteDatabase db = openDatabase(dir);
		if(db != null)
		{
			try
			{
				ArrayList<ChatListInfo> listInfos = new ArrayList<>();
				Cursor cursor = db.rawQuery("select distinct " + FIELD_USERID + " from " + MSGSTABLE, null);

				if(cursor != null)
				{
					// On an empty cursor, moveToFirst leaves it after the last row, so the loop
					// adds nothing.
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						ChatListInfo listInfo = new ChatListInfo();
						listInfo.userId = cursor.getString(0);
						listInfos.add(listInfo);
						cursor.moveToNext();
					}
					cursor.close();
				}

				for(int i = 0; i < listInfos.size(); i++)
				{
					ChatListInfo info = listInfos.get(i);
					// With from 0 and count 100, getMsgs returns this user's newest 100 rows in
					// table order; for example, 250 rows give offset 150.
					MQTTChatMsg[] msgs = getMsgs(dir, info.userId,0,100);
					if(msgs != null)
					{
						for(int j = 0; j < msgs.length; j++)
						{
							MQTTChatMsg msg = msgs[j];
							if(msg.readStatus == 0)
							{
								info.unreadMsgCount++;
							}
							// 判断是否有发送失败的消息
							if(msg.msgStatus == 0)
							{
								info.isHaveSendFail = true;
							}

							// The last element of that window is the newest row, so it becomes
							// lastMsg.
							if(j == msgs.length - 1)
							{
								info.lastMsg = msg;
							}
						}
					}
					else
					{
						// Removing at i and stepping i back keeps the entry that shifts into slot
						// i from being skipped.
						listInfos.remove(i);
						i--;
					}
				}
				ret = listInfos.toArray(new ChatListInfo[listInfos.size()]);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
		}
	}

	/**
	 * Builds the conversation list from every chat folder under userDir. For each folder it loads
	 * the newest 500 rows, drops receipts, deletes messages read more than 24 hours ago, and sorts
	 * the rest into unread, settled and changing groups by owner, read status, read time and send
	 * status. isMerge decides which settled messages are listed or deleted. The chosen messages
	 * are sorted and each becomes its own ChatListInfo, so one folder can add several entries.
	 * Returns null for an empty or missing userDir.
	 */
	public static List<ChatListInfo> getChatListFromMultiTable(String userDir,boolean isMerge)
	{
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(userDir))
			{
				return null;
			}
			File rootDirFile = new File(userDir);

			if(!rootDirFile.exists())
			{
				return null;
			}

			ArrayList<ChatListInfo> ret = new ArrayList<>();
			File[] chatDirs = rootDirFile.listFiles();

			for (File file : chatDirs)
			{
				if(file.isDirectory())
				{
					// Reads rows from offset (total − 500); for example, 800 rows give offset 300
					// with limit 500, and a folder with fewer than 500 rows loads all of them.
					MQTTChatMsg[] msgs = MQTTChatMsgDb.getMsgs(file.getAbsolutePath(), null, 0, 500);

					if(msgs != null){

						//当前时间
						long curTime = System.currentTimeMillis();
						List<MQTTChatMsg> chatMsgs = Arrays.asList(msgs);
						List<MQTTChatMsg> noStatusChangedMsg = new ArrayList<>();
						List<MQTTChatMsg> changableMsg = new ArrayList<>();
						List<MQTTChatMsg> userUnReadNewMsg = new ArrayList<>();
						List<MQTTChatMsg> remove_unused_msg = new ArrayList<>();

						// The limit is 1000*60*60*24 = 86,400,000 ms. A message whose readTime
						// lies 90,000,000 ms before now is deleted from userDir/msg.userId and not
						// listed. The folder is taken from msg.userId, not from the folder being
						// scanned.
						for(MQTTChatMsg msg:chatMsgs){
							//过滤回执消息
							if(msg.type.equals("receipt")){
								continue;
							}

							// 判断消息是否超过了阅后即焚的时间
							if(msg.readTime > 0 && curTime - msg.readTime > 1000 * 60 * 60 * 24)
							{
								// 删除掉该条消息
								MQTTChatMsgDb.delete(msg, userDir + "/" + msg.userId);
							}
							else
							{
								//用户没有阅读的新消息状态
								if(msg.owntype == 2 && msg.readStatus == 0 && msg.msgStatus == 4){
									// Received (owntype 2), unread (0) messages with send status 4
									// are always listed below, with an unread count of 1.
									userUnReadNewMsg.add(msg);
									continue;
								}
								// 阅后即焚可以改变的状态
								if(msg.owntype == 2 && (msg.readStatus == 1 || msg.readStatus == 4) && msg.readTime > 0 && msg.msgStatus == 4)
								{
									// Received messages already read (state 1 or 4), with a read
									// time and status 4, join the settled group that the isMerge
									// rules keep or delete.
									noStatusChangedMsg.add(msg);
									continue;
								}

								//用于外在展示的消息
								if(msg.owntype == 1 && (msg.readStatus == 2 || msg.readStatus == 4) && msg.readTime > 0 && msg.msgStatus == 1){
									// Sent messages (owntype 1) with receipt state 2 or 4, a read
									// time and status 1 also count as settled.
									noStatusChangedMsg.add(msg);
									continue;
								}
								// Everything else, including messages whose readTime is still 0,
								// is always listed.
								changableMsg.add(msg);
							}
						}


						if(changableMsg.size()>0){
							remove_unused_msg.addAll(changableMsg);
						}
						if(userUnReadNewMsg.size()>0){
							remove_unused_msg.addAll(userUnReadNewMsg);
						}

						// With isMerge, the settled group is thinned: official received messages
						// that carry a local image or video path are kept, and the others are
						// deleted by msg_id from their userId folder.
						if(isMerge)
						{
							//从会话界面所有消息都清掉了
							if((changableMsg.size()==0)&&(userUnReadNewMsg.size()==0))
							{
								// When a folder holds only settled messages, the last one in
								// loaded order is kept, so the chat still shows an entry. With
								// tmp_size 3, index 2 is kept and indices 0 and 1 are tested.
								if(noStatusChangedMsg.size()>0){
									int tmp_size= noStatusChangedMsg.size();

									MQTTChatMsg max_info = noStatusChangedMsg.get(tmp_size-1);
									remove_unused_msg.add(max_info);

									if(tmp_size-1>0){
										for(int i=0;i<=tmp_size-2;i++){
											MQTTChatMsg tmpMsg= noStatusChangedMsg.get(i);
											
											if(!StrUtils.isEmpty(tmpMsg.sender_type)&&tmpMsg.sender_type.equals("official")&&tmpMsg.owntype==2&&(
													!StrUtils.isEmpty(tmpMsg.img_path)||!StrUtils.isEmpty(tmpMsg.video_path)
											)){
												remove_unused_msg.add(tmpMsg);
											}else{
												MQTTChatMsgDb.delete(tmpMsg.msg_id, userDir + "/" + tmpMsg.userId);
											}
										}
									}
								}

							}else{
								// In this branch one of the first two groups is already non-empty,
								// so the test turns on the settled group having members, and every
								// settled message is checked.
								if(((changableMsg.size()>0)||(userUnReadNewMsg.size()>0))&&(noStatusChangedMsg.size()>0)){
									int tmp_size= noStatusChangedMsg.size();
									for(int i=0;i<tmp_size;i++){
										MQTTChatMsg tmpMsg= noStatusChangedMsg.get(i);

										if(!StrUtils.isEmpty(tmpMsg.sender_type)&&tmpMsg.sender_type.equals("official")&&tmpMsg.owntype==2&&(
												!StrUtils.isEmpty(tmpMsg.img_path)||!StrUtils.isEmpty(tmpMsg.video_path)
										)){
											remove_unused_msg.add(tmpMsg);
										}else{
											MQTTChatMsg tmpDeleteMsg= noStatusChangedMsg.get(i);
											MQTTChatMsgDb.delete(tmpDeleteMsg.msg_id, userDir + "/" + tmpDeleteMsg.userId);
										}
									}
								}
							}

						}else{
							// Without isMerge, all settled messages are listed and none is deleted
							// here.
							if(noStatusChangedMsg.size()>0){
								remove_unused_msg.addAll(noStatusChangedMsg);
							}
						}

						// A folder with nothing to show adds no entry.
						if(remove_unused_msg.size() ==0){
							continue;
						}

						// Oldest first by time; of equal times the later row (higher _id) first, so
						// the list, sorted newest first, shows it on top.
						Collections.sort(remove_unused_msg, new Comparator<MQTTChatMsg>() {
							@Override
							public int compare(MQTTChatMsg lhs, MQTTChatMsg rhs) {
								if(lhs.time > rhs.time){
									return 1;
								}else if(lhs.time < rhs.time){
									return -1;
								}else{
									return Long.compare(rhs.id, lhs.id);
								}
							}
						});

						for(MQTTChatMsg msg:remove_unused_msg){
							ChatListInfo info = null;

							// 秒级时间戳转为毫秒
							if(String.valueOf(msg.time).length()==10){
								// A 10-digit time is read as seconds and multiplied by 1000; for
								// example, 1234567890 becomes 1234567890000. This runs after
								// sorting and changes only the in-memory object.
								msg.time*=1000;
							}

							// An unread received message is listed with a count of 1.
							if(msg.msgStatus == 4 && msg.readStatus == 0){
								info = new ChatListInfo();
								info.lastMsg = msg;
								info.unreadMsgCount = 1;
								ret.add(info);
							}
							else if(msg.readTime == 0 && msg.owntype == 1
									&& (msg.readStatus == 3 || msg.readStatus == 2
									||msg.readStatus == 4)
									&& msg.msgStatus == 1)
							{
								// This branch covers a sent message with no read time, receipt
								// state 2, 3 or 4, and status 1. It is listed, and its count is 1
								// only for state 2 or 4.
								info = new ChatListInfo();
								info.lastMsg = msg;
								ret.add(info);

								if(msg.readStatus == 2 || msg.readStatus == 4)
								{
									info.unreadMsgCount = 1;
								}
							}
							else
							{
								// Any other message is listed with a count of 0.
								info = new ChatListInfo();
								info.lastMsg = msg;
								ret.add(info);
							}
						}

					}
				}
			}
			return ret;

		}
	}

	//设置本地接收 ,本地执行了回执的 消息 的 回执消息的 阅读时间.
	// 消息列表 , 未读消息数 , 声音消息的气泡 , 回执消息的阅后即焚状态, 等需求 , 需要对接收到的回执消息进行处理
	public static void setReceiptReadTime(String rootDir )
	{
		// Walks every chat folder under rootDir, holding opraSyncObj per folder, and deletes
		// messages read more than 24 hours ago. On sent messages with status 1, receipt state 2 or
		// 4 and no read time yet, it stamps the current time as readTime. That stamp starts the
		// 24-hour window the deletion check measures. It works with updateReceiptToMsg, which sets
		// readTime back to 0 when a receipt arrives.
		if(StrUtils.isEmpty(rootDir))
		{
			return;
		}
		File rootDirFile = new File(rootDir);

		if(!rootDirFile.exists())
		{
			return;
		}

		File[] chatDirs = rootDirFile.listFiles();

		for (File dirs : chatDirs)
		{
			if(dirs.isDirectory())
			{
				synchronized(opraSyncObj)
				{
					// Loads the newest 500 rows, as getChatListFromMultiTable does, and applies
					// the same filter, so both agree on which messages are settled.
					MQTTChatMsg[] msgs = getMsgs(dirs.getAbsolutePath(), null,0,500);

					if( msgs != null){
						//当前时间
						long curTime = System.currentTimeMillis();
						List<MQTTChatMsg> chatMsgs = Arrays.asList(msgs);
						List<MQTTChatMsg> changableMsg = new ArrayList<>();


						for(MQTTChatMsg msg:chatMsgs){
							//过滤回执消息
							if(msg.type.equals("receipt")){
								continue;
							}

							// 判断消息是否超过了阅后即焚的时间
							if(msg.readTime > 0 && curTime - msg.readTime > 1000 * 60 * 60 * 24)
							{
								// 删除掉该条消息
								MQTTChatMsgDb.delete(msg, rootDir + "/" + msg.userId);
							}
							else
							{
								//用户没有阅读的新消息状态
								if(msg.owntype == 2 && msg.readStatus == 0 && msg.msgStatus == 4){
									continue;
								}
								// 阅后即焚可以改变的状态
								if(msg.owntype == 2 && (msg.readStatus == 1 || msg.readStatus == 4) && msg.readTime > 0 && msg.msgStatus == 4)
								{
									continue;
								}

								//用于外在展示的消息
								if(msg.owntype == 1 && (msg.readStatus == 2 || msg.readStatus == 4) && msg.readTime > 0 && msg.msgStatus == 1){
									continue;
								}

								changableMsg.add(msg);
							}
						}

						if(changableMsg.size()>0){
							for(MQTTChatMsg msg:changableMsg){
								//用于外在展示的消息
								if(msg.readTime ==0&&msg.owntype == 1 && msg.msgStatus == 1 && (msg.readStatus == 2 || msg.readStatus == 4)){
									// update writes to rootDir/msg.userId by _id and clears that
									// folder's cache.
									msg.readTime = System.currentTimeMillis();
									update(msg,rootDir,msg.userId);
								}
							}
						}

					}
				}
			}
		}
	}

	// 从 文件夹 根目录 获取 未发送的回执 类型的消息
	public static MQTTChatMsg[] getSendFailReceiptMsg(String rootDir)
	{
		// Collects receipts with status 0 or 2 from the newest 500 rows of each chat folder under
		// rootDir. Returns an empty array, not null, when the root exists but nothing matches.
		synchronized (opraSyncObj){
			MQTTChatMsg[] ret = null;
			if(StrUtils.isEmpty(rootDir))
			{
				return ret;
			}
			File rootDirFile = new File(rootDir);

			if(!rootDirFile.exists())
			{
				return ret;
			}

			File[] chatDirs = rootDirFile.listFiles();
			List<MQTTChatMsg> sendFailReceiptMsgList = new ArrayList<>();

			for (File file : chatDirs){
				if(file.isDirectory()){
					MQTTChatMsg[] msgs = getMsgs(file.getAbsolutePath(), null, 0, 500);
					if(msgs!=null){
						for(MQTTChatMsg msg:msgs){
							if(msg.type.equals("receipt")&&(msg.msgStatus== 0||msg.msgStatus== 2)){
								sendFailReceiptMsgList.add(msg);
							}
						}
					}
				}
			}

			ret=sendFailReceiptMsgList.toArray(new MQTTChatMsg[sendFailReceiptMsgList.size()]);
			return ret;
		}

	}

	// 获取 发送失败的消息
	public static MQTTChatMsg[] getSendFailMsgs(String dir)
	{
		// Collects non-receipt messages with status 0 from the newest 100 rows of each chat
		// folder. An existing root with no match gives an empty array.
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(StrUtils.isEmpty(dir))
			{
				return ret;
			}

			File rootDirFile = new File(dir);

			if(!rootDirFile.exists())
			{
				return ret;
			}

			ArrayList<MQTTChatMsg> sendFailMsgsList = new ArrayList<>();
			File[] chatDirs = rootDirFile.listFiles();

			// 遍历出所有聊天记录文件夹内的所有发送失败的消息
			for (File file : chatDirs)
			{
				if(file.isDirectory())
				{
					MQTTChatMsg[] msgs = getMsgs(file.getAbsolutePath(), null,0,100);
					if(msgs!=null){
						for(MQTTChatMsg msg:msgs){
							if(!msg.type.equals("receipt")&&msg.msgStatus== 0){
								sendFailMsgsList.add(msg);
							}

						}
					}
				}
			}

			ret = sendFailMsgsList.toArray(new MQTTChatMsg[sendFailMsgsList.size()]);
			return ret;
		}
	}

	// 获取 发送失败的消息
	public static SendFailMsgs[] getSendFailMsgsInfo(String dir)
	{
		// Groups failed messages for resending; it calls getSendFailMsgs for the data and holds no
		// lock of its own. Text messages, and any image or video that already has a remote URL,
		// each form a group that needs no upload. Other messages are grouped by local file path,
		// so one file shared by several messages is sent once.
		SendFailMsgs[] result = null;
		MQTTChatMsg[] msgs = getSendFailMsgs(dir);

		if(msgs == null || msgs.length == 0)
			return result;

		ArrayList<SendFailMsgs> sendFailMsgsList = new ArrayList<>();
		ArrayList<String> filePathList = new ArrayList<>();

		for(MQTTChatMsg msg : msgs)
		{
			boolean isNeedContinue = false;

			if(msg.type.equals("text")){
				SendFailMsgs sendFailMsgs = new SendFailMsgs();
				sendFailMsgs.isNeedSendFile = false;
				sendFailMsgs.msgList.add(msg);

				sendFailMsgsList.add(sendFailMsgs);
				continue;
			}
			else if(msg.type.equals("image") && !StrUtils.isEmpty(msg.img_url)
					|| msg.type.equals("video")  && !StrUtils.isEmpty(msg.video_url))
			{
				// && binds tighter than ||, so this branch is an image with a URL or a video with
				// a URL.
				SendFailMsgs sendFailMsgs = new SendFailMsgs();
				sendFailMsgs.isNeedSendFile = false;
				sendFailMsgs.msgList.add(msg);

				sendFailMsgsList.add(sendFailMsgs);
				continue;
			}

			// Types other than image and video keep the empty path, so they all land in one group
			// keyed by ""; for example, two failed sound messages share a single group flagged as
			// needing a file.
			String filePath = "";
			if(msg.type.equals("image"))
			{
				filePath = msg.img_path;
			}
			else if(msg.type.equals("video"))
			{
				filePath = msg.video_path;
			}

			//相同文件的消息合并, 文件只需发送一次
			if(filePathList.contains(filePath))
			{
				// Finds the group already opened for this path and appends the message to it.
				for(SendFailMsgs sendFailMsgs : sendFailMsgsList)
				{
					if(sendFailMsgs.filePath.equals(filePath))
					{
						sendFailMsgs.msgList.add(msg);
						isNeedContinue = true;
						break;
					}
				}
				if(isNeedContinue)
					continue;

			}
			else
			{
				// The first message with a given path opens a new group flagged for upload and
				// records the path.
				filePathList.add(filePath);

				SendFailMsgs sendFailMsgs = new SendFailMsgs();
				sendFailMsgs.filePath = filePath;
				sendFailMsgs.isNeedSendFile = true;
				sendFailMsgs.msgList.add(msg);

				sendFailMsgsList.add(sendFailMsgs);
			}

		}
		result = sendFailMsgsList.toArray(new SendFailMsgs[sendFailMsgsList.size()]);

		return result;


	}


	//根据 消息回执,改变对应消息的 阅后即焚的消息的状态
	public static boolean updateReceiptToMsg(String rootDir, MQTTChatMsg receiptMsg)
	{
		// Applies a received receipt. In the chat folder whose name equals receiptMsg.sender, it
		// searches the newest 100 rows for the message whose msg_id equals rec_msg_id in decimal.
		// That message gets readTime 0 and receipt state 2 for "readed" or 4 for "captured", and
		// is written with update to rootDir/receiptMsg.userId. Returns that update's result, or
		// false when nothing matches.
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir))
			{
				return false;
			}

			boolean isDone = false;
			File rootDirFile = new File(rootDir);

			if(!rootDirFile.exists())
			{
				return false;
			}

			File[] chatDirs = rootDirFile.listFiles();

			for (File file : chatDirs)
			{
				if(file.isDirectory())
				{
					String userName= FileUtils.getFileName(file.getAbsolutePath());
					if(receiptMsg.sender.equals(userName)){
						MQTTChatMsg[] msgs = getMsgs(file.getAbsolutePath(), null, 0, 100);

						// A matching folder with no loadable rows ends the search at once with
						// false.
						if(msgs==null){
							return isDone;
						}

						for(MQTTChatMsg msg:msgs){
							if(!StrUtils.isEmpty(msg.msg_id)&&msg.msg_id.equals(receiptMsg.rec_msg_id+"")){
								// Clearing readTime lets setReceiptReadTime stamp it again with
								// the current time.
								msg.readTime=0;
								if(receiptMsg.receipt_type.equals("readed")){
									msg.readStatus=2;
								}
								if(receiptMsg.receipt_type.equals("captured")){
									msg.readStatus=4;
								}
								// Returns at the first match; later folders are not visited.
								return update(msg,rootDir,receiptMsg.userId);
							}
						}
					}
				}
			}
			return isDone;
		}
	}

	//设置对应消息的阅读时间
	public static void updateReadTimeToMsg(String rootDir, MQTTChatMsg mqttChatMsg){
		// In the folder named by mqttChatMsg.sender, stamps the current time on each message among
		// the newest 100 rows that has the same msg_id and a readTime that is not yet positive. An
		// existing read time is kept, so the 24-hour window counts from the first read.
		synchronized(opraSyncObj)
		{
			if(StrUtils.isEmpty(rootDir))
			{
				return ;
			}

			File rootDirFile = new File(rootDir);

			if(!rootDirFile.exists())
			{
				return ;
			}

			File[] chatDirs = rootDirFile.listFiles();

			for (File file : chatDirs)
			{
				if(file.isDirectory())
				{
					String userName= FileUtils.getFileName(file.getAbsolutePath());
					if(mqttChatMsg.sender.equals(userName)){
						MQTTChatMsg[] msgs = getMsgs(file.getAbsolutePath(), null, 0, 100);

						if(msgs==null){
							// A matching folder with no loadable rows ends the method without
							// scanning other folders.
							return;
						}

						for(MQTTChatMsg msg:msgs){
							if(mqttChatMsg.msg_id.equals(msg.msg_id)){
								if(msg.readTime<=0){
									msg.readTime=System.currentTimeMillis();
									update(msg,rootDir,msg.userId);
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Reads a page counted back from the end of dir's table, optionally limited to one user_id.
	 * from is the number of newest rows to skip and count is the page size; from −1 or a count of
	 * 0 or less reads the first 1000 rows instead. Returns null when the table or page is empty,
	 * when nothing passes cursorToMsgs, or after a printed error. The folder is created if
	 * missing.
	 */
	public static MQTTChatMsg[] getMsgs(String dir, String userId, int from, int count)
	{
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(dir == null)
			{
				return ret;
			}

			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					String selection = null;
					String[] selectionArgs = null;
					if(userId != null)
					{
						selection = FIELD_USERID + "=?";
						selectionArgs = new String[]{userId};
					}
					int total = 0;
					Cursor c = null;
					if(selection != null)
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE + " where " + selection, selectionArgs);
					}
					else
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE, null);
					}
					if(c != null)
					{
						// count(*) always yields one row, so moveToFirst lands on it.
						c.moveToFirst();
						total = c.getInt(0);
						c.close();
					}

					if(total == 0)
					{
						return ret;
					}

					String limit = null;
					if(from == -1 || count <= 0 || total <= 0)
					{
						limit = "1000";
					}
					else
					{
						// With total 120, from 0 and count 50, start is 70 and the limit "70,50"
						// gives the newest 50 rows. With from 100, start is −30, so count becomes
						// 20 and start 0, giving "0,20". With from 200, count drops to 0.
						int start = total - count - from;
						if(start < 0)
						{
							count += start;
							start = 0;
							if(count < 0)
							{
								count = 0;
							}
						}
						limit = "" + start + "," + count;
					}
					// A count of 0 returns null here even on the "1000" path, while a negative
					// count reads 1000 rows.
					if(count == 0)
					{
						return ret;
					}
					// No ORDER BY is given, so the offsets rely on the order in which the table
					// returns its rows.
					c = db.query(MSGSTABLE, null, selection, selectionArgs, null, null, null, limit);
					if(c != null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(c);
						c.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	/**
	 * 按消息拥有者的身份获取消息
	 * @param rootDir 数据库所在目录
	 * @param isMine true 取 msg_own_type 为 1 的消息, 否则取为 2 的消息
	 * @param from 从末尾往前的偏移
	 * @param count 条数
	 * @return 消息数组, 没有时为 null
	 */
	public static MQTTChatMsg[] getMsgs(String rootDir, boolean isMine, int from, int count)
	{
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(rootDir == null)
			{
				return ret;
			}

			File file = new File(rootDir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(rootDir);
			if(db != null)
			{
				try
				{
					String selection = FIELD_MSG_OWN_TYPE + "=?";
					// The owner type is bound as the text "1" or "2"; the paging below follows the
					// user-filtered overload.
					String[] selectionArgs = new String[]{isMine ? "1" : "2"};
					int total = 0;
					Cursor c = db.rawQuery("select count(*) from " + MSGSTABLE + " where " + selection, selectionArgs);
					if(c != null)
					{
						c.moveToFirst();
						total = c.getInt(0);
						c.close();
					}

					if(total == 0)
					{
						return ret;
					}

					String limit = null;
					if(from == -1 || count <= 0 || total <= 0)
					{
						limit = "1000";
					}
					else
					{
						// With total 40, from 10 and count 20, start is 10 and the limit is
						// "10,20".
						int start = total - count - from;
						if(start < 0)
						{
							count += start;
							start = 0;
							if(count < 0)
							{
								count = 0;
							}
						}
						limit = "" + start + "," + count;
					}
					if(count == 0)
					{
						return ret;
					}
					c = db.query(MSGSTABLE, null, selection, selectionArgs, null, null, null, limit);
					if(c != null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(c);
						c.close();

						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	//获取最新的 count 条聊天记录
	public static MQTTChatMsg[] getMsgs(String dir, String remoteUserName, int count)
	{
		// Returns the newest count rows with no skip offset, optionally for one user_id.
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(dir == null)
			{
				return ret;
			}

			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			SQLiteDatabase db = openDatabase(dir);
			if(db != null)
			{
				try
				{
					String selection = null;
					String[] selectionArgs = null;
					if(remoteUserName != null)
					{
						selection = FIELD_USERID + "=?";
						selectionArgs = new String[]{remoteUserName};
					}
					int total = 0;
					Cursor c = null;
					if(selection != null)
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE + " where " + selection, selectionArgs);
					}
					else
					{
						c = db.rawQuery("select count(*) from " + MSGSTABLE, null);
					}
					if(c != null)
					{
						c.moveToFirst();
						total = c.getInt(0);
						c.close();
					}

					if(total == 0)
					{
						return ret;
					}

					// 计算取最后 count 条消息的起始位置
					int start = 0;

					// With 30 rows and count 10, the limit is "20,10"; count 50 gives "0,50",
					// which returns all 30 rows.
					if(count >= total)
					{
						start = 0;
					}
					else
					{
						start = total - count;
					}

					String limit = null;

					limit = "" + start + "," + count;

					// A count of 0 returns null after the count query has run.
					if(count == 0)
					{
						return ret;
					}

					c = db.query(MSGSTABLE, null, selection, selectionArgs, null, null, null, limit);
					if(c != null)
					{
						ArrayList<MQTTChatMsg> vector = cursorToMsgs(c);
						c.close();
						if(vector.size() > 0)
						{
							ret = vector.toArray(new MQTTChatMsg[vector.size()]);
						}
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
	}

	/**
	 * Cached view of a chat folder. Returns the cached array when there is one; otherwise it loads
	 * the newest 1000 loadable rows and caches them. An empty result is not cached, so an empty
	 * chat is queried on every call. The returned array and its objects are the cached ones, so
	 * changing them changes what later callers see until the entry is cleared.
	 */
	public static MQTTChatMsg[] getMsgs(String dir)
	{
		synchronized(opraSyncObj)
		{
			MQTTChatMsg[] ret = null;
			if(dir == null)
			{
				return ret;
			}

			File file = new File(dir);
			if(!file.exists() && !file.mkdirs())
			{
				return ret;
			}

			// Taken while opraSyncObj is already held; the nested getMsgs call re-enters
			// opraSyncObj, which Java monitors allow.
			synchronized(sCacheSyncObj)
			{
				if(getMapMsgs(dir) != null)
				{
					return getMapMsgs(dir);
				}
				ret = getMsgs(dir, (String)null, 0, 1000);
				if(ret != null)
				{
					setMapMsgs(dir, ret);
					return ret;
				}
			}
			return ret;
		}
	}

	/**
	 * The lock for table access. It is public so outside code can hold it across several calls,
	 * and since Java monitors are reentrant, methods here call each other while holding it.
	 */
	public static final Object opraSyncObj = new Object();

	/**
	 * Guards sCacheMsgs; getMapMsgs and setMapMsgs take it without opraSyncObj.
	 */
	private static final Object sCacheSyncObj = new Object();

	/**
	 * List of per-folder cache entries, searched in order by exact key. An entry is added once per
	 * distinct dir string, and after that only its array is replaced.
	 */
	public static ArrayList<CachePair> sCacheMsgs = new ArrayList<>();
	/**
	 * Returns null both for an unknown folder and for a cleared entry.
	 */
	private static MQTTChatMsg[] getMapMsgs(String dir)
	{
		synchronized(sCacheSyncObj)
		{
			for (CachePair cachePair : sCacheMsgs)
			{
				if(cachePair.key.equals(dir))
				{
					return cachePair.msgs;
				}
			}
			return null;
		}
	}

	// msgs 为 null 时表示该目录的缓存失效
	public static void setMapMsgs(String dir, MQTTChatMsg[] msgs)
	{
		// Replaces the array of an existing key, or appends a new entry; passing null marks the
		// folder stale. It does not take opraSyncObj, so outside code can call it to drop a
		// folder's cache.
		boolean bExisted = false;
		synchronized(sCacheSyncObj)
		{
			for (CachePair cachePair : sCacheMsgs)
			{
				if(cachePair.key.equals(dir))
				{
					bExisted = true;
					cachePair.msgs = msgs;
					break;
				}
			}
			if(!bExisted)
			{
				sCacheMsgs.add(new CachePair(dir, msgs));
			}
		}
	}

	/**
	 * Joins with commas and no spaces: {"a","b","c"} gives "a,b,c". A null or empty array gives
	 * "", and a null element appears as null.
	 */
	public static String stringArrayToString(String[] array)
	{
		String ret = "";
		if(array != null)
		{
			for(int i = 0; i < array.length; i++)
			{
				if(i > 0)
				{
					ret += ",";
				}
				ret += array[i];
			}
		}
		return ret;
	}

	/**
	 * Maps each row to an MQTTChatMsg by column name, so column order and extra columns do not
	 * matter, and absent columns leave defaults. The cursor is not closed here; callers close it.
	 */
	private static ArrayList<MQTTChatMsg> cursorToMsgs(Cursor c)
	{
		ArrayList<MQTTChatMsg> vector = new ArrayList<>();
		c.moveToFirst();
		int count = c.getColumnCount();
		while(!c.isAfterLast())
		{
			MQTTChatMsg oneMsg = new MQTTChatMsg();
			for(int i = 0; i < count; i++)
			{
				String name = c.getColumnName(i);
				// _id is read with getInt, which narrows it to int.
				if(name.equals(MQTTChatMsgDb.FIELD_ID))
					oneMsg.id = c.getInt(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_ID))
					oneMsg.msg_id = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_FROM))
					oneMsg.from = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_PEER))
					oneMsg.peer = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_SENDER))
					oneMsg.sender = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_TIME))
					oneMsg.time = c.getLong(i);
				if(name.equals(MQTTChatMsgDb.FIELD_TO))
					oneMsg.to = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_TYPE))
					oneMsg.type = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_EXPIRE_AT))
					oneMsg.expire_at = c.getLong(i);
				if(name.equals(MQTTChatMsgDb.FIELD_EXTRA))
					oneMsg.extra = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_READ_TIME))
					oneMsg.readTime = c.getLong(i);
				if(name.equals(MQTTChatMsgDb.FIELD_OVERDUE_AT))
					oneMsg.overdue_at = c.getLong(i);
				if(name.equals(MQTTChatMsgDb.FIELD_SENDER_TYPE))
					oneMsg.sender_type = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_OFFICIAL_MSG_TYPE))
					oneMsg.reply_official_msg_type = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_UUID))
					oneMsg.UUID= c.getString(i);

				if(name.equals(MQTTChatMsgDb.FIELD_MSG_TEXT_CONTENT))
					oneMsg.txt_content = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_IMG_URL))
					oneMsg.img_url = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_IMG_THUMB))
					oneMsg.img_thumb = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_IMG_THUMB_PATH))
					oneMsg.img_thumb_path = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_IMG_PATH))
					oneMsg.img_path = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_SOUND_URL))
					oneMsg.sound_url = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_SOUND_PATH))
					oneMsg.sound_path = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_SOUND_LENGTH))
					oneMsg.soundLength = c.getInt(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_VIDEO_URL))
					oneMsg.video_url = c.getString(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_VIDEO_PATH))
					oneMsg.video_path = c.getString(i);

				if(name.equals(MQTTChatMsgDb.FIELD_MSG_REC_MSG_ID))
					oneMsg.rec_msg_id = c.getLong(i);
				if(name.equals(MQTTChatMsgDb.FIELD_MSG_SYS_CONTENT))
					oneMsg.sys_content = c.getString(i);

				if(name.equals(MQTTChatMsgDb.FIELD_MSG_OWN_TYPE))
					oneMsg.owntype = c.getInt(i);
				if(name.equals(MQTTChatMsgDb.FIELD_USERID))
					oneMsg.userId = c.getString(i);

				if(name.equals(MQTTChatMsgDb.FIELD_SEND_STATUS))
					oneMsg.msgStatus = c.getInt(i);
				if(name.equals(MQTTChatMsgDb.FIELD_READ_STATUS))
					oneMsg.readStatus = c.getInt(i);
				if(name.equals(MQTTChatMsgDb.FIELD_SOUND_READ_STATUS))
					oneMsg.soundStatus = c.getInt(i);
			}

			// Rows without a sender or a positive time are dropped, so a count(*) can exceed the
			// size of the returned array.
			if(!StrUtils.isEmpty(oneMsg.sender) && oneMsg.time > 0)
			{
				vector.add(oneMsg);
			}
			c.moveToNext();
		}
		return vector;
	}

	/**
	 * Returns the one open database for dir, reusing it when dir matches the last folder opened.
	 * Otherwise it closes the previous handle, opens or creates dir/msgs.db, creates the table if
	 * absent, and adds any missing columns before remembering the handle and folder. Returns null
	 * for a null dir, a folder that cannot be made, or any failure. It takes no lock itself; its
	 * callers here hold opraSyncObj.
	 */
	public static SQLiteDatabase openDatabase(String dir)
	{
		if(dir == null)
		{
			return null;
		}

		File file = new File(dir);
		if(!file.exists() && !file.mkdirs())
		{
			return null;
		}

		if(sCurrentDir != null && sCurrentDir.equals(dir) && sDatabase != null && sDatabase.isOpen())
		{
			return sDatabase;
		}


		SQLiteDatabase db = null;
		try
		{
			// When the folder changes, a reference to the previous handle held elsewhere becomes
			// closed. sDatabase is set to null first, so a failure below leaves no closed handle
			// stored.
			if(sDatabase != null && sDatabase.isOpen())
			{
				sDatabase.close();
			}
			sDatabase = null;
			db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DBNAME, null);
			// SQLite's flexible typing lets text values such as "text" sit in the integer type
			// column.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MSGSTABLE + "(" +
					//表行id 主键
					FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
					//消息id
					FIELD_MSG_ID + " varchar " + ", " +
					// 消息发送方
					FIELD_FROM + " " + "varchar" + ", " +
					// 消息接受方
					FIELD_PEER + " " + "varchar" + ", " +
					// 消息实际发送者
					FIELD_SENDER + " " + "varchar" + ", " +
					// 消息时间
					FIELD_TIME + " " + "integer" + ", " +
					// 消息接收者
					FIELD_TO + " " + "varchar" + ", " +
					// 消息类型
					FIELD_TYPE + " " + "integer" + ", " +

					// 消息过期时间
					FIELD_EXPIRE_AT + " integer" + "," +
					// 消息附加信息
					FIELD_EXTRA + " varchar" + "," +
					// 消息读取时间
					FIELD_READ_TIME + " integer" + "," +

					FIELD_MSG_OWN_TYPE + " varchar" + ", " +
					// 关联的对方id
					FIELD_USERID + " varchar" + ", " +
					//消息发送的状态
					FIELD_SEND_STATUS + " integer" + ", " +
					//消息已读未读状态
					FIELD_READ_STATUS + " integer" + ", " +
					//语音消息已读未读状态
					FIELD_SOUND_READ_STATUS + " integer" + ", " +

					FIELD_OVERDUE_AT + " integer" + "," +

					FIELD_UUID + " varchar" + " ," +
					FIELD_SENDER_TYPE + " varchar" + " ," +
					FIELD_OFFICIAL_MSG_TYPE + " varchar" + " ," +

					//文本消息内容
					FIELD_MSG_TEXT_CONTENT + " varchar" + ", " +

					//图片消息 网络 路径
					FIELD_MSG_IMG_URL + " varchar" + ", " +
					//图片消息缩略图  网络 路径
					FIELD_MSG_IMG_THUMB + " varchar" + ", " +
					//图片消息 本地 路径
					FIELD_MSG_IMG_PATH + " varchar" + ", " +
					//图片消息 本地 缩略图 路径
					FIELD_MSG_IMG_THUMB_PATH + " varchar" + ", " +

					//声音消息 网络 路径
					FIELD_MSG_SOUND_URL + " varchar" + ", " +
					//声音消息 本地 路径
					FIELD_MSG_SOUND_PATH + " varchar" + ", " +
					//声音消息 时长
					FIELD_MSG_SOUND_LENGTH + " integer" + ", " +

					//视频消息 网络 路径
					FIELD_MSG_VIDEO_URL + " varchar" + ", " +
					//视频消息 本地 路径
					FIELD_MSG_VIDEO_PATH + " varchar" + ", " +

					//回执消息 对应 消息 的 id
					FIELD_MSG_REC_MSG_ID + " integer" + ", " +

					//系统消息的文本内容
					FIELD_MSG_SYS_CONTENT + " varchar " +

					")"
			);

			// 旧表缺少的列补上
			Cursor cursor = db.query(MSGSTABLE, null, null, null, null, null, null);
			// The current column names are joined as "a,b,c," and each field is looked up with
			// contains. Any field not found is added by ALTER TABLE, so an older file gains the
			// newer columns and keeps its rows.
			String[] array = cursor.getColumnNames();
			cursor.close();
			String str = "";
			if(array != null)
			{
				for(int i = 0; i < array.length; i++)
				{
					str = str + array[i] + ",";
				}
			}
			if(!str.contains(FIELD_ID))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_ID + " integer");
			}
			if(!str.contains(FIELD_MSG_ID))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_ID + " varchar");
			}

			if(!str.contains(FIELD_FROM))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_FROM + " varchar");
			}
			if(!str.contains(FIELD_PEER))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_PEER + " varchar");
			}
			if(!str.contains(FIELD_SENDER))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_SENDER + " varchar");
			}
			if(!str.contains(FIELD_TIME))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_TIME + " integer");
			}
			if(!str.contains(FIELD_TO))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_TO + " varchar");
			}
			if(!str.contains(FIELD_TYPE))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_TYPE + " integer");
			}
			if(!str.contains(FIELD_EXPIRE_AT))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_EXPIRE_AT + " integer");
			}
			if(!str.contains(FIELD_EXTRA))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_EXTRA + " varchar");
			}
			if(!str.contains(FIELD_READ_TIME))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_READ_TIME + " varchar");
			}
			if(!str.contains(FIELD_OVERDUE_AT))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_OVERDUE_AT + " integer");
			}


			if(!str.contains(FIELD_UUID))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_UUID + " varchar");
			}
			if(!str.contains(FIELD_SENDER_TYPE))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_SENDER_TYPE + " varchar");
			}
			if(!str.contains(FIELD_OFFICIAL_MSG_TYPE))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_OFFICIAL_MSG_TYPE + " varchar");
			}

			if(!str.contains(FIELD_MSG_OWN_TYPE))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_OWN_TYPE + " varchar");
			}
			if(!str.contains(FIELD_USERID))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_USERID + " varchar");
			}

			if(!str.contains(FIELD_SEND_STATUS))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_SEND_STATUS + " integer");
			}
			if(!str.contains(FIELD_READ_STATUS))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_READ_STATUS + " integer");
			}
			if(!str.contains(FIELD_SOUND_READ_STATUS))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_SOUND_READ_STATUS + " integer");
			}

			if(!str.contains(FIELD_MSG_TEXT_CONTENT))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_TEXT_CONTENT + " varchar");
			}

			if(!str.contains(FIELD_MSG_IMG_URL))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_IMG_URL + " varchar");
			}
			if(!str.contains(FIELD_MSG_IMG_THUMB))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_IMG_THUMB + " varchar");
			}
			if(!str.contains(FIELD_MSG_IMG_PATH))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_IMG_PATH + " varchar");
			}
			if(!str.contains(FIELD_MSG_IMG_THUMB_PATH))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_IMG_THUMB_PATH + " varchar");
			}


			if(!str.contains(FIELD_MSG_SOUND_URL))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_SOUND_URL + " varchar");
			}
			if(!str.contains(FIELD_MSG_SOUND_PATH))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_SOUND_PATH + " varchar");
			}

			if(!str.contains(FIELD_MSG_SOUND_LENGTH))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_SOUND_LENGTH + " integer");
			}

			if(!str.contains(FIELD_MSG_VIDEO_URL))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_VIDEO_URL + " varchar");
			}
			if(!str.contains(FIELD_MSG_VIDEO_PATH))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_VIDEO_PATH + " varchar");
			}

			if(!str.contains(FIELD_MSG_REC_MSG_ID))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_REC_MSG_ID + " integer");
			}
			if(!str.contains(FIELD_MSG_SYS_CONTENT))
			{
				db.execSQL("ALTER TABLE " + MSGSTABLE + " ADD " + FIELD_MSG_SYS_CONTENT + " varchar");
			}
			// The handle and folder are stored only after every schema step has succeeded.
			sDatabase = db;
			sCurrentDir = dir;

		}
		catch(Exception e)
		{
			// On failure the partial handle is closed and null is returned. Because sDatabase is
			// already null, the next call tries to open again.
			if(db != null && db.isOpen())
			{
				db.close();
			}
			db = null;
			System.out.println(""+e.getMessage());
		}

		return db;
	}

}
