/*
 * Full-screen dialog that cannot be dismissed. Its button counts down for 10 seconds and only then
 * gets the caller's click listener, so that listener is the only way out and works only after the
 * countdown.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;

public class LostConnectionDialog extends Dialog{
	private Button liveButton;
	private CountDownTimer countDownTimer;
	
	public LostConnectionDialog(Context context) {
		super(context);
	}
	
	public LostConnectionDialog(final Context context, int theme, final View.OnClickListener onClick) {
		super(context, theme);
		setContentView(R.layout.lost_layout);
		liveButton = findViewById(R.id.btn_live);
		getWindow().setLayout(AppUtils.getScreenWidth(context), AppUtils.getScreenHeight(context));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		countDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, truncated, so 9400 ms shows 9.
				liveButton.setText((int) (millisUntilFinished / 1000)+"");
			}
			
			@Override
			public void onFinish() {
				liveButton.setText("");
				liveButton.setBackgroundResource(R.drawable.lost_back);
				// Only from here does the button respond; no listener is set on it before this.
				liveButton.setOnClickListener(onClick);
			}
		};
		countDownTimer.start();
	}
}
