/*
 * Shows a player's avatar full screen, loading the URL from the "imageUrl" extra through
 * ImageLoader2 into a zoomable PhotoView. The URL comes from GameUserInfoActivity's avatar click,
 * and tapping the view closes the screen to return to the profile.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GameUserInfoAvatarActivity extends BaseActivity {
	private PhotoView avatarView;
	private String imageUrl;
	private LinearLayout rootLayout;

	@Override
	public void OnColorChanged(int color) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_user_info_avatar);
		imageUrl = getIntent().getStringExtra("imageUrl");
		// Logs the received URL through DebugLog's error channel.
		DebugLog.logError("gameUserInfoAvatarActivity"+imageUrl);
		avatarView = findViewById(R.id.iv_avatar);
		rootLayout=findViewById(R.id.activity_game_user_info_avatar);
		ImageLoader2.loadImageDrawable(imageUrl, avatarView);
		// Both tap listeners are set so that a tap on the image or on the area around it finishes
		// the screen.
		avatarView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		avatarView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});	
	}

}
