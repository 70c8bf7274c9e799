/*
 * Stores sport data waiting to be uploaded in the SQLite table unupload_data_cache, where
 * upload_flag 0 means pending and 1 means uploaded. Rows are added by insertCache, switched to
 * uploaded by id with markUploaded, or removed by device type, sensor type and start time with
 * deleteCache. Both queries return only pending rows, narrowed by whichever filters are non-empty,
 * and return null rather than an empty list when nothing matches. Each method opens the database
 * from SportsDatabaseHelper and closes it before returning, so no connection is held between
 * calls.
 */
package com.android.ks.orange.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.ks.orange.bean.SportCacheDataEntity;

import java.util.ArrayList;
import java.util.List;

public class UploadCacheDao{
    SportsDatabaseHelper dbHelper;


    public UploadCacheDao(Context context){
        dbHelper = new SportsDatabaseHelper(context);
    }

    public void insertCache(SportCacheDataEntity entity){
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("data_cache", entity.getData_cache());
        values.put("device_type", entity.getDevice_type());
        values.put("upload_flag", entity.getUpload_flag());
        values.put("sensor_type", entity.getSensor_type());
        values.put("start_time", entity.getStart_time());

        // The trailing space in the table name is harmless because insert builds its SQL with the
        // name followed by a space anyway.
        sdb.insert("unupload_data_cache ", null, values);
        sdb.close();
    }

    public void markUploaded(long id){
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        // The id is a long concatenated into the SQL, so no quoting is involved; the row stays in
        // the table but drops out of both queries.
        String sql = "UPDATE unupload_data_cache  SET upload_flag=1 WHERE _ID="+id;
        sdb.execSQL(sql);
        sdb.close();
    }

    public void deleteCache(String deviceType, String sensorType, String time) {
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        String whereClause = "device_type=? AND sensor_type=? AND start_time=?";
        // Removes every pending or uploaded row matching all three values; no match deletes
        // nothing.
        sdb.delete("unupload_data_cache ", whereClause, new String[]{deviceType, sensorType, time});
        sdb.close();
    }

    public List<SportCacheDataEntity> queryUnuploaded(String deviceType, String sensorType, String startTime) {
        List<SportCacheDataEntity> list = null;
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();

        // filter values are bound as arguments
        List<String> args = new ArrayList<String>();
        // Filters are appended only when non-empty: device "d", no sensor, start "t" gives "...
        // upload_flag=0 AND device_type=? AND start_time=?" with arguments [d, t].
        String sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0";
        if (!TextUtils.isEmpty(deviceType)){
            sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0 AND device_type=?";
            args.add(deviceType);
        }
        if (!TextUtils.isEmpty(sensorType)){
            // Appended with AND after upload_flag=0, so it stays valid SQL even when no device
            // filter was added.
            sql += " AND sensor_type=?";
            args.add(sensorType);
        }
        if (!TextUtils.isEmpty(startTime)){
            sql += " AND start_time=?";
            args.add(startTime);
        }

        Cursor cursor = sdb.rawQuery(sql, args.toArray(new String[args.size()]));
        // Callers get null, not an empty list, when no row matches and must check for it.
        if (null != cursor&& cursor.getCount()>0){
            list = new ArrayList<SportCacheDataEntity>();
            while(cursor.moveToNext()){
                SportCacheDataEntity entity = new SportCacheDataEntity();
                entity.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setData_cache(cursor.getString(cursor.getColumnIndex("data_cache")));
                entity.setDevice_type(cursor.getString(cursor.getColumnIndex("device_type")));
                entity.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
                entity.setSensor_type(cursor.getString(cursor.getColumnIndex("sensor_type")));
                entity.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                list.add(entity);
            }
        }
        cursor.close();
        sdb.close();
        return list;
    }

    public List<SportCacheDataEntity> queryGroupedByStartTime(String deviceType, String sensorType) {
        List<SportCacheDataEntity> list = null;
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();

        // filter values are bound as arguments
        List<String> args = new ArrayList<String>();
        String sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0";
        if (!TextUtils.isEmpty(deviceType)){
            sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0 AND device_type=?";
            args.add(deviceType);
        }

        if (!TextUtils.isEmpty(sensorType)){
            sql += " AND sensor_type=?";
            args.add(sensorType);
        }

        // SQLite returns one row per distinct start_time, with the other columns taken from one
        // row of that group, giving one representative entry per session.
        sql += " GROUP BY start_time";

        Cursor cursor = sdb.rawQuery(sql, args.toArray(new String[args.size()]));
        if (null != cursor && cursor.getCount() > 0){
            list = new ArrayList<SportCacheDataEntity>();
            while(cursor.moveToNext()){
                SportCacheDataEntity entity = new SportCacheDataEntity();
                entity.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setData_cache(cursor.getString(cursor.getColumnIndex("data_cache")));
                entity.setDevice_type(cursor.getString(cursor.getColumnIndex("device_type")));
                entity.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
                entity.setSensor_type(cursor.getString(cursor.getColumnIndex("sensor_type")));
                entity.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                list.add(entity);
            }
        }
        cursor.close();
        sdb.close();
        return list;
    }


    public void release(){
    }
}
