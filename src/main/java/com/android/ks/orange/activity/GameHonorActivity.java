/*
 * Shows the game's ranking list and the current player's own rank, energy and avatar above it.
 * onCreate registers this screen as the honor listener on SportGameActivity's service. initAdapter
 * then binds an empty list, and requestHonorData sends a ranked-users request over
 * SportGameActivity's websocket and shows a loading dialog. The reply arrives in onRankedUsers,
 * which hands the new list to the adapter, closes the dialog and fills the header. onDestroy
 * clears the listener so the service stops calling into a finished screen, and tapping another
 * player's row opens GameUserInfoActivity for that player.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.HonorAdapter;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.RoundedBitmapTarget;
import com.android.ks.orange.web.GameCallbacks;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GameHonorActivity extends BaseActivity implements GameCallbacks.HonorListener {

	private HonorAdapter honorAdapter;
	private GameBean.RequestParam requestParam;
	private ImageView backButton;
	private ListView honorList;
	private ProgressDialog progressDialog;
	private TextView rankText, levelUnitText, energyText;
	private ImageView avatarImage;
	private List<GameUserInfo> honorUsers = new ArrayList<GameBean.GameUserInfo>();
	private LinearLayout honorLayout;
	/**
	 * Passed unchanged to every request and never advanced in this class, so each request asks for
	 * page 1 with a page size of 100.
	 */
	private int pageIndex = 1, pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityStack.getInstance().trackActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_honor);
		// Without SportGameActivity no listener is registered, so onRankedUsers is never called
		// back.
		if (SportGameActivity.getInstance() != null)
			SportGameActivity.getInstance().mService
					.setHonorListener(this);
		findViews();
		initAdapter();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// The dialog may still be up if no reply came before the screen closed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// The listener is cleared only while SportGameActivity exists, since its service holds the
		// registration.
		if (SportGameActivity.getInstance() != null)
			SportGameActivity.getInstance().mService
					.setHonorListener(null);
		super.onDestroy();
	}

	private void initAdapter() {
		honorAdapter = new HonorAdapter(this, honorUsers);
		honorList.setAdapter(honorAdapter);
		// The request is sent after the adapter is attached, so the reply always has an adapter to
		// update.
		requestHonorData();
	}

	public void requestHonorData() {
		// Without SportGameActivity no request is sent and no loading dialog is shown.
		if (SportGameActivity.getInstance() == null)
			return;
		// The loading dialog stays up until onRankedUsers dismisses it.
		progressDialog = AppUtils
				.showNoBgLoadingDialog(this, true, null, null);
		requestParam = GameRequests.obtainRankedUsers(pageIndex, pageSize);
		SportGameActivity.getInstance().sendWebSocketRequest(requestParam);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		honorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// honorUsers is replaced in onRankedUsers by the same list given to the adapter,
				// so a row position indexes the entry shown in that row.
				GameUserInfo userInfo = honorUsers.get(position);
				// Taps on the current player's own row do nothing; only other players open the
				// detail screen.
				if (!userInfo.get_id().equals(
						SportGameActivity.getInstance().myInfo.get_id())) {
					Intent intent = new Intent(GameHonorActivity.this,
							GameUserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userInfo", userInfo);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	private void findViews() {
		backButton = findViewById(R.id.iv_game_back);
		rankText = findViewById(R.id.tv_my_rank);
		levelUnitText = findViewById(R.id.level_unit);
		energyText = findViewById(R.id.tv_my_energey);
		avatarImage = findViewById(R.id.iv_my_avatar);
		honorList = findViewById(R.id.lv_honor);
		honorLayout = findViewById(R.id.line_honor);
	}

	@Override
	public void OnColorChanged(int color) {

	}

	@Override
	public void onRankedUsers(List<GameUserInfo> users) {
		honorLayout.setVisibility(View.VISIBLE);
		progressDialog.dismiss();
		// Kept so the item click handler reads the same list the adapter now shows.
		honorUsers = users;
		honorAdapter.setUsers(users);
		// look for the current player in the ranking
		boolean foundSelf = false;
		// The list order is the ranking, so the rank is the index plus one, e.g. a match at index
		// 4 shows rank 5; energy is cast to int, dropping any fraction.
		for (int i = 0; i < users.size(); i++) {
			GameUserInfo user = users.get(i);
			if (user.get_id().equals(
					SportGameActivity.getInstance().myInfo.get_id())) {
				foundSelf = true;
				energyText.setText((int) user.getEnergy() + "");
				rankText.setText((i + 1) + "");
				Glide.with(this)
						.load(user.getImageUrl())
						.asBitmap()
						.centerCrop()
						.placeholder(R.drawable.recently_default_avatar)
						.into(new RoundedBitmapTarget(avatarImage, this));
				// The first matching id wins and the rest of the list is skipped.
				break;
			}
		}
		// When the player is not in the returned page, the rank field shows the unknown-hero
		// string at 9 sp, the level unit is hidden, and energy comes from SportGameActivity's own
		// player info.
		if (!foundSelf) {
			levelUnitText.setVisibility(View.INVISIBLE);
			rankText.setText(R.string.unknow_hero);
			energyText.setText((int) SportGameActivity.getInstance().myInfo
					.getEnergy() + "");
			rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPx(this, 9));
		}
	}

}
