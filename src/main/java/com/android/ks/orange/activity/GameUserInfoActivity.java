/*
 * Shows one player's profile from the Serializable "userInfo" extra sent by the ranking and nearby
 * lists: avatar, name, level, distance, and blood and energy as text and bars. bindUserInfo reads
 * that extra and derives the player's position and its distance from SportGameActivity.myLocation.
 * From these it decides whether the follow button is enabled. Following returns to
 * SportGameActivity with that position as the navigation end point, and tapping the avatar opens
 * it full screen in GameUserInfoAvatarActivity.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.net.GameToast;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.views.BleedView;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.RiseNumberTextView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class GameUserInfoActivity extends BaseActivity {

	private BorderImageView avatarImage;
	private TextView distanceText, nickNameText, gradeText;
	private BleedView bloodBar,energyBar;
	private RiseNumberTextView bloodText,powerText;
	private Button followButton;
	private GameUserInfo userInfo;
	/**
	 * The viewed player's position, built in bindUserInfo and sent as the navigation end point by
	 * the follow button.
	 */
	LatLng location;
	private ImageView cancelImage,noUserImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().trackActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_game_user_info);
		findViews();
		bindUserInfo();
		setListeners();
	}

	private void findViews() {
		gradeText=findViewById(R.id.tv_user_grade);
		nickNameText = findViewById(R.id.tv_nickName);
		distanceText = findViewById(R.id.tv_distance);
		avatarImage = findViewById(R.id.iv_user_avatar);
		noUserImage =findViewById(R.id.iv_no_user);
		
		bloodBar = findViewById(R.id.bv_user_bleed);	
		energyBar = findViewById(R.id.bv_user_energey);	
		bloodText=findViewById(R.id.tv_user_bleed);
		powerText=findViewById(R.id.tv_user_power);
		followButton = findViewById(R.id.btn_follow);
		cancelImage = findViewById(R.id.iv_cancel);
	}

	private void setListeners() {
		cancelImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing happens while SportGameActivity is already navigating; without a
				// connected headset only a toast asks for earphones.
				if(!SportGameActivity.getInstance().isNavigation){
					if (HeadSetPlugListenner.connected) {
						Intent intent = new Intent(GameUserInfoActivity.this, SportGameActivity.class);
						// CLEAR_TOP brings back the existing SportGameActivity, closing the
						// screens stacked above it, and hands it the "endNavigation" position.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle=new Bundle();
						bundle.putParcelable("endNavigation", location);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						GameToast.showToast(AppUtils
								.getStringById(R.string.please_insert_earphone));
					}
				}
			}
		});
	}

	private void bindUserInfo() {
		// The extra is put by GameHonorActivity and GameRecentlyActivity under the key "userInfo".
		userInfo = (GameUserInfo) getIntent().getExtras().getSerializable(
				"userInfo");
		// Coordinates are stored longitude first, so index 1 is the latitude and index 0 the
		// longitude.
		location=new LatLng(userInfo.getLoc().getCoordinates().get(1),
				userInfo.getLoc().getCoordinates().get(0));
		// Players without an image URL get the placeholder view instead of the bordered avatar.
		if(!TextUtils.isEmpty(userInfo.getImageUrl())){
			noUserImage.setVisibility(View.GONE);
			avatarImage.setVisibility(View.VISIBLE);
			ImageLoader2.loadAvatar(this,userInfo.getImageUrl(), avatarImage);
		}else{
			noUserImage.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userInfo.getName())){
			nickNameText.setText(userInfo.getName());
		}else{
			nickNameText.setText(R.string.new_user);
		}
		double distance = DistanceUtil.getDistance(SportGameActivity
				.getInstance().myLocation, location);
		gradeText.setText("LV."+userInfo.getGrade());
		// Online players show a distance: above 1000 m it is in km with one decimal, e.g. 2500 m
		// shows "2.5km". Otherwise whole metres are truncated by the int cast, so 850.7 m shows
		// "850m" and exactly 1000 m shows "1000m".
		if (userInfo.isOnline()) {
			followButton.setEnabled(true);
			if (distance > 1000)
				distanceText.setText(AppUtils.oneDecimalFormat.format(distance/1000)+"km");
			else
				distanceText.setText((int)distance + "m");
		} else {
			// Offline players cannot be followed and show no distance.
			followButton.setEnabled(false);
			distanceText.setVisibility(View.GONE);
		}
		// following makes no sense when the player is already close by
		if(distance<100)
			followButton.setEnabled(false);
		// A value above its cap shows alone and otherwise as value/cap, e.g. blood 80 with cap 100
		// shows "80/100", while 120 with cap 100 shows "120".
		if(userInfo.getBlood()>userInfo.getBloodTop()){
			bloodText.setText(""+AppUtils.integerFormat.format(userInfo.getBlood()));
		}else{
			bloodText.setText(AppUtils.integerFormat.format(userInfo.getBlood())
					+"/"+AppUtils.integerFormat.format(userInfo.getBloodTop()));
		}
		if(userInfo.getEnergy()>userInfo.getEnergyTop()){
			powerText.setText(""+AppUtils.integerFormat.format(userInfo.getEnergy()));
		}else{
			powerText.setText(AppUtils.integerFormat.format(userInfo.getEnergy())
					+"/"+AppUtils.integerFormat.format(userInfo.getEnergyTop()));
		}

		// Each bar's fill is clamped to 1, so a value at or above its cap draws the full 288 dp
		// width; energy 150 with cap 100 gives a scale of at least 1 and a full bar.
		float bloodScale = userInfo.getBlood()/userInfo.getBloodTop();
		if(bloodScale>=1){
			bloodBar.animateWidth(1, DensityUtils.dpToPx(this, 288));
		}else{
			bloodBar.animateWidth(bloodScale, DensityUtils.dpToPx(this, 288));
		}	
		float energyScale = (float) (userInfo.getEnergy()/userInfo.getEnergyTop());
		if(energyScale>=1){
			energyBar.animateWidth(1, DensityUtils.dpToPx(this, 288));
		}else{
			energyBar.animateWidth(energyScale, DensityUtils.dpToPx(this, 288));
		}
		avatarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(GameUserInfoActivity.this, GameUserInfoAvatarActivity.class);
				intent.putExtra("imageUrl", userInfo.getImageUrl());
			    startActivity(intent);
			}
		});
	}

	@Override
	public void OnColorChanged(int color) {

	}
}
