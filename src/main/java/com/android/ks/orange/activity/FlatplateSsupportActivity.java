/*
 * Shows a server web page inside an X5 WebView from the Tencent SDK, with a loading dialog and a
 * fallback error panel. onCreate reads the "value" extra and calls initWebView. initWebView
 * configures caching, registers a JsBridge, loads the page with the account id and access token as
 * query parameters, and wires the retry and settings buttons. FlatplateWebViewClient keeps
 * same-host pages inside the view, sends other links to outside apps, dismisses the dialog when a
 * page finishes and swaps in the error panel on a load error. onDestroy tears down the view and
 * the dialog.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.web.JsBridge;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FlatplateSsupportActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout errorLayout;
    private TextView refreshText, setupText;
    /**
     * Used by toast to run its UI work on the main thread.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    ActionBarHelper titleBar;
    /**
     * Appended unencoded as the "best" query parameter. A missing extra appears as the text
     * "null", since Java string concatenation renders null that way.
     */
    private String bestParam;
    private Context context;
    private String url;
    private JsBridge jsBridge;
    /**
     * Appended to the app's files dir; the web database and the app cache both live there.
     */
    private static final String WEB_CACHE_DIR = "/webcacheflatp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flat_plate_support);
        errorLayout = findViewById(R.id.line_error);
        refreshText = findViewById(R.id.tv_refersh);
        setupText = findViewById(R.id.tv_setup);
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help icon opens AnasysicHelp with "jump" set to true.
                Intent intent = new Intent(FlatplateSsupportActivity.this, AnasysicHelp.class);
                intent.putExtra("jump", true);
                startActivity(intent);
            }
        });
        bestParam = getIntent().getStringExtra("value");
        titleBar.setRightIcon(R.drawable.icon_help);
        titleBar.setTitle(R.string.flat_plate_support, this);
        webView = findViewById(R.id.web);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
       
    }


    private void initWebView() {
        WebSettings settings = webView.getSettings();
        jsBridge = new JsBridge(this);
        // Page scripts reach the bridge under this name, and onDestroy removes the same name.
        webView.addJavascriptInterface(jsBridge, "html_show_fingure");
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Offline, the view serves cached copies even when stale and uses the network only on a
        // cache miss.
        if (AppUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        String appCachePath = getFilesDir().getAbsolutePath() + WEB_CACHE_DIR;
        settings.setDatabasePath(appCachePath);
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(8388608L);
        // Loaded before the WebViewClient is set on the next line; the retry button builds the
        // same URL again.
        webView.loadUrl(ApiUrls.FLAT_PLATE_URL + "?userId=" + AppPrefs.getInstance().getAccountId() + "&access_token=" + AppPrefs.getInstance().getAccessTokenPwd() + "&best=" + bestParam);
        webView.setWebViewClient(new FlatplateWebViewClient());
        refreshText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.loadUrl(ApiUrls.FLAT_PLATE_URL + "?userId=" + AppPrefs.getInstance().getAccountId() + "&access_token=" + AppPrefs.getInstance().getAccessTokenPwd() + "&best=" + bestParam);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Each retry shows a new dialog and overwrites progressDialog, which
                // onPageFinished later dismisses.
                progressDialog = AppUtils.showNoBgLoadingDialog(FlatplateSsupportActivity.this, false, getString(R.string.waiting), null);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the page's default long-press handling.
                return true;
            }
        });
        setupText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system data roaming settings, so mobile data can be adjusted before a
                // retry.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
        // Shown after the first load starts; onPageFinished dismisses it.
        progressDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
    }

    
    /**
     * Back closes the screen; other keys are passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back never steps through the WebView's page history; it closes the screen at once.
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity's window goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            // The interface is removed before destroy, so the page can no longer reach the bridge.
            webView.removeJavascriptInterface("html_show_fingure");
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * web回调，显示Toast提示语
     */
    @JavascriptInterface
    public void toast(final String value) {
        // JavaScript-interface calls can arrive off the UI thread, so the toast is posted to the
        // handler.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Empty text and the literal "0" are ignored.
                if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                    AppUtils.showSingleToast(value);

                }

            }
        });
    }

    @Override
    public void OnColorChanged(int color) {

    }

    private class FlatplateWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isFlatPlatePage(url)) {
                view.loadUrl(url);
            } else {
                try {
                    // Other links, such as mailto: or tel:, go to whichever app handles
                    // ACTION_VIEW. With none installed, the exception is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Always true, so the view never navigates on its own; matching pages are loaded
            // explicitly above.
            return true;
        }

        private boolean isFlatPlatePage(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(ApiUrls.FLAT_PLATE_URL);
            String scheme = target.getScheme();
            String baseHost = base.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && baseHost != null && baseHost.equalsIgnoreCase(target.getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the most recently shown dialog, including those shown by retry.
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the page and shows the panel holding the retry and settings buttons.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
