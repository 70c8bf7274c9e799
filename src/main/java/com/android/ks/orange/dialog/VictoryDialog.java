/*
 * Shows a full-screen victory overlay that cannot be dismissed by back or outside touch. It plays
 * a one-shot frame animation, then reveals a back image and the energy text 1500 ms later. Tapping
 * the energy text opens a reused GameModelDialog with the energy total. Tapping the back image
 * calls the caller's listener, which is the only shown way to leave the overlay.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;

public class VictoryDialog extends Dialog {

	private ImageView backImage, victoryImage;
	private TextView energyText;
	private AnimationDrawable victoryAnimation;
	private GameModelDialog confirmDialog;

	/**
	 * Sets no layout, so none of the fields are set.
	 */
	public VictoryDialog(Context context) {
		super(context);
	}

	public VictoryDialog(Context context, int theme, View.OnClickListener listener,
			String GetEnergy) {
		super(context, theme);
		setContentView(R.layout.game_new_victory);
		getWindow().setLayout(AppUtils.getScreenWidth(context),
				AppUtils.getScreenHeight(context));
		setCancelable(false);

		setCanceledOnTouchOutside(false);
		victoryImage = findViewById(R.id.iv_victory);
		energyText = findViewById(R.id.tv_get_energey);
		// Needs the iv_victory drawable to be an AnimationDrawable; any other type throws
		// ClassCastException here.
		victoryAnimation = (AnimationDrawable) victoryImage.getDrawable();
		// An energy value of "5" is shown as "X5".
		energyText.setText("X" + GetEnergy);
		victoryAnimation.setOneShot(true);
		backImage = findViewById(R.id.iv_victory_back);
		victoryAnimation.start();
		// The Handler is bound to the constructing thread, so the visibility change runs there
		// after 1500 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				backImage.setVisibility(View.VISIBLE);
				energyText.setVisibility(View.VISIBLE);
			}
		}, 1500);

		// Built once here and shown again on each tap, rather than created per click.
		confirmDialog = new GameModelDialog(context, R.style.customWidthDialog);
		confirmDialog.setMessage(context.getString(R.string.gather1)
				+ GetEnergy + context.getString(R.string.power));
		// setOkText makes the ok button visible, and the listener below closes only this inner
		// dialog.
		confirmDialog.setOkText(R.string.ok);
		confirmDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		// With the close icon hidden and cancel never shown, the ok button is the only button that
		// closes it.
		confirmDialog.setCloseVisible(false);

		// The caller decides what a tap on the back image does, including dismissing this overlay.
		backImage.setOnClickListener(listener);
		energyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.show();
			}
		});

	}

}
