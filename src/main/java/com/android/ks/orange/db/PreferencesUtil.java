/*
 * Wraps one private SharedPreferences file, named by SHARENAME, behind a process-wide singleton
 * that offers typed getters and setters for login credentials and tokens, profile fields,
 * device-binding flags, medal data, cached treadmill history and feedback text. init() must run
 * once before getInstance(), which otherwise throws. The constructor takes the context from
 * KSApplication and stores the preferences object and one editor in static fields. Each setter
 * opens a fresh editor and calls commit(), which writes synchronously, so the value is on disk
 * when the setter returns. Each getter falls back to a per-key default when the key is absent, and
 * removeAll() wipes the whole file through the stored editor.
 */
package com.android.ks.orange.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.ks.orange.KSApplication;

/**
 * 用于SharedPreferences的工具类
 */
public class PreferencesUtil {

    /**
     * The single instance; it stays null until init() runs, and getInstance() checks it to decide
     * whether to throw.
     */
    private static PreferencesUtil mPreferenceUtils;

    /**
     * Application-level context from KSApplication, so holding it statically does not tie the
     * class to any activity.
     */
    private static Context context;

    /**
     * Backing store read and written by every getter and setter of the instance.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Editor made once in the constructor and used only by removeAll(); the setters call edit() on
     * every write instead.
     */
    private static SharedPreferences.Editor editor;

    /**
     * File name passed to getSharedPreferences; changing it points the class at a different, empty
     * file, so every getter would return its default.
     */
    public static final String SHARENAME = "com.android.ks.orange.share";

