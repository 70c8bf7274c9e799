package com.android.ks.orange;

public final class BuildConfig {

	public static final int VERSION_CODE  = 11;
	public static final String VERSION_NAME = "1.1.2.11.1";
	public static final String APPLICATION_ID = "com.android.ks.orange";
	public static final String FLAVOR = "";
	public static final String BUILD_TYPE = "release";
	/**
	 * Always true, whatever BUILD_TYPE says.
	 */
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
