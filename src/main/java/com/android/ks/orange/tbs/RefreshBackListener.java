package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Goes back one page in RefreshActivity's web view; with no earlier page it closes the screen.
 */
public class RefreshBackListener implements View.OnClickListener {
    private final RefreshActivity activity;

    public RefreshBackListener(RefreshActivity activity) {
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
