/*
 * Wraps the shared DbHelper database with save, read and delete calls for the user profile, sport
 * history, daily and monthly summaries, devices and weight records. Both constructors take the
 * handle from DbHelper.getInstance, so all Dbutils objects write through one database handle and
 * can share a transaction opened with beginTransaction and closed with setTransactionSuccessful
 * and endTransaction. Writes splice DbContract names into the SQL and bind values with ?
 * placeholders; most of them catch and drop exceptions, so the caller gets no sign of a failed
 * write. Reads walk a Cursor, copy columns by position into beans or string maps, and close it
 * before returning.
 */
package com.android.ks.orange.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.bean.TreadmillChildBean;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(9)
public class Dbutils {
	private DbHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Account id from the one-argument constructor; getUserInfo and UpdateUserInfo match rows by
	 * it, and with the no-argument constructor it stays null.
	 */
	private String uid;
	SimpleDateFormat sdf;

	public Dbutils(String userId) {
		this.uid = userId;
		dbHelper = DbHelper.getInstance(KSApplication.getContext());
		// SQLiteOpenHelper.getReadableDatabase normally returns the same writable handle as
		// getWritableDatabase, and every insert, update and delete below goes through it.
		database = dbHelper.getReadableDatabase();
	}

	public Dbutils() {
		dbHelper = DbHelper.getInstance(KSApplication.getContext());
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * 传递事务
	 * 
	 * @return
	 */
	public SQLiteDatabase beginTransaction() {
		// The caller must call endTransaction on the returned handle, typically in a finally
		// block, and setTransactionSuccessful before it to commit; otherwise all changes made on
		// this shared handle in the meantime are rolled back.
		database.beginTransaction();
		return database;
	}

	/**
	 * 传递事务成功标志
	 * 
	 * @param db
	 */
	public void setTransactionSuccessful(SQLiteDatabase db) {
		db.setTransactionSuccessful();
	}

	/**
	 * 事务结束时标志
	 * 
	 * @param db
	 */
	public void endTransaction(SQLiteDatabase db) {
		db.endTransaction();
	}

	/**
	 * 查询用户区信息
	 * 
	 * @param userid
	 * @return
	 */
	public Boolean QueryUserIsExist(String userid) {
		// Any matching row gives true, since _id is an INTEGER PRIMARY KEY that SQLite fills with
		// positive numbers for rows inserted here; an exception while reading also gives true,
		// which makes InitUser delete before inserting.
		Boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + DbContract.USERINFO.TABLE_NAME + "where " + DbContract.USERINFO.accountId + " =?", new String[] { userid });
		int Currentid = -1;

		try {

			if (cursor.moveToFirst()) {
				Currentid = cursor.getInt(0);
			}
			if (Currentid >= 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = true;
			e.printStackTrace();
		}
		cursor.close();
		return result;
	}

	/**
	 * 根据账号清除用户区数据
	 * 
	 * @param accountId
	 */
	public void DeleteUserInfo(String accountId) {
		try {
			if (DbContract.USERINFO.TABLE_NAME != null) {
				database.execSQL("delete from " + DbContract.USERINFO.TABLE_NAME + "where accountId =?", new Object[] { accountId });
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 清除用户区数据
	 */
	public void DeleteUserInfo() {
		try {
			if (DbContract.USERINFO.TABLE_NAME != null) {
				database.execSQL("delete from " + DbContract.USERINFO.TABLE_NAME);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 保存用户区或更新
	 * 
	 * @param accountId
	 *            手机号或邮箱
	 * @param numeroSign
	 *            numeroSign号码
	 * @param nickName
	 *            昵称
	 * @param imageUrl
	 *            网络头像的路径
	 * @param phone
	 *            手机号
	 * @param email
	 *            邮箱
	 * @param idCard
	 *            身份证
	 * @param sex
	 *            性别。0：保密，1：男，2：女，
	 * @param height
	 *            身高
	 * @param qq
	 *            qq
	 * @param weixin
	 *            微信号
	 * @param weibo
	 *            微博
	 * @param province
	 *            所在省
	 * @param city
	 *            所在市
	 * @param addressDetail
	 *            填写的详细地址
	 * @param birthday
	 *            生日格式（YYYYMMDD）
	 */
	public void InitUser(String accountId, String numeroSign, String nickName, String imageUrl, String phone, String email, String idCard, String sex, String height, String qq, String weixin,
			String weibo, String province, String city, String addressDetail, String birthday, float weight) {

		// Replace instead of update: an existing row for the account is deleted and a fresh one
		// inserted, so every column ends up exactly as passed, nulls included.
		boolean isExit = QueryUserIsExist(accountId);
		if (isExit) {
			// 如果查询到存在那么删除后做插入，不用刷新的形式
			DeleteUserInfo(accountId);
		}

		try {
			// weight is a float bound into a TEXT column, so SQLite stores its text form; 60.5 is
			// kept as "60.5".
			database.execSQL("insert into " + DbContract.USERINFO.TABLE_NAME + "(accountId,numeroSign,nickName,imageUrl,phone,email,idCard,sex,height,qq,weixin,weibo,province,city,addressDetail,birthday,weight) values ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { accountId,
					numeroSign, nickName, imageUrl, phone, email, idCard, sex, height, qq, weixin, weibo, province, city, addressDetail, birthday, weight });
		} catch (Exception e) {
		}
	}

	/**
	 * 获取用户区个人所有数据
	 * 
	 * @return
	 */
	public Object[] getUserInfo() {
		Object[] portraitObj = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + DbContract.USERINFO.TABLE_NAME + "where " + DbContract.USERINFO.accountId + " =?", new String[] { uid });
		int currentid = -1;
		if (cursor.moveToNext()) {
			// Only a unique match is returned: with two rows for the same account currentid stays
			// -1 and the method returns null, as it does when nothing matches.
			if (cursor.getCount() == 1) {
				currentid = cursor.getInt(0);
			}
			if (currentid >= 0) {
				// Positions follow DbHelper's column order; index 8 is sex read with getInt, so a
				// stored "1" comes back as the Integer 1.
				portraitObj = new Object[] { cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
						cursor.getString(15), cursor.getString(16), cursor.getString(17) };
			}

		}
		cursor.close();
		return portraitObj;

	}

	/**
	 * 更新用户区个人所有数据
	 * 
	 * @param column
	 *            列名
	 * @param newdata
	 *            数据值
	 */
	public void UpdateUserInfo(String column, String newdata) {
		// Writes only when getUserInfo finds exactly one row for uid; with none or several,
		// nothing happens.
		Object[] currentdata = getUserInfo();
		if (currentdata != null) {
			int id = (Integer) currentdata[0];
			if (id > 0) {
				// column is placed into the SQL text, so it must be a USERINFO column name; this
				// update sits outside any try, so an SQL error here reaches the caller.
				database.execSQL("update " + DbContract.USERINFO.TABLE_NAME + " set " + column + "=? where " + DbContract.USERINFO.accountId + " =?", new Object[] { newdata, "" + uid });

			} else {
				// Reached only for an _id of zero or below; the new row holds just this one
				// column.
				ContentValues cvPortrait = new ContentValues();
				cvPortrait.put(column, newdata);
				try {
					database.insert(DbContract.USERINFO.TABLE_NAME, null, cvPortrait);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * insert sport data
	 */
	public void InsertSportData(String sportType, String day, String isShowDay, String week, String startTime, String sumStep, String sumMileage, String sumDuration, String sumCalorie,
			String avgHeartrate, String time) {
		try {
			// Values bind in the order of the column list; _id is left out so SQLite assigns it.
			database.execSQL("insert into " + DbContract.SPORT_HISTORY.TABLE_NAME + " (" + DbContract.SPORT_HISTORY.sportType + " ," + DbContract.SPORT_HISTORY.day + " ,"
					+ DbContract.SPORT_HISTORY.isShowDay + " ," + DbContract.SPORT_HISTORY.week + " ," + DbContract.SPORT_HISTORY.startTime + " ," + DbContract.SPORT_HISTORY.sumStep + " ,"
					+ DbContract.SPORT_HISTORY.sumMileage + " ," + DbContract.SPORT_HISTORY.sumDuration + " ," + DbContract.SPORT_HISTORY.sumCalorie + " ," + DbContract.SPORT_HISTORY.avgHeartrate
					+ "," + DbContract.SPORT_HISTORY.time + ")values(?,?,?,?,?,?,?,?,?,?,?)", new Object[] { sportType, day, isShowDay, week, startTime, sumStep, sumMileage, sumDuration, sumCalorie,
					avgHeartrate, time });
		} catch (Exception e) {
		}
	}

	/**
	 * delete all sport data
	 */
	public void DeleteSportData() {
		try {
			if (DbContract.SPORT_HISTORY.TABLE_NAME != null) {
				database.execSQL("delete from " + DbContract.SPORT_HISTORY.TABLE_NAME);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 依照日期降序排列
	 * 
	 * @param sportType
	 * @return
	 */
	public ArrayList<TreadmillChildBean> getTreadmillHistoryData(String sportType) {
		// day is TEXT, so the descending sort compares characters: "10" ranks above "09" but below
		// "9", so day values need a fixed width to sort by date.
		Cursor cursor = database.rawQuery("select * from " + DbContract.SPORT_HISTORY.TABLE_NAME + " where " + DbContract.SPORT_HISTORY.sportType + "=?" + " " + " ORDER BY "
				+ DbContract.SPORT_HISTORY.day + " desc", new String[] { sportType });
		ArrayList<TreadmillChildBean> itemArray = new ArrayList<TreadmillChildBean>();

		TreadmillChildBean sportData;
		// An empty result skips the loop and returns an empty list, not null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				sportData = new TreadmillChildBean();
				// Position 1, sportType, is not copied because the query already fixed it;
				// positions 2 to 11 map day through time.
				sportData.setDay(cursor.getString(2));
				sportData.setIsShowDay(cursor.getString(3));
				sportData.setWeek(cursor.getString(4));
				sportData.setStartTime(cursor.getString(5));
				sportData.setSumStep(cursor.getString(6));
				sportData.setSumMileage(cursor.getString(7));
				sportData.setSumDuration(cursor.getString(8));
				sportData.setSumCalorie(cursor.getString(9));
				sportData.setAvgHeartrate(cursor.getString(10));
				sportData.setTime(cursor.getString(11));
				itemArray.add(sportData);

			}
		}
		cursor.close();
		return itemArray;
	}

	public boolean deleteDatabase(Context context) {
		// Removes the sports.db file itself through the given Context, taking every table with it
		// rather than emptying them.
		return context.deleteDatabase(DbHelper.DATABASE_NAME);

	}

	public int getUserCount(int uid, String type) {
		// Counts by fetching every matching row and asking the cursor for its size.
		Cursor cursor = database.rawQuery("select * from " + DbContract.USER_SUM_DETAIL.TABLE_NAME + " where " + DbContract.USER_SUM_DETAIL.UID + "=? and " + DbContract.USER_SUM_DETAIL.TYPE
				+ "=? ", new String[] { uid + "", type });
		int Count = cursor.getCount();
		cursor.close();
		return Count;
	}

	public ArrayList<HashMap<String, String>> getUserHistoryData(int uid, int page, String type) {
		ArrayList<HashMap<String, String>> itemArray;

		Cursor cursor = database.rawQuery("select * from " + DbContract.USER_SUM_DETAIL.TABLE_NAME + " where " + DbContract.USER_SUM_DETAIL.UID + "=? and " + DbContract.USER_SUM_DETAIL.TYPE
				+ "=? " + " ORDER BY " + DbContract.USER_SUM_DETAIL.TIME + " desc limit " + (page - 1) * 7 + ",7;", new String[] { uid + "", type });
		itemArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tempMap;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempMap = new HashMap<String, String>();
				// Sums are read as doubles and turned into strings, so a stored "12" comes back as
				// "12.0".
				tempMap.put(DbContract.USER_SUM_DETAIL.UID, cursor.getInt(1) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_KM, cursor.getDouble(2) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_KCAL, cursor.getDouble(3) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_STEP, cursor.getDouble(4) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_TIME, cursor.getDouble(5) + "");

				itemArray.add(tempMap);

			}
		}
		cursor.close();
		return itemArray;
	}

	public ArrayList<HashMap<String, String>> getUserMonthHistoryData(int uid, int page, String type) {
		ArrayList<HashMap<String, String>> itemArray;

		Cursor cursor = database.rawQuery("select * from " + DbContract.USER_SUM_DETAIL.TABLE_NAME + " where " + DbContract.USER_SUM_DETAIL.UID + "=? and " + DbContract.USER_SUM_DETAIL.TYPE
				+ "=? " + " ORDER BY " + DbContract.USER_SUM_DETAIL.MONTHDATE + " desc limit " + (page - 1) * 7 + ",7;", new String[] { uid + "", type });
		itemArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tempMap;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempMap = new HashMap<String, String>();
				tempMap.put(DbContract.USER_SUM_DETAIL.UID, cursor.getInt(1) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_KM, cursor.getDouble(2) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_KCAL, cursor.getDouble(3) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_STEP, cursor.getDouble(4) + "");
				tempMap.put(DbContract.USER_SUM_DETAIL.SUM_TIME, cursor.getDouble(5) + "");

				itemArray.add(tempMap);

			}
		}
		cursor.close();
		return itemArray;
	}

	public void SaveSumData(int uid, double sum_km, double sum_kcal, double sum_step, double sum_time, Timestamp time, String type) {
		try {
			// The Timestamp is bound through its toString text, "yyyy-mm-dd hh:mm:ss.f", whose
			// year-first layout makes the text sort in getUserHistoryData chronological.
			database.execSQL("insert into " + DbContract.USER_SUM_DETAIL.TABLE_NAME + "(" + DbContract.USER_SUM_DETAIL.UID + ", " + DbContract.USER_SUM_DETAIL.SUM_KM + " ,"
					+ DbContract.USER_SUM_DETAIL.SUM_KCAL + " ," + DbContract.USER_SUM_DETAIL.SUM_STEP + " ," + DbContract.USER_SUM_DETAIL.SUM_TIME + " ," + DbContract.USER_SUM_DETAIL.TIME + ","
					+ DbContract.USER_SUM_DETAIL.TYPE + ")values( ?,?,?,?,?,?,?)", new Object[] { uid + "", sum_km, sum_kcal, sum_step, sum_time, time, type });
		} catch (Exception e) {
		}
	}

	public void SaveDevice(int uid, String deviceid, int isbind, String type, String time) {
		try {
			// Each call adds a row, even for a deviceid already stored; DeleteOne later removes
			// all rows with that id.
			database.execSQL("insert into " + DbContract.Device.TABLE_NAME + "(uid , deviceid ,isbind ,type ,time)values( ?,?,?,?,?)", new Object[] { uid + "", deviceid, isbind, type, time });
		} catch (Exception e) {
		}
	}

	public void SaveSumData(int uid, double sum_km, double sum_kcal, double sum_step, double sum_time, double month, String type) {
		try {
			// Leaves time empty and fills monthdate instead, which is what sets monthly rows apart
			// from daily rows stored with the same uid and type.
			database.execSQL("insert into " + DbContract.USER_SUM_DETAIL.TABLE_NAME + "(" + DbContract.USER_SUM_DETAIL.UID + ", " + DbContract.USER_SUM_DETAIL.SUM_KM + " ,"
					+ DbContract.USER_SUM_DETAIL.SUM_KCAL + " ," + DbContract.USER_SUM_DETAIL.SUM_STEP + " ," + DbContract.USER_SUM_DETAIL.SUM_TIME + " ," + DbContract.USER_SUM_DETAIL.MONTHDATE + ","
					+ DbContract.USER_SUM_DETAIL.TYPE + ")values( ?,?,?,?,?,?,?)", new Object[] { uid + "", sum_km, sum_kcal, sum_step, sum_time, month, type });
		} catch (Exception e) {
		}
	}

	/**
	 * Returns nothing; it deletes every weight row with exactly this time when one is found, so
	 * calling it before SaveWeightData leaves one row per time value.
	 */
	public void QueryUserWeightDataIsExist(String time) {
		Boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + DbContract.WEIGHT_DATA.TABLE_NAME + "where " + DbContract.WEIGHT_DATA.TIME + " =?", new String[] { time });
		int Currentid = -1;

		try {

			if (cursor.moveToFirst()) {
				Currentid = cursor.getInt(0);
			}
			if (Currentid >= 0) {
				db.execSQL("delete from " + DbContract.WEIGHT_DATA.TABLE_NAME + "where " + DbContract.WEIGHT_DATA.TIME + " =?", new Object[] { time });
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = true;
			e.printStackTrace();
		}
		cursor.close();
	}

	public void SaveWeightData(int uid, double weight, String time, String type, String deviceid) {
		try {
			// uid goes in as text and is kept as a number because the uid column is INTEGER;
			// failures are printed, not thrown.
			database.execSQL("insert into " + DbContract.WEIGHT_DATA.TABLE_NAME + "(uid, weight ,time ,type ,deviceid)values( ?,?,?,?,?)", new Object[] { uid + "", weight, time, type, deviceid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void DeleteUserWeightData(String type) {
		try {
			if (DbContract.WEIGHT_DATA.TABLE_NAME != null) {
				database.execSQL("delete from " + DbContract.WEIGHT_DATA.TABLE_NAME + "where " + DbContract.WEIGHT_DATA.TYPE + " =?", new Object[] { type });
			}
		} catch (Exception e) {
		}
	}

	public void DeleteUserWeightData() {
		try {
			if (DbContract.WEIGHT_DATA.TABLE_NAME != null) {
				// Clears only rows of type "1", the type that the paged getUserWeightHistoryData
				// reads.
				database.execSQL("delete from " + DbContract.WEIGHT_DATA.TABLE_NAME + "where " + DbContract.WEIGHT_DATA.TYPE + " =?", new Object[] { "1" });
			}
		} catch (Exception e) {
		}
	}

	public ArrayList<HashMap<String, String>> getUserWeightHistoryData(int uid, int page) {
		ArrayList<HashMap<String, String>> itemArray;

		// Returns only type "1" rows of this uid, 7 per 1-based page, newest time first, with the
		// same offsets as getUserHistoryData.
		Cursor cursor = database.rawQuery("select * from " + DbContract.WEIGHT_DATA.TABLE_NAME + " where uid=? and type=? "
				+ " ORDER BY " + DbContract.WEIGHT_DATA.TIME + " desc limit " + (page - 1) * 7 + ",7;", new String[] { uid + "", 1 + "" });
		itemArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tempMap;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempMap = new HashMap<String, String>();
				tempMap.put("uid", cursor.getInt(1) + "");
				tempMap.put("weight", cursor.getDouble(2) + "");
				tempMap.put("time", cursor.getString(3));
				tempMap.put("type", cursor.getString(4));
				tempMap.put("deviceid", cursor.getString(5));

				itemArray.add(tempMap);

			}
		}
		cursor.close();
		return itemArray;
	}

	public ArrayList<HashMap<String, String>> getUserWeightHistoryData(int type) {
		ArrayList<HashMap<String, String>> itemArray;

		// Returns rows of every uid with this type, all at once, newest time first.
		Cursor cursor = database.rawQuery("select * from " + DbContract.WEIGHT_DATA.TABLE_NAME + " where type=? " + " ORDER BY " + DbContract.WEIGHT_DATA.TIME
				+ " DESC ", new String[] { type + "" });
		itemArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tempMap;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempMap = new HashMap<String, String>();
				tempMap.put("uid", cursor.getInt(1) + "");
				tempMap.put("weight", cursor.getDouble(2) + "");
				tempMap.put("time", cursor.getString(3));
				tempMap.put("type", cursor.getString(4));
				tempMap.put("deviceid", cursor.getString(5));

				itemArray.add(tempMap);

			}
		}
		cursor.close();
		return itemArray;
	}

	public ArrayList<HashMap<String, String>> getDevice(int uid, String DeviceType) {
		ArrayList<HashMap<String, String>> itemArray = null;
		Cursor cursor;
		// DeviceType must not be null; an empty string drops the type filter and lists all of this
		// user's devices.
		if (DeviceType.isEmpty()) {
			cursor = database.rawQuery("select * from " + DbContract.Device.TABLE_NAME + " where uid=? ", new String[] { uid + "" });
		} else {
			cursor = database.rawQuery("select * from " + DbContract.Device.TABLE_NAME + " where uid=? and type=? ", new String[] { uid + "",
					DeviceType });
		}

		itemArray = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tempMap;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempMap = new HashMap<String, String>();
				// Keys are literal names; uid and isbind at positions 1 and 3 are not returned.
				tempMap.put("deviceid", cursor.getString(2));
				tempMap.put("type", cursor.getString(4));
				tempMap.put("time", cursor.getString(5));

				itemArray.add(tempMap);

			}
		}
		cursor.close();

		return itemArray;
	}

	public void DeleteDevice() {
		try {
			// The table-name checks in these delete methods test constants that are never null, so
			// the statement always runs; this one empties the device table for all users.
			if (DbContract.USER_SUM_DETAIL.TABLE_NAME != null) {
				database.execSQL("delete from " + DbContract.Device.TABLE_NAME);
			}
		} catch (Exception e) {
		}
	}

	public void DeleteOne(String deviceid) {
		try {
			if (DbContract.Device.TABLE_NAME != null) {
				// deviceid + "" turns a null id into the text "null", which is compared instead of
				// SQL NULL.
				database.execSQL("delete from " + DbContract.Device.TABLE_NAME + " where deviceid=?", new String[] { deviceid + "" });
			}
		} catch (Exception e) {
		}
	}

	public void DeleteSumData() {
		try {
			if (DbContract.USER_SUM_DETAIL.TABLE_NAME != null) {
				// Empties the summary table for every user and type, daily and monthly rows alike.
				database.execSQL("delete from " + DbContract.USER_SUM_DETAIL.TABLE_NAME);
			}
		} catch (Exception e) {
		}
	}

}
