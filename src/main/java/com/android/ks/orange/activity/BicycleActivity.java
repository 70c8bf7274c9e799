/*
 * Records a stationary-bike ride from one of two sources, shows it live, and caches and uploads
 * its data. In Bluetooth mode the activity binds BicycleBluetoothService and finds the notify and
 * write characteristics once services are discovered. handleBleData then reads each
 * space-separated hex frame by its type byte: type 1 frames update the display and cache speed and
 * heart-rate samples at 100 m steps, type 2 frames arm an auto-pause countdown, and type 3 frames
 * cache a completion record and may show a report. In earphone mode EarphoneSpeedService calls
 * onSportData, and the start, pause and finish buttons drive elapsed or countdown timers and the
 * target checks. Both paths end in endSport or uploadSportRecord, whose background threads create
 * one server record id and post the completion summary after two sensor uploads succeed; fields
 * such as sportType, modeCode, lineStatus, startTime and recordId are shared by the UI, timer and
 * upload threads.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.ble.BicycleBluetoothService;
import com.android.ks.orange.ble.BleConfig;
import com.android.ks.orange.ble.BleUuids;
import com.android.ks.orange.dialog.BicycleConnectDialog;
import com.android.ks.orange.dialog.MessageDialog;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.service.EarphoneSpeedService;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.service.MediaButtonReceiver;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.util.TickTimer;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.BicycleCircleView;
import com.android.ks.orange.views.CountDownDialog;
import com.android.ks.orange.net.ServerConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Bicycle page: records a ride either from the Bluetooth bike (mBluetoothLeService)
// or from the earphone speed sensor (EarphoneSpeedService).
@SuppressLint("NewApi")
public class BicycleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		EarphoneSpeedService.SportDataListener, HeadSetPlugListenner.EarphoneListener {

	/**
	 * Earphone ride states held in lineStatus: LINE_SPORT while timing, LINE_PAUSE after
	 * pauseSport, LINE_STOP after finishSport. 0 means no ride has run yet, and onDestroy restores
	 * it. The start button treats every value other than LINE_SPORT as "start".
	 */
	public static final int LINE_PAUSE = 1;
	public static final int LINE_SPORT = 2;
	public static final int LINE_STOP = 3;
	/**
	 * After the first type 2 frame of a running bike ride, startAutoPauseTimer waits this long and
	 * then sends message 292, which opens the 15-second countdown dialog.
	 */
	private static final int AUTO_PAUSE_DELAY_MS = 10000;
	/**
	 * onSportData pauses a running earphone ride once zero-speed readings have lasted this many
	 * seconds without a break.
	 */
	private static final int IDLE_TIMEOUT_SECONDS = 10;
	/**
	 * A paused earphone ride is finished by pauseSport's timer after 600000 ms, which is ten
	 * minutes, unless resumeSport cancels the timer first.
	 */
	private static final int PAUSE_TIMEOUT_MS = 600000;
	/**
	 * Set in onCreate and cleared in onDestroy. getInstance exposes it, and showMileTooLong reads
	 * its resources through it.
	 */
	private static BicycleActivity instance;
	/**
	 * Static, so it outlives a single activity instance. It is null until the bind started in
	 * startBleService completes, and it is set back to null by DestoryBlueToothService.
	 */
	public static BicycleBluetoothService mBluetoothLeService;
	public static int lineStatus = 0;
	UploadCacheDao cacheDao;
	SportCacheDataEntity speedEntity;
	SportCacheDataEntity heartRateEntity;
	SportCacheDataEntity sportEntity;
	JSONObject speedJson;
	JSONObject heartRateJson;
	/**
	 * Type byte of the last bike frame. onNewIntent sends a new target-mode command only while
	 * this is 0 or 3.
	 */
	int dataType;
	CountDownDialog countDownDialog;
	HeadSetPlugListenner headSetListener;
	/**
	 * Countdown for a time-target earphone ride (mode "03"). Other modes use sportTimer instead.
	 * The nav bar and the mode button treat both being null as "no earphone ride running".
	 */
	TickTimer countDownTimer;
	/**
	 * Seconds of the current earphone ride. ElapsedTimerTask or the countdown's onTick adds one
	 * per tick. resetDisplay copies it to lastElapsedSeconds and then zeroes it.
	 */
	int elapsedSeconds;
	/**
	 * Built by buildShareUrl when a ride ends. The completion record, the share action and
	 * uploadSportData all reuse this same link.
	 */
	StringBuilder shareUrl;
	/**
	 * sumDuration, sportTypeCode and uploadModeCode are snapshots taken by uploadSportRecord. The
	 * later background upload sends them after resetSportState has already set modeCode back to
	 * "00".
	 */
	double sumDuration;
	String sportTypeCode;
	String uploadModeCode = "00";
	ScaleAnimation scaleInAnim;
	ScaleAnimation scaleOutAnim;
	private boolean sportStarted;
	private EarphoneSpeedService earphoneService;
	private Timer sportTimer;
	private ElapsedTimerTask elapsedTask;
	private AudioManager audioManager;
	private ComponentName mediaButtonComponent;
	private ShareAction shareAction;
	/**
	 * maxSpeed and the heart-rate figures below collect per-ride statistics for the share link.
	 * buildShareUrl reads them and then zeroes them. A minHeartRate of 0 means no heart rate has
	 * been seen yet.
	 */
	private double maxSpeed;
	private double maxHeartRate;
	private double minHeartRate;
	private double heartRateSum;
	private int heartRateCount;
	private Timer autoPauseTimer;
	private Button startButton;
	private Button finishButton;
	private Timer pauseTimeoutTimer;
	private View countRootView;
	private View circleView;
	private TextView countText;
	private TickTimer startCountDown;
	/**
	 * Seconds left when a paused time-target earphone ride resumes, worked out in
	 * earphoneReStartTime.
	 */
	float remainingSeconds;
	MessageDialog confirmDialog;
	private SportsDao sportsDao;
	public String address;
	private BluetoothGattCharacteristic notifyCharacteristic, writeCharacteristic;
	/**
	 * lastMileage and lastSportSeconds are the distance in km and the ride seconds at the last
	 * cached 100 m sample. The next sample's speed is 100 m divided by the seconds ridden since
	 * then.
	 */
	private double lastMileage;
	private double lastSportSeconds;
	private Dialog finishSportsDialog;
	private BicycleConnectDialog connectDialog;
	/**
	 * Earphone targets set in onNewIntent. targetTimeMs and targetSeconds hold the same time
	 * target, in milliseconds and in seconds.
	 */
	private float targetDistance;
	private float targetCalorie;
	private float targetTimeMs;
	private float targetSeconds;
	/**
	 * Set by endSport and cleared 4 s later by clearSwitchFlag. While it is set, onSportData skips
	 * display updates, so a target that was just reached cannot finish the ride a second time.
	 */
	private boolean reconnecting;
	String userId;
	public String currentConnectbleDeviceId;
	ActionBarHelper navBar;
	public String deviceName;
	TextView speedText;
	public String endTime;
	TextView distanceText;
	TextView heartRateText;
	TextView timeText;
	TextView calorieText;
	public boolean isAlive;
	TextView connectTipsText;
	TextView modeText;
	BicycleCircleView circleProgressView;
	public BluetoothAdapter mBluetoothAdapter;
	public Handler mHandler;
	String heartRate;
	double currentSpeed;
	SwipeRefreshLayout refreshLayout;
	String dateString = null;
	/**
	 * One decimal with at least one integer digit, e.g. 12.34 → "12.3" and 0.25 → "0.2" or "0.3"
	 * depending on DecimalFormat's half-even rounding.
	 */
	DecimalFormat speedFormat = new DecimalFormat("#####0.0");
	String durationText = "0";
	/**
	 * Display strings in km and kcal, shared by the screen, the report, the cache and the upload.
	 * Several places parse them with Double.parseDouble, so they must stay numeric.
	 */
	String distanceValue = "0.00", calorieValue = "0", avgSpeedValue = "0";
	public String startTime = null;
	/**
	 * Bike ride time in seconds, taken from the frame's mm:ss. In time-target mode handleBleData
	 * turns it into time ridden.
	 */
	double durationSeconds = 0;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> gattServiceList = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	public boolean mConnected = false;
	private boolean earphoneConnected = false;
	private final String KEY_NAME = "NAME", KEY_UUID = "UUID";
	/**
	 * Parsed as the integer 4 in the weight echo check, where weight × 4 / 10 is compared with
	 * byte 14 of a frame.
	 */
	final String deviceTypeCode = "04";
	public final String disConnectStr = "A5 55 01 5A";
	/**
	 * "00" is a free ride. "03", "04" and "05" are the time, distance and calorie targets, as
	 * mapped by onNewIntent and by handleBleData's "0" + (modeType + 2).
	 */
	String modeCode = "00";
	/**
	 * Target read from the bike frame or from onNewIntent: minutes for "03", km for "04", kcal for
	 * "05".
	 */
	private float targetValue = 0;
	/**
	 * 0 is normal. 1 means the user ended the ride through the finish dialog, so the next stop
	 * frame shows no report. 3 means the report dialog is open; BleReceiver passes no frames to
	 * handleBleData while it is 3.
	 */
	private int finishState = 0;
	/**
	 * Cleared when the report is closed in a target mode, and set again by the next type 1 frame.
	 * It gates the report and the too-short toast on stop frames.
	 */
	private boolean hasValidData = true;
	String modeCommand = "";
	/**
	 * weight is the floored cached weight. While weightSend is false, every data frame resends the
	 * weight command; the flag turns true once the bike's echo matches and is cleared by each stop
	 * frame.
	 */
	int weight = 0;
	boolean weightSend = false;
	/**
	 * Set false when the report closes in a target mode, so the next stop frame caches nothing.
	 * That stop frame sets it back to true.
	 */
	boolean uploadEnabled = true;
	/** 双条件上传：等待完成后一次上传 */
	int uploadCount = 0;
	/**
	 * Heart-rate strings collected since the last 100 m sample. averageHeartRate turns them into
	 * the next cached heart-rate value, and the list is cleared afterwards.
	 */
	private List<String> heartRateSamples = new ArrayList<String>();
	/**
	 * True once the bike distance reaches 100 m. A stop frame shows the report only when it is
	 * set, and showReportDialog clears it.
	 */
	private boolean mileageReached = false;
	/**
	 * Allows one "-1" heart-rate sample when a 100 m window had no heart rate. It turns false
	 * after that sample, so later empty windows write nothing until a real average is cached or
	 * resetDisplay runs.
	 */
	private boolean heartRateZeroSent = true;
	/**
	 * True when the last long frame carried a non-zero mode byte. Only then are the target-mode
	 * countdown readings turned into amounts done.
	 */
	boolean hasModeData = false;
	/**
	 * autoPause is true from the first pause frame until the countdown dialog ends or is
	 * dismissed, which stops each later pause frame from re-arming the timer. receivingData is
	 * true while type 1 frames keep the ride active.
	 */
	boolean autoPause = false;
	boolean receivingData = false;
	public int sportType = -1; // -1 none, 0 earphone, 1 bluetooth
	/**
	 * Index of the last 100 m bucket cached for an earphone ride. resetDisplay zeroes it, so the
	 * next ride starts again from bucket 1.
	 */
	int lastDistanceBucket = 0;
	int lastElapsedSeconds = 0;
	/**
	 * Server id of the ride. The first uploadRecords call creates it under a lock, and later
	 * uploads share it. resetHandler clears it after a successful completion upload, and a failed
	 * completion upload also clears it.
	 */
	String recordId = null;
	private int pendingFinishType = -1;  // -1=none, 0=重选设备, 1=切换模式
	/**
	 * Time the current run of zero-speed earphone readings began, or 0 when the speed is not zero.
	 */
	long idleStartMs = 0;

	/**
	 * Created on the main thread, so it runs there. Message 292 comes from the auto-pause Timer
	 * thread and shows the countdown dialog. Any other message, such as 291 from setShareContent,
	 * opens the share panel.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 292) {
				showCountDownDialog();
			} else {
				shareAction.open();
			}
		}
	};

	/**
	 * Callback for the Umeng share panel. Only errors and cancellations give the user feedback, as
	 * toasts.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA arg0) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(BicycleActivity.this, getString(R.string.share_fail) + t.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BicycleActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Once the bike service is bound it is stored in the static field, and pull-to-refresh is
	 * enabled as a way to reconnect. If the connect dialog is still open and an address has been
	 * picked, a connect starts at once.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mBluetoothLeService = ((BicycleBluetoothService.BicycleBinder) binder).getService();
			refreshLayout.setEnabled(true);
			if (!mBluetoothLeService.initialize()) {
			}
			if (connectDialog != null && connectDialog.isShowing()) {
				if (address != null)
					mBluetoothLeService.connect(address);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Binding the earphone service switches the page to earphone mode (sportType 0). It turns off
	 * pull-to-refresh, registers this activity for speed data, zeroes the service counters and
	 * shows the start button.
	 */
	private ServiceConnection earphoneConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			sportType = 0;
			refreshLayout.setEnabled(false);
			earphoneService = ((EarphoneSpeedService.LocalBinder) binder).getService();
			earphoneService.setSportDataListener(BicycleActivity.this);
			updateConnectionState(R.string.ble_connect);
			earphoneConnected = true;
			modeText.setVisibility(View.VISIBLE);
			earphoneService.resetCounters();
			showStartButton();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			earphoneService.setSportDataListener(null);
			earphoneConnected = false;
			earphoneService = null;
		}
	};

	private final BroadcastReceiver BleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// In earphone mode every bike broadcast is ignored. The GATT_CONNECTED action is also
			// ignored here, so the bike only counts as connected once data frames arrive.
			if (sportType != 0 && !"com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED".equals(action)) {
				if ("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED".equals(action)) {
					mConnected = false;
					modeText.setVisibility(View.GONE);
					resetDisplay();
					// A disconnect clears Bluetooth mode. If the adapter has been switched off, it
					// is switched back on.
					sportType = -1;
					try {
						BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						mBluetoothAdapter = bluetoothManager.getAdapter();
						if (!mBluetoothAdapter.isEnabled()) {
							resetDisplay();
							mBluetoothAdapter.enable();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateConnectionState(R.string.ble_unconnect);
				} else if ("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					try {
						// The service lists its GATT services; bindGattServices picks out the
						// notify and write characteristics from them.
						bindGattServices(mBluetoothLeService.getSupportedGattServices());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE".equals(action)) {
					// Any data frame marks the bike connected and puts the page in Bluetooth mode.
					sportType = 1;
					mConnected = true;
					modeText.setVisibility(View.VISIBLE);
					updateConnectionState(R.string.ble_connect);
					if (!weightSend) {
						sendCommand(buildWeightCommand());
					}
					// A frame is parsed only when no report is open (finishState 3), the scan
					// screen is not active, and the connect dialog is closed.
					if (finishState != 3 && !NewDeviceScanActivity.isActivityState
							&& (connectDialog == null || (connectDialog != null && !connectDialog.isShowing()))) {
						handleBleData(intent);
					}
					// A frame that arrives while the connect dialog is open and
					// BicycleConnectDialog reports a connection sends disConnectStr and closes the
					// dialog.
					if (connectDialog != null && connectDialog.isShowing() && BicycleConnectDialog.connected) {
						sendCommand(disConnectStr);
						connectDialog.dismiss();
					}
					// The raw frame is also passed to the scan screen whenever that screen exists.
					String data = intent.getStringExtra("com.mmj.bluetooth.bicycle.EXTRA_DATA");
					if (NewDeviceScanActivity.getInstance() != null) {
						NewDeviceScanActivity.getInstance().availableConnect(data);
					}
				}
			}
		}
	};

	// Polls the bike service every 200 ms.
	final Runnable pollRunable = new Runnable() {
		@Override
		public void run() {
			if (mBluetoothLeService != null && mBluetoothLeService != null) {
				mBluetoothLeService.poll();
			}
			// The runnable reposts itself, so polling continues until onDestroy removes it from
			// mHandler.
			mHandler.postDelayed(this, 200);
		}
	};

	/**
	 * Message 0 comes from uploadSportData after a successful completion upload. Clearing
	 * startTime and recordId on the main thread means the next ride creates a new server record.
	 */
	Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startTime = null;
				recordId = null;
				break;
			default:
				break;
			}
		}
	};

	public static BicycleActivity getInstance() {
		return instance;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// checkBleSupport returns true when BLE is missing and has already called finish, so the
		// layout is built only when it returns false.
		if (!checkBleSupport()) {
			setContentView(R.layout.act_bicycle);
			initViews();
			bindListeners();
			initEarPhone();
		}
	}

	/**
	 * Returns true, after a toast and finish(), when the device lacks Bluetooth LE.
	 */
	private boolean checkBleSupport() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		return false;
	}

	private void initViews() {
		circleProgressView = findViewById(R.id.circle);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The circle's height is four fifths of the screen width, divided first as integers, e.g.
		// 1080 / 5 × 4 = 864.
		params.height = AppUtils.getScreenWidth(this) / 5 * 4;
		circleProgressView.setLayoutParams(params);
		speedText = findViewById(R.id.speed);
		distanceText = findViewById(R.id.distance);
		calorieText = findViewById(R.id.kcal);
		connectTipsText = findViewById(R.id.con_tips);
		modeText = findViewById(R.id.tv_set_model);
		connectTipsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				connectDevice();
			}
		});
		timeText = findViewById(R.id.time);
		heartRateText = findViewById(R.id.heartrate);
		startButton = findViewById(R.id.btn_start_sport);
		finishButton = findViewById(R.id.btn_finish);
		dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		refreshLayout = findViewById(R.id.id_swipe);
		countRootView = findViewById(R.id.count_root);
		circleView = findViewById(R.id.view_circle);
		countText = findViewById(R.id.tv_count);
		refreshLayout.setOnRefreshListener(this);

		refreshLayout.setColorSchemeResources(R.color.main_level1, R.color.main_level1, R.color.main_level1,
				R.color.main_level1);
		userId = AppPrefs.getInstance().getAccountId();
		sportsDao = new SportsDao();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		cacheDao = new UploadCacheDao(this);
		// The device chooser opens on every create. onResume opens it again while nothing is
		// connected.
		connectDialog = new BicycleConnectDialog(this, R.style.customWidthDialog);
		connectDialog.show();
		navBar = new ActionBarHelper(this, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Java precedence reads this as (mConnected && receivingData) || sportStarted.
				// While a ride is active, back only moves the task behind, so the ride keeps
				// going.
				if (mConnected && receivingData || sportStarted) {
					BicycleActivity.this.moveTaskToBack(true);
				} else {
					finish();
				}
			}

		}, new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Earphone mode: with no timer running, the connect dialog opens directly;
				// otherwise the user must confirm ending the ride with finish type 0 (switch
				// device). Bluetooth mode asks for that confirmation only while frames are active
				// or an auto-pause is pending.
				if (sportType == 0) {
					if (sportTimer == null && countDownTimer == null) {
						showConnectDialog();
					} else {
						showFinishDialog(0);
					}
				} else {
					if (mConnected) {
						if (receivingData || autoPause) {
							showFinishDialog(0);
						} else {
							showConnectDialog();
						}
					} else {
						showConnectDialog();
					}
				}
			}

		});
		navBar.setRightIcon(R.drawable.device_connection);
		navBar.setTitle(R.string.ble_bicycle, this);
	}

	/**
	 * Shows a 3-second "3, 2, 1, go" overlay that pulses the circle, then calls resumeSport when
	 * the final animation ends. Any countdown that is still running is cancelled first, so a
	 * second tap restarts the count.
	 */
	private void startCountdownAnimation() {
		countRootView.setVisibility(View.VISIBLE);
		scaleInAnim = new ScaleAnimation(1.0f, 1.32f, 1.0f, 1.32f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleInAnim.setDuration(500l);
		scaleInAnim.setFillEnabled(true);
		scaleInAnim.setFillAfter(true);
		scaleOutAnim = new ScaleAnimation(1.32f, 1.0f, 1.32f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleOutAnim.setDuration(500l);
		scaleOutAnim.setFillEnabled(true);
		scaleOutAnim.setFillAfter(true);
		circleView.startAnimation(scaleInAnim);
		if (startCountDown != null)
			startCountDown.cancel();
		// At 2.5 s the shared scaleInAnim is replaced by a larger 1.5× version, so the last
		// in-pulse that onTick starts grows further.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scaleInAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleInAnim.setFillEnabled(true);
				scaleInAnim.setFillAfter(true);
				scaleInAnim.setDuration(1000l);
				circleView.startAnimation(scaleInAnim);
			}
		}, 2500);
		startCountDown = new TickTimer(3000, 500) { // count starting...
			@Override
			public void onTick(long millisUntilFinished) {
				// With 2400 ms left, secondsLeft is 2 + 1 = 3 and halfSecondsLeft is 4, which is
				// even, so the circle scales in. With 1900 ms left it shows 2, and halfSecondsLeft
				// 3 makes it scale out.
				final int secondsLeft = (int) ((millisUntilFinished) / 1000) + 1;
				int halfSecondsLeft = (int) ((millisUntilFinished) / 500);
				if (halfSecondsLeft % 2 == 0) {
					circleView.startAnimation(scaleInAnim);
				} else {
					circleView.startAnimation(scaleOutAnim);
				}
				countText.setText("" + secondsLeft);
			}

			@Override
			public void onFinish() {
				countText.setText(R.string.go);
				AnimationSet animationSet = new AnimationSet(true);

				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
				alphaAnimation.setDuration(500l);// 设置动画显示时间
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 绕中心点放大
				scaleAnimation.setDuration(500l);// 设置动画显示时间
				scaleAnimation.setFillEnabled(true);
				scaleAnimation.setFillAfter(true);
				animationSet.setDuration(500l);
				animationSet.addAnimation(alphaAnimation);
				animationSet.addAnimation(scaleAnimation);

				countText.startAnimation(animationSet);
				animationSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The ride starts only after the "go" animation finishes. resumeSport
						// decides whether this is a fresh start or a continuation.
						countRootView.setVisibility(View.GONE);
						resumeSport();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		};
		startCountDown.start();
	}

	private void bindListeners() {
		// Earphone mode opens the mode chooser (request 1902) when idle; while a timer runs, the
		// ride must first be ended through finish type 1. Bluetooth mode needs a connection, and
		// while frames are active it also asks to end the ride first.
		modeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sportType == 0) {
					if (sportTimer == null && countDownTimer == null) {
						Intent intent = new Intent();
						intent.setClass(BicycleActivity.this, BicycleModeChoseActrivity.class);
						startActivityForResult(intent, 1902);

					} else {
						showFinishDialog(1);
					}
				} else {
					if (mConnected) {
						if (receivingData || autoPause) {
							showFinishDialog(1);
						} else {
							openModeChooser();
						}
					} else {
						AppUtils.showSingleToast(AppUtils.getStringById(R.string.bicycle_no_connect));
					}
				}
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every state except LINE_SPORT starts a ride through the countdown, but only when
				// an earphone is plugged in. LINE_SPORT pauses the ride.
				if (lineStatus == 0 || lineStatus != LINE_SPORT) {
					if (earphoneConnected) {
						startSport();
					} else {
						AppUtils.showToastRes(R.string.line_connect_error);
						return;
					}
				} else if (lineStatus == LINE_SPORT) {
					pauseSport();
				}
			}
		});
		finishButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Rides of at least 0.1 km finish straight away. Shorter ones ask for confirmation
				// first, because endSport will drop them with a toast. Returning false lets a
				// normal click follow.
				if (Double.parseDouble(distanceValue) >= 0.1) {
					finishSport();
				} else {
					showLineConfirmDialog();
				}
				return false;
			}
		});
	}

	/**
	 * Ends an earphone ride: marks it LINE_STOP, cancels and nulls every ride timer, then lets
	 * endSport upload, cache and show the report.
	 */
	private void finishSport() {
		lineStatus = LINE_STOP;
		if (sportTimer != null) {
			sportTimer.cancel();
			sportTimer = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (pauseTimeoutTimer != null) {
			pauseTimeoutTimer.cancel();
			pauseTimeoutTimer = null;
		}
		endSport(true);
	}

	private void startSport() {
		// Clearing the idle clock keeps zero readings from before the start from counting toward
		// the auto-pause.
		idleStartMs = 0;
		startCountdownAnimation();
	}

	/**
	 * Runs when the start countdown ends. elapsedSeconds of 0 means a new ride, which creates a
	 * new timer and startTime; otherwise the paused timer continues. Only the pause button stays
	 * visible.
	 */
	private void resumeSport() {
		if (pauseTimeoutTimer != null)
			pauseTimeoutTimer.cancel();
		lineStatus = LINE_SPORT;
		navBar.setVisibility(View.GONE);
		modeText.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);

		startButton.setText(R.string.bicycle_pause);
		if (elapsedSeconds == 0) {
			if (modeCode.equals("03")) {
				startSportTimer(targetTimeMs);
			} else {
				startElapsedTimer();
			}
		} else {
			if (modeCode.equals("03")) {
				earphoneReStartTime();
			} else {
				restartElapsedTimer();
			}
		}

	}

	/**
	 * Stops the timers but keeps elapsedSeconds, so resumeSport can continue. It arms a 10-minute
	 * timer whose finishSport is posted to the UI thread, because Timer tasks run on a background
	 * thread.
	 */
	private void pauseSport() {
		AppUtils.showToastRes(R.string.bicycle_paused);
		lineStatus = LINE_PAUSE;
		finishButton.setVisibility(View.VISIBLE);
		startButton.setText(R.string.bicycle_continue);
		circleProgressView.setProgress(0);
		speedText.setText("0.0");
		modeText.setVisibility(View.GONE);
		navBar.setVisibility(View.GONE);
		if (sportTimer != null)
			sportTimer.cancel();
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (pauseTimeoutTimer != null)
			pauseTimeoutTimer.cancel();
		pauseTimeoutTimer = new Timer();
		pauseTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				BicycleActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishSport();
					}
				});
			}
		}, PAUSE_TIMEOUT_MS);
	}

	private void showConnectDialog() {
		// A new chooser is created only when none is showing. Any pending auto-pause countdown is
		// dismissed along with it.
		if (connectDialog == null || (connectDialog != null && !connectDialog.isShowing())) {
			connectDialog = new BicycleConnectDialog(this, R.style.customWidthDialog);
			connectDialog.show();
			dismissCountDownDialog();
		}
	}

	/**
	 * Drops both data sources, clears the display and the chosen address, and hides the earphone
	 * controls if earphone mode was active.
	 */
	public void disConnectAllDevice() {
		unRegisterEarphoneSpeedService();
		DestoryBlueToothService();
		modeText.setVisibility(View.GONE);
		connectTipsText.setVisibility(View.INVISIBLE);
		unConnectDevice();
		resetDisplay();
		address = null;
		receivingData = false;
		autoPause = false;
		if (sportType == 0) {
			startButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
			modeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Listens for headset plug changes, which call connectEarphone and disconnectEarphone, and
	 * registers the media-button receiver. onDestroy unregisters both.
	 */
	public void initEarPhone() {
		// register a broadcast receiver: detect headset plug/unplug, need register an action
		try {
			headSetListener = new HeadSetPlugListenner();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headSetListener, filter);
			headSetListener.setListener(this);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
			audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBluetoothState() {
		boolean isOpen = false;
		if (mBluetoothAdapter != null) {
			isOpen = mBluetoothAdapter.isEnabled();
		}
		return isOpen;
	}

	public void registerEarphonSpeedService() {
		try {
			// An existing binding is released first, so onServiceConnected runs again and resets
			// the earphone state.
			if (earphoneService == null) {
				bindService(new Intent(this, EarphoneSpeedService.class), earphoneConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				unRegisterEarphoneSpeedService();
				bindService(new Intent(this, EarphoneSpeedService.class), earphoneConnection,
						Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves earphone mode and starts the bike service unless it is already bound.
	 */
	public void startBlueToothBike() {
		unRegisterEarphoneSpeedService();
		if (mBluetoothLeService == null) {
			startBleService();
		}
	}

	public void unRegisterEarphoneSpeedService() {
		// Acts only in earphone mode. The ride state is reset before unbinding.
		if (sportType == 0) {
			try {
				resetSportState();
				if (earphoneConnection != null)
					unbindService(earphoneConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the share library. Target settings from the mode chooser are
		// read in onNewIntent.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}

	public void closeConnectDialog() {
		if (connectDialog != null && connectDialog.isShowing()) {
			connectDialog.dismiss();
		}
	}

	/**
	 * Asks before ending the current ride. finishType 0 then reopens the device chooser and 1
	 * opens the mode chooser. pendingFinishType tells the following stop frame and countdown that
	 * a switch is in progress.
	 */
	private void showFinishDialog(final int finishType) {
		finishSportsDialog = new Dialog(this, R.style.customWidthDialog);
		finishSportsDialog.setContentView(R.layout.finish_sports_dialog);
		TextView ok = finishSportsDialog.findViewById(R.id.tv_ok);
		TextView cancel = finishSportsDialog.findViewById(R.id.tv_cancel);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSportsDialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingFinishType = finishType;
				// For the bike, disConnectStr is sent and finishState 1 makes the next stop frame
				// skip the report. An earphone ride is simply reset.
				if (sportType == 1) {
					sendCommand(disConnectStr);
					finishState = 1;
					resetDisplay();
				} else {
					resetSportState();
				}
				// A ride that is still moving is uploaded and cached without a report before the
				// switch.
				if (currentSpeed > 0) {
					endSport(false);
				}
				if (finishType == 0) {
					connectDialog = new BicycleConnectDialog(BicycleActivity.this, R.style.customWidthDialog);
					connectDialog.show();
				} else {
					openModeChooser();
				}
				finishSportsDialog.dismiss();
			}
		});
		finishSportsDialog.show();
	}

	private void openModeChooser() {
		// disConnectStr is sent to the bike before the chooser (request 1901) opens.
		sendCommand(disConnectStr);
		Intent intent = new Intent();
		intent.setClass(BicycleActivity.this, BicycleModeChoseActrivity.class);
		startActivityForResult(intent, 1901);
	}

	/**
	 * Cancels the earphone timers, returns to free-ride mode and zeroes the service counters and
	 * the display. clearSwitchFlag clears reconnecting 4 s later.
	 */
	private void resetSportState() {
		if (sportTimer != null) {
			sportTimer.cancel();
			sportTimer = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		modeCode = "00";
		if (earphoneService != null)
			earphoneService.resetCounters();
		resetDisplay();
		sportStarted = false;
		clearSwitchFlag();
	}

	private void showStartButton() {
		startButton.setVisibility(View.VISIBLE);
	}

	public void connectDevice() {
		try {
			// Reconnects only in Bluetooth mode and only to an address that has already been
			// picked.
			if (address != null && sportType == 1) {
				mBluetoothLeService.connect(address);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unConnectDevice() {
		try {
			mBluetoothLeService.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Command that sends the user's weight to the bike, as space-separated hex bytes.
	private String buildWeightCommand() {
		// The regex puts a space after every two characters except the last pair, e.g. weight 70
		// gives "A5550A46045A" → "A5 55 0A 46 04 5A".
		return ("A5550A" + weightHex() + "045A").replaceAll(".{2}(?!$)", "$0 ");
	}

	/**
	 * Reads the cached weight, floors it and writes it as two hex digits, e.g. "70.8" → 70 → "46"
	 * and 9 → "09". Also sets the weight field used by the echo check. A missing or unparsable
	 * weight leaves "00".
	 */
	private String weightHex() {
		String hex = "00";
		String weightValue = CacheManager.getInstance().getString("weight");
		try {
			if (weightValue != null) {
				weight = (int) Math.floor(Double.valueOf(weightValue));
				hex = weight >= 16 ? Integer.toHexString(weight) : "0" + Integer.toHexString(weight);
			}
		} catch (Exception e) {
		}
		return hex;
	}

	/**
	 * Counts a time-target earphone ride down from ms. Each tick adds one to elapsedSeconds and
	 * shows ms minus the elapsed time, e.g. a 30-minute target after 5 ticks shows 1795000 ms as
	 * "29:55". onFinish counts the last second and finishes the ride.
	 */
	private void startSportTimer(final float ms) {
		startTime = DateUtils.getCurrentDateTimeString();
		sportStarted = true;
		elapsedSeconds = 0;
		countDownTimer = new TickTimer((long) ms, 1000l) {
			@Override
			public void onTick(long millisUntilFinished) {
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				elapsedSeconds++;
				timeText.setText(sdf.format(new Date((long) (ms - elapsedSeconds * 1000))));
			}

			@Override
			public void onFinish() {
				elapsedSeconds++;
				finishSport();
			}

		};
		countDownTimer.start();
	}

	/**
	 * Frames are space-separated hex bytes, so byte k sits at characters 3k to 3k+1. Type is byte
	 * 1 and time is bytes 2–3. Distance, calories and speed are the pairs at bytes 4–5, 6–7 and
	 * 8–9, and heart rate is byte 11. The target is bytes 12–13, the weight echo byte 14, and the
	 * mode byte 17.
	 */
	private void handleBleData(Intent intent) {
		final String info = intent.getStringExtra("com.mmj.bluetooth.bicycle.EXTRA_DATA");
		DebugLog.logError(info);
		dataType = Integer.valueOf(StringUtils.toDecimalString(info.substring(3, 5), 16));
		if ((!weightSend && dataType == 0) || dataType == 1 || dataType == 2 || dataType == 3) {
			// The weight counts as received once byte 14 equals weight × 4 / 10 in integer maths,
			// e.g. 70 × 4 / 10 = 28.
			if ((weight * Integer.valueOf(deviceTypeCode)) / 10 == Integer.valueOf(StringUtils.toDecimalString(info.substring(42, 44), 16))) {
				weightSend = true;
			}
		}
		if (info.length() > 30) {
			int modeType = Integer.valueOf(StringUtils.toDecimalString(info.substring(51, 53), 16));
			if (modeType != 0) {
				hasModeData = true;
			} else {
				hasModeData = false;
			}
			if (modeType != 0) {
				// Mode bytes 1, 2 and 3 map to "03", "04" and "05", the same codes onNewIntent
				// uses.
				modeCode = "0" + (modeType + 2);
				if (dataType == 0) {
					if (modeType == 1) {
						// Time targets are one byte of minutes. Distance targets are two bytes in
						// tenths of a km, e.g. "00" "64" → 100 → 10.0 km. Calorie targets are two
						// bytes of kcal.
						targetValue = Float.parseFloat(stringFormat(StringUtils.toDecimalString(info.substring(36, 38), 16), 2));
					} else if (modeType == 2) {
						targetValue = Float.parseFloat(StringUtils.toDecimalString(info.substring(36, 38) + info.substring(39, 41), 16)) / 10;
					} else if (modeType == 3) {
						targetValue = Float.parseFloat(StringUtils.toDecimalString(info.substring(36, 38) + info.substring(39, 41), 16));
					}
				}
			}
		}
		if (dataType == 0) {
			// Type 0 frames clear the display, and resetDisplay also zeroes the 100 m sampling
			// state.
			resetDisplay();
		}
		// start
		if (dataType == 1) {
			// startTime is set only once per ride. It also keys the cached rows and stays until
			// resetHandler clears it after upload.
			if (startTime == null) {
				startTime = DateUtils.getCurrentDateTimeString();
			}
			receivingData = true;
			hasValidData = true;
			// Bytes 2 and 3 become a zero-padded "mm:ss", e.g. 0x05 and 0x09 → "05:09".
			durationText = stringFormat(StringUtils.toDecimalString(info.substring(6, 8), 16), 2) + ":" + stringFormat(StringUtils.toDecimalString(info.substring(9, 11), 16), 2);
			// A running frame during an auto-pause cancels the pending countdown.
			if (autoPause) {
				dismissCountDownDialog();
			}
			if (durationText != null && durationText.length() > 1) {
				try {
					// "05:09" → 5 × 60 + 9 = 309 s.
					durationSeconds = Double.valueOf(durationText.substring(0, durationText.indexOf(":"))) * 60 + Double.valueOf(durationText.substring(durationText.indexOf(":") + 1, durationText.length()));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
			} else {
				durationSeconds = 0;
			}

			try {
				heartRate = StringUtils.toDecimalString(info.substring(33, 35), 16);
				// Speed and distance arrive in tenths. Speed "00" "7B" → 123 → 12.3 km/h; distance
				// 15 → 1.5 km, shown through twoDecimalFormat.
				currentSpeed = Double.valueOf(StringUtils.toDecimalString(info.substring(24, 26) + info.substring(27, 29), 16)) / 10;
				distanceValue = StringUtils.toDecimalString(info.substring(12, 14) + info.substring(15, 17), 16);
				calorieValue = StringUtils.toDecimalString(info.substring(18, 20) + info.substring(21, 23), 16);
				distanceValue = AppUtils.twoDecimalFormat.format((Double.valueOf(distanceValue)) / 10);
				if (currentSpeed > maxSpeed) {
					maxSpeed = currentSpeed;
				}
				circleProgressView.setProgress((int) currentSpeed);
				speedText.setText(speedFormat.format(currentSpeed));
				timeText.setText(durationText);
				distanceText.setText(distanceValue);
				calorieText.setText(AppUtils.integerFormat.format(Double.parseDouble(calorieValue)));

				// A zero heart rate shows "--" and is left out of both the samples and the
				// statistics.
				if (!heartRate.equals("0") && !heartRate.equals("0.0")) {
					heartRateText.setText(heartRate);
					// Averaged into the heart-rate sample cached at each 100 m.
					heartRateSamples.add(heartRate);
					double hr = Double.parseDouble(heartRate);
					if (hr > maxHeartRate) maxHeartRate = hr;
					if (minHeartRate == 0 || hr < minHeartRate) minHeartRate = hr;
					heartRateSum += hr;
					heartRateCount++;
				} else {
					heartRateText.setText("--");
				}
				// In target modes the bike counts the targeted figure down, and the screen shows it
				// so. These fields become target minus that reading, i.e. what was done, which the
				// 100 m check below and the stop record use.
				if (modeCode.equals("04")) {
					if (hasModeData) {
						distanceValue = "" + (targetValue - Float.valueOf(distanceValue));
					}

				} else if (modeCode.equals("03")) {
					if (hasModeData) {
						// targetValue is in minutes here. A 30-minute target showing 309 s left
						// means 1800 − 309 = 1491 s ridden.
						durationSeconds = targetValue * 60 - durationSeconds;
						DebugLog.logError("667:  " + durationText + "  .. " + targetValue * 60 + "   .....  "
								+ durationSeconds);
					}
				} else if (modeCode.equals("05")) {

					if (hasModeData) {
						calorieValue = "" + (targetValue - Float.valueOf(calorieValue));
					}
				}
				Double currentDistance = Double.parseDouble(distanceValue);
				// Distances are in km, so a sample is due whenever the value lands on a whole 100
				// m and differs from the last sampled one.
				mileageReached = currentDistance * 1000 >= 100;
				if (currentDistance * 1000 % 100 == 0 && lastMileage != currentDistance) {
					// Speed over the last 100 m: 100 m in 20 s → 5 m/s × 3.6 = 18 km/h. Results
					// above 80 km/h, including division by zero elapsed seconds, fall back to the
					// ride average: km / seconds × 3600.
					double speed = (100.0 / (durationSeconds - lastSportSeconds)) * 3.6;
					if (speed > 80) {
						speed = currentDistance / durationSeconds * 3600;
					}
					speedEntity = new SportCacheDataEntity();
					heartRateEntity = new SportCacheDataEntity();
					speedJson = new JSONObject();
					heartRateJson = new JSONObject();
					speedJson.put("time", DateUtils.getCurrentIsoDateTime());
					speedJson.put("data", speed);
					speedEntity.setData_cache(speedJson.toString());
					speedEntity.setDevice_type("4");
					speedEntity.setSensor_type("sensor_speed");
					speedEntity.setStart_time(startTime);
					speedEntity.setUpload_flag(0);
					cacheDao.insertCache(speedEntity);

					heartRateJson.put("time", DateUtils.getCurrentIsoDateTime());

					// The cached heart rate is the mean of the frames since the last sample. An
					// empty window averages 0 and may write one "-1".
					if (StringUtils.isNumeric(heartRate)) {
						double avg = averageHeartRate();
						if (avg == 0) {
							if (heartRateZeroSent) {
								heartRateJson.put("data", "-1");
								heartRateEntity.setData_cache(heartRateJson.toString());
								heartRateEntity.setDevice_type("4");
								heartRateEntity.setSensor_type("sensor_heartrate");
								heartRateEntity.setUpload_flag(0);
								heartRateEntity.setStart_time(startTime);
								cacheDao.insertCache(heartRateEntity);
								heartRateZeroSent = false;
							}
						} else if (avg > 0) {
							heartRateJson.put("data", "" + avg);
							heartRateEntity.setData_cache(heartRateJson.toString());
							heartRateEntity.setDevice_type("4");
							heartRateEntity.setSensor_type("sensor_heartrate");
							heartRateEntity.setUpload_flag(0);
							heartRateEntity.setStart_time(startTime);
							cacheDao.insertCache(heartRateEntity);
							heartRateZeroSent = true;
						}
						heartRateSamples.clear();
					}
					// The baseline moves forward, so the next sample measures only the following
					// 100 m.
					lastSportSeconds = durationSeconds;
					lastMileage = currentDistance;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (dataType == 2) {
			// Type 2 frames update speed and heart rate only. The first such frame while active
			// arms the auto-pause timer, and autoPause stops later frames from re-arming it.
			heartRate = StringUtils.toDecimalString(info.substring(33, 35), 16);
			currentSpeed = Double.valueOf(StringUtils.toDecimalString(info.substring(24, 26) + info.substring(27, 29), 16)) / 10;
			speedText.setText(speedFormat.format(currentSpeed));
			if (!heartRate.equals("0") && !heartRate.equals("0.0")) {
				heartRateText.setText(heartRate);
			} else {
				heartRateText.setText("--");
			}
			if (!autoPause && receivingData) {
				startAutoPauseTimer();
			}


		}
		// stop
		if (dataType == 3) {
			// Stop frame handling: records endTime and clears weightSend, so the weight command is
			// sent again after the ride.
			resetDisplay();
			endTime = DateUtils.getCurrentDateTimeString();
			weightSend = false;
			if (uploadEnabled) {
				try {
					// The ride's share link, for the summary and the report's share button.
					shareUrl = buildShareUrl(DateUtils.toChineseMonthDayTime(startTime), durationSeconds, "4",
							distanceValue, calorieValue, maxSpeed);
					JSONObject json = new JSONObject();
					json.put("modelId", modeCode);
					json.put("sumMileage", distanceValue);
					json.put("sumCalorie", calorieValue);
					json.put("sumDuration", durationSeconds);
					json.put("startTime", DateUtils.toIsoDateTime(startTime == null ? DateUtils.getCurrentDateTimeString() : startTime));
					json.put("endTime", DateUtils.toIsoDateTime(endTime == null ? DateUtils.getCurrentDateTimeString() : endTime));
					if (shareUrl != null) {
						json.put("detailUrl", shareUrl.toString());
					}
					sportEntity = new SportCacheDataEntity();
					sportEntity.setData_cache(json.toString());
					sportEntity.setDevice_type("4");
					sportEntity.setSensor_type("spinning_complete_type");
					sportEntity.setStart_time(startTime);
					sportEntity.setUpload_flag(0);
					cacheDao.insertCache(sportEntity);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The report appears only when the user did not end the ride through the dialog,
				// the data is valid and 100 m was reached. A pending device or mode switch
				// suppresses it and is then cleared.
				if (finishState == 0 && hasValidData && mileageReached) {
					if (pendingFinishType == -1) {
						showReportDialog();
					} else {
						pendingFinishType = -1;
					}

				} else if (finishState == 1) {
					finishState = 0;
				} else if (finishState == 0 && !mileageReached) {

				}
				// Rides under 100 m get a toast, but only if some distance was covered.
				if (finishState == 0 && hasValidData && !mileageReached) {
					pendingFinishType = -1;
					if (Double.parseDouble(distanceValue) > 0) {
						showMileTooLong();
					}
				}
			} else {
				// This stop frame cached nothing because the report was closed in a target mode.
				// Caching is turned back on for the next ride.
				uploadEnabled = true;
				if (finishState == 1) {
					finishState = 0;
				}
			}
		}
	}

	/**
	 * Clears the readings and the 100 m sampling state. In earphone mode it also returns the
	 * controls to idle and keeps the ride's seconds in lastElapsedSeconds for showEarphoneReport
	 * before zeroing elapsedSeconds.
	 */
	private void resetDisplay() {
		speedText.setText("0.0");
		circleProgressView.setProgress(0);
		timeText.setText("00:00");
		distanceText.setText("0.00");
		calorieText.setText("0");
		heartRateText.setText("--");
		lastDistanceBucket = 0;
		lastMileage = 0;
		lastSportSeconds = 0;
		heartRateZeroSent = true;
		resetTargetIcons();
		if (sportType == 0) {
			modeText.setVisibility(View.VISIBLE);
			showStartButton();
			lastElapsedSeconds = elapsedSeconds;
			elapsedSeconds = 0;
			startButton.setText(R.string.start);
			finishButton.setVisibility(View.GONE);
			navBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Mean of the collected heart-rate strings, e.g. "120" and "130" → 125. An empty list gives 0.
	 */
	private double averageHeartRate() {
		double sum = 0;
		if (heartRateSamples != null && heartRateSamples.size() > 0) {
			for (int i = 0; i < heartRateSamples.size(); i++) {
				sum += Double.parseDouble(heartRateSamples.get(i));
			}
			sum = sum / heartRateSamples.size();
		}
		return sum;
	}

	/**
	 * Shows the bike ride summary. finishState 3 keeps incoming frames from being parsed until a
	 * button closes the dialog. Average speed is km × 3600 / seconds, e.g. 5 km in 1200 s →
	 * "15.0".
	 */
	private void showReportDialog() {
		final AlertDialog reportDialog = new AlertDialog.Builder(BicycleActivity.this).create();
		reportDialog.show();
		View reportView = LayoutInflater.from(BicycleActivity.this).inflate(R.layout.report_dialog, null);
		reportDialog.setCancelable(false);
		reportDialog.getWindow().setContentView(reportView);
		TextView repostKcal = reportView.findViewById(R.id.repost_kcal);
		TextView repostKm = reportView.findViewById(R.id.repost_km);
		TextView repostSpeed = reportView.findViewById(R.id.repost_speed);
		TextView repostTime = reportView.findViewById(R.id.repost_time);
		TextView finishButton = reportView.findViewById(R.id.finish);
		TextView shareButton = reportView.findViewById(R.id.share);
		repostKcal.setText(AppUtils.integerFormat.format(Float.parseFloat(calorieValue)));
		finishState = 3;
		try {
			if (modeCode.equals("03")) {
				// In time mode the frames showed the time left; durationSeconds holds the time
				// ridden: 125 → "02:05".
				durationText = stringFormat(("" + (int) Math.floor(durationSeconds / 60)), 2) + ":" + stringFormat(("" + ((int) durationSeconds) % 60), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		repostTime.setText(durationText);
		repostKm.setText(AppUtils.twoDecimalFormat.format(Double.valueOf(distanceValue)));
		if (durationSeconds > 0) {
			avgSpeedValue = speedFormat.format(Double.valueOf(distanceValue) * 3600 / durationSeconds);
		}
		repostSpeed.setText(avgSpeedValue);
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closing in a target mode sends disConnectStr, makes the next stop frame cache
				// nothing, and goes back to a free ride.
				if (!modeCode.equals("00")) {
					sendCommand(disConnectStr);
					uploadEnabled = false;
					hasValidData = false;
					modeCode = "00";
				}
				finishState = 0;
				reportDialog.dismiss();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!modeCode.equals("00")) {
						sendCommand(disConnectStr);
						uploadEnabled = false;
						hasValidData = false;
						modeCode = "00";
					}
					finishState = 0;
					shareIfPermitted();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reportDialog.dismiss();
			}
		});
		reportDialog.show();
		// Cleared so a later stop frame needs another 100 m before showing a report.
		mileageReached = false;
		pendingFinishType = -1;

	}

	/**
	 * Runs the share on old platforms or once the storage permission is held. Otherwise it asks
	 * for the permission, and onRequestPermissionsResult shares whether it is granted or denied.
	 */
	private void shareIfPermitted() {
		if (PermissionHelper.isRuntimePermissionSupported()) {
			if (!PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				PermissionHelper.getInstance(getApplicationContext()).requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			} else {
				doShare();
			}
		} else {
			doShare();
		}
	}

	private void doShare() {
		// Nothing is shared until a ride end has built shareUrl.
		if (shareUrl != null) {
			setShareContent(shareUrl.toString(), CacheManager.getInstance().getString("imageUrl"),
					getString(R.string.today_bike_consume) + calorieValue + getString(R.string.unit_cal),
					getString(R.string.from_lesee_share) + CacheManager.getInstance().getString("nickName") + getString(R.string.from_ones_share));
		}
	}

	/**
	 * Builds a web share with title, thumbnail and text for four platforms. The panel is opened
	 * through uiHandler message 291.
	 */
	public void setShareContent(String shareUrl, String thumbnailUrl, String strTitle, String strText) {
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(strTitle);
		UMImage thumbImage = new UMImage(this, thumbnailUrl);
		web.setThumb(thumbImage);
		web.setDescription(strText);
		shareAction = new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.withText(strText).withMedia(web).setCallback(shareListener);
		uiHandler.sendEmptyMessage(291);
	}

	/**
	 * On its own thread, posts the ride summary to the record that uploadRecords created, using
	 * the snapshots from uploadSportRecord. A 200–300 reply removes the cached completion row and
	 * lets resetHandler clear the ride keys.
	 */
	private void uploadSportData(final String distance, final String calorie, final String hrt, final String startTime, final String endTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceId", "4");  // deviceId字段存放设备ID
					jsonObject.put("type", sportType == 1 ? "4" : "11");
					jsonObject.put("userId", AppPrefs.getInstance().getAccountId());
					jsonObject.put("time", DateUtils.getCurrentIsoDateTime());
					if (!TextUtils.isEmpty(recordId)) {
						JSONObject json = new JSONObject();
						json.put("modelId", uploadModeCode);
						json.put("sumMileage", distance);
						json.put("sumCalorie", calorie);
						json.put("sumDuration", sumDuration);
						json.put("startTime", DateUtils.toIsoDateTime(startTime));
						json.put("endTime", DateUtils.toIsoDateTime(endTime == null ? DateUtils.getCurrentDateTimeString() : endTime));
						if (shareUrl != null) {
							json.put("detailUrl", shareUrl.toString());
						}
						String data;
						try {
							data = HttpClientManager.postJsonValue(ApiUrls.RECORD_COMPLETE_URL + recordId + "?access_token="
									+ AppPrefs.getInstance().getAccessTokenPwd(), json);
						} catch (IOException e1) {
							e1.printStackTrace();
							data = null;
						}
						// The reply string is read as an HTTP-style status code.
						int code = Integer.parseInt(data);
						if (data != null && code >= 200 && code <= 300) {
							cacheDao.deleteCache(sportTypeCode, "spinning_complete_type", startTime);
							resetHandler.obtainMessage(0).sendToTarget();
						}
					}
				} catch (Exception e) {
					recordId = null;
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Adds the ride figures to the share link. Parameter g is the average speed in km/h, e.g. 5 km
	 * over 1200 s → 5 / (1/3) → "15.0". The heart-rate parameters are added only for bike rides.
	 */
	@NonNull
	private StringBuilder buildShareUrl(String sdate, double duration, String typeCode, String distance, String calorie,
			double maxSpeed) {
		StringBuilder sb = new StringBuilder(ServerConfig.host("http://rest.cycling.example/bike_record"));
		sb.append("?type=" + AppUtils.urlEncode(typeCode));
		sb.append("&a=" + AppUtils.urlEncode(AppPrefs.getInstance().getAccountId()));
		sb.append("&b=" + AppUtils.urlEncode(CacheManager.getInstance().getString("nickName")));
		sb.append("&c=" + AppUtils.urlEncode(distance));
		sb.append("&d=" + AppUtils.urlEncode(sdate));
		sb.append("&f=" + AppUtils.urlEncode(calorie));
		sb.append("&g=" + AppUtils.oneDecimalFormat.format(Double.parseDouble(distance) / (duration / 3600)));
		sb.append("&i=" + AppUtils.oneDecimalFormat.format(maxSpeed));
		sb.append("&j=" + AppUtils.urlEncode(DateUtils.formatElapsedSeconds(duration)));
		if (typeCode == "4") {
			sb.append("&u=" + AppUtils.urlEncode(AppUtils.oneDecimalFormat.format(heartRateCount == 0 ? 0 : heartRateSum / heartRateCount)));
			sb.append("&v=" + AppUtils.urlEncode("" + maxHeartRate));
			sb.append("&w=" + AppUtils.urlEncode("" + minHeartRate));
		}
		sb.append("&x=" + AppUtils.urlEncode(CacheManager.getInstance().getString("imageUrl")));
		// Resets maxSpeed and the heart-rate extremes, so the share link must be built once per
		// ride, after the last speed update.
		this.maxSpeed = 0;
		this.maxHeartRate = 0;
		this.minHeartRate = 0;
		this.heartRateSum = 0;
		this.heartRateCount = 0;
		return sb;
	}

	/**
	 * Ends a ride's upload: stamps endTime, snapshots duration, type and mode, and builds the
	 * share link. It then adds fallback samples if none were cached and sends the speed and
	 * heart-rate rows on separate threads. uploadCount starts at 0 so the summary waits for two
	 * successes.
	 */
	private void uploadSportRecord(int rideType) {
		endTime = DateUtils.getCurrentDateTimeString();
		uploadCount = 0;
		sumDuration = sportType == 1 ? durationSeconds : elapsedSeconds;
		sportTypeCode = sportType == 1 ? "4" : "11";
		uploadModeCode = modeCode;
		shareUrl = buildShareUrl(DateUtils.toChineseMonthDayTime(startTime), sumDuration, sportTypeCode, distanceValue,
				calorieValue, maxSpeed);
		// Cached rows are keyed by ride type ("4" bike, "11" earphone), sensor and startTime.
		List<SportCacheDataEntity> querySpeedData = cacheDao.queryUnuploaded(rideType == 1 ? "4" : "11", "sensor_speed", startTime);
		List<SportCacheDataEntity> queryHeartrateData = cacheDao.queryUnuploaded(rideType == 1 ? "4" : "11", "sensor_heartrate", startTime);
		try {
			saveFallbackData(querySpeedData);
			// The rows are queried again so that the samples saveFallbackData wrote are included.
			querySpeedData = cacheDao.queryUnuploaded(rideType == 1 ? "4" : "11", "sensor_speed", startTime);
			queryHeartrateData = cacheDao.queryUnuploaded(rideType == 1 ? "4" : "11", "sensor_heartrate", startTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (querySpeedData != null && querySpeedData.size() > 0) {
			JSONArray speedArray = new JSONArray();
			try {
				for (SportCacheDataEntity entity : querySpeedData) {
					speedArray.put(new JSONObject(entity.getData_cache()));
				}
				uploadRecords(speedArray, "sensor_speed", rideType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (queryHeartrateData != null && queryHeartrateData.size() > 0) {
			JSONArray heartRateArray = new JSONArray();
			try {
				for (SportCacheDataEntity entity : queryHeartrateData) {
					heartRateArray.put(new JSONObject(entity.getData_cache()));
				}
				uploadRecords(heartRateArray, "sensor_heartrate", rideType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used before uploading so a ride with no 100 m sample can still send a speed and heart-rate
	 * row.
	 */
	private void saveFallbackData(List<SportCacheDataEntity> querySpeedData) throws JSONException {
		// Writes the current speed as the only speed sample, plus a "-1" heart rate if none is
		// cached. Nothing is written when currentSpeed is 0.
		if ((querySpeedData == null || querySpeedData.size() == 0) && currentSpeed > 0) {
			speedEntity = new SportCacheDataEntity();
			heartRateEntity = new SportCacheDataEntity();
			speedJson = new JSONObject();
			heartRateJson = new JSONObject();
			speedJson.put("time", DateUtils.getCurrentIsoDateTime());
			speedJson.put("data", "" + currentSpeed);
			speedEntity.setData_cache(speedJson.toString());
			speedEntity.setDevice_type(sportType == 1 ? "4" : "11");
			speedEntity.setSensor_type("sensor_speed");
			speedEntity.setStart_time(startTime);
			speedEntity.setUpload_flag(0);
			cacheDao.insertCache(speedEntity);
			List<SportCacheDataEntity> queryHeartrateData = cacheDao.queryUnuploaded(sportType == 1 ? "4" : "11", "sensor_heartrate", startTime);
			if (queryHeartrateData == null || queryHeartrateData.size() == 0) {
				heartRateJson.put("time", DateUtils.getCurrentIsoDateTime());
				heartRateJson.put("data", "-1");
				heartRateEntity.setData_cache(heartRateJson.toString());
				heartRateEntity.setDevice_type(sportType == 1 ? "4" : "11");
				heartRateEntity.setSensor_type("sensor_heartrate");
				heartRateEntity.setUpload_flag(0);
				heartRateEntity.setStart_time(startTime);
				cacheDao.insertCache(heartRateEntity);
			}
		}
	}

	/**
	 * Caches earphone samples as type "11", tagged with the current share link. The only heart
	 * rate it writes is a single "-1", added while the ride has no heart-rate row waiting for
	 * upload.
	 */
	public void insertEarphoneSpeedData(int distance, double speed) {
		try {
			// distance is the same π × wheel that onSportData divides by 1000 for km, bucketed by
			// 100. A sample is cached whenever the bucket changes, e.g. 314 → bucket 3. Nothing is
			// cached below 100.
			int distanceBucket = distance / 100;
			if (distanceBucket >= 1) {
				if (distanceBucket != lastDistanceBucket) {
					lastDistanceBucket = distance / 100;
					speedEntity = new SportCacheDataEntity();
					heartRateEntity = new SportCacheDataEntity();
					speedJson = new JSONObject();
					heartRateJson = new JSONObject();
					speedJson.put("time", DateUtils.getCurrentIsoDateTime());
					speedJson.put("data", "" + speed);
					speedEntity.setData_cache(speedJson.toString());
					speedEntity.setDevice_type("11");
					speedEntity.setSensor_type("sensor_speed");
					speedEntity.setStart_time(startTime);
					speedEntity.setUpload_flag(0);
					speedEntity.setDetailUrl(shareUrl == null ? "null" : shareUrl.toString());
					cacheDao.insertCache(speedEntity);
					List<SportCacheDataEntity> queryHeartrateData = cacheDao.queryUnuploaded("11", "sensor_heartrate", startTime);
					if (queryHeartrateData == null || queryHeartrateData.size() == 0) {
						heartRateJson.put("time", DateUtils.getCurrentIsoDateTime());
						heartRateJson.put("data", "-1");
						heartRateEntity.setData_cache(heartRateJson.toString());
						heartRateEntity.setDevice_type("11");
						heartRateEntity.setSensor_type("sensor_heartrate");
						heartRateEntity.setUpload_flag(0);
						heartRateEntity.setStart_time(startTime);
						cacheDao.insertCache(heartRateEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads first, then resets the earphone state. The mode is captured beforehand because
	 * resetSportState sets it back to "00". Rides of at least 0.1 km get a cached completion
	 * record and, if asked, a report; shorter ones get a toast.
	 */
	private void endSport(boolean showReport) {
		uploadSportRecord(sportType); // 先上传，ID由上传函数内部管理
		try {
			endTime = DateUtils.getCurrentDateTimeString();
			reconnecting = true;
			String endModeCode = modeCode;
			// resetSportState runs resetDisplay, which keeps the ride's seconds in
			// lastElapsedSeconds for showEarphoneReport.
			resetSportState();
			if (Double.parseDouble(distanceValue) >= 0.1) {
				if (showReport)
					showEarphoneReport();
				JSONObject json = new JSONObject();
				DebugLog.logError(elapsedSeconds + " AAAA");
				json.put("modelId", endModeCode);
				json.put("sumMileage", distanceValue);
				json.put("sumCalorie", calorieValue);
				// uploadSportRecord set sumDuration and sportTypeCode for this ride: the bike's own
				// seconds (type "4") or the earphone count (type "11").
				json.put("sumDuration", sumDuration);
				json.put("startTime", DateUtils.toIsoDateTime(startTime));
				json.put("endTime", DateUtils.toIsoDateTime(DateUtils.getCurrentDateTimeString()));
				if (shareUrl != null) {
					json.put("detailUrl", shareUrl.toString());
				}
				sportEntity = new SportCacheDataEntity();
				sportEntity.setDetailUrl(shareUrl == null ? "" : shareUrl.toString());
				sportEntity.setData_cache(json.toString());
				sportEntity.setDevice_type(sportTypeCode);
				sportEntity.setSensor_type("spinning_complete_type");
				sportEntity.setStart_time(startTime);
				sportEntity.setUpload_flag(0);
				cacheDao.insertCache(sportEntity);
			} else {
				clearSwitchFlag();
				showMileTooLong();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier timer. The Timer thread only sends message 292, so the dialog is built
	 * on the main thread.
	 */
	private void startAutoPauseTimer() {
		if (autoPauseTimer != null)
			autoPauseTimer.cancel();
		autoPause = true;
		autoPauseTimer = new Timer();
		autoPauseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(292);
			}
		}, AUTO_PAUSE_DELAY_MS);
	}

	/**
	 * Gives the user 15 s to cancel an auto-pause. When it runs out, disConnectStr is sent, the
	 * flags are cleared and the ride is uploaded unless a device or mode switch is pending.
	 * Cancelling only clears the flags.
	 */
	public void showCountDownDialog() {
		countDownDialog = new CountDownDialog(BicycleActivity.this, 15, R.style.customWidthDialog);
		countDownDialog.show();
		countDownDialog.setCountDownListener(new CountDownDialog.CountDownListener() {
			@Override
			public void onFinish() {
				sendCommand(disConnectStr);
				receivingData = false;
				autoPause = false;
				if (pendingFinishType == -1) {
					uploadSportRecord(sportType);
				}
			}

			@Override
			public void onCancel() {
				receivingData = false;
				autoPause = false;
			}
		});
	}

	/**
	 * Called when frames resume or another dialog takes over: stops the pending timer and
	 * countdown and marks the ride inactive.
	 */
	public void dismissCountDownDialog() {
		if (autoPauseTimer != null)
			autoPauseTimer.cancel();
		if (countDownDialog != null) {
			countDownDialog.stopCountDown();
		}
		receivingData = false;
		autoPause = false;
	}

	/**
	 * Writes a space-separated hex string (e.g. "A5 55 01 5A") to the bike's write characteristic.
	 */
	public void sendCommand(String command) {
		// Nothing is written before the write characteristic is known or while the bike counts as
		// disconnected.
		if (!mConnected || writeCharacteristic == null || command.length() == 0)
			return;
		if (!BleConfig.rawMode){
			// Each byte takes three characters, "XX " with the final space missing. "A5 55 01 5A"
			// has 11 characters → 11 / 3 = 3, remainder 2 → 4 bytes.
			int realLength = command.length() / 3;
			if (command.length() % 3 != 0)
				realLength += 1;
			byte byteCommand[] = new byte[realLength];
			int i = 0;
			int index = 0;
			while (i < command.length()) {
				int cutEnd = i + 2;
				if (cutEnd > command.length()) {
					cutEnd = command.length();
				}
				String cutString = command.substring(i, cutEnd);
				// A pair that is not valid hex stops the method without writing anything.
				if (!BleConfig.isHexByte(cutString))
					return;
				if (index >= byteCommand.length)
					break;
				byteCommand[index] = (byte) Integer.parseInt(cutString, 16);
				// Skips the two hex digits and the space after them.
				i = i + 3;
				index++;
			}
			if (writeCharacteristic != null) {
				if (mBluetoothLeService != null)
					mBluetoothLeService.writeCharacteristic(writeCharacteristic, byteCommand);
			}
		} else {
			// In raw mode the text's own bytes are written unchanged.
			byte[] rawbyteCommand = command.getBytes();
			mBluetoothLeService.writeCharacteristic(writeCharacteristic, rawbyteCommand);
		}
	}

	/**
	 * On its own thread, creates the ride's server record if needed, then posts one sensor's
	 * samples to it. The lock makes the parallel speed and heart-rate uploads share one recordId.
	 * Any failure is swallowed and leaves the cached rows to be sent again.
	 */
	private void uploadRecords(final JSONArray uploadRecords, final String sensorType, final int rideType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject sportObj = new JSONObject();
					sportObj.put("deviceId", "4");  // deviceId字段存放设备ID
					sportObj.put("type", rideType == 1 ? "4" : "11");
					sportObj.put("userId", AppPrefs.getInstance().getAccountId());
					sportObj.put("time", DateUtils.getCurrentIsoDateTime());
					synchronized (BicycleActivity.this) {
						if (TextUtils.isEmpty(recordId)) {
							String url = ApiUrls.RECORD_CREATE_URL + AppPrefs.getInstance().getAccessTokenPwd();
							String data = HttpClientManager.postJsonBodyStatic(url, sportObj);
							JSONObject obj = new JSONObject(data);
							if (obj != null) {
								recordId = obj.optString("id");
							}
						}
					}
					if (!TextUtils.isEmpty(recordId)) {
						String url = ApiUrls.RECORD_DATA_URL + sensorType + "/" + recordId + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd();
						String data = HttpClientManager.postJsonArrayStatic(url, uploadRecords);
						int code = Integer.parseInt(data);
						// Each success removes that sensor's cached rows. The second success in
						// the ride starts the summary upload and resets the count.
						if (code >= 200 && code <= 300) {
							boolean bothUploaded;
							synchronized (BicycleActivity.this) {
								uploadCount++;
								bothUploaded = uploadCount >= 2;
								if (bothUploaded) {
									uploadCount = 0;
								}
							}
							cacheDao.deleteCache(rideType == 1 ? "4" : "11", sensorType, startTime);
							if (bothUploaded) {
								uploadSportData(distanceValue, calorieValue, heartRate, startTime, endTime);
							}
						}
					}
				} catch (Exception ignored) {
				}
			}
		}).start();
	}

	/**
	 * Pads with leading zeros to the given length, e.g. ("5", 2) → "05". Longer values are
	 * returned unchanged.
	 */
	public String stringFormat(String value, int length) {
		String temp = "";
		int len = value.length();
		if (length - len > 0) {
			for (int i = 0; i < length - len; i++) {
				temp = temp + "0";
			}
		}
		return temp + value;
	}

	public void updateConnectionState(final int resourceId) {
		connectTipsText.setText(resourceId);
		// Only the connected state forces the hint to be visible; other states keep whatever
		// visibility it had.
		if (resourceId == R.string.ble_connect) {
			if (connectTipsText.getVisibility() != View.VISIBLE) {
				connectTipsText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isAlive = true;
		// When coming back with neither the bike nor an earphone connected, the device chooser
		// opens again.
		if ((connectDialog == null || (connectDialog != null && !connectDialog.isShowing())) && !mConnected
				&& !earphoneConnected) {
			connectDialog = new BicycleConnectDialog(this, R.style.customWidthDialog);
			connectDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void startBleService() {
		try {
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			} else {
				mBluetoothAdapter.enable();
				Intent gattServiceIntent = new Intent(this, BicycleBluetoothService.class);
				bindService(gattServiceIntent, connection, BIND_AUTO_CREATE);
				// Hex-string mode, so sendCommand parses "A5 55 ..." into bytes.
				BleConfig.rawMode = false;
				// mHandler exists only after this runs, and both pollRunable and onDestroy's
				// removeCallbacks depend on it.
				mHandler = new Handler();
				mHandler.postDelayed(pollRunable, 200);
				IntentFilter intent = buildGattFilter();
				registerReceiver(BleReceiver, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects, unregisters the receiver and unbinds. If the receiver was never registered, the
	 * platform throws and the catch swallows it, so the unbind and the null assignment are
	 * skipped.
	 */
	public void DestoryBlueToothService() {
		try {
			unConnectDevice();
			if (this != null) {
				unregisterReceiver(BleReceiver);
				unbindService(connection);
				mBluetoothLeService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static state and cancels every ride timer so that nothing fires on the
		// destroyed activity.
		super.onDestroy();
		isAlive = false;
		lineStatus = 0;
		if (headSetListener != null) {
			unregisterReceiver(headSetListener);
		}
		if (autoPauseTimer != null)
			autoPauseTimer.cancel();
		if (pauseTimeoutTimer != null)
			pauseTimeoutTimer.cancel();
		if (startCountDown != null)
			startCountDown.cancel();
		instance = null;
		if (mHandler != null)
			mHandler.removeCallbacks(pollRunable);
		if (audioManager != null)
			audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		DestoryBlueToothService();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void bindGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		String unknownServiceString = getResources().getString(R.string.unknown_service);
		String unknownCharaString = getResources().getString(R.string.unknown_characteristic);
		ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
		gattServiceList = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

		for (BluetoothGattService gattService : gattServices) {
			HashMap<String, String> currentServiceData = new HashMap<String, String>();
			String uuid = gattService.getUuid().toString();
			currentServiceData.put(KEY_NAME, BleUuids.lookup(uuid, unknownServiceString));
			currentServiceData.put(KEY_UUID, uuid);
			gattServiceData.add(currentServiceData);

			ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				charas.add(gattCharacteristic);
				HashMap<String, String> currentCharaData = new HashMap<String, String>();
				uuid = gattCharacteristic.getUuid().toString();
				currentCharaData.put(KEY_NAME, BleUuids.lookup(uuid, unknownCharaString));
				currentCharaData.put(KEY_UUID, uuid);
				gattCharacteristicGroupData.add(currentCharaData);
				final int charaProp = gattCharacteristic.getProperties();
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
						&& gattCharacteristic.getUuid().toString()
						.compareToIgnoreCase(BleUuids.NOTIFY_UUID) == 0) {
					notifyCharacteristic = gattCharacteristic;
					mBluetoothLeService.setCharacteristicNotification(notifyCharacteristic, true);
				}
				if (((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)
						&& gattCharacteristic.getUuid().toString()
						.compareToIgnoreCase(BleUuids.WRITE_UUID) == 0) {
					writeCharacteristic = gattCharacteristic;
				}
			}
			gattServiceList.add(charas);
			gattCharacteristicData.add(gattCharacteristicGroupData);

		}

	}

	/**
	 * The four service actions that BleReceiver reacts to.
	 */
	private IntentFilter buildGattFilter() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED");
		intent.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED");
		intent.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED");
		intent.addAction("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE");
		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the bound device is removed elsewhere and matches the current one, the link is
		// dropped and the display cleared.
		if (intent != null) {
			String deviceId = intent.getStringExtra("unbindDeviceId");
			if (!TextUtils.isEmpty(deviceId)) {
				if (deviceId.equals(currentConnectbleDeviceId)) {
					currentConnectbleDeviceId = "";
					address = "";
					dismissCountDownDialog();
					resetDisplay();
					unConnectDevice();
				}
			}
		}
		if (sportType == 0) {
			if (intent != null && intent.getBooleanExtra("target", false)) {
				modeCode = intent.getStringExtra("mode");
				float value = Integer.parseInt(intent.getStringExtra("value"));
				targetValue = value;
				// Earphone mode: "1" is minutes, "2" is distance and "3" is calories. The target
				// is shown in place of the live figure and is checked in onSportData or by the
				// countdown.
				if (modeCode.equals("1")) {
					modeCode = "03";
					targetSeconds = value * 60;
					targetTimeMs = value * 60 * 1000;
					SimpleDateFormat format = new SimpleDateFormat("mm:ss");
					timeText.setText(format.format(new Date((long) (targetTimeMs))));
					distanceText.setText("0.00");
					calorieText.setText("0");
				} else if (modeCode.equals("2")) {
					modeCode = "04";

					distanceText.setText(""+AppUtils.twoDecimalFormat.format(value));
					timeText.setText("00:00");
					calorieText.setText("0");
					targetDistance = value;
				} else if (modeCode.equals("3")) {
					modeCode = "05";
					calorieText.setText("" + AppUtils.integerFormat.format(value));
					distanceText.setText("0.00");
					timeText.setText("00:00");
					targetCalorie = value;
				}
				clearTargetIcons();
			}
		} else {
			if (intent != null && intent.getBooleanExtra("target", false)) {
				modeCode = intent.getStringExtra("mode");
				float val = Integer.parseInt(intent.getStringExtra("value"));
				targetValue = val;
				// Builds the target command "A555" + mode + four hex digits + "5A". Time 30 →
				// "1e00"; distance 5 km → 50 → "0032"; calories 300 → "012c". So time 30 gives "A5
				// 55 03 1e 00 5A".
				String valueHex = "";
				if (modeCode.equals("1")) {
					modeCode = "03";
					if (val >= 16) {
						valueHex = Integer.toHexString((int) (val)) + "00";
					} else {
						valueHex = "0" + Integer.toHexString((int) (val)) + "00";
					}
					clearTargetIcons();
				} else if (modeCode.equals("2")) {
					modeCode = "04";
					float newVal = val * 10;
					if (newVal >= 256) {
						valueHex = "0" + Integer.toHexString((int) (newVal));
					} else if (newVal >= 16) {
						valueHex = "00" + Integer.toHexString((int) (newVal));
					} else {
						valueHex = "000" + Integer.toHexString((int) (newVal));
					}
					clearTargetIcons();
				} else if (modeCode.equals("3")) {
					modeCode = "05";

					if (val >= 256) {
						valueHex = "0" + Integer.toHexString((int) (val));
					} else if (val >= 16) {
						valueHex = "00" + Integer.toHexString((int) (val));
					} else {
						valueHex = "000" + Integer.toHexString((int) (val));
					}
					clearTargetIcons();
				}
				modeCommand = "A555" + modeCode + valueHex + "5A";
				modeCommand = modeCommand.replaceAll(".{2}(?!$)", "$0 ");
				// Sent only when connected and the last frame was type 0 or 3. Any other case gets
				// a toast instead of a command.
				if (mConnected && (dataType == 3 || dataType == 0)) {
					uploadEnabled = true;
					finishState = 0;
					sendCommand(modeCommand);
				} else {
					if (!mConnected) {
						AppUtils.showSingleToast(AppUtils.getStringById(R.string.connect_faill));
					} else {
						AppUtils.showSingleToast(AppUtils.getStringById(R.string.set_mode_fail));
					}
				}
			}
		}

	}

	@Override
	public void OnColorChanged(int level) {
	}

	/**
	 * Pull-to-refresh retries the bike connection after 1 s, then stops the spinner.
	 */
	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				connectDevice();
				refreshLayout.setRefreshing(false);
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean handled;
		// Back behaves like the nav bar's back button: an active ride keeps running in the
		// background.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mConnected && receivingData || sportStarted) {
				BicycleActivity.this.moveTaskToBack(true);
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Starts a new elapsed timer for a non-time-target earphone ride. With no initial delay, the
	 * display shows 00:01 right away.
	 */
	private void startElapsedTimer() {
		startTime = DateUtils.getCurrentDateTimeString();
		sportStarted = true;
		sportTimer = new Timer();
		elapsedTask = new ElapsedTimerTask();
		sportTimer.schedule(elapsedTask, 0, 1000);
	}

	/**
	 * Headset plugged in. In earphone mode it stops a pending auto-pause countdown, and before any
	 * ride it shows the mode and start controls.
	 */
	@Override
	public void connectEarphone() {
		if (sportType == 0 && countDownDialog != null && countDownDialog.isShowing()) {
			updateConnectionState(R.string.ble_connect);
			countDownDialog.stopCountDown();
		}
		if (sportType == 0) {
			earphoneConnected = true;
			if (lineStatus == 0) {
				modeText.setVisibility(View.VISIBLE);
				showStartButton();
			}
			updateConnectionState(R.string.ble_connect);
		}
	}

	/**
	 * Headset removed. A running earphone ride is paused; when no ride is in progress the ride
	 * controls are hidden and navigation is shown.
	 */
	@Override
	public void disconnectEarphone() {
		if (sportType == 0 && !reconnecting) {
			speedText.setText("0.0");
		}
		earphoneConnected = false;
		if (sportType == 0) {
			idleStartMs = 0;
			if (lineStatus == LINE_SPORT) {
				pauseSport();
			} else if (lineStatus == 0 || lineStatus == LINE_STOP) {
				modeText.setVisibility(View.GONE);
				finishButton.setVisibility(View.GONE);
				startButton.setVisibility(View.GONE);
				navBar.setVisibility(View.VISIBLE);
			}

			updateConnectionState(R.string.no_earphone_connect);
		}

	}

	/**
	 * Earphone ride summary. endSport's reset has already zeroed elapsedSeconds, so
	 * lastElapsedSeconds supplies the time. Average speed: 2 km × 3600 / 600 s → "12.0".
	 */
	private void showEarphoneReport() {
		final AlertDialog reportDialog = new AlertDialog.Builder(BicycleActivity.this).create();
		reportDialog.show();
		View reportView = LayoutInflater.from(BicycleActivity.this).inflate(R.layout.report_dialog, null);
		reportDialog.setCancelable(false);
		reportDialog.getWindow().setContentView(reportView);
		TextView repostKcal = reportView.findViewById(R.id.repost_kcal);
		TextView repostKm = reportView.findViewById(R.id.repost_km);
		TextView repostSpeed = reportView.findViewById(R.id.repost_speed);
		TextView repostTime = reportView.findViewById(R.id.repost_time);
		TextView finishButton = reportView.findViewById(R.id.finish);
		TextView shareButton = reportView.findViewById(R.id.share);
		repostKcal.setText(AppUtils.integerFormat.format(Float.parseFloat(calorieValue)));

		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		repostTime.setText(sdf.format(new Date(lastElapsedSeconds * 1000)));
		repostKm.setText(AppUtils.twoDecimalFormat.format(Double.valueOf(distanceValue)));
		repostSpeed.setText("" + speedFormat.format((Double.valueOf(distanceValue) * 3600) / lastElapsedSeconds));
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.dismiss();
				clearSwitchFlag();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					shareIfPermitted();
				} catch (Exception e) {
					e.printStackTrace();
				}
				clearSwitchFlag();
				reportDialog.dismiss();
			}
		});
		reportDialog.show();
	}

	/**
	 * After 4 s, onSportData and the target checks run again.
	 */
	private void clearSwitchFlag() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				reconnecting = false;
			}
		}, 4000);
	}

	/**
	 * count is the speed, which is shown and stored as currentSpeed. Zero speed during a ride
	 * starts the idle clock, and 10 s of it pauses the ride on the UI thread. Display and target
	 * work happens only in earphone mode while LINE_SPORT, with an earphone connected, the
	 * activity alive and no chooser open.
	 */
	@Override
	public void onSportData(final double count, final int wheel) {
		if (count == 0 && lineStatus == LINE_SPORT) {
			if (idleStartMs == 0) idleStartMs = System.currentTimeMillis();
			if ((System.currentTimeMillis() - idleStartMs) / 1000 >= IDLE_TIMEOUT_SECONDS) {
				idleStartMs = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pauseSport();
					}
				});
			}
		} else {
			idleStartMs = 0;
		}
		if (sportType != 1 && lineStatus == LINE_SPORT) {
			currentSpeed = count;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (earphoneConnected && !reconnecting && isAlive) {
						if (connectDialog == null || !connectDialog.isShowing()) {
							if (sportStarted) {
								// Distance is π × wheel / 1000 km, e.g. wheel 1000 → about 3.14
								// km. Calories are user data item 17 × that distance × 0.4.
								double distanceKm = Math.PI * wheel / 1000;
								double kcal = Double.parseDouble(sportsDao.getUserData()[17].toString()) * Math.PI * wheel / 1000 * 0.4;
								if (count > maxSpeed) {
									maxSpeed = count;
								}
								speedText.setText("" + count);
								circleProgressView.setProgress((int) count);
								insertEarphoneSpeedData((int) (Math.PI * wheel), count);
								distanceValue = AppUtils.twoDecimalFormat.format(distanceKm);
								calorieValue = AppUtils.integerFormat.format(kcal);
								// Calorie target: the remaining amount is shown, and once it
								// reaches 0 the total is set to the target and the ride finishes.
								if (modeCode.equals("05")) {
									double remain = targetCalorie - kcal;
									distanceText.setText(AppUtils.twoDecimalFormat.format((Math.PI * wheel / 1000)));
									if (remain <= 0) {
										calorieValue = AppUtils.integerFormat.format(Math.round(targetCalorie));
										endTime = DateUtils.getCurrentDateTimeString();
										calorieText.setText("0");
										if (!reconnecting) {
											finishSport();
										}
									} else {
										calorieText.setText("" + AppUtils.integerFormat.format((remain)));
									}
								} else if (modeCode.equals("04")) {
									// Distance target: the remaining km is shown, and once it
									// reaches 0 the distance is set to the target and the ride
									// finishes.
									double distanceRemain = targetDistance - (distanceKm);
									if (sportsDao.getUserData() != null) {
										calorieText.setText(AppUtils.integerFormat.format((Double.parseDouble(sportsDao.getUserData()[17].toString()) * Math.PI * wheel / 1000 * 0.4)));
									}
									if (distanceRemain <= 0) {
										distanceValue = AppUtils.twoDecimalFormat.format(targetDistance);
										endTime = DateUtils.getCurrentDateTimeString();
										distanceText.setText("0");
										if (!reconnecting) {
											finishSport();
										}
									} else {

										distanceText.setText(AppUtils.twoDecimalFormat.format((distanceRemain)));
									}
								} else {
									if (sportsDao.getUserData() != null) {
										calorieText.setText(AppUtils.integerFormat.format((Double.parseDouble(sportsDao.getUserData()[17].toString()) * Math.PI * wheel / 1000 * 0.4)));
									}
									distanceText.setText(AppUtils.twoDecimalFormat.format((Math.PI * wheel / 1000)));
								}
							}
						}
					}
				}
			});
		}
	}

	private void showTargetEndDialog(int value) {
		if (sportTimer != null) {
			elapsedTask.cancel();
			sportTimer.cancel();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (countDownDialog == null || !countDownDialog.isShowing()) {
			countDownDialog = new CountDownDialog(this, 25, R.style.customWidthDialog, value);
			countDownDialog.show();
			countDownDialog.setCountDownListener(new CountDownDialog.CountDownListener() {
				@Override
				public void onFinish() {
					endSport(true);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * Continues a paused elapsed ride on a new Timer from the current elapsedSeconds. pauseSport
	 * cancels sportTimer but keeps the reference, which this check relies on.
	 */
	private void restartElapsedTimer() {
		if (sportTimer != null) {
			sportTimer = new Timer();
			elapsedTask = new ElapsedTimerTask();
			sportTimer.schedule(elapsedTask, 0, 1000);
		}
	}

	/**
	 * Resumes a time-target ride with what remains, e.g. 1800 s target − 300 s elapsed → 1500 s.
	 * onTick keeps counting elapsedSeconds, so the display still shows time left.
	 */
	public void earphoneReStartTime() {
		if (countDownTimer != null) {
			remainingSeconds = targetSeconds - elapsedSeconds;
			Log.i("sgetget", remainingSeconds + " ggg");
			countDownTimer = new TickTimer((long) remainingSeconds * 1000, 1000l) {
				@Override
				public void onTick(long millisUntilFinished) {
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					elapsedSeconds++;
					timeText.setText(sdf.format(new Date((long) (((targetSeconds - elapsedSeconds) * 1000)))));
				}

				@Override
				public void onFinish() {
					finishSport();
				}
			};
			countDownTimer.start();
		}
	}

	public void startBlueToothIntent() {
		// Asks the user to turn Bluetooth on, using request code 6.
		Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBluetoothIntent, 6);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Sharing goes ahead whether the storage permission was granted or denied.
		if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			doShare();
		} else if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			doShare();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showMileTooLong() {
		AppUtils.showSingleToast(BicycleActivity.getInstance().getResources().getString(R.string.mile_beyondHundred));
	}

	private void clearTargetIcons() {
		// Removes every target marker, then puts one beside the field that the current mode counts
		// down.
		resetTargetIcons();
		Drawable drawable = getResources().getDrawable(R.drawable.bicycle_target);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawable.setHotspotBounds(0, 0, 0, 60);
		if (modeCode.equals("03")) {
			timeText.setCompoundDrawables(null, null, drawable, null);
		} else if (modeCode.equals("04")) {
			distanceText.setCompoundDrawables(null, null, drawable, null);
		} else if (modeCode.equals("05")) {
			calorieText.setCompoundDrawables(null, null, drawable, null);
		}
	}

	private void resetTargetIcons() {
		distanceText.setCompoundDrawables(null, null, null, null);
		timeText.setCompoundDrawables(null, null, null, null);
		calorieText.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Confirms finishing a ride shorter than 0.1 km, which endSport will not save.
	 */
	private void showLineConfirmDialog() {
		confirmDialog = new MessageDialog(this);
		confirmDialog.setTitleText("");
		confirmDialog.setMessage(getString(R.string.line_dialog_word2));
		confirmDialog.setBackCancelable(false);
		confirmDialog.setOkText(R.string.ok_finish);
		confirmDialog.setConfirmListener(new MessageDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				finishSport();
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Fires on a Timer thread and hands the tick to the UI thread, e.g. 75 s → "01:15".
	 */
	private class ElapsedTimerTask extends TimerTask {
		@Override
		public void run() {
			BicycleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					elapsedSeconds++;
					timeText.setText(sdf.format(new Date(elapsedSeconds * 1000)));
				}
			});
		}
	}
}
