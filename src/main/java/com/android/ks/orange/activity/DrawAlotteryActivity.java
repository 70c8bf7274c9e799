/*
 * Loads a web page whose address the server returns for the current access token, and handles
 * refresh, errors and back navigation around it. onCreate shows a loading dialog and, when the
 * network is up, fetchUrl requests the address on a worker thread, stores it in url and hands
 * control to loadWebPage on the UI thread. The page client then dismisses the dialog when the page
 * finishes or fails. Pull-to-refresh and the error screen's refresh button both go through
 * reloadDrawAlotter, which fetches again while url is empty and otherwise reloads the page.
 * Failures hide the WebView and show errorLayout.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.WebView4Scroll;
import com.android.ks.orange.web.JsBridge;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class DrawAlotteryActivity extends BaseActivity  implements SwipeRefreshLayout.OnRefreshListener  {
	private Context context;
	private WebView4Scroll webView;
	private JsBridge dataHelper;
	private SwipeRefreshLayout swipeLayout; 
	/**
	 * 加载对话框
	 */
	private ProgressDialog progressDialog;
	private LinearLayout errorLayout;
	private TextView refreshButton, setupButton;
	boolean isFirstLoad = true;
	private String url = null;
	ActionBarHelper titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_health_draw);
		// The first listener steps back one page, or finishes when there is no history; the second
		// rewinds the whole history to the first page.
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				while (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		titleBar.setBackgroundRes(R.drawable.lottery_bg);
		
		swipeLayout = findViewById(R.id.id_swipe_ly);//下拉刷新
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.main_level1,  R.color.main_level1, R.color.main_level1,  R.color.main_level1);  
		webView = findViewById(R.id.web);
		errorLayout = findViewById(R.id.line_error);
		refreshButton = findViewById(R.id.tv_refersh);
		setupButton = findViewById(R.id.tv_setup);
		titleBar.setTitle(getString(R.string.draw_lottery));
		webView.setRefreshView(swipeLayout);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new dialog is shown after the reload has started; it is later dismissed by
				// the page client or by showFetchError, which both read the progressDialog field
				// when they run.
				if(AppUtils.isNetworkAvailable(DrawAlotteryActivity.this)){
					reloadDrawAlotter();
					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					progressDialog = AppUtils.showNoBgLoadingDialog(DrawAlotteryActivity.this, false, getString(R.string.waiting), null);
				}else{
					AppUtils.showSingleToast(getString(R.string.Network_error));
				}
			}
		});
		
		setupButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * 跳转到数据漫游设置
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				startActivity(intent);
			}
		});
		
		// The dialog is shown before the network check, so both branches must dismiss it: the
		// offline branch does so at once, and the online branch leaves it to the page client or
		// showFetchError.
		progressDialog = AppUtils.showNoBgLoadingDialog(this, false, getString(R.string.waiting), null);
		if(HttpClientManager.isNetworkAvailable(this.getApplicationContext())){
			fetchUrl();
		}else{
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			progressDialog.dismiss();
		}
		
	}

	/**
	 * Runs the request off the UI thread. An empty body, one of 8 characters or fewer, or an
	 * exception shows the error layout and dismisses the loading dialog; url stays unset so the
	 * next reload fetches again.
	 */
	private void fetchUrl(){
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					result = HttpClientManager.getBodyStatic(ApiUrls.DRAW_LOTTERY_URL+AppPrefs.getInstance().getAccessTokenPwd());
                    DebugLog.logError(result);
                    if(!TextUtils.isEmpty(result) && result.length()>8){
                    	JSONObject json = new JSONObject(result);
                    	// optString yields an empty string when the key is absent, which makes
                    	// reloadDrawAlotter fetch again on the next refresh; url is assigned
                    	// before loadWebPage is posted, so the posted runnable reads the new
                    	// address.
                    	url = json.optString("url");
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadWebPage();
							}
						});
                    }else{
                    	showFetchError();
                    }
				} catch (Exception e) {
					e.printStackTrace();
					showFetchError();
				}
			}
		}).start();
	}
	
	private void showFetchError(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) {
					return;
				}
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Enables JavaScript and zoom controls, starts loading url, then installs DrawWebViewClient so
	 * that page completion and load errors reach the dialog and errorLayout.
	 */
	private void loadWebPage()
    {
		if (isDestroyed()) {
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new DrawWebViewClient());
    }  

	private class DrawWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps each followed link inside this WebView.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Sets the same state as showFetchError, so the refresh button on errorLayout can
			// retry.
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			progressDialog.dismiss();
		}
	}

	/**
	 * Back with history rewinds to the first page in one press and consumes the key; back without
	 * history finishes the activity, and other keys are passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			while (webView.canGoBack()) {
				webView.goBack();
			}
			return true;
		} else {
			finish();
		}

		// Reached only after finish for a back key with no history; the key is reported as not
		// consumed.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearCache();
		// A fetch or a delayed refresh that ends later checks isDestroyed and leaves it alone.
		webView.destroy();
	}

	public void clearCache() {
		if (webView != null) {
			// Passing true also removes the cache files on disk.
			webView.clearCache(true);
		}
	}

	public void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnColorChanged(int color) {
		
	}

	@Override
	public void onRefresh() {
		// The reload runs 1500 ms after the pull, and the spinner is stopped in the same runnable;
		// the Handler is created here on the UI thread, so the runnable runs there too.
		new Handler().postDelayed(new Runnable() { 
			@Override
			public void run() {
				reloadDrawAlotter();
				swipeLayout.setRefreshing(false); 
			}
		}, 1500); 
	}
	 
	/**
	 * Offline, a toast is shown and the WebView becomes INVISIBLE rather than GONE, so it keeps
	 * its layout space. Online, an empty url means no address has been obtained yet, so fetchUrl
	 * is repeated; otherwise the current page is reloaded and the error screen hidden.
	 */
	public void reloadDrawAlotter(){
		if (isDestroyed()) {
			return;
		}
		if(AppUtils.isNetworkAvailable(this)){
			if(TextUtils.isEmpty(url)){
				fetchUrl();
			}else{
				webView.reload();
				webView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
		}else{
			AppUtils.showSingleToast(getString(R.string.Network_error));
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
		}
	}
}
