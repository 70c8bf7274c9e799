/*
 * Runs the game's radar exploration screen. A press of the explore button starts a timed scan and
 * sends a chest-explore request through SportGameActivity's web socket; found chests and
 * strongholds come back through the ExploreListener callbacks that initViews registers on
 * SportGameActivity's service when it exists. Each result received while exploring becomes a
 * marker view in headLayout, placed around the player's avatar by real distance and direction
 * scaled to the radar size. Tapping a marker opens the stronghold attack screen or a chest dialog.
 * The static instance and isActive expose this screen to other code; onDestroy clears both,
 * cancels the timers and unregisters the listener.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.dialog.ExploreChestDialog;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.net.GameRequests;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.SoundPlayer;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.RadarView;
import com.android.ks.orange.views.RadarViewGroup;
import com.android.ks.orange.web.GameCallbacks;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 游戏的地图探险界面
 *
 */
public class ExploreActivity extends BaseActivity implements GameCallbacks.ExploreListener {

	private final static int TYPE_HOLDER = 0x01;
	private final static int TYPE_CHEST = 0x02;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static ExploreActivity instance;
	/**
	 * Static, so a countdown read from gameConfig by one instance stays in effect for later
	 * instances even when gameConfig is null; both timers read it when they are built.
	 */
	private static int countDownMillis = 30000;

	// 动态扫描线的Image在这里使用自定义view
	private RadarViewGroup radarGroup;
	private RadarView scanCircle;
	private LinearLayout backLayout;
	private Button exploreButton;
	private BorderImageView avatarView;
	private TextView displayText;
	private String[] displayWords;
	/**
	 * Not reset between rounds, so each round continues the word cycle where the previous one
	 * stopped.
	 */
	int wordIndex = 0;

	// 开始显示文字的定时器
	private TickTimer wordTimer;
	// 探险倒计时定时器，也用来刷新剩余时间
	private TickTimer countDownTimer;
	// 标识当时是否在探险的计时时间内
	private boolean exploring;
	// 继续探险的Dialog和退出探险的Dialog
	private GameModelDialog continueDialog, exitDialog;
	// 当前探险的最大距离
	private float maxDistance;
	private ImageView exploreIcon;
	private RelativeLayout headLayout;
	// 在addView前先得到这个View
	private View exploreChildView;
	// 每个Item的背景布局
	private LinearLayout exploreBg;
	// 雷达view的宽高，为屏幕宽度减50
	private int size;
	// 用来表示当前游戏中是否是在探险状态
	public static boolean isActive;
	
