/*
 * Scans for BLE devices with a fixed advertised name, lists them strongest signal first, and
 * connects the tapped one through BicycleActivity. onCreate checks BLE support, enables Bluetooth,
 * starts a 10-second scan and, on Android 6 and later, requests coarse location. Results reach
 * DeviceAdapter through leScanCallback, and scanTimeoutTask ends the scanning UI. Tapping a row
 * hands its MAC to BicycleActivity and posts a 15-second connect timeout. availableConnect
 * receives device status text; status 1 triggers checkBindResult, which returns to BicycleActivity
 * for a MAC that is already saved, or otherwise opens a rename dialog.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.SearchBluttoothDevice;
import com.android.ks.orange.dialog.RenameDeviceDialog;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.ActionBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索设备
 */
@SuppressLint("NewApi")
public class NewDeviceScanActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
    
	/**
	 * 10 000 ms, used both for scanTimeoutTask and for the stop runnable posted in setScanning.
	 */
	private static final long SCAN_PERIOD = 10000;
	private static final int REQUEST_PERMISSION_CODE = 1;
	/**
	 * Shares the value 1 with REQUEST_PERMISSION_CODE, but the two arrive through different
	 * callbacks, so they cannot be confused.
	 */
	private static final int EXIT_REQUEST_CODE = 1;
	/**
	 * Set true by checkBindResult and false on status 3 or a new onCreate; it stops
	 * checkBindResult from running twice for one connection.
	 */
	public static boolean isBind = false;
	private DeviceAdapter deviceAdapter;
	private BluetoothAdapter bluetoothAdapter;
	private boolean scanning;
	private Handler handler;
	ActionBarHelper titleBar;
	/**
	 * Stays true until the bind button triggers a manual rescan; scanTimeoutTask hides the status
	 * text early only while it is true.
	 */
	public boolean first = true;
	/**
	 * True from a row tap until connectTimeoutTask runs; availableConnect ignores status updates
	 * while it is false.
	 */
	public boolean connectState = false;
	ListView deviceList;
	TextView macText;
	TextView listText;
	/**
	 * Set by startScan before the list is cleared, so it holds the previous scan's device count.
	 */
	int previousCount;
	private boolean fromGame;
	private ImageView loadingImage;
	private TextView statusText;
	private Button bindButton;
	/**
	 * Saved device rows; checkBindResult reads each row's "mac" entry.
	 */
	private ArrayList<HashMap<String, Object>> savedDevices;
	private BluetoothDevice selectedDevice;
	String deviceAddress;
	String deviceName;
	private RenameDeviceDialog renameDialog;
	private ProgressDialog loadDialog;
	
	private static NewDeviceScanActivity instance = null;
	public static boolean isActivityState = false;
	
	public static NewDeviceScanActivity getInstance() {
		return instance;
	}
    
	@Override
	public void OnColorChanged(int mColor) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		isActivityState = true;
		// A new scan binds afresh; isBind still holds the previous bind of this process.
		isBind = false;
		setContentView(R.layout.new_act_search_device);
		handler = new Handler();
		deviceList = findViewById(R.id.list);
		
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title's back action returns to BicycleActivity unless this screen was opened
				// from the game, then closes.
				if (!fromGame) {
					startActivity(new Intent(NewDeviceScanActivity.this, BicycleActivity.class));
				}
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.connecy_bicycle_device, this);
		
	    savedDevices = new SportsDao().getDevices("4");
		macText = findViewById(R.id.device_mac);
		listText = findViewById(R.id.device_list);
		loadingImage = findViewById(R.id.iv_loading);
		statusText = findViewById(R.id.tv_display);
		bindButton = findViewById(R.id.btn_bind);
		fromGame = getIntent().getBooleanExtra("isGameActivity", false);
		
		// finish() only schedules closing, so the Bluetooth setup below still runs on this path.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		// Initializes a Bluetooth adapter. For API level 18 and above, 
		// get a reference to BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			if(BicycleActivity.getInstance() != null){
			    BicycleActivity.getInstance().startBlueToothBike();
	        }
			// The adapter must exist before startScan, which reads its count and clears it.
			deviceAdapter = new DeviceAdapter();
			
			startScan();
			bindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marking the scan as manual keeps the status line visible after the timeout.
					first = false;
					startScan();
				}
			});
			// On Android 6 and later, BLE scans return results only with location permission; a
			// grant restarts scanning in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_CODE);
	        }
		}
	}
	
	public void showLoadDialog() {
		loadDialog = AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);
	}
	
	public void hideLoadDialog() {
		// Guards the case where the dialog was never shown or is already gone.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
	
	private void startLoadingAnimation() {
		// Turns the image about its centre, one turn per second at constant speed and without end;
		// only clearAnimation stops it.
		RotateAnimation rotation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		loadingImage.startAnimation(rotation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startScan() {
		startLoadingAnimation();
		// The count is read before clearDevices empties the list, so scanTimeoutTask can compare
		// the new result with the previous one.
		previousCount = deviceAdapter.getCount();
		handler.postDelayed(scanTimeoutTask, SCAN_PERIOD);
		bindButton.setEnabled(false);
		statusText.setTextColor(getResources().getColor(R.color.normal_text));
		statusText.setText(R.string.now_search_device);
		statusText.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		deviceAdapter.clearDevices();
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(this);
		setScanning(true);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled result for EXIT_REQUEST_CODE closes this screen as well.
		if (requestCode == EXIT_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Scanning stops whenever the screen leaves the foreground; the null check covers devices
		// without a Bluetooth adapter.
		if (bluetoothAdapter != null) {
			setScanning(false);
		}
	}
	
	private void setScanning(final boolean scanning) {
		if (scanning) {
			// The list is disabled while scanning and re-enabled by the stop runnable after
			// SCAN_PERIOD, or at once when scanning is turned off.
			deviceList.setEnabled(false);
			// Stops scanning after a pre-defined scan period.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					deviceList.setEnabled(true);
					NewDeviceScanActivity.this.scanning = false;
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			}, SCAN_PERIOD);
			deviceAdapter.notifyDataSetInvalidated();
			this.scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			deviceList.setEnabled(true);
			this.scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//选择设备列表中的设备
		selectedDevice = deviceAdapter.getDevice(position).device;
		// If the scan flag is still set, the pending scanTimeoutTask is removed so its UI reset
		// cannot overwrite the connecting status.
		if (scanning) {
			handler.removeCallbacks(scanTimeoutTask);
	    }
		//连接设备
		if(selectedDevice != null) {
			connectState = true;
			bindButton.setVisibility(View.VISIBLE);
			bindButton.setEnabled(false);
			deviceList.setClickable(false);
			//获取设备的MAC地址
			deviceAddress = selectedDevice.getAddress();
			deviceName = selectedDevice.getName();
			startLoadingAnimation();
			statusText.setVisibility(View.VISIBLE);
			statusText.setTextColor(getResources().getColor(R.color.normal_text));
			statusText.setText(R.string.connecting_please_hold_on);
			// BicycleActivity drops its current service and connection before taking the new
			// address, so only one device is connected at a time.
			if (deviceAddress != null && BicycleActivity.getInstance() != null) {
			    BicycleActivity.getInstance().sportType = 1;
			    //解除跟当前蓝牙设备的连接
		        BicycleActivity.getInstance().unRegisterEarphoneSpeedService();
				BicycleActivity.getInstance().unConnectDevice();
				//连接当前点击的蓝牙设备
				BicycleActivity.getInstance().address = deviceAddress;
				BicycleActivity.getInstance().connectDevice();
				loadingImage.setVisibility(View.INVISIBLE);
			}
			//15秒后停止连接
			handler.postDelayed(connectTimeoutTask, 15000);
		}
	}
	
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// The scan callback may not run on the main thread, so list changes are posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchBluttoothDevice searchedDevice = new SearchBluttoothDevice(device, rssi);
					// getName() can return null for unnamed devices; the catch drops those devices
					// instead of crashing.
					try {
						if (device.getName().equals("KitSmart")) {
							deviceAdapter.addDevice(searchedDevice);
	                        deviceAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	
	/**
	 * 扫描超时处理
	 */
	Runnable scanTimeoutTask = new Runnable() {
		public void run() {
			// Clears the flag so a later row tap does not try to remove an already-run timeout.
			scanning = false;
			loadingImage.clearAnimation();
			//默认列表项大于某一个数量时才消失
            if(first && deviceAdapter.getCount() != 0 && previousCount != deviceAdapter.getCount()) {
               statusText.setVisibility(View.INVISIBLE);
            }
			loadingImage.setVisibility(View.INVISIBLE);
			// When the button is GONE it becomes INVISIBLE to reserve its space, and the list
			// slides down 40 px into place over 500 ms, holding its final position.
			if (bindButton.getVisibility() == View.GONE) {
				bindButton.setVisibility(View.INVISIBLE);
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.ABSOLUTE, -40.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				translation.setDuration(500);
				translation.setFillEnabled(true);
				translation.setFillAfter(true);
				deviceList.startAnimation(translation);
				translation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationEnd(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
				});
			}
			bindButton.setEnabled(true);
			bluetoothAdapter.stopLeScan(leScanCallback);
			bindButton.setVisibility(View.VISIBLE);
			
			// An empty result shows the rescan prompt in the error colour; otherwise the status
			// line is removed from the layout.
			if(deviceAdapter.getCount() == 0){
				loadingImage.setVisibility(View.INVISIBLE);
				statusText.setTextColor(NewDeviceScanActivity.this.getResources().getColor(R.color.connect_error));
				statusText.setText(R.string.no_device_please_research);
			}else{
			    statusText.setVisibility(View.GONE);
			}
		}
	};
	
	private Runnable connectTimeoutTask = new Runnable() {
		public void run() {
            // Disconnects only if BicycleActivity's service exists, then clears connectState so
            // late status updates are ignored and re-enables the list and button.
            if(BicycleActivity.mBluetoothLeService!=null){
                BicycleActivity.mBluetoothLeService.disconnect();
            }
		    connectState = false;
			bindButton.setEnabled(true);
			deviceList.setClickable(true);
			statusText.setTextColor(NewDeviceScanActivity.this.getResources().getColor(R.color.connect_error));
			statusText.setText(R.string.connect_fail_please_try);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		}
	};
	
	private void checkBindResult() {
		isBind = true;
		bindButton.setEnabled(true);
		statusText.setVisibility(View.INVISIBLE);
		// Cancels the 15-second timeout so a successful bind is not reported as a failed
		// connection.
		handler.removeCallbacks(connectTimeoutTask);
		boolean isBinded = false;
	    for(HashMap<String, Object> map : savedDevices) {
	        // The OR accumulates across rows, so one matching MAC anywhere makes the result true.
	        // Example: saved [A, B] and selected B gives false, then true.
	        isBinded = (selectedDevice != null && selectedDevice.getAddress().equals(map.get("mac").toString())) || isBinded;
	    }
	    // A MAC that is already saved returns straight to BicycleActivity; a new one opens the
	    // rename dialog, which is given the MAC and name.
	    if(isBinded) {
    		startActivity(new Intent(NewDeviceScanActivity.this, BicycleActivity.class));
    		finish();
    		AppUtils.showSingleToast(AppUtils.getStringById(R.string.bind_success));
	    } else {
	        renameDialog = new RenameDeviceDialog(this, R.style.customWidthDialog);
            if(renameDialog != null && !renameDialog.isShowing()){
                renameDialog.mac = deviceAddress;
                renameDialog.name = deviceName;
                renameDialog.show();
            }
	    }
	}
	
	/**
	 * Item列表显示设备的adapter
	 *
	 */
	private class DeviceAdapter extends BaseAdapter {
		/**
		 * Owned by the adapter, without duplicate MACs and ordered by descending rssi after each
		 * addDevice.
		 */
		private ArrayList<SearchBluttoothDevice> devices;
		private LayoutInflater inflater;
		
		public DeviceAdapter() {
			super();
			devices = new ArrayList<SearchBluttoothDevice>();
			inflater = NewDeviceScanActivity.this.getLayoutInflater();
		}
		
		/**
		 * 把搜索到的设备放到列表中显示
		 * @param searchedDevice 以一个设备子类的形式对搜索到的设备进行封装
		 */
		public void addDevice(SearchBluttoothDevice searchedDevice) {
			//遍历设备列表，判断搜索到的设备是否已经存在
			boolean isExistent = false;
			// Compares by MAC, so repeated advertisements are not added again, and an entry keeps
			// the rssi from its first sighting.
			for (int i = 0; i <devices.size(); i++) {
				if (devices.get(i).device.getAddress().equals(searchedDevice.device.getAddress())){
					isExistent = true;
				}
			}
			//不存在则加入集合
			if (!isExistent) {
				devices.add(searchedDevice);
			}
			//将设备信号强度进行排序，列表最顶端显示信号最强的设备
			for (int i = 0; i < devices.size(); i++) {
				for (int j = i + 1; j < devices.size(); j++) {
					SearchBluttoothDevice temp1, temp2;
					if (devices.get(i).rssi < devices.get(j).rssi) {
						temp1 = devices.get(i);
						temp2 = devices.get(j);
						devices.set(i, temp2);
						devices.set(j, temp1);
					}
				}
			}
		}
		
		/**
		 * 清空数据保存集合
		 */
		public void clearDevices() {
			if (devices != null) {
			    devices.clear();
			}
		}
		
		public SearchBluttoothDevice getDevice(int position) {
			return devices.get(position);
		}
		
		@Override
		public int getCount() {
			return devices.size();
		}
		
		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			//列表list_item显示获取过来的设备名称和MAC地址
			try {
    			if (view != null) {
    				viewHolder = (ViewHolder) view.getTag();
    			} else {
    				view = inflater.inflate(R.layout.ble_listitem_device, null);
    				viewHolder = new ViewHolder();
    				viewHolder.addressText = view.findViewById(R.id.device_address);
    				viewHolder.nameText = view.findViewById(R.id.device_name);
    				view.setTag(viewHolder);
    			}
    			BluetoothDevice device = devices.get(position).device;
    			String deviceName = device.getName();
    			if (deviceName != null && deviceName.length() > 0) {
    				if(deviceName.equals("KitSmart")) {
                        // Appends a two-digit 1-based number to the name: position 0 gives "01"
                        // and position 9 gives "10".
                        String indexNum = ((position < 9) ? "0" : "") +(position+1);
                        viewHolder.nameText.setText(deviceName + indexNum);
                    } else {
                        viewHolder.nameText.setText(deviceName);
                    }
                } else {
                    viewHolder.nameText.setText(R.string.unknown_device);
                }
    			viewHolder.addressText.setText(device.getAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * ViewHolder设计模式实现优化
	 * listView常常在进行数据加载的时候会反复创建和销毁对象，导致性能下降
	 * ViewHolder实现优化逻辑：
	 * 1.首先convertView.setTag()获取与改布局相关联的控件对象集合，并为之设定好每个控件设置的文本属性。
	 * 2.当convertView不为null时可以（诶ViewHolder viewHolder = (ViewHolder) view.getTag()；）来宫创建控价集合对象
	 * 			根据viewHolder.TextView.setText() = data.get(position); 对控件进行文本赋值。从而优化代码，避免了需要多次创建对象
	 *
	 */
	static class ViewHolder {
		TextView nameText;
		TextView addressText;
	}
	
	@Override
	protected void onDestroy() {
		isActivityState = false;
		instance = null;
		// No scan or connect timeout runs against a screen that is gone.
		handler.removeCallbacksAndMessages(null);
		if(bluetoothAdapter!=null)
		{
			// Guarded because the adapter is null when the device has no Bluetooth.
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the title bar's back: it returns to BicycleActivity unless opened
		// from the game, then closes, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!fromGame) {
				startActivity(new Intent(NewDeviceScanActivity.this, BicycleActivity.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void availableConnect(String deviceState) {
		// Status updates count only between a row tap and the connect timeout.
		if (!connectState || deviceState == null) {
			return;
		}
		// 取出蓝牙返回数据中的状态位
		String callState= deviceState.substring(3, 5);
        int status = Integer.valueOf(StringUtils.toDecimalString(callState, 16));
        // Status 1 runs the bind check once, guarded by isBind; status 3 clears isBind so the next
        // status 1 binds again.
        if (status == 1) {
			if (!isBind) {
				checkBindResult();
			}
		}else if (status == 3) {
			isBind = false;
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Scanning restarts directly through setScanning, without the UI reset and timeout
                // that startScan performs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setScanning(true);
                }
                break;

            default:
                break;
        }
    }
}
