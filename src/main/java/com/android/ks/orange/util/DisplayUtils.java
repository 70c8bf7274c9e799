package com.android.ks.orange.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, read from the framework dimensions. Each returns 0 where the platform
 * does not define the dimension.
 */
public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
