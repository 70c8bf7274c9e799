/*
 * Shared string keys and literal values used across the app. They include sensor type names, keys
 * for saved history times and flags, device-binding markers, small numeric strings and a
 * bike-record endpoint. Every member is a static final constant, so callers compare or store these
 * exact texts.
 */
package com.android.ks.orange;

import com.android.ks.orange.net.ServerConfig;

public class AppConstants {

	public static final String SENSOR_SLOPE = "sensor_slope";
	public static final String SENSOR_HEARTRATE = "sensor_heartrate";
	public static final String SENSOR_WEIGHT = "sensor_weight";
	public static final String SENSOR_TEMPERATURE = "sensor_temperature";
	public static final String SENSOR_ATMOSPHERIC = "sensor_atmospheric";
	public static final String SENSOR_GPS = "sensor_gps";
	public static final String SENSOR_VOLUME = "sensor_volume";
	public static final String SENSOR_SPEED = "sensor_speed";

	public static final String SAVE_TREADMILL_HISTORY_TIME = "SaveTreadmillHistoryTime";
	public static final String SAVE_BICYCLE_HISTORY_TIME = "SaveBicycleHistoryTime";
	/**
	 * The stored text reads "Tradmill", not the spelling in the constant name, so any data already
	 * written under this key is found only by this exact string.
	 */
	public static final String SAVE_BICYCLE_AND_TREADMILL_HISTORY_TIME = "SaveBicycleAndTradmillHistoryTime";
	public static final String WEEK_TREADMILL = "weekTreadmill";
	public static final String ONCE_TREADMILL = "onceTreadmill";
	public static final String HONOR_DIALOG_TYPE = "honorDialogType";
	public static final String ORI_EXPERIENCE = "oriExperience";
	public static final String APPUPDATE_TIME = "appupdate_time";
	public static final String LOGIN_SOURCE = "loginSource";
	public static final String FEEDBACK = "feedback";
	public static final String IS_FIRST_IN_APP= "isFirstInApp";
    public static final String SPORT_DATA = "sportdata";
    public static final String LOADING = "loading";
	/**
	 * This value differs from IS_UPLOAD_WEIGHT_FLAG only in its first letter's case, and string
	 * keys are case-sensitive, so the two name separate entries.
	 */
	public static final String IS_UPLOAD_WEIGHT = "isUploadWeight";
	public static final String IS_BIND_WEIGHT_SCALE= "IsBindWeightScale";
	public static final String ACCOUNT_ID = "accountId";
	/**
	 * This holds the same value as FEEDBACK, so the two constants are interchangeable wherever the
	 * string is compared or used as a key.
	 */
	public static final String FEEDBACK_PAGE = "feedback";
	public static final String SPINNING_COMPLETE_TYPE = "spinning_complete_type";
	/**
	 * ServerConfig.host is evaluated once, when AppConstants is first loaded, so this URL stays
	 * fixed for the life of the process.
	 */
	public static final String BIKE_RECORD_URL = ServerConfig.host("http://rest.fitness-app.example/bike_record");
	public static final String BIND_TREADMILL = "BINDTREADMILL";
	/**
	 * These are the text forms of 0 and 1, for places where flags are stored or compared as
	 * strings.
	 */
	public static final String ZERO_STRING = "0";
	public static final String ONE_STRING = "1";
	
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	
	/** 体脂称数据记录的标示符后缀 */
	public static final String HEALTH_CHEST_SUFFIX = "_healthChest";
	// 体重称
	public static final String BIND_WEIGHT_SCALE = "BINDWEIGHTSCALE";
	// 手环
	public static final String BIND_BRACELET = "BINDBRACELET";
	// 动感单车
	public static final String BIND_SPINNING = "BINDSPINNING";
	// 单车
	public static final String BIND_BIKE = "BINDBIKE";
	// 运动鞋
	public static final String BIND_SHOES = "BINDSHOES";
	// 健身车
	public static final String BIND_EXERCISE_BIKE = "BINDEXERCISEBIKE";
	// 登山机
	public static final String BIND_FITNESS_CLIMBER = "BINDFITNESSCLIMBER";
	// 美耀机
	public static final String BIND_MEIYAOJI = "BINDMEIYAOJI";
	// 吸脂机
	public static final String BIND_LIPOSUCTION = "BINDLIPOSUCTION";
	/**
	 * Unlike the other BIND markers this value is lowercase, so it must be matched in lowercase.
	 */
	public static final String BIND_SPINNING_LINE = "bindspinningline";

	// 是否已经上传了体重计的数据
	public static final String IS_UPLOAD_WEIGHT_FLAG = "IsUploadWeight";
	// 设备码
	public static final String DEVICE = "DEVICE";

	/**
	 * These are the string forms of 1 through 12, for example NUMBER_10 is "10" and not an int.
	 */
	public static final String NUMBER_1 = "1";
	public static final String NUMBER_2 = "2";
	public static final String NUMBER_3 = "3";
	public static final String NUMBER_4 = "4";
	public static final String NUMBER_5 = "5";
	public static final String NUMBER_6 = "6";
	public static final String NUMBER_7 = "7";
	public static final String NUMBER_8 = "8";
	public static final String NUMBER_9 = "9";
	public static final String NUMBER_10 = "10";
	public static final String NUMBER_11 = "11";
	public static final String NUMBER_12 = "12";
}
