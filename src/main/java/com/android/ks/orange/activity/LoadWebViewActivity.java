/*
 * Shows one of several server-rendered record pages in an embedded WebView, chosen by the "type"
 * intent extra, and lets the page's script close the screen or start a share. initPage picks the
 * cache subfolder, title-bar handlers and start URL for the type. initWebView then builds the
 * cache directory from that folder, loads the URL and shows a loading dialog that
 * WebClient.onPageFinished dismisses, so initPage must run first. The flags atHome,
 * inDiamondDetail and diamondLoaded are shared by the title-bar handlers, the back key and
 * onPageFinished to track whether a sub-page is showing. Sharing may pause for a
 * storage-permission request before doShare builds the share sheet, which a Handler then opens.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.web.JsBridge;
import com.android.ks.orange.net.ServerConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

@SuppressLint("NewApi")
public class LoadWebViewActivity extends BaseActivity {
    /**
     * Static, so a value set by one instance of this activity is seen by every other; initWebView
     * reads it to build the per-page-group cache directory.
     */
    private static String cachePath = "";
    private WebView webView;
    private JsBridge jsBridge;
    /**
     * url is the home page for the current type and is reloaded by the retry text and
     * reloadDiamond; shareTitle and shareLink are kept so onRequestPermissionsResult can finish a
     * share after the permission dialog.
     */
    private String url, shareTitle, shareLink;
    /**
     * Holds the "type" extra, "1" to "7"; the extra must be present because equals is called on it
     * directly in many places.
     */
    String pageType;
    /**
     * Shown at start and on every retry, dismissed in WebClient.onPageFinished.
     */
    private ProgressDialog progressDialog;
    /**
     * 显示当前页的url
     */
    private String currentUrl;
    /**
     * Built in initPage; type "3" gets its own instance with a right-button handler, every other
     * type uses the generic one.
     */
    ActionBarHelper titleBar;
    private LinearLayout errorLayout;
    private TextView refreshText, setupText;
    /**
     * 钻石详情，主页面标志位
     */
    private boolean inDiamondDetail = false, atHome = true, diamondLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before initPage and initWebView, which wire listeners onto
        // them.
        setContentView(R.layout.act_sport_detail);
        errorLayout = findViewById(R.id.line_error);
        refreshText = findViewById(R.id.tv_refersh);
        setupText = findViewById(R.id.tv_setup);
        webView = findViewById(R.id.web);
        // Must precede initWebView, which reads url and cachePath set here.
        initPage();
        initWebView();
    }

    private void initPage() {

        pageType = getIntent().getStringExtra("type");
        // Type "3" is skipped here because its branch below builds a title bar with an extra
        // right-button listener.
        if (!pageType.equals("3")) {
            titleBar = new ActionBarHelper(LoadWebViewActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left button: on a sub-page with history it steps back and restores the
                    // record title; otherwise it closes the screen, first reopening
                    // BicycleActivity for type "6".
                    if (!atHome && webView.canGoBack()) {
                        webView.goBack();
                        titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
                        atHome = true;
                    } else {
                        if (pageType.equals("6")) {
                            Intent intent = new Intent(LoadWebViewActivity.this, BicycleActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            }, null);
        }

        // Each type sets a cache folder, title and URL; for example "2", "5" and "6" all load
        // sport_record and differ only in the type query value, 0, 1 and 4.
        if (pageType.equals("1")) {
            cachePath = "/webcache/run";
            titleBar.setTitle(R.string.treadmill_detail, LoadWebViewActivity.this);
            // The shareUrl extra gets "&isShare=true" appended with an ampersand, so it is
            // expected to carry a query string already.
            url = getIntent().getStringExtra("shareUrl") + "&isShare=true";
        } else if (pageType.equals("2")) {
            cachePath = "/webcache/sport";
            titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
            // The access token and account id are passed as query parameters on the host returned
            // by ServerConfig.host.
            url = ServerConfig.host("http://rest.sample.example/sport_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&userId=" + AppPrefs.getInstance().getAccountId() + "&type=0";
        } else if (pageType.equals("3")) {
            cachePath = "/webcache/mydiamond";
            titleBar = new ActionBarHelper(LoadWebViewActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left button leaves the help page by reloading the diamond list and restoring
                    // its title and help icon; from the list it closes the screen.
                    if (inDiamondDetail) {
                        cachePath = "/webcache/mydiamond";
                        webView.loadUrl(url);
                        titleBar.setRightVisibility(View.VISIBLE);
                        titleBar.setTitle(R.string.my_diamond, LoadWebViewActivity.this);
                        inDiamondDetail = false;
                        reloadDiamond();
                    } else {
                        finish();
                    }
                }

            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right button opens the help page and hides itself until the list is shown
                    // again.
                    cachePath = "/webcache/diamonddetail";
                    String diamondUrl = ApiUrls.diamondDetailUrl + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd() + "&accountId=" + AppPrefs.getInstance().getAccountId();
                    webView.loadUrl(diamondUrl);
                    inDiamondDetail = true;
                    atHome = false;
                    titleBar.setTitle(R.string.diamond_description, LoadWebViewActivity.this);
                    titleBar.setRightVisibility(View.INVISIBLE);
                }

            });

            titleBar.setTitle(R.string.my_diamond, LoadWebViewActivity.this);
            titleBar.setRightIcon(R.drawable.icon_help);
            titleBar.setRightVisibility(View.VISIBLE);
            url = ServerConfig.host("http://rest.sample.example/diamond_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&accountId=" + AppPrefs.getInstance().getAccountId();

        } else if (pageType.equals("4")) {
            cachePath = "/webcache/mygold";
            titleBar.setTitle(R.string.my_gold, LoadWebViewActivity.this);
            url = ServerConfig.host("http://rest.sample.example/gold_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&accountId=" + AppPrefs.getInstance().getAccountId();
        } else if (pageType.equals("5")) {
            cachePath = "/webcache/sport";
            titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
            url = ServerConfig.host("http://rest.sample.example/sport_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&userId=" + AppPrefs.getInstance().getAccountId() + "&type=1";
        } else if (pageType.equals("6")) {
            cachePath = "/webcache/sport";
            titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
            url = ServerConfig.host("http://rest.sample.example/sport_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&userId=" + AppPrefs.getInstance().getAccountId() + "&type=4";
        } else if (pageType.equals("7")) {
            cachePath = "/webcache/health";
            titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
            url = ServerConfig.host("http://rest.sample.example/healthValue_record/?access_token=") + AppPrefs.getInstance().getAccessTokenPwd() + "&accountId=" + AppPrefs.getInstance().getAccountId();
        }
    }

    /**
     * 重载当前钻石数量
     */
    private void reloadDiamond() {
        // Only acts for type "3" while the list has not been marked loaded; once onPageFinished
        // has set diamondLoaded, this call does nothing.
        if (pageType.equals("3") && !diamondLoaded) {
            url = ServerConfig.host("http://rest.sample.example/diamond_record/?access_token=") +
                    AppPrefs.getInstance().getAccessTokenPwd() + "&accountId=" + AppPrefs.getInstance().getAccountId();
            webView.loadUrl(url);
            // Keeps the flag false until the next onPageFinished at home sets it.
            diamondLoaded = false;
        }
    }

    @Override
    protected void onResume() {
        // Only delegates.
        super.onResume();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        jsBridge = new JsBridge(LoadWebViewActivity.this);
        // Page script reaches JsBridge under the name "html_show_fingure".
        webView.addJavascriptInterface(jsBridge, "html_show_fingure");
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 根据网络状态选择缓存策略
        if (AppUtils.isNetworkAvailable(this)) {
            // 网络可用
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络不可用
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 设置数据库路径
        String cacheDirPath = getFilesDir().getAbsolutePath() + cachePath + "/" + AppPrefs.getInstance().getAccountId();
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 准备完毕后开始加载URL
        webView.loadUrl(url);
        webView.setWebViewClient(new WebClient());
        refreshText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry reloads the home URL only when a network is available, swapping the error
                // layout back for the WebView.
                if (AppUtils.isNetworkAvailable(LoadWebViewActivity.this)) {
                    webView.loadUrl(url);
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    progressDialog = AppUtils.showNoBgLoadingDialog(LoadWebViewActivity.this, false, getString(R.string.waiting), null);
                } else {
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                }
            }
        });

        setupText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the system data roaming settings so the user can enable mobile data.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
        // Dismissed in onPageFinished.
        progressDialog = AppUtils.showNoBgLoadingDialog(LoadWebViewActivity.this, false, getString(R.string.waiting), null);
    }

    /**
     * 重写返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a sub-page with history steps back, restores the title for the type and consumes
        // the key by returning true.
        if (!atHome && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            titleBar.setRightVisibility(View.VISIBLE);
            atHome = true;
            if (pageType.equals("3")) {
                titleBar.setTitle(R.string.my_diamond, LoadWebViewActivity.this);
                inDiamondDetail = false;
            } else {
                titleBar.setTitle(R.string.sport_record, LoadWebViewActivity.this);
            }
            // For type "3" this may reload the diamond list, as described at reloadDiamond.
            reloadDiamond();

            return true;
        } else {
            // 只有返回键关闭页面，其它按键交给系统处理
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                // Keys other than back keep their default handling.
                return super.onKeyDown(keyCode, event);
            }
            // Back from the home page closes the screen, reopening BicycleActivity first for type
            // "6".
            if (pageType.equals("6")) {
                Intent intent = new Intent(LoadWebViewActivity.this, BicycleActivity.class);
                startActivity(intent);
            }
            finish();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @JavascriptInterface
    public void exit() {
        // Callable from page script to close the screen.
        finish();
    }

    @JavascriptInterface
    public void share(String title, String link) {
        shareTitle = title;
        // JsBridge hands over the page's link to share here.
        shareLink = link;
        // On devices with runtime permissions a missing storage permission triggers a request, and
        // sharing continues in onRequestPermissionsResult; otherwise it shares at once.
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (!PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionHelper.getInstance(getApplicationContext()).requestPermission(LoadWebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                doShare(title);
            }
        } else {
            doShare(title);
        }
    }

    private void doShare(String title) {
        // The thumbnail URL and nickname come from CacheManager; the description is the nickname
        // placed between two fixed strings.
        setShareContent(LoadWebViewActivity.this, CacheManager.getInstance().getString("imageUrl"),
                title, getString(R.string.from_lesee_share) + CacheManager.getInstance().getString("nickName") + getString(R.string.from_ones_share));
    }

    ShareAction shareAction;

    public void setShareContent(Activity activity, String imageUrl, String title, String content) {
        // Prefers a non-empty shareLink; else drops the last 13 characters of currentUrl, so a
        // 60-character URL yields its first 47; with neither, the method returns without sharing.
        String link = shareLink != null && shareLink.length() > 0 ? shareLink
                : currentUrl != null && currentUrl.length() >= 13 ? currentUrl.substring(0, currentUrl.length() - 13) : null;
        if (link == null) {
            return;
        }
        UMWeb web = new UMWeb(link);
        web.setTitle(title);//标题
        UMImage image = new UMImage(this, imageUrl);
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述
        // The sheet offers QQ, Qzone, WeChat and WeChat Moments, with results reported to
        // shareListener.
        shareAction = new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(content)
                .withMedia(web)
                .setCallback(shareListener);
        // The handler was created during construction on the main thread, so the sheet opens there
        // whichever thread called this.
        handler.sendEmptyMessage(0x123);
    }

    /**
     * Ignores the message contents; any message opens the most recent shareAction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            shareAction.open();
        }
    };

    /**
     * Only failure and cancellation give user feedback; start and success are no-ops.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The library's error message is appended to the failure text.
            Toast.makeText(LoadWebViewActivity.this, getString(R.string.share_fail) + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(LoadWebViewActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share library can finish flows that return through an activity
        // result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 去掉url中的查询参数（含access_token），仅用于日志
     */
    private static String stripQuery(String link) {
        if (link == null) {
            return null;
        }
        int index = link.indexOf('?');
        return index < 0 ? link : link.substring(0, index);
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same view, and returning true stops it from
            // leaving the WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Marks the diamond list loaded only while at home, which reloadDiamond checks.
            if (pageType.equals("3") && atHome) {
                diamondLoaded = true;
            }
            progressDialog.dismiss();
            // Only URLs containing "type" update currentUrl and the title: treadmill_record with
            // type 1 shows the treadmill title, bike_record with type 4, 11 or 12 shows the bike
            // title, both marking a sub-page.
            if (url.contains("type")) {
                Uri uri = Uri.parse(url);
                String type = uri.getQueryParameter("type");
                if (url.contains("treadmill_record") && type.equals("1")) {
                    atHome = false;
                    titleBar.setTitle(R.string.treadmill_detail, LoadWebViewActivity.this);
                } else if (url.contains("bike_record") && (type.equals("4") || type.equals("11") || type.equals("12"))) {
                    titleBar.setTitle(R.string.bike_detail, LoadWebViewActivity.this);
                    atHome = false;
                }
                currentUrl = url;
                // The query, which holds the access token, is removed before logging.
                DebugLog.logError("  298   " + stripQuery(currentUrl));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error layout replaces the page only when the network is down; other load errors
            // leave the page as it is.
            if (!AppUtils.isNetworkAvailable(LoadWebViewActivity.this)) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String resourceUrl) {
            super.onLoadResource(view, resourceUrl);
            // Logs each loaded resource without its query string.
            DebugLog.logError("  318   " + stripQuery(resourceUrl));
        }
    }

    @Override
    public void OnColorChanged(int color) {
    }

    public void clearCache() {
        // Passing true also clears cached files on disk.
        if (webView != null) webView.clearCache(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant and a denial of the storage permission both go on to doShare with the stored
        // title; empty result arrays, as when the request is interrupted, skip sharing.
        if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doShare(shareTitle);
        } else if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            doShare(shareTitle);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
