/*
 * Shows the blacklist layout under a title bar whose back control closes the screen; colour-theme
 * changes are ignored.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.view.View;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.views.ActionBarHelper;

public class BlackListActivity extends BaseActivity {

	ActionBarHelper titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blacklist);
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.blacklist, this);
	}
	@Override
	public void OnColorChanged(int newColorRes) {	
		
	}
}
