/*
 * Wraps one private SharedPreferences file as a process-wide singleton holding account
 * credentials, tokens, cached summaries and flags. init must be called before getInstance, which
 * throws otherwise; init is synchronized, getInstance is not. Most string values pass through
 * OrangeCipher on write and read, and any exception leaves the getter returning an empty string.
 * The open id and the boolean flags are stored as plain values. All state is static, so every
 * caller shares the same preferences and editors.
 */
package com.android.ks.orange.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.util.OrangeCipher;

public class AppPrefs {
    public static final String prefsFileName = "com.android.ks.orange.share";
    /**
     * Static, and set only in the private constructor, so every instance method depends on init
     * having run.
     */
    private static SharedPreferences prefs;
    private static AppPrefs instance;
    private static Context context;
    private static SharedPreferences.Editor editor;
    /**
     * A second editor on the same file; it is used only for the threshold, while the first is used
     * only by clearAll.
     */
    private static SharedPreferences.Editor thresholdEditor;

    private AppPrefs() {
        context = KSApplication.getAppContext();
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        thresholdEditor = prefs.edit();
    }

    public synchronized static void init() {
        if (instance == null) {
            instance = new AppPrefs();
        }
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            // Fails fast instead of creating lazily, because construction needs the application
            // context from KSApplication.
            throw new RuntimeException("please init first!");
        }

        return instance;
    }

    public String getAccountId() {
        String accountId = "";

        try {
            String en = prefs.getString("accountId", "");
            // Account id uses the prefix cipher variant while the other encrypted values use the
            // suffix variant; reading with the wrong variant would not recover the stored value.
            accountId = OrangeCipher.decryptStripPrefix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return accountId;
    }

    public void setAccountId(String accountId) {
        try {
            String en = OrangeCipher.encryptWithAppPrefix(accountId);
            // commit writes synchronously and blocks the calling thread until the file is saved.
            prefs.edit().putString("accountId", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setEarphoneConnected(){
        try {
            // Only ever writes true; the flag goes back to false only when clearAll empties the
            // file.
            prefs.edit().putBoolean("earphoneConnect", true).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isEarphoneConnected(){
        boolean connect = false;

        try {
            connect = prefs.getBoolean("earphoneConnect", false);
        }catch (Exception e){
            e.printStackTrace();
        }

        return connect;
    }

    public String getAccessToken() {
        String accessToken = "";

        try {
            String en = prefs.getString("accessToken", "");
            accessToken = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(accessToken);
            prefs.edit().putString("accessToken", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getAccessTokenPwd() {
        String accessTokenPwd = "";

        try {
            String en = prefs.getString("accessTokenPwd", "");
            accessTokenPwd = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return accessTokenPwd;
    }


    public void setGameGuideDisplay(String gameGuideDisplay) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(gameGuideDisplay);
            prefs.edit().putString("gameGuideDisplay", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getGameGuideDisplay() {
        String str = "";

        try {
            String en = prefs.getString("gameGuideDisplay", "");
            str = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return str;
    }


    public void setAccessTokenPwd(String accessTokenPwd) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(accessTokenPwd);
            prefs.edit().putString("accessTokenPwd", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getUpgradeInfo() {
        String upgradeInfo = "";
        try {
            String en = prefs.getString("upgradeInfo", "");
            upgradeInfo = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(upgradeInfo);
            prefs.edit().putString("upgradeInfo", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public String getRefreshToken() {
        String refreshToken = "";

        try {
            String en = prefs.getString("refresh_token", "");
            refreshToken = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(refreshToken);
            prefs.edit().putString("refresh_token", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public String getOpenId() {
        // Stored unencrypted, and returns null rather than an empty string when never set.
        return prefs.getString("openid", null);
    }

    public void setOpenId(String openID) {
        prefs.edit().putString("openid", openID).commit();
    }



    public void setEscapeState(boolean escapeState) {
        prefs.edit().putBoolean("escapeState", escapeState).commit();
    }

    public boolean isEscapeState() {
        boolean escapeState = false;

        try {
            // Defaults to true when the key has never been written; the false initializer only
            // applies if reading throws.
            escapeState = prefs.getBoolean("escapeState", true);
        }catch (Exception e){
            e.printStackTrace();
        }

        return escapeState;
    }




    public void setBicycleData(String bicycleData) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(bicycleData);
            // Holds the raw bicycle summary JSON so BicycleHistoryFragment can show totals
            // offline.
            prefs.edit().putString("bicycleData", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getBicycleData() {
        String data = "";

        try {
            String en = prefs.getString("bicycleData", "");
            data = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }


    public void setTreadMillData(String treadmillData) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(treadmillData);
            prefs.edit().putString("TreadMillData", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getTreadMillData() {
        String data = "";

        try {
            String en = prefs.getString("TreadMillData", "");
            data = OrangeCipher.decryptStripSuffix(en);
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }




    public void clearAll() {
        // Clears every key in the preferences file, including tokens, account id and cached
        // summaries.
        editor.clear().commit();
    }

    public void setThresholdValue(String thresholdValue) {
        try {
            String en = OrangeCipher.encryptWithAppSuffix(thresholdValue);
            // Goes through the dedicated threshold editor; commit writes the file synchronously as
            // the other setters do.
            thresholdEditor.putString("thresholdValue", en).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty while no threshold has been stored, so the seesaw game calibrates one.
     */
    public String getThresholdValue() {
        String thresholdValue = "";

        try {
            thresholdValue = prefs.getString("thresholdValue", "");
            thresholdValue = OrangeCipher.decryptStripSuffix(thresholdValue);
        }catch (Exception e){
            e.printStackTrace();
        }

        return thresholdValue;
    }

}
