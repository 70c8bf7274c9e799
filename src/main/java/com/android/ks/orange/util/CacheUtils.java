/*
 * Measures and clears the app's cached data. getCacheSize adds the internal cache directory to the
 * external one when storage is mounted and formats the byte total with formatSize. clearAllCache
 * first has ImageLoader2 drop Glide's memory and disk caches, then recursively deletes the
 * external cache, files and cache directories.
 */
package com.android.ks.orange.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	/**
	 * 获取缓存大小
	 */
	public static String getCacheSize(Context context) throws Exception {
		long fileSize = calculateDirSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileSize += calculateDirSize(context.getExternalCacheDir());
		}
		return formatSize(fileSize);
	}

	/**
	 * 清除缓存
	 */
	public static void clearAllCache(Context context) {

		ImageLoader2.getInstance();
		// When called from the main thread, Glide's disk clear runs on its own thread and may
		// still be running while the directories below are deleted.
		ImageLoader2.clearAllCaches(context);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
		// deleteDir removes the directory itself as well as everything in it.
		deleteDir(context.getFilesDir());

		deleteDir(context.getCacheDir());

		Log.e("cacheDirPath", "cacheDirPath" + context.getCacheDir() + "====" + context.getFilesDir());
		
	}

	/**
	 * Depth-first: children are deleted before their parent, so each directory is empty by the
	 * time delete is called. The first child that fails stops the walk and returns false, leaving
	 * the rest in place. A plain file skips the loop and is deleted directly.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory() && dir.exists()) {
			String[] children = dir.list();
			// 递归删除目录中的子目录下
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，删除
		return dir != null && dir.delete();
	}

	/**
	 * Any exception, for example from listFiles returning null for a missing directory, is printed
	 * and the sum gathered so far is returned.
	 */
	public static long calculateDirSize(File dir) throws Exception {
		long dirSize = 0;
		try {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					dirSize += calculateDirSize(files[i]);
				} else {
					dirSize += files[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirSize;
	}

	/**
	 * Each unit is tried in turn by dividing by 1024: 3,145,728 bytes is 3072 kb, which is 3 M,
	 * shown as "3.0M". M has one decimal place, GB and TB have two.
	 */
	public static String formatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0kb";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			// 1536 bytes is 1.5 kb and shows as "2kb". Anything under 1024 bytes shows as "0kb".
			return result1.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "kb";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		// Here the double goes straight into BigDecimal rather than through Double.toString, so
		// its exact binary value is what gets rounded to two places.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
}
