package com.android.ks.orange.netUtil;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.db.PreferencesUtil;

/**
 * Every field is set once, when the class loads. Values built from PreferencesUtil, such as the
 * user ID or client token, keep whatever was stored at first access, even if the user changes
 * later.
 */
public class NetConstants {
	/** 获取接口http地址 */

	public static final boolean debug = false;

	/**
	 * SERVER includes the "api/" path, while endpoints built on SERVER2 sit at the host root;
	 * moving one to the other changes its path.
	 */
	public final static String SERVER = "https://rest.company.example/api/";
    public final static String SERVER2 = "https://rest.company.example/";
	public static final String grant_type_key = "grant_type";
	/**
	 * Values for grant_type_key: password login, client credentials or token refresh.
	 */
	public static final String grant_type1 = "password";
	public static final String grant_type2 = "client_credentials";
	public static final String grant_type3 = "refresh_token";
	public static final String client_id_key = "client_id";
	public static final String client_secret_key = "client_secret";
	public static final String access_token = "access_token";

	/**
	 * Resolved through KSApplication's context during class initialisation, so that context must
	 * exist before any field of this class is read.
	 */
	public static final String client_id_value = KSApplication.getContext()
			.getString(R.string.code1);
	public static final String client_secret_value = KSApplication.getContext()
			.getString(R.string.code);

	/**
	 * URLs ending in "access_token=" expect the token value appended directly; those ending in "/"
	 * expect an ID appended, for example UPDATE_DEVICE_INFO + id.
	 */
	public static final String CHECK_UPDATE = SERVER
			+ "hotchpotch/upgrade/search/findTop1ByApkNameOrderByCreateAtDesc?access_token=";



	public static final String get_area = SERVER
			+ "hotchpotch/position?access_token=";



	public static final String swapToLogin = SERVER
			+ "datacenter/user_device?access_token=";

	public final static String anasysicHealth = SERVER2
			+ "health_analysis/?access_token=";

	public final static String flat_plate_support = SERVER2
			+ "plank2";

	/**
	 * Resolves to SERVER2 + "plank2/intrduction.html".
	 */
	public final static String flat_plate_support_help = flat_plate_support + "/intrduction.html";

	/** 获取接口http地址 */

	public static final String LOGIN = SERVER + "account/login";

	// 注册
	public static final String REGISTER = SERVER
			+ "account/register/by/phone?access_token=";

	// 校验手机号码
	public static final String CHECK_PHONE = SERVER
			+ "account/register/precheck?access_token=";

	// 第三方注册
	public static final String THIRD_REGISTER = SERVER
			+ "account/register/by/openid?access_token=";

	// 修改密码
	public static final String CHANGE_PASSWORD = SERVER + "account/password/";
	// 获取用户信息
	public static final String GET_USER_INFO = SERVER + "account/information";

	public static final String GET_USER_INFO_BYID = SERVER
			+ "account/account_user/";

	/**
	 * Ends with a query parameter name; the caller appends the value.
	 */
	public static final String GET_USER_INFO_BYSIGN = SERVER
			+ "account/account_user/search/findOneByNumeroSign?numeroSign=";

	public static final String GET_USER_INFO_BYSIPHONE = SERVER
			+ "account/account_user/search/findOneByPhone?phone=";

	public static final String CHANGE_USER_INFO = SERVER
			+ "account/account_openid/search/findByAccountId?access_token=";
	public static final String CHANGE_USER_OPENID = SERVER
			+ "account/account_openid";

	public final static String getHonnor = SERVER
			+ "service/user_honor/me?access_token=";

	// 获取七牛的上传权限
	public static final String GET_QINIU_UPLOAD = SERVER
			+ "hotchpotch/qiniu/credentials_upload?access_token=";

	// 注册设备
	public static final String REGISTER_DEVICE = SERVER
			+ "datacenter/device?access_token=";

	// 更新设备信息
	public static final String UPDATE_DEVICE_INFO = SERVER
			+ "datacenter/device/";

	// 根据uuid 获取设备
	public static final String GET_DEVICE_BY_UUID = SERVER
			+ "datacenter/device/search/findOneByUuid?access_token=";

	public static final String GET_DEVICE_BY_MAC = SERVER
			+ "datacenter/device/search/findOneByMac?access_token=";

	public static final String GET_ALL_DEVICE = SERVER
			+ "datacenter/user_device/search/findByAccountId?access_token=";

	public static final String GET_DEVICE_ALLUSER = SERVER
			+ "datacenter/user_device/search/findByDeviceId?access_token=";

	public static final String ADD_DEVICE = SERVER
			+ "datacenter/user_device?access_token=";

	public static final String DELETE_DEVICE = SERVER
			+ "datacenter/user_device/";

	public static final String BIND_DEVICE = SERVER
			+ "service/user_device/register?access_token=";

    //保存体重数据
    public static final String SAVE_WEIGHTDATA = SERVER
            + "datacenter/weight?access_token=";


	// 获取运动 token
	public static final String get_Motion_Token = SERVER
			+ "datacenter/motion_token?access_token=";

	/* 跑步机运动数据 */
	// 发送给服务器的数据
	public static final String send_list_data = SERVER + "datacenter/sensor/";

	// 全部发送完成
	public static final String send_end_data = SERVER + "datacenter/collect/";

	// 获取跑步机数据
	public final static String getTreadmillData = SERVER
			+ "service/treadmill/lastonce?access_token=";

	// 获取跑步机周数据
	public final static String getTreadmillWeek = SERVER
			+ "service/treadmill/week?access_token=";

	public final static String getTreadmillHistory = SERVER
			+ "datacenter/collect_once/search/findByUserIdAndTypeAndTimeBetweenOrderByTimeDesc?access_token=";

	// 获取绑定记录
	public final static String getBindDeviceInfo = SERVER
			+ "service/magnet_detail/me";

	// 发送反馈意见
	public final static String sendFeedBack = SERVER+"hotchpotch/feedback?access_token=";

	// 更改电话号码
	public final static String CHANGE_MOBILE_INFO = SERVER
			+ "account/account_user/"
			+ PreferencesUtil.getInstance().getUserID() + "/phone/";

	// 上传分享内容到服务器
	public final static String UPLOAD_SHARE_CONTENT = SERVER
			+ "store?access_token="
			+ PreferencesUtil.getInstance().getAccessClient();

	/**
	 * Ends with "?", so the caller appends the query string without another "?".
	 */
	public final static String SHARE_URL = SERVER2
			+ "share2?";

	public final static String CODE_DOANLOAD = "http://www.company.example?";

	// 七牛图片基础地址
	public static final String qiniu_url = "http://resource.company.example/";

	// 账户存储空间名
	public static final String account_bucket = "kitsmart-account";

	// 更新文件保存名
	public static final String UPDATE_SAVENAME = "orange.apk";

	// 文件夹名字
	public static final String TEMP_Folder = "/ks/";
	/**
	 * Subfolders of TEMP_Folder. Each path starts and ends with "/", so it fits between a base
	 * directory and a file name.
	 */
	public static final String CACHE_Folder = "/ks/cache/";
	public static final String SHOW_Folder = "/ks/show/";
}
