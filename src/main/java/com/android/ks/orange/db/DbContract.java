/*
 * Holds the table and column names of the local SQLite sports database as string constants, so
 * DbHelper's CREATE and DROP statements and Dbutils' queries spell every name the same way. Each
 * nested class covers one table and implements BaseColumns, whose _ID name matches the "_id
 * INTEGER PRIMARY KEY" column that DbHelper declares first in each table, so position 0 of a
 * "select *" row is that key. Every table name ends in a space, which callers rely on when they
 * append SQL words straight after the name.
 */
package com.android.ks.orange.db;

import android.provider.BaseColumns;

public final class DbContract {

	/* Inner class that defines the table contents */
	public static abstract class USERINFO implements BaseColumns {
		/**
		 * The trailing space matters: Dbutils builds "delete from " + TABLE_NAME + "where
		 * accountId =?", which only reads as "user where" because of it.
		 */
		public static final String TABLE_NAME = "user ";
		public static final String accountId = "accountId";
		public static final String numeroSign = "numeroSign";
		public static final String nickName = "nickName";
		public static final String imageUrl = "imageUrl";
		public static final String phone = "phone";
		public static final String email = "email";
		public static final String idCard = "idCard";
		public static final String sex = "sex";
		public static final String height = "height";
		public static final String qq = "qq";
		public static final String weixin = "weixin";
		public static final String weibo = "weibo";
		public static final String province = "province";
		public static final String city = "city";
		public static final String addressDetail = "addressDetail";
		public static final String birthday = "birthday";
		public static final String weight = "weight";
	}

	/* Inner class that defines the table contents */
	public static class SPORT_HISTORY implements BaseColumns {
		/**
		 * One table holds the history of all sport types; rows are told apart by sportType, which
		 * getTreadmillHistoryData filters on.
		 */
		public static final String TABLE_NAME = "treadmill_history ";
		public static final String sportType = "sportType";
		public static final String day = "day";
		public static final String isShowDay = "isShowDay";
		public static final String week = "week";
		public static final String startTime = "startTime";
		public static final String sumStep = "sumStep";
		public static final String sumMileage = "sumMileage";
		public static final String sumDuration = "sumDuration";
		public static final String sumCalorie = "sumCalorie";
		public static final String avgHeartrate = "avgHeartrate";
		public static final String time = "time";// 记录数据保存时间
	}

	public static class USER_SUM_DETAIL implements BaseColumns {
		public static final String TABLE_NAME = "user_sum_detail ";// 每日所有设备的数据汇总
		public static final String UID = "uid";
		public static final String SUM_KM = "sum_km";
		public static final String SUM_KCAL = "sum_kcal";
		public static final String SUM_STEP = "sum_step";
		public static final String SUM_TIME = "sum_time";
		/**
		 * UID and TYPE together are the filter of every read of this table in Dbutils.
		 */
		public static final String TYPE = "type";
		/**
		 * Filled only by the SaveSumData overload that takes a numeric month; the Timestamp
		 * overload fills TIME instead, and each history query sorts by its own one of the two.
		 */
		public static final String MONTHDATE = "monthdate";
		public static final String TIME = "time";
		public static final String WEIGHT = "weight";
	}

	public static abstract class UNUPLOAD_DATA_CACHE implements BaseColumns {
		// 未上传的运动数据缓存
		public static final String TABLE_NAME = "unupload_data_cache ";
		public static final String UPLOAD_FLAG = "upload_flag";// 是否上传过的标志
		public static final String DATA_CACHE = "data_cache";// 数值
		public static final String SENSOR_TYPE = "sensor_type";// 运动数据类型
		public static final String START_TIME = "start_time";// 开始运动时间
		public static final String DEVICE_TYPE = "device_type";// 设备type
	}


	/* Inner class that defines the table contents */
	public static abstract class Device implements BaseColumns {
		public static final String TABLE_NAME = "devide ";
		/**
		 * These names also end in a space; in the CREATE statement that only widens the gap before
		 * the type, and Dbutils writes device column names as literals in its SQL.
		 */
		public static final String UID = "uid ";
		public static final String DEVIDEID = "deviceid ";
		public static final String ISBIND = "isbind ";
		public static final String TYPE = "type ";
		public static final String TIME = "time ";
	}

	/* Inner class that defines the table contents */
	public static abstract class WEIGHT_DATA implements BaseColumns {
		public static final String TABLE_NAME = "weight_data ";
		public static final String UID = "uid ";
		public static final String WEIGHT = "weight ";
		public static final String TIME = "time ";
		public static final String TYPE = "type ";
		public static final String DEVICEID = "deviceid ";

	}

}
