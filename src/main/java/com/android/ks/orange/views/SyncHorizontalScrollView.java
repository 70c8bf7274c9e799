package com.android.ks.orange.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolling strip for the tab bar of SportRecordActivity, which moves it with smoothScrollTo.
 * Once bound to the bar's content, it shows faded edges as a hint while the bar is wider than the
 * screen (the faded edge on a side disappears once that end is reached).
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private View nav;
    private Activity activity;
    private int screenWidth;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param nav         the bar's content (tabs and indicator)
     * @param activity    the hosting activity
     * @param screenWidth screen width in px
     */
    public void bind(View nav, Activity activity, int screenWidth) {
        this.nav = nav;
        this.activity = activity;
        this.screenWidth = screenWidth;
        updateEdgeHints();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateEdgeHints();
    }

    private void updateEdgeHints() {
        if (nav != null && !activity.isFinishing()) {
            setHorizontalFadingEdgeEnabled(nav.getWidth() > screenWidth);
        }
    }
}
