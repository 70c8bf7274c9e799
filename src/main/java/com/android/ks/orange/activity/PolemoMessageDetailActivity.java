/*
 * Shows one message's content page in a WebView inside a pull-to-refresh layout. An error panel
 * offers a retry and a jump to the system data-roaming settings. onCreate reads the PolemoMessage
 * extra and builds the page address from its content URL plus a messageId query. Only then does it
 * set up the WebView, so without the extra nothing is loaded. Links on the same scheme and host
 * stay in the WebView, and all others go to an external ACTION_VIEW handler. Back, from the title
 * bar or the key, steps through WebView history before closing the screen.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.WebView4Scroll;
import com.android.ks.orange.web.JsBridge;

@SuppressLint("NewApi")
public class PolemoMessageDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    ActionBarHelper titleBar;
    private WebView4Scroll webView;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView setupButton;
    private String url;
    private JsBridge jsBridge;
    private Context context;
    private ProgressDialog progressDialog;
    private PolemoMessage message;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The act_health_analisis layout is reused here and must provide the id_swipe_ly, web,
        // line_error, tv_refersh and tv_setup views looked up below.
        setContentView(R.layout.act_health_analisis);
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        }, null);
        refreshLayout = findViewById(R.id.id_swipe_ly);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.main_level1, R.color.main_level1, R.color.main_level1, R.color.main_level1);
        webView = findViewById(R.id.web);
        webView.setRefreshView(refreshLayout);
        errorLayout = findViewById(R.id.line_error);
        refreshButton = findViewById(R.id.tv_refersh);
        setupButton = findViewById(R.id.tv_setup);
        // The string-resource title holds only until the message's own content title replaces it
        // just below.
        titleBar.setTitle(R.string.polemo_message_detail, this);
        message = (PolemoMessage) getIntent().getSerializableExtra("polemoMessage");
        if (message != null) {
            url = message.getContentUrl() + "?messageId=" + message.getId();
            titleBar.setTitle(message.getContentTitle());
            initWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initWebView() {
        refreshLayout.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        jsBridge = new JsBridge(this);
        // The bridge object is exposed to page scripts under the name html_show_fingure.
        // JavaScript has to be enabled for scripts to reach it.
        webView.addJavascriptInterface(jsBridge, "html_show_fingure");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // The load starts here, and the loading dialog is shown at the end of this method. The
        // client's onPageFinished or onReceivedError then dismisses whatever dialog progressDialog
        // holds at that moment.
        webView.loadUrl(url);
        webView.setWebViewClient(new DetailWebClient());

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry happens only when a network is available. It reloads, restores the web
                // view, hides the error panel and shows a fresh loading dialog. Offline, a toast
                // reports the network error and the panel stays.
                if (AppUtils.isNetworkAvailable(PolemoMessageDetailActivity.this)) {
                    webView.loadUrl(url);
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                    progressDialog = AppUtils
                            .showNoBgLoadingDialog(PolemoMessageDetailActivity.this,
                                    false, getString(R.string.waiting), null);
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
            }
        });
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
        progressDialog = AppUtils
                .showNoBgLoadingDialog(PolemoMessageDetailActivity.this, false,
                        getString(R.string.waiting), null);
    }

    /**
     * Called by the page on the bridge thread; the title is set on the main thread.
     */
    @JavascriptInterface
    public void ContentTitle(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleBar.setTitle(content);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and only with no page to return to does it finish.
        // Both cases consume the key by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is detached from its parent before it is stopped, cleared and destroyed.
        // Any throwable from destroy is swallowed so teardown continues.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    public void toast(String msg) {
        AppUtils.showSingleToast(msg);
    }

    /**
     * Only the scheme and host are compared, ignoring case; port, path and query are not. A link
     * to another path on the same host matches, while the same host over a different scheme does
     * not. A null url, a null target, or a base address without host or scheme gives false.
     */
    private boolean isContentOrigin(String target) {
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        return base.getHost() != null && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(other.getScheme())
                && base.getHost().equalsIgnoreCase(other.getHost());
    }

    private class DetailWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-origin links are loaded in place, and any other link is offered to an external
            // app. With no app to handle it, the failure is only logged. Returning true in both
            // cases skips the WebView's default handling.
            if (isContentOrigin(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error the page is hidden and the error panel with its retry and settings
            // buttons is shown in its place.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    @Override
    public void OnColorChanged(int mColor) {

    }

    boolean firstLoad = true;

    @Override
    public void onRefresh() {
        // Waits one second, then reloads if online or shows a network-error toast if not. Either
        // way it ends the refresh spinner.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (AppUtils.isNetworkAvailable(PolemoMessageDetailActivity.this)) {
                    webView.reload();
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
