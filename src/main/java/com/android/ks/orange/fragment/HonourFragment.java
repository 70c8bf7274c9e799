/*
 * Shows the user's honor page: level badge, level tip, next level, diamonds, gold, an animated
 * experience bar and a grid of medal images. On view creation it renders honor JSON cached in
 * preferences; only when the cache is empty does a background thread fetch it, cache it and hand
 * it to the main thread through mHandler, which renders it with show. Field data_list collects one
 * map per medal for the grid adapter. While visible on Lollipop and later, the fragment recolors
 * the status bar and restores it on pause.
 */
package com.android.ks.orange.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.HonorDialogActivity;
import com.android.ks.orange.activity.SettingActivity;
import com.android.ks.orange.activity.UserInfoActivity;
import com.android.ks.orange.adapter.GridDiamondAdapter;
import com.android.ks.orange.db.PreferencesUtil;
import com.android.ks.orange.netUtil.NetConstants;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.utils.GlideUtil;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.HorizontalGameProgressView;
import com.android.ks.orange.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HonourFragment extends BaseFragment implements View.OnClickListener {

	private Random random = new Random(System.currentTimeMillis());
	private ImageView honor_setting;
	private BorderImageView biAvatar;
	private TextView tv_nickname, tv_tip, tv_exercise_value, tv_diamond,
			tv_money, tv_next_level;
	private ImageView iv_honor, iv_level;
	private MyGridView gview;

	/**
	 * Rows for the medal grid, each a map with one "image" URL; cleared before each fill so medals
	 * are not listed twice.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();

	private GridDiamondAdapter myAdapter;
	private GridView gridView;

	long expCount = 0;// 当前所积攒的临时经验值
	long totalExp = 0;// 当前等级经验总值
	float expPerAdd = 0;// 每次累加的数值
	/**
	 * Ticks the bar animation has run, from 0 to 10; reset by show before each animation starts.
	 */
	int expAddCount = 0;
	HorizontalGameProgressView hprogress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before inflating, so BaseFragment reports this title rather than the class name to
		// analytics.
		super.setTitle(AppUtils.getStringById(R.string.honor));
		return inflater.inflate(R.layout.frg_honor, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		data_list.clear();
		// A cached reply means no network call at all; the cache is only written by getHonor.
		String result = PreferencesUtil.getInstance().getHonorInfo();
		if (StringUtils.isNotEmpty(result)) {
			show(result);
		} else
			getHonor();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void getHonor() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The access password from preferences is appended directly to the endpoint; a
					// null body skips both caching and display.
					String res = HttpClientManager.getBodyStatic(NetConstants.getHonnor + PreferencesUtil.getInstance().getAccessPwd());
					if (res != null) {
						PreferencesUtil.getInstance().setHonorInfo(res);
						data_list.clear();
						// Network work runs off the main thread, so the body goes to mHandler to
						// touch views.
						mHandler.obtainMessage(0, res).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A reply that comes after the page was left is already cached for next time.
				if (!isAdded()) {
					break;
				}
				show((String) msg.obj);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each run first queues a tick message, then reschedules itself 100 ms later, so the tick
	 * increments expAddCount before the next check and exactly 10 ticks happen.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (expAddCount < 10) {
				expHandler.obtainMessage(0).sendToTarget();
				expHandler.postDelayed(this, 100);
			}
		}
	};
	Handler expHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Adds one step to the bar's current value each tick, so ten ticks end at the
				// level's share of the maximum.
				float setCount = hprogress.getCurrentCount() + expPerAdd;
				expAddCount++;
				hprogress.setCurrentCount(setCount);
				break;
			}
		};
	};

	private void show(String json) {
		if (json != null) {
			try {
				JSONObject js = new JSONObject(json);
				GlideUtil.loadImage(this, js.optString("gradeImgUrl"), iv_level);
				tv_tip.setText(js.optString("gradeInstruction"));
				tv_next_level.setText("LV" + js.optString("nextGrade"));
				tv_diamond.setText(" " + js.optString("diamond"));
				tv_money.setText(" " + js.optString("gold"));
				expCount = js.optLong("currentLevelExperience");
				totalExp = js.optLong("currentLevelTotalExperience");
				// A zero total would divide by zero, and zero progress needs no animation; then
				// the bar keeps its current value.
				if (expCount != 0 && totalExp != 0) {
					// The fraction is spread over 10 ticks on a scale of 100, e.g. 300 of 1000
					// gives 3 per tick, so the bar reaches 30 of 100.
					expPerAdd = (((float) expCount / (float) totalExp)) * 10;
					expAddCount = 0;
					hprogress.setMaxCount(100);
					hprogress.setCurrentCount(0);
					expHandler.postDelayed(runnable, 100);
				}

				tv_exercise_value.setText(js.optLong("currentLevelExperience")
						+ "/" + js.optLong("currentLevelTotalExperience"));
				// If the medal list is absent or malformed, parsing throws, the catch skips the
				// grid, and the fields already set above stay shown.
				JSONArray arr = new JSONArray(js.optString("userMedalList"));
				JSONObject j = new JSONObject();
				for (int i = 0; i < arr.length(); i++) {
					j = arr.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Obtained medals use imgUrl; others use notObtainedImgUrl.
					map.put("image", j.optBoolean("obtained") ? j
							.optString("imgUrl") : j
							.optString("notObtainedImgUrl"));
					data_list.add(map);
				}
				initData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initData() {
		// A new adapter is built on each render over the shared data_list.
		myAdapter = new GridDiamondAdapter(getActivity(), data_list);
		gview.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Depends on getView, so it must run from onViewCreated or later; the avatar, settings and
	 * honor icons all route clicks to onClick.
	 */
	private void initView() {
		biAvatar = getView().findViewById(R.id.honor_avatar);
		biAvatar.setOnClickListener(this);
		tv_nickname = getView().findViewById(R.id.honor_nickname);
		iv_level = getView().findViewById(R.id.iv_level);
		tv_diamond = getView().findViewById(R.id.honor_diamond);
		tv_money = getView().findViewById(R.id.honor_money);
		tv_tip = getView().findViewById(R.id.honor_tip);
		tv_exercise_value = getView().findViewById(R.id.honor_exercise_value);
		tv_next_level = getView().findViewById(R.id.honor_next_level);
		gview = getView().findViewById(R.id.hornor_gridView);
		getView().findViewById(R.id.honor_setting).setOnClickListener(this);
		getView().findViewById(R.id.iv_honor).setOnClickListener(this);
		hprogress = getView().findViewById(R.id.honor_progress_view);

		data_list.clear();
	}

	private void setAvatar() {
		// A nickname stored as the literal text "null" is shown as the new-user string instead.
		tv_nickname.setText(PreferencesUtil.getInstance().getUserNickname().equals("null")?
				getString(R.string.new_user) : PreferencesUtil.getInstance().getUserNickname());
		String photo_url = PreferencesUtil.getInstance().getUserImageUrl();
		GlideUtil.loadBroundImage(getActivity(), photo_url, biAvatar);
	}

	private void initStatusColor(int color) {
		Window window = getActivity().getWindow();
		// The translucent flag is cleared and bar backgrounds are enabled so that
		// setStatusBarColor takes effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.honor_avatar:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
		case R.id.honor_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.iv_honor:
			Intent intent = new Intent(getActivity(), HonorDialogActivity.class);
			// Opens the honor dialog with a "resource" extra of 1.
			intent.putExtra("resource", 1);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume so that nickname and avatar changes made in UserInfoActivity appear
		// on return.
		setAvatar();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			initStatusColor(0xEEFFB22D);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Resets the status bar to the app's dark color so other screens do not keep this
			// page's orange.
			initStatusColor(getResources().getColor(R.color.black_0_8));
		}
	}

}
