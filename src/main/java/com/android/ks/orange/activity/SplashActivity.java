/*
 * Splash screen that shows for two seconds and then routes the user onward. onCreate reads the
 * isFirstInApp flag, the cached advertisement JSON and loginSource from CacheManager, requests a
 * client token when online, and posts a delayed handler message. When the flag is true, message 2
 * picks the login, advertisement or main screen; otherwise message 0 opens the guide. Reaching the
 * main flow requires a cached login source and three filled user fields, and an advertisement
 * shows only inside its time window and with a network.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.AccessTokenApi;
import com.android.ks.orange.bean.AdvertiseBean;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SplashActivity extends BaseActivity {

	private boolean firstLaunch = false;
	private boolean upgradeNotification = false;
	private String advertiseData;
	/**
	 * True from this screen's onCreate until its onDestroy.
	 */
	public static boolean isEnterApp = false;
	int loginSource;

	/**
	 * Message 2 sends users with no cached loginSource (-1) or incomplete user data to the login
	 * screen, and everyone else to the advertisement or main screen. Both branches finish the
	 * splash.
	 */
	@SuppressLint("InlinedApi") private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					DebugLog.logError("AAAAAAAAAAAAAAAA  97");
					refreshTokenByLoginSource();
					break;
				case 0:
					startActivity(new Intent(SplashActivity.this, SplashGuideActivity.class));
					finish();
					break;
				case 2:
					if(loginSource == -1){
						startActivity(new Intent(SplashActivity.this,LoginMainActivity.class));
					}else{
						if(isFillUserInfo()){
							DebugLog.logError("splashAdvertisData__spalsh"+advertiseData);
							boolean showSplashAdsFlag = shouldShowAdvertise(advertiseData);
							DebugLog.logError("showSplashAdsFlag"+showSplashAdsFlag);
							openNextScreen(showSplashAdsFlag,advertiseData);
						}else{
							startActivity(new Intent(SplashActivity.this, LoginMainActivity.class));
						}
					}
					finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		findViewById(R.id.iv_splash).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		firstLaunch = CacheManager.getInstance().getBoolean("isFirstInApp");
		// The advertisement cache key is the current account id followed by _SplashAdvertisData.
		advertiseData = CacheManager.getInstance().getCached(AppPrefs.getInstance().getAccountId()+"_SplashAdvertisData");
		isEnterApp = true;
		String cachedLoginSource = null;
		try{
			cachedLoginSource = CacheManager.getInstance().getCached("loginSource");
		}catch(Exception e){
			e.printStackTrace();
		}
		// A missing loginSource becomes -1, which routes to the login screen.
		if (null != cachedLoginSource) {
			loginSource = Integer.valueOf(cachedLoginSource);
		} else {
			loginSource = -1;
		}
		super.setTitle(R.string.welcome_activity);
		if(HttpClientManager.isNetworkAvailable(getApplicationContext())){
			AccessTokenApi.requestClientToken();
		}
		if(firstLaunch){
			handler.sendEmptyMessageDelayed(2, 2000);
		}else{
			handler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * 根据loginSource刷新AccessToken
	 */
	private void refreshTokenByLoginSource() {
		// Sources 0, 1 and 2 all refresh the access token; any other value, including -1, does
		// nothing.
		if(loginSource == 0){
			AccessTokenApi.refreshAccessToken();
		}else if(loginSource == 1 ||loginSource == 2){
			AccessTokenApi.refreshAccessToken();
		}

	}

	@Override
	public void OnColorChanged(int color) {

	}

	/**
	 * 是否显示广告页
	 */
	private boolean shouldShowAdvertise(String data){
		boolean needShow = false;
		// Null, the text null or an empty string mean no advertisement. Data containing [{ is
		// parsed as a list and its last entry is used, anything else as a single object. A parse
		// failure leaves bean null and the result false.
		if(data!=null && !"null".equals(data) && data.length()>0){
			AdvertiseBean bean = null;
			if(!data.contains("[{")){
				try{
					bean = new Gson().fromJson(data,AdvertiseBean.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					Type type = new TypeToken<List<AdvertiseBean>>(){}.getType();
					List<AdvertiseBean> advertiseList = new Gson().fromJson(data, type);
					if (advertiseList != null && advertiseList.size() > 0) {
						bean = advertiseList.get(advertiseList.size() - 1);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(null!=bean){
				long endTime = bean.getEndTime();
				long startTime = bean.getStartTime();
				long currentTime = System.currentTimeMillis();
				// Equal start and end times show the advertisement at any time. Otherwise it shows
				// only strictly inside the window: with start 1000 and end 5000, now 3000 shows
				// it, while 1000 or 5000 does not.
				if(startTime == endTime){
					needShow = true;
				}else{
					if(currentTime>=endTime || currentTime<=startTime){
						needShow = false;
					}else{
						needShow = true;
					}
				}
			}
			// Even a valid advertisement is skipped without a network.
			needShow = AppUtils.isNetworkAvailable(this) && needShow;
		}
		return needShow;
	}

	/**
	 * 跳转到下个界面
	 * @param splashAds 是否有开屏的广告页
	 */
	private void openNextScreen(boolean splashAds,String advertiseData){


		if(getIntent()!=null){
			upgradeNotification = getIntent().getBooleanExtra("notificationUpgrade", false);
		}

		Intent nextScreen;
		// The advertisement data is checked again here and forwarded under the extra key
		// advtiseData. The notificationUpgrade flag from the launching intent is passed on to
		// whichever screen opens.
		if(splashAds && advertiseData!=null &&!"null".equals(advertiseData)){
			nextScreen = new Intent(SplashActivity.this,AdvertisementActivity.class);
			nextScreen.putExtra("advtiseData",advertiseData);
		}else{
			nextScreen = new Intent(SplashActivity.this, MainActivity.class);
		}
		nextScreen.putExtra("notificationUpgrade",upgradeNotification);
		startActivity(nextScreen);
		finish();
	}

	/**
	 * Counts columns 8, 16 and 9 of the stored user row as filled when their text is neither null
	 * nor empty, with column 9 also not 0.0. Returns true only when all three are filled, and
	 * false when there is no row.
	 */
	public boolean isFillUserInfo() {
		Object[] userRow = new SportsDao().getUserData();
		if (null != userRow && userRow.length > 2) {
			int filledCount = 0;
			if (!userRow[8].toString().equals("null") && userRow[8].toString().length() > 0) {
				filledCount++;
			}
			if (!userRow[16].toString().equals("null") && userRow[16].toString().length() > 0) {
				filledCount++;
			}
			if (!userRow[9].toString().equals("null") && !userRow[9].toString().equals("0.0") && userRow[9].toString().length() > 0) {
				filledCount++;
			}
			if (3 == filledCount) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending two-second message so a destroyed splash does not start another
		// screen.
		handler.removeCallbacksAndMessages(null);
		isEnterApp = false;
	}
}
