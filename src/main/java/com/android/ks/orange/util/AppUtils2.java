package com.android.ks.orange.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Install support for AppUpgradeService, which hands the downloaded APK to the package installer
 * as a file:// Uri.
 */
public class AppUtils2 {

    /**
     * Makes each given file, and the folders above it, readable by other apps, so the installer
     * can open the APK. Returns false when a file could not
     * be made readable, or when (API 26 and up) the user has not allowed this app to install
     * packages, in which case the installer asks first.
     */
    public static boolean prepareInstall(Context context, String[] paths) {
        boolean ready = true;
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                ready &= file.exists() && file.setReadable(true, false);
                for (File dir = file.getParentFile(); dir != null && dir.canWrite(); dir = dir.getParentFile()) {
                    dir.setExecutable(true, false);
                    dir.setReadable(true, false);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 26 && context != null) {
            ready &= context.getPackageManager().canRequestPackageInstalls();
        }
        return ready;
    }
}
