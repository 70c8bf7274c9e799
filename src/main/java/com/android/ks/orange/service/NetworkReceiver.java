/*
 * Keeps KSApplication.isNetworkAvailable in step with connectivity broadcasts and logs the state.
 * Below API 21 it checks the Wi-Fi and mobile NetworkInfo and clears the flag only when neither is
 * connected. From API 21 it scans every network. On a change from unavailable to available it logs
 * each network's type and, once the app has been entered, asks MainActivity to upload sport data
 * and check the feedback state. Losing every network clears the flag.
 */
package com.android.ks.orange.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.util.DebugLog;


public class NetworkReceiver extends BroadcastReceiver {

	public NetworkReceiver() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		DebugLog.logError("网络状态发生变化");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = conn
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = conn
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean wifiConnected = wifi != null && wifi.isConnected();
			boolean mobileConnected = mobile != null && mobile.isConnected();

			// Set to true first and cleared only in the branch where both are disconnected, so any
			// single connection keeps it true.
			KSApplication.isNetworkAvailable = true;
			if (wifiConnected && mobileConnected) {
				DebugLog.logError("WIFI已连接,移动数据已连接");
			} else if (wifiConnected && !mobileConnected) {
				DebugLog.logError("WIFI已连接,移动数据已断开");
			} else if (!wifiConnected && mobileConnected) {
				DebugLog.logError("WIFI已断开,移动数据已连接");
			} else {
				DebugLog.logError("WIFI已断开,移动数据已断开");
				KSApplication.isNetworkAvailable = false;
			}
			if (KSApplication.isNetworkAvailable) {
				DebugLog.logError("网络已打开");
			} 

		} else {
			DebugLog.logError("API level 大于21");
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] allNetworks = conn.getAllNetworks();
			StringBuilder builder = new StringBuilder();
			int length = allNetworks.length;
			// From API 21, the network counts as available when a network in the list is
			// connected.
			boolean anyConnected = false;
			for (Network network : allNetworks) {
				NetworkInfo info = conn.getNetworkInfo(network);
				if (info != null && info.isConnected()) {
					anyConnected = true;
				}
			}
			if (anyConnected) {
				// Only the change from false to true triggers the logging and the uploads, so
				// repeated broadcasts while connected just log that the network is open.
				if (!KSApplication.isNetworkAvailable) {
					KSApplication.isNetworkAvailable = true;
					DebugLog.logError("XXXXXXXX  " + KSApplication.isNetworkAvailable);
					for (int i = 0; i < length; i++) {
						NetworkInfo networkInfo = conn.getNetworkInfo(allNetworks[i]);
						// getNetworkInfo can return null for a network that vanished after
						// getAllNetworks; such entries are skipped.
						if (networkInfo == null) {
							continue;
						}
						builder.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
						System.out.println(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
						int type = networkInfo.getType();
						if (type == ConnectivityManager.TYPE_WIFI) {
							DebugLog.logError("连接wifi");
						} else if (type == ConnectivityManager.TYPE_MOBILE) {
							DebugLog.logError("连接mobile");
						}
					}
					// MainActivity.getInstance() is called only once the app has been entered, so
					// the uploads wait until then.
					if (MainActivity.isEnterApp) {
						MainActivity.getInstance().getSportDataAndUpload();
						MainActivity.getInstance().checkUserFeedBackState();
					}
				} else {
					DebugLog.logError("网络已打开");
				}
			} else {
				KSApplication.isNetworkAvailable = false;
				DebugLog.logError("无网络");
			}
		}

	}
}
