package com.android.ks.orange.videolibrary.util;

import android.util.Log;

import com.android.ks.orange.AppBuildInfo;

public class Logger {

	public static void info(String tag, String msg) {
		if (AppBuildInfo.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (AppBuildInfo.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
