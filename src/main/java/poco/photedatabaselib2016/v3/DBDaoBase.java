/*
 * Template for the v3 table helpers: subclasses supply the SQL for insert, update, delete-all and
 * the two queries plus the conversions between rows and objects, and the public methods wrap them
 * in open, try and close. getWritableDatabase counts opens and closeDatabase counts them down, so
 * the helper is closed only when the last overlapping call finishes. Every public method catches
 * exceptions, prints them and returns a fallback (-1, 0, null or nothing), and the list writes run
 * all their rows in one transaction.
 */
package poco.photedatabaselib2016.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.PhotoDatabaseHelper;

/**
 * The id-based calls of the v3 data access classes. Each subclass names its table and maps its
 * rows; every call opens the database and closes it again when no other call still uses it.
 */
public abstract class DBDaoBase<T> extends PhotoDatabaseHelper implements IBase3<T> {

    /**
     * Number of getWritableDatabase calls not yet matched by closeDatabase, guarded by this
     * object's lock; each public method pairs one open with one close in its finally block.
     */
    private int openCount;

    protected DBDaoBase(Context context) {
        // Prefers the application context so the helper does not keep a shorter-lived context
        // alive.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        openCount++;
        return db;
    }

    public synchronized void closeDatabase() {
        // Example: two overlapping calls raise the count to 2; the first close leaves 1 and keeps
        // the database open, the second reaches 0 and closes it. Extra closes at 0 do nothing.
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }

    protected abstract int insert(SQLiteDatabase db, ContentValues dates) throws Exception;

    protected abstract int update(SQLiteDatabase db, T date, ContentValues dates) throws Exception;

    protected abstract int deleteAll(SQLiteDatabase db) throws Exception;

    /**
     * @param where the ids joined by ","
     */
    protected abstract Cursor queryByIds(SQLiteDatabase db, String where) throws Exception;

    protected abstract Cursor queryAll(SQLiteDatabase db) throws Exception;

    protected abstract String getColumnsTable();

    protected abstract String getColumnsId();

    protected abstract ContentValues parseValuesCV(T date, boolean isInsert);

    protected abstract T parseValuesData(Cursor cursor);

    /**
     * Example: {3, 7, 9} becomes "3,7,9"; an empty array gives an empty string.
     */
    protected static String joinIds(int[] ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(ids[i]);
        }
        return s.toString();
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    @Override
    public int insertValue(T date) {
        try {
            // The finally block closes the database after the id has been computed.
            return insert(getWritableDatabase(), parseValuesCV(date, true));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            closeDatabase();
        }
    }

    /**
     * All rows in one transaction; null for null or empty input or when anything fails.
     */
    @Override
    public int[] insertValues(List<T> dates) {
        if (dates == null || dates.isEmpty()) {
            return null;
        }
        int[] ids = new int[dates.size()];
        try {
            SQLiteDatabase db = getWritableDatabase();
            // If any insert throws, endTransaction runs without setTransactionSuccessful, rolling
            // back every row, and the result is null; an insert that only returns -1 leaves -1 in
            // its slot while the other rows are committed.
            db.beginTransaction();
            try {
                for (int i = 0; i < dates.size(); i++) {
                    ids[i] = insert(db, parseValuesCV(dates.get(i), true));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ids = null;
        } finally {
            closeDatabase();
        }
        return ids;
    }

    @Override
    public int updateValue(T date) {
        try {
            // Returns the number of rows changed, or 0 when the update throws.
            return update(getWritableDatabase(), date, parseValuesCV(date, false));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeDatabase();
        }
    }

    @Override
    public int[] updateValues(List<T> dates) {
        if (dates == null || dates.isEmpty()) {
            return null;
        }
        int[] counts = new int[dates.size()];
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < dates.size(); i++) {
                    ContentValues cv = parseValuesCV(dates.get(i), false);
                    // Rows with nothing to change get 0 without calling update.
                    counts[i] = cv.size() == 0 ? 0 : update(db, dates.get(i), cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            counts = null;
        } finally {
            closeDatabase();
        }
        return counts;
    }

    @Override
    public void deleteAllValues() {
        try {
            deleteAll(getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteValue(int id) {
        try {
            // Matches only the id column, so a subclass's extra scope such as user_id does not
            // apply here.
            getWritableDatabase().delete(getColumnsTable(), getColumnsId() + "=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteValues(int[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        try {
            // The ids are ints, so the joined list holds only digits, minus signs and commas.
            getWritableDatabase().execSQL("delete from " + getColumnsTable() + " where " + getColumnsId() + " in(" + joinIds(ids) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public T getValue(int id) {
        Cursor cursor = null;
        try {
            // Reuses queryByIds with one id and reads only the first row; null when none matches.
            cursor = queryByIds(getWritableDatabase(), String.valueOf(id));
            return cursor.moveToFirst() ? parseValuesData(cursor) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    @Override
    public List<T> getAllValues() {
        Cursor cursor = null;
        try {
            cursor = queryAll(getWritableDatabase());
            return readAll(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    @Override
    public List<T> getValues(int[] ids) {
        // No ids give an empty list while a failure gives null, so callers can tell the two apart.
        if (ids == null || ids.length == 0) {
            return new ArrayList<>();
        }
        Cursor cursor = null;
        try {
            cursor = queryByIds(getWritableDatabase(), joinIds(ids));
            return readAll(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * moveToNext starts before the first row, so every row is read; a null cursor gives an empty
     * list.
     */
    private List<T> readAll(Cursor cursor) {
        List<T> list = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            list.add(parseValuesData(cursor));
        }
        return list;
    }
}
