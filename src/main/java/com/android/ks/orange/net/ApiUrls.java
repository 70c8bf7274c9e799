package com.android.ks.orange.net;

import android.content.Context;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;

/**
 * Addresses of the app's backend. Everything is built on BASE_URL (the web root) and API_URL (the
 * REST root), which go through {@link ServerConfig#host(String)}, so the one server setting moves
 * them all. netUtil.NetConstants takes its shared addresses from here.
 * <p>
 * Shapes, as the callers use them: a constant ending in "?access_token=" gets a token appended
 * (and then "&amp;..." parameters); a constant ending in '/' gets an id appended, then
 * "?access_token=..."; any other constant gets "?..." appended.
 */
public class ApiUrls {

	/** Web root: pages shown in web views. */
	public static final String BASE_URL = ServerConfig.host("https://rest.company.example/");
	/** REST root. */
	public static final String API_URL = BASE_URL + "api/";

	/** OAuth client credentials, from the same string resources NetConstants used. */
	public static final String CLIENT_ID = appString(R.string.code1);
	public static final String CLIENT_SECRET = appString(R.string.code);

	// ---- account ----
	/** POST form: grant_type client_credentials | password | refresh_token. */
	public static final String TOKEN_URL = API_URL + "account/login";
	/** + client token, GET &amp;phone= or &amp;openid= → registrable. */
	public static final String CHECK_REGISTRABLE_URL = API_URL + "account/register/precheck?access_token=";
	/** + client token, POST JSON {username, password}. */
	public static final String REGISTER_URL = API_URL + "account/register/by/phone?access_token=";
	/** + "?access_token=" + user token, GET → the user's profile. */
	public static final String USER_INFO_URL = API_URL + "account/information";
	/** + "?access_token=" + user token, PATCH JSON {phone}: the phone of the token's user. */
	public static final String BIND_PHONE_URL = USER_INFO_URL + "/phone";
	/** + accountId + "?access_token=", PATCH JSON with the profile fields to change. */
	public static final String UPDATE_USER_URL = API_URL + "account/account_user/";
	/** + accountId + "?access_token=", PATCH JSON {oldPassword, newPassword}. */
	public static final String UPDATE_PASSWORD = API_URL + "account/password/";
	/** + mobile + "?access_token=" + client token, PUT JSON {newPassword}: same resource, by phone. */
	public static final String RESET_PASSWORD_URL = UPDATE_PASSWORD;
	/** "?access_token=": POST JSON {openid, accountId}; "/" + openid + "?access_token=": HEAD. */
	public static final String OPENID_URL = API_URL + "account/account_openid";

	// ---- hotchpotch ----
	/** + token, GET &amp;apkName= → verName, verCode, instruction, url. */
	public static final String CHECK_VERSION_URL = API_URL + "hotchpotch/upgrade/search/findTop1ByApkNameOrderByCreateAtDesc?access_token=";
	/** + client token + "&amp;bucket=...", GET → uploadCertificate. */
	public static final String UPLOAD_CERTIFICATE_URL = API_URL + "hotchpotch/qiniu/credentials_upload?access_token=";
	/** + client token, GET → region, city. */
	public static final String REGION_URL = API_URL + "hotchpotch/position?access_token=";
	/** + token, POST JSON {accountId, contactInfo, content, type}. */
	public static final String FEEDBACK_URL = API_URL + "hotchpotch/feedback?access_token=";
	/** + token + "&amp;appType=..&amp;appVersion=..&amp;parentModule=..&amp;subModule=..", GET. */
	public static final String OBTAIN_MSG_CONFIG_URL = API_URL + "hotchpotch/msg_config?access_token=";
	/** + "?page=&amp;pageSize=&amp;access_token=", GET → last, curData[]. */
	public static final String COACH_VIDEO_URL = API_URL + "hotchpotch/coach_video";
	/** + "?access_token=&amp;page=&amp;pageSize=", GET → last, curData[]. */
	public static final String COACH_DIRECT_URL = API_URL + "hotchpotch/coach_direct";

