/*
 * Shows a health score as a wave gauge, an arc and a level label, plus four reward chests whose
 * states come from the server or, when offline, from a per-account cache. Loading and chest
 * opening run on background threads and post their results to the main-thread handler, which
 * parses the list, binds each chest row and dismisses the loading dialog. Tapping a row looks up
 * its chest in the shared chestList and, by state, either shows the reward dialog or a toast.
 * Confirming the dialog sends the open request, and a "200" reply marks that chest as state 2.
 * States 0, 1 and 2 index both chestIcons and stateNames.
 */
package com.android.ks.orange.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.HealthChestBean;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.views.HealthArcView;
import com.android.ks.orange.views.WaveProgress;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.net.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class HealthyActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView chestTitle1;
	private TextView chestTitle2;
	private TextView chestTitle3;
	private TextView chestTitle4;
	private TextView stateText1;
	private TextView stateText2;
	private TextView stateText3;
	private TextView stateText4;
	private ImageView chestImage1;
	private ImageView chestImage2;
	private ImageView chestImage3;
	private ImageView chestImage4;
	private LinearLayout chestLayout1;
	private LinearLayout chestLayout2;
	private LinearLayout chestLayout3;
	private LinearLayout chestLayout4;
	private HealthArcView arcView;
	private String[] stateNames;
	private View chestLayoutOneA;
	private View chestLayoutOneB;
	private View chestLayoutTwoA;
	private View chestLayoutTwoB;
	private View chestLayoutThreeA;
	private View chestLayoutThreeB;
	private View chestLayoutFourA;
	private View chestLayoutFourB;
	private List<HealthChestBean> chestList;
	/**
	 * Message codes for the handler: 16 carries the chest list JSON as a String, 17 carries the
	 * opened chest index as an Integer, and 19 only dismisses the loading dialog.
	 */
	private static final int MSG_DATA_READY = 16;
	private static final int MSG_CHEST_OPENED = 17;
	private static final int MSG_LOAD_FAILED = 19;
	private ProgressDialog loadingDialog;
	private float healthValue;
	private WaveProgress waveView;
	private LinearLayout goldLayout;
	/**
	 * Written by applyHealthLevel and read later by its layout listener to tint the wave, so it
	 * must be a field rather than a local.
	 */
	int levelColor;
	private Dialog rewardDialog;
	/**
	 * Indexed by chest state 0, 1 or 2; bindChest falls back to index 0 for any larger state.
	 */
	private int[] chestIcons = { R.drawable.health_not_activity,
			R.drawable.health_chest, R.drawable.healt_chest_pen };
	/**
	 * Stays -1 until a chest row is clicked; afterwards it keeps the last row, because the default
	 * branch of onClick does not reset it.
	 */
	private int selectedChest = -1;

	/**
	 * Created on the main thread with the default constructor, so it binds to the main looper; the
	 * worker threads post here because only this thread may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHEST_OPENED:
				if (rewardDialog != null && rewardDialog.isShowing()) {
					rewardDialog.dismiss();
				}
				// The index boxed by openChest; only 0 to 3 map to a row, and any other value
				// changes nothing.
				int position = (Integer) msg.obj;
				if (position == 0) {
					updateChestState(stateText1, chestImage1, position);
				}
				if (position == 1) {
					updateChestState(stateText2, chestImage2, position);
				}
				if (position == 2) {
					updateChestState(stateText3, chestImage3, position);
				}
				if (position == 3) {
					updateChestState(stateText4, chestImage4, position);
				}
				break;
			case MSG_DATA_READY:
				String data = (String) msg.obj;
				// A Gson parse error is caught so the loading dialog below is still dismissed.
				try {
					parseChestList(data);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case MSG_LOAD_FAILED:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Marks the chest as opened in the shared list so a later tap takes the already-received
	 * branch, and swaps its icon and label without rebinding the whole row.
	 */
	private void updateChestState(TextView stateText, ImageView chestImage,
			int position) {
		chestList.get(position).setState(2);
		chestImage.setImageResource(R.drawable.healt_chest_pen);
		if (stateNames != null) {
			stateText.setText(stateNames[2]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthy_detail);
		// A missing extra gives 0, which falls into the lowest level band.
		healthValue = getIntent().getFloatExtra("healthValue", 0);
		initViews();

		// Data loading starts before clicks are bound; a tap that arrives before the data leaves
		// chestList null and does nothing.
		loadChestData();
		bindClicks();
	}

	private void loadChestData() {
		// Every path below ends in MSG_DATA_READY or MSG_LOAD_FAILED, and both of these dismiss
		// this dialog.
		loadingDialog = AppUtils.showNoBgLoadingDialog(this, false,
				getString(R.string.waiting), null);
		if (AppUtils.isNetworkAvailable(this)) {
			fetchChestData();
		} else {
			String acountId = "" + AppPrefs.getInstance().getAccountId();
			// Same key that fetchChestData writes, e.g. account 42 gives "42_healthChest".
			String cacheKey = acountId + "_healthChest";
			String cacheData = CacheManager.getInstance().getCached(cacheKey);
			if (!TextUtils.isEmpty(cacheData)) {
				Message msg = new Message();
				msg.what = MSG_DATA_READY;
				// fetchChestData caches the list as text inside {"currentTime", "healthChestCache"}.
				msg.obj = new Gson().fromJson(cacheData, JsonObject.class).get("healthChestCache").getAsString();
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		}
	}

	/**
	 * The title is the condition's health value followed by the grade string; the icon, the label
	 * and the two connector colours all follow the bean's state.
	 */
	private void bindChest(final HealthChestBean bean, TextView chestTitle,
			ImageView chestImage, TextView stateText, View left, View right) {
		chestTitle.setText(bean.getCondition().getHealth() + getString(R.string.gradle));
		if (bean.getState() <= chestIcons.length - 1) {
			chestImage.setImageResource(chestIcons[bean.getState()]);
		} else {
			chestImage.setImageResource(chestIcons[0]);
		}

		if (bean.getState() <= stateNames.length - 1) {
			stateText.setText(stateNames[bean.getState()]);
		} else {
			stateText.setText(stateNames[0]);
		}
		// Only state 0 uses the not-open colour for both connector views; states 1, 2 and any
		// larger state use the open colour.
		if (bean.getState() == 0) {
			left.setBackgroundColor(getColor(R.color.chest_no_open));
			right.setBackgroundColor(getColor(R.color.chest_no_open));
		} else {
			left.setBackgroundColor(getColor(R.color.chest_open));
			right.setBackgroundColor(getColor(R.color.chest_open));
		}
	}

	/**
	 * Sends the open request off the main thread; the handler receives the row index on success,
	 * and on failure it receives MSG_LOAD_FAILED, which dismisses only the loading dialog and
	 * leaves the reward dialog open.
	 */
	private void openChest(final HealthChestBean chest, final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = ServerConfig.host("http://203.0.113.124:6662/openHealthChest");
					JSONObject json = new JSONObject();
					json.put("accountId", AppPrefs.getInstance().getAccountId());
					json.put("chestId", chest.getChestId());
					String retData = HttpClientManager.patchJsonIfOk(url, json);
					Message msg = new Message();
					msg.obj = index;
					// patchJsonIfOk answers "200" only when the server opened the chest.
					msg.what = "200".equals(retData) ? MSG_CHEST_OPENED : MSG_LOAD_FAILED;
					handler.sendMessage(msg);
					Log.i("HealthyActivity", retData);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches the chest list on a worker thread, posts it to the handler first so the UI does not
	 * wait for the cache, then stores the raw body with a timestamp under the per-account key read
	 * by loadChestData.
	 */
	private void fetchChestData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String chestUrl = ServerConfig.host("http://203.0.113.124:6662/obtainHealthChest/12?accountId=")
						+ AppPrefs.getInstance().getAccountId();
				try {
					String chestJson = HttpClientManager.getBodyStatic(chestUrl);
					// A null or empty body counts as a failure and nothing is cached.
					if (null == chestJson || chestJson.length() <= 0) {
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					} else {
						Message msg = Message.obtain();
						msg.what = MSG_DATA_READY;
						msg.obj = chestJson;
						handler.sendMessage(msg);

						String acountId = ""
								+ AppPrefs.getInstance().getAccountId();
						String cacheKey = acountId + "_healthChest";
						JSONObject cacheJson = new JSONObject();
						cacheJson.put("currentTime", DateUtils
								.getCurrentTimeMillis().toString());
						cacheJson.put("healthChestCache", chestJson);
						String cacheJsonData = cacheJson.toString();
						CacheManager.getInstance().storeQuietly(cacheKey,
								cacheJsonData,
								DateUtils.getCurrentTimeMillis());
					}
				} catch (Exception e) {
					// If caching throws after the data message was sent, this message is handled
					// after it and finds the dialog already dismissed.
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		super.setTitle(R.string.health_analysis_value);
		chestTitle1 = findViewById(R.id.tv_chest1);
		chestTitle2 = findViewById(R.id.tv_chest2);
		chestTitle3 = findViewById(R.id.tv_chest3);
		chestTitle4 = findViewById(R.id.tv_chest4);
		stateText1 = findViewById(R.id.tv_state1);
		stateText2 = findViewById(R.id.tv_state2);
		stateText3 = findViewById(R.id.tv_state3);
		stateText4 = findViewById(R.id.tv_state4);
		chestImage1 = findViewById(R.id.iv_chest1);
		chestImage2 = findViewById(R.id.iv_chest2);
		chestImage3 = findViewById(R.id.iv_chest3);
		chestImage4 = findViewById(R.id.iv_chest4);
		chestLayout1 = findViewById(R.id.line_chest1);
		chestLayout2 = findViewById(R.id.line_chest2);
		chestLayout3 = findViewById(R.id.line_chest3);
		chestLayout4 = findViewById(R.id.line_chest4);
		arcView = findViewById(R.id.healtView);

		chestLayoutOneA = findViewById(R.id.view_chest1_one);
		chestLayoutOneB = findViewById(R.id.view_chest2_one);
		chestLayoutTwoA = findViewById(R.id.view_chest1_two);
		chestLayoutTwoB = findViewById(R.id.view_chest2_two);
		chestLayoutThreeA = findViewById(R.id.view_chest1_three);
		chestLayoutThreeB = findViewById(R.id.view_chest2_three);
		chestLayoutFourA = findViewById(R.id.view_chest1_four);
		chestLayoutFourB = findViewById(R.id.view_chest2_four);

		ActionBarHelper titleBar = new ActionBarHelper(this,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(HealthyActivity.this,
								LoadWebViewActivity.class);
						intent.putExtra("type", "7");
						startActivity(intent);
					}
				});
		titleBar.setTitle(R.string.health_analysis_value, this);
		titleBar.setRightIcon(R.drawable.icon_history);

		waveView = findViewById(R.id.healthy_detail_waveview);
		waveView.setWaterLevelRatio(0.8f);
		waveView.setAmplitudeRatio(0.02f);
		waveView.setWaveSpeed(1500);
		waveView.setBackgroundColor(Color.TRANSPARENT);
		waveView.setShapeType(WaveProgress.WaveShape.CIRCLE);
		// The float is truncated, e.g. 87.6 sets progress 87.
		waveView.setProgress((int) healthValue);

		goldLayout = findViewById(R.id.ll_health_gold);

		TextView healthValueView = findViewById(R.id.tv_health_value);
		TextView healthLevelView = findViewById(R.id.tv_health_level);
		TextView healthPointView = findViewById(R.id.tv_health_point);
		// Must run after arcView and waveView are found, since applyHealthLevel animates both.
		healthLevelView.setText(applyHealthLevel("" + healthValue));
		String healthValues = Float.toString(healthValue);
		// Float.toString(87.5f) gives "87.5", which splits into "87" for the value view and "5"
		// for the point view, shown as "5分".
		String[] dataArrays = healthValues.split("\\.");
		healthValueView.setText("" + ((dataArrays[0] == null) ? "0" : dataArrays[0]));
		healthPointView.setText("" + (((dataArrays[1] == null) ? "00" : dataArrays[1]) + "分"));
		// Loaded last, but still in time: the handler runs its data message only after onCreate
		// returns, and bindChest indexes this array.
		stateNames = getResources().getStringArray(R.array.heath_chest_state);
	}

	/**
	 * Picks a label and a colour by the first upper bound the score does not exceed, e.g. 85 falls
	 * in the band up to 90 with health_good, and sweeps the arc to 85 / 100 * 360 = 306 degrees.
	 * The colour goes on in a global layout listener, so it is applied once the wave is laid out;
	 * the listener is never removed, so it runs again on every layout pass.
	 */
	private String applyHealthLevel(String healthValue) {
		String express = "";
		double realValue = Double.parseDouble(healthValue);
		levelColor = getColor(R.color.health_slow);
		if (realValue <= 60) {
			express = "很弱";
			levelColor = getColor(R.color.health_slow);
		} else if (realValue <= 70) {
			express = "弱";
			levelColor = getColor(R.color.health_low);
		} else if (realValue <= 80) {
			express = "一般";
			levelColor = getColor(R.color.health_same);
		} else if (realValue <= 90) {
			express = "良";
			levelColor = getColor(R.color.health_good);
		} else if (realValue <= 95) {
			express = "优";
			levelColor = getColor(R.color.health_perfect);
		} else {
			express = "极好";
			levelColor = getColor(R.color.health_perfect);
		}
		int angle = (int) (realValue / 100 * 360);
		arcView.animateSweep(angle);
		waveView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						waveView.setColors(levelColor, levelColor);
					}
				});
		return express;
	}

	private void bindClicks() {
		chestLayout1.setOnClickListener(this);
		chestLayout2.setOnClickListener(this);
		chestLayout3.setOnClickListener(this);
		chestLayout4.setOnClickListener(this);
	}

	@Override
	public void OnColorChanged(int color) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so the colour is set again whenever the screen returns to the
		// front.
		setStatusBarColor(0xfffb5559);
	}

	/**
	 * Window.setStatusBarColor exists only from API 21, so this method is annotated for that
	 * level.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor(int color) {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/**
	 * Replaces chestList with the parsed list; only a list of exactly four binds the rows, and any
	 * other size leaves them as laid out while onClick ignores taps.
	 */
	private void parseChestList(final String data) {
		Type targettype = new TypeToken<List<HealthChestBean>>() {
		}.getType();
		Gson gson = new Gson();
		chestList = gson.fromJson(data, targettype);
		if (chestList.size() == 4) {
			bindChest(chestList.get(0), chestTitle1, chestImage1, stateText1,
					chestLayoutOneA, chestLayoutOneB);
			bindChest(chestList.get(1), chestTitle2, chestImage2, stateText2,
					chestLayoutTwoA, chestLayoutTwoB);
			bindChest(chestList.get(2), chestTitle3, chestImage3, stateText3,
					chestLayoutThreeA, chestLayoutThreeB);
			bindChest(chestList.get(3), chestTitle4, chestImage4, stateText4,
					chestLayoutFourA, chestLayoutFourB);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_chest1:
			selectedChest = 0;
			break;
		case R.id.line_chest2:
			selectedChest = 1;
			break;
		case R.id.line_chest3:
			selectedChest = 2;
			break;
		case R.id.line_chest4:
			selectedChest = 3;
			break;
		default:
			break;
		}

		// Acts only once a row was chosen and four chests are loaded; state 1 opens the dialog,
		// state 2 reports the reward as taken, and any other state asks for a higher health value.
		if (selectedChest != -1 && chestList != null && chestList.size() == 4) {
			HealthChestBean chest = chestList.get(selectedChest);
			if (chest.getState() == 1) {
				showChestRewardDialog(chest, selectedChest);
			} else if (chest.getState() == 2) {// 已领取
				Toast tempToast = Toast.makeText(getApplicationContext(),
						getString(R.string.you_have_get_reward), Toast.LENGTH_SHORT);
				tempToast.setGravity(Gravity.CENTER, 0, 0);
				tempToast.show();
			} else {
				Toast tempToast = Toast.makeText(getApplicationContext(),
						getString(R.string.improve_healtvalue_can_reward), Toast.LENGTH_SHORT);
				tempToast.setGravity(Gravity.CENTER, 0, 0);
				tempToast.show();
			}
		}
	}

	/**
	 * Shows the amount of the chest's first reward; the dialog is kept in rewardDialog so the
	 * handler can dismiss it once the chest is opened, and each tap on the receive text sends
	 * another open request.
	 */
	public void showChestRewardDialog(final HealthChestBean bean, final int index) {
		rewardDialog = new Dialog(this, R.style.customWidthDialog);
		rewardDialog.setContentView(R.layout.reward_dialog);
		TextView rewardText = rewardDialog
				.findViewById(R.id.tv_gold_number);
		rewardText
				.setText(""
						+ bean.getHealthRewardList().get(0).getAmount());
		TextView receiveText = rewardDialog
				.findViewById(R.id.tv_receiver);
		receiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChest(bean, index);
			}
		});
		rewardDialog.show();
	}

}
