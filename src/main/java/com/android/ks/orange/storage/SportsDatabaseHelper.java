/*
 * Builds the sports SQLite database from the names in SportsContract: each table has a CREATE
 * TABLE IF NOT EXISTS string assembled from column names, type suffixes and commas, and the
 * SQLiteOpenHelper callbacks execute those strings. getInstance keeps one shared helper, built
 * from the first Context it receives. A new database file runs onCreate for eight tables; a file
 * at an older version runs onUpgrade, and one at a newer version runs onDowngrade, which forwards
 * to onUpgrade. The upgrade path adds the tables it lists when they are missing and leaves
 * existing tables and their rows as they are.
 */
package com.android.ks.orange.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.ks.orange.util.DebugLog;

public class SportsDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "sports.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a lower stored version
     * triggers onUpgrade, a higher one onDowngrade. Raising it to 4 would call onUpgrade(db, 3,
     * 4), where both newVersion checks pass again.
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * Each type suffix starts with a space so that name + suffix reads "accountId TEXT"; COMMA_SEP
     * separates column definitions.
     */
    private final static String TEXT_TYPE = " TEXT";
    private final static String INTEGER_TYPE = " INTEGER";
    private final static String BLOB_TYPE = " BLOB";
    private final static String FLOAT_TYPE = " FLOAT";
    /**
     * LONG is not an SQLite type name; by SQLite's affinity rules it gets NUMERIC affinity, so
     * integer timestamps written to these columns are stored as integers.
     */
    private final static String LONG_TYPE = " LONG";
    private final static String COMMA_SEP = ",";
    private final static String REAL_TYPE = " REAL";
    /**
     * Assigned only inside the synchronized getInstance.
     */
    private static SportsDatabaseHelper instance;


    /**
     * Yields "CREATE TABLE IF NOT EXISTS user  (_id INTEGER PRIMARY KEY,accountId TEXT,...,weight
     * TEXT)"; the double space comes from the table name's trailing space, and the last column has
     * no COMMA_SEP so the list closes without a trailing comma.
     */
    private static final String SQL_CREATE_USER =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.UserColumns.TABLE_NAME + " (" +
                    SportsContract.UserColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.UserColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.NUMERO_SIGN + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.NICK_NAME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.PHONE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.EMAIL + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.ID_CARD + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.SEX + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.HEIGHT + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.QQ + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.WEIXIN + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.WEIBO + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.PROVINCE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.CITY + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.ADDRESS_DETAIL + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.BIRTHDAY + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UserColumns.WEIGHT + TEXT_TYPE +
                    ")";

    /**
     * Removes the user table with its rows; IF EXISTS makes it do nothing when the table is
     * absent. The other DROP strings below follow the same form.
     */
    private static final String SQL_DROP_USER =
            "DROP TABLE IF EXISTS " + SportsContract.UserColumns.TABLE_NAME;

    /*
    * 跑步机
    * */
    private static final String SQL_CREATE_TREADMILL_HISTORY =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.TreadmillHistoryColumns.TABLE_NAME + " (" +
                    SportsContract.TreadmillHistoryColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.TreadmillHistoryColumns.SPORT_TYPE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.DAY + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.IS_SHOW_DAY + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.WEEK + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.START_TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.SUM_STEP + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.SUM_MILEAGE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.SUM_DURATION + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.SUM_CALORIE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.AVG_HEARTRATE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.TreadmillHistoryColumns.ACCOUNT_ID + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_TREADMILL_HISTORY =
            "DROP TABLE IF EXISTS " + SportsContract.TreadmillHistoryColumns.TABLE_NAME;
    /**
     * 上传数据缓存
     **/
    private static final String SQL_CREATE_UNUPLOAD_DATA_CACHE =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.UnuploadDataColumns.TABLE_NAME + "(" +
                    SportsContract.UnuploadDataColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.UnuploadDataColumns.UPLOAD_FLAG + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.UnuploadDataColumns.DATA_CACHE + " " + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UnuploadDataColumns.SENSOR_TYPE + " " + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UnuploadDataColumns.START_TIME + " " + TEXT_TYPE + COMMA_SEP +
                    SportsContract.UnuploadDataColumns.DEVICE_TYPE + " " + TEXT_TYPE +
                    ")";


    private static final String SQL_DELETE_UNUPLOAD_DATA_CACHE =
            "DELETE TABLE " + SportsContract.UnuploadDataColumns.TABLE_NAME + " " +
                    "WHERE" + SportsContract.UnuploadDataColumns.UPLOAD_FLAG + "=1";


    /**
     *设备绑定
     */
    private static final String SQL_CREATE_DEVICE =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.DeviceColumns.TABLE_NAME + " (" +
                    SportsContract.DeviceColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.DeviceColumns.TRANSIENT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.DEVICE_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.TYPE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.NAME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.NICK_NAME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.MAC + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.ENABLED + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.UPDATE_TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.DeviceColumns.OTHER + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_DEVICE =
            "DROP TABLE IF EXISTS " + SportsContract.DeviceColumns.TABLE_NAME;


    /**
     *键值数据表
     */
    private static final String SQL_CREATE_MAPDATA =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.MapDataColumns.TABLE_NAME + " (" +
                    SportsContract.MapDataColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.MapDataColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MapDataColumns.KEY + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MapDataColumns.VALUE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MapDataColumns.UPDATE_TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MapDataColumns.OTHER + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_MAPDATA =
            "DROP TABLE IF EXISTS " + SportsContract.MapDataColumns.TABLE_NAME;

    /**
     *卡数据表
     */
    private static final String SQL_CREATE_CARDDATA =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.CardDataColumns.TABLE_NAME + " (" +
                    SportsContract.CardDataColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.CardDataColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.NAME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.INSTRUCTION + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.VALUE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.UNIT + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.TYPE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.UPDATE_TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.CardDataColumns.OTHER + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_CARDDATA =
            "DROP TABLE IF EXISTS " + SportsContract.CardDataColumns.TABLE_NAME;

    /**
     *健身荣誉
     */
    private static final String SQL_CREATE_HONORINFO =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.HonorInfoColumns.TABLE_NAME + " (" +
                    SportsContract.HonorInfoColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.HonorInfoColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.GRADE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.GRADE_IMG_URL + TEXT_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.TITLE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.GRADE_INSTRUCTION + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.NEXT_GRADE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.NEXT_TITLE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.TOP_GRADE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.FULL_GRADE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.DIAMOND + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.GOLD + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.CURRENT_LEVEL_EXPERIENCE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.CURRENT_LEVEL_TOTAL_EXPERIENCE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.SUM_EXPERIENCE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.USER_MEDAL_LIST + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.UPDATE_AT + TEXT_TYPE + COMMA_SEP +
                    SportsContract.HonorInfoColumns.OTHER + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_HONORINFO =
            "DROP TABLE IF EXISTS " + SportsContract.HonorInfoColumns.TABLE_NAME;

    /**
     *体重数据
     */
    private static final String SQL_CREATE_WEIGHT_DATA =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.WeightDataColumns.TABLE_NAME + " (" +
                    SportsContract.WeightDataColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.WeightDataColumns.ACCOUNT_ID + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.WeightDataColumns.WEIGHT + TEXT_TYPE + COMMA_SEP +
                    SportsContract.WeightDataColumns.TIME + TEXT_TYPE + COMMA_SEP +
                    SportsContract.WeightDataColumns.TYPE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.WeightDataColumns.DEVICE_ID + TEXT_TYPE +
                    ")";

    private static final String SQL_DROP_WEIGHT_DATA =
            "DROP TABLE IF EXISTS " + SportsContract.WeightDataColumns.TABLE_NAME;

    /**
     * 消息
     **/
    private static final String SQL_CREATE_MESSAGE =
            "CREATE TABLE IF NOT EXISTS " + SportsContract.MessageColumns.TABLE_NAME + " (" +
                    SportsContract.MessageColumns._ID + " INTEGER PRIMARY KEY," +
                    SportsContract.MessageColumns.ACCOUNT_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.TITLE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.SUBTITLE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.TITLE_ICON + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.TITLE_STYLE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.CONTENT_STYLE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.CONTENT_TITLE + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.CONTENT + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.CONTENT_URL + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.MESSAGE_TYPE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.TARGET_TYPE + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.TARGET_USER_ID + TEXT_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.NOTIFY_TIME + LONG_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.STATUS + INTEGER_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.EXPIRE_TIME + LONG_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.CREATE_AT + LONG_TYPE + COMMA_SEP +
                    SportsContract.MessageColumns.READ_STATE + TEXT_TYPE +
                    ")";

    /**
     * Uses the fixed file name and version with no CursorFactory, so queries get the default
     * cursors. Constructing the helper opens nothing; the file is opened and onCreate, onUpgrade
     * or onDowngrade run on the first getWritableDatabase or getReadableDatabase call.
     */
    public SportsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose another file name, factory or version; getInstance never uses this
     * form, so a helper built this way is separate from the shared one.
     */
    public SportsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized on the class, so two threads calling at once still get a single helper. Only
     * the first call's context is used to build it; contexts passed on later calls are ignored.
     */
    public synchronized static SportsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SportsDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper runs this once, inside a transaction, for a file with no schema version
     * yet; if any statement throws, the transaction is not committed and none of these tables are
     * kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // User table: _id plus 17 TEXT columns.
        db.execSQL(SQL_CREATE_USER);
        // Treadmill history: _id plus twelve TEXT columns, with accountId placed last.
        db.execSQL(SQL_CREATE_TREADMILL_HISTORY);
        // Upload cache: upload_flag is INTEGER and the rest TEXT; the column order differs from
        // the contract, which does not matter for inserts that name their columns. The missing
        // space before "(" is supplied by the table name.
        db.execSQL(SQL_CREATE_UNUPLOAD_DATA_CACHE);
        // Device table: _id plus ten TEXT columns, among them mac and enabled.
        db.execSQL(SQL_CREATE_DEVICE);
        // Key-value table: accountId, key, updateTime and other are TEXT, value is INTEGER.
        db.execSQL(SQL_CREATE_MAPDATA);
        // Card table: name is TEXT, instruction, value, unit and type INTEGER, updateTime and
        // other TEXT.
        db.execSQL(SQL_CREATE_CARDDATA);
        // Honor table: accountId, grade and gradeImgUrl TEXT, title through userMedalList INTEGER,
        // updateAt and other TEXT.
        db.execSQL(SQL_CREATE_HONORINFO);
        // Message table: the style, type, status columns are INTEGER, the three time columns LONG
        // (NUMERIC affinity) and readState TEXT.
        db.execSQL(SQL_CREATE_MESSAGE);
    }

    /**
     * Decides by newVersion only, not oldVersion; with DATABASE_VERSION at 3 both blocks run on
     * any upgrade, so 1 to 3 and 2 to 3 both execute all five CREATE statements. Like onCreate, it
     * runs inside the helper's transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the old and new version numbers on each upgrade.
        DebugLog.logError(oldVersion + "@@@@@@@@@@@@@@@ " + newVersion);
        // Tables are created with IF NOT EXISTS, so every step up to the target version can run safely
        if (newVersion >= 2) {
            // Creates the device, key-value, card and honor tables; the user, treadmill history
            // and upload cache tables are not created on this path.
            db.execSQL(SportsDatabaseHelper.SQL_CREATE_DEVICE);
            db.execSQL(SportsDatabaseHelper.SQL_CREATE_MAPDATA);
            db.execSQL(SportsDatabaseHelper.SQL_CREATE_CARDDATA);
            db.execSQL(SportsDatabaseHelper.SQL_CREATE_HONORINFO);
        }
        if (newVersion >= 3) {
            // The message table is the only table this block creates.
            db.execSQL(SportsDatabaseHelper.SQL_CREATE_MESSAGE);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; overriding it lets a file stamped with a
     * higher version, say 4, open at version 3 by running the same IF NOT EXISTS creates, leaving
     * any extra tables and columns in place.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
