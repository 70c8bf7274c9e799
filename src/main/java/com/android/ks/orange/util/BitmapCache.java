/*
 * Keeps bitmaps keyed by URL in a synchronized map of soft references, so the garbage collector
 * may reclaim any of them under memory pressure; getBitmap then returns null for both unknown and
 * reclaimed entries.
 */
package com.android.ks.orange.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private Map<String, SoftReference<Bitmap>> cache;

    public BitmapCache() {
        cache = Collections.synchronizedMap(
                new HashMap<String, SoftReference<Bitmap>>());
    }

    public Bitmap getBitmap(String url) {
        if (!cache.containsKey(url)) {
            return null;
        }
        SoftReference<Bitmap> softReference = cache.get(url);
        return softReference.get();
    }
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }
    public void clear()
    {
        cache.clear();
    }
}
