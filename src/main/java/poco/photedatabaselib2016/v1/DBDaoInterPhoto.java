/*
 * Stores, updates, deletes and reads Photo records in the InterPhoto table, where each row has an
 * integer id, an original_uri and a create_date. getInstance hands out one lazily built instance
 * per process. Every public method opens a writable database into the inherited db field, runs one
 * statement or one transaction, and releases it through closeDatabase in a finally block. Rows are
 * written through parsePhotoCV and read back through parsePhotoData. Exceptions are printed and
 * swallowed, and methods that return a value report failure as -1, false or null.
 */
package poco.photedatabaselib2016.v1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.IInterPhoto;
import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.Photo;

public class DBDaoInterPhoto extends DBDao implements TableColumns.INTER_PHOTO_COLUMNS, IInterPhoto {
    /**
     * Declared volatile so the unlocked first check in getInstance never sees a half-built object.
     */
    private static volatile DBDaoInterPhoto instance;

    protected DBDaoInterPhoto(Context context) {
        super(context);
    }

    /**
     * The context passed on the first call builds the shared instance, and later contexts are
     * ignored. The outer null check skips locking once the instance exists, and the inner one
     * stops two threads that both saw null from each building their own.
     */
    public static DBDaoInterPhoto getInstance(Context context){
        if(instance == null){
            synchronized (DBDaoInterPhoto.class){
                if(instance==null){
                    instance = new DBDaoInterPhoto(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id narrowed to int, or -1 when data is null, when an exception is
     * caught, or when SQLiteDatabase.insert itself reports failure with -1.
     */
    @Override
    public int insertPhoto(Photo data) {
        if(data == null){
            return -1;
        }
        try{
            db = getWritableDatabase();
            long resultID = db.insert("InterPhoto", null,parsePhotoCV(data,true));
            return (int)resultID;
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }finally {
            closeDatabase();
        }
    }
    @Override
    public int[] insertPhotos(List<Photo> infoList) {
        int[] results = null;
        // A null or empty list skips all work and returns null rather than an empty array.
        if(infoList!=null&&infoList.size()!=0){
            try{
                results = new int[infoList.size()];
                db = getWritableDatabase();
                // All inserts share one transaction, and results[i] holds the row id or -1 for
                // infoList.get(i), so three photos might give {12, 13, 14}.
                db.beginTransaction();
                for (int i = 0; i < infoList.size(); i++) {
                    Photo info = infoList.get(i);
                    results[i] = (int) db.insert("InterPhoto",null,parsePhotoCV(info, true));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
                // Ending the transaction without setTransactionSuccessful rolls back every insert
                // made so far, so a failure keeps no rows and returns null instead of partial ids.
                db.endTransaction();
                return null;
            }finally {
                closeDatabase();
            }
        }
        return results;
    }

    @Override
    public boolean updatePhoto(Photo info) {
        boolean result = false;
        if (info != null) {
            try{
                int updateCount = 0;
                db = getWritableDatabase();
                // Only original_uri is written. When the photo's uri is empty, parsePhotoCV
                // returns no values, SQLiteDatabase.update throws on empty values, and the catch
                // leaves result false.
                updateCount = db.update("InterPhoto", parsePhotoCV(info, false), "id=?", new String[]{info.getId()+""});
                if(updateCount>0){
                    result = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                closeDatabase();
            }
        }
        return result;
    }
    @Override
    public boolean[] updatePhotos(List<Photo> infoList) {
        boolean[] results = null;
        if(infoList!=null&&infoList.size()!=0){
            try{
                results = new boolean[infoList.size()];
                int updateCount = 0;
                db = getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < infoList.size(); i++) {
                    Photo info = infoList.get(i);
                    ContentValues cv = parsePhotoCV(info, false);
                    // Checking cv.size() first turns an empty uri into a plain false for that
                    // entry, instead of an exception that would roll back and null the whole
                    // batch.
                    updateCount = cv.size() > 0 ? db.update("InterPhoto", cv, "id= ?", new String[]{info.getId()+""}) : 0;
                    if(updateCount>0){
                        results[i] = true;
                    }else {
                        results[i] = false;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
                db.endTransaction();
                return null;
            }finally {
                closeDatabase();
            }
        }
        return results;
    }

    @Override
    public void deletePhoto(int id) {
        try{
            db = getWritableDatabase();
            // Deleting an id that does not exist is not an error: nothing is removed and nothing
            // is reported.
            db.delete("InterPhoto", "id=?", new String[]{id+""});

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }
    @Override
    public void deletePhotos(int[] ids) {
        if(ids!=null&&ids.length>0){
            try {
                db = getWritableDatabase();
                String idStr = "";
                // Joins the ids with commas, so {3, 7, 9} gives "3,7,9" and the statement delete
                // from InterPhoto where id in( 3,7,9 ).
                for (int i = 0; i < ids.length; i++) {
                    if(i==0){
                        idStr+=ids[i];
                    }else {
                        idStr+=","+ids[i];
                    }
                }
                String sql = "delete from InterPhoto where id in( "+idStr+" )";
                db.execSQL(sql);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    @Override
    public void deletePhotos(String[] resUris) {
        if(resUris!=null&&resUris.length>0){
            try {
                db = getWritableDatabase();
                // one bound placeholder per uri
                String uriStr = "";
                // For example, three uris give "?,?,?", and execSQL binds resUris to these
                // placeholders by position.
                for (int i = 0; i < resUris.length; i++) {
                    if(i==0)
                        uriStr+="?";
                    else
                        uriStr+=",?";
                }
                String sql = "delete from InterPhoto where original_uri in( "+uriStr+" )";
                db.execSQL(sql, resUris);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    @Override
    public void deleteAllPhotos() {
        try{
            db = getWritableDatabase();
            // A null where clause removes every row of the table.
            db.delete("InterPhoto", null,null);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    @Override
    public List<Photo> getAllPhotos() {
        // Returns an empty list when the table has no rows and null only when an exception is
        // caught, so callers must handle both.
        List<Photo> infos = new ArrayList<Photo>();
        Cursor cursor = null;
        try{
            db = getWritableDatabase();
            String sql = "select * from InterPhoto order by create_date desc";
            cursor = db.rawQuery(sql,null);
            if(cursor!=null){
                while (cursor.moveToNext()){
                    infos.add(parsePhotoData(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            closeDatabase();
        }
        return infos;
    }
    @Override
    public List<Photo> getSpecificPhotos(int from, int size) {
        List<Photo> infos = new ArrayList<Photo>();
        Cursor cursor = null;
        try{
            db = getWritableDatabase();
            // SQLite reads limit ?,? as offset then count, so from=20 and size=10 skip the 20
            // newest rows and return the next 10, still newest first.
            String sql = "select * from InterPhoto order by create_date desc limit ?,?";
            cursor =  db.rawQuery(sql,new String[]{from+"",size+""});
            while (cursor.moveToNext()){
                infos.add(parsePhotoData(cursor));
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            closeDatabase();
        }
        return infos;
    }

    @Override
    public List<Photo> getPhotos(int[] ids) {
        List<Photo> infos = null;
        if(ids!=null&&ids.length>0){
            // Null or empty ids return null without a query. Otherwise only existing rows come
            // back, so the list can be shorter than ids, and it is sorted by create_date, not by
            // the order of ids.
            infos = new ArrayList<Photo>();
            Cursor cursor = null;
            try{
                db = getWritableDatabase();
                String idStr = "";
                for (int i = 0; i < ids.length; i++) {
                    if(i==0)
                        idStr+="'"+ids[i]+"'";
                    else
                        idStr+=",'"+ids[i]+"'";
                }
                String sql = "select * from InterPhoto where id in("+idStr+") order by create_date desc";
                cursor = db.rawQuery(sql,null);
                if(cursor!=null){
                    while (cursor.moveToNext()){
                        infos.add(parsePhotoData(cursor));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // On failure the partly filled list is dropped and null is returned.
                infos = null;
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return infos;
    }
    @Override
    public Photo getPhoto(int id) {
        Photo info = null;
        Cursor cursor = null;
        try{
            db = getWritableDatabase();
            String sql = "select * from InterPhoto where id = ?";
            cursor = db.rawQuery(sql,new String[]{id+""});
            // A missing id returns null, and the finally block still closes the cursor and the
            // database on that early return.
            if(cursor.getCount()==0){
                return null;
            }else{
                cursor.moveToFirst();
                info = parsePhotoData(cursor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
            closeDatabase();
        }
        return info;
    }

    /**
     * On insert both columns are written. On update only original_uri is written, and only when it
     * is non-empty, so create_date keeps its inserted value.
     */
    private ContentValues parsePhotoCV(Photo info,boolean isInsert){
        ContentValues cv  = new ContentValues();
        if(isInsert){
            cv.put("create_date",info.getCreateDate());
            cv.put("original_uri",info.getResUri());
        }else {
            if(!TextUtils.isEmpty(info.getResUri())){
                cv.put("original_uri",info.getResUri());
            }
        }
        return cv;
    }
    /**
     * Each column is found by name, so the mapping does not depend on the column order that select
     * * produces.
     */
    private Photo parsePhotoData(Cursor cursor){
        Photo info = new Photo();
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        info.setResUri(cursor.getString(cursor.getColumnIndex("original_uri")));
        info.setResUri(cursor.getString(cursor.getColumnIndex("original_uri")));
        return info;
    }

}
