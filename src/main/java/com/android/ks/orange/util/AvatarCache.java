/*
 * Maps image URIs to files in one cache directory, chosen once in the constructor: an "Avatar"
 * folder on external storage when it is mounted, otherwise the app's internal cache directory.
 * getCacheFile and removeCacheFile both name the file by the decimal text of the URI's hashCode,
 * so the two must stay in step.
 */
package com.android.ks.orange.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AvatarCache {
    private File cacheDir;
    
    public AvatarCache(Context context) {
        // 找一个存储缓存图片的目录
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    Environment.getExternalStorageDirectory(), "Avatar");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    /**
     * Only builds the path; the file need not exist. URIs with equal hashCode share one file, e.g.
     * a hashCode of -42 names the file "-42".
     */
    public File getCacheFile(String imageUri) {
        // 构造缓存文件的路径
        final String cacheFileName = String.valueOf(imageUri.hashCode());
        final File cacheFile = new File(cacheDir, cacheFileName);
        return cacheFile;
    }

    public void removeCacheFile(String imageUri) {
        final String cacheFileName = String.valueOf(imageUri.hashCode());
        final File cacheFile = new File(cacheDir, cacheFileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }
    
    /**
     * Deletes only the directory's direct entries.
     */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
