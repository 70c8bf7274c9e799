/*
 * Reports page start and end events to MobclickAgent on resume and pause, naming the page by the
 * fragment's runtime class name.
 */
package com.android.ks.orange.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class PageTrackingFragment extends Fragment{
    private String pageName = "";

    @Override
    public void onPause() {
        super.onPause();
        // Re-read before each report, so the sent name is the class name, replacing any value from
        // setPageName unless a subclass overrides updatePageName.
        updatePageName();
        MobclickAgent.onPageEnd(pageName);
    }

    public void updatePageName() {
        this.pageName = getClass().getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageName();
        MobclickAgent.onPageStart(pageName);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
