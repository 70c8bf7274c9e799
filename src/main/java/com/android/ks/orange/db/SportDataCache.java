/*
 * Keeps sport records awaiting upload in the SQLite table unupload_data_cache opened through
 * DbHelper. Records are added with insertSportData, read back while upload_flag is 0 either
 * filtered by device, sensor and start time or collapsed to one row per start time, marked
 * uploaded by id with updateSportFlag, and removed by device, sensor and start time with
 * deleteUploadData. Each method opens its own database handle and closes it before returning, so
 * no connection is held between calls.
 */
package com.android.ks.orange.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.ks.orange.bean.SportCacheDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:存放未上传的运动数据
 */
public class SportDataCache {

    /**
     * Helper built once per instance; each method obtains a readable or writable database from it.
     */
    DbHelper cacheHelper;

    public SportDataCache(Context context){
        cacheHelper = new DbHelper(context);
    }
    /**
     * 删除缓存数据
     */
    public void deleteUploadData(String deviceType,String sensorType,String startTime){
        SQLiteDatabase sqLiteDatabase = cacheHelper.getWritableDatabase();
        // A row is deleted only when device type, sensor type and start time all match, whatever
        // its upload_flag.
        sqLiteDatabase.delete("unupload_data_cache ","device_type=? AND sensor_type=? AND start_time=?",new String[]{deviceType,sensorType,startTime});
        sqLiteDatabase.close();
    }
    /**
     * 获取未上传数据
     */
    public List<SportCacheDataEntity> getUnUploadDataByType(String deviceType,
                                                       String sensorType,String startTime){
        // Stays null when nothing matches, so callers receive null rather than an empty list.
        List<SportCacheDataEntity> dataCaches = null;
        SQLiteDatabase sqLiteDatabase = cacheHelper.getReadableDatabase();
        String sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0";
        List<String> args = new ArrayList<>();
        // A null or empty filter is left out of the WHERE clause and matches any value; for
        // example deviceType "1", sensorType null and startTime "" give "... WHERE upload_flag=0
        // AND device_type=?" with args ["1"].
        if(!TextUtils.isEmpty(deviceType)){
            sql = sql+" AND device_type=?";
            args.add(deviceType);
        }
        if(!TextUtils.isEmpty(sensorType)){
            sql = sql+" AND sensor_type=?";
            args.add(sensorType);
        }
        if(!TextUtils.isEmpty(startTime)){
            sql = sql+" AND start_time=?";
            args.add(startTime);
        }
        // Each placeholder and its argument are appended together, so the array order always
        // matches the placeholders in the SQL.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, args.toArray(new String[0]));
        if(cursor!=null&&cursor.getCount()>0){
            dataCaches = new ArrayList<>();
            while (cursor.moveToNext()){
                SportCacheDataEntity sportData = new SportCacheDataEntity();
                sportData.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                sportData.setData_cache(cursor.getString(cursor.getColumnIndex("data_cache")));
                sportData.setDevice_type(cursor.getString(cursor.getColumnIndex("device_type")));
                sportData.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
                sportData.setSensor_type(cursor.getString(cursor.getColumnIndex("sensor_type")));
                sportData.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                dataCaches.add(sportData);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return dataCaches;
    }

    /**
     * 按开始时间分组获取未上传数据
     */
    public List<SportCacheDataEntity> getUnUploadDataByGroup(String deviceType,
                                                            String sensorType){
        List<SportCacheDataEntity> dataCaches = null;
        SQLiteDatabase sqLiteDatabase = cacheHelper.getReadableDatabase();
        String sql = "SELECT * FROM unupload_data_cache  WHERE upload_flag=0";
        List<String> args = new ArrayList<>();
        if(!TextUtils.isEmpty(deviceType)){
            sql = sql+" AND device_type=?";
            args.add(deviceType);
        }
        if(!TextUtils.isEmpty(sensorType)){
            sql = sql+" AND sensor_type=?";
            args.add(sensorType);
        }
        // GROUP BY returns one row per distinct start time; for the other columns SQLite picks one
        // row of each group, so _id and data_cache here come from a single record of that session.
        sql = sql+" GROUP BY start_time";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, args.toArray(new String[0]));
        if(cursor!=null&&cursor.getCount()>0){
            dataCaches = new ArrayList<>();
            while (cursor.moveToNext()){
                SportCacheDataEntity sportData = new SportCacheDataEntity();
                sportData.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                sportData.setData_cache(cursor.getString(cursor.getColumnIndex("data_cache")));
                sportData.setDevice_type(cursor.getString(cursor.getColumnIndex("device_type")));
                sportData.setUpload_flag(cursor.getInt(cursor.getColumnIndex("upload_flag")));
                sportData.setSensor_type(cursor.getString(cursor.getColumnIndex("sensor_type")));
                sportData.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
                dataCaches.add(sportData);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return dataCaches;
    }

    /**
     * 存储运动数据
     * @param data
     */
    public void insertSportData(SportCacheDataEntity data){
        SQLiteDatabase sqLiteDatabase = cacheHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("data_cache",data.getData_cache());
        contentValues.put("device_type",data.getDevice_type());
        // The flag is copied from the entity; only rows stored with 0 show up in the two read
        // queries.
        contentValues.put("upload_flag",data.getUpload_flag());
        contentValues.put("sensor_type",data.getSensor_type());
        contentValues.put("start_time",data.getStart_time());
        sqLiteDatabase.insert("unupload_data_cache ", null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * 更新运动数据上传标记
     */
    public void updateSportFlag(long id){
        SQLiteDatabase sqLiteDatabase = cacheHelper.getWritableDatabase();
        // The id is a long, so concatenating it needs no quoting; setting the flag to 1 hides the
        // row from both read queries, but it stays in the table until deleteUploadData removes it.
        String sql = "UPDATE unupload_data_cache  SET upload_flag=1 WHERE _ID="+id;
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    public void updateSportAllFlag(){

    }
}
