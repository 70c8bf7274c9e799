/*
 * An Application subclass that starts up the app's shared services when the process starts.
 * onCreate first publishes the instance and its context in static fields. It then sets up
 * preferences, cache, Gson and the sports DAO, and builds the upload configuration. After that it
 * registers share platforms, the X5 web view, crash reporting, AppServices, analytics, push and
 * the map SDK. Other code reaches the context through the static getters, which return null until
 * onCreate has run. The toast helpers rely on applicationContext being set.
 */
package com.android.ks.orange;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.utils.ThridSocialUtil;
import com.android.ks.orange.util.AppServices;
import com.android.ks.orange.net.ServerConfig;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class KSApplication extends Application{



	/**
	 * This is set in onCreate and stays null before then.
	 */
	public static Context applicationContext;
	/** Upload settings built in onCreate; every UploadManager is created with them. */
	public static com.qiniu.android.storage.Configuration uploadConfig;
	/**
	 * It starts false, and this class never updates it.
	 */
	public static boolean isNetworkAvailable = false;
	public Gson gson;
	public SportsDao db;
	private static KSApplication sInstance;
	private static Context sContext;
	/**
	 * Returns the KSApplication instance itself rather than the stored applicationContext.
	 */
	public static Context getAppContext() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This is assigned first, so anything later in onCreate that calls getInstance or
		// getAppContext already sees a non-null value.
		sInstance = this;

		applicationContext = getApplicationContext();
		sContext = this;

		AppPrefs.init();
		CacheManager.init();

		gson = new Gson();
		db = new SportsDao();

		initUploadConfig();

		initSharePlatforms();

		// android 腾讯X5WEBVIEW
		initX5WebView();


		// 崩溃上报-初始化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);


		// A failure in AppServices.init is only printed, and startup goes on to the analytics,
		// push and map setup below.
		try {
			AppServices.getInstance().init(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 友盟统计
		MobclickAgent.setDebugMode(false);
		//  统计SDK是否支持采集更多种页面的时长，您可以在调用统计SDK初始化方法前，进行结果设置：
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
		// 设置session间隔时间(单位：毫秒)
		MobclickAgent.setSessionContinueMillis(30000);
		// 设置场景类型
		MobclickAgent.setScenarioType(applicationContext, MobclickAgent.EScenarioType.E_UM_NORMAL);



		// 极光推送-初始化
		JPushInterface.setDebugMode(false); // 关闭调试日志
		JPushInterface.init(this);
		// Asks the push library to keep at most 10 of its notifications shown at once.
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 10);

		// 百度地图-初始化
		SDKInitializer.initialize(getApplicationContext());

	}

	/**
	 * Returns the raw custom_config resource decoded as UTF-8, or "" if opening or reading it
	 * throws.
	 */
	public String getBaiduMapCustomStyle() {
		InputStream inputStream = null;
		String content = "";
		try{
			inputStream = getApplicationContext().getResources().openRawResource(R.raw.custom_config);
			// The buffer is sized from available() and filled by a single read call.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			content = EncodingUtils.getString(buffer, "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}


	/**
	 * 初始化腾讯X5内核环境（添加X5WebView所必需的）
	 */
	private void initX5WebView() {
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean isX5Core) {
				// x5內核初始化完成的回调
				Log.d("app", " onViewInitFinished is " + isX5Core);
			}

			@Override
			public void onCoreInitFinished() {

			}

		};
		// x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	/**
	 * 文件上传设置
	 */
	private void initUploadConfig() {
		// Files above the 512 KiB put threshold go up in 256 KiB chunks, so a 1 MiB file is sent
		// as 4 chunks. The connect timeout is 10 seconds and the response timeout 60 seconds.
		uploadConfig = new com.qiniu.android.storage.Configuration.Builder()
				.chunkSize(256 * 1024)
				.putThreshhold(512 * 1024)
				.connectTimeout(10)
				.responseTimeout(60)
				.zone(FixedZone.zone0)
				.urlConverter(ServerConfig.uploadUrlConverter())
				.build();
	}

	/**
	 * 初始化平台数据
	 */
	private void initSharePlatforms() {
		PlatformConfig.setWeixin(ThridSocialUtil.WXAPPID, ThridSocialUtil.WXAPPKEY);
		PlatformConfig.setQQZone(ThridSocialUtil.QQAPPID, ThridSocialUtil.QQAPPKEY);
	}

	public static Context getContext() {
		return applicationContext;
	}

	public static KSApplication getInstance() {
		return sInstance;
	}

	/**
	 * Toast.makeText needs a thread with a Looper, so call this from the main thread.
	 */
	public static void ShowToast(String msg) {
		Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToastNotMain(String msg) {
		// Looper.prepare throws if the thread already has a Looper, and Looper.loop then blocks
		// this thread while the toast is shown.
		Looper.prepare();
		Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show();
		Looper.loop();
	}

}
