// Stand-in for JPush's JPushInterface: the push service is not reachable, so nothing is ever pushed.
// It keeps the settings, alias and tags it is given, answers TagAliasCallbacks with success (0) on
// the main looper, and carries the SDK's intent action and extra names (the manifest's receiver
// filter uses the same action strings).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String TAG = "JPush";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static boolean debugMode;
	private static Context appContext;
	private static int latestNotificationNumber = 5;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	private JPushInterface() {
	}

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		if (debugMode) {
			Log.d(TAG, "init: no push service in this build, nothing will be received");
		}
	}

	/** How many of the latest notifications stay in the status bar (the SDK's default is 5). */
	public static synchronized void setLatestNotificationNumber(Context context, int maxNum) {
		if (maxNum > 0) {
			latestNotificationNumber = maxNum;
		}
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
		}
		answer(callback, newAlias, null);
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		Set<String> kept = newTags == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
		synchronized (JPushInterface.class) {
			tags = kept;
		}
		answer(callback, null, kept);
	}

	private static void answer(final TagAliasCallback callback, final String givenAlias, final Set<String> givenTags) {
		if (debugMode) {
			Log.d(TAG, "alias=" + givenAlias + " tags=" + givenTags);
		}
		if (callback == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, givenAlias, givenTags);
			}
		});
	}
}
