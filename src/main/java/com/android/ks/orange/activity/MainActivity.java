/*
 * Runs the app's main tab screen: it builds three fragment tabs, then starts background requests
 * whose results come back to the main thread through the handler, where they are parsed with Gson
 * and cached per account in CacheManager or written through SportsDao. Locally cached sport
 * sessions are uploaded in stages: create a record, post the speed and heart-rate arrays, then
 * post the completion object and delete the cached rows. A cached upgrade descriptor drives an
 * upgrade dialog and an install receiver, and push-notification extras and a time-windowed popup
 * both route through jumpToPage. A static instance exposes the live activity; onDestroy clears it
 * and ends the process.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.ks.orange.BaseAppcompatActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.AdvertiseBean;
import com.android.ks.orange.bean.AppVersionJpushBean;
import com.android.ks.orange.bean.ObtainInfosBean;
import com.android.ks.orange.bean.ObtainMsgConfifBean;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.bean.PopMsgBean;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.bean.VersionBean;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.fragment.FoundFragment;
import com.android.ks.orange.fragment.HonorFragment;
import com.android.ks.orange.fragment.SportFragment;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.SoundPlayer;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.update.AppUpgradeService;
import com.android.ks.orange.views.BorderImageView;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description:主页面
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseAppcompatActivity {
	/**
	 * Taken from a push payload when it has both "jumpPage" and "detailUrl"; jumpToPage code "6"
	 * opens it, falling back to the coachurl string resource when it is null or empty.
	 */
	private String detailUrl;

	/**
	 * Built in showPopMsgDialog and dismissed in onStop, so no popup window outlives the visible
	 * screen.
	 */
	private Dialog popMsgDialog;

	/**
	 * Holds cached sport rows that are waiting for upload; it must be created before
	 * getSportDataAndUpload, whose background thread reads it.
	 */
	private com.android.ks.orange.storage.UploadCacheDao sportCache;

	private FragmentTabHost tabHost;
	private View tabView;
	/**
	 * Set only when the tab at index 2 is built, so it stays null until setupTabs runs;
	 * checkPomeloMessgeIsVisible returns early while it is null.
	 */
	private View messageDot;
	// 用于切换tab
	/** 代表三个选项卡 */
	private int[] tabIcons = { R.drawable.selector_tab2,
			R.drawable.selector_tab3, R.drawable.selector_tab4 };
	/**
	 * Must keep the same length and order as tabIcons, because setupTabs loops over
	 * tabIcons.length, indexes both arrays and tags tab i as "i"; the tags "1" and "2" looked up
	 * later therefore refer to FoundFragment and HonorFragment.
	 */
	private Class[] tabFragments = { SportFragment.class, FoundFragment.class,
			HonorFragment.class };

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before the screen
	 * exists and after it is destroyed.
	 */
	private static com.android.ks.orange.activity.MainActivity instance;
	/**
	 * Read in readPackageInfo; compared with remoteVersionCode and sent as appVersion in the
	 * live-video config query.
	 */
	private int localVersionCode;
	/**
	 * Formatted once in readPackageInfo; its first ten characters are compared with, and stored
	 * as, the "appupdate_time" cache entry that suppresses the optional upgrade dialog.
	 */
	private String currentDate;
	private int currentTab = 0;
	private AlertDialog upgradeDialog;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; a second press
	 * within 3000 ms closes every activity.
	 */
	private long lastBackPressTime = 0;

	private String versionName;
	/**
	 * Appended to in isFillUserInfo and sent as a push tag by setPushTagsAndAtlias, so that method
	 * must run after it.
	 */
	private String userTags = "";
	private boolean popMsgPending = false;
	private PackageInfo packageInfo;
	private String gender;
	private String updateInstruction;
	private String updateUrl;
	/**
	 * Sport types scanned, in this order, for cached sessions in getSportDataAndUpload.
	 */
	private String[] sportTypes = { "4", "11", "12" };
	private static final int MSG_UPGRADE_CHECK = 0x11;
	/**
	 * Created with the activity on the main thread, so background threads post work here to parse
	 * results and touch views; MSG_OBTAIN_CONFIG and MSG_LIVE_VIDEO_CONFIG carry the raw response
	 * body in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPGRADE_CHECK:
				// Example: local code 20 and remote code 21 show the dialog unless it was
				// dismissed with the same date prefix; otherwise the stored upgrade info is
				// cleared so checkCachedVersion finds nothing on the next launch.
				if (localVersionCode < remoteVersionCode) {
					if (!currentDate.substring(0, 10).equals(
							CacheManager.getInstance().getCached(
									"appupdate_time"))) {
						showUpgradeDialog();
					}
				} else {
					AppPrefs.getInstance().setUpgradeInfo("");
				}
				break;
			case MSG_OBTAIN_CONFIG:
				String configStr = msg.obj.toString();
				handleObtainInfos(configStr);
				break;
			case MSG_LIVE_VIDEO_CONFIG:
				String configFlashStr = msg.obj.toString();
				saveObtainMsgConfig(configFlashStr);
				break;
			}
		}
	};
	private boolean fromUpgradeNotification = false;
	/**
	 * 0 when the grade rose, 1 when only experience rose, 2 when neither; the delayed runnable in
	 * handleHonorInsight reads it to decide whether to open the honor dialog.
	 */
	private int honorDialogType;
	/**
	 * Last dot-separated segment of versionName, e.g. "2.3.15" gives 15; 0 when that segment is
	 * not a number.
	 */
	private int localBuildNumber;
	/**
	 * Stays -1 until getLastestVersion parses a descriptor.
	 */
	private int remoteVersionCode = -1;
	/**
	 * When it exceeds localBuildNumber the upgrade dialog becomes forced and has no "later"
	 * button; set to 0 when parsing fails.
	 */
	private int remoteBuildNumber;
	/**
	 * Set by the download receiver; the dialog's positive button then installs the file again
	 * instead of starting another download.
	 */
	private boolean apkDownloaded = false;
	/**
	 * Fixed APK location; both the receiver and the dialog check the file's signer before handing
	 * it to the installer.
	 */
	private String apkPath = Environment.getExternalStorageDirectory()
			.getPath() + "/download/orange.apk";
	/**
	 * Loaded from the per-account cache; the popup is shown only while this is below 2, and each
	 * time the popup image loads the value plus one is stored back.
	 */
	private int popMsgClickCount = 0;
	private String popMsgData;
	private String popMsgClickCountCache;
	/**
	 * Computed in onCreate before loadStartupData, which reads it, and used to gate the popup and
	 * the honor handling.
	 */
	private boolean isFillUserInfo;
	private static final int MSG_OBTAIN_CONFIG = 0x13;
	private static final int MSG_LIVE_VIDEO_CONFIG = 0x14;
	/**
	 * True only between onCreate and onDestroy; the two check methods return early when it is
	 * false.
	 */
	public static boolean isEnterApp;
	private String remoteVersionName;

	/**
	 * Registered by jPushCheckUpgrade for the "com.android.ks.orange.upgrade" action; when
	 * progress reaches 100 and the APK comes from the same signer, it unregisters itself and opens
	 * the package installer.
	 */
	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int downloadProgress = intent.getIntExtra(
					"progress", 0);
			// The extra defaults to 0, so a broadcast without "progress" does nothing.
			if (downloadProgress == 100 && isApkFromSameSigner(apkPath)) {
				unregisterReceiver(downloadCompleteReceiver);
				apkDownloaded = true;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(new File(apkPath)),
						"application/vnd.android.package-archive");
				startActivity(install);
			}
		}
	};

	public static com.android.ks.orange.activity.MainActivity getInstance() {
		return instance;
	}

	/**
	 * Returns true only when the archive parses, carries signatures, has this app's package name,
	 * and its signature array equals the installed one element by element, in the same order; a
	 * failed lookup of the installed package also returns false.
	 */
	private boolean isApkFromSameSigner(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The order matters here: instance is set first, package info is read before anything uses
	 * version data, the tabs exist before the unread-dot check, isFillUserInfo fills gender and
	 * userTags before the push tags are set, and sportCache exists before the upload thread
	 * starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		isEnterApp = true;
		// A window feature has to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStack.getInstance().clearStack();
		fromUpgradeNotification = getIntent().getBooleanExtra(
				"notificationUpgrade", false);
		super.onCreate(savedInstanceState);
		readPackageInfo();
		setContentView(R.layout.act_main);
		super.setTitle(AppUtils.getStringById(R.string.main_activity));

		setupTabs();
		isFillUserInfo = isFillUserInfo();
		// An incomplete profile opens the profile screen on top of this one, while the rest of
		// startup still runs.
		if (!isFillUserInfo) {
			Intent profileIntent = new Intent(MainActivity.this,
					UpdateUserInfoActivity.class);
			startActivity(profileIntent);
		}
		loadStartupData();
		fetchWeightRecord();
		sportCache = new UploadCacheDao(this);
		getSportDataAndUpload();
		checkUserFeedBackState();

		setPushTagsAndAtlias();
		CrashReport.setUserId(AppPrefs.getInstance().getAccountId());
		initSdkInBackground();

		checkCachedVersion();

		checkPomeloMessgeIsVisible();

		// Passing the launching intent's extras routes a push notification that opened the app.
		checkNotificationJumpActivity(getIntent().getExtras());

		checkLiveVideoShowIsVisible();
		runStartupTasks();
	}

	private void runStartupTasks() {
		if (HttpClientManager.getInstance() != null)
			HttpClientManager.getInstance().reset();
	}

	/**
	 * The info request is always sent; the live-video config is fetched only when no cached result
	 * exists, and when one does exist needsMsgConfigFetch loads the popup state and may show the
	 * popup at once.
	 */
	private void loadStartupData() {
		fetchObtainMsgConfig();
		if (needsMsgConfigFetch())
			fetchLiveVideoConfig();
	}

	/**
	 * Background GET; a non-empty body goes to the main thread as MSG_OBTAIN_CONFIG for
	 * handleObtainInfos, and IO errors are only printed.
	 */
	private void fetchObtainMsgConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiUrls.OBTAIN_INFOS_URL + AppPrefs.getInstance().getAccessTokenPwd();
				try {
					String result = HttpClientManager.getBodyStatic(url);
					if (result != null && result.length() > 0) {
						handler.obtainMessage(MSG_OBTAIN_CONFIG, result).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Besides answering whether a fetch is needed, this loads popMsgData and popMsgClickCount from
	 * the per-account cache; a null, "null" or empty cached result counts as missing.
	 */
	private boolean needsMsgConfigFetch() {
		boolean requestConfig = false;
		String resultConfigCache = CacheManager.getInstance().getCached(
				AppPrefs.getInstance().getAccountId() + "_obtainMsgConfigResult");
		if (resultConfigCache == null || "null".equals(resultConfigCache)
				|| resultConfigCache.length() == 0) {
			requestConfig = true;
		} else {
			popMsgData = CacheManager.getInstance().getCached(
					AppPrefs.getInstance().getAccountId() + "_" + "PopMsgData");
			popMsgClickCountCache = CacheManager.getInstance().getCached(
					AppPrefs.getInstance().getAccountId() + "_" + "popMsgClickCount");
			// A missing or "null" count starts at 0.
			if (popMsgClickCountCache != null
					&& !"null".equals(popMsgClickCountCache)) {
				popMsgClickCount = Integer.parseInt(popMsgClickCountCache);
			} else {
				popMsgClickCount = 0;
			}
			// The popup is offered only to users whose profile is complete.
			if (popMsgData != null && !"null".equals(popMsgData) && isFillUserInfo)
				showPopMsgIfDue();
		}
		return requestConfig;
	}

	/**
	 * Background GET whose query carries the local version code; a non-empty body is posted as
	 * MSG_LIVE_VIDEO_CONFIG and stored by saveObtainMsgConfig.
	 */
	private void fetchLiveVideoConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String condition = "&appType=android&appVersion="
						+ localVersionCode + "&parentModule=explore&subModule=liveVideo";
				String url = ApiUrls.OBTAIN_MSG_CONFIG_URL + AppPrefs.getInstance().getAccessTokenPwd()
						+ condition;
				try {
					String result = HttpClientManager.getBodyStatic(url);
					if (result != null && result.length() > 0) {
						handler.obtainMessage(MSG_LIVE_VIDEO_CONFIG, result).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Falls back to this activity's own extras when bundle is null; any exception, such as missing
	 * extras or a payload that is not JSON, is swallowed, so a launch without a push payload does
	 * nothing.
	 */
	public void checkNotificationJumpActivity(Bundle bundle) {
		Bundle extras;
		if (null == bundle) {
			extras = getIntent().getExtras();
		} else {
			extras = bundle;
		}
		try {
			JSONObject data = new JSONObject(
					extras.getString(JPushInterface.EXTRA_EXTRA));
			String payloadText = data.toString();
			// This is a substring test on the whole JSON text, so the words may match in values as
			// well as keys.
			if (payloadText.contains("jumpPage") && payloadText.contains("detailUrl")) {
				detailUrl = data.getString("detailUrl");
			}
			// Only the first "jumpPage" key is acted on; the loop stops after routing it.
			Iterator<String> it = data.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals("jumpPage")) {
					jumpToPage(data.getString(key));
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (popMsgDialog != null && popMsgDialog.isShowing()) {
			popMsgDialog.dismiss();
		}
	}

	/**
	 * Maps codes "1" to "6" to screens; codes 1, 4 and 5 open the web view with type "2", "3" and
	 * "4". Any other code leaves intent null and nothing starts.
	 */
	private void jumpToPage(String jumpPage) {
		Intent intent = null;
		if (jumpPage.equals("1")) {
			intent = new Intent(MainActivity.this, LoadWebViewActivity.class);
			intent.putExtra("type", "2");
		} else if (jumpPage.equals("2")) {
			intent = new Intent(MainActivity.this,
					HealthyAnasysisActivity.class);
		} else if (jumpPage.equals("3")) {// 游戏抽大奖
			intent = new Intent(MainActivity.this,
					DrawAlotteryActivity.class);
		} else if (jumpPage.equals("4")) {
			intent = new Intent(MainActivity.this, LoadWebViewActivity.class);
			intent.putExtra("type", "3");
		} else if (jumpPage.equals("5")) {

			intent = new Intent(MainActivity.this, LoadWebViewActivity.class);
			intent.putExtra("type", "4");
		} else if (jumpPage.equals("6")) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (detailUrl == null || "".equals(detailUrl)) {
				detailUrl = getResources().getString(R.string.coachurl);
			}
			Uri content_url = Uri.parse(detailUrl);
			intent.setData(content_url);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Reads the popup JSON back from the cache rather than from the field. A text holding "[{" is
	 * parsed as a list and its last element is used, and a single object is accepted only when
	 * longer than two characters. The popup shows only when the count is below 2, status is true
	 * and the time is in the window.
	 */
	private void showPopMsgIfDue() {
		String strPopMsgDataCache = CacheManager.getInstance().getCached(
				AppPrefs.getInstance().getAccountId() + "_" + "PopMsgData");
		DebugLog.logError("strPopMsgDataCache"
				+ popMsgClickCount + "    " + strPopMsgDataCache);
		if (strPopMsgDataCache != null && strPopMsgDataCache.length() > 0) {
			PopMsgBean popMsg = null;
			try {
				if (strPopMsgDataCache.contains("[{") == false && strPopMsgDataCache.length() > 2) {
					popMsg = new Gson().fromJson(strPopMsgDataCache, PopMsgBean.class);
				} else {
					Type type = new TypeToken<List<PopMsgBean>>() {
					}.getType();
					List<PopMsgBean> popMsgList = new Gson().fromJson(strPopMsgDataCache, type);
					if (popMsgList != null && popMsgList.size() > 0) {
						popMsg = popMsgList.get(popMsgList.size() - 1);
					}
				}
				if (popMsg == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			boolean status = popMsg.isStatus();
			int displayDayTimes = popMsg.getDisplayDayTimes();
			if (popMsgClickCount < 2) {
				long endTime = popMsg.getEndTime();
				long startTime = popMsg.getStartTime();
				long currentTime = System.currentTimeMillis();
				boolean inTimeWindow = false;
				// Equal start and end times mean no window; otherwise the bounds are exclusive,
				// e.g. start 1000 and end 2000 accept 1500 but not 2000.
				if (startTime == endTime) {
					inTimeWindow = true;
				} else if (currentTime < endTime && currentTime > startTime) {
					inTimeWindow = true;
				}
				if (status && inTimeWindow) {
					showPopMsgDialog(popMsg);
				}
			} else {
				DebugLog.logInfo("popMsgClickCount"
						+ popMsgClickCount + "==displayDayTimes"
						+ displayDayTimes);
			}
		} else {
			// An empty cache only raises popMsgPending.
			popMsgPending = true;
		}
	}

	/**
	 * The dialog is shown only from onResourceReady, so it never appears when the image fails to
	 * load; the count is stored before show().
	 */
	private void showPopMsgDialog(PopMsgBean popMsg) {
		popMsgDialog = new Dialog(this, R.style.customWidthDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_pop_msg,
				null);
		popMsgDialog.setContentView(contentView);
		popMsgDialog.setCancelable(true);
		popMsgDialog.setCanceledOnTouchOutside(false);
		Window dlgWindow = popMsgDialog.getWindow();// 得到window
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
		ImageView iv_close = contentView.findViewById(R.id.iv_close);
		TextView tv_know_detail = (TextView) contentView
				.findViewById(R.id.tv_know_detail);
		BorderImageView iv_pop = (BorderImageView) contentView
				.findViewById(R.id.iv_popmsg);

		String imgUrl = popMsg.getImgUrl();
		boolean showDetail = popMsg.isShowDetail();

		// Without detail, the image stops taking clicks and the link text is made INVISIBLE, which
		// keeps its space in the layout.
		if (showDetail) {
			tv_know_detail.setVisibility(View.VISIBLE);
		} else {
			iv_pop.setEnabled(false);
			tv_know_detail.setVisibility(View.INVISIBLE);
		}
		final int jumpPage = popMsg.getJumpPage();
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMsgDialog.dismiss();
			}

		});
		// The image and the detail text both dismiss the dialog and route the same jumpPage code.
		iv_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMsgDialog.dismiss();
				jumpToPage(String.valueOf(jumpPage));
			}
		});
		tv_know_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMsgDialog.dismiss();
				jumpToPage(String.valueOf(jumpPage));
			}
		});
		popMsgPending = true;
		ImageLoader2.loadAvatarWithListener(this, imgUrl, iv_pop,
				new RequestListener() {
					@Override
					public boolean onException(Exception e, Object model,
							Target target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Object resource,
							Object model, Target target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						CacheManager.getInstance().storeQuietly(
								AppPrefs.getInstance().getAccountId() + "_"
										+ "popMsgClickCount",
								MainActivity.this.popMsgClickCount
										+ 1 + "",
								DateUtils.getCurrentTimeMillis());
						popMsgDialog.show();
						return false;
					}
				});
	}

	/**
	 * currentDate is set even when the package lookup fails, because it is computed outside the
	 * try.
	 */
	private void readPackageInfo() {
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			versionName = packageInfo.versionName;
			localVersionCode = packageInfo.versionCode;
			try {
				localBuildNumber = Integer.parseInt(versionName.substring(
						versionName.lastIndexOf(".") + 1, versionName.length()));
			} catch (Exception e1) {
				localBuildNumber = 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Date now = new Date(System.currentTimeMillis());
		currentDate = DateUtils.dateFormat.format(now);
	}

	/**
	 * The stored upgrade descriptor is JSON parsed with the application's shared Gson; an empty
	 * value skips the check.
	 */
	private void checkCachedVersion() {
		// 从缓冲中获取的
		String upgradeInfo = AppPrefs.getInstance().getUpgradeInfo();
		if (!TextUtils.isEmpty(upgradeInfo)) {
			VersionBean versionBean = KSApplication.getInstance().gson
					.fromJson(upgradeInfo, VersionBean.class);
			if (versionBean != null) {
				jPushCheckUpgrade(versionBean);
			}
		}
	}

	/**
	 * Parses the version and then registers the download receiver; any exception is printed and
	 * skips the registration.
	 */
	public void jPushCheckUpgrade(VersionBean versionBean) {
		try {
			getLastestVersion(versionBean);
			registerReceiver(downloadCompleteReceiver, new IntentFilter(
					"com.android.ks.orange.upgrade"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The alias is the account id. Tags are a gender label (female for "0", male otherwise),
	 * userTags, and the version name and code; tags are sent only when at least one was collected,
	 * and the callback ignores the result.
	 */
	public void setPushTagsAndAtlias() {
		JPushInterface.setAlias(this, AppPrefs.getInstance().getAccountId(),
				null);
		Set<String> sets = new HashSet();
		if (StringUtils.isNotEmpty(gender)) {
			if (gender.equals("0"))
				sets.add(getResources().getString(R.string.female));
			else
				sets.add(getResources().getString(R.string.male));
		}
		if (StringUtils.isNotEmpty(userTags)) {
			sets.add(userTags);
		}
		if (StringUtils.isNotEmpty(versionName)) {
			sets.add(versionName);
			sets.add(localVersionCode + "");
		}
		if (sets.size() > 0) {
			JPushInterface.setTags(this, sets, new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias,
						Set<String> tags) {
				}
			});
		}
	}

	/**
	 * Example: "2.4.16" gives build 16 and a verCode of 21.0 becomes 21. If any step throws, such
	 * as a non-numeric last segment, the remaining fields are skipped, remoteBuildNumber becomes 0
	 * and no upgrade message is sent.
	 */
	public void getLastestVersion(VersionBean versionBean) {
		try {
			remoteVersionName = versionBean.getContent().getVerName();
			remoteBuildNumber = Integer.parseInt(remoteVersionName.substring(
					remoteVersionName.lastIndexOf(".") + 1,
					remoteVersionName.length()));
			remoteVersionCode = (int) (double) versionBean.getContent().getVerCode();
			updateInstruction = versionBean.getContent().getInstruction();
			updateUrl = versionBean.getContent().getUrl();
			// 比较本地版本与远程版本
			handler.sendEmptyMessage(MSG_UPGRADE_CHECK);
		} catch (Exception e) {
			remoteBuildNumber = 0;
		}
	}

	/**
	 * Built on ActivityStack.top() so it appears over whichever screen is in front, and it cannot
	 * be cancelled. Example: local build 15 against remote build 16 makes it forced, with a single
	 * positive button.
	 */
	private void showUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivityStack.top());
		builder.setTitle(getString(R.string.found_new_ver));
		builder.setMessage(updateInstruction);
		builder.setCancelable(false);
		String updateString = getString(R.string.updatenow);
		if (remoteBuildNumber > localBuildNumber) {
			updateString = getString(R.string.force_update);
		} else {
			builder.setNegativeButton(R.string.later_tell_me,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores today's date prefix so the handler skips the dialog while it
							// matches.
							CacheManager.getInstance().storeQuietly(
									"appupdate_time",
									currentDate.substring(0, 10),
									DateUtils.getCurrentTimeMillis());
							dialog.dismiss();
						}
					});
		}
		builder.setPositiveButton(updateString,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A signer-verified file that is already downloaded is installed directly;
						// otherwise the stored descriptor is cleared and the upgrade service
						// downloads from updateUrl.
						if (apkDownloaded && isApkFromSameSigner(apkPath)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(
									Uri.fromFile(new File(apkPath)),
									"application/vnd.android.package-archive");
							startActivity(intent);
						} else {
							AppPrefs.getInstance().setUpgradeInfo("");
							Intent updateIntent = new Intent(MainActivity.this,
									AppUpgradeService.class);
							updateIntent.putExtra("downloadUrl", updateUrl);
							startService(updateIntent);
						}
					}
				});
		upgradeDialog = builder.create();
		upgradeDialog.show();
	}

	/**
	 * Creates the SoundPlayer singleton off the main thread.
	 */
	private void initSdkInBackground() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// 初始化声音播放器
				SoundPlayer.getInstance(getApplicationContext());
			}
		};
		thread.start();
	}

	/**
	 * Needs a user row longer than two entries whose fields 8 and 16 are neither "null" nor empty
	 * and whose field 9 is also not "0.0"; all three must pass. Field 8 is kept as gender and a
	 * non-"null" field 14 is appended to userTags.
	 */
	public boolean isFillUserInfo() {
		boolean result = true;
		SportsDao dao = new SportsDao();
		Object[] user = dao.getUserData();
		if (user != null && user.length > 2) {
			int check = 0;
			if (!user[8].toString().equals("null")
					&& user[8].toString().length() > 0) {
				gender = user[8].toString();
				check += 1;
			}
			if (!user[16].toString().equals("null")
					&& user[16].toString().length() > 0) {
				check += 1;
			}
			if (!user[9].toString().equals("null")
					&& !user[9].toString().equals("0.0")
					&& user[9].toString().length() > 0) {
				check += 1;
			}
			if (!user[14].toString().equals("null")) {
				userTags += user[14].toString();
			}
			if (check == 3) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The response's "data" value is written to the user's "weight" field; optString yields ""
	 * when it is absent, and every exception is swallowed.
	 */
	private void fetchWeightRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = ApiUrls.USER_WEIGHT_URL + AppPrefs.getInstance().getAccessTokenPwd();
					String result = HttpClientManager.getBodyStatic(url);
					DebugLog.logError(result);
					if (!TextUtils.isEmpty(result)) {
						JSONObject weightRecord = new JSONObject(result);
						String weight = weightRecord.optString("data");
						new SportsDao().updateUserField("weight", weight);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * @Title: setupTabs
	 * @Description: 添加tab的视图，与bottomView绑定
	 */
	private void setupTabs() {
		// Each tab is tagged with its index and hosts the fragment at the same index.
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(android.R.color.white); // 去掉视图分割线
		// 循环，将所有的tab添加到容器里
		for (int i = 0; i < tabIcons.length; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec("" + i).setIndicator(
					createTabView(i));
			tabHost.addTab(spec, tabFragments[i], null);
		}
		tabHost.setCurrentTab(currentTab);

		TabWidget tabWidget = tabHost.getTabWidget();
		int childCount = tabWidget.getChildCount();
		// Gives every tab view a height of 50 dp converted to pixels.
		for (int i = 0; i < childCount; i++) {
			View childTabViewAt = tabWidget.getChildTabViewAt(i);
			ViewGroup.LayoutParams layoutParams = childTabViewAt.getLayoutParams();
			layoutParams.height = DensityUtils.dpToPx(this, 50.0F);
		}
	}

	/**
	 * @Title: createTabView
	 * @Description:设置tab背景及图片，返回的view为tab的上图片，设置了大小及选中状态
	 */
	private View createTabView(final int index) {
		// tabView is overwritten on each call, so after setupTabs it holds the last tab's view.
		tabView = getLayoutInflater().inflate(R.layout.tab_bottom_button, null);
		ImageView imageView = (ImageView) tabView
				.findViewById(R.id.imageview);
		if (index == 2)
		{
			messageDot = tabView.findViewById(R.id.view_message_dot);
		}
		imageView.setImageResource(tabIcons[index]);
		return tabView;
	}

	/**
	 * Each step sits inside one try, so an unregisterReceiver error for a receiver that was never
	 * or is no longer registered is printed, and the steps after it in the try are skipped.
	 */
	@Override
	protected void onDestroy() {
		try {
			instance = null;
			isEnterApp = false;
			unregisterReceiver(downloadCompleteReceiver);
			killApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Ends this app's process immediately.
	 */
	public void killApplication() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public int getUnreadMsgCountTotal() {
		return 22;
	}

	@Override
	public void OnColorChanged(int color) {

	}

	/**
	 * Fragment-started requests arrive here with the fragment's index plus one in the upper 16
	 * bits; for example 0x20005 targets fragment 1 with request 5. Requests with no fragment bits
	 * go to the sharing SDK.
	 */
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		int index = req >> 16;

		if (0 != index) {
			index--;
			if (fm.getFragments() == null
					|| index < 0 || index >= fm.getFragments().size()) {
				return;
			}

			Fragment frag = fm.getFragments().get(index);
			if (frag != null) {
				dispatchActivityResult(frag, req, res, data);
			}
		} else {
			UMShareAPI.get(this).onActivityResult(req, res, data);
		}
	}

	/**
	 * The fragment gets only the low 16 bits of the request code; its child fragments receive the
	 * same results recursively.
	 */
	private void dispatchActivityResult(Fragment frag, int req, int res,
			Intent data) {
		frag.onActivityResult(req & 0xffff, res, data);
		List<Fragment> fs = frag.getChildFragmentManager().getFragments();
		if (fs != null) {
			for (Fragment f : fs) {
				if (f != null)
					dispatchActivityResult(f, req, res, data);
			}
		}
	}

	/**
	 * The first back press, or any press more than 3000 ms after the last toast, shows the toast;
	 * a second press within that time disables Bluetooth, ignoring errors, and finishes all
	 * activities. The event is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 3000) {
				Toast.makeText(this, getString(R.string.again_exit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				try {
					BluetoothAdapter.getDefaultAdapter().disable();
				} catch (Exception e) {
				}
				ActivityStack.getInstance().finishAll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the raw response under the per-account key that needsMsgConfigFetch checks, so later
	 * launches skip this request. Then the plugin config, splash ads and popup are each serialized
	 * again and cached per account, and a popup triggers showPopMsgIfDue at once.
	 */
	private void saveObtainMsgConfig(String result) {
		if (result != null && result.length() > 0) {
			ObtainMsgConfifBean msgConfigBean = null;
			try {
				msgConfigBean = new Gson().fromJson(result,
						ObtainMsgConfifBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msgConfigBean == null) {
				return;
			}
			CacheManager.getInstance().storeQuietly(
					AppPrefs.getInstance().getAccountId() + "_obtainMsgConfigResult",
					result, DateUtils.getCurrentTimeMillis());
			AppVersionJpushBean appPluginCofig = msgConfigBean
					.getAppPluginConfig();
			if (appPluginCofig == null || "null".equals(appPluginCofig)) {

			} else {
				String configStr = new Gson().toJson(appPluginCofig);
				CacheManager.getInstance().storeQuietly(
						AppPrefs.getInstance().getAccountId() + "_"
								+ "AppPluginCofig",
						configStr == null ? "null" : configStr,
						DateUtils.getCurrentTimeMillis());
			}
			AdvertiseBean splashAdvertisData = msgConfigBean
					.getFlashScreenAds();
			if (splashAdvertisData == null
					|| "null".equals(splashAdvertisData)) {

			} else {
				String splashInfo = new Gson().toJson(splashAdvertisData);
				CacheManager.getInstance().storeQuietly(
						AppPrefs.getInstance().getAccountId() + "_"
								+ "SplashAdvertisData",
						splashInfo == null ? "null" : splashInfo,
						DateUtils.getCurrentTimeMillis());
			}
			PopMsgBean popMsgData = msgConfigBean
					.getPopupMessage();
			if (popMsgData == null || "null".equals(popMsgData)) {
			} else {
				String popMsgInfo = new Gson().toJson(popMsgData);
				CacheManager.getInstance().storeQuietly(
						AppPrefs.getInstance().getAccountId() + "_" + "PopMsgData",
						popMsgInfo == null ? "null" : popMsgInfo,
						DateUtils.getCurrentTimeMillis());
				showPopMsgIfDue();
			}
		}
	}

	/**
	 * Devices and the magnet list are always saved; honor data is handled only when the profile is
	 * complete.
	 */
	private void handleObtainInfos(String result) {
		if (result != null && result.length() > 0) {
			ObtainInfosBean infosResult = null;
			try {
				infosResult = new Gson().fromJson(result,
						ObtainInfosBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (infosResult == null) {
				return;
			}
			List<ObtainInfosBean.UserDeviceListBean> userDeviceList = infosResult
					.getUserDeviceList();
			saveUserDevices(userDeviceList);
			ObtainInfosBean.MagnetDetailInsightBean magnetDetailInsight = infosResult
					.getMagnetDetailInsight();
			cacheMagnetDetail(magnetDetailInsight);
			ObtainInfosBean.UserHonorInsightBean userHonorData = infosResult
					.getUserHonorInsight();
			if (isFillUserInfo) {
				handleHonorInsight(userHonorData);
				return;
			} else {
				return;
			}
		}
	}

	/**
	 * Only a non-empty list is cached, under the shared "sportdata" key with no account prefix.
	 */
	private void cacheMagnetDetail(
			ObtainInfosBean.MagnetDetailInsightBean magnetDetailInsight) {
		if (magnetDetailInsight == null) {

		} else {
			List<ObtainInfosBean.MagnetDetailInsightBean.MagnetListBean> today = magnetDetailInsight
					.getMagnetList();
			if (today != null && today.size() > 0) {
				try {
					String jsonStrinToday = new Gson().toJson(today);
					CacheManager.getInstance().store("sportdata",
							jsonStrinToday, DateUtils.getCurrentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no usable stored honor row, the data is saved and, unless gold is "0", the honor dialog
	 * opens after one second with type "0". Otherwise grade is compared with stored field 2 and
	 * experience with field 12. Any exception, such as a non-numeric value, clears the stored
	 * honor info, so the next run takes the first branch.
	 */
	private void handleHonorInsight(
			ObtainInfosBean.UserHonorInsightBean honorData) {
		try {
			if (honorData == null) {

			} else {
				SportsDao dao = new SportsDao();
				Object[] honorDatas = dao.getHonorInfo();
				if (honorDatas == null || honorDatas.length <= 2) {
					saveHonorInsight(honorData);
					String gold = honorData.getGold();
					if ("0".equals(gold)) {

					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent honorIntent = new Intent(
										MainActivity.this,
										HonorDialogActivity.class);
								honorIntent.putExtra("resource", 0);
								CacheManager.getInstance().storeQuietly("honorDialogType", "0",
										DateUtils.getCurrentTimeMillis());
								MainActivity.this
										.startActivity(honorIntent);
							}
						}, 1000);

					}
				} else {
					honorDialogType = 2;
					if (Integer.valueOf(honorData.getGrade()) > Integer
							.valueOf(honorDatas[2].toString())) {
						honorDialogType = 0;
					} else if (Long.valueOf(honorData
							.getCurrentLevelExperience()) > Long
							.valueOf(honorDatas[12].toString())) {
						honorDialogType = 1;
					} else {
						honorDialogType = 2;
					}
					CacheManager.getInstance().storeQuietly("honorDialogType",
							honorDialogType + "",
							DateUtils.getCurrentTimeMillis());
					// Example: 350 from the server against 200 stored gives 150; this has to be
					// computed before saveHonorInsight replaces the stored row.
					long oriExpe = Long.valueOf(honorData
							.getCurrentLevelExperience())
							- Long.valueOf(honorDatas[12].toString());
					CacheManager.getInstance().storeQuietly("oriExperience",
							oriExpe + "", DateUtils.getCurrentTimeMillis());
					saveHonorInsight(honorData);
					final Intent honorIntent = new Intent(this,
							HonorDialogActivity.class);
					// Runs on the main thread one second later and opens the dialog only for types
					// 0 and 1.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (honorDialogType != 2) {
								honorIntent.putExtra("resource", 0);
								startActivity(honorIntent);
							}
						}
					}, 1000);
				}
			}
		} catch (Exception e) {
			SportsDao dao = new SportsDao();
			dao.clearHonorInfo();
		}
	}

	/**
	 * Clears and then inserts, so one honor row remains; the medal list is stored as JSON and
	 * updateAt as text.
	 */
	private void saveHonorInsight(
			ObtainInfosBean.UserHonorInsightBean honorData) {
		String grade = honorData.getGrade();
		String gradeImgUrl = honorData.getGradeImgUrl();
		String title = honorData.getTitle();
		String gradeInstruction = honorData.getGradeInstruction();
		String nextGrade = honorData.getNextGrade();
		String nextTitle = honorData.getNextTitle();
		String topGrade = honorData.getTopGrade();
		String fullGrade = honorData.getFullGrade();
		String diamond = honorData.getDiamond();
		String gold = honorData.getGold();
		String currentLevelExperience = honorData
				.getCurrentLevelExperience();
		String currentLevelTotalExperience = honorData
				.getCurrentLevelTotalExperience();
		String sumExperience = honorData.getSumExperience();
		String userMedalList = new Gson().toJson(honorData
				.getUserMedalList());
		long updateAt = honorData.getUpdateAt();
		SportsDao dao = new SportsDao();
		dao.clearHonorInfo();
		dao.insertHonorInfo(grade, gradeImgUrl, title,
				gradeInstruction, nextGrade, nextTitle, topGrade, fullGrade,
				diamond, gold, currentLevelExperience,
				currentLevelTotalExperience, sumExperience, userMedalList,
				String.valueOf(updateAt));
	}

	/**
	 * Stored devices are cleared only when the new list is non-empty, and only type "4" entries
	 * with a MAC are inserted; a null or empty list leaves the existing devices untouched.
	 */
	private void saveUserDevices(
			List<ObtainInfosBean.UserDeviceListBean> userDeviceList) {
		if (userDeviceList != null && userDeviceList.size() > 0) {
			SportsDao dao = new SportsDao();
			dao.clearDevices();
			for (int i = 0; i < userDeviceList.size(); i++) {
				ObtainInfosBean.UserDeviceListBean userDevice = userDeviceList
						.get(i);
				String type = userDevice.getType();
				String mac = userDevice.getMac();
				if ("4".equals(type) && mac != null) {
					dao.insertDevice(userDevice.getId(),
							userDevice.getDeviceId(), userDevice.getType(),
							userDevice.getName(),
							userDevice.getDeviceAlias(), userDevice.getMac(),
							null, userDevice.getUpdateAt());
				}
			}
		}
	}

	/**
	 * Shows the dot when the account has unread messages and hands the count to the honor tab's
	 * fragment.
	 */
	public void checkPomeloMessgeIsVisible() {
		if (!isEnterApp || messageDot == null) {
			return;
		}
		List<PolemoMessage> list = new SportsDao()
				.getUnreadMessages(AppPrefs.getInstance()
						.getAccountId());
		if (list != null && list.size() > 0) {
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.GONE);
		}
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("2");
		if (fragment instanceof HonorFragment) {
			((HonorFragment) fragment).setUnreadCount(list.size());
		}
	}

	public void checkLiveVideoShowIsVisible() {
		if (!isEnterApp) {
			return;
		}
		// The fragment must already be added before its plugin config is applied.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("1");
		if (fragment instanceof FoundFragment && fragment.isAdded()) {
			((FoundFragment) fragment).applyPluginConfig();
		}
	}

	/**
	 * Posts feedback saved in the cache; once the request returns without an exception the entry
	 * is stored as null, whatever the response, while a JSON or IO error keeps it for the next
	 * launch.
	 */
	public void checkUserFeedBackState() {
		final String feedback = CacheManager.getInstance().getCached(
				"feedback");
		if (StringUtils.isNotEmpty(feedback)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jo = new JSONObject(feedback);
						String result = HttpClientManager
								.postJsonBodyStatic(
										ApiUrls.FEEDBACK_URL + AppPrefs.getInstance()
												.getAccessTokenPwd(), jo);
						DebugLog.logError(result);
						CacheManager.getInstance().storeQuietly(
								"feedback", null,
								DateUtils.getCurrentTimeMillis());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * One background thread handles every sport type and start time one after another; start times
	 * are collected first, and each session's speed array, heart-rate array and completion object
	 * are loaded and then uploaded.
	 */
	public void getSportDataAndUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final String sportType : sportTypes) {
					List<SportCacheDataEntity> speedTraceList = sportCache
							.queryGroupedByStartTime(sportType, null);
					if (speedTraceList != null && speedTraceList.size() != 0) {
						List<String> startTimeUploaded = new ArrayList<String>();
						for (SportCacheDataEntity sportCacheData : speedTraceList) {
							startTimeUploaded.add(sportCacheData.getStart_time());
						}
						for (final String startTime : startTimeUploaded) {
							JSONArray speedDataArray = loadSensorArray(sportType,
									"sensor_speed", startTime);
							JSONArray heartDataArray = loadSensorArray(sportType,
									"sensor_heartrate", startTime);
							JSONObject completeTypeObject = loadCompleteTypeObject(
									sportType, "spinning_complete_type", startTime);
							uploadSportRecord(speedDataArray, heartDataArray,
									completeTypeObject, sportType, startTime);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Creates a record and reads its "id", then posts each sensor array. Responses are read as
	 * status codes, with a non-numeric reply counting as 0. Only when both arrays succeed and a
	 * completion object exists is completion posted, and a 2xx reply deletes all three cached
	 * kinds for that start time. Example: speed 200 and heart 500 leave the count at 1, so the
	 * cache is kept for the next launch.
	 */
	private void uploadSportRecord(JSONArray speedDataArray,
			JSONArray heartDataArray, JSONObject completeTypeObject,
			String sportType, String startTime) {
		try {
			final JSONObject sportRecordObject = new JSONObject();
			sportRecordObject.put("deviceId", "4");
			sportRecordObject.put("type", sportType);
			sportRecordObject.put("userId", AppPrefs.getInstance()
					.getAccountId());
			sportRecordObject.put("time", DateUtils.toIsoDateTime(startTime));
			String result = HttpClientManager.postJsonBodyStatic(ApiUrls.RECORD_CREATE_URL
					+ AppPrefs.getInstance().getAccessTokenPwd(), sportRecordObject);
			DebugLog.logError(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json != null) {
					String recordId = json.optString("id");
					int count = 0;
					// A null array is not posted, so a session lacking either sensor kind never
					// reaches a count of two and stays cached.
					if (speedDataArray != null) {
						String url = ApiUrls.RECORD_DATA_URL + "sensor_speed/" + recordId
								+ "?access_token="
								+ AppPrefs.getInstance().getAccessTokenPwd();
						String speedResult = HttpClientManager
								.postJsonArrayStatic(url, speedDataArray);
						int speedCode = 0;
						try {
							speedCode = Integer.valueOf(speedResult);
						} catch (NumberFormatException nfe) {
						}
						if (speedResult == null || speedCode < 200
								|| speedCode >= 300) {

						} else {
							count++;
						}
					}
					if (heartDataArray != null) {
						String url = ApiUrls.RECORD_DATA_URL + "sensor_heartrate/" + recordId
								+ "?access_token="
								+ AppPrefs.getInstance().getAccessTokenPwd();
						String heartResult = HttpClientManager.postJsonArrayStatic(
								url, heartDataArray);
						DebugLog.logError(heartResult);
						int heartCode = 0;
						try {
							heartCode = Integer.valueOf(heartResult);
						} catch (NumberFormatException nfe) {
						}
						if (heartResult == null || heartCode < 200
								|| heartCode >= 300) {
						} else {
							count++;
						}
					}
					if (count == 2) {
						if (completeTypeObject != null) {
							String url = ApiUrls.RECORD_COMPLETE_URL + recordId
									+ "?access_token="
									+ AppPrefs.getInstance().getAccessTokenPwd();
							String completeResult = HttpClientManager
									.postJsonValue(url, completeTypeObject);
							int completeTypeCode = 0;
							try {
								completeTypeCode = Integer
										.valueOf(completeResult);
							} catch (NumberFormatException nfe) {
							}
							if (completeResult == null
									|| completeTypeCode < 200
									|| completeTypeCode >= 300) {

							} else {
								sportCache.deleteCache(sportType,
										"sensor_speed", startTime);
								sportCache.deleteCache(sportType,
										"sensor_heartrate", startTime);
								sportCache.deleteCache(sportType,
										"spinning_complete_type", startTime);
							}
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there are no rows; a row that is not valid JSON stops the loop, and the
	 * rows added before it are still returned.
	 */
	private JSONArray loadSensorArray(String sportType, String suffix,
			String startTime) {
		List<SportCacheDataEntity> rows = sportCache
				.queryUnuploaded(sportType, suffix, startTime);
		JSONArray dataArray = null;
		if (rows != null && rows.size() > 0) {
			dataArray = new JSONArray();
			try {
				for (SportCacheDataEntity sportCacheData : rows) {
					dataArray.put(new JSONObject(sportCacheData
							.getData_cache()));
				}
			} catch (JSONException e) {
			}
		}
		return dataArray;
	}

	/**
	 * Only the first row is used; null when there are no rows or it fails to parse.
	 */
	private JSONObject loadCompleteTypeObject(String sportType, String suffix,
			String startTime) {
		List<SportCacheDataEntity> completeTypeList = sportCache
				.queryUnuploaded(sportType, suffix, startTime);
		JSONObject completeTypeObject = null;
		if (completeTypeList != null && completeTypeList.size() > 0) {
			try {
				return new JSONObject(completeTypeList.get(0).getData_cache());
			} catch (JSONException e) {
			}
		}
		return completeTypeObject;
	}

	/**
	 * Only the first permission and result are checked. Camera granted starts the scan screen and
	 * camera denied shows a toast; storage granted calls checkPermissionAndStart and storage
	 * denied calls startSportGame. Empty arrays skip straight to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (permissions.length == 0 || grantResults.length == 0) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if ((permissions[0].equals(Manifest.permission.CAMERA))
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (FoundFragment.getInstance() != null) {
				FoundFragment.getInstance().startScanActivity();
			}
		} else if (permissions[0].equals(Manifest.permission.CAMERA)
				&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
			AppUtils.showToastRes(R.string.please_open_camera_authority);
		}
		if ((permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 获取运动sd卡权限
			SportFragment.getInstance().checkPermissionAndStart();
		}
		if ((permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
			SportFragment.getInstance().startSportGame();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
