/*
 * Lets the user find a BLE bicycle device, bind it to the account on the server and record it
 * locally, or unbind the device already stored. A tap on a scanned device connects through
 * BicycleBluetoothService. Its GATT broadcasts reach gattReceiver, which turns on notifications
 * for the notify characteristic. When a data packet reports status 1, gattReceiver starts
 * bindDevice on a worker thread. The bind and unbind workers report back by message code to
 * messageHandler, which updates the views on the UI thread. deviceAddress, deviceName,
 * transientId, progressDialog and bindingStarted are shared across these callbacks, threads and
 * the handler.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.ble.BicycleBluetoothService;
import com.android.ks.orange.ble.BleConfig;
import com.android.ks.orange.ble.BleUuids;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 智能设备扫描与绑定
 */

@SuppressLint("NewApi")
public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Delay after which a scan started by setScanning(true) is stopped: 10000 ms, that is ten
	 * seconds.
	 */
	private static final long SCAN_PERIOD_MS = 10000;
	/**
	 * Only compared in onActivityResult, where a cancelled result with this code closes the
	 * activity.
	 */
	private static final int REQUEST_CODE = 1;
	int scanState;
	
	private Handler scanHandler;
	
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * True while an LE scan runs. It is cleared by the delayed stop in setScanning, by
	 * setScanning(false) and by onItemClick.
	 */
	private boolean scanning;
	private DeviceListAdapter deviceAdapter;
	
	ListView deviceList;
	TextView macText;
	TextView listHint;
	ActionBarHelper topBar;
	Button swapButton;
	
	private TextView firstDescText;
	private TextView secondDescText;
	
	RelativeLayout boundLayout;
	
	//地址是唯一的，名字容易重复
	String deviceAddress;
	/**
	 * 服务端返回的设备 transient_id，解绑时使用
	 */
	String transientId;
	String deviceName;
	private boolean fromGame;
	ProgressDialog progressDialog;

	/**
	 * Scan results can arrive off the UI thread, so each device is handed to the UI thread before
	 * the adapter is touched. addDevice drops devices already listed, so repeated advertisements
	 * from one device give a single row.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceAdapter.addDevice(device);
					deviceAdapter.notifyDataSetChanged();

				}
			});
		}
	};

	private ServiceConnection serviceConnection;

	/**
	 * Keeps the bind request from being posted twice. The receiver sets it on the first status-1
	 * packet, and only the unbind success path (code 2) resets it.
	 */
	boolean bindingStarted = false;
	/**
	 * Created while the activity is constructed, so it handles messages on the thread that built
	 * the activity. Code 0 only dismisses the progress dialog, 1 also shows the failure toast, 2
	 * is unbind success, and 3 is bind success with the transient id in obj.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(DeviceScanActivity.this,
						getResources().getString(R.string.device_binging_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Deletes the local record by transientId, which came from storage in onCreate or
				// from a bind result, then puts the views back into add-device mode.
				SportsDao dao = new SportsDao();
				dao.deleteDevice(transientId);
				boundLayout.setVisibility(View.GONE);
				topBar.setTitle(R.string.add_device, DeviceScanActivity.this);
				swapButton.setText(R.string.search);
				firstDescText.setVisibility(View.GONE);
				secondDescText.setText(R.string.bind_kistsmart_add);
				listHint.setVisibility(View.VISIBLE);
				deviceAddress = null;
				deviceList.setVisibility(View.VISIBLE);
				// The unbind dialog turned Bluetooth off, so it is switched on again before the
				// service is rebound and a new scan starts.
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				}
				// Reset so the next status-1 packet can start a new binding.
				bindingStarted = false;
				bindBicycleService();
				// 从新扫描service
				showDeviceList();
				AppUtils.showSingleToast(AppUtils.getStringById(R.string.unbind_success));
				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				deviceList.setVisibility(View.GONE);
				topBar.setTitle(R.string.change_device, DeviceScanActivity.this);
				boundLayout.setVisibility(View.VISIBLE);
				swapButton.setText(R.string.unbind_device);
				firstDescText.setVisibility(View.VISIBLE);
				secondDescText.setText(R.string.bind_kistsmart);
				listHint.setVisibility(View.GONE);
				macText.setText(getResources().getString(R.string.device_id) + deviceAddress);
				// obj is the transient_id string sent by bindDevice, and it is kept for a later
				// unbind.
				transientId = msg.obj.toString();
				// When started with isGameActivity true, the screen only finishes; otherwise
				// BicycleActivity is opened first.
				if (!fromGame) {
					startActivity(new Intent(DeviceScanActivity.this,
							BicycleActivity.class));
				}
				finish();
				AppUtils.showSingleToast(AppUtils.getStringById(R.string.bind_success));
				break;
			}
		}
	};

	BicycleBluetoothService bicycleService;

	/**
	 * Characteristics of each discovered service, one inner list per service in discovery order.
	 * The list is rebuilt on every services-discovered broadcast.
	 */
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> serviceCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

	/**
	 * Set in handleGattServices to the notify-capable characteristic whose UUID matches
	 * NOTIFY_UUID.
	 */
	private BluetoothGattCharacteristic notifyCharacteristic;

	/**
	 * Set in handleGattServices to the characteristic matching WRITE_UUID that allows either kind
	 * of write.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Keys of the per-service and per-characteristic name/UUID maps built in handleGattServices.
	 */
	private final String KEY_NAME = "NAME";
	private final String KEY_UUID = "UUID";

	public DeviceScanActivity() {
		super();

		// The receiver and the service connection are created once per activity instance and
		// reused each time bindBicycleService registers and binds them.
		gattReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED".equals(action)) {
				} else if ("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED".equals(action)) {
					// A disconnect broadcast makes the service reconnect to the last chosen
					// address. Any exception, for example while bicycleService is null, is only
					// printed.
					try {
						bicycleService.connect(deviceAddress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					try {
						// Service discovery hands the service's current GATT service list to
						// handleGattServices, which enables notifications so that data broadcasts
						// follow.
						handleGattServices(bicycleService.getSupportedGattServices());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE".equals(action)) {
					String data = intent.getStringExtra("com.mmj.bluetooth.bicycle.EXTRA_DATA");
					System.out.println(" device  " + data);
					// Only strings longer than 50 characters are inspected. The characters at
					// index 48 and 49 are read as a decimal status, so "01" gives 1 and starts
					// binding once, while any other number only closes the waiting dialog.
					if (data != null && data.length() > 50) {
						
						String statusText = data.substring(48, 50);
						int status = Integer.valueOf(statusText);
						if (status == 1) {
							if (!bindingStarted) {
								bindingStarted = true;
								bindDevice();
							}
						} else {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				}
			}
		};

		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bicycleService = ((BicycleBluetoothService.BicycleBinder) service).getService();
				// If the service cannot initialize, the failure toast is shown and no connection
				// is tried.
				if (!bicycleService.initialize()) {
					Toast.makeText(DeviceScanActivity.this, getString(R.string.device_binging_failed), Toast.LENGTH_SHORT).show();
					return;
				}

				// Connects only if an address was already chosen; with null, the connection waits
				// for onItemClick.
				if (deviceAddress != null) {
					bicycleService.connect(deviceAddress);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				bicycleService = null;
			}

		};
	}

	private BroadcastReceiver gattReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_device);
		// Created on the UI thread, so the delayed scan stop posted in setScanning runs there.
		scanHandler = new Handler();
		deviceList = findViewById(R.id.list);
		firstDescText = findViewById(R.id.tv_2desc);
		secondDescText = findViewById(R.id.tv_3desc);
		// The title-bar back action releases the service and receiver before leaving, then
		// navigates like the back key.
		topBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUnbindBicycle();
				if (!fromGame) {
					startActivity(new Intent(DeviceScanActivity.this,
							BicycleActivity.class));
				}
				finish();
			}
		}, null);
		boundLayout = findViewById(R.id.rv_binded_device);
		macText = findViewById(R.id.device_mac);
		listHint = findViewById(R.id.device_list);
		swapButton = findViewById(R.id.swap);
		swapButton.setOnClickListener(this);
		fromGame = getIntent().getBooleanExtra("isGameActivity", false);
		// Without the BLE feature, a toast is shown and the activity is finished.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// With no adapter, onCreate returns before the list adapter is created and before any
		// service binding.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// enable() switches the radio on directly, with no dialog for the user.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		deviceAdapter = new DeviceListAdapter();
		// The first stored device of type "4" decides the mode. With none, the screen is in add
		// mode and scans automatically; otherwise the stored mac is shown and its transient_id is
		// kept for unbinding.
		if (getBicycleInfo() == null) {
			topBar.setTitle(R.string.add_device, this);
			boundLayout.setVisibility(View.GONE);
			swapButton.setText(R.string.search);
			listHint.setVisibility(View.VISIBLE);
			firstDescText.setVisibility(View.GONE);
			secondDescText.setText(R.string.bind_kistsmart_add);
			// 进入App没有智能设备，自动启动服务扫描
			bindBicycleService();
			showDeviceList();

		} else {

			swapButton.setText(R.string.unbind_device);
			listHint.setVisibility(View.GONE);
			deviceList.setVisibility(View.GONE);
			firstDescText.setVisibility(View.VISIBLE);
			secondDescText.setText(R.string.bind_kistsmart);
			HashMap<String, Object> map = getBicycleInfo();
			macText.setText(getResources().getString(R.string.device_id) + map.get("mac"));
			transientId = map.get("transient_id").toString();
			topBar.setTitle(R.string.change_device, this);
		}
	}


	/**
	 * Asks for confirmation before unbinding. On OK, it disconnects through BicycleActivity's
	 * instance, turns Bluetooth off and sends the delete on a worker thread. The worker posts code
	 * 2 for HTTP 200 or 204, and code 1 for any other status or an IOException.
	 */
	private void showUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(R.string.del_device);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						//断开蓝牙连接
						BicycleActivity.getInstance().unConnectDevice();
						if (bluetoothAdapter.isEnabled()) {
							bluetoothAdapter.disable();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The URL is DELETE_DEVICE_URL followed by transientId, with
									// the access token as a query parameter.
									String result = HttpClientManager
											.getStatusCode(ApiUrls.DELETE_DEVICE_URL + transientId
													+ "?access_token=" + AppPrefs.getInstance()
													.getAccessTokenPwd());
									DebugLog.logError(result);
									if (result.equals("204") || result.equals("200")) {
										messageHandler.obtainMessage(2).sendToTarget();
									} else {
										messageHandler.obtainMessage(1).sendToTarget();
									}

								} catch (IOException e) {
									e.printStackTrace();
									messageHandler.obtainMessage(1).sendToTarget();
								}
							}
						}).start();
					}
				});	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Attaches the adapter and click listener and starts a timed scan. It is reached from
	 * onCreate, the search button and unbind success, and each call posts its own delayed stop.
	 */
	private void showDeviceList() {
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(this);
		setScanning(true);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a cancelled result for REQUEST_CODE closes the screen; everything else goes to the
		// base class.
		if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_CANCELED))
			finish();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Leaving the screen stops scanning and empties the list, so devices found before a pause are
	 * not shown afterwards.
	 */
	protected void onPause() {
		super.onPause();
		setScanning(false);
		this.deviceAdapter.clear();
		this.deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * With true, a stop is posted for SCAN_PERIOD_MS later, the list is invalidated and the scan
	 * starts. With false, the scan stops at once.
	 */
	private void setScanning(boolean scanning) {
		if (scanning) {
			scanHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceScanActivity.this.scanning = false;
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			}, SCAN_PERIOD_MS);
			deviceAdapter.notifyDataSetInvalidated();
			this.scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			this.scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// getDevice indexes the list directly by the clicked position.
		BluetoothDevice device = deviceAdapter.getDevice(position);
		if (device == null) {
			return;
		}
		deviceAddress = device.getAddress();
		deviceName = device.getName();
		// Scanning is stopped before connecting. The stop already posted by setScanning still runs
		// later and calls stopLeScan again.
		if (scanning) {
			this.bluetoothAdapter.stopLeScan(leScanCallback);
			scanning = false;
		}
		// The dialog stays up until a non-1 status packet, the bind result or a failure dismisses
		// it.
		progressDialog = AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);

		if (deviceAddress != null) {
			bicycleService.connect(deviceAddress);
		}

	}

	/**
	 * Posts the bind request on a worker thread, sending the chosen device's name and mac with
	 * type "4", the type getBicycleInfo reads. On a non-empty reply, it takes
	 * userDevice.transient_id and deviceId, stores the device locally and posts code 3. An empty
	 * reply or any exception, including JSON errors, posts code 1.
	 */
	private void bindDevice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonBody = new JSONObject();
					// 取得数据并组装
					jsonBody.put("uuid", "11111");
					jsonBody.put("type", "4");
					jsonBody.put("name", deviceName);
					jsonBody.put("mac", deviceAddress);
					// The access token is appended directly to BIND_DEVICE_URL.
					String result = HttpClientManager.postJsonBodyStatic(
							ApiUrls.BIND_DEVICE_URL
									+ AppPrefs.getInstance().getAccessTokenPwd(),
							jsonBody);// 上传JSON数据并获得返回结果
					DebugLog.logError("jdoe   bindBlueTooth Devices  " + result);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (null != result && result.length() > 0) {
						String transient_id = new JSONObject(result).getJSONObject("userDevice").optString("transient_id");
						SportsDao dao = new SportsDao();
						dao.insertDevice(transient_id, new JSONObject(result).getJSONObject("userDevice").optString("deviceId"),
								"4", deviceName, null, deviceAddress, null, null);
						messageHandler.obtainMessage(3, transient_id).sendToTarget();
					} else {
						messageHandler.obtainMessage(1).sendToTarget();
					}
				} catch (Exception e) {
					messageHandler.obtainMessage(1).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Returns the first stored device of type "4" as a column map, or null when none exists.
	 * onCreate uses it to choose between add mode and bound mode.
	 */
	public HashMap<String, Object> getBicycleInfo() {
		ArrayList<HashMap<String, Object>> devices = new SportsDao().getDevices("4");
		if (devices != null && devices.size() > 0) {
			return devices.get(0);
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// Runs even when nothing was registered, as in bound mode; onUnbindBicycle catches the
		// resulting exception and only prints it.
		onUnbindBicycle();
		super.onDestroy();
	}

	/**
	 * Holds scanned devices in arrival order, and each item id equals its position.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> devices;
		private LayoutInflater inflater;

		public DeviceListAdapter() {
			devices = new ArrayList<BluetoothDevice>();
			inflater = DeviceScanActivity.this.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device) {
			// BluetoothDevice equality compares hardware addresses, so one device is listed once
			// even if it advertises repeatedly.
			if (!devices.contains(device))
				devices.add(device);
		}

		public BluetoothDevice getDevice(int position) {
			return devices.get(position);
		}

		public void clear() {
			this.devices.clear();
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the DeviceViewHolder kept as the view tag. A null or empty name
		 * shows the unknown-device text instead.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			DeviceViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ble_listitem_device,
						null);
				holder = new DeviceViewHolder();
				holder.addressView = convertView
						.findViewById(R.id.device_address);
				holder.nameView = convertView
						.findViewById(R.id.device_name);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			BluetoothDevice device = devices.get(position);
			String name = device.getName();
			if ((name != null) && (0 < name.length()))
				holder.nameView.setText(name);
			else {
				holder.nameView.setText(R.string.unknown_device);
			}
			holder.addressView.setText(device.getAddress());

			return convertView;
		}

	}

	static class DeviceViewHolder {
		TextView addressView;
		TextView nameView;
	}

	/**
	 * Disconnects, unregisters the receiver and unbinds the service, in that order. An exception
	 * at any step skips the remaining steps, including clearing bicycleService.
	 */
	public void onUnbindBicycle() {
		try {
			if (bicycleService != null) {
				bicycleService.disconnect();
			}
			unregisterReceiver(gattReceiver);
			unbindService(serviceConnection);
			bicycleService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the service, creating it if needed, clears BleConfig.connected and registers
	 * gattReceiver. connect runs here only when bicycleService is still set from an earlier
	 * binding; otherwise onServiceConnected handles it.
	 */
	private void bindBicycleService() {
		try {
			bindService(new Intent(this, BicycleBluetoothService.class),
					serviceConnection, BIND_AUTO_CREATE);
			BleConfig.connected = false;
			registerReceiver(gattReceiver, buildGattIntentFilter());
			if (bicycleService != null) {
				bicycleService.connect(deviceAddress);
			}
		} catch (Exception e1) {
			Toast.makeText(this,getString(R.string.device_binging_failed),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks every service and characteristic of the connected device. Each characteristic is
	 * recorded per service while notifyCharacteristic and writeCharacteristic are picked by
	 * case-insensitive UUID match.
	 */
	private void handleGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			return;
		}
		String unknownService = getResources().getString(R.string.unknown_service);
		String unknownCharacteristic = getResources().getString(R.string.unknown_characteristic);
		ArrayList<HashMap<String, String>> serviceArray = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicArray = new ArrayList<ArrayList<HashMap<String, String>>>();
		serviceCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		for (BluetoothGattService gattService : gattServices) {
			HashMap<String, String> currentServiceData = new HashMap<String, String>();

			final String serviceUuidString = gattService.getUuid().toString();
			String serviceName = BleUuids.lookup(serviceUuidString,unknownService);

			currentServiceData.put(KEY_NAME, serviceName);
			currentServiceData.put(KEY_UUID, serviceUuidString);
			serviceArray.add(currentServiceData);
			ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();

			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				charas.add(gattCharacteristic);
				HashMap<String, String> currentCharaData = new HashMap<String, String>();
				final String uuidString = gattCharacteristic.getUuid().toString();
				currentCharaData.put(KEY_NAME,BleUuids.lookup(uuidString,unknownCharacteristic));
				currentCharaData.put(KEY_UUID, uuidString);
				gattCharacteristicGroupData.add(currentCharaData);
				int charaProp = gattCharacteristic.getProperties();
				Log.e("", charaProp + "===UUID:" + gattCharacteristic.getUuid().toString());
				// Properties are bit flags. For example, a value of 0x18 has both NOTIFY (0x10)
				// and WRITE (0x08) set and passes both tests.
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.NOTIFY_UUID) == 0) {
						notifyCharacteristic = gattCharacteristic;
						// Turns notifications on, and the resulting data packets arrive as
						// data-available broadcasts.
						bicycleService.setCharacteristicNotification(notifyCharacteristic, true);
					}
				}
				if (((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)
						|| ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)) {
					if (gattCharacteristic.getUuid().toString().compareToIgnoreCase(BleUuids.WRITE_UUID) == 0) {
						writeCharacteristic = gattCharacteristic;
					}
				}
			}
			serviceCharacteristics.add(charas);
			gattCharacteristicArray.add(gattCharacteristicGroupData);
		}
	}

	/**
	 * The four actions are the ones gattReceiver compares against.
	 */
	private static IntentFilter buildGattIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	@Override
	public void OnColorChanged(int color) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.swap:
			// The button's current text decides the action: the search text starts a scan, and any
			// other text opens the unbind dialog.
			if (swapButton.getText().toString().equals(getResources().getString(R.string.search))) {
				showDeviceList();
			} else {
				showUnbindDialog();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key navigates like the title-bar back action but does not release the service
		// itself; onDestroy does that.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!fromGame) {
				startActivity(new Intent(DeviceScanActivity.this,
						BicycleActivity.class));
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
