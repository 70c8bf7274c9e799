/*
 * Hosts an X5 web view set up for JavaScript, DOM, database and app caching, zoom, multiple
 * windows and geolocation, then loads a page whose address goes through ServerConfig.host. The
 * chrome and view clients are built as fields with this activity, and the refresh, back and home
 * buttons get listeners built the same way. saveToFile builds a folder from picDirPrefix and the
 * image URL, rejects targets whose canonical path falls outside the prefix directory, resolves the
 * file through getPicPath, and copies the URL's stream into it unless a non-empty copy already
 * exists.
 */
package com.android.ks.orange.tbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import com.android.ks.orange.R;
import com.android.ks.orange.net.ServerConfig;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 带快捷操作的Activity
 */
public class WebActivity extends Activity {
    // 图片下载位置前辍
    private String picDirPrefix = "/1mmj/";

    /**
     * Null until onCreate finds it in the layout, so the clients and listeners cannot use it while
     * they are being constructed.
     */
    X5WebView webView;
    /**
     * Created during field initialization, before onCreate, and attached to the web view only in
     * configureWebView.
     */
    WebViewClient webViewClient = new ActivityWebViewClient(this);

    //定义WebChromeClient用来辅助WebView内部处理Javascript的对话框，网站图标，网站标题，加载进度等
    WebChromeClient webChromeClient = new ActivityWebChromeClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        // configureWebView dereferences this field and also starts the first load, so the lookup
        // must come before it and every setting and client is in place before any page loads.
        webView = findViewById(R.id.web_filechooser);
        configureWebView();
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 配置WebView
     */
    private void configureWebView(){
        //WebView基础配置
        WebSettings webSetting =  webView.getSettings();

        //设置主要是对Webview的一些支持
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        webSetting.setDomStorageEnabled(true);//开启 DOM storage API 功能
        webSetting.setDatabaseEnabled(true);//开启 database storage API 功能
        webSetting.setAppCacheEnabled(true);//开启 Application Caches 功能
        // 80 * 1024 * 1024 = 83,886,080 bytes, i.e. 80 MB.
        webSetting.setAppCacheMaxSize(80*1024*1024);//设置 Application Caches 缓存目录的最大空间。这个值可以大于5MB
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webSetting.setAppCachePath(appCacheDir);//设置 Application Caches 缓存目录
        // getDir returns the app-private "database" directory, creating it when it does not exist
        // yet.
        String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(databasePath);//设置数据库路径

        webSetting.setAllowFileAccess(true);  //设置可以访问文件
        webSetting.setSaveFormData(true); //设置可以保存表单数据等
        webSetting.setSupportZoom(true); //设置可以支持缩放
        webSetting.setBuiltInZoomControls(true);// 设置出现缩放工具 是否显示缩放按钮，默认false
        webSetting.setLoadWithOverviewMode(true); //使用缩小以适合屏幕
        webSetting.setUseWideViewPort(true); // HTML Viewport Meta Tag 改进WebView对HTML页面的兼容度，通过该webSetting的get和set方法设置
        webSetting.setSupportMultipleWindows(true);//多窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js 可以直接打开窗口，如 window.open()，默认false

        webSetting.setUseWideViewPort(true);  //将图片调整到适合webview的大小 如果页面自适应的话这行代码就不要
        webSetting.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSetting.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webView.requestFocusFromTouch();//支持获取手势焦点，输入用户名、密码或其他
        webSetting.setGeolocationEnabled(true);//启用地理定位
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);//优先加载可视页面

        //配置WebChromeClient
        webView.setWebChromeClient(webChromeClient);
        //配置WebViewClient
        webView.setWebViewClient(webViewClient);

