/*
 * Wraps android.util.Log in static methods, one group per level. The variants that take a tag
 * check the DEBUG constant first. The variants without a tag have empty bodies, so they never log
 * whatever the flag is. getInstance lazily builds a single object with double-checked locking,
 * even though every logging method is static.
 */
package com.android.ks.orange.util;

import android.util.Log;

/**
 * <Pre> <br>
 * 作用 : 日志的封装 通过该类获取实例进行打印 debug : public static final boolean DEBUG = ? 其中"?" 为true
 * 则打印日志,false不打印日志 <br>
 * <br>
 * </Pre>
 */
public class DebugLog {
    /**
     * A compile-time constant checked by every WithTag method, so with false those methods never
     * reach android.util.Log.
     */
    public static final boolean DEBUG = false;
    public static final boolean TRACE = false;

    private static DebugLog instance;

    private DebugLog() {
    }

    ;

    public static DebugLog getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (DebugLog.class) {
                if (instance == null) {
                    instance = new DebugLog();
                }
            }
        }
        return instance;
    }

    public static void logInfoWithTag(String tag, final String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void logInfo(final String message) {
    }

    public static void logInfoWithTagDetail(String tag, final String message) {
        if (DEBUG) {
            // The tag is passed as the log tag and is also appended to the end of the message
            // text.
            Log.i(tag, message + tag);
        }
    }

    public static void logInfoDetail( final String message) {
    }

    public static void logDebugWithTag(String tag, final String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logErrorWithTag(String tag, final String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void logWarnWithTag(String tag, final String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }

    public static void logDebug(final String message) {
    }

    public static void logError(final String message) {
    }

    public static void logWarn(final String message) {
    }

}
