/*
 * Shows the second wired-earphone help page with a connection animation. Its next button switches
 * BicycleActivity from the Bluetooth service to the earphone speed service when
 * HeadSetPlugListenner reports a plugged headset, then reopens BicycleActivity and finishes; the
 * title bar's back listener only finishes.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.ActionBarHelper;

public class EarphoneConnectHelpActivity2 extends BaseActivity {

	private ActionBarHelper titleBar;
	private Button nextButton;
	private ImageView connectGif;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earphone_connect_help2);
		findViews();
		setupViews();
	}
	
	private void setupViews() {
		((AnimationDrawable)connectGif.getDrawable()).start();
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			//耳机已插入时切换到耳机测速服务，之后返回骑行界面
			public void onClick(View v) {
				if(HeadSetPlugListenner.connected){
					// BicycleActivity.getInstance() must return a live instance here; the
					// Bluetooth service is torn down before the earphone service is registered.
					BicycleActivity.getInstance().DestoryBlueToothService();
					BicycleActivity.getInstance().registerEarphonSpeedService();
				}
				else{
					AppUtils.showToastRes(R.string.current_no_insert_device);
				}
				// BicycleActivity is opened whether or not a headset was found; the toast is the
				// only difference.
				startActivity(new Intent(EarphoneConnectHelpActivity2.this, BicycleActivity.class));
				EarphoneConnectHelpActivity2.this.finish();
			}
		});
		
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EarphoneConnectHelpActivity2.this.finish();
			}
		},null);
		titleBar.setTitle(R.string.xian_connect, this);
	}

	private void findViews() {
		nextButton = findViewById(R.id.btn_next);
		connectGif = findViewById(R.id.iv_connect_gif);
	}

	@Override
	public void OnColorChanged(int color) {
		
	}
}
