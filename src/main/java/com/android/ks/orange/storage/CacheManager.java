/*
 * Gives the app one shared cache object that reads and writes through a static SportsDao, created
 * only once an account ID is present. init() must run before getInstance(), which throws
 * otherwise; both create the DAO lazily, so a login after init() is picked up on the next
 * getInstance(). Reads return null when there is no DAO or account ID, while writes call the DAO
 * directly.
 */
package com.android.ks.orange.storage;

import android.content.Context;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.util.StringUtils;

public class CacheManager {

    private static CacheManager instance;
    private static Context appContext;
    public static SportsDao cache = null;

    private CacheManager() {
        appContext = KSApplication.getAppContext();
    }


    public synchronized static void init() {
        if (instance == null) {
            instance = new CacheManager();
        }
        // An empty or missing account ID leaves cache null, so the string reads return null and
        // getBoolean returns false.
        if (cache == null && StringUtils.isNotEmpty(AppPrefs.getInstance().getAccountId())) {
            cache = new SportsDao();
        }
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("please init first!");
        }
        if (cache == null && StringUtils.isNotEmpty(AppPrefs.getInstance().getAccountId())) {
            cache = new SportsDao();
        }
        return instance;
    }

    public String getString(String key) {
        if (cache == null || AppPrefs.getInstance().getAccountId() == null) {
            return null;
        }
        return cache.getUserField(key);

    }

    public void put(String key, String value) {
        cache.updateUserField(key, value);
    }

    public void store(String key, String value, String updateTime){
        cache.saveMapData(key, value, updateTime);
    }

    public String getValue(String key) {
        if (cache == null || AppPrefs.getInstance().getAccountId() == null) {
            return null;
        }
        return cache.getMapData(key);
    }

    /**
     * Any exception from the DAO write is printed and dropped, so the caller never sees the
     * failure.
     */
    public void storeQuietly(String key, String value, String updateTime) {
        try {
            cache.saveMapData(key, value, updateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public String getCached(String key) {
        if (cache == null || AppPrefs.getInstance().getAccountId() == null) {
            return null;
        }
        return cache.getMapData(key);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; a missing key or any
     * other text gives false. Unlike the string reads, the account ID is not checked here.
     */
    public boolean getBoolean(String key) {
        if (cache != null) {
            String v = cache.getMapData(key);
            if (v != null) {
               return Boolean.parseBoolean(v);
            }
            return false;
        }
        return false;
    }
}
