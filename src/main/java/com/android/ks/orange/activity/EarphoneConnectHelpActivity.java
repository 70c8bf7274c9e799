/*
 * Shows the first wired-earphone help page: its next button opens EarphoneConnectHelpActivity2 and
 * finishes this one, the title-bar back listener only finishes, and the hardware back key opens
 * BicycleActivity and finishes before the key reaches the superclass.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.views.ActionBarHelper;

public class EarphoneConnectHelpActivity extends BaseActivity {

	@Override
	public void OnColorChanged(int color) {
	
	}
    ActionBarHelper titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earphone_connect_help);
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},null);
		titleBar.setTitle(R.string.xian_connect, this);
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EarphoneConnectHelpActivity.this, EarphoneConnectHelpActivity2.class));
				// Finishing keeps this page off the back stack, so leaving the second page does
				// not come back here.
				EarphoneConnectHelpActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the cycling screen before the key is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, BicycleActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
