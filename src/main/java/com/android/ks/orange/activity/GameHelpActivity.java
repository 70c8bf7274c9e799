/*
 * Shows the game help page in an X5 web view, with a loading dialog that stays until the page
 * finishes or fails to load. Links open inside the same view, the back icon closes the screen, and
 * the guide icon opens GameGuideActivity.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.GameConstants;
import com.android.ks.orange.R;
import com.android.ks.orange.tbs.X5WebView;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.tencent.smtt.sdk.WebViewClient;

public class GameHelpActivity extends BaseActivity {

    private X5WebView webView;
    private ProgressDialog loadingDialog;
    private ImageView guideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance();
        ActivityStack.trackActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game_help);

        webView = findViewById(R.id.wv_game_help);
        guideButton = findViewById(R.id.iv_game_guide);
        webView.setWebViewClient(new HelpWebViewClient());
        // Starts the load first; the dialog shown next is dismissed by HelpWebViewClient in
        // onPageFinished or onReceivedError.
        webView.loadUrl(GameConstants.GAMERACE_HELP_URL);
        loadingDialog = AppUtils.showNoBgLoadingDialog(this, false, null, null);
        findViewById(R.id.iv_load_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameHelpActivity.this, GameGuideActivity.class));
            }
        });
    }

    @Override
    public void OnColorChanged(int color) {

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog again in case the page never finished, then frees the web view
        // before the base teardown.
        loadingDialog.dismiss();
        webView.destroy();
        super.onDestroy();
    }

    private class HelpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            // Loading the link in this view and returning true keeps navigation inside the screen
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the web view and removes the dialog once a page has loaded.
            webView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            // A load error also reveals the view and removes the dialog, so the screen is not left
            // blocked.
            webView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }

    }
}
