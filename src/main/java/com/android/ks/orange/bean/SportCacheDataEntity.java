package com.android.ks.orange.bean;

/**
 * A row of the upload cache: sensor data or a completion report kept until the server has it.
 * _id is the row id; detailUrl and type are carried by the callers but not stored.
 */
public class SportCacheDataEntity {
    private long _id;
    private String data_cache;
    private String device_type;
    private String sensor_type;
    private String start_time;
    private int upload_flag;
    private String detailUrl;
    private String type;

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getData_cache() {
        return data_cache;
    }

    public void setData_cache(String data_cache) {
        this.data_cache = data_cache;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getSensor_type() {
        return sensor_type;
    }

    public void setSensor_type(String sensor_type) {
        this.sensor_type = sensor_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getUpload_flag() {
        return upload_flag;
    }

    public void setUpload_flag(int upload_flag) {
        this.upload_flag = upload_flag;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
