/*
 * Lists strongholds and players near the current player, sorted by distance, in one ListView that
 * a radio group switches between them. onCreate works only while SportGameActivity exists: it
 * registers as the recent listener on its service, publishes itself through the static instance,
 * starts a timer and sends two websocket requests from the player's position. The replies land in
 * onRecentStrongholds and onRecentUsers, which store the list, set each entry's distance from
 * sportGame.myLocation and sort it. showingHolders decides which list is bound to the ListView and
 * which one a tapped row belongs to. A stronghold tap opens GameStrongHolderActivity and a player
 * tap opens GameUserInfoActivity.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.GameUserAdapter;
import com.android.ks.orange.adapter.NearStrongholdAdapter;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.web.GameCallbacks;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GameRecentlyActivity extends BaseActivity implements GameCallbacks.RecentListener {
	private ImageView backButton;
	private RadioGroup operateGroup;
	private ListView pointList;
	private List<NearStrongholds> holders = new ArrayList<GameBean.NearStrongholds>();
	private List<GameUserInfo> users = new ArrayList<GameBean.GameUserInfo>();
	private NearStrongholdAdapter holderAdapter;
	private GameUserAdapter userAdapter;
	private SportGameActivity sportGame;
	private GameUserInfo myInfo;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the screen is
	 * paused.
	 */
	public static boolean isActive = false;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate and cleared in onDestroy; it stays null when SportGameActivity was missing
	 * at creation.
	 */
	private static GameRecentlyActivity instance;
	private TextView exploreText, exploreDisplayText;
	/**
	 * True for the stronghold tab and false for the player tab; the fill methods and the item
	 * click handler both read it.
	 */
	private boolean showingHolders;
	private LinearLayout noHolderLayout;
	private TickTimer countDownTimer;

	public static GameRecentlyActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().trackActivity(this);
		// Everything below needs SportGameActivity's service, player info and location; without it
		// no content view is set and nothing is requested.
		if (SportGameActivity.getInstance() != null) {
			SportGameActivity.getInstance().mService
					.setRecentListener(this);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.recently_list);
			instance = this;
			sportGame = SportGameActivity.getInstance();
			myInfo = sportGame.myInfo;
			showingHolders = true;
			findViews();
			startTimer();
			setListeners();
		}
	}

	private void findViews() {
		operateGroup = findViewById(R.id.rg_operate);
		backButton = findViewById(R.id.iv_game_back);
		pointList = findViewById(R.id.lv_point);
		exploreText = findViewById(R.id.tv_explore);
		exploreDisplayText = findViewById(R.id.tv_explore_display);
		noHolderLayout = findViewById(R.id.line_no_holder);
		// closes the loading dialog once the timer runs out
		countDownTimer = new TickTimer(3000, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The dialog can already be closed by fillHolderAdapter, or not yet created, hence
				// the checks.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		};
	}

	/**
	 * The timer starts before the requests, so the dialog is closed by whichever comes first, the
	 * stronghold reply in fillHolderAdapter or the timer's onFinish.
	 */
	private void startTimer() {
		countDownTimer.start();
		requestStrongHolder();
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		operateGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching tabs rebuilds the adapter from the last list received, so a
						// reply that came in while the other tab was shown appears now.
						if (checkedId == R.id.rb_holder) {
							exploreText.setVisibility(View.VISIBLE);
							exploreDisplayText
									.setText(R.string.no_recently_holder);
							showingHolders = true;
							holderAdapter = new NearStrongholdAdapter(holders,
									GameRecentlyActivity.this);
							pointList.setAdapter(holderAdapter);
						} else {
							exploreDisplayText.setText(R.string.no_user);
							showingHolders = false;
							userAdapter = new GameUserAdapter(users,
									GameRecentlyActivity.this);
							pointList.setAdapter(userAdapter);
							exploreText.setVisibility(View.GONE);
						}
					}
				});
		exploreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This screen is finished, so going back from ExploreActivity does not return
				// here.
				finish();
				startActivity(new Intent(GameRecentlyActivity.this,
						ExploreActivity.class));
			}
		});
		pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (showingHolders) {
					// The chosen stronghold and operate code 1 are shared through
					// SportGameActivity's fields; the code is also passed to
					// GameStrongHolderActivity as the "operate" extra.
					sportGame.transHolder = holders.get(position);
					sportGame.operate = 1;
					Intent intent = new Intent(GameRecentlyActivity.this,
							GameStrongHolderActivity.class);
					intent.putExtra("operate", sportGame.operate);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GameRecentlyActivity.this,
							GameUserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userInfo", users.get(position));
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void requestStrongHolder() {
		progressDialog = AppUtils.showNoBgLoadingDialog(this, false,
				null, null);
		// Coordinates are stored longitude first: index 1 gives the latitude and index 0 the
		// longitude for LatLng.
		LatLng ltg = new LatLng(myInfo.getLoc().getCoordinates()
				.get(1), myInfo.getLoc().getCoordinates().get(0));
		// Two separate requests. Their replies arrive independently through onRecentStrongholds and
		// onRecentUsers.
		GameBean.RequestParam requestParam = GameRequests.gatherNearStrongholds(ltg);
		sportGame.sendWebSocketRequest(requestParam);
		GameBean.RequestParam requestUserParam = GameRequests.gatherNearUsers(ltg);
		sportGame.sendWebSocketRequest(requestUserParam);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		instance = null;
		isActive = false;
		// mService is checked too, since the listener can only be cleared on an existing service.
		if (SportGameActivity.getInstance() != null
				&& SportGameActivity.getInstance().mService != null)
			SportGameActivity.getInstance().mService
					.setRecentListener(null);
	}

	@Override
	public void OnColorChanged(int color) {

	}

	@Override
	public void onRecentStrongholds(List<NearStrongholds> holders) {
		// The incoming list is kept and then changed in place by fillHolderAdapter.
		this.holders = holders;
		fillHolderAdapter();
	}

	@Override
	public void onRecentUsers(List<GameUserInfo> users) {
		this.users = users;
		fillUserAdapter();
	}

	public void fillHolderAdapter() {
		// Closes the dialog from requestStrongHolder; the player reply never touches it.
		progressDialog.dismiss();
		for (int i = 0; i < holders.size(); i++) {
			NearStrongholds holder = holders.get(i);
			LatLng ltg = new LatLng(holder.getLoc().getCoordinates()
					.get(1), holder.getLoc().getCoordinates().get(0));
			// The map library's DistanceUtil returns the distance in metres between the player's
			// stored location and the stronghold.
			double distance = DistanceUtil.getDistance(sportGame.myLocation, ltg);
			holder.setDistance(distance);
			holders.set(i, holder);
		}
		// sort by distance, nearest first
		for (int i = 0; i < holders.size(); i++) {
			// Bubble sort: pass i moves the largest remaining distance to position size-1-i. For
			// example, [300, 120, 50] becomes [120, 50, 300] after the first pass and [50, 120,
			// 300] after the second. The strict > leaves equal distances in their arrival order.
			for (int j = 0; j < holders.size() - 1 - i; j++) {
				if (holders.get(j).getDistance() > holders.get(j + 1)
						.getDistance()) {
					NearStrongholds holder = holders.get(j);
					holders.set(j, holders.get(j + 1));
					holders.set(j + 1, holder);
				}
			}
		}
		// The list is rebound only while the stronghold tab is shown; otherwise the radio handler
		// builds the adapter from this sorted list when the tab is chosen.
		if (showingHolders) {
			holderAdapter = new NearStrongholdAdapter(holders, this);
			pointList.setAdapter(holderAdapter);
		}
		// An empty list shows noHolderLayout in its place; its text is set by the radio handler to
		// match the chosen tab.
		pointList.setEmptyView(noHolderLayout);
	}

	/**
	 * Sets distances and sorts in place. The player adapter is built from this list when the
	 * player tab is chosen, or here when it is already shown.
	 */
	public void fillUserAdapter() {
		// Same distance step as for strongholds, measured from sportGame.myLocation, with
		// coordinates again stored longitude first.
		for (int i = 0; i < users.size(); i++) {
			GameUserInfo user = users.get(i);
			LatLng ltg = new LatLng(user.getLoc().getCoordinates()
					.get(1), user.getLoc().getCoordinates().get(0));
			double distance = DistanceUtil.getDistance(sportGame.myLocation, ltg);
			user.setDistance(distance);
			users.set(i, user);
		}
		// sort by distance, nearest first
		for (int i = 0; i < users.size(); i++) {
			// Same bubble sort as in fillHolderAdapter, so nearer players come first and ties keep
			// their order.
			for (int j = 0; j < users.size() - 1 - i; j++) {
				if (users.get(j).getDistance() > users.get(j + 1)
						.getDistance()) {
					GameUserInfo user = users.get(j);
					users.set(j, users.get(j + 1));
					users.set(j + 1, user);
				}
			}
		}
		if (!showingHolders) {
			userAdapter = new GameUserAdapter(users, this);
			pointList.setAdapter(userAdapter);
		}
	}

}