    /**
     * Private, so init() is the only path to an instance; KSApplication.getContext() must already
     * return a live context when init() is called.
     */
    private PreferencesUtil() {
        context = KSApplication.getContext();
        // MODE_PRIVATE limits the file to this app's user id.
        mSharedPreferences = context.getSharedPreferences(SHARENAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls build one instance; later calls find the field
     * set and do nothing.
     */
    public static synchronized void init() {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferencesUtil();
        }
    }

    /**
     * Throws a RuntimeException instead of creating the instance lazily, so every caller depends
     * on init() having run first.
     */
    public static PreferencesUtil getInstance(){
        if (mPreferenceUtils == null)
            throw new RuntimeException("please init first!");

        return mPreferenceUtils;
    }

    /** 账号 */
    public static final String USERID = "accountId";

    public static final String ACCESSTOKEN = "accessToken";

    public static final String ACCESSTOKENPWD = "accessTokenPwd";

    public static final String REFRESHTOKEN = "refresh_token";

    /** 账号名称 */
    public static final String USERNICKNAME = "nickName";

    /** 账号个性签名 */
    public static final String USERNUMEROSIGN = "numeroSign";

    /** 个人头像 */
    public static final String USERIMAGEURL = "imageUrl";

    /** 身高 */
    public static final String USERHEIGHT = "height";

    /** 体重 */
    public static final String USERWEIGHT = "weight";

    /** 是否绑定智能跑步机 */
    public static final String BINDTREADMILL = "BINDTREADMILL";

    /** 是否绑定智能体重秤 */
    public static final String BINDWEIGHTSCALE = "BINDWEIGHTSCALE";

    /** 是否绑定动感单车 */
    public static final String BINDSPINNING = "BINDSPINNING";

    /** 上传体重 */
    public static final String UPLOADWEIGHT = "IsUploadWeight";

    /** 是否绑定设备 */
    public static final String DEVICE = "DEVICE";

    /**
     * 是否从设备管理界面跳转
     */
    public static final String ISFROMDEVICEMANAGE = "fromDeviceManage";

    /**
     * 第一次进入应用
     */
    public static final String ISFROMIN = "isFirstIn";

    /**
     * 是否退出登录
     */
    public static final String ISLOGOUTAPP = "access_token";

    /** 账号 */
    public static final String MOBILE = "mobile";

    /** 第三方key */
    public static final String OPENID = "openid";

    /** 密码 */
    public static final String PWD = "pwd";

    /** 登录添加方式 */
    public static final String LOGINSOURCE = "LoginSource";

    // 升级时间
    public static final String UPDATETIME = "appupdate_time";
    //勋章信息
    public static final String HONOR_INFO = "honorInfo";
    //勋章类型
    public static final String HONOR_DIALOG_TYPE = "honorDialogType";
    //初始经验值
    public static final String HONOR_ORIGINAL_EXPERIENCE = "oriExperience";

    /**
     * 跑步机 历史记录【一次】
     */
    public static final String ONCETREADMILL = "onceTreadmill";

    /**
     * 跑步机 【一周】
     */
    public static final String WEEKTREADMILL = "weekTreadmill";
    /**
     * 保存是跑步机历史记录的时间
     */
    public static final String SAVETREADMILLHISTORYTIME="SaveTreadmillHistoryTime";

    /**
     * 意见反馈结果
     */
    public static final String FEEDBACKRESULT = "feedback";

    /**
     * 当前绑定的动感单车mac地址
     */
    public static final String SPINNINGMAC="spinningMac";

    /**
     * accountId
     */
    public String getUserID() {
        // Returns an empty string, not null, when no account id is stored, so callers test for
        // emptiness.
        return mSharedPreferences.getString(USERID, "");
    }

    public void setUserID(String userId) {
        // commit() blocks the calling thread until the file is written; its boolean result is not
        // returned to the caller.
        mSharedPreferences.edit().putString(USERID, userId).commit();
    }

    /**
     * access token
     */
    public String getAccessClient() {
        return mSharedPreferences.getString(ACCESSTOKEN, "");
    }

    public void setAccessClient(String accessTokenClient) {
        mSharedPreferences.edit().putString(ACCESSTOKEN, accessTokenClient).commit();
    }

    public String getAccessPwd() {
        return mSharedPreferences.getString(ACCESSTOKENPWD, "");
    }

    public void setAccessPwd(String accessTokenPwd) {
        mSharedPreferences.edit().putString(ACCESSTOKENPWD, accessTokenPwd).commit();
    }

    /**
     * refresh token
     */
    public String getAccessRefresh() {
        return mSharedPreferences.getString(REFRESHTOKEN, "");
    }

    public void setAccessRefresh(String accessTokenRefresh) {
        mSharedPreferences.edit().putString(REFRESHTOKEN, accessTokenRefresh).commit();
    }

    public String getUserNickname() {
        return mSharedPreferences.getString(USERNICKNAME, "");
    }

    public void setUserNickname(String userNickname) {
        mSharedPreferences.edit().putString(USERNICKNAME, userNickname).commit();
    }

    public String getUserNumeroSign() {
        return mSharedPreferences.getString(USERNUMEROSIGN, "");
    }

    public void setUserNumeroSign(String userNumeroSign) {
        mSharedPreferences.edit().putString(USERNUMEROSIGN, userNumeroSign).commit();
    }

    public String getUserImageUrl() {
        return mSharedPreferences.getString(USERIMAGEURL, "");
    }

    public void setUserImageUrl(String userImageUrl) {
        mSharedPreferences.edit().putString(USERIMAGEURL, userImageUrl).commit();
    }

    /**
     * Height and weight are stored as strings with an empty default, so callers do any numeric
     * parsing themselves.
     */
    public String getUserHeight() {
        return mSharedPreferences.getString(USERHEIGHT, "");
    }

    public void setUserHeight(String userHeight) {
        mSharedPreferences.edit().putString(USERHEIGHT, userHeight).commit();
    }

    public String getUserWeight() {
        return mSharedPreferences.getString(USERWEIGHT, "");
    }

    public void setUserWeight(String userWeight) {
        mSharedPreferences.edit().putString(USERWEIGHT, userWeight).commit();
    }

    public boolean getIsBindTreadmill(){
        // Every binding flag defaults to false, so a fresh install reads as having no treadmill,
        // scale or bike bound.
        return mSharedPreferences.getBoolean(BINDTREADMILL,false);
    }

    public void setIsBindTreadmill(boolean isBindTreadmill){
        mSharedPreferences.edit().putBoolean(BINDTREADMILL,isBindTreadmill).commit();
    }

    public boolean getIsBindWeightScale(){
        return mSharedPreferences.getBoolean(BINDWEIGHTSCALE,false);
    }

    public void setIsBindWeightScale(boolean isBindWeightScale){
        mSharedPreferences.edit().putBoolean(BINDWEIGHTSCALE,isBindWeightScale).commit();
    }

    public boolean getIsBindSpinning(){
        return mSharedPreferences.getBoolean(BINDSPINNING,false);
    }

    public void setIsBindSpinning(boolean isBindSpinning){
        mSharedPreferences.edit().putBoolean(BINDSPINNING,isBindSpinning).commit();
    }

    public boolean getUpLoadWeight() {
        return mSharedPreferences.getBoolean(UPLOADWEIGHT, false);
    }

    public void setUpLoadWeight(boolean isUploadWeight) {
        mSharedPreferences.edit().putBoolean(UPLOADWEIGHT, isUploadWeight).commit();
    }

    public boolean getIsBindDevice(){
        return mSharedPreferences.getBoolean(DEVICE,false);
    }

    public void setIsBindDevice(boolean isBindDevices){
        mSharedPreferences.edit().putBoolean(DEVICE,isBindDevices).commit();
    }

    public boolean getIsFromDeviceManageTo(){
        return mSharedPreferences.getBoolean(ISFROMDEVICEMANAGE,false);
    }

    public void setIsFromDeviceManageTo(boolean isFromDeviceManageTo){
        mSharedPreferences.edit().putBoolean(ISFROMDEVICEMANAGE,isFromDeviceManageTo).commit();
    }

    public boolean getIsFromIn(){
        // Unlike the other flags this defaults to true, so the very first launch reads true until
        // setIsFromIn(false) is stored.
        return mSharedPreferences.getBoolean(ISFROMIN,true);
    }

    public void setIsFromIn(boolean isFromIn){
        mSharedPreferences.edit().putBoolean(ISFROMIN,isFromIn).commit();
    }

    public boolean getIsLogoutApp(){
        // Stored as a boolean under "access_token", a separate entry from the token string under
        // "accessToken" because keys are case-sensitive; reading this key with getString would
        // throw ClassCastException.
        return mSharedPreferences.getBoolean(ISLOGOUTAPP,false);
    }

    public void setIsLogoutApp(boolean isLogoutApp){
        mSharedPreferences.edit().putBoolean(ISLOGOUTAPP,isLogoutApp).commit();
    }

    /**
     * 账号
     */
    public String getMobile() {
        // Mobile, openid and password default to null rather than an empty string, so callers must
        // null-check them.
        return mSharedPreferences.getString(MOBILE, null);
    }

    public void setMobile(String mobile) {
        mSharedPreferences.edit().putString(MOBILE, mobile).commit();
    }

    /**
     * 第三方key
     */
    public String getOpenid() {
        return mSharedPreferences.getString(OPENID, null);
    }

    public void setOpenid(String openid) {
        mSharedPreferences.edit().putString(OPENID, openid).commit();
    }

    /**
     * 密码
     */
    public String getPwd() {
        return mSharedPreferences.getString(PWD, null);
    }

    public void setPwd(String Pwd) {
        mSharedPreferences.edit().putString(PWD, Pwd).commit();
    }

    /**
     * 登录方式
     */
    public int getLoginSource() {
        // Yields -1 when no login source has been saved.
        return mSharedPreferences.getInt(LOGINSOURCE, -1);
    }

    public void setLoginSource(int type) {
        mSharedPreferences.edit().putInt(LOGINSOURCE, type).commit();
    }

    public void setAppUpdateTime(String time) {
        mSharedPreferences.edit().putString(UPDATETIME, time).commit();
    }

    public String getAppUpdateTime() {
        // Update time is kept as a string and is null until first set.
        return mSharedPreferences.getString(UPDATETIME, null);
    }

    /**
     * 勋章信息
     */
    public String getHonorInfo() {
        return mSharedPreferences.getString(HONOR_INFO, null);
    }

    public void setHonorInfo(String honorInfo) {
        mSharedPreferences.edit().putString(HONOR_INFO, honorInfo).commit();
    }

    /**
     * 勋章类型
     */
    public int getHonorDialogType() {
        // Yields 0 when no dialog type has been saved.
        return mSharedPreferences.getInt(HONOR_DIALOG_TYPE, 0);
    }

    public void setHonorDialogType(int type) {
        mSharedPreferences.edit().putInt(HONOR_DIALOG_TYPE, type).commit();
    }

    /**
     * 初始经验值
     */
    public long getHonorExper() {
        // Read with getLong, so the key must only ever be written through setHonorExper; a value
        // of another type under it would make getLong throw ClassCastException.
        return mSharedPreferences.getLong(HONOR_ORIGINAL_EXPERIENCE, 0);
    }

    public void setHonorExper(long type) {
        mSharedPreferences.edit().putLong(HONOR_ORIGINAL_EXPERIENCE, type).commit();
    }

    /**
     * 跑步机历史记录【一次】
     */
    public String getOneTreadmill() {
        // Treadmill history is stored as one string per key, null when absent.
        return mSharedPreferences.getString(ONCETREADMILL, null);
    }

    public void setOneTreadmill(String onceTreadmill) {
        mSharedPreferences.edit().putString(ONCETREADMILL, onceTreadmill).commit();
    }

    public String getWeekTreadmill() {
        return mSharedPreferences.getString(WEEKTREADMILL, null);
    }

    public void setWeekTreadmill(String weekTreadmill) {
        mSharedPreferences.edit().putString(WEEKTREADMILL, weekTreadmill).commit();
    }
    public String getSaveTreadmillHistoryTime() {
        // The save time is kept as a string, null until first set.
        return mSharedPreferences.getString(SAVETREADMILLHISTORYTIME, null);
    }
    public void setSaveTreadmillHistoryTime(String saveTreadmillHistoryTime) {
        mSharedPreferences.edit().putString(SAVETREADMILLHISTORYTIME, saveTreadmillHistoryTime).commit();
    }
    /**
     * 动感单车的mac地址
     */
    public String getSpinningMac(){return mSharedPreferences.getString(SPINNINGMAC,null);}
    /**
     * Same commit pattern as the other setters, written on one line.
     */
    public void setSpinningMac(String mac){mSharedPreferences.edit().putString(SPINNINGMAC, mac).commit();}

    /**
     * 意见反馈结果
     */
    public void setFeedBackResult(String feedContent) {
        mSharedPreferences.edit().putString(FEEDBACKRESULT, feedContent).commit();
    }

    public String getFeedBackResult() {
        // Defaults to an empty string, unlike the nullable strings above.
        return mSharedPreferences.getString(FEEDBACKRESULT, "");
    }

    public void removeAll() {
        // clear() drops every key in this file, including credentials and the first-launch flag,
        // so afterwards getIsFromIn() returns true and getLoginSource() returns -1 again.
        editor.clear().commit();
    }
}
