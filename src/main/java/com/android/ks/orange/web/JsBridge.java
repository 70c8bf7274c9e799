package com.android.ks.orange.web;

import android.webkit.JavascriptInterface;

import com.android.ks.orange.activity.AnasysicHelp;
import com.android.ks.orange.activity.FlatplateSsupportActivity;
import com.android.ks.orange.activity.HealthyAnasysisActivity;
import com.android.ks.orange.activity.LoadWebViewActivity;
import com.android.ks.orange.activity.PolemoMessageDetailActivity;
import com.android.ks.orange.activity.SeesawGameActivity;

public class JsBridge {
    HealthyAnasysisActivity healthyActivity;
    AnasysicHelp anasysicHelp;
    FlatplateSsupportActivity flatplateActivity;
    SeesawGameActivity seesawActivity;
    LoadWebViewActivity loadWebViewActivity;
    PolemoMessageDetailActivity polemoActivity;

    public JsBridge(HealthyAnasysisActivity activity) {
        healthyActivity = activity;
    }
    public JsBridge(LoadWebViewActivity activity) {
        loadWebViewActivity = activity;
    }

    public JsBridge(PolemoMessageDetailActivity activity) {
        polemoActivity = activity;
    }

    public JsBridge(SeesawGameActivity activity) {
        seesawActivity = activity;
    }
    public JsBridge(AnasysicHelp activity) {
        anasysicHelp = activity;
    }

    public JsBridge(FlatplateSsupportActivity activity) {
        flatplateActivity = activity;
    }

    /**
     * Applies only to a bridge built with FlatplateSsupportActivity.
     */
    @JavascriptInterface
    public void toast(String str) {
        flatplateActivity.toast(str);
    }

    @JavascriptInterface
    public void exitGame(){
        seesawActivity.exitGame();
    }

    @JavascriptInterface
    public void exit(){
        loadWebViewActivity.exit();
    }
    @JavascriptInterface
    public void share(String title,String url){
        loadWebViewActivity.share(title,url);
    }

    @JavascriptInterface
    public void ContentTitle(String title){
        polemoActivity.ContentTitle(title);
    }
}
