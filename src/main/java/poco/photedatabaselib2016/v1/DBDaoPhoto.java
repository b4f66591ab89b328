/*
 * Keeps Photo records in the Photo table, where a row has an integer id, a create_date, a res_uri
 * and a server_name, and a row can be found or removed either by id or by server_name. getInstance
 * returns one shared instance, built on first use. Each public call takes a writable database into
 * the inherited db field and releases it with closeDatabase in a finally block, whatever the
 * outcome. parsePhotoCV turns a Photo into column values and parsePhotoData turns a cursor row
 * back into a Photo. Exceptions are printed and not rethrown, and methods that return a value
 * signal failure with -1, false or null.
 */
package poco.photedatabaselib2016.v1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import poco.photedatabaselib2016.IPhoto;
import poco.photedatabaselib2016.TableColumns;
import poco.photedatabaselib2016.info.Photo;

public class DBDaoPhoto extends DBDao implements TableColumns.PHOTO_COLUMNS, IPhoto {
    /**
     * Being volatile lets the unlocked null check in getInstance see only a fully constructed
     * instance.
     */
    private static volatile DBDaoPhoto instance;

    protected DBDaoPhoto(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is used to construct the instance. The second null check
     * inside the lock keeps two threads that raced past the first check from building two
     * instances.
     */
    public static DBDaoPhoto getInstance(Context context){
        if(instance == null){
            synchronized (DBDaoPhoto.class){
                if(instance==null){
                    instance = new DBDaoPhoto(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the inserted row id cast to int, and -1 for a null photo, a caught exception, or an
     * insert that SQLiteDatabase reports as failed.
     */
    @Override
    public int insertPhoto(Photo data) {
        if(data == null){
            return -1;
        }
        try{
            db = getWritableDatabase();
            long resultID = db.insert("Photo", null,parsePhotoCV(data,true));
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
        // A null or empty list returns null without touching the database.
        if(infoList!=null&&infoList.size()!=0){
            try{
                results = new int[infoList.size()];
                db = getWritableDatabase();
                // One transaction wraps the whole batch, and results[i] receives the row id, or
                // -1, for the i-th photo in list order.
                db.beginTransaction();
                for (int i = 0; i < infoList.size(); i++) {
                    Photo info = infoList.get(i);
                    ContentValues values = new ContentValues();
                    results[i] = (int) db.insert("Photo",null,parsePhotoCV(info, true));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
                // Without setTransactionSuccessful this endTransaction rolls back all inserts of
                // the batch, so no rows from it remain and the caller gets null.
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
                // Update writes only server_name, so res_uri and create_date never change here. An
                // empty server name leaves no values, SQLiteDatabase.update throws on empty
                // values, and the method returns false.
                updateCount = db.update("Photo", parsePhotoCV(info, false), "id=?", new String[]{info.getId()+""});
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
                    // An entry with no values to write is marked false without calling update, so
                    // it cannot throw and roll back the rest of the batch.
                    updateCount = cv.size() > 0 ? db.update("Photo", cv, "id= ?", new String[]{info.getId()+""}) : 0;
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
            // An unknown id simply removes nothing, and the call gives no feedback either way.
            db.delete("Photo", "id=?", new String[]{id+""});

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    @Override
    public void deletePhoto(String serverName) {
        try{
            db = getWritableDatabase();
            // Removes every row whose server_name equals serverName, so several rows sharing one
            // name are all deleted.
            db.delete("Photo", "server_name=?", new String[]{serverName});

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
                // Builds a comma list such as "4,5,8" from {4, 5, 8}, giving delete from Photo
                // where id in( 4,5,8 ).
                for (int i = 0; i < ids.length; i++) {
                    if(i==0){
                        idStr+=ids[i];
                    }else {
                        idStr+=","+ids[i];
                    }
                }
                String sql = "delete from Photo where id in( "+idStr+" )";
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
                // With two uris this yields "?,?", and execSQL binds the resUris array to those
                // placeholders in order.
                for (int i = 0; i < resUris.length; i++) {
                    if(i==0)
                        uriStr+="?";
                    else
                        uriStr+=",?";
                }
                String sql = "delete from Photo where res_uri in( "+uriStr+" )";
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
            // Passing null as the where clause deletes all rows of the table.
            getWritableDatabase().delete("Photo", null,null);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    @Override
    public List<Photo> getAllPhotos() {
        // No rows gives an empty list, while a caught exception gives null.
        List<Photo> infos = new ArrayList<Photo>();
        Cursor cursor = null;
        try{
            db = getWritableDatabase();
            String sql = "select * from Photo order by create_date desc";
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
            // limit ?,? is offset then count in SQLite, so from=0 and size=15 return the 15 newest
            // rows, and from=15 returns the next 15.
            String sql = "select * from Photo order by create_date desc limit ?,?";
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
            // Returns null for null or empty ids. Otherwise the list holds only the ids that
            // exist, ordered newest first rather than in the order given.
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
                String sql = "select * from Photo where id in("+idStr+") order by create_date desc";
                cursor = db.rawQuery(sql,null);
                if(cursor!=null){
                    while (cursor.moveToNext()){
                        infos.add(parsePhotoData(cursor));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // An exception discards whatever rows were already read and returns null.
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
            String sql = "select * from Photo where id = ?";
            cursor = db.rawQuery(sql,new String[]{id+""});
            // No matching row returns null, and the finally block still runs to close the cursor
            // and the database.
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

    @Override
    public Photo getPhoto(String serverName) {
        Photo info = null;
        Cursor cursor = null;
        try{
            db = getWritableDatabase();
            String sql = "select * from Photo where server_name = ?";
            // Appending "" turns a null serverName into the text "null", which is then searched
            // for literally. If several rows share the name, only the first row the cursor yields
            // is read.
            cursor = db.rawQuery(sql,new String[]{serverName+""});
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
     * On insert, create_date, res_uri and server_name are all written. On update, only a non-empty
     * server_name is written, so an empty result tells updatePhotos there is nothing to change.
     */
    private ContentValues parsePhotoCV(Photo info,boolean isInsert){
        ContentValues cv  = new ContentValues();
        if(isInsert){
            cv.put("create_date",info.getCreateDate());
            cv.put("res_uri",info.getResUri());
            cv.put("server_name",info.getServerName());
        }else {
            if(!TextUtils.isEmpty(info.getServerName())){
                cv.put("server_name",info.getServerName());
            }
        }
        return cv;
    }
    /**
     * Columns are located by name, so the result is the same whatever column order select *
     * returns.
     */
    private Photo parsePhotoData(Cursor cursor){
        Photo info = new Photo();
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        info.setResUri(cursor.getString(cursor.getColumnIndex("res_uri")));
        info.setServerName(cursor.getString(cursor.getColumnIndex("server_name")));
        return info;
    }

}
