/*
 * Handles JPush broadcasts: most actions are only logged, but custom messages and notification
 * taps change app state. A custom message first goes through the version-upgrade check and is then
 * parsed into a PushMessage whose group field g decides what gets cached or written to SportsDao.
 * Any parse failure stores the raw text as a Polemo message instead. A notification tap sends the
 * user to the login screen or to MainActivity, depending on the stored login source and a
 * profile-completeness check. onReceive assigns the context, gson and database fields, so the
 * private helpers rely on being called only from within it.
 */
package com.android.ks.orange.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.activity.LoginMainActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.PolemoMessageActivity;
import com.android.ks.orange.bean.AppVersionJpushBean;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.bean.PushMessage;
import com.android.ks.orange.bean.VersionBean;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.DateUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Reassigned on every broadcast; openNotificationTarget uses it to start activities.
	 */
	private Context context;
	int maxRecords = 100;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;

	/**
	 * A fresh SportsDao per broadcast. saveMessageRecord checks it for null, but savePolemoMessage
	 * assumes onReceive has already set it.
	 */
	SportsDao database;
	/**
	 * Shared Gson taken from the application; handleVersionPush and savePolemoMessage need it
	 * assigned first.
	 */
	Gson gson;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		// Every extra is formatted before the action is even inspected, so each broadcast pays the
		// logging cost.
		Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

		gson = KSApplication.getInstance().gson;
		database = new SportsDao();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String msgData = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			try {
				// The same raw text is read once as a VersionBean and then as a PushMessage;
				// fields missing from either shape just stay at their defaults.
				handleVersionPush(bundle);

				// getString, getInt and getLong throw when a key is missing or has the wrong type.
				// A message lacking any of c, f, g, n or t therefore lands in the catch block and
				// is saved as a Polemo message.
				JSONObject messageJson = new JSONObject(msgData);
				PushMessage pushMessage = new PushMessage();
				pushMessage.setC(messageJson.getString("c"));
				pushMessage.setF(messageJson.getInt("f"));
				pushMessage.setG(messageJson.getInt("g"));
				pushMessage.setN(messageJson.getInt("n"));
				pushMessage.setT(messageJson.getLong("t"));

				if (pushMessage != null) {
					// t is the message timestamp in milliseconds and is compared against stored
					// update times further down.
					dispatchPushMessage(pushMessage, pushMessage.getT());
				} else {
					Log.d(TAG, "消息格式出错");
				}

			} catch (Exception e) {
				Log.e(TAG, "发生错误" + e.getLocalizedMessage());
				savePolemoMessage(msgData);
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
			openNotificationTarget(bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * A push type of 3 is accepted only when numeroSign is even, and an odd numeroSign clears the
	 * stored upgrade info. Types 1 and 2 are always accepted. For example, 4 % 2 == 0 stores the
	 * payload, while 5 (or -3, whose remainder is -1) clears it. When MainActivity.isEnterApp is
	 * set, jPushCheckUpgrade also runs at once; otherwise the info is only saved for later.
	 */
	private void handleVersionPush(Bundle bundle) {
		String msgData = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		VersionBean verbean = gson.fromJson(msgData, VersionBean.class);

		if (verbean != null) {
			if (MainActivity.isEnterApp) {
				if (verbean.getPushType() == 3 && ((verbean.getNumeroSign() % 2) == 0)) {// 这里增加版本编号，偶数说明为有效推送增，奇数为无效推送
					CacheManager.getInstance().storeQuietly("appupdate_time", "", DateUtils.getCurrentTimeMillis());
					AppPrefs.getInstance().setUpgradeInfo(msgData);
					MainActivity.getInstance().jPushCheckUpgrade(verbean);
				} else if (verbean.getPushType() == 3 && ((verbean.getNumeroSign() % 2) != 0)) {
					AppPrefs.getInstance().setUpgradeInfo("");
				} else if (verbean.getPushType() == 1 || verbean.getPushType() == 2) {
					CacheManager.getInstance().storeQuietly("appupdate_time", "", DateUtils.getCurrentTimeMillis());
					AppPrefs.getInstance().setUpgradeInfo(msgData);
					MainActivity.getInstance().jPushCheckUpgrade(verbean);
				}

			} else {
				if (verbean.getPushType() == 3 && ((verbean.getNumeroSign() % 2) == 0)) {// 这里增加版本编号，偶数说明为有效推送增，奇数为无效推送
					CacheManager.getInstance().storeQuietly("appupdate_time", "", DateUtils.getCurrentTimeMillis());
					AppPrefs.getInstance().setUpgradeInfo(msgData);
				} else if (verbean.getPushType() == 3 && ((verbean.getNumeroSign() % 2) != 0)) {
					AppPrefs.getInstance().setUpgradeInfo("");
				} else if (verbean.getPushType() == 1 || verbean.getPushType() == 2) {
					CacheManager.getInstance().storeQuietly("appupdate_time", "", DateUtils.getCurrentTimeMillis());
					AppPrefs.getInstance().setUpgradeInfo(msgData);
				}
			}
		}
	}

	/**
	 * g selects the handler: 1 means honor records (only n 1 or 2 with f 1), 2 a single sport
	 * value, 3 splash ad, popup or Polemo content by n, and 4 plugin config when n is 1. Any other
	 * g is ignored.
	 */
	public void dispatchPushMessage(PushMessage pushMessage, long updateAt) {
		if (pushMessage.getG() == 1) {
			if (pushMessage.getN() == 1 && pushMessage.getF() == 1) {
				saveMessageRecord(pushMessage, updateAt);
			} else if (pushMessage.getN() == 2 && pushMessage.getF() == 1) {
				saveMessageRecord(pushMessage, updateAt);
			}
		} else if (pushMessage.getG() == 2) {
			try {
				Date messageDate = new Date(updateAt);
				JSONObject messageData = new JSONObject(pushMessage.getC());
				String key = messageData.getString("id");
				double value = messageData.getDouble("value");
				// The number is stored as text, so a pushed 12 becomes "12.0".
				String valueText = Double.toString(value);
				// Date.compareTo returns 1 only when the push is strictly newer. With a cached
				// updateAt of 1000, t = 1500 updates the value, while t = 1000 is skipped.
				if (messageDate.compareTo(getLastUpdateTime(key)) == 1) {
					JSONArray updatedSportDatas = updateSportData(key, valueText, updateAt);
					// The whole cached array is written back, with its timestamp taken from the
					// push.
					new SportsDao().saveMapData("sportdata", updatedSportDatas.toString(), Long.toString(updateAt));// 将推送数据存入本地
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pushMessage.getG() == 3) {
			if (pushMessage.getN() == 1) {// 开屏广告
				// The key is prefixed with the account id, so each account keeps its own splash
				// payload.
				CacheManager.getInstance().storeQuietly(AppPrefs.getInstance().getAccountId() + "_SplashAdvertisData", pushMessage.getC(),
						DateUtils.getCurrentTimeMillis());
			} else if (pushMessage.getN() == 2) {// 弹框信息
				savePopMessage(pushMessage.getC());
			} else if (pushMessage.getN() == 3) {// Polemo消息
				savePolemoMessage(pushMessage.getC());
			}
		} else if (pushMessage.getG() == 4) {
			if (pushMessage.getN() == 1) {// 配置
				handleAppPluginConfig(pushMessage.getC());
			}
		}
	}

	/**
	 * Storing a new popup also resets its click counter to "0", so the new content starts
	 * uncounted.
	 */
	private void savePopMessage(String msgData) {
		CacheManager.getInstance().storeQuietly(AppPrefs.getInstance().getAccountId() + "_PopMsgData", msgData, DateUtils.getCurrentTimeMillis());
		CacheManager.getInstance().storeQuietly(AppPrefs.getInstance().getAccountId() + "_popMsgClickCount", "0", DateUtils.getCurrentTimeMillis());
	}

	/**
	 * Does nothing unless a config is already cached for this account. If the cached version is
	 * "-1", any push is accepted. Otherwise the push is accepted only when its own version isn't
	 * "-1": cached "2" with pushed "-1" keeps the old config, while pushed "3" replaces it. A
	 * pushed config with no version also passes, because "-1".equals(null) is false.
	 */
	private void handleAppPluginConfig(String msgData) {
		String versionstr = CacheManager.getInstance().getCached(AppPrefs.getInstance().getAccountId() + "_AppPluginCofig");
		if (versionstr != null && versionstr.length() > 0) {
			AppVersionJpushBean cachedbean = new Gson().fromJson(versionstr, AppVersionJpushBean.class);

			String cachedVeriosn = cachedbean.getAppVersion();// 缓存版本号 -1,or other
			AppVersionJpushBean reCacheBean = new Gson().fromJson(msgData, AppVersionJpushBean.class);
			String reCachedVeriosn = null;// 推送版本号 -1,or other
			if (reCacheBean != null) {
				reCachedVeriosn = reCacheBean.getAppVersion();
			}

			if ("-1".equals(cachedVeriosn)) {
				CacheManager.getInstance().storeQuietly(AppPrefs.getInstance().getAccountId() + "_AppPluginCofig", msgData,
						DateUtils.getCurrentTimeMillis());
				saveAppPluginConfig(msgData);
			} else if (!"-1".equals(reCachedVeriosn)) {
				saveAppPluginConfig(msgData);
			}
		}
	}

	/**
	 * Caches the config for the current account, then lets a running MainActivity refresh its
	 * live-video visibility.
	 */
	private void saveAppPluginConfig(String msgData) {
		CacheManager.getInstance().storeQuietly(AppPrefs.getInstance().getAccountId() + "_AppPluginCofig", msgData,
				DateUtils.getCurrentTimeMillis());
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().checkLiveVideoShowIsVisible();
		}
	}

	// 将Honor更新内容如数据库
	private void saveMessageRecord(PushMessage pushMessage, long lastTime) {
		if (database != null) {
			Date messageDate = new Date(lastTime);
			Date lastDate = new Date(database.getHonorUpdateAt());
			if (messageDate.compareTo(lastDate) == 1) {
				try {
					JSONObject messageData = new JSONObject(pushMessage.getC());
					Iterator<String> keys = messageData.keys();
					ContentValues content = new ContentValues();
					content.put("updateAt", Long.toString(lastTime));
					while (keys.hasNext()) {
						String theKey = keys.next();
						Object value = messageData.get(theKey);
						if (value instanceof Integer) {
							content.put(theKey, Integer.parseInt(value.toString()));
						}
						if (value instanceof String) {
							content.put(theKey, value.toString());
						}
						if (value instanceof Double) {
							content.put(theKey, Double.parseDouble(value.toString()));
						}
						if (value instanceof Long) {
							content.put(theKey, Long.parseLong(value.toString()));
						}
					}
					// Only an existing honor row is updated; none is inserted when it is absent.
					if (database.getHonorInfo() != null) {
						database.updateHonorInfo(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the updateAt of the first cached entry whose id matches key. It returns null when no
	 * entry matches or the cache can't be parsed as an array. A missing updateAt reads as 0, which
	 * is the epoch.
	 */
	private Date getLastUpdateTime(String key) {
		Date updateTime = null;
		try {
			JSONArray currentSportDatas = new JSONArray(CacheManager.getInstance().getCached("sportdata"));
			int length = currentSportDatas.length();
			for (int i = 0; i < length; i++) {
				JSONObject currentSportData = currentSportDatas.getJSONObject(i);
				String id = currentSportData.optString("id");
				long lastTime = currentSportData.optLong("updateAt");
				if (id.equals(key)) {
					updateTime = new Date(lastTime);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateTime;
	}

	/**
	 * Every entry with a matching id gets the new value as a string plus the numeric updateAt. The
	 * array returned is null if the cached text can't be parsed.
	 */
	private JSONArray updateSportData(String dataKey, String value, long updateAt) {
		JSONArray currentSportDatas = null;
		try {
			currentSportDatas = new JSONArray(CacheManager.getInstance().getCached("sportdata"));
			int length = currentSportDatas.length();
			for (int i = 0; i < length; i++) {
				JSONObject currentSportData = currentSportDatas.getJSONObject(i);
				String id = currentSportData.optString("id");
				if (id.equals(dataKey)) {
					currentSportData.put("value", value);
					currentSportData.put("updateAt", updateAt);
					currentSportDatas.put(i, currentSportData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentSportDatas;
	}

	/**
	 * The parsed message is tagged with the current account, marked unread with "0" and inserted.
	 * The badge in MainActivity and the list in PolemoMessageActivity are refreshed only if those
	 * screens have live instances.
	 */
	private void savePolemoMessage(String msgData) {
		try {
			PolemoMessage polemoMessage = gson.fromJson(msgData, PolemoMessage.class);
			if (polemoMessage != null) {
				polemoMessage.setPomeloAccountId(AppPrefs.getInstance().getAccountId());
				polemoMessage.setFlagRead("0");// 标记为未读
				database.insertMessage(polemoMessage);

				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().checkPomeloMessgeIsVisible();
				}

				if (PolemoMessageActivity.getInstance() != null) {
					PolemoMessageActivity.getInstance().refreshPolemListData();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打开自定义的Activity
	private void openNotificationTarget(Bundle bundle) {
		int loginSource;
		String loginSourceText;
		try {
			SportsDao sportsDao = new SportsDao();
			loginSourceText = sportsDao.getMapData("loginSource");
		} catch (Exception e) {
			e.printStackTrace();
			loginSourceText = null;
		}
		loginSource = loginSourceText != null ? Integer.valueOf(loginSourceText) : -1;

		if (loginSource == -1) {
			Intent login = new Intent(context, LoginMainActivity.class);
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(login);
		} else {
			// 已登录
			if (isUserLoggedIn()) {
				if (MainActivity.isEnterApp) {
					MainActivity.getInstance().checkNotificationJumpActivity(bundle);
				} else {
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} else {
				Intent login = new Intent(context, LoginMainActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(login);
			}
		}

	}

	/**
	 * 是否完整的授权登录
	 */
	public boolean isUserLoggedIn() {
		boolean isLoggedin = false;
		Object[] userInfo = new SportsDao().getUserData();
		if (userInfo != null && userInfo.length > 2) {
			int i = 0;
			if (!userInfo[8].toString().equals("null") && userInfo[8].toString().length() > 0) {
				i++;
			}
			if (!userInfo[16].toString().equals("null") && userInfo[16].toString().length() > 0) {
				i++;
			}
			if (!userInfo[9].toString().equals("null") && !userInfo[9].toString().equals("0.0") && userInfo[9].toString().length() > 0) {
				i++;
			}
			if (!userInfo[14].toString().equals("null")) {
			}
			if (i == 3) {
				isLoggedin = true;
			}
		}
		return isLoggedin;
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
				} else {
					try {
						JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
						Iterator<String> it = json.keys();
						while (it.hasNext()) {
							String myKey = it.next().toString();
							sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
						}
					} catch (Exception e) {
						Log.e(TAG, "Get message extra JSON error!");
					}
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
