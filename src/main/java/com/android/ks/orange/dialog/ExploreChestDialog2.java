/*
 * Shows a chest the player found, with its name and image, an open (attack) button and a navigate
 * button. The constructor enables or greys out the buttons based on mode, distance and
 * PushService.gameConfig. An open tap needs HeadSetPlugListenner.connected. While navigation runs,
 * the player must confirm in a GameModelDialog that also cancels navigation. Otherwise the player
 * must not already have the chest open, read from activity.nowChest. After that, each path closes
 * this dialog, calls simulationLoading(2) and sends a userFightWithChest request through
 * SportGameActivity.getInstance().
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.websocket.PushService;

/**
 * 开始-点击R桶-攻击R桶
 * 
 *
 */
public class ExploreChestDialog2 extends Dialog implements
		View.OnClickListener {
	private TextView nameText;
	private ImageView chestImage;
	private Button openButton;
	private Button navigationButton;

	private SportGameActivity activity;

	/**
	 * Sets no content view, so none of the views are bound and no buttons are wired.
	 */
	public ExploreChestDialog2(Context context) {
		super(context);
	}

	public ExploreChestDialog2(final int mode,
			final SportGameActivity activity, int theme,
			final GameBean.NearChests chests, double distance) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.explore_dialog_layout);
		nameText = findViewById(R.id.tv_explore_name);
		chestImage = findViewById(R.id.iv_explore_image);
		openButton = findViewById(R.id.btn_open);
		navigationButton = findViewById(R.id.btn_navigation);
		nameText.setText(chests.getName());

		// A distance of exactly 0 greys out navigation; any other value enables it.
		if (distance == 0) {
			navigationButton.setEnabled(false);
			navigationButton.setBackgroundResource(R.drawable.btn_sel);
		} else {
			navigationButton.setEnabled(true);
		}

		// Mode 1 enables open no matter the distance and always disables navigation, overriding
		// the distance check above.
		if (mode == 1) {
			openButton.setEnabled(true);
			navigationButton.setEnabled(false);
			navigationButton.setBackgroundResource(R.drawable.btn_sel);
			navigationButton.setTextColor(activity.getResources().getColor(
					R.color.game_tv_color));
		} else {
			//可以攻击
			if (PushService.gameConfig != null) {
				if (PushService.gameConfig.getChest() == null) {
					// Without chest config the attack range defaults to 100 and the test is
					// strict: 99.5 enables open, 100 disables it.
					if (distance < 100) {
						openButton.setEnabled(true);
					} else {
						openButton.setEnabled(false);
						openButton.setBackgroundResource(R.drawable.btn_sel);
						openButton.setTextColor(activity.getResources()
								.getColor(R.color.game_tv_color));
					}
				} else {
					// With chest config present, that config's fight distance replaces the default
					// 100 as the limit.
					if (distance < PushService.gameConfig.getChest()
							.getFightDistance()) {
						openButton.setEnabled(true);
					} else {
						openButton.setEnabled(false);
						openButton.setBackgroundResource(R.drawable.btn_sel);
						openButton.setTextColor(activity.getResources()
								.getColor(R.color.game_tv_color));
					}
				}
			} else {
				if (distance < 100) {
					openButton.setEnabled(true);
				} else {
					openButton.setEnabled(false);
					openButton.setBackgroundResource(R.drawable.btn_sel);
					openButton.setTextColor(activity.getResources().getColor(
							R.color.game_tv_color));
				}
			}
		}

		// getChestImage supplies a drawable resource id.
		chestImage.setImageResource(chests.getChestImage());

		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connected headset nothing is sent and the no-earphone dialog is shown
				// instead.
				if (HeadSetPlugListenner.connected) {
					//正在导航
					if (SportGameActivity.getInstance().getNavigationState()) {
						// While navigating, the user must confirm first. Confirming closes both
						// dialogs, cancels navigation, then shows loading and sends the fight request.
						final GameModelDialog[] giveUp = new GameModelDialog[1];
						giveUp[0] = new GameModelDialog(SportGameActivity.getInstance(),
								R.style.customWidthDialog,
								AppUtils.getStringById(R.string.give_up_navigation_attack_chest), R.string.ok,
								R.string.cancel,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										
										// If the open check throws, continue as the non-navigating path does.
										try {
											if (activity.nowChest.isOpen()) {
												giveUp[0].dismiss();
												AppUtils.showToastRes(R.string.remain_is_open);
												return;
											}
										} catch (Exception e) {
										}

										SportGameActivity.getInstance().cancelNavigation();
										
										giveUp[0].dismiss();
										dismiss();
										
										SportGameActivity.getInstance()
										.simulationLoading(
												2);

										GameBean.RequestParam param;
										param = GameRequests
												.userFightWithChest(activity.nowChest
														.get_id());

										SportGameActivity.getInstance()
												.sendWebSocketRequest(
														param);

									}
								}, null);
						giveUp[0].show();
					} else {
						// If the open check throws, the catch block runs the same dismiss, loading
						// and send steps as the not-open path.
						try {
							if(activity.nowChest.isOpen()) {
								AppUtils.showToastRes(R.string.remain_is_open);
							} else {
								dismiss();

								SportGameActivity.getInstance()
								.simulationLoading(
										2);

								GameBean.RequestParam param;
								param = GameRequests
										.userFightWithChest(activity.nowChest
												.get_id());

								SportGameActivity.getInstance()
										.sendWebSocketRequest(
												param);
							}
						} catch (Exception e) {
							dismiss();

							SportGameActivity.getInstance()
									.simulationLoading(
											2);

							GameBean.RequestParam param;
							param = GameRequests
									.userFightWithChest(activity.nowChest.get_id());

							SportGameActivity.getInstance()
									.sendWebSocketRequest(param);
						}

					}
				} else {
					SportGameActivity.getInstance().displayNoEarphoneDialog();
				}
			}
		});
		navigationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts navigation before closing this dialog.
				activity.startChestNavigation();
				dismiss();
			}
		});

		// The cancel row only closes the dialog.
		findViewById(R.id.line_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();

					}
				});
	}

	/**
	 * When this dialog is used as a click listener, any click just dismisses it.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

}
