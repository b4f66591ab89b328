/*
 * SQLite access for the Action table: a lazily built singleton inserts, updates, deletes and reads
 * rows, converting between Action objects and ContentValues or Cursor rows. Each query method
 * stores getWritableDatabase() in the inherited db field and calls closeDatabase() in finally, so
 * every call opens and closes the database on its own. Multi-row inserts and updates run in one
 * transaction that is rolled back when an exception escapes. Exceptions are caught and printed;
 * methods with a result then report -1, null or false.
 */
package poco.photedatabaselib2016.v1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.IAction;
import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.Action;

public class DBDaoAction extends DBDao implements TableColumns.ACTION_COLUMNS, IAction {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DBDaoAction instance;
    protected DBDaoAction(Context context) {
        super(context);
    }

    /**
     * The Context from the first call builds the only instance; later Contexts are ignored.
     */
    public static DBDaoAction getInstance(Context context) {
        if (instance == null) {
            synchronized (DBDaoAction.class) {
                if (instance == null) {
                    instance = new DBDaoAction(context);
                }
            }
        }
        return instance;
    }


    @Override
    public int insertAction(Action action) {
        // Null input gives -1 without opening the database, matching the error value
        // SQLiteDatabase.insert itself returns.
        if (action == null) {
            return -1;
        }
        int actionId;
        try {
            db = getWritableDatabase();
            // insert returns the new row id as a long; the cast keeps only its int range.
            actionId = (int) db.insert("Action", null, parseActionCV(action, true));
        } catch (Exception e) {
            e.printStackTrace();
            actionId = -1;
        } finally {
            closeDatabase();
        }
        return actionId;
    }

    @Override
    public int[] insertActions(List<Action> actions) {
        // Null or empty lists return null, the same value a failed batch gives.
        if (actions == null || actions.size() == 0) {
            return null;
        }

        int[] actionIds = new int[actions.size()];
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);
                // A row that insert rejects without throwing records -1 in its slot and the batch
                // still commits, e.g. three actions where the second fails give {id, -1, id}.
                actionIds[i] = (int) db.insert("Action", null, parseActionCV(action, true));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // Without setTransactionSuccessful this endTransaction rolls back every insert of the
            // batch, so no partial ids are returned.
            db.endTransaction();
            actionIds = null;
        } finally {
            closeDatabase();
        }

        return actionIds;
    }

    @Override
    public boolean updateAction(Action action) {
        boolean success = false;
        if (action != null) {
            try {
                db = getWritableDatabase();
                // isInsert false means type is never written and only non-empty uris and ids are
                // sent; success needs at least one row matching the id.
                int count = db.update("Action", parseActionCV(action, false), "id=?", new String[]{action.getId() + ""});
                if (count > 0) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        return success;
    }

    @Override
    public boolean[] updateActions(List<Action> actions) {
        if (actions == null || actions.size() == 0) {
            return null;
        }
        // One flag per input action in list order; the whole array becomes null if anything
        // throws.
        boolean[] success = new boolean[actions.size()];
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);
                // An action with nothing to write is not updated; the others still are.
                ContentValues cv = parseActionCV(action, false);
                int count = cv.size() == 0 ? 0 : db.update("Action", cv, "id= ?", new String[]{action.getId() + ""});
                if (count > 0) {
                    success[i] = true;
                } else {
                    success[i] = false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
            success = null;
        } finally {
            closeDatabase();
        }

        return success;
    }

    @Override
    public void deleteAction(int id) {
        try {
            db = getWritableDatabase();
            db.delete("Action", "id=?", new String[]{id + ""});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
    @Override
    public void deleteAction(String photoIds) {
        try {
            db = getWritableDatabase();
            // Matches photo_ids as a whole string, so the argument must equal the stored value
            // exactly, separators included.
            db.delete("Action", "photo_ids=?", new String[]{photoIds});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteActions(int[] ids) {
        // Null or empty arrays return early, so an empty in() clause is never built.
        if (ids == null || ids.length <= 0) {
            return;
        }

        try {
            db = getWritableDatabase();
            // The ids are joined with commas, e.g. {3, 7, 9} gives "3,7,9" and the statement
            // delete from Action where id in( 3,7,9 ); ints need no quoting.
            String inStr = "";
            for (int i = 0; i < ids.length; i++) {
                if (i == 0) {
                    inStr += ids[i];
                } else {
                    inStr += "," + ids[i];
                }
            }

            String sql = "delete from Action where id in( " + inStr + " )";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteActions(Action.ActionType type) {
        try {
            db = getWritableDatabase();
            // Types are stored by enum ordinal, so reordering ActionType constants would change
            // which rows match; a null type throws inside the try and is only printed.
            db.delete("Action", "type=?", new String[]{type.ordinal() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteAllActions() {
        try {
            db = getWritableDatabase();
            // A null where clause deletes every row of the table.
            db.delete("Action", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public List<Action> getAllActions() {
        List<Action> list = new ArrayList<Action>();
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            String sql = "select *from Action";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(parseActionData(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception gives null, while a table without rows gives an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    @Override
    public List<Action> getSpecificActions(int startPos,int pageSize) {
        List<Action> list = new ArrayList<Action>();
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // The first placeholder is the offset and the second the row count, e.g. startPos 20
            // and pageSize 10 return the 21st to 30th rows; with no ORDER BY their order is
            // whatever SQLite yields.
            String sql = "select * from Action limit ?,?";
            cursor = db.rawQuery(sql, new String[]{startPos + "", pageSize + ""});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(parseActionData(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    @Override
    public Action getAction(int actionId) {
        Action action = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            String sql = "select * from Action where id = ?";
            cursor = db.rawQuery(sql, new String[]{actionId + ""});
            // An unknown id leaves action null, the same result as an exception.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                action = parseActionData(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return action;
    }

    /**
     * Insert mode writes all three columns, type as its ordinal; update mode writes only
     * photo_uris and photo_ids that are non-empty, so an update can never clear them or change
     * type.
     */
    private ContentValues parseActionCV(Action action, boolean isInsert) {
        ContentValues cv = new ContentValues();

        if (isInsert) {
            cv.put("type", action.getType().ordinal());
            cv.put("photo_uris", action.getPhotoUris());
            cv.put("photo_ids", action.getPhotoIds());
        } else {
            if (!TextUtils.isEmpty(action.getPhotoUris())) {
                cv.put("photo_uris", action.getPhotoUris());
            }
            if (!TextUtils.isEmpty(action.getPhotoIds())) {
                cv.put("photo_ids", action.getPhotoIds());
            }
        }
        return cv;
    }

    private Action parseActionData(Cursor cursor) {
        Action action = new Action();
        action.setId(cursor.getInt(cursor.getColumnIndex("id")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        // Only the DELETE ordinal is mapped back; any other stored value leaves the type that new
        // Action() gave.
        if (type == Action.ActionType.DELETE.ordinal()) {
            action.setType(Action.ActionType.DELETE);
        }
        action.setPhotoUris(cursor.getString(cursor.getColumnIndex("photo_uris")));
        action.setPhotoIds(cursor.getString(cursor.getColumnIndex("photo_ids")));
        return action;
    }
}