        //加载页面
        webView.loadUrl(ServerConfig.host("http://wap.ithome.com/html/85517.htm"));
    }

    /**
     * 绑定刷新返回回首页按钮
     */
    private void bindButtons() {
        //UI上面的按钮
        this.findViewById(R.id.bt_filechooser_flush).setOnClickListener(new WebFlushListener(this));
        this.findViewById(R.id.bt_filechooser_back).setOnClickListener(new WebBackListener(this));
        this.findViewById(R.id.bt_filechooser_home).setOnClickListener(new WebHomeListener(this));
    }


    //根据链接中的扩展名得到MIME类型，例如XXXXXX.js为application/x-javascript，
    //XXXXX.jpg为image/*，默认text/html。
    private String getMimeType(String url) {
        String type = "text/html";
        if (url.contains(".js")) {
            type = "application/x-javascript";
        } else if (url.contains(".css")) {
            type = "text/css";
        } else if (url.contains(".png") || url.contains(".jpg")
                || url.contains(".jpeg") || url.contains(".gif")
                || url.contains(".ico") || url.contains(".bmp")
                || url.contains(".tif") || url.contains(".pcx")
                || url.contains(".tga")) {
            type = "image/*";
        } else if (url.contains(".mp4") || url.contains(".3gp")
                || url.contains(".avi") || url.contains(".mkv")
                || url.contains(".mpg") || url.contains(".vob")
                || url.contains(".flv") || url.contains(".swf")
                || url.contains(".mov")) {
            type = "video/*";
        }
        return type;
    }

    /**
     * Returns null when external storage is not mounted; otherwise it creates the folder under the
     * storage root if needed and returns the path of name inside it, without creating the file
     * itself.
     */
    public File getPicPath(String folder, String name) {
        File dir = null;
        // 判断SD卡是否已挂载
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = Environment.getExternalStorageDirectory();
            dir = new File(fileDir, folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 文件
            File file = new File(dir.getPath() + "/" + name);
            dir = file;
        }
        System.out.println("11111  " + dir);
        return dir;
    }

    @SuppressLint("NewApi")
    public void saveToFile(String imgurl, String name) {
        InputStream is = null;
        FileOutputStream fos = null;
        String folder = picDirPrefix + imgurl.substring(0, 10);
        // An empty name becomes "#" so the target is always a file inside the folder rather than
        // the folder itself.
        String fileName = name.isEmpty() ? "#" : name;
        File baseDir = new File(Environment.getExternalStorageDirectory(), picDirPrefix);
        File target = new File(new File(Environment.getExternalStorageDirectory(), folder), fileName);
        // Download is skipped when the target resolves outside picDirPrefix; a name such as
        // "../../x" climbs above the base directory and fails this check.
        if (!isInsideDir(target, baseDir)) {
            return;
        }
        File file = getPicPath(folder, fileName);
        // Null means external storage is not mounted, so there is nowhere to write.
        if (file == null) {
            return;
        }

        // 文件路径 判断文件夹是否存在
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // 文件是否存在
        if (file.exists() && file.length() > 0) {
            // 已下载，无需再次下载
        } else {
            // The file is opened before the URL, and a failed download deletes it so no partial
            // file is kept. Only a non-empty file skips the download. The copy runs one byte at a time
            // until read returns -1.
            int read = 0;
            try {
                fos = new FileOutputStream(file);
                URL url = new URL(imgurl);
                is = url.openStream();
                read = is.read();
                while (read != -1) {
                    fos.write(read);
                    read = is.read();
                };
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isInsideDir(File file, File baseDir) {
        try {
            // The trailing separator makes a sibling directory whose name merely begins with the
            // base name fail the prefix test, and it also rejects the base directory itself.
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any error while resolving canonical paths counts as outside, so saveToFile writes
            // nothing.
            return false;
        }
    }

    private void loadFlash(String url) {
        String html = "<html><body bgcolor=\"black\"> <br/>";
        html += "<embed src=\"" + url + "\" width=\"100%\" height=\"90%\" scale=\"noscale\" type=\"application/x-shockwave-flash\"> </embed>";
        html += "</body></html>";
        webView.loadDataWithBaseURL("null", html, "text/html", "utf-8", "");
    }
}
