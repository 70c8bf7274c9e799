// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the native map engine and
// checks the API key; the stand-in has nothing to load, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
