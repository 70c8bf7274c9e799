package com.android.ks.orange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.ks.orange.util.ActivityStack;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the AppCompat screens (MainActivity and the settings and profile screens that use the
 * support fragment manager or AppCompat themes); the same contract as BaseActivity.
 * <p>
 * Page tracking works as in fragment.BaseFragment: KSApplication turns Umeng's automatic activity
 * tracking off, so each screen reports itself here, from onResume to onPause. The page name is the
 * title the screen sets with super.setTitle, or the class name while it sets none.
 */
public abstract class BaseAppcompatActivity extends AppCompatActivity {

    /** True from onResume until onPause, so handlers can drop results that arrive in between. */
    protected boolean isActive;

    private String pageName;
    /** The name reported to onPageStart, so onPageEnd closes the same page. */
    private String startedPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so ActivityStack is listening when this screen is created.
        ActivityStack.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        startedPageName = pageName != null ? pageName : getClass().getName();
        MobclickAgent.onPageStart(startedPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        MobclickAgent.onPageEnd(startedPageName != null ? startedPageName : getClass().getName());
        MobclickAgent.onPause(this);
    }

    /** setTitle(int) comes here too; the title also becomes the tracked page name. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        pageName = title != null && title.length() > 0 ? title.toString() : null;
    }

    /** The theme colour of the app changed; every screen overrides this. */
    public abstract void OnColorChanged(int color);
}
