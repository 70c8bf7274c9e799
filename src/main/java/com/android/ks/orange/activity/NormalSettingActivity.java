/*
 * Shows the act_normal_setting layout under a title bar whose click listener closes the screen.
 * The color-change callback does nothing here.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.view.View;

import com.android.ks.orange.BaseAppcompatActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.views.ActionBarHelper;

public class NormalSettingActivity extends BaseAppcompatActivity{
	ActionBarHelper titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_setting);
		initTitleBar();
	}
	
	@Override
	public void OnColorChanged(int color) {
		
	}
	
	/**
	 * The helper is kept in titleBar. The anonymous listener finishes the outer activity directly,
	 * and the third constructor argument is passed as null.
	 */
	private void initTitleBar() {
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalSettingActivity.this.finish();
			}
			
		}, null);
		titleBar.setTitle(R.string.normal_setting, this);
	}
	
}
