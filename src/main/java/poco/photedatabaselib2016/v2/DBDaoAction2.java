/*
 * Reads and writes rows of the Action table, each scoped to the user id held by the singleton.
 * Writers turn an Action into ContentValues through parseActionCV, and readers rebuild Action
 * objects from a cursor through parseActionData. Every method takes a writable handle from DBDao2,
 * prints any exception instead of throwing it, and calls closeDatabase in finally. setUserId must
 * run before the other methods, since each statement either filters on that id or falls back to
 * it.
 */
package poco.photedatabaselib2016.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.Action;

/**
 * 数据库操作 动作信息表
 */
public class DBDaoAction2 extends DBDao2 implements IAction2, TableColumns.ACTION_COLUMNS
{
	/**
	 * Lazily created shared instance; volatile so that the double-checked lock in getInstance
	 * publishes it fully.
	 */
	private static volatile DBDaoAction2 instance;
	/**
	 * User id that every statement is scoped to; null until setUserId runs.
	 */
	private String userId;

	protected DBDaoAction2(Context context)
	{
		super(context);
	}

	/**
	 * Only the first call's context builds the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static DBDaoAction2 getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized (DBDaoAction2.class)
			{
				if(instance == null)
				{
					instance = new DBDaoAction2(context);
				}
			}
		}
		return instance;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	@Override
	public void deleteValue(String photoIds)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			// Matches the whole stored photo_ids text exactly, so only rows of the current user
			// with that identical string are removed.
			db.delete("Action","photo_ids=? and user_id=?", new String[]{photoIds,userId});
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			closeDatabase();
		}
	}

	@Override
	public void deleteValues(Action.ActionType actionType)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			// The type column holds the enum ordinal, so reordering Action.ActionType changes
			// which stored rows match.
			db.delete("Action","type=? and user_id =? ",new String[]{String.valueOf(actionType.ordinal()),userId});
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			closeDatabase();
		}
	}

	@Override
	public int[] insertValues(List<Action> dates)
	{
		int[] ids = null;
		// Null or empty input returns null without opening the database.
		if(dates != null && dates.size() != 0)
		{
			ids = new int[dates.size()];
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				for(int i = 0; i < dates.size(); i ++)
				{
					Action action = dates.get(i);
					// insert returns -1 for a row it could not add, and that value is kept in
					// ids[i] after the int cast; the array is index-aligned with dates.
					long id = db.insert("Action", null, parseActionCV(action,true));
					ids[i] = (int) id;
				}
				// All inserts commit together; on an exception the transaction ends unmarked, so
				// none of them are kept, and null is returned.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e)
			{
				e.printStackTrace();
				if(db != null)
				{
					db.endTransaction();
				}
				ids = null;
			}finally
			{
				closeDatabase();
			}
		}
		return ids;
	}

	@Override
	public int[] updateValues(List<Action> dates)
	{
		int[] results = null;
		if(dates != null && dates.size() != 0)
		{
			results = new int[dates.size()];
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				for(int i = 0; i < dates.size(); i ++)
				{
					Action action = dates.get(i);
					ContentValues cv = parseActionCV(action,false);
					// An empty change set yields 0 without a query. Otherwise the count is the
					// number of rows matching this id and the current user, so 0 also covers a row
					// owned by another user.
					int count = cv.size() == 0 ? 0 : db.update("Action", cv, "id= ? and user_id =? ",new String[]{String.valueOf(action.getId()),userId});
					results[i] = count;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e)
			{
				e.printStackTrace();
				if(db != null)
				{
					db.endTransaction();
				}
				results = null;
			}finally
			{
				closeDatabase();
			}
		}
		return results;
	}

	@Override
	public void deleteValues(int[] ids)
	{
		if(ids != null && ids.length > 0)
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String tempIds = "";
				// Joins the ints into a comma list, e.g. {3,7,9} gives 3,7,9, which goes straight
				// into the IN clause; only user_id is bound as an argument.
				for(int i = 0; i < ids.length; i ++)
				{
					if(i == 0)
					{
						tempIds += ids[i];
					} else
					{
						tempIds += ("," + ids[i]);
					}
				}
				String sql = "delete from Action where id in( " + tempIds+ " ) and user_id = ?";
				db.execSQL(sql, new Object[]{userId});
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				closeDatabase();
			}
		}
	}

	@Override
	public void deleteAllValues()
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.delete("Action","user_id =? ",new String[]{userId});
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			closeDatabase();
		}
	}

	@Override
	public List<Action> getValues(int[] ids)
	{
		List<Action> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			String tempIds = "";
			for(int i = 0; i < ids.length; i ++)
			{
				if(i == 0)
				{
					tempIds += ids[i];
				} else
				{
					tempIds += ("," + ids[i]);
				}
			}
			String sql = "select * from Action where id in( " + tempIds+ " ) and user_id = ?";
			cursor = db.rawQuery(sql, new String[]{userId});
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					Action action = parseActionData(cursor);
					list.add(action);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failed query returns null rather than the rows read so far, so callers must tell
			// null apart from an empty list.
			list = null;
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}

	@Override
	public List<Action> getAllValues()
	{
		List<Action> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			cursor = db.query("Action",null, "user_id =? ",new String[]{userId}, null, null, null);
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					Action action = parseActionData(cursor);
					list.add(action);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			list = null;
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}

	/**
	 * Insert mode writes the type ordinal, both photo fields and a user id. Update mode writes
	 * only a photo_uris or photo_ids that is non-empty, so type and owner never change on update.
	 */
	private ContentValues parseActionCV(Action action,boolean isInsert)
	{
		ContentValues values = new ContentValues();
		if(isInsert)
		{
			values.put("type", action.getType().ordinal());
			values.put("photo_uris", action.getPhotoUris());
			values.put("photo_ids", action.getPhotoIds());
			// An action without its own user id is stored under the current userId.
			if (TextUtils.isEmpty(action.getUserId()))
				values.put("user_id", userId);
			else
				values.put("user_id", action.getUserId());
		}
		else
		{
			if(!TextUtils.isEmpty(action.getPhotoUris()))
			{
				values.put("photo_uris", action.getPhotoUris());
			}
			if(!TextUtils.isEmpty(action.getPhotoIds()))
			{
				values.put("photo_ids", action.getPhotoIds());
			}
		}
		return values;
	}

	private Action parseActionData(Cursor cursor)
	{
		Action action = new Action();
		action.setId(cursor.getInt(cursor.getColumnIndex("id")));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// Only the DELETE ordinal is mapped back; for any other stored value the type stays as new
		// Action() left it.
		if(type == Action.ActionType.DELETE.ordinal())
		{
			action.setType(Action.ActionType.DELETE);
		}
		action.setPhotoUris(cursor.getString(cursor.getColumnIndex("photo_uris")));
		action.setPhotoIds(cursor.getString(cursor.getColumnIndex("photo_ids")));
		action.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		return action;
	}
}