	// ---- service ----
	/** + token, GET → userDeviceList, magnetDetailInsight, userHonorInsight. */
	public static final String OBTAIN_INFOS_URL = API_URL + "service/obtain_infos?access_token=";
	/** + "?access_token=", GET → magnetList[]. */
	public static final String SPORT_MAGNET_LIST = API_URL + "service/magnet_detail/me";
	/** + token, GET → the user's honour (grade, medals, ...). */
	public static final String USER_HONOR_URL = API_URL + "service/user_honor/me?access_token=";
	/** + token, POST JSON {uuid, type, name, mac} → userDevice{transient_id, deviceId}. */
	public static final String BIND_DEVICE_URL = API_URL + "service/user_device/register?access_token=";
	/** PATCH JSON {accountId, deviceId, deviceAlias}, no token. */
	public static final String DEVICE_ALIAS = API_URL + "service/user_device/alias";
	/** + token, GET → the last treadmill run. */
	public static final String TREADMILL_ONCE_URL = API_URL + "service/treadmill/lastonce?access_token=";
	/** + token, GET → the treadmill week. */
	public static final String TREADMILL_WEEK_URL = API_URL + "service/treadmill/week?access_token=";
	/** + accountId + "?access_token=..&amp;type=", GET → sumCalorie, sumTimes, sumMileage, sumDuration. */
	public static final String SPORT_SUMMARY_URL = API_URL + "service/collect_summary/";
	/** + accountId + "/" + deviceId + "?access_token=", GET → tracesList[]. */
	public static final String BICYCLE_TRACES_URL = API_URL + "service/bicycle_traces/";
	/** + "?page=&amp;pageSize=&amp;access_token=", GET → totalPages, curData[]. */
	public static final String BICYCLE_RANK_LIST = API_URL + "service/bicycle_ranking";
	/** + "?access_token=", GET → username, sumMileage, ranking, imgUrl. */
	public static final String BICYCLE_SELF_RANK = BICYCLE_RANK_LIST + "/me";
	/** + token, GET → url of the lottery page. */
	public static final String DRAW_LOTTERY_URL = API_URL + "service/lottery?access_token=";

	// ---- datacenter ----
	/** + token, GET → data (the latest weight). */
	public static final String USER_WEIGHT_URL = API_URL + "datacenter/weight?access_token=";
	/** + transientId + "?access_token=", HEAD: unbinds the device. */
	public static final String DELETE_DEVICE_URL = API_URL + "datacenter/user_device/";
	/** + token, POST JSON {deviceId, type, userId, time} → id of the new sport record. */
	public static final String RECORD_CREATE_URL = API_URL + "datacenter/motion_token?access_token=";
	/** + sensorType + "/" + recordId + "?access_token=", POST JSON array [{time, data}]. */
	public static final String RECORD_DATA_URL = API_URL + "datacenter/sensor/";
	/** + recordId + "?access_token=", POST JSON {modelId, sumMileage, sumCalorie, sumDuration, startTime, endTime, detailUrl}. */
	public static final String RECORD_COMPLETE_URL = API_URL + "datacenter/collect/";
	/** + token + "&amp;userId=&amp;type=&amp;startTime=&amp;endTime=&amp;size=", GET → [{day, collects}]. */
	public static final String SPORT_HISTORY_URL = API_URL + "datacenter/collect_once/search/findByUserIdAndTypeAndTimeBetweenOrderByTimeDesc?access_token=";

	// ---- web pages (GET in a web view) ----
	/** + user token + "&amp;accountid=". */
	public static final String ANALYSIS_URL = BASE_URL + "health_analysis/?access_token=";
	public static final String HEALTH_HELP_URL = BASE_URL + "health_analysis/intrduction.html";
	/** + "?userId=&amp;access_token=&amp;best=". */
	public static final String FLAT_PLATE_URL = BASE_URL + "plank2";
	public static final String FLAT_HELP_URL = FLAT_PLATE_URL + "/intrduction.html";
	/** + accountId. */
	public static final String SEESAW_GAME_URL = BASE_URL + "seesaw_game/?accountId=";
	/** + "?access_token=&amp;accountId=". */
	public static final String diamondDetailUrl = BASE_URL + "diamond_description/";

	/**
	 * A string resource through the application context, or "" while there is no context (before
	 * KSApplication.onCreate, e.g. in a plain JVM test).
	 */
	private static String appString(int resId) {
		Context context = KSApplication.getContext();
		return context == null ? "" : context.getString(resId);
	}
}
