/*
 * Shows the refresh_layout screen, hands its title TextView to the X5WebView from the same layout,
 * starts a load and wires the flush, back and home buttons to listeners that each receive this
 * activity. The web view is looked up in onCreate and destroyed in onDestroy, so it lasts exactly
 * as long as the activity.
 */
package com.android.ks.orange.tbs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.android.ks.orange.R;

/**
 * 刷新UI
 */
public class RefreshActivity extends Activity {

    X5WebView webView;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_layout);

        // setContentView must run first, or these lookups find no views and setTitle would be
        // called on null.
        webView = findViewById(R.id.web_filechooser);
        titleText = findViewById(R.id.refreshText);
        webView.setTitle(titleText);

        webView.loadUrl("");

        bindButtons();
    }

    @Override
    protected void onDestroy() {
        // The web view is released before super.onDestroy runs the platform teardown.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 绑定刷新返回回首页按钮
     */
    private void bindButtons() {
        //UI上面的按钮
        this.findViewById(R.id.bt_filechooser_flush).setOnClickListener(new RefreshFlushListener(this));
        this.findViewById(R.id.bt_filechooser_back).setOnClickListener(new RefreshBackListener(this));
        this.findViewById(R.id.bt_filechooser_home).setOnClickListener(new RefreshHomeListener(this));
    }

}
