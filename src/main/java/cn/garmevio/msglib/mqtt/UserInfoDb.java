/*
 * Stores chat users' ids, nicknames and icons in a SQLite table keyed by user_id, inside users.db
 * in the directory passed to each call. Each method that touches rows opens the database through
 * open, does one operation and closes it, so no connection stays open between calls. All public
 * methods are static synchronized, so calls in this process run one at a time. open creates the
 * directory and table on demand, and a null or uncreatable directory comes back as -1, false or
 * null.
 */
package cn.garmevio.msglib.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.msglib.mqtt.entity.MQTTChatUser;

import java.io.File;
import java.util.ArrayList;

/**
 * Chat peers' names and icons, one users.db in the directory each call names.
 */
public class UserInfoDb
{
	public static final String DBNAME = "users.db";
	public static final String TABLE = "users";

	private static SQLiteDatabase open(String dir)
	{
		// Null when dir is null, or when it is missing and mkdirs fails.
		if(dir == null || (!new File(dir).exists() && !new File(dir).mkdirs()))
		{
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + DBNAME, null);
		// Runs on every open, so a new or deleted file gets its table back before use.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(user_id varchar PRIMARY KEY, nickname varchar, icon varchar)");
		return db;
	}

	/** Inserts or replaces the user; returns the row id or -1. */
	public static synchronized long add(MQTTChatUser user, String dir)
	{
		SQLiteDatabase db = open(dir);
		if(db == null || user == null || user.userId == null)
		{
			if(db != null) db.close();
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("user_id", user.userId);
		values.put("nickname", user.nickname);
		values.put("icon", user.icon);
		// replace is INSERT OR REPLACE: a row with the same user_id is replaced whole, so a null
		// nickname or icon overwrites the stored one.
		long id = db.replace(TABLE, null, values);
		db.close();
		return id;
	}

	public static synchronized boolean update(MQTTChatUser user, String dir)
	{
		SQLiteDatabase db = open(dir);
		if(db == null || user == null || user.userId == null)
		{
			if(db != null) db.close();
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("nickname", user.nickname);
		values.put("icon", user.icon);
		// Unlike add this never inserts; false when no row has this userId.
		int n = db.update(TABLE, values, "user_id = ?", new String[]{user.userId});
		db.close();
		return n > 0;
	}

	public static synchronized boolean deleteDbFile(String dir)
	{
		// Removes only the file, false when it is absent or dir is null; the next open recreates
		// it empty.
		return dir != null && new File(dir, DBNAME).delete();
	}

	public static synchronized boolean deleteByUserId(String dir, String userId)
	{
		SQLiteDatabase db = open(dir);
		if(db == null)
		{
			return false;
		}
		// String.valueOf turns a null userId into the text "null", so it matches only a user
		// stored with that literal id instead of failing.
		int n = db.delete(TABLE, "user_id = ?", new String[]{String.valueOf(userId)});
		db.close();
		return n > 0;
	}

	public static synchronized boolean exist(String dir, String userId)
	{
		return getUser(dir, userId) != null;
	}

	public static synchronized boolean clear(String dir)
	{
		SQLiteDatabase db = open(dir);
		if(db == null)
		{
			return false;
		}
		// Empties the table but keeps the file; true even when there was nothing to delete.
		db.delete(TABLE, null, null);
		db.close();
		return true;
	}

	/** All users, or null when there are none. */
	public static synchronized MQTTChatUser[] getUsers(String dir)
	{
		return query(dir, null, null);
	}

	public static synchronized MQTTChatUser getUser(String dir, String userId)
	{
		MQTTChatUser[] users = query(dir, "user_id = ?", new String[]{String.valueOf(userId)});
		// user_id is the primary key, so at most one row matches and users[0] is it.
		return users == null ? null : users[0];
	}

	private static MQTTChatUser[] query(String dir, String where, String[] args)
	{
		SQLiteDatabase db = open(dir);
		if(db == null)
		{
			return null;
		}
		ArrayList<MQTTChatUser> list = new ArrayList<MQTTChatUser>();
		Cursor c = db.query(TABLE, new String[]{"user_id", "nickname", "icon"}, where, args, null, null, null);
		while(c.moveToNext())
		{
			MQTTChatUser user = new MQTTChatUser();
			user.userId = c.getString(0);
			user.nickname = c.getString(1);
			user.icon = c.getString(2);
			list.add(user);
		}
		c.close();
		db.close();
		// An empty result gives null rather than an empty array, so callers check for null before
		// indexing.
		return list.isEmpty() ? null : list.toArray(new MQTTChatUser[list.size()]);
	}
}
