/*
 * Holds the endpoint addresses, OAuth parameter names and values, storage bucket and file names,
 * and folder paths that the networking code reads. Most endpoints are taken from ApiUrls. The
 * others are SERVER or SERVER2 joined to a path literal. Many literals end in "access_token=", '?'
 * or '/', so a caller must append a token, query parameters or a path segment before using them.
 */
package com.android.ks.orange.netUtil;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ServerConfig;

/**
 * Every field is set once, when the class loads, so none holds a user ID or token; callers append
 * those.
 */
public class NetConstants {
	/** 获取接口http地址 */

	public static final boolean debug = false;

	/**
	 * Path literals below are concatenated onto this with no separator, so those URLs are only
	 * well-formed when this value ends with '/'.
	 */
	public final static String SERVER = ApiUrls.API_URL;
    public final static String SERVER2 = ApiUrls.BASE_URL;
	/**
	 * This is the form-field name for the OAuth 2.0 grant type. grant_type1 to grant_type3 are the
	 * standard password, client-credentials and refresh-token grant values.
	 */
	public static final String grant_type_key = "grant_type";
	public static final String grant_type1 = "password";
	public static final String grant_type2 = "client_credentials";
	public static final String grant_type3 = "refresh_token";
	/**
	 * These are the request parameter names; client_id_value and client_secret_value supply their
	 * values.
	 */
	public static final String client_id_key = "client_id";
	public static final String client_secret_key = "client_secret";
	/**
	 * This is the query parameter name for the bearer token.
	 */
	public static final String access_token = "access_token";

	public static final String client_id_value = ApiUrls.CLIENT_ID;
	public static final String client_secret_value = ApiUrls.CLIENT_SECRET;

	public static final String CHECK_UPDATE = ApiUrls.CHECK_VERSION_URL;



	public static final String get_area = ApiUrls.REGION_URL;



	/**
	 * This resolves to the same address as ADD_DEVICE.
	 */
	public static final String swapToLogin = SERVER
			+ "datacenter/user_device?access_token=";

	public final static String anasysicHealth = ApiUrls.ANALYSIS_URL;

	public final static String flat_plate_support = ApiUrls.FLAT_PLATE_URL;

	public final static String flat_plate_support_help = ApiUrls.FLAT_HELP_URL;

	/** 获取接口http地址 */

	public static final String LOGIN = ApiUrls.TOKEN_URL;

	// 注册
	public static final String REGISTER = ApiUrls.REGISTER_URL;

	// 校验手机号码
	public static final String CHECK_PHONE = ApiUrls.CHECK_REGISTRABLE_URL;

	// 第三方注册
	public static final String THIRD_REGISTER = SERVER
			+ "account/register/by/openid?access_token=";

	// 修改密码
	public static final String CHANGE_PASSWORD = ApiUrls.UPDATE_PASSWORD;
	// 获取用户信息
	public static final String GET_USER_INFO = ApiUrls.USER_INFO_URL;

	public static final String GET_USER_INFO_BYID = ApiUrls.UPDATE_USER_URL;

	/**
	 * Unlike the device lookups, this ends with the search value's own parameter, so the caller
	 * appends the sign directly and adds any token after it with '&'.
	 */
	public static final String GET_USER_INFO_BYSIGN = SERVER
			+ "account/account_user/search/findOneByNumeroSign?numeroSign=";

	/**
	 * The caller appends the phone number directly; any token must follow it as a further '&'
	 * parameter.
	 */
	public static final String GET_USER_INFO_BYSIPHONE = SERVER
			+ "account/account_user/search/findOneByPhone?phone=";

	public static final String CHANGE_USER_INFO = SERVER
			+ "account/account_openid/search/findByAccountId?access_token=";
	public static final String CHANGE_USER_OPENID = ApiUrls.OPENID_URL;

	public final static String getHonnor = ApiUrls.USER_HONOR_URL;

