/*
 * Guides the user to connect a Bluetooth device. If BicycleActivity reports Bluetooth on, it goes
 * straight to NewDeviceScanActivity. Otherwise it asks the system to enable Bluetooth and keeps
 * Next disabled until that succeeds. A refused request, the title bar's back control and the Back
 * key all return to BicycleActivity and close this screen.
 */
package com.android.ks.orange.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.views.ActionBarHelper;

public class BlueToothConnectHelpActivity extends BaseActivity {

	private ActionBarHelper titleBar;
	private ImageView connectGifView;
	private boolean bluetoothEnabled;
	private Button nextButton;

	@Override
	public void OnColorChanged(int newColorRes) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_connect_help);
		initViews();
		initBluetooth();
	}

	private void initBluetooth() {
		((AnimationDrawable) connectGifView.getDrawable()).start();
		bluetoothEnabled = BicycleActivity.getInstance().getBluetoothState();
		// finish() only schedules closing, so the setup below still runs on this screen.
		if (bluetoothEnabled) {
			Intent intent = new Intent(this, NewDeviceScanActivity.class);
			startActivity(intent);
			finish();
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlueToothConnectHelpActivity.this,
						NewDeviceScanActivity.class);
				startActivity(intent);
				finish();
			}
		});

		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BlueToothConnectHelpActivity.this,
						BicycleActivity.class);
				startActivity(i);
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.bluetooth_connect, this);

		// Request code 5 is matched in onActivityResult; Next stays disabled until the user turns
		// Bluetooth on.
		if (!bluetoothEnabled) {
			nextButton.setEnabled(false);
			Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent1, 5);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			nextButton.setEnabled(true);
		}
	}

	private void initViews() {
		nextButton = findViewById(R.id.btn_next);
		connectGifView = findViewById(R.id.iv_connect_gif);
	}

	/**
	 * Back returns to BicycleActivity and closes this screen; other keys are passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(BlueToothConnectHelpActivity.this,
					BicycleActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a refusal for code 5, sends the user back to
		// BicycleActivity.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			nextButton.setEnabled(true);
		} else {
			Intent i = new Intent(BlueToothConnectHelpActivity.this,BicycleActivity.class);
			startActivity(i);
			finish();
		}

	}

}
