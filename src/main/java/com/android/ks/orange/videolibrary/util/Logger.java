/*
 * Thin wrappers over android.util.Log that write only in debug builds, where BuildConfig.DEBUG is
 * true.
 */
package com.android.ks.orange.videolibrary.util;

import android.util.Log;

import com.android.ks.orange.BuildConfig;

public class Logger {

	public static void info(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
