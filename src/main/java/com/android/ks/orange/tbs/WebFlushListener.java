package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Reloads the page shown in WebActivity's web view.
 */
public class WebFlushListener implements View.OnClickListener {
    private final WebActivity activity;

    public WebFlushListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.reload();
    }
}
