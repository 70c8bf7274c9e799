package com.android.ks.orange.tbs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Tencent X5 web view that opens links inside itself and runs page scripts. Hosts may replace the
 * client and chrome client; {@link #setTitle(TextView)} installs a chrome client of its own.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without a client, a followed link would be handed to another app.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Shows the title of each loaded page in the given view. */
    public void setTitle(final TextView titleView) {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
    }

    /** Goes back to the first page of this view's history; stays put when already there. */
    public void goHome() {
        WebBackForwardList history = copyBackForwardList();
        int steps = history != null ? history.getCurrentIndex() : 0;
        if (steps > 0) {
            goBackOrForward(-steps);
        }
    }
}
