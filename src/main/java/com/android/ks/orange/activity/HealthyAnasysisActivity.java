/*
 * Shows the health analysis web page in a WebView inside a swipe-to-refresh layout, but only after
 * checking the local user data. onCreate builds the title bar, then checkDataReady reads a row
 * from SportsDao and either sets up the WebView or shows a toast and finishes. The web client
 * keeps links on the analysis host inside the view, hands other links to the system, and switches
 * to an error layout when a load fails. The shared loadingDialog is shown when a load or retry
 * starts and dismissed when a page finishes or fails; Back steps through the web history before
 * closing.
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
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.web.JsBridge;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.WebView4Scroll;

/**
 * 健康分析页面
 */
@SuppressLint("NewApi")
public class HealthyAnasysisActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private WebView4Scroll webView;
    private JsBridge jsBridge;
    private Context context;
    /**
     * Combined with the files directory and the account id, so each account gets its own web cache
     * path.
     */
    private static String cacheDirName = "/health/cache";
    ActionBarHelper titleBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout errorLayout;
    private TextView retryText;
    private TextView setupText;
    private ProgressDialog loadingDialog;
    /**
     * Starts true, and checkDataReady only ever clears it.
     */
    boolean dataReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_health_analisis);
        titleBar = new ActionBarHelper(this,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
            public void onClick(View v) {
                if (HttpClientManager.isNetworkAvailable(HealthyAnasysisActivity.this)) {
                    startActivity(new Intent(HealthyAnasysisActivity.this, AnasysicHelp.class));
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
            }
        });
        titleBar.setRightIcon(R.drawable.icon_help);
        refreshLayout = findViewById(R.id.id_swipe_ly);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.main_level1,
                R.color.main_level1, R.color.main_level1, R.color.main_level1);
        webView = findViewById(R.id.web);
        webView.setRefreshView(refreshLayout);
        errorLayout = findViewById(R.id.line_error);
        retryText = findViewById(R.id.tv_refersh);
        setupText = findViewById(R.id.tv_setup);
        titleBar.setTitle(R.string.health_analysis,this);
        // An exception from reading the data, such as a row shorter than 18 entries, ends the
        // screen with the same toast as incomplete data.
        try {
			checkDataReady();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showSingleToast(getResources().getString(R.string.info_no_all));
			finish();
		}
       
    }
    
    /**
     * Requires entries 8 and 16 to be neither empty nor "null", and entries 9 and 17 to also not
     * be "0.0"; a null row, or one with at most two entries, leaves dataReady true and the page
     * loads.
     */
    private void checkDataReady() throws Exception{    	
    	SportsDao dao = new SportsDao();
        Object[] data = dao.getUserData();  
        if (null != data && data.length > 2) {
        	if(data[8].toString().equals("null") || data[8].toString().length() <= 0){
        		dataReady = false;
        	}
        	if(data[16].toString().equals("null") || data[16].toString().length() <= 0){
        		dataReady = false;
        	}
        	if(data[9].toString().equals("null") || data[9].toString().equals("0.0") || data[9].toString().length() <= 0){
        		dataReady = false;
        	}  
        	if(data[17].toString().equals("null") || data[17].toString().equals("0.0") || data[17].toString().length() <= 0){
        		dataReady = false;
        	}       	 	
        }
        
        if(dataReady){
        	initWebView();
        } else {
        	AppUtils.showSingleToast(getResources().getString(R.string.info_no_all));
        	finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Sets up the bridge, storage and an 8 MiB per-account app cache. With LOAD_CACHE_ELSE_NETWORK
     * a cached copy is used when one exists. The loading dialog is shown last and is dismissed by
     * the web client.
     */
    private void initWebView() {
    	refreshLayout.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        jsBridge = new JsBridge(HealthyAnasysisActivity.this);
        webView.addJavascriptInterface(jsBridge, "html_show_fingure");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024L);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + cacheDirName + "/" + AppPrefs.getInstance().getAccountId());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The access token is appended directly to ANALYSIS_URL, followed by the account id
        // parameter; the retry handler below rebuilds the same URL.
        webView.loadUrl(ApiUrls.ANALYSIS_URL + AppPrefs.getInstance().getAccessTokenPwd() + "&accountid=" + AppPrefs.getInstance().getAccountId());
        webView.setWebViewClient(new HealthWebClient());
        retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry reloads the page, shows the WebView again and opens a new loading dialog,
				// which the web client dismisses when the load ends.
				if (AppUtils.isNetworkAvailable(HealthyAnasysisActivity.this)) {
					webView.loadUrl(ApiUrls.ANALYSIS_URL + AppPrefs.getInstance().getAccessTokenPwd() + "&accountid=" + AppPrefs.getInstance().getAccountId());		
            		webView.setVisibility(View.VISIBLE);
            		errorLayout.setVisibility(View.GONE);
            		loadingDialog = AppUtils.showNoBgLoadingDialog(HealthyAnasysisActivity.this, false, getString(R.string.waiting), null);
            	} else {
            		AppUtils.showSingleToast(getString(R.string.Network_error));
            	}
			}
		});
        
        setupText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system data roaming settings so the user can turn on mobile data.
				Intent settings = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				startActivity(settings);
			}
		});

        loadingDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
    }

    private class HealthWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isAnalysisPage(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true stops the WebView from loading the URL itself, so same-host pages are
            // loaded explicitly above and others are only handed to the system.
            return true;
        }

        /**
         * True only for http or https with a host equal, ignoring case, to the ANALYSIS_URL host,
         * e.g. an https link on that host passes, while a different host, another scheme or no
         * host fails.
         */
        private boolean isAnalysisPage(String url) {
            if (url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            String scheme = target.getScheme();
            String host = target.getHost();
            String baseHost = Uri.parse(ApiUrls.ANALYSIS_URL).getHost();
            return host != null && baseHost != null
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host.equalsIgnoreCase(baseHost);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The WebView is hidden and the error layout shown, so the retry and settings actions
            // become reachable.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
    }

    /**
     * Back with web history steps back and returns true; Back without history finishes and returns
     * false; any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the WebView is destroyed and the activity ends, so no
        // dialog stays attached to the finished window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public void OnColorChanged(int color) {
    }

    public void toast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Waits one second, then reloads the page if the network is available or shows a toast if it
     * is not; either way the refresh spinner is stopped.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The WebView is destroyed with the screen, so a refresh due after that does nothing.
                if (isDestroyed()) {
                    return;
                }
                if (AppUtils.isNetworkAvailable(HealthyAnasysisActivity.this)) {
                    webView.reload();
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
                refreshLayout.setRefreshing(false);
            }

        }, 1000);
    }
}