	private SoundPlayer soundPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		super.setTitle(AppUtils.getStringById(R.string.game_map));
		ActivityStack.getInstance();
		ActivityStack.trackActivity(this);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.explore_layout);
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		// wordTimer is only created by the first startExplore, so it can still be null here.
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (wordTimer != null) {
			wordTimer.cancel();
		}
		isActive = false;
		instance = null;
		if (SportGameActivity.getInstance().mService != null) {
			SportGameActivity.getInstance().mService.setExploreListener(null);
		}
		super.onDestroy();
	}

	public static ExploreActivity getInstance() {
		return instance;
	}

	@Override
	public void OnColorChanged(int color) {

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		if (SportGameActivity.getInstance().mService != null) {
			SportGameActivity.getInstance().mService
					.setExploreListener(ExploreActivity.this);
		}
                // getCountDown is in seconds and becomes milliseconds here; without gameConfig
                // only maxDistance falls back to 6, while countDownMillis keeps its current value.
                if (PushService.gameConfig != null) {
		maxDistance = PushService.gameConfig.getUser().getUserExplore()
				.getMaxDistance();
                countDownMillis = PushService.gameConfig.getUser().getUserExplore()
                        .getCountDown() * 1000;
                } else {
                   maxDistance = 6;
                }
		radarGroup = findViewById(R.id.radar);
		scanCircle = findViewById(R.id.id_scan_circle);
		backLayout = findViewById(R.id.line_back);
		exploreButton = findViewById(R.id.btn_explore);
		avatarView = findViewById(R.id.iv_avatar);
		displayText = findViewById(R.id.tv_explore_display);
		headLayout = findViewById(R.id.relate_head);
		displayWords = getResources().getStringArray(R.array.explore_display_word);
		// 获得自己的头像
		ImageLoader2.loadAvatar(this, SportGameActivity.getInstance().myInfo
				.getImageUrl(), avatarView);
		size = AppUtils.getScreenWidth(this) - 50;
		// 统一雷达view和扫描圈的大小
		ViewGroup.LayoutParams layoutParams = radarGroup.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		radarGroup.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams radarParams = scanCircle.getLayoutParams();
		radarParams.width = size;
		radarParams.height = size;
		scanCircle.setLayoutParams(radarParams);

		// 初始化完成后要把头像置于中心
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView
				.getLayoutParams();
		params.setMargins(0, size / 2, 0, 0);
		avatarView.setLayoutParams(params);
		//initialize the sound player
		soundPlayer = SoundPlayer.getInstance(getApplicationContext());
	}

	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitExplore();
			}
		});
		exploreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startExplore();
			}
		});
		// Built once per instance with the countDownMillis in effect now, and restarted by each
		// startExplore; each tick shows whole seconds left, so 17999 ms shows 17.
		countDownTimer = new TickTimer(countDownMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				exploreButton.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				exploreButton.setText(0 + "");
				displayText.setVisibility(View.INVISIBLE);
				exploring = false;
				radarGroup.stopScan();
				exploreButton.setText(R.string.explore);
				exploreButton.setEnabled(true);
				// 判断是否有看到holder或者箱子
				if (headLayout.getChildCount() == 2) {
					continueDialog.show();
				}
			}
		};
		continueDialog = new GameModelDialog(ExploreActivity.this, R.style.customWidthDialog);
		continueDialog.setMessage(AppUtils.getStringById(R.string.conitune_exolore));
		continueDialog.setOkText(R.string.continue_explore);
		continueDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startExplore();
				continueDialog.dismiss();
			}
		});
		// 用来设置退出Dialog的回调
		exitDialog = new GameModelDialog(ExploreActivity.this,
				R.style.customWidthDialog, AppUtils.getStringById(R.string.exit_explore), R.string.ok,
				R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming stops the radar scan before the screen closes; the cancel
						// button has no listener.
						radarGroup.stopScan();
						exitDialog.dismiss();
						finish();
					}
				}, null, false);
	}

	/**
	 * 开始探索
	 */
	private void startExplore() {
		// Old markers are removed and the button disabled before the request goes out, so this
		// round's results land among only the fixed views and the button cannot be pressed again
		// mid-round; the countdown's onFinish re-enables it.
		soundPlayer.playEffect(soundPlayer.getExplore2SoundId());
		exploring = true;
		if(headLayout.getChildCount() > 2)
			headLayout.removeViews(2, headLayout.getChildCount()-2);
		// 禁止在点击的时候再次点击
		exploreButton.setEnabled(false);
		exploreButton.setBackgroundResource(R.drawable.btn_sel);
		radarGroup.startScan();
		// 发送扫描周边的奖励和增援
		GameBean.RequestParam param = GameRequests.chestExplore();
		SportGameActivity.getInstance().sendWebSocketRequest(param);
		// displayText每五秒循环显示其他文本
		cycleExploreWords();
		// 计时器等开始探险的时候开始
		countDownTimer.start();
	}


	@Override
	public void exploreChest(GameBean.NearChests chests) {
		// Results arriving outside the countdown are dropped.
		if (exploring) {
			setExploreView(TYPE_CHEST, chests, null);
		}
	}

	@Override
	public void exploreHolder(GameBean.NearStrongholds strongholds) {
		if (exploring) {
			setExploreView(TYPE_HOLDER, null, strongholds);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it goes through exitExplore, which asks for confirmation during
		// a round.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitExplore();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitExplore() {
		if (exploring) {
			exitDialog.show();
		} else
			finish();
	}

	/**
	 * 设置在地图上缩放的View，并对应其地理坐标，缩放探索view到地图比列
	 * 
	 * @param type
	 *            表示holder或者chest
	 * @param chests
	 *            探索到的宝箱
	 * @param strongholds
	 *            探索到的据点
	 */
	public void setExploreView(int type, final GameBean.NearChests chests,
			final GameBean.NearStrongholds strongholds) {
		// 当发生探索的时候初始化View
		exploreChildView = getLayoutInflater().inflate(
				R.layout.explore_child_item, null);
		exploreBg = (LinearLayout) exploreChildView
				.findViewById(R.id.line_explore_bg);
		exploreIcon = (ImageView) exploreChildView
				.findViewById(R.id.iv_explore);
		exploreBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这里进入对应的怪物战斗或者宝箱打开控件
				if (chests != null) {
					findExplore(chests, null);
				}
				if (strongholds != null) {
					findExplore(null, strongholds);
				}
			}
		});
		// 把这个控件添加到最后
		headLayout.addView(exploreChildView);
		// 得到自己的位置和their的位置
		Point point, pointMy;
		int margintop = 0, marginleft = 0;
		pointMy = SportGameActivity.getInstance().getPointFromLatlng(
				SportGameActivity.getInstance().myLocation);
		LatLng latlngTheir;
		if (type == TYPE_HOLDER) {
			if (strongholds == null) {
				return;
			}
			// Coordinates are stored longitude first, so index 1 is passed as latitude and index 0
			// as longitude.
			latlngTheir = new LatLng(strongholds.getLoc()
					.getCoordinates().get(1), strongholds.getLoc()
					.getCoordinates().get(0));
		} else {
			if (chests == null) {
				return;
			}
			latlngTheir = new LatLng(chests.getLoc().getCoordinates()
					.get(1), chests.getLoc().getCoordinates().get(0));
		}
		point = SportGameActivity.getInstance().getPointFromLatlng(latlngTheir);
		int[] bounds = AppUtils.getViewBounds(avatarView);
		// DistanceUtil gives metres; the sine and cosine parts below are turned into kilometres
		// and then into a share of maxDistance.
		double distance = DistanceUtil.getDistance(
				SportGameActivity.getInstance().myLocation, latlngTheir);
		int angle = AppUtils.getAngle(pointMy, point);
		double sindistance = Math.abs(Math.sin(Math.toRadians(angle)) * distance) / 1000;
		double cosdistance = Math.abs(distance * Math.cos(Math.toRadians(angle))) / 1000;
		// The screen-point comparisons only choose the sign of each offset from the avatar's base
		// position bounds[0], bounds[1]; the offset size comes from the distance. Example: 3000 m
		// at an angle of 30 degrees gives 1.5 and about 2.598 km; with maxDistance 6 and size 1030
		// that is 257.5 and about 446 px, so a target left of and below the player gets margintop
		// bounds[1]+257 and marginleft about bounds[0]-446.
		if (point.x < pointMy.x && point.y > pointMy.y) {
			margintop = (int) (bounds[1] + (sindistance / maxDistance) * size);
			marginleft = (int) (bounds[0] - (cosdistance / maxDistance) * size);
		}
		if (point.x < pointMy.x && point.y < pointMy.y) {
			margintop = (int) (bounds[1] - (sindistance / maxDistance) * size);
			marginleft = (int) (bounds[0] - (cosdistance / maxDistance) * size);
		}
		if (point.x < pointMy.x && point.y == pointMy.y) {
			margintop = bounds[1];
			marginleft = (int) (bounds[0] - (cosdistance / maxDistance) * size);
		}
		if (point.x > pointMy.x && point.y > pointMy.y) {
			margintop = (int) (bounds[1] + (sindistance / maxDistance) * size);
			marginleft = (int) (bounds[0] + (cosdistance / maxDistance) * size);
		}
		if (point.x > pointMy.x && point.y < pointMy.y) {
			margintop = (int) (bounds[1] - (sindistance / maxDistance) * size);
			marginleft = (int) (bounds[0] + (cosdistance / maxDistance) * size);
		}
		if (point.x > pointMy.x && point.y == pointMy.y) {
			margintop = bounds[1];
			marginleft = (int) (bounds[0] + (cosdistance / maxDistance) * size);
		}
		if (point.x == pointMy.x && point.y > pointMy.y) {
			margintop = (int) (bounds[1] + (sindistance / maxDistance) * size);
			marginleft = bounds[0];
		}
		if (point.x == pointMy.x && point.y < pointMy.y) {
			margintop = (int) (bounds[1] - (sindistance / maxDistance) * size);
			marginleft = bounds[0];
		}
		// A target at the player's own screen point sits on the avatar's base position.
		if (point.x == pointMy.x && point.y == pointMy.y) {
			margintop = bounds[1];
			marginleft = bounds[0];
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) exploreBg
				.getLayoutParams();
		params.setMargins(marginleft, margintop, 0, 0);
		exploreBg.setLayoutParams(params);
		// Icons are decoded at a sampled size for a 35 dp square.
		if (type == TYPE_CHEST) {
			if (chests != null) {
				exploreIcon.setImageBitmap(AppUtils.decodeSampledResource(
						getResources(), chests.getChestImage(),
						DensityUtils.dpToPx(this.getApplicationContext(), 35),
						DensityUtils.dpToPx(this.getApplicationContext(), 35)));
			}
		} else {
			if (strongholds != null) {
				exploreIcon.setImageBitmap(AppUtils.decodeSampledResource(
						getResources(), strongholds.getHolderStateImage(),
						DensityUtils.dpToPx(this.getApplicationContext(), 35),
						DensityUtils.dpToPx(this.getApplicationContext(), 35)));
			}
		}
	}

	public void findExplore(final GameBean.NearChests chests,
			GameBean.NearStrongholds transHolder) {
		// 直接进入怪物的攻击界面，并传递需要攻击的holder
		if (transHolder != null) {
			// The holder and the operate value 3 are left on SportGameActivity, and operate is
			// also passed as an intent extra to GameStrongHolderActivity.
			SportGameActivity.getInstance().operate = 3;
			SportGameActivity.getInstance().transHolder = transHolder;
			Intent intent = new Intent(this, GameStrongHolderActivity.class);
			intent.putExtra("operate",
					SportGameActivity.getInstance().operate);
			startActivity(intent);
		} else {
			if (chests != null) {
				// A chest is opened in a dialog over this screen rather than a new activity.
				ExploreChestDialog exploreChestDialog = new ExploreChestDialog(
						this, R.style.customWidthDialog, chests);
				exploreChestDialog.show();
			}
		}
	}

	/**
	 * 显示探索文本的定时器
	 */
	public void cycleExploreWords() {
		// Each round builds a new word timer lasting countDownMillis with a 5000 ms interval; its
		// onFinish does nothing because the countdown's onFinish hides the text.
		wordTimer = new TickTimer(countDownMillis, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// 开始五秒后显示文字，之后循环切换
				if (millisUntilFinished <= countDownMillis - 5000) {
					displayText.setVisibility(View.VISIBLE);
				}
				// Wraps to the first word after the last, so with three words the order is 0, 1,
				// 2, 0; the second check fails only for an empty array, where no text is set.
				if(wordIndex > displayWords.length -1){
					wordIndex = 0;
				}
				if(wordIndex <= displayWords.length -1){
					displayText.setText(displayWords[wordIndex]);
				}
				wordIndex++;
			}

			@Override
			public void onFinish() {
			}
		};
		wordTimer.start();
	}

}
