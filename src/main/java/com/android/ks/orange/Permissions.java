package com.android.ks.orange;

/**
 * Permission definitions
 */
public final class Permissions {

	/**
	 * Apply to the jpush message
	 */
	public static final class PushPermission {

		/**
		 * The prefix equals BuildConfig.APPLICATION_ID, and the full string is compared exactly.
		 */
		public static final String JPUSH_MESSAGE_PERMISSION = "com.android.ks.orange.permission.JPUSH_MESSAGE";
	}


}
