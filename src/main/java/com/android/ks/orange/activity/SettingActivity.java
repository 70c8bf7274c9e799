/*
 * Settings screen that opens the sub-setting screens, clears the cache, logs out, and checks for
 * and installs app upgrades. A check first reads the installed version from PackageManager. A
 * worker thread then fetches the latest-version JSON and hands the result to updateHandler on the
 * main thread. Message 1 (on launch) toggles the new-version badge, and message 0 (manual check)
 * shows a toast or the upgrade dialog. Accepting the dialog starts AppUpgradeService, after asking
 * for storage permission if needed, and downloadReceiver opens the installer when progress reaches
 * 100; the receiver is registered on a manual check and unregistered on completion or in
 * onDestroy, tracked by receiverRegistered.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.ks.orange.AccessTokenApi;
import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.dialog.AlertDialogHelper;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.CacheUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.update.AppUpgradeService;
import com.android.ks.orange.views.ActionBarHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView cacheSizeView;

	private RelativeLayout clearCacheLayout;
    private String cacheSize;
    // 最新版本号
	private int latestVersionCode = -1;
	// 当前版本
	private int versionCode;
	private String versionName,latestVersionName;

	private String upgradeInstruction;
	private PackageInfo packageInfo;
	private int counter = 0;
	private int latestMinorVersion;
	private ImageView newVersionFlag;

	private boolean apkDownloaded = false;
	/**
	 * Fixed download location under external storage. The install step in the dialog and the
	 * package check in downloadReceiver both read this path, while AppUpgradeService is only given
	 * the URL.
	 */
	private String apkFilePath = Environment.getExternalStorageDirectory().getPath() + "/download/orange.apk";
    String upgradeUrl,lastCheckDate;
	/**
	 * Created on the main thread, so messages sent from the version-check thread are handled on
	 * the UI thread. Example: installed versionCode 12 against server verCode 13 shows the dialog
	 * on message 0 and a visible badge on message 1; 13 against 13 shows the already-latest toast
	 * and hides the badge.
	 */
	private Handler updateHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// When ClickGuard reports a rapid click, the result is dropped with no toast
					// and no dialog.
					if(!ClickGuard.isRapidClick()) {
						if (versionCode >= latestVersionCode) {
							KSApplication.ShowToast(getString(R.string.move_new_version));
						} else {
							showUpdateDialog();
						}
					}
					break;
				case 1:
					if(versionCode < latestVersionCode){
						newVersionFlag.setVisibility(View.VISIBLE);
					}else{
						newVersionFlag.setVisibility(View.INVISIBLE);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Removes the entry at position 1 of the ActivityStack list before finishing.
					// If that throws, for example on a list shorter than two, the exception is
					// only printed and the screen still closes.
					ActivityStack.getInstance().getStack().remove(1);
				}catch(Exception e){
					e.printStackTrace();
				}
				SettingActivity.this.finish();
			}
		},null).setTitle(R.string.setting, this);
		initViews();
		checkUpdateOnLaunch();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnColorChanged(int color) {

	}

	private void initViews() {
		findViewById(R.id.rl_account_bind).setOnClickListener(this);
		findViewById(R.id.rl_notice_setting).setOnClickListener(this);
		findViewById(R.id.rl_normal_setting).setOnClickListener(this);
		findViewById(R.id.rl_black_list).setOnClickListener(this);
		findViewById(R.id.rl_comeback).setOnClickListener(this);
		findViewById(R.id.rl_about_us).setOnClickListener(this);
		findViewById(R.id.rl_check_update).setOnClickListener(this);
		findViewById(R.id.system_outlogin).setOnClickListener(this);
		findViewById(R.id.rl_feed_back).setOnClickListener(this);

		clearCacheLayout = findViewById(R.id.rl_clear_cache);
		clearCacheLayout.setOnClickListener(this);

		cacheSizeView = findViewById(R.id.cache_sum);
		newVersionFlag = findViewById(R.id.tv_new_flag);

		// Measured once here; the label changes again only when clearCache sets it, and onResume
		// does not refresh it.
		cacheSize = getCacheSize();
		cacheSizeView.setText(cacheSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_bind:
			startActivity(new Intent(SettingActivity.this, BindAccountActivity.class));
			break;
		case R.id.rl_notice_setting:
			startActivity(new Intent(SettingActivity.this, NoticeSettingActivity.class));
			break;
		case R.id.rl_normal_setting:
			startActivity(new Intent(SettingActivity.this, NormalSettingActivity.class));
			break;
		case R.id.rl_black_list:
			startActivity(new Intent(SettingActivity.this, BlackListActivity.class));
			break;
		// This row and rl_feed_back both open FeedBackActivity.
		case R.id.rl_comeback:
			startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
			break;
			case R.id.rl_feed_back:
				startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
				break;
		case R.id.rl_clear_cache:
			clearCache();
			break;
		case R.id.rl_check_update:
			// The update check runs only with a network; otherwise only the network-error toast
			// appears and no receiver is registered.
			final boolean isNetwork = AppUtils.isNetworkAvailable(SettingActivity.this);
			if (isNetwork) {
				startUpdateCheck();
			} else {
				AppUtils.showSingleToast(getString(R.string.Network_error));
			}
			break;
		case R.id.rl_about_us:
			startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
			break;
		case R.id.system_outlogin:
			outLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除应用缓存
	 */
	private void clearCache() {
		CacheUtils.clearAllCache(getApplicationContext());
		// The label is set to a fixed 0kb rather than measured again after clearing.
		cacheSize = "0kb";
		cacheSizeView.setText(cacheSize);
		AppUtils.showSingleToast(getString(R.string.success_clean));
	}

	/**
	 * 登出应用
	 * 
	 */
	public void outLogin() {
		new AlertDialogHelper(this, "", getString(R.string.exit_ensure),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
						
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Looks up mShowing on the superclass of the dialog's runtime class.
							// If the field is absent or inaccessible, the exception is printed and
							// nothing else happens.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以正常关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	private void logout() {
		// Clears the stored user rows, the preferences and CacheManager.cache, then requests a
		// client token, so the login screen starts without the previous account's local state. The
		// JPush alias and tags are set to empty values after finish has been called.
		new SportsDao().clearUsers();
		startActivity(new Intent(this, LoginMainActivity.class));
		// Every open screen closes, MainActivity included, not only the tracked ones.
		ActivityStack.getInstance().finishAll();
		AppPrefs.getInstance().clearAll();
		CacheManager.cache = null;
		AccessTokenApi.requestClientToken();
		finish();
		JPushInterface.setAlias(SettingActivity.this, "", null);
		JPushInterface.setTags(SettingActivity.this, new HashSet<String>(), null);

	}

	/**
	 * 程序启动时，检查更新
	 */
	private void checkUpdateOnLaunch() {
		// Runs on every creation with onStartUp true, so a failed check here is silent and only
		// the badge is affected.
		loadPackageInfo();
		getLastestVersion(true);
	}

	private void loadPackageInfo() {
		// 获得包管理器
		PackageManager pm = getPackageManager();
		try {
			// 获得包信息
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startUpdateCheck() {
		// 检查更新
		loadPackageInfo();
		getLastestVersion(false);
		//注册监听器
		registerReceiver(downloadReceiver,new IntentFilter("com.android.ks.orange.upgrade"));
		// Registration happens before the version result arrives, so the receiver is already
		// listening if the user accepts the upgrade. lastCheckDate is set in yyyy-MM-dd form on
		// each manual check.
		receiverRegistered = true;
		lastCheckDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 检查新版本
	 * @param onStartUp true:程序启动时  false:手动Check更新
     */
	public void getLastestVersion(final boolean onStartUp) {
		// Runs the HTTP request on a new thread to keep network work off the main thread. The
		// parsed fields are written on this thread and read by updateHandler after the message is
		// queued.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> param = new HashMap<>();
					param.put("apkName", "orange");
					String url = ApiUrls.CHECK_VERSION_URL+ AppPrefs.getInstance().getAccessTokenPwd();
					String apkData = HttpClientManager.getBodyWithParams(url, param);
					DebugLog.logError(apkData);
					// An empty body ends the check silently, with no toast even for a manual
					// check.
					if(TextUtils.isEmpty(apkData)){
						return;
					}
					JSONObject json = new JSONObject(apkData);
					if (null != json && json.length() > 0) {
						latestVersionName = json.getString("verName");
						try {
							// Takes everything after the first dot as an integer. For example, 1.5
							// gives 5, while 1.5.2 leaves 5.2, which fails to parse and falls back
							// to 0. A name without a dot parses the whole string.
							latestMinorVersion = Integer.valueOf(latestVersionName.substring(latestVersionName.indexOf(".") + 1, latestVersionName.length()));
						} catch (Exception e) {
							latestMinorVersion = 0;
						}
						// Read as a double and truncated, so a verCode of 13 or 13.0 both give 13.
						latestVersionCode = (int) json.getDouble("verCode");
						upgradeInstruction = json.getString("instruction");
						upgradeUrl = json.getString("url");
						if(onStartUp){
							updateHandler.sendEmptyMessage(1);
						}else{
							updateHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only a manual check reports failures. The toast is posted through
					// updateHandler because this code runs on the worker thread.
					if (!onStartUp) {
						updateHandler.post(new Runnable() {
							@Override
							public void run() {
								AppUtils.showSingleToast(getString(R.string.Network_error));
							}
						});
					}
				}
			}
		}).start();
	}

	private void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.found_new_ver));
		builder.setMessage(upgradeInstruction);
		builder.setCancelable(true);
		String updateNowText = getString(R.string.updatenow);
		builder.setNegativeButton(R.string.later_tell_me, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(updateNowText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A finished and verified download is installed straight away instead of being
				// fetched again.
				if (apkDownloaded){
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
					startActivity(install);
				} else {
					// On platforms with runtime permissions, a missing storage permission is
					// requested and the download continues in onRequestPermissionsResult.
					if (PermissionHelper.isRuntimePermissionSupported()) {
						if (PermissionHelper.getInstance(getApplicationContext()).
								hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							startUpdateService();
						} else {
							PermissionHelper.getInstance(getApplicationContext()).requestPermission(SettingActivity.this,
									Manifest.permission.READ_EXTERNAL_STORAGE);
						}
					} else {
						startUpdateService();
					}
				}
			}
		});
		builder.show();
	}

	private void startUpdateService(){
		// Passes only the download URL. downloadReceiver listens for the
		// com.android.ks.orange.upgrade broadcast and reads its progress extra.
		Intent intent = new Intent(this,AppUpgradeService.class);
		intent.putExtra("downloadUrl",upgradeUrl);
		startService(intent);
	}

	private String getCacheSize() {
		String result = "";
		try {
			// Returns an empty string if measuring fails, which leaves the cache label blank.
			result = CacheUtils.getCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// ############### start: runtime Permission #############
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Ignores requestCode and the result arrays and checks the permission again, so any
		// permission result starts the download once storage access is granted.
		if(PermissionHelper.getInstance(getApplicationContext())
				.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
			startUpdateService();
		}
	}

	private boolean receiverRegistered = false;
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress defaults to 0 when the extra is missing. Only exactly 100 leads to the
			// install path; any other value is ignored.
			int downloadProgress = intent.getIntExtra("progress",0);
			if(downloadProgress==100){
				// The receiver is unregistered before the package check, so a rejected file ends
				// the flow and no further broadcasts are handled.
				unregisterReceiver(downloadReceiver);
				receiverRegistered = false;
				// Only this app's own package goes to the installer.
				PackageInfo download = getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
				// getPackageArchiveInfo returns null when the file cannot be parsed as a package,
				// which also skips the install.
				if (download == null || !getPackageName().equals(download.packageName)) {
					return;
				}
				apkDownloaded = true;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
				startActivity(install);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag guards this call because unregisterReceiver throws IllegalArgumentException for
		// a receiver that is not registered.
		if(receiverRegistered){
			unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
	}
}
