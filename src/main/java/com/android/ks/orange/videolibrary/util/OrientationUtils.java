/*
 * Reads and switches an activity between portrait and landscape, pairing landscape with
 * fullscreen. toggleOrientation reads the current configuration with getOrientation and passes the
 * opposite value to setOrientation.
 */
package com.android.ks.orange.videolibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

public class OrientationUtils {

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public static int getOrientation(Context mContext) {
        int ret = mContext.getResources().getConfiguration().orientation;
        // Any configuration other than landscape, such as square or undefined, counts as portrait.
        return ret == Configuration.ORIENTATION_LANDSCAPE ? OrientationUtils.ORIENTATION_LANDSCAPE : OrientationUtils.ORIENTATION_PORTRAIT;
    }

    public static void setOrientation(Activity activity, int orientation) {
		int screenOrientation = activity.getRequestedOrientation();
		Window window = activity.getWindow();
		if (orientation == ORIENTATION_LANDSCAPE) {
			// A requested orientation other than unspecified or the opposite fixed one, such as a
			// sensor mode, is left unchanged; only the window flags change.
			if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
					screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
					screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Leaving landscape clears fullscreen through the window attributes and also clears
			// FLAG_LAYOUT_NO_LIMITS.
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

    public static void toggleOrientation(Activity activity) {
        int orientation = getOrientation(activity);
        int newOrientation = orientation == ORIENTATION_PORTRAIT ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
        setOrientation(activity, newOrientation);
    }
}
