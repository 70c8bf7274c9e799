/*
 * Callback that receives a shared page's title and URL.
 */
package com.android.ks.orange.web;

public interface ShareCallback {
    public void onResult(String title, String url);
}