	// 获取七牛的上传权限
	public static final String GET_QINIU_UPLOAD = ApiUrls.UPLOAD_CERTIFICATE_URL;

	// 注册设备
	public static final String REGISTER_DEVICE = SERVER
			+ "datacenter/device?access_token=";

	// 更新设备信息
	public static final String UPDATE_DEVICE_INFO = SERVER
			+ "datacenter/device/";

	// 根据uuid 获取设备
	public static final String GET_DEVICE_BY_UUID = SERVER
			+ "datacenter/device/search/findOneByUuid?access_token=";

	/**
	 * The token is the first parameter, so the MAC lookup value has to follow it as a further '&'
	 * parameter.
	 */
	public static final String GET_DEVICE_BY_MAC = SERVER
			+ "datacenter/device/search/findOneByMac?access_token=";

	/**
	 * The account identifier goes after the token as another query parameter.
	 */
	public static final String GET_ALL_DEVICE = SERVER
			+ "datacenter/user_device/search/findByAccountId?access_token=";

	/**
	 * As with the account lookup, the device identifier follows the token with '&'.
	 */
	public static final String GET_DEVICE_ALLUSER = SERVER
			+ "datacenter/user_device/search/findByDeviceId?access_token=";

	public static final String ADD_DEVICE = SERVER
			+ "datacenter/user_device?access_token=";

	public static final String DELETE_DEVICE = ApiUrls.DELETE_DEVICE_URL;

	public static final String BIND_DEVICE = ApiUrls.BIND_DEVICE_URL;

    //保存体重数据
    public static final String SAVE_WEIGHTDATA = ApiUrls.USER_WEIGHT_URL;


	// 获取运动 token
	public static final String get_Motion_Token = ApiUrls.RECORD_CREATE_URL;

	/* 跑步机运动数据 */
	// 发送给服务器的数据
	public static final String send_list_data = ApiUrls.RECORD_DATA_URL;

	// 全部发送完成
	public static final String send_end_data = ApiUrls.RECORD_COMPLETE_URL;

	// 获取跑步机数据
	public final static String getTreadmillData = ApiUrls.TREADMILL_ONCE_URL;

	// 获取跑步机周数据
	public final static String getTreadmillWeek = ApiUrls.TREADMILL_WEEK_URL;

	public final static String getTreadmillHistory = ApiUrls.SPORT_HISTORY_URL;

	// 获取绑定记录
	public final static String getBindDeviceInfo = ApiUrls.SPORT_MAGNET_LIST;

	// 发送反馈意见
	public final static String sendFeedBack = ApiUrls.FEEDBACK_URL;

	// 更改电话号码
	/**
	 * The caller appends the current user ID and "/phone/".
	 */
	public final static String CHANGE_MOBILE_INFO = SERVER
			+ "account/account_user/";

	// 上传分享内容到服务器
	/**
	 * Ends with a query parameter name; the caller appends the current client token.
	 */
	public final static String UPLOAD_SHARE_CONTENT = SERVER
			+ "store?access_token=";

	/**
	 * This ends in '?', so share parameters are appended directly.
	 */
	public final static String SHARE_URL = SERVER2
			+ "share2?";

	/**
	 * The address is resolved through ServerConfig.host and ends in '?', ready for query
	 * parameters.
	 */
	public final static String CODE_DOANLOAD = ServerConfig.host("http://www.company.example?");

	// 七牛图片基础地址
	public static final String qiniu_url = ServerConfig.host("http://resource.company.example/");

	// 账户存储空间名
	public static final String account_bucket = "kitsmart-account";

	// 更新文件保存名
	public static final String UPDATE_SAVENAME = "orange.apk";

	// 文件夹名字
	public static final String TEMP_Folder = "/ks/";
	/**
	 * Each folder begins and ends with '/', so a root directory can be prefixed and a file name
	 * appended without adding separators; both sit under TEMP_Folder.
	 */
	public static final String CACHE_Folder = "/ks/cache/";
	public static final String SHOW_Folder = "/ks/show/";
}
