/*
 * Keeps rows of the InterPhoto table, each pairing an original_uri with a final_uri along with
 * dates, a saved flag and an effect string. Writes go through parseInterPhotoCV, which fills every
 * column for an insert and only the set fields for an update; reads go through
 * parseInterPhotoData. Lists are ordered newest first by create_date, and getSpecificValues pages
 * through that same order. The methods use the inherited db handle directly without opening or
 * closing it, and they print exceptions rather than throw them.
 */
package poco.photedatabaselib2016.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.InterPhoto;

/**
 * 数据库操作 InterPhoto 表
 */
public class DBDaoInterPhoto2 extends DBDao2 implements IInterPhoto2, TableColumns.INTER_PHOTO_COLUMNS
{
	/**
	 * Shared instance behind double-checked locking; the context from the first getInstance call
	 * is the one kept.
	 */
	private static volatile DBDaoInterPhoto2 instance;

	protected DBDaoInterPhoto2(Context context)
	{
		super(context);
	}

	public static DBDaoInterPhoto2 getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized (DBDaoInterPhoto2.class)
			{
				if(instance == null)
				{
					instance = new DBDaoInterPhoto2(context);
				}
			}
		}
		return instance;
	}


	@Override
	public void deleteValues(String[] resUris)
	{
		// Builds one ? placeholder per uri, e.g. three uris give ?,?,? . The uris are bound in
		// order, so rows whose original_uri equals any of them are removed.
		if(resUris != null && resUris.length > 0)
		{
			try
			{
				String uris = "";
				for(int i = 0; i < resUris.length; i ++)
				{
					if(i == 0)
					{
						uris += "?";
					} else
					{
						uris += ",?";
					}
				}
				String sql = "delete from InterPhoto where original_uri in( " + uris+" )";
				db.execSQL(sql, resUris);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public int[] insertValues(List<InterPhoto> dates)
	{
		int[] ids = null;
		if(dates != null && dates.size() != 0)
		{
			ids = new int[dates.size()];
			try
			{
				db.beginTransaction();
				for(int i = 0; i < dates.size(); i ++)
				{
					InterPhoto photo = dates.get(i);
					// Each id lands at the same index as its photo; a -1 from insert marks a row
					// it did not add.
					long id = db.insert("InterPhoto", null, parseInterPhotoCV(photo,true));
					ids[i] = (int) id;
				}
				// All inserts commit as one; an exception ends the transaction uncommitted and
				// returns null.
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
	public int[] updateValues(List<InterPhoto> dates)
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
					InterPhoto photo = dates.get(i);
					ContentValues cv = parseInterPhotoCV(photo,false);
					// Only non-empty or non-null fields are sent. A photo with none of them counts
					// as 0 and skips the query, and create_date is never changed here.
					int count = cv.size() == 0 ? 0 : db.update("InterPhoto", cv, "id= ?",new String[]{""+photo.getId()});
					is[i] = count;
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
				// The ints are joined by commas, e.g. {2,8} gives 2,8, and placed inline in the IN
				// clause.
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
				String sql = "delete from InterPhoto where id in( " + tempIds+ " )";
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
			// A null where clause empties the whole table.
			db.delete("InterPhoto",null,null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public List<InterPhoto> getValues(int[] ids)
	{
		List<InterPhoto> list = null;
		// Null or empty ids give null, not an empty list.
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
						// Ids are quoted, so {2,8} gives '2','8'.
						tempIds += "'" + ids[i]  + "'";
					} else
					{
						tempIds += (",'" + ids[i]  + "'");
					}
				}
				String sql = "select * from InterPhoto where id in(" + tempIds+ ") order by create_date desc";
				cursor = db.rawQuery(sql, null);
				if(cursor != null)
				{
					while (cursor.moveToNext())
					{
						InterPhoto photo = parseInterPhotoData(cursor);
						list.add(photo);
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
	public List<InterPhoto> getAllValues()
	{
		List<InterPhoto> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = db.query("InterPhoto", null, null, null, null, null, "create_date desc ");
			if(cursor != null)
			{
				while (cursor.moveToNext())
				{
					InterPhoto photo = parseInterPhotoData(cursor);
					list.add(photo);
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
	public List<InterPhoto> getSpecificValues(int startIndex, int size)
	{
		List<InterPhoto> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			// LIMIT takes offset then count over the newest-first order: startIndex 20 and size 10
			// return the 21st to 30th newest rows, or fewer near the end.
			String sql = "select * from InterPhoto order by create_date desc limit ?,?";
			cursor = db.rawQuery(sql,new String[]{""+startIndex,""+size});
			while (cursor.moveToNext())
			{
				InterPhoto photo = parseInterPhotoData(cursor);
				list.add(photo);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Failure returns null instead of the rows read so far.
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

	private ContentValues parseInterPhotoCV(InterPhoto photo,boolean isInsert)
	{
		ContentValues values = new ContentValues();
		if(isInsert)
		{
			values.put("create_date", photo.getCreateDate());
			values.put("update_date",photo.getUpdateDate());
			values.put("original_uri", photo.getOriginalUri());
			values.put("final_uri", photo.getFinalUri());
			// getSaved goes into ContentValues as a Boolean, which the database keeps as 1 or 0;
			// parseInterPhotoData reads 1 back as true.
			values.put("save_state", photo.getSaved());
			values.put("photo_effect",photo.getPhotoEffect());
		}else
		{
			if(!TextUtils.isEmpty(photo.getOriginalUri()))
			{
				values.put("original_uri", photo.getOriginalUri());
			}
			if(!TextUtils.isEmpty(photo.getFinalUri()))
			{
				values.put("final_uri",photo.getFinalUri());
			}
			// Null means the flag is left unchanged; a false value is still written.
			if(photo.getSaved() != null)
			{
				values.put("save_state", photo.getSaved());
			}
			if(photo.getUpdateDate() != null)
			{
				values.put("update_date",photo.getUpdateDate());
			}
			if(!TextUtils.isEmpty(photo.getPhotoEffect()))
			{
				values.put("photo_effect",photo.getPhotoEffect());
			}
		}
		return values;
	}

	private InterPhoto parseInterPhotoData(Cursor cursor)
	{
		InterPhoto photo = new InterPhoto();
		photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		photo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
		photo.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_date")));
		photo.setOriginalUri(cursor.getString(cursor.getColumnIndex("original_uri")));
		photo.setFinalUri(cursor.getString(cursor.getColumnIndex("final_uri")));
		photo.setPhotoEffect(cursor.getString(cursor.getColumnIndex("photo_effect")));
		// Only a stored 1 counts as saved; any other value reads as false.
		int saveState = cursor.getInt(cursor.getColumnIndex("save_state"));
		photo.setSaved(saveState == 1);
		return photo;
	}
}
