package com.android.ks.orange.util;

import android.os.SystemClock;

/**
 * Drops taps that come too soon after the previous accepted one, app-wide.
 */
public class ClickGuard {

    /** Taps closer together than this count as one. */
    private static final long MIN_INTERVAL_MS = 1000;

    private static long lastClickTime = -1;

    /**
     * Returns true for a tap within MIN_INTERVAL_MS of the last accepted one; such a tap does not
     * move the window. Otherwise the tap is accepted, remembered, and false is returned.
     */
    public static synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
