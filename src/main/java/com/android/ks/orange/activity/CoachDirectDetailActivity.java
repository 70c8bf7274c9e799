/*
 * Loads the web page whose address arrives in the "url" intent extra into a WebView with
 * JavaScript enabled, and exposes toast to the page's scripts. A loading dialog opens when loading
 * starts and on each retry, and the web client closes it when a page finishes. If loading fails
 * while the device has no network, the error layout with retry and settings buttons replaces the
 * page. The title bar's second button opens AnasysicHelp with "jump" set to true.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CoachDirectDetailActivity extends BaseActivity  {

    private WebView webView;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView setupButton;
    private ProgressDialog progressDialog;
    private String url;
    ActionBarHelper titleBar;
    /**
     * Created on the main thread; used to move toast calls from the script bridge onto that
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coach_director);
        errorLayout = findViewById(R.id.line_error);
        refreshButton = findViewById(R.id.tv_refersh);
        setupButton = findViewById(R.id.tv_setup);
        titleBar = new ActionBarHelper(this,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },   new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                Intent intent = new Intent(CoachDirectDetailActivity.this, AnasysicHelp.class);
                intent.putExtra("jump", true);
                startActivity(intent);
            }
        });
        titleBar.setTitle(R.string.coach_direct, this);
        webView = findViewById(R.id.web);
        // The caller must supply the page address under the "url" extra.
        url = getIntent().getStringExtra("url");
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Scripts must be enabled for the page to reach the toast bridge.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Page scripts reach toast() below under the same name as on the plank page.
        webView.addJavascriptInterface(this, "html_show_fingure");
        webView.loadUrl(url);
        webView.setWebViewClient(new DetailWebViewClient());
        /**
         * 点击刷新按钮，重新加载网页
         */
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the page, brings the WebView back in place of the error layout and
                // opens a new dialog, which onPageFinished closes.
                webView.reload();
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressDialog = AppUtils.showNoBgLoadingDialog(CoachDirectDetailActivity.this, false, getString(R.string.waiting), null);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
        /**
         * 点击设置，跳转到设置网络界面
         */
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
        // Covers the first load; onPageFinished dismisses it.
        progressDialog = AppUtils.showNoBgLoadingDialog(CoachDirectDetailActivity.this, false, getString(R.string.waiting), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen; other keys are passed on.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back closes the screen directly and does not step back through the page history.
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the field is cleared before the base class finishes tearing
        // down.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    /**
     * 次方法用于h5 调用js弹出toast
     */
    @JavascriptInterface
    public void toast(final String message) {
        // Bridge methods can be called off the main thread, so the toast is posted to the
        // main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Empty text and "0" show nothing. For example, toast("0") is ignored and
                // toast("Saved") is shown.
                if (!TextUtils.isEmpty(message) && !message.equals("0")) {
                    AppUtils.showSingleToast(message);
                }

            }
        });

    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same WebView instead of leaving the app; returning true
            // marks the load as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Depends on the dialog created in initWebView.
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // While online, errors leave the page visible; the error layout replaces it only when
            // there is no network.
            if (!HttpClientManager.isNetworkAvailable(CoachDirectDetailActivity.this)) {
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void OnColorChanged(int color) {

    }
}
