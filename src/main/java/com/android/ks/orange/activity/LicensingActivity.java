/*
 * Shows a static agreement screen whose title bar back action finishes the activity.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.view.View;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.views.ActionBarHelper;

public class LicensingActivity extends BaseActivity {
    ActionBarHelper titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenseing);
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION hides the navigation bar only until the user next touches
        // the screen, when the system clears it.
        findViewById(R.id.ll_licensece).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		initTitleBar();
    }
	private void initTitleBar(){
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.user_procontrol, this);
	}

	@Override
	public void OnColorChanged(int color) {
		
	}
}
