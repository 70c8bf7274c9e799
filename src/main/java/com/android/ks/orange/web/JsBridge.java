/*
 * Object handed to a WebView so page JavaScript can call back into the app. Each constructor
 * stores its activity in the matching field and leaves the rest null. Each exposed method forwards
 * to one fixed activity, and only toast checks which activity is present.
 */
package com.android.ks.orange.web;

import android.webkit.JavascriptInterface;

import com.android.ks.orange.activity.AnasysicHelp;
import com.android.ks.orange.activity.FlatplateSsupportActivity;
import com.android.ks.orange.activity.HealthyAnasysisActivity;
import com.android.ks.orange.activity.LoadWebViewActivity;
import com.android.ks.orange.activity.PolemoMessageDetailActivity;
import com.android.ks.orange.activity.SeesawGameActivity;

public class JsBridge {
    /**
     * Only the field matching the constructor used is set.
     */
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
     * Shown by the plank page or by the health analysis page, whichever built this bridge.
     */
    @JavascriptInterface
    public void toast(String str) {
        // With any other activity the message is dropped.
        if (flatplateActivity != null) {
            flatplateActivity.toast(str);
        } else if (healthyActivity != null) {
            healthyActivity.toast(str);
        }
    }

    /**
     * Callable only on a bridge built with SeesawGameActivity. WebView calls these methods on its
     * own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void exitGame(){
        seesawActivity.exitGame();
    }

    /**
     * Like share, this needs a bridge built with LoadWebViewActivity.
     */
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
