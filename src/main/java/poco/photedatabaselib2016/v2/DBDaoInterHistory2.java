/*
 * Stores and reads rows of the InterHistory table, each tied to a photo through photo_id. Writes
 * map an InterHistory into ContentValues through parseInterHistoryCV, and reads rebuild objects
 * through parseInterHistoryData; every returned list is ordered newest first by create_date. These
 * methods use the db handle inherited from DBDao2 directly and never open or close it, so it has
 * to be usable before any call. Exceptions are printed and turned into null results or silent
 * no-ops.
 */
package poco.photedatabaselib2016.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.InterHistory;

/**
 * 数据库操作 InterHistory 表
 */
public class DBDaoInterHistory2 extends DBDao2 implements TableColumns.INTER_HISTORY_COLUMNS, IInterHistory2
{
	/**
	 * Shared instance; volatile for the double-checked lock in getInstance, where only the first
	 * call's context is used.
	 */
	private static volatile DBDaoInterHistory2 instance;

	protected DBDaoInterHistory2(Context context)
	{
		super(context);
	}

	public static DBDaoInterHistory2 getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized (DBDaoInterHistory2.class)
			{
				if(instance == null)
				{
					instance = new DBDaoInterHistory2(context);
				}
			}
		}
		return instance;
	}


	@Override
	public int[] insertValues(List<InterHistory> dates)
	{
		int[] ids = null;
		if(dates != null && dates.size() != 0)
		{
			// Null or empty input returns null; otherwise the ids are index-aligned with dates,
			// with -1 wherever insert added no row.
			ids = new int[dates.size()];
			try
			{
				db.beginTransaction();
				for(int i = 0; i < dates.size(); i ++)
				{
					InterHistory history = dates.get(i);
					long id = db.insert("InterHistory", null, parseInterHistoryCV(history,true));
					ids[i] = (int) id;
				}
				// Commits only when every insert finished without an exception; if one throws, the
				// transaction ends uncommitted and null is returned.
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
			}
		}
		return ids;
	}

	@Override
	public int[] updateValues(List<InterHistory> dates)
	{
		int[] is = null;
		if(dates != null && dates.size() != 0)
		{
			is = new int[dates.size()];
			try
			{
				db.beginTransaction();
				for(int i = 0; i < dates.size(); i ++)
				{
					InterHistory history = dates.get(i);
					// Passes true, so each update rewrites all four data columns, including
					// photo_id and create_date, for the row with that id.
					int count = db.update("InterHistory", parseInterHistoryCV(history,true), "id= ?",new String[]{""+history.getId()});
					is[i] = count;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e)
			{
				e.printStackTrace();
				db.endTransaction();
				is = null;
			}
		}
		return is;
	}

	@Override
	public void deleteValues(int[] ids)
	{
		if(ids != null && ids.length > 0)
		{
			try
			{
				String tempIds = "";
				// Numeric ids are joined with commas, e.g. {4,5} gives 4,5, inside the IN clause.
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
				String sql = "delete from InterHistory where id in( " + tempIds+ " )";
				db.execSQL(sql);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void deleteAllValues()
	{
		try
		{
			// A null where clause removes every row of the table.
			db.delete("InterHistory",null,null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void deleteValues(int photoId)
	{
		try
		{
			// Removes all history rows of one photo.
			db.delete("InterHistory", "photo_id=?", new String[]{""+photoId});
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public List<InterHistory> getValues(int photoId)
	{
		List<InterHistory> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			// photoId is an int and is written into the SQL directly; rows come back newest first.
			String sql = "select * from InterHistory where photo_id=" + photoId +" order by create_date desc";
			cursor = db.rawQuery(sql, null);
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					InterHistory history = parseInterHistoryData(cursor);
					list.add(history);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			list = null;
		}finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public List<InterHistory> getValues(int[] ids)
	{
		List<InterHistory> list = null;
		// Unlike getValues(int), null or empty ids give null rather than an empty list.
		if(ids != null && ids.length > 0)
		{
			list = new ArrayList<>();
			Cursor cursor = null;
			try
			{
				String tempIds = "";
				for(int i = 0; i < ids.length; i ++)
				{
					if(i == 0)
					{
						// Each id is quoted, so {4,5} gives '4','5' in the IN list.
						tempIds += "'" + ids[i]  + "'";
					} else
					{
						tempIds += (",'" + ids[i]  + "'");
					}
				}
				String sql = "select * from InterHistory where id in(" + tempIds+ ") order by create_date desc";
				cursor = db.rawQuery(sql, null);
				if(cursor != null)
				{
					while (cursor.moveToNext())
					{
						InterHistory history = parseInterHistoryData(cursor);
						list.add(history);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				list = null;
			}finally
			{
				if(cursor != null)
				{
					cursor.close();
				}
			}

		}
		return list;
	}

	@Override
	public List<InterHistory> getAllValues()
	{
		List<InterHistory> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			String sql = "select *from InterHistory order by create_date desc";
			cursor = db.rawQuery(sql, null);
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					InterHistory history = parseInterHistoryData(cursor);
					list.add(history);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// On failure the result is null, not the rows read so far.
			list = null;
		}finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	private ContentValues parseInterHistoryCV(InterHistory history,boolean isInsert)
	{
		ContentValues values = new ContentValues();
		if(isInsert)
		{
			// Only insert mode fills values; with isInsert false the result is empty.
			values.put("create_date",history.getCreateDate());
			values.put("photo_id",history.getPhotoId());
			values.put("res_uri",history.getResUri());
			values.put("photo_effect",history.getPhotoEffect());
		}
		return values;
	}

	private InterHistory parseInterHistoryData(Cursor cursor)
	{
		InterHistory history = new InterHistory();
		history.setId(cursor.getInt(cursor.getColumnIndex("id")));
		history.setPhotoId(cursor.getInt(cursor.getColumnIndex("photo_id")));
		history.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
		history.setResUri(cursor.getString(cursor.getColumnIndex("res_uri")));
		history.setPhotoEffect(cursor.getString(cursor.getColumnIndex("photo_effect")));
		return history;
	}
}
