/*
 * Creates and opens the local "sports.db" SQLite file through SQLiteOpenHelper, building each
 * CREATE TABLE statement by joining DbContract names with SQL type words. One process-wide
 * instance is handed out by getInstance, so every Dbutils object works on the same helper and the
 * same open database handle. On first open the framework calls onCreate, which runs the user,
 * sport history and upload cache statements; later opens skip it because the version stored in the
 * file already equals DATABASE_VERSION.
 */
package com.android.ks.orange.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 此类用于进行数据库的初始化，升级和降级操作的定义。
 * 
 */
public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Type fragments begin with a space so they can follow a column name directly; accountId +
	 * TEXT_TYPE gives "accountId TEXT".
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String BLOB_TYPE = " BLOB";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String REAL_TYPE = " REAL";
	private static final String COMMA_SEP = ",";

	/**
	 * Column order here fixes the positions getUserInfo reads: _id is 0, accountId 1, sex 8, up to
	 * weight at 17; putting a column in the middle shifts every later index.
	 */
	private static final String SQL_CREATE_USERINFO = "CREATE TABLE IF NOT EXISTS " + DbContract.USERINFO.TABLE_NAME + " (_id INTEGER PRIMARY KEY," + DbContract.USERINFO.accountId + TEXT_TYPE + COMMA_SEP
			+ DbContract.USERINFO.numeroSign + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.nickName + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.imageUrl + TEXT_TYPE + COMMA_SEP
			+ DbContract.USERINFO.phone + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.email + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.idCard + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.sex
			+ TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.height + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.qq + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.weixin + TEXT_TYPE + COMMA_SEP
			+ DbContract.USERINFO.weibo + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.province + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.city + TEXT_TYPE + COMMA_SEP
			+ DbContract.USERINFO.addressDetail + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.birthday + TEXT_TYPE + COMMA_SEP + DbContract.USERINFO.weight + TEXT_TYPE + ")";

	/**
	 * All measures are TEXT, so SQLite keeps them as text and sorts them by characters;
	 * getTreadmillHistoryData reads positions 2 to 11 in this order.
	 */
	private static final String SQL_CREATE_SPORT_HISTORY = "CREATE TABLE IF NOT EXISTS " + DbContract.SPORT_HISTORY.TABLE_NAME + " (_id INTEGER PRIMARY KEY," + DbContract.SPORT_HISTORY.sportType
			+ TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.day + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.isShowDay + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.week + TEXT_TYPE
			+ COMMA_SEP + DbContract.SPORT_HISTORY.startTime + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.sumStep + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.sumMileage + TEXT_TYPE
			+ COMMA_SEP + DbContract.SPORT_HISTORY.sumDuration + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.sumCalorie + TEXT_TYPE + COMMA_SEP + DbContract.SPORT_HISTORY.avgHeartrate + TEXT_TYPE
			+ COMMA_SEP + DbContract.SPORT_HISTORY.time + TEXT_TYPE + ")";

	/**
	 * The table name is written literally here; it matches UNUPLOAD_DATA_CACHE.TABLE_NAME apart
	 * from that constant's trailing space, and the extra " " before TEXT_TYPE only adds a second
	 * space.
	 */
	private static final String SQL_CREATE_UNUPLOAD_DATA_CACHE = "CREATE TABLE IF NOT EXISTS unupload_data_cache (_id INTEGER PRIMARY KEY,"
			+ DbContract.UNUPLOAD_DATA_CACHE.UPLOAD_FLAG + INTEGER_TYPE + COMMA_SEP + DbContract.UNUPLOAD_DATA_CACHE.DATA_CACHE + " " + TEXT_TYPE + COMMA_SEP + DbContract.UNUPLOAD_DATA_CACHE.SENSOR_TYPE
			+ " " + TEXT_TYPE + COMMA_SEP + DbContract.UNUPLOAD_DATA_CACHE.START_TIME + " " + TEXT_TYPE + COMMA_SEP + DbContract.UNUPLOAD_DATA_CACHE.DEVICE_TYPE + " " + TEXT_TYPE + ")";

	/**
	 * Order _id, uid, sum_km, sum_kcal, sum_step, sum_time, time, type, monthdate gives positions
	 * 1 to 5 that the summary readers fetch; the TEXT sums come back as numbers through getDouble.
	 */
	private static final String SQL_CREATE_USER_SUM_DETAIL = "CREATE TABLE IF NOT EXISTS " + DbContract.USER_SUM_DETAIL.TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
			+ DbContract.USER_SUM_DETAIL.UID + INTEGER_TYPE + COMMA_SEP + DbContract.USER_SUM_DETAIL.SUM_KM + TEXT_TYPE + COMMA_SEP + DbContract.USER_SUM_DETAIL.SUM_KCAL + TEXT_TYPE + COMMA_SEP
			+ DbContract.USER_SUM_DETAIL.SUM_STEP + TEXT_TYPE + COMMA_SEP + DbContract.USER_SUM_DETAIL.SUM_TIME + TEXT_TYPE + COMMA_SEP + DbContract.USER_SUM_DETAIL.TIME + TEXT_TYPE + COMMA_SEP
			+ DbContract.USER_SUM_DETAIL.TYPE + TEXT_TYPE + COMMA_SEP + DbContract.USER_SUM_DETAIL.MONTHDATE + TEXT_TYPE + ")";

	/**
	 * Device rows keep deviceid at 2, type at 4 and time at 5, the positions getDevice reads.
	 */
	private static final String SQL_CREATE_DEVICE = "CREATE TABLE IF NOT EXISTS " + DbContract.Device.TABLE_NAME + " (_id INTEGER PRIMARY KEY," + DbContract.Device.UID + TEXT_TYPE + COMMA_SEP
			+ DbContract.Device.DEVIDEID + TEXT_TYPE + COMMA_SEP + DbContract.Device.ISBIND + INTEGER_TYPE + COMMA_SEP + DbContract.Device.TYPE + INTEGER_TYPE + COMMA_SEP + DbContract.Device.TIME
			+ TEXT_TYPE + ")";

	/**
	 * uid is INTEGER here while Device keeps it TEXT; both are written as uid + "" and queried
	 * with a bound string, and SQLite applies the column's numeric affinity to that text so the
	 * two still compare equal.
	 */
	private static final String SQL_CREATE_WEIGHT_DATA = "CREATE TABLE IF NOT EXISTS " + DbContract.WEIGHT_DATA.TABLE_NAME + " (_id INTEGER PRIMARY KEY," + DbContract.WEIGHT_DATA.UID
			+ INTEGER_TYPE + COMMA_SEP + DbContract.WEIGHT_DATA.WEIGHT + TEXT_TYPE + COMMA_SEP + DbContract.WEIGHT_DATA.TIME + TEXT_TYPE + COMMA_SEP + DbContract.WEIGHT_DATA.TYPE + TEXT_TYPE + COMMA_SEP
			+ DbContract.WEIGHT_DATA.DEVICEID + TEXT_TYPE + ")";

	/**
	 * IF EXISTS makes dropping a table that was never created a no-op instead of an error.
	 */
	private static final String SQL_DELETE_USERINFO = "DROP TABLE IF EXISTS " + DbContract.USERINFO.TABLE_NAME;
	private static final String SQL_DELETE_SPORT_HISTORY = "DROP TABLE IF EXISTS " + DbContract.SPORT_HISTORY.TABLE_NAME;
	private static final String SQL_DELETE_UNUPLOAD_CACHE = "DELETE TABLE " + DbContract.UNUPLOAD_DATA_CACHE.TABLE_NAME + " WHERE" + DbContract.UNUPLOAD_DATA_CACHE.UPLOAD_FLAG
			+ "=1";
	private static final String SQL_DELETE_USER_SUM_DETAIL = "DROP TABLE IF EXISTS " + DbContract.USER_SUM_DETAIL.TABLE_NAME;
	private static final String SQL_DELETE_WEIGHT_DATA = "DROP TABLE IF EXISTS " + DbContract.WEIGHT_DATA.TABLE_NAME;
	private static final String SQL_DELETE_DEVICE = "DROP TABLE IF EXISTS " + DbContract.Device.TABLE_NAME;

	public static final String DATABASE_NAME = "sports.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, or onDowngrade when lowered, on files
	 * already on the device; onCreate runs only for a new file.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * 避免多线程的问题
	 */
	private static DbHelper mInstance;
	/**
	 * Synchronized so two threads arriving at once cannot each build a helper; the first caller's
	 * Context is kept for the life of the process, and Dbutils passes KSApplication.getContext().
	 */
	public static synchronized DbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DbHelper(context);
		}
		return mInstance;
	}

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens a database of any name or version; helpers made this way are separate from the shared
	 * instance.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so a table already in the file keeps its schema and
		// rows.
		db.execSQL(SQL_CREATE_USERINFO);
		db.execSQL(SQL_CREATE_SPORT_HISTORY);
		db.execSQL(SQL_CREATE_UNUPLOAD_DATA_CACHE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Sending downgrades to onUpgrade replaces SQLiteOpenHelper's default downgrade, which
		// throws; with onUpgrade doing nothing, a lower version opens the file with its schema
		// unchanged.
		onUpgrade(db, oldVersion, newVersion);
	}
}
