package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Returns WebActivity's web view to the first page it loaded.
 */
public class WebHomeListener implements View.OnClickListener {
    private final WebActivity activity;

    public WebHomeListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.goHome();
    }
}
