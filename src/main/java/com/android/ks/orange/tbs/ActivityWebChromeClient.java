/*
 * The stored activity receives the title from the X5 web view's callbacks, and onReceivedTitle is
 * the only callback changed here.
 */
package com.android.ks.orange.tbs;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * WebActivity's chrome client: the window title follows the page title.
 */
public class ActivityWebChromeClient extends WebChromeClient {
    private final WebActivity activity;

    public ActivityWebChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The base handler runs first, so the SDK's default handling still happens before the
        // activity title changes.
        super.onReceivedTitle(view, title);
        activity.setTitle(title);
    }
}
