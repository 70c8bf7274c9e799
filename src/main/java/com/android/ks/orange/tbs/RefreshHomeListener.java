package com.android.ks.orange.tbs;

import android.view.View;

/**
 * Returns RefreshActivity's web view to the first page it loaded.
 */
public class RefreshHomeListener implements View.OnClickListener {
    private final RefreshActivity activity;

    public RefreshHomeListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.goHome();
    }
}
