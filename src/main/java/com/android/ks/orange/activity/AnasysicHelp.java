/*
 * Shows a web help page in a Tencent X5 WebView and uses the boolean "jump" extra to choose
 * between two help addresses and two cache folders. onCreate configures the WebView, exposes a
 * JsBridge to page scripts, loads the page and shows a loading dialog. The private WebViewClient
 * dismisses that dialog when loading finishes or fails, and on failure swaps the page for an error
 * layout. That layout's refresh button reloads the same address with a new dialog, and its setup
 * button opens the system data roaming settings.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.web.JsBridge;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class AnasysicHelp extends BaseActivity {

    private WebView webView;
    private JsBridge jsBridge;
    /**
     * True when the "jump" extra is set; selects the flat help address and cache folder instead of
     * the health ones.
     */
    private boolean flatMode;
    private LinearLayout errorLayout;
    private TextView refreshView;
    private TextView setupView;
    /**
     * Address loaded at start and by refresh; its host also decides which links stay inside the
     * WebView.
     */
    String url = "";
    private ProgressDialog progressDialog;

    /**
     * Appended to the app's private files folder to form each mode's cache path, so the two help
     * pages keep separate caches.
     */
    private static final String FLAT_CACHE_DIR = "/webcachehelpflat";
    private static final String CACHE_DIR = "/webcachehealth";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_anasysic_help);
        errorLayout = findViewById(R.id.line_error);
        refreshView = findViewById(R.id.tv_refersh);
        setupView = findViewById(R.id.tv_setup);
        Intent intent = getIntent();
        flatMode = intent.getBooleanExtra("jump", false);

        new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnasysicHelp.this.finish();
            }
        }, null).setTitle(R.string.anasysic_help, this);
        webView = findViewById(R.id.webhelp);
        WebSettings webSettings = webView.getSettings();
        jsBridge = new JsBridge(this);
        // Page scripts reach the bridge under this name, so it must match the name the help page
        // calls.
        webView.addJavascriptInterface(jsBridge, "html_show_fingure");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached content is used whenever it exists, even if stale; the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        String cacheDirPath;
        if (!flatMode) {
            cacheDirPath = getFilesDir().getAbsolutePath() + CACHE_DIR;
        } else {
            cacheDirPath = getFilesDir().getAbsolutePath() + FLAT_CACHE_DIR;
        }
        // The database and the app cache share the folder of the current mode.
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        // App cache limit of 8 MB: 1024 × 1024 × 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        if (!flatMode) {
            url = ApiUrls.HEALTH_HELP_URL;
        } else {
            url = ApiUrls.FLAT_HELP_URL;
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new HelpWebViewClient());
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the reload, shows the WebView again and opens a new dialog, which the
                // client's finish or error callback dismisses.
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressDialog = AppUtils.showNoBgLoadingDialog(AnasysicHelp.this, false, getString(R.string.waiting), null);
            }
        });
        setupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system data roaming settings so the user can turn mobile data on; this
                // screen stays underneath.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
        // Dismissed by onPageFinished or onReceivedError in the client below.
        progressDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. Back with no history finishes the activity; other
        // keys are passed on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void OnColorChanged(int skinColor) {

    }

    private class HelpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Links on the help page's own host load inside this WebView; others open in an
            // external browser.
            String helpHost = Uri.parse(AnasysicHelp.this.url).getHost();
            // A help address with no host makes helpHost null, so every link then goes to an
            // external app.
            if (helpHost != null && helpHost.equals(Uri.parse(url).getHost())) {
                webView.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, only the trace is printed; returning true below
                    // means the WebView itself never follows it.
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView wv, String url) {
            super.onPageFinished(wv, url);
            // Dismisses whichever dialog was shown last, either from onCreate or from refresh.
            progressDialog.dismiss();
        }

        // hides the page and shows the error layout
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            AnasysicHelp.this.webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }
}
