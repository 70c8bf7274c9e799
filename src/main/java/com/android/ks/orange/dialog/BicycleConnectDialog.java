/*
 * Dialog that lets the user choose how BicycleActivity gets bike data: a stored device from
 * SportsDao's type "4" list, an earphone, or an "other device" route to a Bluetooth help screen.
 * Tapping a listed device copies its MAC, id and display name into the BicycleActivity singleton
 * and marks its row as loading. It then starts a 15 second timer and has the activity start or
 * reconnect its BLE service. The busy flag blocks further attempts until the timer's onFinish
 * clears it, and dismissing the dialog cancels the timer. The earphone and other-device buttons
 * both need a stored weight first.
 */
package com.android.ks.orange.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.BlueToothConnectHelpActivity;
import com.android.ks.orange.activity.EarphoneConnectHelpActivity;
import com.android.ks.orange.adapter.DeviceListAdapter;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.DensityUtils;
import com.android.ks.orange.util.DeviceUtils;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.util.TickTimer;

import java.util.ArrayList;
import java.util.HashMap;

public class BicycleConnectDialog extends Dialog {
	private BicycleActivity activity;
	private ArrayList<HashMap<String, Object>> deviceItems;

	private TextView earphoneButton, otherButton;
	/**
	 * Set when a device connection starts and cleared only by the timer's onFinish. While it is
	 * set, connectSelectedDevice, connectEarphone and the other-device button do nothing.
	 */
	private boolean busy = false;
	private ListView deviceList;
	/**
	 * Static, so it carries over to later dialogs. This class only ever sets it to true, and item
	 * clicks pass it to setConnecting before connecting.
	 */
	public static boolean connected = false;
	HashMap<String, Object> selectedDevice;
	int selectedPosition;
	private SportsDao dataSource;
	private TickTimer connectTimer;
	/**
	 * Message code 291 runs reconnectDevice on the thread that created the dialog; other codes are
	 * ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291:
				reconnectDevice();
				break;
			}
		}
	};

	public BicycleConnectDialog(Context context) {
		super(context);
	}

	public BicycleConnectDialog(final BicycleActivity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.bicycle_connect);
		// The window is 70 percent of the screen width, so a 1080 px wide screen gives 756 px.
		getWindow().setLayout((int) (AppUtils.getScreenWidth(activity) * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		SportsDao sportsDao = new SportsDao();
		deviceItems = sportsDao.getDevices("4");
		// Existing device connections are dropped before the list is built. initViews must run
		// before initDeviceList, which uses the views it finds.
		activity.disConnectAllDevice();
		initViews();
		initDeviceList();
	}

	private void initViews() {
		deviceList = findViewById(R.id.lv_device);
		earphoneButton = findViewById(R.id.tv_earphone_connect);
		otherButton = findViewById(R.id.tv_other);

		// The connect timer is cancelled whenever the dialog closes, however it closes.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (connectTimer != null) {
					connectTimer.cancel();
				}
			}
		});
	}

	/**
	 * 初始化设备列表及按钮的点击事件
	 */
	private void initDeviceList() {
		dataSource = new SportsDao();
		// 有已登记的设备时显示“其他设备”的文字
		if (deviceItems != null && deviceItems.size() > 0) {
			otherButton.setText(activity.getResources().getString(R.string.other_connect));
		} else {
			otherButton.setText(activity.getResources().getString(R.string.other_connect_blutooth));
		}

		// Every row starts with loading false, so the adapter shows no row as connecting.
		for (int i = 0; i < deviceItems.size(); i++) {
			HashMap<String, Object> map = deviceItems.get(i);
			map.put("loading", false);
			deviceItems.set(i, map);
		}
		deviceList.setAdapter(new DeviceListAdapter(activity, deviceItems));
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				setConnecting(connected);
				BicycleActivity.getInstance().sportType = 1;
				// With Bluetooth off, the activity is asked to turn it on and the device is not
				// stored, so the user has to tap the row again.
				if (BicycleActivity.getInstance().getBluetoothState()) {
					selectedDevice = (HashMap<String, Object>) (parent.getItemAtPosition(position));
					connectSelectedDevice();
				} else {
					BicycleActivity.getInstance().startBlueToothIntent();
				}
			}
		});
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) deviceList.getLayoutParams();
		// Four or more rows cap the list at 175.5 dp. Fewer rows keep the layout height.
		if(deviceItems.size() >=4) {
			layoutParams.height = DensityUtils.dpToPx(activity,175.5F);
			deviceList.setLayoutParams(layoutParams);
		}
		earphoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: stored weight, headset plugged in, then audio recording
				// permission. Where runtime permissions exist, a missing permission is requested
				// and this tap ends. On older platforms, any record state other than 1 opens the
				// app settings page with a toast.
				if (hasWeight()) {
					if (HeadSetPlugListenner.connected) {
						if (PermissionHelper.isRuntimePermissionSupported()) {
							if (!PermissionHelper.getInstance(activity).hasPermission(Manifest.permission.RECORD_AUDIO)) {
								PermissionHelper.getInstance(activity).requestPermission(activity, Manifest.permission.RECORD_AUDIO);
							} else {
								connectEarphone();
							}
						} else {
							int openAudio = DeviceUtils.getRecordAudioState();
							if (openAudio != 1) {
								openAppSettings();
								AppUtils.showSingleToast(AppUtils.getStringById(R.string.no_open_audio_authority));
							} else {
								connectEarphone();
							}
						}
					} else {
						AppUtils.showSingleToast(AppUtils.getStringById(R.string.current_no_insert_device));
					}
				} else {
					AppUtils.showSingleToast(activity.getResources().getString(R.string.error_weight));
				}
			}
		});

		// 点击其他设备连接的按钮
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasWeight()) {
					if (!busy) {
						BicycleActivity.getInstance().sportType = 1;

						// 停止蓝牙广播
						BicycleActivity.getInstance().sendCommand("A5 55 01 5A");
						if (BicycleActivity.mBluetoothLeService != null) {
							BicycleActivity.mBluetoothLeService.disconnect();
						}
						activity.startActivity(new Intent(activity, BlueToothConnectHelpActivity.class));
						dismiss();
					}
				} else {
					AppUtils.showSingleToast(activity.getResources().getString(R.string.error_weight));
				}
			}
		});
	}

	/**
	 * 连接耳机
	 */
	private void connectEarphone() {
		// The first use only opens the earphone help screen and records that in AppPrefs, so later
		// taps go straight to connecting. Connecting tears down the Bluetooth service, closes the
		// dialog through the activity, sets sportType to 0 and registers the earphone speed
		// service.
		if (!busy) {
			if (!AppPrefs.getInstance().isEarphoneConnected()) {
				activity.startActivity(new Intent(activity, EarphoneConnectHelpActivity.class));
				AppPrefs.getInstance().setEarphoneConnected();
				dismiss();
			} else {
				if (HeadSetPlugListenner.connected) {
					if (BicycleActivity.getInstance() != null) {
						BicycleActivity.getInstance().DestoryBlueToothService();
						BicycleActivity.getInstance().closeConnectDialog();
						BicycleActivity.getInstance().sportType = 0;
						BicycleActivity.getInstance().registerEarphonSpeedService();

					}
				} else {
					AppUtils.showSingleToast(AppUtils.getStringById(R.string.current_no_insert_device));
				}

			}
		}
	}

	public void connectSelectedDevice() {
		if (selectedDevice != null && !busy) {
			// 停止蓝牙广播
			BicycleActivity.getInstance().sendCommand("A5 55 01 5A");
			if (BicycleActivity.mBluetoothLeService != null) {
				BicycleActivity.mBluetoothLeService.disconnect();
			}
			// address must be set before any connect call, since reconnectDevice reads it.
			BicycleActivity.getInstance().address = selectedDevice.get("mac").toString();
			BicycleActivity.getInstance().currentConnectbleDeviceId = selectedDevice.get("deviceId").toString();
			Object db_name = selectedDevice.get("name");
			Object db_nickName = selectedDevice.get("nickName");
			DebugLog.logError("devuser  db_name "+db_name+"  db_nickName"+db_nickName);
			//  当设备的名字为空的时候就使用默认的设备名
			if (db_name == null && db_nickName == null ) {
				BicycleActivity.getInstance().deviceName = "FitDevice";
			} else {
				if (db_name != null && !TextUtils.isEmpty(db_name.toString()) && !"null".equals(db_name.toString())) {
					BicycleActivity.getInstance().deviceName = "" + selectedDevice.get("name").toString();
				}
				if (db_nickName != null && !TextUtils.isEmpty(db_nickName.toString()) && !"null".equals(db_nickName.toString())) {
					BicycleActivity.getInstance().deviceName = "" + db_nickName.toString();
				}
				if(db_name != null && db_nickName != null){
					if (TextUtils.isEmpty(db_name.toString()) && TextUtils.isEmpty(db_nickName.toString())) {
						BicycleActivity.getInstance().deviceName = "FitDevice";
					}else if("null".equals(db_name.toString()) && "null".equals(db_nickName.toString())){
						BicycleActivity.getInstance().deviceName = "FitDevice";
					}
				}
			}

			// The row is marked loading and the adapter rebuilt so the row shows progress.
			selectedDevice.put("loading", true);
			deviceItems.set(selectedPosition, selectedDevice);

			deviceList.setAdapter(new DeviceListAdapter(activity, deviceItems));
			// The timer starts before any connection call, so the 15 second limit also covers
			// service start-up.
			startConnectTimer();
			BicycleActivity.getInstance().unRegisterEarphoneSpeedService();
			// With no BLE service yet the activity starts one; otherwise the existing service
			// reconnects to the new address.
			if (BicycleActivity.mBluetoothLeService == null) {
				BicycleActivity.getInstance().startBlueToothBike();
			} else {
				reconnectDevice();
			}

			connected = true;
			busy = true;
			setConnecting(connected);
		}
	}

	/**
	 * 设置按钮的状态
	 * @param connecting
	 *            正在连接蓝牙设备时，将耳机连接按钮设置为不可用的状态
	 */
	private void setConnecting(boolean connecting) {
		// Connecting greys both buttons but disables only the earphone one. The other-device
		// button stays clickable and relies on busy.
		if(connecting){
			otherButton.setTextColor(getContext().getResources().getColor(R.color.normal_text));
			earphoneButton.setTextColor(getContext().getResources().getColor(R.color.normal_text));
			earphoneButton.setEnabled(false);
		}else {
			earphoneButton.setEnabled(true);
			otherButton.setTextColor(getContext().getResources().getColor(R.color.dialog_title));
			earphoneButton.setTextColor(getContext().getResources().getColor(R.color.dialog_title));
		}
	}

	/**
	 * 打开应用的设置页面以便用户开启音频权限
	 */
	private void openAppSettings() {
		// 如果API版本是2.3以上的，跳转到”安装的应用“界面，如果是2.3以前的，跳转到”应用程序“界面
		Intent settingsIntent = new Intent();
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and up opens the app's details page by package URI, and API 8 and older use the
		// legacy settings activity, so every version is covered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			settingsIntent.setAction(Intent.ACTION_VIEW);
			settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			settingsIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		}
		activity.startActivity(settingsIntent);
	}

	private void reconnectDevice() {
		// Without a stored address this does nothing. Otherwise it drops the current link and
		// earphone service before connecting in Bluetooth mode.
		if (BicycleActivity.getInstance().address != null) {
			BicycleActivity.getInstance().unConnectDevice();
			BicycleActivity.getInstance().unRegisterEarphoneSpeedService();
			BicycleActivity.getInstance().sportType = 1;
			BicycleActivity.getInstance().connectDevice();
		}
	}

	private void startConnectTimer() {
		// A single 15000 ms window. Each tick cancels the timer once the activity reports
		// mConnected. onFinish shows a retry toast, clears every loading flag, rebuilds the list,
		// clears busy and re-enables the buttons.
		connectTimer = new TickTimer(15000, 15000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (BicycleActivity.getInstance().mConnected) {
					connectTimer.cancel();
				}
			}

			@Override
			public void onFinish() {
				AppUtils.showSingleToast(AppUtils.getStringById(R.string.please_reconnect));
				for (int i = 0; i < deviceItems.size(); i++) {
					HashMap<String, Object> map = deviceItems.get(i);
					map.put("loading", false);
					deviceItems.set(i, map);
				}
				deviceList.setAdapter(new DeviceListAdapter(activity, deviceItems));

				busy = false;
				setConnecting(false);
			}

		};
		connectTimer.start();
	}

	/**
	 * 如果没有得到体重信息将不让用户使用
	 *
	 * @return true: 体重存在 ;false: 体重为空
	 */
	private boolean hasWeight() {
		String weightValue = getWeightValue();
		// True only for a non-null, non-empty weight string.
		if (weightValue != null && !"".equals(weightValue)) {
			return true;
		}
		return false;
	}

	/**
	 * 获得个人的体重信息
	 */
	public String getWeightValue() {
		// Reads element 17 of the user data array, so dataSource must already be set by
		// initDeviceList. It returns that element's string form, and an empty string means no
		// weight.
		String storedWeight = dataSource.getUserData()[17].toString();
		String weightValue = "";
		if("".equals(storedWeight)){
			weightValue = "";
		}else{
			weightValue = dataSource.getUserData()[17].toString();
		}
		return weightValue;
	}
}
