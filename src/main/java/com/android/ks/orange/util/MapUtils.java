package com.android.ks.orange.util;

import android.content.Context;

import com.android.ks.orange.KSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The custom Baidu map style: SportFragment writes it to custom_config.txt in getMapDir() before
 * a game starts, and SportGameActivity hands that file to MapView.setCustomMapStylePath.
 */
public class MapUtils {

    private static final String STYLE_FILE = "custom_config.txt";

    /** The app's own map folder (external app storage, or internal storage without it); created if missing. */
    public static String getMapDir() {
        Context context = KSApplication.getContext();
        File dir = context.getExternalFilesDir("map");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "map");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the style text to getMapDir()/custom_config.txt, replacing an older one. Empty text
     * writes nothing, so the map keeps whatever style it had.
     */
    public static void setCustomMapStyle(String content) {
        if (content == null || content.length() == 0) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(getMapDir(), STYLE_FILE));
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            DebugLog.logError("setCustomMapStyle: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
