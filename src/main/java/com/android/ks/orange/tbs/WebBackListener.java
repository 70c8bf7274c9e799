package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Goes back one page in WebActivity's web view; with no earlier page it closes the screen.
 */
public class WebBackListener implements View.OnClickListener {
    private final WebActivity activity;

    public WebBackListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
