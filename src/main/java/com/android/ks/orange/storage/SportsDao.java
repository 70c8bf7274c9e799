/*
 * Stores and reads this app's SQLite data: a user profile, treadmill history, devices, honor info,
 * card data, a key-value cache, weight records and push messages. Each instance gets the database
 * through the singleton helper once and reads the account id from app preferences once. Many
 * statements filter rows by that id or stamp it onto new rows, so saveAccountId changes which rows
 * later calls see. Most writes swallow exceptions, so a failed insert or delete is invisible to
 * the caller. For an atomic batch, call beginTransaction, then commitTransaction and
 * endTransaction on the handle it returns.
 */
package com.android.ks.orange.storage;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.bean.TreadmillChildBean;
import com.android.ks.orange.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance holds its own handle and account id, so saveAccountId on one instance does not
 * change what another instance queries.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SportsDao {

	/**
	 * Singleton helper; isUserExist, getUserData, getUserField and a few other readers fetch a
	 * fresh handle from it instead of using the cached field.
	 */
	private SportsDatabaseHelper dbHelper;
	/**
	 * Shared handle opened in the constructor and used by most writes and by the transaction
	 * helpers.
	 */
	private SQLiteDatabase database;
	/**
	 * Account key used to scope most queries and stamped onto inserted rows.
	 */
	private String accountId;

	/**
	 * The account id is read once here, so later changes in preferences are not seen unless
	 * saveAccountId is called.
	 */
	public SportsDao() {
		dbHelper = SportsDatabaseHelper.getInstance(KSApplication.getAppContext());
		accountId = AppPrefs.getInstance().getAccountId();
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Only replaces the cached id for later calls on this instance; nothing is written to
	 * preferences or the database.
	 */
	public void saveAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Starts a transaction on the shared handle. The caller must pass the result to
	 * commitTransaction to mark success and then always to endTransaction; ending without the
	 * success mark rolls the work back.
	 */
	public SQLiteDatabase beginTransaction(){
		database.beginTransaction();
		return database;
	}
	/**
	 * Removes the whole sports.db file through the given context, covering every account rather
	 * than just this one, and returns whether the file was deleted.
	 */
	public boolean deleteDatabase(Context mContext) {
       return  mContext.deleteDatabase("sports.db");
	}

	/**
	 * Only marks the transaction successful; the changes are kept once endTransaction runs.
	 */
	public void commitTransaction( SQLiteDatabase database){
		database.setTransactionSuccessful();
	}

	public  void endTransaction( SQLiteDatabase database){
		database.endTransaction();
	}

	/**
	 * 检查用户账号在用户表中是否存在
	 * @param accountId 用户账号
	 * @return true为存在 false为不存在
	 */
	public Boolean isUserExist(String accountId)
	{
		// A user counts as present only when exactly one row matches and its first column reads as
		// 1. If reading the cursor throws, the method reports true, so saveUser still deletes
		// before inserting.
		Boolean flag = false;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from user where accountId =?", new String[]{accountId});
		try
		{
			int result = -1;
			if (cursor.getCount() == 1)
				result = cursor.getInt(0);

			if (result == 1)
				flag = true;
		}
		catch (Exception e)
		{
			flag = true;
			e.printStackTrace();
		}
		cursor.close();
		return flag;
	}

    /**
     * 清除用户信息数据
     * */
    public void clearUsers()
    {
		try
		{
			if ("user " != null)
			{
				// Removes the profile rows of every account, not only the current one, and ignores
				// any error.
				database.execSQL("delete from " + "user ");
			}
		}
		catch (Exception e)
		{
		}
    }

	/**
	 * 清除用户表中用户数据
	 * @param accountId
	 */
	public void deleteUser(String accountId)
	{
		try
		{
			if ("user " != null)
			{
				// Deletes by the argument rather than the cached accountId, so it can remove
				// another account's profile.
				database.execSQL("delete from " + "user where accountId =?", new Object[]{accountId});
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 保存用户信息
	 * @param accountId 用户账号
	 */
	public void saveUser(String accountId, String numeroSign, String nickName, String imageUrl, String phone, String email, String idCard, String sex, String height, String qq, String weixin, String weibo, String province, String city, String addressDetail, String birthday, float weight)
	{
		// Deleting first keeps this method from adding a second profile row for the same account,
		// because it only ever inserts.
		if (isUserExist(accountId)) {
			deleteUser(accountId);
		}
		try
		{
			// The seventeen placeholders match the seventeen listed columns in order. weight is
			// bound as a float and the rest as strings; failures are dropped silently.
			database.execSQL("insert into user "
					+ "(accountId,numeroSign,nickName,imageUrl,phone,email,idCard,sex,height,qq,weixin,weibo,province,city,addressDetail,birthday,weight) "
					+ "values ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{accountId, numeroSign, nickName, imageUrl, phone, email, idCard, sex, height, qq, weixin, weibo, province, city, addressDetail, birthday, weight});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 查询用户数据
	 * @return 返回0-17号字段数据
	 */
	public Object[] getUserData()
	{
		// Returns null when no row matches or when more than one matches, because the count check
		// then leaves i at -1.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from user where accountId =?", new String[]{accountId});
		Object[] objects = null;
		if (cursor.moveToNext()) {
			int i = -1;
			if (cursor.getCount() == 1)
				i = cursor.getInt(0);

			if (i >= 0) {
				// The eighteen slots mirror columns 0 to 17 by position. Slots 0 and 8 hold
				// Integer and the rest hold String, so callers must cast by index, and any change
				// to the column order shifts these meanings.
				objects = new Object[18];
				objects[0] = Integer.valueOf(cursor.getInt(0));
				objects[1] = cursor.getString(1);
				objects[2] = cursor.getString(2);
				objects[3] = cursor.getString(3);
				objects[4] = cursor.getString(4);
				objects[5] = cursor.getString(5);
				objects[6] = cursor.getString(6);
				objects[7] = cursor.getString(7);
				objects[8] = cursor.getInt(8);
				objects[9] = cursor.getString(9);
				objects[10] = cursor.getString(10);
				objects[11] = cursor.getString(11);
				objects[12] = cursor.getString(12);
				objects[13] = cursor.getString(13);
				objects[14] = cursor.getString(14);
				objects[15] = cursor.getString(15);
				objects[16] = cursor.getString(16);
				objects[17] = cursor.getString(17);
			}
		}

		cursor.close();
		return objects;
	}

	/**
	 * Same single-row lookup as getUserData, but returns one column chosen by name. field must be
	 * a column of the user table. Returns null when zero rows or several rows match.
	 */
	public String getUserField(String field) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from user where accountId =?", new String[]{accountId});
		String value = null;
		if (cursor.moveToNext()) {
			int i = -1;
			if (cursor.getCount() == 1)
				i = cursor.getInt(0);

			if (i >= 0) {
				value = cursor.getString(cursor.getColumnIndex(field));
			}
		}

		cursor.close();
		return value;
	}

	/**
	 * Does nothing when getUserData returns null, meaning the account lacks a single profile row.
	 * Otherwise it updates in place when column 0 is positive, or inserts a row that carries only
	 * this field.
	 */
	public void updateUserField(String field, String value) {
		Object[] data = getUserData();
		if (data != null) {
			if((Integer)data[0]>0){
				// field is concatenated into the statement text, so it must be a plain column
				// name; only value and accountId are bound.
				database.execSQL("update user  set " + field + "=? where accountId =?", new Object[]{value, accountId});
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put(field, value);
				try
				{
					// The inserted row sets only this one column; cv carries no accountId.
					database.insert("user ", null, cv);
				}
				catch (Exception e)
				{
				}
			}
		}


	}

	/**
	 * 保存跑步机运动历史记录
	 * @param sportType,day,isShowDay,week,startTime,sumStep,sumMileage,sumDuration,sumCalorie,avgHeartrate,time,
	 */
	public void insertTreadmillHistory(String sportType, String day,
			String isShowDay, String week, String startTime, String sumStep,
			String sumMileage, String sumDuration, String sumCalorie,
			String avgHeartrate, String time) {

		// Each call adds a row tagged with the cached account, with no duplicate check, and
		// ignores failures. The twelve columns match the twelve placeholders in order.
		try {
			database.execSQL(
					"insert into treadmill_history " +
                    " (accountId,sportType ,day ,isShowDay ,week ,startTime"
							+ " ,sumStep ,sumMileage ,sumDuration ,sumCalorie ,avgHeartrate,time)"
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{accountId, sportType, day, isShowDay, week, startTime,
							sumStep, sumMileage, sumDuration, sumCalorie,
							avgHeartrate, time});
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the day column (index 2) of this account's row with the greatest day, or null when
	 * the account has no history.
	 */
	public String getLatestTreadmillDay() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from treadmill_history  where accountId=? " +
						" ORDER BY day desc limit 0,1",
				new String[]{accountId});
		String day = null;
		if (cursor.moveToNext()) {
			int i = -1;
			if (cursor.getCount() == 1)
				i = cursor.getInt(0);

			if (i >= 0) {
				day = cursor.getString(2);
			}
		}
		cursor.close();
		return day;
	}

	/**
	 * Empties the table for every account, unlike clearTableForAccount, which filters by account.
	 */
	public void clearTreadmillHistory() {
		try {
			if ("treadmill_history " != null) {
				database.execSQL("delete from " + "treadmill_history ");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rows come newest day first, then by time descending within a day. isShowDay is computed here
	 * rather than read from column 3: the first row of each new day gets "0" and later rows of the
	 * same day get "1". For days D2, D2, D1 the flags come out 0, 1, 0.
	 */
	public ArrayList<TreadmillChildBean> getTreadmillHistory(String type) {
		Cursor cursor = database.rawQuery(
				"select * from treadmill_history  where accountId=? and sportType=? " +
						" ORDER BY day desc , time desc",
				new String[]{accountId, type});
		ArrayList<TreadmillChildBean> data = new ArrayList<TreadmillChildBean>();
		if (cursor != null && cursor.getCount() > 0) {
			// The first row gets "0" unless its day equals this starting value.
			String flagDate = "20160102";
			while (cursor.moveToNext()) {
				TreadmillChildBean theBean = new TreadmillChildBean();
				if(!flagDate.equals(cursor.getString(2))){
					flagDate = cursor.getString(2);
					theBean.setIsShowDay("0");
				}
				else{
					theBean.setIsShowDay("1");
				}
				theBean.setDay(cursor.getString(2));
				theBean.setWeek(cursor.getString(4));
				theBean.setStartTime(cursor.getString(5));
				theBean.setSumStep(cursor.getString(6));
				theBean.setSumMileage(cursor.getString(7));
				theBean.setSumDuration(cursor.getString(8));
				theBean.setSumCalorie(cursor.getString(9));
				theBean.setAvgHeartrate(cursor.getString(10));
				theBean.setTime(cursor.getString(11));
				
				data.add(theBean);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * Same row-to-bean mapping and day grouping as getTreadmillHistory, limited to the sport types
	 * bound in the IN list.
	 */
	public ArrayList<TreadmillChildBean> getTreadmillHistoryByTypes1And4() {
		Cursor cursor = database.rawQuery(
				"select * from treadmill_history  where accountId=? and sportType in(?,?,?) " +
						" ORDER BY day desc , time desc",
				new String[]{accountId, "1","4","4"});
		ArrayList<TreadmillChildBean> data = new ArrayList<TreadmillChildBean>();
		if (cursor != null && cursor.getCount() > 0) {
			String flagDate = "20160102";
			while (cursor.moveToNext()) {
				TreadmillChildBean theBean = new TreadmillChildBean();

				if(!flagDate.equals(cursor.getString(2))){
					flagDate = cursor.getString(2);
					theBean.setIsShowDay("0");
				}
				else{
					theBean.setIsShowDay("1");
				}
				theBean.setDay(cursor.getString(2));
				theBean.setWeek(cursor.getString(4));
				theBean.setStartTime(cursor.getString(5));
				theBean.setSumStep(cursor.getString(6));
				theBean.setSumMileage(cursor.getString(7));
				theBean.setSumDuration(cursor.getString(8));
				theBean.setSumCalorie(cursor.getString(9));
				theBean.setAvgHeartrate(cursor.getString(10));
				theBean.setTime(cursor.getString(11));

				data.add(theBean);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * Same mapping as getTreadmillHistory for sport types "4" and "11". Both types share one day
	 * group, so a day's first row of either type carries the "0" flag.
	 */
	public ArrayList<TreadmillChildBean> getTreadmillHistoryByTypes4And11() {
		Cursor cursor = database.rawQuery(
				"select * from treadmill_history  where accountId=? and sportType in(?,?) " +
						" ORDER BY day desc , time desc",
				new String[]{accountId, "4","11"});
		ArrayList<TreadmillChildBean> data = new ArrayList<TreadmillChildBean>();
		if (cursor != null && cursor.getCount() > 0) {
			String flagDate = "20160102";
			while (cursor.moveToNext()) {
				TreadmillChildBean theBean = new TreadmillChildBean();

				if(!flagDate.equals(cursor.getString(2))){
					flagDate = cursor.getString(2);
					theBean.setIsShowDay("0");
				}
				else{
					theBean.setIsShowDay("1");
				}
				theBean.setDay(cursor.getString(2));
				theBean.setWeek(cursor.getString(4));
				theBean.setStartTime(cursor.getString(5));
				theBean.setSumStep(cursor.getString(6));
				theBean.setSumMileage(cursor.getString(7));
				theBean.setSumDuration(cursor.getString(8));
				theBean.setSumCalorie(cursor.getString(9));
				theBean.setAvgHeartrate(cursor.getString(10));
				theBean.setTime(cursor.getString(11));

				data.add(theBean);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * 往设备表插入一个设备信息
	 * @param transient_id 设备瞬时ID
	 * @param deviceId 设备ID
	 * @param type 设备类型
	 * @param name 设备名称
	 * @param nickName 设备昵称
	 * @param mac 设备MAC地址
	 * @param enabled 设备是否可用
	 * @param updateTime 数据更新时间
	 */
	public void insertDevice(String transient_id, String deviceId, String type, String name, String nickName, String mac, String enabled, String updateTime)
	{
		try
		{
			// Rows are stamped with the cached account. Nothing checks for duplicates, so
			// inserting the same device twice gives two rows.
			database.execSQL("insert into devide (transient_id ,accountId,deviceId, type ,name,nickName,mac,enabled,updateTime)"
					+ "values( ?,?,?,?,?,?,?,?,?)", new Object[]{transient_id, accountId, deviceId, type, name, nickName, mac, enabled, updateTime});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 按照设备类型获取所有该类型设备
	 * @param type 设备类型,空值将会取出所有数据
	 * @return 如果设备类型为空值,将返回表中所有设备信息 否则只返回该类型设备信息
	 */
	public ArrayList<HashMap<String, Object>> getDevices(String type) {
		// type must not be null, since isEmpty is called on it; an empty string selects all of the
		// account's devices. Each map copies columns 1 and 3 to 8 under fixed keys, leaving out
		// columns 0 and 2 and any column after 8.
		Cursor cursor = null;
		if(type.isEmpty()) {
			cursor = database.rawQuery("select * from devide  where accountId=? ", new String[]{accountId});
		}
		else {
			cursor = database.rawQuery("select * from devide  where accountId=? and type=? ", new String[]{accountId, type});
		}
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> theData = new HashMap<String, Object>();
				theData.put("transient_id",  cursor.getString(1));
				theData.put("deviceId", cursor.getString(3));
				theData.put("type", cursor.getString(4));
				theData.put("name", cursor.getString(5));
				theData.put("nickName", cursor.getString(6));
				theData.put("mac",cursor.getString(7));
				theData.put("enabled", cursor.getString(8));
				data.add(theData);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * 更新一个设备的昵称为另一个昵称
	 * @param nickName 昵称
	 * @param deviceId 设备ID
	 */
	public void updateDeviceNickName(String nickName, String deviceId)
	{
		try
		{
			// Matches on deviceId alone, so the same device is renamed under every account that
			// holds it.
			database.execSQL("update devide  set nickName =?  where deviceId =?", new Object[]{nickName, deviceId});
			// Reloading type "4" devices only feeds the debug log and does not change the update.
			ArrayList<HashMap<String, Object>> map = getDevices("4");
			for (int i = 0; i < map.size(); i++) {
				HashMap<String, Object> device = map.get(i);
				DebugLog.logDebug(device.get("nickName") +".... "+device.get("transient_id"));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 从设备表中删除一个设备
	 * @param transient_id 设备ID
	 */
	public void deleteDevice(String transient_id)
	{
		try
		{
			// Deletes by transient id with no account filter.
			if ("devide " != null)
				database.execSQL("delete from devide  where transient_id=?", new String[]{transient_id});
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * 清除设备表全部设备
	 */
	public void clearDevices()
	{
		try {
			// Removes the devices of all accounts.
			database.execSQL("delete from devide ");
		}
		catch (Exception e) {}

	}

	SimpleDateFormat dateFormat;
	
	/**
	 * Each call adds a new row and replaces nothing. getHonorInfo and getHonorUpdateAt read only
	 * the first matching row, so call clearHonorInfo first when a single row per account is
	 * wanted.
	 */
	public void insertHonorInfo(String grade, String gradeImgUrl,
			String title, String gradeInstruction, String nextGrade,
			String nextTitle, String topGrade, String fullGrade,
			String diamond, String gold, String currentLevelExperience,
			String currentLevelTotalExperience, String sumExperience,
			String userMedalList, String updateAt) {

		try {
			database.execSQL(
					"insert into honorinfo "
							+ "(accountId,grade, gradeImgUrl ,title,gradeInstruction,nextGrade,nextTitle,topGrade,fullGrade,diamond,gold,currentLevelExperience,currentLevelTotalExperience,sumExperience,userMedalList,updateAt)"
							+ "values( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{accountId, grade, gradeImgUrl, title,
							gradeInstruction, nextGrade, nextTitle, topGrade,
							fullGrade, diamond, gold, currentLevelExperience,
							currentLevelTotalExperience, sumExperience,
							userMedalList, updateAt});
		} catch (Exception e) {
		}

	}
	
	public void updateHonorInfo(ContentValues values) {
		// Updates only this account's rows in honorinfo.
		database.update("honorinfo ",values,"accountId=?",new String[]{accountId});
	}
	
	/**
	 * Returns null when the account has no row. Otherwise it copies columns 0 to 15 of the first
	 * row, with slot 8 as Integer and the rest as String. Column 16 is left out here and read by
	 * getHonorUpdateAt.
	 */
	public Object[] getHonorInfo() {
		Cursor cursor = database.rawQuery("select * from honorinfo  where accountId=? ", new String[]{accountId});
		Object[] data = null;
		if (cursor.moveToNext()) {
			if (cursor.getCount() >= 0) {

				data = new Object[16];
				data[0] = cursor.getString(0);
				data[1] = cursor.getString(1);
				data[2] = cursor.getString(2);
				data[3] = cursor.getString(3);
				data[4] = cursor.getString(4);
				data[5] = cursor.getString(5);
				data[6] = cursor.getString(6);
				data[7] = cursor.getString(7);
				data[8] = cursor.getInt(8);
				data[9] = cursor.getString(9);
				data[10] = cursor.getString(10);
				data[11] = cursor.getString(11);
				data[12] = cursor.getString(12);
				data[13] = cursor.getString(13);
				data[14] = cursor.getString(14);
				data[15] = cursor.getString(15);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * Returns -1 when the account has no row. Column 16 must hold a decimal integer string, or
	 * Long.parseLong throws out of this method, since nothing here catches it.
	 */
	public long getHonorUpdateAt(){
		Cursor cursor = database.rawQuery("select * from honorinfo  where accountId=? ", new String[]{accountId});
		long updateAt = -1;
		if (cursor.moveToNext()) {
			if (cursor.getCount() >= 0) {
				updateAt = Long.parseLong(cursor.getString(16));
			}
		}
		cursor.close();
		return updateAt;
	}

	public void clearHonorInfo() {
		// Removes only the current account's honor rows and ignores errors.
		try {
			if ("honorinfo " != null)
				database.execSQL("delete from " + "honorinfo  where accountId=?",
                        new String[]{accountId});
		} catch (Exception e) {
		}

	}

	/**
	 * Adds one card row for the account. The parameters go to name, instruction, value, unit, type
	 * and updateTime in that order.
	 */
	public void insertCardData(String carddata_name, String carddata_instruction, String carddata_value, String carddata_unit, String carddata_type, String carddata_updateTime) {

		try {
			database.execSQL(
					"insert into carddata "
							+ "(accountId,name,instruction,value,unit,type,updateTime)" + "values(?,?,?,?,?,?,?)",
					new Object[]{accountId, carddata_name, carddata_instruction,
							carddata_value, carddata_unit, carddata_type,
							carddata_updateTime});
		} catch (Exception e) {
		}
	}

	public void clearCardData(){
		try {
			if ("carddata " != null)
				database.execSQL("delete from " + "carddata  where accountId=?",
                        new String[]{accountId});
		} catch (Exception e) {
		}
	}

	/**
	 * 保存一个key-value数据
	 * @param cacheKey 键
	 * @param cacheValue
	 * @param updateTime
	 */
	public void saveMapData(String cacheKey, String cacheValue,
			String updateTime) {
		// Works as an upsert: it inserts when getMapData finds nothing for this account and key,
		// and otherwise updates value. The update leaves updateTime as it was, so updateTime keeps
		// the time of the first insert.
		DebugLog.logDebug("onceData");
		try {
			boolean flag = true;
			if(getMapData(cacheKey) == null) {
				flag = false;
			}
			if(!flag) {
				database.execSQL(
						"insert into mapdata" + " (accountId,key,value,updateTime)" + "values( ?,?,?,?)",
						new Object[] { accountId, cacheKey, cacheValue, updateTime });
			}
			else {
				database.execSQL("update mapdata  set " + " value =? " + " where accountId =?" + " and key =?",
						new Object[] { cacheValue, accountId, cacheKey });
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; other runtime errors reach the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 根据键获取一个value值
	 * @param key
	 * @return
	 */
	public String getMapData(String key) {
		// Reads column 3 of every matching row, so when several rows share a key the last row
		// returned wins. Returns null when nothing matches.
		Cursor cursor = database.rawQuery("select * from mapdata  where accountId=? and key=? ", new String[]{accountId,key});
		String cacheData = null;
		while (cursor.moveToNext()) {
			if (cursor.getCount() >= 0) {
				cacheData = cursor.getString(3);
			}
		}
		cursor.close();

		return cacheData;
	}


	/**
	 * 根据Key删除一个数据
	 * @param key
	 */
	public void deleteMapData(String key) {
		// Scoped to the current account, so the same key under other accounts is kept.
		try {
			if ("mapdata " != null)
				database.execSQL("delete from " + "mapdata  where accountId=? and key=?", new Object[] { accountId, key });
		} catch (Exception e) {
		}
	}


	/**
	 * 删除一条体重记录
	 * @param time
	 */
	public void deleteWeightDataByTime(String time) {
		// Deletes only when exactly one row has this time and its first column is non-negative;
		// with zero or several matches nothing is removed. weight_data is not filtered by account.
		Boolean isExist = false;
		SQLiteDatabase sportsDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sportsDatabase.rawQuery("select * from weight_data where time  =?", new String[] { time });
		try {
			int result = -1;
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {//如果存在就返回值
				result = cursor.getInt(0);
			}
			if (result >= 0) {
				isExist = true;
				sportsDatabase.execSQL("delete from weight_data where time  =?", new Object[] { time });
			} else {
				isExist = false;
			}
		} catch (Exception e) {
			isExist = true;
			e.printStackTrace();
		}
		cursor.close();
	}

	/**
	 * 插入一条体重现有记录
	 *
	 * @param shnId 用户id
	 * @param weightData 体重数据
	 * @param time 日期
	 * @param type 数据来源类型
	 * @param equipId 设备ID
	 */
	public void insertWeightData(int shnId, double weightData, String time, String type, String equipId) {
		try {
			// shnId is bound as a decimal string, so 42 becomes "42"; weightData is bound as a
			// double.
			database.execSQL("insert into weight_data (uid, weight ,time ,type ,deviceid)" + "values( ?,?,?,?,?)", new Object[] { shnId + "", weightData, time, type, equipId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有类型为1的体重数据
	 */
	public void deleteDefaultWeightData() {
		try {
			// Removes type "1" rows for all users, which has the same effect as
			// deleteWeightDataByType("1").
			if ("weight_data " != null)
				database.execSQL("delete from weight_data" + " where type  =?", new Object[] { "1" });
		} catch (Exception e) {
		}
	}
	/**
	 * 根据类型删除所有体重数据
	 * @param type
	 */
	public void deleteWeightDataByType(String type) {
		try {
			if ("weight_data " != null)
				database.execSQL("delete from weight_data" + " where type  =?", new Object[] { type });
		} catch (Exception e) {
		}
	}

	public void insertMessage(PolemoMessage msg){
		try {
			// The seventeen columns are filled from the message's getters in the same order. The
			// row is keyed by the message's own pomeloAccountId, not this instance's accountId,
			// and readState comes from getFlagRead.
			database.execSQL("insert into pomelo_message " +
							"(title" +
							",subtitle" +
							",titleicon" +
							",titleStytle" +
							",contentStytle" +
							",contentTitle" +
							",content" +
							",contentUrl" +
							",messageType" +
							",targetType" +
							",targetUserId" +
							",notifyTime" +
							",status" +
							",expireTime" +
							",createAt" +
							",pomeloAccountId" +
							",readState" +
							") " +
							"values ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{msg.getTitle(),
							msg.getSubtitle(),
							msg.getTitleIcon(),
							msg.getTitleStytle(),
							msg.getContentStytle(),
							msg.getContentTitle(),
							msg.getContent(),
							msg.getContentUrl(),
							msg.getMessageType(),
							msg.getTargetType(),
							msg.getTargetUserId(),
							msg.getNotifyTime(),
							msg.getStatus(),
							msg.getExpireTime(),
							msg.getCreateAt(),
							msg.getPomeloAccountId(),
							msg.getFlagRead()});
		} catch (Exception e) {
		}
	}
	public void deleteMessage(String id){
		try {
			// Deletes one message by _id across all accounts and ignores errors.
			if ("carddata " != null)
				database.execSQL("delete from " + "pomelo_message  where _id=?",
						new String[]{id});
		} catch (Exception e) {
		}
	}
	public List<PolemoMessage> getUnreadMessages(String pomeloAccountId){

		SQLiteDatabase sportsDatabase = dbHelper.getReadableDatabase();
		// Unread means readState "0"; markMessageRead sets it to "1". Column 1 is skipped, and the
		// pomeloAccountId set on each message comes from the argument instead.
		Cursor cursor = sportsDatabase.rawQuery("select * from pomelo_message where pomeloAccountId =? and readState =?", new String[] { pomeloAccountId ,"0"});

		ArrayList<PolemoMessage> values = new ArrayList<>();
		while (cursor.moveToNext()) {
			String id, title, subtitle, titleIcon, contentTitle, content, contentUrl,targetUserId;
			int titleStytle, contentStytle, messageType, targetType, status;
			long notifyTime, expireTime, createAt;
			PolemoMessage pm = new PolemoMessage();
			// Columns are read by position, so these indices must follow the table layout; index
			// 17 is read back as the string read flag.
			id = cursor.getString(0);
			title = cursor.getString(2);
			subtitle = cursor.getString(3);
			titleIcon = cursor.getString(4);
			titleStytle = cursor.getInt(5);
			contentStytle = cursor.getInt(6);
			contentTitle = cursor.getString(7);
			content = cursor.getString(8);
			contentUrl = cursor.getString(9);
			messageType = cursor.getInt(10);
			targetType = cursor.getInt(11);
			targetUserId = cursor.getString(12);
			notifyTime = cursor.getLong(13);
			status = cursor.getInt(14);
			expireTime = cursor.getLong(15);
			createAt = cursor.getLong(16);
			String flagRead = cursor.getString(17);

			pm.setId(id);
			pm.setPomeloAccountId(pomeloAccountId);
			pm.setTitle(title);
			pm.setSubtitle(subtitle);
			pm.setTitleIcon(titleIcon);
			pm.setTitleStytle(titleStytle);
			pm.setContentStytle(contentStytle);
			pm.setContentTitle(contentTitle);
			pm.setContent(content);
			pm.setContentUrl(contentUrl);
			pm.setMessageType(messageType);
			pm.setTargetType(targetType);
			pm.setTargetUserId(targetUserId);
			pm.setNotifyTime(notifyTime);
			pm.setStatus(status);
			pm.setExpireTime(expireTime);
			pm.setCreateAt(createAt);
			pm.setFlagRead(flagRead);
			values.add(pm);
		}
		cursor.close();

		return values;
	}
	public List<PolemoMessage> getMessages(String pomeloAccountId){

		SQLiteDatabase sportsDatabase = dbHelper.getReadableDatabase();
		// Returns all of the account's messages, read and unread, highest _id first, using the
		// same column mapping as getUnreadMessages.
		Cursor cursor = sportsDatabase.rawQuery("select * from pomelo_message where pomeloAccountId =? order by _id desc", new String[] { pomeloAccountId});

		ArrayList<PolemoMessage> values = new ArrayList<>();
		while (cursor.moveToNext()) {
			String id, title, subtitle, titleIcon, contentTitle, content, contentUrl,targetUserId;
			int titleStytle, contentStytle, messageType, targetType, status;
			long notifyTime, expireTime, createAt;
			PolemoMessage pm = new PolemoMessage();
			id = cursor.getString(0);
			title = cursor.getString(2);
			subtitle = cursor.getString(3);
			titleIcon = cursor.getString(4);
			titleStytle = cursor.getInt(5);
			contentStytle = cursor.getInt(6);
			contentTitle = cursor.getString(7);
			content = cursor.getString(8);
			contentUrl = cursor.getString(9);
			messageType = cursor.getInt(10);
			targetType = cursor.getInt(11);
			targetUserId = cursor.getString(12);
			notifyTime = cursor.getLong(13);
			status = cursor.getInt(14);
			expireTime = cursor.getLong(15);
			createAt = cursor.getLong(16);
			String flagRead = cursor.getString(17);

			pm.setId(id);
			pm.setPomeloAccountId(pomeloAccountId);
			pm.setTitle(title);
			pm.setSubtitle(subtitle);
			pm.setTitleIcon(titleIcon);
			pm.setTitleStytle(titleStytle);
			pm.setContentStytle(contentStytle);
			pm.setContentTitle(contentTitle);
			pm.setContent(content);
			pm.setContentUrl(contentUrl);
			pm.setMessageType(messageType);
			pm.setTargetType(targetType);
			pm.setTargetUserId(targetUserId);
			pm.setNotifyTime(notifyTime);
			pm.setStatus(status);
			pm.setExpireTime(expireTime);
			pm.setCreateAt(createAt);
			pm.setFlagRead(flagRead);
			values.add(pm);
		}
		cursor.close();

		return values;
	}

	public void markMessageRead(String id){
		try
		{
			// Marks one message read by _id, after which it no longer appears in
			// getUnreadMessages.
			database.execSQL("update pomelo_message " +
					" set readState  =? " +
					" where _id =?", new Object[] { "1", id });
        } catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除表中某账号全部数据
	 * @param tableName 表名,需以空格结尾
	 * @param accountId
	 */
	public void clearTableForAccount(String tableName, String accountId)
	{
		// tableName is joined straight onto "where", so it must end with a space: "honorinfo "
		// gives "delete from honorinfo where accountId =?". The delete uses the accountId
		// argument, and errors are ignored.
		try
		{
			if ("user " != null)
			{
				database.execSQL("delete from " + tableName + "where accountId =?", new Object[]{accountId});
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears five account-scoped tables for the cached account. The user, mapdata, weight_data and
	 * pomelo_message tables stay as they are.
	 */
	public void clearAllAccountData() {
		clearTableForAccount("treadmill_history ",accountId);
		clearTableForAccount("honorinfo ",accountId);
		clearTableForAccount("unupload_data_cache ",accountId);
		clearTableForAccount("carddata ",accountId);
		clearTableForAccount("devide ",accountId);
	}
}
