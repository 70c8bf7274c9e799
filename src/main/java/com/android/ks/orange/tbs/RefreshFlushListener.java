package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Reloads the page shown in RefreshActivity's web view.
 */
public class RefreshFlushListener implements View.OnClickListener {
    private final RefreshActivity activity;

    public RefreshFlushListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.reload();
    }
}
