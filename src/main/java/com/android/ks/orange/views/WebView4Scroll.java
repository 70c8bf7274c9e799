package com.android.ks.orange.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView inside a SwipeRefreshLayout: pull-to-refresh is enabled only while the page is
 * scrolled to its top, so scrolling the page up never starts a refresh.
 */
public class WebView4Scroll extends WebView {
    private SwipeRefreshLayout refreshView;

    public WebView4Scroll(Context context) {
        super(context);
    }

    public WebView4Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView4Scroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRefreshView(SwipeRefreshLayout refreshView) {
        this.refreshView = refreshView;
        refreshView.setEnabled(getScrollY() == 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (refreshView != null) {
            refreshView.setEnabled(t == 0);
        }
    }
}
