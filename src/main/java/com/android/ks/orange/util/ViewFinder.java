package com.android.ks.orange.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder-style lookup for adapters: the children found in a recycled row are kept in a
 * SparseArray stored as the row's tag, so each id is searched for once per row view.
 */
public class ViewFinder {

    /**
     * Returns the child of convertView with the given id, or null when it has none. convertView's
     * plain tag is used for the cache, so it must not carry another tag.
     */
    @SuppressWarnings("unchecked")
    public static View findViewCached(View convertView, int id) {
        SparseArray<View> cache;
        Object tag = convertView.getTag();
        if (tag instanceof SparseArray) {
            cache = (SparseArray<View>) tag;
        } else {
            cache = new SparseArray<View>();
            convertView.setTag(cache);
        }
        View child = cache.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            if (child != null) {
                cache.put(id, child);
            }
        }
        return child;
    }
}
