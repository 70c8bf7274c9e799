/*
 * Shows one map chest with an image picked by its name, and enables the open button only while the
 * user is close enough. Opening needs a plugged-in headset. It closes this dialog and the
 * ExploreActivity, stores the chest on SportGameActivity and sends a fight request over its
 * websocket. Navigation instead hands the chest's position to SportGameActivity and starts routing
 * there.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.ExploreActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class ExploreChestDialog  extends Dialog {
	
	public ExploreChestDialog(final ExploreActivity activity, int theme, final GameBean.NearChests bean) {
		super(activity, theme);
		setContentView(R.layout.explore_dialog_layout);
		Button btnOpen = findViewById(R.id.btn_open);
		TextView tvExploreName = findViewById(R.id.tv_explore_name);
		Button btnNavigation = findViewById(R.id.btn_navigation);
		ImageView iv_explore_image = findViewById(R.id.iv_explore_image);
		tvExploreName.setText(bean.getName());

		if (bean != null){
			// The image is chosen by matching the name against four localized chest names. An
			// unmatched name keeps the layout's image.
			if(bean.getName().equals(AppUtils.getStringById(R.string.heitie))){
				iv_explore_image.setImageResource(R.drawable.dialog_yiji_heitie);
			}
			if(bean.getName().equals(AppUtils.getStringById(R.string.qintong))){
				iv_explore_image.setImageResource(R.drawable.dialog_yiji_qingtong);
			}

			if(bean.getName().equals(AppUtils.getStringById(R.string.baiyin))){
				iv_explore_image.setImageResource(R.drawable.dialog_yiji_baiyin);
			}
			
			if(bean.getName().equals(AppUtils.getStringById(R.string.huanjian))){
				iv_explore_image.setImageResource(R.drawable.dialog_yiji_huangjin);
			}
		}
		
		// Coordinates are stored longitude first, so index 1 is latitude. DistanceUtil returns the
		// meters between that point and the user's current location.
		double distance = DistanceUtil.getDistance(SportGameActivity.getInstance().myLocation,
				new LatLng(bean.getLoc().getCoordinates().get(1), bean.getLoc().getCoordinates().get(0)));
		// The limit is the chest fight distance from the game config when one is loaded, otherwise
		// 100. Without a config, the button is enabled at 80 m, and at 150 m it is disabled and
		// restyled.
		if (PushService.gameConfig != null && PushService.gameConfig.getChest() != null) {
			if (distance < PushService.gameConfig.getChest().getFightDistance()) {
				btnOpen.setEnabled(true);
			} else {
				btnOpen.setEnabled(false);
				btnOpen.setBackgroundResource(R.drawable.btn_sel);
				btnOpen.setTextColor(activity.getResources().getColor(R.color.game_tv_color));
			}
		} else {
			if (distance < 100) {
				btnOpen.setEnabled(true);
			} else {
				btnOpen.setEnabled(false);
				btnOpen.setBackgroundResource(R.drawable.btn_sel);
				btnOpen.setTextColor(activity.getResources().getColor(R.color.game_tv_color));
			}
		}
		
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HeadSetPlugListenner.connected) {
					try {
						// An already opened chest only shows a toast and leaves the dialog up.
						boolean isOpen = bean.isOpen();
						if (!isOpen) {
							ExploreChestDialog.this.dismiss();
							activity.finish();
							SportGameActivity.getInstance().simulationLoading(2);
							SportGameActivity.getInstance().nowChest = bean;
							GameBean.RequestParam param = GameRequests.userFightWithChest(bean.get_id());
							SportGameActivity.getInstance().sendWebSocketRequest(param);
						} else {
							AppUtils.showToastRes(R.string.chest_is_open);
						}
					}catch (Exception e){
						// 读取宝藏状态出错时仍然发起抢夺宝藏
						ExploreChestDialog.this.dismiss();
						activity.finish();
						SportGameActivity.getInstance().nowChest = bean;
						SportGameActivity.getInstance().simulationLoading(2);
						GameBean.RequestParam param = GameRequests.userFightWithChest(bean.get_id());
						SportGameActivity.getInstance().sendWebSocketRequest(param);
					}
				} else {
					SportGameActivity.getInstance().displayNoEarphoneDialog();
				}
			}
		});
		
		btnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a running SportGameActivity nothing is started, but the dialog still
				// closes.
				if(SportGameActivity.getInstance() != null){
					activity.finish();
					SportGameActivity.getInstance().nowChest = bean;
					SportGameActivity.getInstance().endNavigation = new LatLng(bean.getLoc().getCoordinates().get(1), bean.getLoc().getCoordinates().get(0));
					SportGameActivity.getInstance().startChestNavigation();
				}
				ExploreChestDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.line_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExploreChestDialog.this.dismiss();
			}
		});
	}
}
